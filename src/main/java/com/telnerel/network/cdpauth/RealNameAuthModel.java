/*
 * Holds a real-name verification result read from the JSON key "result" and passed as a
 * Parcelable. The Result annotation limits the field to "1" (same), "2" (different) and "3" (check
 * failed) only during source-level lint checks, since its retention is SOURCE. Values that Gson
 * sets are not checked at runtime.
 */
package com.telnerel.network.cdpauth;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RealNameAuthModel implements Parcelable {

    /**
     * result : string, 核验结果,1：一致 2：不一致 3：核验未通过。
     */

    @Result
    @SerializedName("result")
    public String result;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
    }

    public RealNameAuthModel() {
    }

    protected RealNameAuthModel(Parcel in) {
        this.result = in.readString();
    }

    public static final Parcelable.Creator<RealNameAuthModel> CREATOR = new Parcelable.Creator<RealNameAuthModel>() {
        @Override
        public RealNameAuthModel createFromParcel(Parcel source) {
            return new RealNameAuthModel(source);
        }

        @Override
        public RealNameAuthModel[] newArray(int size) {
            return new RealNameAuthModel[size];
        }
    };

    /**
     * The constants are plain strings, so result has to be compared with equals against them.
     */
    @StringDef({Result.SAME, Result.DIFFERENT, Result.ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
        String SAME = "1";
        String DIFFERENT = "2";
        String ERROR = "3";
    }
}
