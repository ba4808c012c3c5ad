/*
 * Wraps the bottomsheet_discover_artist layout so callers reach its child views through typed
 * final fields instead of repeated id lookups. Callers either inflate the layout, which then binds
 * the new tree, or bind a view tree they already hold; both paths end in bind, which finds each
 * required id under the root and builds the object once. If the tree lacks any required id, bind
 * throws a NullPointerException naming that id. The auto-mix entry is held as a nested
 * ViewSimpleButtonBinding rather than as a single view.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class BottomsheetDiscoverArtistBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; bind casts the given root to NestedScrollView, so the
   * layout's top element must be of that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView discoverArtistRecyclerview;

  @NonNull
  public final ImageView discoverCloseFab;

  @NonNull
  public final TextView discoverMessage;

  @NonNull
  public final RecyclerView discoverSimilarArtistRecyclerview;

  @NonNull
  public final TextView discoverTitle;

  @NonNull
  public final View discoverySeparatorOne;

  /**
   * Binding of the included auto-mix layout rather than a plain view; its children are reached
   * through this object's own fields.
   */
  @NonNull
  public final ViewSimpleButtonBinding itemAutoMix;

  private BottomsheetDiscoverArtistBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView discoverArtistRecyclerview, @NonNull ImageView discoverCloseFab,
      @NonNull TextView discoverMessage, @NonNull RecyclerView discoverSimilarArtistRecyclerview,
      @NonNull TextView discoverTitle, @NonNull View discoverySeparatorOne,
      @NonNull ViewSimpleButtonBinding itemAutoMix) {
    this.rootView = rootView;
    this.discoverArtistRecyclerview = discoverArtistRecyclerview;
    this.discoverCloseFab = discoverCloseFab;
    this.discoverMessage = discoverMessage;
    this.discoverSimilarArtistRecyclerview = discoverSimilarArtistRecyclerview;
    this.discoverTitle = discoverTitle;
    this.discoverySeparatorOne = discoverySeparatorOne;
    this.itemAutoMix = itemAutoMix;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetDiscoverArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for that
    // parent without attaching, and the returned view is the layout root, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.bottomsheet_discover_artist, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetDiscoverArtistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order, and the first null breaks out of this block and skips the
    // rest; id still holds that view's id for the message below.
    missingId: {
      id = R.id.discover_artist_recyclerview;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // matches.
      RecyclerView discoverArtistRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (discoverArtistRecyclerview == null) {
        break missingId;
      }

      id = R.id.discover_close_fab;
      ImageView discoverCloseFab = ViewBindings.findChildViewById(rootView, id);
      if (discoverCloseFab == null) {
        break missingId;
      }

      id = R.id.discover_message;
      TextView discoverMessage = ViewBindings.findChildViewById(rootView, id);
      if (discoverMessage == null) {
        break missingId;
      }

      id = R.id.discover_similar_artist_recyclerview;
      RecyclerView discoverSimilarArtistRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (discoverSimilarArtistRecyclerview == null) {
        break missingId;
      }

      id = R.id.discover_title;
      TextView discoverTitle = ViewBindings.findChildViewById(rootView, id);
      if (discoverTitle == null) {
        break missingId;
      }

      id = R.id.discovery_separator_one;
      View discoverySeparatorOne = ViewBindings.findChildViewById(rootView, id);
      if (discoverySeparatorOne == null) {
        break missingId;
      }

      id = R.id.item_auto_mix;
      View itemAutoMix = ViewBindings.findChildViewById(rootView, id);
      if (itemAutoMix == null) {
        break missingId;
      }
      // The included layout's root is passed to ViewSimpleButtonBinding.bind, and the nested
      // binding it returns is what the itemAutoMix field stores.
      ViewSimpleButtonBinding binditemAutoMix = ViewSimpleButtonBinding.bind(itemAutoMix);

      // The cast throws ClassCastException if rootView is not a NestedScrollView, for example when
      // bind is called on a view from another layout that contains all these ids.
      return new BottomsheetDiscoverArtistBinding((NestedScrollView) rootView,
          discoverArtistRecyclerview, discoverCloseFab, discoverMessage,
          discoverSimilarArtistRecyclerview, discoverTitle, discoverySeparatorOne,
          binditemAutoMix);
    }
    // Resource names read "package:type/entry", e.g. "com.miravo.cfr:id/discover_title".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name, so an absent title view gives
    // "Missing required view with ID: com.miravo.cfr:id/discover_title".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
