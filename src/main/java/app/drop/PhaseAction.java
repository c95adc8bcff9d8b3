package app.drop;

import app.render.Actor;
import app.render.BezierAnimator;
import app.render.Controller;

/**
 * Swaps the fade animation into the overlay, restarts the group's bezier
 * animator and toggles the scene once the step has run.
 */
public final class PhaseAction extends TimedStep {
    
    /** Selects which variant of this step runs */
    public final int mode;
    
    /** Its first animator is restarted on reset */
    public final Actor group;
    
    /** Receives the fade animation */
    public final Actor overlay;
    
    public final FrameAnimation fade;
    
    /** The result group, enabled and disabled by the steps */
    public final Controller scene;
    
    /**
     * Creates an instance of this step.
     */
    public PhaseAction(Actor overlay, FrameAnimation fade, 
            Actor group, Controller scene, int mode) {
        super();
        this.mode = mode;
        this.group = group;
        this.overlay = overlay;
        this.fade = fade;
        this.scene = scene;
    }

    @Override
    public final void reset() {
        // Both modes put a freshly reset fade into overlay.animators[1] and restart the group's
        // first animator, which must be a BezierAnimator. Only the non-zero modes run it in
        // reverse.
        switch (mode) {
            case 0: {
                fade.reset();
                overlay.animators[1] = fade;
                
                final BezierAnimator cg = (BezierAnimator) group.animators[0];
                cg.reset();
                cg.isRunning = true;
                cg.isAnimating = false;
                cg.time = 0f;
                // This override does not call super.reset(), so elapsed is cleared here.
                elapsed = 0;
                return;
            }
            default: {
                fade.reset();
                overlay.animators[1] = fade;
                
                final BezierAnimator cg = (BezierAnimator) group.animators[0];
                cg.reset();
                cg.isReset = true;
                cg.isRunning = true;
                cg.isAnimating = false;
                cg.time = 0f;
                elapsed = 0;
                return;
            }
        }
    }

    @Override
    public final void setTarget(float dt) {
        switch (mode) {
            case 0:
                // Mode 0 enables the scene once 0.4 has passed; other modes disable it on every
                // step.
                elapsed += dt;
                if (elapsed > 0.4f) {
                    // Enable the game
                    scene.enabled = true;
                }
                return;
            default:
                scene.enabled = false;
                elapsed += dt;
                return;
        }
    }

    @Override
    public TimedStep complete() {
        switch (mode) {
            case 0:
                // Start gameplay controllers
                scene.start();
                return next;
            default:
                return super.complete();
        }
    }

    @Override
    public final boolean isDone() {
        switch (mode) {
            case 0:
                // Every mode finishes once elapsed exceeds 0.4.
                return elapsed > 0.4f;
            default:
                return elapsed > 0.4f;
        }
    }
}
