/*
 * Binds the view_default_filled_button layout to a CardView root and the title text view inside
 * it. inflate creates the layout and passes its root to bind. bind searches only for the title and
 * uses the root as the card field, so getRoot and viewRootCardview are the same card. A missing
 * title makes bind throw.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewDefaultFilledButtonBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView viewButtonTitle;

  /**
   * This holds the root itself, not a separate child, and it is identical to what getRoot returns.
   */
  @NonNull
  public final CardView viewRootCardview;

  private ViewDefaultFilledButtonBinding(@NonNull CardView rootView,
      @NonNull TextView viewButtonTitle, @NonNull CardView viewRootCardview) {
    this.rootView = rootView;
    this.viewButtonTitle = viewButtonTitle;
    this.viewRootCardview = viewRootCardview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDefaultFilledButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent and no attaching, so the card comes back standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDefaultFilledButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params; attaching is left to the branch below.
    View root = inflater.inflate(R.layout.view_default_filled_button, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDefaultFilledButtonBinding bind(@NonNull View rootView) {
    int id;
    // Only view_button_title is searched, so it is the only id the error can name.
    missingId: {
      id = R.id.view_button_title;
      TextView viewButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewButtonTitle == null) {
        break missingId;
      }

      // The root is not looked up by id, and the cast requires it to be a CardView or it throws
      // ClassCastException.
      CardView viewRootCardview = (CardView) rootView;

      // The same card is passed twice, once as the root and once as viewRootCardview.
      return new ViewDefaultFilledButtonBinding((CardView) rootView, viewButtonTitle,
          viewRootCardview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
