// Stand-in for the Facebook share SDK (not on any registry; it needs the Facebook app and a
// sign-in), written for this project: the members the app calls.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * A photo to share.
 */
public final class SharePhoto {
    private final Bitmap mBitmap;

    private SharePhoto(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public static final class Builder {
        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(mBitmap);
        }
    }
}
