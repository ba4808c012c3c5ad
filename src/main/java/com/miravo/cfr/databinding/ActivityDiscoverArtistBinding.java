package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding for R.layout.activity_discover_artist with a LinearLayout root that is also
 * rootContainer.
 */
public final class ActivityDiscoverArtistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView browseDiscoverArtist;

  @NonNull
  public final TextView filterAllButton;

  @NonNull
  public final LinearLayout filterButtonsLayout;

  @NonNull
  public final TextView filterFollowingButton;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView tracksRecyclerView;

  private ActivityDiscoverArtistBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView browseDiscoverArtist,
      @NonNull TextView filterAllButton, @NonNull LinearLayout filterButtonsLayout,
      @NonNull TextView filterFollowingButton, @NonNull TextView noDataText,
      @NonNull LinearLayout rootContainer, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView titleText, @NonNull RecyclerView tracksRecyclerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.browseDiscoverArtist = browseDiscoverArtist;
    this.filterAllButton = filterAllButton;
    this.filterButtonsLayout = filterButtonsLayout;
    this.filterFollowingButton = filterFollowingButton;
    this.noDataText = noDataText;
    this.rootContainer = rootContainer;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleText = titleText;
    this.tracksRecyclerView = tracksRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_discover_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscoverArtistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.browse_discover_artist;
      TextView browseDiscoverArtist = ViewBindings.findChildViewById(rootView, id);
      if (browseDiscoverArtist == null) {
        break missingId;
      }

      id = R.id.filter_all_button;
      TextView filterAllButton = ViewBindings.findChildViewById(rootView, id);
      if (filterAllButton == null) {
        break missingId;
      }

      id = R.id.filter_buttons_layout;
      LinearLayout filterButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterButtonsLayout == null) {
        break missingId;
      }

      id = R.id.filter_following_button;
      TextView filterFollowingButton = ViewBindings.findChildViewById(rootView, id);
      if (filterFollowingButton == null) {
        break missingId;
      }

      id = R.id.no_data_text;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      // The root carries root_container; findChildViewById never matches the root itself.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tracks_recycler_view;
      RecyclerView tracksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tracksRecyclerView == null) {
        break missingId;
      }

      return new ActivityDiscoverArtistBinding((LinearLayout) rootView, backButton,
          browseDiscoverArtist, filterAllButton, filterButtonsLayout, filterFollowingButton,
          noDataText, rootContainer, swipeRefreshLayout, titleText, tracksRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
