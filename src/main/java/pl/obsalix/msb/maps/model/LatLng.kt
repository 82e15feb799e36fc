/*
 * Gives the app one coordinate type that holds a provider-specific LatLng and forwards equality,
 * hashing, printing and parceling to it. Every provider-dependent method hands ProviderSelector a
 * Huawei-side lambda first and a Google-side lambda second, so the same selection decides which
 * wrapped type is built, compared or serialized.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng as GoogleLatLng
import com.huawei.hms.maps.model.LatLng as HuaweiLatLng
import unnamed.MapObjectWrapper
import unnamed.ProviderSelector

// Wraps either a Huawei or a Google LatLng, depending on the available map provider.
class LatLng : MapObjectWrapper, Parcelable {
    val googleLatLng get() = unwrap<GoogleLatLng>()
    val huaweiLatLng get() = unwrap<HuaweiLatLng>()

    constructor(latLng: GoogleLatLng): super(latLng)
    constructor(latLng: HuaweiLatLng): super(latLng)
    /**
     * Builds the provider object from raw degrees, so callers need not know which map library is
     * present; both values pass unchanged to the chosen LatLng constructor.
     */
    constructor(latitude: Double, longitude: Double): super(
            ProviderSelector.select(
                    {HuaweiLatLng(latitude, longitude)},
                    {GoogleLatLng(latitude, longitude)}
            )
    )

    override fun describeContents() = 0

    /**
     * Equality is decided by the wrapped coordinates on the selected provider side, and anything
     * that is not this wrapper, null included, compares unequal.
     */
    override fun equals(other: Any?) = when (other) {
        is LatLng -> ProviderSelector.select(
                {this.huaweiLatLng == other.huaweiLatLng},
                {this.googleLatLng == other.googleLatLng}
        )
        else -> false
    }

    /**
     * Hashes the same wrapped object that equals compares, which keeps the two consistent.
     */
    override fun hashCode() = ProviderSelector.select(
            {this.huaweiLatLng.hashCode()},
            {this.googleLatLng.hashCode()}
    )

    override fun toString() = ProviderSelector.select(
            {this.huaweiLatLng.toString()},
            {this.googleLatLng.toString()}
    )

    /**
     * Only the wrapped object's own fields are written, with no provider marker, so CREATOR must
     * read the parcel back under the same selection that wrote it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ProviderSelector.execute(
                {huaweiLatLng.writeToParcel(dest, flags)},
                {googleLatLng.writeToParcel(dest, flags)}
        )
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(parcel: Parcel): LatLng =
                ProviderSelector.select(
                        { LatLng(HuaweiLatLng.CREATOR.createFromParcel(parcel)) },
                        { LatLng(GoogleLatLng.CREATOR.createFromParcel(parcel)) }
                )
            override fun newArray(size: Int): Array<LatLng?> = arrayOfNulls(size)
        }
    }
}
