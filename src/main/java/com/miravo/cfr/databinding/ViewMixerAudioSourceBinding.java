/*
 * Binds the view_mixer_audio_source layout, whose root is a CardView. The root holds three
 * AppCompat image views, two text views and a Lottie animation view. inflate builds the view tree
 * and defers to bind, which finds the six children by id in a fixed order and builds the binding
 * only when all six are present. A missing child makes bind throw with that child's resource name.
 * The fields are final, so each binding keeps the views it found at bind time.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class ViewMixerAudioSourceBinding implements ViewBinding {
  /**
   * Unlike the ConstraintLayout-rooted bindings, getRoot here returns a CardView, so the layout's
   * top-level view must be a card.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView mixerChecked;

  @NonNull
  public final AppCompatImageView mixerConfigureChevron;

  @NonNull
  public final TextView mixerConfigureText;

  @NonNull
  public final LottieAnimationView mixerIcon;

  @NonNull
  public final TextView mixerTitle;

  @NonNull
  public final AppCompatImageView mixerUnchecked;

  private ViewMixerAudioSourceBinding(@NonNull CardView rootView,
      @NonNull AppCompatImageView mixerChecked,
      @NonNull AppCompatImageView mixerConfigureChevron, @NonNull TextView mixerConfigureText,
      @NonNull LottieAnimationView mixerIcon, @NonNull TextView mixerTitle,
      @NonNull AppCompatImageView mixerUnchecked) {
    this.rootView = rootView;
    this.mixerChecked = mixerChecked;
    this.mixerConfigureChevron = mixerConfigureChevron;
    this.mixerConfigureText = mixerConfigureText;
    this.mixerIcon = mixerIcon;
    this.mixerTitle = mixerTitle;
    this.mixerUnchecked = mixerUnchecked;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMixerAudioSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the card is inflated detached, with no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMixerAudioSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. Attaching happens below, and only when
    // requested.
    View root = inflater.inflate(R.layout.view_mixer_audio_source, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMixerAudioSourceBinding bind(@NonNull View rootView) {
    int id;
    // The order of the lookups decides which id is reported. If mixer_checked and
    // mixer_configure_chevron exist but mixer_configure_text does not, that id is named, even when
    // mixer_icon is also absent.
    missingId: {
      id = R.id.mixer_checked;
      AppCompatImageView mixerChecked = ViewBindings.findChildViewById(rootView, id);
      if (mixerChecked == null) {
        break missingId;
      }

      id = R.id.mixer_configure_chevron;
      AppCompatImageView mixerConfigureChevron = ViewBindings.findChildViewById(rootView, id);
      if (mixerConfigureChevron == null) {
        break missingId;
      }

      id = R.id.mixer_configure_text;
      TextView mixerConfigureText = ViewBindings.findChildViewById(rootView, id);
      if (mixerConfigureText == null) {
        break missingId;
      }

      id = R.id.mixer_icon;
      LottieAnimationView mixerIcon = ViewBindings.findChildViewById(rootView, id);
      if (mixerIcon == null) {
        break missingId;
      }

      id = R.id.mixer_title;
      TextView mixerTitle = ViewBindings.findChildViewById(rootView, id);
      if (mixerTitle == null) {
        break missingId;
      }

      id = R.id.mixer_unchecked;
      AppCompatImageView mixerUnchecked = ViewBindings.findChildViewById(rootView, id);
      if (mixerUnchecked == null) {
        break missingId;
      }

      // The cast requires a CardView root, so a root of any other type throws ClassCastException
      // before a binding is returned.
      return new ViewMixerAudioSourceBinding((CardView) rootView, mixerChecked,
          mixerConfigureChevron, mixerConfigureText, mixerIcon, mixerTitle, mixerUnchecked);
    }
    // id still holds the lookup that broke out, and its resource name is placed in the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
