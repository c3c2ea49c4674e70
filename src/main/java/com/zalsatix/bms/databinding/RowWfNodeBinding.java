/*
 * Binds one workflow-node row layout: a status dot, a connector line, the node name and status,
 * and a LinearLayout that holds that node's task views. Each inflate variant inflates without
 * attaching, optionally adds the row to the parent itself, and then calls bind. bind finds the
 * five children in a fixed order and throws as soon as one is absent. The dot and line are typed
 * as plain Views, so only generic View operations apply to them without a cast. The tasks
 * container must really be a LinearLayout, and so must the root.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

/**
 * Binding class for res/layout/row_wf_node.xml.
 *
 * <p>One workflow node row: a status dot, a connector line, the node name and status, and a
 * container for that node's tasks.
 */
public final class RowWfNodeBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Plain View fields: bind looks them up with the base View type, so no specific widget class
     * is assumed.
     */
    public final View wfNodeDot;
    public final View wfNodeLine;
    public final TextView wfNodeName;
    public final TextView wfNodeStatus;
    /**
     * Container for the node's task views; it is taken from the layout itself, and this binding
     * adds nothing to it.
     */
    public final LinearLayout wfNodeTasks;

    private RowWfNodeBinding(LinearLayout rootView, View wfNodeDot, View wfNodeLine,
            TextView wfNodeName, TextView wfNodeStatus, LinearLayout wfNodeTasks) {
        this.rootView = rootView;
        this.wfNodeDot = wfNodeDot;
        this.wfNodeLine = wfNodeLine;
        this.wfNodeName = wfNodeName;
        this.wfNodeStatus = wfNodeStatus;
        this.wfNodeTasks = wfNodeTasks;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static RowWfNodeBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // Without a parent the row is created unattached and its root layout attributes are not
        // resolved against a container.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RowWfNodeBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding manually keeps the return value the row root,
        // while parent still shapes its layout params.
        View root = inflater.inflate(R.layout.row_wf_node, parent, false);
        // Passing true with a null parent fails at addView, so a parent is required whenever
        // attaching.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RowWfNodeBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // id is updated before every lookup, so after a break it holds the id of the first absent
        // view of the five.
        missingId:
        {
            id = R.id.wf_node_dot;
            View wfNodeDot = ViewBindings.findChildViewById(rootView, id);
            if (wfNodeDot == null) {
                break missingId;
            }
            id = R.id.wf_node_line;
            View wfNodeLine = ViewBindings.findChildViewById(rootView, id);
            if (wfNodeLine == null) {
                break missingId;
            }
            id = R.id.wf_node_name;
            TextView wfNodeName = ViewBindings.findChildViewById(rootView, id);
            if (wfNodeName == null) {
                break missingId;
            }
            id = R.id.wf_node_status;
            TextView wfNodeStatus = ViewBindings.findChildViewById(rootView, id);
            if (wfNodeStatus == null) {
                break missingId;
            }
            id = R.id.wf_node_tasks;
            // The generic lookup returns this view as a LinearLayout, so its declared type in the
            // layout has to match.
            LinearLayout wfNodeTasks = ViewBindings.findChildViewById(rootView, id);
            if (wfNodeTasks == null) {
                break missingId;
            }
            return new RowWfNodeBinding((LinearLayout) rootView, wfNodeDot, wfNodeLine, wfNodeName,
                    wfNodeStatus, wfNodeTasks);
        }
        // The resource name of the failing id makes the NullPointerException message say which
        // view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
