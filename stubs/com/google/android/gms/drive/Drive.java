// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

/**
 * Entry point to the Drive stand-in. Its files are kept in one folder on this machine: the folder
 * named by the system property "gms.drive.dir" if set, else "drive" under the app's files dir.
 * A file's title is its name in that folder.
 */
public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();

    static File folder(Context context) {
        String dir = System.getProperty("gms.drive.dir");
        File folder = (dir != null) ? new File(dir) : new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }
}
