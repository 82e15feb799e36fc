/* Stand-in for MPAndroidChart (v2-style API; not served here as a jar): a plain line chart. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    /**
     * There is no getter here; MPAndroidChart has getXIndex.
     */
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public Object getData() {
        return data;
    }
}
