/*
 * Serializable record of a local image's name, path and time, with a mutable selected flag that
 * equals and hashCode ignore.
 */
package com.telnerel.framelibrary.image.entity;

import java.io.Serializable;

/**
 * 本地图片
 */
public class ImageEntity implements Serializable {
    private String name;
    private String path;
    private long time;
    private boolean selected;

    public ImageEntity(String name, String path, long time) {
        this.name = name;
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 同一路径即同一张图片，预选的与加载出来的可互相匹配
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageEntity && path != null && path.equals(((ImageEntity) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path alone, matching equals, so hash-based lookups find an image by path
        // whatever its selected state.
        return path == null ? 0 : path.hashCode();
    }
}
