/*
 * Holds typed references to the views of the item_hor_stations layout: a title text, a see-all
 * text, a RecyclerView and two spacer views under a ConstraintLayout root. Both inflate overloads
 * create the layout and pass its root to bind. bind can also wrap a view that is already inflated.
 * bind looks up each child by id and stops at the first one it cannot find.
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

public final class ItemHorStationsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, as the top-level view of the inflated row.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemHorRecyclerview;

  @NonNull
  public final TextView itemHorSeeallBtn;

  @NonNull
  public final View itemHorSpacer;

  @NonNull
  public final TextView itemHorTitle;

  @NonNull
  public final View itemHorTopSpacer;

  private ItemHorStationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemHorRecyclerview, @NonNull TextView itemHorSeeallBtn,
      @NonNull View itemHorSpacer, @NonNull TextView itemHorTitle,
      @NonNull View itemHorTopSpacer) {
    this.rootView = rootView;
    this.itemHorRecyclerview = itemHorRecyclerview;
    this.itemHorSeeallBtn = itemHorSeeallBtn;
    this.itemHorSpacer = itemHorSpacer;
    this.itemHorTitle = itemHorTitle;
    this.itemHorTopSpacer = itemHorTopSpacer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHorStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still build layout params
    // from it; attaching is done separately below. When attachToParent is true, parent must not be
    // null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_hor_stations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorStationsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, and id keeps the
    // last id tried. For example, if item_hor_spacer is absent, the first two lookups succeed and
    // the third breaks out with id set to R.id.item_hor_spacer, so the message names that view.
    missingId: {
      id = R.id.item_hor_recyclerview;
      RecyclerView itemHorRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (itemHorRecyclerview == null) {
        break missingId;
      }

      id = R.id.item_hor_seeall_btn;
      TextView itemHorSeeallBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemHorSeeallBtn == null) {
        break missingId;
      }

      id = R.id.item_hor_spacer;
      View itemHorSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemHorSpacer == null) {
        break missingId;
      }

      id = R.id.item_hor_title;
      TextView itemHorTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemHorTitle == null) {
        break missingId;
      }

      id = R.id.item_hor_top_spacer;
      View itemHorTopSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemHorTopSpacer == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException unless the
      // passed view is a ConstraintLayout.
      return new ItemHorStationsBinding((ConstraintLayout) rootView, itemHorRecyclerview,
          itemHorSeeallBtn, itemHorSpacer, itemHorTitle, itemHorTopSpacer);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the error is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
