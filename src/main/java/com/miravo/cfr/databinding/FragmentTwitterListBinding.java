/*
 * Binds the fragment_twitter_list layout: a ConstraintLayout root plus ten required children,
 * among them an ImageView, a CardView, text views, a Material text input and its layout, a
 * LottieAnimationView and a RecyclerView. inflate creates the view tree and delegates to bind,
 * which fetches each child by id in a fixed order and passes them to the constructor in that same
 * order. Either every field is filled or bind throws, so a holder with a null field cannot be
 * built.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.miravo.cfr.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentTwitterListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionIconLeft;

  @NonNull
  public final CardView addTwitterButton;

  @NonNull
  public final TextView addTwitterButtonIcon;

  @NonNull
  public final TextView addTwitterButtonText;

  @NonNull
  public final TextInputLayout addTwitterLayout;

  @NonNull
  public final TextInputEditText addTwitterText;

  @NonNull
  public final LottieAnimationView progressBar;

  @NonNull
  public final TextView twitterDescription;

  @NonNull
  public final RecyclerView twitterList;

  @NonNull
  public final TextView twitterTitle;

  /**
   * The parameter order must match the call at the end of bind exactly; several parameters share
   * the TextView type, so swapping two of them would still compile but point fields at the wrong
   * views.
   */
  private FragmentTwitterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionIconLeft, @NonNull CardView addTwitterButton,
      @NonNull TextView addTwitterButtonIcon, @NonNull TextView addTwitterButtonText,
      @NonNull TextInputLayout addTwitterLayout, @NonNull TextInputEditText addTwitterText,
      @NonNull LottieAnimationView progressBar, @NonNull TextView twitterDescription,
      @NonNull RecyclerView twitterList, @NonNull TextView twitterTitle) {
    this.rootView = rootView;
    this.actionIconLeft = actionIconLeft;
    this.addTwitterButton = addTwitterButton;
    this.addTwitterButtonIcon = addTwitterButtonIcon;
    this.addTwitterButtonText = addTwitterButtonText;
    this.addTwitterLayout = addTwitterLayout;
    this.addTwitterText = addTwitterText;
    this.progressBar = progressBar;
    this.twitterDescription = twitterDescription;
    this.twitterList = twitterList;
    this.twitterTitle = twitterTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwitterListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTwitterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to size the root's layout parameters; attaching happens separately
    // below, so the binding is built the same way either way, and with attachToParent true and
    // parent null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_twitter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwitterListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error below can name the missing view.
    int id;
    // ViewBindings.findChildViewById searches the root's children rather than the root itself, and
    // its result is cast to the declared type, so a view with the right id but another class fails
    // with ClassCastException instead of reaching the null branch.
    missingId: {
      id = R.id.action_icon_left;
      ImageView actionIconLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionIconLeft == null) {
        break missingId;
      }

      id = R.id.add_twitter_button;
      CardView addTwitterButton = ViewBindings.findChildViewById(rootView, id);
      if (addTwitterButton == null) {
        break missingId;
      }

      id = R.id.add_twitter_button_icon;
      TextView addTwitterButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (addTwitterButtonIcon == null) {
        break missingId;
      }

      id = R.id.add_twitter_button_text;
      TextView addTwitterButtonText = ViewBindings.findChildViewById(rootView, id);
      if (addTwitterButtonText == null) {
        break missingId;
      }

      id = R.id.add_twitter_layout;
      TextInputLayout addTwitterLayout = ViewBindings.findChildViewById(rootView, id);
      if (addTwitterLayout == null) {
        break missingId;
      }

      id = R.id.add_twitter_text;
      TextInputEditText addTwitterText = ViewBindings.findChildViewById(rootView, id);
      if (addTwitterText == null) {
        break missingId;
      }

      // The view under this id must be a LottieAnimationView; a plain ProgressBar with the same id
      // would fail the cast here.
      id = R.id.progressBar;
      LottieAnimationView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.twitter_description;
      TextView twitterDescription = ViewBindings.findChildViewById(rootView, id);
      if (twitterDescription == null) {
        break missingId;
      }

      id = R.id.twitter_list;
      RecyclerView twitterList = ViewBindings.findChildViewById(rootView, id);
      if (twitterList == null) {
        break missingId;
      }

      id = R.id.twitter_title;
      TextView twitterTitle = ViewBindings.findChildViewById(rootView, id);
      if (twitterTitle == null) {
        break missingId;
      }

      // The root cast happens only after all ten lookups succeed, so a missing child is reported
      // before a wrong root type would surface as ClassCastException.
      return new FragmentTwitterListBinding((ConstraintLayout) rootView, actionIconLeft,
          addTwitterButton, addTwitterButtonIcon, addTwitterButtonText, addTwitterLayout,
          addTwitterText, progressBar, twitterDescription, twitterList, twitterTitle);
    }
    // The message carries the full resource name. For example, if the last view is absent it reads
    // "Missing required view with ID: com.miravo.cfr:id/twitter_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
