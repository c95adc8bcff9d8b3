package app.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something drawn at a position.
 */
public abstract class Glyph {

	/**Horizontal position.*/
	public float x;

	/**Vertical position.*/
	public float y;

	/**Width.*/
	public float width;

	/**Height.*/
	public float height;

	/**
	 * Draws this glyph.
	 */
	public abstract void draw(final GL10 gl);
}
