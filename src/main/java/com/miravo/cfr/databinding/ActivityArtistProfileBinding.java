/*
 * Wraps the inflated artist profile layout in one object whose public final fields point at each
 * required view, so callers reach views without searching for them again. Both inflate methods
 * build R.layout.activity_artist_profile and pass the root to bind. bind looks up every id under
 * that root in a fixed order, stops at the first one that is absent, and throws with that id's
 * resource name. Only after all lookups succeed does bind cast the root to ScrollView and call the
 * private constructor, so a returned binding never holds a null field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class ActivityArtistProfileBinding implements ViewBinding {
  /**
   * Set to the view bind was given and exposed only through getRoot, which returns it typed as
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView artistNameText;

  @NonNull
  public final TextView bioLabel;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final FrameLayout btnFollow;

  @NonNull
  public final CardView cvProfilePicture;

  /**
   * A ConstraintLayout Group is looked up by id like any view, and it is just as required: bind
   * fails if the layout lacks find_on_group.
   */
  @NonNull
  public final Group findOnGroup;

  @NonNull
  public final TextView findOnLabel;

  @NonNull
  public final ImageView imgDiscovrArtist;

  @NonNull
  public final ImageView ivCheckIcon;

  @NonNull
  public final ImageView ivProfilePicture;

  @NonNull
  public final LinearLayout linearText;

  @NonNull
  public final ConstraintLayout llDiscovrBadge;

  @NonNull
  public final LinearLayout llLinks;

  @NonNull
  public final LinearLayout llTracks;

  @NonNull
  public final TextView noTrackDataText;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final RecyclerView rvTracks;

  @NonNull
  public final Group socialGroup;

  @NonNull
  public final TextView socialLabel;

  @NonNull
  public final RecyclerView socialList;

  @NonNull
  public final RecyclerView streamingList;

  @NonNull
  public final TextView tvArtistName;

  @NonNull
  public final TextView tvBio;

  @NonNull
  public final TextView tvBioToggle;

  @NonNull
  public final TextView tvFollowText;

  @NonNull
  public final TextView tvLinkSeparator;

  @NonNull
  public final TextView tvLocationOrganization;

  @NonNull
  public final TextView tvShopMerch;

  @NonNull
  public final TextView tvWebsite;

  private ActivityArtistProfileBinding(@NonNull ScrollView rootView,
      @NonNull TextView artistNameText, @NonNull TextView bioLabel, @NonNull ImageView btnBack,
      @NonNull FrameLayout btnFollow, @NonNull CardView cvProfilePicture,
      @NonNull Group findOnGroup, @NonNull TextView findOnLabel, @NonNull ImageView imgDiscovrArtist,
      @NonNull ImageView ivCheckIcon, @NonNull ImageView ivProfilePicture,
      @NonNull LinearLayout linearText, @NonNull ConstraintLayout llDiscovrBadge,
      @NonNull LinearLayout llLinks, @NonNull LinearLayout llTracks,
      @NonNull TextView noTrackDataText, @NonNull ProgressBar progressbar,
      @NonNull RecyclerView rvTracks, @NonNull Group socialGroup, @NonNull TextView socialLabel,
      @NonNull RecyclerView socialList, @NonNull RecyclerView streamingList,
      @NonNull TextView tvArtistName, @NonNull TextView tvBio, @NonNull TextView tvBioToggle,
      @NonNull TextView tvFollowText, @NonNull TextView tvLinkSeparator,
      @NonNull TextView tvLocationOrganization, @NonNull TextView tvShopMerch,
      @NonNull TextView tvWebsite) {
    // Each field is final and assigned once, so a binding keeps the views found when it was built;
    // a newly inflated layout needs a new binding.
    this.rootView = rootView;
    this.artistNameText = artistNameText;
    this.bioLabel = bioLabel;
    this.btnBack = btnBack;
    this.btnFollow = btnFollow;
    this.cvProfilePicture = cvProfilePicture;
    this.findOnGroup = findOnGroup;
    this.findOnLabel = findOnLabel;
    this.imgDiscovrArtist = imgDiscovrArtist;
    this.ivCheckIcon = ivCheckIcon;
    this.ivProfilePicture = ivProfilePicture;
    this.linearText = linearText;
    this.llDiscovrBadge = llDiscovrBadge;
    this.llLinks = llLinks;
    this.llTracks = llTracks;
    this.noTrackDataText = noTrackDataText;
    this.progressbar = progressbar;
    this.rvTracks = rvTracks;
    this.socialGroup = socialGroup;
    this.socialLabel = socialLabel;
    this.socialList = socialList;
    this.streamingList = streamingList;
    this.tvArtistName = tvArtistName;
    this.tvBio = tvBio;
    this.tvBioToggle = tvBioToggle;
    this.tvFollowText = tvFollowText;
    this.tvLinkSeparator = tvLinkSeparator;
    this.tvLocationOrganization = tvLocationOrganization;
    this.tvShopMerch = tvShopMerch;
    this.tvWebsite = tvWebsite;
  }

  /**
   * Overrides the ViewBinding method with the narrower ScrollView return type, so callers can use
   * ScrollView methods on the root without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container
   * until someone adds it.
   */
  @NonNull
  public static ActivityArtistProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attaching, so parent only supplies layout params and the
   * root is added by hand afterwards. LayoutInflater would otherwise return the parent rather than
   * the layout root.
   */
  @NonNull
  public static ActivityArtistProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_artist_profile, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been attached, so when a view is missing the exception is
    // thrown while the root is already inside parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids. Each result is assigned to a typed
   * local, so an id that sits on a view of another class throws ClassCastException at that
   * assignment instead of taking the missing-id path.
   */
  @NonNull
  public static ActivityArtistProfileBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // The block has one normal exit, the return at its end. Every break skips that return and
    // lands on the error code below, with id still holding the lookup that failed. For example, if
    // rv_tracks is absent, the first sixteen lookups succeed, id is R.id.rv_tracks when the break
    // runs, and the later ids are never checked.
    missingId: {
      id = R.id.artist_name_text;
      TextView artistNameText = ViewBindings.findChildViewById(rootView, id);
      if (artistNameText == null) {
        break missingId;
      }

      id = R.id.bio_label;
      TextView bioLabel = ViewBindings.findChildViewById(rootView, id);
      if (bioLabel == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_follow;
      FrameLayout btnFollow = ViewBindings.findChildViewById(rootView, id);
      if (btnFollow == null) {
        break missingId;
      }

      id = R.id.cv_profile_picture;
      CardView cvProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (cvProfilePicture == null) {
        break missingId;
      }

      id = R.id.find_on_group;
      Group findOnGroup = ViewBindings.findChildViewById(rootView, id);
      if (findOnGroup == null) {
        break missingId;
      }

      id = R.id.find_on_label;
      TextView findOnLabel = ViewBindings.findChildViewById(rootView, id);
      if (findOnLabel == null) {
        break missingId;
      }

      id = R.id.imgDiscovrArtist;
      ImageView imgDiscovrArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscovrArtist == null) {
        break missingId;
      }

      id = R.id.iv_check_icon;
      ImageView ivCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckIcon == null) {
        break missingId;
      }

      id = R.id.iv_profile_picture;
      ImageView ivProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilePicture == null) {
        break missingId;
      }

      id = R.id.linear_text;
      LinearLayout linearText = ViewBindings.findChildViewById(rootView, id);
      if (linearText == null) {
        break missingId;
      }

      id = R.id.ll_discovr_badge;
      ConstraintLayout llDiscovrBadge = ViewBindings.findChildViewById(rootView, id);
      if (llDiscovrBadge == null) {
        break missingId;
      }

      id = R.id.ll_links;
      LinearLayout llLinks = ViewBindings.findChildViewById(rootView, id);
      if (llLinks == null) {
        break missingId;
      }

      id = R.id.ll_tracks;
      LinearLayout llTracks = ViewBindings.findChildViewById(rootView, id);
      if (llTracks == null) {
        break missingId;
      }

      id = R.id.no_track_data_text;
      TextView noTrackDataText = ViewBindings.findChildViewById(rootView, id);
      if (noTrackDataText == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.rv_tracks;
      RecyclerView rvTracks = ViewBindings.findChildViewById(rootView, id);
      if (rvTracks == null) {
        break missingId;
      }

      id = R.id.social_group;
      Group socialGroup = ViewBindings.findChildViewById(rootView, id);
      if (socialGroup == null) {
        break missingId;
      }

      id = R.id.social_label;
      TextView socialLabel = ViewBindings.findChildViewById(rootView, id);
      if (socialLabel == null) {
        break missingId;
      }

      id = R.id.social_list;
      RecyclerView socialList = ViewBindings.findChildViewById(rootView, id);
      if (socialList == null) {
        break missingId;
      }

      id = R.id.streaming_list;
      RecyclerView streamingList = ViewBindings.findChildViewById(rootView, id);
      if (streamingList == null) {
        break missingId;
      }

      id = R.id.tv_artist_name;
      TextView tvArtistName = ViewBindings.findChildViewById(rootView, id);
      if (tvArtistName == null) {
        break missingId;
      }

      id = R.id.tv_bio;
      TextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tv_bio_toggle;
      TextView tvBioToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvBioToggle == null) {
        break missingId;
      }

      id = R.id.tv_follow_text;
      TextView tvFollowText = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowText == null) {
        break missingId;
      }

      id = R.id.tv_link_separator;
      TextView tvLinkSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkSeparator == null) {
        break missingId;
      }

      id = R.id.tv_location_organization;
      TextView tvLocationOrganization = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationOrganization == null) {
        break missingId;
      }

      id = R.id.tv_shop_merch;
      TextView tvShopMerch = ViewBindings.findChildViewById(rootView, id);
      if (tvShopMerch == null) {
        break missingId;
      }

      id = R.id.tv_website;
      TextView tvWebsite = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsite == null) {
        break missingId;
      }

      // The cast to ScrollView comes only after all lookups. A root of another type therefore
      // fails with ClassCastException here rather than with the missing-view message.
      return new ActivityArtistProfileBinding((ScrollView) rootView, artistNameText, bioLabel,
          btnBack, btnFollow, cvProfilePicture, findOnGroup, findOnLabel, imgDiscovrArtist,
          ivCheckIcon, ivProfilePicture, linearText, llDiscovrBadge, llLinks, llTracks,
          noTrackDataText, progressbar, rvTracks, socialGroup, socialLabel, socialList,
          streamingList, tvArtistName, tvBio, tvBioToggle, tvFollowText, tvLinkSeparator,
          tvLocationOrganization, tvShopMerch, tvWebsite);
    }
    // getResourceName gives the full name in the form package:id/name, for example
    // "com.miravo.cfr:id/tv_bio", instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. A layout edit that drops one of these ids shows up as this
    // exception when bind runs, not when the view is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
