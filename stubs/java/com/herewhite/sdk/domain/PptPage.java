// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.PptPage (a converted slide behind a scene).
package com.herewhite.sdk.domain;

public class PptPage {
    private final String src;
    private final double width;
    private final double height;

    public PptPage(String src, double width, double height) {
        this.src = src;
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
