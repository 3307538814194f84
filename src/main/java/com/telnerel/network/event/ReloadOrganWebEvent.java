/*
 * Immutable event carrying a single URL string, set when constructed.
 */
package com.telnerel.network.event;

/**
 * 要求机构网页重新加载到 url
 */
public class ReloadOrganWebEvent {

    private String url;

    public ReloadOrganWebEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
