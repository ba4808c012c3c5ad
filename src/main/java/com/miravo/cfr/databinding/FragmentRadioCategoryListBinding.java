/*
 * Wraps the fragment_radio_category_list view tree and exposes its toolbar, list, progress bar,
 * no-results views and a nested search-bar binding as typed fields. Both inflate overloads end in
 * bind. bind checks eight ids in order and throws NullPointerException naming the first one not
 * found. The search bar is wrapped by ViewSearchBarBinding, so this object holds that child
 * binding rather than a plain view.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentRadioCategoryListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView: bind fills both from the root cast, so container and
   * getRoot refer to one view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView podcastNoResultsCopy;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView searchStationRecyclerview;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView viewallNoResultsHeader;

  @NonNull
  public final ConstraintLayout viewallNoResultsLayout;

  /**
   * Holds the object that ViewSearchBarBinding.bind returned for the view with id
   * viewall_search_bar, not that view itself.
   */
  @NonNull
  public final ViewSearchBarBinding viewallSearchBar;

  private FragmentRadioCategoryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView podcastNoResultsCopy,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView searchStationRecyclerview,
      @NonNull ImageView toolbarBack, @NonNull TextView toolbarTitle,
      @NonNull TextView viewallNoResultsHeader, @NonNull ConstraintLayout viewallNoResultsLayout,
      @NonNull ViewSearchBarBinding viewallSearchBar) {
    this.rootView = rootView;
    this.container = container;
    this.podcastNoResultsCopy = podcastNoResultsCopy;
    this.progressBar = progressBar;
    this.searchStationRecyclerview = searchStationRecyclerview;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
    this.viewallNoResultsHeader = viewallNoResultsHeader;
    this.viewallNoResultsLayout = viewallNoResultsLayout;
    this.viewallSearchBar = viewallSearchBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioCategoryListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are not applied and the tree is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioCategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here is fixed; attachment happens through addView only when attachToParent is
    // true. That case needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_radio_category_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioCategoryListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Casts the root before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked, unlike the missing-view path below.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.podcast_no_results_copy;
      TextView podcastNoResultsCopy = ViewBindings.findChildViewById(rootView, id);
      if (podcastNoResultsCopy == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_station_recyclerview;
      RecyclerView searchStationRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchStationRecyclerview == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.viewall_no_results_header;
      TextView viewallNoResultsHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewallNoResultsHeader == null) {
        break missingId;
      }

      id = R.id.viewall_no_results_layout;
      ConstraintLayout viewallNoResultsLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewallNoResultsLayout == null) {
        break missingId;
      }

      // Looked up as a plain View since it is only passed on to ViewSearchBarBinding.bind. Any
      // exception from that call is not caught here and propagates out of this bind.
      id = R.id.viewall_search_bar;
      View viewallSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (viewallSearchBar == null) {
        break missingId;
      }
      ViewSearchBarBinding binding_viewallSearchBar = ViewSearchBarBinding.bind(viewallSearchBar);

      // The root is cast again here; it is the same object already cast as container.
      return new FragmentRadioCategoryListBinding((ConstraintLayout) rootView, container,
          podcastNoResultsCopy, progressBar, searchStationRecyclerview, toolbarBack, toolbarTitle,
          viewallNoResultsHeader, viewallNoResultsLayout, binding_viewallSearchBar);
    }
    // Resolves the failing id to its name, such as com.miravo.cfr:id/toolbar_title, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
