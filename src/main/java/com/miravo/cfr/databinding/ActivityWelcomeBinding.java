/*
 * Holds typed references to the views of the activity_welcome layout: a headline, a summary, a
 * logo, a background container and a start button. Callers get an instance from inflate, which
 * builds the view tree and passes its root to bind, or they call bind directly on a tree that is
 * already inflated. bind looks up each required child by id and throws, naming the first id it
 * cannot find. After a successful bind, every field is non-null and never changes.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnStartedListeningNow;

  @NonNull
  public final FrameLayout flBackgroundContainer;

  @NonNull
  public final ImageView ivLogo;

  /**
   * This view is not looked up by id. bind casts the root itself, so this field and getRoot()
   * refer to one view.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView tvMainHeadline;

  @NonNull
  public final TextView txtSummary;

  private ActivityWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnStartedListeningNow, @NonNull FrameLayout flBackgroundContainer,
      @NonNull ImageView ivLogo, @NonNull ConstraintLayout rootContainer,
      @NonNull TextView tvMainHeadline, @NonNull TextView txtSummary) {
    this.rootView = rootView;
    this.btnStartedListeningNow = btnStartedListeningNow;
    this.flBackgroundContainer = flBackgroundContainer;
    this.ivLogo = ivLogo;
    this.rootContainer = rootContainer;
    this.tvMainHeadline = tvMainHeadline;
    this.txtSummary = txtSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it. attachToRoot is always false, so
    // the call returns the layout's own root rather than parent, and attaching is done by hand
    // below. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried. A failed lookup breaks out with id still naming that
    // view, so the error reports the first missing view in lookup order.
    missingId: {
      id = R.id.btnStartedListeningNow;
      TextView btnStartedListeningNow = ViewBindings.findChildViewById(rootView, id);
      if (btnStartedListeningNow == null) {
        break missingId;
      }

      id = R.id.flBackgroundContainer;
      FrameLayout flBackgroundContainer = ViewBindings.findChildViewById(rootView, id);
      if (flBackgroundContainer == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a ConstraintLayout.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.tvMainHeadline;
      TextView tvMainHeadline = ViewBindings.findChildViewById(rootView, id);
      if (tvMainHeadline == null) {
        break missingId;
      }

      id = R.id.txtSummary;
      TextView txtSummary = ViewBindings.findChildViewById(rootView, id);
      if (txtSummary == null) {
        break missingId;
      }

      return new ActivityWelcomeBinding((ConstraintLayout) rootView, btnStartedListeningNow,
          flBackgroundContainer, ivLogo, rootContainer, tvMainHeadline, txtSummary);
    }
    // For example, if ivLogo is absent, id is R.id.ivLogo here and the message ends with its
    // resource name in package:type/entry form, such as com.miravo.cfr:id/ivLogo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
