/*
 * Binds the fragment_webview layout, a ConstraintLayout root with a WebView and an ImageView close
 * control as required children. inflate creates the tree and delegates to bind, which looks up
 * both ids in order and returns a complete binding or throws naming the first missing id.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView webview;

  @NonNull
  public final ImageView webviewCloseFab;

  private FragmentWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull WebView webview,
      @NonNull ImageView webviewCloseFab) {
    this.rootView = rootView;
    this.webview = webview;
    this.webviewCloseFab = webviewCloseFab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent for layout parameters without attaching it; attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error below can name the missing view.
    int id;
    // webview is checked first, so if both children are absent the error names webview, not the
    // close control.
    missingId: {
      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webview_close_fab;
      ImageView webviewCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (webviewCloseFab == null) {
        break missingId;
      }

      // The root cast runs last, after both children were found; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new FragmentWebviewBinding((ConstraintLayout) rootView, webview, webviewCloseFab);
    }
    // For example, a missing close button gives "Missing required view with ID:
    // com.miravo.cfr:id/webview_close_fab".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
