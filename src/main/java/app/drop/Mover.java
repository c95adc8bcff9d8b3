/*
 * Clamps an actor's velocity to the per-axis limits, then moves it by velocity * dt, keeping the
 * old position in prevX and prevY.
 */
package app.drop;

import app.render.Actor;
import app.render.Animator;

public final class Mover extends Animator {
    public float drag = 0;
    public float maxVelocityY = 2000;
    public float maxVelocityX = 2000;

    @Override
    public final void advance(float dt, Actor target) {
        if (target.velocityY > maxVelocityY) {
            target.velocityY = maxVelocityY;
        } else if (target.velocityY < -maxVelocityY) {
            target.velocityY = -maxVelocityY;
        } else {
            // drag is added only on steps where the vertical speed is within the limit; e.g. a
            // speed of 2500 becomes 2000 with no drag that step.
            target.velocityY += drag * dt;
        }
        if (target.velocityX > maxVelocityX) {
            target.velocityX = maxVelocityX;
        } else if (target.velocityX < -maxVelocityX) {
            target.velocityX = -maxVelocityX;
        }
        target.prevX = target.x;
        target.x += target.velocityX * dt;
        target.prevY = target.y;
        target.y += target.velocityY * dt;
    }
}
