// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Drive calls. Google's pickers are not on this machine, so the activity builders return an
 * IntentSender (a PendingIntent) for DrivePickerActivity, a small picker of this stand-in: its
 * open mode lists the files of the Drive folder, its create mode asks for a title and writes the
 * initial contents under it. Either way the caller's startIntentSenderForResult gets RESULT_OK with
 * the file's DriveId in the extra "response_drive_id" (back = RESULT_CANCELED). The activity must be
 * declared in the app manifest. Under Robolectric startIntentSenderForResult only records the
 * request, so a test answers it itself: onActivityResult(requestCode, RESULT_OK, an Intent holding
 * new DriveId(title)).
 */
public class DriveApi {

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() {
        return new CreateFileActivityBuilder();
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(
                new DriveContentsResult(Status.SUCCESS, new DriveContents(null, DriveFile.MODE_WRITE_ONLY)));
    }

    public static class DriveContentsResult implements Result {
        private final Status mStatus;
        private final DriveContents mContents;

        DriveContentsResult(Status status, DriveContents contents) {
            mStatus = status;
            mContents = contents;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public DriveContents getDriveContents() {
            return mContents;
        }
    }

    public static class OpenFileActivityBuilder {
        /** The folder keeps no types, so every file is offered. */
        public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
            return this;
        }

        public IntentSender build(GoogleApiClient client) {
            return DrivePickerActivity.sender(client.getContext(), new Intent(DrivePickerActivity.ACTION_OPEN));
        }
    }

    public static class CreateFileActivityBuilder {
        private DriveContents mContents;

        /** The change set holds no title (see MetadataChangeSet); the picker asks for it. */
        public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadataChangeSet) {
            return this;
        }

        public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
            mContents = contents;
            return this;
        }

        public IntentSender build(GoogleApiClient client) {
            Intent intent = new Intent(DrivePickerActivity.ACTION_CREATE);
            intent.putExtra(DrivePickerActivity.EXTRA_CONTENTS,
                    (mContents != null) ? mContents.getWrittenBytes() : new byte[0]);
            return DrivePickerActivity.sender(client.getContext(), intent);
        }
    }
}
