/*
 * Tracks a file string, a long progress and a status; only progress has a getter, so file and
 * status can be written here but not read back.
 */
package com.telnerel.network.model;

public class ItemInfo {
    private String file;
    private long progress;
    private String status;

    public void setFile(String file) { this.file = file; }
    public long getProgress() { return progress; }
    public void setProgress(long progress) { this.progress = progress; }
    public void setStatus(String status) { this.status = status; }
}
