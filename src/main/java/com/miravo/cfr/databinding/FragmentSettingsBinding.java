/*
 * Binds the views of the fragment_settings layout to typed fields so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind looks up every required child id in turn, stops at the first one it cannot find, and
 * throws a NullPointerException naming that id. Only when every lookup succeeds does it call the
 * private constructor. The object holds no other state: each field is final and set once, and
 * getRoot returns the same ConstraintLayout that bind received.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The root of the inflated layout, kept private and exposed through getRoot. bind casts the view
   * it receives to ConstraintLayout, so a layout whose top element is another type fails there
   * with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and set once by the constructor. None is ever null after bind
   * returns, because bind constructs the object only after each lookup has found its view.
   */
  @NonNull
  public final ImageView backChevron;

  /**
   * Declared as plain View, so any element carrying this id is accepted; no narrower type is
   * checked for the three dividers.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  /**
   * Typed as LinearLayout. findChildViewById is generic, and the cast to the declared type happens
   * at the assignment in bind, so an element of another class with this id makes bind throw
   * ClassCastException rather than the missing-view NullPointerException.
   */
  @NonNull
  public final LinearLayout menuNewDisclaimers;

  @NonNull
  public final TextView menuNewLicenses;

  @NonNull
  public final TextView menuNewPrivacyPolicy;

  @NonNull
  public final TextView menuNewTermsOfUse;

  @NonNull
  public final TextView menuVersion;

  /**
   * The ProgressBar is looked up like any other child and must be present in the layout.
   * findViewById does not look at visibility, so a GONE ProgressBar is still found.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView settingsContactUs;

  /**
   * Each CardView field needs its layout element to be a CardView or a subclass of one, for the
   * same assignment-cast reason as the LinearLayout above.
   */
  @NonNull
  public final CardView settingsContactUsCardview;

  @NonNull
  public final TextView settingsPreferences;

  @NonNull
  public final CardView settingsPreferencesCardview;

  @NonNull
  public final ImageView settingsRadioPreferencesAction;

  @NonNull
  public final CardView settingsRadioPreferencesAdsCardview;

  @NonNull
  public final TextView settingsRadioPreferencesAdsText;

  @NonNull
  public final ImageView settingsRadioPreferencesAdsToggle;

  @NonNull
  public final CardView settingsRadioPreferencesCardview;

  @NonNull
  public final ImageView settingsRadioPreferencesInfoIcon;

  @NonNull
  public final LinearLayout settingsRadioPreferencesLayout;

  /**
   * The only nested ConstraintLayout field. It is found by id below the root, so it is a different
   * object from rootView.
   */
  @NonNull
  public final ConstraintLayout settingsRadioPreferencesSummaryLayout;

  @NonNull
  public final CardView settingsRadioPreferencesTalkCardview;

  @NonNull
  public final TextView settingsRadioPreferencesTalkText;

  @NonNull
  public final ImageView settingsRadioPreferencesTalkToggle;

  @NonNull
  public final TextView settingsRadioPreferencesText;

  @NonNull
  public final TextView settingsRadioPreferencesTextSummary;

  @NonNull
  public final CardView settingsRewardsCardview;

  @NonNull
  public final TextView settingsRewardsText;

  @NonNull
  public final TextView settingsShareAnalytics;

  @NonNull
  public final CardView settingsShareAnalyticsCardview;

  @NonNull
  public final TextView settingsSubscription;

  @NonNull
  public final ImageView settingsSubscriptionAction;

  @NonNull
  public final CardView settingsSubscriptionCardview;

  @NonNull
  public final TextView settingsSubscriptionText;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final TextView settingsZipcode;

  @NonNull
  public final CardView settingsZipcodeCardview;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null. It
   * copies the arguments into fields and does nothing else, so the argument order must match the
   * call in bind exactly; many neighbouring parameters share a type, and a swap between them would
   * still compile.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backChevron, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull LinearLayout menuNewDisclaimers,
      @NonNull TextView menuNewLicenses, @NonNull TextView menuNewPrivacyPolicy,
      @NonNull TextView menuNewTermsOfUse, @NonNull TextView menuVersion,
      @NonNull ProgressBar progressBar, @NonNull TextView settingsContactUs,
      @NonNull CardView settingsContactUsCardview, @NonNull TextView settingsPreferences,
      @NonNull CardView settingsPreferencesCardview,
      @NonNull ImageView settingsRadioPreferencesAction,
      @NonNull CardView settingsRadioPreferencesAdsCardview,
      @NonNull TextView settingsRadioPreferencesAdsText,
      @NonNull ImageView settingsRadioPreferencesAdsToggle,
      @NonNull CardView settingsRadioPreferencesCardview,
      @NonNull ImageView settingsRadioPreferencesInfoIcon,
      @NonNull LinearLayout settingsRadioPreferencesLayout,
      @NonNull ConstraintLayout settingsRadioPreferencesSummaryLayout,
      @NonNull CardView settingsRadioPreferencesTalkCardview,
      @NonNull TextView settingsRadioPreferencesTalkText,
      @NonNull ImageView settingsRadioPreferencesTalkToggle,
      @NonNull TextView settingsRadioPreferencesText,
      @NonNull TextView settingsRadioPreferencesTextSummary,
      @NonNull CardView settingsRewardsCardview, @NonNull TextView settingsRewardsText,
      @NonNull TextView settingsShareAnalytics, @NonNull CardView settingsShareAnalyticsCardview,
      @NonNull TextView settingsSubscription, @NonNull ImageView settingsSubscriptionAction,
      @NonNull CardView settingsSubscriptionCardview, @NonNull TextView settingsSubscriptionText,
      @NonNull TextView settingsTitle, @NonNull TextView settingsZipcode,
      @NonNull CardView settingsZipcodeCardview) {
    this.rootView = rootView;
    this.backChevron = backChevron;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.menuNewDisclaimers = menuNewDisclaimers;
    this.menuNewLicenses = menuNewLicenses;
    this.menuNewPrivacyPolicy = menuNewPrivacyPolicy;
    this.menuNewTermsOfUse = menuNewTermsOfUse;
    this.menuVersion = menuVersion;
    this.progressBar = progressBar;
    this.settingsContactUs = settingsContactUs;
    this.settingsContactUsCardview = settingsContactUsCardview;
    this.settingsPreferences = settingsPreferences;
    this.settingsPreferencesCardview = settingsPreferencesCardview;
    this.settingsRadioPreferencesAction = settingsRadioPreferencesAction;
    this.settingsRadioPreferencesAdsCardview = settingsRadioPreferencesAdsCardview;
    this.settingsRadioPreferencesAdsText = settingsRadioPreferencesAdsText;
    this.settingsRadioPreferencesAdsToggle = settingsRadioPreferencesAdsToggle;
    this.settingsRadioPreferencesCardview = settingsRadioPreferencesCardview;
    this.settingsRadioPreferencesInfoIcon = settingsRadioPreferencesInfoIcon;
    this.settingsRadioPreferencesLayout = settingsRadioPreferencesLayout;
    this.settingsRadioPreferencesSummaryLayout = settingsRadioPreferencesSummaryLayout;
    this.settingsRadioPreferencesTalkCardview = settingsRadioPreferencesTalkCardview;
    this.settingsRadioPreferencesTalkText = settingsRadioPreferencesTalkText;
    this.settingsRadioPreferencesTalkToggle = settingsRadioPreferencesTalkToggle;
    this.settingsRadioPreferencesText = settingsRadioPreferencesText;
    this.settingsRadioPreferencesTextSummary = settingsRadioPreferencesTextSummary;
    this.settingsRewardsCardview = settingsRewardsCardview;
    this.settingsRewardsText = settingsRewardsText;
    this.settingsShareAnalytics = settingsShareAnalytics;
    this.settingsShareAnalyticsCardview = settingsShareAnalyticsCardview;
    this.settingsSubscription = settingsSubscription;
    this.settingsSubscriptionAction = settingsSubscriptionAction;
    this.settingsSubscriptionCardview = settingsSubscriptionCardview;
    this.settingsSubscriptionText = settingsSubscriptionText;
    this.settingsTitle = settingsTitle;
    this.settingsZipcode = settingsZipcode;
    this.settingsZipcodeCardview = settingsZipcodeCardview;
  }

  /**
   * Satisfies ViewBinding; the covariant return type lets callers use ConstraintLayout methods
   * without a cast, and the value is the same reference that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. With no parent, the inflater creates no
   * LayoutParams for the root, so the root's layout_ attributes from the XML are not applied until
   * the view is added somewhere.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_settings and binds the result. attachToParent true requires a non-null
   * parent, since addView is called on it directly.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's LayoutParams from
    // the parent's type while leaving the attaching to the step below. This also keeps root as the
    // layout's own top view; attachToRoot true would make inflate return parent instead.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // addView runs before bind, so a layout missing a required id is still added to parent before
    // the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any existing view tree inflated from fragment_settings, not only on one produced by
   * inflate. Lookups run in a fixed order and the first absent id ends the search. Later ids are
   * never checked, so the error reports one missing view even if several are absent.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block gives every failure one exit: each null check breaks to the code after the
    // block, while success returns from inside it. Reaching the code after the block therefore
    // always means a lookup failed, and id holds that lookup's value.
    missingId: {
      // id is overwritten before each lookup, so at a break it holds exactly the id that failed.
      // Example: if back_chevron is found but divider_1 is absent, id is R.id.divider_1 when the
      // break happens, and the message names divider_1.
      id = R.id.back_chevron;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when no match exists; that null is what each check below tests.
      ImageView backChevron = ViewBindings.findChildViewById(rootView, id);
      if (backChevron == null) {
        break missingId;
      }

      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider_3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.menu_new_disclaimers;
      LinearLayout menuNewDisclaimers = ViewBindings.findChildViewById(rootView, id);
      if (menuNewDisclaimers == null) {
        break missingId;
      }

      id = R.id.menu_new_licenses;
      TextView menuNewLicenses = ViewBindings.findChildViewById(rootView, id);
      if (menuNewLicenses == null) {
        break missingId;
      }

      id = R.id.menu_new_privacy_policy;
      TextView menuNewPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (menuNewPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.menu_new_terms_of_use;
      TextView menuNewTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (menuNewTermsOfUse == null) {
        break missingId;
      }

      id = R.id.menu_version;
      TextView menuVersion = ViewBindings.findChildViewById(rootView, id);
      if (menuVersion == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.settings_contact_us;
      TextView settingsContactUs = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUs == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cardview;
      CardView settingsContactUsCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCardview == null) {
        break missingId;
      }

      id = R.id.settings_preferences;
      TextView settingsPreferences = ViewBindings.findChildViewById(rootView, id);
      if (settingsPreferences == null) {
        break missingId;
      }

      id = R.id.settings_preferences_cardview;
      CardView settingsPreferencesCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsPreferencesCardview == null) {
        break missingId;
      }

      // This and the other settings_radio_preferences ids are all searched from rootView, not from
      // settingsRadioPreferencesLayout, so bind does not require them to sit inside that layout.
      id = R.id.settings_radio_preferences_action;
      ImageView settingsRadioPreferencesAction = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesAction == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_ads_cardview;
      CardView settingsRadioPreferencesAdsCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesAdsCardview == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_ads_text;
      TextView settingsRadioPreferencesAdsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesAdsText == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_ads_toggle;
      ImageView settingsRadioPreferencesAdsToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesAdsToggle == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_cardview;
      CardView settingsRadioPreferencesCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesCardview == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_info_icon;
      ImageView settingsRadioPreferencesInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesInfoIcon == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_layout;
      LinearLayout settingsRadioPreferencesLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesLayout == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_summary_layout;
      ConstraintLayout settingsRadioPreferencesSummaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesSummaryLayout == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_talk_cardview;
      CardView settingsRadioPreferencesTalkCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesTalkCardview == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_talk_text;
      TextView settingsRadioPreferencesTalkText = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesTalkText == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_talk_toggle;
      ImageView settingsRadioPreferencesTalkToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesTalkToggle == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_text;
      TextView settingsRadioPreferencesText = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesText == null) {
        break missingId;
      }

      id = R.id.settings_radio_preferences_text_summary;
      TextView settingsRadioPreferencesTextSummary = ViewBindings.findChildViewById(rootView, id);
      if (settingsRadioPreferencesTextSummary == null) {
        break missingId;
      }

      // Each text view and the CardView beside it are checked as separate ids, so both must exist
      // under the root; finding one does not excuse the other.
      id = R.id.settings_rewards_cardview;
      CardView settingsRewardsCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsRewardsCardview == null) {
        break missingId;
      }

      id = R.id.settings_rewards_text;
      TextView settingsRewardsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsRewardsText == null) {
        break missingId;
      }

      id = R.id.settings_share_analytics;
      TextView settingsShareAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (settingsShareAnalytics == null) {
        break missingId;
      }

      id = R.id.settings_share_analytics_cardview;
      CardView settingsShareAnalyticsCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsShareAnalyticsCardview == null) {
        break missingId;
      }

      id = R.id.settings_subscription;
      TextView settingsSubscription = ViewBindings.findChildViewById(rootView, id);
      if (settingsSubscription == null) {
        break missingId;
      }

      id = R.id.settings_subscription_action;
      ImageView settingsSubscriptionAction = ViewBindings.findChildViewById(rootView, id);
      if (settingsSubscriptionAction == null) {
        break missingId;
      }

      id = R.id.settings_subscription_cardview;
      CardView settingsSubscriptionCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsSubscriptionCardview == null) {
        break missingId;
      }

      id = R.id.settings_subscription_text;
      TextView settingsSubscriptionText = ViewBindings.findChildViewById(rootView, id);
      if (settingsSubscriptionText == null) {
        break missingId;
      }

      id = R.id.settings_title;
      TextView settingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.settings_zipcode;
      TextView settingsZipcode = ViewBindings.findChildViewById(rootView, id);
      if (settingsZipcode == null) {
        break missingId;
      }

      // The last lookup. When it succeeds, control falls through to the return and never reaches
      // the throw.
      id = R.id.settings_zipcode_cardview;
      CardView settingsZipcodeCardview = ViewBindings.findChildViewById(rootView, id);
      if (settingsZipcodeCardview == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A root of the wrong type that also lacks
      // a child therefore reports the missing child first.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, backChevron, divider1,
          divider2, divider3, menuNewDisclaimers, menuNewLicenses, menuNewPrivacyPolicy,
          menuNewTermsOfUse, menuVersion, progressBar, settingsContactUs, settingsContactUsCardview,
          settingsPreferences, settingsPreferencesCardview, settingsRadioPreferencesAction,
          settingsRadioPreferencesAdsCardview, settingsRadioPreferencesAdsText,
          settingsRadioPreferencesAdsToggle, settingsRadioPreferencesCardview,
          settingsRadioPreferencesInfoIcon, settingsRadioPreferencesLayout,
          settingsRadioPreferencesSummaryLayout, settingsRadioPreferencesTalkCardview,
          settingsRadioPreferencesTalkText, settingsRadioPreferencesTalkToggle,
          settingsRadioPreferencesText, settingsRadioPreferencesTextSummary,
          settingsRewardsCardview, settingsRewardsText, settingsShareAnalytics,
          settingsShareAnalyticsCardview, settingsSubscription, settingsSubscriptionAction,
          settingsSubscriptionCardview, settingsSubscriptionText, settingsTitle, settingsZipcode,
          settingsZipcodeCardview);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/entry
    // name for the message, and throws Resources.NotFoundException itself if rootView's resources
    // do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here upholds the no-null rule for the fields: no binding object is ever created
    // with a view missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
