/*
 * Holds typed references to the seventeen child views of the fragment_podcast_episode layout under
 * a ConstraintLayout root, including a WebView, a LinearLayout and a CardView alongside text and
 * image views. The inflate overloads inflate R.layout.fragment_podcast_episode and pass the root
 * to bind. bind checks every id in a fixed order and, only if all are present, calls the private
 * constructor with them. The first absent id stops bind with a NullPointerException naming that
 * id's resource, so a binding never exists with a null view.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

public final class FragmentPodcastEpisodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Shares the back_chevron id with the podcast layout, but the lookup is confined to this
   * binding's root, so it refers to the chevron in this tree only.
   */
  @NonNull
  public final ImageView backChevron;

  @NonNull
  public final TextView podcastEpisodeAuthor;

  @NonNull
  public final ImageView podcastEpisodeBookmarkImg;

  @NonNull
  public final ImageView podcastEpisodeChecked;

  @NonNull
  public final TextView podcastEpisodeDate;

  @NonNull
  public final TextView podcastEpisodeDescription;

  @NonNull
  public final CardView podcastEpisodeImageCardview;

  @NonNull
  public final ImageView podcastEpisodeImageview;

  @NonNull
  public final ImageView podcastEpisodeMore;

  @NonNull
  public final ImageView podcastEpisodePlayButton;

  /**
   * Bound as a LinearLayout, so the view under podcast_episode_played must be a LinearLayout or
   * subclass.
   */
  @NonNull
  public final LinearLayout podcastEpisodePlayed;

  @NonNull
  public final TextView podcastEpisodeTime;

  @NonNull
  public final ImageView podcastEpisodeTimeIcon;

  @NonNull
  public final TextView podcastEpisodeTitle;

  /**
   * The WebView is only located here; this code loads no content into it and sets none of its
   * settings.
   */
  @NonNull
  public final WebView podcastEpisodeWebviewDescription;

  @NonNull
  public final TextView podcastPipeline;

  @NonNull
  public final TextView podcastPlayedText;

  /**
   * Seventeen views plus the root; bind passes them positionally, and many share the types
   * ImageView or TextView, so a reordered argument would compile and bind views to the wrong
   * fields.
   */
  private FragmentPodcastEpisodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backChevron, @NonNull TextView podcastEpisodeAuthor,
      @NonNull ImageView podcastEpisodeBookmarkImg, @NonNull ImageView podcastEpisodeChecked,
      @NonNull TextView podcastEpisodeDate, @NonNull TextView podcastEpisodeDescription,
      @NonNull CardView podcastEpisodeImageCardview, @NonNull ImageView podcastEpisodeImageview,
      @NonNull ImageView podcastEpisodeMore, @NonNull ImageView podcastEpisodePlayButton,
      @NonNull LinearLayout podcastEpisodePlayed, @NonNull TextView podcastEpisodeTime,
      @NonNull ImageView podcastEpisodeTimeIcon, @NonNull TextView podcastEpisodeTitle,
      @NonNull WebView podcastEpisodeWebviewDescription, @NonNull TextView podcastPipeline,
      @NonNull TextView podcastPlayedText) {
    this.rootView = rootView;
    this.backChevron = backChevron;
    this.podcastEpisodeAuthor = podcastEpisodeAuthor;
    this.podcastEpisodeBookmarkImg = podcastEpisodeBookmarkImg;
    this.podcastEpisodeChecked = podcastEpisodeChecked;
    this.podcastEpisodeDate = podcastEpisodeDate;
    this.podcastEpisodeDescription = podcastEpisodeDescription;
    this.podcastEpisodeImageCardview = podcastEpisodeImageCardview;
    this.podcastEpisodeImageview = podcastEpisodeImageview;
    this.podcastEpisodeMore = podcastEpisodeMore;
    this.podcastEpisodePlayButton = podcastEpisodePlayButton;
    this.podcastEpisodePlayed = podcastEpisodePlayed;
    this.podcastEpisodeTime = podcastEpisodeTime;
    this.podcastEpisodeTimeIcon = podcastEpisodeTimeIcon;
    this.podcastEpisodeTitle = podcastEpisodeTitle;
    this.podcastEpisodeWebviewDescription = podcastEpisodeWebviewDescription;
    this.podcastPipeline = podcastPipeline;
    this.podcastPlayedText = podcastPlayedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the inflater returns the layout root; if it returned parent,
    // bind's cast and lookups would target the container instead.
    View root = inflater.inflate(R.layout.fragment_podcast_episode, parent, false);
    // Attachment is done here by addView after inflation, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastEpisodeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so its resource name can be reported.
    int id;
    // Because id is overwritten before each lookup, a tree missing both podcast_episode_date and
    // podcast_pipeline reports only podcast_episode_date, the earlier one in this sequence.
    missingId: {
      id = R.id.back_chevron;
      // The generic lookup is cast to ImageView at this assignment, so a wrong view type fails
      // immediately with ClassCastException rather than as a missing view.
      ImageView backChevron = ViewBindings.findChildViewById(rootView, id);
      if (backChevron == null) {
        break missingId;
      }

      id = R.id.podcast_episode_author;
      TextView podcastEpisodeAuthor = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeAuthor == null) {
        break missingId;
      }

      id = R.id.podcast_episode_bookmark_img;
      ImageView podcastEpisodeBookmarkImg = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeBookmarkImg == null) {
        break missingId;
      }

      id = R.id.podcast_episode_checked;
      ImageView podcastEpisodeChecked = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeChecked == null) {
        break missingId;
      }

      id = R.id.podcast_episode_date;
      TextView podcastEpisodeDate = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeDate == null) {
        break missingId;
      }

      id = R.id.podcast_episode_description;
      TextView podcastEpisodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeDescription == null) {
        break missingId;
      }

      id = R.id.podcast_episode_image_cardview;
      CardView podcastEpisodeImageCardview = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeImageCardview == null) {
        break missingId;
      }

      id = R.id.podcast_episode_imageview;
      ImageView podcastEpisodeImageview = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeImageview == null) {
        break missingId;
      }

      id = R.id.podcast_episode_more;
      ImageView podcastEpisodeMore = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeMore == null) {
        break missingId;
      }

      id = R.id.podcast_episode_play_button;
      ImageView podcastEpisodePlayButton = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodePlayButton == null) {
        break missingId;
      }

      id = R.id.podcast_episode_played;
      LinearLayout podcastEpisodePlayed = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodePlayed == null) {
        break missingId;
      }

      id = R.id.podcast_episode_time;
      TextView podcastEpisodeTime = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeTime == null) {
        break missingId;
      }

      id = R.id.podcast_episode_time_icon;
      ImageView podcastEpisodeTimeIcon = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeTimeIcon == null) {
        break missingId;
      }

      id = R.id.podcast_episode_title;
      TextView podcastEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.podcast_episode_webview_description;
      // A missing WebView stops bind like any other view; no lookup is optional here.
      WebView podcastEpisodeWebviewDescription = ViewBindings.findChildViewById(rootView, id);
      if (podcastEpisodeWebviewDescription == null) {
        break missingId;
      }

      id = R.id.podcast_pipeline;
      TextView podcastPipeline = ViewBindings.findChildViewById(rootView, id);
      if (podcastPipeline == null) {
        break missingId;
      }

      // Last lookup; passing this check means all seventeen views exist under rootView.
      id = R.id.podcast_played_text;
      TextView podcastPlayedText = ViewBindings.findChildViewById(rootView, id);
      if (podcastPlayedText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups, so a wrong root type
      // surfaces as ClassCastException instead of the missing-view error.
      return new FragmentPodcastEpisodeBinding((ConstraintLayout) rootView, backChevron,
          podcastEpisodeAuthor, podcastEpisodeBookmarkImg, podcastEpisodeChecked,
          podcastEpisodeDate, podcastEpisodeDescription, podcastEpisodeImageCardview,
          podcastEpisodeImageview, podcastEpisodeMore, podcastEpisodePlayButton,
          podcastEpisodePlayed, podcastEpisodeTime, podcastEpisodeTimeIcon, podcastEpisodeTitle,
          podcastEpisodeWebviewDescription, podcastPipeline, podcastPlayedText);
    }
    // Turns the integer id into its package:type/entry name so the error states which view the
    // inflated layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is raised at bind time, so a missing view is reported before any caller reads
    // a field as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
