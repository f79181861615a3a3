/*
 * Carries the new file's metadata and contents in package fields that DriveClient reads directly.
 */
package com.google.android.gms.drive;

/**
 * Stand-in for Drive's CreateFileActivityOptions (not served by any registry): what the
 * create-file screen saves.
 */
public class CreateFileActivityOptions {
    final MetadataChangeSet metadata;
    final DriveContents contents;

    private CreateFileActivityOptions(MetadataChangeSet metadata, DriveContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public static class Builder {
        private MetadataChangeSet metadata;
        private DriveContents contents;

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setInitialDriveContents(DriveContents contents) {
            this.contents = contents;
            return this;
        }

        public CreateFileActivityOptions build() {
            return new CreateFileActivityOptions(metadata, contents);
        }
    }
}
