/*
 * Shows a key's shortcasts in a full-height bottom sheet, grouped under category header rows, with
 * a per-item enabled toggle and a text filter. onViewCreated loads the full list for the key from
 * ShortcastAudio, sorts it by category and hands the grouped result to
 * ShortcastsRecyclerViewAdapter. searchShortcasts filters that same full list by title,
 * description, category or keywords and regroups it. Toggle clicks are written straight back
 * through ShortcastAudio, and dismissing the sheet notifies the optional callback.
 */
package com.miravo.cfr.newUI.shortcasts

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentShortcastsListBinding
import com.miravo.cfr.fragment.ShortcastsCategoryFragmentCallback
import com.miravo.clip.audio.ShortcastAudio
import com.miravo.clip.utility.General
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject
import java.util.Collections
import java.util.Locale

class ShortcastsCategoryFragment(val callback: ShortcastsCategoryFragmentCallback? = null) : BottomSheetDialogFragment(), ShortcastsRecyclerViewAdapter.OnShortcastsFragmentInteractionListener  {
    /**
     * Read from the "key" argument in onViewCreated, falling back to an empty string, so the later
     * non-null assertions hold once the view exists.
     */
    private var mKey : String? = null
    lateinit var binding : FragmentShortcastsListBinding
    private var mShortcastsRecyclerViewAdapter: ShortcastsRecyclerViewAdapter? = null
    /**
     * Full unfiltered list for the key, and the source every search is run against;
     * sortShortcastsByCategory sorts it in place.
     */
    private var mSearchMasterList: List<JSONObject>? = null
    /**
     * Stays false until deactivateSearch runs once; before that a non-blank query is only
     * recorded, not applied.
     */
    private var mSearchInitialized = false
    /**
     * Last query applied, used by applySearchFilter to skip repeated queries that differ only in
     * letter case.
     */
    private var mCurrentSearchCrieria: String? = null

    override fun onStart() {
        super.onStart()
        // If the view has no ViewGroup parent, the sheet keeps its default height.
        val parent = requireView().parent as? ViewGroup ?: return

        val params = parent.layoutParams
        // The existing layout params object is changed in place rather than reassigned.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The sheet is found only once the dialog is shown; opening it expanded with skipCollapsed
        // means a drag down dismisses it instead of stopping half-open.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }

        binding = FragmentShortcastsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding

        val args = arguments
        mKey = args?.getString("key") ?: ""

        mShortcastsRecyclerViewAdapter = ShortcastsRecyclerViewAdapter(this)
        binding.shortcastsList.layoutManager = LinearLayoutManager(requireActivity())
        binding.shortcastsList.adapter = mShortcastsRecyclerViewAdapter

        val itemDecoration = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(requireActivity(), R.drawable.my_stations_divider)!!
        itemDecoration .setDrawable(divider)
        binding.shortcastsList.addItemDecoration(itemDecoration)

        binding.shortcastCloseFab.setOnClickListener {
            dialog?.dismiss()
        }

        // Grouping adds header rows to a new list, so mSearchMasterList stays free of headers for
        // later filtering.
        mSearchMasterList = ShortcastAudio.GetExistingShortcasts(mKey!!)
        mShortcastsRecyclerViewAdapter!!.setShortcasts(sortShortcastsByCategory(mSearchMasterList))
    }

    fun searchShortcasts(query : String?) {
        // A null or whitespace-only query resets the list to every shortcast.
        if (query == null || query.trim{it <= ' '}.isEmpty()) {
            deactivateSearch()
            return
        }

        if (mSearchInitialized) {
            applySearchFilter(query)
            return
        }

        mCurrentSearchCrieria = query
    }

    private fun deactivateSearch() {
        mSearchInitialized = true
        // Because mCurrentSearchCrieria is set to null just after this, the next query is never
        // skipped as a repeat of "".
        applySearchFilter("")
        mCurrentSearchCrieria = null
    }

    private fun applySearchFilter(query: String) {
        try {
            val criteria = mCurrentSearchCrieria
            if (criteria != null) {
                val last = criteria.lowercase(Locale.getDefault())
                val now = query.lowercase(Locale.getDefault())
                // For example, "Rock" followed by "rock" returns here and leaves the list as it
                // is. The query is lowercased but not trimmed for this check.
                if (last == now) {
                    return
                }
            }

            mCurrentSearchCrieria = query
            val searchCriteria = query.trim{it <= ' '}.lowercase(Locale.getDefault())
            val len = searchCriteria.length
            val searchList: MutableList<JSONObject> = ArrayList()

            for (shortcast in mSearchMasterList!!) {
                val title = (General.GetText(shortcast, "title") ?: "").trim{it <= ' '}.lowercase(Locale.getDefault())
                val description = (General.GetText(shortcast, "description") ?: "").trim{it <= ' '}.lowercase(Locale.getDefault())

                val category = (General.GetText(shortcast, "category") ?: "").trim{it <= ' '}.lowercase(Locale.getDefault())

                val keywords = (General.GetText(shortcast, "keywords") ?: "").trim{it <= ' '}.lowercase(Locale.getDefault())

                // An empty criteria matches every shortcast, so the full list is regrouped.
                if (TextUtils.isEmpty(searchCriteria)) {
                    searchList.add(shortcast)
                }
                else if (title.contains(searchCriteria)
                    || description.contains(searchCriteria)
                    || category.contains(searchCriteria)
                    || keywords.contains(searchCriteria)
                ) {
                    searchList.add(shortcast)
                }
            }

            // Any exception above is swallowed, and the adapter then keeps the list it already
            // had.
            mShortcastsRecyclerViewAdapter!!.setShortcasts(sortShortcastsByCategory(searchList))
        }
        catch (ex: Exception) {
        }
    }

    override fun onShortcastEnabledFragmentClick(shortcast: JSONObject, enabled: Boolean) {
        ShortcastAudio.UpdateShortcastEnabled(mKey!!, General.GetText(shortcast, "url") ?: "", enabled)
    }

    private fun sortShortcastCategory(a: JSONObject?, b: JSONObject?): Int {
        val catA = General.GetText(a!!, "category")
        val catB = General.GetText(b!!, "category")
        if (catA == catB) {
            return 0
        }
        // Sorts ascending by category, with a null category ordered as an empty string. For
        // example, a="News" and b="Sports" gives -1, so "News" comes first.
        return if ((catB ?: "").compareTo(catA ?: "") > 0) -1 else 1
    }

    // Groups shortcasts by category, inserting a header item before each group
    private fun sortShortcastsByCategory(shortcastsListUnsorted: List<JSONObject>?): MutableList<JSONObject> {
        // A null list returns an empty list through the elvis return, and an empty list returns
        // early as well.
        if (shortcastsListUnsorted?.isEmpty() ?: return mutableListOf()) {
            return mutableListOf()
        }

        // The list passed in is reordered in place, not copied.
        Collections.sort(shortcastsListUnsorted) { a: JSONObject?, b: JSONObject? -> sortShortcastCategory(a, b) }

        val newShortcastsList: MutableList<JSONObject> = ArrayList()

        try {
            var item: JSONObject? = null
            var previousCategory: String? = null
            var count = 0
            for (it in shortcastsListUnsorted) {
                var category = General.GetText(it, "category")
                if (previousCategory == category) {
                    newShortcastsList.add(it)
                    count++
                }
                else {
                    // When the category changes, the previous header is completed with its
                    // category name and the number of rows under it.
                    if (item != null) {
                        item.put("title", previousCategory)
                        item.put("items", count)
                    }
                    // Header rows are marked by item_view_type 1. For example, categories [A, A,
                    // B] give [header A (items 2), A, A, header B (items 1), B].
                    item = JSONObject().put("item_view_type", 1)
                    newShortcastsList.add(item!!)
                    newShortcastsList.add(it)
                    count = 1
                }
                previousCategory = category
            }
            // The last group has no following change of category, so its header is completed after
            // the loop.
            if (item != null) {
                item.put("title", previousCategory)
                item.put("items", count)
            }
        }
        catch (ex: Exception) {
        }

        return newShortcastsList
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the dialog has been dismissed, whether by the close button or by dragging the
        // sheet down.
        callback?.onShortcastsCategoryFragmentComplete()
    }
}
