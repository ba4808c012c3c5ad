/*
 * Provides typed fields for the item_home_jumpin layout, whose RelativeLayout root holds a
 * Guideline, a CardView, an ImageView and two TextViews. inflate builds the tree and optionally
 * attaches it, and bind then looks up each child below the root in declaration order. Either all
 * five are found and stored, or a NullPointerException names the first id that was absent.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemHomeJumpinBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout; bind casts the passed root to this class, so another root type fails
   * with ClassCastException even when every child is present.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A Guideline is a ConstraintLayout helper; it is kept as a required field like any other child.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final CardView itemCardview;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemSubTitle;

  @NonNull
  public final TextView itemTitle;

  private ItemHomeJumpinBinding(@NonNull RelativeLayout rootView, @NonNull Guideline guideline,
      @NonNull CardView itemCardview, @NonNull ImageView itemImage,
      @NonNull TextView itemSubTitle, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemCardview = itemCardview;
    this.itemImage = itemImage;
    this.itemSubTitle = itemSubTitle;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeJumpinBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeJumpinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Given a parent, the inflater uses it for layout params only, since attachToRoot is false;
    // the view is added below only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_home_jumpin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeJumpinBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.guideline;
      // The Guideline is required too, so removing it from the layout makes bind throw even though
      // the other four children are still there.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_cardview;
      CardView itemCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemCardview == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_sub_title;
      TextView itemSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubTitle == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The two TextViews share a type, so the order itemSubTitle, itemTitle must match the
      // constructor's parameters; swapped arguments would compile and bind the wrong text views.
      return new ItemHomeJumpinBinding((RelativeLayout) rootView, guideline, itemCardview, itemImage,
          itemSubTitle, itemTitle);
    }
    // id is the last value set in the block, for example R.id.item_image when guideline and the
    // card were found but the image was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
