/*
 * Binds the fragment_twitter layout to typed references: a RelativeLayout root plus three required
 * children found by id. inflate builds the tree from the layout resource and hands it to bind.
 * bind checks each child in a fixed order and either returns a fully populated binding or throws,
 * so callers never get a binding with a null field.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentTwitterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout twitter;

  @NonNull
  public final TextView twitterHandle;

  @NonNull
  public final CheckBox twitterHandleEnabled;

  private FragmentTwitterBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout twitter,
      @NonNull TextView twitterHandle, @NonNull CheckBox twitterHandleEnabled) {
    this.rootView = rootView;
    this.twitter = twitter;
    this.twitterHandle = twitterHandle;
    this.twitterHandleEnabled = twitterHandleEnabled;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwitterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTwitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attach set to false lets the parent supply layout
    // parameters, while attaching stays a separate step; passing true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_twitter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwitterBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so the error below can name the missing view.
    int id;
    // Lookups run in declaration order and the first absent id breaks out, so if both twitter and
    // twitter_handle are missing the message names only twitter.
    missingId: {
      id = R.id.twitter;
      LinearLayout twitter = ViewBindings.findChildViewById(rootView, id);
      if (twitter == null) {
        break missingId;
      }

      id = R.id.twitter_handle;
      TextView twitterHandle = ViewBindings.findChildViewById(rootView, id);
      if (twitterHandle == null) {
        break missingId;
      }

      id = R.id.twitter_handle_enabled;
      CheckBox twitterHandleEnabled = ViewBindings.findChildViewById(rootView, id);
      if (twitterHandleEnabled == null) {
        break missingId;
      }

      return new FragmentTwitterBinding((RelativeLayout) rootView, twitter, twitterHandle,
          twitterHandleEnabled);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
