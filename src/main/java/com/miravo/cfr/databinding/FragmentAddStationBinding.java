/*
 * Binds the fragment_add_station layout, a RelativeLayout root holding an add_station text and a
 * station_tile image, to typed fields. inflate inflates the layout and delegates to bind, which
 * finds both children or throws.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentAddStationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addStation;

  @NonNull
  public final ImageView stationTile;

  private FragmentAddStationBinding(@NonNull RelativeLayout rootView, @NonNull TextView addStation,
      @NonNull ImageView stationTile) {
    this.rootView = rootView;
    this.addStation = addStation;
    this.stationTile = stationTile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddStationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params, and attaching is left to addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_add_station, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddStationBinding bind(@NonNull View rootView) {
    int id;
    // If add_station is missing, id keeps R.id.add_station at the break and station_tile is never
    // looked up, so only the first missing view is reported.
    missingId: {
      id = R.id.add_station;
      TextView addStation = ViewBindings.findChildViewById(rootView, id);
      if (addStation == null) {
        break missingId;
      }

      id = R.id.station_tile;
      ImageView stationTile = ViewBindings.findChildViewById(rootView, id);
      if (stationTile == null) {
        break missingId;
      }

      // The root cast happens after both lookups succeed and throws ClassCastException if the root
      // is not a RelativeLayout.
      return new FragmentAddStationBinding((RelativeLayout) rootView, addStation, stationTile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
