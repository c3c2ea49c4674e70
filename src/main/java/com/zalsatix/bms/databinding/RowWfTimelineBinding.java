/*
 * Binds one timeline-entry row layout by holding its action, comment and time text views. The
 * inflate overloads inflate without attaching, optionally add the row to the parent, and then hand
 * the root to bind. bind resolves the three ids in order and throws, naming the view, at the first
 * one that is missing. The root is cast to LinearLayout.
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
 * Binding class for res/layout/row_wf_timeline.xml.
 *
 * <p>One timeline entry: the action label, a comment and the time line.
 */
public final class RowWfTimelineBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is stored as LinearLayout since bind casts the root to that class.
     */
    private final LinearLayout rootView;

    public final TextView wfTlAction;
    public final TextView wfTlComment;
    public final TextView wfTlTime;

    private RowWfTimelineBinding(LinearLayout rootView, TextView wfTlAction, TextView wfTlComment,
            TextView wfTlTime) {
        this.rootView = rootView;
        this.wfTlAction = wfTlAction;
        this.wfTlComment = wfTlComment;
        this.wfTlTime = wfTlTime;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static RowWfTimelineBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // Convenience form with no parent: the row is not attached, and its root layout params are
        // not derived from a container.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RowWfTimelineBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the returned view is the row root; parent is used only to generate
        // layout params before the optional addView.
        View root = inflater.inflate(R.layout.row_wf_timeline, parent, false);
        // Attaching requires a non-null parent, because addView is invoked on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RowWfTimelineBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Every failed lookup breaks to one throw path, and id then identifies the view that is
        // missing.
        missingId:
        {
            id = R.id.wf_tl_action;
            TextView wfTlAction = ViewBindings.findChildViewById(rootView, id);
            if (wfTlAction == null) {
                break missingId;
            }
            id = R.id.wf_tl_comment;
            TextView wfTlComment = ViewBindings.findChildViewById(rootView, id);
            if (wfTlComment == null) {
                break missingId;
            }
            id = R.id.wf_tl_time;
            TextView wfTlTime = ViewBindings.findChildViewById(rootView, id);
            if (wfTlTime == null) {
                break missingId;
            }
            return new RowWfTimelineBinding((LinearLayout) rootView, wfTlAction, wfTlComment,
                    wfTlTime);
        }
        // The id is turned into its resource name so the error message names the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
