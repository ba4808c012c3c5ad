/*
 * Wraps the root LinearLayout of the fragment_test_font layout; no child views are looked up. Both
 * inflate overloads build the view tree and delegate to bind, so every path ends in the same null
 * check and cast.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.miravo.cfr.R;

public final class FragmentTestFontBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentTestFontBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTestFontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTestFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_test_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTestFontBinding bind(@NonNull View rootView) {
    // The explicit check is needed because casting null succeeds in Java, so without it a binding
    // with a null root could be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentTestFontBinding((LinearLayout) rootView);
  }
}
