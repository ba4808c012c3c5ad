/*
 * Binds the gradient_common_dlg layout, a FrameLayout root holding a close image plus OK,
 * description, sign-in link and title text views. inflate builds the view tree from the resource
 * and passes it to bind. bind looks up the five ids in a fixed order and either returns a binding
 * with every field set or throws naming the first absent id.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class GradientCommonDlgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSignInLink;

  @NonNull
  public final TextView tvTitle;

  private GradientCommonDlgBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnOk, @NonNull TextView tvDescription, @NonNull TextView tvSignInLink,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOk = btnOk;
    this.tvDescription = tvDescription;
    this.tvSignInLink = tvSignInLink;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradientCommonDlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradientCommonDlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation rather than by the inflater; true
    // together with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.gradient_common_dlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradientCommonDlgBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The ids mix naming styles, with btnOk and tvSignInLink beside btn_close and tv_title, so
      // an error shows the id exactly as declared, such as com.miravo.cfr:id/btnOk.
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSignInLink;
      TextView tvSignInLink = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInLink == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // btnOk, tvDescription, tvSignInLink and tvTitle are all TextView, so the compiler cannot
      // catch two of them being swapped; the argument order must follow the parameter list.
      return new GradientCommonDlgBinding((FrameLayout) rootView, btnClose, btnOk, tvDescription,
          tvSignInLink, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
