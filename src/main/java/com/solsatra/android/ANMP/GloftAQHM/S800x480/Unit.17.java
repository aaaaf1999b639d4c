/*
 * Draws one game unit per update call, choosing a drawing routine by the unit's numeric kind, and
 * then redraws other flagged units that overlap it. Before the switch, update records effect flags
 * for some animations of action 12 and stores the screen position. Most branches combine the same
 * helpers (preDraw, setWorking, drawSprite, configureSprite, configureSpriteAt) with per-kind
 * values kept in params. After the switch, some kinds compute bounds, log up to 30 boxes and
 * redraw nearby units listed in activeIndices over themselves. The static fields are shared by
 * every unit, so one unit's draw changes what later units see in the same frame.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
	// when set, the draw buffer is reset and bounds are merged into it
	private static boolean mergeBounds;
	/**
	 * Number of filled rows in historyLog; it indexes the next row and stops growing at 30.
	 */
	private static int frameCount;
	public static int damageTimer;
	/**
	 * Set while a kind 7, type 1 unit's params[3] lies between 1 and 219, so sound 54 plays once
	 * when params[3] reaches exactly 220.
	 */
	private static boolean chargeSoundPending = false;
	/**
	 * The first nearbyCount entries of activeIndices are indices into World.units, and the overlap
	 * loop at the end of update walks them; capacity is 500.
	 */
	private static int nearbyCount = 0;
	private static short[] activeIndices = new short[500];
	/**
	 * Union of bounding boxes, kept as four ints and rebuilt with World.unionRect.
	 */
	private static int[] drawBuffer = new int[4];
	// bounding boxes recorded during the last frames
	private static int[][] historyLog;

	int state;
	int nextState;
	int kind;
	int posX;
	int posY;
	int drawX;
	int drawY;
	private int offsetX;
	int flags;
	/**
	 * Per-kind parameter slots; the same index means different things for different kinds, as each
	 * switch branch shows.
	 */
	int[] params;
	/**
	 * Four-entry rectangle; World.isZeroRect on it gates anchored overlays, and kind 16 reads its
	 * entries as a text offset and wrap size.
	 */
	int[] allyIds;
	/**
	 * Palette or colour index used when drawing; in kinds 0, 4 and 14 a value above 0 turns
	 * working off around the draw.
	 */
	private int animState;
	int timer;
	Sprite mainSprite;
	Sprite altSprite;
	Sprite barSprite;
	Sprite effectSprite;
	Effect2 controller;
	Unit linked;
	Unit partner;
	/**
	 * Cache filled by getTargetObject.
	 */
	Unit escort;
	/**
	 * Box filled by computeBounds and read as left, top, right, bottom in world units before
	 * conversion with World.toScreenX/Y.
	 */
	int[] bounds = new int[4];
	private boolean enabled = true;

	/**
	 * Draws this unit for the current frame and then handles overlapping units; g is passed on to
	 * every helper that takes it.
	 */
	public final void update(a.a.b.y g) {
		if (mainSprite != null) {
			// These checks only set the World flags and never clear them.
			if (World.actions[12] == mainSprite.getAction() && (mainSprite.getAnimation() == 239 || mainSprite.getAnimation() == 116 || mainSprite.getAnimation() == 152 || mainSprite.getAnimation() == 127)) {
				World.hitEffectShown = true;
			}
			if (World.actions[12] == mainSprite.getAction() && (mainSprite.getAnimation() == 33 || mainSprite.getAnimation() == 161 || mainSprite.getAnimation() == 197 || mainSprite.getAnimation() == 162)) {
				World.guardEffectShown = true;
			}
		}

		// Kind 110 skips storeScreenPos, so it draws with whatever drawX/drawY it already holds.
		if (kind != 110)
			storeScreenPos();

		Unit u = this;
		if (u != null) {
			// The first update that finds the static flag set zeroes the shared buffer and clears
			// the flag.
			if (mergeBounds) {
				drawBuffer[0] = drawBuffer[1] = drawBuffer[2] = drawBuffer[3] = 0;
				mergeBounds = false;
			}

			switch (kind) {
			case 0: {
				boolean ___ok;
				// Player branch: a clip rectangle comes from the camera target, and ___ok decides
				// whether the health bar is drawn.
				if (World.player.cameraTarget != null) {
					int clipX;
					int clipY;
					int clipW;
					int clipH;
					// A kind 104 target clips to its own bounds on screen and hides the bar; for
					// example, screen left 100 and right 300 give clipW 200.
					if (World.player.cameraTarget.kind == 104) {
						clipX = World.toScreenX(World.player.cameraTarget.bounds[0]);
						clipY = World.toScreenY(World.player.cameraTarget.bounds[1]);
						int right = World.toScreenX(World.player.cameraTarget.bounds[2]);
						int bottom = World.toScreenY(World.player.cameraTarget.bounds[3]);
						___ok = false;
						clipH = bottom - clipY;
						clipW = right - clipX;
					} else {
						// Otherwise the clip height is the frame height minus half the vertical
						// gap; for height 80 and verticalGap 40, gap is 40, clipY is drawY - 80
						// and clipH is 60.
						int frame = getScreen().frameIndex(getAnimId(), getFrameId());
						int height = getScreen().frameHeight(frame);
						int gap = height - World.verticalGap(World.player, World.player.cameraTarget);
						clipY = World.player.drawY - height;
						clipH = height - gap / 2;

						//--------offset camera -------------
						offsetX = -(height - clipH) / 2;
						if (offsetX > 0)
							offsetX = 0;

						// An offset of -14 or less (gap about 56 or more) outside state 3 starts
						// event 9999 unless the camera is locked, and hides the bar; the clip
						// still spans the full 800 width.
						if (offsetX <= -14 && state != 3) {
							if (!World.cameraLocked)
								World.player.startEvent(null, 9999, 0);
							clipW = 800;
							___ok = false;
							clipX = 0;
						} else {
							clipW = 800;
							___ok = true;
							clipX = 0;
						}
					}
					GLLib.d(clipX, clipY, clipW, clipH);
				} else {
					___ok = false;
				}

				// The effect sprite is drawn before the body, so the body covers it.
				if (isEffectVisible()) {
					World.player.effectSprite.setPosition(World.player.drawX, World.player.drawY);
					World.player.effectSprite.render();
				}
				preDraw(g);

				// Paralysis or freezing forces animState 4 and turns working off for the draw;
				// otherwise animState comes from params[2].
				if (World.player.isParalyzed()) {
					setWorking(false);
					animState = 4;
				} else if (World.player.isFrozen()) {
					setWorking(false);
					animState = 4;
				} else {
					animState = params[2];
				}

				getScreen().setColorMode(params[1]);
				if (animState > 0) {
					setWorking(false);
				}
				// blink while the player is hurt
				if (World.player.hurtTimer <= 0 || GLLib.BG % 4 <= 2) {
					drawSprite();
				}

				if (animState > 0) {
					setWorking(true);
				}
				// Working is turned back on after the draw, and also for a paralysed player or a
				// frozen player who is not thawing.
				if (World.player.isParalyzed()) {
					setWorking(true);
				} else if (World.player.isFrozen() && !World.player.isThawing()) {
					setWorking(true);
				}
				// State 72 picks a frame of animation 31 from how much freeze is left; with 5
				// frames (stiffen 4), duration 100 and params[32] 25, the frame is 4 * 75 / 100 =
				// 3.
				if (state == 72) {
					Action act = World.actions[12];
					int stiffen = act.frameCountOf(31) - 1;
					int freezeDuration = World.player.getFreezeDuration();
					act.drawFrame(g, 31, stiffen * (freezeDuration - params[32]) / freezeDuration, drawX, drawY, 0);
				} else if (altSprite != null && altSprite.getAction() != World.actions[9]) {
					altSprite.setPosition(drawX, drawY);
					altSprite.render();
				}

				GLLib.d(0, 0, 800, 480);

				// hero's health bar
				if (___ok) {
					// The bar sprite is created on first need and then reused on later frames.
					if (barSprite == null) {
						barSprite = obtainSprite(World.actions[42], barSprite, 5, -1);
					}
					configureSpriteAt(barSprite, drawX, drawY, 0);
				}

				// Icons sit at anchor 0, the top one 30 pixels higher; a finished icon is set to
				// null in the static Hero field, so later frames skip it.
				if ((Hero.topIcon != null || Hero.bottomIcon != null) && !World.isZeroRect(allyIds)) {
					int heroMidDrawX = World.toScreenX(anchorX(0));
					int heroMidDrawY = World.toScreenY(anchorY(0));
					if (Hero.topIcon != null) {
						if (!Hero.topIcon.isFinished()) {
							configureSpriteAt(Hero.topIcon, heroMidDrawX, heroMidDrawY - 30, mainSprite.drawFlags);
						} else {
							Hero.topIcon = null;
						}
					}
					if (Hero.bottomIcon != null) {
						if (!Hero.bottomIcon.isFinished()) {
							configureSpriteAt(Hero.bottomIcon, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
						} else {
							Hero.bottomIcon = null;
						}
					}
				}

				// offsetX is kept non-zero only during this branch's drawing.
				offsetX = 0;
				break;
			}

			case 1: {
				boolean ___ok2;
				// Kind 1 shows a bar and a full-width clip only when its partner is kind 4; the
				// height and offset maths match the player branch.
				if (partner != null && partner.kind == 4) {
					int frame = getScreen().frameIndex(getAnimId(), getFrameId());
					int height = getScreen().frameHeight(frame);
					int gap = height - World.verticalGap(this, partner);
					int clipY = drawY - height;
					int clipH = height - gap / 2;

					//--------offset camera -------------
					offsetX = -(height - clipH) / 2;
					if (offsetX > 0)
						offsetX = 0;
					___ok2 = true;
					GLLib.d(0, clipY, 800, clipH);
				} else {
					___ok2 = false;
				}

				// Animations 94 and 95 skip preDraw.
				if (getAnimId() != 94 && getAnimId() != 95) {
					preDraw(g);
				}

				// setupFrame with true runs before the draw except for rolling units and treasure;
				// the call with false after it always runs.
				if (!isRolling() && !isTreasure()) {
					setupFrame(getScreen(), true, params[16]);
				}
				// Working is on for states 34, 13, 14, 17, 18 and 35, and for rolling units in any
				// state except 20; otherwise it is off.
				if (!(state == 34 || state == 13 || state == 14 || state == 17 || state == 18 || state == 35)
						&& (!isRolling() || state == 20)) {
					setWorking(false);
				} else {
					setWorking(true);
				}

				// Colour mode -1 is the default, and 1 marks a selected unit.
				getScreen().setColorMode(-1);
				if (isSelected()) {
					getScreen().setColorMode(1);
				}

				configureSprite(mainSprite, mainSprite.drawFlags);
				setupFrame(getScreen(), false, params[16]);
				// restore the clip
				GLLib.d(0, 0, 800, 480);

				// show health bar
				if (___ok2) {
					if (barSprite == null) {
						barSprite = obtainSprite(World.actions[42], barSprite, 5, 1);
					}
					configureSpriteAt(barSprite, drawX, drawY, 0);
				} else if (barSprite != null && barSprite.getAction() == World.actions[42]) {
					barSprite = null;
				}

				offsetX = 0;

				if (altSprite != null && !altSprite.isFinished()) {
					computeBounds(0);
					int heroMidDrawX = World.toScreenX(anchorX(0));
					int heroMidDrawY = World.toScreenY(anchorY(0));
					configureSpriteAt(altSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
				}

				if (barSprite != null && !___ok2) {
					computeBounds(0);
					int heroMidDrawX = World.toScreenX(anchorX(0));
					int heroMidDrawY = World.toScreenY(anchorY(0));
					configureSpriteAt(barSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
				}

				// draw treasure
				if (isTreasure() && !isOpened()) {
					paintGauge(g);

					if (this.effectSprite == null) {
						this.effectSprite = new Sprite(World.actions[54], drawX, drawY);
						this.effectSprite.setFrameIndex(0);
					}

					if (this.effectSprite != null && !this.effectSprite.isFinished()) {
						computeBounds(0);
						int heroMidDrawX = World.toScreenX(anchorX(0));
						int heroMidDrawY = World.toScreenY(anchorY(0));
						configureSpriteAt(this.effectSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
					}
				}
				break;
			}

			case 2:
				// Types 22 and 23 return at once, so they also skip the overlap redraw and the
				// controller tick at the end of update.
				if (params[0] == 22 || params[0] == 23) {
					return;
				}
				if (altSprite != null && state == 1) {
					if (params[0] == 21 || params[0] == 11
							|| params[0] == 3 || params[0] == 4 || params[0] == 5 || params[0] == 29) {
						if (params[0] == 3) {
							// Buff types 17, 18 and 19 select palettes 1, 2 and 3; any other buff
							// keeps the palette the sprite already has.
							if (World.player.buffType == 17) {
								altSprite.setPalette(1);
							} else if (World.player.buffType == 18) {
								altSprite.setPalette(2);
							} else if (World.player.buffType == 19) {
								altSprite.setPalette(3);
							}
						}
						altSprite.setPosition(drawX, drawY);
						altSprite.render();
					} else if (params[0] == 7) {
						if (altSprite != null) {
							if (hasFlag(1))
								markSpriteVisible(altSprite, true);
							altSprite.setFrameIndex(params[30]);
							altSprite.setPosition(drawX, drawY);
							altSprite.render();
						}
					} else {
						// Other types draw a trail only inside the visible area and only when the
						// position differs from params[5] and params[6]; the debug box uses
						// params[8] to params[11].
						int chk = params[0];
						if (World.isInside(posX, posY, World.visibleArea)
								&& (params[5] != posX || params[6] != posY)) {
							paintTrail(g, posX, posY, chk);
							if (World.debugDraw) {
								int x = World.toScreenX(params[8]);
								int y = World.toScreenY(params[9]);
								int w = World.toScreenX(params[10]);
								int h = World.toScreenY(params[11]);
								GLLib.ah(0xFF0000);
								GLLib.e(x, y, w, h);
							}
						}
					}
				}

				// States 3 and 4 also draw the main sprite at the stored screen position.
				if (mainSprite != null && (state == 3 || state == 4)) {
					mainSprite.setPosition(drawX, drawY);
					mainSprite.render();
				}
				break;

			// These kinds need nothing beyond the common drawSprite path.
			case 3:
			case 15:
			case 29:
			case 32:
				drawSprite();
				break;

			case 4:
				// For action 6, level types 0 and 6 give animState 0 and types 1 and 7 give 1,
				// both with working off; any other level type leaves animState as it is.
				if (mainSprite.getAction() == World.actions[6]) {
					if (World.levelType(World.currentLevel) != 0 && World.levelType(World.currentLevel) != 6) {
						if (World.levelType(World.currentLevel) == 1 || World.levelType(World.currentLevel) == 7) {
							animState = 1;
							setWorking(false);
						}
					} else {
						animState = 0;
						setWorking(false);
					}
				}
				preDraw(g);
				getScreen().setColorMode(params[2]);
				// Working is turned off only for action 0 with animState above 0, but after the
				// draw it is turned on for every action 0 unit.
				if (getScreen() == World.actions[0] && animState > 0) {
					setWorking(false);
				}
				drawSprite();
				if (getScreen() == World.actions[0]) {
					setWorking(true);
				}
				if (altSprite != null && !altSprite.isFinished()) {
					configureSprite(altSprite, 0);
				}
				break;

			case 5:
				// Kind 5 uses params[1] and params[2] directly as the screen position and sets
				// World.spriteDrawn even when a paused player stops the render.
				World.spriteDrawn = true;
				mainSprite.getAction().selectPalette(animState);
				mainSprite.setPosition(params[1], params[2]);
				if (!World.player.isPaused()) {
					mainSprite.render();
				}
				break;

			case 6:
				drawSprite();
				// State 1 shows the bar; state 2 shows the alternate sprite attached or halfway to
				// the target, e.g. posX 1000 and target 3000 give 2000 before conversion.
				if (state == 1) {
					configureSprite(barSprite, 0);
					break;
				}
				if (state == 2) {
					if (isAttached()) {
						configureSprite(altSprite, 0);
						break;
					}
					// draw midway between this unit and its target
					Unit target = getTargetObject();
					int midX = World.toScreenX((posX + target.posX) / 2);
					int midY = World.toScreenY((target.posY + posY) / 2);
					configureSpriteAt(altSprite, midX, midY, 0);
				}
				break;

			case 7:
				switch (params[0]) {
				// Type 32 grows the alternate sprite by a step of 10, 15, 20 or 25 for upgrade
				// levels 0 to 3, and animation 3 always uses 10.
				case 32: {
					if (getAnimId() != 0 && getAnimId() != 3 || altSprite == null) {
						break;
					}
					int step = 10;
					if (getAnimId() == 0) {
						int level = World.upgradeLevel(World.skillForHero(World.player.getCharacterId()));
						if (level == 1) {
							step = 15;
						} else if (level == 2) {
							step = 20;
						} else if (level == 3) {
							step = 25;
						}
					}
					int scaleStep = getAnimId() == 3 ? 10 : step;
					// The scale set here is the previous frame's value; params[3] then becomes the
					// next one, e.g. step 15 at frame 2 gives 145.
					altSprite.setScale(params[3]);
					int frameCount = mainSprite.getFrameCount();
					int frame = mainSprite.getFrame();
					params[3] = scaleStep * (frame + 1) + 100;
					// Alpha fades with progress: over 6 frames, frame 3 gives (6 - 3) * 178 / 6 =
					// 89.
					altSprite.getAction().setAlpha(0, (frameCount - frame) * 178 / frameCount);
					configureSprite(altSprite, altSprite.drawFlags);
					// Scale and alpha are restored after the draw, so later draws of the same
					// action use full alpha and default scale.
					altSprite.setScale(-1);
					altSprite.getAction().setAlpha(0, 255);
					break;
				}
				default:
					break;
				}
				if (this != null) {
					// The main sprite is scaled only for a positive value other than 100, and
					// reset to -1 after rendering.
					int scale = params[3];
					if (mainSprite != null && scale > 0 && scale != 100) {
						mainSprite.setScale(scale);
					}
					mainSprite.getAction().selectPalette(animState);
					mainSprite.setPosition(drawX, drawY);
					if (params[0] == 14) {
						GLLib.ap(6);
					}
					// Type 1 arms the charge sound below 220 and plays it once at exactly 220.
					if (params[0] == 1) {
						if (params[3] < 220 && params[3] > 0) {
							chargeSoundPending = true;
						}
						if (params[3] == 220 && chargeSoundPending) {
							World.playSound(54);
							chargeSoundPending = false;
						}
					}
					mainSprite.render();
					if (params[0] == 14) {
						GLLib.aq(6);
					}
					if (mainSprite != null) {
						mainSprite.setScale(-1);
					}
				}
				break;

			case 9: {
				// params[7] picks the position: 2 follows the player, 4 pins an off-screen x to 30
				// or 770 (e.g. -5 gives 30, 900 gives 770), 6 is fixed at 400, 60, anything else
				// uses storeScreenPos.
				if (params[7] == 2) {
					drawX = World.toScreenX(World.player.posX);
					drawY = World.toScreenY(World.player.posY);
				} else if (params[7] == 4) {
					drawX = World.toScreenX(posX);
					if (drawX < 0)
						drawX = 30;
					else if (drawX > 800)
						drawX = 770;
					drawY = World.toScreenY(posY);
				} else if (params[7] == 6) {
					drawX = 400;
					drawY = 60;
				} else {
					storeScreenPos();
				}
				if (World.actions[12] == mainSprite.getAction() && (mainSprite.getAnimation() == 122 || mainSprite.getAnimation() == 139
						|| mainSprite.getAnimation() == 140 || mainSprite.getAnimation() == 142
						|| mainSprite.getAnimation() == 111 || mainSprite.getAnimation() == 242)) {
					World.skillEffectShown = true;
				}

				mainSprite.getAction().selectPalette(animState);
				mainSprite.setPosition(drawX, drawY);

				// effect sprite for the current element
				int sprID;
				// Maps World.element to an action index for the effect sprite; unlisted elements
				// use 12.
				switch (World.element) {
				case 0:
					sprID = 12;
					break;
				case 1:
					sprID = 45;
					break;
				case 2:
					sprID = 47;
					break;
				case 3:
					sprID = 48;
					break;
				case 4:
					sprID = 46;
					break;
				case 5:
					sprID = 44;
					break;
				case 10:
					sprID = 49;
					break;
				case 11:
					sprID = 51;
					break;
				case 15:
					sprID = 50;
					break;
				case 16:
					sprID = 53;
					break;
				default:
					sprID = 12;
					break;
				}

				// Animations 139, 140, 142 and 152 are drawn through a temporary sprite built from
				// the element's action with the same animation; others render the main sprite.
				if (mainSprite.getAnimation() != 139 && mainSprite.getAnimation() != 140 && mainSprite.getAnimation() != 142
						&& mainSprite.getAnimation() != 152) {
					mainSprite.render();
				} else {
					Sprite a = new Sprite(World.actions[sprID], drawX, drawY);
					a.setAnimation(mainSprite.getAnimation(), -1);
					a.getAction().selectPalette(animState);
					a.render();
				}

				if (altSprite != null) {
					altSprite.render();
				}
				if (getAnimId() == 52) {
				}
				break;
			}

			case 11:
				// Positions carry 8 fractional bits, so the shift gives the tile; kind 11 is drawn
				// only where that tile is non-zero.
				if (World.tileAt(posX >> 8, posY >> 8) != 0) {
					configureSprite(mainSprite, mainSprite.drawFlags);
					configureSprite(altSprite, mainSprite.drawFlags);
				}
				break;

			case 12:
				// Idle units use palette 0 and busy ones 1; the overlay appears in state 2 when
				// pressed or hovered.
				if (isIdle()) {
					animState = 0;
				} else {
					animState = 1;
				}
				drawSprite();
				if ((isPressed() || isHovered()) && state == 2) {
					configureSprite(altSprite, 0);
				}
				paintGauge(g);
				break;

			case 14:
				preDraw(g);
				// The colour mode comes from params[4], and bounds are computed here only while
				// allyIds is still null.
				mainSprite.getAction().setColorMode(params[4]);
				if (animState > 0) {
					setWorking(false);
				}
				configureSprite(mainSprite, mainSprite.drawFlags);
				if (animState > 0) {
					setWorking(true);
				}
				paintGauge(g);
				if (altSprite != null && !altSprite.isFinished()) {
					if (allyIds == null) {
						computeBounds(0);
					}
					if (!World.isZeroRect(allyIds)) {
						int heroMidDrawX = World.toScreenX(anchorX(0));
						int heroMidDrawY = World.toScreenY(anchorY(0));
						configureSpriteAt(altSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
					}
				}
				break;

			case 16: {
				// Type 2 draws an item icon beside the player's centre; anims 7, 27, 35 and 54
				// show a live count such as "x 3" when the item is held, 3, 70 and 74 show no
				// text, and any other shows "x 1".
				if (params[0] == 2) {
					World.player.computeBounds(0);
					int centerX = layoutX(centerX(World.player.allyIds));
					int centerY = layoutY(centerY(World.player.allyIds));
					int iconX = centerX - (bounds[0] >> 1);
					int iconY = centerY - params[7];
					int anim = altSprite.getAnimation();
					altSprite.getAction().drawFrame(g, anim, 0, iconX, iconY, 0);
					boolean showCount;
					String s;
					switch (anim) {
					case 7:
						s = "";
						showCount = World.player.hasPotion();
						break;
					case 27:
						s = "";
						showCount = World.player.hasElixir();
						break;
					case 35:
						s = "";
						showCount = World.player.hasScroll();
						break;
					case 54:
						s = "";
						showCount = World.player.hasBomb();
						break;
					default:
						if (anim != 3 && anim != 70 && anim != 74) {
							s = "x 1";
						} else {
							s = "";
						}
						showCount = false;
						break;
					}
					if (showCount) {
						int item = Hero.itemForSkill(World.player.getCharacterId());
						int count = World.player.itemCount(item);
						s = "x " + count;
					}
					int textX = centerX + 4;
					int textY = centerY - params[7];
					World.fontSprites[3].selectPalette(4);
					World.fontSprites[3].drawString(g, s, textX, textY, 6);
					break;
				}
				// Other types draw a panel at params[6], params[7], with the icon offset by
				// bounds[0..1] and wrapped text offset by allyIds[0..1] inside allyIds[2] by
				// allyIds[3].
				mainSprite.setPosition(params[6], params[7]);
				mainSprite.render();
				int iconX = params[6] + bounds[0];
				int iconY = params[7] + bounds[1];
				altSprite.getAction().drawFrame(g, altSprite.getAnimation(), 0, iconX, iconY, 0);
				int textX = params[6] + allyIds[0];
				int textY = params[7] + allyIds[1];
				String s = World.getText(params[8]);
				short[] lines = World.fontSprites[5].wrapText(s, allyIds[2], allyIds[3]);
				World.fontSprites[5].drawWrapped(g, s, lines, textX, textY, 0, lines[0], 3);
				break;
			}

			case 19:
				mainSprite.getAction().selectPalette(animState);
				mainSprite.setPosition(drawX, drawY);
				mainSprite.render();
				break;

			case 20:
				// params[10] above 0 selects palette 1; in a level of type 8 with an active
				// tutorial this unit becomes World.focusUnit when focus is allowed.
				if (params[10] > 0) {
					animState = 1;
				} else {
					animState = 0;
				}
				configureSprite(mainSprite, mainSprite.drawFlags);
				if (World.levelType(World.currentLevel) == 8 && World.tutorialActive && World.canFocus()) {
					World.focusUnit = this;
				}
				break;

			case 22:
				preDraw(g);
				// Working is on only in states 14, 27, 26 and 13.
				if (state == 14 || state == 27 || state == 26 || state == 13) {
					setWorking(true);
				} else {
					setWorking(false);
				}
				configureSprite(mainSprite, mainSprite.drawFlags);
				if (altSprite != null && !altSprite.isFinished()) {
					computeBounds(0);
					int heroMidDrawX = World.toScreenX(anchorX(0));
					int heroMidDrawY = World.toScreenY(anchorY(0));
					configureSpriteAt(altSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
				}
				break;

			case 24: {
				configureSprite(mainSprite, mainSprite.drawFlags);
				boolean show;
				// Info is drawn only when params[11] is not negative and either shouldShowInfo
				// holds or the unit is an alternate that is not hidden.
				if (params[11] >= 0) {
					if (shouldShowInfo()) {
						show = true;
					} else if (isAlternate()) {
						show = !isAlternateHidden();
					} else {
						show = false;
					}
				} else {
					show = false;
				}
				if (show) {
					drawInfo();
				}
				break;
			}

			case 26:
				drawSprite();
				break;

			case 31:
				mainSprite.getAction().selectPalette(animState);
				mainSprite.setPosition(drawX, drawY);
				mainSprite.render();
				break;

			case 33:
				// Type 1 takes its position from GLLib.T and is skipped while the player is busy;
				// the sign of params[1] picks which GLLib call pair draws the shape sized by
				// params[3] and params[4].
				if (params[0] == 1) {
					drawX = GLLib.T(posX);
					drawY = GLLib.T(posY);
				}
				if (params[0] == 1 && World.player.isBusy()) {
					break;
				}
				if (params[1] < 0) {
					GLLib.ah(params[2]);
					GLLib.h(g, drawX, drawY, params[3], params[4]);
					break;
				}
				GLLib.am(params[2]);
				GLLib.l(g, drawX, drawY, params[3], params[4]);
				break;

			case 36:
				drawSprite();
				break;

			case 37:
				drawSprite();
				break;

			case 39:
				// The palette choice repeats kind 4; the sprite is offset by params[9] and
				// params[10], and the gauge needs bit 0x200 of params[4], state 0 and params[5]
				// above 0.
				if (mainSprite.getAction() == World.actions[6]) {
					if (World.levelType(World.currentLevel) != 0 && World.levelType(World.currentLevel) != 6) {
						if (World.levelType(World.currentLevel) == 1 || World.levelType(World.currentLevel) == 7) {
							animState = 1;
							setWorking(false);
						}
					} else {
						animState = 0;
						setWorking(false);
					}
				}
				mainSprite.setPalette(animState);
				mainSprite.setPosition(drawX + params[9], drawY + params[10]);
				mainSprite.render();
				if ((params[4] & 0x200) != 0 && state == 0 && params[5] > 0) {
					paintGauge(g);
				}
				if (altSprite != null && !altSprite.isFinished()) {
					int heroMidDrawX = World.toScreenX(anchorX(3));
					int heroMidDrawY = World.toScreenY(anchorY(3));
					configureSpriteAt(altSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
				}
				if (this.effectSprite != null) {
					int midX = World.toScreenX(centerX(bounds));
					int midY = World.toScreenY(centerY(bounds));
					configureSpriteAt(this.effectSprite, midX, midY, mainSprite.drawFlags);
				}
				break;

			case 40:
				drawSprite();
				break;

			case 41:
				preDraw(g);
				// Kind is 41 here, so the gauge shows params[1] out of params[2].
				if (isEffectVisible() && !hasFlag(64) && isActive() && !isDying()) {
					int value;
					int max;
					if (kind == 41) {
						value = params[1];
						max = params[2];
					} else if (kind == 1) {
						value = params[2];
						max = params[4];
					} else {
						value = 0;
						max = 0;
					}
					int tenths = value * 10 / max;
					// Full gives module 99; otherwise 10 minus tenths, e.g. 35 of 100 gives 7
					// (module 106), 5 of 100 gives 9 because tenths is 0, and 0 gives 10.
					int gauge = value >= max ? 0 : tenths == 0 && value > 0 ? 9 : 10 - tenths;
					World.actions[17].drawModule(g, gauge + 99, drawX, drawY, 0);
				}
				drawSprite();
				if (altSprite != null && !altSprite.isFinished() || barSprite != null) {
					computeBounds(0);
					if (!World.isZeroRect(allyIds)) {
						int heroMidDrawX = World.toScreenX(anchorX(0));
						int heroMidDrawY = World.toScreenY(anchorY(0));
						if (altSprite != null && !altSprite.isFinished()) {
							configureSpriteAt(altSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
						}
						if (barSprite != null && !barSprite.isFinished()) {
							configureSpriteAt(barSprite, heroMidDrawX, heroMidDrawY, mainSprite.drawFlags);
						}
					}
				}
				if (this.effectSprite != null) {
					// The anchor is in pixels, so it is shifted by 8 to world units before being
					// added to the position.
					int[] anchor = mainSprite.getAnchor(null, 0, 0);
					if (anchor != null) {
						int x = posX + (anchor[0] << 8);
						int y = (anchor[1] << 8) + posY;
						configureSpriteAt(this.effectSprite, World.toScreenX(x), World.toScreenY(y), mainSprite.drawFlags);
					}
				}
				break;

			case 42:
				drawCastleAnimation();
				break;

			case 43:
				drawSprite();
				break;

			case 100:
				// Type 6 draws damage with the shared damageTimer, except on the last stage of
				// chapter 11 in a level of type 10.
				timer = 100;
				if (isActive()) {
					if (params[0] == 6) {
						if (World.levelType(World.currentLevel) == 10 && World.chapter == 11
								&& World.stageIndex(World.chapter, World.stage) == World.stageCount(World.chapter) - 1) {
							break;
						}
						drawDamage(g, damageTimer);
						break;
					}
					if (params[0] == 22) {
					}
				}
				break;

			case 109:
				mainSprite.getAction().selectPalette(animState);
				// params[6] equal to 3 draws at the player's position instead of this unit's.
				if (params[6] == 3) {
					mainSprite.setPosition(World.toScreenX(World.player.posX), World.toScreenY(World.player.posY));
				} else {
					mainSprite.setPosition(drawX, drawY);
				}
				mainSprite.render();
				break;

			case 114:
				drawSprite();
				break;

			case 200:
				paintRectangle(GLLib.Bo);
				break;

			case 201:
				paintRectangle(GLLib.Bo);
				break;

			case 203:
				Sprite.drawAll(GLLib.Bo, 4);
				break;

			default:
				break;
			}

			// redraw overlapping units on top of this one
			if (!World.player.isDead()
					&& (World.player.state != 74 || World.player.nextState != 51
							&& World.player.nextState != 52 && World.player.nextState != 53)
					&& (kind == 0 || kind == 14 || kind == 15 || kind == 24 || kind == 11
							|| kind == 1 || kind == 41 || kind == 22 || hasFlag(0x1000))) {
				computeBounds(3);
				// The box starts as this unit's bounds, or the merged buffer when merging is on.
				int heroBox[] = bounds;
				if (mergeBounds) {
					heroBox = drawBuffer = World.unionRect(drawBuffer, bounds);
				}
				if (mergeBounds && kind == 41) {
					// The module 99 rectangle from action 17 is found in pixels at the shifted
					// position and shifted back to world units before the union.
					Action a = World.actions[17];
					int BoxAnimation[] = World.tempRect;
					a.getModuleRect(BoxAnimation, 99, posX >> 8, posY >> 8, mainSprite.drawFlags);
					BoxAnimation[0] <<= 8;
					BoxAnimation[1] <<= 8;
					BoxAnimation[2] <<= 8;
					BoxAnimation[3] <<= 8;
					drawBuffer = World.unionRect(drawBuffer, World.tempRect);
				}
				if (mergeBounds && kind == 0 && state != 56 && state != 55) {
					Sprite gs = World.player.effectSprite;
					computeFrameRect(gs.getAction(), World.tempRect, gs.getAnimation(), gs.getFrame(), posX, posY, 0);
					drawBuffer = World.unionRect(drawBuffer, World.tempRect);
				}

				// A box is logged while timer is between -10 and 49 and fewer than 30 rows are
				// filled.
				if (timer >= -10 && timer < 50 && frameCount < 30) {
					historyLog[frameCount][0] = heroBox[0];
					historyLog[frameCount][1] = heroBox[1];
					historyLog[frameCount][2] = heroBox[2];
					historyLog[frameCount][3] = heroBox[3];
					frameCount++;
				}
				for (int k = 0; k < nearbyCount; k++) {
					Unit v = World.units[activeIndices[k]];

					// A neighbour is redrawn when it has flag 0x100, this unit is not ranked above
					// it by hasHigherPriority, and both share the same 0x400 setting.
					if ((v.flags & 0x100) != 0
							&& !hasHigherPriority(this, v)
							&& (hasFlag(0x400) && v.hasFlag(0x400) || !hasFlag(0x400) && !v.hasFlag(0x400))) {
						v.computeBounds(3);
						int[] bound = v.bounds;
						// The two boxes are combined with GLLib.F for left and top and GLLib.G for
						// right and bottom; a redraw happens only when the result has positive
						// width and height.
						int left = World.toScreenX(GLLib.F(heroBox[0], bound[0]));
						int top = World.toScreenY(GLLib.F(heroBox[1], bound[1]));
						int right = World.toScreenX(GLLib.G(heroBox[2], bound[2]));
						int bottom = World.toScreenY(GLLib.G(heroBox[3], bound[3]));
						int w = right - left;
						int h = bottom - top;
						boolean cond;
						if (w > 0 && h > 0) {
							GLLib.d(left, top, w, h);
							cond = true;
						} else {
							cond = false;
						}
						if (cond) {
							v.storeScreenPos();
							v.mainSprite.getAction().selectPalette(v.animState);
							v.mainSprite.setPosition(v.drawX, v.drawY);
							v.mainSprite.render();
							GLLib.e(GLLib.Bo, 0, 0, 800, 480);
						}
					}
				}
			}
			// The controller is ticked only in game state 18, after all drawing for this unit.
			if (controller != null && World.gameState == 18)
				controller.tick();
		}
	}

	/**
	 * Looks up the unit whose id is in params[5] and caches it in escort; a null result is looked
	 * up again on the next call.
	 */
	public final Unit getTargetObject() {
		if (escort == null) {
			escort = World.findUnit(params[5]);
		}
		return escort;
	}

	/**
	 * Returns the main sprite's action, or the kind's default action when its index is 0 or more,
	 * otherwise null; kind must be a valid index into World.defaultActions.
	 */
	final Action getScreen() {
		Action act = null;
		if (mainSprite != null)
			act = mainSprite.getAction();
		else if (World.defaultActions[kind] >= 0)
			act = World.actions[World.defaultActions[kind]];
		return act;
	}

	/**
	 * Negative indices return false; with no linked unit, a kind 9 unit is created from a 15-slot
	 * block holding the position (cast to short) and animation index, otherwise the existing one
	 * replays the animation and moves.
	 */
	final boolean ensureShadow(int atrIndex, int posx, int posy) {
		if (atrIndex < 0)
			return false;
		else if (linked == null) {
			short params[] = new short[15];
			params[0] = 9;
			params[1] = -1;
			params[2] = (short) posx;
			params[3] = (short) posy;
			params[4] = (short) atrIndex;
			params[7] = 50;
			params[8] = 50;
			params[9] = 0;
			params[10] = 0;
			params[11] = 0;
			params[5] = 0;
			params[6] = 100;
			params[13] = 0;
			params[14] = 0;
			Unit u = createActor(9, params);
			if (u != null) {
				this.linked = u;
				// Position mode 3 falls to storeScreenPos in the kind 9 draw, and copying flag
				// 0x400 keeps the linked unit in the same overlap group.
				linked.params[7] = 3;
				if (this.hasFlag(0x400))
					linked.setFlag(0x400);
				return true;
			}
			return false;
		} else if (linked != null) {
			linked.playAnimation(atrIndex, -1);
			linked.posX = posx;
			linked.posY = posy;
			return true;
		} else
			return false;
	}

	/**
	 * Bit 1 is kept in step in both the unit flags and the main sprite's draw flags; mainSprite
	 * must be non-null.
	 */
	final void setHighlight(boolean highlightOn) {
		if (highlightOn) {
			this.flags |= 1;
			this.mainSprite.drawFlags |= 1;
		} else {
			this.flags &= ~1;
			this.mainSprite.drawFlags &= ~1;
		}
	}

	/**
	 * Sets whether this object is drawn.
	 *
	 * @param active
	 *            is visible
	 */
	public final void setEnabled(boolean active) {
		enabled = active;
	}
}
