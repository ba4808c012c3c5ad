/*
 * Gives typed access to the six named child views of the item_radio_category layout, whose top
 * view is a RelativeLayout. inflate builds the layout and passes the root to bind. bind resolves
 * each child by id in sequence, then constructs the binding or throws a NullPointerException
 * naming the first id it could not find.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding class for {@link R.layout#item_radio_category} layout file.
 */
public final class ItemRadioCategoryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View categorySpacer;

    /**
     * A ConstraintLayout Guideline, found by id like the visible views; bind fails if it is absent
     * even though it is only a layout helper.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final CardView itemCardview;

    @NonNull
    public final TextView itemCategory;

    @NonNull
    public final ImageView itemImage;

    @NonNull
    public final ImageView itemNextCarrot;

    /**
     * Private; bind is the only caller shown, and it supplies every argument after a null check.
     */
    private ItemRadioCategoryBinding(@NonNull RelativeLayout rootView,
            @NonNull View categorySpacer, @NonNull Guideline guideline,
            @NonNull CardView itemCardview, @NonNull TextView itemCategory,
            @NonNull ImageView itemImage, @NonNull ImageView itemNextCarrot) {
        this.rootView = rootView;
        this.categorySpacer = categorySpacer;
        this.guideline = guideline;
        this.itemCardview = itemCardview;
        this.itemCategory = itemCategory;
        this.itemImage = itemImage;
        this.itemNextCarrot = itemNextCarrot;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRadioCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRadioCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater only reads parent for layout params here. Attaching is done separately so
        // that the returned root is the item view, and a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.item_radio_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRadioCategoryBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // After a failed lookup, control breaks past the return, and id holds the id that was not
        // found.
        missingId: {
            id = R.id.category_spacer;
            View categorySpacer = ViewBindings.findChildViewById(rootView, id);
            if (categorySpacer == null) {
                break missingId;
            }

            // A view with this id that is not a Guideline makes the assignment throw
            // ClassCastException instead of the missing-view error.
            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.item_cardview;
            CardView itemCardview = ViewBindings.findChildViewById(rootView, id);
            if (itemCardview == null) {
                break missingId;
            }

            id = R.id.item_category;
            TextView itemCategory = ViewBindings.findChildViewById(rootView, id);
            if (itemCategory == null) {
                break missingId;
            }

            id = R.id.item_image;
            ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
            if (itemImage == null) {
                break missingId;
            }

            id = R.id.item_next_carrot;
            ImageView itemNextCarrot = ViewBindings.findChildViewById(rootView, id);
            if (itemNextCarrot == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so bind accepts only the root of this layout or
            // a view of that class with the same child ids.
            return new ItemRadioCategoryBinding((RelativeLayout) rootView, categorySpacer, guideline,
                    itemCardview, itemCategory, itemImage, itemNextCarrot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
