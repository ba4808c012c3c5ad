/*
 * Wraps the search bar layout so callers reach its text field and input layout through typed
 * fields instead of repeated lookups. Either inflate overload creates the layout and passes its
 * root to bind. bind resolves each required child by id and fails with a NullPointerException
 * naming the first missing one; otherwise it builds the holder. Every field is set once in the
 * private constructor, so a binding stays tied to the one view tree it was built from.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;
import com.miravo.cfr.utility.SearchEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ViewSearchBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SearchEditText searchInputField;

  @NonNull
  public final TextInputLayout searchInputLayout;

  @NonNull
  public final RelativeLayout searchRoot;

  private ViewSearchBarBinding(@NonNull RelativeLayout rootView,
      @NonNull SearchEditText searchInputField, @NonNull TextInputLayout searchInputLayout,
      @NonNull RelativeLayout searchRoot) {
    this.rootView = rootView;
    this.searchInputField = searchInputField;
    this.searchInputLayout = searchInputLayout;
    this.searchRoot = searchRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps root as the layout's own root rather than the
    // parent. The parent still supplies layout parameters, and the child is attached by hand
    // below.
    View root = inflater.inflate(R.layout.view_search_bar, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSearchBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.search_input_field;
      SearchEditText searchInputField = ViewBindings.findChildViewById(rootView, id);
      if (searchInputField == null) {
        break missingId;
      }

      id = R.id.search_input_layout;
      TextInputLayout searchInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchInputLayout == null) {
        break missingId;
      }

      // searchRoot is the very same object as rootView, so getRoot() and this field are
      // interchangeable. A root that is not a RelativeLayout fails this cast with
      // ClassCastException.
      RelativeLayout searchRoot = (RelativeLayout) rootView;

      return new ViewSearchBarBinding((RelativeLayout) rootView, searchInputField,
          searchInputLayout, searchRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
