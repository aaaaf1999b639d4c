/*
 * Per-frame behaviour for several kinds of Unit, each method reading and writing slots of the
 * shared params array as counters, stage numbers and settings, and reading global state held in
 * World. drawBeam and drawWarning draw, while the update methods run small state machines keyed on
 * state, getPhase(), the World.kindTable entry for params[0], or params[17]. These cover a line
 * hazard that tests units against a segment, a spawner cycle, a zone that raises alerts, screen
 * shakes and particles, target-seeking AI with path requests, and a hold-to-capture interaction.
 * The static markers table and the bonus counters are class-wide and are touched only by the
 * static methods.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

// One section of the Unit class; the methods it calls without declaring them are
// declared in its other sections.
class Unit
{

    /**
     * Screen size, used to find the screen centre in updateIfVisible and the bottom edge where
     * updateSpawnZone places particles.
     */
    private static final int SCREEN_W = 800;

    private static final int SCREEN_H = 480;

    /**
     * Kind codes compared against kind: TYPE_TOWER in endHold, the other three in updateIfVisible
     * to pick the first ensureShadow argument.
     */
    private static final int TYPE_TOWER = 6;
    private static final int TYPE_BOSS_A = 1;
    private static final int TYPE_SPAWN = 39;
    private static final int TYPE_CHEST = 15;

    /**
     * Frame count loaded into params[9] when updateSpawnZone enters its alert stage.
     */
    private static final int ANIM_WARNING = 80;

    /**
     * Bit masks tested in params[9] by isFlag2 and isFlag4; STATUS_FLAG_G is set on the linked
     * unit during capture.
     */
    private static final int STATUS_SLOW = 2;
    private static final int STATUS_FREEZE = 4;
    private static final int STATUS_FLAG_G = 8192;

    /**
     * Fixed table of 1000 slots, of which the first markerCount are walked by syncMarkers; null
     * slots are allowed.
     */
    public static Effect[] markers = new Effect[1000];
    public static int markerCount = 0;

    static int bonusB;
    static int bonusC;

    int kind;
    int flags;
    int state;
    int posX;
    int posY;
    int drawX;
    int drawY;
    /**
     * Rectangle as {left, top, right, bottom}: the hit tests derive width as [2]-[0] and height as
     * [3]-[1].
     */
    int[] bounds = new int[4];
    int[] hitBox;
    int[] path;
    /**
     * Per-unit integer slots whose meaning depends on the method; params[0] always indexes
     * World.kindTable or is compared as a type code.
     */
    int[] params;
    int[] allyIds;
    int spawnParam;

    Sprite mainSprite;
    Sprite altSprite;
    Sprite barSprite;
    Sprite effectSprite;

    Unit linked;
    Unit partner;
    Unit escort;
    Unit target;

    Effect focus;

    /**
     * ANDed into most isSelectable results, so clearing it makes those kinds unselectable whatever
     * their state.
     */
    private boolean enabled = true;

    private void drawBeam() 
    {
        // params[12] is the current beam length; dy ends up holding the horizontal offset and dx
        // the vertical one, because drawLine adds dy to x and dx to y.
        int curLen = params[12];
        int dx;
        int dy;
        // Type 3 beams run rightward, or leftward when flag 1 is set. Otherwise the idle state
        // runs the beam downward, and any other state draws a zero-length line.
        if(isType3())
        {
            if(!hasFlag(1))
            {
                dy = curLen;
                dx = 0;
            } else
            {
                dy = -curLen;
                dx = 0;
            }
        } else
        if(isIdleState())
        {
            dx = curLen;
            dy = 0;
        } else
        {
            dy = 0;
            dx = 0;
        }
        // Only a downward beam is clipped, to a full-width band of height dx+1 starting at drawY,
        // so the tiled segment sprites are cut off at the beam's current end.
        if(isIdleState()) GLLib.setClip(0, drawY, 800, dx + 1);
        World.drawLine(drawX, drawY, drawX + dy, drawY + dx, 1, World.lineColor);
        // While the length is still below params[9], stage 1 is set and the tip effect follows the
        // beam end. For example, length 30 in idle state places it at (drawX, drawY+30) with
        // mainSprite's transform.
        if(curLen < params[9])
        {
            setStage(1);
            if(isIdleState()) effectSprite.setAnimation(5); else
            {
                effectSprite.setAnimation(3);
                if(hasFlag(1)) markSpriteVisible(effectSprite, true);
            }
            if(effectSprite != null && !effectSprite.isAnimationDone()) configureSpriteAt(effectSprite, drawX + dy, drawY + dx, mainSprite.transform);
        }
        // altSprite is created on first use and then reused, so the animation chosen here (2
        // horizontal, 1 vertical) is kept for the life of the sprite.
        if(isType3())
        {
            if(altSprite == null)
            {
                altSprite = new Sprite(World.actions[39], drawX, drawY);
                altSprite.setAnimation(2);
            }
            // Segment sprites are stamped every 6 pixels: length 20 paints at offsets 0, 6, 12 and
            // 18. The vertical loop uses <=, so length 18 also paints a copy at 18.
            for(int d = 0; d < curLen; d += 6)
            {
                if(!hasFlag(1)) altSprite.setPosition(drawX + d, drawY); else altSprite.setPosition(drawX - d, drawY);
                altSprite.paint();
            }

        } else
        if(isIdleState())
        {
            if(altSprite == null)
            {
                altSprite = new Sprite(World.actions[39], drawX, drawY);
                altSprite.setAnimation(1);
            }
            for(int d = 0; d <= curLen; d += 6)
            {
                altSprite.setPosition(drawX, drawY + d);
                altSprite.paint();
            }

        }
        // Reset to the full 800x480 clip on every branch, including the non-idle ones that never
        // narrowed it.
        GLLib.setClip(0, 0, 800, 480);
    }

    private boolean isModeZero()
    {
        return params[4] == 0;
    }

    private boolean isModeOne()
    {
        return params[4] == 1;
    }

    /**
     * Selects the horizontal beam orientation in drawBeam.
     */
    private boolean isType3()
    {
        return params[0] == 3;
    }

    /**
     * Damages at most one object per call. It scans World.objects, skips null ones, spent ones
     * (state 2), the listed type codes and any that do not overlap the allyIds region, hits the
     * first remaining one and returns true. It returns false if none qualify.
     */
    private boolean applyAreaDamage() 
    {
        setMode(0);
        for(int i = 0; i < World.objectCount; i++)
        {
            Unit l = World.objects[i];
            if(l == null || l.state == 2 || l.params[0] == 8 || l.params[0] == 5 || l.params[0] == 9 || l.params[0] == 11 || l.params[0] == 28 || l.params[0] == 20 || l.params[0] == 21 || l.params[0] == 22 || l.params[0] == 23 || l.params[0] == 16 || l.params[0] == 7 || l.params[0] == 29 || !World.overlaps(l, allyIds))
                continue;
            // For kind 12 the hit object's params[19] is set to 2 before damage is worked out.
            if(kind == 12) l.params[19] = 2;
            // Damage is the type's cost scaled by the percentage in params[22], then cut by 30%
            // for each use already consumed (params[32] minus params[31]). Cost 50 at 80% gives
            // 40; with 3 uses and 1 left, two cuts give 28 then 19 in integer arithmetic.
            int atk = getCost(l.params[0]) * l.params[22] / 100;
            if(l.params[32] > 0)
            {
                int def = l.params[32] - l.params[31];
                for(int d = 0; d < def; d++) atk = atk * 7 / 10;

            }
            applyEffectSimple(this, atk, 0, l.params[3], l.params[4], l.params[0], l.params[23]);
            // Each hit consumes one use, and the object becomes spent (state 2) when none remain.
            if(--l.params[31] <= 0) l.state = 2;
            return true;
        }

        return false;
    }

    /**
     * Writes each marker's id into the backLinkId of the item named by its linkId. Markers with a
     * negative linkId, and links whose item cannot be found, are skipped.
     */
    public static void syncMarkers()
    {
        for(int i = 0; i < markerCount; i++)
        {
            if(markers[i] == null || markers[i].linkId < 0) continue;
            Effect obj = findItemById(markers[i].linkId);
            if(obj != null) obj.backLinkId = markers[i].id;
        }

    }

    /**
     * Kinds 1, 8, 12, 14 and 22 need an active unit and enabled. Kind 0 instead excludes a fixed
     * list of states, and kind 41 excludes states 16, 17 and 19. Kind 4 depends only on its
     * kindTable entry being 23 or 0, ignoring enabled. Any other kind is never selectable.
     */
    private boolean isSelectable() 
    {
        switch(kind)
        {
        case 1: // '\001'
            return !isInactive(this) && enabled;

        case 0: // '\0'
            return state != 55 && state != 96 && state != 97 && state != 98 && state != 99 && state != 100 && state != 101 && state != 56 && state != 90 && state != 91 && state != 81 && state != 82 && state != 83 && state != 114 && state != 13 && state != 127 && state != 128 && state != 129 && state != 130 && state != 131 && enabled;

        case 8: // '\b'
        case 14: // '\016'
            return !isInactive(this) && enabled;

        case 41: // ')'
            return state != 16 && state != 17 && state != 19 && enabled;

        case 22: // '\026'
            return !isInactive(this) && enabled;

        case 4: // '\004'
        {
            int t = World.kindTable[params[0]];
            return t == 23 || t == 0;
        }

        case 12: // '\f'
            return !isInactive(this) && enabled;
        }
        return false;
    }

    /**
     * Dispatches on the kindTable entry for params[0], then on the current phase. Most cases wait
     * for mainSprite's animation to finish before queueing the next command.
     */
    private void updateByKind()
    {
        switch(World.kindTable[params[0]])
        {
        case 4: // '\004'
            switch(getPhase())
            {
            case 1: // '\001'
                if(mainSprite.isAnimationDone()) queueCommand(3, 1);
                break;
            }
            break;

        case 6: // '\006'
            switch(getPhase())
            {
            case 3: // '\003'
                if(mainSprite.isAnimationDone()) completeStep();
                break;
            }
            break;

        case 28: // '\034'
            // Kind 28 clears the linked flags at the start of every frame, so they stay set only
            // on frames where something sets them again.
            clearLinkedFlags();
            switch(getPhase())
            {
            case 5: // '\005'
                // Phase 5 prompts when the player is within 72. On a press of the key mask 16416
                // it consumes the keys, queues command 6, starts the player's 720 timer, plays an
                // overlay from actions[22] and plays sound 18.
                if(World.distance(this, World.player) <= 72)
                {
                    tryTrigger(116);
                    if(World.isKeyPressed(16416))
                    {
                        World.resetKeys();
                        queueCommand(6, 1);
                        World.player.setTimer(720);
                        altSprite = obtainSprite(World.actions[22], altSprite, 6, 1);
                        World.playSound(18);
                    }
                }
                break;

            // Phases 6 to 8 chain by queueing commands 7, 8 and 9 in turn as each main animation
            // ends. Phase 9 drops the overlay once it has finished playing.
            case 6: // '\006'
                if(mainSprite.isAnimationDone()) queueCommand(7, 1);
                break;

            case 7: // '\007'
                if(mainSprite.isAnimationDone()) queueCommand(8, 1);
                break;

            case 8: // '\b'
                if(mainSprite.isAnimationDone()) queueCommand(9, 1);
                break;

            case 9: // '\t'
                if(altSprite != null && altSprite.isAnimationDone()) altSprite = null;
                break;
            }
            break;

        case 30: // '\036'
            switch(getPhase())
            {
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 34: // '"'
            case 35: // '#'
            case 36: // '$'
            case 37: // '%'
                // Kind 30 applies the area effect on every frame spent in phases 21 to 24 or 34 to
                // 37.
                applyAreaEffect(200, 1, 5, false);
                break;
            }
            break;

        case 42: // '*'
            switch(getPhase())
            {
            case 0: // '\0'
                // Kind 42 updates followers in each phase. Only phase 1 passes true, and phase 1
                // has no exit of its own here.
                updateFollowers(false);
                if(mainSprite.isAnimationDone()) queueCommand(1, -1);
                break;

            case 1: // '\001'
                updateFollowers(true);
                break;

            case 2: // '\002'
                updateFollowers(false);
                if(mainSprite.isAnimationDone()) completeStep();
                break;
            }
            break;
        }
    }

    /**
     * Moves this unit to phase 2, and also its target when the target's kind is TYPE_TOWER.
     */
    private void endHold()
    {
        Unit target = getTargetObject();
        if(target != null && target.kind == TYPE_TOWER) target.setPhase(2);
        setPhase(2);
    }

    private void updateState()
    {
        switch(state)
        {
        // Picks the overlay animation from actions[58]: 2 once finished or with no aligned target,
        // 6 when the target shares posY (horizontal segment), and 8 when it shares posX
        // (vertical).
        case 0: // '\0'
        {
            Action mo = World.actions[58];
            if(isFinished()) altSprite = obtainSprite(mo, altSprite, 2, -1);
            else
            {
                int dir = 2;
                Unit target = getTargetObject();
                if(target != null)
                    if(posY == target.posY) dir = 6; else
                    if(posX == target.posX) dir = 8;
                altSprite = obtainSprite(mo, altSprite, dir, -1);
            }
            barSprite = obtainSprite(mo, barSprite, 1, -1);
            setPhase(1);
            break;
        }

        case 1: // '\001'
            // In mode 3, each type 0 or 3 object within 216 spawns effect 22 at a position
            // jittered by up to 4608 world units on each axis. endHold runs once per such object,
            // so several matches call it several times.
            if(checkMode(3))
            {
                for(int i = 0; i < World.objectCount; i++)
                {
                    Unit l = World.objects[i];
                    if(l != null && l.state != 2 && (l.params[0] == 0 || l.params[0] == 3) && World.distance(this, l) <= 216)
                    {
                        World.spawnEffect(l.posX + GLLib.randomRange(-4608, 4608), l.posY + GLLib.randomRange(-4608, 4608), 22, 0);
                        endHold();
                    }
                }

            }
            break;

        case 2: // '\002'
            // params[1] counts down the active frames; when it drops below zero the hazard moves
            // to phase 3.
            if(--params[1] < 0) setPhase(3);
            else
            {
                boolean hitEdge;
                // A finished hazard hits anything within 216. Otherwise it tests the segment from
                // this unit to its target.
                if(isFinished()) hitEdge = World.distance(this, World.player) <= 216;
                else
                {
                    Unit endpoint = getTargetObject();
                    int x0 = posX;
                    int y0 = posY;
                    int x1 = endpoint.posX;
                    int y1 = endpoint.posY;
                    int b0[] = World.player.bounds;
                    // A player in alternate form and in state 38 is tested with its allyIds box
                    // instead of bounds.
                    if(World.player.isAltForm() && World.player.state == 38) b0 = World.player.allyIds;
                    int rx = b0[0];
                    int ry = b0[1];
                    int rw = b0[2] - b0[0];
                    int rh = b0[3] - b0[1];
                    // Before the exact line test, the unit's position must lie within the
                    // segment's span along its long axis: Y for a vertical segment, X otherwise.
                    boolean bx = false;
                    if(x0 == x1)
                    {
                        int minY = GLLib.min(y0, y1);
                        int maxY = GLLib.max(y0, y1);
                        if(World.player.posY >= minY && World.player.posY <= maxY) bx = true;
                    } else
                    {
                        int minX = GLLib.min(x0, x1);
                        int maxX = GLLib.max(x0, x1);
                        if(World.player.posX >= minX && World.player.posX <= maxX) bx = true;
                    }
                    // Rectangle converted to x, y, width, height: bounds {100, 200, 140, 260}
                    // become 100, 200, 40, 60.
                    hitEdge = (bx && World.lineHitsRect(x0, y0, x1, y1, rx, ry, rw, rh));
                }
                if(hitEdge) startMove(World.player, 30, 23, 0, 0, -1);
                // The same segment test is repeated for every eligible, non-ignored actor, which
                // gets the same effect arguments through applyEffectFlag.
                for(int i = 0; i < World.actorCount; i++)
                {
                    Unit l = World.actors[i];
                    if(isUnitKind(l.kind) && !isIgnored(l))
                    {
                        boolean hitEdge2;
                        if(isFinished()) hitEdge2 = World.distance(this, l) <= 216;
                        else
                        {
                            Unit endpoint2 = getTargetObject();
                            int x0 = posX;
                            int y0 = posY;
                            int x1 = endpoint2.posX;
                            int y1 = endpoint2.posY;
                            int b0[] = l.bounds;
                            int rx = b0[0];
                            int ry = b0[1];
                            int rw = b0[2] - b0[0];
                            int rh = b0[3] - b0[1];
                            boolean bx = false;
                            if(x0 == x1)
                            {
                                int minY = GLLib.min(y0, y1);
                                int maxY = GLLib.max(y0, y1);
                                if(l.posY >= minY && l.posY <= maxY) bx = true;
                            } else
                            {
                                int minX = GLLib.min(x0, x1);
                                int maxX = GLLib.max(x0, x1);
                                if(l.posX >= minX && l.posX <= maxX) bx = true;
                            }
                            hitEdge2 = (bx && World.lineHitsRect(x0, y0, x1, y1, rx, ry, rw, rh));
                        }
                        if(hitEdge2) applyEffectFlag(l, 30, 23, 0, 0, -1, false);
                    }
                }

            }
            break;

        case 3: // '\003'
            // params[3] counts down the rest frames before the hazard returns to phase 1.
            if(--params[3] < 0) setPhase(1);
            break;
        }
    }

    public static void resetBonuses()
    {
        bonusB = 0;
        bonusC = 0;
    }

    /**
     * params[17] is the cycle stage. In stage 0, every 16th frame rolls against params[10] and on
     * success creates a kind 4 actor at the centre of bounds with a fresh id, keeping it in
     * escort. Stage 1 waits params[3] frames, queues command 2 on the escort, releases it and
     * reloads params[3] from params[4]. Stage 2 waits params[9] frames, reloads it from params[8]
     * and returns to stage 0.
     */
    private void updateSpawner()
    {
        switch(params[17])
        {
        case 0: // '\0'
            if(GLLib.frameCounter % 16 == 0 && World.random(0, 100) <= params[10])
            {
                int t = World.nextId(42);
                int x = centerX(bounds);
                int y = centerY(bounds);
                // Spawn record: slots 2 and 3 carry the encoded centre coordinates and slot 4 the
                // new id.
                short data[] = 
                    {
                        4, -1, (short)GLLib.encodeCoord(x), (short)GLLib.encodeCoord(y), (short)t, 0, 0, 
                        20, 0, 0, -1, 0, -1, 100
                    };
                Unit spawned = createActor(4, data);
                spawned.spawnParam = 10;
                spawned.replaceCommand(0, 1);
                spawned.setFlag(4096);
                escort = spawned;
                params[17] = 1;
            }
            break;

        case 1: // '\001'
            if(--params[3] <= 0)
            {
                escort.queueCommand(2, 1);
                escort = null;
                params[3] = params[4];
                params[17] = 2;
            }
            break;

        case 2: // '\002'
            if(--params[9] <= 0)
            {
                params[9] = params[8];
                params[17] = 0;
            }
            break;
        }
    }

    /**
     * Shake strength follows the level in params[3]: 3, 7 or 12 on both axes for levels 0, 1 and
     * 2. Any other level gives no shake.
     */
    private void drawWarning() 
    {
        switch(params[3])
        {
        case 0: // '\0'
            World.shake(3, 3, 80);
            break;

        case 1: // '\001'
            World.shake(7, 7, 80);
            break;

        case 2: // '\002'
            World.shake(12, 12, 80);
            break;
        }
    }

    private void updateSpawnZone()
    {
        // Runs only while the player's position lies inside bounds, marking this unit as the
        // player's current zone and playing sound 17 every 32nd frame.
        if(World.contains(World.player.posX, World.player.posY, bounds))
        {
            if(GLLib.frameCounter % 32 == 0) World.playSound(17);
            World.player.currentZone = this;
            switch(params[17])
            {
            case 0: // '\0'
                // In stage 0, every 16th frame rolls against params[6] (level 1) in primary mode,
                // or params[7] (level 2) otherwise. A hit turns the alert on and starts the
                // 80-frame warning stage.
                if(GLLib.frameCounter % 16 == 0)
                {
                    boolean load = false;
                    int cOrd = World.random(0, 100);
                    if(World.isPrimaryMode())
                    {
                        if(cOrd <= params[6])
                        {
                            params[3] = 1;
                            load = true;
                        }
                    } else
                    if(cOrd <= params[7])
                    {
                        params[3] = 2;
                        load = true;
                    }
                    if(load)
                    {
                        World.toggleAlert();
                        params[17] = 1;
                        params[9] = ANIM_WARNING;
                    }
                }
                drawWarning();
                break;

            case 1: // '\001'
                // When the warning runs out, the alert is toggled back, a 128-frame cooldown
                // starts and the level drops to 0. Stage 1 itself never shakes.
                if(--params[9] < 0)
                {
                    World.toggleAlert();
                    params[17] = 2;
                    params[9] = 128;
                    params[3] = 0;
                }
                break;

            case 2: // '\002'
                if(--params[9] < 0) params[17] = 0;
                drawWarning();
                break;
            }
            // Particle rate rises with the level: every 16th frame at 50% for level 0, every 8th
            // at 70% for level 1 and every 5th at 90% for level 2.
            boolean load = false;
            switch(params[3])
            {
            case 0: // '\0'
                if(GLLib.frameCounter % 16 == 0 && World.random(0, 100) < 50) load = true;
                break;

            case 1: // '\001'
                if(GLLib.frameCounter % 8 == 0 && World.random(0, 100) < 70) load = true;
                break;

            case 2: // '\002'
                if(GLLib.frameCounter % 5 == 0 && World.random(0, 100) < 90) load = true;
                break;
            }
            if(load)
            {
                int pIndex = World.random(46, 48);
                // Particles start at a random screen x along the bottom edge, converted to world
                // coordinates, with effect 43 and a random variant from 46 to 48.
                World.spawnEffect(World.toWorldX(World.random(0, 800)), World.toWorldY(SCREEN_H), 43, pIndex);
            }
        }
    }

    /**
     * For a tracked unit, a nonzero clipLine result for the line from the screen centre to its
     * drawn position leads to placing a marker where that line meets the screen edge.
     */
    private void updateIfVisible() 
    {
        if(World.isTracked(this))
        {
            storeScreenPos();
            int goDeeper = GLLib.clipLine(SCREEN_W / 2, SCREEN_H / 2, drawX, drawY, 0, 0, SCREEN_W, SCREEN_H);
            if(goDeeper != 0)
            {
                setMode(0);
                if(!checkMode(0))
                {
                    int s = 8;
                    // The direction is rounded to one of eight 45-degree sectors: an angle of 90
                    // gives (90+23)/45 = 2, so the default argument is 55.
                    int deepLevel = (GLLib.normalizeAngle(GLLib.angleOf(drawX - SCREEN_W / 2, drawY - SCREEN_H / 2)) + 23) / 45;
                    int linkAreaRadius = (53 + deepLevel);
                    // Some kinds shift the argument: a TYPE_SPAWN unit at sector 2 gets 73. A
                    // retreating TYPE_BOSS_A also pulls the marker 15 pixels in from the edge
                    // instead of 8.
                    if(kind == TYPE_SPAWN) linkAreaRadius = (deepLevel += 71);
                    else
                    if(kind == TYPE_CHEST) linkAreaRadius = (deepLevel += 62);
                    else
                    if(kind == TYPE_BOSS_A && isRetreating())
                    {
                        linkAreaRadius = (deepLevel += 188);
                        s = 15;
                    }
                    int x = 0;
                    int y = 0;
                    // Uses the first clip point when the drawn x lies left of it, otherwise the
                    // second.
                    if(drawX < GLLib.clipPoints[0][0])
                    {
                        x = GLLib.clipPoints[0][0];
                        y = GLLib.clipPoints[0][1];
                    } else
                    {
                        x = GLLib.clipPoints[1][0];
                        y = GLLib.clipPoints[1][1];
                    }
                    // Points on or beyond an edge are moved inward by s so the marker stays fully
                    // on screen.
                    if(x <= 0) x += s;
                    else
                    if(x >= SCREEN_W) x -= s;
                    if(y <= 0) y += s;
                    else
                    if(y >= SCREEN_H) y -= s;
                    if(ensureShadow(linkAreaRadius, World.toWorldX(x), World.toWorldY(y))) setLinkedFlags();
                }
            }
        }
    }

    private boolean isFlag2()
    {
        return hasFlagIn(params[9], STATUS_SLOW);
    }

    private boolean isFlag4()
    {
        return hasFlagIn(params[9], STATUS_FREEZE);
    }

    /**
     * params[3] selects the attack: levels 0 and 1 move along X with 5 or 16, while 2 and 3 queue
     * commands 23 and 26.
     */
    private void startAttack() 
    {
        switch(params[3])
        {
        case 0: // '\0'
            moveTowardX(5, -1, 0);
            break;

        case 1: // '\001'
            moveTowardX(16, -1, 0);
            break;

        case 2: // '\002'
            queueCommand(23, -1);
            break;

        case 3: // '\003'
            queueCommand(26, -1);
            break;
        }
    }

    private void updateAi()
    {
        // Area damage is tried every frame the unit can move, before and independent of the AI
        // state.
        if(canMove()) applyAreaDamage();
        switch(state)
        {
        case 0: // '\0'
            // State 0 picks an overlay by direction type from actions 63 or 16, then moves to
            // state 1.
            if(isDirection2()) altSprite = obtainSprite(World.actions[63], altSprite, 6, -1);
            else
            if(isDirection3()) altSprite = obtainSprite(World.actions[16], altSprite, 1, -1);
            setState(1);
            break;

        case 1: // '\001'
            if(isDisabled())
            {
                // Search range is 252, or 180 for direction types 2 and 3. When disabled, the
                // nearest eligible actor in range is chosen. target is not cleared first, so an
                // earlier target also leads to state 2.
                int min = 252;
                if(isDirection2() || isDirection3()) min = 180;
                for(int i = 0; i < World.actorCount; i++)
                {
                    Unit l = World.actors[i];
                    if(isUnitKind(l.kind) && !isIgnored(l))
                    {
                        int cd = World.distance(this, l);
                        if(cd < min)
                        {
                            min = cd;
                            target = l;
                        }
                    }
                }

                if(target != null) setState(2);
            } else
            {
                int min = 252;
                if(isDirection2() || isDirection3()) min = 180;
                if(World.distance(this, World.player) <= min)
                {
                    target = World.player;
                    setState(2);
                }
            }
            break;

        case 2: // '\002'
        {
            int min = 252;
            if(isDirection2() || isDirection3()) min = 180;
            // params[4] counts down the engage time; on expiry the unit rests in state 3.
            if(--params[4] < 0)
            {
                setState(3);
                break;
            }
            // The target is dropped, and the search restarts, if it is gone or ignored, if it is
            // the player while mode 0 is off, or if it is another unit beyond range.
            if(target == null || isIgnored(target) || target == World.player && !checkMode(0) || target != World.player && World.distance(this, target) > min)
            {
                setState(1);
                break;
            }
            boolean att = params[3] == 0;
            // With a nonzero params[3] and a direction type other than 1, a disabled unit affects
            // actors within 180 instead of moving. Direction 3 makes itself their partner, and
            // direction 2 starts a move on them.
            if(!att && !isDirection1())
            {
                if(isDisabled())
                {
                    for(int i = 0; i < World.actorCount; i++)
                    {
                        Unit l = World.actors[i];
                        if(isUnitKind(l.kind) && !isIgnored(l))
                            if(World.distance(this, l) < 180)
                            {
                                if(isDirection3()) l.partner = this; else
                                if(isDirection2()) startMove(l, 30, 22, 0, 0, -1);
                            }
                    }

                }
                break;
            }
            if(target != null)
            {
                int dx = target.posX;
                int dy = target.posY;
                int ang = angleBucket(dx - posX, dy - posY);
                // A new angle bucket is stored and the current state is entered again through
                // setState.
                if(params[2] != ang)
                {
                    params[2] = ang;
                    setState(state);
                }
            }
            setMode(2);
            if(!World.hasPath(path))
            {
                int cost = probeTerrain();
                // Path code 5 or 16 chases the player and 4 or 13 chases another unit, the smaller
                // code in each pair for direction type 1. A new path is requested only when none
                // is active.
                int dir = target == World.player ? isDirection1() ? 5 : 16 : isDirection1() ? 4 : 13;
                if(!checkMode(3)) World.setPathFlag(false);
                World.requestPath(dir, cost, path[0], path[1], getAnimFrame(), posX, posY, false, 0, flags, target);
            }
            break;
        }

        case 3: // '\003'
            // params[6] counts down the rest before searching again.
            if(--params[6] < 0) setState(1);
            break;

        case 4: // '\004'
            // Links the object in params[8] once; on success the slot becomes -1 so the link is
            // not repeated.
            if(params[8] > 0)
                if(linkObject(params[8], true)) params[8] = -1;
            break;
        }
    }

    private void updateCapture()
    {
        // Until mainSprite plays the animation held in params[1], a negative frame is clamped to
        // the last frame and nothing else happens.
        boolean done = params[1] == mainSprite.getAnimation();
        if(!done)
        {
            if(mainSprite.getFrame() < 0) mainSprite.setFrame(mainSprite.getFrameCount() - 1);
        } else
        {
            clearLinkedFlags();
            setMode(1);
            if(World.contains(World.player.posX, World.player.posY, hitBox))
            {
                World.player.setTrigger(this, true);
                if(focus == null) focus = findItemById(params[8]);
                // params[10] is progress in frame time. It starts on a press, grows while the key
                // is held and completes at params[11], or at 10000 when that is not positive. At
                // 1500 with a frame time of 50, that is 30 held frames.
                if(params[10] == 0 && World.isKeyPressed(16416)) params[10] += GLLib.frameTime;
                if(World.isKeyDown(16416) && params[10] > 0)
                {
                    params[10] += GLLib.frameTime;
                    if(ensureShadow(152, focus.x, focus.y)) setLinkedFlags();
                    int toCatch = params[11] <= 0 ? 10000 : params[11];
                    if(params[10] >= toCatch)
                    {
                        // On completion progress is pinned at 10000, animation params[2] plays
                        // once, the trigger and keys are released, object params[7] is linked, and
                        // captureCount rises only when params[9] is 1.
                        params[10] = 10000;
                        mainSprite.playAnimation(params[2], 1);
                        clearLinkedFlags();
                        World.player.setTrigger(this, false);
                        World.resetKeys();
                        linkObject(params[7], false);
                        if(params[9] == 1) World.captureCount++;
                        World.playSound(14);
                    }
                } else
                {
                    // Releasing the key drains progress by frame time down to 0, and the linked
                    // unit is flagged while the shadow is shown.
                    params[10] -= GLLib.frameTime;
                    if(params[10] < 0) params[10] = 0;
                    if(ensureShadow(152, focus.x, focus.y))
                    {
                        setLinkedFlags();
                        if(linked != null) linked.setFlag(STATUS_FLAG_G);
                    }
                }
            } else
            if(World.player.trigger == this)
            {
                params[10] = 0;
                World.player.setTrigger(this, false);
            }
        }
    }

}
