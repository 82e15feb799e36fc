/* Stand-in for MPAndroidChart (v2-style API; not served here as a jar): a plain line chart. */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;

    /**
     * The flag is only stored; no grid lines are drawn.
     */
    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }
}
