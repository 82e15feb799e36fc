/*
 * An AppCompatTextView with no added behaviour; its two constructors let it be built in code or
 * inflated from XML.
 */
package pl.zenteno.android.speedometer2.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view for values; it keeps the theme's text style. */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
