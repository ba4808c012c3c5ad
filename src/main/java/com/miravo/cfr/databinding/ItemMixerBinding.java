/*
 * Binds the item_mixer layout into one object of final public fields: a RelativeLayout root
 * holding a guideline, a CardView, five ImageViews, a nested ConstraintLayout and a title text.
 * The two inflate overloads create the layout and hand its root to bind. bind resolves the nine
 * children in a fixed order and throws on the first one it cannot find. The object only holds
 * references and adds no behaviour to the views.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemMixerBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot; it is not one of the nine looked-up
   * children.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A Guideline only positions other ConstraintLayout children and draws nothing, but bind still
   * requires it, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final CardView itemCardview;

  @NonNull
  public final ImageView itemEndCarrot;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final ImageView itemMixerBackground;

  @NonNull
  public final ImageView itemMyStuffBackground;

  /**
   * A ConstraintLayout nested beneath the RelativeLayout root, separate from the view getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout itemMystuffLayout;

  @NonNull
  public final ImageView itemSelectable;

  @NonNull
  public final TextView itemTitle;

  private ItemMixerBinding(@NonNull RelativeLayout rootView, @NonNull Guideline guideline,
      @NonNull CardView itemCardview, @NonNull ImageView itemEndCarrot,
      @NonNull ImageView itemImage, @NonNull ImageView itemMixerBackground,
      @NonNull ImageView itemMyStuffBackground, @NonNull ConstraintLayout itemMystuffLayout,
      @NonNull ImageView itemSelectable, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemCardview = itemCardview;
    this.itemEndCarrot = itemEndCarrot;
    this.itemImage = itemImage;
    this.itemMixerBackground = itemMixerBackground;
    this.itemMyStuffBackground = itemMyStuffBackground;
    this.itemMystuffLayout = itemMystuffLayout;
    this.itemSelectable = itemSelectable;
    this.itemTitle = itemTitle;
  }

  /**
   * Returns the RelativeLayout root, the view a caller places into the hierarchy.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMixerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root has no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMixerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here even when the caller asks to attach, so the inflater only uses
    // parent for layout params. The manual addView below does the attaching, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_mixer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMixerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, and id is updated before each one, so after a break it
    // names the failing view. If item_mixer_background were missing, the guideline, card, carrot
    // and image lookups pass. The fifth lookup then sets id to R.id.item_mixer_background and
    // breaks, and the exception names that id.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_cardview;
      CardView itemCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemCardview == null) {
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

      id = R.id.item_mixer_background;
      ImageView itemMixerBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemMixerBackground == null) {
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

      id = R.id.item_selectable;
      ImageView itemSelectable = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectable == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // Reached only after all nine views are found; the cast requires the passed view to be a
      // RelativeLayout, otherwise a ClassCastException is thrown.
      return new ItemMixerBinding((RelativeLayout) rootView, guideline, itemCardview, itemEndCarrot,
          itemImage, itemMixerBackground, itemMyStuffBackground, itemMystuffLayout, itemSelectable,
          itemTitle);
    }
    // Converts the last id tried into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
