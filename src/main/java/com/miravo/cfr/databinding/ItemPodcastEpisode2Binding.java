/*
 * Wraps the item_podcast_episode2 layout, whose top view is a LinearLayout, in an object holding
 * typed references to its ten named child views. inflate builds the layout and delegates to bind,
 * and bind can also be called on an existing view built from the same layout. bind fetches each
 * child by id, one after another. It either returns the fully populated binding or throws a
 * NullPointerException carrying the resource name of the first id not found. No field changes
 * after construction, so one instance stays tied to one view tree.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding class for {@link R.layout#item_podcast_episode2} layout file.
 */
public final class ItemPodcastEpisode2Binding implements ViewBinding {
    /**
     * bind casts the supplied root to LinearLayout, so it must be the root of this layout or a
     * LinearLayout with the same child ids.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as plain View, so any view class with this id satisfies the lookup.
     */
    @NonNull
    public final View episodeSpacer;

    @NonNull
    public final CardView itemEpisodeCardview;

    @NonNull
    public final ImageView itemEpisodeCompleted;

    @NonNull
    public final TextView itemEpisodeDateLength;

    /**
     * The lookup for this id expects a LinearLayout; a view of another class under that id fails
     * with ClassCastException at the assignment in bind.
     */
    @NonNull
    public final LinearLayout itemEpisodeDateViewed;

    @NonNull
    public final TextView itemEpisodeDescription;

    @NonNull
    public final ImageView itemEpisodePlay;

    @NonNull
    public final ProgressBar itemEpisodeProgressBar;

    @NonNull
    public final TextView itemEpisodeTitle;

    @NonNull
    public final ImageView itemMoreChevron;

    private ItemPodcastEpisode2Binding(@NonNull LinearLayout rootView,
            @NonNull View episodeSpacer, @NonNull CardView itemEpisodeCardview,
            @NonNull ImageView itemEpisodeCompleted, @NonNull TextView itemEpisodeDateLength,
            @NonNull LinearLayout itemEpisodeDateViewed, @NonNull TextView itemEpisodeDescription,
            @NonNull ImageView itemEpisodePlay, @NonNull ProgressBar itemEpisodeProgressBar,
            @NonNull TextView itemEpisodeTitle, @NonNull ImageView itemMoreChevron) {
        this.rootView = rootView;
        this.episodeSpacer = episodeSpacer;
        this.itemEpisodeCardview = itemEpisodeCardview;
        this.itemEpisodeCompleted = itemEpisodeCompleted;
        this.itemEpisodeDateLength = itemEpisodeDateLength;
        this.itemEpisodeDateViewed = itemEpisodeDateViewed;
        this.itemEpisodeDescription = itemEpisodeDescription;
        this.itemEpisodePlay = itemEpisodePlay;
        this.itemEpisodeProgressBar = itemEpisodeProgressBar;
        this.itemEpisodeTitle = itemEpisodeTitle;
        this.itemMoreChevron = itemMoreChevron;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so layout params on the root element have nothing to resolve
     * against and the result is not attached anywhere.
     */
    @NonNull
    public static ItemPodcastEpisode2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPodcastEpisode2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the inflated root rather than the parent,
        // and bind receives the item view. A true attachToParent with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.item_podcast_episode2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPodcastEpisode2Binding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // When a lookup fails, the break skips the constructor call and id still holds the failed
        // id for the message below.
        missingId: {
            // The order here fixes which id is reported: with both the spacer and the title
            // missing, the spacer is named because it is checked first.
            id = R.id.episode_spacer;
            View episodeSpacer = ViewBindings.findChildViewById(rootView, id);
            if (episodeSpacer == null) {
                break missingId;
            }

            id = R.id.item_episode_cardview;
            CardView itemEpisodeCardview = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeCardview == null) {
                break missingId;
            }

            id = R.id.item_episode_completed;
            ImageView itemEpisodeCompleted = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeCompleted == null) {
                break missingId;
            }

            id = R.id.item_episode_date_length;
            TextView itemEpisodeDateLength = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeDateLength == null) {
                break missingId;
            }

            id = R.id.item_episode_date_viewed;
            LinearLayout itemEpisodeDateViewed = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeDateViewed == null) {
                break missingId;
            }

            id = R.id.item_episode_description;
            TextView itemEpisodeDescription = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeDescription == null) {
                break missingId;
            }

            id = R.id.item_episode_play;
            ImageView itemEpisodePlay = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodePlay == null) {
                break missingId;
            }

            id = R.id.item_episode_progress_bar;
            ProgressBar itemEpisodeProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodeProgressBar == null) {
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

            // All ten views have been found at this point, so none of the NonNull fields can be
            // null.
            return new ItemPodcastEpisode2Binding((LinearLayout) rootView, episodeSpacer,
                    itemEpisodeCardview, itemEpisodeCompleted, itemEpisodeDateLength,
                    itemEpisodeDateViewed, itemEpisodeDescription, itemEpisodePlay,
                    itemEpisodeProgressBar, itemEpisodeTitle, itemMoreChevron);
        }
        // getResourceName gives the full name, for example <package>:id/item_episode_progress_bar,
        // which is appended to the fixed message text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
