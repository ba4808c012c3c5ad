/*
 * Binds the fifteen child views of the dialog_fragment_radio_preferences_modal layout, plus its
 * root, to typed final fields. The inflate overloads create the layout and pass its root to bind.
 * bind looks up every child by id in a fixed order and stops at the first one that is absent,
 * throwing with that id's resource name; otherwise it builds the binding. getRoot and the public
 * rootView field return the same ConstraintLayout, and since every field is final a binding never
 * changes after bind returns.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogFragmentRadioPreferencesModalBinding implements ViewBinding {
  /**
   * Behind getRoot. It holds the same object as rootView below, because bind passes one cast root
   * for both.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final CardView childView;

  /**
   * Typed as a TextView in this layout, while the local mixer subscription binding types the same
   * id as an ExtendedFloatingActionButton; each binding casts to its own layout's type.
   */
  @NonNull
  public final TextView dialogModalActionBtn;

  @NonNull
  public final TextView dialogModalBody;

  @NonNull
  public final ImageView dialogModalCloseFab;

  @NonNull
  public final ImageView dialogModalHeader;

  @NonNull
  public final ImageView dialogModalHeader2;

  @NonNull
  public final TextView dialogModalTitle;

  /**
   * The dialog_model_ ids are separate resources from the dialog_modal_ ones and are looked up as
   * spelled.
   */
  @NonNull
  public final TextView dialogModelAction;

  @NonNull
  public final CardView dialogModelRadioPreferencesAdsCardview;

  @NonNull
  public final TextView dialogModelRadioPreferencesAdsText;

  @NonNull
  public final ImageView dialogModelRadioPreferencesAdsToggle;

  @NonNull
  public final CardView dialogModelRadioPreferencesCardview;

  @NonNull
  public final CardView dialogModelRadioPreferencesTalkCardview;

  @NonNull
  public final TextView dialogModelRadioPreferencesTalkText;

  @NonNull
  public final ImageView dialogModelRadioPreferencesTalkToggle;

  @NonNull
  public final ConstraintLayout rootView;

  private DialogFragmentRadioPreferencesModalBinding(@NonNull ConstraintLayout rootView_,
      @NonNull CardView childView, @NonNull TextView dialogModalActionBtn,
      @NonNull TextView dialogModalBody, @NonNull ImageView dialogModalCloseFab,
      @NonNull ImageView dialogModalHeader, @NonNull ImageView dialogModalHeader2,
      @NonNull TextView dialogModalTitle, @NonNull TextView dialogModelAction,
      @NonNull CardView dialogModelRadioPreferencesAdsCardview,
      @NonNull TextView dialogModelRadioPreferencesAdsText,
      @NonNull ImageView dialogModelRadioPreferencesAdsToggle,
      @NonNull CardView dialogModelRadioPreferencesCardview,
      @NonNull CardView dialogModelRadioPreferencesTalkCardview,
      @NonNull TextView dialogModelRadioPreferencesTalkText,
      @NonNull ImageView dialogModelRadioPreferencesTalkToggle,
      @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.childView = childView;
    this.dialogModalActionBtn = dialogModalActionBtn;
    this.dialogModalBody = dialogModalBody;
    this.dialogModalCloseFab = dialogModalCloseFab;
    this.dialogModalHeader = dialogModalHeader;
    this.dialogModalHeader2 = dialogModalHeader2;
    this.dialogModalTitle = dialogModalTitle;
    this.dialogModelAction = dialogModelAction;
    this.dialogModelRadioPreferencesAdsCardview = dialogModelRadioPreferencesAdsCardview;
    this.dialogModelRadioPreferencesAdsText = dialogModelRadioPreferencesAdsText;
    this.dialogModelRadioPreferencesAdsToggle = dialogModelRadioPreferencesAdsToggle;
    this.dialogModelRadioPreferencesCardview = dialogModelRadioPreferencesCardview;
    this.dialogModelRadioPreferencesTalkCardview = dialogModelRadioPreferencesTalkCardview;
    this.dialogModelRadioPreferencesTalkText = dialogModelRadioPreferencesTalkText;
    this.dialogModelRadioPreferencesTalkToggle = dialogModelRadioPreferencesTalkToggle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogFragmentRadioPreferencesModalBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are not applied and the caller
    // must add the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentRadioPreferencesModalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the parent, when given, only shapes layout params. A true
    // attachToParent requires a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_fragment_radio_preferences_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already in parent when bind runs, so a failed bind leaves it attached.
    return bind(root);
  }

  @NonNull
  public static DialogFragmentRadioPreferencesModalBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Breaking out of this block is how a missing view is reported: the constructor is skipped and
    // id names the failed lookup.
    missingId: {
      id = R.id.childView;
      // findChildViewById is generic, so the cast to CardView happens on this assignment. A view
      // with this id but a different class throws ClassCastException instead of reaching the null
      // check.
      CardView childView = ViewBindings.findChildViewById(rootView, id);
      if (childView == null) {
        break missingId;
      }

      id = R.id.dialog_modal_action_btn;
      TextView dialogModalActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalActionBtn == null) {
        break missingId;
      }

      id = R.id.dialog_modal_body;
      TextView dialogModalBody = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalBody == null) {
        break missingId;
      }

      id = R.id.dialog_modal_close_fab;
      ImageView dialogModalCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalCloseFab == null) {
        break missingId;
      }

      id = R.id.dialog_modal_header;
      ImageView dialogModalHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalHeader == null) {
        break missingId;
      }

      id = R.id.dialog_modal_header2;
      ImageView dialogModalHeader2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalHeader2 == null) {
        break missingId;
      }

      id = R.id.dialog_modal_title;
      TextView dialogModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogModalTitle == null) {
        break missingId;
      }

      id = R.id.dialog_model_action;
      TextView dialogModelAction = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelAction == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_ads_cardview;
      CardView dialogModelRadioPreferencesAdsCardview = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesAdsCardview == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_ads_text;
      TextView dialogModelRadioPreferencesAdsText = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesAdsText == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_ads_toggle;
      ImageView dialogModelRadioPreferencesAdsToggle = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesAdsToggle == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_cardview;
      CardView dialogModelRadioPreferencesCardview = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesCardview == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_talk_cardview;
      CardView dialogModelRadioPreferencesTalkCardview = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesTalkCardview == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_talk_text;
      TextView dialogModelRadioPreferencesTalkText = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesTalkText == null) {
        break missingId;
      }

      id = R.id.dialog_model_radio_preferences_talk_toggle;
      ImageView dialogModelRadioPreferencesTalkToggle = ViewBindings.findChildViewById(rootView, id);
      if (dialogModelRadioPreferencesTalkToggle == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout fills both root parameters. A root of any other class
      // throws ClassCastException here, even after all fifteen children were found.
      return new DialogFragmentRadioPreferencesModalBinding((ConstraintLayout) rootView, childView,
          dialogModalActionBtn, dialogModalBody, dialogModalCloseFab, dialogModalHeader,
          dialogModalHeader2, dialogModalTitle, dialogModelAction,
          dialogModelRadioPreferencesAdsCardview, dialogModelRadioPreferencesAdsText,
          dialogModelRadioPreferencesAdsToggle, dialogModelRadioPreferencesCardview,
          dialogModelRadioPreferencesTalkCardview, dialogModelRadioPreferencesTalkText,
          dialogModelRadioPreferencesTalkToggle, (ConstraintLayout) rootView);
    }
    // Example: if the ads toggle and the talk toggle are both missing, the ads toggle's lookup
    // runs first and breaks, so the message names only dialog_model_radio_preferences_ads_toggle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
