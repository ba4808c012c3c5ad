/*
 * Holds the views of the fragment_tab_podcast layout: a list, a progress indicator and the binding
 * of an included toolbar. Inflate produces the root and bind looks up the three ids in order. It
 * builds the holder only if all were found, and otherwise throws with the first missing id's name.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentTabPodcastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView podcastRecyclerview;

  /**
   * Binding of the view with id podcast_toolbar, built by ToolbarBinding.bind.
   */
  @NonNull
  public final ToolbarBinding podcastToolbar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so only bind creates instances, after all three views are found.
   */
  private FragmentTabPodcastBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView podcastRecyclerview, @NonNull ToolbarBinding podcastToolbar,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.podcastRecyclerview = podcastRecyclerview;
    this.podcastToolbar = podcastToolbar;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below so the returned view stays
    // the layout root.
    View root = inflater.inflate(R.layout.fragment_tab_podcast, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabPodcastBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.podcast_recyclerview;
      // Cast to RecyclerView on assignment, so a view of another class here throws
      // ClassCastException.
      RecyclerView podcastRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (podcastRecyclerview == null) {
        break missingId;
      }

      // Id changes before each lookup so the code after the block reports the one that failed.
      id = R.id.podcast_toolbar;
      View podcastToolbar = ViewBindings.findChildViewById(rootView, id);
      if (podcastToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_podcastToolbar = ToolbarBinding.bind(podcastToolbar);

      id = R.id.progress_bar;
      // Bound as ProgressBar, while FragmentTabAmfmBinding binds its progress_bar id as a
      // RelativeLayout.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root must be a ConstraintLayout for the
      // cast.
      return new FragmentTabPodcastBinding((ConstraintLayout) rootView, podcastRecyclerview,
          binding_podcastToolbar, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
