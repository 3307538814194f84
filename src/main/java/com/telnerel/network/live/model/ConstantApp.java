/*
 * Holds a fixed table of Agora video encoder size presets that other code can pick from by index.
 */
package com.telnerel.network.live.model;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class ConstantApp {
    /**
     * Entries run from the smallest frame, 160x120, to the largest, 1280x720, so a higher index
     * gives a larger size; valid indexes are 0 to 5.
     */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = new VideoEncoderConfiguration.VideoDimensions[]{
            VideoEncoderConfiguration.VD_160x120,
            VideoEncoderConfiguration.VD_320x180,
            VideoEncoderConfiguration.VD_320x240,
            VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_1280x720
    };
}
