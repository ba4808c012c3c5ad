package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the {@code item_static_search} layout resource file.
 */
public final class ItemStaticSearchBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  private final RelativeLayout rootView;

  /**
   * A view whose ID is {@link R.id.guideline}.
   */
  public final Guideline guideline;

  /**
   * A view whose ID is {@link R.id.item_background}.
   */
  public final ImageView itemBackground;

  /**
   * A view whose ID is {@link R.id.item_bottom_spacer}.
   */
  public final View itemBottomSpacer;

  /**
   * A view whose ID is {@link R.id.item_cardview}.
   */
  public final CardView itemCardview;

  /**
   * A view whose ID is {@link R.id.item_end_carrot}.
   */
  public final ImageView itemEndCarrot;

  /**
   * A view whose ID is {@link R.id.item_image}.
   */
  public final ImageView itemImage;

  /**
   * A view whose ID is {@link R.id.item_my_stuff_background}.
   */
  public final ImageView itemMyStuffBackground;

  /**
   * A view whose ID is {@link R.id.item_mystuff_layout}.
   */
  public final ConstraintLayout itemMystuffLayout;

  /**
   * A view whose ID is {@link R.id.item_title}.
   */
  public final TextView itemTitle;

  /**
   * Reached only from bind, so every field is non-null. This includes all nine child views and the
   * root.
   */
  private ItemStaticSearchBinding(RelativeLayout rootView, Guideline guideline,
                                  ImageView itemBackground, View itemBottomSpacer, CardView itemCardview,
                                  ImageView itemEndCarrot, ImageView itemImage,
                                  ImageView itemMyStuffBackground, ConstraintLayout itemMystuffLayout,
                                  TextView itemTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.itemBackground = itemBackground;
    this.itemBottomSpacer = itemBottomSpacer;
    this.itemCardview = itemCardview;
    this.itemEndCarrot = itemEndCarrot;
    this.itemImage = itemImage;
    this.itemMyStuffBackground = itemMyStuffBackground;
    this.itemMystuffLayout = itemMystuffLayout;
    this.itemTitle = itemTitle;
  }

  /**
   * Returns the outermost view in this binding class.
   */
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@link ItemStaticSearchBinding} for the layout resource R.layout.item_static_search,
   * using the given {@link LayoutInflater}, without attaching it automatically to a {@code parent}
   * {@link ViewGroup}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @return A newly inflated {@link ItemStaticSearchBinding} instance.
   */
  public static ItemStaticSearchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@link ItemStaticSearchBinding} for the layout resource R.layout.item_static_search,
   * using the given {@link LayoutInflater}.
   *
   * @param inflater The {@link LayoutInflater} used to inflate the required layout resource.
   * @param parent A {@link ViewGroup} that this XML resource should be attached to.
   * @param attachToParent Whether the inflated hierarchy should be attached to {@code parent}.
   * @return A newly inflated {@link ItemStaticSearchBinding} instance.
   */
  public static ItemStaticSearchBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
    // Inflating against the parent without attaching keeps the root's layout params. This call
    // returns the inflated RelativeLayout itself.
    View root = inflater.inflate(R.layout.item_static_search, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException. The single-argument
      // inflate never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code view} to a newly created instance of
   * {@link ItemStaticSearchBinding}.
   *
   * @param rootView The root view of {@code view}.
   * @return A newly bound {@link ItemStaticSearchBinding} instance.
   */
  public static ItemStaticSearchBinding bind(View rootView) {
    int id;
    // The labeled block ends in one return. Each break falls through to the error below, with id
    // set to the view that was not found.
    missingId: {
      id = R.id.guideline;
      // Only descendants of the root are searched. A view with the root's ID would not be found
      // here. With repeated IDs the first child in order wins.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.item_background;
      ImageView itemBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemBackground == null) {
        break missingId;
      }

      id = R.id.item_bottom_spacer;
      // Declared as a plain View, so this lookup accepts any view class. Typed lookups such as the
      // ConstraintLayout below throw ClassCastException on a class mismatch.
      View itemBottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomSpacer == null) {
        break missingId;
      }

      id = R.id.item_cardview;
      CardView itemCardview = ViewBindings.findChildViewById(rootView, id);
      if (itemCardview == null) {
        break missingId;
      }

      id = R.id.item_end_carrot;
      ImageView itemEndCarrot = ViewBindings.findChildViewById(rootView, id);
      if (itemEndCarrot == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_my_stuff_background;
      ImageView itemMyStuffBackground = ViewBindings.findChildViewById(rootView, id);
      if (itemMyStuffBackground == null) {
        break missingId;
      }

      id = R.id.item_mystuff_layout;
      ConstraintLayout itemMystuffLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemMystuffLayout == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root is cast only after all children were found. A non-RelativeLayout root throws
      // ClassCastException here, not the missing-view error.
      return new ItemStaticSearchBinding((RelativeLayout) rootView, guideline, itemBackground,
          itemBottomSpacer, itemCardview, itemEndCarrot, itemImage, itemMyStuffBackground,
          itemMystuffLayout, itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never see a partly bound item.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
