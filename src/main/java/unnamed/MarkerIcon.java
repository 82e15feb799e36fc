/*
 * Holds whichever descriptor MarkerIconFactory made; only the getter for that provider works, and
 * the other throws ClassCastException.
 */
package unnamed;

/** A marker image for the selected map provider. */
public final class MarkerIcon extends MapObjectWrapper {
    MarkerIcon(Object icon) {
        super(icon);
    }

    public com.google.android.gms.maps.model.BitmapDescriptor getGoogleIcon() {
        return unwrap();
    }

    public com.huawei.hms.maps.model.BitmapDescriptor getHuaweiIcon() {
        return unwrap();
    }
}
