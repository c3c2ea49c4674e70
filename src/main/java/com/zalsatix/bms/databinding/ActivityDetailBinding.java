/*
 * Binds the seventeen views of the activity_detail layout, all TextViews except one ImageView,
 * beneath a ConstraintLayout root. inflate turns the layout resource into a view tree and passes
 * it to bind. bind looks up every id in turn and either returns a binding holding all of them or
 * throws for the first id missing from the tree.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView category;

  @NonNull
  public final TextView categoryDesc;

  @NonNull
  public final TextView comments;

  @NonNull
  public final TextView commentsContent;

  @NonNull
  public final TextView dateHint;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView punchDate;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView statusDesc;

  @NonNull
  public final ImageView statusImage;

  /**
   * Bound to R.id.timesheetNum.
   */
  @NonNull
  public final TextView timesheetNum;

  /**
   * Bound to the separate id R.id.timesheet_num, not a second reference to timesheetNum. The two
   * ids differ only in spelling, and both must exist in the layout for bind to succeed.
   */
  @NonNull
  public final TextView timesheetNum1;

  @NonNull
  public final TextView totalWorkTime;

  @NonNull
  public final TextView workEnd;

  @NonNull
  public final TextView workHours;

  @NonNull
  public final TextView workStart;

  private ActivityDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView category,
      @NonNull TextView categoryDesc, @NonNull TextView comments, @NonNull TextView commentsContent,
      @NonNull TextView dateHint, @NonNull TextView endTime, @NonNull TextView punchDate,
      @NonNull TextView startTime, @NonNull TextView status, @NonNull TextView statusDesc,
      @NonNull ImageView statusImage, @NonNull TextView timesheetNum,
      @NonNull TextView timesheetNum1, @NonNull TextView totalWorkTime, @NonNull TextView workEnd,
      @NonNull TextView workHours, @NonNull TextView workStart) {
    this.rootView = rootView;
    this.category = category;
    this.categoryDesc = categoryDesc;
    this.comments = comments;
    this.commentsContent = commentsContent;
    this.dateHint = dateHint;
    this.endTime = endTime;
    this.punchDate = punchDate;
    this.startTime = startTime;
    this.status = status;
    this.statusDesc = statusDesc;
    this.statusImage = statusImage;
    this.timesheetNum = timesheetNum;
    this.timesheetNum1 = timesheetNum1;
    this.totalWorkTime = totalWorkTime;
    this.workEnd = workEnd;
    this.workHours = workHours;
    this.workStart = workStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes are not turned into layout params
    // until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; attaching, when requested, is done by the addView call below,
    // so the returned root is the layout's own view.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    // Requires a non-null parent when true; otherwise addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.category;
      TextView category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.categoryDesc;
      TextView categoryDesc = ViewBindings.findChildViewById(rootView, id);
      if (categoryDesc == null) {
        break missingId;
      }

      id = R.id.comments;
      TextView comments = ViewBindings.findChildViewById(rootView, id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.commentsContent;
      TextView commentsContent = ViewBindings.findChildViewById(rootView, id);
      if (commentsContent == null) {
        break missingId;
      }

      id = R.id.date_hint;
      TextView dateHint = ViewBindings.findChildViewById(rootView, id);
      if (dateHint == null) {
        break missingId;
      }

      id = R.id.endTime;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.punchDate;
      TextView punchDate = ViewBindings.findChildViewById(rootView, id);
      if (punchDate == null) {
        break missingId;
      }

      id = R.id.startTime;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusDesc;
      TextView statusDesc = ViewBindings.findChildViewById(rootView, id);
      if (statusDesc == null) {
        break missingId;
      }

      id = R.id.statusImage;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.timesheetNum;
      // Looks up R.id.timesheetNum; the next lookup uses the differently spelled
      // R.id.timesheet_num and fills timesheetNum1.
      TextView timesheetNum = ViewBindings.findChildViewById(rootView, id);
      if (timesheetNum == null) {
        break missingId;
      }

      id = R.id.timesheet_num;
      TextView timesheetNum1 = ViewBindings.findChildViewById(rootView, id);
      if (timesheetNum1 == null) {
        break missingId;
      }

      id = R.id.totalWorkTime;
      TextView totalWorkTime = ViewBindings.findChildViewById(rootView, id);
      if (totalWorkTime == null) {
        break missingId;
      }

      id = R.id.workEnd;
      TextView workEnd = ViewBindings.findChildViewById(rootView, id);
      if (workEnd == null) {
        break missingId;
      }

      id = R.id.workHours;
      TextView workHours = ViewBindings.findChildViewById(rootView, id);
      if (workHours == null) {
        break missingId;
      }

      id = R.id.workStart;
      TextView workStart = ViewBindings.findChildViewById(rootView, id);
      if (workStart == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new ActivityDetailBinding((ConstraintLayout) rootView, category, categoryDesc,
          comments, commentsContent, dateHint, endTime, punchDate, startTime, status, statusDesc,
          statusImage, timesheetNum, timesheetNum1, totalWorkTime, workEnd, workHours, workStart);
    }
    // For example, if punchDate is absent, the first six lookups succeed and id holds
    // R.id.punchDate when the block is left. The message then ends with package:id/punchDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
