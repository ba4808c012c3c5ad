/*
 * Holds typed references to the search-history panel's children: a header with title, icon and
 * clear button, a RecyclerView, and a placeholder group with its own icon, title and description.
 * Callers go through inflate, or straight to bind with an existing tree. bind looks up each of
 * nine ids in a fixed order and stops at the first one that is absent. Success returns a binding
 * whose fields never change. Failure throws a NullPointerException carrying the resource name of
 * the missing id, so no partly filled binding is returned.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ViewSearchHistoryPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView historyClearButton;

  @NonNull
  public final ImageView historyClockIcon;

  @NonNull
  public final LinearLayout historyHeader;

  @NonNull
  public final LinearLayout historyPlaceholder;

  @NonNull
  public final RecyclerView historyRecyclerview;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final TextView placeholderDescription;

  @NonNull
  public final ImageView placeholderIcon;

  @NonNull
  public final TextView placeholderTitle;

  private ViewSearchHistoryPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView historyClearButton, @NonNull ImageView historyClockIcon,
      @NonNull LinearLayout historyHeader, @NonNull LinearLayout historyPlaceholder,
      @NonNull RecyclerView historyRecyclerview, @NonNull TextView historyTitle,
      @NonNull TextView placeholderDescription, @NonNull ImageView placeholderIcon,
      @NonNull TextView placeholderTitle) {
    this.rootView = rootView;
    this.historyClearButton = historyClearButton;
    this.historyClockIcon = historyClockIcon;
    this.historyHeader = historyHeader;
    this.historyPlaceholder = historyPlaceholder;
    this.historyRecyclerview = historyRecyclerview;
    this.historyTitle = historyTitle;
    this.placeholderDescription = placeholderDescription;
    this.placeholderIcon = placeholderIcon;
    this.placeholderTitle = placeholderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchHistoryPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root gets no parent-derived layout
    // parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSearchHistoryPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout parameters from it, while false keeps root
    // pointing at the panel's own root, which bind then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.view_search_history_panel, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSearchHistoryPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id in id before the lookup, so a break always carries the id being
    // sought. For instance, if only history_title is absent, the five earlier lookups succeed and
    // the exception names history_title.
    missingId: {
      id = R.id.history_clear_button;
      TextView historyClearButton = ViewBindings.findChildViewById(rootView, id);
      if (historyClearButton == null) {
        break missingId;
      }

      id = R.id.history_clock_icon;
      ImageView historyClockIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyClockIcon == null) {
        break missingId;
      }

      id = R.id.history_header;
      LinearLayout historyHeader = ViewBindings.findChildViewById(rootView, id);
      if (historyHeader == null) {
        break missingId;
      }

      id = R.id.history_placeholder;
      LinearLayout historyPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (historyPlaceholder == null) {
        break missingId;
      }

      id = R.id.history_recyclerview;
      RecyclerView historyRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerview == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.placeholder_description;
      TextView placeholderDescription = ViewBindings.findChildViewById(rootView, id);
      if (placeholderDescription == null) {
        break missingId;
      }

      id = R.id.placeholder_icon;
      ImageView placeholderIcon = ViewBindings.findChildViewById(rootView, id);
      if (placeholderIcon == null) {
        break missingId;
      }

      id = R.id.placeholder_title;
      TextView placeholderTitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholderTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type raises
      // ClassCastException here, after all nine children were found.
      return new ViewSearchHistoryPanelBinding((ConstraintLayout) rootView, historyClearButton,
          historyClockIcon, historyHeader, historyPlaceholder, historyRecyclerview, historyTitle,
          placeholderDescription, placeholderIcon, placeholderTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message,
    // for example a name ending in id/placeholder_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
