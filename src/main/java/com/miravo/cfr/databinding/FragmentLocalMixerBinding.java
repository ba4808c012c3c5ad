/*
 * Binds the local mixer layout, whose root is a NestedScrollView, to typed fields for its station
 * card, category lists and show-more toggles, formats list, logo and titles. inflate creates the
 * view tree and hands its root to bind. bind resolves each required id in turn and builds the
 * binding only when all are present; otherwise it throws with the resource name of the first one
 * missing. The root is exposed twice, through getRoot and the mixerScrollView field, because that
 * scroll view is the root itself rather than a child.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentLocalMixerBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value getRoot returns; mixerScrollView refers to this same
   * object.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView actionIconRight;

  @NonNull
  public final TextView actionTitleBottom;

  @NonNull
  public final RecyclerView categoriesMoreRecyclerview;

  @NonNull
  public final RecyclerView categoriesRecyclerview;

  @NonNull
  public final TextView categoriesShowHideMoreText;

  @NonNull
  public final ImageView categoriesShowLessArrow;

  @NonNull
  public final LinearLayout categoriesShowMore;

  @NonNull
  public final ImageView categoriesShowMoreArrow;

  @NonNull
  public final TextView categoriesText;

  @NonNull
  public final RecyclerView formatsRecyclerview;

  @NonNull
  public final FrameLayout logo;

  @NonNull
  public final ImageView mixerImage;

  /**
   * Never looked up by id: bind takes it from the root, so it is identical to rootView.
   */
  @NonNull
  public final NestedScrollView mixerScrollView;

  @NonNull
  public final CardView stationCardview;

  @NonNull
  public final ImageView stationImage;

  @NonNull
  public final LinearLayout stationInfo;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleTop;

  private FragmentLocalMixerBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView actionIconRight, @NonNull TextView actionTitleBottom,
      @NonNull RecyclerView categoriesMoreRecyclerview,
      @NonNull RecyclerView categoriesRecyclerview, @NonNull TextView categoriesShowHideMoreText,
      @NonNull ImageView categoriesShowLessArrow, @NonNull LinearLayout categoriesShowMore,
      @NonNull ImageView categoriesShowMoreArrow, @NonNull TextView categoriesText,
      @NonNull RecyclerView formatsRecyclerview, @NonNull FrameLayout logo,
      @NonNull ImageView mixerImage, @NonNull NestedScrollView mixerScrollView,
      @NonNull CardView stationCardview, @NonNull ImageView stationImage,
      @NonNull LinearLayout stationInfo, @NonNull TextView title, @NonNull TextView titleTop) {
    this.rootView = rootView;
    this.actionIconRight = actionIconRight;
    this.actionTitleBottom = actionTitleBottom;
    this.categoriesMoreRecyclerview = categoriesMoreRecyclerview;
    this.categoriesRecyclerview = categoriesRecyclerview;
    this.categoriesShowHideMoreText = categoriesShowHideMoreText;
    this.categoriesShowLessArrow = categoriesShowLessArrow;
    this.categoriesShowMore = categoriesShowMore;
    this.categoriesShowMoreArrow = categoriesShowMoreArrow;
    this.categoriesText = categoriesText;
    this.formatsRecyclerview = formatsRecyclerview;
    this.logo = logo;
    this.mixerImage = mixerImage;
    this.mixerScrollView = mixerScrollView;
    this.stationCardview = stationCardview;
    this.stationImage = stationImage;
    this.stationInfo = stationInfo;
    this.title = title;
    this.titleTop = titleTop;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalMixerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalMixerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root, which bind needs; the
    // parent only supplies layout params. Attaching happens through addView, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_local_mixer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalMixerBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first required view that was not found.
    int id;
    // Ids are checked in the order below. For example, if both logo and title are absent, the
    // lookup for logo fails first and its name is reported.
    missingId: {
      id = R.id.action_icon_right;
      ImageView actionIconRight = ViewBindings.findChildViewById(rootView, id);
      if (actionIconRight == null) {
        break missingId;
      }

      id = R.id.action_title_bottom;
      TextView actionTitleBottom = ViewBindings.findChildViewById(rootView, id);
      if (actionTitleBottom == null) {
        break missingId;
      }

      id = R.id.categories_more_recyclerview;
      RecyclerView categoriesMoreRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (categoriesMoreRecyclerview == null) {
        break missingId;
      }

      id = R.id.categories_recyclerview;
      RecyclerView categoriesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecyclerview == null) {
        break missingId;
      }

      id = R.id.categories_show_hide_more_text;
      TextView categoriesShowHideMoreText = ViewBindings.findChildViewById(rootView, id);
      if (categoriesShowHideMoreText == null) {
        break missingId;
      }

      id = R.id.categories_show_less_arrow;
      ImageView categoriesShowLessArrow = ViewBindings.findChildViewById(rootView, id);
      if (categoriesShowLessArrow == null) {
        break missingId;
      }

      id = R.id.categories_show_more;
      LinearLayout categoriesShowMore = ViewBindings.findChildViewById(rootView, id);
      if (categoriesShowMore == null) {
        break missingId;
      }

      id = R.id.categories_show_more_arrow;
      ImageView categoriesShowMoreArrow = ViewBindings.findChildViewById(rootView, id);
      if (categoriesShowMoreArrow == null) {
        break missingId;
      }

      id = R.id.categories_text;
      TextView categoriesText = ViewBindings.findChildViewById(rootView, id);
      if (categoriesText == null) {
        break missingId;
      }

      id = R.id.formats_recyclerview;
      RecyclerView formatsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (formatsRecyclerview == null) {
        break missingId;
      }

      // findChildViewById is generic and the cast happens at this assignment, so a view with this
      // id that is not a FrameLayout throws ClassCastException instead of the missing-view error.
      id = R.id.logo;
      FrameLayout logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mixer_image;
      ImageView mixerImage = ViewBindings.findChildViewById(rootView, id);
      if (mixerImage == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children and their descendants, never the root
      // itself. So the scroll view is obtained by casting rootView, and it needs no missing-id
      // check.
      NestedScrollView mixerScrollView = (NestedScrollView) rootView;

      id = R.id.station_cardview;
      CardView stationCardview = ViewBindings.findChildViewById(rootView, id);
      if (stationCardview == null) {
        break missingId;
      }

      id = R.id.station_image;
      ImageView stationImage = ViewBindings.findChildViewById(rootView, id);
      if (stationImage == null) {
        break missingId;
      }

      id = R.id.station_info;
      LinearLayout stationInfo = ViewBindings.findChildViewById(rootView, id);
      if (stationInfo == null) {
        break missingId;
      }

      // Resolved only among this root's descendants, so a view with the same title id in another
      // layout is not found here.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_top;
      TextView titleTop = ViewBindings.findChildViewById(rootView, id);
      if (titleTop == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the same root object is passed both as rootView
      // and as mixerScrollView.
      return new FragmentLocalMixerBinding((NestedScrollView) rootView, actionIconRight,
          actionTitleBottom, categoriesMoreRecyclerview, categoriesRecyclerview,
          categoriesShowHideMoreText, categoriesShowLessArrow, categoriesShowMore,
          categoriesShowMoreArrow, categoriesText, formatsRecyclerview, logo, mixerImage,
          mixerScrollView, stationCardview, stationImage, stationInfo, title, titleTop);
    }
    // getResourceName gives the package-qualified name, e.g. "com.miravo.cfr:id/logo", so
    // the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so callers that catch layout failures
    // must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
