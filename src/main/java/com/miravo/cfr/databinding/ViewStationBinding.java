/*
 * Binds the station row layout: a card with logo, name, details and footer, a drag handle, a
 * remove icon, and two nested atom bindings. bind checks eleven ids in a fixed order, stores each
 * in id before the lookup, and breaks out on the first null, so the thrown NullPointerException
 * names that id. Two of the children are wrapped by ViewAtomBinding.bind right after they are
 * found, so those fields hold bindings rather than views. Every field is final and set once, so a
 * binding stays tied to the tree it was built from.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewStationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout station;

  @NonNull
  public final CardView stationCard;

  @NonNull
  public final TextView stationDetails;

  @NonNull
  public final AppCompatImageView stationDragHandle;

  @NonNull
  public final View stationFooter;

  @NonNull
  public final CardView stationLogoCard;

  @NonNull
  public final ImageView stationLogoImage;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final ViewAtomBinding stationRecentlyAdded;

  @NonNull
  public final AppCompatImageView stationRemove;

  @NonNull
  public final ViewAtomBinding stationSkipCommercials;

  private ViewStationBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout station,
      @NonNull CardView stationCard, @NonNull TextView stationDetails,
      @NonNull AppCompatImageView stationDragHandle, @NonNull View stationFooter,
      @NonNull CardView stationLogoCard, @NonNull ImageView stationLogoImage,
      @NonNull TextView stationName, @NonNull ViewAtomBinding stationRecentlyAdded,
      @NonNull AppCompatImageView stationRemove,
      @NonNull ViewAtomBinding stationSkipCommercials) {
    this.rootView = rootView;
    this.station = station;
    this.stationCard = stationCard;
    this.stationDetails = stationDetails;
    this.stationDragHandle = stationDragHandle;
    this.stationFooter = stationFooter;
    this.stationLogoCard = stationLogoCard;
    this.stationLogoImage = stationLogoImage;
    this.stationName = stationName;
    this.stationRecentlyAdded = stationRecentlyAdded;
    this.stationRemove = stationRemove;
    this.stationSkipCommercials = stationSkipCommercials;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStationBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is created detached and without parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps root as the layout's own root even when a parent is given. A true attachToParent
    // is honoured by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters for the message: with both station_card and station_name absent, the break
    // happens at station_card, the second lookup, and only that id is reported.
    missingId: {
      id = R.id.station;
      LinearLayout station = ViewBindings.findChildViewById(rootView, id);
      if (station == null) {
        break missingId;
      }

      id = R.id.station_card;
      CardView stationCard = ViewBindings.findChildViewById(rootView, id);
      if (stationCard == null) {
        break missingId;
      }

      id = R.id.station_details;
      TextView stationDetails = ViewBindings.findChildViewById(rootView, id);
      if (stationDetails == null) {
        break missingId;
      }

      id = R.id.station_drag_handle;
      AppCompatImageView stationDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (stationDragHandle == null) {
        break missingId;
      }

      id = R.id.station_footer;
      // Looked up as a plain View, so any view type under station_footer satisfies this step.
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

      id = R.id.station_recently_added;
      View stationRecentlyAdded = ViewBindings.findChildViewById(rootView, id);
      if (stationRecentlyAdded == null) {
        break missingId;
      }
      // Wrapping happens immediately, so an exception from the nested bind surfaces before
      // station_remove and station_skip_commercials are checked.
      ViewAtomBinding binding_stationRecentlyAdded = ViewAtomBinding.bind(stationRecentlyAdded);

      id = R.id.station_remove;
      AppCompatImageView stationRemove = ViewBindings.findChildViewById(rootView, id);
      if (stationRemove == null) {
        break missingId;
      }

      id = R.id.station_skip_commercials;
      View stationSkipCommercials = ViewBindings.findChildViewById(rootView, id);
      if (stationSkipCommercials == null) {
        break missingId;
      }
      // This second nested binding is built from the view under station_skip_commercials, the last
      // id checked.
      ViewAtomBinding binding_stationSkipCommercials = ViewAtomBinding.bind(stationSkipCommercials);

      // The cast to ConstraintLayout is reached only after all eleven lookups succeed; any other
      // root type throws ClassCastException.
      return new ViewStationBinding((ConstraintLayout) rootView, station, stationCard,
          stationDetails, stationDragHandle, stationFooter, stationLogoCard, stationLogoImage,
          stationName, binding_stationRecentlyAdded, stationRemove,
          binding_stationSkipCommercials);
    }
    // The name comes from the root's Resources, which turn the id stored at the break into its
    // full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
