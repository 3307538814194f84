// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.WhiteSdkConfiguration.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.DeviceType;

public class WhiteSdkConfiguration {
    private final double zoomMaxScale;
    private final double zoomMinScale;
    private DeviceType deviceType = DeviceType.desktop;

    /**
     * Only the zoom limits take effect here: appIdentifier and debug are dropped, and the device
     * type set below is never read. The SDK uses them to set up its whiteboard.
     */
    public WhiteSdkConfiguration(String appIdentifier, double zoomMaxScale, double zoomMinScale, boolean debug) {
        this.zoomMaxScale = zoomMaxScale;
        this.zoomMinScale = zoomMinScale;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    double clampScale(double scale) {
        return Math.max(zoomMinScale, Math.min(zoomMaxScale, scale));
    }
}
