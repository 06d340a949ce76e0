/*
 * Marks whether a report targets a user or a piece of content.
 */
package com.norrelin.googlephotostv.model;

public enum ReportType {
    USER,
    CONTENT}
