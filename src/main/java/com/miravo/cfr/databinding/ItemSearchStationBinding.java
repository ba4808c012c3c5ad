package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_search_station} layout resource file.
 */
public final class ItemSearchStationBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final RelativeLayout rootView;

  /**
   * A view whose ID is {@link R.id.guideline}.
   */
  public final Guideline guideline;

  /**
   * A view whose ID is {@link R.id.item_bottom_spacer}.
   */
  public final View itemBottomSpacer;

  /**
   * A view whose ID is {@link R.id.item_cardview}.
   */
  public final CardView itemCardview;

  /**
   * A view whose ID is {@link R.id.item_image}.
   */
  public final ImageView itemImage;

  /**
   * A view whose ID is {@link R.id.item_image_playing}.
   */
  public final ImageView itemImagePlaying;

  /**
   * A view whose ID is {@link R.id.item_image_playing_bg}.
   */
  public final ImageView itemImagePlayingBg;

  /**
   * A view whose ID is {@link R.id.item_next_carrot}.
   */
  public final ImageView itemNextCarrot;

  /**
   * A view whose ID is {@link R.id.item_sub_title}.
   */
  public final TextView itemSubTitle;

  /**
   * A view whose ID is {@link R.id.item_title}.
   */
  public final TextView itemTitle;

  /**
   * Private so that only bind creates instances. Every field is therefore non-null, since bind
   * checks each view before calling this.
   */
  private ItemSearchStationBinding(RelativeLayout rootView, Guideline guideline,
                                   View itemBottomSpacer, CardView itemCardview, ImageView itemImage,
                                   ImageView itemImagePlaying, ImageView itemImagePlayingBg,
                                   ImageView itemNextCarrot, TextView itemSubTitle, TextView itemTitle) {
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
   * Returns the outermost view in this binding class.
   */
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemSearchStationBinding} for the layout resource R.layout.item_search_station,
   * using the given {@link LayoutInflater}, without attaching it automatically to a {@code parent}
   * {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemSearchStationBinding} instance.
   */
  public static ItemSearchStationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemSearchStationBinding} for the layout resource R.layout.item_search_station,
   * using the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemSearchStationBinding} instance.
   */
  public static ItemSearchStationBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
    // Passing parent with false lets the root's layout params match the parent. The returned view
    // is the layout root itself, because attaching the view here would make inflate return the
    // parent instead.
    View root = inflater.inflate(R.layout.item_search_station, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here. Callers without a
      // parent should use the one-argument overload.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of {@link ItemSearchStationBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemSearchStationBinding} instance.
   */
  public static ItemSearchStationBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break therefore reports the first
    // missing view in this order, and reordering the checks changes which ID is named when several
    // are absent.
    missingId: {
      id = R.id.guideline;
      // findChildViewById searches only below the root, so the root's own ID never matches. If an
      // ID repeats, the first match in child order wins.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_bottom_spacer;
      // The spacer is typed as a plain View, so any class with this ID is accepted. The typed
      // lookups throw ClassCastException when the found view has a different class.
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

      // The root must be a RelativeLayout or this cast throws. That check comes last, after all
      // nine children were found.
      return new ItemSearchStationBinding((RelativeLayout) rootView, guideline, itemBottomSpacer,
          itemCardview, itemImage, itemImagePlaying, itemImagePlayingBg, itemNextCarrot, itemSubTitle,
          itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is an exception rather than a null field. Every public field of an instance
    // is set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
