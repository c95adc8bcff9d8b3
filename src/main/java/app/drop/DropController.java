package app.drop;

import app.render.Actor;
import app.render.Controller;

public final class DropController extends Controller {

	public DigitRoller scoreCounter;
	public DigitRoller heightCounter;
	public ParticleEmitter sparkEmitter;
	public FrameAnimator animation;
	public float pendingScore;
	public float lastY;
	public float elapsed;
	public float scale;
	public Segment[] segments;
	public int segmentCount;
	public Actor target;

	@Override
	public void update(float dt) {
		if (target != null) {
			// lastY holds the largest 160 - y seen so far, so score only grows when the target
			// reaches a new extreme. For example, y going from 100 to 50 adds 50 * 0.02 = 1.
			if (lastY <= (160 - target.y)) {
				pendingScore = (pendingScore + (160 - target.y - lastY) * 0.02f);
				lastY = 160 - target.y;
				if (pendingScore > 0) {
					// pendingScore is truncated before dividing by scale, so fractions accumulate
					// without raising the counter.
					float f = ((int) pendingScore / scale);
					int i = (int) f;
					scoreCounter.setTarget(i);
				}
			}
		}
		// apply the segments whose time has passed and drop them from the queue
		elapsed += dt;
		int v = 0;
		if (segmentCount > 0) {
			// Segments are expected in ascending position. Only the first is checked before
			// scanning.
			if (segments[0].position < elapsed) {
				int s = 0;
				while (s < segments.length && segments[s].position < elapsed) {
					v += segments[s].length;
					s = s + 1;
				}
				// Moves the unapplied segments to the front and fills the freed tail with
				// Float.MAX_VALUE, so those slots are never applied.
				for (int i = 0; i < segments.length; i++) {
					if (i < (segments.length - s)) {
						segments[i].position = segments[i + s].position;
						segments[i].length = segments[i + s].length;
					} else {
						segments[i].position = Float.MAX_VALUE;
						segments[i].length = 0;
					}
				}
				segmentCount = segmentCount - s;
			}
		}
		// A positive sum raises the height target and restarts the animation.
		if (v > 0) {
			float f = heightCounter.targetValue;
			f += v;
			if (f > 0f) {
				heightCounter.targetValue = f;
			} else {
				heightCounter.targetValue = 0;
			}
			animation.frameDuration = animation.speed;
			animation.running = true;
		}
		super.update(dt);
	}

	/**
	 * Height target plus the lengths of the segments still pending.
	 */
	public int getScore() {
		float h = heightCounter.targetValue;
		int s = 0;
		if (segmentCount != 0) {
			int i = 0;
			while (i < segmentCount) {
				s = s + segments[i].length;
				i = i + 1;
			}
		}
		return (int) (h + s);
	}

}
