/*
 * Names where a post redirects: to a profile, to the web, or nowhere.
 */
package com.norrelin.googlephotostv.model;

public enum PostRedirectType {
    PROFILE, WEB,NONE
}
