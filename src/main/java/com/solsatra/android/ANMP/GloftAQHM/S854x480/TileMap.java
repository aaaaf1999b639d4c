/*
 * Answers every sprite-sheet query with fixed placeholder geometry. Each animation has FRAMES
 * frames, frame ids run anim * FRAMES + frame, and every frame is one SIZE-square box whose bottom
 * centre sits on the draw point. Rectangle queries build {x, y, width, height} in getFrameRect,
 * and offset turns that into {left, top, right, bottom}. paintFrame fills that box either with the
 * asset bitmap, read lazily, or with the sheet's colour, using the alpha last given to setAlpha.
 * The font methods draw white text and wrap lines at 8 pixels a character.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import a.a.b.y;

/**
 * A sprite sheet: its animations, frames, modules and rectangles, and the bitmap font drawn from
 * it. The sheets' data is not in the project, so every sheet is a placeholder: each animation has
 * FRAMES frames of one box SIZE pixels wide and high, standing on its origin, drawn as the sheet's
 * image file (assets sprites/<number>.png, one solid shape) where it has one, else as one solid
 * box in the sheet's own colour.
 */
class TileMap
{
	/**
	 * FRAMES is also the divisor that splits a frame id back into animation and frame, so id 19 is
	 * frame 3 of animation 2.
	 */
	static final int FRAMES = 8;
	/**
	 * With SIZE 32 a frame spans x -16 to 16 and y -32 to 0 around the draw point.
	 */
	static final int SIZE = 32;
	/** Milliseconds each frame shows. */
	static final int FRAME_TIME = 100;

	/** The sheet's number in its table; it picks the colour. */
	final int kind;
	/**
	 * Only the RGB bits are kept, since & 0xFFFFFF clears the alpha byte, so that paintFrame can
	 * OR in the current alpha.
	 */
	final int color;
	public int renderFlags;
	private int palette;
	private int blendMode;
	/** The layer all sheets draw on. */
	private static int layer;
	/**
	 * Starts opaque; setAlpha clamps it to 0..255 before it is shifted into the top byte of the
	 * fill colour.
	 */
	private int alpha = 255;
	private boolean background = true;
	private boolean foreground = true;
	/** The first frame id of each animation (frame ids run on through the animations). */
	final int[] animFirstFrame = new int[256];
	/** The sheet's image file in the assets, or null; read when first drawn (image null if it is missing). */
	private final String file;
	private android.graphics.Bitmap image;
	/**
	 * Set on the first read attempt so that a missing file is not looked up again on every draw.
	 */
	private boolean imageRead;

	TileMap(int kind, String file)
	{
		this.kind = kind;
		this.file = file;
		// Hues spread around the colour wheel so that neighbouring kinds look apart.
		color = android.graphics.Color.HSVToColor(new float[] {(kind * 47) % 360, 0.7f, 0.9f}) & 0xFFFFFF;
		// Matches getAnimFrame(i, 0) for each of the 256 animations; for example, animation 3
		// starts at id 24.
		for (int i = 0; i < animFirstFrame.length; i++)
			animFirstFrame[i] = i * FRAMES;
	}

	/** Starts each run of the game with all sheets on the first layer. */
	static void initStatics()
	{
		// layer is static and shared by every sheet, so it is reset here rather than per sheet.
		layer = 0;
	}

	/** Builds the game's sheet tables anew for a run, each sheet numbered (and so coloured) by its place. */
	static void initTables()
	{
		// Each array is rebuilt at its current length, so all four must already exist. Only
		// sprites get a folder, so only they try assets/sprites/<i>.png; the other sheets always
		// draw coloured boxes.
		GameWorld.sprites = placeholders("sprites", GameWorld.sprites.length);
		GameWorld.spriteSets = placeholders(GameWorld.spriteSets.length);
		GameWorld.tileMaps = placeholders(GameWorld.tileMaps.length);
		GameWorld.fonts = placeholders(GameWorld.fonts.length);
	}

	/** n placeholder sheets, numbered from 0; those of a folder draw its image files <number>.png. */
	static TileMap[] placeholders(String folder, int n)
	{
		TileMap[] maps = new TileMap[n];
		for (int i = 0; i < n; i++)
			maps[i] = new TileMap(i, folder == null ? null : folder + "/" + i + ".png");
		return maps;
	}

	static TileMap[] placeholders(int n)
	{
		return placeholders(null, n);
	}

	// ---- animations and frames ----

	int getFrameCount(int anim)
	{
		// Every animation gives the same answer, so a full cycle lasts 8 * 100 = 800 ms.
		return FRAMES;
	}

	int getFrameDuration(int anim, int frame)
	{
		return FRAME_TIME;
	}

	/** The frame id of frame number frame of anim. */
	int getAnimFrame(int anim, int frame)
	{
		// Nothing bounds frame, so frame 8 of animation 0 gives id 8, the id of frame 0 of
		// animation 1.
		return anim * FRAMES + frame;
	}

	int getFrameId(int anim, int frame)
	{
		return getAnimFrame(anim, frame);
	}

	int getFrameIndex(int anim, int frame)
	{
		return getAnimFrame(anim, frame);
	}

	int getFrameX(int frameId)
	{
		// Half the width to the left centres the box horizontally, and -SIZE on y makes it stand
		// above the origin.
		return -SIZE / 2;
	}

	int getFrameY(int frameId)
	{
		return -SIZE;
	}

	int getFrameWidth(int frameId)
	{
		return SIZE;
	}

	int getFrameHeight(int frameId)
	{
		return SIZE;
	}

	int getFrameOffsetX(int anim, int frame)
	{
		return 0;
	}

	int getFrameOffsetY(int anim, int frame)
	{
		return 0;
	}

	int getOffsetX(int anim, int frame)
	{
		return 0;
	}

	int getOffsetY(int anim, int frame)
	{
		return 0;
	}

	int frameOffsetX(int frameId)
	{
		return 0;
	}

	int frameOffsetY(int frameId)
	{
		return 0;
	}

	/** Flip bits (1 = x, 2 = y) the frame itself carries. */
	int getFrameFlags(int anim, int frame)
	{
		return 0;
	}

	/** The module (image part) number index of the frame; one module per frame. */
	int getModule(int anim, int index)
	{
		// Returns the animation's first frame id whatever index is, so animation 2 gives 16.
		return getAnimFrame(anim, 0);
	}

	/** The module of part index of a frame: each frame is one module, its own number. */
	int getFrameModule(int frameId, int index)
	{
		return frameId;
	}

	int getModuleWidth(int module)
	{
		return SIZE;
	}

	int getModuleHeight(int module)
	{
		return SIZE;
	}

	// ---- rectangles {left, top, right, bottom}, in pixels ----

	/** The number of rectangles of a frame (0 the blow, 1 the body, 2 the anchor): three, each its box. */
	int getRectCount(int frameId)
	{
		// getFrameRect ignores rectIndex, so all three rectangles are the same box.
		return 3;
	}

	boolean hasFrameRects(int frameId, int index)
	{
		return getRectCount(frameId) > 0;
	}

	/**
	 * Collision rectangle rectIndex of the frame as x, y, width and height (x and y from the
	 * origin), flipped by flags (1 = x, 2 = y), into rect.
	 */
	void getFrameRect(int anim, int frame, int rectIndex, int[] rect, int flags)
	{
		int id = getAnimFrame(anim, frame);
		rect[2] = getFrameWidth(id);
		rect[3] = getFrameHeight(id);
		// A flip mirrors the box across the origin. On x, -(-16) - 32 = -16 leaves the centred box
		// unchanged; on y, 32 - 32 = 0 makes it hang below the origin, from 0 to 32.
		rect[0] = (flags & 1) != 0 ? -getFrameX(id) - rect[2] : getFrameX(id);
		rect[1] = (flags & 2) != 0 ? -getFrameY(id) - rect[3] : getFrameY(id);
	}

	void getRect(int anim, int frame, int rectIndex, int[] rect, int flags)
	{
		getFrameRect(anim, frame, rectIndex, rect, flags);
	}

	/** The box of frame id frameId placed at (x, y), as {left, top, right, bottom}. */
	void getFrameRect(int[] rect, int frameId, int x, int y, int flags)
	{
		// Id 19 splits into animation 2, frame 3.
		getFrameRect(frameId / FRAMES, frameId % FRAMES, 0, rect, flags);
		offset(rect, x, y);
	}

	/** The box of frame frame of anim placed at (x, y), as {left, top, right, bottom}. */
	void getAnimRect(int[] rect, int anim, int frame, int x, int y, int flags)
	{
		getFrameRect(anim, frame, 0, rect, flags);
		offset(rect, x, y);
	}

	/** The collision rectangles of a frame, four values each; into rects if it is big enough. */
	int[] getFrameRects(int anim, int frame, Object rects, int count, int index)
	{
		// The caller's array is reused only if it is an int[] with room for 4 * count values;
		// otherwise a new one is made. Values stay {x, y, width, height} relative to the origin.
		int[] out = rects instanceof int[] && ((int[]) rects).length >= 4 * count ? (int[]) rects : new int[4 * count];
		for (int i = 0; i < count; i++)
		{
			int[] r = new int[4];
			getFrameRect(anim, frame, i, r, 0);
			System.arraycopy(r, 0, out, 4 * i, 4);
		}
		return out;
	}

	/**
	 * Order matters: left is moved first, then width is added to it to give right. For example, x
	 * -16 and width 32 drawn at 100 give 84 to 116, and y -32 and height 32 drawn at 200 give 168
	 * to 200.
	 */
	private static void offset(int[] rect, int x, int y)
	{
		rect[0] += x;
		rect[2] += rect[0];
		rect[1] += y;
		rect[3] += rect[1];
	}

	// ---- drawing ----

	void setPalette(int palette)
	{
		this.palette = palette;
	}

	void setBlendMode(int mode)
	{
		blendMode = mode;
	}

	static void setLayer(int layer)
	{
		TileMap.layer = layer;
	}

	/** The alpha (0 to 255) the next frames are drawn with, until it is set back to 255. */
	void setAlpha(int mode, int alpha)
	{
		// Clamps the value, so 300 becomes 255 and -5 becomes 0; mode plays no part.
		this.alpha = Math.max(0, Math.min(255, alpha));
	}

	void enableBackground(boolean on)
	{
		background = on;
	}

	void enableForeground(boolean on)
	{
		foreground = on;
	}

	/** Draws frame id frameId at (x, y): the placeholder box in this sheet's colour. */
	void paintFrame(y g, int frameId, int x, int y, int flags)
	{
		// With foreground switched off, no frame of this sheet is drawn at all.
		if (g == null || !foreground)
			return;
		int[] r = new int[4];
		getFrameRect(r, frameId, x, y, flags);
		// The read waits until a context exists; imageRead stays false until then, so a draw made
		// before the activity is set tries again later.
		if (!imageRead && file != null && com.solsatra.android.common.AppContext.getContext() != null)
		{
			imageRead = true;
			java.io.InputStream in = com.solsatra.android.common.AppContext.getResourceAsStream(file);
			// A missing asset gives a null stream, so image stays null and the coloured box is
			// used from then on.
			image = in == null ? null : android.graphics.BitmapFactory.decodeStream(in);
		}
		if (image != null)
		{
			android.graphics.Paint paint = new android.graphics.Paint();
			paint.setAlpha(alpha);
			g.canvas.drawBitmap(image, null, new android.graphics.Rect(r[0], r[1], r[2], r[3]), paint);
			return;
		}
		// Puts alpha in the top byte; alpha 128 with colour 0x3366CC gives 0x803366CC.
		g.setARGBColor(alpha << 24 | color);
		// Corners are turned back into width and height, so 116 - 84 = 32.
		g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
	}

	void paintFrame(y g, int frameId, int module, int x, int y, int flags)
	{
		paintFrame(g, frameId, x, y, flags);
	}

	void paintAnimFrame(y g, int anim, int frame, int x, int y, int flags)
	{
		paintFrame(g, getAnimFrame(anim, frame), x, y, flags);
	}

	void drawFrame(y g, int anim, int frame, int x, int y, int flags)
	{
		paintAnimFrame(g, anim, frame, x, y, flags);
	}

	// ---- font ----

	/** Draws s at (x, y) with the anchor bits of y.drawString. */
	void drawString(y g, String s, int x, int y, int anchor)
	{
		if (g == null || s == null)
			return;
		// Text is always white, whatever colour was set before the call.
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Splits s into lines of at most width pixels (8 a character): element 0 is the number of
	 * lines, element i the end of line i in s.
	 */
	short[] wrapText(String s, int width, int height)
	{
		// Characters per line, never less than 1: width 100 gives 12, and width 5 gives 1.
		int per = Math.max(1, width / 8);
		java.util.ArrayList<Integer> ends = new java.util.ArrayList<Integer>();
		int start = 0;
		while (start < s.length())
		{
			int end = Math.min(s.length(), start + per);
			// lastIndexOf searches back from end itself, so a space just past the limit still
			// breaks there. The break moves only if the text goes on and the space lies after
			// start; otherwise the line is cut hard at per characters.
			int space = s.lastIndexOf(' ', end);
			if (end < s.length() && space > start)
				end = space;
			ends.add(end);
			start = end;
			// Spaces after a break are skipped so that the next line does not start with them. For
			// "aa bb cc" at width 40 (5 characters), the result is {2, 5, 8}.
			while (start < s.length() && s.charAt(start) == ' ')
				start++;
		}
		// An empty string gives {0}. Line ends are stored as short, so they hold only for strings
		// of up to 32767 characters.
		short[] lines = new short[ends.size() + 1];
		lines[0] = (short) ends.size();
		for (int i = 0; i < ends.size(); i++)
			lines[i + 1] = (short) (int) ends.get(i);
		return lines;
	}

	short[] wrapText(String s, int width)
	{
		return wrapText(s, width, 0);
	}

	/** drawWrappedString's lines are getLineHeight() + getLineSpacing() = 18 pixels apart. */
	int getLineHeight()
	{
		return 16;
	}

	int getLineSpacing()
	{
		return 2;
	}

	/** Draws count lines of s from line first, as wrapText split them, one under another. */
	void drawWrappedString(y g, String s, short[] lines, int x, int y, int first, short count, int anchor)
	{
		// Stopping at lines[0] keeps a count that runs past the last line from reading beyond the
		// array.
		for (int i = first; i < first + count && i < lines[0]; i++)
		{
			int from = i == 0 ? 0 : lines[i];
			drawString(g, s.substring(from, lines[i + 1]).trim(), x, y + (i - first) * 18, anchor);
		}
	}
}
