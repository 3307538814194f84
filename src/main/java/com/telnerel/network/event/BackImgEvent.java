/*
 * Immutable event carrying one JSON string, set at construction.
 */
package com.telnerel.network.event;

/**
 * 网页通过 sendImg2you 传回的图片数据（JSON）
 */
public class BackImgEvent {

    private String json;

    public BackImgEvent(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
