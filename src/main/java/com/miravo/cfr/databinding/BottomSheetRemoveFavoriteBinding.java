/*
 * Binds the bottom_sheet_remove_favorite layout: a LinearLayout root plus three required text
 * views for cancel, remove-from-stations and the question text. Use inflate to create and bind in
 * one step, or call bind on a view that is already inflated. Either way, construction succeeds
 * only when all three ids resolve.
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

public final class BottomSheetRemoveFavoriteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnRemoveFromStations;

  @NonNull
  public final TextView tvRemoveQuestion;

  /**
   * The constructor is private, so instances only come from bind, after each view has been checked
   * for null.
   */
  private BottomSheetRemoveFavoriteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnRemoveFromStations,
      @NonNull TextView tvRemoveQuestion) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRemoveFromStations = btnRemoveFromStations;
    this.tvRemoveQuestion = tvRemoveQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetRemoveFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetRemoveFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, so bind can search under
    // it. Attaching happens afterwards only if the caller asks for it.
    View root = inflater.inflate(R.layout.bottom_sheet_remove_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetRemoveFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves id holding that view's id before breaking out, so the exception
    // names exactly the view that was missing.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_remove_from_stations;
      TextView btnRemoveFromStations = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveFromStations == null) {
        break missingId;
      }

      id = R.id.tv_remove_question;
      TextView tvRemoveQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveQuestion == null) {
        break missingId;
      }

      return new BottomSheetRemoveFavoriteBinding((LinearLayout) rootView, btnCancel,
          btnRemoveFromStations, tvRemoveQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, for example "Missing required view
    // with ID: com.miravo.cfr:id/tv_remove_question".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
