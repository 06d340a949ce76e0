package com.norrelin.googlephotostv.adapter;

/** Placeholder so the app compiles; issue 10 writes this class. */
public class StatusAdapter {
}
