/*
 * Binds the social media button layout, giving typed access to its icon and name children under a
 * CardView root. The inflate overloads create the layout and pass its root to bind. bind finds
 * view_media_icon and then view_media_name, throwing a NullPointerException with the first missing
 * id's resource name.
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

public final class ViewSocialMediaButtonBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView viewMediaIcon;

  @NonNull
  public final TextView viewMediaName;

  private ViewSocialMediaButtonBinding(@NonNull CardView rootView,
      @NonNull ImageView viewMediaIcon, @NonNull TextView viewMediaName) {
    this.rootView = rootView;
    this.viewMediaIcon = viewMediaIcon;
    this.viewMediaName = viewMediaName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSocialMediaButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSocialMediaButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout's own root, and parent only contributes layout
    // parameters.
    View root = inflater.inflate(R.layout.view_social_media_button, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSocialMediaButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.view_media_icon;
      ImageView viewMediaIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewMediaIcon == null) {
        break missingId;
      }

      id = R.id.view_media_name;
      TextView viewMediaName = ViewBindings.findChildViewById(rootView, id);
      if (viewMediaName == null) {
        break missingId;
      }

      // The cast requires the root to be a CardView; anything else throws ClassCastException.
      return new ViewSocialMediaButtonBinding((CardView) rootView, viewMediaIcon, viewMediaName);
    }
    // With both children missing, only view_media_icon is reported, because the walk stops at the
    // first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
