package app.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * Applies the camera translation to the view.
 */
public final class ViewTransform extends Glyph {

	/**
	 * @param target Target scene.
	 */
	public ViewTransform(final SpriteRenderer target) {
	}

	@Override
	public final void draw(final GL10 gl) {

		// Apply the appropriate transform.
		gl.glLoadIdentity();
		// Identity is loaded first so this offset replaces the previous frame's. The negated
		// position moves the scene opposite to the camera.
		gl.glTranslatef(-x, -y, -0.0f);
		gl.glScalef(1.0f, 1.0f, 1.0f);
	}
}
