package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import platform.ui.draw.Graphics;

class Actor
{
	public static int bonusValue;
	public static Point[] sceneObjects = new Point[1000];
	public static int effectCount = 0;

	private static int arcMidX;
	private static int arcPeakY;
	private static int dstXIndex;
	private static int dstYIndex;

	private static int minY;
	private static int minX;
	private static int gridRows;
	private static int midYIndex;
	
	private static int cursorX;
	private static int cursorY;
	
	private static int lastMatrixRow;
	
	private static final int MAX_TARGETS = 500;
	private static int activeCount = 0;
	private static short[] activeIndices = null;
	private static int pendingCount = 0;
	private static final int TILE_SIZE = 36;
	
	int state;
	int nextState;
	int kind;
	int posX;
	int posY;
	int velX;
	int velY;
	int[] params;
	int[] hitBox;
	int[] hitBox2;
	int[] anchor;
	private int animPhase;
	boolean dirty;
	Animation sprite;
	Animation altSprite;
	Animation shadowSprite;
	Animation bodySprite;
	int[] bounds = new int[4];
	
	static
	{
		activeIndices = new short[MAX_TARGETS];
	}
	
	public static void drawScore(Graphics g, int score)
	{
		// Nothing is drawn for a zero or negative score.
		if (score > 0)
		{
			GameWorld.fonts[4].setPalette(0);
			String textBuf = formatTime(score, false);
				
			GLLib.am(2130706432);
			GLLib.l(g, 312, 428, 220, 35);		
			
			GameWorld.fonts[4].setPalette(4);
			if (GameWorld.player != null && GameWorld.player.isPoweredUp())
			{
				GameWorld.fonts[4].drawString(g, textBuf, 137, 95, 20);
			}
			else
			{
				GameWorld.fonts[4].drawString(g, textBuf, 337, 427, 20);
			}
		}
	}
	
	private static void setCounter(Actor a, int value)
	{		
		// Values are stored only in these three modes, and a null actor is ignored.
		if (GameWorld.isTrainingMode() || GameWorld.isSurvivalMode() || GameWorld.isChallengeMode())
		{
			if (a != null)
				switch (a.kind)
				{
				// Kinds 1 and 41 keep this counter in params[32], while kind 22 keeps it in
				// params[17].
				case 1:
					a.params[32] = value;
					break;
				case 22:
					a.params[17] = value;
					break;
				case 41:
					a.params[32] = value;
					break;
				default:
					break;
				}
		}
	}
	
	private boolean hasClearLine(int tx, int ty, int dstX, int dstY, int anim)
	{
		// Bresenham-like line check using fixed-point coords (8 frac bits)
		int tx0 = (tx >> 8) / TILE_SIZE;
		int tx1 = (dstX >> 8) / TILE_SIZE;
		int ty0 = (ty >> 8) / TILE_SIZE;
		int ty1 = (dstY >> 8) / TILE_SIZE;

		int dx = tx1 - tx0;
		int dy = ty1 - ty0;
		int stepX = 1;
		int stepY = 1;
		int ax;
		
		if (dx < 0)
		{
			ax = -dx;
			stepX = -1;
		}
		else
		{
			ax = dx;
		}
		
		int ay;
		if (dy < 0)
		{
			ay = -dy;
			stepY = -1;
		}
		else
		{
			ay = dy;
		}

		if (ax > ay)
		{
			// The error term starts at half the major axis, so the minor-axis step happens near
			// the middle of each run.
			int err = ax >> 1;
			// Tiles are tested from the start tile up to the end tile, but the end tile itself is
			// never tested. When start and end share a tile, nothing is tested at all.
			while (tx0 != tx1)
			{
				if (tryInteract(anim, tx0, ty0))
				{
					return true;
				}
				// With anim 2 or more, only the start tile is ever checked before giving up.
				if (anim >= 2)
				{
					return false;
				}
				tx0 += stepX;
				err += ay;
				if (err > ax)
				{
					ty0 += stepY;
					err -= ax;
				}
			}
		}
		else
		{
			int err = ay >> 1;
			while (ty0 != ty1)
			{
				if (tryInteract(anim, tx0, ty0))
				{
					return true;
				}
				if (anim >= 2)
				{
					return false;
				}
				ty0 += stepY;
				err += ax;
				if (err > ay)
				{
					tx0 += stepX;
					err -= ay;
				}
			}
		}
		return false;
	}
	
	private static boolean isBlockingActor(Actor a)
	{
		// A null actor counts as blocking.
		if (a == null)
		{
			return true;
		}
		
		// Kinds 27 and 22 need a sprite. Without one they fall through and end up non-blocking.
		if (a.kind == 27 && a.sprite != null)
		{
			// Kind 27 blocks only once it is inactive and its animation has finished.
			if (isInactive(a) && a.sprite.isFinished())
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 22 && a.sprite != null)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 1)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 41)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 12)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 14)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 39)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	public static boolean sharesFlag(Actor a, Actor b)
	{
		int bit = 10;
		// 1 << 10 is 1024. Each test requires both actors to match.
		boolean aBit = a.hasFlag(1 << bit) && b.hasFlag(1 << bit);
		boolean aBit256 = a.hasFlag(512) && b.hasFlag(512);
		boolean aGrounded = a.isGrounded() && b.isGrounded();

		return aBit || aBit256 || aGrounded;
	}
	
	private void pushState(int stateId)
	{
		// Push new state, saving current as previous
		nextState = state;
		state = stateId;
	}
	
	private void onStateChange(int newState)
	{
		switch(newState)
		{
		case 1:
			GameWorld.playSound(27);
			stepTo(0, 1);
			if (isSlotTwo() && getSpriteAnim() == 1)
			{
				posY += 150 * 256;
			}
			break;
		case 2:
			stepTo(2, 1);
			break;
		case 3:
			stepTo(4, 1);
			break;
		case 4:
			if (posX > GameWorld.player.posX)
			{
				setHighlighted(true);
			}
			else
			{
				setHighlighted(false);
			}
			startAnim(8, 1);
			break;
		case 5:
			startAnim(7, -1);
			break;
		case 6:
			startAnim(7, -1);
			break;
		case 8:
			GameWorld.playSound(27);
			startAnim(6, 1);
			break;
		case 9:
			startAnim(19, -1);
			break;
		case 10:
			startAnim(10, 1);
			break;
		case 11:
			startAnim(11, 1);
			break;
		case 12:
			startAnim(19, -1);
			break;
		case 13:
			startAnim(25, 1);
			break;
		default:
			break;
		}
		nextState = state;
		state = newState;
	}
	
	private void damageNearby(int damage)
	{
		updateRects(0);
		if (GameWorld.isRectEmpty(hitBox2))
		{
			return;
		}

		for (int l = 0; l < GameWorld.actorCount; l++)
		{
			Actor target = GameWorld.actors[l];

			// params[4] bit 0x10 allows hitting kinds 1, 22 and 41, and bit 8 allows hitting kind
			// 0. All other kinds are skipped.
			boolean canInteract = false;
			if (target.kind == 1 || target.kind == 22 || target.kind == 41)
			{
				canInteract = (params[4] & 0x10) != 0;
			}
			else if (target.kind == 0)
			{
				canInteract = (params[4] & 8) != 0;
			}
			if (!canInteract)
			{
				continue;
			}

			// The target's hitBox is refreshed first, so the overlap test uses its current rect.
			target.updateRects(1);
			if (GameWorld.rectsOverlap(hitBox2, target.hitBox))
			{
				startAction(target, params[8], damage, 0, 0, -1);
			}
		}
	}
	
	private void handleState(int newState)
	{
		// Unlike the other state handlers, this one updates state before the switch, so startAnim
		// and the sound checks see the new state.
		nextState = state;
		state = newState;
		switch (newState)
		{
		case 0:
			startAnim(params[1], -1);
			break;
		case 1:
			startAnim(params[2], 1);
			if (getSprite() == GameWorld.tileMaps[6])
			{
				if (getSpriteAnim() == 19 || getSpriteAnim() == 22 || getSpriteAnim() == 25 || getSpriteAnim() == 36 || getSpriteAnim() == 44 || getSpriteAnim() == 47)
				{
					GameWorld.playSound(29);
				}
			}
			else if (getSprite() == GameWorld.tileMaps[33])
			{
				if (getSpriteAnim() == 9)
				{
					GameWorld.playSound(30);
				}
				if (getSpriteAnim() == 13 || getSpriteAnim() == 18)
				{
					GameWorld.playSound(29);
				}
			}
			break;
		case 2:
			startAnim(params[3], 1);
			break;
		default:
			break;
		}
	}
	
	public static boolean isMoveKind(int actorType)
	{
		// 0x1,0x16,0x29
		switch (actorType)
		{
		case 1:
		case 22:
		case 41:
			return true;
		default:
			return false;
		}
	}

	private static boolean canSpawnKind(int actorType)
	{
		if (GameWorld.player.isKnockedDown() || GameWorld.player.isStunned() || GameWorld.player.isRespawning())
		{
			return false;
		}
		// 0x1,0x29
		switch (actorType)
		{
		case 1:
		case 41:
			return true;
		default:
			return false;
		}
	}
	
	private void setStat7(int value)
	{
		params[7] = value;
	}
	
	private boolean tryMoveDir(int dir)
	{
		int dx;
		int dy;
		int nx;
		// Only one turn is wrapped, so -1 becomes 7 and 8 becomes 0. Values still outside 0 to 7
		// fall into the default diagonal.
		if (dir < 0)
		{
			dir += 8;
		}
		else if (dir > 7)
		{
			dir -= 8;
		}
		// The direction held in params[37] is never taken.
		if (dir == params[37])
		{
			return false;
		}
		switch (dir)
		{
		default:
			dx = 1;
			dy = 1;
			break;
		case 0:
			dx = -1;
			dy = 0;
			break;
		case 1:
			dx = 1;
			dy = -1;
			break;
		case 2:
			dx = 1;
			dy = 0;
			break;
		case 3:
			dx = 1;
			dy = 1;
			break;
		case 4:
			dx = 0;
			dy = 1;
			break;
		case 5:
			dx = -1;
			dy = 1;
			break;
		case 6:
			dx = -1;
			dy = 0;
			break;
		case 7:
			dx = -1;
			dy = -1;
			break;
		}
		nx = getMoveSpeed();
		// Velocity is set only when isTileBlocked returns true. Otherwise velX and velY are left
		// unchanged.
		if (isTileBlocked(posX + dx * nx, posY + dy * nx))
		{
			velX = dx * nx;
			velY = dy * nx;
			return true;
		}
		return false;
	}
	
	private void stepTo(int dir, int flip)
	{

		if (isSlotTwo())
		{
			// Only params[1] values 1, 3, 5 and 7 start an animation here. Other values leave the
			// current one running.
			switch (params[1])
			{
			case 1:
				startAnim(dir, 1);
				setHighlighted(false);
				break;
			case 3:
				startAnim(dir + 1, 1);
				setHighlighted(false);
				break;
			case 5:
				startAnim(dir + 1, 1);
				setHighlighted(true);
				break;
			case 7:
				startAnim(dir, 1);
				setHighlighted(true);
				break;
			default:
				break;
			}
		}
		else if (params[1] == 4 || (params[1] == 6 && params[6] > 0) || (params[1] == 2 && params[6] > 0))
		{
			startAnim(dir + 1, 1);
		}
		else
		{
			startAnim(dir, 1);
		}
	}
	
	private static boolean isNotTwo(int a)
	{
		return a != 2;
	}
	
	private int clampTileY(int dir)
	{
		// Tile-local Y clamp
		int tileY;
		switch (dir)
		{
		case 0:
			// 21504 is 84 px in fixed point. For posY = 200 * 256, (200 - 84) / 36 = 3, and the
			// result is (4 * 36 + 28) << 8 = 172 << 8. Java division truncates toward zero, so a
			// negative intermediate rounds toward zero, not down.
			tileY = (posY - 21504) >> 8;
			tileY /= 36;
			return ((tileY + 1) * 36 + 28) << 8;
		case 4:
			// For posY = 200 * 256, (200 + 84) / 36 = 7, and the result is (7 * 36 - 28) << 8 =
			// 224 << 8.
			tileY = (posY + 21504) >> 8;
			tileY /= 36;
			return (tileY * 36 - 28) << 8;
		// Any direction other than 0 or 4 returns 0, not a clamped value.
		default:
			return 0;
		}
	}

	private int clampTileX(int dir)
	{
		// Tile-local X clamp
		int tileX;
		switch (dir)
		{
		case 2:
			// 29184 is 114 px. For posX = 100 * 256, (100 + 114) / 36 = 5, and the result is (5 *
			// 36 - 38) << 8 = 142 << 8.
			tileX = (posX + 29184) >> 8;
			tileX /= 36;
			return (tileX * 36 - 38) << 8;
		case 6:
			tileX = (posX - 29184) >> 8;
			tileX /= 36;
			return ((tileX + 1) * 36 + 38) << 8;
		default:
			return 0;
		}
	}
	
	private void onRandomState(int newState)
	{
		switch (newState)
		{
		case 1:
		{
			int roll = GameWorld.randomInt(0, 99);
			if (roll < 60)
			{
				startAnim(GameWorld.randomInt(0, 4) + 6, -1);
			}
			else if (roll < 80)
			{
				startAnim(GameWorld.randomInt(5, 7) + 6, -1);
			}
			else if (roll < 90)
			{
				startAnim(14, -1);
			}
			else
			{
				startAnim(GameWorld.randomInt(9, 11) + 6, -1);
			}
			// Flag 0x20000 is added only for a grounded actor whose params[7] is -1.
			if (isGrounded() && params[7] == -1)
			{
				addFlags(0x20000);
				dirty = true;
			}
			break;
		}
		case 2:
			startAnim(params[0] + GameWorld.randomInt(0, 1), 1);
			break;
		default:
			break;
		}
		nextState = state;
		state = newState;
	}
	 
	// Start and end positions of the move, plus the midpoint and apex of the arc between them
	private void computeTargetSpan(int direction)
	{
		minX = 0;
		minY = totalCost();
		dstXIndex = posX;
		dstYIndex = posY;
		int mode = params[2];
		int col = (GLLib.T(posX)) / TILE_SIZE;
		int row = (GLLib.T(posY)) / TILE_SIZE;
		int tile;
		
		if (direction == 6)
		{
			if (mode == 0)
			{
				// This scan stops only on tile 12, so the column above the actor must contain one.
				do
				{
					row--;
					tile = GameWorld.getTile(col, row);
				}
				while (tile != 12);
			}
			else if (mode == 2 || mode == 6)
			{
				col += cursorX;
				row += cursorY;
			}
			if (mode == 0)
			{
				gridRows = posX;
			}
			else if (mode == 2 || mode == 6)
			{
				gridRows = TILE_SIZE * col + TILE_SIZE / 2;
				gridRows = (GLLib.S(gridRows));
			}
			midYIndex = TILE_SIZE * row + TILE_SIZE / 2;
			midYIndex = (GLLib.S(midYIndex));
		}
		else if (direction == 7)
		{
			if (mode == 4)
			{
				if (cursorY != 0)
				{
					row += cursorY;
				}
				else
				{
					// This scan stops only on tile 1, so the column below must contain one.
					do
					{
						row++;
						tile = GameWorld.getTile(col, row);
					}
					while (tile != 1);
				}
			}
			else if (mode == 2 || mode == 6)
			{
				col += cursorX;
				row += cursorY;
			}
			if (mode == 4)
			{
				gridRows = posX;
			}
			else if (mode == 2 || mode == 6)
			{
				gridRows = TILE_SIZE * col + TILE_SIZE / 2;
				gridRows = (GLLib.S(gridRows));
			}
			midYIndex = TILE_SIZE * row + TILE_SIZE / 2;
			midYIndex = (GLLib.S(midYIndex));
		}
		else if (direction == 8)
		{
			// The loop only exits through the tile checks. The actor must be grounded, or have
			// flag 512, and reach a matching tile, or it never ends.
			while (true)
			{
				if (mode == 0)
				{
					row--;
				}
				else if (mode == 4)
				{
					row++;
				}
				else if (mode == 6)
				{
					col--;
				}
				else if (mode == 2)
				{
					col++;
				}
				tile = GameWorld.getTile(col, row);
				if (isGrounded() && (tile == 1 || tile == 13))
				{
					break;
				}
				if (!hasFlag(512))
				{
					continue;
				}
				if (tile == 12 || tile == 13)
				{
					break;
				}
			}
			if (mode == 0 || mode == 4)
			{
				gridRows = posX;
				midYIndex = TILE_SIZE * row + TILE_SIZE / 2;
				midYIndex = (GLLib.S(midYIndex));
			}
			else if (mode == 6 || mode == 2)
			{
				gridRows = TILE_SIZE * col + TILE_SIZE / 2;
				gridRows = (GLLib.S(gridRows));
				midYIndex = posY;
			}
		}
		// This is the horizontal midpoint between the actor's start X and the target X.
		arcMidX = (dstXIndex + gridRows) / 2;
		// The peak sits 72 px (18432) above whichever end is higher on screen, meaning the smaller
		// Y.
		arcPeakY = (dstYIndex < midYIndex ? dstYIndex : midYIndex) - 18432;
		
	}
	
	private void onMatrixState(int newState)
	{
		switch (newState)
		{
		case 1:
			// This records pendingCount on entering state 1.
			lastMatrixRow = pendingCount;
			break;
		default:
			break;
		}
		nextState = state;
		state = newState;
	}
	
	private void drawHitBox(int type)
	{
		// An existing hitBox is used as is and is not refreshed.
		if (hitBox == null)
		{
			updateRects(1);
		}
		if (type == 3)
		{
			if (hasFlag(512))
			{
				GameWorld.setTiles(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 12);
			}
			else
			{
				GameWorld.setTiles(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 1);
			}
		}
		else
		{
			GameWorld.setTiles(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 2);
		}
	}
	
	private void setStateOnly(int stateId)
	{
		// Advance state without animation update
		nextState = state;
		state = stateId;
	}
	
	private static Actor createBarrier(int x, int y)
	{
		short[] params = new short[16];
		
		params[0] = 41;
		params[1] = -1;
		params[2] = (short)GLLib.T(x);
		params[3] = (short)GLLib.T(y);
		params[4] = 0;
		params[5] = 0;
		params[6] = 20;
		params[7] = 400;
		// Slot 15 is never set and keeps Java's default of 0.
		params[11] = -1;
		params[8] = 0;
		params[12] = 0;
		params[9] = 0;
		params[10] = -1;
		params[13] = -1;
		params[14] = -1;
		return (Actor.create(41, params));
	}
	
	private void setStat1(int value)
	{
		int v = value;
		// Negative values are clamped to 0.
		if (v < 0)
		{
			v = 0;
		}
		params[1] = v;
	}
	
	private int midpointOf(int type)
	{
		switch (type)
		{
		case 0:
			return midpoint(hitBox2);
		case 1:
			return midpoint(hitBox);
		case 2:
			return midpoint(anchor);
		case 3:
			return midpoint(bounds);
		default:
			return midpoint(bounds);
		}
	}
	
	private int slotCenter(int index)
	{
		switch (index)
		{
		case 0:
			return centerOf(hitBox2);
		case 1:
			return centerOf(hitBox);
		case 2:
			return centerOf(anchor);
		case 3:
			return centerOf(bounds);
		default:
			return centerOf(bounds);
		}
	}
	
	private boolean hasPathTo(int type)
	{
		switch (type)
		{
		case 0:
			updateRects(0);
			if (GameWorld.isRectEmpty(hitBox2))
			{
				return false;
			}
			return GameWorld.rectsOverlap(hitBox2, GameWorld.viewRect);
		case 1:
			updateRects(1);
			if (GameWorld.isRectEmpty(hitBox))
			{
				return false;
			}
			return GameWorld.rectsOverlap(hitBox, GameWorld.viewRect);
		case 3:
			// Unlike the other cases, an empty bounds rect is not rejected here.
			updateRects(3);
			return GameWorld.rectsOverlap(bounds, GameWorld.viewRect);
		default:
			return false;
		}
	}
	
	public static int dirFromAngle(int angle)
	{
		int dir = -1;
		if (angle >= 176 && angle <= 208)
		{
			dir = 0;
		}
		else if (angle >= 208 && angle <= 240)
		{
			dir = 1;
		}
		else if (angle >= 240 || (angle >= 0 && angle <= 16))
		{
			dir = 2;
		}
		else if (angle >= 16 && angle <= 48)
		{
			dir = 3;
		}
		else if (angle >= 48 && angle <= 80)
		{
			dir = 4;
		}
		else if (angle >= 80 && angle <= 112)
		{
			dir = 5;
		}
		else if (angle >= 112 && angle <= 144)
		{
			dir = 6;
		}
		else if (angle >= 144 && angle <= 176)
		{
			dir = 7;
		}
		return dir;
	}
	
	/**
	 * Direction 2 and any unknown direction both return 0.
	 */
	public static int angleForDir(int dir)
	{
		switch (dir)
		{
		case 0:
			return 192;
		case 1:
			return 224;
		case 3:
			return 32;
		case 4:
			return 64;
		case 5:
			return 96;
		case 6:
			return 128;
		case 7:
			return 160;
		default:
			break;
		}
		return 0;
	}
	
	public static void pushActive(int index)
	{
		// There is no bounds check. activeCount must stay below MAX_TARGETS (500), or the store
		// throws ArrayIndexOutOfBoundsException.
		activeIndices[activeCount++] = (short) index;
	}
	
	static int actionCost(int actionType)
	{
		// The default of 100 survives only for action types 7 to 10. Every unlisted type returns
		// 0.
		int cost = 100;
		switch (actionType)
		{
		case 0:
		case 1:
			int slot = GameWorld.player.getPowerLevel();
			cost = GameWorld.player.getPowerFor(slot);
			if (Clock.isBoostActive())
			{
				// Multiplying before dividing keeps precision. For example, cost 200 with
				// boostPercent 50 gives 200 * 150 / 100 = 300, and doubling below makes 600.
				cost = cost * (100 + Clock.boostPercent) / 100;
			}
			if ((GameWorld.getLevelGroup(GameWorld.currentLevel) == 0 && (GameWorld.isStoryMode() || GameWorld.isTrainingMode() || GameWorld.isTrainingMode()))
					|| (GameWorld.getLevelGroup(GameWorld.currentLevel) == 1 && (GameWorld.isBossRushMode() || GameWorld.isTimeTrialMode())))
			{
				cost <<= 1;
			}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			break;
		case 13:
			cost = 20;
			break;
		case 14:
			if (GameWorld.player.isPoweredUp())
			{
				cost = 8;
			}
			else
			{
				cost = 5;
			}
			break;
		case 16:
			cost = 30;
			break;
		case 20:
			cost = 5;
			break;
		case 21:
			cost = 0;
			break;
		case 22:
			cost = 30;
			break;
		case 23:
			cost = 50;
			break;
		case 25:
			cost = 9999;
			break;
		case 29:
			cost = 40;
			break;
		default:
			cost = 0;
			break;
		}
		return cost;
	}

	static boolean isTwoOr13Or23(int a)
	{
		return a == 2 || a == 13 || a == 23;
	}
	
	static int frameX(int x)
	{
		return (x >> 8) - Animation.getCameraX(0);
	}

	static int frameY(int y)
	{
		return (y >> 8) - Animation.getCameraY(0);
	}
	
	private void spawnEffects(int effectType)
	{
		TileMap hudMap = GameWorld.tileMaps[3];
		if (effectType == 0)
		{
			int anim = GameWorld.randomInt(0, 3);
			altSprite = ensureSprite(hudMap, altSprite, anim, 1);
		}
		else if (effectType == 1)
		{
			TileMap sprMap = GameWorld.tileMaps[22];
			bodySprite = ensureSprite(sprMap, bodySprite, 0, 1);
		}
		else if (effectType == 2)
		{
			shadowSprite = ensureSprite(hudMap, shadowSprite, 9, 1);
		}
		else if (effectType == 3)
		{
			GameWorld.playSound(42);
			TileMap specMap = GameWorld.tileMaps[53];
			int anim = GameWorld.randomInt(15, 20);
			altSprite = ensureSprite(specMap, altSprite, anim, 1);
		}
		else if (effectType == 4)
		{
			TileMap bombMap = GameWorld.tileMaps[30];
			bodySprite = ensureSprite(bombMap, bodySprite, 0, 1);
		}
	}
	
	public static int findSceneIndex(int id)
	{
		// Negative ids return -1 without scanning. Only the first effectCount slots are searched,
		// nulls are skipped, and the first match wins.
		if (id >= 0)
		{
			for (int i = 0; i < effectCount; i++)
			{
				if (sceneObjects[i] != null && sceneObjects[i].id == id)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	static boolean isSlotFour(int a)
	{
		return a == 4 || a == 18;
	}
	
	static boolean isSlotFive(int a)
	{
		return a == 5 || a == 19;
	}
	
	static boolean isSlotSix(int a)
	{
		return a == 6 || a == 20;
	}
	
	static boolean isSlotSeven(int a)
	{
		return a == 7 || a == 21;
	}
	
	public static void addBonus(int amount)
	{
		// The bonus counts only in score attack or arcade mode. It adds to both bonusValue and the
		// world score.
		if (GameWorld.isScoreAttackMode() || GameWorld.isArcadeMode())
		{
			bonusValue += amount;
			GameWorld.addScore(amount);
		}
	}
	
	private static int iconFor(int zone)
	{
		switch (zone)
		{
		case 39:
			return 218;
		case 16:
			return 213;
		case 43:
			return 219;
		case 20:
			return 214;
		case 0:
			return 209;
		case 24:
			return 215;
		case 8:
			return 211;
		case 4:
			return 210;
		case 28:
			return 216;
		case 32:
			return 217;
		case 12:
			return 212;
		default:
			break;
		}
		return -1;
	}
	
	private void onAction(int targetDir)
	{
		int dir = params[4];
		
		switch (targetDir)
		{
		case 1:
			moveToFrame(0, -1, dir, 0);
			break;
		case 2:
			moveToFrame(5, -1, dir, 0);
			break;
		case 3:
			moveToFrame(15, 1, dir, 0);
			break;
		case 4:
			moveToFrame(0, -1, dir, 0);
			break;
		case 5:
			moveToFrame(45, 1, dir, 0);
			break;
		case 6:
			moveToFrame(10, 1, dir, 0);
			break;
		case 7:
		case 15:
			moveToFrame(50, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 8:
			params[18] = 80;
			moveToFrame(40, -1, dir, 0);
			break;
		case 9:
			moveToFrame(5, -1, dir, 0);
			break;
		case 10:
			params[14] = Clock.getTime();
			addFlags(1 << 29);
			stopMoving();
			animPhase = 2;
			break;
		case 11:
			moveToFrame(5, -1, dir, 0);
			break;
		case 12:
			moveToFrame(5, -1, dir, 0);
			break;
		case 13:
			moveToFrame(60, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 14:
			params[18] = 80;
			moveToFrame(65, -1, dir, 0);
			break;
		case 16:
			moveToFrame(75, -1, dir, 0);
			break;
		case 17:
			moveToFrame(80, -1, dir, 0);
			break;
		case 18:
			moveToFrame(85, 1, dir, 0);
			break;
		case 19:
			moveToFrame(75, -1, dir, 0);
			break;
		case 20:
			moveToFrame(90, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 21:
			params[18] = 80;
			moveToFrame(95, -1, dir, 0);
			break;
		case 22:
			moveToFrame(80, -1, dir, 0);
			break;
		case 23:
			moveToFrame(80, -1, dir, 0);
			break;
		case 24:
			moveToFrame(80, -1, dir, 0);
			break;
		case 25:
		{
			int anim = sprite.getCurrentAnim();
			if (dir >= 5)
			{
				// For dir 5 to 7 the anim moves back by 8 - dir, so dir 6 gives anim - 2.
				// Otherwise it moves back by dir.
				anim += dir - 8;
			}
			else
			{
				anim -= dir;
			}
			// This stores the opposite direction, so 6 becomes 2. moveToFrame still receives the
			// old dir.
			params[4] = (dir + 4) % 8;
			moveToFrame(anim, -1, dir, 0);
			break;
		}
		case 26:
			moveToFrame(100, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 27:
			params[18] = 80;
			moveToFrame(105, -1, dir, 0);
			break;
		default:
			break;
		}
		// State changes after the switch, so calls inside the switch still see the old state.
		nextState = state;
		state = targetDir;
	}
	
	static int midpoint(int[] rect)
	{
		// Addition binds tighter than the shift, so this is (rect[0] + rect[2]) >> 1. For example,
		// [10, 20, 30, 40] gives (10 + 30) >> 1 = 20.
		return rect[0] + rect[2] >> 1;
	}
}
