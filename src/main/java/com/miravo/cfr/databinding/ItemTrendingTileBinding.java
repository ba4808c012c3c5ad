/*
 * Gives typed access to the seven required views of the item_trending_tile layout under its
 * ConstraintLayout root. Inflation runs from inflate(inflater) to inflate(inflater, parent,
 * attach) to bind, and bind is the only caller of the private constructor. A binding therefore
 * exists only when every child was found; otherwise bind throws naming the absent ID, and a root
 * of another type fails at the cast.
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

/**
 * A view binding for the {@code item_trending_tile.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ItemTrendingTileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView itemTrendingCardview;

  @NonNull
  public final TextView itemTrendingDjName;

  @NonNull
  public final ImageView itemTrendingImage;

  @NonNull
  public final TextView itemTrendingStationName;

  @NonNull
  public final LinearLayout stationBanner;

  /**
   * This field and stationStarter are typed as plain View, so callers get only View methods on
   * them without a cast of their own.
   */
  @NonNull
  public final View stationFooter;

  @NonNull
  public final View stationStarter;

  /**
   * Argument order must match the order bind passes its locals; two TextViews and two plain Views
   * sit side by side, so a swapped pair would still compile.
   */
  private ItemTrendingTileBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView itemTrendingCardview, @NonNull TextView itemTrendingDjName,
      @NonNull ImageView itemTrendingImage, @NonNull TextView itemTrendingStationName,
      @NonNull LinearLayout stationBanner, @NonNull View stationFooter,
      @NonNull View stationStarter) {
    this.rootView = rootView;
    this.itemTrendingCardview = itemTrendingCardview;
    this.itemTrendingDjName = itemTrendingDjName;
    this.itemTrendingImage = itemTrendingImage;
    this.itemTrendingStationName = itemTrendingStationName;
    this.stationBanner = stationBanner;
    this.stationFooter = stationFooter;
    this.stationStarter = stationStarter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrendingTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrendingTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root, but attachment is deferred to addView so
    // the returned view is the tile root itself.
    View root = inflater.inflate(R.layout.item_trending_tile, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrendingTileBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // Seven lookups run in field order; the first null breaks out with id still set to that view's
    // ID, e.g. a layout lacking both station_banner and station_footer reports station_banner
    // only.
    missingId: {
      id = R.id.item_trending_cardview;
      // The generic lookup result is cast to the local's type at this assignment, so a view with
      // this ID that is not a CardView throws ClassCastException instead of reaching the null
      // check.
      CardView itemTrendingCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingCardview == null) {
        break missingId;
      }

      id = R.id.item_trending_dj_name;
      TextView itemTrendingDjName = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingDjName == null) {
        break missingId;
      }

      id = R.id.item_trending_image;
      ImageView itemTrendingImage = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingImage == null) {
        break missingId;
      }

      id = R.id.item_trending_station_name;
      TextView itemTrendingStationName = ViewBindings.findChildViewById(rootView, id);
      if (itemTrendingStationName == null) {
        break missingId;
      }

      id = R.id.station_banner;
      LinearLayout stationBanner = ViewBindings.findChildViewById(rootView, id);
      if (stationBanner == null) {
        break missingId;
      }

      id = R.id.station_footer;
      View stationFooter = ViewBindings.findChildViewById(rootView, id);
      if (stationFooter == null) {
        break missingId;
      }

      id = R.id.station_starter;
      View stationStarter = ViewBindings.findChildViewById(rootView, id);
      if (stationStarter == null) {
        break missingId;
      }

      // The root cast is reached only after all seven children were found.
      return new ItemTrendingTileBinding((ConstraintLayout) rootView, itemTrendingCardview,
          itemTrendingDjName, itemTrendingImage, itemTrendingStationName, stationBanner,
          stationFooter, stationStarter);
    }
    // Converts the ID left by the break into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
