/*
 * Wraps the dialog_hero_video layout so callers reach its close image and video view through typed
 * final fields instead of repeated lookups. Callers either inflate the layout through one of the
 * inflate overloads, both of which end in bind, or pass an already inflated root straight to bind.
 * bind resolves every required child once and throws if any is absent, so a constructed binding
 * never holds a null view.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class DialogHeroVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dialogCloseBtn;

  @NonNull
  public final VideoView dialogVideoView;

  private DialogHeroVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dialogCloseBtn, @NonNull VideoView dialogVideoView) {
    this.rootView = rootView;
    this.dialogCloseBtn = dialogCloseBtn;
    this.dialogVideoView = dialogVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHeroVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHeroVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false makes the inflater return the layout's own root, with parent only
    // supplying layout params; with true it would return parent, and bind would search the wrong
    // view.
    View root = inflater.inflate(R.layout.dialog_hero_video, parent, false);
    // A true flag needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHeroVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.dialog_close_btn;
      ImageView dialogCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialog_video_view;
      VideoView dialogVideoView = ViewBindings.findChildViewById(rootView, id);
      if (dialogVideoView == null) {
        break missingId;
      }

      return new DialogHeroVideoBinding((ConstraintLayout) rootView, dialogCloseBtn,
          dialogVideoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
