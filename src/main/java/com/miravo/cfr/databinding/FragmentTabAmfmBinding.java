/*
 * Wraps the view tree of the fragment_tab_amfm layout in one object whose final fields hold its
 * required children, each found once by id so callers need no further lookups. Both inflate
 * overloads inflate the layout and hand its root to bind. Bind looks up every id in a fixed order
 * and binds the included sub-layouts through their own binding classes. Only then does it call the
 * private constructor. A missing id stops bind with a NullPointerException naming that id, so no
 * instance is built with a null field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentTabAmfmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding of the sub-layout found under amfm_favorites_layout; three other fields share the
   * ItemHomeMasterBinding type, each bound from its own view, so they hold separate child
   * references.
   */
  @NonNull
  public final ItemHomeMasterBinding amfmFavoritesLayout;

  @NonNull
  public final ItemHomeMasterBinding amfmJumpinLayout;

  @NonNull
  public final NestedScrollView amfmNestedScrollview;

  @NonNull
  public final RecyclerView amfmRecyclerview;

  @NonNull
  public final LinearLayout homeArtiscCard;

  /**
   * Binding built by LayoutHomeArtistCardBinding.bind from the view with id layout_discover_card.
   */
  @NonNull
  public final LayoutHomeArtistCardBinding layoutDiscoverCard;

  @NonNull
  public final ItemHomeMasterBinding likedLayout;

  @NonNull
  public final LinearLayout likedTrackLayout;

  /**
   * A RelativeLayout here, although the same progress_bar id is bound as a ProgressBar in
   * FragmentTabPodcastBinding, since each layout file decides the type.
   */
  @NonNull
  public final RelativeLayout progressBar;

  @NonNull
  public final ItemHomeMasterBinding recentLayout;

  @NonNull
  public final LinearLayout recentTrackLayout;

  /**
   * Binding of the view with id toolbar, so its children are reached through toolbar's own fields.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind after every argument has been found; it stores the
   * references without further checks.
   */
  private FragmentTabAmfmBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemHomeMasterBinding amfmFavoritesLayout,
      @NonNull ItemHomeMasterBinding amfmJumpinLayout, @NonNull NestedScrollView amfmNestedScrollview,
      @NonNull RecyclerView amfmRecyclerview, @NonNull LinearLayout homeArtiscCard,
      @NonNull LayoutHomeArtistCardBinding layoutDiscoverCard,
      @NonNull ItemHomeMasterBinding likedLayout, @NonNull LinearLayout likedTrackLayout,
      @NonNull RelativeLayout progressBar, @NonNull ItemHomeMasterBinding recentLayout,
      @NonNull LinearLayout recentTrackLayout, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.amfmFavoritesLayout = amfmFavoritesLayout;
    this.amfmJumpinLayout = amfmJumpinLayout;
    this.amfmNestedScrollview = amfmNestedScrollview;
    this.amfmRecyclerview = amfmRecyclerview;
    this.homeArtiscCard = homeArtiscCard;
    this.layoutDiscoverCard = layoutDiscoverCard;
    this.likedLayout = likedLayout;
    this.likedTrackLayout = likedTrackLayout;
    this.progressBar = progressBar;
    this.recentLayout = recentLayout;
    this.recentTrackLayout = recentTrackLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabAmfmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabAmfmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root's layout params are built for that container; attachToRoot
    // stays false because the inflater would otherwise return the parent, not the layout root that
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_tab_amfm, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in field order and reports only the first absent one; rootView must be a
   * ConstraintLayout or the cast before the constructor throws ClassCastException.
   */
  @NonNull
  public static FragmentTabAmfmBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // Id is set before each lookup so that after a break it still holds the id that was not
      // found.
      id = R.id.amfm_favorites_layout;
      // An included layout is fetched as a plain View and then bound by its own class, whose bind
      // may throw for its own missing children.
      View amfmFavoritesLayout = ViewBindings.findChildViewById(rootView, id);
      if (amfmFavoritesLayout == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_amfmFavoritesLayout = ItemHomeMasterBinding.bind(amfmFavoritesLayout);

      id = R.id.amfm_jumpin_layout;
      View amfmJumpinLayout = ViewBindings.findChildViewById(rootView, id);
      if (amfmJumpinLayout == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_amfmJumpinLayout = ItemHomeMasterBinding.bind(amfmJumpinLayout);

      id = R.id.amfm_nested_scrollview;
      // The lookup's result is cast to the assigned type, so a view with this id of another class
      // throws ClassCastException rather than returning null.
      NestedScrollView amfmNestedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (amfmNestedScrollview == null) {
        break missingId;
      }

      id = R.id.amfm_recyclerview;
      RecyclerView amfmRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (amfmRecyclerview == null) {
        break missingId;
      }

      id = R.id.home_artisc_card;
      LinearLayout homeArtiscCard = ViewBindings.findChildViewById(rootView, id);
      if (homeArtiscCard == null) {
        break missingId;
      }

      id = R.id.layout_discover_card;
      View layoutDiscoverCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoverCard == null) {
        break missingId;
      }
      LayoutHomeArtistCardBinding binding_layoutDiscoverCard = LayoutHomeArtistCardBinding.bind(layoutDiscoverCard);

      id = R.id.liked_layout;
      View likedLayout = ViewBindings.findChildViewById(rootView, id);
      if (likedLayout == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_likedLayout = ItemHomeMasterBinding.bind(likedLayout);

      id = R.id.liked_track_layout;
      LinearLayout likedTrackLayout = ViewBindings.findChildViewById(rootView, id);
      if (likedTrackLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recent_layout;
      View recentLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentLayout == null) {
        break missingId;
      }
      ItemHomeMasterBinding binding_recentLayout = ItemHomeMasterBinding.bind(recentLayout);

      id = R.id.recent_track_layout;
      LinearLayout recentTrackLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentTrackLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached only when all twelve lookups have succeeded.
      return new FragmentTabAmfmBinding((ConstraintLayout) rootView, binding_amfmFavoritesLayout,
          binding_amfmJumpinLayout, amfmNestedScrollview, amfmRecyclerview, homeArtiscCard,
          binding_layoutDiscoverCard, binding_likedLayout, likedTrackLayout, progressBar,
          binding_recentLayout, recentTrackLayout, binding_toolbar);
    }
    // Example: with liked_track_layout absent, id keeps R.id.liked_track_layout and the message
    // ends with its full name, of the form package:id/liked_track_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
