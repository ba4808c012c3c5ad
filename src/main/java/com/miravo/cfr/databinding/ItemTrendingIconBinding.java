/*
 * Binds the item_trending_icon layout, whose root is a RelativeLayout, to four typed child fields.
 * inflate builds the views and delegates to bind; bind checks the children in field order and
 * either returns a fully populated binding or throws naming the first absent ID. getRoot hands
 * back the RelativeLayout, not the inner ConstraintLayout.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding for the {@code item_trending_icon.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ItemTrendingIconBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView itemTrendingCardview;

  @NonNull
  public final ImageView itemTrendingImage;

  /**
   * A ConstraintLayout found below the root by lookup; it is a different object from the
   * RelativeLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout itemTrendingRootView;

  @NonNull
  public final TextView itemTrendingTitle;

  private ItemTrendingIconBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView itemTrendingCardview, @NonNull ImageView itemTrendingImage,
      @NonNull ConstraintLayout itemTrendingRootView, @NonNull TextView itemTrendingTitle) {
    this.rootView = rootView;
    this.itemTrendingCardview = itemTrendingCardview;
    this.itemTrendingImage = itemTrendingImage;
    this.itemTrendingRootView = itemTrendingRootView;
    this.itemTrendingTitle = itemTrendingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrendingIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrendingIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout parameters from
    // that parent while the returned view is still the layout root.
    View root = inflater.inflate(R.layout.item_trending_icon, parent, false);
    // A true flag with a null parent ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrendingIconBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // id is written before each lookup and read only after the block, so it holds the ID whose
    // lookup broke out; findChildViewById searches only below rootView and returns null when
    // rootView is not a ViewGroup.
    missingId: {
      id = R.id.item_trending_cardview;
      CardView itemTrendingCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingCardview == null) {
        break missingId;
      }

      id = R.id.item_trending_image;
      ImageView itemTrendingImage = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingImage == null) {
        break missingId;
      }

      id = R.id.item_trending_root_view;
      ConstraintLayout itemTrendingRootView = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingRootView == null) {
        break missingId;
      }

      id = R.id.item_trending_title;
      TextView itemTrendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingTitle == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException, after all four
      // lookups succeeded.
      return new ItemTrendingIconBinding((RelativeLayout) rootView, itemTrendingCardview,
          itemTrendingImage, itemTrendingRootView, itemTrendingTitle);
    }
    // Turns the failed ID into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
