package com.google.android.gms.drive.query;

/**
 * Stand-in for Drive's query Filter (not served by any registry): files of one mime type.
 */
public class Filter {
    public final String value;

    Filter(String value) {
        this.value = value;
    }
}
