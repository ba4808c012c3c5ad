/*
 * Runs the second sign-up screen. It collects a date of birth from day and year fields plus a
 * month picker, along with a gender picker and a terms checkbox. onCreateView inflates the binding
 * and wires the listeners and dropdowns. It then copies any values already held in the hosting
 * SignUpActivity's userInfo back into the fields. Pressing continue runs validateStep2, and only
 * when that passes are the trimmed values written back to userInfo before the activity moves on
 * with showStep4. Error labels and red backgrounds are set by validation and cleared as soon as
 * the user edits the related field.
 */
package com.miravo.cfr.newUI.user

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.miravo.cfr.R
import com.miravo.cfr.activity.TermsAndConditionsActivity
import com.miravo.cfr.databinding.FragmentSignupStep2Binding
import com.miravo.cfr.newUI.LocationDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SignUpStep2Fragment : Fragment() {

    private var _binding: FragmentSignupStep2Binding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every helper here, including
     * the public resetFields, may only run while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Shared by validateStep2 and set to non-lenient in onCreateView, so an impossible date such
     * as 2/30 fails to parse instead of rolling over into the next month.
     */
    private val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
    /**
     * Loaded on first use, which needs the fragment attached; the order of this array defines the
     * month numbers that getMonthNumber returns.
     */
    private val monthNames by lazy { resources.getStringArray(R.array.month_names) }
    private val genderOptions by lazy { resources.getStringArray(R.array.gender_options) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSignupStep2Binding.inflate(inflater, container, false)

        dateFormat.isLenient = false
        // Listeners are attached before restoreData, so restored text fires the TextWatchers and
        // the checkbox listener; those only hide errors.
        setupListeners()
        setupMonthAutoComplete()
        setupGenderAutoComplete()
        setupTermsText()
        // Sets the collapsed arrow before any dropdown can open.
        updateGenderDropdownArrow(false)
        restoreData()

        return binding.root
    }

    private fun setupTermsText() {
        val fullText = getString(R.string.i_agree_to_the_terms_conditions)
        val spannableString = SpannableString(fullText)

        // Relies on the full string containing the terms phrase; if it does not, indexOf gives -1
        // and the spans below get a negative start.
        val termsStart = fullText.indexOf(getString(R.string.terms_conditions_2))
        val termsEnd =
            termsStart + getString(R.string.terms_conditions_2).length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                TermsAndConditionsActivity.startActivity(requireContext())
            }
        }

        spannableString.setSpan(
            clickableSpan,
            termsStart, termsEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val termsColor = ContextCompat.getColor(requireContext(), R.color.color_white)
        spannableString.setSpan(
            ForegroundColorSpan(termsColor),
            termsStart, termsEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            termsStart, termsEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.cbTermsAndConditions.text = spannableString
        // Without LinkMovementMethod the ClickableSpan would not receive taps inside the checkbox
        // text.
        binding.cbTermsAndConditions.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupListeners() {
        binding.btnContinue.setOnClickListener {
            // Data is saved only after every check passes, so a failed validation leaves userInfo
            // unchanged. The cast requires this fragment to be hosted by SignUpActivity.
            if (validateStep2()) {
                saveData()
                (activity as SignUpActivity).showStep4()
            }
        }

        // Any edit to day or year clears the date-of-birth error, because that one error covers
        // all three date fields.
        binding.etDay.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                hideDobError()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.etYear.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                hideDobError()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.cbTermsAndConditions.setOnCheckedChangeListener { _, _ ->
            hideTermsError()
        }
    }

    private fun setupMonthAutoComplete() {
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            monthNames
        )

        binding.actvMonth.setAdapter(adapter)

        binding.actvMonth.setOnClickListener {
            binding.actvMonth.showDropDown()
        }

        // Focusing the field opens the list and clears the error, so moving into the field behaves
        // like starting to choose a month.
        binding.actvMonth.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.actvMonth.showDropDown()
                hideDobError()
            }
        }

        binding.actvMonth.setOnItemClickListener { _, _, _, _ ->
            hideDobError()
            hideKeyboard()
        }

        // Returning true consumes every touch event, so the dropdown is opened from here rather
        // than through the view's own touch handling.
        binding.actvMonth.setOnTouchListener { _, _ ->
            binding.actvMonth.showDropDown()
            true
        }
    }

    private fun setupGenderAutoComplete() {
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            genderOptions
        )
        binding.actvGender.setAdapter(adapter)
        binding.actvGender.setOnClickListener {
            binding.actvGender.showDropDown()
            updateGenderDropdownArrow(true)
        }
        binding.actvGender.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.actvGender.showDropDown()
                updateGenderDropdownArrow(true)
                hideGenderError()
            }
        }
        binding.actvGender.setOnItemClickListener { _, _, _, _ ->
            hideGenderError()
            hideKeyboard()
        }
        binding.actvGender.setOnTouchListener { _, _ ->
            binding.actvGender.showDropDown()
            updateGenderDropdownArrow(true)
            true
        }
        // Resets the arrow whenever the list closes, whether by a selection or by a tap outside
        // it.
        binding.actvGender.setOnDismissListener {
            updateGenderDropdownArrow(false)
        }
    }

    /**
     * Shows the up arrow while the list is open and the down arrow otherwise, in the end slot of
     * the gender field.
     */
    private fun updateGenderDropdownArrow(isExpanded: Boolean) {
        val drawableRes = if (isExpanded) {
            R.drawable.ic_up_gray
        } else {
            R.drawable.ic_down_gray
        }
        binding.actvGender.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(requireContext(), drawableRes),
            null
        )
    }

    private fun restoreData() {
        val userInfo = (activity as SignUpActivity).userInfo
        
        if (userInfo.day.isNotEmpty()) {
            binding.etDay.setText(userInfo.day)
        }
        if (userInfo.month.isNotEmpty()) {
            // Passing false to setText skips filtering, so restoring a value does not pop up the
            // dropdown. Empty stored values are skipped, which leaves the field's current text in
            // place.
            binding.actvMonth.setText(userInfo.month, false)
        }
        if (userInfo.year.isNotEmpty()) {
            binding.etYear.setText(userInfo.year)
        }
        if (userInfo.gender.isNotEmpty()) {
            binding.actvGender.setText(userInfo.gender, false)
        }
        binding.cbTermsAndConditions.isChecked = userInfo.isTermsAccepted
    }

    private fun saveData() {
        val userInfo = (activity as SignUpActivity).userInfo
        userInfo.day = binding.etDay.text.toString().trim()
        userInfo.month = binding.actvMonth.text.toString().trim()
        userInfo.year = binding.etYear.text.toString().trim()
        userInfo.gender = binding.actvGender.text.toString().trim()
        userInfo.isTermsAccepted = binding.cbTermsAndConditions.isChecked
    }

    private fun validateStep2(): Boolean {
        var isValid = true

        val day = binding.etDay.text.toString().trim()
        val month = binding.actvMonth.text.toString().trim()
        val year = binding.etYear.text.toString().trim()

        if (TextUtils.isEmpty(day) || TextUtils.isEmpty(month) || TextUtils.isEmpty(year)) {
            showDobError(getString(R.string.please_enter_your_date_of_birth))
            isValid = false
        } else {
            try {
                val monthNumber = getMonthNumber(month)
                // The month number is not zero-padded; for example, March 7 gives "3/7/" followed
                // by the year text. A month of 0 from getMonthNumber is rejected by the strict
                // format, and the general catch reports it.
                val dateString = "$monthNumber/$day/$year"

                val date = dateFormat.parse(dateString)
                val today = Calendar.getInstance()
                val selectedDate = Calendar.getInstance()
                selectedDate.time = date!!

                // age is the plain difference of calendar years; the month and day differences
                // below decide whether this year's birthday has passed.
                var age = today.get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR)
                val monthDiff = today.get(Calendar.MONTH) - selectedDate.get(Calendar.MONTH)
                val dayDiff = today.get(Calendar.DAY_OF_MONTH) - selectedDate.get(Calendar.DAY_OF_MONTH)

                val hadBirthdayThisYear = monthDiff > 0 || (monthDiff == 0 && dayDiff >= 0)

                // Example: take someone whose birthday is tomorrow and whose birth year is 18
                // years back. They get age 18 and hadBirthdayThisYear false, so the check below
                // needs age < 19 and rejects them; actualAge is 17. A future date gives a negative
                // age and also gets the underage message.
                val actualAge = if (hadBirthdayThisYear) age else age - 1

                // Before this year's birthday the user needs one more calendar year to be 18
                if (if (hadBirthdayThisYear) age < 18 else age < 19) {
                    showDobError(getString(R.string.you_must_be_at_least_18_years_old_to_create_an_account))
                    isValid = false
                } else if (actualAge > 120) {
                    // Only birth dates more than 120 full years back reach this message.
                    showDobError(getString(R.string.please_enter_a_valid_date))
                    isValid = false
                } else {
                    hideDobError()
                }

            } catch (e: NumberFormatException) {
                showDobError(getString(R.string.please_enter_valid_numbers_for_date))
                isValid = false
            } catch (e: Exception) {
                showDobError(getString(R.string.please_enter_a_valid_date))
                isValid = false
            }
        }

        val gender = binding.actvGender.text.toString().trim()
        if (gender.isEmpty()) {
            hideGenderError()
        } else {
            hideGenderError()
        }

        // Each section runs even when an earlier one failed, so the date and terms errors can show
        // at the same time.
        if (!binding.cbTermsAndConditions.isChecked) {
            showTermsError(getString(R.string.please_accept_the_terms_conditions))
            isValid = false
        } else {
            hideTermsError()
        }

        return isValid
    }

    private fun getMonthNumber(monthName: String): Int {
        // indexOf is -1 for a name that is not in the array, so free text typed into the month
        // field yields 0.
        return monthNames.indexOf(monthName) + 1
    }

    private fun showDobError(message: String) {
        binding.tvDobError.text = message
        binding.tvDobError.visibility = View.VISIBLE

        binding.etDay.setBackgroundResource(R.drawable.round_7_white_red_background)
        binding.actvMonth.setBackgroundResource(R.drawable.round_7_white_red_background)
        binding.etYear.setBackgroundResource(R.drawable.round_7_white_red_background)
    }

    /**
     * Restores the normal background on all three date fields together, matching showDobError.
     */
    private fun hideDobError() {
        binding.tvDobError.visibility = View.GONE

        binding.etDay.setBackgroundResource(R.drawable.round_7_white_background)
        binding.actvMonth.setBackgroundResource(R.drawable.round_7_white_background)
        binding.etYear.setBackgroundResource(R.drawable.round_7_white_background)
    }

    private fun showGenderError(message: String) {
        binding.tvGenderError.text = message
        binding.tvGenderError.visibility = View.VISIBLE

        binding.actvGender.setBackgroundResource(R.drawable.round_7_white_red_background)
    }

    private fun hideGenderError() {
        binding.tvGenderError.visibility = View.GONE

        binding.actvGender.setBackgroundResource(R.drawable.round_7_white_background)
    }

    private fun showTermsError(message: String) {
        binding.tvTermsError.text = message
        binding.tvTermsError.visibility = View.VISIBLE
    }

    private fun hideTermsError() {
        binding.tvTermsError.visibility = View.GONE
    }

    private fun showLocationDialog() {
        LocationDialogFragment().show(childFragmentManager, LocationDialogFragment.TAG)
    }

    /**
     * Clears every input and error and collapses the gender arrow; it writes nothing to userInfo.
     */
    fun resetFields() {
        binding.etDay.setText("")
        binding.actvMonth.setText("")
        binding.etYear.setText("")
        binding.actvGender.setText("")
        binding.cbTermsAndConditions.isChecked = false
        
        hideDobError()
        hideGenderError()
        hideTermsError()
        updateGenderDropdownArrow(false)
    }

    private fun hideKeyboard() {
        // Only changes the window's soft input mode; when activity is null nothing happens.
        activity?.window?.setSoftInputMode(
            android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }
}
