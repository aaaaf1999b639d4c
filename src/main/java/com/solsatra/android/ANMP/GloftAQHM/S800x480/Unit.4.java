/*
 * Holds per-unit state for a tile-based game world with 36-pixel tiles, where positions are fixed
 * point with 8 fractional bits (hence the >> 8 shifts), plus static HUD, marker and active-index
 * tables that all units share. Instance methods move a unit between numbered states, usually by
 * copying state into nextState, storing the new state, and picking an animation through setAction
 * or tickEffect. Geometry helpers turn fixed-point positions into tile indices for line walks,
 * edge snapping and jump targets. computeTarget writes one movement arc into static fields, so
 * only one arc exists at a time. Static lookups map kinds, actions and directions to flags, costs,
 * icons and angles.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {

	/**
	 * Grows only through addDamage, and only in campaign or versus mode.
	 */
	public static int damageTimer;
	/**
	 * findMarkerIndex scans only the first markerCount slots and skips null entries.
	 */
	public static Marker[] markers = new Marker[1000];
	public static int markerCount = 0;

	private static int activeCount = 0;
	/**
	 * Stack of unit indices with room for 500 entries; pushActiveIndex writes at activeCount and
	 * then increments it.
	 */
	private static short[] activeIndices = new short[500];

	/**
	 * ptX0/ptY0 hold the start point, hoverX/hoverY the end point and dragX/dragY a raised
	 * midpoint, all set by computeTarget; being static, the latest call overwrites them for every
	 * unit.
	 */
	private static int ptX0;
	private static int ptY0;
	private static int dragX;
	private static int dragY;
	private static int hoverX;
	private static int hoverY;
	/**
	 * computeTarget resets frame to 0 and sets frameTotal to getDuration().
	 */
	private static int frame;
	private static int frameTotal;

	/**
	 * On each transition nextState receives the old value of state, so it holds the state being
	 * left.
	 */
	int state;
	int nextState;
	int kind;
	int posX, posY;
	int velX, velY;
	/**
	 * Slots are read by fixed index: params[1] via setAnimIndex, params[7] via setTargetIndex,
	 * params[4] as a direction in applyAction, params[37] compared in tryTurn.
	 */
	int[] params;
	int[] hitBox;
	int[] allyIds;
	int[] path;
	private int animState;
	boolean active;

	Sprite mainSprite;
	Sprite altSprite;
	Sprite barSprite;

	private static int cursorX;
	private static int cursorY;
	private static int cameraFlags;
	private static int tickLimit;

	/**
	 * Four-int rectangle, chosen by index 3 in getCenterX, getCenterY and hasTargetAt.
	 */
	int[] bounds = new int[4];

	Sprite effectSprite;

	public static void drawTimeBar(a.a.b.y g, int time) {
		// Nothing is drawn for zero or negative time.
		if (time > 0) {
			World.hudItems[4].setAlpha(0);
			String timeStr = formatTime(time, false);
			GLLib.setColor(2130706432);
			GLLib.fillRect(g, 312, 428, 220, 35);

			World.hudItems[4].setAlpha(4);
			// A boss player gets the text at a separate screen position instead of inside the
			// filled box.
			if (World.player != null && World.player.isBoss()) {
				World.hudItems[4].drawText(g, timeStr, 137, 95, 20);
			} else {
				World.hudItems[4].drawText(g, timeStr, 337, 427, 20);
			}
		}
	}

	private static void setKindParam(Unit unit, int value) {
		// Kinds 1 and 41 store the value in params[32] and kind 22 in params[17]; other kinds, a
		// null unit, or any mode other than A, B or C leave everything unchanged.
		if ((World.isModeA() || World.isModeB() || World.isModeC()) && unit != null) {
			switch (unit.kind) {
			case 1:
				unit.params[32] = value;
				break;
			case 22:
				unit.params[17] = value;
				break;
			case 41:
				unit.params[32] = value;
				break;
			default:
				break;
			}
		}
	}

	// Steps tile by tile along the line between two fixed-point positions.
	private boolean lineBlocked(int fromX, int fromY, int toX, int toY, int mode) {
		// Tile index is (fixed >> 8) / 36; for example 9216 >> 8 = 36 pixels, which is tile 1.
		int tileX = (fromX >> 8) / 36;
		int endX = (toX >> 8) / 36;
		int tileY = (fromY >> 8) / 36;
		int endY = (toY >> 8) / 36;
		int dx = endX - tileX;
		int dy = endY - tileY;
		int stepX;
		if (dx < 0) {
			dx = -dx;
			stepX = -1;
		} else {
			stepX = 1;
		}
		int stepY;
		if (dy < 0) {
			dy = -dy;
			stepY = -1;
		} else {
			stepY = 1;
		}
		// Bresenham-style walk along the longer axis, with the error term starting at half that
		// span. From tile (0,0) to (4,2): dx=4, dy=2, error=2; the tiles checked are (0,0), (1,0),
		// (2,1), (3,1). The current tile is checked before each step, so the start tile is tested
		// and the end tile is not.
		if (dx > dy) {
			int error = dx >> 1;
			while (tileX != endX) {
				if (checkTile(mode, tileX, tileY)) {
					return true;
				}
				// When mode is 2 or more, only the first tile is tested.
				if (mode >= 2) {
					return false;
				}
				tileX += stepX;
				error += dy;
				if (error > dx) {
					tileY += stepY;
					error -= dx;
				}
			}
		} else {
			int error = dy >> 1;
			while (tileY != endY) {
				if (checkTile(mode, tileX, tileY)) {
					return true;
				}
				if (mode >= 2) {
					return false;
				}
				tileY += stepY;
				error += dx;
				if (error > dy) {
					tileX += stepX;
					error -= dy;
				}
			}
		}
		return false;
	}

	private static boolean isReady(Unit unit) {
		boolean ready;
		// A null unit counts as ready. Kind 27 needs a sprite, targetability and a finished
		// animation, and kind 22 needs a sprite and targetability. Kinds 1, 41, 12, 14 and 39 need
		// only targetability, and every other kind is not ready.
		if (unit == null) {
			ready = true;
		} else {
			if (unit.kind == 27 && unit.mainSprite != null) {
				if (isTargetable(unit) && unit.mainSprite.isAnimationDone()) {
					return true;
				}
			} else if (unit.kind == 22 && unit.mainSprite != null) {
				if (isTargetable(unit)) {
					return true;
				}
			} else if (unit.kind == 1) {
				if (isTargetable(unit)) {
					return true;
				}
			} else if (unit.kind == 41) {
				if (isTargetable(unit)) {
					return true;
				}
			} else if (unit.kind == 12) {
				if (isTargetable(unit)) {
					return true;
				}
			} else if (unit.kind == 14) {
				if (isTargetable(unit)) {
					return true;
				}
			} else if (unit.kind == 39 && isTargetable(unit)) {
				return true;
			}
			ready = false;
		}
		return ready;
	}

	/**
	 * Neither argument is checked for null. True when both units carry flag 1024, or both carry
	 * flag 512, or both are armed.
	 */
	public static boolean shareLayer(Unit first, Unit second) {
		return first.hasFlag(1024) && second.hasFlag(1024)
				|| first.hasFlag(512) && second.hasFlag(512)
				|| first.isArmed() && second.isArmed();
	}

	/**
	 * Performs the bare transition with no animation change, the same as commitState.
	 */
	private void advanceState(int newState) {
		nextState = state;
		state = newState;
	}

	/**
	 * The animation is chosen before the transition is recorded, so setAction and setStance still
	 * see the old state.
	 */
	private void applyState(int newState) {
		switch (newState) {
		case 6:
		case 5:
			setAction(7, -1);
			break;
		case 1:
			World.playSound(27);
			setStance(0, 1);
			if (isHeading2() && getKindId() == 1) {
				// 38400 in fixed point is 150 pixels (38400 >> 8).
				posY += 38400;
			}
			break;
		case 3:
			setStance(4, 1);
			break;
		case 2:
			setStance(2, 1);
			break;
		case 4:
			// Needs a non-null World.player; the highlight turns on when this unit lies to the
			// right of the player.
			if (posX > World.player.posX) {
				setHighlight(true);
			} else {
				setHighlight(false);
			}
			setAction(8, 1);
			break;
		case 13:
			setAction(25, 1);
			break;
		case 12:
			setAction(19, -1);
			break;
		case 10:
			setAction(10, 1);
			break;
		case 11:
			setAction(11, 1);
			break;
		case 9:
			setAction(19, -1);
			break;
		case 8:
			World.playSound(27);
			setAction(6, 1);
			break;
		}
		nextState = state;
		state = newState;
	}

	private void scanAllies(int value) {
		// Refreshes this unit's allyIds rectangle; if it is clear, no units are scanned.
		refreshArray(0);
		if (!World.isClear(allyIds)) {
			for (int i = 0; i < World.unitCount; ++i) {
				Unit other = World.units[i];
				boolean body;
				// The mask tested is this unit's own params[4]: bit 16 admits kinds 1, 22 and 41,
				// bit 8 admits kind 0, and other kinds are skipped.
				if (other.kind == 1
						|| other.kind == 22
						|| other.kind == 41) {
					body = (params[4] & 16) != 0;
				} else if (other.kind == 0) {
					body = (params[4] & 8) != 0;
				} else {
					body = false;
				}
				if (!body) {
					continue;
				}
				// The other unit's hitBox is refreshed before the overlap test so that it is
				// current.
				other.refreshArray(1);
				if (World.overlaps(allyIds, other.hitBox)) {
					placeWithMode(other, params[8], value, 0, 0, -1);
				}
			}
		}
	}

	private void setStateAndAct(int newState) {
		// Unlike applyState, this records the transition before choosing the action.
		nextState = state;
		state = newState;
		switch (newState) {
		case 0:
			// State 0 plays the params[1] action with -1, while states 1 and 2 play params[2] and
			// params[3] with 1.
			setAction(params[1], -1);
			break;
		case 1:
			setAction(params[2], 1);
			// The sound depends on which shared action was set and on the kind id.
			if (getAction() == World.actions[6]) {
				if (getKindId() == 19 || getKindId() == 22
						|| getKindId() == 25
						|| getKindId() == 36
						|| getKindId() == 44
						|| getKindId() == 47) {
					World.playSound(29);
				}
			} else if (getAction() == World.actions[33]) {
				if (getKindId() == 9) {
					World.playSound(30);
				}
				if (getKindId() == 13 || getKindId() == 18) {
					World.playSound(29);
				}
			}
			break;
		case 2:
			setAction(params[3], 1);
			break;
		}
	}

	public static boolean isMoving(int kind) {
		boolean moving;
		switch (kind) {
		case 1:
		case 22:
		case 41:
			moving = true;
			break;
		default:
			moving = false;
			break;
		}
		return moving;
	}

	private static boolean canUseKind(int kind) {
		boolean ok;
		// Needs a non-null World.player; any stun, freeze or silence makes every kind unusable.
		if (World.player.isStunned() || World.player.isFrozen()
				|| World.player.isSilenced()) {
			ok = false;
		} else {
			switch (kind) {
			case 1:
			case 41:
				ok = true;
				break;
			default:
				ok = false;
				break;
			}
		}
		return ok;
	}

	private void setTargetIndex(int index) {
		params[7] = index;
	}

	private boolean tryTurn(int direction) {
		// A single wrap, so -1 becomes 7 and 8 becomes 0; values outside -8..15 stay out of range
		// and fall to the default vector (1,1).
		if (direction < 0)
			direction += 8;
		else if (direction > 7) {
			direction -= 8;
		}
		boolean result;
		// No turn is made when the direction equals params[37]; params[37] itself is not changed
		// here.
		if (direction == params[37]) {
			result = false;
		} else {
			int dirX, dirY;
			// Direction 0 points up (y -1) and the directions go clockwise: 2 is right, 4 is down,
			// 6 is left.
			switch (direction) {
			case 0:
				dirX = 0;
				dirY = -1;
				break;
			case 1:
				dirX = 1;
				dirY = -1;
				break;
			case 2:
				dirX = 1;
				dirY = 0;
				break;
			case 3:
				dirX = 1;
				dirY = 1;
				break;
			case 4:
				dirX = 0;
				dirY = 1;
				break;
			case 5:
				dirX = -1;
				dirY = 1;
				break;
			case 6:
				dirX = -1;
				dirY = 0;
				break;
			case 7:
				dirX = -1;
				dirY = -1;
				break;
			default:
				dirX = 1;
				dirY = 1;
				break;
			}
			int speed = computeSpeed();
			// The velocity is set only when isBlockedAt returns true for the point one speed step
			// away.
			if (isBlockedAt(posX + dirX * speed, posY + dirY * speed)) {
				velX = dirX * speed;
				velY = dirY * speed;
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	private void setStance(int a, int b) {
		// Under heading 2, only params[1] values 1, 3, 5 and 7 choose an action. For example 5
		// gives action a+1 with the highlight on; even values set nothing.
		if (isHeading2()) {
			switch (params[1]) {
			case 1:
				setAction(a, 1);
				setHighlight(false);
				break;
			case 3:
				setAction(a + 1, 1);
				setHighlight(false);
				break;
			case 5:
				setAction(a + 1, 1);
				setHighlight(true);
				break;
			case 7:
				setAction(a, 1);
				setHighlight(true);
				break;
			}
		} else if (params[1] == 4
				|| (params[1] == 6 && params[6] > 0)
				|| (params[1] == 2 && params[6] > 0)) {
			setAction(a + 1, 1);
		} else {
			setAction(a, 1);
		}
	}

	private static boolean isNotTypeTwo(int type) {
		return type != 2;
	}

	private int edgeY(int mode) {
		int result = 0;
		switch (mode) {
		case 0:
			// 21504 is 84 pixels. Mode 0 finds the tile holding the point 84 px above, then takes
			// the next tile's top plus 28 px. With posY at 200 px: 116 / 36 = 3, then (3+1)*36+28
			// = 172 px. Any mode other than 0 or 4 returns 0.
			result = ((posY - 21504 >> 8) / 36 + 1) * 36 + 28;
			result <<= 8;
			break;
		case 4:
			// Mode 4 takes the tile holding the point 84 px below, then its top minus 28 px. With
			// posY at 200 px: 284 / 36 = 7, then 7*36-28 = 224 px.
			result = (posY + 21504 >> 8) / 36;
			result = result * 36 - 28;
			result <<= 8;
			break;
		}
		return result;
	}

	private int edgeX(int mode) {
		int result = 0;
		int tileX;
		switch (mode) {
		case 2:
			// 29184 is 114 pixels. Mode 2 takes the tile 114 px to the right and returns its left
			// edge minus 38. With posX at 100 px: 214 / 36 = 5, so 5*36-38 = 142 px.
			tileX = posX + 29184 >> 8;
			result = tileX / 36;
			result = result * 36 - 38;
			result <<= 8;
			break;
		case 6:
			// Mode 6 mirrors mode 2: the right edge of the tile 114 px to the left, plus 38.
			tileX = posX - 29184 >> 8;
			result = tileX / 36 + 1;
			result = result * 36 + 38;
			result <<= 8;
			break;
		}
		return result;
	}

	private void pickAction(int mode) {
		switch (mode) {
		case 1:
			// The roll splits into bands below 60, below 80, below 90 and the rest, each picking a
			// different group of actions.
			int roll = World.randomRange(0, 99);
			if (roll < 60) {
				setAction(6 + World.randomRange(0, 4), -1);
			} else if (roll < 80) {
				setAction(6 + World.randomRange(5, 7), -1);
			} else if (roll < 90) {
				setAction(14, -1);
			} else {
				setAction(6 + World.randomRange(9, 11), -1);
			}

			// An armed unit with no target index (-1) is marked with flag 131072 and made active.
			if (isArmed() && params[7] == -1) {
				setFlag(131072);
				active = true;
			}
			break;
		case 2:
			setAction(params[0] + World.randomRange(0, 1), 1);
			break;
		}
		nextState = state;
		state = mode;
	}

	private void computeTarget(int mode) {
		frame = 0;
		frameTotal = getDuration();
		ptX0 = posX;
		ptY0 = posY;
		int dir = params[2];
		int tileX = GLLib.fixedToInt(posX) / 36;
		int tileY = GLLib.fixedToInt(posY) / 36;
		// Mode 6 climbs tile by tile until a tile of type 12 is found, or for directions 2 and 6
		// offsets the tile by cursorX/cursorY. The end point is the tile centre, tile*36+18.
		if (mode == 6) {
			if (dir == 0) {
				do {
					--tileY;
				} while (World.getTile(tileX, tileY) != 12);
			} else if (dir == 2 || dir == 6) {
				tileX += cursorX;
				tileY += cursorY;
			}
			if (dir == 0) {
				hoverX = posX;
			} else if (dir == 2 || dir == 6) {
				hoverX = GLLib.intToFixed(tileX * 36 + 18);
			}
			hoverY = GLLib.intToFixed(tileY * 36 + 18);
		} else if (mode == 7) {
			if (dir == 4) {
				if (cursorY != 0) {
					tileY += cursorY;
				} else {
					do {
						++tileY;
					} while (World.getTile(tileX, tileY) != 1);
				}
			} else if (dir == 2 || dir == 6) {
				tileX += cursorX;
				tileY += cursorY;
			}
			if (dir == 4) {
				hoverX = posX;
			} else if (dir == 2 || dir == 6) {
				hoverX = GLLib.intToFixed(tileX * 36 + 18);
			}
			hoverY = GLLib.intToFixed(tileY * 36 + 18);
		} else if (mode == 8) {
			int tile;
			do {
				if (dir == 0) {
					--tileY;
				} else if (dir == 4) {
					++tileY;
				} else if (dir == 6) {
					--tileX;
				} else if (dir == 2) {
					++tileX;
				}
				tile = World.getTile(tileX, tileY);
			} while (!(isArmed() && (tile == 1 || tile == 13))
					&& !(hasFlag(512) && (tile == 12 || tile == 13)));
			if (dir == 0 || dir == 4) {
				hoverX = posX;
				hoverY = GLLib.intToFixed(tileY * 36 + 18);
			} else if (dir == 6 || dir == 2) {
				hoverX = GLLib.intToFixed(tileX * 36 + 18);
				hoverY = posY;
			}
		}
		dragX = (ptX0 + hoverX) / 2;
		// 18432 is 72 pixels. The control point sits 72 px above the higher end (smaller y); for
		// ends at y 300 px and 200 px, dragY is 128 px.
		dragY = (ptY0 < hoverY ? ptY0 : hoverY) - 18432;
	}

	private void saveTickLimit(int mode) {
		switch (mode) {
		case 1:
			// Only mode 1 copies tickLimit into cameraFlags; every mode still records the
			// transition.
			cameraFlags = tickLimit;
			break;
		}
		nextState = state;
		state = mode;
	}

	private void drawHitBox(int mode) {
		// hitBox is filled lazily on first use.
		if (hitBox == null) {
			refreshArray(1);
		}
		if (mode == 3) {
			if (hasFlag(512)) {
				World.drawRect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 12);
			} else {
				World.drawRect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 1);
			}
		} else {
			World.drawRect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 2);
		}
	}

	private static Unit createCursor(int x, int y) {
		// The spawn record is in whole pixels through fixedToInt. Slot 15 keeps Java's default of
		// 0.
		short[] data = new short[16];
		data[0] = 41;
		data[1] = -1;
		data[2] = (short) GLLib.fixedToInt(x);
		data[3] = (short) GLLib.fixedToInt(y);
		data[4] = 0;
		data[5] = 0;
		data[6] = 20;
		data[7] = 400;
		data[11] = -1;
		data[8] = 0;
		data[12] = 0;
		data[9] = 0;
		data[10] = -1;
		data[13] = -1;
		data[14] = -1;
		return createActor(41, data);
	}

	private void commitState(int newState) {
		nextState = state;
		state = newState;
	}

	private void setAnimIndex(int index) {
		int val = index;
		// Negative indices clamp to 0.
		if (val < 0) {
			val = 0;
		}
		params[1] = val;
	}

	private int getCenterX(int index) {
		int value;
		// Index 0 selects allyIds, 1 hitBox, 2 path, and 3 or any other value bounds.
		switch (index) {
		case 0:
			value = centerX(allyIds);
			break;
		case 1:
			value = centerX(hitBox);
			break;
		case 2:
			value = centerX(path);
			break;
		case 3:
			value = centerX(bounds);
			break;
		default:
			value = centerX(bounds);
			break;
		}
		return value;
	}

	private int getCenterY(int index) {
		int value;
		switch (index) {
		case 0:
			value = centerY(allyIds);
			break;
		case 1:
			value = centerY(hitBox);
			break;
		case 2:
			value = centerY(path);
			break;
		case 3:
			value = centerY(bounds);
			break;
		default:
			value = centerY(bounds);
			break;
		}
		return value;
	}

	private boolean hasTargetAt(int index) {
		boolean resVar = false;
		// The chosen rectangle is refreshed, then tested against World.scratch. Indices 0 and 1
		// return false when the rectangle is clear, and index 2 or any unlisted index returns
		// false.
		switch (index) {
		case 0:
			refreshArray(0);
			if (!World.isClear(allyIds)) {
				resVar = World.overlaps(allyIds, World.scratch);
			}
			break;
		case 1:
			refreshArray(1);
			if (!World.isClear(hitBox)) {
				resVar = World.overlaps(hitBox, World.scratch);
			}
			break;
		case 3:
			refreshArray(3);
			resVar = World.overlaps(bounds, World.scratch);
			break;
		}
		return resVar;
	}

	// Maps a 0-255 angle to one of eight 32-wide direction sectors.
	public static int getDirectionIndex(int angle) {
		int dir = -1;
		// Bounds overlap and the first match wins, so 208 gives 0 and 240 gives 1. Sector 2 covers
		// 241 and above and 0..16, while negative angles return -1. For example 200 gives 0 and
		// 100 gives 5.
		if (angle >= 176 && angle <= 208) {
			dir = 0;
		} else if (angle >= 208 && angle <= 240) {
			dir = 1;
		} else if (angle < 240 && (angle < 0 || angle > 16)) {
			if (angle >= 16 && angle <= 48) {
				dir = 3;
			} else if (angle >= 48 && angle <= 80) {
				dir = 4;
			} else if (angle >= 80 && angle <= 112) {
				dir = 5;
			} else if (angle >= 112 && angle <= 144) {
				dir = 6;
			} else if (angle >= 144 && angle <= 176) {
				dir = 7;
			}
		} else {
			dir = 2;
		}
		return dir;
	}

	public static int getDirectionAngle(int index) {
		// Returns the middle of each sector in getDirectionIndex. Index 2 and unknown indices give
		// 0, the middle of the sector that wraps around 0.
		int angle = 0;
		switch (index) {
		case 0:
			angle = 192;
			break;
		case 1:
			angle = 224;
			break;
		case 3:
			angle = 32;
			break;
		case 4:
			angle = 64;
			break;
		case 5:
			angle = 96;
			break;
		case 6:
			angle = 128;
			break;
		case 7:
			angle = 160;
			break;
		}
		return angle;
	}

	public static void pushActiveIndex(int index) {
		activeIndices[activeCount++] = (short) index;
	}

	static int getActionCost(int action) {
		// Actions 7-10 keep the starting 100, and unlisted actions cost 0.
		int cost = 100;
		switch (action) {
		default:
			cost = 0;
			break;
		case 0:
		case 1:
			int slot = World.player.getSlot();
			cost = World.player.getCost(slot);
			if (Hero.isBonusActive()) {
				// Integer scaling: a cost of 40 with bonusPercent 25 gives 40*125/100 = 50.
				cost = cost * (Hero.bonusPercent + 100) / 100;
			}
			if (World.getConfig(World.configKey) == 0
					&& (World.isRunning() || World.isModeA() || World
							.isModeA())
					|| World.getConfig(World.configKey) == 1
					&& (World.isEnemyTurn() || World.isBossTurn())) {
				// Doubling follows the bonus, so the 50 above becomes 100.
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
			if (World.player.isBoss()) {
				cost = 8;
			} else {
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
		}
		return cost;
	}

	static boolean isSpecialType(int type) {
		return type == 2 || type == 13 || type == 23;
	}

	static int offsetX(int x) {
		// Converts fixed point to pixels and subtracts sprite 0's frame offset; 25600 gives 100 px
		// minus that offset.
		return (x >> 8) - Sprite.getFrameOffsetX(0);
	}

	static int offsetY(int y) {
		return (y >> 8) - Sprite.getFrameOffsetY(0);
	}

	private void assignSprites(int kind) {
		Action action = World.actions[3];
		// The kind selects which sprite slot obtainSprite refills; kinds outside 0..4 leave every
		// sprite untouched.
		if (kind == 0) {
			int index = World.randomRange(0, 3);
			altSprite = obtainSprite(action, altSprite, index, 1);
		} else if (kind == 1) {
			effectSprite = obtainSprite(World.actions[22], effectSprite, 0, 1);
		} else if (kind == 2) {
			barSprite = obtainSprite(action, barSprite, 9, 1);
		} else if (kind == 3) {
			World.playSound(42);
			Action action1 = World.actions[30];
			int index = World.randomRange(15, 20);
			altSprite = obtainSprite(action1, altSprite, index, 1);
		} else if (kind == 4) {
			effectSprite = obtainSprite(World.actions[54], effectSprite, 0, 1);
		}
	}

	public static int findMarkerIndex(int id) {
		// Negative ids return -1 without scanning, and with duplicate ids the lowest index wins.
		if (id >= 0) {
			for (int i = 0; i < markerCount; ++i) {
				if (markers[i] != null && markers[i].id == id) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	static boolean isGroupA(int kind) {
		// Each group pairs two kinds that differ by 14.
		return kind == 4 || kind == 18;
	}

	static boolean isGroupB(int kind) {
		return kind == 5 || kind == 19;
	}

	static boolean isGroupC(int kind) {
		return kind == 6 || kind == 20;
	}

	static boolean isGroupD(int kind) {
		return kind == 7 || kind == 21;
	}

	public static void addDamage(int amount) {
		if (World.isCampaign() || World.isVersus()) {
			damageTimer += amount;
			World.addScore(amount);
		}
	}

	private static int getIconId(int index) {
		int icond = -1;
		// Multiples of 4 from 0 to 32, then 39 and 43, map to the consecutive ids 209..219;
		// anything else gives -1.
		switch (index) {
		case 0:
			icond = 209;
			break;
		case 4:
			icond = 210;
			break;
		case 8:
			icond = 211;
			break;
		case 12:
			icond = 212;
			break;
		case 16:
			icond = 213;
			break;
		case 20:
			icond = 214;
			break;
		case 24:
			icond = 215;
			break;
		case 28:
			icond = 216;
			break;
		case 32:
			icond = 217;
			break;
		case 39:
			icond = 218;
			break;
		case 43:
			icond = 219;
			break;
		}
		return icond;
	}

	private void applyAction(int action) {
		// Direction is read before the switch, so tickEffect gets the old direction even in case
		// 25.
		int dir = params[4];
		switch (action) {
		case 1:
			tickEffect(0, -1, dir, 0);
			break;
		case 2:
			tickEffect(5, -1, dir, 0);
			break;
		case 3:
			tickEffect(15, 1, dir, 0);
			break;
		case 4:
			tickEffect(0, -1, dir, 0);
			break;
		case 5:
			tickEffect(45, 1, dir, 0);
			break;
		case 6:
			tickEffect(10, 1, dir, 0);
			break;
		case 7:
		// The completing actions 7, 13, 15, 20 and 26 save the target and reset params[1] to 0.
		case 15:
			tickEffect(50, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 8:
			// Actions 8, 14, 21 and 27 set params[18] to 80 before their effect.
			params[18] = 80;
			tickEffect(40, -1, dir, 0);
			break;
		case 9:
			tickEffect(5, -1, dir, 0);
			break;
		case 10:
			// Action 10 stamps the current time, sets flag 536870912 and moves animState to 2
			// without starting any effect.
			params[14] = Hero.getCurrentTime();
			setFlag(536870912);
			clearStatus();
			animState = 2;
			break;
		case 11:
			tickEffect(5, -1, dir, 0);
			break;
		case 12:
			tickEffect(5, -1, dir, 0);
			break;
		case 13:
			tickEffect(60, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 14:
			params[18] = 80;
			tickEffect(65, -1, dir, 0);
			break;
		case 16:
			tickEffect(75, -1, dir, 0);
			break;
		case 17:
			tickEffect(80, -1, dir, 0);
			break;
		case 18:
			tickEffect(85, 1, dir, 0);
			break;
		case 19:
			tickEffect(75, -1, dir, 0);
			break;
		case 20:
			tickEffect(90, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 21:
			params[18] = 80;
			tickEffect(95, -1, dir, 0);
			break;
		case 22:
			tickEffect(80, -1, dir, 0);
			break;
		case 23:
			tickEffect(80, -1, dir, 0);
			break;
		case 24:
			tickEffect(80, -1, dir, 0);
			break;
		case 25:
			int frameIndex = mainSprite.getFrameIndex();
			int target;
			// For dir 6 at frame 20 the target is 20-8+6 = 18, and for dir 2 it is also 18.
			if (dir >= 5) {
				target = frameIndex - 8 + dir;
			} else {
				target = frameIndex - dir;
			}
			// Turns around: dir 6 becomes 2, and dir 1 becomes 5.
			params[4] = (dir + 4) % 8;
			tickEffect(target, -1, dir, 0);
			break;
		case 26:
			tickEffect(100, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 27:
			params[18] = 80;
			tickEffect(105, -1, dir, 0);
			break;
		}
		// Recorded after the effect, so tickEffect still sees the previous state.
		nextState = state;
		state = action;
	}

	static int centerX(int[] bounds) {
		// The addition binds tighter than the shift, so the result is (left + right) / 2 rounded
		// down: 10 and 30 give 20.
		return bounds[0] + bounds[2] >> 1;
	}
}
