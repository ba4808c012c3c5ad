/*
 * Wraps the fragment_preferences view tree and hands out typed references to its seven child
 * views, so callers read fields instead of looking views up. Both inflate overloads build the tree
 * and pass its root to bind. bind looks up each id in a fixed order and constructs the object only
 * when every view is found; otherwise it throws NullPointerException naming the first absent id.
 * The fields are final and set once, so a binding stays tied to the tree it was bound to.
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

import com.miravo.cfr.R;

public final class FragmentPreferencesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the root to ConstraintLayout, so a
   * layout whose root is another class fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView prefBackChevron;

  @NonNull
  public final CardView preferecesSelectableUpdate;

  @NonNull
  public final TextView preferencesHeader;

  @NonNull
  public final RecyclerView preferencesSelectableRecyclerview;

  @NonNull
  public final TextView preferencesTitle;

  @NonNull
  public final TextView settingsContactUsCancel;

  @NonNull
  public final TextView settingsDescription;

  private FragmentPreferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView prefBackChevron, @NonNull CardView preferecesSelectableUpdate,
      @NonNull TextView preferencesHeader,
      @NonNull RecyclerView preferencesSelectableRecyclerview,
      @NonNull TextView preferencesTitle, @NonNull TextView settingsContactUsCancel,
      @NonNull TextView settingsDescription) {
    this.rootView = rootView;
    this.prefBackChevron = prefBackChevron;
    this.preferecesSelectableUpdate = preferecesSelectableUpdate;
    this.preferencesHeader = preferencesHeader;
    this.preferencesSelectableRecyclerview = preferencesSelectableRecyclerview;
    this.preferencesTitle = preferencesTitle;
    this.settingsContactUsCancel = settingsContactUsCancel;
    this.settingsDescription = settingsDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree is left detached and gets no layout params from
    // a parent; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the root by hand below, so parent only
    // supplies layout params here. Passing attachToParent true with a null parent fails at addView
    // with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreferencesBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    // Labeled block: each break jumps past the return to the error path with id still holding the
    // id just tried, so lookup order decides which id is reported when several are missing.
    missingId: {
      id = R.id.pref_back_chevron;
      ImageView prefBackChevron = ViewBindings.findChildViewById(rootView, id);
      if (prefBackChevron == null) {
        break missingId;
      }

      id = R.id.prefereces_selectable_update;
      CardView preferecesSelectableUpdate = ViewBindings.findChildViewById(rootView, id);
      if (preferecesSelectableUpdate == null) {
        break missingId;
      }

      id = R.id.preferences_header;
      TextView preferencesHeader = ViewBindings.findChildViewById(rootView, id);
      if (preferencesHeader == null) {
        break missingId;
      }

      id = R.id.preferences_selectable_recyclerview;
      RecyclerView preferencesSelectableRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (preferencesSelectableRecyclerview == null) {
        break missingId;
      }

      id = R.id.preferences_title;
      TextView preferencesTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferencesTitle == null) {
        break missingId;
      }

      id = R.id.settings_contact_us_cancel;
      TextView settingsContactUsCancel = ViewBindings.findChildViewById(rootView, id);
      if (settingsContactUsCancel == null) {
        break missingId;
      }

      id = R.id.settings_description;
      TextView settingsDescription = ViewBindings.findChildViewById(rootView, id);
      if (settingsDescription == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new FragmentPreferencesBinding((ConstraintLayout) rootView, prefBackChevron,
          preferecesSelectableUpdate, preferencesHeader, preferencesSelectableRecyclerview,
          preferencesTitle, settingsContactUsCancel, settingsDescription);
    }
    // Turns the numeric id into its resource name, such as
    // com.miravo.cfr:id/preferences_title, so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
