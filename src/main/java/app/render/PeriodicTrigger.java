package app.render;

/**
 * This class is used to trigger events on a regular basis. It adds the associated sprite to the given scene at the
 * appropriate interval.
 */
public final class PeriodicTrigger extends Animator {

	/**Period.*/
	public float period;

	/**Threshold.*/
	public float threshold;

	/**Timer*/
	public float timer;

	/**Scene the sprite is added to.*/
	public final SpriteRenderer scene;

	/**Associated sprite.*/
	public final TileSprite sprite;

	/**
	 * @param target Scene the sprite is added to.
	 * @param s Sprite to add.
	 */
	public PeriodicTrigger(final SpriteRenderer target, final TileSprite s) {

		// Set self variables.
		sprite = s;
		// The default gives period 1 and threshold 0.25, so the sprite is added during the last
		// three quarters of each period.
		scene = target;

		// Set the duty cycle.
		setDutyCycle(1, 0.75f);
	}

	@Override
	public final void advance(final float timeStep, final Actor out) {

		if (sprite != null) {
			timer += timeStep;

			// Wrap the timer around the period.
			if (timer > (period * 2.0f)) {
				// A step longer than two periods restarts the cycle at zero instead of keeping its
				// phase.
				timer = 0;
			}
			else if (timer > period) {
				timer -= period;
			}

			// Only add the sprite if greater than the threshold.
			if (timer > threshold) {
				// The sprite is placed at out and added on every step past the threshold, not once
				// per period.
				sprite.x = out.x;
				sprite.y = out.y;
				scene.addSprite(sprite);
			}
		}
	}

	/**
	 * @param dc The period.
	 * @param onRatio The part of the period during which the sprite is added.
	 */
	public final void setDutyCycle(final float dc, final float onRatio) {
		if (onRatio < 0 || onRatio > 1) {
			throw new IllegalArgumentException("onRatoi must be between 0 and 1");
		}
		period = dc;
		// E.g. dc 2 and onRatio 0.75 give threshold 0.5, so the sprite shows for the last 1.5 of
		// every 2.
		threshold = (1.0f - onRatio) * dc;
		timer = 0;
	}

	@Override
	public final void setTarget(final float totalSeconds) {}
}
