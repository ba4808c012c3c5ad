/*
 * Connects the fragment_edit_station_dialog layout, whose root is a RelativeLayout, to typed
 * fields for two buttons, a text view and the root itself exposed as container. inflate creates
 * the tree and hands it to bind, which either returns a complete binding or throws naming the
 * first missing id.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentEditStationDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button change;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button remove;

  @NonNull
  public final TextView text;

  private FragmentEditStationDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button change, @NonNull RelativeLayout container, @NonNull Button remove,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.change = change;
    this.container = container;
    this.remove = remove;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditStationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditStationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does it below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_station_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditStationDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.change;
      Button change = ViewBindings.findChildViewById(rootView, id);
      if (change == null) {
        break missingId;
      }

      // container is the root itself rather than a looked-up child, so container and getRoot() are
      // the same object; a root that is not a RelativeLayout throws ClassCastException here, after
      // change was already found.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.remove;
      Button remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new FragmentEditStationDialogBinding((RelativeLayout) rootView, change, container,
          remove, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With remove and text both missing, the message names the remove resource, since lookup stops
    // at the first gap.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
