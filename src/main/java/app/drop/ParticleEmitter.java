package app.drop;

import android.graphics.PointF;

import app.render.Actor;
import app.render.Animator;
import app.render.BezierAnimator;
import app.render.SpriteRenderer;

/**
 * Drives a fixed set of bezier-path particles toward a shared
 * {@link #origin}, keeping finished particles in {@link #pool} for
 * re-emission instead of allocating per burst.
 */
public final class ParticleEmitter extends Animator {

    /** Renderer assigned by the owner. */
    public SpriteRenderer renderer;

    /** Particles in flight; the first {@link #activeCount} entries are used. */
    public Animator[] active;

    /** Number of finished particles stored at the front of {@link #pool}. */
    public int poolCount;

    /** Number of particles in flight at the front of {@link #active}. */
    public int activeCount;

    /** Shared point every emitted particle's path is built with. */
    public PointF origin;

    /** Finished particles waiting to be emitted again. */
    public Animator[] pool;

    /** X value the burst started by {@link #update(float)} is emitted from. */
    public float burstX;

    /** Y value the burst started by {@link #update(float)} is emitted from. */
    public float burstY;

    /** Particles emitted by the burst started by {@link #update(float)}. */
    public int burstCount;

    /** False to emit a burst on the next update. */
    public boolean started = true;

    /**
     * Emits a burst if one is pending, then advances every particle in flight
     * and moves it to {@link #pool} as soon as its bezier animation finishes.
     *
     * @param dt the time since the last update, in seconds.
     */
    @Override
    public void update(float dt) {
        // started is cleared from outside. It fires exactly one burst and then re-arms itself as
        // true.
        if (!started) {
            started = true;
            // 120 is the vertical range of the random control point.
            emit(burstX, burstY, burstCount, 120);
        }
        Animator[] p = active;
        Animator[] a = pool;

        int i = 0, n = activeCount;
        Animator g;
        // Each entry in active must be an Actor whose first animator is a BezierAnimator, or the
        // casts below throw.
        while (i < n) {
            g = p[i];
            g.update(dt);
            Actor pa = (Actor) g;
            if (!((BezierAnimator) pa.animators[0]).isRunning) {
                // pool must have room for every particle. Both arrays together hold the whole
                // fixed set.
                a[poolCount] = g;
                poolCount = poolCount + 1;
                // Shifts the rest of active left, keeping the order of the particles still in
                // flight; the one now at i is updated next.
                for (int j = i; j < activeCount - 1; j++) {
                    p[j] = p[j + 1];
                }
                activeCount = activeCount - 1;
                n = activeCount;
                continue;
            }
            i++;
        }
    }

    /**
     * Restarts up to {@code bt} finished particles, starting from the most
     * recently finished one: each path starts at {@code dx}/{@code dy}, uses
     * {@link #origin}, and gets a random control point around {@code dx} and
     * above {@code dy}. Each restarted particle moves back to {@link #active}.
     *
     * @param dx  the start x of the paths.
     * @param dy  the start y of the paths.
     * @param bt  how many particles to emit.
     * @param vr  the vertical range of the random control point.
     */
    public void emit(float dx, float dy, int bt, float vr) {
        Animator[] p = active;
        Animator[] a = pool;
        int top = poolCount;
        // If fewer than bt particles have finished, all of them are emitted.
        int lowest = top - bt;
        if (lowest < 0) {
            lowest = 0;
        }
        BezierAnimator ba;
        Animator g;
        // Takes from the top of pool, so the most recently finished particle is reused first.
        for (int i = top - 1; i >= lowest; i--) {
            g = a[i];
            ba = (BezierAnimator) ((Actor) g).animators[0];
            PointF o = origin;
            float x1 = o.x, y1 = o.y;
            // Math.random is in [0, 1), so the x offset lies in (-60, 60].
            double xOffset = 60.0 - Math.random() * 120.0;
            double yRandom = Math.random();
            float x2 = (float) (xOffset + dx);
            // Control y lies in [dy + vr/2, dy + 1.5 vr). With vr 120 that is dy + 60 up to dy +
            // 180.
            float y2 = (float) (yRandom * vr + vr / 2f + dy);
            ba.setControlPoints(dx, dy, x1, y1, x2, y2);
            // Together these restart the bezier animation from its beginning on the next update.
            ba.isRunning = true;
            ba.isAnimating = false;
            ba.time = 0;
            poolCount = poolCount - 1;
            p[activeCount] = g;
            activeCount = activeCount + 1;
        }
    }
}
