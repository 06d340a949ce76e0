/*
 * One-constant enum: START_DATE is the only filter step it defines.
 */
package com.norrelin.googlephotostv.utils;

public enum FilterStep {
    START_DATE
}
