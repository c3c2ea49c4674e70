/*
 * Gives typed access to the views of the activity_workflow_list layout: a progress bar, the list,
 * an empty-state text, four segment text views, a segments LinearLayout, and a nested binding for
 * the included action bar. inflate builds the tree and passes it to bind. bind looks up each id
 * under the root in a fixed order and constructs the object only once all are found; otherwise it
 * throws with the first missing id.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityWorkflowListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Its id is progress_view, without the wf_ prefix the other ids here share. Renaming it in the
   * layout makes bind throw.
   */
  @NonNull
  public final ProgressBar progressView;

  /**
   * Built in bind from the view with id wf_actionbar via ActionbarLayoutBinding.bind.
   */
  @NonNull
  public final ActionbarLayoutBinding wfActionbar;

  @NonNull
  public final TextView wfEmptyNote;

  @NonNull
  public final RecyclerView wfList;

  @NonNull
  public final TextView wfSegCc;

  @NonNull
  public final TextView wfSegDone;

  @NonNull
  public final TextView wfSegMine;

  @NonNull
  public final TextView wfSegTodo;

  @NonNull
  public final LinearLayout wfSegments;

  /**
   * Only bind calls this, after all lookups succeeded, so every field is non-null.
   */
  private ActivityWorkflowListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressView, @NonNull ActionbarLayoutBinding wfActionbar,
      @NonNull TextView wfEmptyNote, @NonNull RecyclerView wfList, @NonNull TextView wfSegCc,
      @NonNull TextView wfSegDone, @NonNull TextView wfSegMine, @NonNull TextView wfSegTodo,
      @NonNull LinearLayout wfSegments) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.wfActionbar = wfActionbar;
    this.wfEmptyNote = wfEmptyNote;
    this.wfList = wfList;
    this.wfSegCc = wfSegCc;
    this.wfSegDone = wfSegDone;
    this.wfSegMine = wfSegMine;
    this.wfSegTodo = wfSegTodo;
    this.wfSegments = wfSegments;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkflowListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false). No parent supplies layout params, and the root is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkflowListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind, even when a parent is
    // given.
    View root = inflater.inflate(R.layout.activity_workflow_list, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkflowListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // Checked first, so a layout missing progress_view and any later id reports progress_view.
      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.wf_actionbar;
      // The included layout is found as a plain View and wrapped on the next line.
      View wfActionbar = ViewBindings.findChildViewById(rootView, id);
      if (wfActionbar == null) {
        break missingId;
      }
      ActionbarLayoutBinding binding_wfActionbar = ActionbarLayoutBinding.bind(wfActionbar);

      id = R.id.wf_empty_note;
      TextView wfEmptyNote = ViewBindings.findChildViewById(rootView, id);
      if (wfEmptyNote == null) {
        break missingId;
      }

      id = R.id.wf_list;
      RecyclerView wfList = ViewBindings.findChildViewById(rootView, id);
      if (wfList == null) {
        break missingId;
      }

      id = R.id.wf_seg_cc;
      TextView wfSegCc = ViewBindings.findChildViewById(rootView, id);
      if (wfSegCc == null) {
        break missingId;
      }

      id = R.id.wf_seg_done;
      TextView wfSegDone = ViewBindings.findChildViewById(rootView, id);
      if (wfSegDone == null) {
        break missingId;
      }

      id = R.id.wf_seg_mine;
      TextView wfSegMine = ViewBindings.findChildViewById(rootView, id);
      if (wfSegMine == null) {
        break missingId;
      }

      id = R.id.wf_seg_todo;
      TextView wfSegTodo = ViewBindings.findChildViewById(rootView, id);
      if (wfSegTodo == null) {
        break missingId;
      }

      id = R.id.wf_segments;
      LinearLayout wfSegments = ViewBindings.findChildViewById(rootView, id);
      if (wfSegments == null) {
        break missingId;
      }

      // The cast runs after every child lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException only here.
      return new ActivityWorkflowListBinding((ConstraintLayout) rootView, progressView,
          binding_wfActionbar, wfEmptyNote, wfList, wfSegCc, wfSegDone, wfSegMine, wfSegTodo,
          wfSegments);
    }
    // id keeps the value set before the failed null check, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
