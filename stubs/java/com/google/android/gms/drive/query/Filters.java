package com.google.android.gms.drive.query;

/**
 * Stand-in for Drive's query Filters (not served by any registry).
 */
public class Filters {
    public static Filter eq(SearchableField field, String value) {
        return new Filter(value);
    }
}
