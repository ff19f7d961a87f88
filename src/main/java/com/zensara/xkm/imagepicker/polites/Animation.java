package com.zensara.xkm.imagepicker.polites;

/**
 * Called once per step; returning false stops further steps.
 */
public interface Animation {

    /**
     * Step the animatation.
     *
     * @param view The view to be animated
     * @param dt   Time since last update
     * @return True to continue, false to halt
     */
    boolean update(GestureImageView view, long dt);

}
