/*
 * Holds the views of the fragment_tab_radio layout: two parallel groups of six views, one for the
 * casts entry and one for the stations entry, plus an included toolbar's binding. Both inflate
 * methods inflate the layout and pass the root to bind. Bind looks up the thirteen ids in order.
 * It calls the private constructor only when all were found, and otherwise throws with the first
 * missing id's resource name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentTabRadioBinding implements ViewBinding {
  /**
   * Layout root kept after bind casts it to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First of the six casts views: card, chevron, description, hero, image and title.
   */
  @NonNull
  public final CardView musicCastsCardview;

  @NonNull
  public final ImageView musicCastsChevron;

  @NonNull
  public final TextView musicCastsDescription;

  @NonNull
  public final RelativeLayout musicCastsHero;

  @NonNull
  public final ImageView musicCastsImage;

  @NonNull
  public final TextView musicCastsTitle;

  /**
   * First of the six stations views, which repeat the casts group's types field by field, so a
   * change to one group's types in the layout must be matched here.
   */
  @NonNull
  public final CardView musicStationsCardview;

  @NonNull
  public final ImageView musicStationsChevron;

  @NonNull
  public final TextView musicStationsDescription;

  @NonNull
  public final RelativeLayout musicStationsHero;

  @NonNull
  public final ImageView musicStationsImage;

  @NonNull
  public final TextView musicStationsTitle;

  /**
   * The only field holding a nested binding; the other twelve reference plain views.
   */
  @NonNull
  public final ToolbarBinding radioToolbar;

  /**
   * Private, so instances come only from bind once all thirteen references exist.
   */
  private FragmentTabRadioBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView musicCastsCardview, @NonNull ImageView musicCastsChevron,
      @NonNull TextView musicCastsDescription, @NonNull RelativeLayout musicCastsHero,
      @NonNull ImageView musicCastsImage, @NonNull TextView musicCastsTitle,
      @NonNull CardView musicStationsCardview, @NonNull ImageView musicStationsChevron,
      @NonNull TextView musicStationsDescription, @NonNull RelativeLayout musicStationsHero,
      @NonNull ImageView musicStationsImage, @NonNull TextView musicStationsTitle,
      @NonNull ToolbarBinding radioToolbar) {
    this.rootView = rootView;
    this.musicCastsCardview = musicCastsCardview;
    this.musicCastsChevron = musicCastsChevron;
    this.musicCastsDescription = musicCastsDescription;
    this.musicCastsHero = musicCastsHero;
    this.musicCastsImage = musicCastsImage;
    this.musicCastsTitle = musicCastsTitle;
    this.musicStationsCardview = musicStationsCardview;
    this.musicStationsChevron = musicStationsChevron;
    this.musicStationsDescription = musicStationsDescription;
    this.musicStationsHero = musicStationsHero;
    this.musicStationsImage = musicStationsImage;
    this.musicStationsTitle = musicStationsTitle;
    this.radioToolbar = radioToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabRadioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the root's layout params; attaching is done below so that bind receives
    // the layout root.
    View root = inflater.inflate(R.layout.fragment_tab_radio, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up ids in field order, so only the first absent view is reported even when several are
   * missing.
   */
  @NonNull
  public static FragmentTabRadioBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // Id is set before each lookup so that after a break it names the view that was not found.
      id = R.id.music_casts_cardview;
      // Cast to CardView on assignment; a view of another class under this id throws
      // ClassCastException.
      CardView musicCastsCardview = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsCardview == null) {
        break missingId;
      }

      id = R.id.music_casts_chevron;
      ImageView musicCastsChevron = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsChevron == null) {
        break missingId;
      }

      id = R.id.music_casts_description;
      TextView musicCastsDescription = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsDescription == null) {
        break missingId;
      }

      id = R.id.music_casts_hero;
      RelativeLayout musicCastsHero = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsHero == null) {
        break missingId;
      }

      id = R.id.music_casts_image;
      ImageView musicCastsImage = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsImage == null) {
        break missingId;
      }

      id = R.id.music_casts_title;
      TextView musicCastsTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicCastsTitle == null) {
        break missingId;
      }

      id = R.id.music_stations_cardview;
      CardView musicStationsCardview = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsCardview == null) {
        break missingId;
      }

      id = R.id.music_stations_chevron;
      ImageView musicStationsChevron = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsChevron == null) {
        break missingId;
      }

      id = R.id.music_stations_description;
      TextView musicStationsDescription = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsDescription == null) {
        break missingId;
      }

      id = R.id.music_stations_hero;
      RelativeLayout musicStationsHero = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsHero == null) {
        break missingId;
      }

      id = R.id.music_stations_image;
      ImageView musicStationsImage = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsImage == null) {
        break missingId;
      }

      id = R.id.music_stations_title;
      TextView musicStationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicStationsTitle == null) {
        break missingId;
      }

      id = R.id.radio_toolbar;
      // Fetched as a plain View and then bound by ToolbarBinding, whose bind may throw for its own
      // missing children.
      View radioToolbar = ViewBindings.findChildViewById(rootView, id);
      if (radioToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_radioToolbar = ToolbarBinding.bind(radioToolbar);

      // Reached only when every lookup succeeded; a root that is not a ConstraintLayout fails this
      // cast.
      return new FragmentTabRadioBinding((ConstraintLayout) rootView, musicCastsCardview,
          musicCastsChevron, musicCastsDescription, musicCastsHero, musicCastsImage,
          musicCastsTitle, musicStationsCardview, musicStationsChevron, musicStationsDescription,
          musicStationsHero, musicStationsImage, musicStationsTitle, binding_radioToolbar);
    }
    // Example: if music_stations_hero is absent, id still holds R.id.music_stations_hero and the
    // message ends with package:id/music_stations_hero.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
