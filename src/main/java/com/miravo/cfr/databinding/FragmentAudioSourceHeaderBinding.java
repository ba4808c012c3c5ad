/*
 * Binds the fragment_audio_source_header layout, a FrameLayout root with one header TextView, to a
 * typed field; inflate delegates to bind, which finds that view or throws.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentAudioSourceHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView audioSourceHeaderText;

  private FragmentAudioSourceHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView audioSourceHeaderText) {
    this.rootView = rootView;
    this.audioSourceHeaderText = audioSourceHeaderText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioSourceHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioSourceHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below, so a true value needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_source_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioSourceHeaderBinding bind(@NonNull View rootView) {
    // With a single required view, a plain if replaces the labeled block, and id still carries the
    // looked-up id into getResourceName for the message.
    int id = R.id.audio_source_header_text;
    TextView audioSourceHeaderText = ViewBindings.findChildViewById(rootView, id);
    if (audioSourceHeaderText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException if the root is not a FrameLayout.
    return new FragmentAudioSourceHeaderBinding((FrameLayout) rootView, audioSourceHeaderText);
  }
}
