/*
 * Holds the accessory image and the title, value and two sub text views of the row_voucher_item
 * layout together with its LinearLayout root. Instances come from bind, which inflate calls with
 * the freshly made root. bind resolves five children in a fixed order and either returns a binding
 * with every field set or throws for the first one missing.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class RowVoucherItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView rowAccessory;

  @NonNull
  public final TextView rowSub1;

  @NonNull
  public final TextView rowSub2;

  @NonNull
  public final TextView rowTitle;

  @NonNull
  public final TextView rowValue;

  /**
   * Private, with all fields final, so each binding keeps the same six views for its whole life.
   */
  private RowVoucherItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView rowAccessory,
      @NonNull TextView rowSub1, @NonNull TextView rowSub2, @NonNull TextView rowTitle,
      @NonNull TextView rowValue) {
    this.rootView = rootView;
    this.rowAccessory = rowAccessory;
    this.rowSub1 = rowSub1;
    this.rowSub2 = rowSub2;
    this.rowTitle = rowTitle;
    this.rowValue = rowValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowVoucherItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is not attached to any container; the three-argument overload can attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowVoucherItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here so the call returns the layout root, which bind then
    // searches.
    View root = inflater.inflate(R.layout.row_voucher_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowVoucherItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.row_accessory;
      ImageView rowAccessory = ViewBindings.findChildViewById(rootView, id);
      if (rowAccessory == null) {
        break missingId;
      }

      // row_sub1 and row_sub2 are separate ids, each checked on its own, so either may be the one
      // reported.
      id = R.id.row_sub1;
      TextView rowSub1 = ViewBindings.findChildViewById(rootView, id);
      if (rowSub1 == null) {
        break missingId;
      }

      id = R.id.row_sub2;
      TextView rowSub2 = ViewBindings.findChildViewById(rootView, id);
      if (rowSub2 == null) {
        break missingId;
      }

      id = R.id.row_title;
      TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowTitle == null) {
        break missingId;
      }

      id = R.id.row_value;
      TextView rowValue = ViewBindings.findChildViewById(rootView, id);
      if (rowValue == null) {
        break missingId;
      }

      return new RowVoucherItemBinding((LinearLayout) rootView, rowAccessory, rowSub1, rowSub2,
          rowTitle, rowValue);
    }
    // id holds the last id tried, which is the missing one, since every successful lookup moves on
    // to the next assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
