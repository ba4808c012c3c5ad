/*
 * Binds the view_banner_drawing_winner layout, which has two required children: an image view with
 * id imageView2 and a title text view. inflate builds the view tree and defers to bind, which
 * looks up both children, checks that neither is missing, and wraps them with the root in an
 * immutable holder. getRoot returns the root cast to ConstraintLayout.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewBannerDrawingWinnerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView viewDrawingWinnerTitle;

  private ViewBannerDrawingWinnerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView2, @NonNull TextView viewDrawingWinnerTitle) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.viewDrawingWinnerTitle = viewDrawingWinnerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerDrawingWinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no container and leaves the returned root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerDrawingWinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and the root is attached below only when asked.
    View root = inflater.inflate(R.layout.view_banner_drawing_winner, parent, false);
    // attachToParent set to true with a null parent fails on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerDrawingWinnerBinding bind(@NonNull View rootView) {
    int id;
    // The image lookup runs first, so when both children are missing the error names imageView2.
    missingId: {
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.view_drawing_winner_title;
      TextView viewDrawingWinnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewDrawingWinnerTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new ViewBannerDrawingWinnerBinding((ConstraintLayout) rootView, imageView2,
          viewDrawingWinnerTitle);
    }
    // id holds the lookup that failed, and its resource name goes into the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
