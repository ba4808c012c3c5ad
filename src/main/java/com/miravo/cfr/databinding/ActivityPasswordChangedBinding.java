package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * References to the views of activity_password_changed with a LinearLayout root.
 */
public final class ActivityPasswordChangedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSaveNewPassword;

  private ActivityPasswordChangedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSaveNewPassword) {
    this.rootView = rootView;
    this.btnSaveNewPassword = btnSaveNewPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordChangedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordChangedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_password_changed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordChangedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_save_new_password;
      TextView btnSaveNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveNewPassword == null) {
        break missingId;
      }

      return new ActivityPasswordChangedBinding((LinearLayout) rootView, btnSaveNewPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
