/*
 * Holds the per-actor state of a world simulation and drives each actor's behaviour from its
 * `state` and its `params` array. Positions are scaled by 256: `posX >> 8` gives a tile
 * coordinate, and animation offsets are shifted left by 8 before they are applied. A static list
 * of indices into `World.actors` can be sorted by priority and scanned to find actors that need
 * redrawing. Instance methods cover movement with per-axis rollback, animation-driven offsets,
 * trigger zones, pickups, task triggers and quest completion, and `createActor` is the factory
 * that builds and registers actors.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
	int state;
	int posX;
	int posY;
	int dx;
	int dy;
	int velX;
	int velY;
	int flags;
	int[] hitBox;
	int[] allyIds;
	boolean active;

	Sprite mainSprite;
	Sprite altSprite;
	Unit linked;
	Unit target;
	int[] params;
	int timer;
	/**
	 * Thirteen probe slots passed to `isPassable`: slots 0–3 are probed outside the alt zone and
	 * slots 9–12 inside it.
	 */
	int[] directionFrames = new int[13];
	int angle;

	/**
	 * Number of valid entries at the front of `activeIndices`, which can hold up to 500 indices
	 * into `World.actors`.
	 */
	private static int nearbyCount = 0;
	private static short[] activeIndices = new short[500];
	static int bonusA;
	/**
	 * Four ints used as a rectangle by `World.intersects`, `World.isInside` and
	 * `World.containsPoint`.
	 */
	int[] bounds = new int[4];

	// Bubble sort of the active actor indices by priority
	static void sortActiveIndices() {
		// A swap happens when `hasHigherPriority(current, next)` is true, so the higher-priority
		// unit moves later in the list; for a count of 3 there are at most 2 passes.
		short[] ids = activeIndices;
		int count = nearbyCount;
		for (int pass = 0; pass < count - 1; pass++) {
			int sorted = 1;
			for (int j = 0; j < count - 1 - pass; j++) {
				Unit current = World.actors[ids[j]];
				Unit next = World.actors[ids[j + 1]];
				if (hasHigherPriority(current, next)) {
					short temp = ids[j];
					ids[j] = ids[j + 1];
					ids[j + 1] = temp;
					sorted = 0;
				}
			}
			// A pass with no swap means the list is ordered, so the remaining passes are skipped.
			if (sorted != 0) {
				break;
			}
		}
	}

	public static boolean updateDirtyActors() {
		boolean dirty = false;
		for (int i = 0; i < nearbyCount; i++) {
			Unit unit = World.actors[activeIndices[i]];
			// Same as `hasFlag(1024) == isForegroundPass()`: foreground passes take only flagged
			// units, other passes only unflagged ones.
			boolean matchesFlag = (World.isForegroundPass() && unit.hasFlag(1024))
					|| (!World.isForegroundPass() && !unit.hasFlag(1024));
			if (unit.mainSprite != null && matchesFlag && (unit.active || World.redrawAll)) {
				// The `active` mark is consumed here, so a unit counts once until something sets
				// it again.
				unit.active = false;
				dirty = true;
			}
		}
		// Reset after the loop, so a forced full redraw covers only one call.
		World.redrawAll = false;
		return dirty;
	}

	// Moves the unit and restores the position on any axis that hit a blocked direction
	private boolean resolveBlockedMove() {
		int savedX = posX;
		int savedY = posY;
		updateVelocity();
		applyVelocity();
		boolean hitLeft;
		boolean hitRight;
		boolean hitTop;
		boolean hitBottom;
		// The zone decides which four probe slots are checked.
		if (World.isInAltZone(hitBox)) {
			// Only the direction of actual motion is tested; an axis with zero velocity can never
			// count as a hit.
			hitLeft = (velX < 0 && !isPassable(directionFrames[10]));
			hitRight = (velX > 0 && !isPassable(directionFrames[11]));
			hitTop = (velY < 0 && !isPassable(directionFrames[9]));
			hitBottom = (velY > 0 && !isPassable(directionFrames[12]));
		} else {
			hitLeft = (velX < 0 && !isPassable(directionFrames[0]));
			hitRight = (velX > 0 && !isPassable(directionFrames[2]));
			hitTop = (velY < 0 && !isPassable(directionFrames[1]));
			hitBottom = (velY > 0 && !isPassable(directionFrames[3]));
		}
		// The axes are restored separately, so a unit moving right and down with its right side
		// blocked keeps its new `posY` but gets its old `posX` back.
		if (hitLeft || hitRight) {
			posX = savedX;
		}
		if (hitTop || hitBottom) {
			posY = savedY;
		}
		return hitLeft || hitRight || hitTop || hitBottom;
	}

	private int probeTerrain() {
		// With no target, the player is probed, with zero offsets.
		Unit probeTarget = target != null ? target : World.player;
		return angleTo(probeTarget, 0, 0);
	}

	private void updateTileVelocity() {
		// A frame count of 0 makes `clampFrame` return -1, which skips the update.
		if (getAnimId() < 0 || clampFrame() < 0) {
			return;
		}
		int frameIdx = mainSprite.getAnimation().frameStart[getAnimId()] + clampFrame();
		// Offsets are scaled to position units: an offset of 3 becomes 768, or -768 when flag bit
		// 0x1 mirrors X. Bit 0x2 mirrors Y the same way.
		dx = mainSprite.getAnimation().getOffsetX(frameIdx) << 8;
		if ((flags & 0x1) != 0) {
			dx = -dx;
		}
		dy = mainSprite.getAnimation().getOffsetY(frameIdx) << 8;
		if ((flags & 0x2) != 0) {
			dy = -dy;
		}
	}

	private int clampFrame() {
		int frame = getFrameIndex();
		// Frames past the end are held on the last frame.
		if (frame >= getFrameCount()) {
			frame = getFrameCount() - 1;
		}
		return frame;
	}

	/**
	 * Kind 0 builds a `Hero`. Kind 2 is refused, returning null, once `World.actorCount` reaches
	 * 60. Kind 102 is built but not registered, so callers must both keep it themselves and handle
	 * null.
	 */
	public static Unit createActor(int kind, short[] params) {
		Unit unit = null;
		if (kind == 0) {
			unit = new Hero();
			unit.applyDefinition(kind, params);
			World.registerActor(unit);
		} else if (kind != 2 || World.actorCount < 60) {
			unit = new Unit();
			unit.applyDefinition(kind, params);
			if (kind != 102) {
				World.registerActor(unit);
			}
		}
		return unit;
	}

	private void updateTriggerState() {
		// `params[7]` selects the trigger mode, `params[3]` records that the player has been
		// inside, and `params[4] == 1` makes the trigger destroy itself after the player leaves.
		// Unknown modes do nothing.
		switch (params[7]) {
		case 0:
		case 2:
		case 6:
			// Modes 0, 2 and 6 clear flag 16 while the player overlaps. After the player leaves,
			// flag 16 is set again or the trigger is destroyed.
			if (canInteract(this, World.player) && World.intersects(World.player.hitBox, bounds)) {
				flags &= ~16;
				params[3] = 1;
			} else if (params[3] == 1) {
				if (params[4] != 1) {
					flags |= 16;
					altSprite = null;
				} else {
					destroy();
					altSprite = null;
				}
			}
			break;
		case 1:
			if (canInteract(this, World.player) && World.intersects(World.player.hitBox, bounds)) {
				// While inside, and unless flag 32 is set, flag 16 is cleared when the player has
				// no partner or the partner carries flag 16, and set otherwise.
				if ((flags & 32) == 0) {
					if (World.player.partner == null
							|| (World.player.partner.flags & 16) != 0) {
						flags &= ~16;
					} else {
						flags |= 16;
					}
				}
				params[3] = 1;
			} else if (params[3] == 1 && params[4] == 1) {
				destroy();
				altSprite = null;
			}
			break;
		case 4:
			// Mode 4 ends as soon as `bounds` lies inside the view rectangle; player overlap is
			// not needed.
			if (canInteract(this, World.player) && World.isInside(bounds, World.viewRect)) {
				destroy();
			}
			break;
		case 5:
			// Mode 5 is the reverse of mode 0: flag 16 is set while inside and cleared after
			// leaving.
			if (canInteract(this, World.player) && World.intersects(World.player.hitBox, bounds)) {
				setFlag(16);
				params[3] = 1;
			} else if (params[3] == 1) {
				if (params[4] != 1) {
					clearFlag(16);
				} else {
					destroy();
				}
			}
			break;
		}
	}

	private void checkFollow() {
		// Only a linked unit of kind 104 whose `params[2]` is 11 drives this unit. The tile is
		// sampled one `velY` step below the current position.
		if (linked != null && linked.kind == 104 && linked.params[2] == 11) {
			velY = GLLib.S(linked.params[7]);
			int curLab = World.getTileType(posX >> 8, (posY + velY) >> 8);
			if (!hasFlag(512) || curLab == 1 || curLab == 12) {
				if (isAirborne() && curLab != 1) {
					resetVelocity();
				} else {
					updateVelocity();
				}
			} else {
				resetVelocity();
			}
		}
	}

	private void handleChase() {
		// When chasing a linked kind-4 unit whose object type is 42, coming within distance 10
		// sets `timer` to 9 and applies effect 17. Otherwise, state 61 picks animation 29, 48 or 1
		// and the unit stops.
		if (linked != null && linked.kind == 4
				&& World.objectTypes[linked.params[0]] == 42) {
			updateVelocity();
			if (World.distance(this, linked) < 10) {
				timer = 9;
				applyEffectFlag(this, 9999, 17, 0, 0, -1, false);
			}
		} else {
			if (state == 61) {
				if (isBlocked()) {
					playAnim(29);
				} else if (isDyingLocked()) {
					playAnim(48);
				} else {
					playAnim(1);
				}
			}
			resetVelocity();
		}
	}

	private static boolean transferItem() {
		int savedSlot = World.player.getSelectedSlot();
		// An empty slot reads -1; the method then returns false and changes nothing.
		if (World.player.getItemInSlot(savedSlot) != -1) {
			int partnerSlot = World.player.getSelectedSlot();
			World.player.selectSlot(savedSlot);
			int itemId = Hero.getItemForSlot(savedSlot);
			int durability = World.player.getDefaultValue(itemId);
			World.player.setSlotValue(World.player.getSelectedSlot(), durability);
			World.player.selectSlot(partnerSlot);
			return true;
		}
		return false;
	}

	private void updateBehavior() {
		// Order matters: linked release and following run first, then the drop phase, then the
		// state machine, and `postUpdate` runs last.
		releaseLinked();
		checkFollow();
		// `params[2]` is a drop phase with `velY` at 1024 (4 units per update). Phase 1 waits
		// until the tile below is neither 1 nor 12. Phase 2 falls until it reaches one of them,
		// then shifts `posY` by 9216 (36 units) and returns to 0. Landing on tile 1 also clears
		// flag 512 and sets `timer` to 20.
		if (params[2] != 0) {
			velY = 1024;
			int curLab = World.getTileType(posX >> 8, (posY + velY) >> 8);
			if (params[2] == 1) {
				if (curLab != 1 && 12 != curLab) {
					params[2] = 2;
				}
			} else if (params[2] == 2 && (curLab == 1 || curLab == 12)) {
				posY += 9216;
				resetVelocity();
				params[2] = 0;
				if (curLab == 1) {
					clearFlag(512);
					timer = 20;
				}
			}
			posY += velY;
		}

		switch (state) {
		case 0:
			setPhase(0);

			if (World.player.state != 74 && applyEffectSimpleCheck(this, World.player, true)
					&& World.intersects(allyIds, World.player.hitBox)) {
				boolean isDirective = false;
				// Pickups 12, 20, 28, 43 and 47 need the key mask 16416 and first run effect 116
				// at the player's next x; the others apply on contact.
				switch (params[0]) {
				case 12:
				case 20:
				case 28:
				case 43:
				case 47:
					isDirective = true;
					break;
				}
				if (isDirective) {
					moveAndRefresh(
							116,
							World.player.posX + World.player.velX,
							World.player.bounds[1]);
				}
				// A failed case sets this to false, so the pickup stays in state 0 and retries on
				// a later update.
				boolean consumed = true;
				if (!isDirective || World.isKeyPressed(16416)) {
					switch (params[0]) {
					case 0:
						// Integer division: a `params[3]` of 250 restores 62.
						int healAmount = World.player.params[3] / 4;
						World.player.restoreHealth(healAmount);
						break;
					case 8:
						World.player.restoreStatus(0);
						break;
					case 16:
						World.player.startBuff(96000);
						break;
					case 4:
						// Gear cases 4, 24, 32 and 51 need both the upgrade check and a successful
						// `transferItem`.
						if (World.player.canUpgradeFirstGear()) {
							if (!transferItem()) {
								consumed = false;
							}
						} else {
							consumed = false;
						}
						break;
					case 24:
						if (World.player.canUpgradeSecondGear()) {
							if (!transferItem()) {
								consumed = false;
							}
						} else {
							consumed = false;
						}
						break;
					case 32:
						if (World.player.canUpgradeThirdGear()) {
							if (!transferItem()) {
								consumed = false;
							}
						} else {
							consumed = false;
						}
						break;
					case 51:
						if (World.player.canUpgradeFourthGear()) {
							if (!transferItem()) {
								consumed = false;
							}
						} else {
							consumed = false;
						}
						break;
					case 12: {
						// Cases 12, 20, 28 and 47 differ only in slot (0, 4, 8, 16). An empty slot
						// gets the default item and no bonus; otherwise the carried value is
						// re-applied after equipping. Directive 43 matches no case, so it only
						// plays a sound and completes.
						World.player.selectSlot(0);
						int id = World.player.getItemInSlot(World.player.getSelectedSlot());
						int gearBonus = 0;
						if (id == -1) {
							id = World.player.getDefaultItem();
						} else {
							gearBonus = World.player.getCarriedValue();
						}
						World.player.equipItem(World.player.getSelectedSlot(), id);
						if (gearBonus > 0) {
							World.player.setSlotValue(World.player.getSelectedSlot(), gearBonus);
						}
						World.player.refreshStats();
						break;
					}
					case 20: {
						World.player.selectSlot(4);
						int id = World.player.getItemInSlot(World.player.getSelectedSlot());
						int gearBonus = 0;
						if (id == -1) {
							id = World.player.getDefaultItem();
						} else {
							gearBonus = World.player.getCarriedValue();
						}
						World.player.equipItem(World.player.getSelectedSlot(), id);
						if (gearBonus > 0) {
							World.player.setSlotValue(World.player.getSelectedSlot(), gearBonus);
						}
						World.player.refreshStats();
						break;
					}
					case 28: {
						World.player.selectSlot(8);
						int id = World.player.getItemInSlot(World.player.getSelectedSlot());
						int gearBonus = 0;
						if (id == -1) {
							id = World.player.getDefaultItem();
						} else {
							gearBonus = World.player.getCarriedValue();
						}
						World.player.equipItem(World.player.getSelectedSlot(), id);
						if (gearBonus > 0) {
							World.player.setSlotValue(World.player.getSelectedSlot(), gearBonus);
						}
						World.player.refreshStats();
						break;
					}
					case 47: {
						World.player.selectSlot(16);
						int id = World.player.getItemInSlot(World.player.getSelectedSlot());
						int gearBonus = 0;
						if (id == -1) {
							id = World.player.getDefaultItem();
						} else {
							gearBonus = World.player.getCarriedValue();
						}
						World.player.equipItem(World.player.getSelectedSlot(), id);
						if (gearBonus > 0) {
							World.player.setSlotValue(World.player.getSelectedSlot(), gearBonus);
						}
						World.player.refreshStats();
						break;
					}
					case 59:
					case 63: {
						// The potion cap comes from config 25, or config 26 with the large bag; at
						// the cap the pickup is not consumed.
						int maxHp = World.getConfigValue(25);
						if (World.player.hasLargeBag()) {
							maxHp = World.getConfigValue(26);
						}
						if (World.player.getPotionCount() < maxHp) {
							World.player.addPotions(1);
						} else {
							consumed = false;
						}
						break;
					}
					case 67:
						World.player.giveItem(World.rollItem());
						break;
					case 71:
						Hero.addReward(100, World.rollBonus());
						break;
					}
					if (consumed) {
						// Pickups 39 and 55 play sound 14, pickup 0 plays 19 and all others play
						// 32. Directive pickups also save progress.
						if (params[0] == 39 || params[0] == 55) {
							World.playSound(14);
						} else if (params[0] == 0) {
							World.playSound(19);
						} else {
							World.playSound(32);
						}
						onCollected();
						if (isDirective) {
							World.saveProgress();
						}
						state = 1;
					}
				}
			}
			break;
		case 1: {
			// The placeholder 209 is replaced by the real pickup frame before the effect is built.
			if (params[0] != 0 && params[1] == 209) {
				params[1] = getPickupFrame(params[0]);
			}
			int tileRow = params[0] + 3;
			int subRow = params[1];
			// The effect is skipped only when quick pickup is both enabled and allowed. Any
			// earlier effect is destroyed first, so only one pickup effect exists at a time.
			if (!(World.isQuickPickupMode() && World.quickPickupEnabled && World.isQuickPickupAllowed())) {
				short[] explosionDef = new short[] { 16, -1, -1, -1, 5,
						(short) tileRow, 2, 2060, 101, (short) subRow };
				if (World.pickupEffect != null) {
					World.pickupEffect.destroy();
					World.pickupEffect = null;
				}
				World.pickupEffect = createActor(16, explosionDef);
			}
			// The unit removes, releases and destroys itself in the same update that collected it.
			World.removeActor(this);
			World.releaseActor(this);
			destroy();
			break;
		}
		}
		postUpdate();
	}

	private void runTask() {
		// Only type 0 is handled; other types are reported through `GLLib.aR`, along with `angle`.
		switch (params[0]) {
		case 0:
			// A finished effect is dropped so that a new one can be loaded.
			if (World.activeEffect != null && !World.activeEffect.isRunning()) {
				World.activeEffect = null;
			}
			if (params[1] > 0) {
				if (World.activeEffect == null) {
					World.activeEffect = new Effect();
				}
				if (!World.activeEffect.isRunning()) {
					// The trigger resets the task stage and `bonusA` and destroys itself even when
					// `findIndex` returns a negative index.
					int taskId = Effect.findIndex(params[1]);
					if (taskId >= 0) {
						World.activeEffect.load(taskId);
						World.activeEffect.start();
					}
					World.player.setTaskStage(0);
					bonusA = 0;
					destroy();
				}
			}
			break;
		default:
			GLLib.aR((new StringBuffer())
					.append("Unknow Type for TaskTrigger ID : ")
					.append(angle).toString());
		}
	}

	private void completeQuest() {
		boolean completed = false;
		clearFlag(16);
		// Flag 16 is set while the player cannot interact, is not idle or stands outside `bounds`.
		if (!canInteract(this, World.player) || !World.player.isIdle()
				|| !World.containsPoint(World.player.posX, World.player.posY, bounds)) {
			setFlag(16);
		} else {
			// Input stays locked and the player stays in state 2 until the key condition below is
			// met.
			World.inputLocked = true;
			World.player.resetVelocity();
			World.player.setState(2);
			if (params[8] != -1) {
				World.player.showMessage(params[8], -1);
			}
			// The key is chosen by bit number: a `params[5]` of 3 passes `1 << 3`, which is 8.
			int progress = World.toKeyMask(1 << params[5]);
			// `params[6]` picks the test: 3 and 0 need a press, 1 needs a hold, and 2 needs a
			// release or a press of 0x80000. Modes 2 and 0 also clear the running task; mode 0
			// does so only before the stage is first cleared, then moves to game state 8.
			switch (params[6]) {
			case 3:
				if (World.isKeyPressed(progress)) {
					completed = true;
					World.inputLocked = false;
				}
				break;
			case 2:
				if (World.isKeyReleased(progress) || World.isKeyPressed(0x80000)) {
					completed = true;
					World.inputLocked = false;
					World.activeEffect = null;
					World.taskRunning = false;
					World.taskIndex = -1;
				}
				break;
			case 0:
				if (World.isKeyPressed(progress)) {
					World.inputLocked = false;
					completed = true;
					if (!World.stageCleared) {
						World.player.resetState();
						World.activeEffect = null;
						World.taskRunning = false;
						World.taskIndex = -1;
						World.stageCleared = true;
						World.setGameState(8);
					}
				}
				break;
			case 1:
				if (World.isKeyHeld(progress)) {
					World.inputLocked = false;
					completed = true;
				}
				break;
			}
		}
		// A positive `params[7]` fires an event. Every mode but 2 saves progress.
		if (completed) {
			if (params[7] > 0) {
				triggerEvent(params[7], false);
			}
			destroy();
			if (params[6] != 2) {
				World.saveProgress();
			}
		}
	}

	/**
	 * True only for object 40 while animation 4, 5 or 6 plays.
	 */
	private boolean isRangeA() {
		boolean result = false;
		if (params[0] == 40
				&& (getAnimId() == 4 || getAnimId() == 5 || getAnimId() == 6)) {
			result = true;
		}
		return result;
	}

	/**
	 * Same check as `isRangeA`, but for animations 8, 9 and 10.
	 */
	private boolean isRangeB() {
		boolean result = false;
		if (params[0] == 40
				&& (getAnimId() == 8 || getAnimId() == 9 || getAnimId() == 10)) {
			result = true;
		}
		return result;
	}
}
