// Stand-in for the Facebook share SDK (not on any registry; it needs the Facebook app and a
// sign-in), written for this project: the members the app calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * The share dialog. With no Facebook app to hand the post to, it shows a plain dialog naming what
 * would be posted (the photos' sizes) and posts nothing.
 */
public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** Photo shares are the only kind this stand-in shows. */
    public static boolean canShow(Class<?> contentType) {
        return SharePhotoContent.class.equals(contentType);
    }

    public void show(SharePhotoContent content) {
        StringBuilder text = new StringBuilder();
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() != null) {
                text.append("Photo ").append(photo.getBitmap().getWidth()).append(" x ")
                        .append(photo.getBitmap().getHeight()).append('\n');
            }
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("Share on Facebook")
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
