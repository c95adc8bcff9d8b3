package app.drop;

/**
 * One run of grid rows sharing a single tile value: rows up to
 * {@code start + count} that no earlier band covers carry {@link #value}.
 */
public final class ColumnBand {

	public final int value;
	public int start;
	public int count;

	/**
	 * Arguments are start, count and value, in that order.
	 */
	public ColumnBand(int start, int count, int value) {
		this.start = start;
		this.count = count;
		this.value = value;
	}
}
