/*
 * Wraps the fragment_radio_music_stations view tree and exposes three sections as typed fields:
 * bookmarked, jump back in and the main list. Each section has a ConstraintLayout, a RecyclerView
 * and a title, and two of them also have a see-all TextView; there is also a spacer and a nested
 * toolbar binding. Both inflate overloads produce the root and finish in bind. bind walks thirteen
 * ids in a set order, stops at the first missing one and throws NullPointerException with its
 * resource name. Only when all are present does it cast the root and build the object, wrapping
 * the toolbar view in ToolbarBinding.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentRadioMusicStationsBinding implements ViewBinding {
  /**
   * Private; callers get it through getRoot. bind assigns it by casting the root view, so the
   * layout's root must be a ConstraintLayout or that cast throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout musicStationsBookmarkedLayout;

  @NonNull
  public final RecyclerView musicStationsBookmarkedRecyclerview;

  @NonNull
  public final TextView musicStationsBookmarkedSeeAll;

  @NonNull
  public final TextView musicStationsBookmarkedTitle;

  @NonNull
  public final ConstraintLayout musicStationsJumpBackInLayout;

  @NonNull
  public final RecyclerView musicStationsJumpBackInRecyclerview;

  @NonNull
  public final TextView musicStationsJumpBackInSeeAll;

  @NonNull
  public final TextView musicStationsJumpBackInTitle;

  @NonNull
  public final ConstraintLayout musicStationsLayout;

  @NonNull
  public final RecyclerView musicStationsRecyclerview;

  @NonNull
  public final TextView musicStationsTitle;

  /**
   * A plain View: bind requires only that player_spacer exists and asks for no subclass.
   */
  @NonNull
  public final View playerSpacer;

  /**
   * The binding that ToolbarBinding.bind returned for the toolbar view; this class keeps no direct
   * field for that view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private constructor: bind is the only caller, and it passes only non-null views after all
   * thirteen checks pass.
   */
  private FragmentRadioMusicStationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout musicStationsBookmarkedLayout,
      @NonNull RecyclerView musicStationsBookmarkedRecyclerview,
      @NonNull TextView musicStationsBookmarkedSeeAll,
      @NonNull TextView musicStationsBookmarkedTitle,
      @NonNull ConstraintLayout musicStationsJumpBackInLayout,
      @NonNull RecyclerView musicStationsJumpBackInRecyclerview,
      @NonNull TextView musicStationsJumpBackInSeeAll,
      @NonNull TextView musicStationsJumpBackInTitle, @NonNull ConstraintLayout musicStationsLayout,
      @NonNull RecyclerView musicStationsRecyclerview, @NonNull TextView musicStationsTitle,
      @NonNull View playerSpacer, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.musicStationsBookmarkedLayout = musicStationsBookmarkedLayout;
    this.musicStationsBookmarkedRecyclerview = musicStationsBookmarkedRecyclerview;
    this.musicStationsBookmarkedSeeAll = musicStationsBookmarkedSeeAll;
    this.musicStationsBookmarkedTitle = musicStationsBookmarkedTitle;
    this.musicStationsJumpBackInLayout = musicStationsJumpBackInLayout;
    this.musicStationsJumpBackInRecyclerview = musicStationsJumpBackInRecyclerview;
    this.musicStationsJumpBackInSeeAll = musicStationsJumpBackInSeeAll;
    this.musicStationsJumpBackInTitle = musicStationsJumpBackInTitle;
    this.musicStationsLayout = musicStationsLayout;
    this.musicStationsRecyclerview = musicStationsRecyclerview;
    this.musicStationsTitle = musicStationsTitle;
    this.playerSpacer = playerSpacer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioMusicStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets none of a parent's layout params
    // and is left for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioMusicStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false every time. When attachToParent is true, the root is added by addView
    // instead, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_radio_music_stations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioMusicStationsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Labeled block: every failed lookup breaks here with id holding the id just tried, so the
    // error path below names the view that failed. For example, a layout lacking
    // music_stations_title but having all earlier ids reports music_stations_title even if toolbar
    // is also missing.
    missingId: {
      id = R.id.music_stations_bookmarked_layout;
      ConstraintLayout musicStationsBookmarkedLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsBookmarkedLayout == null) {
        break missingId;
      }

      id = R.id.music_stations_bookmarked_recyclerview;
      RecyclerView musicStationsBookmarkedRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsBookmarkedRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_stations_bookmarked_see_all;
      TextView musicStationsBookmarkedSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsBookmarkedSeeAll == null) {
        break missingId;
      }

      id = R.id.music_stations_bookmarked_title;
      TextView musicStationsBookmarkedTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsBookmarkedTitle == null) {
        break missingId;
      }

      id = R.id.music_stations_jump_back_in_layout;
      ConstraintLayout musicStationsJumpBackInLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsJumpBackInLayout == null) {
        break missingId;
      }

      id = R.id.music_stations_jump_back_in_recyclerview;
      RecyclerView musicStationsJumpBackInRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsJumpBackInRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_stations_jump_back_in_see_all;
      TextView musicStationsJumpBackInSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsJumpBackInSeeAll == null) {
        break missingId;
      }

      id = R.id.music_stations_jump_back_in_title;
      TextView musicStationsJumpBackInTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsJumpBackInTitle == null) {
        break missingId;
      }

      id = R.id.music_stations_layout;
      ConstraintLayout musicStationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsLayout == null) {
        break missingId;
      }

      id = R.id.music_stations_recyclerview;
      RecyclerView musicStationsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_stations_title;
      TextView musicStationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsTitle == null) {
        break missingId;
      }

      // The id player_spacer also appears in the music casts layout; the lookup searches only
      // within this rootView, so only a view in this tree counts.
      id = R.id.player_spacer;
      View playerSpacer = ViewBindings.findChildViewById(rootView, id);
      if (playerSpacer == null) {
        break missingId;
      }

      // Last lookup, so ToolbarBinding.bind runs only once the other twelve views exist. Anything
      // it throws propagates out of this method uncaught.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root cast comes after every lookup, so a missing view is reported ahead of a root-type
      // mismatch.
      return new FragmentRadioMusicStationsBinding((ConstraintLayout) rootView,
          musicStationsBookmarkedLayout, musicStationsBookmarkedRecyclerview,
          musicStationsBookmarkedSeeAll, musicStationsBookmarkedTitle, musicStationsJumpBackInLayout,
          musicStationsJumpBackInRecyclerview, musicStationsJumpBackInSeeAll,
          musicStationsJumpBackInTitle, musicStationsLayout, musicStationsRecyclerview,
          musicStationsTitle, playerSpacer, binding_toolbar);
    }
    // Turns the id into a readable name such as com.miravo.cfr:id/music_stations_title. A
    // NullPointerException then reports it instead of leaving a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
