/*
 * Binds the shortcast row layout, exposing its card, logo, title, description, two check-state
 * icons and two nested atom bindings as fields. bind walks nine ids in a fixed order. For the two
 * atom children it first finds the plain view and then hands it to ViewAtomBinding.bind, so those
 * fields hold bindings, not views. Any missing id ends the walk and becomes a NullPointerException
 * naming it; otherwise the constructor stores every reference once. The inflate overloads only
 * create the layout and route its root into bind.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewShortcastBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout shortcast;

  @NonNull
  public final CardView shortcastCard;

  @NonNull
  public final AppCompatImageView shortcastChecked;

  @NonNull
  public final TextView shortcastDescription;

  @NonNull
  public final ViewAtomBinding shortcastExplicit;

  @NonNull
  public final ImageView shortcastLogoImage;

  @NonNull
  public final ViewAtomBinding shortcastRecentlyAdded;

  @NonNull
  public final TextView shortcastTitle;

  @NonNull
  public final AppCompatImageView shortcastUnchecked;

  private ViewShortcastBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout shortcast,
      @NonNull CardView shortcastCard, @NonNull AppCompatImageView shortcastChecked,
      @NonNull TextView shortcastDescription, @NonNull ViewAtomBinding shortcastExplicit,
      @NonNull ImageView shortcastLogoImage,
      @NonNull ViewAtomBinding shortcastRecentlyAdded, @NonNull TextView shortcastTitle,
      @NonNull AppCompatImageView shortcastUnchecked) {
    this.rootView = rootView;
    this.shortcast = shortcast;
    this.shortcastCard = shortcastCard;
    this.shortcastChecked = shortcastChecked;
    this.shortcastDescription = shortcastDescription;
    this.shortcastExplicit = shortcastExplicit;
    this.shortcastLogoImage = shortcastLogoImage;
    this.shortcastRecentlyAdded = shortcastRecentlyAdded;
    this.shortcastTitle = shortcastTitle;
    this.shortcastUnchecked = shortcastUnchecked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShortcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShortcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps root as the layout's own RelativeLayout even when a parent is given; the
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.view_shortcast, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShortcastBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.shortcast;
      LinearLayout shortcast = ViewBindings.findChildViewById(rootView, id);
      if (shortcast == null) {
        break missingId;
      }

      id = R.id.shortcast_card;
      CardView shortcastCard = ViewBindings.findChildViewById(rootView, id);
      if (shortcastCard == null) {
        break missingId;
      }

      id = R.id.shortcast_checked;
      AppCompatImageView shortcastChecked = ViewBindings.findChildViewById(rootView, id);
      if (shortcastChecked == null) {
        break missingId;
      }

      id = R.id.shortcast_description;
      TextView shortcastDescription = ViewBindings.findChildViewById(rootView, id);
      if (shortcastDescription == null) {
        break missingId;
      }

      id = R.id.shortcast_explicit;
      // Found as a plain View because it is only passed on to the nested binding. A failed lookup
      // still reports shortcast_explicit as missing.
      View shortcastExplicit = ViewBindings.findChildViewById(rootView, id);
      if (shortcastExplicit == null) {
        break missingId;
      }
      // The nested bind runs before the later ids are checked, so any exception it raises surfaces
      // ahead of a missing shortcast_logo_image or later id.
      ViewAtomBinding binding_shortcastExplicit = ViewAtomBinding.bind(shortcastExplicit);

      id = R.id.shortcast_logo_image;
      ImageView shortcastLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcastLogoImage == null) {
        break missingId;
      }

      id = R.id.shortcast_recently_added;
      View shortcastRecentlyAdded = ViewBindings.findChildViewById(rootView, id);
      if (shortcastRecentlyAdded == null) {
        break missingId;
      }
      // Same two-step nesting as shortcast_explicit, applied to the view found under
      // shortcast_recently_added.
      ViewAtomBinding binding_shortcastRecentlyAdded = ViewAtomBinding.bind(shortcastRecentlyAdded);

      id = R.id.shortcast_title;
      TextView shortcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortcastTitle == null) {
        break missingId;
      }

      id = R.id.shortcast_unchecked;
      AppCompatImageView shortcastUnchecked = ViewBindings.findChildViewById(rootView, id);
      if (shortcastUnchecked == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout raises ClassCastException here, and only after all
      // nine lookups succeed.
      return new ViewShortcastBinding((RelativeLayout) rootView, shortcast, shortcastCard,
          shortcastChecked, shortcastDescription, binding_shortcastExplicit, shortcastLogoImage,
          binding_shortcastRecentlyAdded, shortcastTitle, shortcastUnchecked);
    }
    // The message carries the full resource name of the id stored at the break, such as one ending
    // in id/shortcast_title when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
