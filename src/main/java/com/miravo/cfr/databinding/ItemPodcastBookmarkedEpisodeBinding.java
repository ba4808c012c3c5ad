/*
 * Gives typed access to the eight named child views of the item_podcast_bookmarked_episode layout
 * under a RelativeLayout root. Callers go through inflate, which loads the layout and hands its
 * root to bind, or call bind directly on a view already built from that layout. bind resolves each
 * child by id in a fixed order and constructs the binding only when all eight are found. Otherwise
 * it throws a NullPointerException naming the first id it could not find. The fields are final, so
 * an instance stays tied to one view tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding class for {@link R.layout#item_podcast_bookmarked_episode} layout file.
 */
public final class ItemPodcastBookmarkedEpisodeBinding implements ViewBinding {
    /**
     * Returned by getRoot; the cast in bind requires the layout's top view to be a RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CardView itemEpisodeCardview;

    @NonNull
    public final TextView itemEpisodeDateLength;

    @NonNull
    public final TextView itemEpisodeDescription;

    @NonNull
    public final ImageView itemEpisodeImage;

    @NonNull
    public final ImageView itemEpisodePlay;

    @NonNull
    public final CardView itemEpisodePlayCardview;

    @NonNull
    public final TextView itemEpisodeTitle;

    @NonNull
    public final ImageView itemMoreChevron;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private ItemPodcastBookmarkedEpisodeBinding(@NonNull RelativeLayout rootView,
            @NonNull CardView itemEpisodeCardview, @NonNull TextView itemEpisodeDateLength,
            @NonNull TextView itemEpisodeDescription, @NonNull ImageView itemEpisodeImage,
            @NonNull ImageView itemEpisodePlay, @NonNull CardView itemEpisodePlayCardview,
            @NonNull TextView itemEpisodeTitle, @NonNull ImageView itemMoreChevron) {
        this.rootView = rootView;
        this.itemEpisodeCardview = itemEpisodeCardview;
        this.itemEpisodeDateLength = itemEpisodeDateLength;
        this.itemEpisodeDescription = itemEpisodeDescription;
        this.itemEpisodeImage = itemEpisodeImage;
        this.itemEpisodePlay = itemEpisodePlay;
        this.itemEpisodePlayCardview = itemEpisodePlayCardview;
        this.itemEpisodeTitle = itemEpisodeTitle;
        this.itemMoreChevron = itemMoreChevron;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater has no parent to build layout params from, so the root's own
     * layout params attributes are not applied and the view stays detached.
     */
    @NonNull
    public static ItemPodcastBookmarkedEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPodcastBookmarkedEpisodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the layout itself; when attachToParent is true the root is
        // added afterwards with addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_podcast_bookmarked_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPodcastBookmarkedEpisodeBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // The id variable always holds the id being looked up, so after a break it names the view
        // that was absent.
        missingId: {
            // Lookups run in this order, so if several views are missing only the first one in
            // this sequence is reported.
            id = R.id.item_episode_cardview;
            CardView itemEpisodeCardview = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeCardview == null) {
                break missingId;
            }

            id = R.id.item_episode_date_length;
            TextView itemEpisodeDateLength = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeDateLength == null) {
                break missingId;
            }

            id = R.id.item_episode_description;
            TextView itemEpisodeDescription = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeDescription == null) {
                break missingId;
            }

            id = R.id.item_episode_image;
            ImageView itemEpisodeImage = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeImage == null) {
                break missingId;
            }

            id = R.id.item_episode_play;
            ImageView itemEpisodePlay = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodePlay == null) {
                break missingId;
            }

            id = R.id.item_episode_play_cardview;
            CardView itemEpisodePlayCardview = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodePlayCardview == null) {
                break missingId;
            }

            id = R.id.item_episode_title;
            TextView itemEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeTitle == null) {
                break missingId;
            }

            id = R.id.item_more_chevron;
            ImageView itemMoreChevron = ViewBindings.findChildViewById(rootView, id);
            if (itemMoreChevron == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the cast throws ClassCastException if
            // rootView is not a RelativeLayout.
            return new ItemPodcastBookmarkedEpisodeBinding((RelativeLayout) rootView,
                    itemEpisodeCardview, itemEpisodeDateLength, itemEpisodeDescription,
                    itemEpisodeImage, itemEpisodePlay, itemEpisodePlayCardview, itemEpisodeTitle,
                    itemMoreChevron);
        }
        // getResourceName turns the numeric id into package:type/entry form, so a missing title
        // gives "Missing required view with ID: <package>:id/item_episode_title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
