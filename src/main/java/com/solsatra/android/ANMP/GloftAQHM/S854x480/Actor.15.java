package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * A game actor with state-entry methods and per-kind rects. Positions and rects are in 8.8 fixed
 * point: pixel values from params are shifted left by 8, so 256 units make one pixel.
 */
class Actor {

    int state;
    int previousState;
    int kind;
    int x_pos;
    int y_pos;
    int velX;
    int velY;
    int actorFlags;
    // Per-actor parameters; their meaning depends on the actor kind
    int[] params;
    int[] bodyBounds;
    int[] weaponBounds;
    int[] AABB;
    private int substate;
    int spawnDepth;
    Animation animation;
    Animation effectAnimation;
    Point targetTile;
    Actor target;
    public Point currentTile;
    /**
     * This array is allocated up front so the fixed-shape branches can write it without
     * ensureRect.
     */
    int[] hitBounds = new int[4];

    // Follows the waypoint chain starting at currentTile
    public final int tickAction(int n, int n2) {
        // Return codes are: 1 when there is no waypoint or the chain has ended; 3 while moveDirect
        // has not succeeded; 2 while the current waypoint's time is running; 4 on the tick that
        // moves to and activates the next waypoint.
        if (this.currentTile == null) {
            return 1;
        }
        if (!moveDirect(this.currentTile.x, this.currentTile.y, n)) {
            return 3;
        }
        Point point = this.currentTile;
        // The countdown is written into the waypoint object itself, n2 per call. The next waypoint
        // is looked up only once the countdown reaches zero or below.
        point.remainingTime -= n2;
        if (point.remainingTime <= 0) {
            this.currentTile = findSceneObject(this.currentTile.nextId);
            if (this.currentTile == null) {
                return 1;
            }
            this.currentTile.activate();
            return 4;
        }
        return 2;
    }

    public final void forceAction(int n, int n2, int n3) {
        applyAction(n, n2, true);
    }

    public final void takeDamage(int hp, int n) {
        // params[0] holds hit points. Lethal damage goes to state 4 before any other check, so it
        // applies even while the actor is in state 2 or 3.
        this.params[0] = this.params[0] - hp;
        if (this.params[0] <= 0) {
            setState(4);
            return;
        }
        // A surviving hit retargets the player and enters state 2 only when all of these hold:
        // hasStatusTwo is true, the actor is in neither state 2 nor 3, and n is 0 or 3.
        if (!hasStatusTwo()) {
            return;
        }
        if (this.state == 2) {
            return;
        }
        if (this.state == 3) {
            return;
        }
        if (n == 0 || n == 3) {
            this.target = GameWorld.player;
            setState(2);
        }
    }

    public final Actor spawnChild(int n, int n2, int n3) {
        Actor actor = GameWorld.spawn(this.x_pos, this.y_pos, 35, 7);
        // 2052 = 2048 + 4, so two flag bits are added to the child.
        actor.addFlags(2052);
        // The child is one generation deeper than its parent.
        actor.spawnDepth = this.spawnDepth + 1;
        // This reads the parent's AABB directly, so that rect must already be filled in before a
        // child is spawned.
        int n4 = this.AABB[0];
        int n5 = this.AABB[1];
        // Shift binds looser than addition, so this is the midpoint (AABB[0] + n2) / 2. With
        // AABB[0] = 1000 and n2 = 3000 it is 2000.
        int n6 = n4 + n2 >> 1;
        // params[7] ends up as the smaller of AABB[1] and n3, minus 23000.
        int n7 = n5 <= n3 ? n5 : n3;
        actor.params[2] = 0;
        actor.params[4] = n4;
        actor.params[5] = n5;
        actor.params[6] = n6;
        actor.params[7] = n7 - 23000;
        actor.params[8] = n2;
        actor.params[9] = n3;
        return actor;
    }

    public final void setState(int n) {
        switch (n) {
            case 3: {
                fireByLevel();
                // Entering state 3 copies params[7] into params[6].
                this.params[6] = this.params[7];
                break;
            }
            case 1: {
                fireByLevel();
                this.target = null;
                break;
            }
            case 2: {
                // params[3] picks the animation variant. Values outside 0..3 leave the current
                // animation playing, and params[4] is still reset from params[5].
                switch (this.params[3]) {
                    case 0: {
                        alignToSpeed(0, -1, 0);
                        break;
                    }
                    case 1: {
                        alignToSpeed(11, -1, 0);
                        break;
                    }
                    case 2: {
                        playAnim(22, -1);
                        break;
                    }
                    case 3: {
                        playAnim(25, -1);
                        break;
                    }
                }
                this.params[4] = this.params[5];
                break;
            }
            case 4: {
                GameWorld.spawn(this.x_pos, this.y_pos, 35, 3);
                GameWorld.shake(4, 4, 4);
                GameWorld.playSound(17);
                // Dying always spawns the effect, shakes and plays the sound. Only the death
                // animation depends on params[3], and values outside 0..3 play none.
                switch (this.params[3]) {
                    case 0: {
                        playAnim(10, 1);
                        break;
                    }
                    case 1: {
                        playAnim(21, 1);
                        break;
                    }
                    case 2: {
                        playAnim(24, 1);
                        break;
                    }
                    case 3: {
                        playAnim(27, 1);
                        break;
                    }
                }
                break;
            }
        }
        // previousState is updated only after the entry work above, so anything called from the
        // switch still sees the outgoing state in this.state. startTurn, startMove and startAction
        // end the same way.
        this.previousState = this.state;
        this.state = n;
    }

    public final void startTurn(int n) {
        switch (n) {
            case 1: {
                playAnim(0, -1);
                applyAnimParams(getSpriteAnim());
                break;
            }
            case 2: {
                playAnim(1, 1);
                GameWorld.playSound(15);
                break;
            }
            case 3: {
                playAnim(3, -1);
                applyAnimParams(getSpriteAnim());
                break;
            }
            case 4: {
                playAnim(2, 1);
                applyAnimParams(getSpriteAnim());
                GameWorld.playSound(15);
                break;
            }
        }
        this.previousState = this.state;
        this.state = n;
    }

    public final void startMove(int n) {
        switch (n) {
            case 3: {
                // Each move state picks between two setDirection arguments, depending on
                // isAtTargetState.
                if (isAtTargetState()) {
                    setDirection(42, 1, 0);
                    break;
                }
                setDirection(89, 1, 0);
                GameWorld.playSound(21);
                break;
            }
            case 4: {
                if (isAtTargetState()) {
                    setDirection(15, -1, 0);
                    break;
                }
                setDirection(43, -1, 0);
                break;
            }
            case 5: {
                if (isAtTargetState()) {
                    setDirection(10, -1, 0);
                    break;
                }
                setDirection(58, -1, 0);
                break;
            }
            case 6: 
            case 9: 
            case 12: {
                if (isAtTargetState()) {
                    setDirection(52, 1, 1);
                    break;
                }
                setDirection(466, 1, 1);
                break;
            }
            case 8: 
            case 11: 
            case 14: {
                if (isAtTargetState()) {
                    setDirection(58, 1, 1);
                    break;
                }
                setDirection(472, 1, 1);
                break;
            }
            case 7: {
                if (isAtTargetState()) {
                    setDirection(55, 1, 1);
                } else {
                    setDirection(469, 1, 1);
                }
                // States 7, 10 and 13 share their setDirection arguments. They differ only in the
                // variant selected afterwards.
                selectVariant(6);
                break;
            }
            case 10: {
                if (isAtTargetState()) {
                    setDirection(55, 1, 1);
                } else {
                    setDirection(469, 1, 1);
                }
                selectVariant(7);
                break;
            }
            case 13: {
                if (isAtTargetState()) {
                    setDirection(55, 1, 1);
                } else {
                    setDirection(469, 1, 1);
                }
                selectVariant(8);
                break;
            }
            case 2: 
            case 1: {
                if (isAtTargetState()) {
                    setDirection(0, -1, 0);
                    break;
                }
                setDirection(3, -1, 0);
                break;
            }
            case 15: {
                if (isAtTargetState()) {
                    setDirection(47, 1, 0);
                    break;
                }
                setDirection(159, 1, 0);
                break;
            }
        }
        this.previousState = this.state;
        this.state = n;
    }

    public final void startAction(int n) {
        switch (n) {
            case 7: {
                moveByStat7(119, 1, 0);
                break;
            }
            case 21: {
                this.params[24] = 16;
                moveByStat7(24, -1, 0);
                break;
            }
            case 20: {
                this.params[20] = Clock.now();
                // The entry time is stored in params[20], and bit 29 of actorFlags is set
                // (536870912 = 1 << 29).
                addFlags(536870912);
                stopMoving();
                this.substate = 2;
                break;
            }
            case 6: {
                moveTo(this.target);
                moveByStat7(9, 1, 0);
                break;
            }
            case 9: {
                moveTo(this.target);
                moveByStat7(14, 1, 0);
                break;
            }
            case 28: {
                moveTo(this.target);
                moveByStat7(69, 1, 0);
                break;
            }
            case 49: {
                moveTo(this.target);
                moveByStat7(313, 1, 0);
                break;
            }
            case 5: {
                // Entering this state resets params[34] and params[35] to -1; state 50 does the
                // same.
                this.params[34] = -1;
                this.params[35] = -1;
                moveByStat7(29, -1, 0);
                break;
            }
            case 1: 
            case 3: {
                moveByStat7(0, -1, 0);
                break;
            }
            case 2: {
                if (this.params[0] >= 0) {
                    // params[0] is used as an animation id here. A negative value leaves the
                    // current animation playing.
                    playAnim(this.params[0], -1);
                }
                break;
            }
            case 4: {
                moveByStat7(4, -1, 0);
                break;
            }
            case 8: {
                moveByStat7(0, 1, 0);
                break;
            }
            case 10: {
                moveByStat7(135, 1, 0);
                break;
            }
            case 11: {
                moveByStat7(195, 1, 0);
                break;
            }
            case 12: {
                // The velocity is aimed at the player: the angle of the position difference gives
                // cos and sin, scaled by 512 and converted with fixedToInt.
                int n2 = GLLib.atan2(GameWorld.player.x_pos - this.x_pos, GameWorld.player.y_pos - this.y_pos);
                this.velX = GLLib.fixedToInt(GLLib.cos(n2) * 512);
                this.velY = GLLib.fixedToInt(GLLib.sin(n2) * 512);
                moveByStat7(4, -1, 0);
                saveTarget();
                break;
            }
            case 13: {
                moveByStat7(158, 1, 0);
                saveTarget();
                break;
            }
            case 14: {
                moveByStat7(168, 1, 0);
                saveTarget();
                break;
            }
            case 15: {
                moveByStat7(39, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 16: {
                moveByStat7(101, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 17: {
                this.params[25] = 80;
                moveByStat7(163, -1, 0);
                saveTarget();
                break;
            }
            case 18: {
                this.params[25] = 80;
                moveByStat7(173, -1, 0);
                saveTarget();
                break;
            }
            case 19: {
                this.params[25] = 80;
                break;
            }
            case 22: 
            case 23: {
                moveByStat7(34, 1, 0);
                break;
            }
            case 24: {
                moveByStat7(89, 1, 0);
                break;
            }
            case 25: {
                moveByStat7(49, 1, 0);
                break;
            }
            case 26: {
                moveByStat7(59, -1, 0);
                break;
            }
            case 27: {
                moveByStat7(64, 1, 0);
                break;
            }
            case 29: {
                moveByStat7(54, 1, 0);
                break;
            }
            case 30: {
                moveByStat7(54, -1, 0);
                break;
            }
            case 31: 
            case 32: {
                moveByStat7(74, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 33: {
                this.params[25] = 0;
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 34: {
                moveByStat7(178, 1, 0);
                saveTarget();
                break;
            }
            case 35: {
                this.params[25] = 80;
                moveByStat7(183, -1, 0);
                saveTarget();
                break;
            }
            case 36: {
                moveByStat7(96, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 37: {
                moveByStat7(129, -1, 0);
                break;
            }
            case 38: {
                moveByStat7(29, -1, 0);
                break;
            }
            case 39: 
            case 51: {
                moveByStat7(318, -1, 0);
                break;
            }
            case 40: {
                this.targetTile = null;
                playAnim(113, 1);
                saveTarget();
                break;
            }
            case 41: {
                playAnim(114, -1);
                // With currentTile cleared, tickAction returns 1 until a new waypoint is assigned.
                this.currentTile = null;
                break;
            }
            case 42: {
                playAnim(115, 1);
                break;
            }
            case 43: {
                playAnim(124, -1);
                break;
            }
            case 44: {
                moveByStat7(29, -1, 0);
                break;
            }
            case 45: {
                moveByStat7(129, -1, 0);
                break;
            }
            case 47: {
                moveByStat7(303, 1, 0);
                break;
            }
            case 48: {
                moveByStat7(308, -1, 0);
                break;
            }
            case 50: {
                this.params[34] = -1;
                this.params[35] = -1;
                moveByStat7(318, -1, 0);
                break;
            }
            case 52: {
                moveByStat7(323, 1, 0);
                break;
            }
            case 53: {
                this.params[2] = 0;
                moveByStat7(328, 1, 0);
                saveTarget();
                GameWorld.playSound(31);
                break;
            }
            case 54: {
                this.params[2] = 0;
                this.params[25] = 80;
                moveByStat7(333, 1, 0);
                saveTarget();
                break;
            }
            case 55: {
                this.params[2] = 0;
                playAnim(193, 1);
                saveTarget();
                break;
            }
            case 56: {
                this.params[2] = 0;
                this.params[25] = 80;
                playAnim(194, 1);
                saveTarget();
                break;
            }
            case 57: {
                moveByStat7(200, 1, 0);
                saveTarget();
                break;
            }
            case 58: {
                moveByStat7(210, 1, 0);
                saveTarget();
                break;
            }
            case 59: {
                this.params[25] = 80;
                moveByStat7(205, -1, 0);
                saveTarget();
                break;
            }
            case 60: {
                this.params[25] = 80;
                moveByStat7(215, -1, 0);
                saveTarget();
                break;
            }
            case 61: {
                int n3 = this.animation.getAnim();
                // Directions p and 8 - p resolve to the same animation. With a current anim of
                // 100, p = 2 gives 100 - 2 = 98 and p = 6 gives 100 - 8 + 6 = 98. The current anim
                // has to be read here, before moveByStat7 replaces it.
                int n4 = this.params[7] >= 5 ? n3 - 8 + this.params[7] : n3 - this.params[7];
                // The actor faces the opposite 8-way direction to params[7]: 2 becomes 6, 6
                // becomes 2, and 7 becomes 3.
                setFacing((this.params[7] + 4) % 8);
                moveByStat7(n4, -1, 0);
                break;
            }
            case 62: {
                moveByStat7(220, 1, 0);
                saveTarget();
                break;
            }
            case 63: {
                this.params[25] = 80;
                moveByStat7(225, -1, 0);
                saveTarget();
                break;
            }
            case 64: {
                moveByStat7(318, -1, 0);
                break;
            }
            case 65: {
                int n5 = getMoveSpeed();
                this.params[37] = -1;
                // The velocity points away from the player on each axis at getMoveSpeed. When the
                // positions are exactly equal on an axis, that component is negative.
                this.velX = n5 * (this.x_pos > GameWorld.player.x_pos ? 1 : -1);
                this.velY = n5 * (this.y_pos > GameWorld.player.y_pos ? 1 : -1);
                moveByStat7(318, -1, 0);
                break;
            }
            case 66: {
                playAnim(352, 1);
                saveTarget();
                break;
            }
            case 67: {
                this.params[25] = 0;
                playAnim(352, -1);
                saveTarget();
                break;
            }
            case 68: {
                this.targetTile = null;
                playAnim(59, -1);
                saveTarget();
                break;
            }
        }
        this.previousState = this.state;
        this.state = n;
    }

    // Rect types: 0 = weaponBounds, 1 = bodyBounds, 2 = AABB, 3 = hitBounds (8.8 fixed-point coordinates)
    final void applyTilePath(int rectType) {
        // Kinds listed here never use the animation-driven rects, even when they have a sprite;
        // they fall through to their fixed shapes below. Kinds such as 2, 100, 104, 106 or 108 are
        // not listed, so their fixed shapes run only when animation or its sprite is null. A kind
        // whose rects must come from params while it is animated has to be added to this list.
        if (this.animation != null && this.animation.getSprite() != null && this.kind != 26 && this.kind != 9
                && this.kind != 10 && this.kind != 109 && this.kind != 110 && this.kind != 112 && this.kind != 113
                && this.kind != 114 && this.kind != 35 && this.kind != 16 && this.kind != 36 && this.kind != 33
                && this.kind != 34 && this.kind != 40 && this.kind != 42 && this.kind != 43) {
            updateAnimation();
            int anim = getSpriteAnim();
            int frame = getSpriteFrame();
            int frameCount = getFrameCount();
            switch (rectType) {
                case 0: {
                    this.weaponBounds = GameWorld.ensureRect(this.weaponBounds);
                    break;
                }
                case 1: {
                    this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
                    break;
                }
                case 2: {
                    this.AABB = GameWorld.ensureRect(this.AABB);
                    break;
                }
                case 3: {
                    GameWorld.resetRect(this.hitBounds);
                    break;
                }
                default: {
                    // In this path an unknown rect type logs and returns before any frame lookup.
                    // The fixed-shape paths below ignore unknown types instead.
                    GLLib.logError("Unknow Rect Type!!!!!");
                    return;
                }
            }
            // The rect was prepared above even if this check fails. With no animation or an
            // out-of-range frame, it keeps what ensureRect or resetRect left in it. Valid frames
            // run from 0 to frameCount - 1.
            if (anim >= 0 && frame >= 0 && frame <= frameCount - 1) {
                switch (rectType) {
                    case 0: {
                        if (this.kind == 11) {
                            // This is a fixed box centred on the actor. 10496 = 41 << 8 and 7936 =
                            // 31 << 8, so the box is 82 by 62 pixels.
                            this.weaponBounds[0] = this.x_pos - 10496;
                            this.weaponBounds[1] = this.y_pos - 7936;
                            this.weaponBounds[2] = this.x_pos + 10496;
                            this.weaponBounds[3] = this.y_pos + 7936;
                            break;
                        }
                        getAnimRect(this.animation, anim, frame, 0, this.weaponBounds, this.actorFlags & 7);
                        break;
                    }
                    case 1: {
                        if (this.kind == 3) {
                            // params[2..3] are a pixel offset and params[4..5] a pixel size; << 8
                            // brings them into the units of x_pos and y_pos. For x_pos = 12800
                            // (pixel 50), params[2] = 4 and params[4] = 16, the box spans 13824 to
                            // 17920.
                            this.bodyBounds[0] = this.x_pos + (this.params[2] << 8);
                            this.bodyBounds[1] = this.y_pos + (this.params[3] << 8);
                            this.bodyBounds[2] = this.bodyBounds[0] + (this.params[4] << 8);
                            this.bodyBounds[3] = this.bodyBounds[1] + (this.params[5] << 8);
                            break;
                        }
                        getAnimRect(this.animation, anim, frame, 1, this.bodyBounds, this.actorFlags & 7);
                        break;
                    }
                    case 2: {
                        getAnimRect(this.animation, anim, frame, 2, this.AABB, this.actorFlags & 7);
                        break;
                    }
                    case 3: {
                        if (this.kind == 24) {
                            getFrameBounds(this.animation.getSprite(), this.hitBounds, anim, frame, this.x_pos, this.y_pos, this.actorFlags & 1);
                            // The vertical case is checked first and wins over horizontal. It
                            // extends the bottom edge by params[9] pixels and widens both sides by
                            // 40 pixels (10240 = 40 << 8).
                            if (isVertical()) {
                                this.hitBounds[3] += this.params[9] << 8;
                                this.hitBounds[0] -= 10240;
                                this.hitBounds[2] += 10240;
                                break;
                            }
                            if (isHorizontal()) {
                                // The horizontal extension goes right, or left when flag 1 is set.
                                // The height grows by 40 pixels each way.
                                if (!hasFlag(1)) {
                                    this.hitBounds[2] += this.params[9] << 8;
                                } else {
                                    this.hitBounds[0] -= this.params[9] << 8;
                                }
                                this.hitBounds[1] -= 10240;
                                this.hitBounds[3] += 10240;
                            }
                            break;
                        }
                        getFrameBounds(this.animation.getSprite(), this.hitBounds, anim, frame, this.x_pos, this.y_pos, this.actorFlags & 1);
                        break;
                    }
                }
            }
            return;
        }
        if (this.kind == 100) {
            // hitBounds is allocated at its declaration, so the other fixed shapes write into it
            // directly; only this kind passes it through ensureRect.
            this.hitBounds = GameWorld.ensureRect(this.hitBounds);
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[1] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[2] << 8);
            return;
        }
        if (this.kind == 104) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[0] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[1] << 8);
            // When params[2] == 2, weaponBounds and bodyBounds become 36-pixel squares (9216 = 36
            // << 8) in opposite corners of hitBounds. They go bottom-left and top-right when
            // params[3] is 1, and otherwise top-left and bottom-right.
            if (this.kind == 104 && this.params[2] == 2) {
                this.weaponBounds = GameWorld.ensureRect(this.weaponBounds);
                this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
                if (this.params[3] == 1) {
                    this.weaponBounds[0] = this.hitBounds[0];
                    this.weaponBounds[1] = this.hitBounds[3] - 9216;
                    this.weaponBounds[2] = this.hitBounds[0] + 9216;
                    this.weaponBounds[3] = this.hitBounds[3];
                    this.bodyBounds[0] = this.hitBounds[2] - 9216;
                    this.bodyBounds[1] = this.hitBounds[1];
                    this.bodyBounds[2] = this.hitBounds[2];
                    this.bodyBounds[3] = this.hitBounds[1] + 9216;
                } else {
                    this.weaponBounds[0] = this.hitBounds[0];
                    this.weaponBounds[1] = this.hitBounds[1];
                    this.weaponBounds[2] = this.hitBounds[0] + 9216;
                    this.weaponBounds[3] = this.hitBounds[1] + 9216;
                    this.bodyBounds[0] = this.hitBounds[2] - 9216;
                    this.bodyBounds[1] = this.hitBounds[3] - 9216;
                    this.bodyBounds[2] = this.hitBounds[2];
                    this.bodyBounds[3] = this.hitBounds[3];
                }
            }
            return;
        }
        if (this.kind == 108) {
            this.hitBounds[0] = this.x_pos + (this.params[2] << 8);
            this.hitBounds[1] = this.y_pos + (this.params[3] << 8);
            // The offset and size are added before the shift. With params[2] = 4 and params[4] =
            // 10, the right edge is x_pos + (14 << 8) = x_pos + 3584.
            this.hitBounds[2] = this.x_pos + (this.params[2] + this.params[4] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[3] + this.params[5] << 8);
            this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
            // bodyBounds starts at the actor's position, with params[0..1] as its size.
            this.bodyBounds[0] = this.x_pos;
            this.bodyBounds[1] = this.y_pos;
            this.bodyBounds[2] = this.x_pos + (this.params[0] << 8);
            this.bodyBounds[3] = this.y_pos + (this.params[1] << 8);
            return;
        }
        if (this.kind == 103) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[2] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[3] << 8);
            return;
        }
        if (this.kind == 9) {
            this.hitBounds[0] = this.x_pos + (this.params[8] << 8);
            this.hitBounds[1] = this.y_pos + (this.params[9] << 8);
            this.hitBounds[2] = this.hitBounds[0] + (this.params[1] << 8);
            this.hitBounds[3] = this.hitBounds[1] + (this.params[2] << 8);
            return;
        }
        if (this.kind == 34) {
            this.hitBounds[0] = this.x_pos + (this.params[1] << 8);
            this.hitBounds[1] = this.y_pos + (this.params[2] << 8);
            this.hitBounds[2] = this.hitBounds[0] + (this.params[3] << 8);
            this.hitBounds[3] = this.hitBounds[1] + (this.params[4] << 8);
            return;
        }
        if (this.kind == 10) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[1] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[2] << 8);
            return;
        }
        if (this.kind == 2) {
            // params[0] selects the subtype. Subtypes 13 and 7 get a 20-pixel square centred on
            // the actor (2560 = 10 << 8), in hitBounds or weaponBounds respectively. This happens
            // on every call, whatever rectType is.
            if (this.params[0] == 13) {
                this.hitBounds[0] = this.x_pos - 2560;
                this.hitBounds[1] = this.y_pos - 2560;
                this.hitBounds[2] = this.x_pos + 2560;
                this.hitBounds[3] = this.y_pos + 2560;
            } else if (this.params[0] == 7) {
                this.weaponBounds = GameWorld.ensureRect(this.weaponBounds);
                this.weaponBounds[0] = this.x_pos - 2560;
                this.weaponBounds[1] = this.y_pos - 2560;
                this.weaponBounds[2] = this.x_pos + 2560;
                this.weaponBounds[3] = this.y_pos + 2560;
            }
            if (this.params[0] != 3 && this.params[0] != 4 && this.params[0] != 5) {
                if (this.params[0] == 29 && rectType == 0) {
                    this.weaponBounds = GameWorld.ensureRect(this.weaponBounds);
                    int n = 0;
                    int n3 = 0;
                    TileMap sprite;
                    if (this.effectAnimation != null && (sprite = this.effectAnimation.getSprite()) != null) {
                        int anim = this.effectAnimation.getAnim();
                        int frame = this.effectAnimation.getFrame();
                        sprite.getFrameRect(anim, frame, 0, this.weaponBounds, 0);
                        n = sprite.getFrameOffsetX(anim, frame);
                        n3 = sprite.getFrameOffsetY(anim, frame);
                    }
                    // getFrameRect leaves a pixel x, y, width and height in the array. x and y are
                    // moved by the frame offset, then everything is converted to corners around
                    // the actor. Without an effect sprite, both offsets stay 0 and the conversion
                    // runs on whatever the array already holds.
                    this.weaponBounds[0] = (n + this.weaponBounds[0] << 8) + this.x_pos;
                    this.weaponBounds[1] = (n3 + this.weaponBounds[1] << 8) + this.y_pos;
                    this.weaponBounds[2] = this.weaponBounds[0] + (this.weaponBounds[2] << 8);
                    this.weaponBounds[3] = this.weaponBounds[1] + (this.weaponBounds[3] << 8);
                }
            } else if (this.effectAnimation != null) {
                int anim = this.effectAnimation.getAnim();
                int frame = this.effectAnimation.getFrame();
                getFrameBounds(this.effectAnimation.getSprite(), this.hitBounds, anim, frame, this.x_pos, this.y_pos, this.actorFlags & 1);
            }
            return;
        }
        if (this.kind == 106) {
            this.hitBounds[0] = this.x_pos - 5120;
            // 5120 = 20 << 8 and 61440 = 240 << 8, giving a box 40 pixels wide and 480 tall
            // centred on the actor.
            this.hitBounds[1] = this.y_pos - 61440;
            this.hitBounds[2] = this.x_pos + 5120;
            this.hitBounds[3] = this.y_pos + 61440;
            return;
        }
        if (this.kind == 107) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[1] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[2] << 8);
            return;
        }
        if (this.kind == 26) {
            this.hitBounds[0] = this.x_pos + (this.params[2] << 8);
            this.hitBounds[1] = this.y_pos + (this.params[3] << 8);
            this.hitBounds[2] = this.hitBounds[0] + (this.params[4] << 8);
            this.hitBounds[3] = this.hitBounds[1] + (this.params[5] << 8);
            return;
        }
        if (this.kind == 109) {
            this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
            this.bodyBounds[0] = this.x_pos + (this.params[1] << 8);
            this.bodyBounds[1] = this.y_pos + (this.params[2] << 8);
            this.bodyBounds[2] = this.bodyBounds[0] + (this.params[3] << 8);
            this.bodyBounds[3] = this.bodyBounds[1] + (this.params[4] << 8);
            // hitBounds copies bodyBounds, so both rects describe the same box.
            this.hitBounds[0] = this.bodyBounds[0];
            this.hitBounds[1] = this.bodyBounds[1];
            this.hitBounds[2] = this.bodyBounds[2];
            this.hitBounds[3] = this.bodyBounds[3];
            return;
        }
        if (this.kind == 110 || this.kind == 112) {
            this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
            this.bodyBounds[0] = this.x_pos;
            this.bodyBounds[1] = this.y_pos;
            this.bodyBounds[2] = this.x_pos + (this.params[0] << 8);
            this.bodyBounds[3] = this.y_pos + (this.params[1] << 8);
            this.hitBounds[0] = this.bodyBounds[0];
            this.hitBounds[1] = this.bodyBounds[1];
            this.hitBounds[2] = this.bodyBounds[2];
            this.hitBounds[3] = this.bodyBounds[3];
            return;
        }
        if (this.kind == 113) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[0] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[1] << 8);
            return;
        }
        if (this.kind == 114) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[0] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[1] << 8);
            return;
        }
        if (this.kind == 35) {
            this.hitBounds[0] = this.x_pos;
            this.hitBounds[1] = this.y_pos;
            this.hitBounds[2] = this.x_pos + (this.params[0] << 8);
            this.hitBounds[3] = this.y_pos + (this.params[1] << 8);
            return;
        }
        if (this.kind != 36) {
            // Kinds 33, 42, 43 and 21 respond only to rect type 3. For any other type their rects
            // are left untouched.
            if (this.kind == 33) {
                if (rectType == 3) {
                    this.hitBounds[0] = this.x_pos;
                    this.hitBounds[1] = this.y_pos;
                    this.hitBounds[2] = this.x_pos + (this.params[3] << 8);
                    this.hitBounds[3] = this.y_pos + (this.params[4] << 8);
                }
                return;
            }
            if (this.kind == 40) {
                if (rectType == 3) {
                    TileMap sprite = this.animation.getSprite();
                    // This uses frame 0 of the current animation, not the playing frame, so the
                    // box does not change as the animation advances. animation and its sprite must
                    // be non-null here.
                    int frameId = sprite.getAnimFrame(this.animation.getAnim(), 0);
                    int x = sprite.getFrameX(frameId);
                    int y1 = sprite.getFrameY(frameId);
                    int n = sprite.getFrameWidth(frameId) + x;
                    int n2 = sprite.getFrameHeight(frameId) + y1;
                    this.hitBounds[0] = (x << 8) + this.x_pos;
                    this.hitBounds[1] = (y1 << 8) + this.y_pos;
                    this.hitBounds[2] = this.x_pos + (n << 8);
                    this.hitBounds[3] = (n2 << 8) + this.y_pos;
                } else if (rectType == 0) {
                    this.weaponBounds = GameWorld.ensureRect(this.weaponBounds);
                    this.weaponBounds[0] = this.x_pos + (this.params[2] << 8);
                    this.weaponBounds[1] = this.y_pos + (this.params[3] << 8);
                    this.weaponBounds[2] = this.x_pos + (this.params[2] << 8) + (this.params[4] << 8);
                    this.weaponBounds[3] = this.y_pos + (this.params[3] << 8) + (this.params[5] << 8);
                } else if (rectType == 1) {
                    this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
                    this.bodyBounds[0] = this.x_pos + (this.params[6] << 8);
                    this.bodyBounds[1] = this.y_pos + (this.params[7] << 8);
                    this.bodyBounds[2] = this.x_pos + (this.params[6] << 8) + (this.params[8] << 8);
                    this.bodyBounds[3] = this.y_pos + (this.params[7] << 8) + (this.params[9] << 8);
                }
                return;
            }
            if (this.kind == 42) {
                if (rectType == 3) {
                    this.hitBounds[0] = this.x_pos + (this.params[2] << 8);
                    this.hitBounds[1] = this.y_pos + (this.params[3] << 8);
                    this.hitBounds[2] = this.hitBounds[0] + (this.params[4] << 8);
                    this.hitBounds[3] = this.hitBounds[1] + (this.params[5] << 8);
                }
                return;
            }
            if (this.kind == 43) {
                if (rectType == 3) {
                    this.hitBounds[0] = this.x_pos - 5;
                    this.hitBounds[1] = this.y_pos - 5;
                    this.hitBounds[2] = this.x_pos + 5;
                    this.hitBounds[3] = this.y_pos + 5;
                }
                return;
            }
            if (this.kind == 21 && rectType == 3) {
                this.hitBounds[0] = this.x_pos - 2560;
                this.hitBounds[1] = this.y_pos - 2560;
                this.hitBounds[2] = this.x_pos + 2560;
                this.hitBounds[3] = this.y_pos + 2560;
            }
            return;
        }
        // Kind 36 takes hitBounds from the current animation frame and bodyBounds from
        // params[3..6]. animation must be non-null on this path.
        if (rectType == 3) {
            updateAnimation();
            int n = getSpriteAnim();
            int n7 = getSpriteFrame();
            getFrameBounds(this.animation.getSprite(), this.hitBounds, n, n7, this.x_pos, this.y_pos, this.actorFlags & 1);
        }
        if (rectType == 1) {
            this.bodyBounds = GameWorld.ensureRect(this.bodyBounds);
            this.bodyBounds[0] = this.x_pos + (this.params[3] << 8);
            this.bodyBounds[1] = this.y_pos + (this.params[4] << 8);
            this.bodyBounds[2] = this.bodyBounds[0] + (this.params[5] << 8);
            this.bodyBounds[3] = this.bodyBounds[1] + (this.params[6] << 8);
        }
    }

}
