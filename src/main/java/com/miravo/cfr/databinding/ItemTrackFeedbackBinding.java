package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_track_feedback} layout resource file.
 */
public final class ItemTrackFeedbackBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final ConstraintLayout rootView;

  /**
   * A view whose ID is {@link R.id.artist_name_text}.
   */
  public final TextView artistNameText;

  /**
   * A view whose ID is {@link R.id.dislike_icon}.
   */
  public final ImageView dislikeIcon;

  /**
   * A view whose ID is {@link R.id.imageLayout}.
   */
  public final CardView imageLayout;

  /**
   * A view whose ID is {@link R.id.iv_track}.
   */
  public final ImageView ivTrack;

  /**
   * A view whose ID is {@link R.id.iv_track_status}.
   */
  public final ImageView ivTrackStatus;

  /**
   * A view whose ID is {@link R.id.like_dislike_layout}.
   */
  public final ConstraintLayout likeDislikeLayout;

  /**
   * A view whose ID is {@link R.id.like_icon}.
   */
  public final ImageView likeIcon;

  /**
   * A view whose ID is {@link R.id.progressBar}.
   */
  public final ProgressBar progressBar;

  /**
   * A view whose ID is {@link R.id.track_title_text}.
   */
  public final TextView trackTitleText;

  /**
   * Private, so instances exist only through bind, after each of the nine views was found
   * non-null.
   */
  private ItemTrackFeedbackBinding(ConstraintLayout rootView, TextView artistNameText,
                                   ImageView dislikeIcon, CardView imageLayout, ImageView ivTrack,
                                   ImageView ivTrackStatus, ConstraintLayout likeDislikeLayout,
                                   ImageView likeIcon, ProgressBar progressBar, TextView trackTitleText) {
    this.rootView = rootView;
    this.artistNameText = artistNameText;
    this.dislikeIcon = dislikeIcon;
    this.imageLayout = imageLayout;
    this.ivTrack = ivTrack;
    this.ivTrackStatus = ivTrackStatus;
    this.likeDislikeLayout = likeDislikeLayout;
    this.likeIcon = likeIcon;
    this.progressBar = progressBar;
    this.trackTitleText = trackTitleText;
  }

  /**
   * Returns the outermost view in this binding class.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemTrackFeedbackBinding} for the layout resource R.layout.item_track_feedback,
   * using the given {@link LayoutInflater}, without attaching it automatically to a {@code parent}
   * {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemTrackFeedbackBinding} instance.
   */
  public static ItemTrackFeedbackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemTrackFeedbackBinding} for the layout resource R.layout.item_track_feedback,
   * using the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemTrackFeedbackBinding} instance.
   */
  public static ItemTrackFeedbackBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
    // The parent supplies layout params without attaching. The call returns the inflated
    // ConstraintLayout, which bind expects as its root.
    View root = inflater.inflate(R.layout.item_track_feedback, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of
   * {@link ItemTrackFeedbackBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemTrackFeedbackBinding} instance.
   */
  public static ItemTrackFeedbackBinding bind(View rootView) {
    int id;
    // On a break, id still holds the ID that just failed. The error below therefore names the
    // first missing view in the order checked.
    missingId: {
      id = R.id.artist_name_text;
      TextView artistNameText = ViewBindings.findChildViewById(rootView, id);
      if (artistNameText == null) {
        break missingId;
      }

      id = R.id.dislike_icon;
      ImageView dislikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (dislikeIcon == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      CardView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.iv_track;
      ImageView ivTrack = ViewBindings.findChildViewById(rootView, id);
      if (ivTrack == null) {
        break missingId;
      }

      id = R.id.iv_track_status;
      ImageView ivTrackStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivTrackStatus == null) {
        break missingId;
      }

      id = R.id.like_dislike_layout;
      // This ConstraintLayout is a descendant of the root. findChildViewById never returns the
      // root itself, even if the root carried this ID.
      ConstraintLayout likeDislikeLayout = ViewBindings.findChildViewById(rootView, id);
      if (likeDislikeLayout == null) {
        break missingId;
      }

      id = R.id.like_icon;
      ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The progress bar is required like every other view. If it is absent, bind throws instead
      // of leaving the field null.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.track_title_text;
      TextView trackTitleText = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleText == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout is checked last. A root of another class throws
      // ClassCastException after all child lookups succeed.
      return new ItemTrackFeedbackBinding((ConstraintLayout) rootView, artistNameText, dislikeIcon,
          imageLayout, ivTrack, ivTrackStatus, likeDislikeLayout, likeIcon, progressBar,
          trackTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here throws NullPointerException with the resource name, e.g.
    // "<package>:id/track_title_text".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
