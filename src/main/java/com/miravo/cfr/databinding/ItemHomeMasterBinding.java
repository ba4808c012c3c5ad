/*
 * Binds the item_home_master layout, a titled section made of a ConstraintLayout root with a
 * RecyclerView and two TextViews, title and see-all. The binding only collects references; it sets
 * no adapter, layout manager or listener, so the caller configures the RecyclerView after bind
 * returns. bind fails fast with the first missing id's resource name when any of the three
 * children is absent.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemHomeMasterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Returned exactly as inflated; configuring the list is left to whoever holds the binding.
   */
  @NonNull
  public final RecyclerView itemHomeRecyclerview;

  @NonNull
  public final TextView itemHomeSeeAll;

  @NonNull
  public final TextView itemHomeTitle;

  private ItemHomeMasterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemHomeRecyclerview, @NonNull TextView itemHomeSeeAll,
      @NonNull TextView itemHomeTitle) {
    this.rootView = rootView;
    this.itemHomeRecyclerview = itemHomeRecyclerview;
    this.itemHomeSeeAll = itemHomeSeeAll;
    this.itemHomeTitle = itemHomeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeMasterBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root with no parent, so no parent-derived layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeMasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent shapes the layout params without the view being added;
    // the add below happens only when attachToParent is true, and a null parent then fails on
    // addView.
    View root = inflater.inflate(R.layout.item_home_master, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeMasterBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.item_home_recyclerview;
      // Checked first, so a layout missing both the list and the title reports
      // item_home_recyclerview.
      RecyclerView itemHomeRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (itemHomeRecyclerview == null) {
        break missingId;
      }

      id = R.id.item_home_see_all;
      TextView itemHomeSeeAll = ViewBindings.findChildViewById(rootView, id);
      if (itemHomeSeeAll == null) {
        break missingId;
      }

      id = R.id.item_home_title;
      TextView itemHomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemHomeTitle == null) {
        break missingId;
      }

      // The title and see-all fields are both TextViews, so their argument order has to match the
      // constructor's parameters exactly.
      return new ItemHomeMasterBinding((ConstraintLayout) rootView, itemHomeRecyclerview,
          itemHomeSeeAll, itemHomeTitle);
    }
    // For instance, a layout without the see-all text leaves id at R.id.item_home_see_all, and the
    // title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
