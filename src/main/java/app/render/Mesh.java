package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A grid of textured quads; each quad has its own four vertices.
 */
public final class Mesh {

	/**Vertices across the grid.*/
	public final int vertexWidth;

	/**Vertices down the grid.*/
	public final int vertexHeight;

	/**Positions, x y z a vertex.*/
	private final FloatBuffer vertices;

	/**Texture coordinates, u v a vertex.*/
	private final FloatBuffer texCoords;

	/**Two triangles a quad.*/
	private final ShortBuffer indices;

	/**Number of indices drawn.*/
	private final int indexCount;

	/**
	 * @param quadsX Quads across.
	 * @param quadsY Quads down.
	 */
	public Mesh(final int quadsX, final int quadsY) {
		vertexWidth = 2 * quadsX;
		vertexHeight = 2 * quadsY;
		final int count = vertexWidth * vertexHeight;
		vertices = ByteBuffer.allocateDirect(count * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoords = ByteBuffer.allocateDirect(count * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indexCount = quadsX * quadsY * 6;
		indices = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

		// Quad (qx, qy) uses the vertices (2*qx, 2*qy) to (2*qx+1, 2*qy+1).
		for (int qy = 0; qy < quadsY; qy++) {
			for (int qx = 0; qx < quadsX; qx++) {
				final short a = (short) (2 * qy * vertexWidth + 2 * qx);
				final short b = (short) (a + 1);
				final short c = (short) (a + vertexWidth);
				final short d = (short) (c + 1);
				indices.put(a).put(b).put(c);
				indices.put(b).put(d).put(c);
			}
		}
		indices.position(0);
	}

	/**
	 * Sets the position and texture coordinates of vertex (vx, vy).
	 */
	public final void setVertex(final int vx, final int vy, final float x, final float y, final float z, final float u, final float v) {
		final int i = vy * vertexWidth + vx;
		vertices.put(i * 3, x);
		vertices.put(i * 3 + 1, y);
		vertices.put(i * 3 + 2, z);
		texCoords.put(i * 2, u);
		texCoords.put(i * 2 + 1, v);
	}

	/**
	 * Draws the quads with the bound texture.
	 */
	public final void draw(final GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);
	}
}
