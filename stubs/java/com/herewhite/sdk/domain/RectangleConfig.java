// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.RectangleConfig (a camera target).
package com.herewhite.sdk.domain;

public class RectangleConfig {
    private final double originX;
    private final double originY;
    private final double width;
    private final double height;

    public RectangleConfig(double originX, double originY, double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
