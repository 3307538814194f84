/*
 * Holds the fields of an ID card recognition result, filled by Gson through the SerializedName
 * keys and passed between components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the nine strings in one fixed order, so adding or moving a field means changing both
 * together. Only the fields declared here are written, so any state inherited from BaseModel does
 * not cross the parcel.
 */
package com.telnerel.network.cdpauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdCardOcrModel extends BaseModel implements Parcelable {

    /**
     * name : string, 姓名
     * idcard : string, 身份证号
     * sex : string, 性别
     * nation : string, 民族
     * birthday : string, 出生日期
     * address : string, 地址
     * image : string, 照片
     * authority : string, 签发机关(反面)
     * timelimit : string, 有效期限(反面)
     */

    @SerializedName("name")
    public String name;
    @SerializedName("idcard")
    public String idcard;
    @SerializedName("sex")
    public String sex;
    @SerializedName("nation")
    public String nation;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("address")
    public String address;
    @SerializedName("image")
    public String image;
    @SerializedName("authority")
    public String authority;
    @SerializedName("timelimit")
    public String timelimit;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(idcard);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(image);
        dest.writeString(authority);
        dest.writeString(timelimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gson and callers use this no-argument constructor; every field stays null until it is set.
     */
    public IdCardOcrModel() {
    }

    protected IdCardOcrModel(Parcel in) {
        this.name = in.readString();
        this.idcard = in.readString();
        this.sex = in.readString();
        this.nation = in.readString();
        this.birthday = in.readString();
        this.address = in.readString();
        this.image = in.readString();
        this.authority = in.readString();
        this.timelimit = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild single instances and arrays
     * of this type.
     */
    public static final Parcelable.Creator<IdCardOcrModel> CREATOR = new Parcelable.Creator<IdCardOcrModel>() {
        @Override
        public IdCardOcrModel createFromParcel(Parcel source) {
            return new IdCardOcrModel(source);
        }

        @Override
        public IdCardOcrModel[] newArray(int size) {
            return new IdCardOcrModel[size];
        }
    };
}
