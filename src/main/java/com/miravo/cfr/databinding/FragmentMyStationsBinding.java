/*
 * Inflates or binds the fragment_my_stations layout and holds typed references to eight of its
 * child views plus the ConstraintLayout root. Both inflate overloads lead to bind, and bind is the
 * only caller of the private constructor. bind finds every child by ID, stops at the first one
 * that is absent, and throws a NullPointerException naming that ID. As a result, an instance
 * exists only when every field could be filled. getRoot hands back the root that the caller places
 * on screen.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentMyStationsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the incoming view to ConstraintLayout, so
   * a layout whose top element is another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field comes from a lookup that bind checked for null before construction, so none
   * of them holds null even though nothing here checks it.
   */
  @NonNull
  public final TextView actionTextRight;

  @NonNull
  public final TextView emptyDescription;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final RelativeLayout exploreEmptyLayout;

  @NonNull
  public final CardView exploreStations;

  @NonNull
  public final TextView exploreStationsTitle;

  @NonNull
  public final RecyclerView stationsRecyclerview;

  /**
   * Stores arguments that bind has already null-checked and does no checks of its own.
   */
  private FragmentMyStationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionTextRight, @NonNull TextView emptyDescription,
      @NonNull ImageView emptyIcon, @NonNull TextView emptyTitle,
      @NonNull RelativeLayout exploreEmptyLayout, @NonNull CardView exploreStations,
      @NonNull TextView exploreStationsTitle, @NonNull RecyclerView stationsRecyclerview) {
    this.rootView = rootView;
    this.actionTextRight = actionTextRight;
    this.emptyDescription = emptyDescription;
    this.emptyIcon = emptyIcon;
    this.emptyTitle = emptyTitle;
    this.exploreEmptyLayout = exploreEmptyLayout;
    this.exploreStations = exploreStations;
    this.exploreStationsTitle = exploreStationsTitle;
    this.stationsRecyclerview = stationsRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_* attributes are not applied. Use the three-argument form when the container is
    // known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation. A given parent only supplies layout params,
    // and the manual addView below keeps bind receiving the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_my_stations, parent, false);
    // Passing attachToParent as true with a null parent makes parent.addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyStationsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup. When a lookup returns null and breaks out, id still
    // holds that view's ID. The lookups run in field order, so the first absent view is the one
    // reported.
    missingId: {
      id = R.id.action_text_right;
      // findChildViewById searches the root's children, not the root itself, so the root's own ID
      // would never match here.
      TextView actionTextRight = ViewBindings.findChildViewById(rootView, id);
      if (actionTextRight == null) {
        break missingId;
      }

      id = R.id.empty_description;
      TextView emptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.explore_empty_layout;
      RelativeLayout exploreEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (exploreEmptyLayout == null) {
        break missingId;
      }

      id = R.id.explore_stations;
      CardView exploreStations = ViewBindings.findChildViewById(rootView, id);
      if (exploreStations == null) {
        break missingId;
      }

      id = R.id.explore_stations_title;
      TextView exploreStationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreStationsTitle == null) {
        break missingId;
      }

      id = R.id.stations_recyclerview;
      RecyclerView stationsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (stationsRecyclerview == null) {
        break missingId;
      }

      return new FragmentMyStationsBinding((ConstraintLayout) rootView, actionTextRight,
          emptyDescription, emptyIcon, emptyTitle, exploreEmptyLayout, exploreStations,
          exploreStationsTitle, stationsRecyclerview);
    }
    // Example: if the layout lacks empty_icon, the first two lookups succeed and the break happens
    // with id set to R.id.empty_icon. The thrown message then ends with that ID's resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
