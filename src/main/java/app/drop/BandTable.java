package app.drop;

public final class BandTable {

	public ColumnBand[] bands;
	public int bandIndex;
	
	static {
		// Builds one table when the class loads; that instance is not kept.
		new BandTable();
	}

	public BandTable() {
		bands = new ColumnBand[9];
		for (int i = 0; i < 8; i = i + 1) {
			// Eight empty bands with values 8 down to 1.
			bands[i] = new ColumnBand(-1073741823, 0, 8 - i);
		}
		bands[8] = new ColumnBand(1073741823, Integer.MAX_VALUE - 1, 0);
		bandIndex = 8;
	}

	/**
	 * Rebuilds this table into 24 bands: 21 bands with values 23 down to 3,
	 * then bands with values 2, 1 and 0 that end around
	 * {@code playableColumns}.
	 *
	 * @param playableColumns the row around which the last bands are placed.
	 */
	public void buildBands(int playableColumns) {
		int wallStart = -1073741823;
		int spanStart = playableColumns - 2;
		bands = new ColumnBand[24];
		for (int i = 0; i < 21; i = i + 1) {
			bands[i] = new ColumnBand(wallStart, 0, 23 - i);
		}
		// Ends at playableColumns - 3. For example, 10 gives rows up to 7 the value 2, row 8 the
		// value 1, and value 0 from there on.
		bands[21] = new ColumnBand(wallStart, playableColumns + 1073741820, 2);
		bands[22] = new ColumnBand(playableColumns - 3, 1, 1);
		bands[23] = new ColumnBand(spanStart, 1073741823 - spanStart, 0);
		// Points at the band with value 2.
		bandIndex = bands.length - 3;
	}

}
