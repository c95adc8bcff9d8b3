package app.render;

/**
 * Controls animation data.
 */
public abstract class Animator {

	public abstract void setTarget(final float duration);

	public abstract void advance(final float timeStep, final Vector2 out);

	/**
	 * Does nothing by default; animators that keep timing state override it.
	 */
	public void reset() {}
}
