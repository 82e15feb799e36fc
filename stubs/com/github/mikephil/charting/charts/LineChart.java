/* Stand-in for MPAndroidChart (v2-style API; not served here as a jar): a plain line chart. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/** Draws the entries of its one data set as a line; a tap selects the nearest entry. */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private String description = "";
    private boolean drawGridBackground;
    private int gridBackgroundColor = 0xFFF0F0F0;
    /**
     * Drag, scale and pinch flags are stored, but no gesture reads them. MPAndroidChart pans and
     * zooms when they are set.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Nothing is animated here; the chart is drawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Selects the entry at xIndex, tells the listener and shows the marker view over it. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        List<Entry> entries = data.getDataSet().getEntries();
        if (xIndex < 0 || xIndex >= entries.size()) {
            highlight = null;
            if (listener != null) listener.onNothingSelected();
        } else {
            highlight = new Highlight(xIndex, dataSetIndex);
            if (markerView != null) markerView.refreshContent(entries.get(xIndex), highlight);
            if (listener != null) listener.onValueSelected(entries.get(xIndex), dataSetIndex, highlight);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return false;
        }
        // Only a lifted finger selects. Its x is scaled across the width to an index and rounded;
        // for example, a width of 400, 5 entries and x 250 give 250/400*4 = 2.5, which rounds to
        // 3. MPAndroidChart instead searches for the nearest drawn value.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int last = data.getDataSet().getEntries().size() - 1;
            highlightValue(Math.round(event.getX() / Math.max(getWidth(), 1) * last), 0);
        }
        return true;
    }

    private float x(int index, int count) {
        return count < 2 ? getWidth() / 2f : index * getWidth() / (float) (count - 1);
    }

    private float y(float value, float max) {
        return getHeight() - value / Math.max(max, 1e-6f) * getHeight() * 0.9f;
    }

    /**
     * Only the line, the description and the marker are drawn: no axes, grid lines, legend,
     * circles, values or fill, unlike MPAndroidChart. The y scale runs from zero up to the largest
     * value, which sits at 90% of the height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawGridBackground) {
            canvas.drawColor(gridBackgroundColor);
        }
        if (data == null) {
            return;
        }
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float max = 0;
        for (Entry e : entries) max = Math.max(max, e.getVal());
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float px = x(i, entries.size()), py = y(entries.get(i).getVal(), max);
            if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        paint.setTextSize(24);
        canvas.drawText(description, getWidth() - paint.measureText(description) - 8, getHeight() - 8, paint);
        if (highlight != null && markerView != null) {
            float px = x(highlight.getXIndex(), entries.size());
            float py = y(entries.get(highlight.getXIndex()).getVal(), max);
            markerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(px + markerView.getXOffset(px), py + markerView.getYOffset(py));
            markerView.draw(canvas);
            canvas.restore();
        }
    }
}
