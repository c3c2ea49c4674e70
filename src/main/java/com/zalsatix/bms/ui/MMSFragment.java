/*
 * Base fragment that counts loading operations started by subclasses: startLoading adds one, shows
 * the given progress bar and tells the optional listener; stopLoading removes one and hides the
 * bar and notifies the listener only once the count reaches zero. Each start should therefore be
 * matched by one stop.
 */
package com.zalsatix.bms.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Common fragment class which provide loading method.
 */
public class MMSFragment extends Fragment {

    protected Context parentContext;
    private int count = 0;
    public MMSFragmentOnLoadingListener listener = null;


    public MMSFragment(Context vC) {
        parentContext = vC;
    }

    public void setParentContext(Context vC) {
        parentContext = vC;
    }

    protected void startLoading(View view, ProgressBar loadingProgress) {

        count++;

        loadingProgress.setVisibility(View.VISIBLE);

        if(listener != null)
            listener.mmsFragmentStartLoading();
    }

    protected void stopLoading(ViewBinding Binding, ProgressBar loadingProgress) {

        // With a null binding the call returns before touching the count, so that start stays
        // counted.
        if(Binding == null) return;

        count--;
        // Extra stops are clamped at zero, so the count cannot go negative.
        count = Math.max(0, count);

        if (count > 0) {
            return;
        }

        loadingProgress.setVisibility(View.INVISIBLE);

        if(listener != null)
            listener.mmsFragmentStopLoading();
    }

    public interface MMSFragmentOnLoadingListener {
        void mmsFragmentStartLoading();
        void mmsFragmentStopLoading();
    }
}
