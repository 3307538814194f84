/*
 * Wraps the captured image bytes that IDCardTakeActivity posts on EventBus after a picture; as a
 * Parcelable, the whole array is written and read back as one unit.
 */
package com.telnerel.network.cdpauth;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoEvent implements Parcelable {


    /**
     * Set directly by the sender; holds the JPEG data from the camera callback.
     */
    public byte[] datas;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.datas);
    }

    public PhotoEvent() {
    }

    protected PhotoEvent(Parcel in) {
        this.datas = in.createByteArray();
    }

    public static final Parcelable.Creator<PhotoEvent> CREATOR = new Parcelable.Creator<PhotoEvent>() {
        @Override
        public PhotoEvent createFromParcel(Parcel source) {
            return new PhotoEvent(source);
        }

        @Override
        public PhotoEvent[] newArray(int size) {
            return new PhotoEvent[size];
        }
    };
}
