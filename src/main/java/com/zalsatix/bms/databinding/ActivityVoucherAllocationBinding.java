/*
 * Gives typed access to the voucher allocation screen's views under a root ConstraintLayout:
 * eleven TextViews, a LinearLayout, a ProgressBar and a Button. A caller can inflate
 * activity_voucher_allocation through either inflate overload or pass an existing tree to bind.
 * Both lead to the same checks: bind searches for all fourteen children in order and constructs
 * the binding only when every search succeeds. The fields are public and final and are assigned
 * once in the private constructor. The object is therefore a fixed set of references into the tree
 * it was bound to.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ActivityVoucherAllocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a TextView, so the layout's view for this id must be a TextView or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final TextView vaAddRow;

  @NonNull
  public final TextView vaAllocated;

  @NonNull
  public final TextView vaAllocatedLabel;

  @NonNull
  public final TextView vaDate;

  @NonNull
  public final TextView vaDateLabel;

  /**
   * Typed as a LinearLayout rather than a plain View, so callers can add or remove its children
   * directly without a cast.
   */
  @NonNull
  public final LinearLayout vaPendingContainer;

  @NonNull
  public final ProgressBar vaProgress;

  @NonNull
  public final TextView vaPunchGroup;

  @NonNull
  public final TextView vaPunchGroupLabel;

  @NonNull
  public final TextView vaStep1Number;

  @NonNull
  public final TextView vaStep1Title;

  @NonNull
  public final Button vaSubmitButton;

  @NonNull
  public final TextView vaTotal;

  @NonNull
  public final TextView vaTotalLabel;

  private ActivityVoucherAllocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView vaAddRow, @NonNull TextView vaAllocated, @NonNull TextView vaAllocatedLabel,
      @NonNull TextView vaDate, @NonNull TextView vaDateLabel,
      @NonNull LinearLayout vaPendingContainer, @NonNull ProgressBar vaProgress,
      @NonNull TextView vaPunchGroup, @NonNull TextView vaPunchGroupLabel,
      @NonNull TextView vaStep1Number, @NonNull TextView vaStep1Title,
      @NonNull Button vaSubmitButton, @NonNull TextView vaTotal, @NonNull TextView vaTotalLabel) {
    this.rootView = rootView;
    this.vaAddRow = vaAddRow;
    this.vaAllocated = vaAllocated;
    this.vaAllocatedLabel = vaAllocatedLabel;
    this.vaDate = vaDate;
    this.vaDateLabel = vaDateLabel;
    this.vaPendingContainer = vaPendingContainer;
    this.vaProgress = vaProgress;
    this.vaPunchGroup = vaPunchGroup;
    this.vaPunchGroupLabel = vaPunchGroupLabel;
    this.vaStep1Number = vaStep1Number;
    this.vaStep1Title = vaStep1Title;
    this.vaSubmitButton = vaSubmitButton;
    this.vaTotal = vaTotal;
    this.vaTotalLabel = vaTotalLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the outermost view of the layout; the individual children are reached through the
    // public fields.
    return rootView;
  }

  @NonNull
  public static ActivityVoucherAllocationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoucherAllocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater, so the parent only supplies layout parameters.
    // Attaching is left to addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_voucher_allocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoucherAllocationBinding bind(@NonNull View rootView) {
    int id;
    // For example, in a tree where va_progress is absent, the lookups for the six earlier ids pass
    // and the seventh break fires with id equal to R.id.va_progress. The thrown message then ends
    // in that id's package:id/name string. Views after it in the order are never searched.
    missingId: {
      id = R.id.va_add_row;
      TextView vaAddRow = ViewBindings.findChildViewById(rootView, id);
      if (vaAddRow == null) {
        break missingId;
      }

      id = R.id.va_allocated;
      TextView vaAllocated = ViewBindings.findChildViewById(rootView, id);
      if (vaAllocated == null) {
        break missingId;
      }

      id = R.id.va_allocated_label;
      TextView vaAllocatedLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaAllocatedLabel == null) {
        break missingId;
      }

      id = R.id.va_date;
      TextView vaDate = ViewBindings.findChildViewById(rootView, id);
      if (vaDate == null) {
        break missingId;
      }

      id = R.id.va_date_label;
      TextView vaDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaDateLabel == null) {
        break missingId;
      }

      id = R.id.va_pending_container;
      LinearLayout vaPendingContainer = ViewBindings.findChildViewById(rootView, id);
      if (vaPendingContainer == null) {
        break missingId;
      }

      id = R.id.va_progress;
      ProgressBar vaProgress = ViewBindings.findChildViewById(rootView, id);
      if (vaProgress == null) {
        break missingId;
      }

      id = R.id.va_punch_group;
      TextView vaPunchGroup = ViewBindings.findChildViewById(rootView, id);
      if (vaPunchGroup == null) {
        break missingId;
      }

      id = R.id.va_punch_group_label;
      TextView vaPunchGroupLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaPunchGroupLabel == null) {
        break missingId;
      }

      id = R.id.va_step1_number;
      TextView vaStep1Number = ViewBindings.findChildViewById(rootView, id);
      if (vaStep1Number == null) {
        break missingId;
      }

      id = R.id.va_step1_title;
      TextView vaStep1Title = ViewBindings.findChildViewById(rootView, id);
      if (vaStep1Title == null) {
        break missingId;
      }

      id = R.id.va_submit_button;
      Button vaSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (vaSubmitButton == null) {
        break missingId;
      }

      id = R.id.va_total;
      TextView vaTotal = ViewBindings.findChildViewById(rootView, id);
      if (vaTotal == null) {
        break missingId;
      }

      id = R.id.va_total_label;
      TextView vaTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaTotalLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new ActivityVoucherAllocationBinding((ConstraintLayout) rootView, vaAddRow, vaAllocated,
          vaAllocatedLabel, vaDate, vaDateLabel, vaPendingContainer, vaProgress, vaPunchGroup,
          vaPunchGroupLabel, vaStep1Number, vaStep1Title, vaSubmitButton, vaTotal, vaTotalLabel);
    }
    // Reached only through a break, so id is always the first id in lookup order whose view was
    // not found. The unchecked exception needs no throws clause on bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
