/*
 * Connects the fragment_explore_home layout to a ConstraintLayout root, also exposed as container,
 * and seventeen typed child views: recycler views, cards, inner constraint layouts, text views, a
 * nested scroll view, a plain View and a progress bar. inflate creates the tree from the layout
 * resource, optionally adds it to a parent, and passes the root to bind. bind casts the root
 * first, then resolves each child by id in field order and builds the binding only when all are
 * present, so a binding never holds a null view and callers use the fields without checks.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

public final class FragmentExploreHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView exploreHeroRecyclerview;

  @NonNull
  public final ConstraintLayout exploreHeroSingleview;

  @NonNull
  public final NestedScrollView exploreNestedScrollview;

  @NonNull
  public final CardView explorePodcasts;

  @NonNull
  public final ConstraintLayout explorePodcastsInProgressLayout;

  @NonNull
  public final RecyclerView explorePodcastsInProgressRecyclerview;

  @NonNull
  public final TextView explorePodcastsTitle;

  @NonNull
  public final CardView exploreStations;

  @NonNull
  public final ConstraintLayout exploreStationsInProgressLayout;

  @NonNull
  public final RecyclerView exploreStationsInProgressRecyclerview;

  @NonNull
  public final TextView exploreStationsTitle;

  @NonNull
  public final View playerSpacer;

  @NonNull
  public final TextView podcastsInProgressSeeallBtn;

  @NonNull
  public final TextView podcastsInProgressTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView stationsInProgressSeeallBtn;

  @NonNull
  public final TextView stationsInProgressTitle;

  /**
   * Private and called only from bind after all seventeen lookups succeed. Six parameters are
   * TextView, three RecyclerView and five ConstraintLayout, so swapping two of the same type in
   * bind's call still compiles but wires the wrong view to a field.
   */
  private FragmentExploreHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull RecyclerView exploreHeroRecyclerview,
      @NonNull ConstraintLayout exploreHeroSingleview,
      @NonNull NestedScrollView exploreNestedScrollview, @NonNull CardView explorePodcasts,
      @NonNull ConstraintLayout explorePodcastsInProgressLayout,
      @NonNull RecyclerView explorePodcastsInProgressRecyclerview,
      @NonNull TextView explorePodcastsTitle, @NonNull CardView exploreStations,
      @NonNull ConstraintLayout exploreStationsInProgressLayout,
      @NonNull RecyclerView exploreStationsInProgressRecyclerview,
      @NonNull TextView exploreStationsTitle, @NonNull View playerSpacer,
      @NonNull TextView podcastsInProgressSeeallBtn, @NonNull TextView podcastsInProgressTitle,
      @NonNull ProgressBar progressBar, @NonNull TextView stationsInProgressSeeallBtn,
      @NonNull TextView stationsInProgressTitle) {
    this.rootView = rootView;
    this.container = container;
    this.exploreHeroRecyclerview = exploreHeroRecyclerview;
    this.exploreHeroSingleview = exploreHeroSingleview;
    this.exploreNestedScrollview = exploreNestedScrollview;
    this.explorePodcasts = explorePodcasts;
    this.explorePodcastsInProgressLayout = explorePodcastsInProgressLayout;
    this.explorePodcastsInProgressRecyclerview = explorePodcastsInProgressRecyclerview;
    this.explorePodcastsTitle = explorePodcastsTitle;
    this.exploreStations = exploreStations;
    this.exploreStationsInProgressLayout = exploreStationsInProgressLayout;
    this.exploreStationsInProgressRecyclerview = exploreStationsInProgressRecyclerview;
    this.exploreStationsTitle = exploreStationsTitle;
    this.playerSpacer = playerSpacer;
    this.podcastsInProgressSeeallBtn = podcastsInProgressSeeallBtn;
    this.podcastsInProgressTitle = podcastsInProgressTitle;
    this.progressBar = progressBar;
    this.stationsInProgressSeeallBtn = stationsInProgressSeeallBtn;
    this.stationsInProgressTitle = stationsInProgressTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExploreHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so layout_ attributes on the root are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExploreHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does, and it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_explore_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExploreHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The root doubles as container and is cast before any lookup, so a root of another class
      // throws ClassCastException before any child is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Each local's declared type is the class expected at that id; findChildViewById is generic,
      // so a view of another class under this id throws ClassCastException on assignment instead
      // of yielding null.
      id = R.id.explore_hero_recyclerview;
      RecyclerView exploreHeroRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (exploreHeroRecyclerview == null) {
        break missingId;
      }

      // This child is typed as ConstraintLayout, like the root, so it must be that class; the two
      // in-progress layouts below carry the same requirement.
      id = R.id.explore_hero_singleview;
      ConstraintLayout exploreHeroSingleview = ViewBindings.findChildViewById(rootView, id);
      if (exploreHeroSingleview == null) {
        break missingId;
      }

      id = R.id.explore_nested_scrollview;
      NestedScrollView exploreNestedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (exploreNestedScrollview == null) {
        break missingId;
      }

      id = R.id.explore_podcasts;
      CardView explorePodcasts = ViewBindings.findChildViewById(rootView, id);
      if (explorePodcasts == null) {
        break missingId;
      }

      id = R.id.explore_podcasts_in_progress_layout;
      ConstraintLayout explorePodcastsInProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (explorePodcastsInProgressLayout == null) {
        break missingId;
      }

      id = R.id.explore_podcasts_in_progress_recyclerview;
      RecyclerView explorePodcastsInProgressRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (explorePodcastsInProgressRecyclerview == null) {
        break missingId;
      }

      id = R.id.explore_podcasts_title;
      TextView explorePodcastsTitle = ViewBindings.findChildViewById(rootView, id);
      if (explorePodcastsTitle == null) {
        break missingId;
      }

      id = R.id.explore_stations;
      CardView exploreStations = ViewBindings.findChildViewById(rootView, id);
      if (exploreStations == null) {
        break missingId;
      }

      id = R.id.explore_stations_in_progress_layout;
      ConstraintLayout exploreStationsInProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (exploreStationsInProgressLayout == null) {
        break missingId;
      }

      id = R.id.explore_stations_in_progress_recyclerview;
      RecyclerView exploreStationsInProgressRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (exploreStationsInProgressRecyclerview == null) {
        break missingId;
      }

      id = R.id.explore_stations_title;
      TextView exploreStationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreStationsTitle == null) {
        break missingId;
      }

      // Typed as plain View, so any view class under this id is accepted; only its absence fails.
      id = R.id.player_spacer;
      View playerSpacer = ViewBindings.findChildViewById(rootView, id);
      if (playerSpacer == null) {
        break missingId;
      }

      id = R.id.podcasts_in_progress_seeall_btn;
      TextView podcastsInProgressSeeallBtn = ViewBindings.findChildViewById(rootView, id);
      if (podcastsInProgressSeeallBtn == null) {
        break missingId;
      }

      id = R.id.podcasts_in_progress_title;
      TextView podcastsInProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastsInProgressTitle == null) {
        break missingId;
      }

      // progress_bar is the same id used by the explore layout binding; the lookup is scoped to
      // this rootView, so only a view under this tree is returned.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stations_in_progress_seeall_btn;
      TextView stationsInProgressSeeallBtn = ViewBindings.findChildViewById(rootView, id);
      if (stationsInProgressSeeallBtn == null) {
        break missingId;
      }

      id = R.id.stations_in_progress_title;
      TextView stationsInProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (stationsInProgressTitle == null) {
        break missingId;
      }

      // Reached only when none of the seventeen lookups broke out; argument order here follows the
      // constructor's parameter order one for one.
      return new FragmentExploreHomeBinding((ConstraintLayout) rootView, container,
          exploreHeroRecyclerview, exploreHeroSingleview, exploreNestedScrollview, explorePodcasts,
          explorePodcastsInProgressLayout, explorePodcastsInProgressRecyclerview, explorePodcastsTitle,
          exploreStations, exploreStationsInProgressLayout, exploreStationsInProgressRecyclerview,
          exploreStationsTitle, playerSpacer, podcastsInProgressSeeallBtn, podcastsInProgressTitle,
          progressBar, stationsInProgressSeeallBtn, stationsInProgressTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups stop at the first gap, so with player_spacer and progress_bar both absent only
    // player_spacer is named, in the package:type/entry form returned by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
