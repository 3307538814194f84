/*
 * Pairs an interface id with an app key, mapped from JSON by Gson and passed as a Parcelable;
 * writeToParcel writes the int and then the string.
 */
package com.telnerel.network.cdpauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InterfaceProduct implements Parcelable {

    /**
     * interfaceId : int, 接口id
     * appkey : string, 商户申请的appkey
     */

    @SerializedName("interfaceId")
    public int interfaceId;
    /**
     * Null until set; the parcel code writes and reads it as a string after interfaceId.
     */
    @SerializedName("appkey")
    public String appkey;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.interfaceId);
        dest.writeString(this.appkey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public InterfaceProduct() {
    }

    /**
     * Reads in the order writeToParcel wrote, int first and then string; reading them in any other
     * order would misread both.
     */
    protected InterfaceProduct(Parcel in) {
        this.interfaceId = in.readInt();
        this.appkey = in.readString();
    }

    /**
     * Used by the Parcelable mechanism to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<InterfaceProduct> CREATOR = new Parcelable.Creator<InterfaceProduct>() {
        @Override
        public InterfaceProduct createFromParcel(Parcel source) {
            return new InterfaceProduct(source);
        }

        @Override
        public InterfaceProduct[] newArray(int size) {
            return new InterfaceProduct[size];
        }
    };
}
