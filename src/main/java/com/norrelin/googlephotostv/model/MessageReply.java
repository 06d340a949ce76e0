/*
 * Pairs a GoogleUser with a message text. Because it is Serializable, the held GoogleUser must be
 * serializable too for the object to be written out.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

public class MessageReply implements Serializable
{
    GoogleUser googleUser;
    String messsage;

    public GoogleUser getGoogleUser() {
        return googleUser;
    }

    public void setGoogleUser(GoogleUser googleUser) {
        this.googleUser = googleUser;
    }

    public String getMesssage() {
        return messsage;
    }

    public void setMesssage(String messsage) {
        this.messsage = messsage;
    }
}
