/* Stand-in for Huawei Map Kit model classes (need Huawei Mobile Services, never present here): they hold what they are given. */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /**
     * Huawei's descriptor has no public bitmap field.
     */
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
