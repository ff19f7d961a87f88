/*
 * Callback that receives the x and y offset of each movement step.
 */
package com.zensara.xkm.imagepicker.polites;

public interface MoveAnimationListener {

    void onMove(float diffX, float diffY);

}
