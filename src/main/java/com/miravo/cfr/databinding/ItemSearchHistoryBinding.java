package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_search_history} layout resource file.
 */
public final class ItemSearchHistoryBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final LinearLayout rootView;

  /**
   * A view whose ID is {@link R.id.history_chevron}.
   */
  public final ImageView historyChevron;

  /**
   * A view whose ID is {@link R.id.history_term}.
   */
  public final TextView historyTerm;

  /**
   * Private so that every instance comes from bind, which has already checked that neither child
   * view is null.
   */
  private ItemSearchHistoryBinding(LinearLayout rootView, ImageView historyChevron,
                                   TextView historyTerm) {
    this.rootView = rootView;
    this.historyChevron = historyChevron;
    this.historyTerm = historyTerm;
  }

  /**
   * Returns the outermost view in this binding class.
   */
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemSearchHistoryBinding} for the layout resource R.layout.item_search_history,
   * using the given {@link LayoutInflater}, without attaching it automatically to a {@code parent}
   * {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemSearchHistoryBinding} instance.
   */
  public static ItemSearchHistoryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemSearchHistoryBinding} for the layout resource R.layout.item_search_history,
   * using the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemSearchHistoryBinding} instance.
   */
  public static ItemSearchHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for it. Attaching is done
    // below so that this method returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.item_search_history, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent throws NullPointerException here. The
      // one-argument overload avoids this by passing false.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of {@link ItemSearchHistoryBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemSearchHistoryBinding} instance.
   */
  public static ItemSearchHistoryBinding bind(View rootView) {
    int id;
    // id always holds the last ID looked up. After a break it therefore names the first missing
    // view, in the order checked below.
    missingId: {
      id = R.id.history_chevron;
      ImageView historyChevron = ViewBindings.findChildViewById(rootView, id);
      if (historyChevron == null) {
        break missingId;
      }

      id = R.id.history_term;
      TextView historyTerm = ViewBindings.findChildViewById(rootView, id);
      if (historyTerm == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. This is only reached
      // after both children were found.
      return new ItemSearchHistoryBinding((LinearLayout) rootView, historyChevron, historyTerm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads like "Missing required view with ID: <package>:id/history_term".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
