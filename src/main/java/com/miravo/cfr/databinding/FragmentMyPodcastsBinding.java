/*
 * Binds the views of the fragment_my_podcasts layout to typed final fields for callers such as a
 * fragment's view setup. The inflate methods inflate that layout and pass the root to bind, which
 * can also be called on an existing root. bind looks up fifteen children in a fixed order and
 * throws on the first one missing, naming its ID. The container field is not looked up at all; it
 * is the root itself, so container and getRoot return the same object.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * The constructor is private and used only by bind, so no instance exists without all its views.
 */
public final class FragmentMyPodcastsBinding implements ViewBinding {
  /**
   * Same object as container, since bind passes the cast root into both parameters.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root view itself rather than a child, so changes made through container apply to
   * the whole layout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView emptyDescription;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final RelativeLayout emptyLayout;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final ConstraintLayout episodesBookmarkedLayout;

  @NonNull
  public final RecyclerView episodesBookmarkedRecyclerview;

  @NonNull
  public final TextView episodesBookmarkedTitle;

  @NonNull
  public final CardView explorePodcasts;

  @NonNull
  public final TextView explorePodcastsTitle;

  @NonNull
  public final NestedScrollView nestedScrollview;

  /**
   * Typed as plain View, giving only View methods without a cast.
   */
  @NonNull
  public final View playerSpacer;

  @NonNull
  public final ConstraintLayout podcastsBookmarkedLayout;

  @NonNull
  public final RecyclerView podcastsBookmarkedRecyclerview;

  @NonNull
  public final TextView podcastsBookmarkedTitle;

  @NonNull
  public final ProgressBar progress;

  /**
   * Takes the references as given: the non-null promise depends on bind having already checked
   * each lookup.
   */
  private FragmentMyPodcastsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView emptyDescription,
      @NonNull ImageView emptyIcon, @NonNull RelativeLayout emptyLayout,
      @NonNull TextView emptyTitle, @NonNull ConstraintLayout episodesBookmarkedLayout,
      @NonNull RecyclerView episodesBookmarkedRecyclerview,
      @NonNull TextView episodesBookmarkedTitle, @NonNull CardView explorePodcasts,
      @NonNull TextView explorePodcastsTitle, @NonNull NestedScrollView nestedScrollview,
      @NonNull View playerSpacer, @NonNull ConstraintLayout podcastsBookmarkedLayout,
      @NonNull RecyclerView podcastsBookmarkedRecyclerview,
      @NonNull TextView podcastsBookmarkedTitle, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.container = container;
    this.emptyDescription = emptyDescription;
    this.emptyIcon = emptyIcon;
    this.emptyLayout = emptyLayout;
    this.emptyTitle = emptyTitle;
    this.episodesBookmarkedLayout = episodesBookmarkedLayout;
    this.episodesBookmarkedRecyclerview = episodesBookmarkedRecyclerview;
    this.episodesBookmarkedTitle = episodesBookmarkedTitle;
    this.explorePodcasts = explorePodcasts;
    this.explorePodcastsTitle = explorePodcastsTitle;
    this.nestedScrollview = nestedScrollview;
    this.playerSpacer = playerSpacer;
    this.podcastsBookmarkedLayout = podcastsBookmarkedLayout;
    this.podcastsBookmarkedRecyclerview = podcastsBookmarkedRecyclerview;
    this.podcastsBookmarkedTitle = podcastsBookmarkedTitle;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyPodcastsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is neither given parent layout params nor attached; the caller
    // places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyPodcastsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout's root; a non-null parent still supplies its layout
    // params.
    View root = inflater.inflate(R.layout.fragment_my_podcasts, parent, false);
    // Needs a non-null parent when true, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attachment happens before bind, so a missing view throws with the root already inside the
    // parent.
    return bind(root);
  }

  /**
   * Checks run from empty_description to progress; if empty_icon and progress were both absent,
   * the error would name empty_icon, the earlier one.
   */
  @NonNull
  public static FragmentMyPodcastsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      // The cast is not a lookup and cannot leave the block, but a root that is not a
      // ConstraintLayout throws ClassCastException here, before any child is searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.empty_description;
      TextView emptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.episodes_bookmarked_layout;
      ConstraintLayout episodesBookmarkedLayout = ViewBindings.findChildViewById(rootView, id);
      if (episodesBookmarkedLayout == null) {
        break missingId;
      }

      id = R.id.episodes_bookmarked_recyclerview;
      RecyclerView episodesBookmarkedRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (episodesBookmarkedRecyclerview == null) {
        break missingId;
      }

      id = R.id.episodes_bookmarked_title;
      TextView episodesBookmarkedTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodesBookmarkedTitle == null) {
        break missingId;
      }

      id = R.id.explore_podcasts;
      CardView explorePodcasts = ViewBindings.findChildViewById(rootView, id);
      if (explorePodcasts == null) {
        break missingId;
      }

      id = R.id.explore_podcasts_title;
      TextView explorePodcastsTitle = ViewBindings.findChildViewById(rootView, id);
      if (explorePodcastsTitle == null) {
        break missingId;
      }

      id = R.id.nested_scrollview;
      NestedScrollView nestedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollview == null) {
        break missingId;
      }

      id = R.id.player_spacer;
      View playerSpacer = ViewBindings.findChildViewById(rootView, id);
      if (playerSpacer == null) {
        break missingId;
      }

      id = R.id.podcasts_bookmarked_layout;
      ConstraintLayout podcastsBookmarkedLayout = ViewBindings.findChildViewById(rootView, id);
      if (podcastsBookmarkedLayout == null) {
        break missingId;
      }

      id = R.id.podcasts_bookmarked_recyclerview;
      RecyclerView podcastsBookmarkedRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (podcastsBookmarkedRecyclerview == null) {
        break missingId;
      }

      id = R.id.podcasts_bookmarked_title;
      TextView podcastsBookmarkedTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastsBookmarkedTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root appears twice because it fills both the private root field and the public
      // container field.
      return new FragmentMyPodcastsBinding((ConstraintLayout) rootView, container, emptyDescription,
          emptyIcon, emptyLayout, emptyTitle, episodesBookmarkedLayout,
          episodesBookmarkedRecyclerview, episodesBookmarkedTitle, explorePodcasts,
          explorePodcastsTitle, nestedScrollview, playerSpacer, podcastsBookmarkedLayout,
          podcastsBookmarkedRecyclerview, podcastsBookmarkedTitle, progress);
    }
    // Converts the ID of the failed lookup into its package:id/entry name so the message names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
