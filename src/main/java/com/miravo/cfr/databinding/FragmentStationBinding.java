/*
 * Gives typed access to the fragment_station layout, whose RelativeLayout root holds thirteen
 * bound child views: texts, images, two nested relative layouts, a CardView and a plain View.
 * Callers either inflate the layout or pass an existing tree to bind. bind resolves each id in
 * turn and stops at the first one that is missing, naming it in a NullPointerException. Because
 * the constructor is private and is only called after all lookups succeed, no field of a returned
 * binding is ever null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentStationBinding implements ViewBinding {
  /**
   * Exposed through getRoot with the RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView commercialFreeIndicator;

  /**
   * Declared as a plain View, so the lookup accepts any view class under this id.
   */
  @NonNull
  public final View commercialFreeTriangle;

  /**
   * Nested RelativeLayout distinct from the root; its child image and text are bound separately as
   * removeStationImage and removeStationText.
   */
  @NonNull
  public final RelativeLayout removeStation;

  @NonNull
  public final ImageView removeStationImage;

  @NonNull
  public final TextView removeStationText;

  @NonNull
  public final TextView stationCallSign;

  @NonNull
  public final CardView stationCard;

  @NonNull
  public final TextView stationFormat;

  @NonNull
  public final TextView stationName;

  /**
   * Another nested RelativeLayout, whose children are bound as stationPlayingImage and
   * stationPlayingText.
   */
  @NonNull
  public final RelativeLayout stationPlaying;

  @NonNull
  public final ImageView stationPlayingImage;

  @NonNull
  public final TextView stationPlayingText;

  @NonNull
  public final ImageView stationTile;

  /**
   * Private; bind is the only caller, and it passes views it has already checked for null.
   */
  private FragmentStationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView commercialFreeIndicator, @NonNull View commercialFreeTriangle,
      @NonNull RelativeLayout removeStation, @NonNull ImageView removeStationImage,
      @NonNull TextView removeStationText, @NonNull TextView stationCallSign,
      @NonNull CardView stationCard, @NonNull TextView stationFormat, @NonNull TextView stationName,
      @NonNull RelativeLayout stationPlaying, @NonNull ImageView stationPlayingImage,
      @NonNull TextView stationPlayingText, @NonNull ImageView stationTile) {
    this.rootView = rootView;
    this.commercialFreeIndicator = commercialFreeIndicator;
    this.commercialFreeTriangle = commercialFreeTriangle;
    this.removeStation = removeStation;
    this.removeStationImage = removeStationImage;
    this.removeStationText = removeStationText;
    this.stationCallSign = stationCallSign;
    this.stationCard = stationCard;
    this.stationFormat = stationFormat;
    this.stationName = stationName;
    this.stationPlaying = stationPlaying;
    this.stationPlayingImage = stationPlayingImage;
    this.stationPlayingText = stationPlayingText;
    this.stationTile = stationTile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's RelativeLayout. Passing true would
    // make inflate return parent, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_station, parent, false);
    // attachToParent true requires a non-null parent, which is dereferenced at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before every lookup. On a break it holds the first id, in this order, that had
      // no matching view, and that id is what gets reported.
      id = R.id.commercial_free_indicator;
      TextView commercialFreeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (commercialFreeIndicator == null) {
        break missingId;
      }

      id = R.id.commercial_free_triangle;
      // Since the target type here is View, only absence can break out at this step; the other
      // steps can also throw ClassCastException on a type mismatch.
      View commercialFreeTriangle = ViewBindings.findChildViewById(rootView, id);
      if (commercialFreeTriangle == null) {
        break missingId;
      }

      id = R.id.remove_station;
      RelativeLayout removeStation = ViewBindings.findChildViewById(rootView, id);
      if (removeStation == null) {
        break missingId;
      }

      id = R.id.remove_station_image;
      ImageView removeStationImage = ViewBindings.findChildViewById(rootView, id);
      if (removeStationImage == null) {
        break missingId;
      }

      id = R.id.remove_station_text;
      TextView removeStationText = ViewBindings.findChildViewById(rootView, id);
      if (removeStationText == null) {
        break missingId;
      }

      id = R.id.station_call_sign;
      TextView stationCallSign = ViewBindings.findChildViewById(rootView, id);
      if (stationCallSign == null) {
        break missingId;
      }

      id = R.id.station_card;
      // Must be an androidx CardView, since the assignment casts the found view to that class.
      CardView stationCard = ViewBindings.findChildViewById(rootView, id);
      if (stationCard == null) {
        break missingId;
      }

      id = R.id.station_format;
      TextView stationFormat = ViewBindings.findChildViewById(rootView, id);
      if (stationFormat == null) {
        break missingId;
      }

      id = R.id.station_name;
      TextView stationName = ViewBindings.findChildViewById(rootView, id);
      if (stationName == null) {
        break missingId;
      }

      id = R.id.station_playing;
      RelativeLayout stationPlaying = ViewBindings.findChildViewById(rootView, id);
      if (stationPlaying == null) {
        break missingId;
      }

      id = R.id.station_playing_image;
      ImageView stationPlayingImage = ViewBindings.findChildViewById(rootView, id);
      if (stationPlayingImage == null) {
        break missingId;
      }

      id = R.id.station_playing_text;
      TextView stationPlayingText = ViewBindings.findChildViewById(rootView, id);
      if (stationPlayingText == null) {
        break missingId;
      }

      id = R.id.station_tile;
      ImageView stationTile = ViewBindings.findChildViewById(rootView, id);
      if (stationTile == null) {
        break missingId;
      }

      // Runs only after all thirteen views were found. The cast requires the given root to be a
      // RelativeLayout.
      return new FragmentStationBinding((RelativeLayout) rootView, commercialFreeIndicator,
          commercialFreeTriangle, removeStation, removeStationImage, removeStationText,
          stationCallSign, stationCard, stationFormat, stationName, stationPlaying,
          stationPlayingImage, stationPlayingText, stationTile);
    }
    // Only reached via a break; getResourceName converts the numeric id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
