/*
 * Binds the view_banner_claim_prize layout to typed fields. inflate builds the view tree from the
 * layout resource and hands its root to bind, which finds an image view, a card view and a title
 * text view under that root and keeps them in final fields next to the root. Callers reach the
 * children through the public fields and the root through getRoot. If any child is absent, bind
 * throws instead of returning a binding with a null field.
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

public final class ViewBannerClaimPrizeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CardView viewClaimPrizeActionButton;

  @NonNull
  public final TextView viewClaimPrizeTitle;

  private ViewBannerClaimPrizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull CardView viewClaimPrizeActionButton,
      @NonNull TextView viewClaimPrizeTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.viewClaimPrizeActionButton = viewClaimPrizeActionButton;
    this.viewClaimPrizeTitle = viewClaimPrizeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerClaimPrizeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerClaimPrizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params that match it. The false
    // flag leaves attaching to the check below, so the root is added at most once.
    View root = inflater.inflate(R.layout.view_banner_claim_prize, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerClaimPrizeBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id into id before searching, so a break leaves id holding the first
    // view that was not found. For example, if imageView is found but the card is not, the error
    // names view_claim_prize_action_button.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.view_claim_prize_action_button;
      CardView viewClaimPrizeActionButton = ViewBindings.findChildViewById(rootView, id);
      if (viewClaimPrizeActionButton == null) {
        break missingId;
      }

      id = R.id.view_claim_prize_title;
      TextView viewClaimPrizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewClaimPrizeTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ViewBannerClaimPrizeBinding((ConstraintLayout) rootView, imageView,
          viewClaimPrizeActionButton, viewClaimPrizeTitle);
    }
    // This is reached only through a break, and it turns the recorded id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
