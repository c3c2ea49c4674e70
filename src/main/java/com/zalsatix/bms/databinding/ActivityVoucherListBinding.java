/*
 * Binds the views of R.layout.activity_voucher_list to typed final fields. Both inflate overloads
 * build the view tree and pass its root to bind. bind looks up the seven required ids in a fixed
 * order and returns a binding only when every one is found; otherwise it throws
 * NullPointerException.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ActivityVoucherListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView voucherDateLabel;

  @NonNull
  public final RelativeLayout voucherDateRow;

  @NonNull
  public final TextView voucherDateValue;

  @NonNull
  public final TextView voucherEmptyNote;

  @NonNull
  public final ProgressBar voucherProgress;

  @NonNull
  public final LinearLayout voucherRecordsContainer;

  @NonNull
  public final TextView voucherShowAllRow;

  /**
   * Private, so bind is the only way to build an instance, and each field is set once from a view
   * already checked for null.
   */
  private ActivityVoucherListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView voucherDateLabel, @NonNull RelativeLayout voucherDateRow,
      @NonNull TextView voucherDateValue, @NonNull TextView voucherEmptyNote,
      @NonNull ProgressBar voucherProgress, @NonNull LinearLayout voucherRecordsContainer,
      @NonNull TextView voucherShowAllRow) {
    this.rootView = rootView;
    this.voucherDateLabel = voucherDateLabel;
    this.voucherDateRow = voucherDateRow;
    this.voucherDateValue = voucherDateValue;
    this.voucherEmptyNote = voucherEmptyNote;
    this.voucherProgress = voucherProgress;
    this.voucherRecordsContainer = voucherRecordsContainer;
    this.voucherShowAllRow = voucherShowAllRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoucherListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not resolved against any container,
    // and there is nothing to attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoucherListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, because with true the inflater returns the parent
    // rather than the layout root, and bind needs the root; the parent still lets the root's
    // layout params be generated.
    View root = inflater.inflate(R.layout.activity_voucher_list, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoucherListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.voucher_date_label;
      // The generic result is cast to the declared type, so a view with this id but of another
      // class throws ClassCastException instead of yielding null.
      TextView voucherDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (voucherDateLabel == null) {
        break missingId;
      }

      id = R.id.voucher_date_row;
      RelativeLayout voucherDateRow = ViewBindings.findChildViewById(rootView, id);
      if (voucherDateRow == null) {
        break missingId;
      }

      id = R.id.voucher_date_value;
      TextView voucherDateValue = ViewBindings.findChildViewById(rootView, id);
      if (voucherDateValue == null) {
        break missingId;
      }

      id = R.id.voucher_empty_note;
      TextView voucherEmptyNote = ViewBindings.findChildViewById(rootView, id);
      if (voucherEmptyNote == null) {
        break missingId;
      }

      id = R.id.voucher_progress;
      ProgressBar voucherProgress = ViewBindings.findChildViewById(rootView, id);
      if (voucherProgress == null) {
        break missingId;
      }

      id = R.id.voucher_records_container;
      LinearLayout voucherRecordsContainer = ViewBindings.findChildViewById(rootView, id);
      if (voucherRecordsContainer == null) {
        break missingId;
      }

      id = R.id.voucher_show_all_row;
      TextView voucherShowAllRow = ViewBindings.findChildViewById(rootView, id);
      if (voucherShowAllRow == null) {
        break missingId;
      }

      // Runs only after all seven lookups pass; a layout root that is not a ConstraintLayout fails
      // this cast.
      return new ActivityVoucherListBinding((ConstraintLayout) rootView, voucherDateLabel,
          voucherDateRow, voucherDateValue, voucherEmptyNote, voucherProgress,
          voucherRecordsContainer, voucherShowAllRow);
    }
    // If voucher_date_row and voucher_progress are both missing, the message names
    // voucher_date_row, because its check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
