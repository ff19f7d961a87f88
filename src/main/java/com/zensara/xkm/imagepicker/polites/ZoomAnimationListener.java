/*
 * Callback for zoom level and focus point updates, then completion.
 */
package com.zensara.xkm.imagepicker.polites;

public interface ZoomAnimationListener {

    void onZoom(float zoom, float x, float y);

    void onComplete();

}
