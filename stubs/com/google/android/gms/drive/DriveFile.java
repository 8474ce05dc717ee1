// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file in the Drive folder.
 */
public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 1;
    public static final int MODE_WRITE_ONLY = 2;

    /** Download progress; a local file needs none, so it is never called. */
    public interface DownloadProgressListener {
    }

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /**
     * Read-only: contents that read the file, or a failure if there is no such file. Write-only:
     * empty contents that replace the file when committed.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener) {
        File file = mDriveId.getFile(client.getContext());
        DriveContents contents = new DriveContents(file, mode);
        Status status = Status.SUCCESS;
        if (mode == MODE_READ_ONLY) {
            try {
                contents.mInput = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                contents = null;
                status = Status.FAILURE;
            }
        }
        return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(status, contents));
    }
}
