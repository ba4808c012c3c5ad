/*
 * Binds the item_artist_track layout: a ConstraintLayout root plus six children (a CardView, two
 * ImageViews, a ProgressBar and two TextViews), each held in a public final field. Callers either
 * inflate a fresh layout, optionally adding it to a parent, or pass an existing root to bind. bind
 * resolves ids in field order and stops at the first one that is missing, so the thrown message
 * names one id, never a list.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemArtistTrackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView imageLayout;

  @NonNull
  public final ImageView ivTrack;

  @NonNull
  public final ImageView ivTrackStatus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView trackDuration;

  @NonNull
  public final TextView trackTitleText;

  private ItemArtistTrackBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView imageLayout, @NonNull ImageView ivTrack, @NonNull ImageView ivTrackStatus,
      @NonNull ProgressBar progressBar, @NonNull TextView trackDuration,
      @NonNull TextView trackTitleText) {
    this.rootView = rootView;
    this.imageLayout = imageLayout;
    this.ivTrack = ivTrack;
    this.ivTrackStatus = ivTrackStatus;
    this.progressBar = progressBar;
    this.trackDuration = trackDuration;
    this.trackTitleText = trackTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtistTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtistTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given, but the view is added only if
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_artist_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtistTrackBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.imageLayout;
      CardView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.iv_track;
      // The generic return type is taken from this local, so a view that has this id but is not an
      // ImageView throws ClassCastException here instead of being reported as missing.
      ImageView ivTrack = ViewBindings.findChildViewById(rootView, id);
      if (ivTrack == null) {
        break missingId;
      }

      id = R.id.iv_track_status;
      ImageView ivTrackStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivTrackStatus == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.track_duration;
      TextView trackDuration = ViewBindings.findChildViewById(rootView, id);
      if (trackDuration == null) {
        break missingId;
      }

      id = R.id.track_title_text;
      TextView trackTitleText = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleText == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views. The arguments follow the
      // constructor's parameter order; the two ImageViews and the two TextViews share types, so
      // swapping a pair would compile but fill the wrong fields.
      return new ItemArtistTrackBinding((ConstraintLayout) rootView, imageLayout, ivTrack,
          ivTrackStatus, progressBar, trackDuration, trackTitleText);
    }
    // getResourceName turns the int id into its package:type/name form, so a missing progressBar
    // gives a message ending in "id/progressBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
