/*
 * Plays a slowing six-frame cycle on a sprite. Once reset starts it, each step may move one frame,
 * and every frame change stretches the frame duration until a finished cycle ends slower than
 * limit.
 */
package app.drop;

import app.render.Actor;
import app.render.Animator;
import app.render.TileSprite;

public final class FrameAnimator extends Animator {

    public final int[] frames;
    public int frameIndex;
    public float elapsed;
    public float frameDuration;
    public float decay;
    public float limit;
    public float speed;
    public boolean running;

    public final TileSprite sprite;

    public FrameAnimator(TileSprite sprite, int[] frames) {
        this.frames = frames;
        this.sprite = sprite;
        this.running = false;
    }

    @Override
    public final void reset() {
        running = true;
        frameIndex = 0;
    }

    @Override
    public final void advance(float dt, Actor target) {
        if (!running) {
            return;
        }

        this.elapsed += dt;
        if (elapsed > this.frameDuration) {
            elapsed -= frameDuration;
            frameIndex++;
            // Each change multiplies the duration by 1 + decay, e.g. 0.05 with decay 0.2 becomes
            // 0.06, then 0.072. At most one frame moves per call, even for a large dt.
            frameDuration = decay * frameDuration + frameDuration;
            // a cycle is six frames; the animation stops once a cycle ends slower than the limit
            if (frameIndex >= 6) {
                frameIndex = 0;
                if (frameDuration > limit) {
                    running = false;
                }
            }
        }
        sprite.tileIndex = frames[frameIndex];
    }
}
