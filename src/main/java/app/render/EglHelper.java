package app.render;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Sets up and tears down an EGL display, config and context.
 * */
public final class EglHelper {

	/**Direct access to the EGL primitives.*/
	public EGL10 egl;

	/**The current EGL display.*/
	public EGLDisplay display;

	/**The current EGL surface.*/
	public EGLSurface surface;

	/**Stores the current opengl config.*/
	public EGLConfig config;

	/**Stores the current EGL context.*/
	public EGLContext context;

	/**
	 * Destroys all the egl stuff.
	 * */
	public final void destroy() {

		// De-activate this render thread.
		if (surface != null) {
			// The surface is unbound from this thread before it and the context are destroyed.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

			// Destroy the surface.
			egl.eglDestroySurface(display, surface);
			// Each handle is nulled after release, so a second destroy skips it. The display is
			// terminated last, after everything that uses it.
			surface = null;
		}

		// Destroy the context once.
		if (context != null) {
			egl.eglDestroyContext(display, context);
			context = null;
		}

		// Disconnect from the device.
		if (display != null) {

			// Terminate the display connection.
			egl.eglTerminate(display);
			display = null;
		}
	}

	/**
	 * Does basic EGL init.
	 * */
	public final void initialize(final int[] attrib_list) {

		// Get an EGL interface and switch to the display.
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// Initialize the interface.
		final int[] version = new int[2];
		// version receives the major and minor EGL version.
		egl.eglInitialize(display, version);

		// Pick a config matching the given attributes.
		final EGLConfig[] configs = new EGLConfig[100];
		final int[] num_config = new int[1];
		// At most 5 matching configs are written, and only the first is used.
		egl.eglChooseConfig(display, attrib_list, configs, 5, num_config);
		config = configs[0];

		// Create the rendering context.
		context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		// No surface is created here. Destroy skips it until one is assigned.
		surface = null;
	}
}
