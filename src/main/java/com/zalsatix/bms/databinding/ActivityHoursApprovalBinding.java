/*
 * Gives typed access to the views of the activity_hours_approval layout, so callers reach each
 * view without their own id lookups. Both inflate overloads build the view tree and pass it to
 * bind, which can also be called on a tree inflated elsewhere. bind looks up each required id
 * under the root in a fixed order and builds the object only after every lookup succeeds. The
 * first id it cannot find ends the search and is reported in a NullPointerException. All
 * references are final and set once, so they point at the tree as it stood when bind ran.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

/**
 * Instances come only from bind, because the constructor is private. The root stays private behind
 * getRoot, while each child view is a public final field.
 */
public final class ActivityHoursApprovalBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the view it receives to ConstraintLayout, so a tree with any
   * other root type fails with ClassCastException and never reaches this field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * LinearLayout with id hrs_action_bar, a different view from hrsActionbar below. The two names
   * differ only in the case of one letter, and the ids differ by an underscore.
   */
  @NonNull
  public final LinearLayout hrsActionBar;

  /**
   * Nested binding rather than a plain view, built in bind by passing the view with id
   * hrs_actionbar to ActionbarLayoutBinding.bind.
   */
  @NonNull
  public final ActionbarLayoutBinding hrsActionbar;

  @NonNull
  public final Button hrsBtnApprove;

  @NonNull
  public final Button hrsBtnReject;

  @NonNull
  public final TextView hrsEmptyNote;

  @NonNull
  public final TextView hrsFilterDates;

  @NonNull
  public final TextView hrsFilterJobcode;

  @NonNull
  public final HorizontalScrollView hrsFilterScroll;

  @NonNull
  public final TextView hrsFilterState;

  @NonNull
  public final TextView hrsFilterSubject;

  @NonNull
  public final TextView hrsFilterUser;

  @NonNull
  public final TextView hrsFilterVendor;

  @NonNull
  public final RecyclerView hrsList;

  @NonNull
  public final ProgressBar hrsProgress;

  @NonNull
  public final CheckBox hrsSelectAll;

  @NonNull
  public final LinearLayout hrsSummary;

  @NonNull
  public final TextView hrsSummaryBudget;

  @NonNull
  public final TextView hrsSummaryPending;

  @NonNull
  public final TextView hrsSummaryRatio;

  private ActivityHoursApprovalBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout hrsActionBar, @NonNull ActionbarLayoutBinding hrsActionbar,
      @NonNull Button hrsBtnApprove, @NonNull Button hrsBtnReject, @NonNull TextView hrsEmptyNote,
      @NonNull TextView hrsFilterDates, @NonNull TextView hrsFilterJobcode,
      @NonNull HorizontalScrollView hrsFilterScroll, @NonNull TextView hrsFilterState,
      @NonNull TextView hrsFilterSubject, @NonNull TextView hrsFilterUser,
      @NonNull TextView hrsFilterVendor, @NonNull RecyclerView hrsList,
      @NonNull ProgressBar hrsProgress, @NonNull CheckBox hrsSelectAll,
      @NonNull LinearLayout hrsSummary, @NonNull TextView hrsSummaryBudget,
      @NonNull TextView hrsSummaryPending, @NonNull TextView hrsSummaryRatio) {
    this.rootView = rootView;
    this.hrsActionBar = hrsActionBar;
    this.hrsActionbar = hrsActionbar;
    this.hrsBtnApprove = hrsBtnApprove;
    this.hrsBtnReject = hrsBtnReject;
    this.hrsEmptyNote = hrsEmptyNote;
    this.hrsFilterDates = hrsFilterDates;
    this.hrsFilterJobcode = hrsFilterJobcode;
    this.hrsFilterScroll = hrsFilterScroll;
    this.hrsFilterState = hrsFilterState;
    this.hrsFilterSubject = hrsFilterSubject;
    this.hrsFilterUser = hrsFilterUser;
    this.hrsFilterVendor = hrsFilterVendor;
    this.hrsList = hrsList;
    this.hrsProgress = hrsProgress;
    this.hrsSelectAll = hrsSelectAll;
    this.hrsSummary = hrsSummary;
    this.hrsSummaryBudget = hrsSummaryBudget;
    this.hrsSummaryPending = hrsSummaryPending;
    this.hrsSummaryRatio = hrsSummaryRatio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root gets no layout params from
   * one and stays detached until the caller adds it.
   */
  @NonNull
  public static ActivityHoursApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHoursApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params. Attaching,
    // when asked, happens below, and the returned view is the layout's own root rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_hours_approval, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it
    // directly. A null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHoursApprovalBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.hrs_action_bar;
      // findChildViewById returns the generic type asked for, so a view of the wrong class under
      // an id fails with ClassCastException at this assignment, not at the null check.
      LinearLayout hrsActionBar = ViewBindings.findChildViewById(rootView, id);
      if (hrsActionBar == null) {
        break missingId;
      }

      id = R.id.hrs_actionbar;
      // Fetched as a plain View because the included layout is typed only through its own binding
      // class, which is built on the next line.
      View hrsActionbar = ViewBindings.findChildViewById(rootView, id);
      if (hrsActionbar == null) {
        break missingId;
      }
      ActionbarLayoutBinding binding_hrsActionbar = ActionbarLayoutBinding.bind(hrsActionbar);

      id = R.id.hrs_btn_approve;
      Button hrsBtnApprove = ViewBindings.findChildViewById(rootView, id);
      if (hrsBtnApprove == null) {
        break missingId;
      }

      id = R.id.hrs_btn_reject;
      Button hrsBtnReject = ViewBindings.findChildViewById(rootView, id);
      if (hrsBtnReject == null) {
        break missingId;
      }

      id = R.id.hrs_empty_note;
      TextView hrsEmptyNote = ViewBindings.findChildViewById(rootView, id);
      if (hrsEmptyNote == null) {
        break missingId;
      }

      id = R.id.hrs_filter_dates;
      TextView hrsFilterDates = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterDates == null) {
        break missingId;
      }

      id = R.id.hrs_filter_jobcode;
      TextView hrsFilterJobcode = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterJobcode == null) {
        break missingId;
      }

      id = R.id.hrs_filter_scroll;
      HorizontalScrollView hrsFilterScroll = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterScroll == null) {
        break missingId;
      }

      id = R.id.hrs_filter_state;
      TextView hrsFilterState = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterState == null) {
        break missingId;
      }

      id = R.id.hrs_filter_subject;
      TextView hrsFilterSubject = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterSubject == null) {
        break missingId;
      }

      id = R.id.hrs_filter_user;
      TextView hrsFilterUser = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterUser == null) {
        break missingId;
      }

      id = R.id.hrs_filter_vendor;
      TextView hrsFilterVendor = ViewBindings.findChildViewById(rootView, id);
      if (hrsFilterVendor == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first miss. With both hrs_list and
      // hrs_progress absent, the exception names hrs_list, and hrs_progress is never searched.
      id = R.id.hrs_list;
      RecyclerView hrsList = ViewBindings.findChildViewById(rootView, id);
      if (hrsList == null) {
        break missingId;
      }

      id = R.id.hrs_progress;
      ProgressBar hrsProgress = ViewBindings.findChildViewById(rootView, id);
      if (hrsProgress == null) {
        break missingId;
      }

      id = R.id.hrs_select_all;
      CheckBox hrsSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (hrsSelectAll == null) {
        break missingId;
      }

      id = R.id.hrs_summary;
      LinearLayout hrsSummary = ViewBindings.findChildViewById(rootView, id);
      if (hrsSummary == null) {
        break missingId;
      }

      id = R.id.hrs_summary_budget;
      TextView hrsSummaryBudget = ViewBindings.findChildViewById(rootView, id);
      if (hrsSummaryBudget == null) {
        break missingId;
      }

      id = R.id.hrs_summary_pending;
      TextView hrsSummaryPending = ViewBindings.findChildViewById(rootView, id);
      if (hrsSummaryPending == null) {
        break missingId;
      }

      id = R.id.hrs_summary_ratio;
      TextView hrsSummaryRatio = ViewBindings.findChildViewById(rootView, id);
      if (hrsSummaryRatio == null) {
        break missingId;
      }

      // Reached only once every lookup above succeeded. The cast of rootView is the last check, so
      // a wrong root type surfaces only after all children were found.
      return new ActivityHoursApprovalBinding((ConstraintLayout) rootView, hrsActionBar,
          binding_hrsActionbar, hrsBtnApprove, hrsBtnReject, hrsEmptyNote, hrsFilterDates,
          hrsFilterJobcode, hrsFilterScroll, hrsFilterState, hrsFilterSubject, hrsFilterUser,
          hrsFilterVendor, hrsList, hrsProgress, hrsSelectAll, hrsSummary, hrsSummaryBudget,
          hrsSummaryPending, hrsSummaryRatio);
    }
    // Reached only through a break. The resource name, such as "com.zalsatix.bms:id/hrs_list", puts
    // the missing view's name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
