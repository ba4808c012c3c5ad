/*
 * Binds the fragment_search_old layout to typed fields: a progress bar, a menu image, a title, a
 * TabLayout with a ViewPager2, and the root again as container. inflate builds the layout and
 * passes its root to bind. bind checks every child by id before the private constructor runs, so a
 * returned instance holds no null view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.miravo.cfr.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentSearchOldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView. bind fills it by casting the root, not by an id lookup, so it is
   * exposed publicly while rootView stays behind getRoot.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView searchMenuImageview;

  @NonNull
  public final TabLayout searchTabLayout;

  @NonNull
  public final TextView searchTitle;

  @NonNull
  public final ViewPager2 searchViewpager;

  private FragmentSearchOldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ProgressBar progressBar,
      @NonNull ImageView searchMenuImageview, @NonNull TabLayout searchTabLayout,
      @NonNull TextView searchTitle, @NonNull ViewPager2 searchViewpager) {
    this.rootView = rootView;
    this.container = container;
    this.progressBar = progressBar;
    this.searchMenuImageview = searchMenuImageview;
    this.searchTabLayout = searchTabLayout;
    this.searchTitle = searchTitle;
    this.searchViewpager = searchViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchOldBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are not applied until the view is added
    // with params elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater and attaching is left to addView below. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchOldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast happens before any lookup. A root of another type therefore throws
      // ClassCastException at once and never reaches the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // id tracks the lookup in progress, so the error below names the first missing view in the
      // order progress_bar, search_menu_imageview, search_tab_layout, search_title,
      // search_viewpager.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_menu_imageview;
      ImageView searchMenuImageview = ViewBindings.findChildViewById(rootView, id);
      if (searchMenuImageview == null) {
        break missingId;
      }

      id = R.id.search_tab_layout;
      TabLayout searchTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchTabLayout == null) {
        break missingId;
      }

      id = R.id.search_title;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      id = R.id.search_viewpager;
      ViewPager2 searchViewpager = ViewBindings.findChildViewById(rootView, id);
      if (searchViewpager == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as container, so both fields hold the
      // same layout.
      return new FragmentSearchOldBinding((ConstraintLayout) rootView, container, progressBar,
          searchMenuImageview, searchTabLayout, searchTitle, searchViewpager);
    }
    // Example: with search_tab_layout absent, the first two lookups succeed, the break leaves id
    // at R.id.search_tab_layout, and the message ends in id/search_tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
