package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import a.a.b.y;

class Actor {
    int state, nextState;
    int kind;
    // World position in 24.8 fixed point.
    int posX, posY;
    private int posZ;
    int velX;
    int velY;
    int flags;
    int screenX, screenY;
    // Height above ground in pixels, subtracted from the draw position.
    private int moveLock;
    int cooldown;
    int[] params;
    int groupId;
    int[] hitBox;
    private int facingLock;
    int timer;
    int moveStep;
    int pendingVelY;
    int altitude;
    public static int dropCooldown;
    public static int bonusValue;
    Animation sprite;
    Animation altSprite;
    EffectPlayer effect;
    Actor attached;
    Actor creator;
    Animator animator;
    int[] bounds = new int[4];
    int[] hitBox2;
    // Tile types around the actor; index 8 is the tile under its centre.
    int[] damageTable = new int[13];

    final boolean canReach(int mode) {
        if (mode == 0) {
            updateRects(0);
            // Mode 0 uses hitBox2, 1 hitBox and 3 bounds; an empty rect counts as out of view.
            // Other modes return false.
            if (GameWorld.isEmptyRect(hitBox2)) return false;
            return GameWorld.intersects(hitBox2, GameWorld.viewRect);
        } else if (mode == 1) {
            updateRects(1);
            if (GameWorld.isEmptyRect(hitBox)) return false;
            return GameWorld.intersects(hitBox, GameWorld.viewRect);
        } else if (mode == 3) {
            updateRects(3);
            return GameWorld.intersects(bounds, GameWorld.viewRect);
        }
        return false;
    }

    public final boolean isSlowerThan(int speed) {
        updateMotion();
        // A braking step opposite to the current velocity: velX < 0 gets +speed. The result is
        // judged on the velocity from updateMotion, before that step is applied.
        if (velX != 0) moveStep = velX < 0 ? speed : -speed;
        boolean inRangeX = GLLib.abs(velX) <= GLLib.abs(speed);
        if (velY != 0) pendingVelY = velY < 0 ? speed : -speed;
        boolean inRangeY = GLLib.abs(velY) <= GLLib.abs(speed);
        return inRangeX && inRangeY;
    }

    final void setAction(int action) {
        timer = action;
    }

    final int getAction() {
        return timer;
    }

    final boolean handleInput(int key) {
        // Key 16 opens a switch: a following 12 enters the 512 mode with timer 70, and a following
        // 1 leaves it with timer 20. The timer bases 70 and 20 are shared with moveWithPathing.
        if (key == 16 && (isGrounded() || hasFlag(512))) {
            addFlags(16384);
            timer = 70;
            return true;
        } else if (!hasFlag(32768) && key == 13 && (isGrounded() || hasFlag(512))) {
            addFlags(32768);
            return true;
        } else if (hasFlag(16384) && (key == 12 || key == 1)) {
            if (key == 12) {
                addFlags(512);
                timer = 70;
            } else if (key == 1) {
                removeFlags(512);
                timer = 20;
            }
            removeFlags(16384);
            return true;
        } else if (hasFlag(32768) && (key == 12 || key == 1)) {
            if (hasFlag(512) && key == 1) {
                return false;
            } else if (!hasFlag(512) && key == 12) {
                return false;
            } else {
                removeFlags(32768);
                return true;
            }
        } else {
            // Otherwise the key is accepted if it belongs to the current mode's key set.
            if (hasFlag(512)) {
                return key == 12 || key == 13 || key == 18 ||
                        key == 19 || key == 20 || key == 21;
            } else {
                return key == 1 || key == 15 || key == 4 || key == 5 ||
                        key == 6 || key == 7 || key == 13 || key == 15;
            }
        }
    }

    public final void setState2(int newState) {
        switch (newState) {
            case 2:
                GameWorld.playSfx(16);
                if (hasTrait(3)) {
                    GameWorld.pendingAction = -1;
                    GameWorld.updatePendingAction();
                }

                // A limit of -1 in params[2] means unlimited, stored as Integer.MAX_VALUE.
                if (params[2] == -1) {
                    params[1] = Integer.MAX_VALUE;
                } else {
                    params[1] = params[2];
                }

                // Creating an effect makes hasPath() true, which blocks canBeSelected,
                // canAttackNow and, outside state kind 14, isAvailable.
                if (params[6] > 0) {
                    effect = new EffectPlayer();
                    effect.setData(EffectPlayer.dataFor(params[6]));
                    effect.start();
                    updateDialog();
                }
                break;
            case 3:
                params[3] = params[4];
                break;
            default:
                break;
        }

        // nextState receives the state being left, not the one entered.
        nextState = state;
        state = newState;
    }

    public final void takeDamage(int x, int y, int damage, int sourceType, int sound) {
        // Hits only count in state 0 for an actor not reported inactive. Source types 8 and 17
        // additionally need the matching target check.
        boolean canHit = state == 0 && !isInactive(this);
        if (canHit && ((sourceType != 8 || isTrapTarget()) && (sourceType != 17 || isSpecialTarget()))) {
            GLLib.atan2(x, y);
            params[6] = params[6] - damage;
            if (sourceType == 1) {
                react(3);
            } else if (sound >= 0 && sourceType != 17 && sourceType != 8) {
                // Spawn effect 22 at the centre of the hit box
                updateRects(0);
                if (!GameWorld.isEmptyRect(hitBox2)) {
                    GameWorld.spawnEffect(GameWorld.midpoint(hitBox2[0], hitBox2[2]), GameWorld.midpoint(hitBox2[1], hitBox2[3]), 22, 0);
                }
            }

            if (params[0] == 6) {
                react(0);
            }

            GameWorld.onActorHit(this);

            // params[6] is not clamped, so it may end below zero.
            if (params[6] <= 0) {
                GameWorld.playSfx(34);
                GameWorld.onActorKilled(this);
            }
        }
    }

    final int getSpriteAnim() {
        return sprite == null || sprite.getSpriteData() == null ? -1 : sprite.getAnim();
    }

    final int getSpriteFrame() {
        return sprite == null || sprite.getSpriteData() == null ? -1 : sprite.getFrame();
    }

    final int getSpriteCount() {
        return sprite == null || sprite.getSpriteData() == null ? 0 : sprite.getFrameCount();
    }

    final boolean isSpriteDone() {
        // Unlike the getters above, this has no null guard, so sprite must be set.
        return sprite.isAnimDone();
    }

    public final void syncSprite() {
        if (sprite != null) {
            sprite.setAnim(facingLock);
            sprite.setPosition(screenX, screenY - moveLock);
            sprite.update();
        }
    }

    final int getDirection() {
        // Direction codes: 0 for negative Y only, then 1 to 7 step through the eight sign
        // combinations in the order tested here. -1 means stationary.
        if (velX > 0) {
            return velY > 0 ? 3 : velY < 0 ? 1 : 2;
        } else if (velX < 0) {
            return velY > 0 ? 5 : velY < 0 ? 7 : 6;
        } else if (velY > 0) {
            return 4;
        } else {
            return velY < 0 ? 0 : -1;
        }
    }

    final boolean hasPath() {
        return effect != null;
    }

    public final boolean isFrozen() {
        return hasFlag(536870912);
    }

    public final void stopX() {
        velX = 0;
        moveStep = 0;
    }

    public final void stopY() {
        velY = 0;
        pendingVelY = 0;
    }

    public final void stopMoving() {
        velX = 0;
        velY = 0;
        moveStep = 0;
        pendingVelY = 0;
    }

    final boolean isExpired() {
        return altitude < 0;
    }

    final void applyMovement() {
        if (GameWorld.slowMotion) {
            // Both the acceleration and the velocity are divided, and integer division truncates
            // toward zero. With slowFactor 4, a moveStep of 3 adds nothing, and a velX of 3 moves
            // nothing.
            velX += moveStep / GameWorld.slowFactor;
            velY += pendingVelY / GameWorld.slowFactor;
            posX += velX / GameWorld.slowFactor;
            posY += velY / GameWorld.slowFactor;
        } else {
            velX += moveStep;
            velY += pendingVelY;
            posX += velX;
            posY += velY;
        }

        // Accelerations are consumed by each call and must be set again every frame.
        moveStep = 0;
        pendingVelY = 0;
    }

    final void markRemoved() {
        // This only flags the actor and marks the list dirty; the actor stays in GameWorld.actors
        // here.
        flags |= 0x10000;

        GameWorld.actorsDirty = true;

        // Focus falls back to the default so that focusedActor never names a flagged actor.
        if (GameWorld.focusedActor != null && GameWorld.focusedActor == this) {
            GameWorld.focusedActor = null;
            GameWorld.focusOn(GameWorld.defaultFocus);
        }

        if (GameWorld.trackedActor != null && GameWorld.trackedActor == this) {
            Clock.stop();
        }

        if (kind == 104 && params[2] == 7) {
            GameWorld.player.linkedActor = null;
        }

        // Remove every other actor of the same group as well
        if (kind == 11) {
            int tag = groupId;
            for (int i = 0; i < GameWorld.actorCount; i++) {
                Actor actor = GameWorld.actors[i];
                if (actor != null && (actor.kind == 11 && (actor.params[5] == tag || actor.groupId == tag))) {
                    actor.flags |= 0x10000;
                }
            }
        }

        // Removal cascades down the attached chain.
        if (attached != null) {
            attached.markRemoved();
            attached = null;
        }
    }

    final void releaseRefs() {
        if (GameWorld.trackedActor != null && GameWorld.trackedActor == this) {
            Clock.stop();
        }
        if (GameWorld.focusedActor != null && GameWorld.focusedActor == this) {
            GameWorld.focusedActor = null;
            GameWorld.focusOn(GameWorld.defaultFocus);
        }

        sprite = null;
        altSprite = null;
        effect = null;
        // The animator is the only reference freed explicitly; the others are just dropped.
        if (animator != null) {
            animator.free();
            animator = null;
        }
    }

    final boolean isActive() {
        return !hasFlag(32);
    }

    final boolean isLocked() {
        return hasFlag(16);
    }

    final void resetTimers() {
        // This runs only for an actor with flag 32, which updateInteraction sets, and clears 32,
        // 16 and 64.
        if (!isActive()) {
            removeFlags(32);
            removeFlags(16);
            removeFlags(64);

            if (kind == 20 && isSlotZero()) {
                // dropCooldown is static and shared by all actors. The first reactivation only
                // increments it; later ones go to phase 9.
                if (dropCooldown != 0) {
                    setPhase(9);
                } else {
                    dropCooldown++;
                }
            }

            if (kind == 101) {
                addFlags(4);
            }

            if (kind == 100 && params[0] == 6) {
                addFlags(4);

                // bonusValue is static. A positive running value is kept here, whereas the kind
                // 104 stage 27 branch overwrites it with params[9] * 1000.
                if (bonusValue <= 0) {
                    bonusValue = 90000;
                }
            } else if (kind == 104 && params[2] == 27) {
                addFlags(8);
                addFlags(4);

                bonusValue = (params[9] * 1000);
            }
        }
    }

    final void updateInteraction() {
        if (kind == 20) {
            if (isSlotZero()) {
                Actor captive = findCaptiveByTag(params[6]);

                if (state == 1) {
                    setPhase(7);
                    if (captive != null) {
                        captive.params[5] = 2;
                    }
                } else if (state == 2 || state == 3) {
                    if (captive != null) {
                        captive.setPhase(7);
                    }
                    params[5] = 2;
                }
            } else if (isSlotOne() || isSlotThree()) {
                params[5] = 3;

                if (state == 11) {
                    setPhase(7);
                } else if (state == 12) {
                    markRemoved();
                }
            }
        } else {
            // 0x20 is the bit isActive tests, so this deactivates the actor.
            flags |= 0x20;

            if (kind == 100 && params[0] == 6) {
                flags &= ~4;
            }

            if (GameWorld.focusedActor != null && GameWorld.focusedActor == this) {
                GameWorld.focusedActor = null;
                GameWorld.focusOn(GameWorld.defaultFocus);
            }

            if (GameWorld.trackedActor != null && GameWorld.trackedActor == this) {
                Clock.stop();
            }

            if (kind == 104 && params[2] == 7) {
                GameWorld.player.linkedActor = null;
            }
        }
    }

    final void syncSpriteFlag() {
        if (sprite != null) {
            if ((flags & 1) != 0) {
                // Only bit 1 of drawFlags is mirrored; the other sprite bits are untouched.
                sprite.drawFlags |= 1;
            } else if ((flags & 1) == 0) {
                sprite.drawFlags &= ~1;
            }
        }
    }

    public final boolean isQueued() {
        return hasFlag(1024);
    }

    public final boolean isJumping() {
        return hasFlag(512);
    }

    public final boolean isGrounded() {
        return !hasFlag(1024) && !hasFlag(512);
    }

    public final boolean hasZeroCount() {
        return params[6] == 0;
    }

    public final boolean hasOneCount() {
        return params[6] == 1;
    }

    public final boolean hasTwoCount() {
        return params[6] == 2;
    }

    public final boolean canBeSelected() {
        return hasPath() ? false : isActive() && !hasFlag(64) && !isExcluded() && state != 0;
    }

    public final boolean isNeutral() {
        return params[0] == 0;
    }

    final void saveScreenPos() {
        // posX and posY are 24.8 fixed point, so >> 8 gives whole pixels before the camera is
        // subtracted. For example, posX 25600 is 100 px, and with camera X 40 that gives screenX
        // 60. moveLock receives posZ in pixels.
        screenX = (posX >> 8) - Animation.getCameraX(0);
        screenY = (posY >> 8) - Animation.getCameraY(0);
        moveLock = posZ >> 8;
    }

    final void restoreFromScreen() {
        // The + binds tighter than <<, so this is (screenX + cameraX) << 8. It is the inverse of
        // saveScreenPos, except that the 8 fractional bits are lost: 60 + 40 gives 100, which
        // gives 25600.
        posX = screenX + Animation.getCameraX(0) << 8;
        posY = screenY + Animation.getCameraY(0) << 8;
        posZ = moveLock << 8;
    }

    final int totalCost() {
        int anim = getSpriteAnim();
        int count = getSpriteCount();
        TileMap sprite = getSprite();
        int cost = 0;
        for (int i = 0; i < count; i++) {
            cost += sprite.getFrameDuration(anim, i);
        }
        return cost;
    }

    final int computeCenterTile() {
        // Tiles are 36 px square. posX 25600 is 100 px, which is tile 2.
        int x = (posX >> 8) / 36;
        int y = (posY >> 8) / 36;

        return damageTable[8] = GameWorld.tileAt(x, y);
    }

    final int getActionKind() {
        int action = timer;

        if (action != 95) {
            return action;
        }

        // Action 95 is resolved per kind from params; other kinds keep 95.
        return kind == 0 ? params[39] : kind == 27 ? params[35] :
                kind == 8 ? params[20] : action;
    }

    public final void updateTileCache() {
        updateRects(1);

        int centerX = (posX >> 8) / 36;
        int centerY = (posY >> 8) / 36;

        // hitBox edges are in the same 24.8 units as posX, hence >> 8 before / 36.
        int top = (hitBox[1] >> 8) / 36;
        int bottom = (hitBox[3] >> 8) / 36;
        int left = (hitBox[0] >> 8) / 36;
        int right = (hitBox[2] >> 8) / 36;

        // Layout of the cache: 0 to 3 are the left, top, right and bottom edge midpoints; 4 to 7
        // are the corners (top-left, top-right, bottom-left, bottom-right); 8 is the centre; 9 to
        // 12 are the tiles above, left of, right of and below the centre tile.
        damageTable[1] = GameWorld.tileAt(centerX, top);
        damageTable[3] = GameWorld.tileAt(centerX, bottom);
        damageTable[0] = GameWorld.tileAt(left, centerY);
        damageTable[2] = GameWorld.tileAt(right, centerY);
        damageTable[4] = GameWorld.tileAt(left, top);
        damageTable[5] = GameWorld.tileAt(right, top);
        damageTable[6] = GameWorld.tileAt(left, bottom);
        damageTable[7] = GameWorld.tileAt(right, bottom);
        damageTable[8] = GameWorld.tileAt(centerX, centerY);
        damageTable[10] = GameWorld.tileAt(centerX - 1, centerY);
        damageTable[11] = GameWorld.tileAt(centerX + 1, centerY);
        damageTable[9] = GameWorld.tileAt(centerX, centerY - 1);
        damageTable[12] = GameWorld.tileAt(centerX, centerY + 1);
    }

    final boolean isOnSpecialTerrain() {
        // This reads the cache, so it is only as fresh as the last call to updateTileCache or
        // computeCenterTile.
        int cached = damageTable[8];

        if ((flags & 0x200) != 0) {
            return cached == 18 || cached == 19 || cached == 20 || cached == 21;
        } else {
            return cached == 5 || cached == 6 || cached == 7 || cached == 4;
        }
    }

    final boolean isStatic() {
        return (flags & 0x800) != 0 || kind == 2 || kind == 108 || kind == 31;
    }

    public final boolean isSpecialKind() {
        return GameWorld.typeTable[params[0]] == 55;
    }

    public final boolean isDefaultType() {
        return params[0] == 0;
    }

    public final boolean isFinalStage() {
        return params[2] == 11;
    }

    final void detachChild() {
        if (attached != null) {
            attached.markRemoved();
            attached = null;
        }
    }

    final void setChildMode() {
        if (attached != null) {
            // Attaching clears 0x10, sets 8 and 4, and copies bit 1024. clearChildMode reverses
            // all but 1024.
            attached.flags &= ~0x10;
            attached.flags |= 8;
            attached.flags |= 4;
            if (hasFlag(1024)) {
                attached.addFlags(1024);
            } else {
                attached.removeFlags(1024);
            }
        }
    }

    final void clearChildMode() {
        if (attached != null) {
            attached.flags |= 0x10;
            attached.flags &= ~8;
            attached.flags &= ~4;
        }
    }

    public final void aimAt(Actor target) {
        int dx = posX - target.posX;
        int dy = posY - target.posY;
        int rawAngle = GLLib.atan2(dx, dy);
        int angle = rawAngle;
        // aimAt uses twice the magnitude used by chaseTarget. Adding 4 modulo 8 turns the
        // quantized direction half a turn: 6 becomes 2.
        velX = GLLib.fixedToInt(GLLib.cos(angle) * 2048);
        velY = GLLib.fixedToInt(GLLib.sin(angle) * 2048);
        int facingIndex = quantizeAngle(velX, velY);
        setFacing((facingIndex + 4) % 8);
        startAction(23);
    }

    public final boolean canAct2() {
        return isActive() && !hasFlag(64) && state != 0 && state != 4 && hasStatusTwo() && hasStatusFour();
    }

    public final void startCooldown(int cd) {
        // A running cooldown is never extended; a new one always starts at 3.
        if (cooldown <= 0) {
            cooldown = 3;
        }
    }

    public final void tickCooldown() {
        // The count clamps at 0 and never goes negative.
        if (--cooldown <= 0) {
            cooldown = 0;
        }
    }

    public final boolean isCooldownReady() {
        return cooldown <= 0;
    }

    public final void moveTo(Actor anchor) {
        if (anchor != null) {
            updateTargetAngle(anchor.posX, anchor.posY);
        }
    }

    public final void checkActivation() {
        if (state == 1 && params[0] != 28 && params[0] != 7) {
            if (checkArea(params[8], params[9], params[10], params[11], 1)) {
                // The state is set directly, so the side effects of setState2 (sound, params[1],
                // effect) do not run.
                state = 2;
                params[19] = 0;
            } else {
                for (int i = 0; i < GameWorld.objectCount; i++) {
                    Actor other = GameWorld.objects[i];
                    if (other.kind == 3) {
                        // The mask is 2 for params[0] of 8, 9 or 16, 1 for 0, and 0 otherwise.
                        // With 0, no kind 3 object can match.
                        int teamMask = params[0] != 8 && params[0] != 9 && params[0] != 16
                                ? (params[0] == 0 ? 1 : 0) : 2;
                        if (altitude <= 7680 && (teamMask & other.params[7]) != 0 && other.state == 0
                                && GameWorld.isInside(this, other.hitBox2)) {
                            state = 2;
                            params[19] = 0;
                            params[15] = 14;
                            // The first matching object wins.
                            return;
                        }
                    } else if (other.kind == 108 && !GameWorld.player.hasFlag(1024)
                            && (creator == GameWorld.player && GameWorld.player.mount == null
                                    || GameWorld.player.mount != null && !GameWorld.player.mount.hasFlag(512))
                            && GameWorld.touches(this, other.hitBox) && params[0] != 1) {
                        state = 2;
                        params[19] = 0;
                        params[15] = 14;
                        return;
                    }
                }
            }
        }
    }

    public final boolean canInteract() {
        // The actor must allow the player's current mode, and bit 0x2000 of params[4] must be set.
        return isActive() && !hasFlag(64) && state == 0 && isSpecialTarget() &&
                (allowsNormalMode() && !GameWorld.player.isAltMode() ||
                        allowsAltMode() && GameWorld.player.isAltMode()) &&
                ((params[4] & 0x2000) != 0);
    }

    public final void setStateRaw(int newState) {
        state = newState;
    }

    public final void setStage(int stage) {
        params[2] = stage;
    }

    public final boolean isBusyState() {
        return state == 15 || state == 31 || state == 32 ||
                state == 33 || state == 16 || state == 36 ||
                state == 12 || state == 19 || state == 34 || state == 13 ||
                state == 14 || state == 17 || state == 18 ||
                state == 35 || state == 54 || state == 56 ||
                state == 55 || state == 59 || state == 60 || state == 57 || state == 58 ||
                state == 62 || state == 63 || state == 66 || state == 67;
    }

    public final boolean isAvailable() {
        if (hasPath() && GameWorld.getStateKind(GameWorld.gameState) != 14) {
            return false;
        } else if (isSubStateThree()) {
            return false;
        } else {
            return isActive() && !hasFlag(64) && !isBusyState() && state != 0 &&
                    state != 40 && state != 41 && state != 53 && state != 47;
        }
    }

    public final boolean isIdle() {
        return !isBlockedByFlags() && params[8] == 0;
    }

    public final boolean isBlockedByFlags() {
        // Blocked unless hasBit holds for both 16 and 32 of params[16].
        return !hasBit(params[16], 16) || !hasBit(params[16], 32);
    }

    public final void chaseTarget(Actor anchor) {
        int dx = posX - anchor.posX;
        int dy = posY - anchor.posY;
        int rawAngle = GLLib.atan2(dx, dy);
        int angle = rawAngle;
        velX = GLLib.fixedToInt(GLLib.cos(angle) * 1024);
        velY = GLLib.fixedToInt(GLLib.sin(angle) * 1024);
        int facingIndex = quantizeAngle(velX, velY);
        setFacing((facingIndex + 4) % 8);
        startAction(22);
    }

    public final boolean isEnabled() {
        return params[7] == 1;
    }

    public final boolean canAttackNow() {
        if (hasPath()) {
            return false;
        } else if (isNetworkControlled()) {
            return isActive() && !hasFlag(64) && state == 22;
        } else {
            return isActive() && !hasFlag(64) && state != 16 && state != 17 && state != 0 &&
                    state != 12 && state != 14 && state != 19;
        }
    }

    public final boolean isSubStateOne() {
        return !isBlockedByFlags() && params[8] == 1;
    }

    public final boolean isSubStateThree() {
        return !isBlockedByFlags() && params[8] == 3;
    }

    public final boolean isSubStateFour() {
        return !isBlockedByFlags() && params[8] == 4;
    }

    public final boolean isSubStateFive() {
        return !isBlockedByFlags() && params[8] == 5;
    }

    public final boolean isSubStateTwo() {
        // The two-check and exact variants skip the flag test.
        return params[8] == 2;
    }

    public final boolean isSubStateFiveExact() {
        return params[8] == 5;
    }

    public final boolean isSubStateFourExact() {
        return params[8] == 4;
    }

    public final void resetAndFace() {
        updateRects(3);
        updateRects(0);
        updateRects(1);
        // Anims 3, 0, 2 and 1 map to turns 3, 1, 4 and 2; other anims start no turn.
        if (getSpriteAnim() == 3) {
            startTurn(3);
        } else if (getSpriteAnim() == 0) {
            startTurn(1);
        } else if (getSpriteAnim() == 2) {
            startTurn(4);
        } else if (getSpriteAnim() == 1) {
            startTurn(2);
        }
    }

    /**
     * In slow motion the threshold is divided twice and dx only once. With factor 2, dx 100 and
     * threshold 40 give (100 + 20) / 2 = 60, against 140 at normal speed.
     */
    final void moveBy(int thresholdX, int thresholdY, int dx, int dy) {
        if (GameWorld.slowMotion) {
            int lowX = thresholdX / GameWorld.slowFactor;
            int lowY = thresholdY / GameWorld.slowFactor;
            posX += (dx + lowX) / GameWorld.slowFactor;
            posY += (lowY + dy) / GameWorld.slowFactor;
        } else {
            posX += dx + thresholdX;
            posY += dy + thresholdY;
        }
    }

    /**
     * Mode 0 adds 8 - direction for direction 5 and up (6 gives +2), and adds direction otherwise.
     * Mode 1 adds 2 for 3 to 5, and 1 for 2 or 6. Other modes leave the value as it is. Every
     * branch also sets the highlight.
     */
    final int applyTerrainDrag(int value, int mode, int direction) {
        if (mode == 0) {
            if (direction >= 5) {
                setHighlighted(true);
                value = value + 8 - direction;
            } else {
                setHighlighted(false);
                value += direction;
            }
        } else {
            if (mode == 1) {
                if (direction >= 3 && direction <= 5) {
                    value += 2;
                } else {
                    if (direction != 2) {
                        if (direction == 6) {
                            value++;
                            setHighlighted(true);
                            return value;
                        }
                        setHighlighted(false);
                        return value;
                    }
                    value++;
                }
            } else if (direction >= 5) {
                setHighlighted(true);
                return value;
            }
            setHighlighted(false);
        }
        return value;
    }

    public final boolean moveWithPathing(int startX, int startY, int endX, int endY) {
        boolean isJump = hasFlag(512);
        int originalTimer = timer;

        // This is the offset from the base of the current mode, kept when the mode switches: timer
        // 65 gives 5, which becomes 15 on tile 1.
        int intTimerNode;
        if (originalTimer > 20) {
            intTimerNode = 70 - originalTimer;
        } else {
            intTimerNode = 20 - originalTimer;
        }

        int lx = GLLib.abs(endX - startX);
        int ly = GLLib.abs(endY - startY);
        // Distances go from 24.8 to pixels to 36 px tiles. targetNumber is at least 1, so the
        // divisions are defined.
        int gridDistance = lx >> 8;
        int gridDistance2 = ly >> 8;
        int gridDistance3 = gridDistance / 36;
        int gridDistance4 = gridDistance2 / 36;
        int dist = GLLib.max(gridDistance3, gridDistance4);

        // One step per tile along the line from start to end
        int targetNumber = dist + 1;
        int deltaX = (endX - startX) / targetNumber;
        int deltaY = (endY - startY) / targetNumber;

        int nextX = startX;
        int nextY = startY;

        Point logicalEnd = null;
        for (int i = 0; i < targetNumber; i++) {
            nextX += deltaX;
            nextY += deltaY;

            // The loop stops at the first unblocked sample; if every sample is blocked, the end
            // point is used.
            if (!isTileBlocked(nextX, nextY)) {
                logicalEnd = new Point(nextX, nextY);
                break;
            }
        }

        if (logicalEnd == null) {
            logicalEnd = new Point(endX, endY);
        }

        Point approxEnd = new Point(endX, endY);

        int tileX = startX >> 8;
        int tileY = startY >> 8;
        // terrainAt is given pixel coordinates, not the tile indices passed to tileAt.
        int tile = GameWorld.terrainAt(tileX, tileY);

        // Tile 12 forces the 512 mode and tile 1 clears it. Tile 13 sets 32768 and keeps the prior
        // mode. Other tiles leave the flags and timer alone.
        if (tile == 12) {
            addFlags(512);
            timer = 70 - intTimerNode;
        } else if (tile != 1) {
            if (tile == 13) {
                addFlags(32768);
                if (isJump) {
                    addFlags(512);
                    timer = 70 - intTimerNode;
                } else {
                    removeFlags(512);
                    timer = 20 - intTimerNode;
                }
            }
        } else {
            removeFlags(512);
            timer = 20 - intTimerNode;
        }

        // Compares pixels, not tiles.
        boolean reachedIntendedTile = (approxEnd.x >> 8 == logicalEnd.x >> 8)
                && (approxEnd.y >> 8 == logicalEnd.y >> 8);
        return reachedIntendedTile;
    }

    public final void drawStatusBar(y g) {
        if (hasFlag(64) || !isActive() || isLocked()) {
            return;
        }

        if (GameWorld.overlay != null && GameWorld.overlay.isShowing() && GameWorld.overlayHidesBars) {
            return;
        }

        int cur = 0;
        int max = 0;
        int barW = 70;
        int barH = 5;
        int color = 0x00FF00;
        int barX = screenX - 35;
        int barY = screenY;

        switch (kind) {
            case 1:
                cur = params[2];
                max = params[4];
                barX = screenX - 35;
                barY = screenY-140+20;
                barW = 70;
                barH = 5;
                break;
            case 12:
                if (!((hasStatusTwo() && !hasStatusFour()) || isFlagOneSet())) {
                    cur = params[0];
                    max = params[1];
                    barX = screenX - 35;
                    barY += 8;
                    barW = 70;
                    barH = 5;
                } else {
                    return;
                }
                break;
            case 14:
                cur = params[0];
                max = params[1];
                barX = screenX - 35;
                barY = screenY-140+20;
                barW = 70;
                barH = 5;
                break;
            case 20:
                cur = params[8];
                max = params[9];
                barW = 220;
                barH = 15;
                // Kind 20 draws at a fixed screen spot, not at the actor.
                barX = 317;
                barY = 460;
                break;
            case 39:
                max = params[5];
                cur = params[6];
                updateRects(1);
                if (!GameWorld.isEmptyRect(hitBox)) {
                    // Bar as wide as the hit box, centred over it
                    barW = GLLib.fixedToInt(hitBox[2] - hitBox[0]);
                    int cx = centerXOf(hitBox);
                    int cy = centerOf(hitBox);
                    barX = (cx >> 8) - Animation.getCameraX(0) - barW / 2;
                    barY = (cy >> 8) - Animation.getCameraY(0);
                    barH = 5;
                }
                break;
            default:
                return;
        }

        // Skipping empty values also keeps the division below from dividing by zero.
        if (max <= 0 || cur <= 0) {
            return;
        }

        g.setColor(0xFFFFFF);
        GLLib.fillRect(g, barX, barY, barW, barH);

        g.setColor(0x000000);
        GLLib.drawRect(g, barX, barY, barW, barH);

        // At or below a third the bar turns red: max 90, cur 30.
        if (cur <= max / 3) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(color);
        }

        // barW 70, cur 45, max 90 gives 69 * 45 / 90 = 34. Never narrower than 1 px.
        int innerW = (barW - 1) * cur / max;
        if (innerW == 0) innerW = 1;

        GLLib.fillRect(g, barX + 1, barY + 1, innerW, barH - 1);
    }
}
