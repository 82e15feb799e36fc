/*
 * Chart data set of Entry values that also exposes the scatter shape, its size, its color and its
 * hole radius.
 */
package unnamed;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends ChartDataSet<Entry> {
    int getScatterShapeColor();

    float getScatterShapeHoleRadius();

    ScatterChart.ScatterShape getScatterShape();

    float getScatterShapeSize();
}
