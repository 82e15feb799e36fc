/*
 * Maps a touch point on a bar chart to a selection object, using the chart held in the inherited
 * field a. Method a picks an entry index with d and a data set from e's adjusted x, reads that
 * set's value through b, and for sets whose y0() is true hands the touch y to h. h splits a
 * BarEntry's stacked values into ranges with g and picks the one containing y with f.
 */
package unnamed;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;

public class ue extends mm<te> {
    public ue(te chart) {
        super(chart);
    }

    @Override
    public fr0 a(float x, float y) {
        fr0 high = null;
        lm barData = this.a.getBarData();
        int xIndex = d(x);
        float yVal = e(x);
        int dataSetCount = barData.f();
        // The data set index is the integer part of e(x) modulo the set count: 7.3 with 3 sets
        // gives 1; clamping keeps it in range.
        int dataSetIndex = ((int) yVal) % dataSetCount;
        if (dataSetIndex < 0) {
            dataSetIndex = 0;
        } else if (dataSetIndex >= dataSetCount) {
            dataSetIndex = dataSetCount - 1;
        }
        rc2 selectionInfo = b(xIndex, y, dataSetIndex);
        if (selectionInfo == null) {
            return null;
        }
        cs0 set = (cs0) barData.e(dataSetIndex);
        if (set.y0()) {
            // Only the y value is converted, through the transformer for the set's axis.
            float[] pts = new float[]{0.0f, y};
            this.a.a(set.K()).k(pts);
            high = h(selectionInfo, set, xIndex, (double) pts[1]);
        } else {
            high = new fr0(xIndex, selectionInfo.b, selectionInfo.c, selectionInfo.d, -1);
        }
        return high;
    }

    @Override
    public rc2 b(int xIndex, float y, int stackIndex) {
        stackIndex = Math.max(stackIndex, 0);
        lm barData = this.a.getBarData();
        at0 set = barData.f() > stackIndex ? (cs0) barData.e(stackIndex) : null;
        if (set == null) {
            return null;
        }
        float val = set.j(xIndex);
        if (Float.isNaN(val)) {
            return null;
        }
        return new rc2(val, stackIndex, set);
    }

    @Override
    public int d(float xVal) {
        // When w() is true the index is e(x) divided by the set count, so 7.3 with 3 sets gives 2,
        // then held within 0 and entryCount - 1.
        if (!this.a.getBarData().w()) {
            return super.d(xVal);
        }
        int xIndex = (int) e(xVal) / this.a.getBarData().f();
        int entryCount = this.a.getData().l();
        if (xIndex < 0) {
            return 0;
        }
        return xIndex >= entryCount ? entryCount - 1 : xIndex;
    }

    public float e(float x) {
        float[] pts = new float[]{x, 0.0f};
        this.a.a(YAxis.AxisDependency.LEFT).k(pts);
        float xIndexValue = pts[0];
        // Removes one v() gap per full group of f() + v() slots: x 10 with 3 sets and gap 1 gives
        // 2 groups and returns 8.
        int recurringMeasurement = (int) (xIndexValue / ((float) (this.a.getBarData().f() + this.a.getBarData().v())));
        return xIndexValue - (((float) recurringMeasurement) * this.a.getBarData().v());
    }

    /**
     * Returns the first range containing yValue; with none, the last index when yValue is above
     * the last range's b, otherwise 0.
     */
    public int f(m32[] ranges, float yValue) {
        if (ranges == null || ranges.length == 0) {
            return 0;
        }
        int stackIndex = 0;
        int lastIndex = 0;
        for (m32 range : ranges) {
            if (range.a(yValue)) {
                return stackIndex;
            }
            stackIndex++;
            lastIndex = Math.max(ranges.length - 1, 0);
        }
        if (yValue > ranges[lastIndex].b) {
            return lastIndex;
        }
        return 0;
    }

    /**
     * Positive values stack upward from 0 and negative ones from -d(): values {3, -2, 4} with d()
     * of 2 give (0,3), (-2,0) and (3,7).
     */
    public m32[] g(BarEntry e) {
        float[] vals = e.f();
        if (vals == null || vals.length == 0) {
            return new m32[0];
        }
        int count = vals.length;
        m32[] ranges = new m32[count];
        float negRemain = -e.d();
        float posRemain = 0.0f;
        for (int j = 0; j < count; j++) {
            float value = vals[j];
            if (value < 0.0f) {
                ranges[j] = new m32(negRemain, Math.abs(value) + negRemain);
                negRemain += Math.abs(vals[j]);
            } else {
                float posRemain2 = posRemain + value;
                ranges[j] = new m32(posRemain, posRemain2);
                posRemain = posRemain2;
            }
        }
        return ranges;
    }

    public fr0 h(rc2 selectionInfo, cs0 set, int xIndex, double yValue) {
        BarEntry entry = set.a(xIndex);
        if (entry == null) {
            return null;
        }
        // An entry without stacked values yields a plain selection built from entry.b().
        if (entry.f() == null) {
            return new fr0(xIndex, entry.b(), selectionInfo.c, selectionInfo.d);
        }
        m32[] ranges = g(entry);
        if (ranges.length > 0) {
            int stackIndex = f(ranges, (float) yValue);
            return new fr0(xIndex, entry.e() - entry.d(), selectionInfo.c, selectionInfo.d, stackIndex, ranges[stackIndex]);
        }
        return null;
    }
}
