/*
 * Gives typed access to the song options sheet defined by bottom_sheet_song_options. It holds
 * album art inside a CardView, title and artist text, a follow-artist icon and label, and eight
 * option rows held as LinearLayouts. inflate creates the tree and forwards its root to bind. bind
 * resolves fourteen ids in a fixed order and constructs the binding only if every lookup succeeds.
 * The class sets no listeners or text of its own; it only keeps the references for the code that
 * holds it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class BottomSheetSongOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFollowArtist;

  /**
   * Each option is exposed as its containing LinearLayout rather than as a text or image view, so
   * handlers and visibility apply to the row as a whole.
   */
  @NonNull
  public final LinearLayout optionDislikeSong;

  @NonNull
  public final LinearLayout optionFollowArtist;

  @NonNull
  public final LinearLayout optionLikeSong;

  @NonNull
  public final LinearLayout optionRemoveDisliked;

  @NonNull
  public final LinearLayout optionRemoveLiked;

  @NonNull
  public final LinearLayout optionViewArtist;

  @NonNull
  public final LinearLayout optionViewLikedSongs;

  @NonNull
  public final LinearLayout optionViewRecentSongs;

  @NonNull
  public final ImageView songAlbumArt;

  /**
   * Held as a CardView, so card-specific properties can be set on it without a cast.
   */
  @NonNull
  public final CardView songAlbumArtBackground;

  @NonNull
  public final TextView songArtist;

  @NonNull
  public final TextView songTitle;

  @NonNull
  public final TextView tvFollowArtist;

  /**
   * The constructor is private, and bind calls it with arguments in field order. Adding a view
   * therefore means changing the fields, this signature and the call in bind together.
   */
  private BottomSheetSongOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivFollowArtist, @NonNull LinearLayout optionDislikeSong,
      @NonNull LinearLayout optionFollowArtist, @NonNull LinearLayout optionLikeSong,
      @NonNull LinearLayout optionRemoveDisliked, @NonNull LinearLayout optionRemoveLiked,
      @NonNull LinearLayout optionViewArtist, @NonNull LinearLayout optionViewLikedSongs,
      @NonNull LinearLayout optionViewRecentSongs, @NonNull ImageView songAlbumArt,
      @NonNull CardView songAlbumArtBackground, @NonNull TextView songArtist,
      @NonNull TextView songTitle, @NonNull TextView tvFollowArtist) {
    this.rootView = rootView;
    this.ivFollowArtist = ivFollowArtist;
    this.optionDislikeSong = optionDislikeSong;
    this.optionFollowArtist = optionFollowArtist;
    this.optionLikeSong = optionLikeSong;
    this.optionRemoveDisliked = optionRemoveDisliked;
    this.optionRemoveLiked = optionRemoveLiked;
    this.optionViewArtist = optionViewArtist;
    this.optionViewLikedSongs = optionViewLikedSongs;
    this.optionViewRecentSongs = optionViewRecentSongs;
    this.songAlbumArt = songAlbumArt;
    this.songAlbumArtBackground = songAlbumArtBackground;
    this.songArtist = songArtist;
    this.songTitle = songTitle;
    this.tvFollowArtist = tvFollowArtist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSongOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // The sheet is inflated unattached. The caller owns placing getRoot() into its container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSongOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's LinearLayout root is what bind receives.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_song_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSongOptionsBinding bind(@NonNull View rootView) {
    int id;
    // The fourteen lookups run alphabetically by id, and the first null exits with id naming that
    // view. With two views missing, only the earlier one is reported; for example,
    // option_like_song is reported before song_title.
    missingId: {
      id = R.id.iv_follow_artist;
      ImageView ivFollowArtist = ViewBindings.findChildViewById(rootView, id);
      if (ivFollowArtist == null) {
        break missingId;
      }

      id = R.id.option_dislike_song;
      LinearLayout optionDislikeSong = ViewBindings.findChildViewById(rootView, id);
      if (optionDislikeSong == null) {
        break missingId;
      }

      id = R.id.option_follow_artist;
      LinearLayout optionFollowArtist = ViewBindings.findChildViewById(rootView, id);
      if (optionFollowArtist == null) {
        break missingId;
      }

      id = R.id.option_like_song;
      LinearLayout optionLikeSong = ViewBindings.findChildViewById(rootView, id);
      if (optionLikeSong == null) {
        break missingId;
      }

      id = R.id.option_remove_disliked;
      LinearLayout optionRemoveDisliked = ViewBindings.findChildViewById(rootView, id);
      if (optionRemoveDisliked == null) {
        break missingId;
      }

      id = R.id.option_remove_liked;
      LinearLayout optionRemoveLiked = ViewBindings.findChildViewById(rootView, id);
      if (optionRemoveLiked == null) {
        break missingId;
      }

      id = R.id.option_view_artist;
      LinearLayout optionViewArtist = ViewBindings.findChildViewById(rootView, id);
      if (optionViewArtist == null) {
        break missingId;
      }

      id = R.id.option_view_liked_songs;
      LinearLayout optionViewLikedSongs = ViewBindings.findChildViewById(rootView, id);
      if (optionViewLikedSongs == null) {
        break missingId;
      }

      id = R.id.option_view_recent_songs;
      LinearLayout optionViewRecentSongs = ViewBindings.findChildViewById(rootView, id);
      if (optionViewRecentSongs == null) {
        break missingId;
      }

      id = R.id.song_album_art;
      ImageView songAlbumArt = ViewBindings.findChildViewById(rootView, id);
      if (songAlbumArt == null) {
        break missingId;
      }

      id = R.id.song_album_art_background;
      // If the layout used a non-CardView for this id, the assignment would throw
      // ClassCastException instead of taking the missing-id path.
      CardView songAlbumArtBackground = ViewBindings.findChildViewById(rootView, id);
      if (songAlbumArtBackground == null) {
        break missingId;
      }

      id = R.id.song_artist;
      TextView songArtist = ViewBindings.findChildViewById(rootView, id);
      if (songArtist == null) {
        break missingId;
      }

      id = R.id.song_title;
      TextView songTitle = ViewBindings.findChildViewById(rootView, id);
      if (songTitle == null) {
        break missingId;
      }

      id = R.id.tv_follow_artist;
      TextView tvFollowArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowArtist == null) {
        break missingId;
      }

      // Every argument is non-null at this point. The root cast requires the layout's top view to
      // be a LinearLayout.
      return new BottomSheetSongOptionsBinding((LinearLayout) rootView, ivFollowArtist,
          optionDislikeSong, optionFollowArtist, optionLikeSong, optionRemoveDisliked,
          optionRemoveLiked, optionViewArtist, optionViewLikedSongs, optionViewRecentSongs,
          songAlbumArt, songAlbumArtBackground, songArtist, songTitle, tvFollowArtist);
    }
    // For example, a missing song_title gives "Missing required view with ID:
    // com.miravo.cfr:id/song_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
