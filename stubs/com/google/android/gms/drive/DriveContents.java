// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The contents of a Drive file. Read-only contents stream the file. Other contents collect what is
 * written to getOutputStream in memory; commit then writes it to the file.
 */
public class DriveContents {
    private final File mFile;
    private final int mMode;
    InputStream mInput;
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();

    /** @param file The file these contents belong to, or null for new contents (newDriveContents). */
    DriveContents(File file, int mode) {
        mFile = file;
        mMode = mode;
    }

    public InputStream getInputStream() {
        return mInput;
    }

    public OutputStream getOutputStream() {
        return mOutput;
    }

    /** Closes the contents' input stream. */
    public void discard(GoogleApiClient client) {
        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    byte[] getWrittenBytes() {
        return mOutput.toByteArray();
    }

    /**
     * Fails for read-only contents and for new contents, which have no file yet (the create
     * picker writes those).
     */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changes) {
        Status status = Status.FAILURE;
        if (mFile != null && mMode == DriveFile.MODE_WRITE_ONLY) {
            try (FileOutputStream out = new FileOutputStream(mFile)) {
                mOutput.writeTo(out);
                status = Status.SUCCESS;
            } catch (IOException e) {
                status = Status.FAILURE;
            }
        }
        return new PendingResult<Status>(status);
    }
}
