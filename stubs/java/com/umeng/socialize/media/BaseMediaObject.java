// Stand-in for Umeng share's com.umeng.socialize.media.BaseMediaObject (shared content with a thumbnail).
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    private UMImage thumb;

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
