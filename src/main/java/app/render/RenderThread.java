package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * Brings up EGL on the surface, uploads the textures, then updates and draws one frame after
 * another until asked to exit. The public fields are guarded by this object's monitor.
 */
public final class RenderThread extends Thread {

	/**EGL config attributes.*/
	private static final int[] CONFIG = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

	/**Plainer EGL config attributes for safe mode.*/
	private static final int[] SAFE_CONFIG = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_NONE };

	/**The surface drawn on.*/
	public SurfaceHolder surfaceHolder;

	/**Set to end the thread.*/
	public boolean exitRequested;

	/**Set while the activity is paused.*/
	public boolean paused;

	/**Set while the window has focus.*/
	public boolean hasFocus;

	/**Set while the surface exists.*/
	public boolean surfaceReady;

	/**Set when width and height have changed.*/
	public boolean sizeChanged;

	/**Surface width in pixels.*/
	public int width;

	/**Surface height in pixels.*/
	public int height;

	/**Updated once a frame.*/
	public EventHandler eventHandler;

	/**Posted to the main thread when the loop fails.*/
	public Runnable errorCallback;

	/**The failure that ended the loop.*/
	public String lastError;

	/**Picks the plainer EGL config.*/
	public boolean safeMode;

	/**The sprites and textures drawn.*/
	public final SpriteRenderer renderState;

	/**
	 * @param r The renderer to draw; a SpriteRenderer.
	 */
	public RenderThread(final Renderable r) {
		renderState = (SpriteRenderer) r;
	}

	@Override
	public final void run() {
		final EglHelper egl = new EglHelper();
		final SpriteRenderer state = renderState;
		final PerformanceStats stats = PerformanceStats.instance;
		GL10 gl = null;
		long last = 0;
		try {
			while (true) {
				SurfaceHolder holder;
				boolean upload;
				boolean resize;
				int w;
				int h;
				synchronized (this) {
					// Nothing can be drawn: EGL is released and brought up again afterwards.
					while (!exitRequested && (paused || !surfaceReady || !hasFocus)) {
						if (gl != null) {
							egl.destroy();
							gl = null;
						}
						wait();
					}
					if (exitRequested) {
						break;
					}
					holder = surfaceHolder;
					upload = state.dirty;
					state.dirty = false;
					resize = sizeChanged;
					sizeChanged = false;
					w = width;
					h = height;
				}

				if (gl == null) {
					egl.initialize(safeMode ? SAFE_CONFIG : CONFIG);
					egl.surface = egl.egl.eglCreateWindowSurface(egl.display, egl.config, holder, null);
					egl.egl.eglMakeCurrent(egl.display, egl.surface, egl.surface, egl.context);
					gl = (GL10) egl.context.getGL();
					// A new context has neither textures nor a projection, and the time spent
					// waiting is not simulated.
					upload = true;
					resize = true;
					last = 0;
				}

				if (upload) {
					gl.glDisable(GL10.GL_DITHER);
					gl.glDisable(GL10.GL_DEPTH_TEST);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glEnable(GL10.GL_BLEND);
					// Bitmaps are uploaded with premultiplied alpha.
					gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
					gl.glClearColor(0, 0, 0, 1);
					uploadTextures(gl);
				}

				if (resize) {
					gl.glViewport(0, 0, w, h);
					gl.glMatrixMode(GL10.GL_PROJECTION);
					gl.glLoadIdentity();
					// One unit of the game area covers scale pixels, with y up.
					gl.glOrthof(0, w / state.scale, 0, h / state.scale, -1, 1);
					gl.glMatrixMode(GL10.GL_MODELVIEW);
				}

				// Simulate. The first frame after EGL comes up advances by 0.
				final long start = System.nanoTime();
				final float dt = last == 0 ? 0 : (start - last) / 1000000000f;
				last = start;
				eventHandler.update(dt);
				final long simulated = System.nanoTime();

				// Draw the sprites queued during the update, in queue order.
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				gl.glLoadIdentity();
				final Glyph[] queue = state.spriteBuffer;
				for (int i = 0; i < state.spriteCount; i++) {
					queue[i].draw(gl);
				}
				state.spriteCount = 0;
				final long drawn = System.nanoTime();

				egl.egl.eglSwapBuffers(egl.display, egl.surface);
				final long flipped = System.nanoTime();

				record(stats.entries[0], drawn - simulated);
				record(stats.entries[1], flipped - drawn);
				record(stats.entries[2], simulated - start);
				record(stats.entries[3], flipped - start);
				stats.index++;
			}
		}
		catch (final Throwable t) {
			lastError = t.toString();
			new Handler(Looper.getMainLooper()).post(errorCallback);
		}
		finally {
			egl.destroy();
		}
	}

	/**
	 * Uploads each TileSprite's drawable into a texture; sprites of one drawable share it.
	 */
	private void uploadTextures(final GL10 gl) {
		final SpriteRenderer state = renderState;
		// Texture names of an earlier context mean nothing in this one.
		state.textureCache.clear();
		final Glyph[] sprites = state.children;
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] instanceof TileSprite) {
				final TileSprite sprite = (TileSprite) sprites[i];
				Integer id = (Integer) state.textureCache.get(sprite.frameId);
				if (id == null) {
					gl.glGenTextures(1, state.queryResult, 0);
					id = state.queryResult[0];
					gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
					final Bitmap bitmap = BitmapFactory.decodeResource(state.context.getResources(), sprite.frameId,
							SpriteRenderer.decodeOptions);
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
					bitmap.recycle();
					state.textureCache.put(sprite.frameId, id);
				}
				sprite.textureId = id;
			}
		}
	}

	/**
	 * Adds one sample, in milliseconds, to the given entry.
	 */
	private static void record(final FrameStats s, final long nanos) {
		final long ms = nanos / 1000000;
		if (s.samples == 0 || ms < s.min) {
			s.min = ms;
		}
		if (ms > s.max) {
			s.max = ms;
		}
		s.samples++;
		s.total += ms;
	}
}
