/*
 * Holds a link, a button text and a redirect type. These start as empty strings and
 * PostRedirectType.NONE, so the getters return null only if a setter was given null.
 */
package com.norrelin.googlephotostv.model;

public class BoostOptions {

    String link="";
    String buttonTxt="";
    PostRedirectType postRedirectType=PostRedirectType.NONE;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getButtonTxt() {
        return buttonTxt;
    }

    public void setButtonTxt(String buttonTxt) {
        this.buttonTxt = buttonTxt;
    }

    public PostRedirectType getPostRedirectType() {
        return postRedirectType;
    }

    public void setPostRedirectType(PostRedirectType postRedirectType) {
        this.postRedirectType = postRedirectType;
    }
}
