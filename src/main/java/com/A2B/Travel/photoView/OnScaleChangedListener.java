package com.A2B.Travel.photoView;

/**
 * A factor of 1 leaves the scale unchanged, and below 1 zooms out.
 */
public interface OnScaleChangedListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the factor by which the current scale is multiplied
     * @param focusX      focal point X position
     * @param focusY      focal point Y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
