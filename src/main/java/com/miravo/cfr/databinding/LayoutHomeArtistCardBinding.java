/*
 * Binds the layout_home_artist_card layout, a RelativeLayout root with seven looked-up children,
 * one of them a guideline. bind searches the children in field order and, once all are present,
 * reuses the root itself as rootHomeDiscoverCard, so two fields share one object. inflate only
 * builds the tree and forwards to bind; callers with an existing view call bind directly.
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

/**
 * A view binding for the {@code layout_home_artist_card.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class LayoutHomeArtistCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A ConstraintLayout Guideline found by the same required lookup as the visible views, so bind
   * fails if it is removed from the layout.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView itemArtistTitle;

  @NonNull
  public final CardView itemCardview;

  @NonNull
  public final View itemEndSpacer;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final View itemStartSpacer;

  @NonNull
  public final TextView itemSubTitle;

  /**
   * The same RelativeLayout as rootView, obtained by cast rather than lookup because
   * findChildViewById searches only below the root and never matches the root itself.
   */
  @NonNull
  public final RelativeLayout rootHomeDiscoverCard;

  private LayoutHomeArtistCardBinding(@NonNull RelativeLayout rootView,
      @NonNull Guideline guideline, @NonNull TextView itemArtistTitle,
      @NonNull CardView itemCardview, @NonNull View itemEndSpacer, @NonNull ImageView itemImage,
      @NonNull View itemStartSpacer, @NonNull TextView itemSubTitle,
      @NonNull RelativeLayout rootHomeDiscoverCard) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemArtistTitle = itemArtistTitle;
    this.itemCardview = itemCardview;
    this.itemEndSpacer = itemEndSpacer;
    this.itemImage = itemImage;
    this.itemStartSpacer = itemStartSpacer;
    this.itemSubTitle = itemSubTitle;
    this.rootHomeDiscoverCard = rootHomeDiscoverCard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeArtistCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeArtistCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching gives the root layout parameters from it and keeps the
    // returned view the card root.
    View root = inflater.inflate(R.layout.layout_home_artist_card, parent, false);
    // Needs a non-null parent when true; a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeArtistCardBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // Lookups break out with id holding the ID that failed; e.g. if item_image is missing,
    // item_start_spacer and item_sub_title are never searched and item_image is reported.
    missingId: {
      id = R.id.guideline;
      // Guideline is a View subclass, so the generic lookup returns it like any other view; a
      // non-Guideline under this ID throws ClassCastException at this assignment.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_artist_title;
      TextView itemArtistTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemArtistTitle == null) {
        break missingId;
      }

      id = R.id.item_cardview;
      CardView itemCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemCardview == null) {
        break missingId;
      }

      id = R.id.item_end_spacer;
      View itemEndSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemEndSpacer == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_start_spacer;
      View itemStartSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemStartSpacer == null) {
        break missingId;
      }

      id = R.id.item_sub_title;
      TextView itemSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubTitle == null) {
        break missingId;
      }

      // The root layout itself is the discover card.
      RelativeLayout rootHomeDiscoverCard = (RelativeLayout) rootView;

      // The root is cast twice and both casts yield the same object, so getRoot() and
      // rootHomeDiscoverCard are interchangeable; a root that is not a RelativeLayout already
      // fails at the earlier cast.
      return new LayoutHomeArtistCardBinding((RelativeLayout) rootView, guideline, itemArtistTitle,
          itemCardview, itemEndSpacer, itemImage, itemStartSpacer, itemSubTitle,
          rootHomeDiscoverCard);
    }
    // Reached only by a break; the ID becomes its package:type/entry resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
