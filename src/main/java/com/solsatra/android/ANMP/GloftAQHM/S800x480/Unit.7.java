/*
 * Holds the per-object state of game units and the effects they spawn, and advances them by one
 * tick at a time. runStateMachine drives short-lived effect objects chosen by params[0]: it steps
 * their animation phases, moves them along curves or towards points, damages what they overlap and
 * destroys them when done. updateAi drives units: it counts down timers, picks a target, then
 * moves the unit through idle, wander, chase, attack, shooting, path-following and dying states
 * using changeState. Both read and write shared World and World.hero state, and the static fields
 * below are shared by every unit.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
	/**
	 * Added to the level computed in state 0 before clamping to 0..9, and only for units whose
	 * angle is below 10000.
	 */
	static int levelBonus;
	/**
	 * Notified through notifyDeath when a unit with angle of 10000 or more finishes its dying
	 * state.
	 */
	static Unit commander;
	/**
	 * Decremented when an object in animations 346 to 351 expires, and never allowed below 0.
	 */
	static int spawnCount;
	/**
	 * Set to 1 through animations 7 to 9 of params[0] 40 objects and back to 0 when animation 10
	 * finishes.
	 */
	private static int lastMode;
	int state;
	int nextState;
	int kind;
	int posX;
	int posY;
	int velX;
	int velY;
	int drawX;
	int drawY;
	int flags;
	/**
	 * Slots are shared by index: in runStateMachine params[0] picks the behaviour, params[1] the
	 * current animation and params[2] a frame counter; in updateAi params[1] and params[2] hold
	 * hp, params[3] the level and params[12] to params[15] and params[20] are countdowns.
	 */
	int[] params;
	int[] hitBox;
	int[] allyIds;
	int[] path;
	int timer;
	int angle;
	Sprite mainSprite;
	Effect effect;
	Unit escort;
	Unit attachedOrb;
	Unit creator;
	Marker focus;
	Unit target;
	public Marker activeEffect;
	/**
	 * Compared with World.viewBounds so that effects are destroyed once they leave the view.
	 */
	int[] bounds = new int[4];
	/**
	 * Case 30 of runStateMachine destroys the object while this is still -1 and it is not the
	 * hero's attachedOrb.
	 */
	private int lastAnim = -1;

	private void runStateMachine() {
		switch (params[0]) {
		case 1:
			switch (params[1]) {
			case 81:
			case 82:
			case 83:
			case 84: {
				// Flight phase: params[2] counts frames 1 to 12, and the position follows a
				// quadratic Bézier through three screen points converted to world coordinates,
				// with t = params[2] * bezierScale / 12, so frame 6 sits halfway along the curve.
				if (++params[2] <= 12) {
					GLLib.quadBezier(World.toWorldX(params[4]), World.toWorldY(params[5]),
							World.toWorldX(params[6]), World.toWorldY(params[7]), World.toWorldX(params[8]),
							World.toWorldY(params[9]), params[2] * GLLib.bezierScale / 12);
					drawX = GLLib.bezierX;
					drawY = GLLib.bezierY;
					// The curve result is written to drawX/drawY first, and restoreWorldPos must
					// run after that so the position follows it.
					restoreWorldPos();
					break;
				}

				int nextAnim;
				// Maps the flight animation to its landed one: 81 to 85, 82 to 87, 83 to 86 and 84
				// to 88.
				switch (params[1]) {
				case 81:
					nextAnim = 85;
					break;
				case 82:
					nextAnim = 87;
					break;
				case 83:
					nextAnim = 86;
					break;
				case 84:
					nextAnim = 88;
					break;
				default:
					nextAnim = -1;
					break;
				}
				params[1] = nextAnim;
				setAnim(params[1], -1);

				timer = timer - 2;

				// params[2] now counts down 80 frames for the landed animation, and the object is
				// destroyed when it reaches 0.
				params[2] = 80;
				break;
			}

			case 85:
			case 86:
			case 87:
			case 88:
				if (--params[2] <= 0) {
					this.destroy();
				}
				break;

			case 342:
			case 343:
			case 344:
			case 345: {
				if (++params[2] <= 12) {
					params[3] += 10;
					// Splits the path length evenly over 12 frames, so a length of 1200 gives 100
					// per frame, converted with toFixed; params[3] also grows by 10 per frame, 120
					// in all.
					int step = World.pathLength(params[4], params[5], params[8], params[9]) / 12;
					stepTowards(params[8], params[9], GLLib.toFixed(step));
					break;
				}

				int nextAnim;
				switch (params[1]) {
				case 342:
					// randomRange picks one animation of the pair; 343 and 344 share the same
					// pair.
					nextAnim = World.randomRange(346, 347);
					break;
				case 343:
				case 344:
					nextAnim = World.randomRange(348, 349);
					break;
				case 345:
					nextAnim = World.randomRange(350, 351);
					break;
				default:
					nextAnim = -1;
					break;
				}
				params[1] = nextAnim;
				setAnim(params[1], -1);

				// 24-frame countdown: the object holds still for the first 8 frames and slides
				// during the last 16.
				params[2] = 24;
				World.shakeCamera(2, 4, 16);
				break;
			}

			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
				--params[2];

				if (params[2] < 16) {
					if (params[2] <= 0) {
						this.destroy();

						if (--spawnCount < 0)
							spawnCount = 0;
					} else {
						// The edit is made in screen coordinates between storeScreenPos and
						// restoreWorldPos; the gap to 720 is split over the frames left, so drawY
						// 420 with params[2] 15 moves 20 to 440, and at params[2] 1 it lands on
						// 720.
						storeScreenPos();

						// slide down towards the bottom of the screen
						drawY = (720 - drawY) / params[2] + drawY;

						restoreWorldPos();
					}
				}
				break;

			default:
				break;
			}
			break;

		case 10:
			// Animation 16 keeps the object on the hero's position plus velocity while the hero
			// attacks, then moves on to animation 21 with a 16-frame countdown.
			if (this.mainSprite.getAnim() == 16) {
				if (World.hero.isAttacking()) {
					posX = World.hero.posX + World.hero.velX;
					posY = World.hero.posY + World.hero.velY + 1;
				}

				if (this.mainSprite.isAnimDone()) {
					this.mainSprite.setAnimation(21, -1);
					params[2] = 16;
				}
				return;
			}

			if (this.mainSprite.getAnim() == 21) {
				if (World.hero.isAttacking()) {
					posX = World.hero.posX + World.hero.velX;
					posY = World.hero.posY + World.hero.velY + 1;
				} else {
					this.destroy();
				}

				// The test uses a post-decrement, so a countdown set to 16 fires on its 18th tick,
				// when the value has reached -1.
				if (params[2]-- < 0) {
					this.destroy();
					World.hero.setAttacking(false);
				}
				return;
			}

			if (this.mainSprite.getAnim() == 37) {
				if (this.mainSprite.isAnimDone()) {
					this.mainSprite.setAnimation(38, -1);
					params[2] = 48;
				}
				return;
			}

			if (this.mainSprite.getAnim() == 38) {
				if (params[2]-- < 0) {
					this.destroy();

					if (World.hero.escort == this) {
						World.hero.escort = null;
						return;
					}
				}
				return;
			}

			// Any other animation lives only while it is still playing and its bounds overlap the
			// view; when it is destroyed, the hero's escort link is cleared if it points here.
			if (!this.mainSprite.isAnimDone() && World.intersects(bounds, World.viewBounds)) {
				return;
			}

			this.destroy();

			if (World.hero.escort == this) {
				World.hero.escort = null;
			}
			return;

		case 11:
			switch (this.getAnim()) {
			case 1:
				updateAttackBox(0);
				World.hero.updateAttackBox(1);

				// The allyIds box must be non-empty and overlap the hero's hitBox before status 20
				// is applied to the hero.
				if (!World.isEmptyBox(allyIds) && World.intersects(allyIds, World.hero.hitBox)) {
					World.hero.applyStatus(null, 20, 0);
				}
				break;

			default:
				break;
			}

			if (!World.intersects(bounds, World.viewBounds))
				destroy();
			break;

		case 16:
			if (this.getAnim() == 0) {
				applyEffect(0, 12, 6);
			}
			break;

		case 30:
			// Active only in animations 0 to 14 and 38 to 67, and all three boxes are refreshed
			// before any overlap test.
			if ((this.getAnim() >= 0 && this.getAnim() <= 14) || (this.getAnim() >= 38 && this.getAnim() <= 67)) {
				updateAttackBox(0);
				updateAttackBox(1);
				updateAttackBox(2);

				// look for units to hit
				if (!World.isEmptyBox(allyIds) && !World.isEmptyBox(hitBox) && !World.isEmptyBox(path)) {
					// All three boxes must be non-empty for any unit in World.units to be tested.
					for (int k = 0; k < World.unitCount; k++) {
						Unit rel = World.units[k];

						if (!isEnemyKind(rel.kind)
								&& (rel.kind != 12 || !rel.isVulnerable())
								&& (rel.kind != 39 || !rel.isHittable())
								&& (rel.kind != 19 || rel.params[0] != 13 || rel.getAnim() != 2 && rel.getAnim() != 12)
								&& rel.kind != 11 || isInactive(rel) || isPathBlocked(this, rel, 0)) {
							// Units sent to this branch are not damaged; a kind 6 unit in state 1
							// is extinguished if any of the three boxes overlaps its bounds or it
							// is within 216.
							if (rel.kind == 6 && rel.state == 1
									&& (World.intersects(allyIds, rel.bounds) || World.intersects(hitBox, rel.bounds)
											|| World.intersects(path, rel.bounds) || World.distance(this, rel) <= 216)) {
								rel.extinguish();
							}
						} else {
							// The target's box 0 is refreshed before the test, and the damage call
							// gets the offset from this unit to the target.
							rel.updateAttackBox(0);

							if (World.intersects(allyIds, rel.allyIds) || World.intersects(hitBox, rel.allyIds)
									|| World.intersects(path, rel.allyIds)) {
								dealDamage(rel, getDamage(0), 1, rel.posX - posX, rel.posY - posY, -1);
							}
						}
					}
				}

				// The frame is read before spawnAnimEffect and written back after it, so the
				// sprite keeps its frame across that call.
				if (World.hero.attachedOrb != this && lastAnim == -1) {
					int s0 = getFrame();
					spawnAnimEffect(getAnim(), 1);
					this.mainSprite.setFrame(s0);
					this.destroy();
					break;
				}

				// The attached orb is released and destroyed once the hero leaves states 37, 39,
				// 40 and 41.
				if (World.hero.attachedOrb == this && World.hero.state != 39 && World.hero.state != 40
						&& World.hero.state != 41 && World.hero.state != 37) {
					World.hero.attachedOrb = null;

					int s0 = getFrame();
					spawnAnimEffect(getAnim(), 1);
					mainSprite.setFrame(s0);
					this.destroy();
				}
			}
			break;

		case 32:
			switch (this.getAnim()) {
			case 0:
			case 3: {
				// Animation 3 uses a fixed 350 and animation 0 uses the hero's scaled base damage;
				// the boost applies only when flag 4 is set in params[11], so 350 with
				// damageBoostPercent 20 becomes 420.
				int hp = 350;

				if (this.getAnim() == 0) {
					int lb = World.hero.getBaseDamage();
					hp = World.hero.scaleDamage(lb);
				}

				applyEffect(Hero.hasDamageBoost() && this.hasFlag(this.params[11], 4)
						? hp * (Hero.damageBoostPercent + 100) / 100 : hp, 2, this.params[11]);
				break;
			}

			default:
				break;
			}
			break;

		case 40:
			clearLinkedFlags();

			switch (this.getAnim()) {
			case 0:
			case 1:
			case 2:
			case 3: {
				int hp;
				boolean hasAttackTag;
				int freezeTime;

				// Animation 0 boosts skill value 25 and then scales it, animation 1 scales skill
				// value 26 with no boost, animation 3 uses 50 with freeze time 3 and no attack
				// tag, and animation 2 uses 700.
				if (this.getAnim() == 0) {
					int lb = World.getSkillValue(25);
					int boosted = Hero.hasDamageBoost() ? lb * (Hero.damageBoostPercent + 100) / 100 : lb;

					hp = World.hero.scaleDamage(boosted);
					hasAttackTag = true;
					freezeTime = 2;
				} else if (this.getAnim() == 1) {
					int lb = World.getSkillValue(26);
					hp = World.hero.scaleDamage(lb);
					hasAttackTag = true;
					freezeTime = 2;
				} else if (this.getAnim() == 3) {
					hp = 50;
					hasAttackTag = false;
					freezeTime = 3;
				} else {
					hp = 700;
					hasAttackTag = true;
					freezeTime = 2;
				}

				applyAreaEffect(hp, freezeTime, 7, hasAttackTag);
				break;
			}

			case 4: {
				checkFollow();

				// Any active enemy unit within 108 switches this object to animation 5.
				for (int i1 = 0; i1 < World.otherCount; ++i1) {
					Unit drone = World.otherUnits[i1];

					if (isEnemyKind(drone.kind) && !isInactive(drone) && isEnemyOf(drone, this)
							&& World.distance(this, drone) <= 108) {
						this.setAnim(5, 1);
					}
				}

				// When the hero is an enemy, within 72 and below the skill limit, the hero is
				// snapped to a bone offset; if skill 1 is ready, the hero gains one charge, the
				// summon slot is cleared and this object is destroyed.
				int skillres = World.getSkillLimit(25);
				if (isEnemyOf(this, World.hero) && World.hero.getChargeLevel() < skillres
						&& World.distance(this, World.hero) <= 72) {
					boneOffset(111, World.hero.posX + World.hero.velX, World.hero.bounds[1] + World.hero.velY);

					if (World.isSkillReady(1)) {
						World.resetSkill();
						World.hero.addCharge(1);
						World.hero.setSummonSlot(-1);
						destroy();
					}
				}
				break;
			}

			case 5:
				checkFollow();
				if (this.mainSprite.isAnimDone()) {
					this.setAnim(6, 1);
					timer += 2;
				}
				break;

			case 6:
				checkFollow();
				if (this.mainSprite.isAnimDone()) {
					spawnExplosion(posX, posY, -1, true, true, false, 0);
					this.destroy();
				}
				break;

			case 7:
				// Same Bézier flight as the animations 81 to 84 above, but over 8 frames.
				if (++params[2] <= 8) {
					GLLib.quadBezier(
							World.toWorldX(params[4]),
							World.toWorldY(params[5]),
							World.toWorldX(params[6]),
							World.toWorldY(params[7]),
							World.toWorldX(params[8]),
							World.toWorldY(params[9]),
							params[2] * GLLib.bezierScale / 8);
					drawX = GLLib.bezierX;
					drawY = GLLib.bezierY;
					restoreWorldPos();
					break;
				}

				setAnim(8, 1);
				timer--;

				// Variant 12 gains status 512 and has its timer reset to 70.
				if (getVariant() == 12) {
					addStatus(512);
					timer = 70;
				}

				lastMode = 1;
				break;

			case 8:
				checkFollow();

				if (mainSprite.isAnimDone()) {
					setAnim(9, 1);
					lastMode = 1;

					World.playSound(14);
				}
				break;

			case 9:
				checkFollow();

				if (mainSprite.isAnimDone()) {
					setAnim(10, 1);
					lastMode = 1;
				}
				break;

			case 10:
				checkFollow();

				if (mainSprite.isAnimDone()) {
					// The last argument is 1 here and 0 in animation 6, which is all that
					// separates the two explosions.
					spawnExplosion(posX, posY, -1, true, true, false, 1);
					this.destroy();

					lastMode = 0;
				}
				break;

			default:
				break;
			}
			break;

		case 56:
			if (getAnim() == 67) {
				// While animation 67 runs, the hero takes 250 damage on every tick that box 0
				// overlaps its hitBox.
				if (getFrame() == 12) {
					World.playSound(17);
				}

				updateAttackBox(0);

				if (World.intersects(allyIds, World.hero.hitBox)) {
					dealDamage(World.hero, 250, 17, 0, 0, -1);
				}
			}
			break;

		default:
			break;
		}

		// Runs after every case that does not return early (params[0] 10 returns), so any object
		// with no sprite or a finished animation is destroyed here; params[0] 40 objects in
		// animations 0 or 1 also free the hero's summon slot.
		if (mainSprite == null || mainSprite.isAnimDone()) {
			if (params[0] == 40 && (getAnim() == 0 || getAnim() == 1)) {
				World.hero.setSummonSlot(-1);
			}
			destroy();
		}
	}

	private boolean isInView() {
		// Returns true when neither limited vision nor fog of war is active; otherwise it checks
		// visibility at this unit's own position.
		return !World.hasLimitedVision() && !World.hasFogOfWar() ? true : isVisibleAt(this.posX, this.posY);
	}

	private boolean isCooldownReady() {
		// params[20] is set to params[16] * 5 after each shot and counts down once per AI tick.
		return params[20] <= 0;
	}

	private boolean isSpecialState() {
		// Lists the nine states handled by the drop branch (7, 13, 15, 20, 26) and the countdown
		// branch (8, 14, 21, 27); these states are excluded from marker pickup.
		return this.state == 7 || this.state == 15 || this.state == 8 || this.state == 14 || this.state == 20 || this.state == 27 || this.state == 21 || this.state == 26 || this.state == 13;
	}

	private int getAttackRange() {
		// A ground type returns 288, a ranged type 396 and any other type 0.
		return isGroundType() ? 288 : isRangedType() ? 396 : 0;
	}

	private void updateAi() {
		boolean engaged = false;

		// When updateMoveTarget returns true, the whole tick is skipped, countdowns included.
		if (updateMoveTarget()) {
			return;
		}

		clearLinkedFlags();
		this.target = World.findTarget(this);
		tickStatus();

		// Each countdown drops only while it is positive, so a negative value such as the -1 set
		// in the drop branch stays unchanged.
		if (this.params[12] > 0) {
			this.params[12]--;
		}

		if (this.params[13] > 0) {
			this.params[13]--;
		}

		if (this.params[14] > 0) {
			this.params[14]--;
		}

		if (this.params[15] > 0) {
			this.params[15]--;
		}

		if (this.params[20] > 0) {
			this.params[20]--;
		}

		if (!(this.params[14] > 0)) {
			saveTarget();
		}

		// A marker of type 12 found through params[11] becomes the active effect; air units switch
		// to state 23 and ground units to 11, while ranged units keep their state.
		if (!isSpecialState() && this.state != 0 && this.state != 23 && this.state != 11) {
			Marker child = this.findItemById(this.params[11]);

			if (child != null && child.type == 12) {
				this.activeEffect = child;

				if (this.activeEffect != null)
					this.activeEffect.activate();

				if (isAirType()) {
					changeState(23);
				} else if (isGroundType()) {
					changeState(11);
				}
			}
		}

		switch (this.state) {
		case 0: {
			// Level bonus and clamping apply only when angle is below 10000, so level 8 with a
			// bonus of 3 gives 9; hp is set into params[1] and params[2] unless hp is fixed, while
			// params[3] always receives the level.
			int level = World.getLevelFor(this);

			if (angle < 10000) {
				level = World.clamp(level + Unit.levelBonus, 0, 9);

				if (!World.isHpFixed()) {
					int hp = statForLevel(this, level, 0);

					params[1] = hp;
					params[2] = hp;
				}
			}

			params[3] = level;

			if (isAirType()) {
				changeState(16);
			} else if (isGroundType() || isRangedType()) {
				changeState(1);
			}

			if (params[10] > 0) {
				// params[10] is set to -1 afterwards so the effect is built only once.
				this.effect = new Effect();
				this.effect.setup(Effect.getDefinition(params[10]));
				this.effect.show();
				params[10] = -1;

				updateMoveTarget();
			}
			break;
		}

		case 1:
		case 16:
			if (isRangedType() && this.target != null) {
				faceTowards(this.target);
			}

			engaged = isInView();

			// When the unit can see its target, air units chase in state 22 and ground units in
			// state 9; ranged units shoot in state 5 only with the cooldown ready, within 396 and
			// with a clear path.
			if (engaged) {
				if (isAirType()) {
					changeState(22);
				} else {
					if (isGroundType()) {
						changeState(9);
					} else {
						if (isRangedType() && isCooldownReady()) {
							int rnd = World.distance(this.target, this);

							if (rnd <= getAttackRange()) {
								if (!isPathBlocked(this, this.target, 0)) {
									changeState(5);
								}
							}
						}
					}
				}
			} else {
				// Idle units start wandering with a 5% chance per tick, and wandering units return
				// to idle with a 2% chance.
				if (World.randomRange(0, 100) < 5) {
					if (isAirType()) {
						changeState(17);
					} else if (isGroundType()) {
						changeState(2);
					}
				}
			}
			break;

		case 2:
		case 17:
			engaged = isInView();

			if (engaged) {
				if (isAirType()) {
					changeState(22);
				} else if (isGroundType()) {
					changeState(9);
				}
			} else {
				// wander in a random diagonal direction
				if (velX == 0 || velY == 0) {
					// A new diagonal of ±768 on each axis is picked only when an axis is zero; the
					// velocity is zeroed on arrival, so the next tick picks a fresh direction.
					velX = (World.randomBool() ? 1 : -1) * 768;
					velY = (World.randomBool() ? 1 : -1) * 768;
				}

				setDestination(posX + velX, posY + velY);

				if (hasArrived()) {
					velX = 0;
					velY = 0;
				}

				if (World.randomRange(0, 100) < 2) {
					if (isAirType()) {
						changeState(16);
					} else if (isGroundType()) {
						changeState(1);
					}
				}
			}
			break;

		case 3:
		case 18:
			updateAttackBox(2);

			// A hit needs a non-empty box 2, the target within 72 and reachable; params[15] is
			// loaded from params[16] as the recovery time checked in states 4 and 19.
			if (!World.isEmptyBox(path)) {
				if (World.distance(this, this.target) <= 72) {
					if (canReach(this, this.target, true)) {
						if (this.target.kind == 39) {
							World.playSound(23);
						}

						int def = this.params[16];

						this.params[15] = def;

						int attack = statForLevel(this, params[3], 1);

						dealDamage(this.target, attack, 8, 0, 0, 8);

						int reflected = World.hero.getReflectedDamage(attack);

						// Reflected damage is applied to this unit; if its hp in params[1] falls
						// to 0 or below, the break skips the transition to recovery.
						if (this.target == World.hero && reflected > 0) {
							tickEffect(reflected, -1, true);

							if (this.params[1] <= 0) {
								break;
							}
						}
					}
				}
			}

			if (this.mainSprite.isAnimDone()) {
				if (isAirType()) {
					changeState(19);
				} else if (isGroundType()) {
					changeState(4);
				}
			}
			break;

		case 4:
		case 19:
			if (this.params[15] <= 0) {
				if (isAirType()) {
					changeState(16);
				} else if (isGroundType()) {
					changeState(1);
				}
			}
			break;

		case 5:
			if (this.getFrame() == 4) {
				// At frame 4 a kind 7 projectile is spawned from path[0] and path[1]; the cooldown
				// becomes params[16] * 5, for example 12 gives 60 ticks.
				Unit miss = World.spawnUnit(7, this.probeTerrain(), path[0], path[1], this.getAnimFrame(), posX, posY, false, 0, flags | 0x0200, this.target);

				if (miss != null) {
					miss.creator = this;
					miss.target = this.target;
				}

				this.params[20] = this.params[16] * 5;

				if (isRangedType())
					changeState(1);
				else
					changeState(9);
			}

			if (this.mainSprite.isAnimDone()) {
				if (isRangedType())
					changeState(1);
				else
					changeState(9);
			}
			break;

		case 6:
			faceTowards(this.target);

			if (this.mainSprite.isAnimDone()) {
				changeState(1);
			}
			break;

		case 7:
		case 13:
		case 15:
		case 20:
		case 26:
			int buffIdx = params[9];

			// Drops use index params[9] with a params[19] percent chance per tick; a successful
			// drop sets params[9] to -1 so it happens only once.
			if (buffIdx >= 0 && World.randomRange(0, 100) < params[19]) {
				if ((World.getTileType(World.tileIndex) == 6 || World
						.getTileType(World.tileIndex) == 3)
						&& World.isRestrictedArea()) {
					params[15] = -1;
				} else {
					if (this.spawnDrop(buffIdx, true)) {
						this.params[9] = -1;
					}
				}
			}

			if (mainSprite.isAnimDone()) {
				int nextState = 1;

				switch (state) {
				case 7:
				case 15:
					nextState = 8;
					break;

				case 13:
					nextState = 14;
					break;

				case 20:
					nextState = 21;
					break;

				case 26:
					nextState = 27;
					break;

				default:
					break;
				}

				// drop one projectile on each free neighbouring tile
				if ((isGroundType() || isRangedType()) && state != 15) {
					// Position shifted right by 8 gives pixels, divided by 36 gives the tile; posX
					// 25600 is pixel 100 in tile 2 with centre 90, so the four points at ±17 fall
					// at 73 and 107.
					int tileX = (posX >> 8) / 36;
					int tileY = (posY >> 8) / 36;
					int centerX = GLLib.toFixed(tileX * 36 + 18);
					int centerY = GLLib.toFixed(tileY * 36 + 18);

					for (int ballDirection = 0; ballDirection < 4; ballDirection++) {
						int ballY;
						int ballX;

						switch (ballDirection) {
						case 0:
							ballY = centerY - GLLib.toFixed(17);
							ballX = centerX;
							break;

						case 1:
							ballX = GLLib.toFixed(17) + centerX;
							ballY = centerY;
							break;

						case 2:
							ballY = GLLib.toFixed(17) + centerY;
							ballX = centerX;
							break;

						case 3:
							ballX = centerX - GLLib.toFixed(17);
							ballY = centerY;
							break;

						default:
							ballY = centerY;
							ballX = centerX;
							break;
						}

						int tile = World.getTileAt(ballX >> 8, ballY >> 8);

						// Points on tiles of type 0 or 2 get no projectile.
						if (tile != 2 && tile != 0) {
							Unit ball = createProjectile(ballX, ballY, 1);

							if (hasStatus(512)) {
								ball.addStatus(512);
								ball.timer = 70;
							}
						}
					}
				}

				// The order is: state change, World.onUnitKilled, commander notice for angle of
				// 10000 or more, then the timer decrement.
				this.changeState(nextState);

				World.onUnitKilled(this);

				if (Unit.commander != null && this.angle >= 10000) {
					commander.notifyDeath(this);
				}

				--this.timer;
			}
			break;

		case 8:
		case 14:
		case 21:
		case 27:
			// When the params[18] countdown reaches 0, handleDeath runs and the unit is destroyed.
			if (--this.params[18] <= 0) {
				handleDeath(this);
				this.destroy();
			}
			break;

		case 9:
		case 22:
			engaged = canUsePath();

			// With no line of sight or no reach, the unit switches to marker path-following (12
			// for ground, 24 for air).
			if (engaged
					&& (!hasLineOfSight(posX, posY, this.target.posX,
							this.target.posY) || !canReach(this,
							this.target, true))) {
				if (isGroundType()) {
					this.changeState(12);
				} else if (isAirType()) {
					this.changeState(24);
				}
				break;
			}

			faceTowards(this.target);
			moveTowards(this.target.posX, this.target.posY, 768, 768);

			// Within 72 and reachable, the unit switches to melee; otherwise a non-air unit may
			// shoot if the cooldown, range and path checks pass.
			if (World.distance(this.target, this) <= 72 && canReach(this, this.target, true)) {
				if (isAirType()) {
					this.changeState(18);
				} else if (isGroundType()) {
					this.changeState(3);
				}
				break;
			}

			if (!isAirType() && isCooldownReady() && World.distance(this.target, this) <= getAttackRange()
					&& !isPathBlocked(this, this.target, 0)) {
				this.changeState(5);
			}
			break;

		case 10:
			// Waits until status bit 536870912 clears, then enters the state stored in the
			// nextState field.
			if (!hasStatus(536870912)) {
				this.changeState(this.nextState);
			}
			break;

		case 11:
		case 23:
			if (this.activeEffect != null) {
				this.setDestination(this.activeEffect.x, this.activeEffect.y);
			}

			int carried = fireCarried(768, GLLib.frameTime);

			// A return value of 1 ends the carry: the unit goes back to idle and params[11] is set
			// to -1.
			if (carried == 1) {
				if (isAirType())
					this.changeState(16);
				else if (isGroundType())
					this.changeState(1);

				params[11] = -1;
			}
			break;

		case 12:
		case 24:
			// Once an enemy target is visible again, the focus is dropped and the unit goes back
			// to chasing.
			if (isEnemyOf(this, this.target) && hasLineOfSight(posX, posY, this.target.posX, this.target.posY)) {
				this.focus = null;

				if (isGroundType()) {
					this.changeState(9);
				} else if (isAirType()) {
					this.changeState(22);
				}
				break;
			}

			if (this.focus == null) {
				// With no focus, a node is picked and movement waits for the next tick.
				pickPathNode();
				break;
			}

			// Saved so the new focus node keeps the direction of travel.
			int markerID = this.focus.pathDirection;

			nodeReached: {
				// Inside 768 of the node, the unit steps to the next node (direction 2) or the
				// previous one (direction 1); the look-ahead ends with focus null if the chain
				// runs out, and any other direction also nulls it.
				if (World.length(posX - this.focus.x, posY - this.focus.y) <= 768) {
					pathEnded: {
						// advance along the marker chain as far as this unit can see,
						// stopping at the first marker the target can see
						if (this.focus.pathDirection == 2) {
							this.focus = findItemById(this.focus.nextId);
							Marker node = this.focus;

							if (node != null && node.type != 6 && !hasStatus(32768)) {
								while (node != null) {
									node = findItemById(node.nextId);

									if (node == null) {
										break pathEnded;
									}

									if (target.hasLineOfSight(target.posX, target.posY, node.x, node.y)) {
										break;
									}

									if (hasLineOfSight(posX, posY, node.x, node.y)) {
										this.focus = node;
									}
								}
							}
							break nodeReached;
						}

						if (this.focus.pathDirection == 1) {
							this.focus = findItemById(this.focus.prevId);
							Marker node = this.focus;

							if (node != null && node.type != 6 && !hasStatus(32768)) {
								while (node != null) {
									node = findItemById(node.prevId);

									if (node == null) {
										break pathEnded;
									}

									if (target.hasLineOfSight(target.posX, target.posY, node.x, node.y)) {
										break;
									}

									if (hasLineOfSight(posX, posY, node.x, node.y)) {
										this.focus = node;
									}
								}
							}
							break nodeReached;
						}
					}
					this.focus = null;
				}
			}

			if (this.focus != null) {
				this.focus.pathDirection = markerID;
				this.setDestination(this.focus.x, this.focus.y);
				moveTowards(this.focus.x, this.focus.y, 768, 768);
			}
			break;

		case 25:
			moveToEscort();

			// Within 10 of its escort, the timer is set to 9 and tickEffect is applied with 9999.
			if (this.escort != null && World.distance(this, this.escort) < 10) {
				this.timer = 9;
				this.tickEffect(9999, 17, false);
			}
			break;

		default:
			break;
		}

		// An active air enemy within 54 claims the hero's nearbyFlyer slot only if nearer than the
		// current holder, for example 30 against 40.
		if (!isInactive(this) && isEnemyOf(this, World.hero) && isAirType() && !World.hero.isBusy()
				&& World.hero.canTarget(this) && World.distance(this, World.hero) <= 54) {
			// take over only when closer than the current one
			int newDist = World.distance(this, World.hero);

			int oldDist = Integer.MAX_VALUE;
			if (World.hero.nearbyFlyer != null && World.hero.nearbyFlyer != this) {
				oldDist = World.distance(World.hero.nearbyFlyer, World.hero);
			}

			if (newDist < oldDist) {
				World.hero.nearbyFlyer = this;
			}
		} else if (World.hero.nearbyFlyer == this) {
			World.hero.nearbyFlyer = null;
		}

		if (World.hero.nearbyFlyer == this && World.hero.state != 49) {
			// The holder fires trigger 116 each tick unless the hero is in state 49.
			tryTrigger(116);
		}

		// Runs on every tick that was not cut short by the early return.
		this.updateSpellValues();
	}
}
