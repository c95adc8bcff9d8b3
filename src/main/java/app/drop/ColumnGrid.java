package app.drop;

import android.graphics.RectF;

import app.render.Actor;
import app.render.SpriteRenderer;
import app.render.TileSprite;

public final class ColumnGrid extends Actor {

	/** Receives the cells that pass the bounds test each frame. */
	public final SpriteRenderer renderer;

	/** Area the grid follows; moved to the anchor each frame, keeping its size. */
	public RectF bounds;

	/** Number of columns painted per row. */
	public int columns;

	/** Actor whose position the bounds follow. */
	public Actor anchor;

	/** Number of rows painted. */
	public int rows;

	public float cellWidth;

	public float cellHeight;

	/** Cell sprites, stored row by row. */
	public TileSprite[] cells;

	/** Tile value of each row, refilled from {@link #bands} every frame. */
	public int[] columnValues;

	/** Bands the row values are read from. */
	public BandTable bands;

	public float tileWidth;

	public float tileHeight;

	/**
	 * Builds the grid.
	 *
	 * @param r the renderer the cells are added to.
	 */
	public ColumnGrid(SpriteRenderer r) {
		super(null);
		renderer = r;
	}

	/**
	 * Moves {@link #bounds} to the anchor, refills the row values from the
	 * bands, then positions every cell and queues those that pass the bounds
	 * test.
	 *
	 * @param dt frame delta in seconds.
	 */
	@Override
	public void update(float dt) {
		RectF b = bounds;
		float left = anchor.x, top = anchor.y;
		// Moves the bounds so their bottom sits at the anchor's y, keeping their width and height.
		b.set(left, top + b.top - b.bottom, left + b.width(), anchor.y);
		float half = b.bottom / 2;
		// First row index. It is one row before the one that half the bottom coordinate falls in.
		int i = (int) (half / cellHeight) - 1;
		BandTable bands = this.bands;
		int[] cv = columnValues;
		ColumnBand[] bs = bands.bands;
		ColumnBand band = bs[0];
		int j = 0, bandIdx = 0, fj = i;
		while (j < cv.length) {
			// The bands are walked forward only, so their ends must ascend. Each row takes the
			// first band ending at or after it, and the last band catches the rest.
			while ((band.start + band.count) < fj && bandIdx < (bs.length - 1)) {
				++bandIdx;
				band = bs[bandIdx];
			}
			cv[j] = band.value;

			j += 1;
			fj += 1;
		}
		float x, y;
		for (int row = 0; row < rows; row++) {
			for (j = 0; j < columns; j++) {
				int idx = columns * row + j;
				TileSprite c = cells[idx];
				y = b.bottom - half + (row * cellHeight + i * cellHeight);
				c.y = y;
				// Columns start at x 0, not at the bounds' left edge.
				x = 0 + cellWidth * j;
				c.x = x;
				// Row values are indexed by row, so columnValues needs at least rows entries.
				// Every column in a row shares one tile.
				c.tileIndex = columnValues[row];
				// A cell is queued when it reaches below the bottom edge or starts above the top
				// edge.
				if (b.bottom < (y + cellHeight) || b.top > y) {
					renderer.addSprite(c);
				}
			}
		}
	}

}
