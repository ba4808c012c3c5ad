/*
 * Binds the global cover content layout. inflate loads it and defers to bind, which checks eight
 * children in a fixed order and wraps three included sub-layouts in ViewMixerAudioSourceBinding
 * objects before constructing the holder. Every reference is looked up once, so the fields stay
 * tied to this one root view. If any required child is missing, no holder is built and a
 * NullPointerException names the first absent id.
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

public final class FragmentGlobalCoverContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIconLeft;

  @NonNull
  public final RecyclerView favoritesList;

  /**
   * Holds a ViewMixerAudioSourceBinding built from an included sub-layout rather than a plain
   * view; the shortcasts and twiter audio source fields follow the same pattern.
   */
  @NonNull
  public final ViewMixerAudioSourceBinding globalArtistMixerAudioSource;

  @NonNull
  public final TextView globalContentDescription;

  @NonNull
  public final TextView globalContentTitle;

  @NonNull
  public final ViewMixerAudioSourceBinding globalShortcastsAudioSource;

  @NonNull
  public final ViewMixerAudioSourceBinding globalTwiterMixerAudioSource;

  @NonNull
  public final TextView stationContentTitle;

  private FragmentGlobalCoverContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionIconLeft, @NonNull RecyclerView favoritesList,
      @NonNull ViewMixerAudioSourceBinding globalArtistMixerAudioSource,
      @NonNull TextView globalContentDescription, @NonNull TextView globalContentTitle,
      @NonNull ViewMixerAudioSourceBinding globalShortcastsAudioSource,
      @NonNull ViewMixerAudioSourceBinding globalTwiterMixerAudioSource,
      @NonNull TextView stationContentTitle) {
    this.rootView = rootView;
    this.actionIconLeft = actionIconLeft;
    this.favoritesList = favoritesList;
    this.globalArtistMixerAudioSource = globalArtistMixerAudioSource;
    this.globalContentDescription = globalContentDescription;
    this.globalContentTitle = globalContentTitle;
    this.globalShortcastsAudioSource = globalShortcastsAudioSource;
    this.globalTwiterMixerAudioSource = globalTwiterMixerAudioSource;
    this.stationContentTitle = stationContentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGlobalCoverContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGlobalCoverContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so the parent only supplies layout params.
    // attachToParent true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_global_cover_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGlobalCoverContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Checks run top to bottom. If both global_content_title and station_content_title are absent,
    // id holds R.id.global_content_title when the break fires, so only that name appears in the
    // message. Nested bindings created before the break are discarded.
    missingId: {
      id = R.id.action_icon_left;
      ImageView actionIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionIconLeft == null) {
        break missingId;
      }

      id = R.id.favorites_list;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.global_artist_mixer_audio_source;
      // Included sub-layouts are first fetched as a plain View, since only their root is known
      // here. Each is converted to a binding after its null check, so bind never receives null.
      View globalArtistMixerAudioSource = ViewBindings.findChildViewById(rootView, id);
      if (globalArtistMixerAudioSource == null) {
        break missingId;
      }
      ViewMixerAudioSourceBinding binding_globalArtistMixerAudioSource = ViewMixerAudioSourceBinding.bind(globalArtistMixerAudioSource);

      id = R.id.global_content_description;
      TextView globalContentDescription = ViewBindings.findChildViewById(rootView, id);
      if (globalContentDescription == null) {
        break missingId;
      }

      id = R.id.global_content_title;
      TextView globalContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (globalContentTitle == null) {
        break missingId;
      }

      id = R.id.global_shortcasts_audio_source;
      View globalShortcastsAudioSource = ViewBindings.findChildViewById(rootView, id);
      if (globalShortcastsAudioSource == null) {
        break missingId;
      }
      ViewMixerAudioSourceBinding binding_globalShortcastsAudioSource = ViewMixerAudioSourceBinding.bind(globalShortcastsAudioSource);

      id = R.id.global_twiter_mixer_audio_source;
      View globalTwiterMixerAudioSource = ViewBindings.findChildViewById(rootView, id);
      if (globalTwiterMixerAudioSource == null) {
        break missingId;
      }
      ViewMixerAudioSourceBinding binding_globalTwiterMixerAudioSource = ViewMixerAudioSourceBinding.bind(globalTwiterMixerAudioSource);

      id = R.id.station_content_title;
      TextView stationContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (stationContentTitle == null) {
        break missingId;
      }

      // Argument order must match the private constructor, where the three mixer audio sources are
      // passed as bindings. The root cast to ConstraintLayout fails with ClassCastException for
      // any other root type.
      return new FragmentGlobalCoverContentBinding((ConstraintLayout) rootView, actionIconLeft,
          favoritesList, binding_globalArtistMixerAudioSource, globalContentDescription,
          globalContentTitle, binding_globalShortcastsAudioSource,
          binding_globalTwiterMixerAudioSource, stationContentTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry resource name so the
    // exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
