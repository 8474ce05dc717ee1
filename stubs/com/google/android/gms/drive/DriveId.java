// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Names a Drive file by its title (its name in the Drive folder). The pickers return one in the
 * result extra "response_drive_id".
 */
public class DriveId implements Parcelable {
    private final String mTitle;

    public DriveId(String title) {
        mTitle = title;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    String getTitle() {
        return mTitle;
    }

    File getFile(Context context) {
        return new File(Drive.folder(context), mTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
    }

    public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
