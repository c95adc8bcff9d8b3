/*
 * A timed step that fires once, as soon as elapsed passes triggerTime. It sets the sprite
 * triggers' duty cycles, starts the center roller's wobble when armed, and jumps the rollers to
 * the points. pending() either marks the step done, if more than 0.5 has passed since the trigger,
 * or moves the trigger to now. isDone needs both done and fired.
 */
package app.drop;

import android.os.SystemClock;

import app.render.Actor;
import app.render.PeriodicTrigger;

/**
 * Starts the sprite triggers and sets the score rollers to their values.
 */
public final class ReleaseStep extends TimedStep {
    
    public boolean armed;
    
    public float triggerTime;
    
    public boolean done, fired;
    
    /** Score rollers */
    public final DigitRoller leftPanel, centerPanel, rightPanel;

    public final Actor leftSprites, rightSprites;
    
    public float pointsLeft, pointsRight;
    
    /**
     * Creates an instance of this step.
     */
    public ReleaseStep(DigitRoller leftPanel, DigitRoller rightPanel, 
            DigitRoller centerPanel, Actor leftSprites, 
            Actor rightSprites) {
        this.leftPanel = leftPanel;
        this.centerPanel = centerPanel;
        this.rightPanel = rightPanel;
        this.leftSprites = leftSprites;
        this.rightSprites = rightSprites;
        pointsLeft = 0;
        pointsRight = 0;
    }
    
    @Override
    public final void setTarget(float dt) {
        // The inherited reset() clears only elapsed, so fired and done keep their values on a
        // rerun.
        if (!fired && triggerTime < elapsed) {
            fired = true;
            if (armed) {
                final PeriodicTrigger trigger = (PeriodicTrigger) 
                        leftSprites.animators[0];
                trigger.setDutyCycle(1.7f, 0.8f);
                // Start the pop effect of the center roller
                centerPanel.wobbling = true;
                centerPanel.wobbleStart = SystemClock.uptimeMillis();
                centerPanel.wobbleAmount = 0f;
            }
            
            final PeriodicTrigger trigger = (PeriodicTrigger) 
                    rightSprites.animators[0];
            trigger.setDutyCycle(5f, 1f);
            leftPanel.jumpTo((int) pointsLeft);
            rightPanel.jumpTo((int) pointsRight);
            // The sum is truncated after adding. Points of 12.7 and 3.6 show 12, 3 and 16.
            centerPanel.jumpTo((int) (pointsLeft + pointsRight));
        }
        elapsed += dt;
    }

    @Override
    public final boolean isDone() {
        return done && fired;
    }
    
    @Override
    public final void pending() {
        // The runner calls this after setTarget, so elapsed already includes the frame. With
        // triggerTime 1, elapsed 1.2 moves the trigger to 1.2 and fires on a later frame, while
        // elapsed 1.6 sets done.
        if (elapsed > triggerTime + 0.5f)
            done = true;
        else
            triggerTime = elapsed;
    }
}
