/* Stand-in for MPAndroidChart (v2-style API; not served here as a jar): a plain line chart. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = 0xFF000000;

    /**
     * This is kept only; the chart never reads it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
