/*
 * Binds the eleven required views of R.layout.fragment_timesheet to final fields. These include a
 * RecyclerView, two ImageViews, a Button, a LinearLayout and a Material CircularProgressIndicator.
 * Both inflate overloads end in bind, which resolves each id in a fixed order and throws
 * NullPointerException naming the first id it cannot find. A returned binding therefore holds all
 * eleven views and no other state.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentTimesheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the RecyclerView itself is bound; any adapter or layout manager has to be set by the
   * caller.
   */
  @NonNull
  public final RecyclerView calGrid;

  @NonNull
  public final TextView calMonthLabel;

  @NonNull
  public final ImageView calNextBtn;

  @NonNull
  public final ImageView calPrevBtn;

  @NonNull
  public final TextView calTodayBtn;

  @NonNull
  public final Button dayAllocateBtn;

  @NonNull
  public final TextView dayEmptyNote;

  @NonNull
  public final LinearLayout dayRecords;

  @NonNull
  public final TextView daySummary;

  @NonNull
  public final TextView dayTitle;

  @NonNull
  public final CircularProgressIndicator progressView;

  /**
   * Private; bind is the only caller, and it passes views that have already passed their null
   * checks.
   */
  private FragmentTimesheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView calGrid, @NonNull TextView calMonthLabel, @NonNull ImageView calNextBtn,
      @NonNull ImageView calPrevBtn, @NonNull TextView calTodayBtn,
      @NonNull Button dayAllocateBtn, @NonNull TextView dayEmptyNote,
      @NonNull LinearLayout dayRecords, @NonNull TextView daySummary, @NonNull TextView dayTitle,
      @NonNull CircularProgressIndicator progressView) {
    this.rootView = rootView;
    this.calGrid = calGrid;
    this.calMonthLabel = calMonthLabel;
    this.calNextBtn = calNextBtn;
    this.calPrevBtn = calPrevBtn;
    this.calTodayBtn = calTodayBtn;
    this.dayAllocateBtn = dayAllocateBtn;
    this.dayEmptyNote = dayEmptyNote;
    this.dayRecords = dayRecords;
    this.daySummary = daySummary;
    this.dayTitle = dayTitle;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout given to bind, typed narrower than ViewBinding requires.
    return rootView;
  }

  @NonNull
  public static FragmentTimesheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is inflated on its own, without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimesheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than parent; the parent is
    // used only to build layout params.
    View root = inflater.inflate(R.layout.fragment_timesheet, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimesheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cal_grid;
      // The generic return is cast to RecyclerView at this assignment, so another view class at
      // cal_grid throws ClassCastException.
      RecyclerView calGrid = ViewBindings.findChildViewById(rootView, id);
      if (calGrid == null) {
        break missingId;
      }

      id = R.id.cal_month_label;
      TextView calMonthLabel = ViewBindings.findChildViewById(rootView, id);
      if (calMonthLabel == null) {
        break missingId;
      }

      id = R.id.cal_next_btn;
      // cal_next_btn and cal_prev_btn are ImageViews, not Buttons, and the layout must declare
      // them with a matching class.
      ImageView calNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (calNextBtn == null) {
        break missingId;
      }

      id = R.id.cal_prev_btn;
      ImageView calPrevBtn = ViewBindings.findChildViewById(rootView, id);
      if (calPrevBtn == null) {
        break missingId;
      }

      id = R.id.cal_today_btn;
      TextView calTodayBtn = ViewBindings.findChildViewById(rootView, id);
      if (calTodayBtn == null) {
        break missingId;
      }

      id = R.id.day_allocate_btn;
      Button dayAllocateBtn = ViewBindings.findChildViewById(rootView, id);
      if (dayAllocateBtn == null) {
        break missingId;
      }

      id = R.id.day_empty_note;
      TextView dayEmptyNote = ViewBindings.findChildViewById(rootView, id);
      if (dayEmptyNote == null) {
        break missingId;
      }

      id = R.id.day_records;
      LinearLayout dayRecords = ViewBindings.findChildViewById(rootView, id);
      if (dayRecords == null) {
        break missingId;
      }

      id = R.id.day_summary;
      TextView daySummary = ViewBindings.findChildViewById(rootView, id);
      if (daySummary == null) {
        break missingId;
      }

      id = R.id.day_title;
      TextView dayTitle = ViewBindings.findChildViewById(rootView, id);
      if (dayTitle == null) {
        break missingId;
      }

      id = R.id.progress_view;
      CircularProgressIndicator progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a layout root other than ConstraintLayout fails
      // this cast.
      return new FragmentTimesheetBinding((ConstraintLayout) rootView, calGrid, calMonthLabel,
          calNextBtn, calPrevBtn, calTodayBtn, dayAllocateBtn, dayEmptyNote, dayRecords, daySummary,
          dayTitle, progressView);
    }
    // getResourceName gives the package-qualified name, for example "com.zalsatix.bms:id/cal_grid"
    // for the grid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
