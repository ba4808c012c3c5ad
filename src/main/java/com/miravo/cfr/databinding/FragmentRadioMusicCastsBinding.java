/*
 * Wraps the fragment_radio_music_casts view tree and gives typed access to three sections, each a
 * ConstraintLayout with its own RecyclerView and title, two of them with a see-all TextView, plus
 * a spacer view and a nested toolbar binding. Both inflate overloads end in bind, which finds
 * thirteen ids in a fixed order. If any is absent, bind throws NullPointerException carrying that
 * id's resource name. Otherwise it casts the root and builds the object, with the toolbar wrapped
 * by ToolbarBinding.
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

public final class FragmentRadioMusicCastsBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is set from the root passed to bind after the cast to
   * ConstraintLayout, which throws ClassCastException if the layout root is another type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout musicCastsBookmarkedLayout;

  @NonNull
  public final RecyclerView musicCastsBookmarkedRecyclerview;

  @NonNull
  public final TextView musicCastsBookmarkedSeeAll;

  @NonNull
  public final TextView musicCastsBookmarkedTitle;

  @NonNull
  public final ConstraintLayout musicCastsJumpBackInLayout;

  @NonNull
  public final RecyclerView musicCastsJumpBackInRecyclerview;

  @NonNull
  public final TextView musicCastsJumpBackInSeeAll;

  @NonNull
  public final TextView musicCastsJumpBackInTitle;

  @NonNull
  public final ConstraintLayout musicCastsLayout;

  @NonNull
  public final RecyclerView musicCastsRecyclerview;

  @NonNull
  public final TextView musicCastsTitle;

  /**
   * Typed as plain View because bind only checks that the player_spacer id exists and requires no
   * view subclass.
   */
  @NonNull
  public final View playerSpacer;

  /**
   * Holds the ToolbarBinding returned for the view with id toolbar, not that view; the raw toolbar
   * view is not kept by this class.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private FragmentRadioMusicCastsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout musicCastsBookmarkedLayout,
      @NonNull RecyclerView musicCastsBookmarkedRecyclerview,
      @NonNull TextView musicCastsBookmarkedSeeAll, @NonNull TextView musicCastsBookmarkedTitle,
      @NonNull ConstraintLayout musicCastsJumpBackInLayout,
      @NonNull RecyclerView musicCastsJumpBackInRecyclerview,
      @NonNull TextView musicCastsJumpBackInSeeAll, @NonNull TextView musicCastsJumpBackInTitle,
      @NonNull ConstraintLayout musicCastsLayout, @NonNull RecyclerView musicCastsRecyclerview,
      @NonNull TextView musicCastsTitle, @NonNull View playerSpacer,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.musicCastsBookmarkedLayout = musicCastsBookmarkedLayout;
    this.musicCastsBookmarkedRecyclerview = musicCastsBookmarkedRecyclerview;
    this.musicCastsBookmarkedSeeAll = musicCastsBookmarkedSeeAll;
    this.musicCastsBookmarkedTitle = musicCastsBookmarkedTitle;
    this.musicCastsJumpBackInLayout = musicCastsJumpBackInLayout;
    this.musicCastsJumpBackInRecyclerview = musicCastsJumpBackInRecyclerview;
    this.musicCastsJumpBackInSeeAll = musicCastsJumpBackInSeeAll;
    this.musicCastsJumpBackInTitle = musicCastsJumpBackInTitle;
    this.musicCastsLayout = musicCastsLayout;
    this.musicCastsRecyclerview = musicCastsRecyclerview;
    this.musicCastsTitle = musicCastsTitle;
    this.playerSpacer = playerSpacer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioMusicCastsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the tree stays unattached and the root's layout params from the XML
    // are not applied, so the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioMusicCastsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false regardless of the flag, then attaches by addView.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_radio_music_casts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioMusicCastsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Labeled block: a break skips the return and lands on the error path, with id still set to
    // the lookup that failed. Because id is assigned before each lookup, the first missing view in
    // this order is the one named. For example, if both toolbar and player_spacer are absent,
    // player_spacer is reported.
    missingId: {
      id = R.id.music_casts_bookmarked_layout;
      ConstraintLayout musicCastsBookmarkedLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsBookmarkedLayout == null) {
        break missingId;
      }

      id = R.id.music_casts_bookmarked_recyclerview;
      RecyclerView musicCastsBookmarkedRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsBookmarkedRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_casts_bookmarked_see_all;
      TextView musicCastsBookmarkedSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsBookmarkedSeeAll == null) {
        break missingId;
      }

      id = R.id.music_casts_bookmarked_title;
      TextView musicCastsBookmarkedTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsBookmarkedTitle == null) {
        break missingId;
      }

      id = R.id.music_casts_jump_back_in_layout;
      ConstraintLayout musicCastsJumpBackInLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsJumpBackInLayout == null) {
        break missingId;
      }

      id = R.id.music_casts_jump_back_in_recyclerview;
      RecyclerView musicCastsJumpBackInRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsJumpBackInRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_casts_jump_back_in_see_all;
      TextView musicCastsJumpBackInSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsJumpBackInSeeAll == null) {
        break missingId;
      }

      id = R.id.music_casts_jump_back_in_title;
      TextView musicCastsJumpBackInTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsJumpBackInTitle == null) {
        break missingId;
      }

      id = R.id.music_casts_layout;
      ConstraintLayout musicCastsLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsLayout == null) {
        break missingId;
      }

      id = R.id.music_casts_recyclerview;
      RecyclerView musicCastsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_casts_title;
      TextView musicCastsTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsTitle == null) {
        break missingId;
      }

      id = R.id.player_spacer;
      View playerSpacer = ViewBindings.findChildViewById(rootView, id);
      if (playerSpacer == null) {
        break missingId;
      }

      // Checked last, so ToolbarBinding.bind runs only after the other twelve views are found. An
      // exception from that call is not caught here and propagates.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Casts the root only now, so missing children are reported before a wrong root type would
      // be.
      return new FragmentRadioMusicCastsBinding((ConstraintLayout) rootView,
          musicCastsBookmarkedLayout, musicCastsBookmarkedRecyclerview, musicCastsBookmarkedSeeAll,
          musicCastsBookmarkedTitle, musicCastsJumpBackInLayout, musicCastsJumpBackInRecyclerview,
          musicCastsJumpBackInSeeAll, musicCastsJumpBackInTitle, musicCastsLayout,
          musicCastsRecyclerview, musicCastsTitle, playerSpacer, binding_toolbar);
    }
    // Converts the id into a name such as com.miravo.cfr:id/music_casts_title so the
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
