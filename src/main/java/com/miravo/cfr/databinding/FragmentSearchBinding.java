/*
 * Binds the fragment_search layout to typed fields: these include three scope chips in a chip
 * group, static and response lists each with a RecyclerView and title or container, an empty-state
 * block with title, subtitle and button, a RelativeLayout for progress and a separator view. It
 * also holds three included sub-layouts (toolbar, search bar and history panel) as their own
 * bindings. inflate builds the layout and passes its root to bind. bind finds every child by id
 * and wraps the three included views in their bindings. Only then does it call the private
 * constructor.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class FragmentSearchBinding implements ViewBinding {
  /**
   * The root is the view given to bind, cast to ConstraintLayout after every lookup succeeds.
   * getRoot returns it with that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Chip searchAll;

  @NonNull
  public final View searchBarSeparator;

  @NonNull
  public final MaterialButton searchEmptyStateButton;

  @NonNull
  public final LinearLayout searchEmptyStateContainer;

  @NonNull
  public final TextView searchEmptyStateSubtitle;

  @NonNull
  public final TextView searchEmptyStateTitle;

  /**
   * Held as a binding rather than a View. bind found this child by id and wrapped it with
   * ViewSearchHistoryPanelBinding.bind, so callers reach the panel's own children through this
   * object.
   */
  @NonNull
  public final ViewSearchHistoryPanelBinding searchHistoryPanel;

  @NonNull
  public final Chip searchPodcasts;

  @NonNull
  public final RelativeLayout searchProgress;

  @NonNull
  public final Chip searchRadio;

  @NonNull
  public final LinearLayout searchResponseList;

  @NonNull
  public final RecyclerView searchResponseRecyclerview;

  @NonNull
  public final ChipGroup searchScopeGroup;

  @NonNull
  public final NestedScrollView searchScrollContainer;

  /**
   * Built the same way as searchHistoryPanel, from the view with id search_searchbar_layout via
   * ViewSearchBarBinding.bind.
   */
  @NonNull
  public final ViewSearchBarBinding searchSearchbarLayout;

  @NonNull
  public final LinearLayout searchStaticList;

  @NonNull
  public final RecyclerView searchStaticRecyclerview;

  @NonNull
  public final TextView searchStaticTitle;

  /**
   * Built the same way, from the view with id search_toolbar via ToolbarBinding.bind.
   */
  @NonNull
  public final ToolbarBinding searchToolbar;

  /**
   * Private, so only bind creates instances. The argument order in bind's final call must match
   * these parameters exactly: several neighbours share a type (Chip, LinearLayout, RecyclerView,
   * TextView), so a swap would compile and bind the wrong view.
   */
  private FragmentSearchBinding(@NonNull ConstraintLayout rootView, @NonNull Chip searchAll,
      @NonNull View searchBarSeparator, @NonNull MaterialButton searchEmptyStateButton,
      @NonNull LinearLayout searchEmptyStateContainer,
      @NonNull TextView searchEmptyStateSubtitle, @NonNull TextView searchEmptyStateTitle,
      @NonNull ViewSearchHistoryPanelBinding searchHistoryPanel, @NonNull Chip searchPodcasts,
      @NonNull RelativeLayout searchProgress, @NonNull Chip searchRadio,
      @NonNull LinearLayout searchResponseList, @NonNull RecyclerView searchResponseRecyclerview,
      @NonNull ChipGroup searchScopeGroup, @NonNull NestedScrollView searchScrollContainer,
      @NonNull ViewSearchBarBinding searchSearchbarLayout, @NonNull LinearLayout searchStaticList,
      @NonNull RecyclerView searchStaticRecyclerview, @NonNull TextView searchStaticTitle,
      @NonNull ToolbarBinding searchToolbar) {
    this.rootView = rootView;
    this.searchAll = searchAll;
    this.searchBarSeparator = searchBarSeparator;
    this.searchEmptyStateButton = searchEmptyStateButton;
    this.searchEmptyStateContainer = searchEmptyStateContainer;
    this.searchEmptyStateSubtitle = searchEmptyStateSubtitle;
    this.searchEmptyStateTitle = searchEmptyStateTitle;
    this.searchHistoryPanel = searchHistoryPanel;
    this.searchPodcasts = searchPodcasts;
    this.searchProgress = searchProgress;
    this.searchRadio = searchRadio;
    this.searchResponseList = searchResponseList;
    this.searchResponseRecyclerview = searchResponseRecyclerview;
    this.searchScopeGroup = searchScopeGroup;
    this.searchScrollContainer = searchScrollContainer;
    this.searchSearchbarLayout = searchSearchbarLayout;
    this.searchStaticList = searchStaticList;
    this.searchStaticRecyclerview = searchStaticRecyclerview;
    this.searchStaticTitle = searchStaticTitle;
    this.searchToolbar = searchToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are built for the root, so its layout_ attributes wait
    // until a caller adds it with params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the parent only supplies layout params. Attaching
    // happens in addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so a null result breaks out with id naming the first
    // missing view. Lookups follow alphabetical order of the id names. Example: if search_radio is
    // absent, the nine views before it, including the wrapped history panel, are already resolved,
    // and nothing after it is checked.
    missingId: {
      id = R.id.search_all;
      Chip searchAll = ViewBindings.findChildViewById(rootView, id);
      if (searchAll == null) {
        break missingId;
      }

      id = R.id.search_bar_separator;
      View searchBarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (searchBarSeparator == null) {
        break missingId;
      }

      id = R.id.search_empty_state_button;
      MaterialButton searchEmptyStateButton = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyStateButton == null) {
        break missingId;
      }

      id = R.id.search_empty_state_container;
      LinearLayout searchEmptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyStateContainer == null) {
        break missingId;
      }

      id = R.id.search_empty_state_subtitle;
      TextView searchEmptyStateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyStateSubtitle == null) {
        break missingId;
      }

      id = R.id.search_empty_state_title;
      TextView searchEmptyStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyStateTitle == null) {
        break missingId;
      }

      id = R.id.search_history_panel;
      // Looked up as a plain View. Typed access to its content comes from the nested binding built
      // on the next line.
      View searchHistoryPanel = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryPanel == null) {
        break missingId;
      }
      // The nested bind runs immediately, before later ids are checked. Any exception it raises
      // therefore surfaces ahead of a missing view further down this list.
      ViewSearchHistoryPanelBinding binding_searchHistoryPanel = ViewSearchHistoryPanelBinding.bind(searchHistoryPanel);

      id = R.id.search_podcasts;
      Chip searchPodcasts = ViewBindings.findChildViewById(rootView, id);
      if (searchPodcasts == null) {
        break missingId;
      }

      id = R.id.search_progress;
      RelativeLayout searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.search_radio;
      Chip searchRadio = ViewBindings.findChildViewById(rootView, id);
      if (searchRadio == null) {
        break missingId;
      }

      id = R.id.search_response_list;
      LinearLayout searchResponseList = ViewBindings.findChildViewById(rootView, id);
      if (searchResponseList == null) {
        break missingId;
      }

      id = R.id.search_response_recyclerview;
      RecyclerView searchResponseRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchResponseRecyclerview == null) {
        break missingId;
      }

      id = R.id.search_scope_group;
      ChipGroup searchScopeGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchScopeGroup == null) {
        break missingId;
      }

      id = R.id.search_scroll_container;
      NestedScrollView searchScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchScrollContainer == null) {
        break missingId;
      }

      id = R.id.search_searchbar_layout;
      // Same pattern as the history panel: a plain View lookup, then a nested binding stored as
      // searchSearchbarLayout.
      View searchSearchbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchSearchbarLayout == null) {
        break missingId;
      }
      ViewSearchBarBinding binding_searchSearchbarLayout = ViewSearchBarBinding.bind(searchSearchbarLayout);

      id = R.id.search_static_list;
      LinearLayout searchStaticList = ViewBindings.findChildViewById(rootView, id);
      if (searchStaticList == null) {
        break missingId;
      }

      id = R.id.search_static_recyclerview;
      RecyclerView searchStaticRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchStaticRecyclerview == null) {
        break missingId;
      }

      id = R.id.search_static_title;
      TextView searchStaticTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchStaticTitle == null) {
        break missingId;
      }

      id = R.id.search_toolbar;
      View searchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (searchToolbar == null) {
        break missingId;
      }
      // Last lookup. The three nested bindings, not their raw Views, are what go to the
      // constructor.
      ToolbarBinding binding_searchToolbar = ToolbarBinding.bind(searchToolbar);

      // The cast is the final step, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all nineteen lookups have passed.
      return new FragmentSearchBinding((ConstraintLayout) rootView, searchAll, searchBarSeparator,
          searchEmptyStateButton, searchEmptyStateContainer, searchEmptyStateSubtitle,
          searchEmptyStateTitle, binding_searchHistoryPanel, searchPodcasts, searchProgress,
          searchRadio, searchResponseList, searchResponseRecyclerview, searchScopeGroup,
          searchScrollContainer, binding_searchSearchbarLayout, searchStaticList,
          searchStaticRecyclerview, searchStaticTitle, binding_searchToolbar);
    }
    // getResourceName expands the numeric id into package, type and entry. For example, a missing
    // toolbar gives a message ending in id/search_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
