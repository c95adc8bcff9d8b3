package app.drop;

import app.render.Animator;

/**
 * An action that takes some amount of time to complete.
 * @see ActionRunner
 */
public abstract class TimedStep extends Animator {
    
    public float elapsed;
    
    /**
     * The step that complete() returns by default. Null ends the run in ActionRunner.
     */
    public TimedStep next;
    
    /**
     * Called when this action is activated.
     */
    @Override
    public void reset() {
        // Subclasses that override this must clear elapsed themselves.
        elapsed = 0;
    }
    
    /**
     * Called once this action is done; returns the action to run next.
     */
    public TimedStep complete() {
        return next;
    }
    
    /**
     * Called when a pending request has been flagged on the runner.
     */
    public void pending() {}
    
    /**
     * Returns {@code true} when this action has completed.
     */
    public abstract boolean isDone();
}
