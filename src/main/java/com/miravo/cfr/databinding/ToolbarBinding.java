/*
 * Gives typed access to the toolbar layout's title text and its menu and search icons under a
 * ConstraintLayout root. Every path goes through bind, which finds the three children in field
 * order and constructs the binding only if all exist, otherwise throwing with the absent view's
 * resource name.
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

/**
 * A view binding for the {@code toolbar.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * toolbarMenu and toolbarSearch share the ImageView type, so only the constructor's argument
   * order keeps each field bound to its own ID.
   */
  @NonNull
  public final ImageView toolbarMenu;

  @NonNull
  public final ImageView toolbarSearch;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView toolbarMenu,
      @NonNull ImageView toolbarSearch, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbarMenu = toolbarMenu;
    this.toolbarSearch = toolbarSearch;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the returned view as the toolbar root
    // while giving it layout parameters from the parent.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    // addView on a null parent throws, so true requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // id tracks the lookup in progress; e.g. a missing toolbar_search breaks with id equal to
    // R.id.toolbar_search, and toolbar_title is not searched.
    missingId: {
      id = R.id.toolbar_menu;
      ImageView toolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMenu == null) {
        break missingId;
      }

      id = R.id.toolbar_search;
      ImageView toolbarSearch = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSearch == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new ToolbarBinding((ConstraintLayout) rootView, toolbarMenu, toolbarSearch,
          toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
