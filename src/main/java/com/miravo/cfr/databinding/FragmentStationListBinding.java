/*
 * Binds the fragment_station_list layout, whose root is a ConstraintLayout, to seven views: a
 * title, a LinearLayout of three filter Buttons, a Lottie animation view and a RecyclerView. bind
 * resolves the ids in a fixed order and throws on the first one it cannot find. inflate builds the
 * tree and passes it to bind, so both routes end in the private constructor with every field
 * non-null.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class FragmentStationListBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView exploreTitle;

  /**
   * Bound alongside the three filter Buttons; each Button is also looked up by its own id, so they
   * are reachable without walking this container.
   */
  @NonNull
  public final LinearLayout filterButtons;

  @NonNull
  public final Button filterByFormatButton;

  @NonNull
  public final Button filterByMarketButton;

  @NonNull
  public final Button filterByNameButton;

  /**
   * A LottieAnimationView from the Lottie library. The lookup casts to that class, so the layout
   * must declare this view type under the progressBar id.
   */
  @NonNull
  public final LottieAnimationView progressBar;

  @NonNull
  public final RecyclerView stationList;

  /**
   * Private, so instances exist only after bind has found all seven views.
   */
  private FragmentStationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView exploreTitle, @NonNull LinearLayout filterButtons,
      @NonNull Button filterByFormatButton, @NonNull Button filterByMarketButton,
      @NonNull Button filterByNameButton, @NonNull LottieAnimationView progressBar,
      @NonNull RecyclerView stationList) {
    this.rootView = rootView;
    this.exploreTitle = exploreTitle;
    this.filterButtons = filterButtons;
    this.filterByFormatButton = filterByFormatButton;
    this.filterByMarketButton = filterByMarketButton;
    this.filterByNameButton = filterByNameButton;
    this.progressBar = progressBar;
    this.stationList = stationList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStationListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach; the root's layout_ attributes therefore have no container
    // to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view as the layout's own root. If requested, attaching
    // follows and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_station_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStationListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup first records its id. After a break, id names the first view missing in this
      // order, and that name goes into the thrown message.
      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      id = R.id.filter_buttons;
      LinearLayout filterButtons = ViewBindings.findChildViewById(rootView, id);
      if (filterButtons == null) {
        break missingId;
      }

      id = R.id.filter_by_format_button;
      Button filterByFormatButton = ViewBindings.findChildViewById(rootView, id);
      if (filterByFormatButton == null) {
        break missingId;
      }

      id = R.id.filter_by_market_button;
      Button filterByMarketButton = ViewBindings.findChildViewById(rootView, id);
      if (filterByMarketButton == null) {
        break missingId;
      }

      id = R.id.filter_by_name_button;
      Button filterByNameButton = ViewBindings.findChildViewById(rootView, id);
      if (filterByNameButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LottieAnimationView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.station_list;
      // As with every step, a view with this id that is not a RecyclerView throws
      // ClassCastException at assignment, not the missing-view exception.
      RecyclerView stationList = ViewBindings.findChildViewById(rootView, id);
      if (stationList == null) {
        break missingId;
      }

      // Reached once all seven lookups succeed. The given root must be a ConstraintLayout, or the
      // cast throws.
      return new FragmentStationListBinding((ConstraintLayout) rootView, exploreTitle, filterButtons,
          filterByFormatButton, filterByMarketButton, filterByNameButton, progressBar, stationList);
    }
    // Converts the failed numeric id back to its resource name so the exception message identifies
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
