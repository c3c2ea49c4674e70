/*
 * Holds the four text views of the row_allocation_record layout under a LinearLayout root. Callers
 * get an instance only through inflate or bind. bind checks the children in a fixed order and
 * reports the first one absent, so the fields are all set once and not replaced.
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

public final class RowAllocationRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allocHours;

  @NonNull
  public final TextView allocMain;

  @NonNull
  public final TextView allocStatusChip;

  @NonNull
  public final TextView allocSub;

  /**
   * Each argument is stored as given; bind has already checked that none of them is null.
   */
  private RowAllocationRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allocHours, @NonNull TextView allocMain,
      @NonNull TextView allocStatusChip, @NonNull TextView allocSub) {
    this.rootView = rootView;
    this.allocHours = allocHours;
    this.allocMain = allocMain;
    this.allocStatusChip = allocStatusChip;
    this.allocSub = allocSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAllocationRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAllocationRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from it, even though the
    // root is not attached here.
    View root = inflater.inflate(R.layout.row_allocation_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAllocationRecordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in this order, so when several children are absent the error names
      // alloc_hours before alloc_main, and so on.
      id = R.id.alloc_hours;
      TextView allocHours = ViewBindings.findChildViewById(rootView, id);
      if (allocHours == null) {
        break missingId;
      }

      id = R.id.alloc_main;
      TextView allocMain = ViewBindings.findChildViewById(rootView, id);
      if (allocMain == null) {
        break missingId;
      }

      id = R.id.alloc_status_chip;
      TextView allocStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (allocStatusChip == null) {
        break missingId;
      }

      id = R.id.alloc_sub;
      TextView allocSub = ViewBindings.findChildViewById(rootView, id);
      if (allocSub == null) {
        break missingId;
      }

      return new RowAllocationRecordBinding((LinearLayout) rootView, allocHours, allocMain,
          allocStatusChip, allocSub);
    }
    // For example, with only alloc_sub absent, id still holds R.id.alloc_sub here and its full
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
