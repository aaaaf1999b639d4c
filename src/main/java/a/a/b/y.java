package a.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The game's Graphics: draws on an android.graphics.Canvas in the current colour.
 */
public class y
{
	private final Canvas canvas;
	private final Paint paint = new Paint();

	public y(Canvas canvas)
	{
		this.canvas = canvas;
		paint.setColor(0xFF000000);
	}

	/** Sets the colour as 0xRRGGBB, opaque. */
	public void setColor(int rgb)
	{
		paint.setColor(0xFF000000 | rgb);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/** Draws the text with its top left corner at (x, y). */
	public void drawString(String text, int x, int y)
	{
		canvas.drawText(text, x, y - paint.ascent(), paint);
	}
}
