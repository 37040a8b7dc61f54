/*
 * Detection item holding one cmc7 string, used as the tracked item type. It extends the Play
 * Services safe-parcel base and declares the static CREATOR field that parcelables need.
 */
package net.drarimex.mrdc.camera.java;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.vision.barcode.zzb;

class Cheque extends AbstractSafeParcelable {

    private String cmc7;

    public String getCmc7() {
        return cmc7;
    }

    public void setCmc7(String cmc7) {
        this.cmc7 = cmc7;
    }

    public static final zzb CREATOR = new zzb();
    @Override
    public void writeToParcel(Parcel dest, int flags) {}

}
