/*
 * Holds typed references to the views of the item_platform_icon layout: a RelativeLayout root and
 * one ShapeableImageView. Both inflate overloads load the layout and pass its root to bind. bind
 * looks up the image view by id and either builds the instance or throws a NullPointerException
 * naming the missing id.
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
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Binding class for {@link R.layout#item_platform_icon} layout file.
 */
public final class ItemPlatformIconBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, so callers receive the layout's top view typed as
     * RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ShapeableImageView imgPlatformIcon;

    private ItemPlatformIconBinding(@NonNull RelativeLayout rootView,
            @NonNull ShapeableImageView imgPlatformIcon) {
        this.rootView = rootView;
        this.imgPlatformIcon = imgPlatformIcon;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPlatformIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPlatformIconBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from parent without
        // adding the view. The next lines attach it only when asked, so a true attachToParent
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.item_platform_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPlatformIconBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.imgPlatformIcon;
            ShapeableImageView imgPlatformIcon = ViewBindings.findChildViewById(rootView, id);
            if (imgPlatformIcon == null) {
                break missingId;
            }

            return new ItemPlatformIconBinding((RelativeLayout) rootView, imgPlatformIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
