/*
 * Watches for the ball leaving the top of the view, then runs the game-over sequence. It freezes
 * the stage, takes the two scores, primes the launch step's counters and starts the scene's phase
 * chain. Once the scene's current phase has no next phase, it rebuilds the level from its first
 * obstacle, puts the ball back at its start and zeroes the HUD counters. The finished flag
 * separates these two halves so that each runs once per round.
 */
package app.drop;

import android.graphics.RectF;
import android.os.Handler;

import app.listeners.GameOverTask;
import app.render.Actor;
import app.render.Animator;
import app.render.PeriodicTrigger;

public final class GameOverController extends Animator {
    public final DropController hud;
    public final ActionRunner scene;
    public final Actor body;
    public final PlayerBody player;
    public final LevelScreen stage;
    public final RectF bounds;
    public final GameOverTask onReady;
    public final Handler handler;
    public int highScore;
    public boolean finished;

    public GameOverController(RectF bounds, LevelScreen stage, DropController hud, ActionRunner scene, Handler handler, GameOverTask onReady) {
        this.body = stage.ball;
        this.bounds = bounds;
        this.onReady = onReady;
        this.handler = handler;
        this.player = stage.physicsBody;
        this.stage = stage;
        this.hud = hud;
        this.scene = scene;
        this.finished = false;
    }

    @Override
    public final void update(float dt) {

        // bounds keep their size but are moved to sit on the player position, so the top test
        // follows the view.
        this.bounds.set(player.x, player.y + this.bounds.top - this.bounds.bottom, player.x +
                this.bounds.width(), player.y);
        // The ball is out once its y passes the top of the view; finished keeps this block to a
        // single run.
        if (this.body.y > this.bounds.top && !this.finished) {
            this.stage.started = false;
            this.stage.physicsBody.controller.maxSpeed = 0;
            this.stage.physicsBody.controlOffset = 0;
            // removes only the first slot holding the ball, so it stops being updated
            for (int i = 0; i < this.stage.animators.length; ++i) {
                if (stage.animators[i] == this.stage.ball) {
                    stage.animators[i] = null;
                    break;
                }
            }
            this.finished = true;

            ReleaseStep nextPhase;
            int pointsLeft;
            int pointsRight;
            boolean newHighScore;

            // The left points are the counter's displayed value, truncated, and the right points
            // come from getScore(); their sum beating highScore arms the launch step.
            pointsLeft = (int) hud.scoreCounter.displayValue;
            pointsRight = hud.getScore();
            newHighScore = highScore < pointsLeft + pointsRight;

            nextPhase = this.scene.launch;
            nextPhase.elapsed = 0;
            nextPhase.pointsLeft = pointsLeft;
            nextPhase.pointsRight = pointsRight;
            nextPhase.armed = newHighScore;

            startCounters(nextPhase, pointsLeft, pointsRight);

            // phases are chained before current is set; onReady is posted only after start() runs
            startSequence(scene);
        }
        // Runs once the scene sits on a phase with no next phase, and only after the block above
        // has set finished.
        if (this.scene.current != null && this.scene.current.next == null && this.finished) {
            this.stage.started = false;
            this.stage.physicsBody.controlled = false;
            for (int j = 0; j < this.stage.animators.length; ++j) {
                if (stage.animators[j] == this.stage.ball) {
                    stage.animators[j] = null;
                    break;
                }
            }
            // The level restarts from obstacle 0 with the body at the origin, so the rows,
            // platform areas and background are rebuilt around (0, 0).
            this.stage.nextObstacle = 0;
            this.stage.physicsBody.setPosition(0, 0);
            this.stage.applyObstacle(this.stage.obstacles[0]);
            // the ball is put back at index 3 whatever slot it was removed from
            this.stage.animators[3] = this.stage.ball;
            this.stage.ball.animators[0].reset();
            // x centres the ball in the stage width; y is the stage height less the ball height
            // and 5.
            this.stage.ball.setPosition((this.stage.bounds.right - this.stage.bounds.left -
                    this.stage.ball.width) / 2.0f,
                    this.stage.bounds.top - this.stage.bounds.bottom - (this.stage.ball.height + 5.0f));
            this.stage.ball.velocityX = 0;
            this.stage.ball.velocityY = 0;
            resetPlatform(stage);
            this.stage.background.bands.buildBands(this.stage.background.rows);
            this.hud.scoreCounter.jumpTo(0);
            this.hud.heightCounter.jumpTo(0);
            this.hud.lastY = 0;
            this.hud.pendingScore = 0;
            this.hud.segmentCount = 0;
            this.finished = false;
        }
    }

    /**
     * Both areas are re-based at the origin, keeping their widths and taking heights from
     * topOffset and gap, before platform.reset() runs.
     */
    private void resetPlatform(LevelScreen stage) {
        stage.platform.playArea.set(0, stage.platform.topOffset,
                stage.platform.playArea.width(), 0);
        stage.platform.bottomArea.set(0, stage.platform.gap,
                stage.platform.bottomArea.width(), 0);
        stage.platform.reset();
    }

    /**
     * launch is linked to secondPhase and firstPhase to launch, so the chain runs firstPhase,
     * launch, secondPhase. onReady runs later on the handler's thread, not inside this update.
     */
    private void startSequence(ActionRunner scene) {
        scene.launch.next = scene.secondPhase;
        scene.secondPhase.reset();
        scene.firstPhase.next = scene.launch;
        scene.firstPhase.reset();
        scene.current = scene.firstPhase;
        scene.pending = false;
        scene.start();
        handler.post(onReady);
    }

    private void startCounters(ReleaseStep step, float pointsLeft, float pointsRight) {
        step.leftPanel.jumpTo(0);
        step.rightPanel.jumpTo(0);
        step.centerPanel.jumpTo(0);
        step.centerPanel.wobbling = false;

        ((PeriodicTrigger) step.leftSprites.animators[0]).setDutyCycle(5.0f, 0.0f);
        ((PeriodicTrigger) step.rightSprites.animators[0]).setDutyCycle(5.0f, 0.0f);

        // settleDuration is the time the left panel's speed needs to reach the larger score. E.g.
        // scores 300 and 120 at speed 100 give 3, and the centre panel then runs at 420 / 3 = 140
        // so that it reaches the sum at the same moment.
        int larger = (int) Math.max(pointsLeft, pointsRight);

        // the panels count up together and finish at the same time
        float settleDuration = larger / step.leftPanel.speed;

        // The caller has just set elapsed to 0, so triggerTime equals settleDuration.
        step.triggerTime = step.elapsed + settleDuration;
        step.done = false;
        step.fired = false;

        step.centerPanel.speed = (pointsLeft + pointsRight) / settleDuration;

        // The targets read step.pointsLeft and step.pointsRight, which update assigns before
        // calling here, not the float arguments.
        step.leftPanel.setTarget((int) step.pointsLeft);
        step.rightPanel.setTarget((int) step.pointsRight);
        step.centerPanel.setTarget((int) (step.pointsLeft + step.pointsRight));

    }

}
