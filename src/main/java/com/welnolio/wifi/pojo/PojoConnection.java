/*
 * Plain mutable bean with a getter and setter for each field. Values are stored exactly as set,
 * with no check between the security type and the password.
 */
package com.welnolio.wifi.pojo;

/**
 * A Wi-Fi network the app connects to: SSID, password, security ("WPA/WPA2 PSK", ...) and
 * whether it is the active one.
 */
public class PojoConnection {
    private String ssid;
    private String password;
    /**
     * Free text such as "WPA/WPA2 PSK" rather than an enum, so readers must compare strings.
     */
    private String security;
    /**
     * false until set. The bean does not keep several connections from being marked active at
     * once.
     */
    private boolean active;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
