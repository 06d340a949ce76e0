/*
 * Serializable bean for one social link, with plain getters and setters.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

/**
 * A social account link stored at tv_users_social_handles/<user_id>/<key>.
 */
public class SocialHandle implements Serializable {

    private int icon;
    private String name;
    /**
     * Stored as given; nothing here checks its form.
     */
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
