/*
 * Wraps a provider-specific bounding box and its builder, so points given as the app's LatLng can
 * be gathered into bounds without touching either map library directly. Builder collects points
 * through include, then build wraps the provider builder's result as a LatLngBounds. Parceling
 * writes only the wrapped bounds, and CREATOR reads them back through the matching provider
 * CREATOR.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLngBounds as GoogleLatLngBounds
import com.huawei.hms.maps.model.LatLngBounds as HuaweiLatLngBounds
import unnamed.MapObjectWrapper
import unnamed.ProviderSelector

// Wraps either a Huawei or a Google LatLngBounds, depending on the available map provider.
class LatLngBounds : MapObjectWrapper, Parcelable {
    val googleLatLngBounds get() = unwrap<GoogleLatLngBounds>()
    val huaweiLatLngBounds get() = unwrap<HuaweiLatLngBounds>()

    constructor(latLngBounds: GoogleLatLngBounds): super(latLngBounds)

    constructor(latLngBounds: HuaweiLatLngBounds): super(latLngBounds)

    override fun describeContents() = 0

    /**
     * Nothing records which bounds type was written, so the parcel can only be read where the same
     * provider is selected.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ProviderSelector.execute(
                {huaweiLatLngBounds.writeToParcel(parcel, flags)},
                {googleLatLngBounds.writeToParcel(parcel, flags)}
        )
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<LatLngBounds> {
            override fun createFromParcel(parcel: Parcel): LatLngBounds =
                ProviderSelector.select(
                        { LatLngBounds(HuaweiLatLngBounds.CREATOR.createFromParcel(parcel)) },
                        { LatLngBounds(GoogleLatLngBounds.CREATOR.createFromParcel(parcel)) }
                )
            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // expects.
            override fun newArray(size: Int): Array<LatLngBounds?> = arrayOfNulls(size)
        }
    }

    class Builder : MapObjectWrapper {
        val googleBuilder get() = unwrap<GoogleLatLngBounds.Builder>()
        val huaweiBuilder get() = unwrap<HuaweiLatLngBounds.Builder>()

        /**
         * Starts an empty builder of whichever type the selector picks.
         */
        constructor(): super(
                ProviderSelector.select(
                        { HuaweiLatLngBounds.Builder() },
                        { GoogleLatLngBounds.Builder() }
                )
        )
        constructor(builder: GoogleLatLngBounds.Builder): super(builder)
        constructor(builder: HuaweiLatLngBounds.Builder): super(builder)

        /**
         * Whatever the provider builder does when build is called, including with no points
         * included, is passed through unchanged.
         */
        fun build() = ProviderSelector.select(
                { LatLngBounds(huaweiBuilder.build()) },
                { LatLngBounds(googleBuilder.build()) }
        )

        /**
         * Unwraps the point on the same provider side as the builder and wraps whatever builder
         * include returns, so callers should chain on the returned Builder rather than keep using
         * the old one.
         */
        fun include(point: LatLng): Builder = ProviderSelector.select(
                { Builder(huaweiBuilder.include(point.huaweiLatLng)) },
                { Builder(googleBuilder.include(point.googleLatLng)) }
        )
    }
}
