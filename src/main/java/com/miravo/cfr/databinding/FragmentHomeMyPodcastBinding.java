/*
 * Binds the podcast home layout, rooted in a NestedScrollView, to typed fields for a toolbar, a
 * favorites header, two RecyclerViews and an included search bar. inflate loads the layout and
 * passes the root to bind. bind resolves the eight children in a fixed order, wraps the search
 * bar's view in a ViewSearchBarBinding and only then builds the holder. The first absent id stops
 * the lookups and is reported in a NullPointerException.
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

public final class FragmentHomeMyPodcastBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView categoryTitleTextView;

  @NonNull
  public final ImageView favImageview;

  @NonNull
  public final TextView favTitleTextView;

  @NonNull
  public final RecyclerView podcastCategoryRecyclerview;

  /**
   * Stored as the ViewSearchBarBinding built from the included search bar's root, not as that
   * view.
   */
  @NonNull
  public final ViewSearchBarBinding podcastSearchBar;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final RecyclerView viewAllRecyclerview;

  /**
   * The constructor is private, so instances come only from bind, which checks each looked-up view
   * for null first.
   */
  private FragmentHomeMyPodcastBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView categoryTitleTextView, @NonNull ImageView favImageview,
      @NonNull TextView favTitleTextView, @NonNull RecyclerView podcastCategoryRecyclerview,
      @NonNull ViewSearchBarBinding podcastSearchBar, @NonNull ImageView toolbarBack,
      @NonNull TextView toolbarTitle, @NonNull RecyclerView viewAllRecyclerview) {
    this.rootView = rootView;
    this.categoryTitleTextView = categoryTitleTextView;
    this.favImageview = favImageview;
    this.favTitleTextView = favTitleTextView;
    this.podcastCategoryRecyclerview = podcastCategoryRecyclerview;
    this.podcastSearchBar = podcastSearchBar;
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
  public static FragmentHomeMyPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMyPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView call below, so the parent only sets layout params.
    // attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_home_my_podcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMyPodcastBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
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

      id = R.id.podcast_category_recyclerview;
      RecyclerView podcastCategoryRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (podcastCategoryRecyclerview == null) {
        break missingId;
      }

      id = R.id.podcast_search_bar;
      // Fetched as a plain View because only the included layout's root is needed here. Conversion
      // to ViewSearchBarBinding follows the null check, so it never sees null.
      View podcastSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchBar == null) {
        break missingId;
      }
      ViewSearchBarBinding binding_podcastSearchBar = ViewSearchBarBinding.bind(podcastSearchBar);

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

      // This is the last check. When only view_all_recyclerview is absent, the seven earlier views
      // and the search bar binding are already built, yet the break discards them and the message
      // names this id.
      id = R.id.view_all_recyclerview;
      RecyclerView viewAllRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (viewAllRecyclerview == null) {
        break missingId;
      }

      // A root that is not a NestedScrollView fails this cast with ClassCastException, even though
      // all lookups succeeded.
      return new FragmentHomeMyPodcastBinding((NestedScrollView) rootView, categoryTitleTextView,
          favImageview, favTitleTextView, podcastCategoryRecyclerview, binding_podcastSearchBar,
          toolbarBack, toolbarTitle, viewAllRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
