/*
 * Binds the fragment_audio_source layout, a CardView root holding four TextViews for an icon, main
 * text, additional text and its background, to typed fields. inflate inflates the layout and
 * delegates to bind. bind uses the root itself as the audioSource field and then finds the four
 * children in order, throwing on the first one missing.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentAudioSourceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView audioSource;

  @NonNull
  public final TextView audioSourceAdditionalBackground;

  @NonNull
  public final TextView audioSourceAdditionalText;

  @NonNull
  public final TextView audioSourceIcon;

  @NonNull
  public final TextView audioSourceText;

  private FragmentAudioSourceBinding(@NonNull CardView rootView, @NonNull CardView audioSource,
      @NonNull TextView audioSourceAdditionalBackground,
      @NonNull TextView audioSourceAdditionalText, @NonNull TextView audioSourceIcon,
      @NonNull TextView audioSourceText) {
    this.rootView = rootView;
    this.audioSource = audioSource;
    this.audioSourceAdditionalBackground = audioSourceAdditionalBackground;
    this.audioSourceAdditionalText = audioSourceAdditionalText;
    this.audioSourceIcon = audioSourceIcon;
    this.audioSourceText = audioSourceText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and the addView below does the attaching, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_audio_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioSourceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // audioSource is the root cast to CardView rather than a looked-up child, because
      // findChildViewById skips the root. It is the same object getRoot() returns, and a
      // non-CardView root fails with ClassCastException before any lookup.
      CardView audioSource = (CardView) rootView;

      // id is set before every lookup so that a break leaves it naming the missing view; if
      // audio_source_icon is absent, the first two lookups have passed and audio_source_text is
      // never searched.
      id = R.id.audio_source_additional_background;
      TextView audioSourceAdditionalBackground = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceAdditionalBackground == null) {
        break missingId;
      }

      id = R.id.audio_source_additional_text;
      TextView audioSourceAdditionalText = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceAdditionalText == null) {
        break missingId;
      }

      id = R.id.audio_source_icon;
      TextView audioSourceIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceIcon == null) {
        break missingId;
      }

      id = R.id.audio_source_text;
      TextView audioSourceText = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceText == null) {
        break missingId;
      }

      return new FragmentAudioSourceBinding((CardView) rootView, audioSource,
          audioSourceAdditionalBackground, audioSourceAdditionalText, audioSourceIcon,
          audioSourceText);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
