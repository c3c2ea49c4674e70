/*
 * Gives typed access to the views of the activity_workflow_detail layout: approve, reject and
 * revoke buttons, text views for the detail fields, form, node and timeline container layouts, a
 * progress bar, a scroll view, and a nested binding for the included action bar. Either inflate
 * overload builds the tree and passes it to bind. bind looks up each id under the root in a fixed
 * order and constructs the object only when all are present. The first missing id stops the
 * lookups and is named in a NullPointerException.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ActivityWorkflowDetailBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot. It is set from the view handed to bind, after a cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * LinearLayout with id wf_action_bar. It is not the included action bar held in wfActionbar,
   * whose name differs only by letter case.
   */
  @NonNull
  public final LinearLayout wfActionBar;

  /**
   * Built in bind by passing the view with id wf_actionbar to ActionbarLayoutBinding.bind.
   */
  @NonNull
  public final ActionbarLayoutBinding wfActionbar;

  @NonNull
  public final Button wfBtnApprove;

  @NonNull
  public final Button wfBtnReject;

  @NonNull
  public final Button wfBtnRevoke;

  @NonNull
  public final TextView wfDetailFlow;

  @NonNull
  public final TextView wfDetailMeta;

  @NonNull
  public final TextView wfDetailStatus;

  @NonNull
  public final TextView wfDetailTitle;

  @NonNull
  public final LinearLayout wfFormContainer;

  @NonNull
  public final LinearLayout wfNodesContainer;

  @NonNull
  public final ProgressBar wfProgress;

  @NonNull
  public final ScrollView wfScroll;

  @NonNull
  public final LinearLayout wfTimelineContainer;

  /**
   * Only bind calls this, and only after each lookup returned non-null, so no field is ever null
   * on a built instance.
   */
  private ActivityWorkflowDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout wfActionBar, @NonNull ActionbarLayoutBinding wfActionbar,
      @NonNull Button wfBtnApprove, @NonNull Button wfBtnReject, @NonNull Button wfBtnRevoke,
      @NonNull TextView wfDetailFlow, @NonNull TextView wfDetailMeta,
      @NonNull TextView wfDetailStatus, @NonNull TextView wfDetailTitle,
      @NonNull LinearLayout wfFormContainer, @NonNull LinearLayout wfNodesContainer,
      @NonNull ProgressBar wfProgress, @NonNull ScrollView wfScroll,
      @NonNull LinearLayout wfTimelineContainer) {
    this.rootView = rootView;
    this.wfActionBar = wfActionBar;
    this.wfActionbar = wfActionbar;
    this.wfBtnApprove = wfBtnApprove;
    this.wfBtnReject = wfBtnReject;
    this.wfBtnRevoke = wfBtnRevoke;
    this.wfDetailFlow = wfDetailFlow;
    this.wfDetailMeta = wfDetailMeta;
    this.wfDetailStatus = wfDetailStatus;
    this.wfDetailTitle = wfDetailTitle;
    this.wfFormContainer = wfFormContainer;
    this.wfNodesContainer = wfNodesContainer;
    this.wfProgress = wfProgress;
    this.wfScroll = wfScroll;
    this.wfTimelineContainer = wfTimelineContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkflowDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, the same as passing null and false to the
    // overload below.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkflowDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout's own root rather than the parent.
    // The parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_workflow_detail, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkflowDetailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.wf_action_bar;
      LinearLayout wfActionBar = ViewBindings.findChildViewById(rootView, id);
      if (wfActionBar == null) {
        break missingId;
      }

      id = R.id.wf_actionbar;
      // The included layout comes back as a plain View. Its typed wrapper is made on the next
      // line, before the next lookup.
      View wfActionbar = ViewBindings.findChildViewById(rootView, id);
      if (wfActionbar == null) {
        break missingId;
      }
      ActionbarLayoutBinding binding_wfActionbar = ActionbarLayoutBinding.bind(wfActionbar);

      id = R.id.wf_btn_approve;
      Button wfBtnApprove = ViewBindings.findChildViewById(rootView, id);
      if (wfBtnApprove == null) {
        break missingId;
      }

      id = R.id.wf_btn_reject;
      Button wfBtnReject = ViewBindings.findChildViewById(rootView, id);
      if (wfBtnReject == null) {
        break missingId;
      }

      // Order decides which id is reported. A layout lacking both wf_btn_reject and wf_btn_revoke
      // fails on wf_btn_reject, because it is checked first.
      id = R.id.wf_btn_revoke;
      Button wfBtnRevoke = ViewBindings.findChildViewById(rootView, id);
      if (wfBtnRevoke == null) {
        break missingId;
      }

      id = R.id.wf_detail_flow;
      TextView wfDetailFlow = ViewBindings.findChildViewById(rootView, id);
      if (wfDetailFlow == null) {
        break missingId;
      }

      id = R.id.wf_detail_meta;
      TextView wfDetailMeta = ViewBindings.findChildViewById(rootView, id);
      if (wfDetailMeta == null) {
        break missingId;
      }

      id = R.id.wf_detail_status;
      TextView wfDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (wfDetailStatus == null) {
        break missingId;
      }

      id = R.id.wf_detail_title;
      TextView wfDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (wfDetailTitle == null) {
        break missingId;
      }

      id = R.id.wf_form_container;
      LinearLayout wfFormContainer = ViewBindings.findChildViewById(rootView, id);
      if (wfFormContainer == null) {
        break missingId;
      }

      id = R.id.wf_nodes_container;
      LinearLayout wfNodesContainer = ViewBindings.findChildViewById(rootView, id);
      if (wfNodesContainer == null) {
        break missingId;
      }

      id = R.id.wf_progress;
      ProgressBar wfProgress = ViewBindings.findChildViewById(rootView, id);
      if (wfProgress == null) {
        break missingId;
      }

      id = R.id.wf_scroll;
      ScrollView wfScroll = ViewBindings.findChildViewById(rootView, id);
      if (wfScroll == null) {
        break missingId;
      }

      id = R.id.wf_timeline_container;
      LinearLayout wfTimelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (wfTimelineContainer == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. A root that is not a ConstraintLayout still throws
      // ClassCastException at this cast.
      return new ActivityWorkflowDetailBinding((ConstraintLayout) rootView, wfActionBar,
          binding_wfActionbar, wfBtnApprove, wfBtnReject, wfBtnRevoke, wfDetailFlow, wfDetailMeta,
          wfDetailStatus, wfDetailTitle, wfFormContainer, wfNodesContainer, wfProgress, wfScroll,
          wfTimelineContainer);
    }
    // id still holds the value assigned just before the failed check, so the message names the
    // absent view, not the last one found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
