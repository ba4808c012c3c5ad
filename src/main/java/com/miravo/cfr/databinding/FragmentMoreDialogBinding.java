/*
 * Wraps the views of the fragment_more_dialog layout in typed final fields, so callers reach each
 * child without their own ID lookups. Both inflate methods inflate the layout and end in bind, and
 * a caller that already holds the inflated root can call bind directly. bind finds each required
 * child by ID in a fixed order and builds an instance only when all are present; otherwise it
 * throws, naming the first ID it could not find. Two included subtrees are exposed as
 * FragmentAudioSourceBinding objects instead of raw views. An instance only holds references, set
 * once in the constructor and never changed.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * The constructor is private and is called only from bind, so every instance has passed the full
 * set of lookups.
 */
public final class FragmentMoreDialogBinding implements ViewBinding {
  /**
   * The root is never looked up by ID: it is the very view handed to bind, cast to RelativeLayout,
   * and reached through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final CardView cancelCard;

  @NonNull
  public final LinearLayout cancelContent;

  @NonNull
  public final TextView cancelIcon;

  @NonNull
  public final LinearLayout cancelMessage;

  @NonNull
  public final TextView cancelMessageSubjectText;

  @NonNull
  public final TextView cancelMessageText;

  /**
   * Holds a nested binding built over the view with ID cancel_subscription, not that view itself,
   * so the included layout's children are reached through this object.
   */
  @NonNull
  public final FragmentAudioSourceBinding cancelSubscription;

  @NonNull
  public final LinearLayout cancelSubscriptionOption;

  @NonNull
  public final LinearLayout disclaimers;

  /**
   * Typed as plain View, so only View methods are available here without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView exploreTitle;

  @NonNull
  public final CardView feedbackCard;

  @NonNull
  public final LinearLayout feedbackContent;

  @NonNull
  public final TextView feedbackIcon;

  @NonNull
  public final LinearLayout feedbackMessage;

  @NonNull
  public final TextView feedbackMessageSubjectText;

  @NonNull
  public final TextView feedbackMessageText;

  /**
   * Same binding class as cancelSubscription, but a separate instance bound to its own subtree, so
   * the two never share children.
   */
  @NonNull
  public final FragmentAudioSourceBinding giveFeedback;

  @NonNull
  public final LinearLayout giveFeedbackOption;

  @NonNull
  public final TextView modelVersion;

  @NonNull
  public final ScrollView moreScroll;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final RelativeLayout versions;

  /**
   * No checks happen here: the non-null promise on every field rests on bind having rejected any
   * missing view before this runs.
   */
  private FragmentMoreDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView appName,
      @NonNull TextView appVersion, @NonNull CardView cancelCard,
      @NonNull LinearLayout cancelContent, @NonNull TextView cancelIcon,
      @NonNull LinearLayout cancelMessage, @NonNull TextView cancelMessageSubjectText,
      @NonNull TextView cancelMessageText, @NonNull FragmentAudioSourceBinding cancelSubscription,
      @NonNull LinearLayout cancelSubscriptionOption, @NonNull LinearLayout disclaimers,
      @NonNull View divider, @NonNull TextView exploreTitle, @NonNull CardView feedbackCard,
      @NonNull LinearLayout feedbackContent, @NonNull TextView feedbackIcon,
      @NonNull LinearLayout feedbackMessage, @NonNull TextView feedbackMessageSubjectText,
      @NonNull TextView feedbackMessageText, @NonNull FragmentAudioSourceBinding giveFeedback,
      @NonNull LinearLayout giveFeedbackOption, @NonNull TextView modelVersion,
      @NonNull ScrollView moreScroll, @NonNull TextView privacyPolicy,
      @NonNull ProgressBar progressBar, @NonNull TextView termsOfUse,
      @NonNull RelativeLayout versions) {
    this.rootView = rootView;
    this.appName = appName;
    this.appVersion = appVersion;
    this.cancelCard = cancelCard;
    this.cancelContent = cancelContent;
    this.cancelIcon = cancelIcon;
    this.cancelMessage = cancelMessage;
    this.cancelMessageSubjectText = cancelMessageSubjectText;
    this.cancelMessageText = cancelMessageText;
    this.cancelSubscription = cancelSubscription;
    this.cancelSubscriptionOption = cancelSubscriptionOption;
    this.disclaimers = disclaimers;
    this.divider = divider;
    this.exploreTitle = exploreTitle;
    this.feedbackCard = feedbackCard;
    this.feedbackContent = feedbackContent;
    this.feedbackIcon = feedbackIcon;
    this.feedbackMessage = feedbackMessage;
    this.feedbackMessageSubjectText = feedbackMessageSubjectText;
    this.feedbackMessageText = feedbackMessageText;
    this.giveFeedback = giveFeedback;
    this.giveFeedbackOption = giveFeedbackOption;
    this.modelVersion = modelVersion;
    this.moreScroll = moreScroll;
    this.privacyPolicy = privacyPolicy;
    this.progressBar = progressBar;
    this.termsOfUse = termsOfUse;
    this.versions = versions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object passed to bind, which after inflate is the top view of the inflated
    // layout.
    return rootView;
  }

  @NonNull
  public static FragmentMoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached, so the
    // caller must place it in a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent; when a
    // parent is given, that parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_more_dialog, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added to the parent, so a missing view throws while the
    // root stays attached.
    return bind(root);
  }

  /**
   * The lookups run in a fixed order, app_name first and versions last; if both cancel_icon and
   * divider were absent, the error would name cancel_icon because it is checked first and the
   * block is left right there.
   */
  @NonNull
  public static FragmentMoreDialogBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.cancel_card;
      CardView cancelCard = ViewBindings.findChildViewById(rootView, id);
      if (cancelCard == null) {
        break missingId;
      }

      id = R.id.cancel_content;
      LinearLayout cancelContent = ViewBindings.findChildViewById(rootView, id);
      if (cancelContent == null) {
        break missingId;
      }

      id = R.id.cancel_icon;
      TextView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.cancel_message;
      LinearLayout cancelMessage = ViewBindings.findChildViewById(rootView, id);
      if (cancelMessage == null) {
        break missingId;
      }

      id = R.id.cancel_message_subject_text;
      TextView cancelMessageSubjectText = ViewBindings.findChildViewById(rootView, id);
      if (cancelMessageSubjectText == null) {
        break missingId;
      }

      id = R.id.cancel_message_text;
      TextView cancelMessageText = ViewBindings.findChildViewById(rootView, id);
      if (cancelMessageText == null) {
        break missingId;
      }

      id = R.id.cancel_subscription;
      // Fetched as a plain View because it is only passed on to the nested binding, never stored
      // directly.
      View cancelSubscription = ViewBindings.findChildViewById(rootView, id);
      if (cancelSubscription == null) {
        break missingId;
      }
      // This hands the included subtree to FragmentAudioSourceBinding.bind before any later lookup
      // runs, so whatever that call does happens ahead of the checks for
      // cancel_subscription_option onward.
      FragmentAudioSourceBinding binding_cancelSubscription = FragmentAudioSourceBinding.bind(cancelSubscription);

      id = R.id.cancel_subscription_option;
      LinearLayout cancelSubscriptionOption = ViewBindings.findChildViewById(rootView, id);
      if (cancelSubscriptionOption == null) {
        break missingId;
      }

      id = R.id.disclaimers;
      LinearLayout disclaimers = ViewBindings.findChildViewById(rootView, id);
      if (disclaimers == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      id = R.id.feedback_card;
      CardView feedbackCard = ViewBindings.findChildViewById(rootView, id);
      if (feedbackCard == null) {
        break missingId;
      }

      id = R.id.feedback_content;
      LinearLayout feedbackContent = ViewBindings.findChildViewById(rootView, id);
      if (feedbackContent == null) {
        break missingId;
      }

      id = R.id.feedback_icon;
      TextView feedbackIcon = ViewBindings.findChildViewById(rootView, id);
      if (feedbackIcon == null) {
        break missingId;
      }

      id = R.id.feedback_message;
      LinearLayout feedbackMessage = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMessage == null) {
        break missingId;
      }

      id = R.id.feedback_message_subject_text;
      TextView feedbackMessageSubjectText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMessageSubjectText == null) {
        break missingId;
      }

      id = R.id.feedback_message_text;
      TextView feedbackMessageText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMessageText == null) {
        break missingId;
      }

      id = R.id.give_feedback;
      View giveFeedback = ViewBindings.findChildViewById(rootView, id);
      if (giveFeedback == null) {
        break missingId;
      }
      // Same pattern as cancel_subscription: the view is found first, then wrapped, and the
      // wrapper is what goes into the field.
      FragmentAudioSourceBinding binding_giveFeedback = FragmentAudioSourceBinding.bind(giveFeedback);

      id = R.id.give_feedback_option;
      LinearLayout giveFeedbackOption = ViewBindings.findChildViewById(rootView, id);
      if (giveFeedbackOption == null) {
        break missingId;
      }

      id = R.id.model_version;
      TextView modelVersion = ViewBindings.findChildViewById(rootView, id);
      if (modelVersion == null) {
        break missingId;
      }

      id = R.id.more_scroll;
      ScrollView moreScroll = ViewBindings.findChildViewById(rootView, id);
      if (moreScroll == null) {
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

      // The cast happens only after every lookup has succeeded, so a root that is not a
      // RelativeLayout fails here with ClassCastException rather than with the missing-view
      // message.
      return new FragmentMoreDialogBinding((RelativeLayout) rootView, appName, appVersion,
          cancelCard, cancelContent, cancelIcon, cancelMessage, cancelMessageSubjectText,
          cancelMessageText, binding_cancelSubscription, cancelSubscriptionOption, disclaimers,
          divider, exploreTitle, feedbackCard, feedbackContent, feedbackIcon, feedbackMessage,
          feedbackMessageSubjectText, feedbackMessageText, binding_giveFeedback, giveFeedbackOption,
          modelVersion, moreScroll, privacyPolicy, progressBar, termsOfUse, versions);
    }
    // Turns the numeric ID of the failed lookup back into its full resource name, in the form
    // package:id/entry, so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
