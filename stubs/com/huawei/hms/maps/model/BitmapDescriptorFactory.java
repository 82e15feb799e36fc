/* Stand-in for Huawei Map Kit model classes (need Huawei Mobile Services, never present here): they hold what they are given. */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
