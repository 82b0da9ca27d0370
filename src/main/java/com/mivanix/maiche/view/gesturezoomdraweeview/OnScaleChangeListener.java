package com.mivanix.maiche.view.gesturezoomdraweeview;

/**
 * Notified on every incremental scale step, then once more with the scale when the gesture ends.
 */
public interface OnScaleChangeListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor
     * @param focusX      - focal point x position
     * @param focusY      - focal point y position
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

    /**
     * is called when scaling is ended
     */
    void onScaleEnd(float scale);
}
