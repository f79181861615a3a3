package com.google.android.gms.drive.query;

/**
 * Stand-in for Drive's SearchableField (not served by any registry): the stand-in keeps its files
 * by mime type, the one field searched.
 */
public class SearchableField {
    public static final SearchableField MIME_TYPE = new SearchableField();

    private SearchableField() {
    }
}
