package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_station_format_card} layout resource file.
 */
public final class ItemStationFormatCardBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final ConstraintLayout rootView;

  /**
   * A view whose ID is {@link R.id.format_animation}.
   */
  public final LottieAnimationView formatAnimation;

  /**
   * A view whose ID is {@link R.id.format_info}.
   */
  public final LinearLayout formatInfo;

  /**
   * A view whose ID is {@link R.id.format_title}.
   */
  public final TextView formatTitle;

  /**
   * A view whose ID is {@link R.id.item_station_format_cardview}.
   */
  public final CardView itemStationFormatCardview;

  /**
   * A view whose ID is {@link R.id.item_station_format_image}.
   */
  public final ImageView itemStationFormatImage;

  /**
   * A view whose ID is {@link R.id.mixer_checked}.
   */
  public final AppCompatImageView mixerChecked;

  /**
   * A view whose ID is {@link R.id.mixer_unchecked}.
   */
  public final AppCompatImageView mixerUnchecked;

  /**
   * Only bind calls this, so all seven views are non-null, including both mixer icons.
   */
  private ItemStationFormatCardBinding(ConstraintLayout rootView, LottieAnimationView formatAnimation,
                                       LinearLayout formatInfo, TextView formatTitle,
                                       CardView itemStationFormatCardview, ImageView itemStationFormatImage,
                                       AppCompatImageView mixerChecked, AppCompatImageView mixerUnchecked) {
    this.rootView = rootView;
    this.formatAnimation = formatAnimation;
    this.formatInfo = formatInfo;
    this.formatTitle = formatTitle;
    this.itemStationFormatCardview = itemStationFormatCardview;
    this.itemStationFormatImage = itemStationFormatImage;
    this.mixerChecked = mixerChecked;
    this.mixerUnchecked = mixerUnchecked;
  }

  /**
   * Returns the outermost view in this binding class.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemStationFormatCardBinding} for the layout resource
   * R.layout.item_station_format_card, using the given {@link LayoutInflater}, without attaching it
   * automatically to a {@code parent} {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemStationFormatCardBinding} instance.
   */
  public static ItemStationFormatCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemStationFormatCardBinding} for the layout resource
   * R.layout.item_station_format_card, using the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemStationFormatCardBinding} instance.
   */
  public static ItemStationFormatCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
    // Inflating with the parent but without attaching keeps layout params from the parent. It also
    // makes inflate return this layout's root.
    View root = inflater.inflate(R.layout.item_station_format_card, parent, false);
    if (attachToParent) {
      // A null parent here throws NullPointerException. The one-argument inflate passes false and
      // never reaches it.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of
   * {@link ItemStationFormatCardBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemStationFormatCardBinding} instance.
   */
  public static ItemStationFormatCardBinding bind(View rootView) {
    int id;
    // id is set before each lookup. A break then reports the first missing view in the order
    // below.
    missingId: {
      id = R.id.format_animation;
      // The found view must be a LottieAnimationView. A view of another class with this ID throws
      // ClassCastException on assignment rather than breaking out.
      LottieAnimationView formatAnimation = ViewBindings.findChildViewById(rootView, id);
      if (formatAnimation == null) {
        break missingId;
      }

      id = R.id.format_info;
      LinearLayout formatInfo = ViewBindings.findChildViewById(rootView, id);
      if (formatInfo == null) {
        break missingId;
      }

      id = R.id.format_title;
      TextView formatTitle = ViewBindings.findChildViewById(rootView, id);
      if (formatTitle == null) {
        break missingId;
      }

      id = R.id.item_station_format_cardview;
      CardView itemStationFormatCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemStationFormatCardview == null) {
        break missingId;
      }

      id = R.id.item_station_format_image;
      ImageView itemStationFormatImage = ViewBindings.findChildViewById(rootView, id);
      if (itemStationFormatImage == null) {
        break missingId;
      }

      id = R.id.mixer_checked;
      // Both mixer icons are required. A layout with only one of them fails bind with the
      // missing-view exception.
      AppCompatImageView mixerChecked = ViewBindings.findChildViewById(rootView, id);
      if (mixerChecked == null) {
        break missingId;
      }

      id = R.id.mixer_unchecked;
      AppCompatImageView mixerUnchecked = ViewBindings.findChildViewById(rootView, id);
      if (mixerUnchecked == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. The cast is only evaluated once every child lookup
      // has succeeded.
      return new ItemStationFormatCardBinding((ConstraintLayout) rootView, formatAnimation,
          formatInfo, formatTitle, itemStationFormatCardview, itemStationFormatImage, mixerChecked,
          mixerUnchecked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception names the view by resource name, e.g. "<package>:id/mixer_unchecked".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
