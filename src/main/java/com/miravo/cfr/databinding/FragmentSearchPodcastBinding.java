/*
 * Wraps an inflated podcast search layout in an object that holds typed references to its views,
 * so callers use fields instead of repeated id lookups. Both inflate overloads turn the layout
 * resource into a view tree and hand it to bind. bind finds each required child by id and only
 * then builds the object through the private constructor. The binding keeps no state beyond these
 * final references, and bind never returns a partial object: it throws naming the first id it
 * could not find.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * A view binding class for the fragment_search_podcast.xml layout file.
 */
public final class FragmentSearchPodcastBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind sets it to the same object as container, since both come from
   * casting the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CardView exploreSearchCardview;

  @NonNull
  public final TextView podcastSearchEmpty;

  @NonNull
  public final TextInputEditText podcastSearchInputField;

  @NonNull
  public final RecyclerView searchDefaultRecyclerview;

  @NonNull
  public final LinearLayout searchLetUsKnowPhrase;

  @NonNull
  public final CardView searchLetusknowBttn;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final RecyclerView searchResultsRecyclerview;

  /**
   * Private, so bind is the only way to get an instance, and bind calls it only after every lookup
   * succeeded; every field is therefore non-null.
   */
  private FragmentSearchPodcastBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull CardView exploreSearchCardview,
      @NonNull TextView podcastSearchEmpty, @NonNull TextInputEditText podcastSearchInputField,
      @NonNull RecyclerView searchDefaultRecyclerview,
      @NonNull LinearLayout searchLetUsKnowPhrase, @NonNull CardView searchLetusknowBttn,
      @NonNull ProgressBar searchProgress, @NonNull RecyclerView searchResultsRecyclerview) {
    this.rootView = rootView;
    this.container = container;
    this.exploreSearchCardview = exploreSearchCardview;
    this.podcastSearchEmpty = podcastSearchEmpty;
    this.podcastSearchInputField = podcastSearchInputField;
    this.searchDefaultRecyclerview = searchDefaultRecyclerview;
    this.searchLetUsKnowPhrase = searchLetUsKnowPhrase;
    this.searchLetusknowBttn = searchLetusknowBttn;
    this.searchProgress = searchProgress;
    this.searchResultsRecyclerview = searchResultsRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout of the fragment_search_podcast.xml file to this binding.
   * Uses the result of LayoutInflater.inflate(R.layout.fragment_search_podcast, null, false) by default.
   *
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSearchPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout parameters from, so the root's
    // layout attributes from the XML are not applied until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout of the fragment_search_podcast.xml file to this binding.
   *
   * @param inflater The layout inflater to inflate.
   * @param root The root container.
   * @param attachToRoot Whether to inflate the layout as a child of root.
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSearchPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Always inflates unattached: root, when given, only supplies layout parameters, and attaching
    // is done by the addView below so bind receives the layout's own root rather than the parent.
    View view = inflater.inflate(R.layout.fragment_search_podcast, root, false);
    // Passing true with a null root throws NullPointerException here.
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Binds the inflated view to this binding.
   *
   * @param rootView The root view to bind.
   * @return The binding object for the root view.
   * @throws NullPointerException if required views are missing in the XML.
   */
  @NonNull
  public static FragmentSearchPodcastBinding bind(@NonNull View rootView) {
    // The layout root must be a ConstraintLayout; any other view fails this cast with
    // ClassCastException before any child is looked up.
    ConstraintLayout container = (ConstraintLayout) rootView;

    // Assigned before each lookup, so after a break it still holds the id that was not found.
    int id;

    // Each lookup breaks out of this labeled block on null, so the return is reached only when all
    // eight views exist; otherwise control falls to the exception below, and the first missing id
    // in this order is the one reported.
    missingId:
    {
      id = R.id.explore_search_cardview;
      // The generic lookup's result is cast to the declared type, so a view with this id but
      // another class throws ClassCastException instead of breaking out.
      CardView exploreSearchCardview = ViewBindings.findChildViewById(rootView, id);
      if (exploreSearchCardview == null) {
        break missingId;
      }

      id = R.id.podcast_search_empty;
      TextView podcastSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchEmpty == null) {
        break missingId;
      }

      id = R.id.podcast_search_input_field;
      TextInputEditText podcastSearchInputField = ViewBindings.findChildViewById(rootView, id);
      if (podcastSearchInputField == null) {
        break missingId;
      }

      id = R.id.search_default_recyclerview;
      RecyclerView searchDefaultRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchDefaultRecyclerview == null) {
        break missingId;
      }

      id = R.id.search_let_us_know_phrase;
      LinearLayout searchLetUsKnowPhrase = ViewBindings.findChildViewById(rootView, id);
      if (searchLetUsKnowPhrase == null) {
        break missingId;
      }

      id = R.id.search_letusknow_bttn;
      CardView searchLetusknowBttn = ViewBindings.findChildViewById(rootView, id);
      if (searchLetusknowBttn == null) {
        break missingId;
      }

      id = R.id.search_progress;
      ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.search_results_recyclerview;
      RecyclerView searchResultsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsRecyclerview == null) {
        break missingId;
      }

      return new FragmentSearchPodcastBinding((ConstraintLayout) rootView, container,
          exploreSearchCardview, podcastSearchEmpty, podcastSearchInputField,
          searchDefaultRecyclerview, searchLetUsKnowPhrase, searchLetusknowBttn, searchProgress,
          searchResultsRecyclerview);
    }
    // For example, if only search_progress is absent, id still holds R.id.search_progress and the
    // message ends with its resource name, of the form package:id/search_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
