/*
 * Binds the fragment_signup_step3 layout, whose root is a ScrollView, to twelve final fields: six
 * text views, five linear layouts and one TextView for btnCompleteAccount. inflate builds the tree
 * and hands it to bind, which looks up each id in a fixed order and fails on the first one it
 * cannot find. Only a fully resolved set of views reaches the private constructor, so every field
 * of a returned object is non-null.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

public final class FragmentSignupStep3Binding implements ViewBinding {
  /**
   * Not public; getRoot returns it with the narrower ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCompleteAccount;

  @NonNull
  public final LinearLayout llDob;

  @NonNull
  public final LinearLayout llEmail;

  @NonNull
  public final LinearLayout llGender;

  @NonNull
  public final LinearLayout llLocation;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final TextView tvDateOfBirth;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvPassword;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after it has verified every argument.
   */
  private FragmentSignupStep3Binding(@NonNull ScrollView rootView,
      @NonNull TextView btnCompleteAccount, @NonNull LinearLayout llDob, @NonNull LinearLayout llEmail,
      @NonNull LinearLayout llGender, @NonNull LinearLayout llLocation,
      @NonNull LinearLayout llPassword, @NonNull TextView tvDateOfBirth, @NonNull TextView tvEmail,
      @NonNull TextView tvGender, @NonNull TextView tvLocation, @NonNull TextView tvPassword,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCompleteAccount = btnCompleteAccount;
    this.llDob = llDob;
    this.llEmail = llEmail;
    this.llGender = llGender;
    this.llLocation = llLocation;
    this.llPassword = llPassword;
    this.tvDateOfBirth = tvDateOfBirth;
    this.tvEmail = tvEmail;
    this.tvGender = tvGender;
    this.tvLocation = tvLocation;
    this.tvPassword = tvPassword;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupStep3Binding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent with no attach, so the root's layout_ attributes are not
    // applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the layout's own root rather than parent;
    // attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_signup_step3, parent, false);
    // A true attachToParent with a null parent would fail at addView, so callers asking to attach
    // must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupStep3Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The current id is written before each lookup; when a lookup breaks out, the code after the
      // block reads it to report exactly which view was absent.
      id = R.id.btn_complete_account;
      TextView btnCompleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteAccount == null) {
        break missingId;
      }

      id = R.id.ll_dob;
      // A view found under this id but not a LinearLayout makes the assignment throw
      // ClassCastException rather than take the break path.
      LinearLayout llDob = ViewBindings.findChildViewById(rootView, id);
      if (llDob == null) {
        break missingId;
      }

      id = R.id.ll_email;
      LinearLayout llEmail = ViewBindings.findChildViewById(rootView, id);
      if (llEmail == null) {
        break missingId;
      }

      id = R.id.ll_gender;
      LinearLayout llGender = ViewBindings.findChildViewById(rootView, id);
      if (llGender == null) {
        break missingId;
      }

      id = R.id.ll_location;
      LinearLayout llLocation = ViewBindings.findChildViewById(rootView, id);
      if (llLocation == null) {
        break missingId;
      }

      id = R.id.ll_password;
      LinearLayout llPassword = ViewBindings.findChildViewById(rootView, id);
      if (llPassword == null) {
        break missingId;
      }

      id = R.id.tv_date_of_birth;
      TextView tvDateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfBirth == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_gender;
      TextView tvGender = ViewBindings.findChildViewById(rootView, id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_password;
      TextView tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. Passing a view that is not a ScrollView
      // throws ClassCastException here.
      return new FragmentSignupStep3Binding((ScrollView) rootView, btnCompleteAccount, llDob,
          llEmail, llGender, llLocation, llPassword, tvDateOfBirth, tvEmail, tvGender, tvLocation,
          tvPassword, tvTitle);
    }
    // The numeric id is turned back into its resource name so the message names the missing view,
    // for example one ending in ":id/tv_email".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
