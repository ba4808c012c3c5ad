/*
 * Wraps the item_my_stuff layout: a RelativeLayout root with a guideline, three ImageViews, a
 * nested ConstraintLayout and a title text. The two inflate overloads create the layout and call
 * bind, and bind can also wrap an existing view. bind resolves the six children by id in a fixed
 * order and throws, naming the first one that is absent.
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

public final class ItemMyStuffBinding implements ViewBinding {
  /**
   * Top-level view of the layout, reached only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView itemEndCarrot;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final ImageView itemMyStuffBackground;

  /**
   * A ConstraintLayout nested beneath the RelativeLayout root; it is not the view getRoot returns.
   */
  @NonNull
  public final ConstraintLayout itemMystuffLayout;

  @NonNull
  public final TextView itemTitle;

  private ItemMyStuffBinding(@NonNull RelativeLayout rootView, @NonNull Guideline guideline,
      @NonNull ImageView itemEndCarrot, @NonNull ImageView itemImage,
      @NonNull ImageView itemMyStuffBackground, @NonNull ConstraintLayout itemMystuffLayout,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemEndCarrot = itemEndCarrot;
    this.itemImage = itemImage;
    this.itemMyStuffBackground = itemMyStuffBackground;
    this.itemMystuffLayout = itemMystuffLayout;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyStuffBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root is detached and has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyStuffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Any attaching is done by the addView call
    // below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_my_stuff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyStuffBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup and left unchanged on a break, so the error path knows which
    // view failed. If item_mystuff_layout is missing, four lookups succeed, the fifth breaks, and
    // the message names R.id.item_mystuff_layout.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_end_carrot;
      ImageView itemEndCarrot = ViewBindings.findChildViewById(rootView, id);
      if (itemEndCarrot == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_background;
      ImageView itemMyStuffBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffBackground == null) {
        break missingId;
      }

      id = R.id.item_mystuff_layout;
      ConstraintLayout itemMystuffLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemMystuffLayout == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the passed view must be a RelativeLayout, or
      // the cast throws ClassCastException.
      return new ItemMyStuffBinding((RelativeLayout) rootView, guideline, itemEndCarrot, itemImage,
          itemMyStuffBackground, itemMystuffLayout, itemTitle);
    }
    // Converts the failing id to its resource name so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
