/*
 * Wraps the fragment_tab_home layout in a holder whose final fields reference its required child
 * views and the bindings of its included sub-layouts. Both inflate methods inflate the layout and
 * pass the root to bind. Bind looks up each id in order and turns every included view into its own
 * binding. It builds the holder only if nothing was missing. The first absent id ends bind with a
 * NullPointerException that carries that id's resource name.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentTabHomeBinding implements ViewBinding {
  /**
   * Top view of the layout, stored after bind casts it to ConstraintLayout and returned by
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView homeHeroRecyclerview;

  /**
   * Binding of the view with id home_jumpin_layout; home_trending_amfm and home_trending_podcast
   * are bound with the same ItemHomeMasterBinding class, each to its own view.
   */
  @NonNull
  public final ItemHomeMasterBinding homeJumpinLayout;

  /**
   * First of five ItemMyStuffHomeBinding fields, each built from a different id, so changing one
   * does not touch the others.
   */
  @NonNull
  public final ItemMyStuffHomeBinding homeMystuffAmfm;

  @NonNull
  public final ItemMyStuffHomeBinding homeMystuffDiscovrArtists;

  @NonNull
  public final ItemMyStuffHomeBinding homeMystuffDiscovrTracks;

  @NonNull
  public final ItemMyStuffHomeBinding homeMystuffPodcast;

  @NonNull
  public final ItemMyStuffHomeBinding homeMystuffRadio;

  @NonNull
  public final NestedScrollView homeScrollview;

  /**
   * Binding for the toolbar included under home_toolbar.
   */
  @NonNull
  public final ToolbarBinding homeToolbar;

  @NonNull
  public final ItemHomeMasterBinding homeTrendingAmfm;

  @NonNull
  public final ItemHomeMasterBinding homeTrendingPodcast;

  /**
   * Only bind calls this, once every view and sub-binding exists, so each field is non-null from
   * construction on.
   */
  private FragmentTabHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView homeHeroRecyclerview, @NonNull ItemHomeMasterBinding homeJumpinLayout,
      @NonNull ItemMyStuffHomeBinding homeMystuffAmfm,
      @NonNull ItemMyStuffHomeBinding homeMystuffDiscovrArtists,
      @NonNull ItemMyStuffHomeBinding homeMystuffDiscovrTracks,
      @NonNull ItemMyStuffHomeBinding homeMystuffPodcast,
      @NonNull ItemMyStuffHomeBinding homeMystuffRadio, @NonNull NestedScrollView homeScrollview,
      @NonNull ToolbarBinding homeToolbar, @NonNull ItemHomeMasterBinding homeTrendingAmfm,
      @NonNull ItemHomeMasterBinding homeTrendingPodcast) {
    this.rootView = rootView;
    this.homeHeroRecyclerview = homeHeroRecyclerview;
    this.homeJumpinLayout = homeJumpinLayout;
    this.homeMystuffAmfm = homeMystuffAmfm;
    this.homeMystuffDiscovrArtists = homeMystuffDiscovrArtists;
    this.homeMystuffDiscovrTracks = homeMystuffDiscovrTracks;
    this.homeMystuffPodcast = homeMystuffPodcast;
    this.homeMystuffRadio = homeMystuffRadio;
    this.homeScrollview = homeScrollview;
    this.homeToolbar = homeToolbar;
    this.homeTrendingAmfm = homeTrendingAmfm;
    this.homeTrendingPodcast = homeTrendingPodcast;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so that inflate returns the layout root rather than the
    // parent it would return when attaching.
    View root = inflater.inflate(R.layout.fragment_tab_home, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each id in field order, so if several views are absent only the first is named; the
   * root must be a ConstraintLayout for the cast at the end.
   */
  @NonNull
  public static FragmentTabHomeBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // Id is updated before every lookup so the code after the block reads the id that failed.
      id = R.id.home_hero_recyclerview;
      RecyclerView homeHeroRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (homeHeroRecyclerview == null) {
        break missingId;
      }

      id = R.id.home_jumpin_layout;
      // Included layouts are found as plain Views, then wrapped by their binding's bind, which can
      // throw for a child missing inside them.
      View homeJumpinLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeJumpinLayout == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_homeJumpinLayout = ItemHomeMasterBinding.bind(homeJumpinLayout);

      id = R.id.home_mystuff_amfm;
      View homeMystuffAmfm = ViewBindings.findChildViewById(rootView, id);
      if (homeMystuffAmfm == null) {
        break missingId;
      }
      ItemMyStuffHomeBinding binding_homeMystuffAmfm = ItemMyStuffHomeBinding.bind(homeMystuffAmfm);

      id = R.id.home_mystuff_discovr_artists;
      View homeMystuffDiscovrArtists = ViewBindings.findChildViewById(rootView, id);
      if (homeMystuffDiscovrArtists == null) {
        break missingId;
      }
      ItemMyStuffHomeBinding binding_homeMystuffDiscovrArtists = ItemMyStuffHomeBinding.bind(homeMystuffDiscovrArtists);

      id = R.id.home_mystuff_discovr_tracks;
      View homeMystuffDiscovrTracks = ViewBindings.findChildViewById(rootView, id);
      if (homeMystuffDiscovrTracks == null) {
        break missingId;
      }
      ItemMyStuffHomeBinding binding_homeMystuffDiscovrTracks = ItemMyStuffHomeBinding.bind(homeMystuffDiscovrTracks);

      id = R.id.home_mystuff_podcast;
      View homeMystuffPodcast = ViewBindings.findChildViewById(rootView, id);
      if (homeMystuffPodcast == null) {
        break missingId;
      }
      ItemMyStuffHomeBinding binding_homeMystuffPodcast = ItemMyStuffHomeBinding.bind(homeMystuffPodcast);

      id = R.id.home_mystuff_radio;
      View homeMystuffRadio = ViewBindings.findChildViewById(rootView, id);
      if (homeMystuffRadio == null) {
        break missingId;
      }
      ItemMyStuffHomeBinding binding_homeMystuffRadio = ItemMyStuffHomeBinding.bind(homeMystuffRadio);

      id = R.id.home_scrollview;
      // The result is cast to NestedScrollView on assignment, so a view of another class under
      // this id throws ClassCastException.
      NestedScrollView homeScrollview = ViewBindings.findChildViewById(rootView, id);
      if (homeScrollview == null) {
        break missingId;
      }

      id = R.id.home_toolbar;
      View homeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (homeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_homeToolbar = ToolbarBinding.bind(homeToolbar);

      id = R.id.home_trending_amfm;
      View homeTrendingAmfm = ViewBindings.findChildViewById(rootView, id);
      if (homeTrendingAmfm == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_homeTrendingAmfm = ItemHomeMasterBinding.bind(homeTrendingAmfm);

      id = R.id.home_trending_podcast;
      View homeTrendingPodcast = ViewBindings.findChildViewById(rootView, id);
      if (homeTrendingPodcast == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_homeTrendingPodcast = ItemHomeMasterBinding.bind(homeTrendingPodcast);

      // Reached only when all eleven lookups returned a view.
      return new FragmentTabHomeBinding((ConstraintLayout) rootView, homeHeroRecyclerview,
          binding_homeJumpinLayout, binding_homeMystuffAmfm, binding_homeMystuffDiscovrArtists,
          binding_homeMystuffDiscovrTracks, binding_homeMystuffPodcast, binding_homeMystuffRadio,
          homeScrollview, binding_homeToolbar, binding_homeTrendingAmfm, binding_homeTrendingPodcast);
    }
    // Example: if home_mystuff_radio is absent, the five lookups before it succeed, id still holds
    // R.id.home_mystuff_radio, and the message names it as package:id/home_mystuff_radio.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
