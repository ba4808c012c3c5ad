/*
 * Binds the radio home layout, rooted in a NestedScrollView. It exposes toolbar back and title, a
 * favorites image and title, a category title, two RecyclerViews and an included search bar
 * wrapped as ViewSearchBarBinding. inflate loads the layout and forwards the root to bind, which
 * checks the eight ids in order and constructs the holder only after all succeed. Lookup order and
 * structure match the podcast home binding apart from the radio-specific ids.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentHomeMyRadioBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView categoryTitleTextView;

  @NonNull
  public final ImageView favImageview;

  @NonNull
  public final TextView favTitleTextView;

  @NonNull
  public final RecyclerView radioCategoryRecyclerview;

  /**
   * Binding built from the included search bar rather than the bar's view itself.
   */
  @NonNull
  public final ViewSearchBarBinding radioSearchBar;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final RecyclerView viewAllRecyclerview;

  private FragmentHomeMyRadioBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView categoryTitleTextView, @NonNull ImageView favImageview,
      @NonNull TextView favTitleTextView, @NonNull RecyclerView radioCategoryRecyclerview,
      @NonNull ViewSearchBarBinding radioSearchBar, @NonNull ImageView toolbarBack,
      @NonNull TextView toolbarTitle, @NonNull RecyclerView viewAllRecyclerview) {
    this.rootView = rootView;
    this.categoryTitleTextView = categoryTitleTextView;
    this.favImageview = favImageview;
    this.favTitleTextView = favTitleTextView;
    this.radioCategoryRecyclerview = radioCategoryRecyclerview;
    this.radioSearchBar = radioSearchBar;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
    this.viewAllRecyclerview = viewAllRecyclerview;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMyRadioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMyRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. A null parent with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_home_my_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMyRadioBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This is checked first, and id advances only as each lookup succeeds. When both this view
      // and toolbar_title are absent, the message names category_title_text_view.
      id = R.id.category_title_text_view;
      TextView categoryTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitleTextView == null) {
        break missingId;
      }

      id = R.id.fav_imageview;
      ImageView favImageview = ViewBindings.findChildViewById(rootView, id);
      if (favImageview == null) {
        break missingId;
      }

      id = R.id.fav_title_text_view;
      TextView favTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (favTitleTextView == null) {
        break missingId;
      }

      id = R.id.radio_category_recyclerview;
      RecyclerView radioCategoryRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (radioCategoryRecyclerview == null) {
        break missingId;
      }

      // The search bar is an included layout, fetched as a View and bound only after the null
      // check, so ViewSearchBarBinding.bind never receives null.
      id = R.id.radio_search_bar;
      View radioSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (radioSearchBar == null) {
        break missingId;
      }
      ViewSearchBarBinding binding_radioSearchBar = ViewSearchBarBinding.bind(radioSearchBar);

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

      // Argument order must follow the constructor's parameters. Both RecyclerViews share a type,
      // so swapping them would still compile. The cast throws ClassCastException if the root is
      // not a NestedScrollView.
      return new FragmentHomeMyRadioBinding((NestedScrollView) rootView, categoryTitleTextView,
          favImageview, favTitleTextView, radioCategoryRecyclerview, binding_radioSearchBar,
          toolbarBack, toolbarTitle, viewAllRecyclerview);
    }
    // getResourceName yields the full package:type/entry name for the id where the lookups
    // stopped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
