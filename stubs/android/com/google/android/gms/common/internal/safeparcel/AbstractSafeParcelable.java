/*
 * Stand-in for Play Services' AbstractSafeParcelable (that library is not served): a Parcelable
 * whose subclasses write themselves.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
