package com.norrelin.googlephotostv.utils;

/**
 * Order of the wall feed: newest, most liked, most viewed, or posts of followed users.
 */
public enum FilterType {
    NEW, LIKED, VIEWED, FOLLOWING
}
