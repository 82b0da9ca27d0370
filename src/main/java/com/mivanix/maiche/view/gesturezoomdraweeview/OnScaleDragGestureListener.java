package com.mivanix.maiche.view.gesturezoomdraweeview;

/**
 * Low-level gesture callbacks: each scale step, its end, drag offsets and fling velocities.
 */
public interface OnScaleDragGestureListener {

    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor
     * @param focusX      - focal point x position
     * @param focusY      - focal point y position
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Called once when a scale gesture finishes; unlike OnScaleChangeListener, no scale value is
     * passed.
     */
    void onScaleEnd();

    void onDrag(float dx, float dy);


    /**
     * Callback for when the fling action happens. Listener will report a flinging vector
     * of X and Y values
     *
     * @param velocityX -  X velocity of the flinging (pixels per second)
     * @param velocityY -  Y velocity of the flinging (pixels per second)
     */
    void onFling(float startX, float startY, float velocityX,
                 float velocityY);
}
