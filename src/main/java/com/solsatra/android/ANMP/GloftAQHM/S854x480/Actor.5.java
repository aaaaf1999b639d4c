package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Coordinates and velocities carry 8 fractional bits: tile lookups use posX >> 8, so a velY of
 * 0x400 moves 4 whole units per step.
 */
class Actor {
    int posX;
    int posY;
    int flags;
    int groupId;
    int state;
    int[] params;

    int[] bounds = new int[4];
    int[] hitBox;
    int[] hitBox2;

    int velX;
    int velY;

    int bodyOffsetX;
    int bodyOffsetY;
    int timer;
    boolean dirty;

    Sprite sprite;
    Sprite altSprite;

    Actor target;
    Actor enemy;

    int[] damageTable = new int[13];

    /**
     * Indices into GameWorld.actors for the actors that take part in sorting and redraw checks, at
     * most 500 of them; activeCount says how many are valid.
     */
    private static short[] activeIndices = new short[500];
    private static int activeCount = 0;

    static int cooldown2;

    // Bubble sort of the active actor indices, stopping early once a pass makes no swap.
    static void sortActive() {
        short[] indices = Actor.activeIndices;
        int count = Actor.activeCount;
        // Each pass carries one element to the end of the unsorted range, so the inner bound
        // shrinks by i. With 500 actors the worst case is 499 * 500 / 2 = 124,750 isAbove calls.
        for (int i = 0; i < count - 1; ++i) {
            boolean sorted = true;
            for (int j = 0; j < count - 1 - i; ++j) {
                short idx1 = indices[j];
                short idx2 = indices[j + 1];
                if (isAbove(GameWorld.actors[idx1], GameWorld.actors[idx2])) {
                    indices[j] = (short) idx2;
                    indices[j + 1] = (short) idx1;
                    sorted = false;
                }
            }
            if (sorted) break;
        }
    }

    /**
     * Returns true if any actor with a sprite needs a redraw, and clears its dirty flag. Only
     * actors whose flag 1024 matches the current pause state are considered.
     */
    public static boolean processDirtyActors() {
        boolean needsRedraw = false;
        for (int i = 0; i < Actor.activeCount; i++) {
            Actor a = GameWorld.actors[Actor.activeIndices[i]];
            if (a.sprite != null) {
                boolean inPause = GameWorld.isPaused() && a.hasFlag(1024);
                boolean outPause = !GameWorld.isPaused() && !a.hasFlag(1024);
                // forceDirty makes every matching actor count once, even if its own dirty flag is
                // false.
                if ((inPause || outPause) && (a.dirty || GameWorld.forceDirty)) {
                    a.dirty = false;
                    needsRedraw = true;
                }
            }
        }
        // Reset even when nothing matched, so a forced redraw lasts for exactly one call.
        GameWorld.forceDirty = false;
        return needsRedraw;
    }

    // Moves the actor and restores the old coordinate on any axis that ran into a blocked tile.
    private boolean resolveBlockedMove() {
        int oldX = this.posX;
        int oldY = this.posY;
        applyMovement();
        updateTileCache();
        boolean blockLeft;
        boolean blockRight;
        boolean blockUp;
        boolean blockDown;
        // While the hit box touches, damageTable entries 9 to 12 decide blocking instead of 0 to
        // 3. Left uses 10 or 0, right 11 or 2, up 9 or 1, and down 12 or 3.
        if (GameWorld.touchesHitBox(this.hitBox)) {
            // An axis blocks only when the actor moves along it and handleInput rejects that
            // entry; zero velocity never blocks.
            blockLeft = this.velX < 0 && !this.handleInput(this.damageTable[10]);
            blockRight = this.velX > 0 && !this.handleInput(this.damageTable[11]);
            blockUp = this.velY < 0 && !this.handleInput(this.damageTable[9]);
            blockDown = this.velY > 0 && !this.handleInput(this.damageTable[12]);
        } else {
            blockLeft = this.velX < 0 && !this.handleInput(this.damageTable[0]);
            blockRight = this.velX > 0 && !this.handleInput(this.damageTable[2]);
            blockUp = this.velY < 0 && !this.handleInput(this.damageTable[1]);
            blockDown = this.velY > 0 && !this.handleInput(this.damageTable[3]);
        }
        // Each axis is restored on its own, so a blocked horizontal move still keeps the vertical
        // part.
        if (blockLeft || blockRight) {
            this.posX = oldX;
        }
        if (blockUp || blockDown) {
            this.posY = oldY;
        }
        return blockLeft || blockRight || blockUp || blockDown;
    }

    /**
     * Falls back to the player when no enemy is set.
     */
    private int measureToOwner() {
        Actor owner = this.enemy;
        if (owner == null) {
            owner = GameWorld.player;
        }
        return dispatchTimedDistance(owner, 0, 0);
    }

    /**
     * Derives the body offset from the current frame and converts it to 8 fractional bits. Flag 1
     * mirrors X and flag 2 mirrors Y, so an offset of 3 becomes 768, or -768 when mirrored.
     */
    private void applyTilePath() {
        // A negative animation or step leaves the previous offsets untouched.
        if (this.getSpriteAnim() < 0) return;
        int step = this.clampStep();
        if (step < 0) return;
        int frame = this.sprite.getFrameData().animFirstFrame[this.getSpriteAnim()] + step;

        this.bodyOffsetX = this.sprite.getFrameData().frameOffsetX(frame) << 8;
        if ((this.flags & 1) != 0) {
            this.bodyOffsetX = -this.bodyOffsetX;
        }
        this.bodyOffsetY = this.sprite.getFrameData().frameOffsetY(frame) << 8;
        if ((this.flags & 2) != 0) {
            this.bodyOffsetY = -this.bodyOffsetY;
        }
    }

    /**
     * Clamps the frame to the last valid index: with 4 frames a frame of 6 gives 3. With 0 frames
     * this returns -1, which applyTilePath treats as "skip".
     */
    private int clampStep() {
        int frame = this.getSpriteFrame();
        if (frame >= this.getSpriteCount()) {
            frame = this.getSpriteCount() - 1;
        }
        return frame;
    }

    /**
     * params[7] selects the trigger kind. params[3] is set once the player has been inside, and
     * params[4] == 1 removes the trigger the first time the player is outside after that.
     */
    private void updateTrigger() {
        switch (this.params[7]) {
            case 0:
                // Kinds 0, 2 and 6 clear flag 0x10 while the player is inside and set it again
                // after the player leaves.
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    this.flags &= ~0x10;
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markRemoved();
                        this.altSprite = null;
                        return;
                    }
                    this.flags |= 0x10;
                    this.altSprite = null;
                }
                break;

            case 1:
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    // Flag 0x20 freezes flag 0x10. Otherwise 0x10 is set only while the player has
                    // an attached actor that lacks 0x10.
                    if ((this.flags & 0x20) == 0) {
                        if (GameWorld.player.attached != null && (GameWorld.player.attached.flags & 0x10) == 0) {
                            this.flags |= 0x10;
                        } else {
                            this.flags &= ~0x10;
                        }
                    }
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1 && this.params[4] == 1) {
                    this.markRemoved();
                    this.altSprite = null;
                }
                break;

            case 4:
                // This kind is removed on contact with the target table rather than with the
                // player's hit box.
                if (isTouching(this, GameWorld.player) && GameWorld.overlapsTargets(this.bounds, GameWorld.targetTable)) {
                    this.markRemoved();
                }
                break;

            case 5:
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    // This kind works the other way round: flag 16 is set while inside and removed
                    // after leaving.
                    this.addFlags(16);
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markRemoved();
                        break;
                    }
                    this.removeFlags(16);
                }
                break;

            case 2:
            case 6:
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    this.flags &= ~0x10;
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markRemoved();
                        this.altSprite = null;
                        break;
                    }
                    this.flags |= 0x10;
                    this.altSprite = null;
                }
                break;

            default:
                break;
        }
    }

    private void stepTowardNeighbor() {
        // Acts only when the target is kind 0x68 with params[2] == 0xB. The vertical speed comes
        // from the target's params[7].
        if (this.target == null || this.target.kind != 0x68 || this.target.params[2] != 0xB) return;

        this.velY = GLLib.toVelocity(this.target.params[7]);
        int ty = GameWorld.tileAt(this.posX >> 8, (this.posY + this.velY) >> 8);

        // The tile at the next Y position decides. With flag 512, tiles 1 and 12 allow the move;
        // when grounded, only tile 1 does.
        if ((this.hasFlag(512) && ty != 1 && ty != 12) || (this.isGrounded() && ty != 1)) {
            this.stopMoving();
        } else {
            this.applyMovement();
        }
    }

    private void updateMeeting() {
        if (this.target == null || this.target.kind != 4 ||
                GameWorld.opTable[this.target.params[0]] != 0x37) {
            // Once the target no longer qualifies, state 61 is left through one of three actions
            // chosen by the actor's flags.
            if (this.state == 61) {
                if (this.isBlockedByFlags()) {
                    this.startAction(29);
                } else if (this.isSubStateFive()) {
                    this.startAction(48);
                } else {
                    this.startAction(1);
                }
            }
            this.stopMoving();
            return;
        }

        this.applyMovement();
        // This fires again on every call while the actor stays within range.
        if (GameWorld.distanceBetween(this, this.target) < 10) {
            this.timer = 9;
            this.dispatchTimed(this, 9999, 17, 0, 0, -1, false);
        }
    }

    /**
     * Returns false and changes nothing when the current slot holds no item (-1).
     */
    private static boolean tryUseSlot() {
        int saved = GameWorld.player.currentSlot();
        if (GameWorld.player.itemAt(saved) != -1) {
            int savedSub = GameWorld.player.currentSlot();
            GameWorld.player.setActiveSlot(saved);
            int item = Clock.slotIndex(saved);
            int qty = GameWorld.player.countOf(item);
            GameWorld.player.addCount(GameWorld.player.currentSlot(), qty);
            GameWorld.player.setActiveSlot(savedSub);
            return true;
        }
        return false;
    }

    private void updateInteraction2() {
        this.clearChildMode();
        this.stepTowardNeighbor();

        // params[2] is a drop sequence. Phase 1 falls until the tile below is neither 1 nor 0xC,
        // then switches to phase 2. Phase 2 falls until it reaches 1 or 0xC, then lands.
        if (this.params[2] != 0) {
            this.velY = 0x400;
            int below = GameWorld.tileAt(this.posX >> 8, (this.posY + this.velY) >> 8);
            if (this.params[2] == 1) {
                if (below != 1 && 0xC != below) {
                    this.params[2] = 2;
                }
            } else if (this.params[2] == 2 && (below == 1 || below == 0xC)) {
                // 0x2400 is 36 whole units, added on top of this step's 4.
                this.posY += 0x2400;
                this.stopMoving();
                this.params[2] = 0;

                // Landing on tile 1 drops flag 512 and sets a timer of 20.
                if (below == 1) {
                    this.removeFlags(512);
                    this.timer = 0x14;
                }
            }
            this.posY += this.velY;
        }

        // State 0 waits for pickup. State 1 spawns feedback and removes the actor in the same
        // call.
        switch (this.state) {
            case 0:
                this.updateRects(0);

                // Pickup needs the player outside state 0x4A, sharing a block flag, and
                // overlapping hitBox2.
                if (GameWorld.player.state != 0x4A && sharesBlockFlag(this, GameWorld.player, true)
                        && GameWorld.overlaps(this.hitBox2, GameWorld.player.hitBox)) {
                    boolean proximity;
                    // These types are pulled toward the player first, and are only collected while
                    // flags 16416 (0x4020) are set. All other types are collected on contact.
                    switch (this.params[0]) {
                        case 0x0C:
                        case 0x14:
                        case 0x1C:
                        case 0x2B:
                        case 0x2F:
                            proximity = true;
                            break;
                        default:
                            proximity = false;
                            break;
                    }

                    if (proximity) {
                        this.moveAndResolve(0x74, GameWorld.player.posX + GameWorld.player.velX, GameWorld.player.bounds[1]);
                    }
                    if (!proximity || GameWorld.hasFlags(16416)) {
                        boolean picked;
                        // When picked is false the actor stays in state 0 and is retried on the
                        // next call.
                        switch (this.params[0]) {
                            case 0x00:
                                GameWorld.player.addProgress(GameWorld.player.params[3] / 4);
                                picked = true;
                                break;
                            case 0x04:
                                picked = GameWorld.player.hasKeyA() && tryUseSlot();
                                break;
                            case 0x08:
                                GameWorld.player.setMode(0);
                                picked = true;
                                break;
                            // The slot-filling types select slots 0, 4, 8 and 16. An existing
                            // item's count is added back after it is set again; an empty slot gets
                            // the next free item with no count.
                            case 0x0C: {
                                GameWorld.player.setActiveSlot(0);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x10:
                                GameWorld.player.setTimer(0x17700);
                                picked = true;
                                break;
                            case 0x14: {
                                GameWorld.player.setActiveSlot(4);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x18:
                                picked = GameWorld.player.hasKeyB() && tryUseSlot();
                                break;
                            case 0x1C: {
                                GameWorld.player.setActiveSlot(8);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x20:
                                picked = GameWorld.player.hasKeyC() && tryUseSlot();
                                break;
                            case 0x2F: {
                                GameWorld.player.setActiveSlot(16);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x33:
                                picked = GameWorld.player.hasKeyD() && tryUseSlot();
                                break;
                            // The score is capped at stat 25, or stat 26 in bonus mode. At the cap
                            // the pickup is refused and stays in place.
                            case 0x3B:
                            case 0x3F: {
                                int threshold = GameWorld.statValue(25);
                                if (GameWorld.player.isBonus()) {
                                    threshold = GameWorld.statValue(26);
                                }
                                if (GameWorld.player.getScore() < threshold) {
                                    GameWorld.player.addScore(1);
                                    picked = true;
                                } else {
                                    picked = false;
                                }
                                break;
                            }
                            case 0x43:
                                GameWorld.player.setLevel(GameWorld.randomRoll());
                                picked = true;
                                break;
                            case 0x47:
                                Clock.addTime(0x64, GameWorld.randomRoll2());
                                picked = true;
                                break;
                            default:
                                picked = true;
                                break;
                        }

                        if (picked) {
                            // Types 0x27 and 0x37 reach the default branch, so they are always
                            // picked.
                            if (this.params[0] == 0x27 || this.params[0] == 0x37) {
                                GameWorld.playSound(14);
                            } else if (this.params[0] == 0) {
                                GameWorld.playSound(19);
                            } else {
                                GameWorld.playSound(32);
                            }

                            this.detachChild();
                            if (proximity) {
                                GameWorld.refreshHud();
                            }
                            this.state = 1;
                        }
                    }
                }
                break;

            case 1: {
                // 0xD1 marks an amount that was never set; it is replaced by the type's default.
                if (this.params[0] != 0 && this.params[1] == 0xD1) {
                    this.params[1] = defaultValueFor(this.params[0]);
                }
                int itemType = this.params[0] + 3;
                int amount = this.params[1];

                // Only one effect exists at a time, so an earlier one is removed before the new
                // one is created. The descriptor shows item type params[0] + 3 together with the
                // amount.
                if (!GameWorld.isLoaded() || !GameWorld.soundEnabled || !GameWorld.isReady()) {
                    short[] desc = new short[]{
                            0x10, -1, -1, -1, 0x05,
                            (short) itemType, 0x02,
                            (short) 0x80C, 0x65, (short) amount
                    };
                    if (GameWorld.activeEffect != null) {
                        GameWorld.activeEffect.markRemoved();
                        GameWorld.activeEffect = null;
                    }
                    GameWorld.activeEffect = Actor.create(0x10, desc);
                }
                // Drawn and queued before removal, so it is still shown in the frame it
                // disappears.
                GameWorld.drawActor(this);
                GameWorld.queueActor(this);
                this.markRemoved();
                break;
            }
            default:
                break;
        }

        this.checkTargetRange();
    }

    private void runTaskTrigger() {
        // Only type 0 is handled; any other type is only logged.
        switch (this.params[0]) {
            default:
                GLLib.debugLog("Unknow Type for TaskTrigger ID : " + this.groupId);
                break;
            case 0x00:
                GameWorld.effectPlayer = null;
                if (this.params[1] > 0) {
                    if (GameWorld.effectPlayer == null) {
                        GameWorld.effectPlayer = new EffectPlayer();
                    }
                    // While the effect player is busy the trigger stays and retries on later
                    // calls.
                    if (!GameWorld.effectPlayer.isBusy()) {
                        int slot = EffectPlayer.findEffect(this.params[1]);
                        // When no effect is found, the trigger is still consumed without playing
                        // anything.
                        if (slot >= 0) {
                            GameWorld.effectPlayer.setEffect(slot);
                            GameWorld.effectPlayer.play();
                        }
                        GameWorld.player.startChannel(0);
                        Actor.cooldown2 = 0;
                        this.markRemoved();
                    }
                }
                break;
        }
    }

    /**
     * Flag 16 is set while the player is not standing inside the bounds, and cleared while they
     * are.
     */
    private void completeTrigger() {
        this.removeFlags(16);
        boolean fire = false;

        if (isTouching(this, GameWorld.player) && GameWorld.player.isReady() &&
                GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, this.bounds)) {
            GameWorld.waiting = true;
            GameWorld.player.stopMoving();
            GameWorld.player.setState(2);

            if (this.params[8] != -1) {
                GameWorld.player.setParam(this.params[8], -1);
            }

            // params[5] is a bit index. Java masks the shift count, so only values 0 to 31 give
            // distinct bits: 1 << 32 equals 1.
            int flagBit = GameWorld.flagMask(1 << this.params[5]);

            // params[6] picks which flag test completes the trigger.
            switch (this.params[6]) {
                default:
                    break;

                case 0:
                    if (GameWorld.hasFlags(flagBit)) {
                        GameWorld.waiting = false;
                        // The done flag ensures the reset and the mode change to 8 happen only
                        // once.
                        if (!GameWorld.done) {
                            GameWorld.player.reset();
                            GameWorld.effectPlayer = null;
                            GameWorld.okFlag = false;
                            GameWorld.lastId = -1;
                            GameWorld.done = true;
                            GameWorld.changeMode(8);
                        }
                        fire = true;
                    }
                    break;

                case 1:
                    if (GameWorld.checkFlag(flagBit)) {
                        GameWorld.waiting = false;
                        fire = true;
                    }
                    break;

                case 2:
                    if (GameWorld.hasFlagsAlt(flagBit) || GameWorld.hasFlags(0x00080000)) {
                        GameWorld.waiting = false;
                        GameWorld.effectPlayer = null;
                        GameWorld.okFlag = false;
                        GameWorld.lastId = -1;
                        fire = true;
                    }
                    break;

                case 3:
                    if (GameWorld.hasFlags(flagBit)) {
                        GameWorld.waiting = false;
                        fire = true;
                    }
                    break;
            }
        } else {
            this.addFlags(16);
        }

        // A positive params[7] names what to attach to. The HUD is refreshed for every kind except
        // 2.
        if (fire) {
            if (this.params[7] > 0) {
                this.attachTo(this.params[7], false);
            }
            this.markRemoved();
            if (this.params[6] != 2) {
                GameWorld.refreshHud();
            }
        }
    }

    /**
     * True for type 0x23 while animations 4 to 6 play.
     */
    private boolean isMidPhase() {
        return this.params[0] == 0x23 &&
                (this.getSpriteAnim() == 4 || this.getSpriteAnim() == 5 || this.getSpriteAnim() == 6);
    }

    /**
     * True for type 0x23 while animations 8 to 10 play.
     */
    private boolean isLatePhase() {
        return this.params[0] == 0x23 &&
                (this.getSpriteAnim() == 8 || this.getSpriteAnim() == 9 || this.getSpriteAnim() == 10);
    }

}
