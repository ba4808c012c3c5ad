/*
 * Binds the view_atom layout, whose root is a CardView holding a title TextView. bind casts the
 * root first and then looks up the title, so exploreCardview and the root are one object; inflate
 * simply builds the tree and forwards it to bind.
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

/**
 * A view binding for the {@code view_atom.xml} file.
 *
 * <p>This class provides a type-safe way to access views in the layout.
 */
public final class ViewAtomBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView; findChildViewById searches only below the root, so the card is taken
   * by cast instead.
   */
  @NonNull
  public final CardView exploreCardview;

  @NonNull
  public final TextView exploreTitle;

  private ViewAtomBinding(@NonNull CardView rootView, @NonNull CardView exploreCardview,
      @NonNull TextView exploreTitle) {
    this.rootView = rootView;
    this.exploreCardview = exploreCardview;
    this.exploreTitle = exploreTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAtomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAtomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only provides layout parameters; attachment is left to addView below.
    View root = inflater.inflate(R.layout.view_atom, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAtomBinding bind(@NonNull View rootView) {
    // The root card is itself the explore card; only the title has to be looked up.
    int id;
    missingId: {
      // This cast runs before the title lookup, so a root that is not a CardView throws
      // ClassCastException even when the title exists.
      CardView exploreCardview = (CardView) rootView;

      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      return new ViewAtomBinding((CardView) rootView, exploreCardview, exploreTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
