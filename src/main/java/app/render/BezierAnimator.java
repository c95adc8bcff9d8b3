package app.render;

import android.graphics.PointF;

/**
 * Uses a bezier curve to animate things.
 */
public final class BezierAnimator extends Animator {

	/**Duration.*/
	public float duration = 0.9f;

	/**Time.*/
	public float time;

	/**Flag to denote if the animation is running.*/
	public boolean isRunning;

	/**Start point of the curve.*/
	public final PointF startPoint = new PointF();

	/**Point reached when the curve is complete.*/
	public final PointF controlPoint = new PointF();

	/**Middle control point of the curve.*/
	public final PointF endPoint = new PointF();

	/**Set once the first step of the animation has been taken.*/
	public boolean isAnimating;

	/**Runs the curve backwards.*/
	public boolean isReset;

	@Override
	public final void advance(final float timeStep, final Actor out) {

		// Out is written only while running; after the curve ends it keeps the last position.
		if (isRunning) {

			// Compute the change in time.
			if (!isAnimating) {
				isAnimating = true;
				// Setting time to minus timeStep makes the addition below yield 0, so the first
				// frame sits at the curve's start.
				time = -timeStep;
			}
			time += timeStep;

			// Clip T to the duration.
			float t = time / duration;
			// E.g. duration 0.9 and time 1.0 give t 1.11, drawn as 1, and the animation then
			// stops.
			if (t > 1.0f) {
				t = 1.0f;
				isRunning = false;
			}
			if (isReset) {
				// Mirrors t so the curve is traced from its end back to startPoint.
				t = 1.0f - t;
			}

			// This is t for the next control point.
			final float invt = 1 - t;

			// Update the actual position.
			out.x = (invt * invt * startPoint.x + 2 * t * invt * endPoint.x + t * t * controlPoint.x);
			// Quadratic Bezier: endPoint is the middle weight and controlPoint the point reached
			// at t = 1.
			out.y = (invt * invt * startPoint.y + 2 * t * invt * endPoint.y + t * t * controlPoint.y);
		}
	}

	@Override
	public final void reset() {
		isRunning = false;
		isAnimating = false;
		time = 0;
		isReset = false;
	}

	/**
	 * Sets the start point, the final point and the middle control point of the curve.
	 */
	public final void setControlPoints(final float x, final float y, final float x2, final float y2, final float x3, final float y3) {
		// The second pair becomes controlPoint, reached at the end; the third becomes endPoint,
		// the middle weight.
		startPoint.x = x;
		startPoint.y = y;
		controlPoint.x = x2;
		controlPoint.y = y2;
		endPoint.x = x3;
		endPoint.y = y3;
	}

	@Override
	public final void setTarget(final float duration) {}
}
