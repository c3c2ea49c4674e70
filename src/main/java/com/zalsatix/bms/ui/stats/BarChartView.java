/*
 * Draws a daily bar chart of hours on a Canvas with no charting library and reports which bar was
 * tapped. setBars replaces the data and clears the selection. onDraw works out a whole-hour step
 * so that the axis top is three steps and the tallest bar fits, draws four grid lines with hour
 * labels, then one bar per day in equal-width slots. onTouchEvent maps a press to a slot using the
 * same geometry and notifies the listener.
 */
package com.zalsatix.bms.ui.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalsatix.bms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的日柱状图，无需第三方库。
 */
public class BarChartView extends View {

    /**
     * One day's value: day is printed under the bar and hours sets its height.
     */
    public static class Bar {
        public final int day;
        public final double hours;
        public Bar(int day, double hours) { this.day = day; this.hours = hours; }
    }

    private final List<Bar> bars = new ArrayList<>();
    /**
     * -1 means no selection, and setBars resets it to -1. The selection only decides which day
     * labels show when the chart is crowded; it does not change bar colour.
     */
    private int selectedIndex = -1;
    private OnBarSelectedListener listener;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    /**
     * Field initializers run after the View constructor, so getResources works here; the sizes
     * below are dp values multiplied by this density.
     */
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Hour labels are right-aligned at this x, so this is the room they have left of the plot.
     */
    private final float labelColumnWidth = 26 * density;
    private final float maxBarWidth = 26 * density;   // bar tdk terlalu lebar
    /**
     * Room under the baseline for day labels, which are drawn 13 dp below it.
     */
    private final float dayLabelGap = 18 * density;

    /**
     * GRID_LINES is TICK_SPANS + 1, so the lines fall on 0, step, 2×step and 3×step, and the last
     * one is the axis top.
     */
    private static final int TICK_SPANS = 3;
    private static final int CROWDED_BAR_COUNT = 16;  // > ini → label hari di-thin (hanya index genap
                                                     // + bar terpilih) supaya label tdk bertabrakan.
    private static final int GRID_LINES = 4;

    private int colorBarHighlight;
    private int colorBarNormal;

    public BarChartView(Context context) { this(context, null); }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorBarHighlight = ContextCompat.getColor(context, R.color.belong_blue);
        colorBarNormal = ContextCompat.getColor(context, R.color.belong_blue_container);

        gridPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        // At least 1 px, so lines stay visible on low-density screens.
        gridPaint.setStrokeWidth(Math.max(1f, density));

        baselinePaint.setColor(ContextCompat.getColor(context, R.color.border));
        baselinePaint.setStrokeWidth(Math.max(1f, density));

        axisLabelPaint.setColor(ContextCompat.getColor(context, R.color.hint));
        axisLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        axisLabelPaint.setTextAlign(Paint.Align.RIGHT);

        dayLabelPaint.setColor(ContextCompat.getColor(context, R.color.muted));
        dayLabelPaint.setTextAlign(Paint.Align.CENTER);
    }
    /**
     * Although declared after the constructor, it is initialized before the constructor body runs,
     * because Java runs all field initializers first.
     */
    private final Paint baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Entries are copied into the view's own list, so later changes to the caller's list do not
     * change the chart; null leaves an empty chart with the axis only.
     */
    public void setBars(List<Bar> newBars) {
        bars.clear();
        if (newBars != null) bars.addAll(newBars);
        selectedIndex = -1;
        invalidate();
    }

    public void setOnBarSelectedListener(OnBarSelectedListener l) {
        this.listener = l;
    }

    /**
     * Rounds max/3 up to a whole hour, with a minimum of 1. Example: a maximum of 7.5 gives
     * ceil(2.5) = 3 and an axis top of 9; a maximum of 0 or less gives 1 and an axis top of 3.
     */
    private int step() {
        double max = 0;
        for (Bar b : bars) max = Math.max(max, b.hours);
        if (max <= 0) return 1;
        // sumbu dibagi TICK_SPANS bagian → bar tertinggi selalu muat
        return Math.max(1, (int) Math.ceil(max / TICK_SPANS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float left = labelColumnWidth + 4 * density;
        float bottom = h - dayLabelGap;   // ruang bawah cukup untuk label hari
        float top = 6 * density;

        // Nothing is drawn when the view is too small to leave a plot area.
        if (bottom <= top || w <= left) return;

        int step = step();
        int axisMax = step * TICK_SPANS;   // nilai jam di puncak sumbu

        // ── garis grid + label jam ──────────────────────────────────────
        for (int i = 0; i < GRID_LINES; i++) {
            float hours = step * (float) i;
            // Hours map linearly from bottom (0) to top (axisMax); with step 3 the lines sit at 0,
            // 3, 6 and 9 h.
            float y = bottom - (bottom - top) * (hours / axisMax);

            Paint p = (i == 0) ? baselinePaint : gridPaint;
            canvas.drawLine(left, y, w, y, p);

            String label = (int) hours + "h";
            canvas.drawText(label, labelColumnWidth, y + 3.5f * density, axisLabelPaint);
        }

        // The grid is drawn even without bars, so an empty chart still shows its axis.
        if (bars.isEmpty()) return;

        // banyak bar + spacing mepet → label hari lebih kecil dan di-thin
        boolean crowded = bars.size() > CROWDED_BAR_COUNT;
        dayLabelPaint.setTextSize((crowded ? 9 : 11)
                * getResources().getDisplayMetrics().scaledDensity);

        // ── bar ─────────────────────────────────────────────────────────
        double maxHours = 0;
        for (Bar b : bars) maxHours = Math.max(maxHours, b.hours);

        float chartWidth = w - left;
        // Slots are equal, and each bar is 62% of its slot capped at 26 dp. Example at density 1:
        // a 300 px plot with 10 bars gives 30 px slots and 18.6 px bars.
        float barSlot = chartWidth / bars.size();
        float barWidth = Math.min(maxBarWidth, barSlot * 0.62f);
        // Radius is capped at a third of the bar width so narrow bars keep a flat middle.
        float radius = Math.min(6 * density, barWidth / 3f);

        for (int i = 0; i < bars.size(); i++) {
            Bar b = bars.get(i);
            float cx = left + (i + 0.5f) * barSlot;
            float barHeight = (float) ((bottom - top) * (b.hours / axisMax));
            // Negative hours would give a negative height and an inverted rect, so they are
            // clamped to zero.
            if (barHeight < 0) barHeight = 0;

            // Every bar tied for the maximum is highlighted; when all hours are zero or less, none
            // is.
            boolean isHigh = (b.hours >= maxHours && maxHours > 0);
            barPaint.setColor(isHigh ? colorBarHighlight : colorBarNormal);

            barRect.set(cx - barWidth / 2f, bottom - barHeight, cx + barWidth / 2f, bottom);
            canvas.drawRoundRect(barRect, radius, radius, barPaint);

            // label hari di bawah bar. Saat crowded hanya tampil untuk bar
            // index genap + bar terpilih (i == selectedIndex).
            boolean shouldLabel = !crowded || (i % 2 == 0) || (i == selectedIndex);
            if (shouldLabel) {
                canvas.drawText(String.valueOf(b.day), cx,
                        bottom + 13 * density, dayLabelPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, using the slot layout from onDraw. Example: left 30 px,
        // slot 30 px, touch at x = 95 gives (95−30)/30 = 2.16, which truncates to bar 2.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !bars.isEmpty()) {
            float left = labelColumnWidth + 4 * density;
            float chartWidth = getWidth() - left;
            float barSlot = chartWidth / bars.size();
            int idx = (int) ((event.getX() - left) / barSlot);
            if (idx >= 0 && idx < bars.size()) {
                selectedIndex = idx;
                invalidate();
                if (listener != null) listener.onBarSelected(bars.get(idx));
                // The press is consumed; touches outside any slot fall through to the default
                // handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnBarSelectedListener {
        void onBarSelected(Bar bar);
    }
}
