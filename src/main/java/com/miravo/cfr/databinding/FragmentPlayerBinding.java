/*
 * Holds typed references to the views of the fragment_player layout, so callers reach each view
 * through a field instead of repeated id lookups. The only way to get an instance is bind, which
 * both inflate overloads reach after inflating R.layout.fragment_player. bind looks up each
 * required id under the root in a fixed order and builds the object only once every lookup
 * succeeds, so with a non-null root every public field is non-null. The root must itself be a
 * RelativeLayout: it is stored as rootView, returned by getRoot and also exposed as rootLayout. A
 * missing id ends bind with a NullPointerException naming the first absent resource, and a found
 * view of a narrower field type but another class ends it with a ClassCastException.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Implements ViewBinding so code that only needs the top view can call getRoot without knowing
 * this class. It holds strong references to every bound view, so an instance kept after its views
 * are discarded keeps that whole hierarchy reachable.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  /**
   * Same object as the public rootLayout field; it is private and reached only through getRoot,
   * which returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so bind never casts it and any view class under this id is accepted;
   * callers get only the View API.
   */
  @NonNull
  public final View btnOpenAnalyticsPopup;

  @NonNull
  public final ConstraintLayout consArtist;

  @NonNull
  public final ImageView icLikeTrack;

  @NonNull
  public final ImageView icOverflowMenu;

  @NonNull
  public final ImageView icUnlikeTrack;

  @NonNull
  public final ImageView imgDiscovrArtist;

  /**
   * Bound from R.id.player; as a CardView the lookup fails with a ClassCastException if the layout
   * puts another class under that id.
   */
  @NonNull
  public final CardView player;

  /**
   * Like btnOpenAnalyticsPopup, typed as plain View, so no class check is made when binding it.
   */
  @NonNull
  public final View playerAdBreakBackgroundColorView;

  @NonNull
  public final AppCompatImageView playerBookmarkedIcon;

  @NonNull
  public final ConstraintLayout playerDiscovrTrackLikeDislike;

  /**
   * The container under R.id.player_maximized; its child views have their own fields, so callers
   * need not search inside it.
   */
  @NonNull
  public final ConstraintLayout playerMaximized;

  @NonNull
  public final TextView playerMaximizedAlbumText;

  @NonNull
  public final AppCompatImageView playerMaximizedBack;

  @NonNull
  public final ConstraintLayout playerMaximizedBannerLayout;

  @NonNull
  public final RelativeLayout playerMaximizedContent;

  @NonNull
  public final LinearLayout playerMaximizedControls;

  @NonNull
  public final TextView playerMaximizedDebugLowerText;

  @NonNull
  public final TextView playerMaximizedDebugUpperText;

  @NonNull
  public final TextView playerMaximizedDetails;

  @NonNull
  public final RelativeLayout playerMaximizedDuration;

  @NonNull
  public final ProgressBar playerMaximizedDurationProgressBar;

  @NonNull
  public final TextView playerMaximizedDurationProgressElapsedText;

  @NonNull
  public final TextView playerMaximizedDurationProgressRemainingText;

  @NonNull
  public final SeekBar playerMaximizedDurationSeekBar;

  @NonNull
  public final AppCompatImageView playerMaximizedForward;

  @NonNull
  public final ConstraintLayout playerMaximizedLyrics;

  @NonNull
  public final TextView playerMaximizedLyricsText;

  @NonNull
  public final AppCompatImageView playerMaximizedMixer;

  @NonNull
  public final AppCompatImageView playerMaximizedMixerPlaying;

  @NonNull
  public final AppCompatImageView playerMaximizedPlayPause;

  @NonNull
  public final TextView playerMaximizedPositionText;

  @NonNull
  public final ProgressBar playerMaximizedProgressBar;

  @NonNull
  public final AppCompatImageView playerMaximizedSkip;

  @NonNull
  public final ConstraintLayout playerMaximizedSubscribeBanner;

  @NonNull
  public final CardView playerMaximizedSubscribeButton;

  @NonNull
  public final TextView playerMaximizedSubscribedButtonText;

  @NonNull
  public final TextView playerMaximizedSubtitleText;

  @NonNull
  public final ImageView playerMaximizedThumbnail;

  @NonNull
  public final CardView playerMaximizedThumbnailBackground;

  @NonNull
  public final TextView playerMaximizedTitle;

  @NonNull
  public final TextView playerMaximizedTitleText;

  @NonNull
  public final ImageView playerMinimizeChevron;

  /**
   * The container under R.id.player_minimized, bound in the same pass as the maximized one; both
   * must be present in the layout at once or bind fails.
   */
  @NonNull
  public final ConstraintLayout playerMinimized;

  @NonNull
  public final TextView playerMinimizedDetailsText;

  @NonNull
  public final AppCompatImageView playerMinimizedMixer;

  @NonNull
  public final AppCompatImageView playerMinimizedPlayPause;

  @NonNull
  public final ProgressBar playerMinimizedProgressBar;

  @NonNull
  public final AppCompatImageView playerMinimizedSkip;

  @NonNull
  public final TextView playerMinimizedSourceText;

  @NonNull
  public final LinearLayout playerMinimizedText;

  @NonNull
  public final ImageView playerMinimizedThumbnail;

  @NonNull
  public final CardView playerMinimizedThumbnailBackground;

  @NonNull
  public final RelativeLayout playerMinimizedThumbnailLayout;

  @NonNull
  public final ProgressBar progressLikeTrack;

  @NonNull
  public final ProgressBar progressUnlikeTrack;

  /**
   * Not found by id: bind casts the root view itself, so this and getRoot() return the same
   * object.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final AppCompatImageView testPlayerMaximizedDiscoverArtist;

  @NonNull
  public final CardView viewSubscribeActionButton;

  @NonNull
  public final TextView viewSubscribeTitle;

  /**
   * Private, so only bind creates instances, and every argument has passed its null check there.
   * Parameters, fields and bind's call all follow one order; many share a type (about twenty
   * TextViews, several AppCompatImageViews), so swapping two arguments of the same type still
   * compiles but silently binds the wrong views.
   */
  private FragmentPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull View btnOpenAnalyticsPopup, @NonNull ConstraintLayout consArtist,
      @NonNull ImageView icLikeTrack, @NonNull ImageView icOverflowMenu,
      @NonNull ImageView icUnlikeTrack, @NonNull ImageView imgDiscovrArtist,
      @NonNull CardView player, @NonNull View playerAdBreakBackgroundColorView,
      @NonNull AppCompatImageView playerBookmarkedIcon,
      @NonNull ConstraintLayout playerDiscovrTrackLikeDislike,
      @NonNull ConstraintLayout playerMaximized, @NonNull TextView playerMaximizedAlbumText,
      @NonNull AppCompatImageView playerMaximizedBack,
      @NonNull ConstraintLayout playerMaximizedBannerLayout,
      @NonNull RelativeLayout playerMaximizedContent, @NonNull LinearLayout playerMaximizedControls,
      @NonNull TextView playerMaximizedDebugLowerText,
      @NonNull TextView playerMaximizedDebugUpperText, @NonNull TextView playerMaximizedDetails,
      @NonNull RelativeLayout playerMaximizedDuration,
      @NonNull ProgressBar playerMaximizedDurationProgressBar,
      @NonNull TextView playerMaximizedDurationProgressElapsedText,
      @NonNull TextView playerMaximizedDurationProgressRemainingText,
      @NonNull SeekBar playerMaximizedDurationSeekBar,
      @NonNull AppCompatImageView playerMaximizedForward,
      @NonNull ConstraintLayout playerMaximizedLyrics, @NonNull TextView playerMaximizedLyricsText,
      @NonNull AppCompatImageView playerMaximizedMixer,
      @NonNull AppCompatImageView playerMaximizedMixerPlaying,
      @NonNull AppCompatImageView playerMaximizedPlayPause,
      @NonNull TextView playerMaximizedPositionText,
      @NonNull ProgressBar playerMaximizedProgressBar,
      @NonNull AppCompatImageView playerMaximizedSkip,
      @NonNull ConstraintLayout playerMaximizedSubscribeBanner,
      @NonNull CardView playerMaximizedSubscribeButton,
      @NonNull TextView playerMaximizedSubscribedButtonText,
      @NonNull TextView playerMaximizedSubtitleText, @NonNull ImageView playerMaximizedThumbnail,
      @NonNull CardView playerMaximizedThumbnailBackground,
      @NonNull TextView playerMaximizedTitle, @NonNull TextView playerMaximizedTitleText,
      @NonNull ImageView playerMinimizeChevron, @NonNull ConstraintLayout playerMinimized,
      @NonNull TextView playerMinimizedDetailsText,
      @NonNull AppCompatImageView playerMinimizedMixer,
      @NonNull AppCompatImageView playerMinimizedPlayPause,
      @NonNull ProgressBar playerMinimizedProgressBar,
      @NonNull AppCompatImageView playerMinimizedSkip, @NonNull TextView playerMinimizedSourceText,
      @NonNull LinearLayout playerMinimizedText, @NonNull ImageView playerMinimizedThumbnail,
      @NonNull CardView playerMinimizedThumbnailBackground,
      @NonNull RelativeLayout playerMinimizedThumbnailLayout,
      @NonNull ProgressBar progressLikeTrack, @NonNull ProgressBar progressUnlikeTrack,
      @NonNull RelativeLayout rootLayout,
      @NonNull AppCompatImageView testPlayerMaximizedDiscoverArtist,
      @NonNull CardView viewSubscribeActionButton, @NonNull TextView viewSubscribeTitle) {
    // Assignments only: no null or type checks happen here, and the non-null promise rests
    // entirely on bind.
    this.rootView = rootView;
    this.btnOpenAnalyticsPopup = btnOpenAnalyticsPopup;
    this.consArtist = consArtist;
    this.icLikeTrack = icLikeTrack;
    this.icOverflowMenu = icOverflowMenu;
    this.icUnlikeTrack = icUnlikeTrack;
    this.imgDiscovrArtist = imgDiscovrArtist;
    this.player = player;
    this.playerAdBreakBackgroundColorView = playerAdBreakBackgroundColorView;
    this.playerBookmarkedIcon = playerBookmarkedIcon;
    this.playerDiscovrTrackLikeDislike = playerDiscovrTrackLikeDislike;
    this.playerMaximized = playerMaximized;
    this.playerMaximizedAlbumText = playerMaximizedAlbumText;
    this.playerMaximizedBack = playerMaximizedBack;
    this.playerMaximizedBannerLayout = playerMaximizedBannerLayout;
    this.playerMaximizedContent = playerMaximizedContent;
    this.playerMaximizedControls = playerMaximizedControls;
    this.playerMaximizedDebugLowerText = playerMaximizedDebugLowerText;
    this.playerMaximizedDebugUpperText = playerMaximizedDebugUpperText;
    this.playerMaximizedDetails = playerMaximizedDetails;
    this.playerMaximizedDuration = playerMaximizedDuration;
    this.playerMaximizedDurationProgressBar = playerMaximizedDurationProgressBar;
    this.playerMaximizedDurationProgressElapsedText = playerMaximizedDurationProgressElapsedText;
    this.playerMaximizedDurationProgressRemainingText = playerMaximizedDurationProgressRemainingText;
    this.playerMaximizedDurationSeekBar = playerMaximizedDurationSeekBar;
    this.playerMaximizedForward = playerMaximizedForward;
    this.playerMaximizedLyrics = playerMaximizedLyrics;
    this.playerMaximizedLyricsText = playerMaximizedLyricsText;
    this.playerMaximizedMixer = playerMaximizedMixer;
    this.playerMaximizedMixerPlaying = playerMaximizedMixerPlaying;
    this.playerMaximizedPlayPause = playerMaximizedPlayPause;
    this.playerMaximizedPositionText = playerMaximizedPositionText;
    this.playerMaximizedProgressBar = playerMaximizedProgressBar;
    this.playerMaximizedSkip = playerMaximizedSkip;
    this.playerMaximizedSubscribeBanner = playerMaximizedSubscribeBanner;
    this.playerMaximizedSubscribeButton = playerMaximizedSubscribeButton;
    this.playerMaximizedSubscribedButtonText = playerMaximizedSubscribedButtonText;
    this.playerMaximizedSubtitleText = playerMaximizedSubtitleText;
    this.playerMaximizedThumbnail = playerMaximizedThumbnail;
    this.playerMaximizedThumbnailBackground = playerMaximizedThumbnailBackground;
    this.playerMaximizedTitle = playerMaximizedTitle;
    this.playerMaximizedTitleText = playerMaximizedTitleText;
    this.playerMinimizeChevron = playerMinimizeChevron;
    this.playerMinimized = playerMinimized;
    this.playerMinimizedDetailsText = playerMinimizedDetailsText;
    this.playerMinimizedMixer = playerMinimizedMixer;
    this.playerMinimizedPlayPause = playerMinimizedPlayPause;
    this.playerMinimizedProgressBar = playerMinimizedProgressBar;
    this.playerMinimizedSkip = playerMinimizedSkip;
    this.playerMinimizedSourceText = playerMinimizedSourceText;
    this.playerMinimizedText = playerMinimizedText;
    this.playerMinimizedThumbnail = playerMinimizedThumbnail;
    this.playerMinimizedThumbnailBackground = playerMinimizedThumbnailBackground;
    this.playerMinimizedThumbnailLayout = playerMinimizedThumbnailLayout;
    this.progressLikeTrack = progressLikeTrack;
    this.progressUnlikeTrack = progressUnlikeTrack;
    this.rootLayout = rootLayout;
    this.testPlayerMaximizedDiscoverArtist = testPlayerMaximizedDiscoverArtist;
    this.viewSubscribeActionButton = viewSubscribeActionButton;
    this.viewSubscribeTitle = viewSubscribeTitle;
  }

  /**
   * Needs no lookup because the root was cast once in bind; a narrower return type than the
   * interface's View is allowed as a covariant override.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the root's
   * layout attributes that depend on a parent are not applied; the caller adds the root to a
   * container later.
   */
  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true. With parent given and
   * attachToParent false, parent is used only to build the root's layout params and the root stays
   * detached.
   */
  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. With attach set it would return parent rather
    // than the inflated view, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    // Attaching here instead of in the inflater keeps root pointing at the inflated layout, so the
    // binding's root is the fragment_player view in both cases.
    if (attachToParent) {
      // With attachToParent true and parent null this line throws a NullPointerException before
      // any lookup runs.
      parent.addView(root);
    }
    // Binding after attaching means a failed lookup leaves the inflated root already added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout, not only one from inflate. rootView must
   * be a RelativeLayout or the casts below throw; each lookup returns a typed local whose
   * assignment is checked against the declared class.
   */
  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Each step sets id before looking it up, so after any break id names exactly the lookup that
    // failed; the code after the block uses it only on that path.
    missingId: {
      // Checks run in declaration order and stop at the first failure. If both consArtist and
      // player were absent, only consArtist's id reaches the message.
      id = R.id.btnOpenAnalyticsPopup;
      // ViewBindings.findChildViewById searches the views below the root for this id and returns
      // null when none matches; nothing is thrown here for a missing id.
      View btnOpenAnalyticsPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenAnalyticsPopup == null) {
        // Leaves the labeled block at once, skipping every later lookup and the constructor call.
        break missingId;
      }

      id = R.id.consArtist;
      ConstraintLayout consArtist = ViewBindings.findChildViewById(rootView, id);
      if (consArtist == null) {
        break missingId;
      }

      // Resource ids keep their layout spelling (ic_like_track) while the local and field use the
      // camel-case form; renaming an id in the layout changes the R.id constant this line needs.
      id = R.id.ic_like_track;
      ImageView icLikeTrack = ViewBindings.findChildViewById(rootView, id);
      if (icLikeTrack == null) {
        break missingId;
      }

      id = R.id.ic_overflow_menu;
      ImageView icOverflowMenu = ViewBindings.findChildViewById(rootView, id);
      if (icOverflowMenu == null) {
        break missingId;
      }

      id = R.id.ic_unlike_track;
      ImageView icUnlikeTrack = ViewBindings.findChildViewById(rootView, id);
      if (icUnlikeTrack == null) {
        break missingId;
      }

      id = R.id.imgDiscovrArtist;
      ImageView imgDiscovrArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscovrArtist == null) {
        break missingId;
      }

      id = R.id.player;
      // Assigning the lookup result to a CardView local inserts a runtime cast, so a view of
      // another class under R.id.player fails here with a ClassCastException instead of breaking
      // out.
      CardView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.player_ad_break_background_color_view;
      // Declared as View, so unlike most lookups no cast check applies; only presence is enforced.
      View playerAdBreakBackgroundColorView = ViewBindings.findChildViewById(rootView, id);
      if (playerAdBreakBackgroundColorView == null) {
        break missingId;
      }

      id = R.id.player_bookmarked_icon;
      AppCompatImageView playerBookmarkedIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerBookmarkedIcon == null) {
        break missingId;
      }

      id = R.id.player_discovr_track_like_dislike;
      ConstraintLayout playerDiscovrTrackLikeDislike = ViewBindings.findChildViewById(rootView, id);
      if (playerDiscovrTrackLikeDislike == null) {
        break missingId;
      }

      id = R.id.player_maximized;
      // The maximized and minimized containers are checked in the same pass, so a layout missing
      // either one fails bind.
      ConstraintLayout playerMaximized = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximized == null) {
        break missingId;
      }

      id = R.id.player_maximized_album_text;
      TextView playerMaximizedAlbumText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedAlbumText == null) {
        break missingId;
      }

      id = R.id.player_maximized_back;
      AppCompatImageView playerMaximizedBack = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedBack == null) {
        break missingId;
      }

      id = R.id.player_maximized_banner_layout;
      ConstraintLayout playerMaximizedBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedBannerLayout == null) {
        break missingId;
      }

      id = R.id.player_maximized_content;
      RelativeLayout playerMaximizedContent = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedContent == null) {
        break missingId;
      }

      id = R.id.player_maximized_controls;
      LinearLayout playerMaximizedControls = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedControls == null) {
        break missingId;
      }

      id = R.id.player_maximized_debug_lower_text;
      TextView playerMaximizedDebugLowerText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDebugLowerText == null) {
        break missingId;
      }

      id = R.id.player_maximized_debug_upper_text;
      TextView playerMaximizedDebugUpperText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDebugUpperText == null) {
        break missingId;
      }

      id = R.id.player_maximized_details;
      TextView playerMaximizedDetails = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDetails == null) {
        break missingId;
      }

      id = R.id.player_maximized_duration;
      RelativeLayout playerMaximizedDuration = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDuration == null) {
        break missingId;
      }

      id = R.id.player_maximized_duration_progress_bar;
      // Two ProgressBars and a SeekBar are bound for the maximized duration area; each is checked
      // separately, so a missing seek bar is still reported after the progress bar passes.
      ProgressBar playerMaximizedDurationProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDurationProgressBar == null) {
        break missingId;
      }

      id = R.id.player_maximized_duration_progress_elapsed_text;
      TextView playerMaximizedDurationProgressElapsedText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDurationProgressElapsedText == null) {
        break missingId;
      }

      id = R.id.player_maximized_duration_progress_remaining_text;
      TextView playerMaximizedDurationProgressRemainingText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDurationProgressRemainingText == null) {
        break missingId;
      }

      id = R.id.player_maximized_duration_seek_bar;
      // SeekBar is a ProgressBar subclass, so a plain ProgressBar under this id passes the null
      // check but fails the SeekBar cast.
      SeekBar playerMaximizedDurationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedDurationSeekBar == null) {
        break missingId;
      }

      id = R.id.player_maximized_forward;
      AppCompatImageView playerMaximizedForward = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedForward == null) {
        break missingId;
      }

      id = R.id.player_maximized_lyrics;
      ConstraintLayout playerMaximizedLyrics = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedLyrics == null) {
        break missingId;
      }

      id = R.id.player_maximized_lyrics_text;
      TextView playerMaximizedLyricsText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedLyricsText == null) {
        break missingId;
      }

      id = R.id.player_maximized_mixer;
      AppCompatImageView playerMaximizedMixer = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedMixer == null) {
        break missingId;
      }

      id = R.id.player_maximized_mixer_playing;
      AppCompatImageView playerMaximizedMixerPlaying = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedMixerPlaying == null) {
        break missingId;
      }

      id = R.id.player_maximized_play_pause;
      AppCompatImageView playerMaximizedPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedPlayPause == null) {
        break missingId;
      }

      id = R.id.player_maximized_position_text;
      TextView playerMaximizedPositionText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedPositionText == null) {
        break missingId;
      }

      // This id's name mixes underscores and camel case, and the R.id constant must match it
      // exactly as written.
      id = R.id.player_maximized_progressBar;
      ProgressBar playerMaximizedProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedProgressBar == null) {
        break missingId;
      }

      id = R.id.player_maximized_skip;
      AppCompatImageView playerMaximizedSkip = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedSkip == null) {
        break missingId;
      }

      id = R.id.player_maximized_subscribe_banner;
      ConstraintLayout playerMaximizedSubscribeBanner = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedSubscribeBanner == null) {
        break missingId;
      }

      id = R.id.player_maximized_subscribe_button;
      CardView playerMaximizedSubscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedSubscribeButton == null) {
        break missingId;
      }

      id = R.id.player_maximized_subscribed_button_text;
      TextView playerMaximizedSubscribedButtonText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedSubscribedButtonText == null) {
        break missingId;
      }

      id = R.id.player_maximized_subtitle_text;
      TextView playerMaximizedSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedSubtitleText == null) {
        break missingId;
      }

      id = R.id.player_maximized_thumbnail;
      ImageView playerMaximizedThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedThumbnail == null) {
        break missingId;
      }

      id = R.id.player_maximized_thumbnail_background;
      CardView playerMaximizedThumbnailBackground = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedThumbnailBackground == null) {
        break missingId;
      }

      id = R.id.player_maximized_title;
      TextView playerMaximizedTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedTitle == null) {
        break missingId;
      }

      id = R.id.player_maximized_title_text;
      TextView playerMaximizedTitleText = ViewBindings.findChildViewById(rootView, id);
      if (playerMaximizedTitleText == null) {
        break missingId;
      }

      id = R.id.player_minimize_chevron;
      // Unlike the neighbouring player_minimized ids, this one is player_minimize_chevron; the
      // constant has to match that spelling.
      ImageView playerMinimizeChevron = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizeChevron == null) {
        break missingId;
      }

      id = R.id.player_minimized;
      ConstraintLayout playerMinimized = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimized == null) {
        break missingId;
      }

      id = R.id.player_minimized_details_text;
      TextView playerMinimizedDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedDetailsText == null) {
        break missingId;
      }

      id = R.id.player_minimized_mixer;
      AppCompatImageView playerMinimizedMixer = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedMixer == null) {
        break missingId;
      }

      id = R.id.player_minimized_play_pause;
      AppCompatImageView playerMinimizedPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedPlayPause == null) {
        break missingId;
      }

      // Same mixed naming as player_maximized_progressBar, here for the minimized progress bar.
      id = R.id.player_minimized_progressBar;
      ProgressBar playerMinimizedProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedProgressBar == null) {
        break missingId;
      }

      id = R.id.player_minimized_skip;
      AppCompatImageView playerMinimizedSkip = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedSkip == null) {
        break missingId;
      }

      id = R.id.player_minimized_source_text;
      TextView playerMinimizedSourceText = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedSourceText == null) {
        break missingId;
      }

      id = R.id.player_minimized_text;
      LinearLayout playerMinimizedText = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedText == null) {
        break missingId;
      }

      id = R.id.player_minimized_thumbnail;
      ImageView playerMinimizedThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedThumbnail == null) {
        break missingId;
      }

      id = R.id.player_minimized_thumbnail_background;
      CardView playerMinimizedThumbnailBackground = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedThumbnailBackground == null) {
        break missingId;
      }

      id = R.id.player_minimized_thumbnail_layout;
      RelativeLayout playerMinimizedThumbnailLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerMinimizedThumbnailLayout == null) {
        break missingId;
      }

      id = R.id.progress_like_track;
      // The like and unlike progress bars are separate required views; either one missing stops
      // bind.
      ProgressBar progressLikeTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressLikeTrack == null) {
        break missingId;
      }

      id = R.id.progress_unlike_track;
      ProgressBar progressUnlikeTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressUnlikeTrack == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a RelativeLayout throws a
      // ClassCastException before the last three ids are checked, and the same cast is repeated
      // when constructing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.test_player_maximized_discover_artist;
      // Bound like every other view: it is required, and its absence fails bind just as a missing
      // player view would.
      AppCompatImageView testPlayerMaximizedDiscoverArtist = ViewBindings.findChildViewById(rootView, id);
      if (testPlayerMaximizedDiscoverArtist == null) {
        break missingId;
      }

      id = R.id.view_subscribe_action_button;
      CardView viewSubscribeActionButton = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscribeActionButton == null) {
        break missingId;
      }

      id = R.id.view_subscribe_title;
      // The last check; reaching the return below means all required ids resolved and every local
      // is non-null.
      TextView viewSubscribeTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscribeTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly, since same-typed views
      // swapped here would still compile.
      return new FragmentPlayerBinding((RelativeLayout) rootView, btnOpenAnalyticsPopup,
          consArtist, icLikeTrack, icOverflowMenu, icUnlikeTrack, imgDiscovrArtist, player,
          playerAdBreakBackgroundColorView, playerBookmarkedIcon, playerDiscovrTrackLikeDislike,
          playerMaximized, playerMaximizedAlbumText, playerMaximizedBack,
          playerMaximizedBannerLayout, playerMaximizedContent, playerMaximizedControls,
          playerMaximizedDebugLowerText, playerMaximizedDebugUpperText, playerMaximizedDetails,
          playerMaximizedDuration, playerMaximizedDurationProgressBar,
          playerMaximizedDurationProgressElapsedText, playerMaximizedDurationProgressRemainingText,
          playerMaximizedDurationSeekBar, playerMaximizedForward, playerMaximizedLyrics,
          playerMaximizedLyricsText, playerMaximizedMixer, playerMaximizedMixerPlaying,
          playerMaximizedPlayPause, playerMaximizedPositionText, playerMaximizedProgressBar,
          playerMaximizedSkip, playerMaximizedSubscribeBanner, playerMaximizedSubscribeButton,
          playerMaximizedSubscribedButtonText, playerMaximizedSubtitleText,
          playerMaximizedThumbnail, playerMaximizedThumbnailBackground, playerMaximizedTitle,
          playerMaximizedTitleText, playerMinimizeChevron, playerMinimized,
          playerMinimizedDetailsText, playerMinimizedMixer, playerMinimizedPlayPause,
          playerMinimizedProgressBar, playerMinimizedSkip, playerMinimizedSourceText,
          playerMinimizedText, playerMinimizedThumbnail, playerMinimizedThumbnailBackground,
          playerMinimizedThumbnailLayout, progressLikeTrack, progressUnlikeTrack, rootLayout,
          testPlayerMaximizedDiscoverArtist, viewSubscribeActionButton, viewSubscribeTitle);
    }
    // Reached only through a break. getResourceName gives the full package:type/entry form, so a
    // missing consArtist yields a name ending in :id/consArtist.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in this exception and no partial binding is ever returned, so callers
    // get a complete object or nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
