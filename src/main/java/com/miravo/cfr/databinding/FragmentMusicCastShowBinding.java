/*
 * Gives typed access to the views of the fragment_music_cast_show layout through final fields
 * filled in by bind. Both inflate methods inflate that layout and pass the root to bind, while
 * code holding an existing root can call bind directly. bind looks up twelve children in a fixed
 * order and builds the instance only when every one is found; otherwise it throws, naming the
 * first missing ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Only bind calls the private constructor, so each instance has all twelve children present.
 */
public final class FragmentMusicCastShowBinding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to ConstraintLayout, and not a looked-up child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backChevron;

  @NonNull
  public final TextView musicCastAuthor;

  @NonNull
  public final ImageView musicCastBookmarkImg;

  @NonNull
  public final TextView musicCastDescription;

  @NonNull
  public final ProgressBar musicCastEpisodesProgressBar;

  @NonNull
  public final RecyclerView musicCastEpisodesRecyclerview;

  @NonNull
  public final TextView musicCastEpisodesTitle;

  @NonNull
  public final CardView musicCastFollowButton;

  @NonNull
  public final CardView musicCastImageCardview;

  @NonNull
  public final ImageView musicCastImageview;

  @NonNull
  public final ImageView musicCastSortList;

  @NonNull
  public final TextView musicCastTitle;

  /**
   * Stores the references without checking them, relying on bind to have rejected any null first.
   */
  private FragmentMusicCastShowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backChevron, @NonNull TextView musicCastAuthor,
      @NonNull ImageView musicCastBookmarkImg, @NonNull TextView musicCastDescription,
      @NonNull ProgressBar musicCastEpisodesProgressBar,
      @NonNull RecyclerView musicCastEpisodesRecyclerview,
      @NonNull TextView musicCastEpisodesTitle, @NonNull CardView musicCastFollowButton,
      @NonNull CardView musicCastImageCardview, @NonNull ImageView musicCastImageview,
      @NonNull ImageView musicCastSortList, @NonNull TextView musicCastTitle) {
    this.rootView = rootView;
    this.backChevron = backChevron;
    this.musicCastAuthor = musicCastAuthor;
    this.musicCastBookmarkImg = musicCastBookmarkImg;
    this.musicCastDescription = musicCastDescription;
    this.musicCastEpisodesProgressBar = musicCastEpisodesProgressBar;
    this.musicCastEpisodesRecyclerview = musicCastEpisodesRecyclerview;
    this.musicCastEpisodesTitle = musicCastEpisodesTitle;
    this.musicCastFollowButton = musicCastFollowButton;
    this.musicCastImageCardview = musicCastImageCardview;
    this.musicCastImageview = musicCastImageview;
    this.musicCastSortList = musicCastSortList;
    this.musicCastTitle = musicCastTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicCastShowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent layout params and no attaching; the caller inserts the root
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMusicCastShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root even when a parent is given; that parent
    // still provides the root's layout params.
    View root = inflater.inflate(R.layout.fragment_music_cast_show, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so a failed lookup leaves the root in the parent.
    return bind(root);
  }

  /**
   * Lookups go from back_chevron to music_cast_title; if only music_cast_title were absent, the
   * first eleven would succeed and the error would still name music_cast_title, the last ID tried.
   */
  @NonNull
  public static FragmentMusicCastShowBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.back_chevron;
      ImageView backChevron = ViewBindings.findChildViewById(rootView, id);
      if (backChevron == null) {
        break missingId;
      }

      id = R.id.music_cast_author;
      TextView musicCastAuthor = ViewBindings.findChildViewById(rootView, id);
      if (musicCastAuthor == null) {
        break missingId;
      }

      id = R.id.music_cast_bookmark_img;
      ImageView musicCastBookmarkImg = ViewBindings.findChildViewById(rootView, id);
      if (musicCastBookmarkImg == null) {
        break missingId;
      }

      id = R.id.music_cast_description;
      TextView musicCastDescription = ViewBindings.findChildViewById(rootView, id);
      if (musicCastDescription == null) {
        break missingId;
      }

      id = R.id.music_cast_episodes_progress_bar;
      ProgressBar musicCastEpisodesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (musicCastEpisodesProgressBar == null) {
        break missingId;
      }

      id = R.id.music_cast_episodes_recyclerview;
      RecyclerView musicCastEpisodesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastEpisodesRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_cast_episodes_title;
      TextView musicCastEpisodesTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastEpisodesTitle == null) {
        break missingId;
      }

      id = R.id.music_cast_follow_button;
      CardView musicCastFollowButton = ViewBindings.findChildViewById(rootView, id);
      if (musicCastFollowButton == null) {
        break missingId;
      }

      id = R.id.music_cast_image_cardview;
      CardView musicCastImageCardview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastImageCardview == null) {
        break missingId;
      }

      id = R.id.music_cast_imageview;
      ImageView musicCastImageview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastImageview == null) {
        break missingId;
      }

      id = R.id.music_cast_sort_list;
      ImageView musicCastSortList = ViewBindings.findChildViewById(rootView, id);
      if (musicCastSortList == null) {
        break missingId;
      }

      id = R.id.music_cast_title;
      TextView musicCastTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes after all lookups, so a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new FragmentMusicCastShowBinding((ConstraintLayout) rootView, backChevron,
          musicCastAuthor, musicCastBookmarkImg, musicCastDescription, musicCastEpisodesProgressBar,
          musicCastEpisodesRecyclerview, musicCastEpisodesTitle, musicCastFollowButton,
          musicCastImageCardview, musicCastImageview, musicCastSortList, musicCastTitle);
    }
    // Maps the ID kept from the failed lookup to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
