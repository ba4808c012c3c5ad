/*
 * Binds the fragment_add_test_station_dialog layout, a RelativeLayout root holding a done button,
 * an edit text, a title, and a radio group with music and talk buttons, to typed fields. inflate
 * inflates the layout and delegates to bind. bind takes the root itself as the container field and
 * looks up the six children in order, throwing on the first one absent, so a returned instance
 * holds all of them.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentAddTestStationDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button done;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView exploreTitle;

  @NonNull
  public final RadioButton music;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton talk;

  private FragmentAddTestStationDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull Button done, @NonNull EditText editText,
      @NonNull TextView exploreTitle, @NonNull RadioButton music, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton talk) {
    this.rootView = rootView;
    this.container = container;
    this.done = done;
    this.editText = editText;
    this.exploreTitle = exploreTitle;
    this.music = music;
    this.radioGroup = radioGroup;
    this.talk = talk;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddTestStationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddTestStationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below, not by the inflater, so a true value
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_add_test_station_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddTestStationDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // container is the root itself, cast rather than searched for, since findChildViewById looks
      // only among descendants. container and getRoot() therefore return the same object, and a
      // root of another type throws ClassCastException before any lookup runs.
      RelativeLayout container = (RelativeLayout) rootView;

      // Each lookup sets id first so a break leaves it naming the missing view; with edit_text
      // absent, the message names edit_text and the four later lookups are skipped.
      id = R.id.done;
      Button done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.explore_title;
      TextView exploreTitle = ViewBindings.findChildViewById(rootView, id);
      if (exploreTitle == null) {
        break missingId;
      }

      id = R.id.music;
      RadioButton music = ViewBindings.findChildViewById(rootView, id);
      if (music == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.talk;
      RadioButton talk = ViewBindings.findChildViewById(rootView, id);
      if (talk == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as container, so the constructor stores one view
      // in two fields.
      return new FragmentAddTestStationDialogBinding((RelativeLayout) rootView, container, done,
          editText, exploreTitle, music, radioGroup, talk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
