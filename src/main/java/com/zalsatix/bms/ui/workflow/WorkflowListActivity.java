/*
 * Shows a paged list of workflow rows for one of four buckets that the user switches with segment
 * tabs, and opens a row's detail screen on tap. Pages come from WorkflowApi.list by offset, and
 * scrolling near the end appends the next page. The rows, total, loading and generation fields are
 * shared between the scroll listener and the API callbacks. reload clears them and bumps
 * generation so a reply for the earlier list is dropped. The first load happens in onResume, not
 * onCreate, and while the screen exists the static instance lets requestRefresh reload it from
 * elsewhere.
 */
package com.zalsatix.bms.ui.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsatix.bms.R;
import com.zalsatix.bms.UserData;
import com.zalsatix.bms.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays one of 4 view buckets (to-do / mine / done / cc) as a paged list.
 */
public class WorkflowListActivity extends AppCompatActivity {

    /**
     * Sent as the bucket to WorkflowApi.list, matched by paintSegments and checked by the adapter
     * for Done-only display; an intent value outside the four keys leaves no tab highlighted.
     */
    private String kind = "todo"; // "todo" | "mine" | "done" | "cc"
    private ProgressBar progress;
    private TextView emptyNote;
    private TextView segTodo, segMine, segDone, segCc;
    private RowAdapter adapter;
    private final List<WfModels.Row> rows = new ArrayList<>();
    /**
     * Row count reported by the server; paging stops once rows.size() reaches it, and it is 0
     * right after reload, so scrolling loads nothing until the first page arrives.
     */
    private int total = 0;
    /**
     * True while a page request is pending; loadPage ignores calls while it is set.
     */
    private boolean loading = false;
    /** Bumped by each reload; pages asked for before it carry an older number and are dropped. */
    private int generation = 0;

    /** Live instance so a refresh can be requested while this screen is open. */
    private static WorkflowListActivity sShared;

    /**
     * Does nothing when no instance is registered.
     */
    public static void requestRefresh() {
        WorkflowListActivity a = sShared;
        if (a != null) a.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view is bound or the instance is registered.
        if (UserData.restartIfSessionLost(this)) return;
        setContentView(R.layout.activity_workflow_list);

        TextView title = findViewById(R.id.my_action_bar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.wf_entry_title));
        findViewById(R.id.my_action_bar_image).setVisibility(View.INVISIBLE);
        ImageView back = findViewById(R.id.my_action_bar_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        ImageView refresh = findViewById(R.id.refresh_btn);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(v -> {
            reload();
            // The toolbar refresh also refetches the badge count, not just this list.
            WfBadge.fetchNow();
        });
        ImageView addBtn = findViewById(R.id.wf_new_btn);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(v -> {
            startActivity(new Intent(WorkflowListActivity.this, WorkflowSubmitActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        progress = findViewById(R.id.progress_view);
        emptyNote = findViewById(R.id.wf_empty_note);
        segTodo = findViewById(R.id.wf_seg_todo);
        segMine = findViewById(R.id.wf_seg_mine);
        segDone = findViewById(R.id.wf_seg_done);
        segCc = findViewById(R.id.wf_seg_cc);
        RecyclerView recycler = findViewById(R.id.wf_list);
        adapter = new RowAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Upward or sideways scrolls are ignored, as is any scroll while a request is
                // pending or once every row the server counted is held.
                if (dy <= 0 || loading || rows.size() >= total) return;
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // Asks for the next page when one of the last three rows shows: with 20 rows, last
                // visible index 17 meets 20 - 3 = 17, so loadPage(20) runs.
                if (lm != null && lm.findLastVisibleItemPosition() >= rows.size() - 3) {
                    loadPage(rows.size());
                }
            }
        });

        segTodo.setOnClickListener(v -> selectKind("todo"));
        segMine.setOnClickListener(v -> selectKind("mine"));
        segDone.setOnClickListener(v -> selectKind("done"));
        segCc.setOnClickListener(v -> selectKind("cc"));

        // Optional starting bucket passed by the launching intent.
        String startKind = getIntent().getStringExtra("kind");
        if (startKind != null && !startKind.isEmpty()) kind = startKind;
        paintSegments();
        // Registered last, so requestRefresh only reaches a fully bound screen.
        sShared = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, for example back from a detail or submit screen,
        // so the list is always rebuilt from offset 0.
        reload();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer instance that registered itself is
        // kept.
        if (sShared == this) sShared = null;
        super.onDestroy();
    }

    private void selectKind(String k) {
        // Tapping the current tab does not refetch.
        if (k.equals(kind)) return;
        kind = k;
        paintSegments();
        reload();
    }

    private void paintSegments() {
        TextView[] segs = {segTodo, segMine, segDone, segCc};
        String[] keys = {"todo", "mine", "done", "cc"};
        for (int i = 0; i < segs.length; i++) {
            boolean on = keys[i].equals(kind);
            segs[i].setBackgroundResource(on ? R.drawable.tonal_pill : android.R.color.transparent);
            segs[i].setTextColor(ContextCompat.getColor(this, on ? R.color.belong_blue_dark : R.color.muted));
        }
    }

    private void reload() {
        rows.clear();
        total = 0;
        if (adapter != null) adapter.notifyDataSetChanged();
        // A page still on its way belongs to the earlier list, so it no longer holds this one back.
        generation++;
        // Cleared so the loadPage(0) below is not dropped by a request still pending for the old
        // list.
        loading = false;
        loadPage(0);
    }

    private void loadPage(final int offset) {
        // Only one request at a time. Calls made while one is pending are dropped, not queued;
        // reload alone starts a new first page at once.
        if (loading) return;
        loading = true;
        // The spinner shows only for a first page; later pages load silently.
        if (offset == 0) progress.setVisibility(View.VISIBLE);
        final int gen = generation;
        WorkflowApi.list(this, kind, offset, WorkflowApi.PAGE_SIZE, new WorkflowApi.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A reply from before the latest reload is dropped without touching loading, which
                // the reload already reset.
                if (gen != generation) return;
                loading = false;
                progress.setVisibility(View.INVISIBLE);
                JSONObject page = data.optJSONObject("tasks");
                // The rows arrive under "tasks" or, failing that, under "instances".
                if (page == null) page = data.optJSONObject("instances");
                // A first page replaces whatever the list holds instead of appending to it.
                if (offset == 0) rows.clear();
                if (page != null) {
                    // A missing total reads as 0, which stops further paging.
                    total = page.optInt("total", 0);
                    JSONArray arr = page.optJSONArray("rows");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if (o != null) rows.add(WfModels.Row.from(o));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                emptyNote.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int statusCode, String errorText, JSONObject data) {
                if (gen != generation) return;
                loading = false;
                progress.setVisibility(View.INVISIBLE);
                emptyNote.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                // A session timeout shows no dialog here.
                if (statusCode == WorkflowApi.SESSION_TIMEOUT) return;
                // Network failures get the timeout hint; any other code gets the mapped server
                // message.
                String msg = (statusCode == WorkflowApi.STATUS_NETWORK) ? getString(R.string.timeout_hint)
                        : WfText.errorMessage(WorkflowListActivity.this, statusCode, errorText);
                Utility.generalDialog(getString(R.string.error_title), msg, WorkflowListActivity.this);
            }
        });
    }

    private class RowAdapter extends RecyclerView.Adapter<RowAdapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_wf_instance, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int i) {
            WfModels.Row row = rows.get(i);
            Context ctx = h.itemView.getContext();
            // With an empty flow name only the serial number shows; otherwise both, joined by " ·
            // ".
            h.flow.setText(row.flowName.isEmpty() ? row.serialNo
                    : (row.flowName + " · " + row.serialNo));
            h.title.setText(row.title.isEmpty() ? row.serialNo : row.title);
            // The Done tab dates a row by when it was acted on, falling back to the submit time
            // when that is empty.
            String when = (!row.actedAt.isEmpty() && "done".equals(kind))
                    ? row.actedAt : row.submittedAt;
            String sub = row.applicantName.isEmpty()
                    ? WfText.shortTime(when)
                    : (row.applicantName + " · " + WfText.shortTime(when));
            h.sub.setText(sub);
            // In the Done tab the chip reports what YOU decided; everywhere else the
            // instance's current standing.
            if ("done".equals(kind) && !row.myResult.isEmpty()) {
                WfText.paintResultChip(ctx, h.status, row.myResult);
            } else {
                WfText.paintStatusChip(ctx, h.status, row.status, row.result, row.currentNode);
            }
            // Bound afresh on every bind so the listener opens the row now shown, not the one the
            // holder last showed.
            h.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(ctx, WorkflowDetailActivity.class);
                intent.putExtra("instance_id", row.id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });
        }

        @Override
        public int getItemCount() { return rows.size(); }

        class VH extends RecyclerView.ViewHolder {
            final TextView flow, status, title, sub;

            VH(@NonNull View v) {
                super(v);
                flow = v.findViewById(R.id.wf_row_flow);
                status = v.findViewById(R.id.wf_row_status);
                title = v.findViewById(R.id.wf_row_title);
                sub = v.findViewById(R.id.wf_row_sub);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Reverses the slide used when this screen or its children were opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
