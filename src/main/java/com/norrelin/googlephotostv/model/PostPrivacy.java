/*
 * Names the three visibility levels a post can have: public, private and following.
 */
package com.norrelin.googlephotostv.model;

public enum PostPrivacy {
    PUBLIC,
    PRIVATE,
    FOLLOWING}
