package app.render;

/**
 * Frame timings: entry 0 draw, 1 page flip, 2 simulation, 3 whole frame.
 */
public final class PerformanceStats {

	/**The one set of timings.*/
	public static final PerformanceStats instance = new PerformanceStats();

	/**The four entries.*/
	public final FrameStats[] entries = { new FrameStats(), new FrameStats(), new FrameStats(), new FrameStats() };

	/**Frames recorded since the last reset.*/
	public int index;

	/**
	 * @return The mean of entry i, or 0 without samples.
	 */
	public final long getValue(final int i) {
		final FrameStats s = entries[i];
		return s.samples > 0 ? s.total / s.samples : 0;
	}

	/**
	 * @return The smallest sample of entry i.
	 */
	public final long getMin(final int i) {
		return entries[i].min;
	}

	/**
	 * @return The largest sample of entry i.
	 */
	public final long getMax(final int i) {
		return entries[i].max;
	}
}
