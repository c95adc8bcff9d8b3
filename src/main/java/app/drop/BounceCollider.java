/*
 * Resolves one falling actor against the scrolling obstacle rows and the view edges each step, and
 * records scoring events when it bounces. advance first calls applyContactForce, which moves
 * bounds onto the body, tunes the body's controller speed and finds the first row the actor fell
 * through. Gap passes may then feed the tracker through finalizeContactForce, and a row hit goes
 * to absorbCollision for a bounce or a rest. After that, the side walls, the bottom edge and the
 * top edge are handled, and tiny velocities are zeroed.
 */
package app.drop;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Vibrator;

import app.render.Actor;
import app.render.Animator;

public final class BounceCollider extends Animator {

    public final ObstacleField obstacles;
    public final Vibrator vibrator;
    public float wallRestitution;
    public final PlayerBody body;
    public final RectF bounds;
    /**
     * Static, so every collider writes the same flag, and GravityAffector reads it to tell whether
     * the last step ended without a row hit.
     */
    public static boolean attached;
    public float lastFloor;
    public int bounceCount;
    public DropController tracker;
    public float restitution;

    /**
     * Holds -1 after a soft landing or a landing on the same floor as before. Otherwise it counts
     * successive landings on new floors, capped at 3 once positive, and sets how many segments and
     * sparks absorbCollision adds.
     */
    public int lastHit;

    public BounceCollider(ObstacleField obstacles, RectF bounds, PlayerBody body,
            Vibrator vibrator) {
        this.restitution = 0.45f;
        this.wallRestitution = 0.45f;
        this.obstacles = obstacles;
        // Copied, so re-anchoring it each step does not move the caller's rectangle.
        this.bounds = new RectF(bounds);
        this.body = body;
        this.vibrator = vibrator;
        this.lastHit = -1;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void advance(float dt, Actor target) {
        // Must run first: it moves bounds onto the body, and every later edge test in this method
        // uses them.
        int hitRow = applyContactForce(dt, target);
        if (isApproachingObstacle(target)) {
            finalizeContactForce(target);
        }
        // Set before absorbCollision, which clears it again, so the flag stays true only for steps
        // without a row hit.
        attached = true;
        if (hitRow != -1) {
            absorbCollision(dt, target, hitRow);
        }
        if (target.x < this.bounds.left && target.velocityX < 0.0f
                || target.x > this.bounds.right - target.width && target.velocityX > 0.0f) {
            // Only an actor still moving outward past a side is bounced; one already heading back
            // in is left alone.
            correctSidewall(target);
        }

        // When falling below the bottom edge, the actor takes the body's vertical speed and is
        // pinned to the edge, with prevY set 10 above it and 5% of its x speed removed.
        if (target.y < this.bounds.bottom && target.velocityY < 0.0f) {
            target.velocityY = this.body.velocityY;
            target.y = this.bounds.bottom;
            target.prevY = this.bounds.bottom + 10.0f;
            target.velocityX *= 0.95f;
        }

        else if (target.y > this.bounds.top - target.height && target.velocityY > 0.0f

                && (target.y <= this.bounds.top - target.height || hitRow == -1)) {
            // When rising past the top edge, the first test already needs y above top - height, so
            // the extra clause passes only when no row was hit this step. Vertical speed is
            // reversed and scaled, e.g. 200 with restitution 0.45 becomes -90, and y itself is not
            // clamped here.
            target.prevY = target.y + 10.0f;
            target.velocityX *= 0.95f;
            target.velocityY = -target.velocityY * this.restitution;
        }

        // Speeds under 0.1 in size are snapped to zero so that damping ends in a true stop.
        if (Math.abs(target.velocityY) < 0.1f) {
            target.velocityY = 0.0f;
        }
        if (Math.abs(target.velocityX) < 0.1f) {
            target.velocityX = 0.0f;
        }
    }

    private int applyContactForce(float dt, Actor target) {
        // bounds keep their height but are moved so that their bottom-left corner sits at the body
        // position.
        final float boundsHeight = this.bounds.top - this.bounds.bottom;
        final MotionDamper controller = this.body.controller;
        this.bounds.set(this.body.x, this.body.y + boundsHeight, this.body.x
                + this.bounds.width(), this.body.y);
        final float zone;

        // The lower 40% of the view is where the fall speed lifts the controller's maxSpeed. E.g.
        // height 500 gives a zone of 200, and an actor 50 above the bottom falling at -400 gives
        // 400 * 150 / 200 = 300, which replaces any lower maxSpeed. When the actor is rising or
        // above the zone, maxSpeed returns to controlOffset.
        zone = boundsHeight * 0.4f;

        if (target.y < this.bounds.bottom + zone) {
            if (target.velocityY > 0.0f) {
                controller.maxSpeed = this.body.controlOffset;
            } else {
                float fallSpeed = -target.velocityY * ((zone - (target.y - this.bounds.bottom)) / zone);
                if (fallSpeed > controller.maxSpeed) {
                    controller.maxSpeed = fallSpeed;
                }
            }
        } else {
            controller.maxSpeed = this.body.controlOffset;
        }

        // Only a falling actor can land. A row counts as crossed when it lies between the actor's
        // previous and current top (y less segmentHeight). The first crossed row decides: if
        // prevX, x or the whole swept range puts the actor inside that row's gap, leftEdge is set
        // and -1 is returned without checking further rows; otherwise that row's index is
        // returned.
        if (target.velocityY < 0.0f) {
            final float x = target.x;
            final float prevX = target.prevX;
            final float top = target.y - this.obstacles.segmentHeight;
            final float prevTop = target.prevY - this.obstacles.segmentHeight;
            this.obstacles.leftEdge = false;
            int index = 0;
            // look for an obstacle row crossed between the previous and the current position
            while (true) {
                if (index < this.obstacles.count) {
                    final PointF point = this.obstacles.points[index];
                    if (!(top <= point.y) || !(prevTop >= point.y)) {
                        index++;
                        continue;
                    }
                    if (point.x < prevX && this.obstacles.spanWidth + point.x - target.width > prevX) {
                        this.obstacles.leftEdge = true;
                    } else if (point.x < x && this.obstacles.spanWidth + point.x - target.width > x) {
                        this.obstacles.leftEdge = true;
                    } else {
                        final float maxX = x < prevX ? prevX : x;
                        if (!(point.x >= (x < prevX ? x : prevX))
                                || !(point.x + this.obstacles.spanWidth - target.width <= maxX)) {
                            break;
                        }
                        this.obstacles.leftEdge = true;
                    }
                }
                index = -1;
                break;
            }
            if (index != -1) {
                // A landing restarts the count of gap passes used by isApproachingObstacle.
                this.bounceCount = 0;
            }
            return index;
        }
        return -1;
    }

    private boolean isApproachingObstacle(Actor target) {
        // The increment runs only when leftEdge is set, so bounceCount counts gap passes since the
        // last landing. The first pass fires only while lastHit is above -1; later passes always
        // fire.
        return this.obstacles.leftEdge && (++this.bounceCount > 1 || this.lastHit > -1);
    }

    private void correctSidewall(Actor target) {
        if (this.vibrator != null && target.velocityX < -300.0f) {
            // e.g. velocityX -500: 800 * 4 / 650 truncates to 4, giving 20 ms; never more than
            // 20
            long duration = (long) ((-target.velocityX + 300.0f) * 4.0f / 650.0f) + 16L;
            // Only walls hit at more than 300 in size buzz the vibrator; a speed of 301 gives 3 +
            // 16 = 19 ms.
            this.vibrator
                    .vibrate(duration > 20L ? 20L : duration);
        } else if (this.vibrator != null && target.velocityX > 300.0f) {
            long duration = (long) ((target.velocityX + 300.0f) * 4.0f / 650.0f) + 16L;
            this.vibrator
                    .vibrate(duration > 20L ? 20L : duration);
        }
        // The speed is reversed by wallRestitution and x is clamped inside the side edges, so the
        // actor cannot stay outside for a second step.
        target.velocityX = -target.velocityX * this.wallRestitution;
        target.x = Math.max(this.bounds.left, Math.min(target.x, this.bounds.right - target.width));
        if (Math.abs(target.velocityX) < 0.1f) {
            target.velocityX = 0.0f;
        }
    }

    private void finalizeContactForce(Actor target) {
        final float dx = target.x - this.body.x;
        final float dy = target.y - this.body.y;
        final DropController tracker = this.tracker;
        final int i = tracker.segmentCount;
        // Fills the next free segment while the count is below the array's last slot. Once the
        // count reaches that slot, the last segment grows instead, so the count never passes it.
        if (i < tracker.segments.length - 1) {
            final Segment segment = tracker.segments[i];
            segment.length = 1;
            segment.position = tracker.elapsed + 0.9f;
            ++tracker.segmentCount;
        } else {
            final Segment[] segments = tracker.segments;
            ++segments[i].length;
        }
        // The spark position is given relative to the body's position.
        tracker.sparkEmitter.emit(dx, dy, 1, -150.0f);
    }

    private void absorbCollision(float dt, Actor target, int row) {
        final float floor;

        // Any index outside the rows falls back to a floor of 300; a valid row's floor is its y
        // plus segmentHeight.
        if (row > -1 && row < this.obstacles.count) {
            floor = this.obstacles.points[row].y + this.obstacles.segmentHeight;
        } else {
            floor = 300.0f;
        }
        // A fall faster than 70 downward bounces; anything slower comes to rest on the floor.
        if (target.velocityY < -70.0f) {

            if (this.vibrator != null && target.velocityY < -300.0f) {
                final long duration = (long) ((-target.velocityY + 300.0f) * 4.0f / 650.0f) + 16L;
                this.vibrator.vibrate(duration > 20L ? 20L : duration);
            }

            target.velocityY = -target.velocityY * this.restitution;
            target.y = floor;
            target.prevY = floor;
            // Ground friction: with dt 0.016 the x speed loses 8%.
            target.velocityX -= 5.0f * target.velocityX * dt;
            // Landing on a new floor moves the value from -1 to 0, or to 1 when the drop from
            // lastFloor exceeds 2 * scrollSpeed - 0.5. E.g. scrollSpeed 60 with floors 400 then
            // 250 gives 150 > 119.5, so 1. Each later bounce onto another new floor adds one, and
            // a bounce on the same floor returns it to -1.
            if (this.lastFloor != floor) {
                final int previousHit = this.lastHit;
                this.lastHit = previousHit + 1;
                if (this.lastHit == 0 && this.lastFloor - floor > -0.5f + this.obstacles.scrollSpeed * 2.0f) {
                    this.lastHit = previousHit + 2;
                }
            } else {
                this.lastHit = -1;
            }
            // A positive value, at most 3, becomes both the segment length added to the tracker
            // and the spark burst count, with started cleared.
            if (this.lastHit > 0) {
                this.lastHit = Math.min(this.lastHit, 3);
                if (this.tracker != null) {
                    final float dx = target.x - this.body.x;
                    final float dy = target.y - this.body.y;
                    final DropController tracker = this.tracker;

                    final int i = tracker.segmentCount;
                    if (i < tracker.segments.length - 1) {
                        final Segment segment = tracker.segments[i];
                        segment.length = this.lastHit;
                        segment.position = tracker.elapsed + 0.9f;
                        ++tracker.segmentCount;
                    } else {
                        final Segment[] segments = tracker.segments;
                        segments[i].length += this.lastHit;
                    }
                    final ParticleEmitter sparkEmitter = tracker.sparkEmitter;
                    sparkEmitter.burstX = dx;
                    sparkEmitter.burstY = dy;
                    sparkEmitter.burstCount = this.lastHit;
                    sparkEmitter.started = false;
                }
            }
            BounceCollider.attached = false;
            this.lastFloor = floor;
        } else {
            // A soft landing rests the actor on the floor and ends any bounce chain.
            this.lastHit = -1;
            target.y = floor;
            target.prevY = floor;
            target.velocityY = 0.0f;
            BounceCollider.attached = false;
        }
    }

}
