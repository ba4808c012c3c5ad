/*
 * Shows a full-screen transparent dialog with the title, message and image of a tapped hero item.
 * If the model carries a station code or a program, the dialog treats it as a station modal. It
 * loads the station record on an IO thread into the ViewModel and labels the action button "PLAY
 * NOW"; otherwise the button reads "GOT IT" and only closes the dialog. The database subscription
 * lives from onViewCreated until onDestroyView disposes it.
 */
package com.miravo.cfr.fragment.home.home_hero_banner

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.databinding.DialogFragmentHeroModalBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.miravo.clip.analytics.utility.remote.model.faidr.EntryPointValue
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class HeroModalFragment : DialogFragment() {

    lateinit var viewModel : HeroModalViewModel
    lateinit var binding: DialogFragmentHeroModalBinding
    lateinit var modelObj: DynamicHomeScreenResponse.HeroOnClickModel
    /**
     * Set in onViewCreated, before any listener can read it.
     */
    var stationModalType = false
    /**
     * Kept so that onDestroyView can stop the station stream.
     */
    var databaseConnection : Disposable? = null

    /**
     * modelObj is lateinit and assigned only here; onViewCreated reads it, so the fragment has to
     * be built through this call, and a copy that the system recreates without it closes.
     */
    fun newInstance(data: DynamicHomeScreenResponse.HeroOnClickModel): HeroModalFragment {
        val fragment = HeroModalFragment()
        fragment.modelObj = data
        return fragment
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The window exists only once the dialog is shown. Filling both dimensions with a
            // transparent background leaves the layout to draw the whole screen.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogFragmentHeroModalBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so stationModel is shared by the subscription and the button
        // handler.
        viewModel = ViewModelProvider(this).get(HeroModalViewModel::class.java)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A modal that the system recreates has no modelObj, which no saved state holds: it closes.
        if (!::modelObj.isInitialized) {
            dismiss()
            return
        }

        //Station modal type check
        stationModalType = modelObj.stationCode != null || modelObj.program != null

        //Station modal type
        if (stationModalType) {
            val database = AppDatabase.getDatabase(this.requireActivity().applicationContext)
            // When only program is set, the query runs with an empty code. In that case the button
            // later does nothing but dismiss, since it requires stationCode.
            databaseConnection =
                viewModel.getStationsByFeedCode(database, modelObj.stationCode ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Each emission overwrites stationModel. Until the first one arrives, the
                        // play button only closes the dialog.
                        viewModel.stationModel = it
                    }, {
                        Timber.wtf(it)
                    })
        }

        //Modal data
        binding.dialogModalTitle.text = modelObj.modalTitle ?: ""
        binding.dialogModalBody.text = modelObj.message ?: ""
        Glide.with(binding.root).load(modelObj.imageUrl)
            .into(binding.dialogModalImage)
        binding.dialogModalActionBtn.text = if (stationModalType) "PLAY NOW" else "GOT IT"

        binding.dialogModalActionBtn.setOnClickListener {
            if (stationModalType) { //Station actions
                if (modelObj.stationCode != null) {
                    val station = AppPreferences.GetCurrentStation()
                    // If the modal's station is the current one and it is playing, the player is
                    // maximised. If it is current but not playing, it starts once loaded. If
                    // another station is current, this one is stored as current and played with
                    // the RADIO_TAB entry point.
                    if (station != null && station == modelObj.stationCode) {
                        val mainActivity = requireActivity() as MainActivity
                        if (mainActivity.isPlayingStation(modelObj.stationCode!!)) {
                            mainActivity.maximizePlayer(true)
                        } else if (viewModel.stationModel != null) {
                            mainActivity.play(viewModel.stationModel!!)
                        }
                    } else {
                        if (viewModel.stationModel != null) {
                            AppPreferences.SetCurrentStation(modelObj.stationCode)
                            val mainActivity = requireActivity() as MainActivity
                            mainActivity.play(viewModel.stationModel!!, EntryPointValue.RADIO_TAB)
                        }
                    }
                }
            }
            // Runs for every path, including the one where nothing was played.
            this.dialog?.dismiss()
        }

        binding.dialogModalExtraLink.setOnClickListener {
        }

        binding.dialogModalCloseFab.setOnClickListener {
            this.dialog?.dismiss()
        }

        // OR keeps the existing paint flags and adds only the underline.
        binding.dialogModalExtraLink.paintFlags = binding.dialogModalExtraLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG   //underline text

        // Only station modals force the link visible; other modals keep the layout's own
        // visibility.
        if (stationModalType) {
            binding.dialogModalExtraLink.visibility = View.VISIBLE
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops database emissions from writing into the ViewModel after the view is gone.
        databaseConnection?.dispose()
    }
}
