/*
 * Wraps an inflated station search layout in an object whose final fields reference its input
 * field, result lists, progress bar, empty-state text and help prompt. Inflation and binding are
 * split: the inflate overloads only create the view tree, and bind resolves every required child
 * by id before constructing the object. A caller that already has the view tree can call bind
 * directly. If any lookup fails, bind throws with the missing id's resource name instead of
 * returning a binding with gaps.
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
 * A view binding class for the fragment_search_stations.xml layout file.
 */
public final class FragmentSearchStationsBinding implements ViewBinding {
  /**
   * What getRoot returns; it and container are filled from the same cast in bind, so they are one
   * object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CardView exploreSearchCardview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView searchFormatRecyclerview;

  @NonNull
  public final LinearLayout searchLetUsKnowPhrase;

  @NonNull
  public final CardView searchLetusknowBttn;

  @NonNull
  public final RecyclerView searchStationRecyclerview;

  @NonNull
  public final TextInputEditText searchStationsInputfield;

  @NonNull
  public final TextView stationsSearchEmpty;

  /**
   * Reachable only through bind, which calls it after every lookup returned a view, so no field is
   * ever null.
   */
  private FragmentSearchStationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull CardView exploreSearchCardview,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView searchFormatRecyclerview,
      @NonNull LinearLayout searchLetUsKnowPhrase, @NonNull CardView searchLetusknowBttn,
      @NonNull RecyclerView searchStationRecyclerview,
      @NonNull TextInputEditText searchStationsInputfield,
      @NonNull TextView stationsSearchEmpty) {
    this.rootView = rootView;
    this.container = container;
    this.exploreSearchCardview = exploreSearchCardview;
    this.progressBar = progressBar;
    this.searchFormatRecyclerview = searchFormatRecyclerview;
    this.searchLetUsKnowPhrase = searchLetUsKnowPhrase;
    this.searchLetusknowBttn = searchLetusknowBttn;
    this.searchStationRecyclerview = searchStationRecyclerview;
    this.searchStationsInputfield = searchStationsInputfield;
    this.stationsSearchEmpty = stationsSearchEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout of the fragment_search_stations.xml file to this binding.
   * Uses the result of LayoutInflater.inflate(R.layout.fragment_search_stations, null, false) by default.
   *
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSearchStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters declared on the XML root are not applied until the view is
    // placed in a container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout of the fragment_search_stations.xml file to this binding.
   *
   * @param inflater The layout inflater to inflate.
   * @param root The root container.
   * @param attachToRoot Whether to inflate the layout as a child of root.
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSearchStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates without attaching so the returned view is always the layout's root, which bind
    // expects; root, if present, only shapes layout parameters.
    View view = inflater.inflate(R.layout.fragment_search_stations, root, false);
    // Attaching is done by hand here; passing true with a null root throws NullPointerException.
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
  public static FragmentSearchStationsBinding bind(@NonNull View rootView) {
    // A root of any class other than ConstraintLayout throws ClassCastException here, before the
    // id checks.
    ConstraintLayout container = (ConstraintLayout) rootView;

    // Updated before each lookup so that, after a break, it identifies the view that was missing.
    int id;

    // A null lookup jumps out of this labeled block to the exception below; the return runs only
    // when all eight views exist, and the earliest missing one in this order is reported.
    missingId:
    {
      id = R.id.explore_search_cardview;
      // The lookup result is cast to the declared type, so a view with this id but of another
      // class throws ClassCastException rather than counting as missing.
      CardView exploreSearchCardview = ViewBindings.findChildViewById(rootView, id);
      if (exploreSearchCardview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_format_recyclerview;
      RecyclerView searchFormatRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchFormatRecyclerview == null) {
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

      id = R.id.search_station_recyclerview;
      RecyclerView searchStationRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (searchStationRecyclerview == null) {
        break missingId;
      }

      id = R.id.search_stations_inputfield;
      TextInputEditText searchStationsInputfield = ViewBindings.findChildViewById(rootView, id);
      if (searchStationsInputfield == null) {
        break missingId;
      }

      id = R.id.stations_search_empty;
      TextView stationsSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (stationsSearchEmpty == null) {
        break missingId;
      }

      return new FragmentSearchStationsBinding((ConstraintLayout) rootView, container,
          exploreSearchCardview, progressBar, searchFormatRecyclerview, searchLetUsKnowPhrase,
          searchLetusknowBttn, searchStationRecyclerview, searchStationsInputfield,
          stationsSearchEmpty);
    }
    // For example, if only stations_search_empty is absent, the seven lookups before it succeed,
    // id ends at R.id.stations_search_empty, and the message ends with its resource name, of the
    // form package:id/stations_search_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
