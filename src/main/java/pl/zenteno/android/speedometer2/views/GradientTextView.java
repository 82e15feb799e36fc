/*
 * Keeps a vertical LinearGradient shader on the text paint, rebuilt in the constructor and
 * whenever the warning flag changes.
 */
package pl.zenteno.android.speedometer2.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text drawn with a vertical gradient from the theme's text colour to orange; in warning mode it turns red. */
public class GradientTextView extends AppCompatTextView {
    private static final int[] WARN = {0xFFFF8A80, 0xFFD50000};
    private boolean warn;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGradient();
    }

    public boolean isWarn() {
        return warn;
    }

    public void setWarn(boolean warn) {
        this.warn = warn;
        applyGradient();
    }

    private void applyGradient() {
        // The normal gradient starts from the current text colour forced to full alpha, e.g.
        // 0x80FFFFFF becomes 0xFFFFFFFF.
        int[] colors = warn ? WARN : new int[]{getCurrentTextColor() | 0xFF000000, 0xFFFF9800};
        // The gradient spans one text size from the top; CLAMP keeps the end colour below that.
        getPaint().setShader(new LinearGradient(0, 0, 0, getTextSize(), colors[0], colors[1], Shader.TileMode.CLAMP));
        invalidate();
    }
}
