package com.A2B.Travel.photoView;

import android.widget.ImageView;

/**
 * Callback when the user tapped outside of the photo
 */
public interface OnOutsidePhotoTapListener {

    /**
     * Only the view is passed; outside taps carry no coordinates.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
