/*
 * Gives typed access to the views of a radio search layout, including two included layouts, a
 * toolbar and a search bar, that are exposed through their own binding objects rather than as
 * plain views. The inflate overloads build the view tree and pass it to bind. bind looks up each
 * required child by id, wraps the two included roots with ToolbarBinding.bind and
 * ViewSearchBarBinding.bind, and only then calls the private constructor. A missing id ends bind
 * with an exception naming that id, so no partially filled binding is ever returned.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the fragment_search_radio.xml layout file.
 */
public final class FragmentSearchRadioBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it and container from the same cast of the root view, so the
   * two fields refer to one object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView fradioSearchEmpty;

  @NonNull
  public final ConstraintLayout musicCastsLayout;

  @NonNull
  public final RecyclerView musicCastsRecyclerview;

  @NonNull
  public final TextView musicCastsTitle;

  @NonNull
  public final ConstraintLayout musicStationsLayout;

  @NonNull
  public final RecyclerView musicStationsRecyclerview;

  @NonNull
  public final TextView musicStationsTitle;

  @NonNull
  public final NestedScrollView nestedScrollview;

  /**
   * Declared as plain View because only its presence is required; callers get just the View
   * methods on it.
   */
  @NonNull
  public final View playerSpacer;

  @NonNull
  public final ProgressBar searchProgress;

  /**
   * Not the toolbar view itself but a binding built from it, so the included layout's children are
   * reached through this object's own fields.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final ViewSearchBarBinding viewallSearchBar;

  /**
   * Private; bind calls it only after all twelve lookups succeed, which is why each field,
   * including both nested bindings, is non-null.
   */
  private FragmentSearchRadioBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView fradioSearchEmpty,
      @NonNull ConstraintLayout musicCastsLayout,
      @NonNull RecyclerView musicCastsRecyclerview, @NonNull TextView musicCastsTitle,
      @NonNull ConstraintLayout musicStationsLayout,
      @NonNull RecyclerView musicStationsRecyclerview, @NonNull TextView musicStationsTitle,
      @NonNull NestedScrollView nestedScrollview, @NonNull View playerSpacer,
      @NonNull ProgressBar searchProgress, @NonNull ToolbarBinding toolbar,
      @NonNull ViewSearchBarBinding viewallSearchBar) {
    this.rootView = rootView;
    this.container = container;
    this.fradioSearchEmpty = fradioSearchEmpty;
    this.musicCastsLayout = musicCastsLayout;
    this.musicCastsRecyclerview = musicCastsRecyclerview;
    this.musicCastsTitle = musicCastsTitle;
    this.musicStationsLayout = musicStationsLayout;
    this.musicStationsRecyclerview = musicStationsRecyclerview;
    this.musicStationsTitle = musicStationsTitle;
    this.nestedScrollview = nestedScrollview;
    this.playerSpacer = playerSpacer;
    this.searchProgress = searchProgress;
    this.toolbar = toolbar;
    this.viewallSearchBar = viewallSearchBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout of the fragment_search_radio.xml file to this binding.
   * Uses the result of LayoutInflater.inflate(R.layout.fragment_search_radio, null, false) by default.
   *
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSearchRadioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means the layout root gets no layout parameters from a container
    // until it is added to one.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout of the fragment_search_radio.xml file to this binding.
   *
   * @param inflater The layout inflater to inflate.
   * @param root The root container.
   * @param attachToRoot Whether to inflate the layout as a child of root.
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSearchRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The false argument keeps the inflater from attaching, so this returns the layout's root;
    // root only provides layout parameters, and the addView below does the attaching.
    View view = inflater.inflate(R.layout.fragment_search_radio, root, false);
    // Passing true with a null root throws NullPointerException at addView.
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
  public static FragmentSearchRadioBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout fails here with ClassCastException before any lookup
    // runs.
    ConstraintLayout container = (ConstraintLayout) rootView;

    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;

    // Each null result breaks out of this labeled block to the exception after it; the return is
    // reached only when all twelve views are found, and the first missing id in this order is the
    // one reported.
    missingId:
    {
      id = R.id.fradio_search_empty;
      TextView fradioSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fradioSearchEmpty == null) {
        break missingId;
      }

      id = R.id.music_casts_layout;
      ConstraintLayout musicCastsLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsLayout == null) {
        break missingId;
      }

      id = R.id.music_casts_recyclerview;
      RecyclerView musicCastsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_casts_title;
      TextView musicCastsTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsTitle == null) {
        break missingId;
      }

      id = R.id.music_stations_layout;
      ConstraintLayout musicStationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsLayout == null) {
        break missingId;
      }

      id = R.id.music_stations_recyclerview;
      RecyclerView musicStationsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsRecyclerview == null) {
        break missingId;
      }

      id = R.id.music_stations_title;
      TextView musicStationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsTitle == null) {
        break missingId;
      }

      id = R.id.nested_scrollview;
      NestedScrollView nestedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollview == null) {
        break missingId;
      }

      id = R.id.player_spacer;
      View playerSpacer = ViewBindings.findChildViewById(rootView, id);
      if (playerSpacer == null) {
        break missingId;
      }

      id = R.id.search_progress;
      ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because it is the root of an included layout; here only its
      // presence is checked.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before the search bar lookup, so anything it throws leaves bind directly and does not
      // pass through the missing-id message below.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.viewall_search_bar;
      View viewallSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (viewallSearchBar == null) {
        break missingId;
      }
      // Same pattern as the toolbar: the included root is checked for presence first, then wrapped
      // in its own binding.
      ViewSearchBarBinding binding_viewallSearchBar = ViewSearchBarBinding.bind(viewallSearchBar);

      return new FragmentSearchRadioBinding((ConstraintLayout) rootView, container,
          fradioSearchEmpty, musicCastsLayout, musicCastsRecyclerview, musicCastsTitle,
          musicStationsLayout, musicStationsRecyclerview, musicStationsTitle, nestedScrollview,
          playerSpacer, searchProgress, binding_toolbar, binding_viewallSearchBar);
    }
    // For example, if nested_scrollview is absent, the earlier seven lookups succeed, id stays at
    // R.id.nested_scrollview, and the message ends with that id's resource name, of the form
    // package:id/nested_scrollview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
