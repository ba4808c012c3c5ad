/*
 * Gives typed access to the item_music_cast_episode layout. Its LinearLayout root holds a card, a
 * completion icon, date, description and title texts, a progress bar, two inner LinearLayouts, a
 * spacer and an included sub-layout. The two inflate overloads pass into bind, which checks the
 * ten ids in turn and throws, naming the first one missing. The included sub-layout is not exposed
 * as a raw view: it is wrapped in its own ViewAtomBinding, so its children are reached through
 * that nested object.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemMusicCastEpisodeBinding implements ViewBinding {
  /**
   * Top-level LinearLayout of the row, returned by getRoot and never looked up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View episodeSpacer;

  @NonNull
  public final CardView itemEpisodeCardview;

  @NonNull
  public final ImageView itemEpisodeCompleted;

  @NonNull
  public final TextView itemEpisodeDateLength;

  @NonNull
  public final LinearLayout itemEpisodeDateViewed;

  @NonNull
  public final TextView itemEpisodeDescription;

  @NonNull
  public final ProgressBar itemEpisodeProgressBar;

  @NonNull
  public final TextView itemEpisodeTitle;

  /**
   * Nested binding built by bind from the view found under item_episode_title_explicit, rather
   * than that view itself.
   */
  @NonNull
  public final ViewAtomBinding itemEpisodeTitleExplicit;

  @NonNull
  public final LinearLayout itemEpisodeTitleLayout;

  private ItemMusicCastEpisodeBinding(@NonNull LinearLayout rootView, @NonNull View episodeSpacer,
      @NonNull CardView itemEpisodeCardview, @NonNull ImageView itemEpisodeCompleted,
      @NonNull TextView itemEpisodeDateLength, @NonNull LinearLayout itemEpisodeDateViewed,
      @NonNull TextView itemEpisodeDescription, @NonNull ProgressBar itemEpisodeProgressBar,
      @NonNull TextView itemEpisodeTitle, @NonNull ViewAtomBinding itemEpisodeTitleExplicit,
      @NonNull LinearLayout itemEpisodeTitleLayout) {
    this.rootView = rootView;
    this.episodeSpacer = episodeSpacer;
    this.itemEpisodeCardview = itemEpisodeCardview;
    this.itemEpisodeCompleted = itemEpisodeCompleted;
    this.itemEpisodeDateLength = itemEpisodeDateLength;
    this.itemEpisodeDateViewed = itemEpisodeDateViewed;
    this.itemEpisodeDescription = itemEpisodeDescription;
    this.itemEpisodeProgressBar = itemEpisodeProgressBar;
    this.itemEpisodeTitle = itemEpisodeTitle;
    this.itemEpisodeTitleExplicit = itemEpisodeTitleExplicit;
    this.itemEpisodeTitleLayout = itemEpisodeTitleLayout;
  }

  /**
   * Returns the LinearLayout root that every public field lies beneath.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicCastEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, giving a detached root without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicCastEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params; attaching is done below by
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_music_cast_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicCastEpisodeBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips the constructor and goes to the error path. At that
    // point id still holds the id that was just tried. For example, if item_episode_progress_bar
    // is absent, six lookups pass, the seventh sets id to R.id.item_episode_progress_bar and
    // breaks, and the exception names that id.
    missingId: {
      id = R.id.episode_spacer;
      View episodeSpacer = ViewBindings.findChildViewById(rootView, id);
      if (episodeSpacer == null) {
        break missingId;
      }

      id = R.id.item_episode_cardview;
      CardView itemEpisodeCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeCardview == null) {
        break missingId;
      }

      id = R.id.item_episode_completed;
      ImageView itemEpisodeCompleted = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeCompleted == null) {
        break missingId;
      }

      id = R.id.item_episode_date_length;
      TextView itemEpisodeDateLength = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeDateLength == null) {
        break missingId;
      }

      id = R.id.item_episode_date_viewed;
      LinearLayout itemEpisodeDateViewed = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeDateViewed == null) {
        break missingId;
      }

      id = R.id.item_episode_description;
      TextView itemEpisodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeDescription == null) {
        break missingId;
      }

      id = R.id.item_episode_progress_bar;
      ProgressBar itemEpisodeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeProgressBar == null) {
        break missingId;
      }

      id = R.id.item_episode_title;
      TextView itemEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.item_episode_title_explicit;
      // Looked up as a plain View because only its own root is needed here; its inner views are
      // resolved by the nested binding.
      View itemEpisodeTitleExplicit = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeTitleExplicit == null) {
        break missingId;
      }
      // Runs only after the null check, so ViewAtomBinding.bind receives a non-null view. Its
      // result, not the raw view, goes into the constructor. If item_episode_title_layout is
      // missing afterwards, this nested binding is discarded when the block breaks.
      ViewAtomBinding binditemEpisodeTitleExplicit = ViewAtomBinding.bind(itemEpisodeTitleExplicit);

      id = R.id.item_episode_title_layout;
      LinearLayout itemEpisodeTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemEpisodeTitleLayout == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the cast requires the passed view to be a
      // LinearLayout, else a ClassCastException is thrown.
      return new ItemMusicCastEpisodeBinding((LinearLayout) rootView, episodeSpacer,
          itemEpisodeCardview, itemEpisodeCompleted, itemEpisodeDateLength, itemEpisodeDateViewed,
          itemEpisodeDescription, itemEpisodeProgressBar, itemEpisodeTitle,
          binditemEpisodeTitleExplicit, itemEpisodeTitleLayout);
    }
    // Maps the last id tried to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
