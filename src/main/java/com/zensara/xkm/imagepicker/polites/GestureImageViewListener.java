package com.zensara.xkm.imagepicker.polites;

/**
 * This listener is notified every time some detail of the images position or scale changes.
 */
public interface GestureImageViewListener {

    /**
     * Called when the image position changes.
     *
     * @param x The x position.
     * @param y The y position.
     */
    void onPosition(float x, float y);

    /**
     * Called when the user puts down a finger to start a gesture.
     *
     * @param x The x location down.
     * @param y The Y location down.
     */
    void onTouch(float x, float y);

    /**
     * Called during scaling.
     *
     * @param scale The current scale factor
     */
    void onScale(float scale);
}
