package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Game object loaded from one short record. The points array and sharedDelay are static, so every
 * actor shares them.
 */
class Actor {
	/**
	 * Static, so each kind 100 load resets it to 2000 for all actors.
	 */
	private static int sharedDelay;

	/**
	 * Fixed capacity of 1000. Kind 102 records append here and pointCount is not reset in this
	 * class, so it must stay below 1000 across loads.
	 */
	public static Point[] points = new Point[1000];
	public static int pointCount = 0;

	int phase;
	int kind;

	int posX, posY, altitude, screenX, screenY;

	int flags;

	int[] params;
	int tick;
	int[] hitBox2;
	private int savedValue;
	int timer;
	int groupId;

	Animation spriteMain;
	Animation effectSprite;
	Animation bodySprite;

	/**
	 * Record layout: [1] is the group, [2] and [3] the position, [0] and [4] onward depend on the
	 * kind. Kinds with no case become -1 and get no sprite.
	 */
	private void loadRecord(int kindId, short[] record) {
		// -1 for spriteId means fall back to GameWorld.defaultSprites after the switch.
		int spriteId = -1, loopMode = -1;
		short animId = 0;
		tick = 0;

		kind = kindId;
		groupId = record[1];
		// Positions are scaled by 256, so a record value of 100 becomes 25600.
		posX = record[2] << 8;
		posY = record[3] << 8;
		// Runs before the switch, ahead of every Animation built from screenX and screenY below.
		saveScreenPos();
		switch (kind) {
		case 0:
			params = new int[45];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[3] = params[4] = record[7];
			// These modes force params[4] to 1, while params[3] keeps the record value.
			if (GameWorld.isChallengeMode() || GameWorld.isTrialMode() || GameWorld.isOneHitMode())
				params[4] = 1;
			params[13] = 0x2d0;
			params[11] = 0x17700;
			params[12] = params[11];
			params[33] = record[8];
			params[34] = 0;
			altitude = 0x3200;
			phase = 0;
			bodySprite = new Animation(GameWorld.sprites[17], 0, 0);
			bodySprite.setAnim(0, -1);
			break;

		case 1:
			params = new int[39];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			savedValue = params[1] = record[9];
			// Integer 30 percent of record[7], so 250 gives 75.
			params[3] = record[7] * 30 / 100;
			params[2] = params[4] = record[7];
			if (GameWorld.isOneHitMode()) {
				params[2] = 1;
				params[4] = 1;
			}
			params[6] = record[11];
			params[7] = record[8];
			params[8] = record[12];
			params[9] = record[14];
			params[10] = record[15];
			params[11] = 200;
			params[12] = 0x200;
			params[13] = record[10];
			params[15] = record[13];
			params[17] = record[16];
			params[18] = record[18];
			params[19] = record[19];
			params[22] = record[20];
			params[23] = record[21];
			params[32] = record[22];
			params[16] = 1023;
			// When the actor loads as destroyed or inactive, params[1] and savedValue are zeroed.
			if (isDestroyed() || isInactive()) {
				params[1] = 0;
				savedValue = 0;
			}
			// translate the record's bit set into the bits cleared from params[16]
			int mask = 0;
			// The loop stops after the highest set bit. Bits above 2 add nothing to the mask.
			for (int bit = 0; record[17] >> bit != 0; bit++)
				if ((record[17] >> bit & 1) != 0)
					if (bit == 0)
						mask |= 4;
					else if (bit == 1)
						mask |= 2;
					else if (bit == 2)
						mask |= 0x30;

			// With record[17] = 5 the mask is 0x34, so params[16] goes from 1023 to 971.
			params[16] = ~mask & params[16];
			break;

		case 2:
			params = new int[33];
			params[0] = record[0];
			params[1] = record[2];
			params[2] = record[3];
			// Scaled by 256 like posX and posY.
			params[3] = record[4] << 8;
			params[4] = record[5] << 8;
			params[7] = 178;
			params[16] = record[8];
			params[22] = record[9];
			params[21] = -1;
			altitude = record[6];
			timer = record[7];
			// OR keeps any flag bits already set instead of replacing them.
			flags |= 0x808;
			phase = 0;
			animId = 0;
			break;

		case 3:
		case 8:
		case 10:
		case 21:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 32:
		case 34:
		case 35:
		case 38:
		case 108:
		case 110:
		case 111:
		case 112:
			// These kinds take only the shared fields. No params array, flags or timer is set
			// here.
			break;

		case 4:
			params = new int[5];
			params[0] = record[4];
			params[1] = animId = record[5];
			flags = record[6];
			timer = record[7];
			params[3] = record[10];
			savedValue = record[11];
			params[2] = record[12];
			params[4] = record[13];
			spriteId = GameWorld.spriteMap[params[0]];
			break;

		case 5:
			params = new int[3];
			animId = (short) (params[0] = record[4]);
			params[1] = record[5];
			params[2] = record[6];
			spriteId = 0x1b;
			flags |= 0xc;
			loopMode = 1;
			break;

		case 6:
			params = new int[7];
			animId = record[4];
			flags = record[5];
			timer = record[6];
			params[0] = record[7];
			params[2] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			setMoveState(0);
			break;

		case 7:
			params = new int[12];
			animId = (short) (params[1] = record[5]);
			spriteId = params[0] = record[4];
			params[3] = -1;
			timer = 0x65;
			flags = 12;
			loopMode = 1;
			break;

		case 9:
			params = new int[10];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = 0;
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			params[7] = record[12];
			params[8] = record[13];
			params[9] = record[14];
			// Flag 0x10 is added unless params[7] is 1 or 5.
			if (params[7] != 1 && params[7] != 5) {
				flags |= 0x10;
				break;
			}
			break;

		case 11:
			params = new int[8];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = record[7];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[7] = record[11];
			setState(0);
			break;

		case 12:
			params = new int[10];
			animId = record[4];
			flags = record[5];
			timer = record[6];
			savedValue = record[7];
			params[0] = params[1] = record[8];
			params[2] = record[9];
			params[3] = record[10];
			params[5] = record[11];
			params[7] = record[12];
			params[8] = record[13];
			params[9] = record[14];
			startMove(0);
			break;

		case 13:
			params = new int[17];
			flags = record[4];
			timer = record[5];
			params[0] = record[6];
			params[1] = record[7];
			params[2] = record[8];
			// A record value of -1 becomes Integer.MAX_VALUE, above any real value.
			if (params[2] == -1)
				params[2] = 0x7fffffff;
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = params[5];
			params[7] = record[12];
			params[8] = record[13];
			params[9] = record[14];
			params[10] = record[15];
			params[11] = record[16];
			params[12] = record[17];
			params[13] = record[18];
			params[15] = record[19];
			addFlags(4);
			initTimers(0);
			break;

		case 14:
			params = new int[7];
			spriteId = GameWorld.spriteMap[record[4]];
			animId = record[5];
			flags = record[6];
			timer = record[7];
			params[0] = params[1] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[2] = record[11];
			savedValue = record[12];
			resetMotion(0);
			break;

		case 15:
			params = new int[3];
			animId = (short) (params[0] = record[4]);
			params[1] = record[7];
			flags = record[5];
			timer = record[6];
			phase = 0;
			break;

		case 16:
			flags = record[7];
			timer = record[8];
			params = new int[10];
			params[0] = record[6];
			// Only 0 and 1 set params[1] to +10 or -10. Any other value leaves it 0.
			if (params[0] == 0)
				params[1] = 10;
			else if (params[0] == 1)
				params[1] = -10;
			params[8] = record[9];
			params[9] = 3000;
			// record[4] indexes GameWorld.sprites directly here, while the main sprite uses fixed
			// id 5.
			effectSprite = new Animation(GameWorld.sprites[record[4]], screenX, screenY);
			effectSprite.setAnim(record[5], -1);
			animId = 36;
			spriteId = 5;
			break;

		case 17:
			params = new int[4];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[6];
			params[3] = record[7];
			animId = 0;
			break;

		case 37:
			params = new int[4];
			animId = record[4];
			flags = record[5];
			addFlags(2052);
			timer = record[6];
			GameWorld
					.loadBounds(hitBox2);
			break;

		case 19:
			params = new int[12];
			params[1] = animId = record[5];
			params[4] = record[8];
			// Values inside itemSpriteMap are mapped through it. Larger values are used as the
			// sprite index itself.
			if (record[4] < GameWorld.itemSpriteMap.length)
				spriteId = params[0] = GameWorld.itemSpriteMap[record[4]];
			else
				spriteId = params[0] = record[4];
			params[6] = posX;
			params[7] = posY;
			flags = record[6];
			timer = record[7];
			loopMode = -1;
			break;

		case 20:
			params = new int[11];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[2] = record[8];
			params[1] = record[7];
			params[3] = record[9];
			params[8] = params[9] = 5000;
			break;

		case 22:
			params = new int[22];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			savedValue = params[21] = record[9];
			params[1] = record[7];
			params[2] = params[1];
			if (GameWorld.isOneHitMode()) {
				params[1] = 1;
				params[2] = 1;
			}
			params[4] = record[8];
			params[5] = record[10];
			params[6] = record[12];
			params[7] = record[14];
			params[8] = record[15];
			params[9] = record[13];
			params[10] = record[11];
			params[11] = record[16];
			params[16] = record[17];
			params[17] = record[18];
			params[19] = record[19];
			break;

		case 23:
			params = new int[8];
			params[0] = record[5];
			params[1] = record[6];
			params[2] = record[7];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			params[7] = record[12];
			flags = 4 | record[4];
			timer = 100;
			break;

		case 24:
			params = new int[13];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = GLLib.getItemAcuity(record[7]);
			params[2] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[7] = record[11];
			params[9] = record[12];
			params[10] = record[13];
			break;

		case 26:
			params = new int[8];
			spriteId = GameWorld.spriteMap[record[4]];
			animId = (short) (params[0] = record[5]);
			params[1] = record[6];
			timer = record[7];
			flags = record[8];
			params[2] = record[9];
			params[3] = record[10];
			params[4] = record[11];
			params[5] = record[12];
			params[6] = record[13];
			params[7] = record[14];
			break;

		case 31:
			params = new int[2];
			params[1] = animId = record[5];
			params[0] = record[4];
			timer = record[7];
			flags = record[6];
			spriteId = GameWorld.spriteMap[params[0]];
			break;

		case 33:
			params = new int[5];
			flags = record[4];
			timer = record[5];
			params[0] = record[6];
			params[1] = record[7];
			// Packs the low bytes of record[8], [9] and [10] into bits 16-23, 8-15 and 0-7. For
			// example 0x12, 0x34, 0x56 gives 0x123456.
			params[2] = (record[8] & 0xff) << 16 | (record[9] & 0xff) << 8 | record[10] & 0xff;
			// A negative params[1] leaves the top byte 0. Otherwise its low byte fills bits 24-31.
			if (params[1] >= 0)
				params[2] |= (params[1] & 0xff) << 24;
			params[3] = record[11];
			params[4] = record[12];
			break;

		case 36:
			params = new int[12];
			params[0] = spriteId = GameWorld.spriteMap[record[4]];
			params[1] = animId = record[5];
			params[2] = record[6];
			flags = record[7];
			timer = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[8] = record[14];
			params[9] = record[15];
			params[11] = record[16];
			// Every load of a kind 36 record with params[9] == 1 adds one to the shared count.
			if (params[9] == 1)
				GameWorld.flaggedCount++;
			break;

		case 39:
			params = new int[19];
			params[0] = spriteId = GameWorld.spriteMap[record[4]];
			flags = record[8];
			timer = record[9];
			params[1] = animId = record[5];
			params[2] = record[6];
			params[3] = record[7];
			params[6] = params[5] = record[10];
			if (GameWorld.isOneHitMode()) {
				params[5] = 1;
				params[6] = 1;
			}
			params[4] = record[11];
			savedValue = params[7] = record[12];
			params[8] = record[13];
			params[12] = record[14];
			params[13] = record[15];
			params[14] = record[16];
			params[16] = record[17];
			params[15] = params[16];
			params[18] = record[18];
			params[17] = params[18];
			break;

		case 40:
			params = new int[11];
			spriteId = params[10] = GameWorld.effectSpriteMap[record[16]];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[8] = record[14];
			params[9] = record[15];
			// applyEffectKind runs only when flag 32 is set and animId is not 3.
			if (!hasFlag(32) || animId == 3)
				break;
			applyEffectKind(animId);
			break;

		case 41:
			params = new int[35];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			savedValue = record[9];
			// Hard mode on level type 5 doubles the record value, so 40 becomes 80. params[2]
			// copies the value after doubling.
			if (GameWorld.getLevelType(GameWorld.currentLevel) == 5 && GameWorld.isHardMode())
				params[1] = record[7] << 1;
			else
				params[1] = record[7];
			params[2] = params[1];
			params[4] = record[11];
			params[5] = record[8];
			params[7] = record[12];
			params[6] = record[9];
			params[8] = 0;
			params[9] = 0;
			params[10] = record[10];
			params[11] = record[13];
			params[12] = 0x10;
			params[14] = 0x60;
			params[15] = 0xc0;
			params[16] = 0;
			params[17] = 0;
			params[18] = 0;
			params[19] = 80;
			params[20] = 0;
			params[29] = 0;
			params[30] = 1;
			params[31] = 70;
			params[32] = record[14];
			params[33] = record[15];

			break;

		case 42:
			params = new int[9];
			spriteId = params[0] = GameWorld.spriteMap[record[4]];
			animId = (short) (params[1] = record[5]);
			params[2] = record[6];
			params[3] = record[7];
			params[4] = record[8];
			params[5] = record[9];
			params[6] = record[12];
			flags = record[10];
			timer = record[11];
			savedValue = record[13];
			break;

		case 43:
			params = new int[6];
			params[0] = record[4];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = record[9];
			// Easy mode divides by 3 with integer division, so 10 becomes 3. params[4] keeps the
			// undivided value.
			if (GameWorld.isEasyMode())
				params[3] /= 3;
			params[4] = record[9];
			params[5] = record[10];
			flags = record[5];
			timer = record[6];
			break;

		case 100:
			flags = record[6];
			params = new int[9];
			params[0] = record[7];
			params[1] = record[4];
			params[2] = record[5];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			params[7] = record[12];
			params[8] = record[13];
			sharedDelay = 2000;
			break;

		case 101:
			params = new int[2];
			params[0] = record[4];
			params[1] = record[6];
			flags = record[5];
			addFlags(4);
			break;

		case 102:
			// Kind 102 only records a point. It keeps no params and, being at least 100, gets no
			// sprite.
			points[pointCount++] = new Point(posX, posY);
			points[pointCount - 1].id = groupId;
			points[pointCount - 1].type = record[4];
			points[pointCount - 1].word5 = record[5];
			points[pointCount - 1].word6 = record[6];
			points[pointCount - 1].word7 = record[7];
			points[pointCount - 1].word8 = record[8];
			points[pointCount - 1].word9 = record[9];
			points[pointCount - 1].word10 = record[10];
			points[pointCount - 1].word11 = record[11];
			break;

		case 103:
			params = new int[4];
			params[0] = record[5];
			params[1] = record[6];
			params[3] = record[8];
			params[2] = record[7];
			flags = record[4];
			break;

		case 104:
			params = new int[18];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[7];
			params[3] = params[4] = record[8];
			params[6] = record[9];
			params[7] = record[10];
			params[8] = params[9] = record[11];
			// When params[2] is 43, params[9] starts at 0 instead of the record value.
			if (params[2] == 43)
				params[9] = 0;
			params[10] = record[12];
			params[11] = record[13];
			params[14] = record[14];
			params[15] = record[15];
			params[16] = record[16];
			params[17] = 0;
			flags = record[6];
			// The timer is set only when params[2] is 27. Otherwise it keeps its current value.
			if (params[2] == 27)
				timer = params[14];
			break;

		case 106:
			params = new int[1];
			params[0] = record[4];
			flags = record[5];
			break;

		case 107:
			params = new int[7];
			params[0] = record[4];
			params[1] = record[6];
			params[2] = record[7];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			flags = record[5];
			break;

		case 109:
			params = new int[9];
			params[0] = animId = record[4];
			flags = record[5];
			timer = record[6];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[8] = record[14];
			spriteMain = new Animation(GameWorld.sprites[12], screenX, screenY);
			spriteMain.setAnim(animId, -1);
			break;

		case 113:
			params = new int[5];
			flags = record[7];
			timer = record[6];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			break;

		case 114:
			params = new int[10];
			flags = record[7];
			timer = record[6];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[8] = record[14];
			params[9] = record[15];
			spriteMain = new Animation(GameWorld.sprites[12], screenX, screenY);
			spriteMain.setAnim(116, -1);
			break;

		case 200:
			timer = record[4];
			flags |= 0x28;
			break;

		case 201:
			timer = record[4];
			flags |= 0x28;
			break;

		case 203:
			timer = record[4];
			flags |= 0x28;
			break;

		default:
			// Position and group stay loaded, but -1 keeps the actor out of the sprite block
			// below.
			kind = -1;
			break;
		}
		try {
			// Only kinds 0 to 99 not listed by isNoSpriteKind get a main sprite.
			if (kind >= 0 && kind < 100 && !isNoSpriteKind(kind)) {
				// A kind with no entry in defaultSprites can still end up negative, and then no
				// sprite is made.
				if (spriteId < 0)
					spriteId = GameWorld.defaultSprites[kind];
				if (spriteId >= 0) {
					spriteMain = new Animation(GameWorld.sprites[spriteId], screenX, screenY);
					spriteMain.setAnim(animId, loopMode);
					// Bit 1 of flags alone decides the highlight state.
					if ((flags & 1) != 0)
						setHighlighted(true);
					else
						setHighlighted(false);
				}
			}
		} catch (Exception exception) {
			// a sprite that fails to load leaves the actor without one
		}
	}
}
