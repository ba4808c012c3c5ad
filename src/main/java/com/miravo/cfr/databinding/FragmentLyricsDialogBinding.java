/*
 * Binds the lyrics dialog layout, rooted at a RelativeLayout, to typed fields for its audio source
 * texts, attribution block, close button, scrolling lyrics text and progress bar. Either inflate
 * overload produces the root and passes it to bind. bind fetches each required id in a fixed order
 * and returns the binding only if all are found; otherwise it throws with the first missing
 * resource name. The container field is the root itself, so it and getRoot yield the same view.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentLyricsDialogBinding implements ViewBinding {
  /**
   * Root passed to bind and returned by getRoot; the container field is this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView audioSourcesAlbum;

  @NonNull
  public final TextView audioSourcesSubtitle;

  @NonNull
  public final TextView audioSourcesTitle;

  /**
   * Set in bind by casting the root rather than by id lookup, so it always equals rootView.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RelativeLayout lyricsAttribution;

  @NonNull
  public final ImageView lyricsAttributionLogo;

  @NonNull
  public final TextView lyricsAttributionText;

  @NonNull
  public final ImageView lyricsCloseFab;

  @NonNull
  public final ScrollView lyricsScroll;

  @NonNull
  public final TextView lyricsTextview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  private FragmentLyricsDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView audioSourcesAlbum, @NonNull TextView audioSourcesSubtitle,
      @NonNull TextView audioSourcesTitle, @NonNull RelativeLayout container,
      @NonNull RelativeLayout lyricsAttribution, @NonNull ImageView lyricsAttributionLogo,
      @NonNull TextView lyricsAttributionText, @NonNull ImageView lyricsCloseFab,
      @NonNull ScrollView lyricsScroll, @NonNull TextView lyricsTextview,
      @NonNull ProgressBar progressBar, @NonNull TextView title) {
    this.rootView = rootView;
    this.audioSourcesAlbum = audioSourcesAlbum;
    this.audioSourcesSubtitle = audioSourcesSubtitle;
    this.audioSourcesTitle = audioSourcesTitle;
    this.container = container;
    this.lyricsAttribution = lyricsAttribution;
    this.lyricsAttributionLogo = lyricsAttributionLogo;
    this.lyricsAttributionText = lyricsAttributionText;
    this.lyricsCloseFab = lyricsCloseFab;
    this.lyricsScroll = lyricsScroll;
    this.lyricsTextview = lyricsTextview;
    this.progressBar = progressBar;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLyricsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLyricsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the call return the layout root itself, which bind needs.
    // Attaching is left to addView, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_lyrics_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLyricsDialogBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first required view that was not found.
    int id;
    // If audio_sources_title and progress_bar are both absent, the exception names
    // audio_sources_title, the earlier lookup.
    missingId: {
      id = R.id.audio_sources_album;
      TextView audioSourcesAlbum = ViewBindings.findChildViewById(rootView, id);
      if (audioSourcesAlbum == null) {
        break missingId;
      }

      id = R.id.audio_sources_subtitle;
      TextView audioSourcesSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (audioSourcesSubtitle == null) {
        break missingId;
      }

      id = R.id.audio_sources_title;
      TextView audioSourcesTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioSourcesTitle == null) {
        break missingId;
      }

      // The root is not searched by findChildViewById, which looks only through the root's
      // children. The container is therefore taken by cast, with no missing-id check, and a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.lyrics_attribution;
      RelativeLayout lyricsAttribution = ViewBindings.findChildViewById(rootView, id);
      if (lyricsAttribution == null) {
        break missingId;
      }

      id = R.id.lyrics_attribution_logo;
      ImageView lyricsAttributionLogo = ViewBindings.findChildViewById(rootView, id);
      if (lyricsAttributionLogo == null) {
        break missingId;
      }

      id = R.id.lyrics_attribution_text;
      TextView lyricsAttributionText = ViewBindings.findChildViewById(rootView, id);
      if (lyricsAttributionText == null) {
        break missingId;
      }

      id = R.id.lyrics_close_fab;
      ImageView lyricsCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (lyricsCloseFab == null) {
        break missingId;
      }

      id = R.id.lyrics_scroll;
      // The generic lookup casts at this assignment, so a view with this id that is not a
      // ScrollView throws ClassCastException rather than the missing-view error.
      ScrollView lyricsScroll = ViewBindings.findChildViewById(rootView, id);
      if (lyricsScroll == null) {
        break missingId;
      }

      id = R.id.lyrics_textview;
      TextView lyricsTextview = ViewBindings.findChildViewById(rootView, id);
      if (lyricsTextview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the same root object is passed as rootView and
      // as container.
      return new FragmentLyricsDialogBinding((RelativeLayout) rootView, audioSourcesAlbum,
          audioSourcesSubtitle, audioSourcesTitle, container, lyricsAttribution,
          lyricsAttributionLogo, lyricsAttributionText, lyricsCloseFab, lyricsScroll,
          lyricsTextview, progressBar, title);
    }
    // The failing int id is turned back into its package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
