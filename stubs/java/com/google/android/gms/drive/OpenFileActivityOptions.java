package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

/**
 * Stand-in for Drive's OpenFileActivityOptions (not served by any registry): which files the
 * open-file screen lists and its title; the picked file comes back as EXTRA_RESPONSE_DRIVE_ID.
 */
public class OpenFileActivityOptions {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    final Filter filter;
    final String title;

    private OpenFileActivityOptions(Filter filter, String title) {
        this.filter = filter;
        this.title = title;
    }

    public static class Builder {
        private Filter filter;
        private String title;

        public Builder setSelectionFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setActivityTitle(String title) {
            this.title = title;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(filter, title);
        }
    }
}
