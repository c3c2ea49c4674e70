/*
 * Holds typed references to the seven child views of the actionbar_layout layout and to its
 * RelativeLayout root. Either inflate method builds the view tree from the layout resource and
 * hands it to bind. bind looks up each child by id in a fixed order and creates the object only
 * when every lookup succeeds. bind can also be called directly on a tree inflated elsewhere.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ActionbarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addingMissedBtn;

  @NonNull
  public final ImageView logoutBtn;

  @NonNull
  public final ImageView myActionBarImage;

  @NonNull
  public final ImageView myActionBarLeft;

  @NonNull
  public final TextView myActionBarTitle;

  @NonNull
  public final ImageView refreshBtn;

  @NonNull
  public final ImageView statsBtn;

  private ActionbarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView addingMissedBtn, @NonNull ImageView logoutBtn,
      @NonNull ImageView myActionBarImage, @NonNull ImageView myActionBarLeft,
      @NonNull TextView myActionBarTitle, @NonNull ImageView refreshBtn,
      @NonNull ImageView statsBtn) {
    this.rootView = rootView;
    this.addingMissedBtn = addingMissedBtn;
    this.logoutBtn = logoutBtn;
    this.myActionBarImage = myActionBarImage;
    this.myActionBarLeft = myActionBarLeft;
    this.myActionBarTitle = myActionBarTitle;
    this.refreshBtn = refreshBtn;
    this.statsBtn = statsBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it. Attaching is
    // always deferred with false and done by hand below, so root is the layout's own root view,
    // not the parent.
    View root = inflater.inflate(R.layout.actionbar_layout, parent, false);
    // A true flag with a null parent reaches addView on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adding_missed_btn;
      ImageView addingMissedBtn = ViewBindings.findChildViewById(rootView, id);
      if (addingMissedBtn == null) {
        break missingId;
      }

      id = R.id.logout_btn;
      ImageView logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.my_action_bar_image;
      ImageView myActionBarImage = ViewBindings.findChildViewById(rootView, id);
      if (myActionBarImage == null) {
        break missingId;
      }

      id = R.id.my_action_bar_left;
      ImageView myActionBarLeft = ViewBindings.findChildViewById(rootView, id);
      if (myActionBarLeft == null) {
        break missingId;
      }

      id = R.id.my_action_bar_title;
      TextView myActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (myActionBarTitle == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      ImageView refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.stats_btn;
      ImageView statsBtn = ViewBindings.findChildViewById(rootView, id);
      if (statsBtn == null) {
        break missingId;
      }

      // The cast requires the bound tree's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActionbarLayoutBinding((RelativeLayout) rootView, addingMissedBtn, logoutBtn,
          myActionBarImage, myActionBarLeft, myActionBarTitle, refreshBtn, statsBtn);
    }
    // For example, if logout_btn is absent, the block is left with id holding R.id.logout_btn. The
    // message then ends with its full name, of the form package:id/logout_btn, and the later ids
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
