/*
 * Wraps the view tree of the fragment_signup_step2 layout, whose root is a ScrollView, in an
 * object with final fields pointing at seventeen of its child views, so callers do not repeat id
 * lookups. Every instance comes from bind, called either directly on an existing view or through
 * inflate, which first builds the tree from the layout resource. bind resolves every id and only
 * then calls the private constructor, so a returned object never holds a null field. The object
 * keeps no state beyond these references, and each field is assigned exactly once.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSignupStep2Binding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type from
   * View to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AutoCompleteTextView actvGender;

  @NonNull
  public final AutoCompleteTextView actvMonth;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final AppCompatCheckBox cbTermsAndConditions;

  @NonNull
  public final AppCompatEditText etDay;

  @NonNull
  public final AppCompatEditText etYear;

  @NonNull
  public final LinearLayout llDobFields;

  @NonNull
  public final LinearLayout llTerms;

  @NonNull
  public final TextView tvAgeRequirement;

  @NonNull
  public final TextView tvDobError;

  @NonNull
  public final TextView tvDobLabel;

  @NonNull
  public final TextView tvGenderError;

  @NonNull
  public final TextView tvGenderLabel;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTermsAndConditions;

  @NonNull
  public final TextView tvTermsError;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked that
   * each argument was found.
   */
  private FragmentSignupStep2Binding(@NonNull ScrollView rootView,
      @NonNull AutoCompleteTextView actvGender, @NonNull AutoCompleteTextView actvMonth,
      @NonNull TextView btnContinue, @NonNull AppCompatCheckBox cbTermsAndConditions,
      @NonNull AppCompatEditText etDay, @NonNull AppCompatEditText etYear,
      @NonNull LinearLayout llDobFields, @NonNull LinearLayout llTerms,
      @NonNull TextView tvAgeRequirement, @NonNull TextView tvDobError, @NonNull TextView tvDobLabel,
      @NonNull TextView tvGenderError, @NonNull TextView tvGenderLabel, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTermsAndConditions, @NonNull TextView tvTermsError,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actvGender = actvGender;
    this.actvMonth = actvMonth;
    this.btnContinue = btnContinue;
    this.cbTermsAndConditions = cbTermsAndConditions;
    this.etDay = etDay;
    this.etYear = etYear;
    this.llDobFields = llDobFields;
    this.llTerms = llTerms;
    this.tvAgeRequirement = tvAgeRequirement;
    this.tvDobError = tvDobError;
    this.tvDobLabel = tvDobLabel;
    this.tvGenderError = tvGenderError;
    this.tvGenderLabel = tvGenderLabel;
    this.tvSubtitle = tvSubtitle;
    this.tvTermsAndConditions = tvTermsAndConditions;
    this.tvTermsError = tvTermsError;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the view that was passed to bind, already cast to ScrollView there.
    return rootView;
  }

  @NonNull
  public static FragmentSignupStep2Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes from the XML are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater uses parent only to build matching layout params.
    // Attaching is done separately below, which keeps root pointing at the inflated layout root;
    // inflating with true would instead return parent.
    View root = inflater.inflate(R.layout.fragment_signup_step2, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if an id is missing the exception is thrown while the view
    // is already in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSignupStep2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step stores the id before its lookup, so after a break, id still holds the view that
      // was not found. Lookups run in this fixed order, so if several views are missing, the first
      // one in this order is the one reported.
      id = R.id.actv_gender;
      // findChildViewById returns null for an absent id. If a view is found but has the wrong
      // type, the implicit cast on assignment throws ClassCastException instead of breaking out.
      AutoCompleteTextView actvGender = ViewBindings.findChildViewById(rootView, id);
      if (actvGender == null) {
        break missingId;
      }

      id = R.id.actv_month;
      AutoCompleteTextView actvMonth = ViewBindings.findChildViewById(rootView, id);
      if (actvMonth == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.cb_terms_and_conditions;
      AppCompatCheckBox cbTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (cbTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.et_day;
      AppCompatEditText etDay = ViewBindings.findChildViewById(rootView, id);
      if (etDay == null) {
        break missingId;
      }

      id = R.id.et_year;
      AppCompatEditText etYear = ViewBindings.findChildViewById(rootView, id);
      if (etYear == null) {
        break missingId;
      }

      id = R.id.ll_dob_fields;
      LinearLayout llDobFields = ViewBindings.findChildViewById(rootView, id);
      if (llDobFields == null) {
        break missingId;
      }

      id = R.id.ll_terms;
      LinearLayout llTerms = ViewBindings.findChildViewById(rootView, id);
      if (llTerms == null) {
        break missingId;
      }

      id = R.id.tv_age_requirement;
      TextView tvAgeRequirement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeRequirement == null) {
        break missingId;
      }

      id = R.id.tv_dob_error;
      TextView tvDobError = ViewBindings.findChildViewById(rootView, id);
      if (tvDobError == null) {
        break missingId;
      }

      id = R.id.tv_dob_label;
      TextView tvDobLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDobLabel == null) {
        break missingId;
      }

      id = R.id.tv_gender_error;
      TextView tvGenderError = ViewBindings.findChildViewById(rootView, id);
      if (tvGenderError == null) {
        break missingId;
      }

      id = R.id.tv_gender_label;
      TextView tvGenderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvGenderLabel == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_terms_and_conditions;
      TextView tvTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.tv_terms_error;
      TextView tvTermsError = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsError == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The cast assumes the given view is this
      // layout's ScrollView root and throws ClassCastException otherwise.
      return new FragmentSignupStep2Binding((ScrollView) rootView, actvGender, actvMonth,
          btnContinue, cbTermsAndConditions, etDay, etYear, llDobFields, llTerms, tvAgeRequirement,
          tvDobError, tvDobLabel, tvGenderError, tvGenderLabel, tvSubtitle, tvTermsAndConditions,
          tvTermsError, tvTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its text form; for
    // example, a missing tv_title gives a name ending in ":id/tv_title".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, with the resolved resource name in the message so the absent
    // view can be identified.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
