/*
 * Binds the workflow-instance row layout by keeping references to its flow, status, sub-line and
 * title text views. Inflation always goes through inflate with attach false, then an optional
 * manual addView, then bind. bind resolves the four ids in order and throws on the first one it
 * cannot find. A binding is built only when every view is present, and the root is cast to
 * LinearLayout.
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
 * Binding class for res/layout/row_wf_instance.xml.
 *
 * <p>A workflow instance row: flow name, status, sub-line and title.
 */
public final class RowWfInstanceBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts the root view to it, and getRoot returns this
     * value.
     */
    private final LinearLayout rootView;

    public final TextView wfRowFlow;
    public final TextView wfRowStatus;
    public final TextView wfRowSub;
    public final TextView wfRowTitle;

    private RowWfInstanceBinding(LinearLayout rootView, TextView wfRowFlow, TextView wfRowStatus,
            TextView wfRowSub, TextView wfRowTitle) {
        this.rootView = rootView;
        this.wfRowFlow = wfRowFlow;
        this.wfRowStatus = wfRowStatus;
        this.wfRowSub = wfRowSub;
        this.wfRowTitle = wfRowTitle;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static RowWfInstanceBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflating without a parent means the root's layout_* attributes have no container to
        // apply to, and the row is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RowWfInstanceBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so inflate yields the row root even when attaching; the
        // parent only supplies layout params until addView runs.
        View root = inflater.inflate(R.layout.row_wf_instance, parent, false);
        // With attachToParent true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RowWfInstanceBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // A break out of this block skips the constructor and reaches the throw; id at that point
        // is the view that could not be found.
        missingId:
        {
            id = R.id.wf_row_flow;
            TextView wfRowFlow = ViewBindings.findChildViewById(rootView, id);
            if (wfRowFlow == null) {
                break missingId;
            }
            id = R.id.wf_row_status;
            TextView wfRowStatus = ViewBindings.findChildViewById(rootView, id);
            if (wfRowStatus == null) {
                break missingId;
            }
            id = R.id.wf_row_sub;
            TextView wfRowSub = ViewBindings.findChildViewById(rootView, id);
            if (wfRowSub == null) {
                break missingId;
            }
            id = R.id.wf_row_title;
            TextView wfRowTitle = ViewBindings.findChildViewById(rootView, id);
            if (wfRowTitle == null) {
                break missingId;
            }
            return new RowWfInstanceBinding((LinearLayout) rootView, wfRowFlow, wfRowStatus,
                    wfRowSub, wfRowTitle);
        }
        // The id is resolved to its resource name so the exception text names the missing view,
        // not just a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
