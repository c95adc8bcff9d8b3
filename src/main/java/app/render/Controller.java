package app.render;

/**
 * Updates a list of children each frame while enabled.
 */
public class Controller extends Animator {

	/**Children in the order they were added; entries may be null.*/
	public Animator[] animators = new Animator[0];

	/**Children are updated only while this is set.*/
	public boolean enabled = true;

	/**
	 * @param child Appended to the children.
	 */
	public final void add(final Animator child) {
		final Animator[] a = new Animator[animators.length + 1];
		System.arraycopy(animators, 0, a, 0, animators.length);
		a[animators.length] = child;
		animators = a;
	}

	/**
	 * Does nothing by default.
	 */
	public void start() {}

	/**
	 * Updates each child in order.
	 */
	@Override
	public void update(final float timeStep) {
		if (enabled) {
			final Animator[] a = animators;
			for (int i = 0; i < a.length; i++) {
				if (a[i] != null) {
					a[i].update(timeStep);
				}
			}
		}
	}
}
