/*
 * Wraps an Android TypedArray together with the Context it came from, passing most reads straight
 * through. The three static factories call the matching Context.obtainStyledAttributes overloads.
 * Color state lists, drawables and fonts are instead resolved by resource id through helper
 * classes when the attribute holds an id. recycle releases the TypedArray, so no getter may be
 * used after it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public class StyledAttributes {
    /**
     * Created on the first getFont call that finds a resource id, then reused on later calls
     * instead of allocating a new TypedValue each time.
     */
    public TypedValue cachedTypedValue;
    public final Context context;
    public final TypedArray typedArray;

    public StyledAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public static StyledAttributes obtainStyled(Context context, int i, int[] iArr) {
        return new StyledAttributes(context, context.obtainStyledAttributes(i, iArr));
    }

    public static StyledAttributes obtainStyled(Context context, AttributeSet attributeSet, int[] iArr) {
        return new StyledAttributes(context, context.obtainStyledAttributes(attributeSet, iArr));
    }

    public static StyledAttributes obtainStyledRange(Context context, AttributeSet attributeSet, int[] iArr, int i, int i2) {
        return new StyledAttributes(context, context.obtainStyledAttributes(attributeSet, iArr, i, i2));
    }

    public boolean getBoolean(int i, boolean z) {
        return this.typedArray.getBoolean(i, z);
    }

    public int getColor(int i, int i2) {
        return this.typedArray.getColor(i, i2);
    }

    public ColorStateList getColorStateList(int i) {
        ColorStateList colorStateList;
        // The resource id is tried first through CompatResources; if the attribute has no id, the
        // id is 0, or the helper returns null, the TypedArray's own getColorStateList decides, for
        // example for an inline color value.
        if (this.typedArray.hasValue(i)) {
            int resourceId = this.typedArray.getResourceId(i, 0);
            if (resourceId != 0 && (colorStateList = CompatResources.getColorStateList(this.context, resourceId)) != null) {
                return colorStateList;
            }
        }
        return this.typedArray.getColorStateList(i);
    }

    public float getDimension(int i, float f) {
        return this.typedArray.getDimension(i, f);
    }

    public int getDimensionPixelOffset(int i, int i2) {
        return this.typedArray.getDimensionPixelOffset(i, i2);
    }

    public int getDimensionPixelSize(int i, int i2) {
        return this.typedArray.getDimensionPixelSize(i, i2);
    }

    /**
     * Same order as getColorStateList, except that a non-zero resource id returns the
     * CompatResources result as is, without falling back when it is null.
     */
    public Drawable getDrawable(int i) {
        if (this.typedArray.hasValue(i)) {
            int resourceId = this.typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                return CompatResources.getDrawable(this.context, resourceId);
            }
        }
        return this.typedArray.getDrawable(i);
    }

    /**
     * Unlike getDrawable there is no TypedArray fallback: a missing value or a 0 id gives null,
     * and a non-zero id goes to DrawableManager with true as the third argument.
     */
    public Drawable getDrawableCompat(int i) {
        if (this.typedArray.hasValue(i)) {
            int resourceId = this.typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                return DrawableManager.get().getDrawable(this.context, resourceId, true);
            }
        }
        return null;
    }

    public float getFloat(int i, float f) {
        return this.typedArray.getFloat(i, f);
    }

    public Typeface getFont(int i, int i2, FontResources.FontCallback callback) {
        // The 0 default means an attribute that is missing or is not a resource reference returns
        // null before any font lookup; i2 and the callback go to FontResources unchanged.
        int resourceId = this.typedArray.getResourceId(i, 0);
        if (resourceId == 0) {
            return null;
        }
        if (this.cachedTypedValue == null) {
            this.cachedTypedValue = new TypedValue();
        }
        return FontResources.getFont(this.context, resourceId, this.cachedTypedValue, i2, callback);
    }

    public int getInt(int i, int i2) {
        return this.typedArray.getInt(i, i2);
    }

    public int getInteger(int i, int i2) {
        return this.typedArray.getInteger(i, i2);
    }

    public int getLayoutDimension(int i, int i2) {
        return this.typedArray.getLayoutDimension(i, i2);
    }

    public int getResourceId(int i, int i2) {
        return this.typedArray.getResourceId(i, i2);
    }

    public String getString(int i) {
        return this.typedArray.getString(i);
    }

    public CharSequence getText(int i) {
        return this.typedArray.getText(i);
    }

    public CharSequence[] getTextArray(int i) {
        return this.typedArray.getTextArray(i);
    }

    public TypedArray getTypedArray() {
        return this.typedArray;
    }

    public boolean hasValue(int i) {
        return this.typedArray.hasValue(i);
    }

    public void recycle() {
        this.typedArray.recycle();
    }
}
