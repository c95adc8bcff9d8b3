package app.render;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Holds the sprites and GL state used for drawing.
 */
public final class SpriteRenderer implements Renderable {

	/**Simple options.*/
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**Texture map.*/
	public final HashMap textureCache;

	/**Surface Scale.*/
	public final float scale;

	/**Any glyphs.*/
	public Glyph[] children;

	/**List of sprites to draw.*/
	public Glyph[] spriteBuffer;

	/**The total number of sprites to draw.*/
	public int spriteCount;

	/**Set when the textures must be uploaded again before the next frame.*/
	public boolean dirty;

	/**Whether the GL extensions have been checked.*/
	public boolean extensionsChecked;

	/**Whether the extensions are supported.*/
	public boolean extensionsSupported;

	/**The extension string to interrogate.*/
	public String extensionString;

	/**Just some space for doing queries.*/
	public final int[] queryResult;

	/**Just some space for doing queries.*/
	public final int[] queryResults;

	/**The application context.*/
	public final Context context;

	/**
	 * @param aContext The application context.
	 * @param aScale The resolution to scale to.
	 */
	public SpriteRenderer(final Context aContext, final float aScale) {

		// Initialize the display and imagery caches.
		textureCache = new HashMap();
		// Placeholder text until the extensions are checked.
		extensionString = "GL Extension not checked yet";
		queryResult = new int[1];
		queryResults = new int[4];

		// Set own variables.
		context = aContext;
		scale = aScale;
		// Starting with an empty array lets addTextures concatenate without a null check.
		children = new TileSprite[0];
	}

	/**
	 * @param sprites The sprites to append.
	 */
	public final void addTextures(final Glyph[] sprites) {
		// Each call copies into a new array, existing children first. The local spriteCount is
		// only a cursor and leaves the field unchanged.
		final Glyph[] merged = new Glyph[children.length + sprites.length];
		int spriteCount = 0;
		for (int k = 0; k < children.length; k++) {
			merged[spriteCount++] = children[k];
		}
		for (int k = 0; k < sprites.length; k++) {
			merged[spriteCount++] = sprites[k];
		}
		children = merged;
	}

	/**
	 * @param sprite Adds a sprite to the sprite set.
	 */
	public final void addSprite(final Glyph sprite) {
		// spriteBuffer must be assigned and non-empty before this is called. When full, the count
		// stays and the last slot is overwritten, e.g. with length 3 and count 3, slot 2 is
		// replaced.
		if (spriteCount < spriteBuffer.length) {
			spriteCount++;
		}

		// Set only the sprite place that is available.
		spriteBuffer[spriteCount - 1] = sprite;
	}

}
