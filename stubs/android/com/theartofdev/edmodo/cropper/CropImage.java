/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper, not served as a
 * support-library build): starts CropImageActivity for request 203 and reads back the Uri of the
 * image file it wrote.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives a result whose getUri() is null in this stub, unlike the library,
        // which returns null itself.
        return new ActivityResult(data == null ? null : (Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class).putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
