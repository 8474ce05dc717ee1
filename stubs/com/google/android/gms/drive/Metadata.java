// Stand-in for Google Play services, written for this project.
package com.google.android.gms.drive;

/**
 * What is known about a Drive file: its title.
 */
public class Metadata {
    private final String mTitle;

    Metadata(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
