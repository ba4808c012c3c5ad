/*
 * Wraps the bottom_sheet_podcast_follow_unfollow layout, a LinearLayout that holds four required
 * text views: a cancel button, a follow/unfollow button, an item type and a podcast name. inflate
 * builds the tree and hands its root to bind. bind finds each child by id and either returns a
 * binding whose fields are all non-null or throws an exception naming the missing view.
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

public final class BottomSheetPodcastFollowUnfollowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnFollowUnfollow;

  @NonNull
  public final TextView tvItemType;

  @NonNull
  public final TextView tvPodcastName;

  private BottomSheetPodcastFollowUnfollowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnFollowUnfollow,
      @NonNull TextView tvItemType, @NonNull TextView tvPodcastName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnFollowUnfollow = btnFollowUnfollow;
    this.tvItemType = tvItemType;
    this.tvPodcastName = tvPodcastName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPodcastFollowUnfollowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is unattached, and the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPodcastFollowUnfollowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root, not parent, is returned and bound. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_podcast_follow_unfollow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPodcastFollowUnfollowBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first null breaks out with id set to that view's id, and
    // later views are not searched.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_follow_unfollow;
      TextView btnFollowUnfollow = ViewBindings.findChildViewById(rootView, id);
      if (btnFollowUnfollow == null) {
        break missingId;
      }

      id = R.id.tv_item_type;
      TextView tvItemType = ViewBindings.findChildViewById(rootView, id);
      if (tvItemType == null) {
        break missingId;
      }

      id = R.id.tv_podcast_name;
      TextView tvPodcastName = ViewBindings.findChildViewById(rootView, id);
      if (tvPodcastName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout.
      return new BottomSheetPodcastFollowUnfollowBinding((LinearLayout) rootView, btnCancel,
          btnFollowUnfollow, tvItemType, tvPodcastName);
    }
    // The resource name has the package:type/entry form. For example, it is
    // com.miravo.cfr:id/btn_cancel when the cancel view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
