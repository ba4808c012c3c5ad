/*
 * Holds typed references to the twelve child views of the fragment_podcast layout under a
 * ConstraintLayout root, among them a RecyclerView, two CardViews and a RelativeLayout. inflate
 * creates the tree from R.layout.fragment_podcast and passes its root to bind. bind resolves each
 * id in order and builds the binding only after all twelve are found, so every public field is
 * non-null. A missing id ends bind with a NullPointerException that carries the id's resource
 * name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentPodcastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The back_chevron id is also used by the episode layout; each binding resolves it only under
   * its own root, so the two bindings hold distinct views.
   */
  @NonNull
  public final ImageView backChevron;

  @NonNull
  public final TextView podcastAuthor;

  @NonNull
  public final ImageView podcastBookmarkImg;

  @NonNull
  public final TextView podcastDescription;

  /**
   * Only the RecyclerView widget is bound here; no adapter or layout manager is set on it, so the
   * caller must attach those.
   */
  @NonNull
  public final RecyclerView podcastEpisodesRecyclerview;

  @NonNull
  public final TextView podcastEpisodesTitle;

  @NonNull
  public final CardView podcastFollowButton;

  @NonNull
  public final CardView podcastImageCardview;

  @NonNull
  public final ImageView podcastImageview;

  /**
   * Typed as RelativeLayout, so the view at podcast_progress must be that class or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout podcastProgress;

  @NonNull
  public final ImageView podcastSortList;

  @NonNull
  public final TextView podcastTitle;

  /**
   * Takes the views in the same order bind resolves them, and the argument order must match this
   * parameter list because several neighbours share a type.
   */
  private FragmentPodcastBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backChevron, @NonNull TextView podcastAuthor,
      @NonNull ImageView podcastBookmarkImg, @NonNull TextView podcastDescription,
      @NonNull RecyclerView podcastEpisodesRecyclerview, @NonNull TextView podcastEpisodesTitle,
      @NonNull CardView podcastFollowButton, @NonNull CardView podcastImageCardview,
      @NonNull ImageView podcastImageview, @NonNull RelativeLayout podcastProgress,
      @NonNull ImageView podcastSortList, @NonNull TextView podcastTitle) {
    this.rootView = rootView;
    this.backChevron = backChevron;
    this.podcastAuthor = podcastAuthor;
    this.podcastBookmarkImg = podcastBookmarkImg;
    this.podcastDescription = podcastDescription;
    this.podcastEpisodesRecyclerview = podcastEpisodesRecyclerview;
    this.podcastEpisodesTitle = podcastEpisodesTitle;
    this.podcastFollowButton = podcastFollowButton;
    this.podcastImageCardview = podcastImageCardview;
    this.podcastImageview = podcastImageview;
    this.podcastProgress = podcastProgress;
    this.podcastSortList = podcastSortList;
    this.podcastTitle = podcastTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form is the same as passing a null parent and false, leaving the root
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root, not parent, so bind can cast
    // it to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_podcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so its resource name can be reported.
    int id;
    // Worked case: if podcast_description is absent, the back_chevron, podcast_author and
    // podcast_bookmark_img lookups succeed, the fourth breaks, and id is R.id.podcast_description
    // when the block exits.
    missingId: {
      id = R.id.back_chevron;
      // If the layout holds two views with this id, the first one the search meets is bound and
      // the other is not reachable through this binding.
      ImageView backChevron = ViewBindings.findChildViewById(rootView, id);
      if (backChevron == null) {
        break missingId;
      }

      id = R.id.podcast_author;
      TextView podcastAuthor = ViewBindings.findChildViewById(rootView, id);
      if (podcastAuthor == null) {
        break missingId;
      }

      id = R.id.podcast_bookmark_img;
      ImageView podcastBookmarkImg = ViewBindings.findChildViewById(rootView, id);
      if (podcastBookmarkImg == null) {
        break missingId;
      }

      id = R.id.podcast_description;
      TextView podcastDescription = ViewBindings.findChildViewById(rootView, id);
      if (podcastDescription == null) {
        break missingId;
      }

      id = R.id.podcast_episodes_recyclerview;
      RecyclerView podcastEpisodesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodesRecyclerview == null) {
        break missingId;
      }

      id = R.id.podcast_episodes_title;
      TextView podcastEpisodesTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodesTitle == null) {
        break missingId;
      }

      id = R.id.podcast_follow_button;
      CardView podcastFollowButton = ViewBindings.findChildViewById(rootView, id);
      if (podcastFollowButton == null) {
        break missingId;
      }

      id = R.id.podcast_image_cardview;
      // Both CardView lookups are typed the same, so swapping the ids in the layout would bind
      // them to each other's fields without any error.
      CardView podcastImageCardview = ViewBindings.findChildViewById(rootView, id);
      if (podcastImageCardview == null) {
        break missingId;
      }

      id = R.id.podcast_imageview;
      ImageView podcastImageview = ViewBindings.findChildViewById(rootView, id);
      if (podcastImageview == null) {
        break missingId;
      }

      id = R.id.podcast_progress;
      RelativeLayout podcastProgress = ViewBindings.findChildViewById(rootView, id);
      if (podcastProgress == null) {
        break missingId;
      }

      id = R.id.podcast_sort_list;
      ImageView podcastSortList = ViewBindings.findChildViewById(rootView, id);
      if (podcastSortList == null) {
        break missingId;
      }

      id = R.id.podcast_title;
      TextView podcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the root cast is the last check
      // that can still fail.
      return new FragmentPodcastBinding((ConstraintLayout) rootView, backChevron, podcastAuthor,
          podcastBookmarkImg, podcastDescription, podcastEpisodesRecyclerview,
          podcastEpisodesTitle, podcastFollowButton, podcastImageCardview, podcastImageview,
          podcastProgress, podcastSortList, podcastTitle);
    }
    // Only runs after a break, so id here is always an id that was looked up and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
