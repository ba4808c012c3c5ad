/*
 * Binds a small card-style button layout, exposing its image and text children. inflate creates
 * the layout and forwards its root to bind. bind looks up the two ids in order and throws a
 * NullPointerException naming the first absent one; otherwise it casts the root to CardView and
 * stores all three references once.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewSimpleButtonBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView simpleButtonDrawable;

  @NonNull
  public final TextView simpleButtonText;

  private ViewSimpleButtonBinding(@NonNull CardView rootView,
      @NonNull ImageView simpleButtonDrawable, @NonNull TextView simpleButtonText) {
    this.rootView = rootView;
    this.simpleButtonDrawable = simpleButtonDrawable;
    this.simpleButtonText = simpleButtonText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSimpleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSimpleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps root as the layout's own root rather than the parent, which the CardView cast in
    // bind depends on. Attaching is done by hand below, and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_simple_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSimpleButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.simple_button_drawable;
      ImageView simpleButtonDrawable = ViewBindings.findChildViewById(rootView, id);
      if (simpleButtonDrawable == null) {
        break missingId;
      }

      id = R.id.simple_button_text;
      TextView simpleButtonText = ViewBindings.findChildViewById(rootView, id);
      if (simpleButtonText == null) {
        break missingId;
      }

      // A root that is not a CardView fails this cast with ClassCastException.
      return new ViewSimpleButtonBinding((CardView) rootView, simpleButtonDrawable,
          simpleButtonText);
    }
    // If simple_button_drawable is absent the text is never looked up, so the message names the
    // drawable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
