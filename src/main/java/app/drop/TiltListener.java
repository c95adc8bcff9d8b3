package app.drop;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Allows control of the ball by tilting the device.
 */
public final class TiltListener implements SensorEventListener {
    
    /** The tilt value that maps to full thrust. */
    public static float maxTilt = 0;
    
    /** Lets the next sensor event through */
    public static boolean ready = false;
    
    /**
     * Maps a device orientation index to the signs and the value indices
     * of the two axes.
     */
    public static final int[][] axisMap = {
        { 1, -1, 0, 1, }, { -1, -1, 1, 0 }, { -1, 1, 0, 1 }, { 1, 1, 1, 0 }, 
    };
    
    /**
     * Specifies the amount of tilt change used in each cycle
     * of calculations.
     */
    public static float smoothing = 0.05f;
    
    /** Scales the amount of thrust sent to gravity calculations */
    public static float gain = 1f;
    
    public static float damping = 0.6f;

    public float tilt = 0, averageTilt = 0;
    
    /** The ball's thrust control */
    public final GravityAffector gravity;
    
    public final LevelScreen game;
    
    public final GameOverController gameState;
    
    public final int axis;

    public final float[] lastValues;

    /**
     * Constructs a new instance of this listener.
     * 
     * @param game The game instance.  If the game has not started, then 
     * this listener starts it.
     * @param axis The index of the axis mapping used for the tilt values.
     */
    public TiltListener(LevelScreen game, GameOverController gameState, int axis) {
        super();
        this.gravity = game.gravity;
        this.game = game;
        this.gameState = gameState;
        this.axis = axis;
        lastValues = new float[3];
        // ready is static, so a new listener lets the next event through for every instance.
        ready = true;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final void onSensorChanged(SensorEvent e) {
        // Each handled event clears ready, so another event gets through only after ready is set
        // true again.
        if (!ready)
            return;
        ready = false;
        // The first handled event starts the level, unless the game is finished.
        if (!gameState.finished && !game.started) {
            game.physicsBody.controlled = true;
            game.elapsed = 0;
            game.applyObstacle(game.obstacles[0]);
            game.started = true;
        }
        float normalRotation;
        final float[] v = e.values;
        final int[] indices = axisMap[axis];
        // The first two entries of a mapping are signs and the last two are value indices. With
        // axis 1, tx = -v[1] and lastValues[1] = -v[0].
        final float tx = indices[0] * v[indices[2]];
        lastValues[0] = tx;
        lastValues[1] = indices[1] * v[indices[3]];
        lastValues[2] = v[2];
        // Get normal rotation
        normalRotation = -tx / maxTilt; 
        // Clamp between -1 and 1
        if (normalRotation > 1f) {
            normalRotation = 1f;
        } else if (normalRotation < -1f) {
            normalRotation = -1f;
        }
        // Use the normal rotation to calculate a new tilt with a small amount
        // of the new tilt mixed in
        tilt = (tilt * (1f - smoothing)) + (normalRotation * smoothing);
        averageTilt = (averageTilt * 0.5f) + (normalRotation * 0.5f);
        // Scale the smoothed tilt and damp it by the recent change
        float normalThrust = (tilt * gain) - (1f * (damping * 
                (averageTilt - normalRotation)));
        if (normalThrust > 1.5f)
            normalThrust = 1.5f;
        else if (normalThrust < -1.5f)
            normalThrust = -1.5f;
        gravity.thrust = normalThrust;
    }
}
