/*
 * Wraps the item_hero layout: a ConstraintLayout root holding a CardView, an ImageView and a plain
 * View. The layout is inflated and, if asked, attached to a parent; bind then confirms that all
 * three children exist before returning the holder, and throws with the first missing id's
 * resource name otherwise.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemHeroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView itemHeroCardview;

  @NonNull
  public final ImageView itemHeroImageview;

  /**
   * Declared as a plain View, so any view class carrying R.id.viewEnd satisfies the lookup; only
   * its presence is checked.
   */
  @NonNull
  public final View viewEnd;

  private ItemHeroBinding(@NonNull ConstraintLayout rootView, @NonNull CardView itemHeroCardview,
      @NonNull ImageView itemHeroImageview, @NonNull View viewEnd) {
    this.rootView = rootView;
    this.itemHeroCardview = itemHeroCardview;
    this.itemHeroImageview = itemHeroImageview;
    this.viewEnd = viewEnd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeroBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attachToRoot is false; adding happens
    // below and only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_hero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeroBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.item_hero_cardview;
      // If the card is missing, id still equals R.id.item_hero_cardview, the other two lookups are
      // skipped, and the message names the card.
      CardView itemHeroCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemHeroCardview == null) {
        break missingId;
      }

      id = R.id.item_hero_imageview;
      ImageView itemHeroImageview = ViewBindings.findChildViewById(rootView, id);
      if (itemHeroImageview == null) {
        break missingId;
      }

      id = R.id.viewEnd;
      View viewEnd = ViewBindings.findChildViewById(rootView, id);
      if (viewEnd == null) {
        break missingId;
      }

      // The root cast is checked only after all children are found, so a wrong root class shows up
      // as ClassCastException rather than a missing-view message.
      return new ItemHeroBinding((ConstraintLayout) rootView, itemHeroCardview, itemHeroImageview,
          viewEnd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
