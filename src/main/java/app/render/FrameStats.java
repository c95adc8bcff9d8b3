package app.render;

/**
 * Timing of one part of the frame, in milliseconds.
 */
public final class FrameStats {

	/**Number of samples.*/
	public long samples;

	/**Sum of the samples.*/
	public long total;

	/**Smallest sample.*/
	public long min;

	/**Largest sample.*/
	public long max;
}
