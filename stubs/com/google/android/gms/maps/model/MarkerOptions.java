/* Stand-in for Google Maps (needs Google Play services, not here): a plain map that keeps and draws what is added. */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean visible = true;

    public MarkerOptions position(LatLng value) {
        position = value;
        return this;
    }

    public MarkerOptions title(String value) {
        title = value;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor value) {
        icon = value;
        return this;
    }

    public MarkerOptions visible(boolean value) {
        visible = value;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The icon's bitmap does not travel. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only position, title and the visible flag are written, and CREATOR reads them back in
        // that order; Google's class also keeps snippet, anchor and more.
        dest.writeParcelable(position, flags);
        dest.writeString(title);
        dest.writeInt(visible ? 1 : 0);
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel source) {
            return new MarkerOptions().position(source.readParcelable(LatLng.class.getClassLoader()))
                    .title(source.readString()).visible(source.readInt() == 1);
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
