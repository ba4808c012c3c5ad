package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_selectable} layout resource file.
 */
public final class ItemSelectableBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final CardView rootView;

  /**
   * A view whose ID is {@link R.id.item_background}.
   */
  public final ImageView itemBackground;

  /**
   * A view whose ID is {@link R.id.item_selectable_imageview}.
   */
  public final AppCompatImageView itemSelectableImageview;

  /**
   * A view whose ID is {@link R.id.item_selectable_title}.
   */
  public final TextView itemSelectableTitle;

  /**
   * A view whose ID is {@link R.id.rootview}.
   */
  public final CardView rootview;

  /**
   * rootView and rootview are separate fields, but bind passes the same object for both.
   */
  private ItemSelectableBinding(CardView rootView, ImageView itemBackground,
                                AppCompatImageView itemSelectableImageview, TextView itemSelectableTitle,
                                CardView rootview) {
    this.rootView = rootView;
    this.itemBackground = itemBackground;
    this.itemSelectableImageview = itemSelectableImageview;
    this.itemSelectableTitle = itemSelectableTitle;
    this.rootview = rootview;
  }

  /**
   * Returns the outermost view in this binding class.
   */
  @Override
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemSelectableBinding} for the layout resource R.layout.item_selectable, using
   * the given {@link LayoutInflater}, without attaching it automatically to a {@code parent}
   * {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemSelectableBinding} instance.
   */
  public static ItemSelectableBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemSelectableBinding} for the layout resource R.layout.item_selectable, using
   * the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemSelectableBinding} instance.
   */
  public static ItemSelectableBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done separately so that the
    // inflated CardView, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.item_selectable, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of {@link ItemSelectableBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemSelectableBinding} instance.
   */
  public static ItemSelectableBinding bind(View rootView) {
    int id;
    // id tracks the ID being looked up. A break leaves it naming the first of the three children
    // that is missing.
    missingId: {
      id = R.id.item_background;
      ImageView itemBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemBackground == null) {
        break missingId;
      }

      id = R.id.item_selectable_imageview;
      AppCompatImageView itemSelectableImageview = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableImageview == null) {
        break missingId;
      }

      id = R.id.item_selectable_title;
      TextView itemSelectableTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableTitle == null) {
        break missingId;
      }

      // The rootview view is the root itself. It is taken by cast because findChildViewById never
      // matches the root. A root that is not a CardView throws ClassCastException here, before any
      // instance exists.
      CardView rootview = (CardView) rootView;

      return new ItemSelectableBinding((CardView) rootView, itemBackground, itemSelectableImageview,
          itemSelectableTitle, rootview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the full resource name, like "<package>:id/item_selectable_title", not the
    // numeric ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
