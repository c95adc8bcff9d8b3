/*
 * Turns a horizontal thrust into x velocity, with a separate carry built up while
 * BounceCollider.attached is set. Thrust steps add gravity * dt * thrust, halved while attached,
 * and steps without thrust decay the speed. The carry is capped at the mover's maxVelocityX times
 * airDrag; gravityPull applies it once on the first step after attached goes false, and it is then
 * cleared.
 */
package app.drop;

import app.render.Actor;
import app.render.Animator;

public final class GravityAffector extends Animator {
    public float thrust;
    public final Mover mover;
    public float carry;
    public boolean sliding;
    /**
     * Static, so these tuning values are shared by every instance.
     */
    public static float gravity = 2000.0f;
    public static float airDrag = 0.08f;
    public static float maxSpeed = 0.5f;

    public GravityAffector(Mover m) {
        this.mover = m;
    }

    @Override
    public final void reset() {
        this.thrust = 0.0f;
    }

    @Override
    public final void advance(final float dt, final Actor target) {

        target.prevX = target.x;

        float thrustAccel = gravity * dt * this.thrust;

        // With the mover's default of 2000, the cap is 160.
        float velocityCap = mover.maxVelocityX * airDrag;
        if (BounceCollider.attached) {
            if (this.thrust != 0) {
                this.carry += thrustAccel * airDrag;
            } else {
                this.carry = 0;
            }
            thrustAccel *= maxSpeed;
            if (this.carry > velocityCap) {
                this.carry = velocityCap;
            } else if (this.carry < -velocityCap) {
                this.carry = -velocityCap;
            }
            sliding = true;
        } else if (sliding) {
            gravityPull(target, velocityCap);
            sliding = false;
            this.carry = 0;
        }
        if (this.thrust != 0.0f) {
            target.velocityX += thrustAccel;
        } else {
            // With no thrust, the speed loses 1.2 * dt of itself, about 1.9% at dt 0.016.
            target.velocityX -= target.velocityX * 1.2f * dt;
        }

        TiltListener.ready = true;
    }

    private void gravityPull(Actor target, float velocityCap) {
        // A negative carry is used only while the x speed is above -cap/3. If the speed is already
        // negative, the sum is clamped at -cap/3: e.g. cap 160, speed -20 and carry -50 give about
        // -53.3 instead of -70. From zero or above, the carry is added without a clamp.
        if (this.carry < 0.0f && target.velocityX > -velocityCap / 3.0f) {
            if (target.velocityX < 0.0f) {
                if (target.velocityX + this.carry > -velocityCap / 3.0f) {
                    target.velocityX += this.carry;
                } else {
                    target.velocityX = -velocityCap / 3.0f;
                }
            } else {
                target.velocityX += this.carry;
            }
        }
        // A positive carry is used only below cap/3, and here too the clamp applies when the speed
        // is negative: e.g. speed -20 and carry 100 with cap 160 give about 53.3. From zero or
        // above, the carry is added without a clamp.
        if (this.carry > 0.0f && target.velocityX < velocityCap / 3.0f) {
            if (target.velocityX < 0.0f) {
                if (target.velocityX + this.carry < velocityCap / 3.0f) {
                    target.velocityX += this.carry;
                } else {
                    target.velocityX = velocityCap / 3.0f;
                }
            } else {
                target.velocityX += this.carry;
            }
        }
    }

}
