/*
 * Gives typed, non-null references to the subscription screen's views. Either inflate overload
 * reads the fragment_subscription layout and passes its root to bind. bind resolves eighteen child
 * views by ID and hands them, with the ConstraintLayout root, to the private constructor. Because
 * bind is the only way to get an instance, every public field is set once and is never null. If
 * any required view can't be found, construction stops with a NullPointerException naming that
 * view's resource, so a layout edit that drops or renames an ID fails at bind time instead of at a
 * later use.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSubscriptionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout. bind casts the view it is given to this type, so a root of any other class
   * fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout appName;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView appVersionName;

  @NonNull
  public final ImageView backChevron;

  @NonNull
  public final LinearLayout disclaimers;

  @NonNull
  public final ScrollView features;

  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final ImageView gradientOverlay;

  @NonNull
  public final TextView licenses;

  @NonNull
  public final CardView menuSubscribeButton;

  @NonNull
  public final TextView menuSubscribeButtonText;

  @NonNull
  public final TextView modelVersion;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subscriptionDescription;

  @NonNull
  public final TextView subscriptionTypeTitle;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final RelativeLayout versions;

  /**
   * Only bind calls this, and only after every lookup succeeded, so each argument is non-null. The
   * parameter order must match the argument order bind passes. Nine parameters are TextViews, so
   * swapping two of them would still compile but would wire the wrong view to a field.
   */
  private FragmentSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout appName, @NonNull TextView appVersion, @NonNull TextView appVersionName,
      @NonNull ImageView backChevron, @NonNull LinearLayout disclaimers,
      @NonNull ScrollView features, @NonNull RelativeLayout footer,
      @NonNull ImageView gradientOverlay, @NonNull TextView licenses,
      @NonNull CardView menuSubscribeButton, @NonNull TextView menuSubscribeButtonText,
      @NonNull TextView modelVersion, @NonNull TextView privacyPolicy,
      @NonNull ProgressBar progressBar, @NonNull TextView subscriptionDescription,
      @NonNull TextView subscriptionTypeTitle, @NonNull TextView termsOfUse,
      @NonNull RelativeLayout versions) {
    this.rootView = rootView;
    this.appName = appName;
    this.appVersion = appVersion;
    this.appVersionName = appVersionName;
    this.backChevron = backChevron;
    this.disclaimers = disclaimers;
    this.features = features;
    this.footer = footer;
    this.gradientOverlay = gradientOverlay;
    this.licenses = licenses;
    this.menuSubscribeButton = menuSubscribeButton;
    this.menuSubscribeButtonText = menuSubscribeButtonText;
    this.modelVersion = modelVersion;
    this.privacyPolicy = privacyPolicy;
    this.progressBar = progressBar;
    this.subscriptionDescription = subscriptionDescription;
    this.subscriptionTypeTitle = subscriptionTypeTitle;
    this.termsOfUse = termsOfUse;
    this.versions = versions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout parameters from the XML are not resolved against
    // any container, and the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, so inflate returns the
    // layout's own root rather than the parent, and bind needs that root. parent still supplies
    // the layout parameters.
    View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation. If attachToParent is true and parent is null,
      // this line throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // A break leaves the block with id still holding the ID that was just tried. Reaching the
    // return means all eighteen lookups succeeded. Lookups stop at the first missing view, so if
    // several are absent, only the earliest in this order is reported.
    missingId: {
      id = R.id.app_name;
      LinearLayout appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.app_version_name;
      TextView appVersionName = ViewBindings.findChildViewById(rootView, id);
      if (appVersionName == null) {
        break missingId;
      }

      id = R.id.back_chevron;
      ImageView backChevron = ViewBindings.findChildViewById(rootView, id);
      if (backChevron == null) {
        break missingId;
      }

      id = R.id.disclaimers;
      LinearLayout disclaimers = ViewBindings.findChildViewById(rootView, id);
      if (disclaimers == null) {
        break missingId;
      }

      id = R.id.features;
      ScrollView features = ViewBindings.findChildViewById(rootView, id);
      if (features == null) {
        break missingId;
      }

      id = R.id.footer;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.gradient_overlay;
      ImageView gradientOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gradientOverlay == null) {
        break missingId;
      }

      id = R.id.licenses;
      TextView licenses = ViewBindings.findChildViewById(rootView, id);
      if (licenses == null) {
        break missingId;
      }

      id = R.id.menu_subscribe_button;
      CardView menuSubscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (menuSubscribeButton == null) {
        break missingId;
      }

      id = R.id.menu_subscribe_button_text;
      TextView menuSubscribeButtonText = ViewBindings.findChildViewById(rootView, id);
      if (menuSubscribeButtonText == null) {
        break missingId;
      }

      id = R.id.model_version;
      TextView modelVersion = ViewBindings.findChildViewById(rootView, id);
      if (modelVersion == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subscription_description;
      TextView subscriptionDescription = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDescription == null) {
        break missingId;
      }

      id = R.id.subscription_type_title;
      TextView subscriptionTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTypeTitle == null) {
        break missingId;
      }

      id = R.id.terms_of_use;
      TextView termsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUse == null) {
        break missingId;
      }

      id = R.id.versions;
      RelativeLayout versions = ViewBindings.findChildViewById(rootView, id);
      if (versions == null) {
        break missingId;
      }

      // The cast depends on the layout's root being a ConstraintLayout, and the argument order
      // must follow the constructor's parameters.
      return new FragmentSubscriptionBinding((ConstraintLayout) rootView, appName, appVersion,
          appVersionName, backChevron, disclaimers, features, footer, gradientOverlay, licenses,
          menuSubscribeButton, menuSubscribeButtonText, modelVersion, privacyPolicy, progressBar,
          subscriptionDescription, subscriptionTypeTitle, termsOfUse, versions);
    }
    // getResourceName returns the package:type/entry form. For example, when app_version is
    // absent, id still equals R.id.app_version here and the message ends in id/app_version. If id
    // is unknown to these resources, this call throws Resources.NotFoundException before the
    // NullPointerException is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
