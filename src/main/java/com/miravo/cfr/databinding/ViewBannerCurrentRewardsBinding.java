/*
 * Binds the view_banner_current_rewards layout. inflate creates the view tree and passes the root
 * to bind, which finds one image view and two title text views by id and stores them with the
 * root. The fields are final and set once, so a binding always refers to the views it was built
 * from. A missing view stops bind with an exception naming that view's id.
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

public final class ViewBannerCurrentRewardsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView viewTodaysEntryTitle;

  @NonNull
  public final TextView viewTotalEntriesTitle;

  private ViewBannerCurrentRewardsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView viewTodaysEntryTitle,
      @NonNull TextView viewTotalEntriesTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.viewTodaysEntryTitle = viewTodaysEntryTitle;
    this.viewTotalEntriesTitle = viewTotalEntriesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBannerCurrentRewardsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent returns a detached root whose layout params are not tied to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBannerCurrentRewardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so that the explicit addView below is the only place
    // the root joins parent.
    View root = inflater.inflate(R.layout.view_banner_current_rewards, parent, false);
    // Passing true with a null parent fails at addView, so attaching needs a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBannerCurrentRewardsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order and the first null breaks out. id keeps the failing id, so
    // if the two earlier views exist but view_total_entries_title does not, that id is the one
    // reported.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.view_todays_entry_title;
      TextView viewTodaysEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTodaysEntryTitle == null) {
        break missingId;
      }

      id = R.id.view_total_entries_title;
      TextView viewTotalEntriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTotalEntriesTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed, whether it came from inflate
      // or was passed to bind directly.
      return new ViewBannerCurrentRewardsBinding((ConstraintLayout) rootView, imageView,
          viewTodaysEntryTitle, viewTotalEntriesTitle);
    }
    // getResourceName turns the numeric id into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
