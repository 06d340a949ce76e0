/*
 * A plain bean of a creator's contact fields. Email and phone are each paired with a show flag;
 * link and profession have none. It has only getters and setters.
 */
package com.norrelin.googlephotostv.model;

/**
 * Contact settings of a creator, stored at tv_users_profile_settings/<user_id>.
 */
public class CreativeUserSettings {

    private String email;
    /**
     * Defaults to false when never set, as does show_phone. The getter isShow_email maps to the
     * property name "show_email" under bean-style mapping.
     */
    private boolean show_email;
    private String phone;
    private boolean show_phone;
    private String link;
    private String profession;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isShow_email() {
        return show_email;
    }

    public void setShow_email(boolean show_email) {
        this.show_email = show_email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isShow_phone() {
        return show_phone;
    }

    public void setShow_phone(boolean show_phone) {
        this.show_phone = show_phone;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
