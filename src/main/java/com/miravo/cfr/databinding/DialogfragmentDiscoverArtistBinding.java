/*
 * Gives typed, null-checked access to the eleven child views of the dialogfragment_discover_artist
 * layout, whose root is a RelativeLayout: artist texts and images, two CardViews, a RecyclerView
 * and a nested RelativeLayout. The inflate overloads inflate that layout and hand the root to
 * bind, which may also be called directly on an already inflated root. bind resolves every child
 * in a fixed order before the private constructor runs, so any instance it returns holds all
 * eleven views and never a partial set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * All fields are final and assigned once in the private constructor, so the bound views cannot be
 * swapped after bind returns.
 */
public final class DialogfragmentDiscoverArtistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView discoverArtistBio;

  @NonNull
  public final ImageView discoverArtistButtonDrawable;

  @NonNull
  public final TextView discoverArtistButtonText;

  @NonNull
  public final ImageView discoverArtistCloseFab;

  @NonNull
  public final TextView discoverArtistGenre;

  @NonNull
  public final ImageView discoverArtistImg;

  @NonNull
  public final TextView discoverArtistName;

  @NonNull
  public final CardView discoverArtistPlayButton;

  @NonNull
  public final RecyclerView discoverMediaButtonsRecyclerview;

  @NonNull
  public final RelativeLayout discoverPlayPauseLayout;

  @NonNull
  public final CardView itemDiscoverArtistCard;

  private DialogfragmentDiscoverArtistBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView discoverArtistBio, @NonNull ImageView discoverArtistButtonDrawable,
      @NonNull TextView discoverArtistButtonText, @NonNull ImageView discoverArtistCloseFab,
      @NonNull TextView discoverArtistGenre, @NonNull ImageView discoverArtistImg,
      @NonNull TextView discoverArtistName, @NonNull CardView discoverArtistPlayButton,
      @NonNull RecyclerView discoverMediaButtonsRecyclerview,
      @NonNull RelativeLayout discoverPlayPauseLayout, @NonNull CardView itemDiscoverArtistCard) {
    this.rootView = rootView;
    this.discoverArtistBio = discoverArtistBio;
    this.discoverArtistButtonDrawable = discoverArtistButtonDrawable;
    this.discoverArtistButtonText = discoverArtistButtonText;
    this.discoverArtistCloseFab = discoverArtistCloseFab;
    this.discoverArtistGenre = discoverArtistGenre;
    this.discoverArtistImg = discoverArtistImg;
    this.discoverArtistName = discoverArtistName;
    this.discoverArtistPlayButton = discoverArtistPlayButton;
    this.discoverMediaButtonsRecyclerview = discoverMediaButtonsRecyclerview;
    this.discoverPlayPauseLayout = discoverPlayPauseLayout;
    this.itemDiscoverArtistCard = itemDiscoverArtistCard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogfragmentDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the root comes back detached and without layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogfragmentDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params for
    // the root while the addView below does the attaching; a true attachToParent therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialogfragment_discover_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogfragmentDiscoverArtistBinding bind(@NonNull View rootView) {
    // id is declared before the labeled block and reassigned before each lookup, so on any break
    // it names the view that was not found.
    int id;
    missingId: {
      // The first absent view stops the search: if discover_artist_img is missing, the five
      // earlier lookups have succeeded, id holds R.id.discover_artist_img, and the five later ones
      // are skipped.
      id = R.id.discover_artist_bio;
      TextView discoverArtistBio = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistBio == null) {
        break missingId;
      }

      id = R.id.discover_artist_button_drawable;
      ImageView discoverArtistButtonDrawable = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistButtonDrawable == null) {
        break missingId;
      }

      id = R.id.discover_artist_button_text;
      TextView discoverArtistButtonText = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistButtonText == null) {
        break missingId;
      }

      id = R.id.discover_artist_close_fab;
      ImageView discoverArtistCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistCloseFab == null) {
        break missingId;
      }

      id = R.id.discover_artist_genre;
      TextView discoverArtistGenre = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistGenre == null) {
        break missingId;
      }

      id = R.id.discover_artist_img;
      ImageView discoverArtistImg = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistImg == null) {
        break missingId;
      }

      id = R.id.discover_artist_name;
      TextView discoverArtistName = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistName == null) {
        break missingId;
      }

      id = R.id.discover_artist_play_button;
      CardView discoverArtistPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistPlayButton == null) {
        break missingId;
      }

      id = R.id.discover_media_buttons_recyclerview;
      RecyclerView discoverMediaButtonsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (discoverMediaButtonsRecyclerview == null) {
        break missingId;
      }

      id = R.id.discover_play_pause_layout;
      RelativeLayout discoverPlayPauseLayout = ViewBindings.findChildViewById(rootView, id);
      if (discoverPlayPauseLayout == null) {
        break missingId;
      }

      id = R.id.item_discover_artist_card;
      CardView itemDiscoverArtistCard = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscoverArtistCard == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views, and the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new DialogfragmentDiscoverArtistBinding((RelativeLayout) rootView, discoverArtistBio,
          discoverArtistButtonDrawable, discoverArtistButtonText, discoverArtistCloseFab,
          discoverArtistGenre, discoverArtistImg, discoverArtistName, discoverArtistPlayButton,
          discoverMediaButtonsRecyclerview, discoverPlayPauseLayout, itemDiscoverArtistCard);
    }
    // Runs only via a break, so id is the failing view's id, and getResourceName expands it to its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying that name rather than as a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
