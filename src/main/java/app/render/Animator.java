package app.render;

/**
 * Controls animation data.
 */
public abstract class Animator {

	public void setTarget(final float duration) {}

	public void advance(final float timeStep, final Actor out) {}

	/**
	 * Does nothing by default; the per-frame call of a child.
	 */
	public void update(final float timeStep) {}

	/**
	 * Does nothing by default; animators that keep timing state override it.
	 */
	public void reset() {}
}
