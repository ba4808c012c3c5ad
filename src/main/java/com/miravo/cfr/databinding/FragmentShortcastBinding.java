/*
 * Binds the fragment_shortcast layout to typed fields through the same inflate-then-bind path.
 * bind looks up each child id in order, breaks out at the first absent one and throws a
 * NullPointerException naming it; otherwise it builds the object with every field set. Unlike the
 * other bindings here, it exposes the root twice: as the private rootView and as the public
 * container field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentShortcastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView and getRoot(); it is not looked up by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout shortcast;

  @NonNull
  public final TextView shortcastDescription;

  /**
   * Typed as CheckBox, so the element with this id must be a CheckBox or a subclass; any other
   * type makes bind fail with ClassCastException at the assignment.
   */
  @NonNull
  public final CheckBox shortcastEnabled;

  @NonNull
  public final TextView shortcastRating;

  @NonNull
  public final CardView shortcastThumbnailCard;

  @NonNull
  public final ImageView shortcastThumbnailImage;

  @NonNull
  public final TextView shortcastTitle;

  @NonNull
  public final LinearLayout shortcastTitleRating;

  /**
   * Arguments go straight into fields. rootView and container receive the same reference from
   * bind.
   */
  private FragmentShortcastBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull View divider,
      @NonNull LinearLayout shortcast, @NonNull TextView shortcastDescription,
      @NonNull CheckBox shortcastEnabled, @NonNull TextView shortcastRating,
      @NonNull CardView shortcastThumbnailCard, @NonNull ImageView shortcastThumbnailImage,
      @NonNull TextView shortcastTitle, @NonNull LinearLayout shortcastTitleRating) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.shortcast = shortcast;
    this.shortcastDescription = shortcastDescription;
    this.shortcastEnabled = shortcastEnabled;
    this.shortcastRating = shortcastRating;
    this.shortcastThumbnailCard = shortcastThumbnailCard;
    this.shortcastThumbnailImage = shortcastThumbnailImage;
    this.shortcastTitle = shortcastTitle;
    this.shortcastTitleRating = shortcastTitleRating;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShortcastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets LayoutParams; attaching happens next. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_shortcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortcastBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The root is taken directly as container because findChildViewById searches only below
      // rootView and would not return the root itself. This cast throws ClassCastException before
      // any lookup if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // From here each id is recorded before its lookup. If, for example, divider and shortcast
      // are found but shortcast_description is not, the break leaves id at
      // R.id.shortcast_description.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.shortcast;
      LinearLayout shortcast = ViewBindings.findChildViewById(rootView, id);
      if (shortcast == null) {
        break missingId;
      }

      id = R.id.shortcast_description;
      TextView shortcastDescription = ViewBindings.findChildViewById(rootView, id);
      if (shortcastDescription == null) {
        break missingId;
      }

      id = R.id.shortcast_enabled;
      CheckBox shortcastEnabled = ViewBindings.findChildViewById(rootView, id);
      if (shortcastEnabled == null) {
        break missingId;
      }

      id = R.id.shortcast_rating;
      TextView shortcastRating = ViewBindings.findChildViewById(rootView, id);
      if (shortcastRating == null) {
        break missingId;
      }

      id = R.id.shortcast_thumbnail_card;
      CardView shortcastThumbnailCard = ViewBindings.findChildViewById(rootView, id);
      if (shortcastThumbnailCard == null) {
        break missingId;
      }

      id = R.id.shortcast_thumbnail_image;
      ImageView shortcastThumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcastThumbnailImage == null) {
        break missingId;
      }

      id = R.id.shortcast_title;
      TextView shortcastTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortcastTitle == null) {
        break missingId;
      }

      id = R.id.shortcast_title_rating;
      LinearLayout shortcastTitleRating = ViewBindings.findChildViewById(rootView, id);
      if (shortcastTitleRating == null) {
        break missingId;
      }

      // Both the cast rootView and container are passed, so the two fields refer to one view.
      return new FragmentShortcastBinding((ConstraintLayout) rootView, container, divider,
          shortcast, shortcastDescription, shortcastEnabled, shortcastRating,
          shortcastThumbnailCard, shortcastThumbnailImage, shortcastTitle,
          shortcastTitleRating);
    }
    // Reached only after a break. It converts the recorded id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
