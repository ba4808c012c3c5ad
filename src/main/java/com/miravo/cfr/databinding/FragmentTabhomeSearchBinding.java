/*
 * Wraps the fragment_tabhome_search layout, exposing only its root, since this binding looks up no
 * child views.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.miravo.cfr.R;

public final class FragmentTabhomeSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentTabhomeSearchBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabhomeSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabhomeSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tabhome_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabhomeSearchBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at run time, so a null root is rejected here with a
    // NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups happen, so the cast to ConstraintLayout is the only check on the root's
    // type.
    return new FragmentTabhomeSearchBinding((ConstraintLayout) rootView);
  }
}
