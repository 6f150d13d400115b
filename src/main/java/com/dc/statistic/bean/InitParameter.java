/*
 * Plain holder for the settings the statistics module starts with: server address, app key,
 * channel, version, download source, visitor id and log directory. Every field starts as null and
 * has a plain getter and setter.
 */
package com.dc.statistic.bean;

/**
 * 统计初始化参数
 */
public class InitParameter {

    /** 统计服务器地址 */
    private String url;
    /** 统计应用标识 */
    private String staAppkey;
    /** 渠道 */
    private String chl;
    /** 应用版本 */
    private String mfv;
    /** 下载来源 */
    private String dl;
    /** 访客标识，为 null 时由设备号生成 */
    private String vst;
    /** 统计日志目录，为 null 时使用外部存储下的默认目录 */
    private String logDirPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStaAppkey() {
        return staAppkey;
    }

    public void setStaAppkey(String staAppkey) {
        this.staAppkey = staAppkey;
    }

    public String getChl() {
        return chl;
    }

    public void setChl(String chl) {
        this.chl = chl;
    }

    public String getMfv() {
        return mfv;
    }

    public void setMfv(String mfv) {
        this.mfv = mfv;
    }

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public String getVst() {
        return vst;
    }

    public void setVst(String vst) {
        this.vst = vst;
    }

    /**
     * EventRunnable and StaLogFileRunnable read this on every run. A new path takes effect at
     * once, but files left in the old directory are no longer resent.
     */
    public String getLogDirPath() {
        return logDirPath;
    }

    public void setLogDirPath(String logDirPath) {
        this.logDirPath = logDirPath;
    }
}
