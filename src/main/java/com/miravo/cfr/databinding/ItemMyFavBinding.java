/*
 * Collects the views of the item_my_fav layout into final fields: a RelativeLayout root with a
 * guideline, a bottom spacer, a CardView, four ImageViews, and title and subtitle texts. inflate
 * builds the layout and delegates to bind, and bind can also wrap a view that already exists. In
 * both cases all nine child lookups must succeed before an instance exists. A failed lookup ends
 * in a NullPointerException that names the missing id.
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

public final class ItemMyFavBinding implements ViewBinding {
  /**
   * Top-level RelativeLayout of the row; it is exposed through getRoot rather than as a public
   * field.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Required by bind like every other field, even though a Guideline only positions siblings and
   * draws nothing.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View itemBottomSpacer;

  @NonNull
  public final CardView itemCardview;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final ImageView itemImagePlaying;

  @NonNull
  public final ImageView itemImagePlayingBg;

  @NonNull
  public final ImageView itemNextCarrot;

  @NonNull
  public final TextView itemSubTitle;

  @NonNull
  public final TextView itemTitle;

  private ItemMyFavBinding(@NonNull RelativeLayout rootView, @NonNull Guideline guideline,
      @NonNull View itemBottomSpacer, @NonNull CardView itemCardview, @NonNull ImageView itemImage,
      @NonNull ImageView itemImagePlaying, @NonNull ImageView itemImagePlayingBg,
      @NonNull ImageView itemNextCarrot, @NonNull TextView itemSubTitle,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemBottomSpacer = itemBottomSpacer;
    this.itemCardview = itemCardview;
    this.itemImage = itemImage;
    this.itemImagePlaying = itemImagePlaying;
    this.itemImagePlayingBg = itemImagePlayingBg;
    this.itemNextCarrot = itemNextCarrot;
    this.itemSubTitle = itemSubTitle;
    this.itemTitle = itemTitle;
  }

  /**
   * Returns the RelativeLayout root, which contains all nine bound children.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyFavBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the three-argument form with a null parent and no attaching, so the returned root is
    // detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyFavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call so that parent only supplies layout params. When
    // attachToParent is true, the root is added by hand below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_my_fav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyFavBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id naming the view that failed. For
    // example, if item_image_playing_bg is missing, the guideline, spacer, card, image and playing
    // lookups pass. The sixth lookup breaks with id equal to R.id.item_image_playing_bg.
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_bottom_spacer;
      View itemBottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomSpacer == null) {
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

      id = R.id.item_image_playing;
      ImageView itemImagePlaying = ViewBindings.findChildViewById(rootView, id);
      if (itemImagePlaying == null) {
        break missingId;
      }

      id = R.id.item_image_playing_bg;
      ImageView itemImagePlayingBg = ViewBindings.findChildViewById(rootView, id);
      if (itemImagePlayingBg == null) {
        break missingId;
      }

      id = R.id.item_next_carrot;
      ImageView itemNextCarrot = ViewBindings.findChildViewById(rootView, id);
      if (itemNextCarrot == null) {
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

      // Only reached once every lookup has returned non-null; the cast throws ClassCastException
      // if the passed view is not a RelativeLayout.
      return new ItemMyFavBinding((RelativeLayout) rootView, guideline, itemBottomSpacer,
          itemCardview, itemImage, itemImagePlaying, itemImagePlayingBg, itemNextCarrot,
          itemSubTitle, itemTitle);
    }
    // getResourceName gives the readable package:type/entry form of the numeric id for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
