/*
 * Holds the state of one game object: a position in 1/256-pixel units, a kind, a `state` number
 * and a `params` array of per-behaviour registers. Each behaviour routine is a small state machine
 * switched on `state`, and the meaning of each `params` slot depends on which routine drives the
 * unit. The follow routine moves a cursor sprite around the hero's locked target. The second
 * behaviour handles projectile hits, a timed animation cycle and removal. Other routines tune
 * chase speed and range, build a beam hitbox, alternate attack and cooldown timers, and claim the
 * camera or scroll limits through shared owner fields in `World` and `Hero`.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
    /**
     * Shared marker table with room for 1000 entries. Only the first `markerCount` entries are
     * scanned, and any of them may be null.
     */
    public static Marker markers[] = new Marker[1000];
    public static int markerCount = 0;

    /**
     * Positions are fixed point with 8 fractional bits: the code shifts right by 8 to get pixels
     * and left by 8 to turn pixel steps into positions.
     */
    int  posX, posY;
    int  velX;
    int  kind;
    int  timer;
    int  state;
    /**
     * Rectangle stored as left, top, right, bottom in position units; the camera code reads index
     * 2 as the right edge and index 3 as the bottom.
     */
    int  bounds[] = new int[4];
    /**
     * Allocated on demand through `World.allocRect` in `moveAlongPath`, with the same left, top,
     * right, bottom layout as `bounds`.
     */
    int  hitBox[];
    int  allyIds[];
    /**
     * Per-behaviour registers. In the behaviour-2 routine, slot 4 is a bit mask of features; in
     * `updateTimers`, slots 6 and 8 are down-counters.
     */
    int  params[];
    Unit target;
    Unit partner;

    /**
     * Static, so every unit shares it. The follow routine rebuilds it with the attach-slot list
     * first, followed by one zero entry per unit in the current area.
     */
    private static int blockedTiles[];
    /**
     * Phase, from 0 to 3, of the four-step animation cycle in `updateBehavior2`.
     */
    private int     idleTimer = 0;

    Sprite     mainSprite;
    public Marker     activeEffect;

    /**
     * Keeps the cursor unit on the hero's locked target. The target is re-read from `World.player`
     * on every call, so changing the lock retargets the cursor immediately.
     */
    private void updateFollow() {
        target = World.player.lockedTarget;
        // A target carrying flag 0x10000 drops the lock. The method returns before flag 0x10 is
        // cleared, so that flag keeps its value from the previous frame.
        if(target!=null && target.hasFlag(0x10000)) {
            World.player.lockedTarget = null;
            return;
        }
        // Flag 0x10 is cleared on every call and set again just below when following is not
        // possible, so it only reflects the current frame.
        clearFlag(0x10);
        // `&&` binds tighter than `||`: the three cutscene checks form one condition, which is
        // ORed with a missing target and hero states 17 and 18.
        if(World.cutscene != null && World.cutscene.isPlaying() && World.cutsceneLock || target == null || World.player.state ==17 || World.player.state ==18) {
            setFlag(0x10);
            return;
        }

        switch (state) {
        // 初始化
        case 0:
            target = World.player.lockedTarget;
            if (target == null)
                break;
            // The cursor sprite is created once and reused for later targets.
            if(mainSprite==null)
                mainSprite = new Sprite(World.spriteData[9], 0, 0);
            
            // Targets that use attach points are circled slot by slot; any other target keeps the
            // cursor pinned to its anchor 0.
            if (usesAttachPoints(target.kind)) {
                int unitCount = World.countUnits(World.getAreaIndex(World.player.getCurrentArea()));
                // Example: 5 attach slots and 3 units in the area give 8 entries, and the last 3
                // are zero. Landing on a zero entry selects animation 4 and suppresses event 64 in
                // state 1.
                blockedTiles = new int[Config2.attachSlots.length + unitCount];
                int length = Config2.attachSlots.length;
                for (int i = 0; i < length; i++) {
                    blockedTiles[i] = Config2.attachSlots[i];
                }
                for (int i = 0; i < unitCount; i++) {
                    blockedTiles[length + i] = 0;
                }
    
                setAnimation(3, -1);
                // `params[0]` is the index of the current slot in `blockedTiles`; `params[1]` and
                // `params[2]` hold the cursor's offset from the target.
                params[0] = 0;
    
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY;
                    // Kind 1 in state 24 or 25 loads alternate frame data; state 1 passes the same
                    // test so both states read the same offsets.
                    boolean flag = target.kind == 1 && (target.state == 24 || target.state == 25);
                    if (target.loadFrameData(flag) != null) {
                        // The slot value selects an offset pair, which `GLLib.scale` converts
                        // before it is added to the target position.
                        int spawnOffset[] = lookupSpawnOffset(blockedTiles[params[0]]);
                        posX += GLLib.scale(spawnOffset[0]);
                        posY += GLLib.scale(spawnOffset[1]);
                    }
    
                    // 记录相对目标单位的XY偏移
                    params[1] = posX - target.posX;
                    params[2] = posY - target.posY;
                }
    
            } else {
                // Non-attach targets only play animation 5 with argument 1 here; state 1 then
                // advances the frames from 5 to 8.
                mainSprite.setAnimation(5, 1);
                posX = target.getAnchorX(0);
                posY = target.getAnchorY(0);
            }
            // State 1 is entered on the next call even when frame data was missing, in which case
            // the cursor sits on the target position with a zero offset.
            state = 1;
            break;
        // 持续
        case 1:
            Hero hero = World.player;
            if (usesAttachPoints(target.kind)) {
                int[] is = blockedTiles;
                // Wraps the slot index to 0 when it points past the end, because the shared table
                // can be rebuilt with a different length.
                if (params[0] > is.length -1)
                    params[0] = 0;
                int currentTile = is[params[0]];
                // The hero shows the current slot value as its cursor frame; non-attach targets
                // use frame 3 instead.
                hero.cursorFrame = currentTile;
                if (currentTile != 0) {
                    // Fires event 64 with 100 on every frame the cursor sits on a non-zero slot.
                    World.triggerEvent(64, 100);
                }
                int sgn_x, sgn_y;
                Unit currentTarget = World.player.lockedTarget;            
                // A target that became flagged this frame releases the lock, but the cursor keeps
                // its position until the next call returns early.
                if(currentTarget.hasFlag(0x10000)) {
                    World.player.lockedTarget =null;
                } else {
                    // Re-applying the stored offset makes the cursor ride along with the target
                    // before it steps toward the slot.
                    posX = currentTarget.posX + params[1];
                    posY = currentTarget.posY + params[2];
                    // The cursor only walks to the slot when the hero is not in state 38, or when
                    // the target is in state 5 or 50; otherwise it just holds its offset.
                    if (World.player.state != 38 || currentTarget.state == 5 || currentTarget.state == 50) {
                        sgn_x = currentTarget.posX;
                        sgn_y = currentTarget.posY;
                        int arrayLength = is.length;
                        int[] frameData = currentTarget.loadFrameData(currentTarget.kind == 1 && (currentTarget.state == 24 || currentTarget.state == 25));
                        if (frameData != null) {
                            int[] off = lookupSpawnOffset(is[params[0]]);
                            sgn_x += GLLib.scale(off[0]);
                            sgn_y += GLLib.scale(off[1]);
                        }
                        // Kind 41 targets are circled at 2048 per step, others at 1024. On arrival
                        // the index moves to the next slot, wrapping from the last to 0 (with 4
                        // slots, index 3 becomes 0). Kind 41 accepts any slot; other kinds skip
                        // the slots that `isSlotAllowed` rejects for their `params[16]`.
                        if (stepTowards(sgn_x, sgn_y, currentTarget.kind == 41 ? 2048 : 1024)) {
                            // 到达后切换到下一个可用的挂点
                            int offset = params[0];
                            while (true) {
                                if (++offset >= arrayLength) {
                                    offset = 0;
                                }
                                if (currentTarget.kind == 41 || isSlotAllowed(is[offset], currentTarget.params[16])) {
                                    params[0] = offset;
                                    break;
                                }
                            }                    
                        }
                        // The offset is recorded after the step so that the next frame's
                        // ride-along starts from where the cursor ended up.
                        params[1] = posX - currentTarget.posX;
                        params[2] = posY - currentTarget.posY;
                    }
                }
                if (currentTile == 0)
                    setAnimation(4, -1);
                else
                    setAnimation(3, -1);
            } else {
                // Pinned mode plays frames 4 to 8 depending on how the hero moves.
                hero.cursorFrame = 3;
                int nextAnim;
                // While the hero moves outside state 38, animations above 5 step down by one per
                // frame and anything at or below 5 snaps to 4. Example: 7 becomes 6, then 5, then
                // 4.
                if (World.player.isMoving()) {
                    if (World.player.state != 38) {
                        nextAnim = getAnimation();
                        if (nextAnim <= 5) {
                            if (nextAnim != 4)
                                setAnimation(4, 1);
                        } else {
                            nextAnim--;
                            if (nextAnim >= 5)
                                setAnimation(nextAnim, 1);
                        }
                    } else if (GLLib.frameCounter % 3 == 0) {
                        nextAnim = getAnimation() + 1;
                        if (nextAnim <= 8)
                            setAnimation(nextAnim, 1);
                    }
                } else {
                    // When the hero is idle, each finished animation advances to the next one;
                    // going past 8 returns to state 0, which sets the cursor up again on the next
                    // call.
                    if (mainSprite.isAnimationDone()) {
                        nextAnim = getAnimation() + 1;
                        if (nextAnim <= 8)
                            setAnimation(nextAnim, 1);
                        else
                            state = 0;
                    }
                }
                posX = target.getAnchorX(0);
                posY = target.getAnchorY(0);
            }
            break;
        }
    }

    /**
     * State 2 is the final state in `updateBehavior2`, entered right before the unit is removed
     * from the world.
     */
    private boolean isRemoved() {
        return state == 2;
    }

    private boolean hasFlagX100() {
        return (params[4] & 0x100) != 0;
    }

    private boolean hasFlagX80() {
        return (params[4] & 0x80) != 0;
    }

    /**
     * True only for masks 3, 14 and 17.
     */
    private static boolean isSiegeType(int sgn_mask) {
        return sgn_mask == 3 || 
               sgn_mask == 17|| 
               sgn_mask == 14;
    }

    /**
     * Probes `ensureShadow` with code 0x74 at a point one velocity step ahead of `posX` on the top
     * edge of `bounds`; the linked flags are set only if the probe succeeds.
     */
    private void tryTrigger(int sgn_key) {
        if (ensureShadow(0x74, posX + velX, bounds[1])) {
            setLinkedFlags();
        }
    }

    private boolean hasFlagX20() {
        return (params[4] & 0x20) != 0;
    }

    /**
     * All five conditions must hold: enabled, no flag 0x40, state 0, and both bits 0x80 and 0x400
     * set in `params[4]`.
     */
    private boolean isReadyToAttack() {
        return isEnabled()
                && !hasFlag(0x40)
                && state == 0
                && hasFlagX80()
                && (params[4] & 0x400) != 0;
    }

    /**
     * State machine with three states: 0 is active, 1 waits for the current animation to end, and
     * 2 is terminal. Most behaviour in state 0 is gated by bits of `params[4]`.
     */
    private void updateBehavior2() {
        switch (state) {
        case 0:
            // Linked flags are cleared on every frame and set again only by calls that succeed
            // later in this frame.
            clearLinkedFlags();

            // Bit 0x20 lets projectiles damage this unit; the rectangle is refreshed first so the
            // overlap test uses the current position.
            if (hasFlagX20()) {
                updateRect(0);

                // The first eligible projectile that overlaps is consumed, by setting its state to
                // 2, and the loop stops, so at most one hit lands per frame.
                for (int i = 0; i < World.projectileCount; i++) {
                    Unit projectile = World.projectiles[i];

                    if (projectile == null || projectile.state == 2)
                        continue;
                    boolean eligible;
                    // The projectile types listed here are accepted only when bit 0x100 is set;
                    // every other type needs bit 0x80.
                    if (projectile.params[0] == 8 || projectile.params[0] == 9 || 
                        projectile.params[0] == 11 ||
                        projectile.params[0] == 28 || 
                        projectile.params[0] == 20 || 
                        projectile.params[0] == 21 || 
                        projectile.params[0] == 22 || 
                        projectile.params[0] == 23 || 
                        projectile.params[0] == 16 || 
                        projectile.params[0] == 7 || projectile.params[0] == 29)
                        eligible = hasFlagX100();
                    else
                        eligible = hasFlagX80();
                    if (eligible && World.overlaps(projectile, allyIds)) {
                        // Damage is the base damage scaled by the projectile's percentage in
                        // `params[22]`. Example: base 40 with 150 gives 60. Integer division
                        // truncates the result.
                        applyEffectSimple(this, baseDamage(projectile.params[0]) * projectile.params[22] / 100, 0, projectile.params[3],projectile.params[4], projectile.params[0], projectile.params[23]);
                        projectile.state = 2;
                        break;
                    }
                }
            }
            // A finished animation while the player crouches, hangs or climbs close by, with bit
            // 0x4000 set, calls `switchState(0)` again.
            if (mainSprite.isAnimationDone() && (World.isPlayerCrouched() || World.isPlayerHanging() || World.isPlayerClimbing())
                    && World.isPlayerNear(this) && (params[4] & 0x4000) != 0) {
                switchState(0);
            }
            // Bit 1 turns on effect emission. With bit 0x4000 the unit also runs a four-phase
            // cycle: a delay, the `params[12]` animation played once, the `params[13]` animation
            // looped for `params[18]` frames, then the `params[14]` animation played once.
            if ((params[4] & 1) != 0) {
                if ((params[4] & 0x4000) != 0) {
                    switch (idleTimer) {
                    case 0:
                        // The delay ends once the counter drops below zero. After a reload from
                        // `params[16]` = 2, the counter goes 1, 0, -1, so the delay lasts three
                        // frames.
                        params[15]--;
                        if (params[15] >= 0)
                            break;
                        setAnimation(params[12], 1);
                        idleTimer = 1;
                        break;

                    case 1:
                        if (!mainSprite.isAnimationDone())
                            break;
                        setAnimation(params[13], -1);
                        idleTimer = 2;
                        // Type 30 adds 10 to `timer` for the looping phase, and phase 3 subtracts
                        // the same 10.
                        if(params[0]==30)timer+=10;
                        params[17] = params[18];
                        break;

                    case 2:
                        params[17]--;
                        if (params[17] < 0) {
                            setAnimation(params[14], 1);
                            idleTimer = 3;
                        }
                        // Emission happens on every frame of phase 2, including the frame on which
                        // the phase ends. Type 30 emits effect 1, all others effect 14.
                        spawnEffect(params[0]==30 ? 1 : 14);
                        break;
                        
                    case 3:
                        if (mainSprite.isAnimationDone()) {
                            setAnimation(params[1], -1);
                            if(params[0]==30)timer-=10;
                            idleTimer = 0;
                            params[15] = params[16];
                        }
                        break;
                    }
                } else {
                    spawnEffect(14);
                }
            }
            // Running out of `params[6]` starts state 1. A unit drawn with sprite set 13 is also
            // placed again at its current position.
            if (params[6] <= 0) {
                switchState(1);
                if (mainSprite.getSpriteData() == World.spriteData[13])
                    placeWithMode(posX, posY, -1, true, true, false, 2);
            }

            // Bit 0x40 makes this unit the player's partner while the player stands inside the
            // `allyIds` rectangle. `computeSpeed` reads that link and halves the speed.
            if ((params[4] & 0x40) != 0) {
                updateRect(0);
                if (World.contains(World.player.posX, World.player.posY, allyIds))
                    World.player.partner = this;
            }
            // Bit 0x1000 does the same for every kind 1 actor standing inside the rectangle.
            if ((params[4] & 0x1000) != 0) {

                updateRect(0);
                for (int j = 0; j < World.actorCount; j++) {
                    Unit actor = World.actors[j];
                    if (actor != null && actor.kind == 1 && World.contains(actor.posX, actor.posY, allyIds))
                        actor.partner = this;
                }
            }
            updateAttached();
            break;
        // Bit 2 keeps emitting while the last animation plays; when the animation ends, the unit
        // enters state 2 and is removed from `World`.
        case 1:
            if ((params[4] & 2) != 0)
                spawnEffect(13);
            if (mainSprite.isAnimationDone()) {
                switchState(2);
                World.removeUnit(this);
            }
            break;
        case 2:
            if ((params[4] & 4) != 0)
                spawnEffect(13);
            break;
        }
    }

    /**
     * Passes 9999 to one kind-specific method on each object of kind 1, 22, 41 or 39 that is not
     * inactive. Objects of any other kind are left untouched.
     */
    public static void tickAllUnits() {
        for (int i = 0; i < World.objectCount; i++) {
            Unit unit = World.objects[i];
            if ((isCharacterKind(unit.kind) || unit.kind == 39) && !isInactive(unit)) {
                if (unit.kind == 1) {
                    unit.placeAt(9999, 17, -1, -1);
                    continue;
                }
                if (unit.kind == 22) {
                    unit.tickEffect(9999, 0, true);
                    continue;
                }
                if (unit.kind == 41) {
                    unit.updateHealth(9999, 0, true);
                    continue;
                }
                // Kind 39 is only handled when bit 0x80 is set, the unit is not frozen and it
                // lacks flag 64.
                if (unit.kind == 39 && unit.hasFlagX80() && !unit.isFrozen() && !unit.hasFlag(64)) {
                    unit.takeDamage(0, 0, 9999, 0, -1);
                    continue;
                }
            }
        }
    }

    /**
     * Picks a base speed from `state`, then halves it when the unit overlaps its partner. Example:
     * state 50 gives 1280, or 640 while overlapping. In states 26, 37 and 45 the speed is 512 only
     * when `params[8]` equals 2.
     */
    private int computeSpeed() {
        int base_speed;
        if (state == 23)
            base_speed = 2048;
        else if (state == 38 || state == 5 || state == 39 || state == 44) {
            base_speed = isReadyToAct() ? 1536 : (isAlerted() ? 768 : 512);
        }
        else if (state == 12) {
            base_speed = 512;
        }
        else if (state == 26 || state == 37 || state == 45) {
            base_speed = (params[8] != 2) ? 256 : 512;
        } 
        else if(state == 50 || state == 51) {
            base_speed = 1280;
        }
        else {
            base_speed = state == 65 ? 1024 : 512;
        }
        // 与搭档单位重叠时速度减半
        boolean multiplier = false;
        // A partner that no longer qualifies is cleared, so the link must be set again by a
        // partner unit. Kind 12 qualifies in its state 2 within distance 180; kind 104 is never
        // tested and never cleared.
        if (partner != null) {
            if (partner.kind == 12) {
                if (partner.state == 2 && World.distance(this, partner) <= 180) {
                    multiplier = true;
                } else {
                    partner = null;
                }
            } else if (partner.kind != 104) {
            	// The partner's rectangle is refreshed before the containment test, so the test
            	// uses the partner's current position.
            	partner.updateRect(0);
                if (World.contains(posX, posY, partner.allyIds) && !isInactive(partner))
                    multiplier = true;
                else
                    partner = null;
            }
        }
        if (multiplier)
            base_speed >>= 1;
        
        return base_speed;
    }

    /**
     * The range comes from `computeStat` using `params[5]`. It is halved in chapter 0 while the
     * player is hidden or crouched, and in chapter 1 while the player is disguised or in cover.
     * Example: 300 becomes 150.
     */
    private int computeRange() {
        int range = computeStat(this, params[5], 1);

        if(World.getChapter(World.currentLevel)==0 && (World.isPlayerHidden()||World.isPlayerCrouched()||World.isPlayerCrouched())
        || (World.getChapter(World.currentLevel)==1 && (World.isPlayerDisguised() || World.isPlayerInCover()))
        )range=range>>1;

        return range;
    }

    /**
     * Checks run in order: a positive `params[14]` or a counter wins unless the unit is fleeing.
     * With a counter, a spotted or resting player makes the result depend on the unit's own tile.
     * Otherwise the unit chases only from a passable tile when `checkPath` to the target returns
     * false.
     */
    private boolean shouldChase() {
        Unit targ = target;
        if (params[14] > 0 && !isFleeing())
            return true;
        else if (hasCounter() && !isFleeing()) {
            if (!World.isPlayerSpotted() && !World.isPlayerResting()) {
                return true;
            } else {
                return isPassable(posX, posY);
            }

        } else {
            return 
                (isPassable(posX, posY) && !
                        (checkPath(posX, posY, targ.posX, targ.posY, 0)));
        }
    }

    private boolean isCharged() {
        return params[24] > 0;
    }

    /**
     * Only chapters 0, 2, 4, 5, 6, 7, 8 and 10 can succeed. After that, the result is true for the
     * first type 2 marker for which `target.moveTowardTile` returns true.
     */
    private boolean hasNearbyZone() {
        if (World.getChapter(World.currentLevel) != 0 
        && World.getChapter(World.currentLevel) != 6
        && World.getChapter(World.currentLevel) != 7
        && World.getChapter(World.currentLevel) != 2
        && World.getChapter(World.currentLevel) != 4
        && World.getChapter(World.currentLevel) != 5
        && World.getChapter(World.currentLevel) != 10
        && World.getChapter(World.currentLevel) != 8 
        ) {
            return false;
        }
        for (int i = 0; i < markerCount; i++) {
            Marker marker = markers[i];
            if (marker != null && marker.type == 2 && target.moveTowardTile(target.posX, target.posY, marker.x, marker.y))
                return true;
        }

        return false;
    }

    private boolean isAttacking() {
        return params[6] > 0;
    }

    private boolean isCoolingDown() {
        return params[8] > 0;
    }

    /**
     * Builds a beam from the unit in 6-pixel steps up to `params[9]`, stopping at the first point
     * inside a kind 100 object whose type is 35. `params[12]` records the length reached. Example:
     * `params[9]` = 20 tests offsets 0, 6, 12 and 18, for a length of 24 when nothing blocks the
     * beam.
     */
    private void moveAlongPath() {
        int i, unitSize, dx, dy;
        
        // Skipped while the unit is pulsed during an attack, and whenever `params[11]` is
        // negative, which `updateTimers` also treats as the idle case.
        if (isPulsed() && isAttacking() || params[11] < 0)
            return;

        // Here `dy` holds the horizontal extent and `dx` the vertical one. A unit that is neither
        // horizontal nor vertical still grows `params[12]` but keeps a zero extent.
        dy = dx = 0;
        unitSize = params[9];
        params[12] = 0;
        
        // 沿朝向逐步延伸，遇到阻挡物时停止
        for (i = 0; i < unitSize; i += 6) {
            int targetX = posX + (dy << 8);
            int targetY = posY + (dx << 8);
            int collision = 0;

            for (int m = 0; m < World.objectCount; m++) {
                Unit src = World.objects[m];

                if (src != null && src.kind == 100 && src.params[0] == 35) {
                    src.updateRect(3);
                    if (World.contains(targetX, targetY, src.bounds)) {
                        collision = 1;
                    }
                }
            }
            if (collision != 0) {
                break;
            }
            if (isHorizontal()) {
                if (!hasFlag(1))
                    dy += 6;
                else
                    dy -= 6;
            } else if (isVertical())
                dx += 6;
            params[12] += 6;
        }
        int startX = posX;
        int startY = posY;
        int endX = posX + (dy << 8);
        int endY = posY + (dx << 8);
        // The beam box spans from start to end and is widened by 3 scaled pixels across the beam.
        // Facing flag 1 swaps the x ends so that index 0 stays the left edge.
        hitBox = World.allocRect(hitBox);
        int thickness = GLLib.scale(3);
        if (isVertical()) {
            hitBox[0] = startX - thickness;
            hitBox[1] = startY;
            hitBox[2] = endX + thickness;
            hitBox[3] = endY;
        } else {
            if (hasFlag(1)) {
                hitBox[0] = endX;
                hitBox[2] = startX;
            } else {
                hitBox[0] = startX;
                hitBox[2] = endX;
            }
            hitBox[1] = startY - thickness;
            hitBox[3] = endY + thickness;
        }
        // The player is hit on overlap unless `params[10]` is set and the player is in state 5.
        // With `params[10]` set on a vertical beam, a player touching the body and facing it from
        // either side triggers `ensureShadow` with code 0x21 or 0xc5.
        if (canHit(this, World.player)) {
            if (World.intersects(hitBox, World.player.hitBox) && (params[10] == 0 || World.player.state != 5))
                World.player.receiveHit(this, getThreshold(World.player), 4);
            updateRect(3);
            if (params[10] != 0 && World.intersects(bounds, World.player.hitBox) && isVertical())
                if (World.player.getDirection() == 2 && World.player.posX < posX) {
                    boolean siege_sync;
                    
                    siege_sync = ensureShadow(0x21, World.player.posX, World.player.posY);
                    if (siege_sync)
                        setLinkedFlags();
                } else if(World.player.getDirection()==6 && World.player.posX>posX  && ensureShadow(0xc5,World.player.posX, World.player.posY)){
                    setLinkedFlags();
                }
        }
        // `unitSize` is reused as the loop index. Every character actor the beam box overlaps is
        // hit; the loop has no early exit.
        for (unitSize = 0; unitSize < World.actorCount; unitSize++) {
            Unit liveEnemy = World.actors[unitSize];
            if (isCharacterKind(liveEnemy.kind) && !isInactive(liveEnemy)
                    && canHit(this, liveEnemy)) {
                liveEnemy.updateRect(1);
                if (World.intersects(hitBox, liveEnemy.hitBox)) {
                    applyEffectFlag(liveEnemy, getThreshold(liveEnemy), 4,
                                    liveEnemy.posX - posX, liveEnemy.posY
                                                           - posY, -1, false);
                }
            }
        }

    }

    /**
     * Frozen units keep their counters unchanged. Otherwise `params[6]` (attack) and `params[8]`
     * (cooldown) count down toward 0, and the animation follows the phase: horizontal units use
     * frames 3 to 5, vertical units frames 0 to 2.
     */
    private void updateTimers() {
        if (isFrozen()) {
            return;
        }

        clearLinkedFlags();
        
        if (params[6] > 0) {
            params[6]--;
        }

        if (params[8] > 0) {
            params[8]--;
        }

        if (params[11] < 0) {
            if (isHorizontal())
                setAnimation(4, -1);
            else
                setAnimation(1, -1);
        } else if (isAlwaysOn()) {

        }
        else if (isAttacking() && params[6] < 16) {
            // The sound plays once per attack, on the frame the counter reaches 1, and only if the
            // unit is in view.
            if (params[6] == 1 && isInView(3)) {
                World.playSound(0x10);
            }

            if (isHorizontal())
                setAnimation(5, -1);
            else
                setAnimation(2, -1);
        } else if (isAttacking()){
            if (isHorizontal())
                setAnimation(4, -1);
            else
                setAnimation(1, -1);
        }
        else if (isCoolingDown()) {
            if (isHorizontal())
                setAnimation(3, -1);
            else
                setAnimation(0, -1);
        }
        // State 0 runs once: a marker found through `params[2]` is activated and leads to state 2
        // with a cooldown already running; no marker leads to state 1.
        switch (state) {
        case 0:
            activeEffect = findMarker(params[2]);
            if (activeEffect != null) {
                if (params[11] >= 0) {
                    params[8] = params[7];
                    params[11]++;
                }
                activeEffect.activate();
                setState(2);
            } else {
                setState(1);
            }
            break;

        case 1:
            moveAlongPath();
            if (params[11] < 0)
                break;
            // The parity of `params[11]` alternates the phases: even waits for the attack counter
            // to end, then loads the cooldown from `params[7]`; odd waits for the cooldown, then
            // loads the attack from `params[5]`. Example: 30 and 60 give 30 active frames followed
            // by 60 idle frames.
            if (params[11] % 2 == 0 && !isAttacking()) {
                params[8] = params[7];
                params[11]++;
            } else if (params[11] % 2 != 0 && !isCoolingDown()) {
                params[6] = params[5];
                params[11]++;
            }
            break;

        case 2:
            moveAlongPath();
            // Same cycle as state 1, and `fireCarried` also runs on each frame with `params[1]`
            // and the frame delta.
            fireCarried(params[1], GLLib.frameDelta);
            if (params[11] < 0)
                break;
            if (params[11] % 2 == 0 && !isAttacking()) {
                params[8] = params[7];
                params[11]++;
            } else if (params[11] % 2 != 0 && !isCoolingDown()) {
                params[6] = params[5];
                params[11]++;
            }
            break;
        }
    }

    /**
     * Claims `World.cameraOwner` while the player is inside `bounds`, or the escort when the
     * player is in state 67. In scene mode 6, the claim requires `bounds` to contain the origin
     * and then tests the screen centre instead.
     */
    private void updateCameraFocus() {
        boolean visible = false;
        boolean conditionC = false;
        
        visible = World.contains(World.player.posX, World.player.posY, bounds);
        if (World.player.state == 67)
            conditionC = World.contains(World.player.escort.posX, World.player.escort.posY, bounds);
        else
            conditionC = visible;
        if(World.sceneMode == 6) {
            if (World.contains(0, 0, bounds)) {
                // `+` binds tighter than `<<`, so the camera position plus half the 800x480 screen
                // is shifted into position units as a whole.
                conditionC = World.contains(
                        World.cameraX + 400 << 8, 
                        World.cameraY + 240 << 8, 
                        bounds
                );
            } else {
                conditionC = false;
            }
        }
        if (conditionC && (World.cameraOwner == null || World.cameraOwner == this)) {
        	// While the player is airborne, the bottom edge is pulled up to 120 scaled pixels
        	// below the player's next vertical position. It is only ever lowered, never raised.
        	if(World.isPlayerAirborne()) {
                final int PIXEL_HEIGHT_120 = GLLib.scale(120);
                int y = World.player.posY + World.player.velY + PIXEL_HEIGHT_120;
                if (y <= bounds[3])
                    bounds[3] = y;
        	}
            World.cameraOwner = this;
            // Bits 1, 2, 4 and 8 of `params[1]` enable the left, top, right and bottom limits in
            // that order; a limit that is not enabled is stored as 0.
            if ((params[1] & 1) != 0) {
                World.cameraLimits[0] = bounds[0] >> 8;
            } else {
                World.cameraLimits[0] = 0;
            }
            if ((params[1] & 2) != 0) {
                World.cameraLimits[1] = bounds[1] >> 8;
            } else {
                World.cameraLimits[1] = 0;
            }
            if ((params[1] & 4) != 0) {
                // The screen width is subtracted so that the limit is a camera left edge. Example:
                // a right edge at 2000 pixels gives 1200.
                World.cameraLimits[2] = (bounds[2] >> 8) - 800;
            } else {
                World.cameraLimits[2] = 0;
            }
            if ((params[1] & 8) != 0) {
                World.cameraLimits[3] = (bounds[3] >> 8) - 480;
            } else {
                World.cameraLimits[3] = 0;
            }
        } else if (World.cameraOwner == this) {
            World.cameraOwner = null;
            World.resetCameraLimits(World.cameraLimits);
        }
    }

    /**
     * While enabled and on screen, claims `World.scrollOwner` and locks one scroll edge chosen by
     * `params[0]`: 0 left, 1 right, 2 top, 3 bottom. The edge is set only once the player has
     * passed the unit on that side.
     */
    private void updateScroll() {
        if (isEnabled()) {
            if (World.intersects(bounds, World.screenRect)
                    && (World.scrollOwner == null || World.scrollOwner == this)) {
                World.scrollOwner = this;

                Hero.lockScroll();
                if (params[0] == 0 && World.player.posX >= posX) {
                    // Example: `posX` 51200 gives 200 pixels, which is then clamped between
                    // `mapInfo` slots 7 and 2; the y edges use slots 9 and 3.
                    Hero.scrollLimits[0] = posX >> 8;
                    Hero.scrollLimits[0] = World.clamp(Hero.scrollLimits[0], World.mapInfo[7],
                            World.mapInfo[2]);
                } else if (params[0] == 1 && World.player.posX <= posX) {
                    Hero.scrollLimits[2] = posX >> 8;
                    Hero.scrollLimits[2] = World.clamp(Hero.scrollLimits[2], World.mapInfo[7],
                            World.mapInfo[2]);
                } else if (params[0] == 2 && World.player.posY >= posY) {
                    Hero.scrollLimits[1] = posY >> 8;
                    Hero.scrollLimits[1] = World.clamp(Hero.scrollLimits[1], World.mapInfo[9],
                            World.mapInfo[3]);
                } else if (params[0] == 3 && World.player.posY <= posY) {
                    Hero.scrollLimits[3] = posY >> 8;
                    Hero.scrollLimits[3] = World.clamp(Hero.scrollLimits[3], World.mapInfo[9],
                            World.mapInfo[3]);
                }
            } else if ((World.scrollOwner == this)) {
                // Leaving the screen while owning the scroll unlocks it.
                Hero.unlockScroll();
            }
        }

    }

}
