/*
 * Binds the view_banner_register layout to an image view, a card view and a title text view.
 * inflate creates the views from the layout and calls bind, and bind can also be called on its own
 * for a view tree that already exists. bind resolves each child by id in turn and builds the
 * binding only after all three are found; otherwise it throws naming the first absent id. The root
 * and children stay fixed for the life of the binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewBannerRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CardView viewRegisterActionButton;

  @NonNull
  public final TextView viewRegisterTitle;

  private ViewBannerRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull CardView viewRegisterActionButton,
      @NonNull TextView viewRegisterTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.viewRegisterActionButton = viewRegisterActionButton;
    this.viewRegisterTitle = viewRegisterTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent and no attaching, so the caller gets a standalone root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching by hand keeps the root from being added to parent twice.
    View root = inflater.inflate(R.layout.view_banner_register, parent, false);
    // This branch relies on parent being non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerRegisterBinding bind(@NonNull View rootView) {
    int id;
    // A break here skips construction, and id is left naming the view that was missing. For
    // example, if view_register_action_button is absent, that id goes to the error, even when the
    // title is also missing.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.view_register_action_button;
      CardView viewRegisterActionButton = ViewBindings.findChildViewById(rootView, id);
      if (viewRegisterActionButton == null) {
        break missingId;
      }

      id = R.id.view_register_title;
      TextView viewRegisterTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewRegisterTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type throws ClassCastException.
      return new ViewBannerRegisterBinding((ConstraintLayout) rootView, imageView,
          viewRegisterActionButton, viewRegisterTitle);
    }
    // The resource name of the recorded id makes the exception say which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
