/*
 * Callback that hands its listener the position of a clicked item.
 */
package com.norrelin.googlephotostv.utils;

public interface ItemClickListner {
    void onItemClicked(int position);
}
