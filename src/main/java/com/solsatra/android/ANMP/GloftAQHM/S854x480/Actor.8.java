package com.solsatra.android.ANMP.GloftAQHM.S854x480;

class Actor {
    private static int[] pathNodes;
    public static Point[] sceneObjects = new Point[1000];
    public static int effectCount = 0;
    int state;
    int kind;
    int posX;
    int posY;
    int velX;
    int[] params;
    int[] hitBox;
    int[] hitBox2;
    int timer;
    Animation sprite;
    Actor target;
    Actor enemy;
    public Point currentAction;
    int[] bounds = new int[4];

    // Viewport camera offsets
    private static final int VIEW_OFFSET_LEFT = 0;
    private static final int VIEW_OFFSET_TOP = 1;
    private static final int VIEW_OFFSET_RIGHT = 2;
    private static final int VIEW_OFFSET_BOTTOM = 3;

    private int attackPhase = 0;

    private void updateAi3() {
        enemy = Game.player.lockedTarget;
        // A lock on an actor carrying flag 65536 is dropped, and nothing else runs this tick.
        if (enemy != null && enemy.hasFlag(65536)) {
            Game.player.lockedTarget = null;
        } else {
            // Flag 16 is worked out again every tick: it is cleared here and set again only when
            // aiming is blocked below.
            removeFlags(16);
            // && binds tighter than ||, so the menu only blocks aiming when it is open and OK is
            // pressed; a missing enemy or player state 17 or 18 blocks it on its own.
            if (Game.screenMenu != null && Game.screenMenu.isOpen() && Game.okPressed || enemy == null
                    || Game.player.state == 17 || Game.player.state == 18) {
                addFlags(16);
            } else {
                switch (state) {
                    case 0:
                        enemy = Game.player.lockedTarget;
                        if (enemy != null) {
                            if (sprite == null) {
                                sprite = new Animation(Game.sprites[9], 0, 0);
                            }
                            if (isMultiPartKind(enemy.kind)) {
                                int padCount = Game.getExtraFrameCount(Game.getRank(Game.player.getLevel()));
                                // pathNodes is static, so every Actor shares it. It holds the
                                // marker frames followed by padCount zeros. For example, 5 markers
                                // and a pad of 2 give 7 nodes, the last two being 0. A zero node
                                // sets aimState to 0 and shows anim 4 instead of 3.
                                pathNodes = new int[GameData.markerFrames.length + padCount];
                                int length = GameData.markerFrames.length;
                                for (int i = 0; i < length; i++) {
                                    pathNodes[i] = GameData.markerFrames[i];
                                }
                                for (int i = 0; i < padCount; i++) {
                                    pathNodes[length + i] = 0;
                                }
                                setAnim(3, -1);
                                params[0] = 0;
                                if (enemy != null) {
                                    posX = enemy.posX;
                                    posY = enemy.posY;
                                    boolean altPose = enemy.kind == 1 && (enemy.state == 24 || enemy.state == 25);
                                    if (enemy.getAttachPoints(altPose) != null) {
                                        int[] offset = getPointOffset(pathNodes[params[0]]);
                                        posX += GLLib.S(offset[0]);
                                        int oldY = posY;
                                        posY = GLLib.S(offset[1]) + oldY;
                                    }
                                    // Offsets are stored relative to the enemy so that state 1 can
                                    // rebuild the position after the enemy moves.
                                    params[1] = posX - enemy.posX;
                                    params[2] = posY - enemy.posY;
                                }
                            } else {
                                sprite.setAnim(5, 1);
                                posX = enemy.getCenterX(0);
                                posY = enemy.getCenterY(0);
                            }
                            state = 1;
                        }
                        break;
                    case 1:
                        {
                            GameScreen player = Game.player;
                            if (isMultiPartKind(enemy.kind)) {
                                int[] frames = pathNodes;
                                // The shared pathNodes can be rebuilt shorter in state 0, so a
                                // stale index is wrapped back to 0 before it is read.
                                if (params[0] > frames.length - 1) {
                                    params[0] = 0;
                                }
                                int frame = frames[params[0]];
                                player.aimState = frame;
                                if (frame != 0) {
                                    Game.startEffect(64, 100);
                                }
                                Actor lockedTarget = Game.player.lockedTarget;
                                if (lockedTarget.hasFlag(65536)) {
                                    Game.player.lockedTarget = null;
                                } else {
                                    posX = lockedTarget.posX + params[1];
                                    posY = lockedTarget.posY + params[2];
                                    if (Game.player.state != 38 || lockedTarget.state == 5 || lockedTarget.state == 50) {
                                        int targetX = lockedTarget.posX;
                                        int targetY = lockedTarget.posY;
                                        int[] nodes = pathNodes;
                                        int length = nodes.length;
                                        if (lockedTarget.getAttachPoints(lockedTarget.kind == 1
                                                && (lockedTarget.state == 24 || lockedTarget.state == 25)) != null) {
                                            int[] offset = getPointOffset(nodes[params[0]]);
                                            targetX += GLLib.S(offset[0]);
                                            targetY += GLLib.S(offset[1]);
                                        }
                                        // Move on to the next usable point once the current one is reached
                                        if (isCloseTo(targetX, targetY, lockedTarget.kind == 41 ? 2048 : 1024)) {
                                            int next = params[0];
                                            while (true) {
                                                // Wraps past the last node to index 0. The loop only
                                                // ends on a node that passes the test, so for kinds
                                                // other than 41 at least one node must be available.
                                                if (++next >= length) {
                                                    next = 0;
                                                }
                                                if (lockedTarget.kind == 41 || isPointAvailable(nodes[next], lockedTarget.params[16])) {
                                                    params[0] = next;
                                                    break;
                                                }
                                            }
                                        }
                                        // The offset is saved again after the step, so next tick's
                                        // position follows the target.
                                        params[1] = posX - lockedTarget.posX;
                                        params[2] = posY - lockedTarget.posY;
                                    }
                                }
                                if (frame == 0) {
                                    setAnim(4, -1);
                                    break;
                                }
                                setAnim(3, -1);
                                break;
                            }
                            player.aimState = 3;
                            int anim;
                            if (Game.player.isAiming()) {
                                if (Game.player.state == 38) {
                                    // The anim steps forward only when GLLib.BG is a multiple of
                                    // 3, which is one value in three, and it stops at 8.
                                    if (GLLib.BG % 3 == 0) {
                                        anim = getAnim() + 1;
                                        if (anim <= 8) {
                                            setAnim(anim, 1);
                                        }
                                    }
                                } else if (getAnim() <= 5) {
                                    if (getAnim() != 4) {
                                        setAnim(4, 1);
                                    }
                                } else {
                                    anim = getAnim() - 1;
                                    if (anim >= 5) {
                                        setAnim(anim, 1);
                                    }
                                }
                            } else if (sprite.isSpriteDone()) {
                                anim = getAnim() + 1;
                                // After anim 8 finishes, the state goes back to 0 so the target is
                                // picked again.
                                if (anim > 8) {
                                    state = 0;
                                } else {
                                    setAnim(anim, 1);
                                }
                            }
                            posX = enemy.getCenterX(0);
                            posY = enemy.getCenterY(0);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    private boolean isActive2() {
        return this.state == 2;
    }

    private boolean hasSpecialFlag() {
        return (this.params[4] & 256) != 0;
    }

    private boolean hasFlag0x80() {
        return (this.params[4] & 128) != 0;
    }

    private static boolean isRangedType(int i) {
        return i == 3 || i == 17 || i == 14;
    }

    private void tryNearbyAttack(int i) {
        // Tries to attach child 116 ahead of the actor by velX, at the top of its bounds.
        if (ensureChild(116, this.posX + this.velX, this.bounds[1])) {
            setChildMode();
        }
    }

    private boolean hasFlag0x20() {
        return (this.params[4] & 32) != 0;
    }

    private boolean canUseSkill() {
        return isActive()
            && !hasFlag(64)
            && this.state == 0
            && hasFlag0x80()
            && (this.params[4] & 1024) != 0;
    }

    private void updateBehavior2() {
        switch (this.state) {
            case 0:
                clearChildMode();

                if (hasFlag0x20()) {
                    updateRects(0);
                    for (int i = 0; i < Game.activeCount; i++) {
                        Actor other = Game.activeActors[i];
                        // Actors whose params[0] is in the listed set need flag 256 on this actor
                        // to be hit. All others need flag 128.
                        if (other != null && other.state != 2
                                && (other.params[0] != 8 && other.params[0] != 9 && other.params[0] != 11
                                    && other.params[0] != 28 && other.params[0] != 20 && other.params[0] != 21
                                    && other.params[0] != 22 && other.params[0] != 23 && other.params[0] != 16
                                    && other.params[0] != 7 && other.params[0] != 29 ? hasFlag0x80() : hasSpecialFlag())
                                && Game.overlaps(other, hitBox2)) {
                            // Damage is scaled by other.params[22] as a percentage. For example, a
                            // base of 40 at 150 gives 60. Setting state 2 keeps the same actor
                            // from hitting again, and the break means at most one hit is taken per
                            // tick.
                            dispatchSimple(this, getDamage(other.params[0]) * other.params[22] / 100, 0, other.params[3], other.params[4], other.params[0], other.params[23]);
                            other.state = 2;
                            break;
                        }
                    }
                }

                if (sprite.isSpriteDone()
                        && (Game.isFire1() || Game.isFire2() || Game.isFire3())
                        && Game.canTarget(this)
                        && (params[4] & 16384) != 0) {
                    triggerAction(0);
                }

                if ((params[4] & 1) != 0) {
                    if ((params[4] & 16384) != 0) {
                        // Attack cycle: wait params[15] ticks, play params[12] once, loop
                        // params[13] for params[18] ticks, play params[14] once, then return to
                        // params[1] and reload the wait from params[16].
                        switch (attackPhase) {
                            case 0:
                                // The counter has to drop below 0, so a wait of 3 ends on the 4th
                                // tick.
                                params[15]--;
                                if (params[15] < 0) {
                                    setAnim(params[12], 1);
                                    attackPhase = 1;
                                }
                                break;
                            case 1:
                                if (sprite.isSpriteDone()) {
                                    setAnim(params[13], -1);
                                    attackPhase = 2;
                                    // For params[0] 53 the timer gets +10 here and -10 in phase 3,
                                    // so a full cycle leaves it unchanged.
                                    if (params[0] == 53) timer += 10;
                                    params[17] = params[18];
                                }
                                break;
                            case 2:
                                params[17]--;
                                if (params[17] < 0) {
                                    setAnim(params[14], 1);
                                    attackPhase = 3;
                                }
                                playAnim(params[0] == 53 ? 1 : 14);
                                break;
                            case 3:
                                if (sprite.isSpriteDone()) {
                                    setAnim(params[1], -1);
                                    if (params[0] == 53) timer -= 10;
                                    attackPhase = 0;
                                    params[15] = params[16];
                                }
                        }
                    } else {
                        playAnim(14);
                    }
                }

                if (params[6] <= 0) {
                    triggerAction(1);
                    if (sprite.getSprite() == Game.sprites[14]) {
                        startModeSpawn(posX, posY, -1, true, true, false, 2);
                    }
                }

                if ((params[4] & 64) != 0) {
                    updateRects(0);
                    if (Game.overlaps(Game.player.posX, Game.player.posY, hitBox2)) {
                        Game.player.target = this;
                    }
                }

                if ((params[4] & 4096) != 0) {
                    updateRects(0);
                    for (int i = 0; i < Game.npcCount; i++) {
                        Actor other = Game.npcs[i];
                        if (other != null && other.kind == 1 && Game.overlaps(other.posX, other.posY, hitBox2)) {
                            other.target = this;
                        }
                    }
                }

                checkTargetRange();
                break;

            case 1:
                if ((params[4] & 2) != 0) {
                    playAnim(13);
                }

                // Remove actor when death animation completes
                if (sprite.isSpriteDone()) {
                    // The final action fires before removal, while the actor is still registered.
                    triggerAction(2);
                    Game.removeActor(this);
                }
                break;

            case 2:
                if ((params[4] & 4) != 0) {
                    playAnim(13);
                }
                break;

            default:
                break;
        }
    }

    public static void updateAllTargets() {
        for (int i = 0; i < Game.allCount; i++) {
            Actor other = Game.allActors[i];
            // Every active attack-kind actor and every active kind-39 actor gets 9999 through the
            // handler for its kind. Kind 39 also needs flag 128, no lock and no flag 64. Other
            // kinds get nothing.
            if ((isAttackKind(other.kind) || other.kind == 39) && !isInactive(other)) {
                if (other.kind == 1) {
                    other.receiveDamage(9999, 17, -1, -1);
                } else if (other.kind == 22) {
                    other.receiveHit(9999, 0, true);
                } else if (other.kind == 41) {
                    other.receiveBlow(9999, 0, true);
                } else if (other.kind == 39 && other.hasFlag0x80() && !other.isLocked() && !other.hasFlag(64)) {
                    other.receiveAttack(0, 0, 9999, 0, -1);
                }
            }
        }
    }

    private int getMoveSpeed() {
        int i;
        if (this.state == 23) {
            i = 2048;
        } else if (this.state == 38 || this.state == 5 || this.state == 39 || this.state == 44) {
            if (isInactive2()) {
                i = 1536;
            } else if (isSubStateOne()) {
                i = 768;
            } else {
                i = 512;
            }
        } else if (this.state == 12) {
            i = 512;
        } else if (this.state == 26 || this.state == 37 || this.state == 45) {
            if (this.params[8] == 2) {
                i = 512;
            } else {
                i = 256;
            }
        } else if (this.state == 50 || this.state == 51) {
            i = 1280;
        } else if (this.state == 65) {
            i = 1024;
        } else {
            i = 512;
        }
        boolean slowed;
        if (this.target != null) {
            if (this.target.kind == 12) {
                // Reading the speed can clear target. A kind 12 target slows this actor only while
                // it is in state 2 and within 180; a kind 104 target never slows it.
                if (this.target.state == 2 && Game.distanceBetween(this, this.target) <= 180) {
                    slowed = true;
                } else {
                    this.target = null;
                    slowed = false;
                }
            } else if (this.target.kind != 104) {
                this.target.updateRects(0);
                if (Game.overlaps(this.posX, this.posY, this.target.hitBox2) && !isInactive(this.target)) {
                    slowed = true;
                } else {
                    this.target = null;
                    slowed = false;
                }
            } else {
                slowed = false;
            }
        } else {
            slowed = false;
        }
        if (slowed) {
            // A slowed actor moves at half speed, for example 1536 becomes 768.
            return i >> 1;
        }
        return i;
    }

    private int getBaseRange() {
        int range = lookupHitIndex(this, this.params[5], 1);
        // && binds tighter than ||, so the range is halved for input group 0 with one of its
        // inputs held, or for group 1 with down or right held.
        if (Game.getInputGroup(Game.inputMode) == 0 && (Game.isMoveUp() || Game.isFire1() || Game.isFire1())
                || Game.getInputGroup(Game.inputMode) == 1 && (Game.isMoveDown() || Game.isMoveRight())) {
            return range >> 1;
        }
        return range;
    }

    private boolean canReachTarget() {
        boolean charged;
        Actor foe = this.enemy;
        if (this.params[14] > 0) {
            charged = true;
        } else {
            charged = false;
        }
        // A positive params[14] counts as reachable unless the actor is in sub-state four.
        if (charged && !isSubStateFour()) {
            return true;
        }
        if (hasCounter() && !isSubStateFour()) {
            if (!Game.isJumpHeld() && !Game.isMoveLeft()) {
                return true;
            }
            return canReachActor(this.posX, this.posY);
        }
        if (!canReachActor(this.posX, this.posY) || isPathBlocked(this.posX, this.posY, foe.posX, foe.posY, 0)) {
            return false;
        }
        return true;
    }

    private boolean isCoolingDown() {
        return this.params[24] > 0;
    }

    private boolean hasNearbyPickup() {
        if (Game.getInputGroup(Game.inputMode) == 0
                || Game.getInputGroup(Game.inputMode) == 6
                || Game.getInputGroup(Game.inputMode) == 7
                || Game.getInputGroup(Game.inputMode) == 2
                || Game.getInputGroup(Game.inputMode) == 4
                || Game.getInputGroup(Game.inputMode) == 5
                || Game.getInputGroup(Game.inputMode) == 10
                || Game.getInputGroup(Game.inputMode) == 8) {
            // Only the first effectCount entries are scanned, so effectCount must stay within the
            // 1000 slots of sceneObjects. Only type 2 objects count.
            for (int i = 0; i < effectCount; i++) {
                Point obj = sceneObjects[i];
                if (obj != null && obj.type == 2
                        && enemy.moveWithPathing(enemy.posX, enemy.posY, obj.x, obj.y)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean hasPendingShot() {
        return this.params[6] > 0;
    }

    private boolean hasPendingSwing() {
        return this.params[8] > 0;
    }

    private void moveAlongPath() {
        if (isAltState() && hasPendingShot()) {
            return;
        }
        // A negative params[11] switches the beam off completely.
        if (this.params[11] < 0) {
            return;
        }

        int stepY = 0;
        int reach = this.params[9];
        this.params[12] = 0;
        int stepX = 0;

        // Extend the beam in steps of 6 until it meets a wall actor
        for (int step = 0; step < reach; step += 6) {
            // Pixel steps are shifted by 8 into the fixed-point units of posX and posY.
            int testX = this.posX + (stepX << 8);
            int testY = this.posY + (stepY << 8);
            boolean wall = false;
            for (int j = 0; j < Game.allCount; j++) {
                Actor other = Game.allActors[j];
                if (other != null && other.kind == 100 && other.params[0] == 35) {
                    other.updateRects(3);
                    if (Game.overlaps(testX, testY, other.bounds)) {
                        wall = true;
                    }
                }
            }
            if (wall) {
                break;
            }
            if (isMissileType()) {
                if (!hasFlag(1)) {
                    stepX += 6;
                } else {
                    stepX -= 6;
                }
            } else if (isNeutral()) {
                stepY += 6;
            }
            this.params[12] += 6;
        }

        int x1 = this.posX;
        int y1 = this.posY;
        int x2 = (stepX << 8) + this.posX;
        int y2 = (stepY << 8) + this.posY;
        this.hitBox = Game.copyRect(this.hitBox);
        int h = GLLib.S(3);
        // A neutral beam runs downward and is widened by h on both sides. Otherwise the beam is
        // horizontal, and flag 1 swaps the x ends so that hitBox[0] stays the left edge.
        if (isNeutral()) {
            this.hitBox[0] = x1 - h;
            this.hitBox[1] = y1;
            this.hitBox[2] = x2 + h;
            this.hitBox[3] = y2;
        } else {
            if (hasFlag(1)) {
                this.hitBox[0] = x2;
                this.hitBox[2] = x1;
            } else {
                this.hitBox[0] = x1;
                this.hitBox[2] = x2;
            }
            this.hitBox[1] = y1 - h;
            this.hitBox[3] = y2 + h;
        }

        if (isNear(this, Game.player)) {
            if (Game.overlaps(this.hitBox, Game.player.hitBox)) {
                // When params[10] is set, a player in state 5 takes no beam damage.
                if (this.params[10] == 0 || Game.player.state != 5) {
                    Game.player.applyHit(this, getCostFor(Game.player), 4);
                }
            }

            updateRects(3);
            if (this.params[10] != 0 && Game.overlaps(this.bounds, Game.player.hitBox)) {
                if (isNeutral()) {
                    if (Game.player.getFacing() == 2 && Game.player.posX < this.posX) {
                        if (ensureChild(33, Game.player.posX, Game.player.posY)) {
                            setChildMode();
                        }
                    } else if (Game.player.getFacing() == 6 && Game.player.posX > this.posX) {
                        if (ensureChild(197, Game.player.posX, Game.player.posY)) {
                            setChildMode();
                        }
                    }
                }
            }
        }

        for (int i = 0; i < Game.npcCount; i++) {
            Actor other = Game.npcs[i];
            if (isAttackKind(other.kind) && !isInactive(other) && isNear(this, other)) {
                other.updateRects(1);
                if (Game.overlaps(this.hitBox, other.hitBox)) {
                    dispatchTimed(other, getCostFor(other), 4, other.posX - this.posX, other.posY - this.posY, -1, false);
                }
            }
        }
    }

    private void tickAnimation() {
        if (isLocked()) return;
        clearChildMode();
        // Both countdowns stop at 0.
        if (this.params[6] > 0) this.params[6]--;
        if (this.params[8] > 0) this.params[8]--;

        if (this.params[11] < 0) {
            if (isMissileType()) {
                setAnim(4, -1);
            } else {
                setAnim(1, -1);
            }
        } else if (!isIdleState()) {
            // The last 15 ticks of the shot countdown show the charge anim. The sound plays on
            // tick 1 only in phase 3.
            if (hasPendingShot() && this.params[6] < 16) {
                if (this.params[6] == 1 && checkPhase(3)) {
                    Game.playSound(16);
                }
                if (isMissileType()) setAnim(5, -1);
                else setAnim(2, -1);
            } else if (hasPendingShot()) {
                if (isMissileType()) setAnim(4, -1);
                else setAnim(1, -1);
            } else if (hasPendingSwing()) {
                if (isMissileType()) setAnim(3, -1);
                else setAnim(0, -1);
            }
        }

        switch (this.state) {
            case 0:
                // Starting an action also starts the swing countdown and moves params[11] to an
                // odd value when the cycle is enabled.
                this.currentAction = getSpawnAction(this.params[2]);
                if (this.currentAction != null) {
                    if (this.params[11] >= 0) {
                        this.params[8] = this.params[7];
                        this.params[11]++;
                    }
                    this.currentAction.activate();
                    setAction(2);
                } else {
                    setAction(1);
                }
                break;
            case 1:
                moveAlongPath();
                // The parity of params[11] alternates the countdowns. When it is even and the shot
                // has ended, the swing starts from params[7]. When it is odd and the swing has
                // ended, the shot starts from params[5].
                if (this.params[11] >= 0) {
                    if (this.params[11] % 2 == 0 && !hasPendingShot()) {
                        this.params[8] = this.params[7];
                        this.params[11]++;
                    } else if (this.params[11] % 2 != 0 && !hasPendingSwing()) {
                        this.params[6] = this.params[5];
                        this.params[11]++;
                    }
                }
                break;
            case 2:
                moveAlongPath();
                tickAction(this.params[1], GLLib.BD);
                if (this.params[11] >= 0) {
                    if (this.params[11] % 2 == 0 && !hasPendingShot()) {
                        this.params[8] = this.params[7];
                        this.params[11]++;
                    } else if (this.params[11] % 2 != 0 && !hasPendingSwing()) {
                        this.params[6] = this.params[5];
                        this.params[11]++;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateViewportFocus() {
        boolean playerInside = Game.overlaps(Game.player.posX, Game.player.posY, this.bounds);
        boolean trackedInside;
        if (Game.player.state == 67) {
            trackedInside = Game.overlaps(Game.player.attackerActor.posX, Game.player.attackerActor.posY, this.bounds);
        } else {
            trackedInside = playerInside;
        }

        boolean inside;
        if (Game.gameMode == 6) {
            inside = Game.overlaps(0, 0, this.bounds);
            if (inside) {
                // camX + 427 and camY + 240 give the centre of the 854x480 view, shifted into
                // fixed point, so both the origin and the view centre must lie inside.
                inside = Game.overlaps((Game.camX + 427) << 8, (Game.camY + 240) << 8, this.bounds);
            }
        } else {
            inside = trackedInside;
        }

        if (inside && (Game.focusActor == null || Game.focusActor == this)) {
            if (Game.isCameraLocked()) {
                // This lowers bounds[3] for good, capping it at 120 pixels below the player's next
                // Y.
                int bottom = Game.player.posY + Game.player.velY + GLLib.S(120);
                if (bottom <= this.bounds[3]) {
                    this.bounds[3] = bottom;
                }
            }

            Game.focusActor = this;
            if ((this.params[1] & 1) != 0) {
                // Bounds are turned from fixed point into pixels. The right and bottom values have
                // 854 and 480 taken off, so they hold the limit for the view's top-left corner.
                Game.viewOffsets[VIEW_OFFSET_LEFT] = this.bounds[VIEW_OFFSET_LEFT] >> 8;
            } else {
                Game.viewOffsets[VIEW_OFFSET_LEFT] = 0;
            }

            if ((this.params[1] & 2) != 0) {
                Game.viewOffsets[VIEW_OFFSET_TOP] = this.bounds[VIEW_OFFSET_TOP] >> 8;
            } else {
                Game.viewOffsets[VIEW_OFFSET_TOP] = 0;
            }

            if ((this.params[1] & 4) != 0) {
                Game.viewOffsets[VIEW_OFFSET_RIGHT] = (this.bounds[VIEW_OFFSET_RIGHT] >> 8) - 854;
            } else {
                Game.viewOffsets[VIEW_OFFSET_RIGHT] = 0;
            }

            if ((this.params[1] & 8) != 0) {
                Game.viewOffsets[VIEW_OFFSET_BOTTOM] = (this.bounds[VIEW_OFFSET_BOTTOM] >> 8) - 480;
            } else {
                Game.viewOffsets[VIEW_OFFSET_BOTTOM] = 0;
            }
        } else if (Game.focusActor == this) {
            Game.focusActor = null;
            Game.clampView(Game.viewOffsets);
        }
    }

    private void updateViewportScroll() {
        if (!isActive()) return;

        // Only one actor drives scrolling at a time; the first one to overlap scrollRect keeps it
        // until it stops overlapping.
        if (Game.overlaps(this.bounds, Game.scrollRect) && (Game.scrollActor == null || Game.scrollActor == this)) {
            Game.scrollActor = this;
            GameScreen.beginScroll();

            // params[0] chooses the edge: 0 left, 1 right, 2 top, 3 bottom. Each applies only
            // while the player is past the actor on that side. The pixel value is clamped to the
            // camera limits.
            if (this.params[0] == 0 && Game.player.posX >= this.posX) {
                GameScreen.scrollBounds[0] = this.posX >> 8;
                GameScreen.scrollBounds[0] = Game.clampCam(GameScreen.scrollBounds[0], Game.camParams[7], Game.camParams[2]);
            } else if (this.params[0] == 1 && Game.player.posX <= this.posX) {
                GameScreen.scrollBounds[2] = this.posX >> 8;
                GameScreen.scrollBounds[2] = Game.clampCam(GameScreen.scrollBounds[2], Game.camParams[7], Game.camParams[2]);
            } else if (this.params[0] == 2 && Game.player.posY >= this.posY) {
                GameScreen.scrollBounds[1] = this.posY >> 8;
                GameScreen.scrollBounds[1] = Game.clampCam(GameScreen.scrollBounds[1], Game.camParams[9], Game.camParams[3]);
            } else if (this.params[0] == 3 && Game.player.posY <= this.posY) {
                GameScreen.scrollBounds[3] = this.posY >> 8;
                GameScreen.scrollBounds[3] = Game.clampCam(GameScreen.scrollBounds[3], Game.camParams[9], Game.camParams[3]);
            }
        } else if (Game.scrollActor == this) {
            GameScreen.endScroll();
        }
    }
}
