// Stand-in for the Facebook share SDK (not on any registry; it needs the Facebook app and a
// sign-in), written for this project: the members the app calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * The share dialog. With no Facebook app to hand the post to, it shows a plain dialog with the
 * photos that would be posted and posts nothing. It keeps copies, as the SDK keeps what it posts:
 * the caller may recycle its bitmaps once they are handed over.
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
        LinearLayout photos = new LinearLayout(mActivity);
        photos.setOrientation(LinearLayout.VERTICAL);
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() != null) {
                ImageView view = new ImageView(mActivity);
                view.setImageBitmap(photo.getBitmap().copy(photo.getBitmap().getConfig(), false));
                photos.addView(view);
            }
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("Share on Facebook")
                .setView(photos)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
