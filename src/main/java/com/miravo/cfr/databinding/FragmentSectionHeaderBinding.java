package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miravo.cfr.R;

/**
 * A view binding class for the fragment_section_header.xml layout file.
 */
public final class FragmentSectionHeaderBinding implements ViewBinding {
  /**
   * getRoot returns this, and bind passes the same object as sectionHeader.
   */
  @NonNull
  private final CardView rootView;

  /**
   * This is the root itself, taken by cast instead of an ID lookup.
   */
  @NonNull
  public final CardView sectionHeader;

  @NonNull
  public final TextView sectionHeaderIcon;

  @NonNull
  public final TextView sectionHeaderText;

  private FragmentSectionHeaderBinding(@NonNull CardView rootView,
      @NonNull CardView sectionHeader, @NonNull TextView sectionHeaderIcon,
      @NonNull TextView sectionHeaderText) {
    this.rootView = rootView;
    this.sectionHeader = sectionHeader;
    this.sectionHeaderIcon = sectionHeaderIcon;
    this.sectionHeaderText = sectionHeaderText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout of the fragment_section_header.xml file to this binding.
   * Uses the result of LayoutInflater.inflate(R.layout.fragment_section_header, null, false) by default.
   *
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout of the fragment_section_header.xml file to this binding.
   *
   * @param inflater The layout inflater to inflate.
   * @param root The root container.
   * @param attachToRoot Whether to inflate the layout as a child of root.
   * @return The updated binding object.
   */
  @NonNull
  public static FragmentSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // false returns the inflated card itself for bind. A true attachToRoot with a null root throws
    // a NullPointerException at addView.
    View view = inflater.inflate(R.layout.fragment_section_header, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  /**
   * Binds the inflated view to this binding.
   *
   * @param rootView The root view to bind.
   * @return The binding object for the root view.
   * @throws NullPointerException if required views are missing in the XML.
   */
  @NonNull
  public static FragmentSectionHeaderBinding bind(@NonNull View rootView) {
    // Throws ClassCastException unless the layout's top view is a CardView.
    CardView sectionHeader = (CardView) rootView;

    int id;

    // The ID is stored before each search, so a break leaves id naming the first view not found.
    missingId:
    {
      id = R.id.section_header_icon;
      TextView sectionHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (sectionHeaderIcon == null) {
        break missingId;
      }

      id = R.id.section_header_text;
      TextView sectionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (sectionHeaderText == null) {
        break missingId;
      }

      return new FragmentSectionHeaderBinding((CardView) rootView, sectionHeader, sectionHeaderIcon,
          sectionHeaderText);
    }
    // The numeric ID is turned into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
