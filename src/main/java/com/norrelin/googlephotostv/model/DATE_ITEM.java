/*
 * Lists the date units day, month and year as enum constants.
 */
package com.norrelin.googlephotostv.model;

public enum DATE_ITEM {

    DAY,MONTH,YEAR
}
