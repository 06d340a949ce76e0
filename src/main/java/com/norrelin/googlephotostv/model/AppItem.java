package com.norrelin.googlephotostv.model;

/**
 * An app shown in the About and Profile lists: drawable icon, name, description and its store link.
 */
public class AppItem {

    private int icon;
    private String name;
    private String desc;
    private String link;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
