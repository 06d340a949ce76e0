/*
 * Enum of six menu tabs, from HOME through UTILITY, in declared order.
 */
package com.norrelin.googlephotostv.utils;

public enum MENU_TAB {
    HOME, PHOTO, VIDEO, ALBUM, FAV, UTILITY
}
