/*
 * Binds the four required child views of the fragment_shortcasts_list layout to final fields.
 * inflate builds the tree and passes its root to bind. bind checks the ids in order and throws a
 * NullPointerException naming the first one it cannot find; otherwise it constructs the object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentShortcastsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView shortcastCloseFab;

  @NonNull
  public final TextView shortcastsDescription;

  /**
   * The RecyclerView is only located here; this class sets no adapter or layout manager on it, so
   * the caller must supply both before it can show items.
   */
  @NonNull
  public final RecyclerView shortcastsList;

  @NonNull
  public final TextView shortcastsTitle;

  private FragmentShortcastsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView shortcastCloseFab, @NonNull TextView shortcastsDescription,
      @NonNull RecyclerView shortcastsList, @NonNull TextView shortcastsTitle) {
    this.rootView = rootView;
    this.shortcastCloseFab = shortcastCloseFab;
    this.shortcastsDescription = shortcastsDescription;
    this.shortcastsList = shortcastsList;
    this.shortcastsTitle = shortcastsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShortcastsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortcastsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate methods, parent supplies LayoutParams only and the attaching happens
    // below. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_shortcasts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortcastsListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // There are four lookups, each setting id first. If shortcasts_list is absent, id holds
    // R.id.shortcasts_list at the break, and the message after the block names it.
    missingId: {
      id = R.id.shortcast_close_fab;
      ImageView shortcastCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (shortcastCloseFab == null) {
        break missingId;
      }

      id = R.id.shortcasts_description;
      TextView shortcastsDescription = ViewBindings.findChildViewById(rootView, id);
      if (shortcastsDescription == null) {
        break missingId;
      }

      id = R.id.shortcasts_list;
      RecyclerView shortcastsList = ViewBindings.findChildViewById(rootView, id);
      if (shortcastsList == null) {
        break missingId;
      }

      id = R.id.shortcasts_title;
      TextView shortcastsTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortcastsTitle == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new FragmentShortcastsListBinding((ConstraintLayout) rootView, shortcastCloseFab,
          shortcastsDescription, shortcastsList, shortcastsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
