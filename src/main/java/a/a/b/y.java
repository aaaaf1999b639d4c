/*
 * Wraps one Canvas and one shared Paint, so each drawing call sets the colour or style it needs on
 * that Paint and leaves it for the next call. The constructor saves the canvas state once, and
 * setClip restores and saves it again each time, so a new clip replaces the previous one instead
 * of narrowing it.
 */
package a.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The game's Graphics: draws on an android.graphics.Canvas with the current colour and clip.
 */
public class y
{
	public final Canvas canvas;
	private final Paint paint = new Paint();

	public y(Canvas canvas)
	{
		this.canvas = canvas;
		paint.setColor(0xFF000000);
		// This save is the one the first setClip restores; without it that restore would underflow
		// the canvas's save stack.
		canvas.save();
	}

	/** The colour for the following drawing, as 0xRRGGBB (opaque). */
	public void setColor(int rgb)
	{
		// The alpha byte is forced to 0xFF, so setColor(0x123456) paints 0xFF123456; a translucent
		// colour needs setARGBColor.
		paint.setColor(0xFF000000 | rgb);
	}

	/** The colour with its alpha, as 0xAARRGGBB. */
	public void setARGBColor(int argb)
	{
		paint.setColor(argb);
	}

	public void setClip(int x, int y, int w, int h)
	{
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h)
	{
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/** Text at (x, y); anchor bits 1 = centred, 8 = right, 32 = bottom, 2 = middle. */
	public void drawString(String s, int x, int y, int anchor)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(16);
		// Centre wins over right when both bits are set, so anchor 9 still centres the text.
		paint.setTextAlign((anchor & 1) != 0 ? Paint.Align.CENTER : (anchor & 8) != 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
		Paint.FontMetrics m = paint.getFontMetrics();
		// Turns the anchor's y into the baseline that drawText expects, and bottom wins over
		// middle. Ascent is negative, so with ascent -15 and descent 4 a top anchor draws at y +
		// 15, and a middle anchor draws at y + 5.5, which puts the text's vertical centre on y.
		float top = (anchor & 32) != 0 ? y - m.descent : (anchor & 2) != 0 ? y - (m.ascent + m.descent) / 2 : y - m.ascent;
		canvas.drawText(s, x, top, paint);
	}
}
