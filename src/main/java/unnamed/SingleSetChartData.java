/*
 * Chart data that serves a single PieChartDataSet. Index 0 maps to the first set and any other
 * index yields null, and getYValueSum adds up the values of that set's entries.
 */
package unnamed;

public class SingleSetChartData extends BarData<PieChartDataSet> {
    @Override
    public PieChartDataSet getDataSetByIndex(int i) {
        if (i == 0) {
            return getFirstDataSet();
        }
        return null;
    }

    public PieChartDataSet getFirstDataSet() {
        return dataSets.get(0);
    }

    public float getYValueSum() {
        float f = 0.0f;
        for (int i = 0; i < getFirstDataSet().getEntryCount(); i++) {
            f += getFirstDataSet().getEntryForIndex(i).getValue();
        }
        return f;
    }
}
