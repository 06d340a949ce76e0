/*
 * Declares an enum with no constants, so apart from null no value of this type can exist.
 */
package com.norrelin.googlephotostv.model;

public enum ReportAction {
    ;
}
