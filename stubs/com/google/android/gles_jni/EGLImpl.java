/*
 * Stand-in for the device's EGL and OpenGL ES (the renderer), on the test class path only.
 * Android's EGLImpl needs the device's native libraries, which Robolectric does not have, so
 * EGLContext.getEGL() hands out this class instead: every EGL call succeeds with plain handles,
 * its contexts (EGLContextImpl) give a GL10 that draws nothing, and a swap takes one frame at
 * 60 Hz, as a page flip that waits for the display does.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private final EGLDisplay display = new EGLDisplay() {};

	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		if (configs != null && size > 0) {
			configs[0] = new EGLConfig() {};
		}
		count[0] = 1;
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target) { return true; }

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return new EGLContextImpl(1);
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurface() {}; }

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return new EGLSurface() {}; }

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return new EGLSurface() {}; }

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return true; }

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return eglChooseConfig(display, null, configs, size, count); }

	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }

	public EGLDisplay eglGetCurrentDisplay() { return display; }

	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }

	public int eglGetError() { return EGL_SUCCESS; }

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		version[0] = 1;
		version[1] = 0;
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }

	public boolean eglReleaseThread() { return true; }

	public String eglQueryString(EGLDisplay display, int name) { return ""; }

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		// A device's page flip waits for the display; about 60 frames a second.
		try {
			Thread.sleep(16);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) { return true; }

	public boolean eglWaitGL() { return true; }

	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
