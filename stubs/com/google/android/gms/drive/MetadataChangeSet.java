// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

/**
 * Changes to a file's metadata. The callers set only the mime type, which the Drive folder does not
 * keep, so a change set holds nothing; the create picker asks for the title.
 */
public class MetadataChangeSet {

    public static class Builder {
        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet();
        }
    }
}
