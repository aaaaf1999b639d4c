package com.solsatra.android.ANMP.GloftAQHM.S854x480;

class Actor {
    static int cooldown2;
    public static int dropCooldown;
    private static int busyFlag;
    int kind;
    int state;
    int posX;
    int posY;
    int screenX;
    int screenY;
    Animation sprite;
    int[] params;
    int[] bounds = new int[4];
    EffectPlayer effect;
    Actor attached;
    int[] hitBox;
    int[] hitBox2;
    int[] anchor;
    int flags;
    Actor target;
    int timer;
    Actor creator;
    int groupId;

    /**
     * Nothing runs while the player is frozen. params[0] selects the pad type (6, 7, 8 or 9),
     * params[3] its slot, params[4] and params[5] the target, and params[6] a frame counter.
     */
    private void updateTargeting() {
        if (!World.player.isFrozen()) {
            switch (this.params[0]) {
                case 6:
                case 7:
                case 8: {
                    GameScreen gs = World.player;
                    // The player is only tested in states 2, 3, 6 or 7; in other states the
                    // counter keeps its value.
                    if (gs.state == 3 || gs.state == 2 || gs.state == 6 || gs.state == 7) {
                        if (isSameArea(this, World.player) && World.containsPoint(gs.posX, gs.posY, this.bounds)
                                && !World.player.isGrabbing()) {
                            gs.setMoving(false);
                            int[] iArr = this.params;
                            // This counts consecutive frames inside bounds and is reset on
                            // leaving, so a pad needs at least four frames (count above 3).
                            iArr[6] = iArr[6] + 1;
                            // Only past level index 3. Slots 0 to 3 need key masks 8192, 4096,
                            // 1024 and 2048 respectively.
                            boolean keyMatches = World.levelIndex > 3 && (this.params[3] == 0 && World.isKeyHeld(8192)
                                    || this.params[3] == 1 && World.isKeyHeld(4096)
                                    || this.params[3] == 2 && World.isKeyHeld(1024)
                                    || this.params[3] == 3 && World.isKeyHeld(2048));
                            if (keyMatches && this.params[6] > 3) {
                                World.playSound(22);
                                // Type 6 ignores slot 3, type 7 ignores slot 2, and type 8 takes
                                // all four. Only type 6 sets the 70 timer, and type 8 sets no jump
                                // target.
                                if (this.params[0] == 6) {
                                    if (this.params[3] == 2 || this.params[3] == 0 || this.params[3] == 1) {
                                        if (this.params[3] == 2) {
                                            gs.setFacing(0);
                                        } else if (this.params[3] == 0) {
                                            gs.setFacing(2);
                                        } else if (this.params[3] == 1) {
                                            gs.setFacing(6);
                                        }
                                        gs.timer = 70;
                                        gs.setJumpTarget(this.params[4], this.params[5]);
                                        gs.setState(25);
                                    }
                                } else if (this.params[0] == 7) {
                                    if (this.params[3] == 3 || this.params[3] == 0 || this.params[3] == 1) {
                                        if (this.params[3] == 3) {
                                            gs.setFacing(4);
                                        } else if (this.params[3] == 0) {
                                            gs.setFacing(2);
                                        } else if (this.params[3] == 1) {
                                            gs.setFacing(6);
                                        }
                                        gs.setJumpTarget(this.params[4], this.params[5]);
                                        gs.setState(28);
                                    }
                                } else if (this.params[0] == 8) {
                                    if (this.params[3] == 2) {
                                        gs.setFacing(0);
                                    } else if (this.params[3] == 3) {
                                        gs.setFacing(4);
                                    } else if (this.params[3] == 0) {
                                        gs.setFacing(2);
                                    } else if (this.params[3] == 1) {
                                        gs.setFacing(6);
                                    }
                                    gs.setState(31);
                                }
                            }
                        } else {
                            this.params[6] = 0;
                        }
                    }
                    // The companion check runs every frame regardless of the player's result.
                    Actor secondActor = World.companion;
                    boolean kickTriggered = false;
                    if (secondActor != null && secondActor.kind == 14 && (secondActor.state == 4 || secondActor.state == 5)
                            && isSameArea(this, secondActor)
                            && World.containsPoint(secondActor.posX, secondActor.posY, this.bounds)
                            && (secondActor.params[6] == 2 || secondActor.params[6] == 4)) {
                        // the companion's direction must match this actor's slot
                        switch (secondActor.params[2]) {
                            // Companion direction 0, 2, 4 and 6 match slots 2, 0, 3 and 1, the
                            // inverse of the facing set for each slot below.
                            case 0:
                                kickTriggered = this.params[3] == 2;
                                break;
                            case 2:
                                kickTriggered = this.params[3] == 0;
                                break;
                            case 4:
                                kickTriggered = this.params[3] == 3;
                                break;
                            case 6:
                                kickTriggered = this.params[3] == 1;
                                break;
                            default:
                                kickTriggered = false;
                                break;
                        }
                    }
                    if (kickTriggered) {
                        World.playSound(22);
                        if (this.params[0] == 6) {
                            if (this.params[3] == 2 || this.params[3] == 0 || this.params[3] == 1) {
                                if (this.params[3] == 2) {
                                    secondActor.params[2] = 0;
                                } else if (this.params[3] == 0) {
                                    secondActor.params[2] = 2;
                                } else if (this.params[3] == 1) {
                                    secondActor.params[2] = 6;
                                }
                                secondActor.timer = 70;
                                // The launch target is set on this actor, not on the companion.
                                setLaunchTarget(this.params[4], this.params[5]);
                                secondActor.triggerState(6);
                            }
                        } else if (this.params[0] == 7) {
                            if (this.params[3] == 3 || this.params[3] == 0 || this.params[3] == 1) {
                                if (this.params[3] == 3) {
                                    secondActor.params[2] = 4;
                                } else if (this.params[3] == 0) {
                                    secondActor.params[2] = 2;
                                } else if (this.params[3] == 1) {
                                    secondActor.params[2] = 6;
                                }
                                setLaunchTarget(this.params[4], this.params[5]);
                                secondActor.triggerState(9);
                            }
                        } else if (this.params[0] == 8) {
                            if (this.params[3] == 2) {
                                secondActor.params[2] = 0;
                            } else if (this.params[3] == 3) {
                                secondActor.params[2] = 4;
                            } else if (this.params[3] == 0) {
                                secondActor.params[2] = 2;
                            } else if (this.params[3] == 1) {
                                secondActor.params[2] = 6;
                            }
                            secondActor.triggerState(12);
                        }
                    }
                    // Type 7 also catches kind-1 actors whose params[7] matches the slot: slot 3
                    // with 4, slot 1 with 6, slot 0 with 2. Slot 2 catches none.
                    if (this.params[0] == 7) {
                        for (int j = 0; j < World.actorCount; ++j) {
                            Actor otherActor = World.actors[j];
                            // Only actors in states 4, 5 or 44 are caught.
                            if (otherActor.kind == 1 && !isExcluded(otherActor) && isSameArea(this, otherActor)
                                    && !otherActor.hasAltState() && !otherActor.isImmune()
                                    && World.containsPoint(otherActor.posX, otherActor.posY, this.bounds)
                                    && (otherActor.state == 4 || otherActor.state == 5 || otherActor.state == 44)) {
                                if (this.params[3] == 3) {
                                    if (otherActor.params[7] == 4) {
                                        if (otherActor.diesOnContact()) {
                                            startAction(otherActor, 9999, 17, 0, 0, -1);
                                        } else {
                                            otherActor.forceState(40);
                                            otherActor.snapToTileCenter(this.params[4], this.params[5]);
                                        }
                                    }
                                } else if (this.params[3] == 1) {
                                    if (otherActor.params[7] == 6) {
                                        if (otherActor.diesOnContact()) {
                                            startAction(otherActor, 9999, 17, 0, 0, -1);
                                        } else {
                                            otherActor.forceState(40);
                                            otherActor.snapToTileCenter(this.params[4], this.params[5]);
                                        }
                                    }
                                } else if ((this.params[3] == 0) && otherActor.params[7] == 2) {
                                    if (otherActor.diesOnContact()) {
                                        startAction(otherActor, 9999, 17, 0, 0, -1);
                                    } else {
                                        otherActor.forceState(40);
                                        otherActor.snapToTileCenter(this.params[4], this.params[5]);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 9: {
                    GameScreen ls = World.player;
                    // Excluding state 24 stops the launch from retriggering while the player is
                    // already in it.
                    if (ls.state != 24 && !ls.isStunned() && !ls.isProtected()) {
                        if (isSameArea(this, ls) && ls.target != null && ls.target.kind == 104
                                && ls.target.isFinalStage() && World.containsPoint(ls.posX, ls.posY, this.bounds)) {
                            int[] iArr2 = this.params;
                            iArr2[6] = iArr2[6] + 1;
                            if (this.params[6] > 3) {
                                ls.setFacing(4);
                                GameScreen.setLaunchAngle(GLLib.S(this.params[5]));
                                ls.setState(24);
                            }
                        } else {
                            this.params[6] = 0;
                        }
                    }
                    // Unlike the player test, these actors are not checked with isSameArea.
                    for (int i = 0; i < World.actorCount; i++) {
                        Actor thinActor = World.actors[i];
                        if (thinActor.kind == 1 && !isExcluded(thinActor) && !thinActor.isImmune()
                                && World.containsPoint(thinActor.posX, thinActor.posY, this.bounds)
                                && thinActor.target != null && thinActor.target.kind == 104
                                && thinActor.target.isFinalStage() && thinActor.state != 40 && thinActor.state != 41
                                && thinActor.state != 68 && !thinActor.isBusyState()) {
                            if (thinActor.diesOnContact()) {
                                startAction(thinActor, 9999, 17, 0, 0, -1);
                            } else {
                                thinActor.setDirection(4);
                                if (thinActor.hasAltState()) {
                                    thinActor.forceState(68);
                                } else {
                                    thinActor.forceState(40);
                                }
                                int satVal = GLLib.S(this.params[5] * 36);
                                // A zero result is replaced by 92160, so params[38] is never 0
                                // after this.
                                if (satVal == 0) {
                                    thinActor.params[38] = 92160;
                                } else {
                                    thinActor.params[38] = satVal;
                                }
                                thinActor.snapToTileCenter(this.params[4], 0);
                            }
                        } else if (thinActor.kind == 15 && World.containsPoint(thinActor.posX, thinActor.posY, this.bounds)
                                && thinActor.target != null && thinActor.target.kind == 104
                                && thinActor.target.isFinalStage()) {
                            // The same expression as above decides whether a kind-15 actor is
                            // removed or only gets params[2] = 1.
                            if (GLLib.S(this.params[5] * 36) != 0) {
                                thinActor.markRemoved();
                            } else {
                                thinActor.params[2] = 1;
                            }
                        } else if (thinActor.kind == 7 && (thinActor.isLatePhase() || thinActor.isMidPhase())
                                && World.containsPoint(thinActor.posX, thinActor.posY, this.bounds)
                                && thinActor.target != null && thinActor.target.kind == 104
                                && thinActor.target.isFinalStage()) {
                            thinActor.markRemoved();
                            if (thinActor.isMidPhase()) {
                                startModeSpawn(this.posX, this.posY, -1, true, true, false, 0);
                            } else if (thinActor.isLatePhase()) {
                                // Clearing busyFlag here makes isSpecialMode false before the
                                // mode-1 spawn.
                                busyFlag = 0;
                                startModeSpawn(this.posX, this.posY, -1, true, true, false, 1);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Only params[0] == 14 does anything; the sprite animation drives the steps.
     */
    private void updateSelection() {
        switch (this.params[0]) {
            case 14: {
                switch (getSpriteAnim()) {
                    case 12:
                    case 2:
                        // Objects that are null, already in state 2, or have params[0] 8, 9, 16,
                        // 20 or 21 are skipped. Any other overlap calls setTriggered(false), but
                        // params[0] 1, 6, 7 and 25 keep their state.
                        if (hasStatus(3)) {
                            for (int i = 0; i < World.objectCount; ++i) {
                                Actor mineActor = World.objects[i];
                                if (mineActor == null) {
                                } else if (!(((mineActor.state == 2)))) {
                                    if ((!((mineActor.params[0] == 8)) && (!((mineActor.params[0] == 9)))) && (!((mineActor.params[0] == 20)))) {
                                        if ((!((mineActor.params[0] == 21)) && (!((mineActor.params[0] == 16))))) {
                                            if (!(!World.overlapsRect(mineActor, this.bounds))) {
                                                setTriggered(false);
                                                if (!(!((mineActor.params[0] == 25)))) {
                                                } else if (!(!((mineActor.params[0] == 1)))) {
                                                } else if (!(!((mineActor.params[0] == 6)))) {
                                                } else if (((mineActor.params[0] == 7))) {
                                                } else {
                                                    mineActor.state = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        // hitBox2 is built on first use of this step.
                        if (this.hitBox2 == null) {
                            updateRects(0);
                        }
                        if (hasStatus(3) && World.rectsIntersect(World.player.hitBox, this.hitBox2)) {
                            setTriggered(true);
                        }
                        break;
                    case 9:
                        if (this.sprite.isFinished()) {
                            // Animation 9 leads to 10, then 10 leads to 12, which is started with
                            // -1 instead of 1.
                            setAnimation(10, 1);
                        }
                        break;
                    case 10:
                        if (this.sprite.isFinished()) {
                            setAnimation(12, -1);
                        }
                        break;
                }
            }
            break;
        }
    }

    /**
     * Slots 1 and 3 always pass. Otherwise this actor must be in state 1, 2 or 3, and a captive
     * linked by params[6], if any, must be too.
     */
    private boolean isStateCompatible() {
        boolean res = false;
        if ((((isSlotOne())) || (isSlotThree()))) {
            res = true;
        } else {
            boolean stateOk = false;
            if (!(!((this.state == 2)))) {
                stateOk = true;
            } else if (!(!((this.state == 3)))) {
                stateOk = true;
            } else if (!(!((this.state == 1)))) {
                stateOk = true;
            }
            boolean otherOk = true;
            Actor r = findCaptiveByTag(this.params[6]);
            if (r != null) {
                otherOk = false;
                if (!(!((r.state == 2)))) {
                    otherOk = true;
                } else if (!(!((r.state == 3)))) {
                    otherOk = true;
                } else if (!(!((r.state == 1)))) {
                    otherOk = true;
                }
            }
            if ((stateOk)) {
                if ((otherOk)) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * True only while the player has flag 512. Directions 0 and 4 need dy under 216 and dx under
     * 720; directions 2 and 6 swap the axes. Any other direction tests the flag alone.
     */
    private boolean isInRangeOfPlayer() {
        int dx = GLLib.T(GLLib.Z(this.posX - World.player.posX));
        int dy = GLLib.T(GLLib.Z(this.posY - World.player.posY));
        boolean completed = World.player.hasFlag(512);
        switch (this.params[1]) {
            case 0:
            case 4:
                completed = (dy < 216 && dx < 720) & completed;
                break;
            case 2:
            case 6:
                completed = (dx < 216 && dy < 720) & completed;
                break;
        }
        return completed;
    }

    /**
     * Leaving range needs more than 360 on the short axis, while entering range
     * (isInRangeOfPlayer) needs under 216, so an actor between 216 and 360 is neither in nor out
     * and keeps its current state. Without the flag 512 on the player it is always out of range.
     */
    private boolean isOutOfRange() {
        int absDx = GLLib.T(GLLib.Z(this.posX - World.player.posX));
        int absDy = GLLib.T(GLLib.Z(this.posY - World.player.posY));
        boolean far = !World.player.hasFlag(512) ? true : false;
        switch (this.params[1]) {
            case 0:
            case 4:
                far = !((absDy <= 360)) | !((absDx <= 720)) | far;
                break;
            case 2:
            case 6:
                far = !((absDx <= 360)) | !((absDy <= 720)) | far;
                break;
        }
        return far;
    }

    private boolean isSlotZero() {
        return this.params[3] == 0;
    }

    private boolean isSlotOne() {
        return this.params[3] == 1;
    }

    private boolean isSlotTwo() {
        return this.params[3] == 2;
    }

    private boolean isSlotThree() {
        return this.params[3] == 3;
    }

    private void damageNearby() {
        updateRects(0);
        if (World.isEmptyRect(this.hitBox2)) {
            return;
        }
        // For slots 1 and 3 a protected player ends the whole pass, so the companion and other
        // actors are not hit this frame either.
        if (((isSlotOne())) || (isSlotThree())) {
            if ((World.player.isProtected())) {
                return;
            }
        }
        World.player.updateRects(0);
        if ((isSameArea(this, World.player)) && (World.rectsIntersect(this.hitBox2, World.player.hitBox2))) {
            // Slot 2 starts the player action with 1000; every other slot uses 9999.
            if (isSlotTwo()) {
                startAction(World.player, 1000, 24, 0, 0, -1);
            } else {
                startAction(World.player, 9999, 24, 0, 0, -1);
            }
            // Flag 16 is added only after the action has left the player's params[4] at 0 or
            // below, and never while World.invincible is set.
            if (!World.invincible && World.player.params[4] <= 0) {
                World.player.addFlags(16);
            }
            if ((World.player.isGrabbing())) {
                World.player.setGrabbing(false);
            }
        }
        if (World.companion != null) {
            // The companion is tested with its hitBox after updateRects(1), not with hitBox2 as
            // the player and enemies are.
            World.companion.updateRects(1);
            if ((isSameArea(this, World.companion)) && (World.rectsIntersect(this.hitBox2, World.companion.hitBox))) {
                World.companion.applyDamage(9999, 17, -1);
                World.companion.addFlags(16);
                World.onCompanionHit();
            }
        }
        int i = 0;
        while (i < World.actorCount) {
            Actor enemyActor = World.actors[i];
            if (enemyActor != null) {
                if (!(enemyActor == this)) {
                    if ((((isEnemyKind(enemyActor.kind)) || ((enemyActor.kind == 19)))) && (!isExcluded(enemyActor))) {
                        enemyActor.updateRects(0);
                        if ((!World.isEmptyRect(enemyActor.hitBox2)) && (World.rectsIntersect(this.hitBox2, enemyActor.hitBox2))
                                && isSameArea(this, enemyActor)) {
                            // Hitting a kind-19 actor with params 56 and 45 cuts params[8] by a
                            // fifth of params[9]. For example, params[9] = 100 takes 20 per hit,
                            // so five hits empty a full bar.
                            if (((((enemyActor.kind == 19)) && (enemyActor.params[0] == 56))) && (enemyActor.params[1] == 45)) {
                                World.playSound(29);
                                this.params[8] = this.params[8] - this.params[9] / 5;
                                this.params[10] = 32;
                                // On depletion, states 1 and 2 only set params[5] = 2, and state 3
                                // later removes the actor. State 3 switches straight to behavior
                                // 7.
                                if (this.params[8] <= 0) {
                                    if ((((this.state == 1)) || (this.state == 2))) {
                                        this.params[5] = 2;
                                    } else if (this.state == 3) {
                                        setBehaviorState(7);
                                    }
                                }
                                enemyActor.markRemoved();
                                startModeSpawn(this.posX, this.posY, -1, true, true, false, 2);
                            } else {
                                dispatchTimed(enemyActor, 9999, 24, 0, 0, -1, false);
                                enemyActor.addFlags(16);
                            }
                        }
                    }
                }
            }
            ++i;
        }
    }

    private void updateBehavior3() {
        int tileVal;
        // A locked actor or an active dialog skips everything below, including the countdowns, the
        // rect registration and finishUpdate.
        if (isLocked()) {
            return;
        }
        if (updateDialog()) {
            return;
        }
        clearChildMode();
        saveScreenPos();
        // distance past the screen edge on the side given by params[1], or -1
        switch (this.params[1]) {
            // The edge is taken from the 854 by 480 area. For direction 0 with screenY = 500 the
            // distance is 20. The World field keeps the smallest value seen, and 0 means unset.
            case 0:
                if (this.screenX >= 0 && this.screenX <= 854) {
                    tileVal = this.screenY - 480;
                    if (World.offscreenBottom == 0 || World.offscreenBottom > tileVal) {
                        World.offscreenBottom = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            case 2:
                if (this.screenY >= 0 && this.screenY <= 480) {
                    tileVal = 0 - this.screenX;
                    if (World.offscreenLeft == 0 || World.offscreenLeft > tileVal) {
                        World.offscreenLeft = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            case 4:
                if (this.screenX >= 0 && this.screenX <= 854) {
                    tileVal = 0 - this.screenY;
                    if (World.offscreenTop == 0 || World.offscreenTop > tileVal) {
                        World.offscreenTop = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            case 6:
                if (this.screenY >= 0 && this.screenY <= 480) {
                    tileVal = this.screenX - 854;
                    if (World.offscreenRight == 0 || World.offscreenRight > tileVal) {
                        World.offscreenRight = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            default:
                tileVal = -1;
                break;
        }
        // Directions 0, 2, 4 and 6 map to bits 1, 4, 16 and 64 of World.offscreenDirs. Any other
        // direction gives -1, which the tileVal check never lets through.
        int bit = -1;
        switch (this.params[1]) {
            case 0:
                bit = 1;
                break;
            case 2:
                bit = 4;
                break;
            case 4:
                bit = 16;
                break;
            case 6:
                bit = 64;
                break;
        }
        // Only a positive distance counts. An empty mask, or one that already holds this bit, is
        // replaced by this bit alone; otherwise the bit is added.
        if (tileVal > 0) {
            if (World.offscreenDirs == 0 || hasBits(World.offscreenDirs, bit)) {
                World.offscreenDirs = bit;
            } else {
                World.offscreenDirs |= bit;
            }
        }
        if (this.params[4] > 0) {
            int[] iArr = this.params;
            iArr[4] = iArr[4] - 1;
        }
        if (this.params[7] > 0) {
            int[] iArr2 = this.params;
            iArr2[7] = iArr2[7] - 1;
        }
        if (this.params[10] > 0) {
            int[] iArr3 = this.params;
            iArr3[10] = iArr3[10] - 1;
        }
        switch (this.state) {
            case 0:
                // Slot 1 starts 25600 above the player and cycles through states 10, 11 and 12.
                // Slot 2 starts in 13, slot 3 waits in 9, and the rest start in 1.
                if (isSlotOne()) {
                    this.posX = World.player.posX;
                    this.posY = World.player.posY - 25600;
                    setBehaviorState(10);
                } else if (isSlotTwo()) {
                    setBehaviorState(13);
                } else if (isSlotThree()) {
                    setBehaviorState(9);
                } else {
                    setBehaviorState(1);
                }
                // The script runs once; params[2] becomes -1 so a later return to state 0 does not
                // load it again.
                if (this.params[2] > 0) {
                    this.effect = new EffectPlayer();
                    this.effect.setScript(EffectPlayer.loadScript(this.params[2]));
                    this.effect.start();
                    this.params[2] = -1;
                    updateDialog();
                    break;
                }
                break;
            case 1:
                damageNearby();
                if (this.sprite.isFinished()) {
                    if (isSlotTwo()) {
                        setBehaviorState(2);
                    } else {
                        if (this.params[6] != 0) {
                            Actor obstacle = findCaptiveByTag(this.params[6]);
                            if (obstacle != null && obstacle.state == 9) {
                                obstacle.setBehaviorState(1);
                            }
                        } else {
                            short[] initData = new short[10];
                            initData[0] = 20;
                            initData[1] = -1;
                            initData[2] = (short) GLLib.T(0);
                            initData[3] = (short) GLLib.T(0);
                            initData[4] = 0;
                            initData[8] = 0;
                            initData[6] = 20;
                            initData[5] = (short) 0;
                            initData[9] = 0;
                            initData[7] = (short) this.params[1];
                            Actor spawned = create(20, initData);
                            if (spawned != null) {
                                dropCooldown++;
                                spawned.params[6] = this.groupId;
                                spawned.addFlags(4);
                                // Setting the tag to -1 makes later cycles take the
                                // findCaptiveByTag branch instead of spawning again, so each actor
                                // spawns at most one carrier.
                                this.params[6] = -1;
                                int nx, ny;
                                nx = ny = 0;
                                // The spawn offset depends on direction. Direction 2 puts it 64000
                                // right; direction 0 puts it 32000 right and 57600 up.
                                switch (this.params[1]) {
                                    case 0:
                                        spawned.setHighlighted(true);
                                        nx = this.posX + 32000;
                                        ny = this.posY - 57600;
                                        break;
                                    case 2:
                                        spawned.setHighlighted(false);
                                        nx = this.posX + 64000;
                                        ny = this.posY;
                                        break;
                                    case 4:
                                        spawned.setHighlighted(true);
                                        nx = this.posX + 32000;
                                        ny = this.posY + 57600;
                                        break;
                                    case 6:
                                        spawned.setHighlighted(false);
                                        nx = this.posX - 64000;
                                        ny = this.posY;
                                        break;
                                }
                                spawned.posX = nx;
                                spawned.posY = ny;
                                // A spawn already near the player goes straight to state 8, and
                                // this actor records params[5] = 1 so it parks in state 9 after
                                // its next state 3.
                                if (spawned.isInRangeOfPlayer()) {
                                    this.params[5] = 1;
                                    spawned.setBehaviorState(8);
                                } else {
                                    spawned.setBehaviorState(1);
                                }
                            }
                        }
                        setBehaviorState(2);
                    }
                }
                break;
            case 2:
                damageNearby();
                if (this.sprite.isFinished()) {
                    setBehaviorState(3);
                }
                break;
            case 3: {
                damageNearby();
                if (this.sprite.isFinished()) {
                    if (isSlotTwo()) {
                        if (this.params[5] == 2) {
                            markRemoved();
                        } else {
                            setBehaviorState(9);
                        }
                    } else {
                        // Finishing state 3 shifts the actor 128000 horizontally or 115200
                        // vertically along its direction before choosing the next state.
                        switch (this.params[1]) {
                            case 2:
                                this.posX += 128000;
                                break;
                            case 4:
                                this.posY += 115200;
                                break;
                            case 6:
                                this.posX -= 128000;
                                break;
                            case 0:
                                this.posY -= 115200;
                                break;
                        }
                        if (this.params[5] == 1) {
                            setBehaviorState(9);
                        } else if (this.params[5] == 2) {
                            markRemoved();
                            dropCooldown--;
                        } else if (isInRangeOfPlayer()) {
                            // The linked captive is told params[5] = 1 so it parks instead of
                            // looping once this actor engages.
                            Actor carrier = findCaptiveByTag(this.params[6]);
                            if (carrier != null) {
                                carrier.params[5] = 1;
                            }
                            setBehaviorState(8);
                        } else {
                            setBehaviorState(1);
                        }
                    }
                    break;
                }
                break;
            }
            case 4:
                updateRects(2);
                // The projectile is spawned only on frame 6 and records this actor as its creator.
                if (getSpriteFrame() == 6) {
                    World.playSound(60);
                    Actor created = World.spawnProjectile(7, measureToOwner(), this.anchor[0], this.anchor[1], getActionKind(), this.posX, this.posY, false, 0, this.flags | 0x200, World.player);
                    if (created != null) {
                        created.creator = this;
                    }
                }
                if (this.sprite.isFinished()) {
                    // After firing there is a 32-update cooldown in state 6, then state 5
                    // re-checks range.
                    this.params[4] = 32;
                    setBehaviorState(6);
                    break;
                }
                break;
            case 5:
                if (isOutOfRange()) {
                    setBehaviorState(1);
                } else {
                    setBehaviorState(4);
                }
                break;
            case 6:
                if (isOutOfRange()) {
                    // The highlight is cleared only when the actor is to the right of the player.
                    if (this.posX > World.player.posX) {
                        setHighlighted(false);
                    }
                    setBehaviorState(1);
                } else {
                    boolean readyToStop = false;
                    if (this.params[4] <= 0) {
                        readyToStop = true;
                    }
                    if (readyToStop) {
                        setBehaviorState(5);
                    }
                }
                break;
            case 7:
                if (this.sprite.isFinished()) {
                    markRemoved();
                    // Only slot 0 releases dropCooldown here; the other slots never took it in
                    // state 9.
                    if (isSlotZero()) {
                        dropCooldown--;
                    }
                }
                break;
            case 8:
                if (this.sprite.isFinished()) {
                    setBehaviorState(4);
                }
                break;
            case 9:
                if (!isSlotTwo()) {
                    if (!isSlotThree()) {
                        // Only one slot-0 actor can leave state 9 per zero reading, because it
                        // increments the counter before moving on.
                        if (dropCooldown == 0) {
                            dropCooldown++;
                            setBehaviorState(1);
                        }
                    }
                }
                break;
            case 10:
                // Damage applies on every frame from 7 on, but the sound plays only on frame 7.
                if (getSpriteFrame() >= 7) {
                    if (getSpriteFrame() == 7) {
                        World.playSound(27);
                    }
                    damageNearby();
                }
                if (this.sprite.isFinished()) {
                    setBehaviorState(11);
                }
                break;
            case 11:
                if (this.sprite.isFinished()) {
                    if (isSlotThree()) {
                        setBehaviorState(9);
                    } else {
                        this.params[7] = 10;
                        // params[5] == 3 ends slot 1's cycle; otherwise state 12 moves it back
                        // above the player.
                        if (this.params[5] == 3) {
                            markRemoved();
                        } else {
                            setBehaviorState(12);
                        }
                    }
                }
                break;
            case 12:
                this.posX = World.player.posX;
                this.posY = World.player.posY - 25600;
                setBehaviorState(10);
                break;
            case 13:
                // The screen shakes on every update of state 13 until the animation ends.
                if (spawnParticle(201, this.posX, this.posY - 30720)) {
                    playHitEffect();
                }
                World.shakeScreen(8, 8, 4);
                if (this.sprite.isFinished()) {
                    setBehaviorState(1);
                    break;
                }
                break;
        }
        // Rects are rebuilt and registered only when the update was not cut short above.
        updateRects(0);
        World.addHitRect(this.hitBox2);
        finishUpdate();
    }

    /**
     * While the player stands in bounds the prompt uses bit params[6]. Each confirm toggles
     * between animations params[0] and params[1] and reruns the params[7] script.
     */
    private void updateInteraction3() {
        if ((isSameArea(this, World.player)) && (World.containsPoint(World.player.posX, World.player.posY, this.bounds))) {
            int prevButton = World.showPrompt(1 << this.params[6]);
            moveAndResolve(this.params[6] + 111, World.player.posX + World.player.drawOffsetX, World.player.bounds[1] + World.player.drawOffsetY);
            if (this.attached != null) {
                this.attached.addFlags(8192);
            }
            if (World.isPromptConfirmed(prevButton)) {
                if (getSpriteAnim() == this.params[0]) {
                    setAnimation(this.params[1], -1);
                } else {
                    setAnimation(this.params[0], -1);
                }
                if (this.params[7] > 0) {
                    this.effect = new EffectPlayer();
                    this.effect.setScript(EffectPlayer.loadScript(this.params[7]));
                    this.effect.start();
                    updateDialog();
                }
                World.clearPrompt();
                World.playSound(14);
            }
        } else {
            clearChildMode();
        }
    }

    public static boolean isSpecialMode() {
        return Actor.busyFlag == 1;
    }

    public static void resetCounter2() {
        Actor.cooldown2 = 0;
    }

    private static boolean hasCounter() {
        return Actor.cooldown2 > 0;
    }

    public static void clampCounter() {
        if (hasCounter()) {
            if (Actor.cooldown2 < 0) {
                Actor.cooldown2 = 0;
            }
        }
    }

    private boolean isSlotOneAlt() {
        return this.params[3] == 1;
    }

    private boolean isSlotTwoAlt() {
        return this.params[3] == 2;
    }

    private boolean isSlotThreeAlt() {
        return this.params[3] == 3;
    }

    /**
     * Tests bit 1 of params[9].
     */
    private boolean isFlagOneSet() {
        return hasBits(this.params[9], 1);
    }

}
