/*
 * Collects typed references to the ten named child views of the item_podcast_episode layout, whose
 * top view is a RelativeLayout. Control runs from either inflate overload to bind, or straight to
 * bind for a view built elsewhere from this layout. bind looks each child up by id in a fixed
 * sequence. On success it passes them all, with the cast root, to the private constructor; on the
 * first failure it throws a NullPointerException naming that id. Fields are final, so the binding
 * never points at a different view after creation.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * Binding class for {@link R.layout#item_podcast_episode} layout file.
 */
public final class ItemPodcastEpisodeBinding implements ViewBinding {
    /**
     * Both the root and itemEpisodePodcastNameLayout are RelativeLayouts; the root is only
     * reachable through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View episodeSpacer;

    @NonNull
    public final ImageView itemEpisodeCompleted;

    @NonNull
    public final TextView itemEpisodeDateLength;

    @NonNull
    public final ImageView itemEpisodePlay;

    @NonNull
    public final TextView itemEpisodePodcastName;

    /**
     * A nested RelativeLayout found by id beneath the root, distinct from rootView.
     */
    @NonNull
    public final RelativeLayout itemEpisodePodcastNameLayout;

    @NonNull
    public final ProgressBar itemEpisodeProgressBar;

    @NonNull
    public final TextView itemEpisodeTitle;

    @NonNull
    public final ImageView itemMoreChevron;

    @NonNull
    public final CardView itemPodcastCardview;

    /**
     * Parameter order matches both the field order and the argument list in bind. Several
     * parameters share the ImageView or TextView type, so reordering one without the other
     * silently swaps views.
     */
    private ItemPodcastEpisodeBinding(@NonNull RelativeLayout rootView,
            @NonNull View episodeSpacer, @NonNull ImageView itemEpisodeCompleted,
            @NonNull TextView itemEpisodeDateLength, @NonNull ImageView itemEpisodePlay,
            @NonNull TextView itemEpisodePodcastName,
            @NonNull RelativeLayout itemEpisodePodcastNameLayout,
            @NonNull ProgressBar itemEpisodeProgressBar, @NonNull TextView itemEpisodeTitle,
            @NonNull ImageView itemMoreChevron, @NonNull CardView itemPodcastCardview) {
        this.rootView = rootView;
        this.episodeSpacer = episodeSpacer;
        this.itemEpisodeCompleted = itemEpisodeCompleted;
        this.itemEpisodeDateLength = itemEpisodeDateLength;
        this.itemEpisodePlay = itemEpisodePlay;
        this.itemEpisodePodcastName = itemEpisodePodcastName;
        this.itemEpisodePodcastNameLayout = itemEpisodePodcastNameLayout;
        this.itemEpisodeProgressBar = itemEpisodeProgressBar;
        this.itemEpisodeTitle = itemEpisodeTitle;
        this.itemMoreChevron = itemMoreChevron;
        this.itemPodcastCardview = itemPodcastCardview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPodcastEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the inflater does not turn the root's layout_width and layout_height
        // attributes into layout params, and the view is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPodcastEpisodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, so it returns the inflated root rather than
        // parent. addView below attaches it only on request and needs parent to be non-null.
        View root = inflater.inflate(R.layout.item_podcast_episode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPodcastEpisodeBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        // Leaving this block without returning means a lookup failed, and id then holds the id of
        // that lookup.
        missingId: {
            id = R.id.episode_spacer;
            View episodeSpacer = ViewBindings.findChildViewById(rootView, id);
            if (episodeSpacer == null) {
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

            id = R.id.item_episode_play;
            ImageView itemEpisodePlay = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodePlay == null) {
                break missingId;
            }

            id = R.id.item_episode_podcast_name;
            TextView itemEpisodePodcastName = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodePodcastName == null) {
                break missingId;
            }

            id = R.id.item_episode_podcast_name_layout;
            // This lookup must find a RelativeLayout; another view class under this id fails with
            // ClassCastException rather than the NullPointerException below.
            RelativeLayout itemEpisodePodcastNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemEpisodePodcastNameLayout == null) {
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

            id = R.id.item_podcast_cardview;
            CardView itemPodcastCardview = ViewBindings.findChildViewById(rootView, id);
            if (itemPodcastCardview == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned non-null; the root cast requires a
            // RelativeLayout.
            return new ItemPodcastEpisodeBinding((RelativeLayout) rootView, episodeSpacer,
                    itemEpisodeCompleted, itemEpisodeDateLength, itemEpisodePlay,
                    itemEpisodePodcastName, itemEpisodePodcastNameLayout, itemEpisodeProgressBar,
                    itemEpisodeTitle, itemMoreChevron, itemPodcastCardview);
        }
        // getResourceName converts the int id to its full resource name, for example
        // <package>:id/item_podcast_cardview when the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
