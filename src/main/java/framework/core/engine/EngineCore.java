/*
 * Base of every game screen. It renders into an off-screen bitmap the size of
 * AppContext.screenSize and shows it through an inner View that scales and letterboxes it. The
 * static settings must be set before the first constructor runs, because the constructor reads the
 * memory bounds and onSizeChanged reads the scale. requestRepaint marks the frame dirty and
 * invalidates the view; onDraw or flushRepaint then runs the subclass's paint while holding the
 * bitmap's lock, which onDraw also holds while it copies the frame. Touches go back to the
 * callbacks in frame coordinates, and keys go back as MIDP codes.
 */
package framework.core.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solsatra.android.common.AppContext;

import a.a.b.y;

/**
 * The game's drawing surface. Start sets its scale, logging and memory bounds before any game
 * screen exists. Each canvas paints into a frame of the game's screen size, which its Android view
 * draws scaled to fit it, keeping its aspect, in its middle; the view hands touches and keys back
 * to the canvas in the frame's coordinates.
 */
public abstract class EngineCore
{
	private static final String TAG = "EngineCore";

	/** The canvas shown last (ScreenManager.setCurrent). */
	public static EngineCore instance;

	/**
	 * An extra stretch applied on top of the fit. At 1.0 in both directions the frame keeps its
	 * aspect ratio.
	 */
	static float scaleX = 1.0f;
	static float scaleY = 1.0f;
	static boolean debugEnabled;
	static boolean traceEnabled;
	/**
	 * Both bounds are in bytes. With minimumMemory at 0 the collection never triggers, and with
	 * maximumMemory at 0 the frame always gets 4 bytes a pixel.
	 */
	static int minimumMemory;
	static int maximumMemory;

	public static void setScale(float x, float y)
	{
		scaleX = x;
		scaleY = y;
	}

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static void setTraceEnabled(boolean enabled)
	{
		traceEnabled = enabled;
	}

	public static void setMinimumMemory(int bytes)
	{
		minimumMemory = bytes;
	}

	public static void setMaximumMemory(int bytes)
	{
		maximumMemory = bytes;
	}

	private final Bitmap frame;
	private final y graphics;
	private final View view;
	private boolean fullScreen;
	/**
	 * Cleared before paint runs, so a request made during paint stays pending for the next draw.
	 */
	private boolean repaintPending;
	private long lastPaint;
	/**
	 * Derived from the gap between the last two paints, and drawn only when
	 * GameSystem.showFrameRate is on.
	 */
	private int frameRate;
	/** The frame's scale to fit the view (times scaleX, scaleY) and its top left in the view. */
	private float fit = 1.0f;
	private int left, top;

	protected EngineCore()
	{
		// Falls back to 854x480 when no size is set. The string must be WIDTHxHEIGHT or parseInt
		// throws; for example, "1280x720" gives 1280 and 720.
		String[] size = (AppContext.screenSize == null ? "854x480" : AppContext.screenSize).split("x");
		int width = Integer.parseInt(size[0]);
		int height = Integer.parseInt(size[1]);
		// The frame takes 4 bytes a pixel, or 2 when that passes the maximum memory; the heap is
		// collected first when less than the minimum is left.
		Runtime runtime = Runtime.getRuntime();
		// The heap that can still be obtained is max minus used, where used is total minus free.
		if (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() < minimumMemory)
			System.gc();
		// For example, 854x480 needs 1,639,680 bytes at 4 a pixel, so a maximum of 1,500,000 gives
		// an RGB_565 frame instead.
		boolean fits = maximumMemory == 0 || width * height * 4 <= maximumMemory;
		frame = Bitmap.createBitmap(width, height, fits ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		graphics = new y(new Canvas(frame));
		// Built last, after frame has been assigned, because the view's callbacks read the frame's
		// size.
		view = new Surface(AppContext.getActivity());
	}

	/** Draws the canvas into the frame. */
	protected abstract void paint(y g);

	public View getView()
	{
		return view;
	}

	/** Hides the status bar while this canvas is shown. */
	public void setFullScreen(boolean on)
	{
		fullScreen = on;
	}

	/** Asks for a paint; it happens when the view next draws, or at flushRepaint. */
	public void requestRepaint()
	{
		repaintPending = true;
		// postInvalidate may be called from any thread; the paint itself then runs in onDraw on
		// the UI thread.
		view.postInvalidate();
	}

	/** Paints a requested frame before it returns. */
	public void flushRepaint()
	{
		// Does nothing when no request is pending, so repeated calls don't repaint an unchanged
		// frame.
		if (repaintPending)
			paintFrame();
	}

	public void keyPressed(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
	}

	/** Pointer callbacks take frame coordinates and the pointer's id. */
	protected void pointerPressed(int x, int y, int id)
	{
	}

	protected void pointerDragged(int x, int y, int id)
	{
	}

	protected void pointerReleased(int x, int y, int id)
	{
	}

	private void paintFrame()
	{
		// Holding the bitmap's lock keeps onDraw from copying a half-painted frame.
		synchronized (frame)
		{
			repaintPending = false;
			paint(graphics);
		}
		long now = SystemClock.uptimeMillis();
		// Skipped when two paints fall in the same millisecond, which would divide by zero. Paints
		// 40 ms apart give 1000/40 = 25 fps. The first paint is measured from 0, so its rate is
		// near 0.
		if (now > lastPaint)
			frameRate = (int) (1000 / (now - lastPaint));
		lastPaint = now;
		if (traceEnabled)
			Log.v(TAG, getClass().getSimpleName() + " painted");
	}

	/**
	 * The MIDP key code of an Android key: digits, * and # as characters, the pad as -1 to -5,
	 * MENU as the left soft key (-6) and BACK as the right one (-7).
	 */
	static int toKeyCode(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return -7;
		default:
			int c = event.getUnicodeChar();
			// Any other key counts only if it types a digit, * or #, and is returned as that
			// character, so '5' gives 53. Everything else gives 0, which the view hands back to
			// Android.
			return c >= '0' && c <= '9' || c == '*' || c == '#' ? c : 0;
		}
	}

	private final class Surface extends View
	{
		private final Paint text = new Paint();

		Surface(Activity activity)
		{
			super(activity);
			setFocusable(true);
			setFocusableInTouchMode(true);
			// Read once, when the view is built, so GameSystem.configure must run before the
			// canvas is created.
			setKeepScreenOn(GameSystem.keepScreenOn);
			text.setColor(0xFFFFFF00);
		}

		@Override
		protected void onAttachedToWindow()
		{
			super.onAttachedToWindow();
			((Activity) getContext()).getWindow().setFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (debugEnabled)
				Log.d(TAG, EngineCore.this.getClass().getSimpleName() + " shown");
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			// The frame is scaled by the smaller of the two ratios so it fits whole. For example,
			// an 854x480 frame at scale 1 in a 1280x720 view gives fit = min(1.4988, 1.5) =
			// 1.4988, left 0, and top (720 - 719.4) / 2 truncated to 0.
			fit = Math.min(w / (frame.getWidth() * scaleX), h / (frame.getHeight() * scaleY));
			left = (int) (w - frame.getWidth() * scaleX * fit) / 2;
			top = (int) (h - frame.getHeight() * scaleY * fit) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Paints a pending frame on the UI thread just before it is shown.
			if (repaintPending)
				paintFrame();
			// Fills the bars left around the letterboxed frame with black.
			canvas.drawColor(0xFF000000);
			canvas.save();
			canvas.translate(left, top);
			canvas.scale(scaleX * fit, scaleY * fit);
			synchronized (frame)
			{
				canvas.drawBitmap(frame, 0, 0, null);
			}
			canvas.restore();
			if (GameSystem.showFrameRate)
				canvas.drawText(frameRate + " fps", 4, 4 - text.ascent(), text);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int action = event.getActionMasked();
			// A move event carries every pointer that is down, so each one gets its own drag
			// callback.
			if (action == MotionEvent.ACTION_MOVE)
			{
				for (int i = 0; i < event.getPointerCount(); i++)
					pointerDragged(frameX(event.getX(i)), frameY(event.getY(i)), event.getPointerId(i));
				return true;
			}
			// For down and up events, only the pointer at the action index changed.
			int i = event.getActionIndex();
			int x = frameX(event.getX(i));
			int y = frameY(event.getY(i));
			if (debugEnabled)
				Log.d(TAG, "pointer " + MotionEvent.actionToString(action) + " " + x + "," + y);
			// Any other action is consumed without calling back.
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
				pointerPressed(x, y, event.getPointerId(i));
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL)
				pointerReleased(x, y, event.getPointerId(i));
			return true;
		}

		/** A point of the view in the frame's coordinates. */
		private int frameX(float x)
		{
			// Reverses onDraw's transform. With fit 1.5, scale 1 and left 0, a touch at x 300 maps
			// to frame x 200. Touches in the bars map outside the frame, including negative
			// values.
			return (int) ((x - left) / (scaleX * fit));
		}

		private int frameY(float y)
		{
			return (int) ((y - top) / (scaleY * fit));
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			int code = toKeyCode(keyCode, event);
			// Unmapped keys go to Android's default handling, so volume keys, for example, still
			// work.
			if (code == 0)
				return super.onKeyDown(keyCode, event);
			if (debugEnabled)
				Log.d(TAG, "key " + code + " down");
			// Auto-repeats are consumed without a callback, so holding a key gives one keyPressed
			// and one keyReleased.
			if (event.getRepeatCount() == 0)
				keyPressed(code);
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			int code = toKeyCode(keyCode, event);
			if (code == 0)
				return super.onKeyUp(keyCode, event);
			keyReleased(code);
			return true;
		}
	}
}
