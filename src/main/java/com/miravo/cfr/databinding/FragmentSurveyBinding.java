/*
 * Gives typed, non-null references to the survey screen's views: three selectable rows, each with
 * a LinearLayout, an image and a title, plus the list container, headings and a submit card. The
 * inflate overloads read fragment_survey and pass the ConstraintLayout root to bind. bind resolves
 * fifteen child views by ID in a fixed order and builds the instance only when every one is found.
 * If a view is missing, bind throws a NullPointerException naming it, so no instance ever has an
 * unset field.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSurveyBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the supplied view to ConstraintLayout, so a root of another
   * class fails with a ClassCastException before the constructor runs.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The digit suffixes come from the layout IDs. Each view is its own field and nothing here
   * groups them into an array, so code that walks the rows by index has to map the digit to the
   * matching field itself.
   */
  @NonNull
  public final AppCompatImageView itemSelectableImageview0;

  @NonNull
  public final AppCompatImageView itemSelectableImageview1;

  @NonNull
  public final AppCompatImageView itemSelectableImageview2;

  @NonNull
  public final TextView itemSelectableTitle0;

  @NonNull
  public final TextView itemSelectableTitle1;

  @NonNull
  public final TextView itemSelectableTitle2;

  @NonNull
  public final LinearLayout survey0;

  @NonNull
  public final LinearLayout survey1;

  @NonNull
  public final LinearLayout survey2;

  @NonNull
  public final ImageView surveyButtonImageview;

  @NonNull
  public final TextView surveyButtonTextview;

  @NonNull
  public final LinearLayout surveyListLayout;

  @NonNull
  public final TextView surveySubTitle;

  @NonNull
  public final CardView surveySubmitButton;

  @NonNull
  public final TextView surveyTitle;

  /**
   * Only bind calls this, after all fifteen lookups succeeded. Six parameters are TextViews and
   * three are AppCompatImageViews with near-identical names, so a reordered argument in bind would
   * compile but swap views, for example title1 with title2.
   */
  private FragmentSurveyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView itemSelectableImageview0,
      @NonNull AppCompatImageView itemSelectableImageview1,
      @NonNull AppCompatImageView itemSelectableImageview2,
      @NonNull TextView itemSelectableTitle0, @NonNull TextView itemSelectableTitle1,
      @NonNull TextView itemSelectableTitle2, @NonNull LinearLayout survey0,
      @NonNull LinearLayout survey1, @NonNull LinearLayout survey2,
      @NonNull ImageView surveyButtonImageview, @NonNull TextView surveyButtonTextview,
      @NonNull LinearLayout surveyListLayout, @NonNull TextView surveySubTitle,
      @NonNull CardView surveySubmitButton, @NonNull TextView surveyTitle) {
    this.rootView = rootView;
    this.itemSelectableImageview0 = itemSelectableImageview0;
    this.itemSelectableImageview1 = itemSelectableImageview1;
    this.itemSelectableImageview2 = itemSelectableImageview2;
    this.itemSelectableTitle0 = itemSelectableTitle0;
    this.itemSelectableTitle1 = itemSelectableTitle1;
    this.itemSelectableTitle2 = itemSelectableTitle2;
    this.survey0 = survey0;
    this.survey1 = survey1;
    this.survey2 = survey2;
    this.surveyButtonImageview = surveyButtonImageview;
    this.surveyButtonTextview = surveyButtonTextview;
    this.surveyListLayout = surveyListLayout;
    this.surveySubTitle = surveySubTitle;
    this.surveySubmitButton = surveySubmitButton;
    this.surveyTitle = surveyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's XML layout parameters are not applied against any
    // container, and the caller must add getRoot() to its hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not parent, because bind
    // needs that root; parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_survey, parent, false);
    if (attachToParent) {
      // Manual attachment after inflation; with attachToParent true, a null parent throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSurveyBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // A break exits with id set to the lookup that failed. Only the first missing view in this
    // order is reported, even if later ones are also absent.
    missingId: {
      // The three image views are looked up before the titles and rows, so a layout missing both
      // item_selectable_imageview2 and survey_0 reports the image view.
      id = R.id.item_selectable_imageview0;
      AppCompatImageView itemSelectableImageview0 = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableImageview0 == null) {
        break missingId;
      }

      id = R.id.item_selectable_imageview1;
      AppCompatImageView itemSelectableImageview1 = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableImageview1 == null) {
        break missingId;
      }

      id = R.id.item_selectable_imageview2;
      AppCompatImageView itemSelectableImageview2 = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableImageview2 == null) {
        break missingId;
      }

      id = R.id.item_selectable_title0;
      TextView itemSelectableTitle0 = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableTitle0 == null) {
        break missingId;
      }

      id = R.id.item_selectable_title1;
      TextView itemSelectableTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableTitle1 == null) {
        break missingId;
      }

      id = R.id.item_selectable_title2;
      TextView itemSelectableTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectableTitle2 == null) {
        break missingId;
      }

      id = R.id.survey_0;
      LinearLayout survey0 = ViewBindings.findChildViewById(rootView, id);
      if (survey0 == null) {
        break missingId;
      }

      id = R.id.survey_1;
      LinearLayout survey1 = ViewBindings.findChildViewById(rootView, id);
      if (survey1 == null) {
        break missingId;
      }

      id = R.id.survey_2;
      LinearLayout survey2 = ViewBindings.findChildViewById(rootView, id);
      if (survey2 == null) {
        break missingId;
      }

      id = R.id.survey_button_imageview;
      ImageView surveyButtonImageview = ViewBindings.findChildViewById(rootView, id);
      if (surveyButtonImageview == null) {
        break missingId;
      }

      id = R.id.survey_button_textview;
      TextView surveyButtonTextview = ViewBindings.findChildViewById(rootView, id);
      if (surveyButtonTextview == null) {
        break missingId;
      }

      id = R.id.survey_list_layout;
      LinearLayout surveyListLayout = ViewBindings.findChildViewById(rootView, id);
      if (surveyListLayout == null) {
        break missingId;
      }

      id = R.id.survey_sub_title;
      TextView surveySubTitle = ViewBindings.findChildViewById(rootView, id);
      if (surveySubTitle == null) {
        break missingId;
      }

      id = R.id.survey_submit_button;
      CardView surveySubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (surveySubmitButton == null) {
        break missingId;
      }

      id = R.id.survey_title;
      TextView surveyTitle = ViewBindings.findChildViewById(rootView, id);
      if (surveyTitle == null) {
        break missingId;
      }

      // Argument order must follow the constructor's parameter list one for one.
      return new FragmentSurveyBinding((ConstraintLayout) rootView, itemSelectableImageview0,
          itemSelectableImageview1, itemSelectableImageview2, itemSelectableTitle0,
          itemSelectableTitle1, itemSelectableTitle2, survey0, survey1, survey2,
          surveyButtonImageview, surveyButtonTextview, surveyListLayout, surveySubTitle,
          surveySubmitButton, surveyTitle);
    }
    // getResourceName returns the package:type/entry form, so a missing survey_submit_button gives
    // a message ending in id/survey_submit_button. An ID unknown to these resources makes this
    // call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
