/*
 * Connects a SurfaceView's lifecycle to a RenderThread. Window and surface callbacks write state
 * (surface readiness, focus, size, exit request) into the thread's fields while holding the
 * thread's monitor, and call notify when that state changes in a way the thread may be waiting on.
 * setRenderer must run before any callback or accessor, because each one dereferences
 * renderThread. Detaching requests exit, waits for the thread to finish, then unregisters this
 * view as the holder callback.
 */
package oop.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.render.EventHandler;
import app.render.RenderThread;
import app.render.Renderable;

public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public RenderThread renderThread;
	public final SurfaceHolder holder;

	public String getLastError()
	{
		return renderThread.lastError;
	}

	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		RenderThread t = this.renderThread;
		t.surfaceHolder = null;
		synchronized(t)
		{
			// The exit flag is set and the thread woken under its lock, then join blocks until the
			// thread ends; on interruption the interrupt status is restored.
			t.exitRequested = true;
			t.notify();
		}
		try
		{
			t.join();
		}
		catch(InterruptedException unused)
		{
			Thread.currentThread().interrupt();
		}
		this.holder.removeCallback(this);
	}

	@Override
	public final void onWindowFocusChanged(boolean focused)
	{
		super.onWindowFocusChanged(focused);

		RenderThread t = this.renderThread;
		synchronized(t)
		{
			t.hasFocus = focused;
			if(focused)
			{
				// Only gaining focus wakes the thread; losing focus just updates the flag.
				t.notify();
				t.eventHandler.focusGained = true;
			}
		}
	}

	@Override
	public final void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
	}

	public void setErrorMethod(Runnable errorMethod)
	{
		renderThread.errorCallback = errorMethod;
	}

	public void setEvent(EventHandler event)
	{
		RenderThread t = this.renderThread;
		synchronized(t)
		{
			t.eventHandler = event;
		}
	}

	public void setRenderer(Renderable r)
	{
		RenderThread thread = new RenderThread(r);
		this.renderThread = thread;
		thread.start();
		this.renderThread.surfaceHolder = this.holder;
	}

	public void setSafeMode(boolean safe)
	{
		renderThread.safeMode = safe;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		RenderThread t = this.renderThread;
		synchronized(t)
		{
			t.width = width;
			t.height = height;
			// Unlike the created and destroyed callbacks, a size change sets flags without calling
			// notify.
			t.sizeChanged = true;
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		RenderThread t = this.renderThread;
		synchronized(t)
		{
			t.surfaceReady = true;
			t.notify();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		RenderThread t = this.renderThread;
		synchronized(t)
		{
			t.surfaceReady = false;
			t.notify();
		}
	}

	public GLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		this.holder = getHolder();
		this.holder.addCallback(this);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}
}
