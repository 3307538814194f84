/*
 * Bundles a user id with its SurfaceView and an int status and volume; all fields are public and
 * mutable, so holders can update them in place.
 */
package com.telnerel.network.live.model;

import android.view.SurfaceView;

public class VideoStatusData {
    public int mUid;
    public SurfaceView mView;
    public int mStatus;
    public int mVolume;

    public VideoStatusData(int uid, SurfaceView view, int status, int volume) {
        this.mUid = uid;
        this.mView = view;
        this.mStatus = status;
        this.mVolume = volume;
    }
}
