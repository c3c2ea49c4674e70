/*
 * Gives typed access to the twenty-one named views of the activity_adding_missed layout under a
 * ConstraintLayout root: selectors, date and time text views, a reason input, a progress
 * indicator, a scroll container and a submit button. inflate builds the tree from the layout
 * resource and passes it to bind. bind resolves the ids in the order the fields are declared and
 * constructs the binding only when all of them exist; otherwise it throws, naming the first id
 * that is absent. Callers keep the binding and read its public final fields, which are set once
 * and never reassigned.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ActivityAddingMissedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as the ConstraintLayout that the cast in
   * bind requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner amtCategorySelector;

  @NonNull
  public final TextView amtEndDate;

  @NonNull
  public final TextView amtEndDateLabel;

  @NonNull
  public final TextView amtEndTime;

  @NonNull
  public final TextView amtEndTimeLabel;

  @NonNull
  public final CircularProgressIndicator amtProgress;

  @NonNull
  public final TextView amtProject;

  @NonNull
  public final TextView amtProjectLabel;

  /**
   * Bound as EditText rather than TextView, so editing methods, such as getText returning an
   * Editable, are available without a cast.
   */
  @NonNull
  public final EditText amtReason;

  @NonNull
  public final TextView amtReasonLabel;

  @NonNull
  public final ScrollView amtScrollView;

  @NonNull
  public final TextView amtShiftLabel;

  @NonNull
  public final Spinner amtShiftSelector;

  @NonNull
  public final TextView amtStartDate;

  @NonNull
  public final TextView amtStartDateLabel;

  @NonNull
  public final TextView amtStartTime;

  @NonNull
  public final TextView amtStartTimeLabel;

  @NonNull
  public final TextView amtStatusLabel;

  @NonNull
  public final Button amtSubmitButton;

  @NonNull
  public final TextView amtTotalWorkTimeLabel;

  @NonNull
  public final TextView amtWorkHours;

  /**
   * Private and called only from bind after all twenty-one lookups succeeded, so no field of an
   * instance is ever null.
   */
  private ActivityAddingMissedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner amtCategorySelector, @NonNull TextView amtEndDate,
      @NonNull TextView amtEndDateLabel, @NonNull TextView amtEndTime,
      @NonNull TextView amtEndTimeLabel, @NonNull CircularProgressIndicator amtProgress,
      @NonNull TextView amtProject, @NonNull TextView amtProjectLabel, @NonNull EditText amtReason,
      @NonNull TextView amtReasonLabel, @NonNull ScrollView amtScrollView,
      @NonNull TextView amtShiftLabel, @NonNull Spinner amtShiftSelector,
      @NonNull TextView amtStartDate, @NonNull TextView amtStartDateLabel,
      @NonNull TextView amtStartTime, @NonNull TextView amtStartTimeLabel,
      @NonNull TextView amtStatusLabel, @NonNull Button amtSubmitButton,
      @NonNull TextView amtTotalWorkTimeLabel, @NonNull TextView amtWorkHours) {
    this.rootView = rootView;
    this.amtCategorySelector = amtCategorySelector;
    this.amtEndDate = amtEndDate;
    this.amtEndDateLabel = amtEndDateLabel;
    this.amtEndTime = amtEndTime;
    this.amtEndTimeLabel = amtEndTimeLabel;
    this.amtProgress = amtProgress;
    this.amtProject = amtProject;
    this.amtProjectLabel = amtProjectLabel;
    this.amtReason = amtReason;
    this.amtReasonLabel = amtReasonLabel;
    this.amtScrollView = amtScrollView;
    this.amtShiftLabel = amtShiftLabel;
    this.amtShiftSelector = amtShiftSelector;
    this.amtStartDate = amtStartDate;
    this.amtStartDateLabel = amtStartDateLabel;
    this.amtStartTime = amtStartTime;
    this.amtStartTimeLabel = amtStartTimeLabel;
    this.amtStatusLabel = amtStatusLabel;
    this.amtSubmitButton = amtSubmitButton;
    this.amtTotalWorkTimeLabel = amtTotalWorkTimeLabel;
    this.amtWorkHours = amtWorkHours;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddingMissedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the layout_
    // attributes on the root are dropped. Use the three-argument form when the target parent is
    // known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddingMissedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the value returned is the layout root itself;
    // passing parent only lets its layout params be created.
    View root = inflater.inflate(R.layout.activity_adding_missed, parent, false);
    // When this is true, parent must be non-null, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddingMissedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.amt_category_selector;
      // findChildViewById is generic, so the declared local type fixes the expected widget class.
      // A view with this id but another class fails with ClassCastException at this assignment
      // instead of reaching the null check.
      Spinner amtCategorySelector = ViewBindings.findChildViewById(rootView, id);
      if (amtCategorySelector == null) {
        break missingId;
      }

      id = R.id.amt_end_date;
      TextView amtEndDate = ViewBindings.findChildViewById(rootView, id);
      if (amtEndDate == null) {
        break missingId;
      }

      id = R.id.amt_end_date_label;
      TextView amtEndDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtEndDateLabel == null) {
        break missingId;
      }

      id = R.id.amt_end_time;
      TextView amtEndTime = ViewBindings.findChildViewById(rootView, id);
      if (amtEndTime == null) {
        break missingId;
      }

      id = R.id.amt_end_time_label;
      TextView amtEndTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtEndTimeLabel == null) {
        break missingId;
      }

      id = R.id.amt_progress;
      CircularProgressIndicator amtProgress = ViewBindings.findChildViewById(rootView, id);
      if (amtProgress == null) {
        break missingId;
      }

      id = R.id.amt_project;
      TextView amtProject = ViewBindings.findChildViewById(rootView, id);
      if (amtProject == null) {
        break missingId;
      }

      id = R.id.amt_project_label;
      TextView amtProjectLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtProjectLabel == null) {
        break missingId;
      }

      id = R.id.amt_reason;
      EditText amtReason = ViewBindings.findChildViewById(rootView, id);
      if (amtReason == null) {
        break missingId;
      }

      id = R.id.amt_reason_label;
      TextView amtReasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtReasonLabel == null) {
        break missingId;
      }

      id = R.id.amt_scroll_view;
      ScrollView amtScrollView = ViewBindings.findChildViewById(rootView, id);
      if (amtScrollView == null) {
        break missingId;
      }

      id = R.id.amt_shift_label;
      TextView amtShiftLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtShiftLabel == null) {
        break missingId;
      }

      id = R.id.amt_shift_selector;
      Spinner amtShiftSelector = ViewBindings.findChildViewById(rootView, id);
      if (amtShiftSelector == null) {
        break missingId;
      }

      id = R.id.amt_start_date;
      TextView amtStartDate = ViewBindings.findChildViewById(rootView, id);
      if (amtStartDate == null) {
        break missingId;
      }

      id = R.id.amt_start_date_label;
      TextView amtStartDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtStartDateLabel == null) {
        break missingId;
      }

      id = R.id.amt_start_time;
      TextView amtStartTime = ViewBindings.findChildViewById(rootView, id);
      if (amtStartTime == null) {
        break missingId;
      }

      id = R.id.amt_start_time_label;
      TextView amtStartTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtStartTimeLabel == null) {
        break missingId;
      }

      id = R.id.amt_status_label;
      TextView amtStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtStatusLabel == null) {
        break missingId;
      }

      id = R.id.amt_submit_button;
      Button amtSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (amtSubmitButton == null) {
        break missingId;
      }

      // This id mixes camel case with underscores, unlike its neighbours. It must match the
      // layout's id exactly, or this lookup returns null and bind throws.
      id = R.id.amt_totalWorkTime_label;
      TextView amtTotalWorkTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtTotalWorkTimeLabel == null) {
        break missingId;
      }

      id = R.id.amt_work_hours;
      TextView amtWorkHours = ViewBindings.findChildViewById(rootView, id);
      if (amtWorkHours == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned a view. The cast requires the root
      // passed to bind to be a ConstraintLayout.
      return new ActivityAddingMissedBinding((ConstraintLayout) rootView, amtCategorySelector,
          amtEndDate, amtEndDateLabel, amtEndTime, amtEndTimeLabel, amtProgress, amtProject,
          amtProjectLabel, amtReason, amtReasonLabel, amtScrollView, amtShiftLabel,
          amtShiftSelector, amtStartDate, amtStartDateLabel, amtStartTime, amtStartTimeLabel,
          amtStatusLabel, amtSubmitButton, amtTotalWorkTimeLabel, amtWorkHours);
    }
    // For example, if amt_reason is missing, the first eight lookups succeed and id still holds
    // R.id.amt_reason when the block is left. The message then ends with package:id/amt_reason,
    // and no later id is checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind and of both inflate
    // methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
