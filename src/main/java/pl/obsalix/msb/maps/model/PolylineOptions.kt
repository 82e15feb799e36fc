/*
 * Presents one polyline builder API over the Huawei and GMS map libraries by holding one
 * provider's PolylineOptions and sending each call to whichever provider ProviderSelector picks.
 * Setters forward to the wrapped builder and return a new wrapper around the builder the provider
 * returns, so calls can be chained. Parceling writes the wrapped builder in its own provider's
 * format and reads it back through that provider's CREATOR.
 */
package pl.obsalix.msb.maps.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.PolylineOptions as GMSPolylineOptions
import com.huawei.hms.maps.model.PolylineOptions as HWPolylineOptions
import unnamed.MapObjectWrapper
import unnamed.ProviderSelector

/**
 * Wraps either a Huawei or a GMS polyline builder, chosen by ProviderSelector. The aliases unwrap
 * the wrapped instance, so it must belong to the provider ProviderSelector selects.
 */
public class PolylineOptions : MapObjectWrapper, Parcelable
{
    //Aliases
    val huaweiOptions: HWPolylineOptions
        get() = unwrap<HWPolylineOptions>()
    val gmsOptions: GMSPolylineOptions
        get() = unwrap<GMSPolylineOptions>()

    // Builds a new list on each read by converting every provider point into this module's LatLng,
    // so a list already returned does not change when later points are added.
    val points: List<LatLng>
            get() = ProviderSelector.select(
                    huawei = { huaweiOptions.points.map { LatLng(it) } },
                    gms = {    gmsOptions.points.map { LatLng(it) } }
            )

    // Starts from an empty builder of the selected provider, with no points and that library's
    // default color and width.
    constructor() : super(
            ProviderSelector.select<Parcelable>(
                    huawei = { HWPolylineOptions() },
                    gms = { GMSPolylineOptions() }
            )
    )
    constructor(polylineOptions: HWPolylineOptions) : super(polylineOptions)
    constructor(polylineOptions: GMSPolylineOptions) : super(polylineOptions)

    fun addPoint(point: LatLng): PolylineOptions
    {
        // The provider builder's add appends the point to itself and returns that same builder, so
        // the receiver and the returned wrapper both see the new point.
        return ProviderSelector.select({ PolylineOptions(huaweiOptions.add(point.huaweiLatLng)) }
                , { PolylineOptions(gmsOptions.add(point.googleLatLng)) })
    }

    fun setColor(color: Int): PolylineOptions
    {
        return ProviderSelector.select(
                huawei = { PolylineOptions(huaweiOptions.color(color)) },
                gms = {    PolylineOptions(gmsOptions.color(color)) }
        )
    }

    fun setWidth(width: Float): PolylineOptions
    {
        return ProviderSelector.select(
                huawei = { PolylineOptions(huaweiOptions.width(width)) },
                gms = {    PolylineOptions(gmsOptions.width(width)) }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // Nothing in the parcel records which provider wrote it, so createFromParcel must run with
        // the same provider selected as when the data was written.
        ProviderSelector.execute(
                huawei = { huaweiOptions.writeToParcel(parcel, flags) },
                gms = {    gmsOptions.writeToParcel(parcel, flags) }
        )
    }

    companion object CREATOR : Parcelable.Creator<PolylineOptions> {
        override fun createFromParcel(parcel: Parcel): PolylineOptions
        {
            return ProviderSelector.select(
                    huawei = { PolylineOptions(HWPolylineOptions.CREATOR.createFromParcel(parcel)) },
                    gms = {    PolylineOptions(GMSPolylineOptions.CREATOR.createFromParcel(parcel)) })
        }

        override fun newArray(size: Int): Array<PolylineOptions?> {
            return arrayOfNulls(size)
        }
    }
}
