/*
 * Stand-in for Play Services Vision's parcel creator (that library is not served), which the
 * app's Cheque names as its CREATOR. Nothing unparcels a Cheque.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class zzb implements Parcelable.Creator<Object> {

    @Override
    public Object createFromParcel(Parcel source) {
        throw new UnsupportedOperationException("not parcelable");
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
