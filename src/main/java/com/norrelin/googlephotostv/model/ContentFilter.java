/*
 * Pairs a filter name with whether that filter is applied. The no-argument constructor leaves the
 * name null and the flag false; the other constructor sets both.
 */
package com.norrelin.googlephotostv.model;

public class ContentFilter {

    String filterName;
    boolean isApplied=false;

    public ContentFilter() {
    }

    public ContentFilter(String filterName, boolean isApplied) {
        this.filterName = filterName;
        this.isApplied = isApplied;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }
}
