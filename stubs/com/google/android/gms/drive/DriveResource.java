// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A file or folder in Drive, named by its DriveId.
 */
public class DriveResource {
    final DriveId mDriveId;

    DriveResource(DriveId driveId) {
        mDriveId = driveId;
    }

    /** The title is the id itself, so this always succeeds, even for a file not written yet. */
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        return new PendingResult<MetadataResult>(new MetadataResult(new Metadata(mDriveId.getTitle())));
    }

    public static class MetadataResult implements Result {
        private final Metadata mMetadata;

        MetadataResult(Metadata metadata) {
            mMetadata = metadata;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public Metadata getMetadata() {
            return mMetadata;
        }
    }
}
