/*
 * Binds the fragment_rewards_settings layout to typed fields: a back chevron, a banner ViewPager2,
 * a progress bar, and a set of CardViews with the TextViews for the header, how-to-play, opt-out,
 * terms, title, today's entry and total entries. inflate builds the layout from resources and
 * hands its root to bind. bind may also be given a view inflated elsewhere. bind checks all
 * eighteen children before the private constructor runs, so a returned instance never holds a null
 * view, and a layout lacking any of them fails at bind time rather than at first use.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.miravo.cfr.R;

public final class FragmentRewardsSettingsBinding implements ViewBinding {
  /**
   * The root is not looked up by id. It is the view passed to bind, cast to ConstraintLayout, and
   * getRoot returns it with that type so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backChevron;

  @NonNull
  public final ViewPager2 bannerViewPager;

  @NonNull
  public final CardView contestRulesCardview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView rewardsHeaderTitle;

  @NonNull
  public final CardView rewardsHeaderTitleCardview;

  @NonNull
  public final CardView rewardsHowToPlayCardview;

  @NonNull
  public final TextView rewardsHowToPlayText;

  @NonNull
  public final TextView rewardsOptOut;

  @NonNull
  public final CardView rewardsOptOutCardview;

  @NonNull
  public final TextView rewardsTermsAndConditionsText;

  @NonNull
  public final TextView rewardsTitle;

  @NonNull
  public final CardView rewardsTodaysEntryCardview;

  @NonNull
  public final TextView rewardsTodaysEntryTitle;

  @NonNull
  public final TextView rewardsTodaysEntryValue;

  @NonNull
  public final CardView rewardsTotalEntriesCardview;

  @NonNull
  public final TextView rewardsTotalEntriesTitle;

  @NonNull
  public final TextView rewardsTotalEntriesValue;

  /**
   * Private, so instances come only from bind after each argument was checked non-null. The
   * parameter order must match the argument order of the call at the end of bind. Many
   * neighbouring parameters share a type, so a swap would still compile and silently bind the
   * wrong view.
   */
  private FragmentRewardsSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backChevron, @NonNull ViewPager2 bannerViewPager,
      @NonNull CardView contestRulesCardview, @NonNull ProgressBar progressBar,
      @NonNull TextView rewardsHeaderTitle, @NonNull CardView rewardsHeaderTitleCardview,
      @NonNull CardView rewardsHowToPlayCardview, @NonNull TextView rewardsHowToPlayText,
      @NonNull TextView rewardsOptOut, @NonNull CardView rewardsOptOutCardview,
      @NonNull TextView rewardsTermsAndConditionsText, @NonNull TextView rewardsTitle,
      @NonNull CardView rewardsTodaysEntryCardview, @NonNull TextView rewardsTodaysEntryTitle,
      @NonNull TextView rewardsTodaysEntryValue, @NonNull CardView rewardsTotalEntriesCardview,
      @NonNull TextView rewardsTotalEntriesTitle, @NonNull TextView rewardsTotalEntriesValue) {
    this.rootView = rootView;
    this.backChevron = backChevron;
    this.bannerViewPager = bannerViewPager;
    this.contestRulesCardview = contestRulesCardview;
    this.progressBar = progressBar;
    this.rewardsHeaderTitle = rewardsHeaderTitle;
    this.rewardsHeaderTitleCardview = rewardsHeaderTitleCardview;
    this.rewardsHowToPlayCardview = rewardsHowToPlayCardview;
    this.rewardsHowToPlayText = rewardsHowToPlayText;
    this.rewardsOptOut = rewardsOptOut;
    this.rewardsOptOutCardview = rewardsOptOutCardview;
    this.rewardsTermsAndConditionsText = rewardsTermsAndConditionsText;
    this.rewardsTitle = rewardsTitle;
    this.rewardsTodaysEntryCardview = rewardsTodaysEntryCardview;
    this.rewardsTodaysEntryTitle = rewardsTodaysEntryTitle;
    this.rewardsTodaysEntryValue = rewardsTodaysEntryValue;
    this.rewardsTotalEntriesCardview = rewardsTotalEntriesCardview;
    this.rewardsTotalEntriesTitle = rewardsTotalEntriesTitle;
    this.rewardsTotalEntriesValue = rewardsTotalEntriesValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRewardsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater creates no layout params for the root and its layout_
    // attributes are not applied until a caller adds the view with params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRewardsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The parent only shapes the root's layout params, and
    // attaching is done by addView below when asked. With attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_rewards_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRewardsSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so on a null result the labelled break leaves it naming the
    // view that was not found. Lookups run in alphabetical order of the id names and stop at the
    // first miss. Example: with progress_bar absent, the three views before it are found and
    // nothing after it is checked.
    missingId: {
      id = R.id.back_chevron;
      ImageView backChevron = ViewBindings.findChildViewById(rootView, id);
      if (backChevron == null) {
        break missingId;
      }

      id = R.id.banner_view_pager;
      ViewPager2 bannerViewPager = ViewBindings.findChildViewById(rootView, id);
      if (bannerViewPager == null) {
        break missingId;
      }

      id = R.id.contest_rules_cardview;
      CardView contestRulesCardview = ViewBindings.findChildViewById(rootView, id);
      if (contestRulesCardview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rewards_header_title;
      TextView rewardsHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsHeaderTitle == null) {
        break missingId;
      }

      id = R.id.rewards_header_title_cardview;
      CardView rewardsHeaderTitleCardview = ViewBindings.findChildViewById(rootView, id);
      if (rewardsHeaderTitleCardview == null) {
        break missingId;
      }

      id = R.id.rewards_how_to_play_cardview;
      CardView rewardsHowToPlayCardview = ViewBindings.findChildViewById(rootView, id);
      if (rewardsHowToPlayCardview == null) {
        break missingId;
      }

      id = R.id.rewards_how_to_play_text;
      TextView rewardsHowToPlayText = ViewBindings.findChildViewById(rootView, id);
      if (rewardsHowToPlayText == null) {
        break missingId;
      }

      id = R.id.rewards_opt_out;
      TextView rewardsOptOut = ViewBindings.findChildViewById(rootView, id);
      if (rewardsOptOut == null) {
        break missingId;
      }

      id = R.id.rewards_opt_out_cardview;
      CardView rewardsOptOutCardview = ViewBindings.findChildViewById(rootView, id);
      if (rewardsOptOutCardview == null) {
        break missingId;
      }

      id = R.id.rewards_terms_and_conditions_text;
      TextView rewardsTermsAndConditionsText = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTermsAndConditionsText == null) {
        break missingId;
      }

      id = R.id.rewards_title;
      TextView rewardsTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTitle == null) {
        break missingId;
      }

      id = R.id.rewards_todays_entry_cardview;
      CardView rewardsTodaysEntryCardview = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTodaysEntryCardview == null) {
        break missingId;
      }

      id = R.id.rewards_todays_entry_title;
      TextView rewardsTodaysEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTodaysEntryTitle == null) {
        break missingId;
      }

      id = R.id.rewards_todays_entry_value;
      TextView rewardsTodaysEntryValue = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTodaysEntryValue == null) {
        break missingId;
      }

      id = R.id.rewards_total_entries_cardview;
      CardView rewardsTotalEntriesCardview = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTotalEntriesCardview == null) {
        break missingId;
      }

      id = R.id.rewards_total_entries_title;
      TextView rewardsTotalEntriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTotalEntriesTitle == null) {
        break missingId;
      }

      id = R.id.rewards_total_entries_value;
      TextView rewardsTotalEntriesValue = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTotalEntriesValue == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view. The cast of rootView comes last,
      // so a root of another type raises ClassCastException even though every child was present.
      return new FragmentRewardsSettingsBinding((ConstraintLayout) rootView, backChevron,
          bannerViewPager, contestRulesCardview, progressBar, rewardsHeaderTitle,
          rewardsHeaderTitleCardview, rewardsHowToPlayCardview, rewardsHowToPlayText, rewardsOptOut,
          rewardsOptOutCardview, rewardsTermsAndConditionsText, rewardsTitle,
          rewardsTodaysEntryCardview, rewardsTodaysEntryTitle, rewardsTodaysEntryValue,
          rewardsTotalEntriesCardview, rewardsTotalEntriesTitle, rewardsTotalEntriesValue);
    }
    // getResourceName turns the numeric id into its full name of package, type and entry. The
    // message then shows, for example, a name ending in id/rewards_opt_out instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
