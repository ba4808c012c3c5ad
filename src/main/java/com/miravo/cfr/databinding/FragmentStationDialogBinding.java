/*
 * Binds the fragment_station_dialog layout, whose root is a LinearLayout, to three child views:
 * two TextViews and a Button. bind looks each id up in order and throws naming the first one
 * missing. inflate builds the tree first and then calls bind, so both paths give a binding whose
 * fields are all non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentStationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commercialFreeIndicator;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final TextView stationDescription;

  /**
   * Private; bind only reaches it once all three views exist.
   */
  private FragmentStationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commercialFreeIndicator, @NonNull Button dismiss,
      @NonNull TextView stationDescription) {
    this.rootView = rootView;
    this.commercialFreeIndicator = commercialFreeIndicator;
    this.dismiss = dismiss;
    this.stationDescription = stationDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the returned root is the LinearLayout. If requested, attaching
    // is done next and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_station_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStationDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Storing id before each lookup lets the error path after the block report which of the
      // three views was absent.
      id = R.id.commercial_free_indicator;
      TextView commercialFreeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (commercialFreeIndicator == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.station_description;
      TextView stationDescription = ViewBindings.findChildViewById(rootView, id);
      if (stationDescription == null) {
        break missingId;
      }

      // The cast requires the given view to be the layout's LinearLayout root; any other view type
      // throws ClassCastException.
      return new FragmentStationDialogBinding((LinearLayout) rootView, commercialFreeIndicator,
          dismiss, stationDescription);
    }
    // Reached only through a break; the message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
