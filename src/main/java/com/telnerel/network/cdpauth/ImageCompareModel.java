/*
 * Carries one image comparison score read from the JSON key "score" and passed as a Parcelable;
 * only the score is written to and read back from the parcel, so any inherited BaseModel state
 * does not survive the trip.
 */
package com.telnerel.network.cdpauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageCompareModel extends BaseModel implements Parcelable {

    /**
     * score : double, 匹配分数值
     */

    @SerializedName("score")
    public double score;

    /**
     * With this constructor the score starts at 0.0 until it is set.
     */
    public ImageCompareModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.score);
    }

    protected ImageCompareModel(Parcel in) {
        this.score = in.readDouble();
    }

    public static final Parcelable.Creator<ImageCompareModel> CREATOR = new Parcelable.Creator<ImageCompareModel>() {
        @Override
        public ImageCompareModel createFromParcel(Parcel source) {
            return new ImageCompareModel(source);
        }

        @Override
        public ImageCompareModel[] newArray(int size) {
            return new ImageCompareModel[size];
        }
    };
}
