/*
 * Holds typed references to the six named child views of the item_podcast_search layout, rooted in
 * a ConstraintLayout. inflate loads the layout and delegates to bind, which finds each child by
 * id. bind builds the binding only if all six are present; otherwise it throws a
 * NullPointerException with the resource name of the first missing id.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding class for {@link R.layout#item_podcast_search} layout file.
 */
public final class ItemPodcastSearchBinding implements ViewBinding {
    /**
     * Because of this ConstraintLayout type, the cast in bind fails for a root view of any other
     * class.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as plain View, so the lookup accepts any view class with this id.
     */
    @NonNull
    public final View itemBottomSpacer;

    @NonNull
    public final TextView itemDetails;

    @NonNull
    public final TextView itemName;

    @NonNull
    public final CardView itemPodcastCardview;

    @NonNull
    public final ImageView itemPodcastImage;

    /**
     * bind requires the view under station_banner to be a LinearLayout, or the assignment there
     * throws ClassCastException.
     */
    @NonNull
    public final LinearLayout stationBanner;

    private ItemPodcastSearchBinding(@NonNull ConstraintLayout rootView,
            @NonNull View itemBottomSpacer, @NonNull TextView itemDetails,
            @NonNull TextView itemName, @NonNull CardView itemPodcastCardview,
            @NonNull ImageView itemPodcastImage, @NonNull LinearLayout stationBanner) {
        this.rootView = rootView;
        this.itemBottomSpacer = itemBottomSpacer;
        this.itemDetails = itemDetails;
        this.itemName = itemName;
        this.itemPodcastCardview = itemPodcastCardview;
        this.itemPodcastImage = itemPodcastImage;
        this.stationBanner = stationBanner;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPodcastSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because it receives addView. parent
     * still goes to the inflater with false, so the root gets parent-derived layout params without
     * being attached twice.
     */
    @NonNull
    public static ItemPodcastSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_podcast_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPodcastSearchBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Lookups go in declaration order, so when both item_name and station_banner are missing
        // only item_name is reported.
        missingId: {
            id = R.id.itemBottomSpacer;
            View itemBottomSpacer = ViewBindings.findChildViewById(rootView, id);
            if (itemBottomSpacer == null) {
                break missingId;
            }

            id = R.id.item_details;
            TextView itemDetails = ViewBindings.findChildViewById(rootView, id);
            if (itemDetails == null) {
                break missingId;
            }

            id = R.id.item_name;
            TextView itemName = ViewBindings.findChildViewById(rootView, id);
            if (itemName == null) {
                break missingId;
            }

            id = R.id.item_podcast_cardview;
            CardView itemPodcastCardview = ViewBindings.findChildViewById(rootView, id);
            if (itemPodcastCardview == null) {
                break missingId;
            }

            id = R.id.item_podcast_image;
            ImageView itemPodcastImage = ViewBindings.findChildViewById(rootView, id);
            if (itemPodcastImage == null) {
                break missingId;
            }

            id = R.id.station_banner;
            LinearLayout stationBanner = ViewBindings.findChildViewById(rootView, id);
            if (stationBanner == null) {
                break missingId;
            }

            // Only reached once all six views are non-null, keeping the NonNull fields valid.
            return new ItemPodcastSearchBinding((ConstraintLayout) rootView, itemBottomSpacer,
                    itemDetails, itemName, itemPodcastCardview, itemPodcastImage, stationBanner);
        }
        // For a missing banner the message reads "Missing required view with ID:
        // <package>:id/station_banner".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
