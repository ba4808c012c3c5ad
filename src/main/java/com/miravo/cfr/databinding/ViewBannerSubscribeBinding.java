/*
 * Binds the view_banner_subscribe layout, which has two required children: a card view and a title
 * text view. inflate builds the views and passes the root to bind. bind looks up the card first
 * and the title second, and returns a binding only when both exist. Unlike the other banner
 * bindings, this layout has no image view to resolve.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewBannerSubscribeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView viewSubscribeActionButton;

  @NonNull
  public final TextView viewSubscribeTitle;

  private ViewBannerSubscribeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView viewSubscribeActionButton, @NonNull TextView viewSubscribeTitle) {
    this.rootView = rootView;
    this.viewSubscribeActionButton = viewSubscribeActionButton;
    this.viewSubscribeTitle = viewSubscribeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates without a parent and does not attach, so the caller decides where the
    // root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params here. Attaching happens in the branch below,
    // never during inflation.
    View root = inflater.inflate(R.layout.view_banner_subscribe, parent, false);
    // If this is true while parent is null, addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerSubscribeBinding bind(@NonNull View rootView) {
    int id;
    // Because the card is searched first, its id is the one reported when both children are
    // missing. If only the title is missing, view_subscribe_title is reported.
    missingId: {
      id = R.id.view_subscribe_action_button;
      CardView viewSubscribeActionButton = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscribeActionButton == null) {
        break missingId;
      }

      id = R.id.view_subscribe_title;
      TextView viewSubscribeTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewSubscribeTitle == null) {
        break missingId;
      }

      // Construction requires the root to be a ConstraintLayout; any other type fails the cast.
      return new ViewBannerSubscribeBinding((ConstraintLayout) rootView, viewSubscribeActionButton,
          viewSubscribeTitle);
    }
    // This converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
