package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_station_explore} layout resource file.
 */
public final class ItemStationExploreBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final ConstraintLayout rootView;

  /**
   * A view whose ID is {@link R.id.item_spacer}.
   */
  public final View itemSpacer;

  /**
   * A view whose ID is {@link R.id.item_station_cardview}.
   */
  public final CardView itemStationCardview;

  /**
   * A view whose ID is {@link R.id.item_station_details}.
   */
  public final TextView itemStationDetails;

  /**
   * A view whose ID is {@link R.id.item_station_image}.
   */
  public final ImageView itemStationImage;

  /**
   * A view whose ID is {@link R.id.item_station_name}.
   */
  public final TextView itemStationName;

  /**
   * A view whose ID is {@link R.id.station_banner}.
   */
  public final LinearLayout stationBanner;

  /**
   * Private constructor; bind is the only caller and passes six checked, non-null views.
   */
  private ItemStationExploreBinding(ConstraintLayout rootView, View itemSpacer,
                                    CardView itemStationCardview, TextView itemStationDetails,
                                    ImageView itemStationImage, TextView itemStationName,
                                    LinearLayout stationBanner) {
    this.rootView = rootView;
    this.itemSpacer = itemSpacer;
    this.itemStationCardview = itemStationCardview;
    this.itemStationDetails = itemStationDetails;
    this.itemStationImage = itemStationImage;
    this.itemStationName = itemStationName;
    this.stationBanner = stationBanner;
  }

  /**
   * Returns the outermost view in this binding class.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemStationExploreBinding} for the layout resource R.layout.item_station_explore,
   * using the given {@link LayoutInflater}, without attaching it automatically to a {@code parent}
   * {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemStationExploreBinding} instance.
   */
  public static ItemStationExploreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemStationExploreBinding} for the layout resource R.layout.item_station_explore,
   * using the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemStationExploreBinding} instance.
   */
  public static ItemStationExploreBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
    // The parent is used for layout params only. Adding the view manually keeps the return value
    // the inflated ConstraintLayout rather than the parent.
    View root = inflater.inflate(R.layout.item_station_explore, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of
   * {@link ItemStationExploreBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemStationExploreBinding} instance.
   */
  public static ItemStationExploreBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order, each setting id first. When more than one view is absent, the
    // reported ID is the earliest in this sequence.
    missingId: {
      id = R.id.item_spacer;
      // The spacer is a plain View, so any view class carrying this ID passes. The later typed
      // lookups fail with ClassCastException on a different class.
      View itemSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemSpacer == null) {
        break missingId;
      }

      id = R.id.item_station_cardview;
      CardView itemStationCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemStationCardview == null) {
        break missingId;
      }

      id = R.id.item_station_details;
      TextView itemStationDetails = ViewBindings.findChildViewById(rootView, id);
      if (itemStationDetails == null) {
        break missingId;
      }

      id = R.id.item_station_image;
      ImageView itemStationImage = ViewBindings.findChildViewById(rootView, id);
      if (itemStationImage == null) {
        break missingId;
      }

      id = R.id.item_station_name;
      TextView itemStationName = ViewBindings.findChildViewById(rootView, id);
      if (itemStationName == null) {
        break missingId;
      }

      id = R.id.station_banner;
      LinearLayout stationBanner = ViewBindings.findChildViewById(rootView, id);
      if (stationBanner == null) {
        break missingId;
      }

      // This cast requires the root to be a ConstraintLayout. It runs after the six child lookups
      // have succeeded.
      return new ItemStationExploreBinding((ConstraintLayout) rootView, itemSpacer,
          itemStationCardview, itemStationDetails, itemStationImage, itemStationName, stationBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric ID into a readable name such as
    // "<package>:id/station_banner" for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
