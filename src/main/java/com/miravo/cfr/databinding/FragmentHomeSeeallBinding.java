/*
 * Wraps the inflated see-all screen layout and exposes typed handles to its toolbar, search bar,
 * result list and no-results views. Both inflate overloads end in bind, which resolves each
 * required id in a fixed order and either builds the binding or throws naming the first view it
 * could not find. The layout's root must be a ConstraintLayout, because bind casts it to one.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentHomeSeeallBinding implements ViewBinding {
  /**
   * Same object that was passed to bind; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the binding returned by ViewSearchBarBinding.bind for the view with id
   * home_seeall_search_bar, not the raw view.
   */
  @NonNull
  public final ViewSearchBarBinding homeSeeallSearchBar;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final RecyclerView viewAllRecyclerview;

  @NonNull
  public final TextView viewallNoResultsHeader;

  @NonNull
  public final ConstraintLayout viewallNoResultsLayout;

  private FragmentHomeSeeallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewSearchBarBinding homeSeeallSearchBar, @NonNull ImageView toolbarBack,
      @NonNull TextView toolbarTitle, @NonNull RecyclerView viewAllRecyclerview,
      @NonNull TextView viewallNoResultsHeader, @NonNull ConstraintLayout viewallNoResultsLayout) {
    this.rootView = rootView;
    this.homeSeeallSearchBar = homeSeeallSearchBar;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
    this.viewAllRecyclerview = viewAllRecyclerview;
    this.viewallNoResultsHeader = viewallNoResultsHeader;
    this.viewallNoResultsLayout = viewallNoResultsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeSeeallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout_* attributes get no parent to
    // build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeSeeallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the call returns the layout root rather than
    // the parent, and bind receives that root; attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home_seeall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeSeeallBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first required view that was not found.
    int id;
    // Lookups run in the order written, so with both toolbar_title and view_all_recyclerview
    // absent the exception names toolbar_title.
    missingId: {
      id = R.id.home_seeall_search_bar;
      View homeSeeallSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (homeSeeallSearchBar == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so anything it throws comes before any
      // later missing-id check.
      ViewSearchBarBinding binding_homeSeeallSearchBar = ViewSearchBarBinding.bind(homeSeeallSearchBar);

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

      id = R.id.view_all_recyclerview;
      RecyclerView viewAllRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (viewAllRecyclerview == null) {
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

      // Reached only when all six lookups succeeded.
      return new FragmentHomeSeeallBinding((ConstraintLayout) rootView, binding_homeSeeallSearchBar,
          toolbarBack, toolbarTitle, viewAllRecyclerview, viewallNoResultsHeader,
          viewallNoResultsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
