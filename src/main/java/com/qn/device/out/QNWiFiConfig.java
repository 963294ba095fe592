/*
 * Holds the Wi-Fi SSID, password and server URL, offers length and format checks on each, and is
 * Parcelable, with all three strings written and read in the same order.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class QNWiFiConfig implements Parcelable {

    /**
     * wifi ssid
     */
    private String ssid;
    /**
     * wifi pwd
     */
    private String pwd;

    /**
     * 服务器地址
     */
    private String serveUrl;

    /**
     * Leaves serveUrl null, so checkServerVail fails until setServeUrl is called.
     */
    public QNWiFiConfig(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }

    public QNWiFiConfig(String ssid, String pwd, String serveUrl) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.serveUrl = serveUrl;
    }

    public QNWiFiConfig() {
    }


    public String getSsid() {
        return ssid;
    }

    /**
     * Returns this so setSsid and setPwd can be chained; setServeUrl returns nothing.
     */
    public QNWiFiConfig setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public String getPwd() {
        return pwd;
    }

    public QNWiFiConfig setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    /**
     * Valid when non-empty and under 32 characters: 31 passes and 32 fails.
     */
    public boolean checkSSIDVail() {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (ssid.length() < 32) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty password passes; any other password must be 8 to 64 characters inclusive.
     */
    public boolean checkPWDVail() {
        if (!TextUtils.isEmpty(pwd)) {
            if (pwd.length() < 8 || pwd.length() > 64) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires the prefix http, which https also has, a trailing slash and at most 128 characters;
     * an address lacking the final slash fails.
     */
    public boolean checkServerVail() {
        if (TextUtils.isEmpty(serveUrl)) {
            return false;
        }
        if (!serveUrl.startsWith("http")) {
            return false;
        }
        if (!serveUrl.endsWith("/")) {
            return false;
        }
        if (serveUrl.length() > 128) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads ssid, pwd and serveUrl in turn.
        dest.writeString(this.ssid);
        dest.writeString(this.pwd);
        dest.writeString(this.serveUrl);
    }

    protected QNWiFiConfig(Parcel in) {
        this.ssid = in.readString();
        this.pwd = in.readString();
        this.serveUrl = in.readString();
    }

    public static final Parcelable.Creator<QNWiFiConfig> CREATOR = new Parcelable.Creator<QNWiFiConfig>() {
        @Override
        public QNWiFiConfig createFromParcel(Parcel source) {
            return new QNWiFiConfig(source);
        }

        @Override
        public QNWiFiConfig[] newArray(int size) {
            return new QNWiFiConfig[size];
        }
    };

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }
}
