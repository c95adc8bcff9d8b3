package app.render;

/**
 * Something with a position and a velocity, moved by its animators.
 */
public class Actor extends Animator {

	/**Horizontal position.*/
	public float x;

	/**Vertical position.*/
	public float y;

	/**Horizontal position before the last move.*/
	public float prevX;

	/**Vertical position before the last move.*/
	public float prevY;

	/**Horizontal velocity.*/
	public float velocityX;

	/**Vertical velocity.*/
	public float velocityY;

	/**Width.*/
	public float width;

	/**Height.*/
	public float height;

	/**Components acting on this actor, in order; may be null, and so may entries.*/
	public Animator[] animators;

	/**
	 * @param components The components acting on this actor.
	 */
	public Actor(final Animator[] components) {
		animators = components;
	}

	/**
	 * Moves the actor to the given position.
	 */
	public final void setPosition(final float newX, final float newY) {
		x = newX;
		y = newY;
	}

	/**
	 * Lets each component act on this actor.
	 */
	@Override
	public void update(final float timeStep) {
		final Animator[] a = animators;
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != null) {
					a[i].advance(timeStep, this);
				}
			}
		}
	}
}
