/*
 * Connects the fragment_dialog_full_page_player_menu layout to thirteen typed child views plus a
 * ConstraintLayout root. inflate creates the tree from the layout resource, optionally adds it to
 * a parent, and passes the root to bind. bind resolves every child by id in a fixed order and
 * builds the binding only once all of them exist. A missing child aborts the whole bind with an
 * exception naming its resource, so a binding is never partly filled and callers use the fields
 * directly.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentDialogFullPagePlayerMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout fullPageDialogAddtoMystuff;

  @NonNull
  public final CardView fullPageDialogCardview;

  @NonNull
  public final ImageView fullPageDialogClose;

  @NonNull
  public final LinearLayout fullPageDialogDownload;

  @NonNull
  public final LinearLayout fullPageDialogEpisodeDetailLayout;

  @NonNull
  public final TextView fullPageDialogEpisodeLengthDate;

  @NonNull
  public final TextView fullPageDialogEpisodeTitle;

  @NonNull
  public final LinearLayout fullPageDialogGotoEpisode;

  @NonNull
  public final LinearLayout fullPageDialogGotoshow;

  @NonNull
  public final ImageView fullPageDialogImageview;

  @NonNull
  public final LinearLayout fullPageDialogMarkAsplayed;

  @NonNull
  public final TextView fullPageDialogPodcastTitle;

  @NonNull
  public final LinearLayout fullPageDialogShare;

  /**
   * Private and reached only from bind after all thirteen lookups succeed, so each NonNull field
   * holds a real view; because many parameters share the type LinearLayout or TextView, swapping
   * two arguments in bind's call still compiles but wires the wrong view to a field.
   */
  private FragmentDialogFullPagePlayerMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout fullPageDialogAddtoMystuff, @NonNull CardView fullPageDialogCardview,
      @NonNull ImageView fullPageDialogClose, @NonNull LinearLayout fullPageDialogDownload,
      @NonNull LinearLayout fullPageDialogEpisodeDetailLayout,
      @NonNull TextView fullPageDialogEpisodeLengthDate,
      @NonNull TextView fullPageDialogEpisodeTitle,
      @NonNull LinearLayout fullPageDialogGotoEpisode, @NonNull LinearLayout fullPageDialogGotoshow,
      @NonNull ImageView fullPageDialogImageview, @NonNull LinearLayout fullPageDialogMarkAsplayed,
      @NonNull TextView fullPageDialogPodcastTitle, @NonNull LinearLayout fullPageDialogShare) {
    this.rootView = rootView;
    this.fullPageDialogAddtoMystuff = fullPageDialogAddtoMystuff;
    this.fullPageDialogCardview = fullPageDialogCardview;
    this.fullPageDialogClose = fullPageDialogClose;
    this.fullPageDialogDownload = fullPageDialogDownload;
    this.fullPageDialogEpisodeDetailLayout = fullPageDialogEpisodeDetailLayout;
    this.fullPageDialogEpisodeLengthDate = fullPageDialogEpisodeLengthDate;
    this.fullPageDialogEpisodeTitle = fullPageDialogEpisodeTitle;
    this.fullPageDialogGotoEpisode = fullPageDialogGotoEpisode;
    this.fullPageDialogGotoshow = fullPageDialogGotoshow;
    this.fullPageDialogImageview = fullPageDialogImageview;
    this.fullPageDialogMarkAsplayed = fullPageDialogMarkAsplayed;
    this.fullPageDialogPodcastTitle = fullPageDialogPodcastTitle;
    this.fullPageDialogShare = fullPageDialogShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogFullPagePlayerMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, so layout_ attributes on the root are not
    // turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogFullPagePlayerMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens below via addView, which needs a
    // non-null parent whenever attachToParent is true, otherwise a NullPointerException is thrown.
    View root = inflater.inflate(R.layout.fragment_dialog_full_page_player_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogFullPagePlayerMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The type of each local sets the expected view class: findChildViewById is generic, so a
      // view with this id but a different class fails with ClassCastException on assignment rather
      // than returning null.
      id = R.id.full_page_dialog_addto_mystuff;
      LinearLayout fullPageDialogAddtoMystuff = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogAddtoMystuff == null) {
        break missingId;
      }

      // By the same rule, the view under this id must be an androidx CardView or a subclass of it.
      id = R.id.full_page_dialog_cardview;
      CardView fullPageDialogCardview = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogCardview == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_close;
      ImageView fullPageDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogClose == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_download;
      LinearLayout fullPageDialogDownload = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogDownload == null) {
        break missingId;
      }

      // This container is required like every other child, so removing it from the layout makes
      // every bind of this layout throw.
      id = R.id.full_page_dialog_episode_detail_layout;
      LinearLayout fullPageDialogEpisodeDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogEpisodeDetailLayout == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_episode_length_date;
      TextView fullPageDialogEpisodeLengthDate = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogEpisodeLengthDate == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_episode_title;
      TextView fullPageDialogEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_goto_episode;
      LinearLayout fullPageDialogGotoEpisode = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogGotoEpisode == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_gotoshow;
      LinearLayout fullPageDialogGotoshow = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogGotoshow == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_imageview;
      ImageView fullPageDialogImageview = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogImageview == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_mark_asplayed;
      LinearLayout fullPageDialogMarkAsplayed = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogMarkAsplayed == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_podcast_title;
      TextView fullPageDialogPodcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogPodcastTitle == null) {
        break missingId;
      }

      id = R.id.full_page_dialog_share;
      LinearLayout fullPageDialogShare = ViewBindings.findChildViewById(rootView, id);
      if (fullPageDialogShare == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; the root is cast to ConstraintLayout here,
      // so a different root class throws ClassCastException at this point.
      return new FragmentDialogFullPagePlayerMenuBinding((ConstraintLayout) rootView,
          fullPageDialogAddtoMystuff, fullPageDialogCardview, fullPageDialogClose,
          fullPageDialogDownload, fullPageDialogEpisodeDetailLayout, fullPageDialogEpisodeLengthDate,
          fullPageDialogEpisodeTitle, fullPageDialogGotoEpisode, fullPageDialogGotoshow,
          fullPageDialogImageview, fullPageDialogMarkAsplayed, fullPageDialogPodcastTitle,
          fullPageDialogShare);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Because the ids are checked in field order, the message names only the first absent view;
    // with both full_page_dialog_download and full_page_dialog_share missing, the download id is
    // reported and the share id is never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
