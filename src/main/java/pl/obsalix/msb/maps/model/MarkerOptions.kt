/*
 * Lets the app assemble marker settings once and have them applied to whichever map library's
 * MarkerOptions is wrapped. Construction starts from an empty provider object; icon, position,
 * title and visible each translate the app-level argument to the provider type, call the provider
 * setter and wrap its return value. Callers therefore chain these calls and keep the last returned
 * instance. Parcel support writes and reads the wrapped options through the provider's own
 * Parcelable code.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.MarkerOptions as GoogleMarkerOptions
import com.huawei.hms.maps.model.MarkerOptions as HuaweiMarkerOptions
import unnamed.MapObjectWrapper
import unnamed.MarkerIcon
import unnamed.ProviderSelector

// Wraps either Huawei or Google marker options; each setter returns a new wrapper.
class MarkerOptions : MapObjectWrapper, Parcelable {
    val googleMarkerOptions get() = unwrap<GoogleMarkerOptions>()
    val huaweiMarkerOptions get() = unwrap<HuaweiMarkerOptions>()

    constructor(): super(
            ProviderSelector.select(
                    { HuaweiMarkerOptions() },
                    { GoogleMarkerOptions() }
            )
    )

    constructor(markerOptions: GoogleMarkerOptions): super(markerOptions)

    constructor(markerOptions: HuaweiMarkerOptions): super(markerOptions)

    override fun describeContents() = 0

    /**
     * Reads huaweiIcon or googleIcon from the MarkerIcon on the same side the selector picks for
     * these options.
     */
    fun icon(value: MarkerIcon) = ProviderSelector.select(
            { MarkerOptions(huaweiMarkerOptions.icon(value.huaweiIcon)) },
            { MarkerOptions(googleMarkerOptions.icon(value.googleIcon)) }
    )

    /**
     * The LatLng argument is unwrapped on the same provider side as these options.
     */
    fun position(value: LatLng) = ProviderSelector.select(
                { MarkerOptions(huaweiMarkerOptions.position(value.huaweiLatLng)) },
                { MarkerOptions(googleMarkerOptions.position(value.googleLatLng)) }
    )

    /**
     * A null title is passed straight to the provider setter.
     */
    fun title(value: String?) = ProviderSelector.select(
            { MarkerOptions(huaweiMarkerOptions.title(value)) },
            { MarkerOptions(googleMarkerOptions.title(value)) }
    )

    fun visible(value: Boolean) = ProviderSelector.select(
            { MarkerOptions(huaweiMarkerOptions.visible(value)) },
            { MarkerOptions(googleMarkerOptions.visible(value)) }
    )

    /**
     * Parceling round-trips only between readers that select the same provider, since nothing
     * records which options type was written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ProviderSelector.execute(
                {huaweiMarkerOptions.writeToParcel(parcel, flags)},
                {googleMarkerOptions.writeToParcel(parcel, flags)}
        )
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<MarkerOptions> {
            override fun createFromParcel(parcel: Parcel): MarkerOptions =
                ProviderSelector.select(
                        { MarkerOptions(HuaweiMarkerOptions.CREATOR.createFromParcel(parcel)) },
                        { MarkerOptions(GoogleMarkerOptions.CREATOR.createFromParcel(parcel)) }
                )
            override fun newArray(size: Int): Array<MarkerOptions?> = arrayOfNulls(size)
        }
    }
}
