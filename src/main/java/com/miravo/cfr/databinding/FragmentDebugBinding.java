/*
 * Connects the fragment_debug layout to typed view fields. The inflate methods build the view tree
 * from the layout resource, optionally add it to a parent, and pass the root to bind. bind looks
 * up each required child by id and either returns a fully populated binding or throws, so code
 * holding a binding can use its fields without null checks.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIconLeft;

  @NonNull
  public final TextView copyDeviceIdToClipboard;

  @NonNull
  public final TextView copyRegistrationIdClipboard;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView text;

  /**
   * Private, so instances come only from bind, which calls this only after every lookup returned
   * non-null; that keeps the NonNull promises on the fields true.
   */
  private FragmentDebugBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView actionIconLeft,
      @NonNull TextView copyDeviceIdToClipboard, @NonNull TextView copyRegistrationIdClipboard,
      @NonNull ScrollView scrollView, @NonNull TextView text) {
    this.rootView = rootView;
    this.actionIconLeft = actionIconLeft;
    this.copyDeviceIdToClipboard = copyDeviceIdToClipboard;
    this.copyRegistrationIdClipboard = copyRegistrationIdClipboard;
    this.scrollView = scrollView;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below, so here the
    // parent only supplies layout params; with attachToParent true, a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.action_icon_left;
      ImageView actionIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionIconLeft == null) {
        break missingId;
      }

      id = R.id.copy_device_id_to_clipboard;
      TextView copyDeviceIdToClipboard = ViewBindings.findChildViewById(rootView, id);
      if (copyDeviceIdToClipboard == null) {
        break missingId;
      }

      id = R.id.copy_registration_id_clipboard;
      TextView copyRegistrationIdClipboard = ViewBindings.findChildViewById(rootView, id);
      if (copyRegistrationIdClipboard == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast runs only after all five lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than the missing-view error.
      return new FragmentDebugBinding((ConstraintLayout) rootView, actionIconLeft,
          copyDeviceIdToClipboard, copyRegistrationIdClipboard, scrollView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run in field order and stop at the first gap, so if both scrollView and text were
    // absent, only the scrollView resource name would be reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
