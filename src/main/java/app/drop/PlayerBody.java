/*
 * Moves under its MotionDamper only while controlled is set and a controller is attached. The
 * controller runs before the camera copies x and y, so the queued camera reflects this step's
 * movement. BounceCollider and GameOverController anchor their bounds to this body.
 */
package app.drop;

import app.render.Actor;
import app.render.SpriteRenderer;
import app.render.ViewTransform;

/**
 * the camera transform follows the body and is queued for drawing every step
 */
public final class PlayerBody extends Actor {
    public final ViewTransform camera;
    public final SpriteRenderer listener;
    public MotionDamper controller;
    public float controlOffset;
    public boolean controlled;

    public PlayerBody(SpriteRenderer listener) {
        super(null);
        this.listener = listener;
        camera = new ViewTransform(listener);
    }

    @Override
    public final void update(float dt) {
        if (controlled && controller != null) {
            controller.advance(dt, this);
        }
        camera.x = x;
        camera.y = y;
        listener.addSprite(camera);
    }

}
