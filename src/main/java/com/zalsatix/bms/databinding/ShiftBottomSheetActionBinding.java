/*
 * Holds four text views of the shift_bottom_sheet_action layout, named cancel, mid, morning and
 * night, with the LinearLayout root. The inflate overloads make the view and pass it to bind. bind
 * resolves the four children in order and throws NullPointerException with the resource name of
 * the first one absent, so a returned binding never has a null field.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ShiftBottomSheetActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomActionSheetBtnCancel;

  @NonNull
  public final TextView bottomActionSheetBtnMid;

  @NonNull
  public final TextView bottomActionSheetBtnMorning;

  @NonNull
  public final TextView bottomActionSheetBtnNight;

  /**
   * Takes the four views in the same order as bind resolves them; only bind calls it.
   */
  private ShiftBottomSheetActionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomActionSheetBtnCancel, @NonNull TextView bottomActionSheetBtnMid,
      @NonNull TextView bottomActionSheetBtnMorning,
      @NonNull TextView bottomActionSheetBtnNight) {
    this.rootView = rootView;
    this.bottomActionSheetBtnCancel = bottomActionSheetBtnCancel;
    this.bottomActionSheetBtnMid = bottomActionSheetBtnMid;
    this.bottomActionSheetBtnMorning = bottomActionSheetBtnMorning;
    this.bottomActionSheetBtnNight = bottomActionSheetBtnNight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftBottomSheetActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftBottomSheetActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching gives the root layout params from parent but keeps the
    // return value the root itself.
    View root = inflater.inflate(R.layout.shift_bottom_sheet_action, parent, false);
    if (attachToParent) {
      // parent is marked @Nullable, but this branch throws NullPointerException if it is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftBottomSheetActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step stores the id before the lookup so a break leaves the failing id for the message
      // below.
      id = R.id.bottom_action_sheet_btn_cancel;
      TextView bottomActionSheetBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSheetBtnCancel == null) {
        break missingId;
      }

      id = R.id.bottom_action_sheet_btn_mid;
      TextView bottomActionSheetBtnMid = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSheetBtnMid == null) {
        break missingId;
      }

      id = R.id.bottom_action_sheet_btn_morning;
      TextView bottomActionSheetBtnMorning = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSheetBtnMorning == null) {
        break missingId;
      }

      id = R.id.bottom_action_sheet_btn_night;
      TextView bottomActionSheetBtnNight = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSheetBtnNight == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind was given a root of another
      // type.
      return new ShiftBottomSheetActionBinding((LinearLayout) rootView, bottomActionSheetBtnCancel,
          bottomActionSheetBtnMid, bottomActionSheetBtnMorning, bottomActionSheetBtnNight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
