/*
 * Holds one game object's state: position and velocity in 8.8 fixed point, a state number, a bit
 * set of flags and a params array whose meaning depends on type. It also provides the operations
 * that World and the update code call on the object. updateRect builds the attack, activation,
 * area-of-interest and bounding rectangles, either from the current sprite frame or, for listed
 * types, from params. isRectOnScreen, takeDamage and checkDetection read those rectangles.
 * Movement takes two steps: callers put an acceleration in targetX/targetY, and applyVelocity then
 * applies it and clears it.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
    /**
     * Static, so one countdown is shared by every unit; activate sets it for two specific
     * type/param combinations.
     */
    public static int damageTimer;
    /**
     * Static count shared by all units; activate uses it so only the first linked type-20 unit
     * counts up, and later ones get sub-state 9 instead.
     */
    public static int activeCount;
    int state;
    /**
     * setState stores the state being left here, just before it writes the new one.
     */
    int nextState;
    int type;
    int posX;
    int posY;
    int altitude_level;
    int velX;
    int velY;
    int targetX; // Acceleration applied on the next velocity update
    int targetY;
    int drawX;
    int drawY;
    private int z;
    /**
     * Bit set read through hasFlag/setFlag: bit 1 is the flip passed to the sprite, 0x20 marks
     * inactive, 0x10000 marks for removal, and 512/1024/16384/32768 drive handleKey.
     */
    int flags;
    /**
     * Per-type data read by fixed index; the same index means different things for different
     * types.
     */
    int[] params;
    /**
     * Counted down by decreaseCooldown and clamped at zero.
     */
    int cooldown;
    int[] activationRect;
    int[] attackRect;
    int[] aoiRect;
    private int drawMode;
    /**
     * handleKey sets this to 70 or 20 when a mode change is confirmed.
     */
    int frameTick;
    int self_id;
    Sprite mainSprite;
    Sprite subSprite;
    Effect effect;
    Effect2 effect2;
    /**
     * Removing this unit also removes the linked unit, through markForRemoval.
     */
    Unit linkedUnit;
    Unit parentUnit;
    /**
     * Stored as {minX, minY, maxX, maxY}; updateRect always writes entry 2 as entry 0 plus the
     * width, and entry 3 as entry 1 plus the height.
     */
    int[] boundingBox = new int[4];

    // Rect types: 0 attack, 1 activation, 2 area of interest, 3 bounding box (8.8 fixed point)
    final void updateRect(int rectType) {
        // The listed types skip the sprite path even when they have a sprite, and fall through to
        // the parameter-driven else-if chain below; that chain ignores rectType for most types.
        if (mainSprite != null && mainSprite.getAction() != null && type != 26 && type != 9 && type != 10 && type != 109 && type != 110 && type != 112
                && type != 113 && type != 114 && type != 35 && type != 16 && type != 36 && type != 33 && type != 34 && type != 40
                && type != 42 && type != 43) {
            // The sprite is refreshed before anim and frame are read, so the rectangle matches the
            // frame that will be drawn.
            refreshSprite();
            int anim = getAnim();
            int frame = getFrame();
            int frameCount = getFrameCount();
            // The target array is prepared before the frame check, so an out-of-range frame leaves
            // it as ensureRect or clearRect left it, not with stale corners.
            switch (rectType) {
                case 0:
                    attackRect = World.ensureRect(attackRect);
                    break;
                case 1:
                    activationRect = World.ensureRect(activationRect);
                    break;
                case 2:
                    aoiRect = World.ensureRect(aoiRect);
                    break;
                case 3:
                    World.clearRect(boundingBox);
                    break;
                default:
                    GLLib.debugError("Unknow Rect Type!!!!!");
                    return;
            }
            if (anim >= 0 && frame >= 0 && frame <= frameCount - 1) {
                switch (rectType) {
                    case 0:
                        if (type == 11) {
                            // Type 11 uses a fixed box centred on the position instead of sprite
                            // data: 10496 on each side in x and 7936 in y.
                            attackRect[0] = posX - 10496;
                            attackRect[1] = posY - 7936;
                            attackRect[2] = posX + 10496;
                            attackRect[3] = posY + 7936;
                            break;
                        }
                        computeRect(mainSprite, anim, frame, 0, attackRect, flags & 7);
                        break;
                    case 1:
                        if (type == 3) {
                            // Offset from params[2],[3] and size from params[4],[5], each shifted
                            // into 8.8; for example, params[4]=20 gives a width of 5120.
                            activationRect[0] = posX + (params[2] << 8);
                            activationRect[1] = posY + (params[3] << 8);
                            activationRect[2] = activationRect[0] + (params[4] << 8);
                            activationRect[3] = activationRect[1] + (params[5] << 8);
                            break;
                        }
                        computeRect(mainSprite, anim, frame, 1, activationRect, flags & 7);
                        break;
                    case 2:
                        computeRect(mainSprite, anim, frame, 2, aoiRect, flags & 7);
                        break;
                    case 3:
                        // Type 24 takes the sprite box and then stretches it by params[9] along
                        // its axis, widening it by 10240 on the cross axis.
                        if (type == 24) {
                            computeBoundingBox(mainSprite.getAction(), boundingBox, anim, frame, posX, posY, flags & 1);
                            if (isVertical()) {
                                boundingBox[3] += params[9] << 8;
                                boundingBox[0] -= 10240;
                                boundingBox[2] += 10240;
                                break;
                            }
                            if (isHorizontal()) {
                                // When horizontal, the extension goes toward max x unless flip bit
                                // 1 is set, in which case it grows toward min x.
                                if (!hasFlag(1)) {
                                    boundingBox[2] += params[9] << 8;
                                } else {
                                    boundingBox[0] -= params[9] << 8;
                                }
                                boundingBox[1] -= 10240;
                                boundingBox[3] += 10240;
                            }
                            break;
                        }
                        computeBoundingBox(mainSprite.getAction(), boundingBox, anim, frame, posX, posY, flags & 1);
                        break;
                    default:
                        break;
                }
            }
        } else if (type == 100) {
            // Only this branch passes boundingBox through ensureRect; the others write into the
            // array allocated at declaration.
            boundingBox = World.ensureRect(boundingBox);
            boundingBox[0] = posX;
            boundingBox[1] = posY;
            boundingBox[2] = posX + (params[1] << 8);
            boundingBox[3] = posY + (params[2] << 8);
        } else if (type == 104) {
            boundingBox[0] = posX;
            boundingBox[1] = posY;
            boundingBox[2] = posX + (params[0] << 8);
            boundingBox[3] = posY + (params[1] << 8);
            // With params[2]==2, small 9216-square attack and activation zones sit in opposite
            // corners of the box; params[3]==1 uses the minX/maxY and maxX/minY corners, and any
            // other value uses the minX/minY and maxX/maxY corners.
            if (type == 104 && params[2] == 2) {
                attackRect = World.ensureRect(attackRect);
                activationRect = World.ensureRect(activationRect);
                if (params[3] == 1) {
                    attackRect[0] = boundingBox[0];
                    attackRect[1] = boundingBox[3] - 9216;
                    attackRect[2] = boundingBox[0] + 9216;
                    attackRect[3] = boundingBox[3];
                    activationRect[0] = boundingBox[2] - 9216;
                    activationRect[1] = boundingBox[1];
                    activationRect[2] = boundingBox[2];
                    activationRect[3] = boundingBox[1] + 9216;
                } else {
                    attackRect[0] = boundingBox[0];
                    attackRect[1] = boundingBox[1];
                    attackRect[2] = boundingBox[0] + 9216;
                    attackRect[3] = boundingBox[1] + 9216;
                    activationRect[0] = boundingBox[2] - 9216;
                    activationRect[1] = boundingBox[3] - 9216;
                    activationRect[2] = boundingBox[2];
                    activationRect[3] = boundingBox[3];
                }
            }
        } else if (type == 108) {
            boundingBox[0] = posX + (params[2] << 8);
            boundingBox[1] = posY + (params[3] << 8);
            // Addition binds tighter than shift, so this is (params[2]+params[4])<<8: params[2]=4
            // and params[4]=10 give posX+3584.
            boundingBox[2] = posX + (params[2] + params[4] << 8);
            boundingBox[3] = posY + (params[3] + params[5] << 8);
            activationRect = World.ensureRect(activationRect);
            activationRect[0] = posX;
            activationRect[1] = posY;
            activationRect[2] = posX + (params[0] << 8);
            activationRect[3] = posY + (params[1] << 8);
        } else if (type == 103) {
            boundingBox[0] = posX;
            boundingBox[1] = posY;
            boundingBox[2] = posX + (params[2] << 8);
            boundingBox[3] = posY + (params[3] << 8);
        } else if (type == 9) {
            boundingBox[0] = posX + (params[8] << 8);
            boundingBox[1] = posY + (params[9] << 8);
            boundingBox[2] = boundingBox[0] + (params[1] << 8);
            boundingBox[3] = boundingBox[1] + (params[2] << 8);
        } else if (type == 34) {
            boundingBox[0] = posX + (params[1] << 8);
            boundingBox[1] = posY + (params[2] << 8);
            boundingBox[2] = boundingBox[0] + (params[3] << 8);
            boundingBox[3] = boundingBox[1] + (params[4] << 8);
        } else if (type == 10) {
            boundingBox[0] = posX;
            boundingBox[1] = posY;
            boundingBox[2] = posX + (params[1] << 8);
            boundingBox[3] = posY + (params[2] << 8);
        } else if (type == 2) {
            // For type 2, params[0] selects the shape: 13 gives a bounding box of ±2560, 7 gives
            // an attack box of ±2560, and 3, 4 or 5 use the sub-sprite frame. 29 with rectType 0
            // derives the attack box from the sub-sprite.
            if (params[0] == 13) {
                boundingBox[0] = posX - 2560;
                boundingBox[1] = posY - 2560;
                boundingBox[2] = posX + 2560;
                boundingBox[3] = posY + 2560;
            } else if (params[0] == 7) {
                attackRect = World.ensureRect(attackRect);
                attackRect[0] = posX - 2560;
                attackRect[1] = posY - 2560;
                attackRect[2] = posX + 2560;
                attackRect[3] = posY + 2560;
            }
            // Any params[0] other than 3, 4, 5 or 29 leaves the rectangles as set above, or
            // untouched.
            if (params[0] != 3 && params[0] != 4 && params[0] != 5) {
                if (params[0] == 29 && rectType == 0) {
                    attackRect = World.ensureRect(attackRect);
                    int offsetX = 0;
                    Action action;
                    int offsetY;
                    if (subSprite != null && (action = subSprite.getAction()) != null) {
                        int anim = subSprite.getAnim();
                        int frame = subSprite.getFrame();
                        // The frame rect is written straight into attackRect, and the lines below
                        // read entries 2 and 3 back as width and height to turn them into 8.8
                        // corners.
                        action.getFrameRect(anim, frame, 0, attackRect, 0);
                        offsetX = action.getFrameOffsetX(anim, frame);
                        offsetY = action.getFrameOffsetY(anim, frame);
                    } else {
                        offsetY = 0;
                    }
                    // This is ((offsetX + x) << 8) + posX: frame offset x=3 and rect x=5 give
                    // posX+2048.
                    attackRect[0] = (offsetX + attackRect[0] << 8) + posX;
                    attackRect[1] = (offsetY + attackRect[1] << 8) + posY;
                    attackRect[2] = attackRect[0] + (attackRect[2] << 8);
                    attackRect[3] = attackRect[1] + (attackRect[3] << 8);
                }
            } else if (subSprite != null) {
                int anim = subSprite.getAnim();
                int frame = subSprite.getFrame();
                // Flip bit 1 is passed so the box mirrors with the sprite.
                computeBoundingBox(subSprite.getAction(), boundingBox, anim, frame, posX, posY, flags & 1);
            }
        } else if (type == 106) {
            boundingBox[0] = posX - 5120;
            boundingBox[1] = posY - 61440;
            boundingBox[2] = posX + 5120;
            boundingBox[3] = posY + 61440;
        } else if (type == 107) {
            boundingBox[0] = posX;
            boundingBox[1] = posY;
            boundingBox[2] = posX + (params[1] << 8);
            boundingBox[3] = posY + (params[2] << 8);
        } else if (type == 26) {
            boundingBox[0] = posX + (params[2] << 8);
            boundingBox[1] = posY + (params[3] << 8);
            boundingBox[2] = boundingBox[0] + (params[4] << 8);
            boundingBox[3] = boundingBox[1] + (params[5] << 8);
        } else if (type == 109) {
            activationRect = World.ensureRect(activationRect);
            activationRect[0] = posX + (params[1] << 8);
            activationRect[1] = posY + (params[2] << 8);
            activationRect[2] = activationRect[0] + (params[3] << 8);
            activationRect[3] = activationRect[1] + (params[4] << 8);
            // Type 109 uses one rectangle for both activation and collision, so the bounding box
            // is copied from activationRect after it is built.
            boundingBox[0] = activationRect[0];
            boundingBox[1] = activationRect[1];
            boundingBox[2] = activationRect[2];
            boundingBox[3] = activationRect[3];
        } else if (type != 110 && type != 112) {
            if (type == 113) {
                boundingBox[0] = posX;
                boundingBox[1] = posY;
                boundingBox[2] = posX + (params[0] << 8);
                boundingBox[3] = posY + (params[1] << 8);
            } else if (type == 114) {
                boundingBox[0] = posX;
                boundingBox[1] = posY;
                boundingBox[2] = posX + (params[0] << 8);
                boundingBox[3] = posY + (params[1] << 8);
            } else if (type == 35) {
                boundingBox[0] = posX;
                boundingBox[1] = posY;
                boundingBox[2] = posX + (params[0] << 8);
                boundingBox[3] = posY + (params[1] << 8);
            } else if (type == 36) {
                // Type 36 needs a sprite here: unlike the first branch, this path calls
                // mainSprite.getAction() without a null check.
                if (rectType == 3) {
                    refreshSprite();
                    int anim = getAnim();
                    int frame = getFrame();
                    computeBoundingBox(mainSprite.getAction(), boundingBox, anim, frame, posX, posY, flags & 1);
                }
                if (rectType == 1) {
                    activationRect = World.ensureRect(activationRect);
                    activationRect[0] = posX + (params[3] << 8);
                    activationRect[1] = posY + (params[4] << 8);
                    activationRect[2] = activationRect[0] + (params[5] << 8);
                    activationRect[3] = activationRect[1] + (params[6] << 8);
                }
            } else if (type == 33) {
                if (rectType == 3) {
                    boundingBox[0] = posX;
                    boundingBox[1] = posY;
                    boundingBox[2] = posX + (params[3] << 8);
                    boundingBox[3] = posY + (params[4] << 8);
                }
            } else if (type == 40) {
                if (rectType == 3) {
                    // The box comes from the first module of frame 0 of the current animation,
                    // converted to 8.8 and placed at the position.
                    Action action = mainSprite.getAction();
                    int module = action.getFrameModule(mainSprite.getAnim(), 0);
                    int x = action.getModuleX(module);
                    int y1 = action.getModuleY(module);
                    int x2 = action.getModuleWidth(module) + x;
                    int y2 = action.getModuleHeight(module) + y1;
                    boundingBox[0] = (x << 8) + posX;
                    boundingBox[1] = (y1 << 8) + posY;
                    boundingBox[2] = posX + (x2 << 8);
                    boundingBox[3] = (y2 << 8) + posY;
                } else if (rectType == 0) {
                    attackRect = World.ensureRect(attackRect);
                    attackRect[0] = posX + (params[2] << 8);
                    attackRect[1] = posY + (params[3] << 8);
                    attackRect[2] = posX + (params[2] << 8) + (params[4] << 8);
                    attackRect[3] = posY + (params[3] << 8) + (params[5] << 8);
                } else if (rectType == 1) {
                    activationRect = World.ensureRect(activationRect);
                    activationRect[0] = posX + (params[6] << 8);
                    activationRect[1] = posY + (params[7] << 8);
                    activationRect[2] = posX + (params[6] << 8) + (params[8] << 8);
                    activationRect[3] = posY + (params[7] << 8) + (params[9] << 8);
                }
            } else if (type == 42) {
                if (rectType == 3) {
                    boundingBox[0] = posX + (params[2] << 8);
                    boundingBox[1] = posY + (params[3] << 8);
                    boundingBox[2] = boundingBox[0] + (params[4] << 8);
                    boundingBox[3] = boundingBox[1] + (params[5] << 8);
                }
            } else if (type == 43) {
                if (rectType == 3) {
                    boundingBox[0] = posX - 5;
                    boundingBox[1] = posY - 5;
                    boundingBox[2] = posX + 5;
                    boundingBox[3] = posY + 5;
                }
            } else if (type == 21 && rectType == 3) {
                boundingBox[0] = posX - 2560;
                boundingBox[1] = posY - 2560;
                boundingBox[2] = posX + 2560;
                boundingBox[3] = posY + 2560;
            }
        } else {
            // Types 110 and 112 land here: activation and bounding rectangles both span params[0]
            // by params[1] from the position.
            activationRect = World.ensureRect(activationRect);
            activationRect[0] = posX;
            activationRect[1] = posY;
            activationRect[2] = posX + (params[0] << 8);
            activationRect[3] = posY + (params[1] << 8);
            boundingBox[0] = activationRect[0];
            boundingBox[1] = activationRect[1];
            boundingBox[2] = activationRect[2];
            boundingBox[3] = activationRect[3];
        }
    }

    /**
     * rectType 2 is not handled and gives false. An empty attack or activation rectangle also
     * gives false, while the bounding box is always tested.
     */
    final boolean isRectOnScreen(int rectType) {
        switch (rectType) {
            case 0:
                updateRect(0);
                if (!World.isRectEmpty(attackRect)) {
                    return World.rectsIntersect(attackRect, World.screenRect);
                }
                break;
            case 1:
                updateRect(1);
                if (!World.isRectEmpty(activationRect)) {
                    return World.rectsIntersect(activationRect, World.screenRect);
                }
                break;
            case 3:
                updateRect(3);
                return World.rectsIntersect(boundingBox, World.screenRect);
            default:
                break;
        }
        return false;
    }

    // Accelerates against the current velocity; true once both axes are within the given speed
    public final boolean isWithinSpeed(int n) {
        prepareMove();
        if (velX != 0) {
            targetX = velX < 0 ? n : -n;
        }
        boolean bl = GLLib.abs(velX) <= GLLib.abs(n);
        if (velY != 0) {
            targetY = velY < 0 ? n : -n;
        }
        boolean bl2 = GLLib.abs(velY) <= GLLib.abs(n);
        return bl && bl2;
    }

    /**
     * Writes frameTick directly; handleKey also writes it when a mode change is confirmed.
     */
    final void setTimer(int timer) {
        frameTick = timer;
    }

    /**
     * Key handling runs as a small state machine on flags 16384 and 32768 and mode bit 512. The
     * return value is true for keys taken in the current mode.
     */
    final boolean handleKey(int n2) {
        boolean bl;
        // Key 16 starts a pending mode switch, allowed only in normal or 512 mode.
        if (n2 == 16 && (isNormal() || hasFlag(512))) {
            setFlag(16384);
            frameTick = 70;
            bl = true;
        } else if (!hasFlag(32768) && n2 == 13 && (isNormal() || hasFlag(512))) {
            setFlag(32768);
            bl = true;
        } else if (hasFlag(16384) && (n2 == 12 || n2 == 1)) {
            if (n2 == 12) {
                setFlag(512);
                frameTick = 70;
            } else if (n2 == 1) {
                clearFlag(512);
                frameTick = 20;
            }
            clearFlag(16384);
            bl = true;
        } else if (hasFlag(32768) && (n2 == 12 || n2 == 1)) {
            // With 32768 set, the key must match the current mode (12 with 512, 1 without) to
            // clear the flag; a mismatched key returns false and leaves it set.
            if (hasFlag(512) && n2 == 1) {
                bl = false;
            } else if (!hasFlag(512) && n2 == 12) {
                bl = false;
            } else {
                clearFlag(32768);
                bl = true;
            }
        } else {
            // With no pending flag involved, the accepted key set depends only on bit 512.
            bl = hasFlag(512) ? n2 == 12 || n2 == 13 || n2 == 18 || n2 == 19 || n2 == 20 || n2 == 21
                    : n2 == 1 || n2 == 15 || n2 == 4 || n2 == 5 || n2 == 6 || n2 == 7 || n2 == 13 || n2 == 15;
        }
        return bl;
    }

    public final void setState(int n) {
        // The side effects run before state changes, so the checks in this switch still see the
        // old state.
        switch (n) {
            case 2:
                World.playSound(16);
                if (hasTrigger(3)) {
                    World.pendingEvent = -1;
                    World.processPendingEvent();
                }
                // A params[2] of -1 means no limit: params[1] becomes Integer.MAX_VALUE rather
                // than a count.
                if (params[2] == -1) {
                    params[1] = Integer.MAX_VALUE;
                } else {
                    params[1] = params[2];
                }
                // A positive params[6] selects effect data, creates a fresh Effect2 and starts it,
                // replacing any previous one.
                if (params[6] > 0) {
                    effect2 = new Effect2();
                    effect2.setData(Effect2.getData(params[6]));
                    effect2.start();
                    updateEffect();
                }
                break;
            case 3:
                params[3] = params[4];
                break;
            default:
                break;
        }
        nextState = state;
        state = n;
    }

    public final void takeDamage(int x, int y, int amount, int damageType, int effectMode) {
        // Damage is applied only in state 0 to a non-immune unit. Type 8 needs a breakable unit
        // and type 17 a burnable one.
        if (state == 0 && !isImmune(this) && (damageType != 8 || isBreakable()) && (damageType != 17 || isBurnable())) {
            GLLib.onHit(x, y);
            // No lower clamp is applied; a hit of 30 on 20 leaves -10, which still takes the kill
            // branch below.
            params[6] -= amount;
            if (damageType == 1) {
                playReaction(3);
            } else if (effectMode >= 0 && damageType != 17 && damageType != 8) {
                updateRect(0);
                if (!World.isRectEmpty(attackRect)) {
                    World.spawnEffect(World.midpoint(attackRect[0], attackRect[2]), World.midpoint(attackRect[1], attackRect[3]), 22, 0);
                }
            }
            if (params[0] == 6) {
                playReaction(0);
            }
            World.onUnitDamaged(this);
            // onUnitDamaged runs before the kill check, so it also sees the hit that kills.
            if (params[6] <= 0) {
                World.playSound(34);
                World.onUnitKilled(this);
            }
        }
    }

    /**
     * Returns -1 when there is no sprite or action, which updateRect treats as no valid frame.
     */
    final int getAnim() {
        return mainSprite != null && mainSprite.getAction() != null ? mainSprite.getAnim() : -1;
    }

    final int getFrame() {
        return mainSprite != null && mainSprite.getAction() != null ? mainSprite.getFrame() : -1;
    }

    final int getFrameCount() {
        // Zero when there is no sprite or action, so frame loops run no iterations.
        return mainSprite != null && mainSprite.getAction() != null ? mainSprite.getFrameCount() : 0;
    }

    final boolean isAnimationDone() {
        // Unlike the getters above, this has no null check and needs mainSprite set.
        return mainSprite.isAnimationDone();
    }

    public final void draw() {
        if (mainSprite != null) {
            mainSprite.setDrawMode(drawMode);
            // Drawing uses the screen position from drawX/drawY rather than posX/posY, raised by
            // z.
            mainSprite.setPosition(drawX, drawY - z);
            mainSprite.render();
        }
    }

    // One of eight directions from the velocity signs, -1 when not moving
    final int getDirection() {
        // Directions are numbered clockwise: 0 for velY<0 with no x motion, 1 for +x -y, 2 for +x
        // only, up to 7 for -x -y. For example, velX=3 and velY=-2 give 1.
        return velX > 0 ? velY > 0 ? 3 : velY < 0 ? 1 : 2
                : velX < 0 ? velY > 0 ? 5 : velY < 0 ? 7 : 6 : velY > 0 ? 4 : velY < 0 ? 0 : -1;
    }

    final boolean hasEffect2() {
        return effect2 != null;
    }

    public final boolean isMarked() {
        return hasFlag(536870912);
    }

    public final void stopX() {
        velX = 0;
        targetX = 0;
    }

    public final void stopY() {
        velY = 0;
        targetY = 0;
    }

    public final void stop() {
        velX = 0;
        velY = 0;
        targetX = 0;
        targetY = 0;
    }

    final boolean isAirborne() {
        return altitude_level < 0;
    }

    final void applyVelocity() {
        // In slow motion both the acceleration and the step are divided by the factor. Integer
        // division drops parts smaller than the factor: with factor 4, a targetX of 3 adds
        // nothing.
        if (World.slowMotion) {
            velX += targetX / World.slowMotionFactor;
            velY += targetY / World.slowMotionFactor;
            posX += velX / World.slowMotionFactor;
            posY += velY / World.slowMotionFactor;
        } else {
            velX += targetX;
            velY += targetY;
            posX += velX;
            posY += velY;
        }
        // Targets are cleared so an acceleration is applied only once; callers must set it again
        // each frame.
        targetX = 0;
        targetY = 0;
    }

    final void markForRemoval() {
        // Removal is deferred: the flag and World.needsCleanup mark the unit, and it is taken out
        // of World's lists elsewhere.
        flags |= 0x10000;
        World.needsCleanup = true;
        if (World.selectedUnit != null && World.selectedUnit == this) {
            World.selectedUnit = null;
            World.clearRect(World.selectedRect);
        }
        if (World.focusedUnit != null && World.focusedUnit == this) {
            Camera.releaseTarget();
        }
        if (type == 104 && params[2] == 7) {
            World.player.carriedObject = null;
        }
        if (type == 11) {
            // Remove every other piece of the same group
            int groupId = self_id;
            for (int i1 = 0; i1 < World.allUnitCount; i1++) {
                Unit unit = World.allUnits[i1];
                // Group members are matched by their params[5] or by self_id, so this unit matches
                // too. Members are only flagged, so their own selection, camera and link cleanup
                // does not run.
                if (unit != null && unit.type == 11 && (unit.params[5] == groupId || unit.self_id == groupId)) {
                    unit.flags |= 0x10000;
                }
            }
        }
        if (linkedUnit != null) {
            // The link is cleared after the cascade, so this unit no longer refers to a removed
            // unit.
            linkedUnit.markForRemoval();
            linkedUnit = null;
        }
    }

    final void release() {
        if (World.focusedUnit != null && World.focusedUnit == this) {
            Camera.releaseTarget();
        }
        if (World.selectedUnit != null && World.selectedUnit == this) {
            World.selectedUnit = null;
            World.clearRect(World.selectedRect);
        }
        // Sprites and effect2 are only dropped, while the Effect is freed explicitly before its
        // reference is cleared.
        mainSprite = null;
        subSprite = null;
        effect2 = null;
        if (effect != null) {
            effect.free();
            effect = null;
        }
    }

    final boolean isActive() {
        return !hasFlag(32);
    }

    final boolean isWaiting() {
        return hasFlag(16);
    }

    final void activate() {
        // Does nothing unless the inactive bit 0x20 is set, so repeated calls have no effect.
        if (!isActive()) {
            clearFlag(32);
            clearFlag(16);
            clearFlag(64);
            if (type == 20 && isLinkedType()) {
                if (activeCount != 0) {
                    setSubState(9);
                } else {
                    activeCount++;
                }
            }
            if (type == 101) {
                setFlag(4);
            }
            if (type == 100 && params[0] == 6) {
                setFlag(4);
                if (damageTimer <= 0) {
                    damageTimer = 90000;
                }
            } else if (type == 104 && params[2] == 27) {
                setFlag(8);
                setFlag(4);
                // Overwrites the shared timer; params[9]=30 gives 30000. The type-100 case above
                // only sets it when it is not already positive.
                damageTimer = params[9] * 1000;
            }
        }
    }

    final void deactivate() {
        // Type-20 units never get the inactive bit here; only their sub-state and params[5]
        // change, depending on the current state.
        if (type == 20) {
            if (isLinkedType()) {
                // params[6] holds the id of the partner unit; both the partner's params[5] and
                // this unit's params[5] are set to 2 depending on which side is in state 1.
                Unit linked = findUnitById(params[6]);
                if (state == 1) {
                    setSubState(7);
                    if (linked != null) {
                        linked.params[5] = 2;
                    }
                } else if (state == 2 || state == 3) {
                    if (linked != null) {
                        linked.setSubState(7);
                    }
                    params[5] = 2;
                }
            } else if (isTimedType() || isTriggeredType()) {
                params[5] = 3;
                if (state == 11) {
                    setSubState(7);
                } else if (state != 10 && state == 12) {
                    markForRemoval();
                }
            }
        } else {
            // Setting 0x20 makes isActive false, so a later activate runs its setup again.
            flags |= 0x20;
            if (type == 100 && params[0] == 6) {
                flags &= ~4;
            }
            if (World.selectedUnit != null && World.selectedUnit == this) {
                World.selectedUnit = null;
                World.clearRect(World.selectedRect);
            }
            if (World.focusedUnit != null && World.focusedUnit == this) {
                Camera.releaseTarget();
            }
            if (type == 104 && params[2] == 7) {
                World.player.carriedObject = null;
            }
        }
    }

    // Mirrors the flip flag onto the sprite
    final void syncFlags() {
        if (mainSprite != null) {
            // Only bit 1 of transformFlags is touched; any other sprite transform bits are kept.
            if ((flags & 1) != 0) {
                mainSprite.transformFlags |= 1;
            } else if ((flags & 1) == 0) {
                mainSprite.transformFlags &= ~1;
            }
        }
    }

    public final boolean isStunned() {
        return hasFlag(1024);
    }

    public final boolean isCharging() {
        return hasFlag(512);
    }

    public final boolean isNormal() {
        return !hasFlag(1024) && !hasFlag(512);
    }

    // Sum of the frame times of the current animation
    final int getAnimDuration() {
        // Without a sprite or action the frame count is zero, so the loop does not run and 0 is
        // returned.
        int anim = getAnim();
        int frameCount = getFrameCount();
        Action action = getAction();
        int total = 0;
        for (int i1 = 0; i1 < frameCount; i1++) {
            total += action.getFrameTime(anim, i1);
        }
        return total;
    }

    public final void decreaseCooldown() {
        // Clamps at zero, so a cooldown of 0 stays 0 instead of going negative.
        if (--cooldown <= 0) {
            cooldown = 0;
        }
    }

    public final boolean isCooldownOver() {
        return cooldown <= 0;
    }

    public final void faceUnit(Unit unit) {
        if (unit != null) {
            faceTowards(unit.posX, unit.posY);
        }
    }

    public final void checkDetection() {
        // Only state 1 is checked. A trigger moves the unit straight to state 2 by assignment, so
        // none of the side effects in setState run.
        if (state == 1 && params[0] != 28 && params[0] != 7) {
            // The unit's own target area comes from params[8] to params[11]; on a hit, params[15]
            // is not set, unlike the nearby-unit triggers below.
            if (isTargetInArea(params[8], params[9], params[10], params[11], 1)) {
                state = 2;
                params[19] = 0;
            } else {
                for (int i = 0; i < World.nearbyUnitCount; i++) {
                    Unit unit = World.nearbyUnits[i];
                    if (unit.type == 3) {
                        // params[0] of 8, 9 or 16 gives mask 2, params[0] of 0 gives mask 1, and
                        // any other value gives 0, which never matches. For example, params[0]=9
                        // with unit.params[7]=3 gives 2&3=2 and triggers.
                        if (altitude_level <= 7680 && ((params[0] != 8 && params[0] != 9 && params[0] != 16 ? params[0] == 0 ? 1 : 0 : 2)
                                & unit.params[7]) != 0 && unit.state == 0 && World.unitTouchesRect(this, unit.attackRect)) {
                            state = 2;
                            params[19] = 0;
                            params[15] = 14;
                            return;
                        }
                    } else if (unit.type == 108 && !World.player.hasFlag(1024)
                            && (parentUnit == World.player && World.player.vehicle == null || World.player.vehicle != null && !World.player.vehicle.hasFlag(512))
                            && World.unitInRect(this, unit.activationRect) && params[0] != 1) {
                        state = 2;
                        params[19] = 0;
                        params[15] = 14;
                        return;
                    }
                }
            }
        }
    }

    public final boolean isFirstVariant() {
        // These three checks read params[6], comparing it with 0, 1 and 2.
        return params[6] == 0;
    }

    public final boolean isSecondVariant() {
        return params[6] == 1;
    }

    public final boolean isThirdVariant() {
        return params[6] == 2;
    }
}
