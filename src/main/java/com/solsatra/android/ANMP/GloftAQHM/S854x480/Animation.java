/*
 * Each instance keeps an animation id, a frame index and the milliseconds spent in that frame.
 * advance moves these forward using the sheet's frame durations, and draw paints the current frame
 * on GLLib.graphics. Many methods are aliases of setAnim, isFinished, anim and sheet. The static
 * part offsets the layers by GameWorld's view on an 854 by 480 pixel screen and draws only the
 * tiles in sight, as coloured boxes.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import a.a.b.y;

/**
 * The animation player: plays one animation of a sprite sheet at a screen position, for a number
 * of loops (-1 = for ever), as its owner advances it by the frame time. Its static part draws the
 * level's tile layers (tiles of TILE pixels) under the camera.
 */
class Animation
{
	static final int TILE = 36;

	TileMap sheet;
	/**
	 * -1 means no animation is set; draw, advance and getAttachPoint do nothing for it.
	 */
	private int anim = -1;
	private int frame;
	private int tick;
	private int loops;
	private boolean done;
	int x;
	int y;
	/** Flip bits: 1 = mirrored in x, 2 = in y. */
	public int flags;
	/** The draw layer the actor set for this frame. */
	public int drawFlags;
	public int layer;
	public int transform;
	private int palette;
	private int phase;
	private int variant;
	private int scale = GLLib.fixedOne;

	Animation(TileMap sheet, int x, int y)
	{
		this.sheet = sheet;
		this.x = x;
		this.y = y;
	}

	/** Starts animation anim from its first frame, to play loops times (-1 = for ever). */
	void setAnim(int anim, int loops)
	{
		this.anim = anim;
		this.loops = loops;
		// Progress resets even when the same animation is set again.
		frame = 0;
		tick = 0;
		done = false;
	}

	void setAnim(int anim)
	{
		setAnim(anim, -1);
	}

	void setAnimation(int anim, int loops)
	{
		setAnim(anim, loops);
	}

	void play(int anim, int loops)
	{
		setAnim(anim, loops);
	}

	void playAnim(int anim, int loops)
	{
		setAnim(anim, loops);
	}

	/** True when no animation is set or the set one has played all its loops. */
	boolean isFinished()
	{
		return anim < 0 || done;
	}

	boolean isDone()
	{
		return isFinished();
	}

	boolean isAnimDone()
	{
		return isFinished();
	}

	boolean isSpriteDone()
	{
		return isFinished();
	}

	int getAnim()
	{
		return anim;
	}

	int getAnimId()
	{
		return anim;
	}

	int getAnimation()
	{
		return anim;
	}

	int getCurrentAnim()
	{
		return anim;
	}

	int getFrame()
	{
		return frame;
	}

	void setFrame(int frame)
	{
		this.frame = frame;
		// tick is reset so that the chosen frame gets its full duration.
		tick = 0;
	}

	/** The sheet's frame id of the frame showing. */
	int getFrameId()
	{
		return sheet.getAnimFrame(anim, frame);
	}

	int getFrameCount()
	{
		return sheet.getFrameCount(anim);
	}

	/** Milliseconds the current frame has shown so far. */
	int getFrameTime()
	{
		return tick;
	}

	TileMap getTileMap()
	{
		return sheet;
	}

	TileMap getSheet()
	{
		return sheet;
	}

	TileMap getSprite()
	{
		return sheet;
	}

	TileMap getSpriteData()
	{
		return sheet;
	}

	TileMap getFrameData()
	{
		return sheet;
	}

	/** The point (pixels from the position) where another sprite is attached: the top of the frame. */
	int[] getAttachPoint(Object part, int index, int frameOffset)
	{
		if (sheet == null || anim < 0)
			return null;
		int id = getFrameId();
		return new int[] {0, sheet.getFrameY(id)};
	}

	void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	void setPalette(int palette)
	{
		this.palette = palette;
	}

	void setPhase(int phase)
	{
		this.phase = phase;
	}

	void setVariant(int variant)
	{
		this.variant = variant;
	}

	void setScale(int scale)
	{
		this.scale = scale;
	}

	/** Draws the current frame at the position on GLLib.graphics. */
	void draw()
	{
		if (sheet == null || anim < 0)
			return;
		// The palette is set on the sheet right before each paint, because the sheet may serve
		// other players with other palettes.
		sheet.setPalette(palette);
		sheet.paintAnimFrame(GLLib.graphics, anim, frame, x, y, flags);
	}

	/** Plays on by time milliseconds: the frames move on, and the last loop ends on its last frame. */
	void advance(int time)
	{
		if (sheet == null || anim < 0 || done)
			return;
		tick += time;
		// One call can cross several frames. With 3 frames of 100 ms, loops 1 and advance(250),
		// the frame goes 0 to 1 to 2 with tick 50. Then advance(60) makes tick 110, frame 3
		// reaches the count, loops drops to 0, and the animation ends on frame 2 with done set.
		while (!done && tick >= sheet.getFrameDuration(anim, frame))
		{
			tick -= sheet.getFrameDuration(anim, frame);
			if (++frame < sheet.getFrameCount(anim))
				continue;
			// A negative loops wraps for ever, and loops 2 plays the animation twice. loops 0 or 1
			// both stop after one pass.
			if (loops < 0 || --loops > 0)
				frame = 0;
			else
			{
				frame--;
				done = true;
			}
		}
	}

	void update()
	{
		draw();
	}

	void paint()
	{
		draw();
	}

	// ---- tile layers ----

	/** The view (pixels) the layers are seen through; all layers follow the game's view. */
	static int getCameraX(int layer)
	{
		return GameWorld.viewX();
	}

	static int getCameraY(int layer)
	{
		return GameWorld.viewY();
	}

	static int getScrollX(int layer)
	{
		return getCameraX(layer);
	}

	static int getScrollY(int layer)
	{
		return getCameraY(layer);
	}

	/** Width and height of a layer in tiles. */
	static int getLayerWidth(int layer)
	{
		return GameWorld.mapWidth;
	}

	static int getLayerHeight(int layer)
	{
		return GameWorld.mapHeight;
	}

	/** Draws tile (tx, ty) of a layer at screen (px, py): a box coloured by the tile's type. */
	static void drawTile(y g, int layer, int tx, int ty, int px, int py)
	{
		int type = GameWorld.tileAt(tx, ty);
		if (g == null || type == 0)
			return;
		// The hue is (type × 67 + layer × 20) mod 360, with saturation 0.4 and value 0.5; for
		// example type 1 on layer 0 gives hue 67. The mask drops alpha because setColor makes the
		// colour opaque again.
		g.setColor(android.graphics.Color.HSVToColor(new float[] {(type * 67 + layer * 20) % 360, 0.4f, 0.5f}) & 0xFFFFFF);
		g.fillRect(px, py, TILE, TILE);
	}

	/** Draws the tiles of a layer that the camera sees. */
	static void drawLayer(y g, int layer)
	{
		int cx = getCameraX(layer), cy = getCameraY(layer);
		// Drawing starts at the tile under the camera's top-left corner and stops past 480 or 854
		// pixels. For example, cx 100 gives a first tx of 2, drawn at 72 − 100 = −28, partly off
		// screen. For a negative camera position, max clamps the start to tile 0.
		for (int ty = Math.max(0, cy / TILE); ty < getLayerHeight(layer) && ty * TILE < cy + 480; ty++)
			for (int tx = Math.max(0, cx / TILE); tx < getLayerWidth(layer) && tx * TILE < cx + 854; tx++)
				drawTile(g, layer, tx, ty, tx * TILE - cx, ty * TILE - cy);
	}

	/** Draws frame frame of a sheet at world pixel (x, y), flipped by mode, on the front or back layer. */
	static void drawFrame(int layer, TileMap sheet, int frame, int x, int y, int mode, boolean front)
	{
		if (sheet != null)
			sheet.paintFrame(GLLib.graphics, frame, x - getCameraX(layer), y - getCameraY(layer), mode);
	}
}
