/*
 * Gives typed access to the three child views of the fragment_action_bottom_sheet layout, which
 * are a LinearLayout for actions, a cancel text and a title text under a LinearLayout root. The
 * inflate overloads inflate that layout and pass the root to bind, which checks every child before
 * building the instance.
 */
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

public final class FragmentActionBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView tvTitle;

  private FragmentActionBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionsContainer, @NonNull TextView btnCancel,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.btnCancel = btnCancel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActionBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below rather than by the inflater, so a true value
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_action_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActionBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, and the first missing view breaks out with id still naming it; so
    // with btn_cancel absent, the message names btn_cancel and tv_title is never searched.
    missingId: {
      id = R.id.actions_container;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all three views were found, and a root that is not a LinearLayout throws
      // ClassCastException at the cast.
      return new FragmentActionBottomSheetBinding((LinearLayout) rootView, actionsContainer,
          btnCancel, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
