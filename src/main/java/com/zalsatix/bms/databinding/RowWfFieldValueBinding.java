/*
 * Wraps the inflated field-value row layout and holds direct references to its chevron image and
 * to its label and value text views. Both inflate overloads inflate the layout without attaching
 * it, optionally add it to the parent themselves, and pass the root to bind. bind looks up each
 * child by id in a fixed order and stops at the first one that is missing. A binding exists only
 * when all three views are found, and the root is cast to LinearLayout.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

/**
 * Binding class for res/layout/row_wf_field_value.xml.
 *
 * <p>One label/value row with a trailing chevron ({@link #wfFieldChevron}).
 */
public final class RowWfFieldValueBinding implements ViewBinding {
    /**
     * Returned by getRoot and typed as LinearLayout because bind casts the inflated root to that
     * class.
     */
    private final LinearLayout rootView;

    public final ImageView wfFieldChevron;
    public final TextView wfFieldLabel;
    public final TextView wfFieldValue;

    private RowWfFieldValueBinding(LinearLayout rootView, ImageView wfFieldChevron,
            TextView wfFieldLabel, TextView wfFieldValue) {
        this.rootView = rootView;
        this.wfFieldChevron = wfFieldChevron;
        this.wfFieldLabel = wfFieldLabel;
        this.wfFieldValue = wfFieldValue;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static RowWfFieldValueBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout attributes are not resolved against any container
        // and nothing is attached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RowWfFieldValueBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attach false and added by hand, so the row root
        // itself comes back rather than the parent. Passing parent still lets layout params be
        // generated for that container.
        View root = inflater.inflate(R.layout.row_wf_field_value, parent, false);
        // A true attachToParent needs a non-null parent, since the view is added to it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RowWfFieldValueBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one shared error path. id keeps the last id
        // tried, so the thrown message names the first missing view.
        missingId:
        {
            id = R.id.wf_field_chevron;
            ImageView wfFieldChevron = ViewBindings.findChildViewById(rootView, id);
            if (wfFieldChevron == null) {
                break missingId;
            }
            id = R.id.wf_field_label;
            TextView wfFieldLabel = ViewBindings.findChildViewById(rootView, id);
            if (wfFieldLabel == null) {
                break missingId;
            }
            id = R.id.wf_field_value;
            TextView wfFieldValue = ViewBindings.findChildViewById(rootView, id);
            if (wfFieldValue == null) {
                break missingId;
            }
            return new RowWfFieldValueBinding((LinearLayout) rootView, wfFieldChevron,
                    wfFieldLabel, wfFieldValue);
        }
        // Converts the numeric id to its full package:type/name resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
