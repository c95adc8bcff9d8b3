package app.drop;

import app.render.Actor;
import app.render.Animator;
import app.render.TileSprite;

/**
 * Cycles a sequence of tile indices onto {@link #target} at a fixed per-frame
 * duration, optionally looping or settling on the last frame.
 */
public final class FrameAnimation extends Animator {

    /**
     * The sprite whose {@code tileIndex} is advanced each frame.
     */
    public final TileSprite target;

    /**
     * Tile indices to cycle through, in order.
     */
    public final int[] frames;

    /**
     * Seconds to display each frame before advancing.
     */
    public final float frameDuration;

    /**
     * True to wrap back to the first frame; false to stop on the last frame.
     */
    public final boolean loop;

    /**
     * Seconds accumulated toward the next frame advance.
     */
    public float elapsed;

    /**
     * Index into {@link #frames} of the current frame.
     */
    public int frameIndex;

    /**
     * True while advancing; false once a non-looping animation has finished.
     */
    public boolean playing;

    /**
     * Builds a frame animator and starts it playing.
     *
     * @param t the sprite to animate.
     * @param f the tile indices to cycle through.
     * @param d seconds per frame.
     * @param l true to loop forever.
     */
    public FrameAnimation(TileSprite t, int[] f, float d, boolean l) {
        // Starts on frames[0] with no elapsed time.
        frames = f;
        frameDuration = d;
        target = t;
        loop = l;
        playing = true;
    }

    /**
     * Resumes the animation from its first frame.
     */
    @Override
    public void reset() {
        // elapsed is left as is, so leftover time carries into the first frame.
        playing = true;
        frameIndex = 0;
    }

    /**
     * Accumulates {@code dt}; once more than a frame's duration has elapsed,
     * advances, then applies the current frame's tile index to {@link #target}.
     * Stops on the last frame of a non-looping animation.
     *
     * @param dt       the time since the last update, in seconds.
     * @param listener the owner of this animator (unused).
     */
    @Override
    public void advance(float dt, Actor listener) {
        if (playing) {
            elapsed = elapsed + dt;
            // Advances at most one frame per call, even when dt spans several durations. The
            // remainder stays in elapsed. Exactly one duration does not yet advance.
            if (elapsed > frameDuration) {
                elapsed = elapsed - frameDuration;
                frameIndex++;
                // Past the end, a looping animation wraps to 0. A non-looping one stops and stays
                // on the last frame.
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                    if (!loop) {
                        playing = false;
                        frameIndex = frames.length - 1;
                    }
                }
            }
            // Written on every playing update, even without an advance.
            target.tileIndex = frames[frameIndex];
        }
    }
}
