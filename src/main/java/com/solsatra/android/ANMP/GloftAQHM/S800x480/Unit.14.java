/*
 * Holds the state of one game unit and the logic that moves, pushes, animates and retargets it.
 * Positions are fixed-point with 8 fractional bits (shifted right by 8 for pixels, then divided by
 * 36 for tile cells), and the tile grid is read through World. A pass can push the hero and kind-1
 * units away from this unit, and canReach walks a tile line with resolveStep to test for blocking.
 * setState, setAction, setMovement and setStance pick frames through setFrame and then shift the
 * old state into nextState. The static rectangle list feeds drawRects, which redraws tiles flagged
 * 0x80 under those rectangles.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

import platform.ui.draw.Graphics;

class Unit {

    /**
     * Number of rectangles stored in historyLog.
     */
    private static int frameCount;

    /**
     * Rectangles {left, top, right, bottom} whose tiles drawRects redraws.
     */
    private static int[][] historyLog;

    /**
     * Set last by setState, setAction, setMovement and setStance, each of which first copies the
     * old value into nextState; resolveStep mode 1 writes 2 here directly without touching
     * nextState.
     */
    int state;
    /**
     * Holds the value state had before the most recent setState, setAction, setMovement or
     * setStance call.
     */
    int nextState;
    int kind;
    /**
     * Fixed-point: posX >> 8 is the pixel column and (posX >> 8) / 36 the tile column, e.g. 25600
     * gives pixel 100 and tile 2.
     */
    int posX;
    int posY;
    /**
     * resolveStep mode 1 compares this against 7680; at or above it a siege-type tile no longer
     * makes the unit land on that tile.
     */
    int altitude;
    /**
     * Written by the push code as the pushing direction scaled by 768, by setAction 12 toward the
     * hero and by setAction 65 away from it.
     */
    int velX;
    int velY;
    /**
     * Bitmap read through hasFlag; bit 512 changes how canReach and resolveStep treat tiles, and
     * bits 0x600 are copied onto the effect spawned by renderOverlay.
     */
    int flags;

    /**
     * Attribute array for combat, AI, and movement parameters.
     */
    int[] params;

    /**
     * Collision box {left, top, right, bottom}.
     */
    int[] hitBox;

    /**
     * Box checked against other units' hitBox when pushing them.
     */
    int[] allyIds;

    /**
     * Reference point {x, y}.
     */
    int[] path;

    /**
     * Only setAction 20 writes this in the code here, setting it to 2.
     */
    private int animState;

    /**
     * spawnChild gives its projectile this value plus one.
     */
    int timer;

    /**
     * setFrame and replaceCommand do nothing while this is null; setAction 61 calls it directly.
     */
    Sprite mainSprite;

    /**
     * Unit currently pushing this one, or null.
     */
    Unit partner;

    /**
     * Cleared by setAction 40 and 68.
     */
    Marker focus;

    /**
     * Unit this one is engaging.
     */
    Unit target;

    /**
     * Marker this unit moves toward.
     */
    public Marker activeEffect;

    /**
     * Second argument of the last setFrame call; -1 until one is made.
     */
    private int lastAnim = -1;

    // =========================================================
    //  Drawing
    // =========================================================

    /**
     * Redraws the tiles flagged 0x80 under the stored rectangles; outlines the rectangles in debug mode.
     */
    private static void drawRects(Graphics g) {
        // With no stored rectangles the method draws nothing at all, debug outline included.
        if (frameCount > 0) {
            // Debug outlines are drawn in magenta, shifted by the camera and converted from fixed
            // point, with width and height taken as right minus left and bottom minus top.
            if (World.debugDraw) {
                GLLib.setColor(0xFF00FF);
                for (int i = 0; i < frameCount; i++) {
                    int[] mv = historyLog[i];
                    GLLib.drawRect(
                        GLLib.fromFixed(mv[0] - World.camera[0]),
                        GLLib.fromFixed(mv[1] - World.camera[1]),
                        GLLib.fromFixed(mv[2] - mv[0]),
                        GLLib.fromFixed(mv[3] - mv[1])
                    );
                }
            }

            // Tile grid size of layer 2, used only to clamp the tile ranges below.
            int maxTX = Sprite.tileColumns(2);
            int maxTY = Sprite.tileRows(2);

            for (int i = 0; i < frameCount; i++) {
                int[] mv = historyLog[i];

                // Fixed point to pixels (>> 8) to tile cells (/ 36); for example a right edge of
                // 46080 is pixel 180 and tile 5.
                int l = (mv[0] >> 8) / 36;
                int t = (mv[1] >> 8) / 36;
                int r = (mv[2] >> 8) / 36;
                int b = (mv[3] >> 8) / 36;

                // Clamping keeps every index inside the grid; a rectangle lying wholly outside is
                // not skipped but collapses onto the nearest edge row or column.
                int start_x = World.clamp(l, 0, maxTX - 1);
                int end_x   = World.clamp(r, 0, maxTX - 1);
                int start_y = World.clamp(t, 0, maxTY - 1);
                int end_y   = World.clamp(b, 0, maxTY - 1);

                for (int y = start_y; y <= end_y; y++) {
                    for (int x = start_x; x <= end_x; x++) {
                        // Screen position is the tile's pixel origin minus the layer's scroll
                        // offset.
                        int left = x * 36 - Sprite.scrollX(0);
                        int top  = y * 36 - Sprite.scrollY(0);
                        int flag = World.tileFlags(x, y);
                        // Only tiles carrying bit 0x80 are redrawn; all others inside the
                        // rectangle are left as drawn.
                        boolean obs = (flag & 0x80) != 0;
                        if (!obs) continue;

                        // Layer 2 is redrawn first so that layer 1, when option 128 is on, lands
                        // on top of it.
                        Sprite.drawTile(g, 2, x, y, left, top);
                        if (World.hasOption(128)) {
                            Sprite.drawTile(g, 1, x, y, left, top);
                        }
                    }
                }
            }
        }
    }

    // =========================================================
    //  Pushing
    // =========================================================

    private void updateFollowers(boolean resolvePaths) {
        // --- Hero ---
        if (overlaps(this, World.hero)) {
            // Called before allyIds is read, so the box compared below is refreshed for this
            // frame.
            refreshBounds(0);
            // The hero is pushed only when it is on the ground, its pushCooldown has run out and
            // its hitBox meets this unit's non-empty allyIds box.
            if (resolvePaths && !World.hero.isAirborne() && World.hero.pushCooldown <= 0 && !World.isEmptyBox(allyIds) && World.boxesOverlap(World.hero.hitBox, allyIds)) {
                // Angle of the vector from the hero to this unit; both this unit and the hero get
                // a velocity of 768 along it, scaled through fromFixed.
                int angle = GLLib.angle(posX - World.hero.posX, posY - World.hero.posY);
                velX = GLLib.fromFixed(GLLib.cos(angle) * 768);
                velY = GLLib.fromFixed(GLLib.sin(angle) * 768);

                // A hero in state 5 keeps its own velocity but is still marked as grabbed.
                if (World.hero.state != 5) {
                    World.hero.velX = velX;
                    World.hero.velY = velY;
                }
                World.hero.grabbedBy = this;
                World.hero.partner = this;
            } else if (World.hero.grabbedBy == this) {
                World.hero.grabbedBy = null;
                World.hero.partner = null;
                World.hero.resetMovement();
            }
        }

        // --- Other units of kind 1 ---
        for (int i = 0; i < World.unitCount; i++) {
            Unit ally = World.units[i];
            // Units that are not kind 1, inactive, fleeing or ignored are never pushed, and any of
            // them still linked to this unit as partner is unlinked.
            if (ally.kind != 1 || isInactive(ally) || ally.isFleeing() || ally.isIgnored()) {
                if (ally.partner == this) {
                    ally.partner = null;
                }
                continue;
            }

            // Refreshed on every pass, before the overlap test for each unit.
            refreshBounds(0);
            if (!overlaps(this, ally)) {
                continue;
            }
            ally.refreshBounds(1);

            // Same rule as for the hero but without the airborne or cooldown checks: the unit
            // takes this unit's new velocity and records it as partner.
            if (resolvePaths && !World.isEmptyBox(allyIds) && World.boxesOverlap(ally.hitBox, allyIds)) {
                int angle = GLLib.angle(posX - ally.posX, posY - ally.posY);
                velX = GLLib.fromFixed(GLLib.cos(angle) * 768);
                velY = GLLib.fromFixed(GLLib.sin(angle) * 768);

                ally.velX = velX;
                ally.velY = velY;
                ally.partner = this;

                // Action 61 is started only when the unit is not already in it, so a unit pushed
                // on several frames keeps the action it is in.
                if (ally.kind == 1 && ally.state != 61) {
                    ally.setAction(61);
                }
            }
        }
    }

    // =========================================================
    //  Navigation helpers (pathfinding)
    // =========================================================

    /**
     * Checks the tile at column/row. Returns -1 to block.
     * Mode 0 returns the zone to carry on with; mode 1 may move this unit onto
     * the tile and always returns -1.
     */
    private int resolveStep(int mode, int col, int row, int zone) {
        // Mode 1 never assigns result, so it always returns -1.
        int result = -1;
        switch (mode) {
        case 0: {
            // Type 2 tiles block in every zone; example with zone 1 (set by canReach when only the
            // target has flag 512): the first type-12 tile turns the zone to 0, after which any
            // non-12 tile blocks.
            boolean isBridge = World.tileType(col, row) == 2;
            if (isBridge) {
                result = -1;
            } else if (zone == 0 && World.tileType(col, row) != 12) {
                result = -1;
            } else if (zone == 1 && World.tileType(col, row) == 12) {
                result = 0;
            } else if (zone == 2 && World.tileType(col, row) == 12) {
                result = -1;
            } else {
                // Zone 4 (attacker with flag 512) falls through here on every tile but type 2, so
                // only type 2 blocks it.
                result = zone;
            }
            break;
        }
        case 1: {
            boolean isBridge = World.tileType(col, row) == 2;
            // Without flag 512 both type 2 and type 12 tiles count; with it only type 2 does.
            if (!hasFlag(512)) {
                if (!isBridge && World.tileType(col, row) != 12) {
                    isBridge = false;
                } else {
                    isBridge = true;
                }
            }
            // A siege-type tile also counts, but only while altitude is below 7680.
            if (!isBridge && (!isSiegeType(World.tileType(col, row)) || altitude >= 7680)) {
                isBridge = false;
            } else {
                isBridge = true;
            }
            // A unit whose params[0] is 7 is never moved onto the tile.
            if (isBridge && params[0] != 7) {
                params[15] = World.tileType(col, row);
                state = 2;
                if (params[3] == 0) {
                    // The shift binds after the addition, so this is (row*36 + r) << 8; row 3 and
                    // r 10 give 30208, to which params[14] is added.
                    posY = row * 36 + GLLib.random(0, 36) << 8;
                    posY += params[14];
                } else if (params[4] == 0) {
                    posX = col * 36 + GLLib.random(0, 36) << 8;
                } else if (params[3] != 0 && params[4] != 0) {
                    // Picks a random x in the column and puts y on the line through (params[5] >>
                    // 8, params[6]) with slope params[4]/params[3]; for params[3]=2, params[4]=1,
                    // params[5]>>8=100 and tx=110, cy is 5 and posY is params[6]+1280.
                    int tx = col * 36 + GLLib.random(0, 36);
                    int cy = (tx - (params[5] >> 8)) * params[4] / params[3];
                    posX = tx << 8;
                    posY = params[6] + (cy << 8);
                }
            }
            break;
        }
        }
        return result;
    }

    /**
     * Either spawns an effect at point 3 or places this unit at its position,
     * then disposes of this unit.
     */
    private void renderOverlay(boolean midInterp) {
        // Both branches clear params[4] only when linkObject returns true, and both end by
        // disposing of this unit.
        if (midInterp) {
            // The spawned effect inherits only bits 0x600 of this unit's flags.
            World.spawn(pointX(3), pointY(3), 40, 2).setFlag(flags & 0x600);
            World.commitSpawns();
            World.startShake(3, 3, 16);
            if (currentAnim() == 4 && linkObject(params[4], false)) {
                params[4] = -1;
            }
        } else {
            placeWithMode(posX, posY, -1, true, true, false, 2);
            if (linkObject(params[4], false)) {
                params[4] = -1;
            }
        }
        dispose();
    }

    // =========================================================
    //  Sprite animation frame control
    // =========================================================

    /**
     * Sets the frame computed by stepPosition from the given base.
     */
    private void moveDirect(int base, int isAttack, int dir, int unused) {
        // The last argument is not read.
        int frame = stepPosition(base, 0, dir);
        setFrame(frame, isAttack);
    }

    /**
     * Offsets the base frame by the direction in params[2] before setting it.
     */
    private void stepMove(int base, int isAttack, int dir) {
        int col = params[2];

        // Direction 0 mirrors columns 5 to 7 with the highlight on, so frames span base..base+4;
        // base 10 with column 6 gives frame 12 highlighted, column 3 gives 13 plain.
        if (dir == 0) {
            if (col >= 5) {
                setHighlight(true);
                base = base + 8 - col;
            } else {
                setHighlight(false);
                base = col + base;
            }
        } else if (dir == 1) {
            if (col >= 3 && col <= 5) {
                base += 2;
                setHighlight(false);
            } else if (col == 2) {
                base++;
                setHighlight(false);
            } else if (col == 6) {
                base++;
                setHighlight(true);
            } else {
                setHighlight(false);
            }
        } else {
            // Any other direction keeps the base frame and only sets the highlight for columns 5
            // and up.
            if (col >= 5) {
                setHighlight(true);
            } else {
                setHighlight(false);
            }
        }

        setFrame(base, isAttack);
    }

    /**
     * Sets the sprite frame; the first call with a command other than -1 on the
     * current frame resets the sprite first.
     */
    final void setFrame(int frame, int command) {
        if (mainSprite != null) {
            // lastAnim returns to -1 after any call with command -1, so a later call with a real
            // command on the same frame resets and restarts it again.
            if (lastAnim == -1 && command != -1 && frame == currentAnim()) {
                mainSprite.setFrame(-1, 1);
            }
            mainSprite.setFrame(frame, command);
            // Stored even when it is -1, which re-arms the restart check above.
            lastAnim = command;
        }
    }

    /**
     * Set a parameter value at the given index.
     */
    final void setAttr(int index, int value) {
        params[index] = value;
    }

    /**
     * Resets the sprite and sets a new frame.
     */
    final void replaceCommand(int cmd, int next) {
        if (mainSprite != null) {
            // Unlike setFrame, the sprite is reset every time, so the new frame always starts
            // over.
            mainSprite.setFrame(-1, 1);
            mainSprite.setFrame(cmd, next);
            lastAnim = next;
        }
    }

    /**
     * Angle from this unit to another, using their reference points when both boxes are set.
     */
    public final int angleTo(Unit other, int linkHint, int dirBias) {
        // This unit's boxes are refreshed with mode 2 and the other's with mode 0 before either is
        // read.
        refreshBounds(2);
        other.refreshBounds(0);

        int sx, sy, tx, ty;
        boolean srcChain = World.isEmptyBox(path);
        boolean dstChain = World.isEmptyBox(other.allyIds);

        // Falls back to plain positions when this unit's path box or the other's allyIds box is
        // empty.
        if (srcChain || dstChain) {
            sx = posX; sy = posY;
            tx = other.posX; ty = other.posY;
        } else if (kind == 12) {
            sx = pointX(2); sy = pointY(2);
            tx = other.pointX(0); ty = other.pointY(0);
        } else {
            sx = path[0]; sy = path[1];
            tx = other.pointX(0); ty = other.pointY(0);
        }

        // Kind 22 always uses plain positions, overriding the choice above.
        if (kind == 22) {
            sx = posX; sy = posY;
            tx = other.posX; ty = other.posY;
        }

        return GLLib.angle(tx - sx, ty - sy);
    }

    final void startMove(Unit src, int speed, int ofs1, int ofs2, int dstH, int power) {
        // Forwards to applyEffect with the last three arguments fixed as 0, -1 and true.
        applyEffect(src, speed, ofs1, ofs2, dstH, power, 0, -1, true);
    }

    /**
     * Walks the tile line between the two units with resolveStep.
     * Returns true when a tile on the way blocks it.
     */
    public final boolean canReach(Unit attacker, Unit target, int maxRange) {
        // Pixels from fixed point, then tile cells below.
        int ax = attacker.posX >> 8;
        int ay = attacker.posY >> 8;
        int dx = target.posX >> 8;
        int dy = target.posY >> 8;

        int x0 = ax / 36;
        int x1 = dx / 36;
        int y0 = ay / 36;
        int y1 = dy / 36;

        // The zone seeds resolveStep: 4 if the attacker has flag 512, else 1 if only the target
        // has it, else 2.
        boolean hasE = attacker.hasFlag(512);
        boolean targetHasE = target.hasFlag(512);
        int zone;
        if (hasE) {
            zone = 4;
        } else if (targetHasE) {
            zone = 1;
        } else {
            zone = 2;
        }

        int sx = x1 - x0, dvx = y1 - y0;
        int stepX, stepY;

        if (sx < 0) { sx = -sx; stepX = -1; } else { stepX = 1; }
        if (dvx < 0) { dvx = -dvx; stepY = -1; } else { stepY = 1; }

        // Bresenham walk along the longer axis; the start tile is checked but the target's own
        // tile never is, and units on the same tile give false at once.
        if (sx > dvx) {
            // Example from tile (0,0) to (4,2): err starts at 2 and tiles (0,0), (1,0), (2,1) and
            // (3,1) are checked, y stepping when err passes 4.
            int err = sx >> 1;
            while (x0 != x1) {
                zone = resolveStep(0, x0, y0, zone);
                if (zone < 0) return true;
                x0 += stepX;
                err += dvx;
                if (err > sx) { y0 += stepY; err -= sx; }
            }
        } else {
            int err = dvx >> 1;
            while (y0 != y1) {
                zone = resolveStep(0, x0, y0, zone);
                if (zone < 0) return true;
                y0 += stepY;
                err += sx;
                if (err > dvx) { x0 += stepX; err -= dvx; }
            }
        }

        return false;
    }

    /** OR a single flag bit into the flag bitmap. */
    final void setFlag(int bit) {
        flags |= bit;
    }

    /** AND-out a flag bit from the flag bitmap. */
    final void clearFlag(int bit) {
        flags &= ~bit;
    }

    /** Test if a flag bit is set. */
    final boolean hasFlag(int bit) {
        return (flags & bit) != 0;
    }

    /** Get a parameter value at the given index. */
    final int getAttr(int index) {
        return params[index];
    }

    public final void moveToward(int targetX, int targetY, int configIndex) {
        // Only the target point reaches tickEffect, with true as its flag.
        tickEffect(targetX, targetY, true);
    }

    /** Check if current animation matches. Type 0: up to 4 after, 1: up to 2 after, otherwise exact. */
    public final boolean matchesState(int expected, int rangeType) {
        // Example: expected 10 with type 0 matches animations 10 to 14, with type 1 10 to 12,
        // otherwise only 10.
        boolean match = false;
        if (rangeType == 0) {
            if (currentAnim() >= expected && currentAnim() <= expected + 4) {
                match = true;
            }
        } else if (rangeType == 1) {
            if (currentAnim() >= expected && currentAnim() <= expected + 2) {
                match = true;
            }
        } else if (currentAnim() == expected) {
            match = true;
        }
        return match;
    }

    /**
     * Moves toward activeEffect and takes from it once there.
     * Returns 1 when there is no marker left, 2 when the marker still has some left,
     * 3 while still on the way, 4 when the next marker was taken up.
     */
    public final int fireCarried(int speed, int id) {
        int result = 1;
        if (this.activeEffect == null) {
            return 1;
        }
        // When stepTowards returns true the unit has arrived and id is taken from the marker's
        // remaining count.
        if (stepTowards(this.activeEffect.x, this.activeEffect.y, speed)) {
            Marker drop = this.activeEffect;
            drop.remaining -= id;
            // Example: remaining 5 and id 3 leave 2 and return 2; a later arrival that drops it to
            // 0 or below moves on to the marker with nextId.
            if (drop.remaining <= 0) {
                this.activeEffect = findItemById(this.activeEffect.nextId);
                // If no marker has that id, activeEffect is left null and the result stays 1.
                if (this.activeEffect != null) {
                    this.activeEffect.activate();
                    result = 4;
                }
            } else {
                result = 2;
            }
        } else {
            result = 3;
        }
        return result;
    }

    public final void placeAt(int px, int py, int velX) {
        // Only px and py are passed to updateHealth, with true.
        updateHealth(px, py, true);
    }

    /**
     * Apply damage. On death, transitions to state 4.
     */
    public final void takeDamage(int damage, int attackType) {
        // params[0] is the health here; for example 10 minus 4 leaves 6 and the unit may
        // retaliate.
        params[0] -= damage;

        if (params[0] <= 0) {
            setState(4);
        } else if (canRetaliate() && state != 2 && state != 3) {
            if (attackType == 0 || attackType == 3) {
                target = World.hero;
                setState(2);
            }
        }
    }

    /**
     * Spawns an object of type 7 that flies in an arc from the reference point
     * toward the given position.
     */
    public final Unit spawnChild(int tx, int ty, int peakHeight) {
        // The projectile spawns at this unit's position, but its arc uses the path point as the
        // start.
        Unit proj = World.spawn(posX, posY, 40, 7);
        // Sets bits 4 and 2048 on the projectile.
        proj.setFlag(2052);
        proj.timer = timer + 1;

        int dx = path[0];
        int dy = path[1];
        // The shift binds after the addition, so this is the midpoint (dx + tx) >> 1.
        int midX = dx + tx >> 1;
        int minY = dy <= ty ? dy : ty;
        proj.params[2] = 0;
        proj.params[4] = dx;
        proj.params[5] = dy;
        proj.params[6] = midX;
        // The middle point sits 23000 above the higher end (smaller y); ends at y 50000 and 40000
        // give 17000.
        proj.params[7] = minY - 23000;
        proj.params[8] = tx;
        proj.params[9] = ty;

        return proj;
    }

    // =========================================================
    //  State transitions
    // =========================================================

    /**
     * Transition to a new unit state and set its animation.
     */
    public final void setState(int newState) {
        // The sub-calls run before state changes, so anything they call still sees the old state.
        switch (newState) {
        case 1:
            resetAction();
            target = null;
            break;
        case 2:
            switch (params[3]) {
            case 0:
                moveTowardX(0, -1, 0);
                break;
            case 1:
                moveTowardX(11, -1, 0);
                break;
            case 2:
                setFrame(22, -1);
                break;
            case 3:
                setFrame(25, -1);
                break;
            }
            // Entering state 2 copies params[5] into params[4]; state 3 likewise copies params[7]
            // into params[6].
            params[4] = params[5];
            break;
        case 3:
            resetAction();
            params[6] = params[7];
            break;
        case 4:
            // Death spawns a type-3 object, shakes the screen and plays sound 17, then picks the
            // death frame by the variant in params[3].
            World.spawn(posX, posY, 40, 3);
            World.startShake(4, 4, 4);
            World.playSound(17);
            switch (params[3]) {
            case 0:
                setFrame(10, 1);
                break;
            case 1:
                setFrame(21, 1);
                break;
            case 2:
                setFrame(24, 1);
                break;
            case 3:
                setFrame(27, 1);
                break;
            }
            break;
        }
        // Values without a case still shift state into nextState.
        nextState = state;
        state = newState;
    }

    /**
     * Unit commands controlling activities and sub-behaviors.
     * Each case selects an animation and optionally plays a sound effect.
     */
    public final void setAction(int cmd) {
        switch (cmd) {
        case 1:
            moveTowardY(0, -1, 0);
            break;
        case 2:
            if (params[0] >= 0) {
                setFrame(params[0], -1);
            }
            break;
        case 3:
            moveTowardY(0, -1, 0);
            break;
        case 4:
            moveTowardY(4, -1, 0);
            break;
        case 5:
            // Actions 5 and 50 reset params[34] and params[35] to -1 before their animation.
            params[34] = -1;
            params[35] = -1;
            moveTowardY(29, -1, 0);
            break;
        case 6:
            faceUnit(target);
            moveTowardY(9, 1, 0);
            break;
        case 7:
            moveTowardY(119, 1, 0);
            break;
        case 8:
            moveTowardY(0, 1, 0);
            break;
        case 9:
            faceUnit(target);
            moveTowardY(14, 1, 0);
            break;
        case 10:
            moveTowardY(135, 1, 0);
            break;
        case 11:
            moveTowardY(195, 1, 0);
            break;
        case 12: {
            // Velocity points from this unit toward the hero with magnitude 512 through fromFixed.
            int ang = GLLib.angle(World.hero.posX - posX, World.hero.posY - posY);
            velX = GLLib.fromFixed(GLLib.cos(ang) * 512);
            velY = GLLib.fromFixed(GLLib.sin(ang) * 512);
            moveTowardY(4, -1, 0);
            saveTarget();
            break;
        }
        case 13:
            moveTowardY(158, 1, 0);
            saveTarget();
            break;
        case 14:
            moveTowardY(168, 1, 0);
            saveTarget();
            break;
        case 15:
            moveTowardY(39, 1, 0);
            params[2] = 0;
            saveTarget();
            break;
        case 16:
            moveTowardY(101, 1, 0);
            params[2] = 0;
            saveTarget();
            break;
        case 17:
            // Actions 17, 18, 19, 35, 54, 56, 59, 60 and 63 set params[25] to 80; actions 33 and
            // 67 set it to 0.
            params[25] = 80;
            moveTowardY(163, -1, 0);
            saveTarget();
            break;
        case 18:
            params[25] = 80;
            moveTowardY(173, -1, 0);
            saveTarget();
            break;
        case 19:
            params[25] = 80;
            break;
        case 20:
            // Records the hero's timer, sets bit 0x20000000 and resets movement.
            params[20] = Hero.getTimer();
            setFlag(536870912);
            resetMovement();
            animState = 2;
            break;
        case 21:
            params[24] = 16;
            moveTowardY(24, -1, 0);
            break;
        case 23:
        case 22:
            moveTowardY(34, 1, 0);
            break;
        case 24:
            moveTowardY(89, 1, 0);
            break;
        case 25:
            moveTowardY(49, 1, 0);
            break;
        case 26:
            moveTowardY(59, -1, 0);
            break;
        case 27:
            moveTowardY(64, 1, 0);
            break;
        case 28:
            faceUnit(target);
            moveTowardY(69, 1, 0);
            break;
        case 29:
            moveTowardY(54, 1, 0);
            break;
        case 30:
            moveTowardY(54, -1, 0);
            break;
        case 31:
            moveTowardY(74, 1, 0);
            params[2] = 0;
            saveTarget();
            break;
        case 32:
            moveTowardY(74, 1, 0);
            params[2] = 0;
            saveTarget();
            break;
        case 33:
            params[25] = 0;
            params[2] = 0;
            saveTarget();
            break;
        case 34:
            moveTowardY(178, 1, 0);
            saveTarget();
            break;
        case 35:
            params[25] = 80;
            moveTowardY(183, -1, 0);
            saveTarget();
            break;
        case 36:
            moveTowardY(96, 1, 0);
            params[2] = 0;
            saveTarget();
            break;
        case 37:
            moveTowardY(129, -1, 0);
            break;
        case 38:
            moveTowardY(29, -1, 0);
            break;
        case 39:
            moveTowardY(318, -1, 0);
            break;
        case 40:
            focus = null;
            setFrame(113, 1);
            saveTarget();
            break;
        case 41:
            setFrame(114, -1);
            activeEffect = null;
            break;
        case 42:
            setFrame(115, 1);
            break;
        case 43:
            setFrame(124, -1);
            break;
        case 44:
            moveTowardY(29, -1, 0);
            break;
        case 45:
            moveTowardY(129, -1, 0);
            break;
        case 47:
            moveTowardY(303, 1, 0);
            break;
        case 48:
            moveTowardY(308, -1, 0);
            break;
        case 49:
            faceUnit(target);
            moveTowardY(313, 1, 0);
            break;
        case 50:
            params[34] = -1;
            params[35] = -1;
            moveTowardY(318, -1, 0);
            break;
        case 51:
            moveTowardY(318, -1, 0);
            break;
        case 52:
            moveTowardY(323, 1, 0);
            break;
        case 53:
            params[2] = 0;
            moveTowardY(328, 1, 0);
            saveTarget();
            World.playSound(31);
            break;
        case 54:
            params[2] = 0;
            params[25] = 80;
            moveTowardY(333, 1, 0);
            saveTarget();
            break;
        case 55:
            params[2] = 0;
            setFrame(193, 1);
            saveTarget();
            break;
        case 56:
            params[2] = 0;
            params[25] = 80;
            setFrame(194, 1);
            saveTarget();
            break;
        case 57:
            moveTowardY(200, 1, 0);
            saveTarget();
            break;
        case 58:
            moveTowardY(210, 1, 0);
            saveTarget();
            break;
        case 59:
            params[25] = 80;
            moveTowardY(205, -1, 0);
            saveTarget();
            break;
        case 60:
            params[25] = 80;
            moveTowardY(215, -1, 0);
            saveTarget();
            break;
        case 61: {
            int cur = mainSprite.currentAnim();
            // Remove the direction offset to get the base frame.
            if (params[7] >= 5) {
                // Undoes the direction offset of the stepMove direction-0 mapping using params[7];
                // animation 56 with params[7] 6 gives base 54, and facing turns to (6+4)%8 = 2,
                // the opposite direction.
                cur = cur - 8 + params[7];
            } else {
                cur -= params[7];
            }
            setFacing((params[7] + 4) % 8);
            moveTowardY(cur, -1, 0);
            break;
         }
        case 62:
            moveTowardY(220, 1, 0);
            saveTarget();
            break;
        case 63:
            params[25] = 80;
            moveTowardY(225, -1, 0);
            saveTarget();
            break;
        case 64:
            moveTowardY(318, -1, 0);
            break;
        case 65: {
            int ms = computeSpeed();
            params[37] = -1;
            // Each axis moves away from the hero at speed ms; on an axis where positions are equal
            // the sign is -1.
            velX = ms * (posX > World.hero.posX ? 1 : -1);
            velY = ms * (posY > World.hero.posY ? 1 : -1);
            moveTowardY(318, -1, 0);
            break;
        }
        case 66:
            setFrame(352, 1);
            saveTarget();
            break;
        case 67:
            params[25] = 0;
            setFrame(352, -1);
            saveTarget();
            break;
        case 68:
            focus = null;
            setFrame(59, -1);
            saveTarget();
            break;
        }
        // Commands without a case, such as 0 or 46, still shift state into nextState.
        nextState = state;
        state = cmd;
    }

    /**
     * Movement state transitions; the frame set depends on isAtGoal().
     */
    public final void setMovement(int dir) {
        switch (dir) {
        case 1:
        case 2:
            // Each case takes its first frame base when isAtGoal is true and a second base
            // otherwise.
            if (isAtGoal()) {
                stepMove(0, -1, 0);
            } else {
                stepMove(3, -1, 0);
            }
            break;
        case 5:
            if (isAtGoal()) {
                stepMove(10, -1, 0);
            } else {
                stepMove(58, -1, 0);
            }
            break;
        case 4:
            if (isAtGoal()) {
                stepMove(15, -1, 0);
            } else {
                stepMove(43, -1, 0);
            }
            break;
        case 15:
            if (isAtGoal()) {
                stepMove(47, 1, 0);
            } else {
                stepMove(159, 1, 0);
            }
            break;
        case 3:
            if (isAtGoal()) {
                stepMove(42, 1, 0);
            } else {
                // Sound 21 plays only on the non-goal branch of direction 3.
                stepMove(89, 1, 0);
                World.playSound(21);
            }
            break;
        case 6:
        case 9:
        case 12:
            if (isAtGoal()) {
                // Directions 6 to 14 use stepMove's direction-1 offsets with command 1.
                stepMove(52, 1, 1);
            } else {
                stepMove(466, 1, 1);
            }
            break;
        case 7:
            if (isAtGoal()) {
                stepMove(55, 1, 1);
            } else {
                stepMove(469, 1, 1);
            }
            // Directions 7, 10 and 13 queue directions 6, 7 and 8 as the next movement.
            setNextMovement(6);
            break;
        case 8:
        case 11:
        case 14:
            if (isAtGoal()) {
                stepMove(58, 1, 1);
            } else {
                stepMove(472, 1, 1);
            }
            break;
        case 10:
            if (isAtGoal()) {
                stepMove(55, 1, 1);
            } else {
                stepMove(469, 1, 1);
            }
            setNextMovement(7);
            break;
        case 13:
            if (isAtGoal()) {
                stepMove(55, 1, 1);
            } else {
                stepMove(469, 1, 1);
            }
            setNextMovement(8);
            break;
        }
        nextState = state;
        state = dir;
    }

    /**
     * Sets the frame for a stance state.
     */
    public final void setStance(int frame) {
        switch (frame) {
        case 1:
            setFrame(0, -1);
            // Stances 1, 3 and 4 record the frame just set via rememberAnim; stance 2 does not.
            rememberAnim(currentAnim());
            break;
        case 3:
            setFrame(3, -1);
            rememberAnim(currentAnim());
            break;
        case 2:
            setFrame(1, 1);
            // Stances 2 and 4 play sound 15.
            World.playSound(15);
            break;
        case 4:
            setFrame(2, 1);
            rememberAnim(currentAnim());
            World.playSound(15);
            break;
        }
        // Frames without a case still shift state into nextState.
        nextState = state;
        state = frame;
    }
}
