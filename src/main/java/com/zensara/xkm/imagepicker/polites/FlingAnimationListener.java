package com.zensara.xkm.imagepicker.polites;

/**
 * onMove gets the offset for each step; onComplete follows the final onMove.
 */
public interface FlingAnimationListener {

    /**
     * The fling is complete
     */
    void onComplete();

    /**
     * The view is in the process of changing position
     */
    void onMove(float diffX, float diffY);

}
