/*
 * Turns a bitmap into a MarkerIcon with the descriptor factory of the provider that
 * ProviderSelector picks; the other provider's factory is never called.
 */
package unnamed;

import android.graphics.Bitmap;

public final class MarkerIconFactory {
    private MarkerIconFactory() {
    }

    public static MarkerIcon fromBitmap(Bitmap bitmap) {
        return new MarkerIcon(ProviderSelector.<Object>select(
                () -> com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap),
                () -> com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap)));
    }
}
