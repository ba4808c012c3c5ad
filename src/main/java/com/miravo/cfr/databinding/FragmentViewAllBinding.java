/*
 * Binds the fragment_view_all layout, a ConstraintLayout root with six plain child views and three
 * included sub-layouts. bind looks up each child by id in a fixed order. For the included ones
 * (toolbar, viewall_letusknow_bttn, viewall_search_bar) it passes the found view on to the
 * matching binding class's own bind, so this binding holds nested bindings instead of raw views.
 * inflate builds the tree from the layout resource and delegates to bind, and any missing id ends
 * in a NullPointerException naming it.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentViewAllBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * container is the same object as the root, not a separate child, so container and getRoot()
   * return one view.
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
  public final ToolbarBinding toolbar;

  @NonNull
  public final ViewDefaultFilledButtonBinding viewallLetusknowBttn;

  @NonNull
  public final TextView viewallNoResultsHeader;

  @NonNull
  public final ConstraintLayout viewallNoResultsLayout;

  @NonNull
  public final TextView viewallNoResultsMessage;

  @NonNull
  public final ViewSearchBarBinding viewallSearchBar;

  private FragmentViewAllBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView podcastNoResultsCopy,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView searchStationRecyclerview,
      @NonNull ToolbarBinding toolbar, @NonNull ViewDefaultFilledButtonBinding viewallLetusknowBttn,
      @NonNull TextView viewallNoResultsHeader, @NonNull ConstraintLayout viewallNoResultsLayout,
      @NonNull TextView viewallNoResultsMessage, @NonNull ViewSearchBarBinding viewallSearchBar) {
    this.rootView = rootView;
    this.container = container;
    this.podcastNoResultsCopy = podcastNoResultsCopy;
    this.progressBar = progressBar;
    this.searchStationRecyclerview = searchStationRecyclerview;
    this.toolbar = toolbar;
    this.viewallLetusknowBttn = viewallLetusknowBttn;
    this.viewallNoResultsHeader = viewallNoResultsHeader;
    this.viewallNoResultsLayout = viewallNoResultsLayout;
    this.viewallNoResultsMessage = viewallNoResultsMessage;
    this.viewallSearchBar = viewallSearchBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters and attachment is a separate step;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_view_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewAllBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error below can name the missing view.
    int id;
    missingId: {
      // container needs no lookup or null check because it is the root cast to ConstraintLayout,
      // so a root of another type throws ClassCastException before any child is searched.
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

      id = R.id.toolbar;
      // The include is found as a plain View because its type belongs to the included layout; only
      // its presence is checked here.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind runs at once, before later ids are checked, so any exception it throws for
      // the included layout propagates in place of this method's missing-id message and later
      // children are never looked up.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.viewall_letusknow_bttn;
      View viewallLetusknowBttn = ViewBindings.findChildViewById(rootView, id);
      if (viewallLetusknowBttn == null) {
        break missingId;
      }
      ViewDefaultFilledButtonBinding binding_viewallLetusknowBttn = ViewDefaultFilledButtonBinding.bind(viewallLetusknowBttn);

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

      id = R.id.viewall_no_results_message;
      TextView viewallNoResultsMessage = ViewBindings.findChildViewById(rootView, id);
      if (viewallNoResultsMessage == null) {
        break missingId;
      }

      id = R.id.viewall_search_bar;
      // For example, if viewall_no_results_message is present but viewall_search_bar is not, id
      // still holds viewall_search_bar's id when the break happens, and that is the name reported.
      View viewallSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (viewallSearchBar == null) {
        break missingId;
      }
      ViewSearchBarBinding binding_viewallSearchBar = ViewSearchBarBinding.bind(viewallSearchBar);

      // The root is cast again here and stored both as rootView and, through container, as a
      // second field.
      return new FragmentViewAllBinding((ConstraintLayout) rootView, container, podcastNoResultsCopy,
          progressBar, searchStationRecyclerview, binding_toolbar, binding_viewallLetusknowBttn,
          viewallNoResultsHeader, viewallNoResultsLayout, viewallNoResultsMessage,
          binding_viewallSearchBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
