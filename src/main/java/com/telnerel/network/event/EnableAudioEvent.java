/*
 * Holds one boolean set at construction yet changeable through setEnable; the field is
 * package-visible.
 */
package com.telnerel.network.event;

public class EnableAudioEvent {
    boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public EnableAudioEvent(boolean enable) {
        this.enable = enable;
    }
}
