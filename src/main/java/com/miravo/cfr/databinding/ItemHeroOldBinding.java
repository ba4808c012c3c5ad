/*
 * Binds the item_hero_old layout: a ConstraintLayout root with a CardView, an ImageView, a Lottie
 * animation view from com.airbnb.lottie and a TextView title. All four children are required, and
 * bind checks them in order, stopping at the first one that is missing. The inflate overloads only
 * create the view tree and, when asked, attach it, then hand it to bind.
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

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class ItemHeroOldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView itemHeroCardview;

  @NonNull
  public final ImageView itemHeroImageview;

  /**
   * A LottieAnimationView from the Lottie library; the binding stores the reference but neither
   * loads nor starts any animation.
   */
  @NonNull
  public final LottieAnimationView itemHeroLottieView;

  @NonNull
  public final TextView itemHeroTitle;

  private ItemHeroOldBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView itemHeroCardview, @NonNull ImageView itemHeroImageview,
      @NonNull LottieAnimationView itemHeroLottieView, @NonNull TextView itemHeroTitle) {
    this.rootView = rootView;
    this.itemHeroCardview = itemHeroCardview;
    this.itemHeroImageview = itemHeroImageview;
    this.itemHeroLottieView = itemHeroLottieView;
    this.itemHeroTitle = itemHeroTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeroOldBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeroOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params that fit that
    // parent, and adding it is left to the next step. attachToParent true with a null parent would
    // call addView on null.
    View root = inflater.inflate(R.layout.item_hero_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeroOldBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.item_hero_cardview;
      CardView itemHeroCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemHeroCardview == null) {
        break missingId;
      }

      id = R.id.item_hero_imageview;
      ImageView itemHeroImageview = ViewBindings.findChildViewById(rootView, id);
      if (itemHeroImageview == null) {
        break missingId;
      }

      id = R.id.item_hero_lottie_view;
      // The type of this local sets the cast, so a view with this id of another class throws
      // ClassCastException here instead of producing the missing-view message.
      LottieAnimationView itemHeroLottieView = ViewBindings.findChildViewById(rootView, id);
      if (itemHeroLottieView == null) {
        break missingId;
      }

      id = R.id.item_hero_title;
      TextView itemHeroTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemHeroTitle == null) {
        break missingId;
      }

      // Every local is non-null at this point; the two view-backed ids item_hero_cardview and
      // item_hero_imageview are also used by ItemHeroBinding, but each class checks its own
      // layout.
      return new ItemHeroOldBinding((ConstraintLayout) rootView, itemHeroCardview, itemHeroImageview,
          itemHeroLottieView, itemHeroTitle);
    }
    // For example, if only the title is missing, id equals R.id.item_hero_title and the message
    // ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
