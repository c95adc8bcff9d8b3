package app.drop;

import app.render.Actor;
import app.render.Animator;

/**
 * Applies a vertical acceleration and brakes the vertical speed beyond
 * the maximum.
 */
public final class MotionDamper extends Animator {
    
    public float acceleration, maxSpeed;
    
    public MotionDamper() {
        super();
        acceleration = maxSpeed = 0f;
    }
    
    @Override
    public final void advance(float dt, Actor target) {
        // Add the amount of delta clamped between the max and the min
        final float delta = acceleration * dt;
        // Delta's sign follows acceleration. With LevelScreen's -900 at dt 0.016, delta is -14.4.
        float s = target.velocityY + delta;
        target.velocityY = s;
        if (s > maxSpeed) {
            float e = s - maxSpeed, 
                        m = -delta * 4f;
            if (e < m) {
                m = e;
            }
            if (m > s) {
                target.velocityY = 0;
            }
            else {
                target.velocityY = s - m;
            }
        }
        else {
            final float nmax = -maxSpeed;
            if (s < nmax) {
                float e = nmax - s, 
                        m = -delta * 2.5f;
                if (e < m) {
                    m = e;
                }
                if (m < s) {
                    target.velocityY = 0;
                }
                else {
                    target.velocityY = s + m;
                }
            }
        }

        // velocityX is forced to zero on every call, so x keeps its value apart from the prevX
        // copy.
        if (target.velocityX > 0)
            target.velocityX = 0;
        else if (target.velocityX < -0)
            target.velocityX = -0;
        
        // Keep the previous position and move by the velocity
        target.prevX = target.x;
        target.x += target.velocityX * dt;
        target.prevY = target.y;
        target.y += target.velocityY * dt;
    }
}
