/*
 * Drives a chain of TimedStep actions one at a time. Each update advances the current step and
 * passes on a pending request once. When the step reports done, its complete() result becomes the
 * current step. The runner stops when no step follows. The runner's children update only while
 * running, and start() must run first to swap fadeIn onto the overlay.
 */
package app.drop;

import android.graphics.RectF;

import app.render.Actor;
import app.render.Controller;

public final class ActionRunner extends Controller {
    
    public Actor overlay;
    
    public FrameAnimation fadeIn, fadeOut;
    
    public DigitRoller panelA, panelB, panelC;
    
    public boolean running;
    
    public PhaseAction firstPhase;
    
    public ReleaseStep launch;
    
    public PhaseAction secondPhase;
    
    /** The active action */
    public TimedStep current;

    public RectF area;

    public boolean pending;

    @Override
    public final void update(float dt) {
        if (running) {
            if (current != null) {
                current.setTarget(dt);
                if (pending) {
                    current.pending();
                    pending = false;
                }
                // The null check is repeated because pending() runs in between, and done is read
                // only after this frame's time has been added.
                if (current != null && current.isDone()) {
                    pending = false;
                    final TimedStep from = current;
                    current = from.complete();
                    // A null successor ends the chain. A step that returns itself keeps running
                    // without a reset, so only a real switch clears the new step's timer.
                    if (current == null)
                        running = false;
                    else if (from != current)
                        current.reset();
                }
            }
            // Children are updated only while running, so nothing under this runner moves before
            // start() or after the chain ends.
            super.update(dt);
        }
    }
    
    @Override
    public final void start() {
        running = true;
        // Replace the old animator for the overlay
        overlay.animators[1] = fadeIn;
        fadeOut.reset();
    }
}
