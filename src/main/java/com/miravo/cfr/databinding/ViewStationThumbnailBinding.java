/*
 * Binds the station thumbnail layout, exposing a banner, logo card and image, name, details,
 * footer and two nested atom bindings. bind walks eight ids in a fixed order, beginning with the
 * two atom children. Each of those is found as a plain view and immediately wrapped by
 * ViewAtomBinding.bind. The first id that cannot be found ends the walk and becomes a
 * NullPointerException naming it. Once all are found, the root is cast to ConstraintLayout and the
 * references are stored once.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewStationThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewAtomBinding recentlyAdded;

  @NonNull
  public final ViewAtomBinding skipCommercials;

  @NonNull
  public final LinearLayout stationBanner;

  @NonNull
  public final TextView stationDetails;

  @NonNull
  public final View stationFooter;

  @NonNull
  public final CardView stationLogoCard;

  @NonNull
  public final ImageView stationLogoImage;

  @NonNull
  public final TextView stationName;

  private ViewStationThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewAtomBinding recentlyAdded, @NonNull ViewAtomBinding skipCommercials,
      @NonNull LinearLayout stationBanner, @NonNull TextView stationDetails,
      @NonNull View stationFooter, @NonNull CardView stationLogoCard,
      @NonNull ImageView stationLogoImage, @NonNull TextView stationName) {
    this.rootView = rootView;
    this.recentlyAdded = recentlyAdded;
    this.skipCommercials = skipCommercials;
    this.stationBanner = stationBanner;
    this.stationDetails = stationDetails;
    this.stationFooter = stationFooter;
    this.stationLogoCard = stationLogoCard;
    this.stationLogoImage = stationLogoImage;
    this.stationName = stationName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStationThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStationThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false shapes the root's layout parameters while keeping root as the
    // thumbnail's own root, which bind casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.view_station_thumbnail, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStationThumbnailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because the nested bindings come first, a missing recently_added or skip_commercials is
    // reported before any of the six plain views are checked. For example, a tree lacking both
    // skip_commercials and station_name reports skip_commercials.
    missingId: {
      id = R.id.recently_added;
      View recentlyAdded = ViewBindings.findChildViewById(rootView, id);
      if (recentlyAdded == null) {
        break missingId;
      }
      // The nested bind runs before skip_commercials is even looked up, so any exception it raises
      // surfaces first.
      ViewAtomBinding binding_recentlyAdded = ViewAtomBinding.bind(recentlyAdded);

      id = R.id.skip_commercials;
      View skipCommercials = ViewBindings.findChildViewById(rootView, id);
      if (skipCommercials == null) {
        break missingId;
      }
      ViewAtomBinding binding_skipCommercials = ViewAtomBinding.bind(skipCommercials);

      id = R.id.station_banner;
      LinearLayout stationBanner = ViewBindings.findChildViewById(rootView, id);
      if (stationBanner == null) {
        break missingId;
      }

      id = R.id.station_details;
      TextView stationDetails = ViewBindings.findChildViewById(rootView, id);
      if (stationDetails == null) {
        break missingId;
      }

      id = R.id.station_footer;
      // Any view type carrying station_footer passes, since it is looked up as a plain View.
      View stationFooter = ViewBindings.findChildViewById(rootView, id);
      if (stationFooter == null) {
        break missingId;
      }

      id = R.id.station_logo_card;
      CardView stationLogoCard = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoCard == null) {
        break missingId;
      }

      id = R.id.station_logo_image;
      ImageView stationLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (stationLogoImage == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException here.
      return new ViewStationThumbnailBinding((ConstraintLayout) rootView, binding_recentlyAdded,
          binding_skipCommercials, stationBanner, stationDetails, stationFooter, stationLogoCard,
          stationLogoImage, stationName);
    }
    // The message gives the full resource name, for instance one ending in id/station_logo_card
    // when that card is the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
