/*
 * Approvals entry screen, showing only the hours-approval card; the form-approval card is hidden.
 * It follows UserData auth events to show and hide loading, and fetches badge counts through
 * WfBadge on resume, on successful auth and from refreshView. A WfBadge listener writes the
 * pending hours count into the card, and the static requestRefresh lets other screens trigger list
 * and badge refreshes.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.databinding.FragmentWorkflowBinding;
import com.zalsatix.bms.ui.MMSFragment;
import com.zalsatix.bms.ui.hours.HoursApprovalActivity;

// 审批入口页：承载工时审批入口卡片。
public class WorkflowFragment extends MMSFragment implements UserData.UserDataSubscriber {

    /**
     * Null before onCreateView and after onDestroyView; every callback checks it before touching
     * views.
     */
    private FragmentWorkflowBinding binding;

    /**
     * Subscribes for auth events at construction and again with each new view; onDestroyView
     * unsubscribes.
     */
    public WorkflowFragment(Context context) {
        super(context);
        UserData.subscribe(this);
    }

    // 表单审批功能开关（当前关闭）。
    public static final boolean FORM_APPROVALS_ENABLED = false;

    // 全局刷新事件：通知列表/Badge 刷新（审批动作成功后调用）。
    public static void requestRefresh() {
        WorkflowListActivity.requestRefresh();
        WfBadge.fetchNow();
    }

    @Override
    public void startingAuthentication() {
        // Auth events that arrive while no view exists are ignored.
        if (binding == null)
            return;
        startLoading(binding.getRoot(), binding.progressView);
    }

    @Override
    public void onUserAuthenticated(boolean success) {
        if (binding == null)
            return;
        stopLoading(binding, binding.progressView);
        if (success) {
            WfBadge.fetchNow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWorkflowBinding.inflate(inflater, container, false);
        UserData.subscribe(this);
        binding.hrsEntryCard.getRoot().setOnClickListener(v -> open(HoursApprovalActivity.class));
        binding.wfEntryCard.getRoot().setVisibility(View.GONE); // 隐藏表单审批入口卡
        // Only hrsTodo is shown: 3 gives the pending text with 3 and a visible badge "3", while 0
        // gives the none text and hides the badge.
        WfBadge.setListener((wfTodo, wfCc, hrsTodo) -> {
            if (binding == null)
                return;
            binding.hrsEntryCard.hrsEntrySub.setText(hrsTodo > 0
                    ? getString(R.string.hrs_entry_pending, hrsTodo) : getString(R.string.hrs_entry_none));
            binding.hrsEntryCard.hrsEntryBadge.setText(String.valueOf(hrsTodo));
            binding.hrsEntryCard.hrsEntryBadge.setVisibility(hrsTodo > 0 ? View.VISIBLE : View.GONE);
        });
        return binding.getRoot();
    }

    @SuppressWarnings("unused")
    private void openWorkflowList(View v) {
        open(WorkflowListActivity.class);
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private void open(Class<?> clazz) {
        if (getActivity() == null)
            return;
        startActivity(new Intent(getActivity(), clazz));
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        WfBadge.fetchNow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserData.unsubscribe(this);
        // Clearing the listener stops WfBadge from writing into a view binding that has been
        // released.
        WfBadge.setListener(null);
        binding = null;
    }

    public void refreshView() {
        WfBadge.fetchNow();
    }
}
