/*
 * Holds typed, non-null references to the monthly statistics screen's views under a root
 * ConstraintLayout: a BarChartView, three LinearLayouts, two ImageViews, a ProgressBar and nine
 * TextViews. The inflate overloads read the activity_monthly_stats layout and then call bind. bind
 * is also the entry point for a tree inflated elsewhere. It looks up all sixteen children in a
 * fixed order and builds the object only when every one exists. The fields are final and never
 * reassigned, so the binding keeps the references found at bind time for as long as it lives.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;
import com.zalsatix.bms.ui.stats.BarChartView;

public final class ActivityMonthlyStatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout statsAllocContainer;

  @NonNull
  public final TextView statsAllocEmpty;

  /**
   * Typed as BarChartView, so the layout entry with this id must be that class or a subclass.
   * Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final BarChartView statsChart;

  @NonNull
  public final LinearLayout statsChartCard;

  @NonNull
  public final TextView statsChartEmpty;

  @NonNull
  public final TextView statsChartTooltip;

  @NonNull
  public final TextView statsDaysValue;

  @NonNull
  public final TextView statsEmployeeLabel;

  @NonNull
  public final LinearLayout statsJobContainer;

  @NonNull
  public final TextView statsJobEmpty;

  @NonNull
  public final TextView statsMonthLabel;

  @NonNull
  public final ImageView statsNextBtn;

  @NonNull
  public final ImageView statsPrevBtn;

  @NonNull
  public final ProgressBar statsProgress;

  @NonNull
  public final TextView statsReportValue;

  @NonNull
  public final TextView statsTotalHours;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the arguments are
   * stored without further checks.
   */
  private ActivityMonthlyStatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout statsAllocContainer, @NonNull TextView statsAllocEmpty,
      @NonNull BarChartView statsChart, @NonNull LinearLayout statsChartCard,
      @NonNull TextView statsChartEmpty, @NonNull TextView statsChartTooltip,
      @NonNull TextView statsDaysValue, @NonNull TextView statsEmployeeLabel,
      @NonNull LinearLayout statsJobContainer, @NonNull TextView statsJobEmpty,
      @NonNull TextView statsMonthLabel, @NonNull ImageView statsNextBtn,
      @NonNull ImageView statsPrevBtn, @NonNull ProgressBar statsProgress,
      @NonNull TextView statsReportValue, @NonNull TextView statsTotalHours) {
    this.rootView = rootView;
    this.statsAllocContainer = statsAllocContainer;
    this.statsAllocEmpty = statsAllocEmpty;
    this.statsChart = statsChart;
    this.statsChartCard = statsChartCard;
    this.statsChartEmpty = statsChartEmpty;
    this.statsChartTooltip = statsChartTooltip;
    this.statsDaysValue = statsDaysValue;
    this.statsEmployeeLabel = statsEmployeeLabel;
    this.statsJobContainer = statsJobContainer;
    this.statsJobEmpty = statsJobEmpty;
    this.statsMonthLabel = statsMonthLabel;
    this.statsNextBtn = statsNextBtn;
    this.statsPrevBtn = statsPrevBtn;
    this.statsProgress = statsProgress;
    this.statsReportValue = statsReportValue;
    this.statsTotalHours = statsTotalHours;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the outermost view of the layout. Individual children are reached through the public
    // fields instead.
    return rootView;
  }

  @NonNull
  public static ActivityMonthlyStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMonthlyStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater, so the parent only supplies layout parameters.
    // Attaching is done separately by addView, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_monthly_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMonthlyStatsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding the id that failed. For example, if the first fifteen views resolve but
    // stats_total_hours does not, the last break fires and the exception names
    // R.id.stats_total_hours. When several views are missing, only the first in this order is
    // reported.
    missingId: {
      id = R.id.stats_alloc_container;
      LinearLayout statsAllocContainer = ViewBindings.findChildViewById(rootView, id);
      if (statsAllocContainer == null) {
        break missingId;
      }

      id = R.id.stats_alloc_empty;
      TextView statsAllocEmpty = ViewBindings.findChildViewById(rootView, id);
      if (statsAllocEmpty == null) {
        break missingId;
      }

      id = R.id.stats_chart;
      BarChartView statsChart = ViewBindings.findChildViewById(rootView, id);
      if (statsChart == null) {
        break missingId;
      }

      id = R.id.stats_chart_card;
      LinearLayout statsChartCard = ViewBindings.findChildViewById(rootView, id);
      if (statsChartCard == null) {
        break missingId;
      }

      id = R.id.stats_chart_empty;
      TextView statsChartEmpty = ViewBindings.findChildViewById(rootView, id);
      if (statsChartEmpty == null) {
        break missingId;
      }

      id = R.id.stats_chart_tooltip;
      TextView statsChartTooltip = ViewBindings.findChildViewById(rootView, id);
      if (statsChartTooltip == null) {
        break missingId;
      }

      id = R.id.stats_days_value;
      TextView statsDaysValue = ViewBindings.findChildViewById(rootView, id);
      if (statsDaysValue == null) {
        break missingId;
      }

      id = R.id.stats_employee_label;
      TextView statsEmployeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsEmployeeLabel == null) {
        break missingId;
      }

      id = R.id.stats_job_container;
      LinearLayout statsJobContainer = ViewBindings.findChildViewById(rootView, id);
      if (statsJobContainer == null) {
        break missingId;
      }

      id = R.id.stats_job_empty;
      TextView statsJobEmpty = ViewBindings.findChildViewById(rootView, id);
      if (statsJobEmpty == null) {
        break missingId;
      }

      id = R.id.stats_month_label;
      TextView statsMonthLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsMonthLabel == null) {
        break missingId;
      }

      id = R.id.stats_next_btn;
      ImageView statsNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (statsNextBtn == null) {
        break missingId;
      }

      id = R.id.stats_prev_btn;
      ImageView statsPrevBtn = ViewBindings.findChildViewById(rootView, id);
      if (statsPrevBtn == null) {
        break missingId;
      }

      id = R.id.stats_progress;
      ProgressBar statsProgress = ViewBindings.findChildViewById(rootView, id);
      if (statsProgress == null) {
        break missingId;
      }

      id = R.id.stats_report_value;
      TextView statsReportValue = ViewBindings.findChildViewById(rootView, id);
      if (statsReportValue == null) {
        break missingId;
      }

      id = R.id.stats_total_hours;
      TextView statsTotalHours = ViewBindings.findChildViewById(rootView, id);
      if (statsTotalHours == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new ActivityMonthlyStatsBinding((ConstraintLayout) rootView, statsAllocContainer,
          statsAllocEmpty, statsChart, statsChartCard, statsChartEmpty, statsChartTooltip,
          statsDaysValue, statsEmployeeLabel, statsJobContainer, statsJobEmpty, statsMonthLabel,
          statsNextBtn, statsPrevBtn, statsProgress, statsReportValue, statsTotalHours);
    }
    // getResourceName turns the numeric id into its package:id/name string for the message. The
    // exception is unchecked, so callers of bind and inflate need no throws clause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
