package com.A2B.Travel.photoView;

import android.view.MotionEvent;

/**
 * A callback to be invoked when the ImageView is flung with a single
 * touch.
 * see {@link GestureDetector.OnGestureListener} but only responsible for {@link GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float, float)}.
 */
public interface OnSingleFlingListener {

    /**
     * There were a fling event.
     * please refer to {@link GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float, float)}.
     *
     * @param e1        The first down motion event that started the fling.
     * @param e2        The move motion event that triggered the current onFling.
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
     * @return true if the listener consumed the event, else false.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
