/*
 * Binds the offer dialog layout, whose root is a RelativeLayout, to seven typed fields. The
 * inflate overloads read fragment_subscriptions_offer_dialog and hand its root to bind. bind looks
 * up each ID in a fixed order and throws a NullPointerException naming the first one that is
 * absent; otherwise it builds the instance, so all fields are set and non-null.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSubscriptionsOfferDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView action;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind once all seven views were found. Four parameters are TextViews, so the
   * argument order in bind must match this list exactly.
   */
  private FragmentSubscriptionsOfferDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView action, @NonNull TextView actionText, @NonNull TextView cancel,
      @NonNull ImageView logo, @NonNull TextView message, @NonNull ProgressBar progressBar,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.actionText = actionText;
    this.cancel = cancel;
    this.logo = logo;
    this.message = message;
    this.progressBar = progressBar;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionsOfferDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionsOfferDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes inflate return the layout root that bind expects;
    // attachToParent with a null parent then throws at addView.
    View root = inflater.inflate(R.layout.fragment_subscriptions_offer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionsOfferDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // On any break, id holds the ID that failed, and no later lookup runs.
    missingId: {
      id = R.id.action;
      CardView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new FragmentSubscriptionsOfferDialogBinding((RelativeLayout) rootView, action,
          actionText, cancel, logo, message, progressBar, title);
    }
    // For example, a missing title yields a message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
