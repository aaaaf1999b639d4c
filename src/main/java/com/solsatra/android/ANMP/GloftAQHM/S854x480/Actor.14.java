package com.solsatra.android.ANMP.GloftAQHM.S854x480;

class Actor {
    private static int[] tmpRect;
    private static boolean allowSpawn;
    private static int blockedRectCount;
    private static int lastMatrixRow;
    static Actor focusActor;
    private static int[] iconRect = new int[4];
    private static int[][] tmpRectArr;
    static int enterCount;
    static int hitCount;
    private static int messageValue;
    int state;
    int kind;
    int sx, sy;
    int altitude;
    int vx, vy;
    int screenX, screenY;
    int flags;
    int[] params;
    int[] box;
    int[] rect1;
    int[] xy;
    Animation sprite;
    Actor target;
    public Effect currentAction;
    int[] rect = new int[4];
    private int lastAction = -1;

    private boolean moveTo(int x, int y, int range, int flag) {
        boolean moved;
        if (sx == x && sy == y) {
            moved = true;
        } else {
            int dx = x - sx;
            int dy = y - sy;
            int a = GLLib.C(dx, dy);
            vx = GLLib.X(a) * range >> 8;
            vy = GLLib.W(a) * range >> 8;
            // A kind 104 target with params[2] of 11 adds GLLib.S of its params[7] to vy. An
            // inactive kind 1 actor with params[7] of 0, 1 or 7 then drops any positive vy.
            if (target != null && target.kind == 104 && target.params[2] == 11) {
                vy += GLLib.S(target.params[7]);
                if (kind == 1 && isInactive()
                        && (params[7] == 0 || params[7] == 1 || params[7] == 7) && vy > 0) {
                    vy = 0;
                }
            }
            // flag is the arrival radius checked with world.distance, and tryMove passes 7168.
            // Inside that radius the actor stops and reports arrival without moving. Outside it, a
            // true result from isTileBlocked is what lets a step be taken, both here and in every
            // fallback below.
            if (world.distance(dx, dy) <= flag) {
                vx = 0;
                vy = 0;
                moved = true;
            } else {
                // 检查目标点
                if (isTileBlocked(sx + vx, sy + vy)) {
                    sx += vx;
                    sy += vy;
                    currentAction = null;
                    moved = true;
                } else if (vy != 0 && range <= GLLib.Z(sy - y)
                        && (currentAction == null || currentAction.direction != 0 && currentAction.direction != 1)) {
                    if (vx != 0 && range <= GLLib.Z(sx - x)
                            && (currentAction == null || currentAction.direction != 2 && currentAction.direction != 3)) {
                        // Both vx and vy are nonzero in this block. The order is x alone, then y
                        // alone, then each mirrored diagonal. If all of them fail, the call
                        // reports no movement.
                        if (isTileBlocked(sx + vx * range / GLLib.Z(vx), sy)) {
                            sx += vx * range / GLLib.Z(vx);
                            moved = true;
                        } else if (isTileBlocked(sx, sy + vy * range / GLLib.Z(vy))) {
                            sy += vy * range / GLLib.Z(vy);
                            moved = true;
                        } else if (isTileBlocked(sx + vx, sy - vy)) {
                            sx += vx;
                            sy -= vy;
                            moved = true;
                        } else if (isTileBlocked(sx - vx, sy + vy)) {
                            sx -= vx;
                            sy += vy;
                            moved = true;
                        } else {
                            moved = false;
                        }
                    } else {
                        if (isTileBlocked(sx, sy + vy * range / GLLib.Z(vy))) {
                            sy += vy * range / GLLib.Z(vy);
                            currentAction = null;
                            return true;
                        }
                        // currentAction holds a detour across calls. Direction 2 or 3 keeps moving
                        // sx by range each call, and 0 or 1 moves sy. The detour is dropped once
                        // the direct step on the blocked axis succeeds. Any other direction value
                        // drops it and returns true.
                        if (currentAction == null) {
                            // 沿水平方向寻找可绕行的位置
                            int i = sx;
                            int s = 0;
                            int ix;
                            boolean b0;
                            boolean b1;
                            // Scans toward smaller x in range steps, for at most 20 steps. A
                            // position failing isTileBlocked hands over to the opposite scan. A
                            // position where the vertical step passes picks the negative detour.
                            // Running out of steps also hands over to the opposite scan.
                            while (true) {
                                s++;
                                i -= range;
                                if (!isTileBlocked(i, sy)) {
                                    ix = 1;
                                    b1 = true;
                                    b0 = false;
                                    break;
                                }
                                if (isTileBlocked(i, sy + vy * range / GLLib.Z(vy))) {
                                    ix = -1;
                                    b1 = false;
                                    b0 = true;
                                    break;
                                }
                                if (s >= 20) {
                                    ix = 1;
                                    b1 = true;
                                    b0 = false;
                                    break;
                                }
                            }
                            s = 0;
                            // Continues from where the first scan stopped, again capped at 20
                            // steps. A position where the vertical step passes picks the positive
                            // detour. A failing position or the step cap ends without a detour, so
                            // the call reports no movement.
                            while (b1) {
                                s++;
                                i += range;
                                if (!isTileBlocked(i, sy)) {
                                    b1 = false;
                                    break;
                                }
                                if (isTileBlocked(i, sy + vy * range / GLLib.Z(vy))) {
                                    ix = 1;
                                    b1 = true;
                                    break;
                                }
                                if (s >= 20) {
                                    b1 = false;
                                    break;
                                }
                            }
                            if (!b0 && !b1) {
                                moved = false;
                            } else {
                                currentAction = new Effect();
                                if (ix == 1) {
                                    currentAction.direction = 2;
                                } else if (ix == -1) {
                                    currentAction.direction = 3;
                                }
                                // Only the first detour step is taken now. Later calls continue it
                                // through currentAction.direction.
                                sx = ix * range + sx;
                                moved = true;
                            }
                        } else if (currentAction.direction == 2) {
                            sx += range;
                            moved = true;
                        } else {
                            if (currentAction.direction != 3) {
                                currentAction = null;
                                return true;
                            }
                            sx -= range;
                            moved = true;
                        }
                    }
                } else {
                    if (isTileBlocked(sx + vx * range / GLLib.Z(vx), sy)) {
                        sx += vx * range / GLLib.Z(vx);
                        currentAction = null;
                        return true;
                    }
                    if (currentAction == null) {
                        // 沿垂直方向寻找可绕行的位置
                        int i = sy;
                        int s = 0;
                        int ix;
                        boolean b0;
                        boolean b1;
                        // Same search as the horizontal one with the axes swapped. Directions 0
                        // and 1 step sy by plus or minus range.
                        while (true) {
                            s++;
                            i -= range;
                            if (!isTileBlocked(sx, i)) {
                                ix = 1;
                                b1 = true;
                                b0 = false;
                                break;
                            }
                            if (isTileBlocked(sx + vx * range / GLLib.Z(vx), i)) {
                                ix = -1;
                                b1 = false;
                                b0 = true;
                                break;
                            }
                            if (s >= 20) {
                                ix = 1;
                                b1 = true;
                                b0 = false;
                                break;
                            }
                        }
                        s = 0;
                        while (b1) {
                            s++;
                            i += range;
                            if (!isTileBlocked(sx, i)) {
                                b1 = false;
                                break;
                            }
                            if (isTileBlocked(sx + vx * range / GLLib.Z(vx), i)) {
                                ix = 1;
                                b1 = true;
                                break;
                            }
                            if (s >= 20) {
                                b1 = false;
                                break;
                            }
                        }
                        if (!b0 && !b1) {
                            moved = false;
                        } else {
                            currentAction = new Effect();
                            if (ix == 1) {
                                currentAction.direction = 0;
                            } else if (ix == -1) {
                                currentAction.direction = 1;
                            }
                            sy = ix * range + sy;
                            moved = true;
                        }
                    } else if (currentAction.direction == 0) {
                        sy += range;
                        moved = true;
                    } else {
                        if (currentAction.direction != 1) {
                            currentAction = null;
                            return true;
                        }
                        sy -= range;
                        moved = true;
                    }
                }
                // vx and vy are cleared after every step, so a velocity never carries into the
                // next call.
                vx = 0;
                vy = 0;
            }
        }
        return moved;
    }

    private void placeAt(int x, int y, int z) {
        processNeighbors(x, y, z, true);
    }

    /*
    在角色位置绘制图标
    */
    private void drawIcon(a.a.b.y g) {
        int i, layer;
        if (canAct() && world.sprites[15] != null && sprite != null) {
            // Frame 0 for kinds 0, 1, 12, 14 and 22, and for kind 4 with type 23 or 0. Frame 2 for
            // kind 41. Other kinds draw nothing, and allowSpawn is set only after a draw.
            if (kind == 0 || kind == 1 || kind == 12 || kind == 14) {
                i = 0;
            } else if (kind == 4) {
                layer = world.typeTable[params[0]];
                if (layer == 23 || layer == 0) {
                    i = 0;
                } else {
                    i = -1;
                }
            } else if (kind == 22) {
                i = 0;
            } else if (kind == 41) {
                i = 2;
            } else {
                i = -1;
            }

            if (i >= 0) {
                world.sprites[15].paintFrame(g, i, 0, screenX, screenY, sprite.transform);
                applyLayerRect(world.sprites[15],
                        iconRect, i, 0, sx, sy, sprite.transform);
                allowSpawn = true;
            }
        }
    }

    /*
     * 尝试移动
     */
    private boolean tryMove(int x, int y, int range) {
        return moveTo(x, y, range, 7168);
    }

    /*
    更新与其他角色的连接
    */
    private void updateAttachments() {
        int i;
        Actor a;

        // A target is set by kind-specific rules and cleared only if it pointed at this actor, so
        // links to other actors remain.
        for (i = 0; i < world.actorCount; i++) {
            a = world.actors[i];
            if (a.kind == 1 && !isExcluded(a) && canInteractWith(a) && world.containsPoint(a.sx, a.sy, rect)) {
                a.target = this;
            } else if (a.kind == 15 && canInteractWith(a) && world.containsPoint(a.sx, a.sy, rect)) {
                a.target = this;
            } else if (a.kind == 7 && canInteractWith(a)
                    && (a.isLatePhase() || a.isMidPhase()) && world.containsPoint(a.sx, a.sy, rect)) {
                a.target = this;
            } else if (a.target == this) {
                a.target = null;
            }
        }
    }

    private void updateTargets() {
        if (canInteractWith(world.player) && world.containsPoint(world.player.sx, world.player.sy, rect)) {
            // hitCount and enterCount are static, so the last overlapping actor updated wins.
            hitCount = params[3];
        }

        if (canInteractWith(world.partner) && world.containsPoint(world.partner.sx, world.partner.sy, rect)) {
            enterCount = params[3];
            attachTo(params[16], false);
        }
    }

    /*
    更新玩家与该区域的连接
     */
    private void updateHeldState() {
        // Player states 74 and 24 skip both attaching and releasing. Entering rect sets state 15
        // only when not already held. Leaving puts the player in state 2 and sets
        // world.releaseFlag.
        if (world.player.state != 74 && world.player.state != 24) {
            if (world.containsPoint(world.player.sx, world.player.sy, rect)) {
                if (!world.player.isInHeldState()) {
                    world.player.setState(15);
                }
                world.player.target = this;
            } else if (world.player.target == this) {
                world.player.setState(2);
                world.player.target = null;
                world.releaseFlag = 1;
            }
        }
    }

    /*
    动画结束后移除
     */
    private void updateIdle() {
        switch (state) {
            case 0:
            case 1:
                if (sprite != null && sprite.isFinished()) {
                    markRemoved();
                    // Only state 0 lowers world.effectCount.
                    if (state == 0) {
                        world.effectCount -= 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    private int getKind() {
        return params[0];
    }

    /*
    直接移动到目标点
     */
    private boolean moveDirect(int x, int y, int speed) {
        if (sx == x && sy == y) {
            return true;
        }
        int a = GLLib.C(x - sx, y - sy);
        int vx1 = GLLib.X(a) * speed >> 8;
        vx = vx1;
        int vy1 = GLLib.W(a) * speed >> 8;
        vy = vy1;

        // Snaps to the target when the gap on the axis with the larger step is within that step.
        // Otherwise one step is added, and vx and vy are cleared either way.
        if ((GLLib.Z(vx) > GLLib.Z(vy)
                && GLLib.Z(sx - x) <= GLLib.Z(vx))
                || (GLLib.Z(vx) <= GLLib.Z(vy)
                        && GLLib.Z(sy - y) <= GLLib.Z(vy))) {
            sx = x;
            sy = y;
            vx = 0;
            vy = 0;
            return true;
        }

        sx += vx;
        sy += vy;
        vx = 0;
        vy = 0;
        return false;
    }

    /*
    绘制HUD消息
     */
    public static void drawMessage(a.a.b.y g) {
        String s;
        if (!world.isPaused() && !world.isLoading() && focusActor != null) {
            if ("" != "") {
                world.drawText(g, "", world.fonts[5], 849, 115, 24, true, 0);
            }

            // Decremented on every unpaused call. The message shows while the value is 0 or more.
            lastMatrixRow -= 1;
            if (lastMatrixRow >= 0) {
                if (focusActor.state != 1) {
                    s = formatArg(
                            new StringBuffer().append("\\0").append(world.getString(884)).toString(),
                            new StringBuffer().append("").append(messageValue).toString());
                } else {
                    s = "";
                }

                // Compares references, so only the empty literal assigned for state 1 skips
                // drawing.
                if (s != "") {
                    world.drawText(g, s,
                            world.fonts[4], 427, 160, 3, true, 1);
                }
            }
        }
    }

    private boolean tryInteract(int i, int x, int y) {
        switch (i) {
            case 0:
                if ((world.getTileType(x, y) == 2)
                        || (kind == 2 && !hasFlag(512) && world.getTileType(x, y) == 12)) {
                    return true;
                }
                break;
            case 1:
                if (((world.getTileType(x, y) == 2)
                        || (isRangedType(world.getTileType(x, y)) && altitude < 7680)) && params[0] != 7) {
                    params[15] = world.getTileType(x, y);
                    state = 2;
                    if (params[3] == 0) {
                        // Addition binds tighter than the shift, so the whole sum is shifted. With
                        // y = 3 and GLLib.B returning 10, the result is (108 + 10) << 8 = 30208.
                        sy = y * 36 + GLLib.B(0, 36) << 8;
                        sy += params[14];
                    } else if (params[4] == 0) {
                        sx = x * 36 + GLLib.B(0, 36) << 8;
                    } else if (params[3] != 0 && params[4] != 0) {
                        // Here sx lands in tile column x and sy follows a line through params[5]
                        // and params[6] with slope params[4] / params[3]. For example, t1 = 400,
                        // params[5] >> 8 = 300, params[4] = 1 and params[3] = 2 give t2 = 50 and
                        // sy = params[6] + 12800.
                        int t1 = x * 36 + GLLib.B(0, 36);
                        int t2 = (t1 - (params[5] >> 8)) * params[4] / params[3];
                        this.sx = t1 << 8;
                        this.sy = params[6] + (t2 << 8);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void moveAndResolve(int x, int y, int speed) {
        if (ensureChild(x, y, speed)) {
            setChildMode();
        }
    }

    private int[] buildPath(boolean flag) {
        SpriteSheet img;
        int i, i1;
        img = sprite.getSheet();
        i1 = img.getFrameIndex(getSpriteAnim(), 0);
        i = i1;
        if (flag) {
            i = sprite.getFrameId();
        }
        if (getSprite().hasFrameRects(i, -1)) {
            if (flag) {
                i1 = getSpriteFrame();
            } else {
                i1 = 0;
            }
            tmpRect = getSprite().getFrameRects(getSpriteAnim(), i1, null, 1, -1);
            if (hasFlag(1)) {
                // With flag 1 set, the first value of each group of four is negated. The result is
                // also held in the static tmpRect, which the next call reassigns.
                for (i = 0; i < tmpRect.length; i += 4) {
                    tmpRect[i] = -tmpRect[i];
                }
            }
        } else {
            tmpRect = null;
        }
        return tmpRect;
    }

    /*
    设置动画高亮
     */
    private void setSpriteHighlight(boolean flag) {
        SpriteSheet img;
        img = sprite.getSheet();
        if (flag) {
            img.renderFlags |= 16384;
        } else {
            // -16385 is the complement of 16384, so only that bit is cleared.
            img.renderFlags &= -16385;
        }
    }

    /*
    绘制碰撞矩形所覆盖的图块
     */
    private static void drawBlockedRects(a.a.b.y g) {
        int i, j, l, i2, j1, k1, l1, x2, px, py;
        int[] ai1;

        if (blockedRectCount > 0) {
            if (world.debugDraw) {
                GLLib.ah(0xff00ff);
                for (i = 0; i < blockedRectCount; i += 1) {
                    ai1 = tmpRectArr[i];
                    GLLib.g(
                            GLLib.T(ai1[0] - world.camera[0]),
                            GLLib.T(ai1[1] - world.camera[1]),
                            GLLib.T(ai1[2] - ai1[0]),
                            GLLib.T(ai1[3] - ai1[1]));
                }
            }
            i2 = Animation.getLayerWidth(2);
            j = Animation.getLayerHeight(2);
            for (i = 0; i < blockedRectCount; i += 1) {
                ai1 = tmpRectArr[i];
                // Fixed-point corners become tile indices, limited through world.clamp to the
                // layer 2 grid. Only tiles with flag 128 are drawn again, from layer 2 and, when
                // feature 128 is on, also from layer 1.
                j1 = (ai1[0] >> 8) / 36;
                k1 = (ai1[1] >> 8) / 36;
                l1 = (ai1[2] >> 8) / 36;
                x2 = (ai1[3] >> 8) / 36;
                j1 = world.clamp(j1, 0, i2 - 1);
                l1 = world.clamp(l1, 0, i2 - 1);
                k1 = world.clamp(k1, 0, j - 1);
                x2 = world.clamp(x2, 0, j - 1);
                for (; k1 <= x2; k1 += 1) {
                    for (l = j1; l <= l1; l += 1) {
                        px = l * 36 - Animation.getScrollX(0);
                        py = k1 * 36 - Animation.getScrollY(0);
                        if ((world.getTileFlags(l, k1) & 128) != 0) {
                            Animation.drawTile(g, 2, l, k1, px, py);
                            if (world.isFeatureOn(128)) {
                                Animation.drawTile(g, 1, l, k1, px, py);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    更新玩家和角色被推动的连接
     */
    private void updateFollowing(boolean flag) {
        int i, i1;
        Actor a;

        if (canInteractWith(world.player)) {
            updateRects(0);
            // Only a player that is not immune, has no remaining hitCooldown and overlaps rect1 is
            // pushed. Its velocity is copied unless its state is 5. When the overlap ends, only
            // the recorded pusher clears the link and stops it.
            if (flag && !world.player.isImmune() && world.player.hitCooldown <= 0 && !world.isRectEmpty(rect1)
                    && world.rectsIntersect(world.player.box, rect1)) {
                i1 = GLLib.C(sx - world.player.sx, sy - world.player.sy);
                vx = GLLib.T(GLLib.X(i1) * 768);
                vy = GLLib.T(GLLib.W(i1) * 768);
                if (world.player.state != 5) {
                    world.player.vx = this.vx;
                    world.player.vy = this.vy;
                }
                world.player.pusher = this;
                world.player.target = this;
            } else if (world.player.pusher == this) {
                world.player.pusher = null;
                world.player.target = null;
                world.player.stopMoving();
            }
        }

        for (i = 0; i < world.actorCount; i++) {
            a = world.actors[i];
            if (a.kind == 1 && !isExcluded(a) && !a.isSubStateFour() && !a.isLocked()) {
                // rect1 is rebuilt for each candidate. This actor's vx and vy are overwritten by
                // every push, so they keep the last one.
                updateRects(0);
                if (canInteractWith(a)) {
                    a.updateRects(1);
                    if (flag && !world.isRectEmpty(rect1) && world.rectsIntersect(a.box, rect1)) {
                        i1 = GLLib.C(sx - a.sx, sy - a.sy);
                        vx = GLLib.T(GLLib.X(i1) * 768);
                        vy = GLLib.T(GLLib.W(i1) * 768);
                        a.vx = vx;
                        a.vy = vy;
                        a.target = this;
                        if (a.kind == 1 && a.state != 61) {
                            a.startAction(61);
                        }
                    }
                }
            } else if (a.target == this) {
                a.target = null;
            }
        }
    }

    /*
    检查路径上的单个图块
     */
    private int checkTileStep(int i, int x, int y, int a) {
        // Case 0 passes a state along the path. Type 2 always ends it. State 0 is ended by
        // anything but type 12. State 1 turns into 0 on the first type 12. State 2 is ended by
        // type 12. Any other state passes through unchanged.
        switch (i) {
            case 0:
                if (world.getTileType(x, y) == 2) {
                    i = -1;
                } else if (a == 0 && world.getTileType(x, y) != 12) {
                    i = -1;
                } else if (a == 1 && world.getTileType(x, y) == 12) {
                    i = 0;
                } else if (a == 2 && world.getTileType(x, y) == 12) {
                    i = -1;
                } else {
                    i = a;
                }
                return i;
            case 1:
                boolean passable = world.getTileType(x, y) == 2;
                if (!hasFlag(512)) {
                    passable = passable || world.getTileType(x, y) == 12;
                }
                // Same landing rule as tryInteract, except that type 12 counts only without flag
                // 512. Every path returns -1.
                if ((passable || (isRangedType(world.getTileType(x, y)) && altitude < 7680)) && params[0] != 7) {
                    params[15] = world.getTileType(x, y);
                    state = 2;
                    if (params[3] == 0) {
                        sy = y * 36 + GLLib.B(0, 36) << 8;
                        sy += params[14];
                    } else if (params[4] == 0) {
                        sx = x * 36 + GLLib.B(0, 36) << 8;
                    } else if (params[3] != 0 && params[4] != 0) {
                        int t1 = x * 36 + GLLib.B(0, 36);
                        int t2 = (t1 - (params[5] >> 8)) * params[4] / params[3];
                        this.sx = t1 << 8;
                        this.sy = params[6] + (t2 << 8);
                    }
                    return -1;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    private void finishState(boolean flag) {
        if (flag) {
            // The spawned kind 35 actor gets only flag bits 0x600. A successful attachTo sets
            // params[4] to -1, and the actor is removed on both paths.
            world.spawnActor(getAnchorX(3),
                    getAnchorY(3), 35, 2).addFlags(flags & 0x600);
            world.refreshScene();
            world.queueEvent(3, 3, 16);
            if (getSpriteAnim() == 4) {
                if (attachTo(params[4], false)) {
                    params[4] = -1;
                }
            }
        } else {
            spawnAt(sx, sy, -1, true, true, false, 2);
            if (attachTo(params[4], false)) {
                params[4] = -1;
            }
        }
        markRemoved();
    }

    /*
    根据朝向设置对应动画
     */
    private void moveToFrame(int i, int i1, int i2, int i3) {
        setAnim(resolveAnim(i, 0, i2), i1);
    }

    /*
    根据方向偏移设置动画
     */
    private void setDirection(int i, int continueIfFrozen, int animOffset) {
        // Mode 0 mirrors values from 5 upward. With i = 10, params[2] = 6 gives 12 with highlight
        // on, and params[2] = 2 gives 12 without it. Mode 1 adds 2 for 3 to 5 and 1 for 2 or 6,
        // and only 6 is highlighted.
        int i1 = params[2];
        if (animOffset == 0) {
            if (i1 >= 5) {
                setHighlighted(true);
                i = (i + 8) - i1;
            } else {
                setHighlighted(false);
                i += i1;
            }
        } else if (animOffset == 1) {
            if (i1 >= 3 && i1 <= 5) {
                i += 2;
                setHighlighted(false);
            } else if (i1 == 2) {
                i += 1;
                setHighlighted(false);
            } else if (i1 == 6) {
                i += 1;
                setHighlighted(true);
            } else {
                setHighlighted(false);
            }
        } else if (i1 >= 5) {
            setHighlighted(true);
        } else {
            setHighlighted(false);
        }
        setAnim(i, continueIfFrozen);
    }

    final void setAnim(int anInt0, int anInt1) {
        if (sprite == null) {
            return;
        }

        // Before any tracked call, replaying the current animation with a second argument other
        // than -1 first calls play(-1, 1), the call forceAnimation always makes. lastAction stores
        // the second argument, not the animation.
        if (lastAction == -1) {
            if (anInt1 != -1) {
                if (anInt0 == getSpriteAnim()) {
                    sprite.play(-1, 1);
                }
            }
        }
        sprite.play(anInt0, anInt1);
        lastAction = anInt1;
    }

    final void setParam(int i, int v) {
        params[i] = v;
    }

    final void forceAnimation(int anInt0, int anInt1) {
        if (sprite == null) {
            return;
        }
        sprite.play(-1, 1);
        sprite.play(anInt0, anInt1);
        lastAction = anInt1;
    }

    public final int distanceTo(Actor a, int ns, int t0x) {
        int t8, t9, ta, tb;

        updateRects(2);
        a.updateRects(0);
        // Raw positions are used when either rectangle is empty. Kind 12 uses anchor 2 instead of
        // xy, and kind 22 always uses raw positions. The result is GLLib.C of the offset from this
        // actor's point to a's.
        boolean flag0 = world.isRectEmpty(xy), flag1 = world.isRectEmpty(a.rect1);
        if (flag0 || flag1) {
            t8 = sx;
            t9 = sy;
            ta = a.sx;
            tb = a.sy;
        } else {
            if (kind == 12) {
                t8 = getAnchorX(2);
                t9 = getAnchorY(2);
            } else {
                t8 = xy[0];
                t9 = xy[1];
            }
            ta = a.getAnchorX(0);
            tb = a.getAnchorY(0);
            if (kind == 22) {
                t8 = sx;
                t9 = sy;
                ta = a.sx;
                tb = a.sy;
            }

        }
        return GLLib.C(ta - t8, tb - t9);
    }

    final void dispatchSimpleAction(Actor a, int i, int i1, int i2, int i3, int i4) {
        dispatchAction(a, i, i1, i2, i3, i4, 0, -1, true);
    }

    /*
     * 沿直线逐格检查图块，遇到阻挡时返回 true
     */
    public final boolean hasClearPath(Actor a, Actor b, int flags) {
        int x, y;
        int x1, y1, x2, y2, c1, c2;
        int i0, i1;

        // Positions carry 8 fractional bits and tiles are 36 pixels wide. For example, sx = 92160
        // is pixel 360, which is tile 10.
        x1 = a.sx >> 8;
        y1 = a.sy >> 8;
        x2 = b.sx >> 8;
        y2 = b.sy >> 8;
        x1 = x1 / 36;
        x2 = x2 / 36;
        y1 = y1 / 36;
        y2 = y2 / 36;
        boolean
                aHas512 = a.hasFlag(512),
                bHas512 = b.hasFlag(512);
        // Initial state for checkTileStep. 4, when a has flag 512, is never stopped by type 12. 1,
        // when only b has it, lets tiles pass until a type 12 is met, after which only type 12
        // passes. 2 stops on type 12.
        if (aHas512) {
            c1 = 4;
        } else if (bHas512) {
            c1 = 1;
        } else {
            c1 = 2;
        }
        x = x2 - x1;
        y = y2 - y1;
        if (x < 0) {
            x = -x;
            i0 = -1;
        } else {
            i0 = 1;
        }
        if (y < 0) {
            y = -y;
            i1 = -1;
        } else {
            i1 = 1;
        }
        // Integer line walk along the longer axis, with c2 as the error term starting at half its
        // length. The start tile is checked but the end tile never is, so two positions in the
        // same tile give false.
        if (x > y) {
            c2 = x >> 1;
            while (x1 != x2) {
                c1 = checkTileStep(0, x1, y1, c1);
                if (c1 < 0) {
                    return true;
                }
                x1 += i0;
                c2 += y;
                if (c2 > x) {
                    y1 += i1;
                    c2 -= x;
                }
            }
        } else {
            c2 = y >> 1;
            while (y1 != y2) {
                c1 = checkTileStep(0, x1, y1, c1);
                if (c1 < 0) {
                    return true;
                }
                y1 += i1;
                c2 += x;
                if (c2 > y) {
                    x1 += i0;
                    c2 -= y;
                }
            }
        }
        return false;
    }

    final void addFlags(int i) {
        flags |= i;
    }

    final void removeFlags(int i) {
        flags &= ~i;
    }

    final boolean hasFlag(int i) {
        return (flags & i) != 0;
    }

    /*
    获取角色参数
     */
    final int getParam(int i) {
        return params[i];
    }

    public final void moveToTile(int i, int j, int k) {
        takeDamage(i, j, true);
    }

    /**
     * Mode 0 accepts five consecutive animations and mode 1 accepts three. With i = 20, that is 20
     * to 24 or 20 to 22. Other modes need an exact match.
     */
    public final boolean isInState(int i, int mode) {
        if (mode == 0) {
            return getSpriteAnim() >= i
                    && getSpriteAnim() <= i + 4;
        } else if (mode == 1) {
            return getSpriteAnim() >= i
                    && getSpriteAnim() <= i + 2;
        } else {
            return getSpriteAnim() == i;
        }
    }
}
