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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding for R.layout.activity_recent_discovr_tracks with a LinearLayout root that is also rootContainer.
 */
public final class ActivityRecentDiscovrTracksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final LinearLayout rootContainer;

  @NonNull
  public final RecyclerView tracksRecyclerView;

  private ActivityRecentDiscovrTracksBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView noDataText, @NonNull LinearLayout rootContainer,
      @NonNull RecyclerView tracksRecyclerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.noDataText = noDataText;
    this.rootContainer = rootContainer;
    this.tracksRecyclerView = tracksRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecentDiscovrTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecentDiscovrTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_recent_discovr_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecentDiscovrTracksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.no_data_text;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      // The root carries root_container; findChildViewById never matches the root itself.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.tracks_recycler_view;
      RecyclerView tracksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tracksRecyclerView == null) {
        break missingId;
      }

      return new ActivityRecentDiscovrTracksBinding((LinearLayout) rootView, backButton, noDataText, rootContainer,
          tracksRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
