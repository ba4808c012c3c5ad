/*
 * Binds the item_discover_artist layout, whose ConstraintLayout root holds eight required
 * children: three ImageViews, three TextViews, a CardView and a LinearLayout. Construction happens
 * only through bind, reached directly or after inflating; bind checks the children one at a time
 * and either returns a fully filled binding or throws for the first id it cannot find. No field is
 * ever null once an instance exists.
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

public final class ItemDiscoverArtistBinding implements ViewBinding {
  /**
   * Not exposed as a field; callers reach it through getRoot, typed as ConstraintLayout to match
   * the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemDiscoverArtistCarrot;

  @NonNull
  public final ImageView itemDiscoverArtistImg;

  @NonNull
  public final TextView itemDiscoverArtistName;

  @NonNull
  public final TextView itemDiscoverBio;

  @NonNull
  public final ImageView itemDiscoverCheckDrawable;

  @NonNull
  public final TextView itemHeader;

  @NonNull
  public final CardView itemRootCard;

  @NonNull
  public final LinearLayout station;

  private ItemDiscoverArtistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView itemDiscoverArtistCarrot, @NonNull ImageView itemDiscoverArtistImg,
      @NonNull TextView itemDiscoverArtistName, @NonNull TextView itemDiscoverBio,
      @NonNull ImageView itemDiscoverCheckDrawable, @NonNull TextView itemHeader,
      @NonNull CardView itemRootCard, @NonNull LinearLayout station) {
    // The constructor only stores references and does no checks of its own, because bind has
    // already rejected every missing child.
    this.rootView = rootView;
    this.itemDiscoverArtistCarrot = itemDiscoverArtistCarrot;
    this.itemDiscoverArtistImg = itemDiscoverArtistImg;
    this.itemDiscoverArtistName = itemDiscoverArtistName;
    this.itemDiscoverBio = itemDiscoverBio;
    this.itemDiscoverCheckDrawable = itemDiscoverCheckDrawable;
    this.itemHeader = itemHeader;
    this.itemRootCard = itemRootCard;
    this.station = station;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the layout's width and height attributes become
    // parent-specific layout params without adding the view yet. If attachToParent is true, the
    // next line adds it, so parent must be non-null.
    View root = inflater.inflate(R.layout.item_discover_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscoverArtistBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.item_discover_artist_carrot;
      // The lookup result is cast to the type of this local, so a view with this id but a
      // different class fails with ClassCastException rather than taking the missing-view path.
      ImageView itemDiscoverArtistCarrot = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscoverArtistCarrot == null) {
        break missingId;
      }

      id = R.id.item_discover_artist_img;
      ImageView itemDiscoverArtistImg = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscoverArtistImg == null) {
        break missingId;
      }

      id = R.id.item_discover_artist_name;
      TextView itemDiscoverArtistName = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscoverArtistName == null) {
        break missingId;
      }

      id = R.id.item_discover_bio;
      TextView itemDiscoverBio = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscoverBio == null) {
        break missingId;
      }

      id = R.id.item_discover_check_drawable;
      ImageView itemDiscoverCheckDrawable = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscoverCheckDrawable == null) {
        break missingId;
      }

      id = R.id.item_header;
      TextView itemHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemHeader == null) {
        break missingId;
      }

      // The lookup order changes only which id is reported when several are missing. If
      // itemRootCard and station were both absent, the message would name item_root_card, because
      // the break happens before station is searched.
      id = R.id.item_root_card;
      CardView itemRootCard = ViewBindings.findChildViewById(rootView, id);
      if (itemRootCard == null) {
        break missingId;
      }

      id = R.id.station;
      LinearLayout station = ViewBindings.findChildViewById(rootView, id);
      if (station == null) {
        break missingId;
      }

      // Three ImageViews and three TextViews share types, so the argument order has to match the
      // parameter order exactly; a swap would still compile but bind the wrong views.
      return new ItemDiscoverArtistBinding((ConstraintLayout) rootView, itemDiscoverArtistCarrot,
          itemDiscoverArtistImg, itemDiscoverArtistName, itemDiscoverBio, itemDiscoverCheckDrawable,
          itemHeader, itemRootCard, station);
    }
    // id holds the value set just before the failed lookup, for example R.id.item_discover_bio if
    // the first three children were found and the bio was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
