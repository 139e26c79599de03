/*
 * Callback contract for drag, fling and scale gestures, reported as float values.
 */
package com.A2B.Travel.photoView;

interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
