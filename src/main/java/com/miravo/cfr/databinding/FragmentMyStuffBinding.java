/*
 * Inflates or binds the fragment_my_stuff layout and keeps typed references to its menu image, tab
 * layout, title and ViewPager2, plus the root. inflate always ends in bind. bind takes the root by
 * cast, looks up the four children by ID in a fixed order, and throws a NullPointerException
 * naming the first one missing. The container field and getRoot refer to one and the same
 * ConstraintLayout.
 */
package com.miravo.cfr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.miravo.cfr.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentMyStuffBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the layout's root, not a child. bind assigns it by casting rootView, so container and
   * getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView myStuffMenuImageview;

  @NonNull
  public final TabLayout myStuffTabLayout;

  @NonNull
  public final TextView myStuffTitle;

  @NonNull
  public final ViewPager2 myStuffViewpager;

  /**
   * Only bind calls this, passing rootView twice: once as the root and once as container.
   */
  private FragmentMyStuffBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView myStuffMenuImageview,
      @NonNull TabLayout myStuffTabLayout, @NonNull TextView myStuffTitle,
      @NonNull ViewPager2 myStuffViewpager) {
    this.rootView = rootView;
    this.container = container;
    this.myStuffMenuImageview = myStuffMenuImageview;
    this.myStuffTabLayout = myStuffTabLayout;
    this.myStuffTitle = myStuffTitle;
    this.myStuffViewpager = myStuffViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyStuffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyStuffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind always gets the layout's root. The parent, if given, only
    // supplies layout params, and a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_my_stuff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyStuffBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // id is set before each lookup so that, after a break, it names the view that was not found.
    missingId: {
      id = R.id.my_stuff_menu_imageview;
      ImageView myStuffMenuImageview = ViewBindings.findChildViewById(rootView, id);
      if (myStuffMenuImageview == null) {
        break missingId;
      }

      id = R.id.my_stuff_tab_layout;
      TabLayout myStuffTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (myStuffTabLayout == null) {
        break missingId;
      }

      id = R.id.my_stuff_title;
      TextView myStuffTitle = ViewBindings.findChildViewById(rootView, id);
      if (myStuffTitle == null) {
        break missingId;
      }

      id = R.id.my_stuff_viewpager;
      ViewPager2 myStuffViewpager = ViewBindings.findChildViewById(rootView, id);
      if (myStuffViewpager == null) {
        break missingId;
      }

      return new FragmentMyStuffBinding((ConstraintLayout) rootView, container,
          myStuffMenuImageview, myStuffTabLayout, myStuffTitle, myStuffViewpager);
    }
    // Example: if only my_stuff_title is absent, the menu image and tab layout are found, id is
    // left at R.id.my_stuff_title, and its resource name completes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
