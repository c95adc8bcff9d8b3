package app.drop;

import android.os.SystemClock;

import app.render.Actor;
import app.render.SpriteRenderer;
import app.render.TileSprite;

/**
 * Slot-machine-style numeric display.
 *
 * Each digit position has its own {@link TileSprite}; {@link #update(float)}
 * sets each sprite's tile index to its digit and queues the visible digits to
 * the {@link SpriteRenderer} each frame, so no new Actors are allocated.
 */
public final class DigitRoller extends Actor {

    /** Value shown after the most recent {@link #update(float)}. */
    public float displayValue;

    /** One sprite per digit position. */
    public final TileSprite[] digits;

    /** Sprites laid out in the most recent frame, one per digit position. */
    public final TileSprite[] lane;

    /** Where the digits are added for rendering each frame. */
    public final SpriteRenderer renderer;

    /** Roll speed in value-units per second. */
    public float speed = 350f;

    /** Current target; {@link #displayValue} eases toward it each frame. */
    public float targetValue;

    /** When set, hidden leading zeros take no horizontal space. */
    public boolean reversed;

    /** Bobs the digits up and down along a sine wave. */
    public boolean wobbling;

    /** Highest value displayable in {@link #digitCount} positions (all nines). */
    public final int maxValue;

    /** Place value of the leftmost digit position. */
    public final int place;

    /** Width of one digit sprite. */
    public final int digitWidth;

    /** Height of one digit sprite. */
    public final int digitHeight;

    /** Number of digit positions rendered. */
    public final int digitCount;

    /**
     * Current wobble height. It grows by 10 * dt for each digit laid out while wobbling, so it
     * rises faster with more digits, and it stops growing at 3.
     */
    public float wobbleAmount;
    /**
     * Uptime in milliseconds that the sine phase of the wobble is measured from.
     */
    public long wobbleStart;

    /**
     * Builds a roller with {@code digitCount} positions.
     *
     * @param r the renderer digits are queued on each frame.
     * @param gs one sprite per digit position; the first one gives the digit size.
     * @param digitCount how many digit positions are displayed.
     */
    public DigitRoller(SpriteRenderer r, TileSprite[] gs, int digitCount) {
        super(null);
        renderer = r;
        digits = gs;
        lane = new TileSprite[digitCount];
        digitWidth = (int) digits[0].width;
        digitHeight = (int) digits[0].height;
        this.digitCount = digitCount;
        // Place value of the leftmost digit. For example, 4 positions give place 1000 and maxValue
        // 9999.
        place = (int) Math.pow(10, digitCount - 1);
        maxValue = place * 10 - 1;
    }

    /**
     * Sets the destination value to roll toward; values below zero clamp to zero.
     *
     * @param v the new target value.
     */
    public void setTarget(int v) {
        targetValue = v;
        if (targetValue < 0) {
            targetValue = 0;
        }
    }

    /**
     * Instantly snaps the display to a value, bypassing the slot-machine roll;
     * values below zero clamp to zero.
     *
     * @param v the value to set.
     */
    public void jumpTo(int v) {
        targetValue = v;
        if (targetValue < 0) {
            targetValue = 0;
        }
        displayValue = targetValue;
    }

    /**
     * Eases {@link #displayValue} toward the target at {@link #speed}, then
     * lays out one sprite per digit and queues the visible ones for drawing.
     *
     * @param dt frame delta in seconds.
     */
    @Override
    public void update(float dt) {
        // The target is capped to maxValue only while rolling. A target set above it with jumpTo
        // shows as is until the next roll.
        if (targetValue != displayValue) {
            if (targetValue > maxValue) {
                targetValue = maxValue;
            }
            float delta = targetValue - displayValue;
            float change = speed * dt;
            // Snap to the target once it is within one step, so the display never overshoots and
            // then oscillates. For example, at speed 350 and dt 0.016 a step is 5.6, so a
            // remaining delta of 3 lands exactly.
            if (delta < change && delta > -change) {
                change = delta;
            } else {
                change *= Math.signum(delta);
            }
            displayValue += change;
        }
        int position = 0;
        boolean leadingZero = true;
        // Rounds to the nearest whole value but leaves exact halves down: 2.5 + 0.49 truncates to
        // 2.
        int value = (int) (displayValue + .49f);
        int digit;
        SpriteRenderer r = renderer;
        TileSprite[] ls = lane;
        TileSprite[] ds = digits;
        float x = this.x;
        float y = this.y;
        long t = 0;
        if (wobbling) {
            t = SystemClock.uptimeMillis();
        }
        int p = place;
        int c = digitCount;
        int cs = digitWidth;
        int ch = digitHeight;
        float w;

        while (position < c) {
            // Peels digits off from the left. For example, 407 with place 100 gives 4, then 0,
            // then 7, because value loses digit * p and p drops tenfold.
            digit = value / p;
            // Zeros before the first nonzero digit stay hidden. The last position is always shown,
            // so a value of 0 still draws one "0".
            if (leadingZero && digit == 0 && position != c - 1) {
                // still inside the leading zeros; the last position is always shown
            } else {
                leadingZero = false;
            }
            // Every position is written into lane, including hidden leading zeros. Only the
            // visible ones are queued.
            TileSprite g = ds[position];
            ls[position] = g;
            g.tileIndex = digit;
            g.x = x;
            if (wobbling) {
                wobbleAmount += 10 * dt;
                if (wobbleAmount > 3f) {
                    wobbleAmount = 3f;
                }
                g.y = y + wobbleAmount * (float) Math.sin((t - wobbleStart) / 50f + position * 1.4f);
            } else {
                g.y = y;
            }
            w = cs;
            g.width = w;
            g.height = ch;

            value -= (digit * p);
            p /= 10;
            if (!leadingZero) {
                r.addSprite(g);
            } else if (reversed) {
                x -= w;
            }
            x += w;
            position++;
        }
    }
}
