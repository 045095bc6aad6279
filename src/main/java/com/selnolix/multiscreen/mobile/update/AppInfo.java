/*
 * Carries the version server's fields as unparsed strings. versionCode becomes a number only in
 * Config.getUpdate, and serveraddr together with downloadurl form the download address in
 * DownLoadActivity. Being Serializable lets the whole object travel inside an Intent. succeed
 * starts true, so an object filled without any failure flag reads as a good answer.
 */
package com.selnolix.multiscreen.mobile.update;

import java.io.Serializable;

/**
 * One answer of the version server (see Update): the newest version and where its APK is. Handed to
 * DownLoadActivity as the Intent extra "obj".
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String versionName;
    /**
     * Kept as text; Config.getUpdate trims and parses it, and a value that is not a number counts
     * as no update.
     */
    private String versionCode;
    private String serveraddr;
    private String productid;
    private String productname;
    /**
     * DownLoadActivity saves the download under update.apk when this is null.
     */
    private String apkname;
    /**
     * Resolved against serveraddr, so it can be either a relative path or a full address.
     */
    private String downloadurl;
    private String filesize;
    private String filecontent;
    private String filedate;
    /** Cleared when the server's "successful" tag is not "yes". */
    private boolean succeed = true;

    public AppInfo() {
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getServeraddr() {
        return serveraddr;
    }

    public void setServeraddr(String serveraddr) {
        this.serveraddr = serveraddr;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFilecontent() {
        return filecontent;
    }

    public void setFilecontent(String filecontent) {
        this.filecontent = filecontent;
    }

    public String getFiledate() {
        return filedate;
    }

    public void setFiledate(String filedate) {
        this.filedate = filedate;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }
}
