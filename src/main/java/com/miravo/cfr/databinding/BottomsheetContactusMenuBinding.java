/*
 * Binds the bottomsheet_contactus_menu layout. Its ConstraintLayout root holds five CardViews and
 * five TextViews, which the names pair as a card and a label for each choice: bug report, feature
 * request, general feedback, station request and cancel. inflate creates the views and passes the
 * root to bind. bind checks ten ids in a fixed order and either returns a binding with every field
 * set or throws an exception naming the missing id. Because cards and labels are separate fields,
 * a caller can attach a click handler to either one.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class BottomsheetContactusMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsContactUsBug;

  @NonNull
  public final TextView settingsContactUsCancel;

  /**
   * Each card and text view is found by its own id. Removing either from the layout makes bind
   * fail, even if its partner remains.
   */
  @NonNull
  public final CardView settingsContactUsCardviewBugReport;

  @NonNull
  public final CardView settingsContactUsCardviewCancel;

  @NonNull
  public final CardView settingsContactUsCardviewFeature;

  @NonNull
  public final CardView settingsContactUsCardviewGeneral;

  @NonNull
  public final CardView settingsContactUsCardviewStation;

  @NonNull
  public final TextView settingsContactUsFeatureRequest;

  @NonNull
  public final TextView settingsContactUsGeneralFeedback;

  @NonNull
  public final TextView settingsContactUsStationRequest;

  /**
   * The constructor is private, and bind calls it with its ten views in field order. Keep this
   * parameter list, the fields and that call in step.
   */
  private BottomsheetContactusMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingsContactUsBug, @NonNull TextView settingsContactUsCancel,
      @NonNull CardView settingsContactUsCardviewBugReport,
      @NonNull CardView settingsContactUsCardviewCancel,
      @NonNull CardView settingsContactUsCardviewFeature,
      @NonNull CardView settingsContactUsCardviewGeneral,
      @NonNull CardView settingsContactUsCardviewStation,
      @NonNull TextView settingsContactUsFeatureRequest,
      @NonNull TextView settingsContactUsGeneralFeedback,
      @NonNull TextView settingsContactUsStationRequest) {
    this.rootView = rootView;
    this.settingsContactUsBug = settingsContactUsBug;
    this.settingsContactUsCancel = settingsContactUsCancel;
    this.settingsContactUsCardviewBugReport = settingsContactUsCardviewBugReport;
    this.settingsContactUsCardviewCancel = settingsContactUsCardviewCancel;
    this.settingsContactUsCardviewFeature = settingsContactUsCardviewFeature;
    this.settingsContactUsCardviewGeneral = settingsContactUsCardviewGeneral;
    this.settingsContactUsCardviewStation = settingsContactUsCardviewStation;
    this.settingsContactUsFeatureRequest = settingsContactUsFeatureRequest;
    this.settingsContactUsGeneralFeedback = settingsContactUsGeneralFeedback;
    this.settingsContactUsStationRequest = settingsContactUsStationRequest;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetContactusMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is unattached. getRoot() must be added to a container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetContactusMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout's ConstraintLayout root rather than parent, so bind
    // searches the right tree. Attaching is then explicit, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.bottomsheet_contactus_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetContactusMenuBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run alphabetically by id. A null result breaks out with id still naming that
    // view, so only the first missing id is reported.
    missingId: {
      id = R.id.settings_contact_us_bug;
      TextView settingsContactUsBug = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsBug == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cancel;
      TextView settingsContactUsCancel = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCancel == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cardview_bug_report;
      // findChildViewById is generic, so a view of the wrong class under this id fails with
      // ClassCastException on this assignment, not through the missing-id path.
      CardView settingsContactUsCardviewBugReport = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCardviewBugReport == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cardview_cancel;
      CardView settingsContactUsCardviewCancel = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCardviewCancel == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cardview_feature;
      CardView settingsContactUsCardviewFeature = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCardviewFeature == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cardview_general;
      CardView settingsContactUsCardviewGeneral = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCardviewGeneral == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cardview_station;
      CardView settingsContactUsCardviewStation = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCardviewStation == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_feature_request;
      TextView settingsContactUsFeatureRequest = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsFeatureRequest == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_general_feedback;
      TextView settingsContactUsGeneralFeedback = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsGeneralFeedback == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_station_request;
      TextView settingsContactUsStationRequest = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsStationRequest == null) {
        break missingId;
      }

      // Every field is non-null here. The cast throws ClassCastException if the layout's top view
      // is not a ConstraintLayout.
      return new BottomsheetContactusMenuBinding((ConstraintLayout) rootView, settingsContactUsBug,
          settingsContactUsCancel, settingsContactUsCardviewBugReport,
          settingsContactUsCardviewCancel, settingsContactUsCardviewFeature,
          settingsContactUsCardviewGeneral, settingsContactUsCardviewStation,
          settingsContactUsFeatureRequest, settingsContactUsGeneralFeedback,
          settingsContactUsStationRequest);
    }
    // The message uses the resource name. For example, a missing cancel card gives "Missing
    // required view with ID: com.miravo.cfr:id/settings_contact_us_cardview_cancel".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
