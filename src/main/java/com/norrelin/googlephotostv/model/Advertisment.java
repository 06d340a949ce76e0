/*
 * Holds ad settings: an allowed flag, false by default, plus one string per ad kind. The
 * three-argument constructor sets only banner, inter and reward, leaving the other strings null.
 */
package com.norrelin.googlephotostv.model;

public class Advertisment {

    public boolean allowed = false;
    public String banner;
    public String inter;
    public String reward;
    public String app_open;
    public String vast;

    public String native_ad;

    public Advertisment() {
    }

    public Advertisment(String banner, String inter, String reward) {
        this.banner = banner;
        this.inter = inter;
        this.reward = reward;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
