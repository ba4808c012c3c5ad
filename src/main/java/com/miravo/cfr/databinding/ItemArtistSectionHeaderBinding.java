/*
 * Gives typed access to the item_artist_section_header layout: a FrameLayout root and one
 * TextView, sectionTitle. Every inflate path goes through bind, which throws a
 * NullPointerException naming the id when the title view is not found below the root.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ItemArtistSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView sectionTitle;

  private ItemArtistSectionHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtistSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that returns a detached root, which the caller must attach later, for example by
    // returning it from an adapter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArtistSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, and the next step attaches only on
    // request. That step calls addView on parent, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_artist_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtistSectionHeaderBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // With a single required child, this line is reached whenever sectionTitle is found. The
      // cast assumes the root passed in is a FrameLayout.
      return new ItemArtistSectionHeaderBinding((FrameLayout) rootView, sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
