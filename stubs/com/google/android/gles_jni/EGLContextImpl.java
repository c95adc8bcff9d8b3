/*
 * Stand-in for the device's EGL context, on the test class path only (see EGLImpl). Its GL10 draws
 * nothing: glGenTextures hands out fresh names, every other call does nothing and returns zero.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

	private static int textureNames;

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					final int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = ++textureNames;
					}
				}
				final Class<?> type = method.getReturnType();
				return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : type == String.class ? "" : null;
			});

	public EGLContextImpl(long handle) {
	}

	@Override
	public GL getGL() {
		return GL;
	}
}
