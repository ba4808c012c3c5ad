/*
 * Wraps the progress_dialog layout, a LinearLayout holding a ProgressBar and a message TextView.
 * inflate builds the tree and passes it to bind, which finds both children, in that order, before
 * the private constructor runs; a missing child or a root that is not a LinearLayout makes bind
 * throw.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding for the {@code progress_dialog.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ProgressDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgressMessage;

  private ProgressDialogBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView tvProgressMessage) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvProgressMessage = tvProgressMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout parameters to the root while attaching is left to the explicit
    // addView below.
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    // A null parent with attachToParent true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // If progressBar is absent the break happens with id equal to R.id.progressBar, and
    // tv_progress_message is never searched.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_progress_message;
      TextView tvProgressMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressMessage == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only after both children have been found.
      return new ProgressDialogBinding((LinearLayout) rootView, progressBar, tvProgressMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
