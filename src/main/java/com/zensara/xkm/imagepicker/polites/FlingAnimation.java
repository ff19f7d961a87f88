/*
 * Turns a fling velocity into per-step movement offsets and shrinks the velocity by factor on each
 * step. Each update passes the step's offset to the listener. It reports completion on the step
 * where it stops. The velocities, and optionally factor and listener, are set before updates run.
 */
package com.zensara.xkm.imagepicker.polites;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;

    private float factor = 0.95f;
    private float threshold = 10.0f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long dt) {

        // dt is taken as milliseconds: at 1000 units per second and a dt of 16, the step moves 16
        // units.
        float diffX = (velocityX * ((float) dt / 1000.0f));
        float diffY = (velocityY * ((float) dt / 1000.0f));

        // With the default 0.95, a velocity of 1000 becomes 950 for the next step.
        velocityX *= factor;
        velocityY *= factor;

        boolean keepGoing = (Math.abs(velocityX) > threshold) && (Math.abs(velocityY) > threshold);

        if (listener != null) {
            listener.onMove(diffX, diffY);

            // onComplete follows that step's onMove, on the same call that returns false.
            if (!keepGoing) {
                listener.onComplete();
            }
        }

        return keepGoing;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
