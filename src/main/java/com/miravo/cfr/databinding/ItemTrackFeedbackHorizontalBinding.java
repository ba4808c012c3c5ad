/*
 * Gives typed access to the views of the item_track_feedback_horizontal layout. Both inflate
 * overloads build the view tree and pass its root to bind, which finds the five required children
 * and only then calls the private constructor to store them with the ConstraintLayout root in
 * final fields. Code that already holds an inflated view can call bind directly instead. The
 * fields are all final, so one instance stays tied to one view tree.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding for the {@code item_track_feedback_horizontal.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ItemTrackFeedbackHorizontalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like the other public view fields, never null once an instance exists, since bind throws
   * instead of constructing a binding with a missing child.
   */
  @NonNull
  public final TextView artistNameText;

  @NonNull
  public final CardView imageLayout;

  @NonNull
  public final View itemSpacer;

  @NonNull
  public final ImageView ivTrack;

  @NonNull
  public final TextView trackTitleText;

  /**
   * Private so every instance comes through bind, after each argument has been found and checked.
   */
  private ItemTrackFeedbackHorizontalBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView artistNameText, @NonNull CardView imageLayout, @NonNull View itemSpacer,
      @NonNull ImageView ivTrack, @NonNull TextView trackTitleText) {
    this.rootView = rootView;
    this.artistNameText = artistNameText;
    this.imageLayout = imageLayout;
    this.itemSpacer = itemSpacer;
    this.ivTrack = ivTrack;
    this.trackTitleText = trackTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackFeedbackHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrackFeedbackHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root from it;
    // attaching stays false so the call returns the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.item_track_feedback_horizontal, parent, false);
    // Precondition: attachToParent true needs a non-null parent, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackFeedbackHorizontalBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming the view that just
    // failed; e.g. with both item_spacer and iv_track absent, the break comes at item_spacer and
    // iv_track is never searched.
    missingId: {
      id = R.id.artist_name_text;
      TextView artistNameText = ViewBindings.findChildViewById(rootView, id);
      if (artistNameText == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      CardView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.item_spacer;
      View itemSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemSpacer == null) {
        break missingId;
      }

      id = R.id.iv_track;
      ImageView ivTrack = ViewBindings.findChildViewById(rootView, id);
      if (ivTrack == null) {
        break missingId;
      }

      id = R.id.track_title_text;
      TextView trackTitleText = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleText == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a ConstraintLayout, which can
      // happen only after all five children were found.
      return new ItemTrackFeedbackHorizontalBinding((ConstraintLayout) rootView, artistNameText,
          imageLayout, itemSpacer, ivTrack, trackTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
