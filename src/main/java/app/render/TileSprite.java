package app.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangular sprite drawn from a texture tile.
 */
public final class TileSprite extends Glyph {

	/**Global tiling flag.*/
	public static boolean tilingEnabled;

	/**Batch texture identifier.*/
	public int textureId;

	/**If using a tiled texture.*/
	public boolean tiled;

	/**This is the index of the frame to display. This is 0-based values.*/
	public int tileIndex;

	/**The current tile.*/
	public Mesh currentTile;

	/**The individual tiles that make up a sprite.*/
	public Mesh[] tiles;

	/**Frame identifier given at construction.*/
	public final int frameId;

	/**Alters the horizontal width of the sprite.*/
	public float scaleX = 1;

	/**
	 * @param frameId The frame identifier.
	 * @param colCount The tile width.
	 * @param rowCount The tile height.
	 * @param w The sprite width.
	 * @param h The sprite height.
	 * @param fullWidth The full image width.
	 * @param fullHeight The full image height.
	 * @param totalTiles The minimum number of sprites to create.
	 * @return An array of sprites.
	 */
	public static TileSprite[] createTiles(final int frameId,
			final float colCount, final float rowCount, final float w, final float h, final float fullWidth, final float fullHeight,
			final int totalTiles) {

		// colCount and rowCount act as tile width and height: a 256x128 image with 64x64 tiles
		// gives 4 columns, 2 rows and u = 8.
		final int colCountInt = (int) (fullWidth / colCount);
		final int rowCountInt = (int) (fullHeight / rowCount);
		final int u = colCountInt * rowCountInt;
		// Holds at least totalTiles entries; slots past u are filled after the grid.
		final TileSprite[] sprites = u >= totalTiles ? new TileSprite[u] : new TileSprite[totalTiles];

		final Mesh[] grid = new Mesh[colCountInt * rowCountInt];
		for (int i = 0; i < colCountInt; i++) {
			for (int j = 0; j < rowCountInt; j++) {

				// Link the tiles.
				final int v = j * colCountInt + i;
				// Tiles are indexed row by row, e.g. with 4 columns, column 1 of row 1 is index 5.
				grid[v] = new Mesh(1, 1);

				// Position.
				final float x1 = 0;
				// Every tile uses the same local quad from 0,0 to w,h; only texture coordinates
				// differ.
				final float y1 = 0;
				final float x2 = w;
				final float y2 = h;

				// Translate to texture coordinates.
				final float u2 = (colCount / fullWidth) * i, u3 = (i + 1.0f) * (colCount / fullWidth);
				final float v2 = (rowCount / fullHeight) * j, v3 = (j + 1.0f) * (rowCount / fullHeight);

				// Vertices at y1 take v3 and those at y2 take v2, so texture v runs opposite to
				// vertex y.
				grid[v].setVertex(0, 0, x1, y1, 0, u2, v3);
				grid[v].setVertex(1, 0, x2, y1, 0, u3, v3);
				grid[v].setVertex(0, 1, x1, y2, 0, u2, v2);
				grid[v].setVertex(1, 1, x2, y2, 0, u3, v2);

				// Create the sprites.
				if (colCount == fullWidth && rowCount == fullHeight) {
					// A tile as large as the whole image makes a plain sprite that draws
					// currentTile. Otherwise the sprite is tiled and draws tiles[tileIndex].
					sprites[v] = new TileSprite(frameId);
				}
				else {
					sprites[v] = new TileSprite(frameId, (int) colCount, (int) rowCount);
					sprites[v].tileIndex = v;
				}

				// Link the tiles.
				sprites[v].width = colCount;
				sprites[v].height = rowCount;
				sprites[v].currentTile = grid[v];

				// Set the list of tiles as well.
				sprites[v].tiles = grid;
			}
		}

		// Any empty images leftover should be falsely setup.
		for (int i = u; i < sprites.length; i++) {
			// Extra sprites past the grid show tile 0.
			if (colCount == fullWidth && rowCount == fullHeight) {
				sprites[i] = new TileSprite(frameId);
			}
			else {
				sprites[i] = new TileSprite(frameId, (int) colCount, (int) rowCount);
				sprites[i].tileIndex = 0;
			}
			sprites[i].width = colCount;
			sprites[i].height = rowCount;
			sprites[i].currentTile = grid[0];

			// Tiled extras share the tile list, which their draw reads; plain ones draw
			// currentTile.
			if (sprites[i].tiled) {
				sprites[i].tiles = grid;
			}
		}
		return sprites;
	}

	/**
	 * Draws the sprite.
	 */
	@Override
	public final void draw(final GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

		// Update the positioning.
		gl.glPushMatrix();
		// Push and pop keep this sprite's translation and scale out of later draws.
		gl.glTranslatef(x, y, 0);
		if (scaleX != 1) {
			gl.glScalef(this.scaleX, 1, 1);
		}
		if (tiled) {

			// Only draw an image that is accessible.
			if (tiles.length > tileIndex && tileIndex >= 0) {
				// An out-of-range tileIndex draws nothing.
				tiles[tileIndex].draw(gl);
			}
		}
		else {

			// Just draw the current tile.
			currentTile.draw(gl);
		}
		gl.glPopMatrix();
	}

	/**
	 * Creates a tiled sprite.
	 */
	public TileSprite(final int frameId, final int spriteWidth, final int spriteHeight) {
		// Width and height are not stored. Marking the sprite tiled makes draw use
		// tiles[tileIndex].
		tiled = true;
		this.frameId = frameId;
	}

	/**
	 * @param frameId The frame identifier.
	 */
	public TileSprite(final int frameId) {
		// Not tiled, so currentTile must be set before draw.
		this.frameId = frameId;
	}
}
