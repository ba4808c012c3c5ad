/*
 * Binds the item_my_stuff_home layout. Its RelativeLayout root is kept in the private rootLayout
 * field, while a child ConstraintLayout with id root_view is exposed as the public rootView field.
 * The inflate overloads create the layout and call bind, which looks up seven children in order
 * and throws, naming the first missing id. getRoot returns the RelativeLayout, not the rootView
 * field, so code that needs the top-level view must use getRoot.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemMyStuffHomeBinding implements ViewBinding {
  /**
   * Top-level view of the layout, the one getRoot returns; it is never looked up by id.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView itemMyStuffBackground;

  @NonNull
  public final TextView itemMyStuffFollowedCount;

  @NonNull
  public final Guideline itemMyStuffGuideline;

  @NonNull
  public final TextView itemMyStuffPillTitle;

  @NonNull
  public final ImageView itemMyStuffStationArt;

  @NonNull
  public final TextView itemMyStuffTitle;

  /**
   * A ConstraintLayout found by R.id.root_view beneath the top-level view; it is a child, not the
   * view getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private ItemMyStuffHomeBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView itemMyStuffBackground, @NonNull TextView itemMyStuffFollowedCount,
      @NonNull Guideline itemMyStuffGuideline, @NonNull TextView itemMyStuffPillTitle,
      @NonNull ImageView itemMyStuffStationArt, @NonNull TextView itemMyStuffTitle,
      @NonNull ConstraintLayout rootView) {
    this.rootLayout = rootLayout;
    this.itemMyStuffBackground = itemMyStuffBackground;
    this.itemMyStuffFollowedCount = itemMyStuffFollowedCount;
    this.itemMyStuffGuideline = itemMyStuffGuideline;
    this.itemMyStuffPillTitle = itemMyStuffPillTitle;
    this.itemMyStuffStationArt = itemMyStuffStationArt;
    this.itemMyStuffTitle = itemMyStuffTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns rootLayout, the RelativeLayout, and not the public rootView field.
    return rootLayout;
  }

  @NonNull
  public static ItemMyStuffHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is detached and has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyStuffHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call so parent only supplies layout params. The
    // addView below does the attaching, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.item_my_stuff_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyStuffHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break carries the failing id to the error path. For
    // example, if item_my_stuff_pill_title is missing, the first three lookups pass, the fourth
    // breaks, and the exception names that id.
    missingId: {
      id = R.id.item_my_stuff_background;
      ImageView itemMyStuffBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffBackground == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_followed_count;
      TextView itemMyStuffFollowedCount = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffFollowedCount == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_guideline;
      Guideline itemMyStuffGuideline = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffGuideline == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_pill_title;
      TextView itemMyStuffPillTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffPillTitle == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_station_art;
      ImageView itemMyStuffStationArt = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffStationArt == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_title;
      TextView itemMyStuffTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffTitle == null) {
        break missingId;
      }

      // The local is named rootView_ because the parameter rootView is already in scope. The
      // parameter is the top-level view; the local is the child found by id.
      id = R.id.root_view;
      ConstraintLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      // The parameter is cast to RelativeLayout and becomes rootLayout, and rootView_ fills the
      // public rootView field. A parameter that is not a RelativeLayout causes a
      // ClassCastException.
      return new ItemMyStuffHomeBinding((RelativeLayout) rootView, itemMyStuffBackground,
          itemMyStuffFollowedCount, itemMyStuffGuideline, itemMyStuffPillTitle,
          itemMyStuffStationArt, itemMyStuffTitle, rootView_);
    }
    // getResourceName turns the last id tried into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
