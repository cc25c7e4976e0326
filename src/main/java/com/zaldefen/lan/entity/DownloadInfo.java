package com.zaldefen.lan.entity;

/**
 * A file on the device and the local path it is saved to.
 */
public class DownloadInfo {
    private String filename;
    private String savepath;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }
}
