/*
 * Holds the code, desp and hours text views of the row_job_summary layout along with its
 * LinearLayout root. inflate creates the layout, optionally adds it to a parent, and hands the
 * root to bind, which builds the binding only once all three children are found.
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

public final class RowJobSummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView jobCode;

  @NonNull
  public final TextView jobDesp;

  @NonNull
  public final TextView jobHours;

  /**
   * Stores the views without checks; only bind calls it, after each lookup has returned non-null.
   */
  private RowJobSummaryBinding(@NonNull LinearLayout rootView, @NonNull TextView jobCode,
      @NonNull TextView jobDesp, @NonNull TextView jobHours) {
    this.rootView = rootView;
    this.jobCode = jobCode;
    this.jobDesp = jobDesp;
    this.jobHours = jobHours;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowJobSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowJobSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_job_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built from the inflated root, not from parent, so field lookups stay inside
    // this layout.
    return bind(root);
  }

  @NonNull
  public static RowJobSummaryBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labelled block by break skips the return and falls through to the exception
    // below.
    missingId: {
      id = R.id.job_code;
      TextView jobCode = ViewBindings.findChildViewById(rootView, id);
      if (jobCode == null) {
        break missingId;
      }

      id = R.id.job_desp;
      TextView jobDesp = ViewBindings.findChildViewById(rootView, id);
      if (jobDesp == null) {
        break missingId;
      }

      id = R.id.job_hours;
      TextView jobHours = ViewBindings.findChildViewById(rootView, id);
      if (jobHours == null) {
        break missingId;
      }

      return new RowJobSummaryBinding((LinearLayout) rootView, jobCode, jobDesp, jobHours);
    }
    // For example, if job_desp is absent, the message reads "Missing required view with ID:
    // com.zalsatix.bms:id/job_desp".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
