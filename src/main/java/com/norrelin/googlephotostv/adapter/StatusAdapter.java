package com.norrelin.googlephotostv.adapter;

/**
 * The status list adapter type. AllStatusWall and ViewStoryScreen only declare a field of it; the
 * status grid itself is UserStatusAdapter.
 */
public class StatusAdapter {
}
