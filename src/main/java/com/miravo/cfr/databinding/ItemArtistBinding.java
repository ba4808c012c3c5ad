/*
 * Inflates or wraps the item_artist layout and keeps typed references to its root LinearLayout and
 * four child views, so callers read public fields instead of searching the view tree. Both inflate
 * overloads end in bind, which looks up each child by id in a fixed order and builds the object
 * only when all four exist; otherwise it throws, naming the first id it could not find.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemArtistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final ImageView artistImage;

  @NonNull
  public final TextView artistName;

  private ItemArtistBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionIcon,
      @NonNull ProgressBar actionProgress, @NonNull ImageView artistImage,
      @NonNull TextView artistName) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.actionProgress = actionProgress;
    this.artistImage = artistImage;
    this.artistName = artistName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtistBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attachToRoot false so it can shape the root's layout
    // params while this method decides on attaching; attachToParent true requires a non-null
    // parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.item_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtistBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.actionIcon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.actionProgress;
      ProgressBar actionProgress = ViewBindings.findChildViewById(rootView, id);
      if (actionProgress == null) {
        break missingId;
      }

      id = R.id.artistImage;
      ImageView artistImage = ViewBindings.findChildViewById(rootView, id);
      if (artistImage == null) {
        break missingId;
      }

      id = R.id.artistName;
      TextView artistName = ViewBindings.findChildViewById(rootView, id);
      if (artistName == null) {
        break missingId;
      }

      return new ItemArtistBinding((LinearLayout) rootView, actionIcon, actionProgress, artistImage,
          artistName);
    }
    // Reached only through a break. For example, if actionIcon and actionProgress are found but
    // artistImage is not, id still holds R.id.artistImage, artistName is never looked up, and the
    // message names artistImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
