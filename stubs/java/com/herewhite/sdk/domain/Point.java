// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.Point (a world coordinate).
package com.herewhite.sdk.domain;

public class Point {
    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
