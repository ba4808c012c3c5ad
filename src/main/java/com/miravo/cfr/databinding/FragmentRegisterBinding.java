/*
 * Binds the fragment_register layout to typed fields, so callers reach its cancel and description
 * texts, title, Google card with logo and title, and Lottie logo without looking each one up. The
 * inflate methods build that layout and pass its root to bind. bind can also take a view that was
 * inflated elsewhere. bind finds every child by id, and only after all are found does it build the
 * instance through the private constructor. All fields are final and set once, so the object only
 * holds references into the view hierarchy.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;

public final class FragmentRegisterBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns it as RelativeLayout. bind casts the root
   * to that type only after all seven children have been found.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView exploreTitle;

  @NonNull
  public final CardView google;

  @NonNull
  public final ImageView googleLogo;

  @NonNull
  public final TextView googleTitle;

  @NonNull
  public final LottieAnimationView logo;

  private FragmentRegisterBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancel,
      @NonNull TextView description, @NonNull TextView exploreTitle, @NonNull CardView google,
      @NonNull ImageView googleLogo, @NonNull TextView googleTitle,
      @NonNull LottieAnimationView logo) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.description = description;
    this.exploreTitle = exploreTitle;
    this.google = google;
    this.googleLogo = googleLogo;
    this.googleTitle = googleTitle;
    this.logo = logo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no layout params for the root, so layout_ attributes
    // on the root element take effect only once a caller adds the view with params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the parent only supplies layout params and the
    // adding is left to addView below. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the id of the lookup in progress. A null result breaks out with id still set, so
    // only the first missing view is reported. Example: if cancel and description are present but
    // explore_title is not, the lookups stop there and the message ends in id/explore_title.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      id = R.id.google;
      CardView google = ViewBindings.findChildViewById(rootView, id);
      if (google == null) {
        break missingId;
      }

      id = R.id.google_logo;
      ImageView googleLogo = ViewBindings.findChildViewById(rootView, id);
      if (googleLogo == null) {
        break missingId;
      }

      id = R.id.google_title;
      TextView googleTitle = ViewBindings.findChildViewById(rootView, id);
      if (googleTitle == null) {
        break missingId;
      }

      id = R.id.logo;
      LottieAnimationView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      return new FragmentRegisterBinding((RelativeLayout) rootView, cancel, description,
          exploreTitle, google, googleLogo, googleTitle, logo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into its package, type and entry name, so the message
    // names the view instead of showing a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
