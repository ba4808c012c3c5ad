/*
 * Runs a one-question survey with three choices, where a tap records an index in selectedItem.
 * Submitting sends an analytics event and saves the index to preferences, after which every choice
 * and the submit button stop taking taps. On each view creation the stored answer is read back,
 * and any value above -1 counts as already submitted, so the locked state returns. updateSelected
 * redraws the selection marks from these two fields after every change.
 */
package com.miravo.cfr.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.miravo.cfr.R
import com.miravo.cfr.databinding.FragmentSurveyBinding
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.analytics.EventManager

class SurveyFragment : Fragment() {
    lateinit var binding: FragmentSurveyBinding
    /**
     * -1 means no choice; 0 to 2 match survey0 to survey2.
     */
    var selectedItem = -1
    var submitted = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            survey0.setOnClickListener {
                selectedItem = 0
                updateSelected()
            }

            survey1.setOnClickListener {
                selectedItem = 1
                updateSelected()
            }

            survey2.setOnClickListener {
                selectedItem = 2
                updateSelected()
            }

            surveySubmitButton.setOnClickListener {
                if (selectedItem != -1) {
                    submitted = true
                    convertAndSendEvent()
                    // Saved as text, e.g. index 2 becomes "2".
                    AppPreferences.SetSurveyPodcastsComing("$selectedItem")
                    updateSelected()
                } else {
                    Toast.makeText(requireActivity(), "Please select one", Toast.LENGTH_SHORT).show()
                }
            }
        }

        selectedItem = AppPreferences.GetSurveyPodcastsComing()
        submitted = selectedItem > -1
        updateSelected()
    }

    private fun updateSelected() {
        binding.apply {
            // Once submitted, each option row stops taking clicks, but the marks are still set so
            // the saved choice stays highlighted.
            if (submitted) survey0.isClickable = false
            itemSelectableImageview0.isSelected = selectedItem == 0
            if (submitted) survey1.isClickable = false
            itemSelectableImageview1.isSelected = selectedItem == 1
            if (submitted) survey2.isClickable = false
            itemSelectableImageview2.isSelected = selectedItem == 2

            if (submitted) {
                surveyButtonImageview.visibility = View.VISIBLE
                surveyButtonTextview.text = resources.getString(R.string.survey_submited_btn)
                surveySubmitButton.isClickable = false
            }
        }
    }

    private fun convertAndSendEvent() {
        var answer = ""
        // Maps the index to its analytics label, e.g. 1 becomes check_out.
        when (selectedItem) {
            0 -> answer = "cant_wait"
            1 -> answer = "check_out"
            2 -> answer = "dont_care"
        }

        EventManager.getEventModel().eventSurveyAnswered("podcasts_coming", "podcasts_opinion", answer)
    }
}
