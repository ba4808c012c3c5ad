/*
 * Gives typed access to the eighteen child views of the fragment_signup_step2_backup layout, whose
 * root is a ScrollView. These are day, month and year inputs, a gender Spinner, a terms CheckBox
 * with its link and text views, the matching label and error texts, and a continue button. Both
 * inflate overloads funnel into bind, which can also be used on an already inflated root. bind
 * resolves each child in a fixed order and throws on the first missing one, so a returned instance
 * holds all eighteen views and never a partial set.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSignupStep2BackupBinding implements ViewBinding {
  /**
   * Hidden behind getRoot, whose return type is narrowed to ScrollView so callers can use it as
   * one without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnContinue;

  @NonNull
  public final CheckBox cbTermsAndConditions;

  @NonNull
  public final AppCompatEditText etDay;

  @NonNull
  public final AppCompatEditText etMonth;

  @NonNull
  public final AppCompatEditText etYear;

  @NonNull
  public final LinearLayout llDobFields;

  @NonNull
  public final LinearLayout llTerms;

  @NonNull
  public final Spinner spGender;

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
  public final TextView tvTermsError;

  @NonNull
  public final TextView tvTermsLink;

  @NonNull
  public final TextView tvTermsText;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private: construction happens only in bind, after each of the eighteen lookups has returned a
   * non-null view.
   */
  private FragmentSignupStep2BackupBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnContinue, @NonNull CheckBox cbTermsAndConditions,
      @NonNull AppCompatEditText etDay, @NonNull AppCompatEditText etMonth,
      @NonNull AppCompatEditText etYear, @NonNull LinearLayout llDobFields,
      @NonNull LinearLayout llTerms, @NonNull Spinner spGender, @NonNull TextView tvAgeRequirement,
      @NonNull TextView tvDobError, @NonNull TextView tvDobLabel, @NonNull TextView tvGenderError,
      @NonNull TextView tvGenderLabel, @NonNull TextView tvSubtitle, @NonNull TextView tvTermsError,
      @NonNull TextView tvTermsLink, @NonNull TextView tvTermsText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.cbTermsAndConditions = cbTermsAndConditions;
    this.etDay = etDay;
    this.etMonth = etMonth;
    this.etYear = etYear;
    this.llDobFields = llDobFields;
    this.llTerms = llTerms;
    this.spGender = spGender;
    this.tvAgeRequirement = tvAgeRequirement;
    this.tvDobError = tvDobError;
    this.tvDobLabel = tvDobLabel;
    this.tvGenderError = tvGenderError;
    this.tvGenderLabel = tvGenderLabel;
    this.tvSubtitle = tvSubtitle;
    this.tvTermsError = tvTermsError;
    this.tvTermsLink = tvTermsLink;
    this.tvTermsText = tvTermsText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with a null parent and no attachment.
   */
  @NonNull
  public static FragmentSignupStep2BackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupStep2BackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. parent is used only to create
    // layout parameters for the root, and attachment is done below.
    View root = inflater.inflate(R.layout.fragment_signup_step2_backup, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes through the same checks as any root a caller hands to bind.
    return bind(root);
  }

  /**
   * Lookups follow the constructor's parameter order, which is alphabetical by field name. Many
   * arguments share the TextView type, so a swap in the final call would still compile and put a
   * view in the wrong field.
   */
  @NonNull
  public static FragmentSignupStep2BackupBinding bind(@NonNull View rootView) {
    // Every view is required; the first one missing is reported by its resource name.
    int id;
    // id is overwritten before every search, so on a break it names exactly the view that was not
    // found. Example: if only sp_gender is absent, the seven lookups before it succeed, the break
    // leaves id at R.id.sp_gender, and the ten text views after it are never searched.
    missingId: {
      id = R.id.btn_continue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.cb_terms_and_conditions;
      // Typed as CheckBox: a view with this id but an incompatible class would fail with
      // ClassCastException at this assignment rather than be reported as missing.
      CheckBox cbTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (cbTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.et_day;
      AppCompatEditText etDay = ViewBindings.findChildViewById(rootView, id);
      if (etDay == null) {
        break missingId;
      }

      id = R.id.et_month;
      AppCompatEditText etMonth = ViewBindings.findChildViewById(rootView, id);
      if (etMonth == null) {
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

      id = R.id.sp_gender;
      // The same type rule applies: the view found under sp_gender must be a Spinner, or the
      // assignment throws ClassCastException.
      Spinner spGender = ViewBindings.findChildViewById(rootView, id);
      if (spGender == null) {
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

      id = R.id.tv_terms_error;
      TextView tvTermsError = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsError == null) {
        break missingId;
      }

      id = R.id.tv_terms_link;
      TextView tvTermsLink = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsLink == null) {
        break missingId;
      }

      id = R.id.tv_terms_text;
      TextView tvTermsText = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a ScrollView, after all lookups have
      // passed.
      return new FragmentSignupStep2BackupBinding((ScrollView) rootView, btnContinue,
          cbTermsAndConditions, etDay, etMonth, etYear, llDobFields, llTerms, spGender,
          tvAgeRequirement, tvDobError, tvDobLabel, tvGenderError, tvGenderLabel, tvSubtitle,
          tvTermsError, tvTermsLink, tvTermsText, tvTitle);
    }
    // Runs only after a break. The exception message carries the package:type/entry resource name
    // of id, which is easier to trace than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
