/*
 * Binds the dialog_location_zip layout, a ConstraintLayout holding a zip code text input, a
 * progress bar, title and message texts, a back chevron, a cancel text, and input and update
 * cards. inflate builds the view tree and hands its root to bind, which checks each required child
 * in order and throws, naming the first one absent. The root is exposed twice: through getRoot and
 * through the public rootView field, which the constructor fills with the same object.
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

import com.miravo.cfr.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogLocationZipBinding implements ViewBinding {
  /**
   * Backs getRoot; holds the same ConstraintLayout instance as the public rootView field, because
   * bind passes one reference for both.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextInputEditText dialogZipInputfield;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsContactUsCancel;

  @NonNull
  public final ImageView zipcodeBackChevron;

  @NonNull
  public final TextView zipcodeHeader;

  @NonNull
  public final CardView zipcodeInputCardview;

  @NonNull
  public final TextView zipcodeMessageTitle;

  @NonNull
  public final TextView zipcodeTitle;

  @NonNull
  public final CardView zipcodeUpdateButton;

  private DialogLocationZipBinding(@NonNull ConstraintLayout root,
      @NonNull TextInputEditText dialogZipInputfield, @NonNull ProgressBar progressBar,
      @NonNull ConstraintLayout rootView, @NonNull TextView settingsContactUsCancel,
      @NonNull ImageView zipcodeBackChevron, @NonNull TextView zipcodeHeader,
      @NonNull CardView zipcodeInputCardview, @NonNull TextView zipcodeMessageTitle,
      @NonNull TextView zipcodeTitle, @NonNull CardView zipcodeUpdateButton) {
    this.root = root;
    this.dialogZipInputfield = dialogZipInputfield;
    this.progressBar = progressBar;
    this.rootView = rootView;
    this.settingsContactUsCancel = settingsContactUsCancel;
    this.zipcodeBackChevron = zipcodeBackChevron;
    this.zipcodeHeader = zipcodeHeader;
    this.zipcodeInputCardview = zipcodeInputCardview;
    this.zipcodeMessageTitle = zipcodeMessageTitle;
    this.zipcodeTitle = zipcodeTitle;
    this.zipcodeUpdateButton = zipcodeUpdateButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogLocationZipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationZipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, not parent, which is the
    // view bind needs to search.
    View root = inflater.inflate(R.layout.dialog_location_zip, parent, false);
    // Requires parent to be non-null when true, otherwise addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationZipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.dialog_zip_inputfield;
      TextInputEditText dialogZipInputfield = ViewBindings.findChildViewById(rootView, id);
      if (dialogZipInputfield == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast happens after the first two lookups, so a root of the wrong type that is still
      // missing dialog_zip_inputfield or progress_bar reports the missing view; once both are
      // found, a non-ConstraintLayout root throws ClassCastException here instead.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      // Lookups keep running against the uncast rootView parameter; rootView_ is only the typed
      // alias handed to the constructor.
      id = R.id.settings_contact_us_cancel;
      TextView settingsContactUsCancel = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCancel == null) {
        break missingId;
      }

      id = R.id.zipcode_back_chevron;
      ImageView zipcodeBackChevron = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeBackChevron == null) {
        break missingId;
      }

      id = R.id.zipcode_header;
      TextView zipcodeHeader = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeHeader == null) {
        break missingId;
      }

      id = R.id.zipcode_input_cardview;
      CardView zipcodeInputCardview = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeInputCardview == null) {
        break missingId;
      }

      id = R.id.zipcode_message_title;
      TextView zipcodeMessageTitle = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeMessageTitle == null) {
        break missingId;
      }

      id = R.id.zipcode_title;
      TextView zipcodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeTitle == null) {
        break missingId;
      }

      id = R.id.zipcode_update_button;
      CardView zipcodeUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (zipcodeUpdateButton == null) {
        break missingId;
      }

      // rootView_ fills both the private root slot and the public rootView slot, so getRoot() ==
      // rootView holds for every instance built here.
      return new DialogLocationZipBinding(rootView_, dialogZipInputfield, progressBar, rootView_,
          settingsContactUsCancel, zipcodeBackChevron, zipcodeHeader, zipcodeInputCardview,
          zipcodeMessageTitle, zipcodeTitle, zipcodeUpdateButton);
    }
    // Reached only by a break; for instance, a layout lacking zipcode_title ends here with id set
    // to that resource, and the message carries its name in package:id/zipcode_title form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
