/*
 * Carries an app's name, version code and name, and four settings with defaults as one Parcelable
 * value. writeToParcel and the Parcel constructor must keep the same field order.
 */
package pl.zenteno.android.aboutUs.connector

import android.os.Parcel
import android.os.Parcelable

data class AboutUsOptions(val appName: String,
                          val appVersionName: String,
                          val appVersionCode: Int,
                          val isMultilanguage: Boolean = true,
                          val logoWhite: Boolean = false,
                          val content_part3: String = "",
                          val legal_issues_content_part2: String = ""): Parcelable {

    /**
     * Fills the omitted values with the defaults, e.g. AboutUsOptions("App", "1.0", 3) gets
     * isMultilanguage true, logoWhite false and both texts empty.
     */
    constructor(appName: String, appVersionName: String, appVersionCode: Int)
            : this(appName, appVersionName, appVersionCode, true)

    constructor(appName: String, appVersionName: String, appVersionCode: Int, isMultilanguage: Boolean)
            : this(appName, appVersionName, appVersionCode, isMultilanguage, false)

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a null string becomes
     * an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        parcel.writeString(appVersionName)
        parcel.writeInt(appVersionCode)
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(if (isMultilanguage) 1 else 0)
        parcel.writeInt(if (logoWhite) 1 else 0)
        parcel.writeString(content_part3)
        parcel.writeString(legal_issues_content_part2)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AboutUsOptions> {
        override fun createFromParcel(parcel: Parcel): AboutUsOptions {
            return AboutUsOptions(parcel)
        }

        override fun newArray(size: Int): Array<AboutUsOptions?> {
            return arrayOfNulls(size)
        }
    }

}
