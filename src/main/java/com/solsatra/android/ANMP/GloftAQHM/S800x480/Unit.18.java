/*
 * Runs one frame of a game object: it resets per-frame data, steps its animation, advances up to
 * four sprites by the scaled frame time, then hands control to behaviour chosen by the integer
 * kind. Kind 2 moves through a small state machine of launch, flight, landing-with-spawn and fade,
 * with the subtype in params[0] picking the path. Kind 100 resolves up to three source units and
 * three target units by id and changes the targets when a condition on the sources or the player
 * holds. Kind 104 holds zone rules keyed by params[2] that mostly test the player against bounds
 * or hitBox. All of this reads and writes shared state through World and through the static fields
 * declared here, so one unit's update can change other units, the player and later triggers in the
 * same frame.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

/**
 * Most fields are plain ints whose meaning depends on kind; params in particular is reused with a
 * different layout per kind and subtype, so an index means something only together with kind and
 * params[0] or params[2].
 */
class Unit {
    /**
     * Shared by every unit: trigger type 6 counts it down at half the frame time and fires once it
     * reaches zero or below, so two such triggers alive at once drain the same counter.
     */
    public static int damageTimer;
    /**
     * Shared by every unit and counted down by the full frame time only in trigger type 23, and
     * only on frames where all of its present sources are in state 4; nothing in this method sets
     * it back up.
     */
    private static int chargeTimer;
    /**
     * When this unit exists with state 2 and the world is not paused, the type 6 countdown keeps
     * running even while a cutscene or dialog is shown.
     */
    static Unit commander;
    /**
     * Any nonzero value lets a kind 104 subtype 4 zone bump params[8], which is what starts its
     * countdown.
     */
    static int counterEnabled;
    /**
     * Index into the per-kind state machine; for kind 2, 0 is setup, 1 flight, 2 finish and 4
     * fade.
     */
    int state;
    /**
     * Chooses the branch in the dispatch switch of updateLogic; -1 makes the unit destroy itself
     * on its next update, and kinds without a case do nothing there.
     */
    int kind;
    /**
     * Positions carry 8 extra low bits: the code shifts params[1] and params[2] left by 8 before
     * comparing them with posX and posY, and shifts positions right by 8 before tile lookups.
     */
    int posX;
    int posY;
    int posZ;
    int moveSpeed;
    int velY;
    int targetX;
    int targetY;
    int flags;
    /**
     * Per-kind data; for kind 2 params[0] is the subtype, for kind 100 params[0] is the trigger
     * type with source ids in params[3..5] and target ids in params[6..8], and for kind 104
     * params[2] is the zone subtype.
     */
    int[] params;
    /**
     * Rectangle tested with World.overlaps by triggers and zones; the player's hitBox is the one
     * most zones check.
     */
    int[] hitBox;
    /**
     * Passed as the area argument of World.inArea by kind 40, so it must hold a region in the same
     * layout World.inArea expects.
     */
    int[] allyIds;
    /**
     * Only written from outside the owning instance in this method: trigger type 21 sets it to 1
     * on its targets, and zone subtype 13 sets the player's to 1 or back to 0.
     */
    private int animState;
    /**
     * Trigger type 34 matches it against a spawn id for units of every kind except 11.
     */
    int angle;
    Sprite mainSprite;
    Sprite altSprite;
    Sprite barSprite;
    Sprite effectSprite;
    Controller controller;
    /**
     * Zone subtype 11 stores itself in the player's partner field so that it later clears only a
     * link it made; zone 36 caches a looked-up unit here.
     */
    Unit partner;
    /**
     * Zone subtype 34 caches the unit found by params[15] here on first use so the lookup is not
     * repeated every frame.
     */
    Unit escort;
    /**
     * For kind 2 projectiles the creator's kind decides what happens on arrival; zones 34 and 36
     * cache the unit found by params[16] here.
     */
    Unit creator;
    Unit target;
    /**
     * Region in four ints; kind 40 takes (bounds[0] + bounds[2]) >> 1 and (bounds[1] + bounds[3])
     * >> 1 as its centre, so bounds of 100, 200, 300, 400 give a centre of 200, 300.
     */
    int[] bounds = new int[4];

    /**
     * Called once per frame per unit; when b is true only units for which isFlying() holds run
     * their kind behaviour, while sprite animation still advances for every visible unit.
     */
    void updateLogic(boolean b)
    {
        // Per-frame data is cleared and the animation stepped before anything else so the kind
        // handlers below see this frame's values.
        resetFrame();

        stepAnimation();

        //Push Unit forward animation
        //-----------------------------------------------------
        int deltaTime = GLLib.frameTime;
        if(World.scaled)
           deltaTime /= World.timeScale;

        if (isVisible()) {
            // Flag 0x20000000 holds only the main sprite on its current frame; the alternate, bar
            // and effect sprites keep advancing.
            if (!hasFlag(0x20000000)) {
                if (mainSprite != null) {
                    mainSprite.advance(deltaTime);
                }
            }
            if (altSprite != null) {
                altSprite.advance(deltaTime);
            }
            if (barSprite != null) {
                barSprite.advance(deltaTime);
            }
            if (effectSprite != null) {
                effectSprite.advance(deltaTime);
            }
        }

        // Behaviour is skipped only when a global effect exists and reports isReady(), the unit's
        // kind is none of 103, 33, 14 or 7, and flag 0x4 is set; in every other case the
        // controller and kind dispatch run.
        if (World.activeEffect == null || !World.activeEffect.isReady() || kind == 103 || kind == 33 || kind == 14 || kind == 7 || (flags & 0x4) == 0)
        {

        // The controller is updated before kind behaviour and dropped as soon as it reports
        // inactive, so a finished controller is never updated again and the field being null means
        // no controller is in charge.
        if (controller != null) {
            controller.update();
            if (!controller.isActive()) {
                controller = null;
            }
        }

        if (!b || isFlying()) {
            // Flag 64 suppresses the whole kind dispatch while leaving sprites and the controller
            // running.
            if (!hasFlag(64)) {
                // The label lets deeply nested trigger code leave the entire switch at once;
                // leaving through it skips the destroy() that ends the kind 100 case.
                dispatch:
                switch (kind) {
                    case -1: {
                        destroy();
                        break;
                    }
                    case 1: {
                        update();
                        break;
                    }
                    // Subtypes 0 to 29 other than 2 share one state machine; subtype 2 and any
                    // value outside that range fall to the default and do nothing.
                    case 2: {
                        switch (params[0]) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                switch (state) {
                                    case 0:
                                        // Subtype 7 flies an arc: params[24], params[25] hold the
                                        // start scaled by 256, params[5], params[6] the end point
                                        // 13824 above the target or, with no target, above the
                                        // player.
                                        if (params[0] == 7) {
                                            params[24] = params[1] << 8;
                                            params[25] = params[2] << 8;
                                            if (target != null) {
                                                params[5] = target.posX;
                                                params[6] = target.posY - 13824;
                                            } else {
                                                params[5] = World.player.posX;
                                                params[6] = World.player.posY - 13824;
                                            }
                                            // params[28] is the straight-line length and
                                            // params[29] the progress, starting at 15 and rising
                                            // by 15 per frame, so with a length of 300 the first
                                            // curve point sits at 15/300 of the way.
                                            params[28] = World.distance(params[24], params[25], params[5], params[6]);
                                            params[29] = 15;
                                            // The control point sits halfway across in x and 13824
                                            // above whichever endpoint is higher on screen (the
                                            // smaller y), which gives the arc its top.
                                            params[26] = (params[24] + params[5]) / 2;
                                            params[27] = (params[25] < params[6] ? params[25] : params[6]) - 13824;
                                        } else {
                                            // Other subtypes record where they started in
                                            // params[5], params[6]; flight later drags this point
                                            // along behind the unit.
                                            params[5] = posX;
                                            params[6] = posY;
                                        }
                                        state = 1;
                                        // params[10] and params[11] accumulate params[12] and
                                        // params[13] each frame, scaled by the time scale,
                                        // starting in the setup frame itself.
                                        params[10] += params[12] / World.timeScale;
                                        params[11] += params[13] / World.timeScale;
                                        break;
                                    case 1:
                                        // A projectile is destroyed when its flag 1024 no longer
                                        // matches whether the world layer is flipped, so it only
                                        // lives on the layer it was created for.
                                        if (World.isLayerFlipped() && !hasFlag(1024) || !World.isLayerFlipped() && hasFlag(1024)) {
                                            destroy();
                                        }
                                        if (params[0] == 24) {
                                            // Subtype 24 gets a fixed speed and a fresh velocity
                                            // each frame and then still runs the shared movement
                                            // code below.
                                            moveSpeed = 2304;
                                            updateVelocity();
                                        } else if (params[0] == 7) {
                                            // Follow a curve from the start point over the arc top to the target
                                            GLLib.quadraticPoint(World.toScreenX(params[24]), World.toScreenY(params[25]), World.toScreenX(params[26]), World.toScreenY(params[27]),
                                                    World.toScreenX(params[5]), World.toScreenY(params[6]), params[29] * GLLib.fixedOne / params[28]);
                                            targetX = GLLib.curveX;
                                            targetY = GLLib.curveY;
                                            moveToTarget();
                                            params[29] += 15;
                                            // Arrival needs both nearness within 15 and being at
                                            // or below the end point; a creator of kind 20 sends
                                            // the projectile to state 2 so it spawns on landing,
                                            // any other creator ends it without a spawn.
                                            if (World.distance(posX, posY, params[5], params[6]) <= 15 && posY >= params[6]) {
                                                if (creator != null && creator.kind == 20) {
                                                    state = 2;
                                                } else {
                                                    destroy();
                                                }
                                            }
                                            // Subtype 7 leaves here every frame, so none of the
                                            // off-screen or landing checks below apply to it.
                                            break;
                                        }
                                        // Apart from the listed subtypes, a projectile more than
                                        // 9216 outside the visible area ends with params[19] at 0;
                                        // subtype 23 is first snapped to the left or right edge,
                                        // picked by comparing its pixel x with params[1], and
                                        // marked with params[19] at 1.
                                        if (params[0] != 17 && params[0] != 18 && params[0] != 21 && params[0] != 11 && params[0] != 1
                                                && params[0] != 28 && params[0] != 29 && !World.isInside(posX, posY, World.viewBounds[0] - 9216,
                                                World.viewBounds[1] - 9216, World.viewBounds[2] + 9216, World.viewBounds[3] + 9216)) {
                                            params[19] = 0;
                                            if (params[0] == 23) {
                                                if (params[1] < posX >> 8) {
                                                    posX = World.viewBounds[2];
                                                } else {
                                                    posX = World.viewBounds[0];
                                                }
                                                params[19] = 1;
                                            }
                                            state = 2;
                                            break;
                                        }
                                        // Velocity lives in params[3] and params[4]; posZ drops by
                                        // 256 divided by the time scale each frame.
                                        posX += params[3] / World.timeScale;
                                        posY += params[4] / World.timeScale;
                                        params[10] += params[12] / World.timeScale;
                                        params[11] += params[13] / World.timeScale;
                                        params[8] += params[12] / World.timeScale;
                                        params[9] += params[13] / World.timeScale;
                                        posZ -= 256 / World.timeScale;
                                        // Once the unit is more than 70 away from its reference
                                        // point, that point moves by the same velocity, so the gap
                                        // stops growing while the unit keeps going.
                                        if (World.distance(posX, posY, params[5], params[6]) > 70) {
                                            params[5] += params[3] / World.timeScale;
                                            params[6] += params[4] / World.timeScale;
                                        }
                                        // Subtype 12 jumps to state 2 with its position zeroed
                                        // once its distance test passes, and its break keeps it
                                        // out of the landing checks below.
                                        if (params[0] == 12) {
                                            if (World.distance(params[1] << 8, params[2] << 8, posX, posY) >= 0) {
                                                posX = 0;
                                                posY = 0;
                                                params[19] = 0;
                                                state = 2;
                                            }
                                            break;
                                        }
                                        // Subtypes 15, 17 and 18 land when posY reaches params[18]
                                        // from above and snap to params[17], params[18]; subtype
                                        // 22 ends after travelling more than 160 from params[1],
                                        // params[2] scaled; subtype 24 ends when it rises to
                                        // params[18].
                                        if (params[0] != 15 && params[0] != 17 && params[0] != 18) {
                                            if (params[0] == 22) {
                                                if (World.distance(params[1] << 8, params[2] << 8, posX, posY) > 160) {
                                                    params[19] = 0;
                                                    state = 2;
                                                }
                                                break;
                                            }
                                            if (params[0] == 24 && posY <= params[18]) {
                                                state = 2;
                                                posY = params[18];
                                            }
                                            break;
                                        }
                                        if (posY >= params[18]) {
                                            state = 2;
                                            posX = params[17];
                                            posY = params[18];
                                        }
                                        break;
                                    case 2:
                                        // With flag 0x10000 set a finished projectile waits in
                                        // state 2; without it the projectile is destroyed and
                                        // leaves a result chosen by subtype.
                                        if ((flags & 0x10000) == 0) {
                                            destroy();
                                            switch (params[0]) {
                                                case 0:
                                                case 1:
                                                case 6:
                                                case 8:
                                                case 9:
                                                case 10:
                                                case 13:
                                                case 14:
                                                case 16:
                                                case 20:
                                                case 25:
                                                    // params[19] picks the result: 0 spawns a kind 22
                                                    // unit only if params[15] is 2 or passes
                                                    // isExplosive, 2 and 3 spawn kind 11 with fourth
                                                    // arguments 17 and 24, and any other value spawns
                                                    // nothing.
                                                    if (params[19] == 0) {
                                                        if (params[15] != 2 && !isExplosive(params[15])) {
                                                            break;
                                                        }
                                                        Unit effect = World.spawnUnit(posX, posY, 22, 0);
                                                        // The spawned kind 22 unit inherits flag 1024 so it
                                                        // lives on the same layer as the projectile.
                                                        if (hasFlag(1024)) {
                                                            effect.setFlag(1024);
                                                        }
                                                        break;
                                                    }
                                                    if (params[19] == 2) {
                                                        World.spawnUnit(posX, posY, 11, 17);
                                                        break;
                                                    }
                                                    if (params[19] == 3) {
                                                        World.spawnUnit(posX, posY, 11, 24);
                                                    }
                                                    break;
                                                case 3:
                                                case 4:
                                                case 5:
                                                    {
                                                        // Subtypes 4 and 5 spawn kind 32 with fourth
                                                        // argument 3 and animation 4, subtype 3 uses 0 and
                                                        // 1; the new unit gets params[3] of 100, flag 2048,
                                                        // and params[11] of 1 for subtype 5 or 4 otherwise.
                                                        int effectType = params[0] == 4 || params[0] == 5 ? 3 : 0;
                                                        Unit spawned = World.spawnUnit(posX, posY, 32, effectType);
                                                        SpriteSheet sheet = World.spriteSheets[32];
                                                        int animation = params[0] == 4 || params[0] == 5 ? 4 : 1;
                                                        spawned.altSprite = spawned.loadSprite(sheet, spawned.altSprite, animation, -1);
                                                        spawned.params[3] = 100;
                                                        spawned.setFlag(2048);
                                                        // If updateTile() on the new unit reports 12, it
                                                        // also gets flag 512 and a timer of 70.
                                                        if (spawned.updateTile() == 12) {
                                                            spawned.setFlag(512);
                                                            spawned.setTimer(70);
                                                        }
                                                        if (params[0] == 5) {
                                                            spawned.params[11] = 1;
                                                        } else {
                                                            spawned.params[11] = 4;
                                                        }
                                                        // In mode 3 the landing also fires world effect 10,
                                                        // 10, 16 and sound 17.
                                                        if (isMode(3)) {
                                                            World.triggerEffect(10, 10, 16);
                                                            World.playSound(17);
                                                        }
                                                        break;
                                                    }
                                                case 7:
                                                    // A creator of kind 22 spawns a kind 10 unit one
                                                    // step below the player, gives it the player's
                                                    // heading as its timer, then freezes the player and
                                                    // clears its motion; nothing changes for the player
                                                    // if spawnUnit returns null.
                                                    if (creator != null && creator.kind == 22) {
                                                        Unit spawned = World.spawnUnit(World.player.posX, World.player.posY + 1, 10, 16);
                                                        if (spawned != null) {
                                                            spawned.setTimer(World.player.getHeading());
                                                            World.player.setFrozen(true);
                                                            World.player.resetMotion();
                                                        }
                                                        break;
                                                    }
                                                    // A creator of kind 20 spawns at the arc's end point
                                                    // rather than at the player, with a timer one less
                                                    // than the player's heading.
                                                    if (creator != null && creator.kind == 20) {
                                                        Unit spawned = World.spawnUnit(params[5], params[6], 10, 37);
                                                        if (spawned != null) {
                                                            spawned.setTimer(World.player.getHeading() - 1);
                                                        }
                                                    }
                                                    break;
                                                case 22:
                                                case 29:
                                                    {
                                                        World.spawnUnit(posX, posY, 22, 0);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // Fade-out: each frame sets blend on the main sprite's
                                        // layer, applies params[7] as alpha and lowers it by 20,
                                        // so params[7] of 100 draws 100, 80, 60, 40 and 20 before
                                        // state 2 finishes the unit.
                                        mainSprite.getLayer().setBlend(0, 1);
                                        if (params[7] <= 0) {
                                            state = 2;
                                            break;
                                        }
                                        World.setLayerAlpha(mainSprite.getLayer(), 0, params[7]);
                                        params[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 4: {
                        updateSpawn();
                        break;
                    }
                    case 5: {
                        tickDeploy();
                        break;
                    }
                    case 6: {
                        updateHazard();
                        break;
                    }
                    case 7: {
                        runStateMachine();
                        break;
                    }
                    case 9: {
                        updateTriggerState();
                        break;
                    }
                    case 11: {
                        updateAI2();
                        break;
                    }
                    case 12: {
                        updateSequence();
                        break;
                    }
                    case 13: {
                        updateState();
                        break;
                    }
                    case 14: {
                        updateTargeting();
                        break;
                    }
                    case 15: {
                        updateBehavior();
                        break;
                    }
                    case 16: {
                        updateEntrance();
                        break;
                    }
                    case 19: {
                        updateSpecial();
                        break;
                    }
                    case 20: {
                        updateAi2();
                        break;
                    }
                    case 22: {
                        updateDecoration();
                        break;
                    }
                    case 23: {
                        applyInput();
                        break;
                    }
                    case 24: {
                        updateTimers();
                        break;
                    }
                    case 26: {
                        updateTrigger();
                        break;
                    }
                    case 31: {
                        // Each entry of the selection list that is this unit triggers one report,
                        // so a unit listed twice is reported twice.
                        for (int i = 0; i < World.selectedCount; i++) {
                            if (World.selected[i] == this) {
                                GLLib.reportUnit();
                            }
                        }
                        break;
                    }
                    case 36: {
                        updatePlatform();
                        break;
                    }
                    case 37: {
                        updateCycle();
                        break;
                    }
                    case 39: {
                        updateBehavior2();
                        break;
                    }
                    // The guard lookup may return null and every check below allows for that;
                    // linked flags are cleared every frame before the state is examined.
                    case 40: {// Trap
                        final Unit battleAIUnit = World.findGuard();
                        this.clearLinkedFlags();
                        switch (state) {
                            case 0: {
                                // State 0 only resets direction; moving to another state happens
                                // outside this branch.
                                resetDirection();
                                break;
                            }
                            case 1: {
                                // State 1 reacts when the player or the guard stands in the area;
                                // params[1] of 0 sets stance 2 at once, 1 first steers toward the
                                // area centre and sets stance 2 once the key mask is held, after
                                // releasing linked units and clearing params[1].
                                if (World.inArea(World.player.posX, World.player.posY, allyIds) || (battleAIUnit != null && World.inArea(battleAIUnit.posX, battleAIUnit.posY, allyIds))) {
                                    int params1 = params[1];
                                    switch (params1) {
                                        case 0: {
                                            setStance(2);
                                            break;
                                        }
                                        case 1: {
                                            moveAndRefresh(127, bounds[0] + bounds[2] >> 1, bounds[1] + bounds[3] >> 1);
                                            if (World.isKeyHeld(16416)) {
                                                this.releaseLinked();
                                                params[1] = 0;
                                                setStance(2);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // States 2 and 4 wait for isStateCurrent with 1 or 2 before
                                // choosing the next stance, so the stance changes only after the
                                // current state settles.
                                if (this.isStateCurrent(1)) {
                                    setStance(3);
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                // Stance 4 is chosen only when the player is outside the area and
                                // the guard either does not exist or is outside too.
                                if (((battleAIUnit == null && !World.inArea(World.player.posX, World.player.posY, allyIds)) || (battleAIUnit != null && !World.inArea(World.player.posX, World.player.posY, allyIds) && !World.inArea(battleAIUnit.posX, battleAIUnit.posY, allyIds)))) {
                                    setStance(4);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (this.isStateCurrent(2)) {
                                    setStance(1);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 41: {
                        updateMechanism();
                        break;
                    }
                    case 43: {
                        trySpawn();
                        break;
                    }
                    case 100: {
                        // Trigger: watches up to three source units and acts on up to three target units
                        final Unit[] sources = new Unit[3];
                        final Unit[] targets = new Unit[3];
                        boolean anyLinked = false;

                        for (int i = 0; i < 3; i++) {
                            // Type 34 finds sources by spawn id: the first spawned unit wins,
                            // matched on params[6] for kind 11 and on angle for other kinds; an id
                            // of -1 or no match leaves the slot null through the fall-through
                            // after the labelled block.
                            if (params[0] == 34) {
                                int spawnId = params[i + 3];
                                Unit targetUnit;
                                search: {
                                    if (spawnId != -1) {
                                        for (int n = 0; n < World.spawnedCount; n++) {
                                            targetUnit = World.spawned[n];
                                            if (targetUnit != null) {
                                                if (targetUnit.kind == 11) {
                                                    if (targetUnit.params[6] == spawnId) {
                                                        break search;
                                                    }
                                                } else if (targetUnit.angle == spawnId) {
                                                    break search;
                                                }
                                            }
                                        }
                                    }
                                    targetUnit = null;
                                }
                                sources[i] = targetUnit;
                            } else if (params[i + 3] >= 0) {
                                sources[i] = World.findUnitById(params[i + 3]);
                            }

                            if (params[i + 6] >= 0) {
                                targets[i] = World.findUnitById(params[i + 6]);
                            }
                            // A trigger whose six lookups all fail does nothing this frame, except
                            // types 6 and 22, which need no linked units.
                            if (sources[i] != null || targets[i] != null) {
                                anyLinked = true;
                            }
                        }

                        if (!anyLinked && params[0] != 6 && params[0] != 22) {
                            break;
                        }

                        // Leaving through triggerSwitch reaches the destroy() after this switch,
                        // so those paths are one-shot; break dispatch keeps the trigger alive
                        // unless the case destroyed it itself.
                        triggerSwitch:
                        switch (params[0]) {
                            // Types 0 and 1 run every frame while linked and never remove
                            // themselves: each target is activated or deactivated while its own
                            // source reports isReady().
                            case 0: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isReady() && targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                break dispatch;
                            }
                            case 1: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isReady() && targets[j] != null) {
                                        targets[j].deactivate();
                                    }
                                }
                                break dispatch;
                            }
                            // Types 2 and 3 change a target when its paired source slot is empty
                            // or that source is inactive, so an empty source slot acts as an
                            // always-true condition.
                            case 2: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] == null) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    } else if (isInactive(sources[j]) && targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                break dispatch;
                            }
                            case 3: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] == null) {
                                        if (targets[j] != null) {
                                            targets[j].deactivate();
                                        }
                                    } else if (isInactive(sources[j]) && targets[j] != null) {
                                        targets[j].deactivate();
                                    }
                                }
                                break dispatch;
                            }
                            case 4: {
                                // Type 4 fires once when the player is inside bounds, passes the
                                // hostility check and is not in state 94, activating every target.
                                if (isHostile(this, World.player) && World.inArea(World.player.posX, World.player.posY, bounds) && World.player.state != 94) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 5: {
                                // Type 5 is the same one-shot pattern keyed on bounds overlapping
                                // the player's hitBox, and it deactivates the targets.
                                if (isHostile(this, World.player) && World.overlaps(bounds, World.player.hitBox)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].deactivate();
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 6: {
                                // The shared countdown only runs while no cutscene or dialog is
                                // up, or while the commander is in state 2 and the game is not
                                // paused; the short-circuit means no time is taken off otherwise,
                                // and a negative result is clamped to 0.
                                if ((!World.isCutscenePlaying() && !World.isDialogShown() || commander != null && commander.state == 2 && !World.paused)
                                        && (damageTimer -= GLLib.frameTime / 2) < 0) {
                                    damageTimer = 0;
                                }
                                // Firing also happens on the first frame if the counter is already
                                // at zero; a counter of 1000 with a frame time of 50 loses 25 per
                                // frame and fires after 40 frames.
                                if (damageTimer <= 0) {
                                    destroy();
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 7: {
                                // Type 7 activates its targets on every frame in which the player
                                // has no health, potions or revives left, and never removes
                                // itself.
                                if (World.player.getHealthPoints() <= 0 && World.player.getPotionCount() <= 0 && World.player.getReviveCount() <= 0) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 8: {
                                // Types 8 and 9 fire once, when every present source is inactive;
                                // empty source slots count as satisfied, so a trigger linked only
                                // to targets fires on its first frame.
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && !isInactive(sources[j])) {
                                        break dispatch;
                                    }
                                }
                                for (int j = 0; j < 3; j++) {
                                    if (targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                destroy();
                                break dispatch;
                            }
                            case 9: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && !isInactive(sources[j])) {
                                        break dispatch;
                                    }
                                }
                                for (int j = 0; j < 3; j++) {
                                    if (targets[j] != null) {
                                        targets[j].deactivate();
                                    }
                                }
                                destroy();
                                break dispatch;
                            }
                            case 10: {
                                // Type 10 compares the player's params[4] with a fifth of
                                // params[3] by integer division, so 100 gives a threshold of 20;
                                // it activates targets every frame the condition holds.
                                if (World.player.params[4] <= World.player.params[3] / 5) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 11:
                            case 13:
                            case 14: {
                                // Types 11, 13 and 14 command only the first non-null target with
                                // argument 0 and then end through triggerSwitch; with no target
                                // present the trigger stays.
                                if (World.overlaps(bounds, World.player.bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            World.commandUnit(targets[j], 0);
                                            break triggerSwitch;
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 12: {
                                // Type 12 commands the first target whose paired source slot is
                                // empty or holds a unit for which isEnemy holds, then ends.
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] == null) {
                                        if (targets[j] != null) {
                                            World.commandUnit(targets[j], 0);
                                            break triggerSwitch;
                                        }
                                    } else if (isEnemy(sources[j]) && targets[j] != null) {
                                        World.commandUnit(targets[j], 0);
                                        break triggerSwitch;
                                    }
                                }
                                break dispatch;
                            }
                            case 21: {
                                // Type 21 puts animState 1 and a timer of 70 on all targets, then
                                // removes itself.
                                if (isHostile(this, World.player) && World.overlaps(bounds, World.player.bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            Unit linked = targets[j];
                                            linked.animState = 1;
                                            linked.setTimer(70);
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 23: {
                                boolean allCaptured = true;
                                for (int j = 0; j < 3; j++) {
                                    // Type 23 waits until every present source is in state 4, then
                                    // drains the shared chargeTimer; on expiry it removes the
                                    // sources and itself, activates the first target, which the
                                    // code uses without a null check, and clears the world's
                                    // pending flag and unit.
                                    if (sources[j] != null && sources[j].state != 4) {
                                        allCaptured = false;
                                    }
                                }
                                if (allCaptured && (chargeTimer -= GLLib.frameTime) <= 0) {
                                    for (int j = 0; j < 3; j++) {
                                        if (sources[j] != null) {
                                            sources[j].destroy();
                                        }
                                    }
                                    destroy();
                                    targets[0].activate();
                                    World.pendingFlag = false;
                                    World.pendingUnit = null;
                                }
                                break dispatch;
                            }
                            case 24: {
                                // Type 24 activates all targets every frame while every present
                                // source reports isReady(); it never removes itself.
                                boolean allReady = true;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && !sources[j].isReady()) {
                                        allReady = false;
                                    }
                                }
                                for (int j = 0; j < 3; j++) {
                                    if (allReady && targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                break dispatch;
                            }
                            case 25: {
                                // Types 25 and 26 fire once on the player entering bounds: 25
                                // destroys the targets, 26 sets flag 0x10 on them.
                                if (isHostile(this, World.player) && World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].destroy();
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 26: {
                                if (isHostile(this, World.player) && World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].flags |= 0x10;
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 27: {
                                // Type 27 fires once when every present source both passes the
                                // hostility check and stands inside bounds; empty source slots do
                                // not block it.
                                boolean allInside = true;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null
                                            && (!isHostile(this, sources[j]) || !World.inArea(sources[j].posX, sources[j].posY, bounds))) {
                                        allInside = false;
                                    }
                                }
                                if (allInside) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 28: {
                                // Types 28 and 29 fire once when any source reports isRemoved():
                                // 28 activates the targets, 29 destroys them.
                                boolean anyRemoved = false;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isRemoved()) {
                                        anyRemoved = true;
                                    }
                                }
                                if (anyRemoved) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 29: {
                                boolean anyRemoved = false;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isRemoved()) {
                                        anyRemoved = true;
                                    }
                                }
                                if (anyRemoved) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].destroy();
                                        }
                                    }
                                    destroy();
                                }
                                break dispatch;
                            }
                            case 34: {
                                boolean anyInside = false;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null) {
                                        // For a kind 20 source the unit found by its params[6] is
                                        // checked first, and the source itself must be standing to
                                        // count if that unit fails; other sources only need the
                                        // hostility check and to be inside bounds.
                                        if (sources[j].kind == 20) {
                                            final Unit unitByPower = findEnemyByPower(sources[j].params[6]);
                                            if (unitByPower != null && unitByPower.isStanding() && isHostile(this, unitByPower)
                                                    && World.inArea(unitByPower.posX, unitByPower.posY, bounds)) {
                                                anyInside = true;
                                            } else if (isHostile(this, sources[j]) && sources[j].isStanding()
                                                    && World.inArea(sources[j].posX, sources[j].posY, bounds)) {
                                                anyInside = true;
                                            }
                                        } else if (isHostile(this, sources[j]) && World.inArea(sources[j].posX, sources[j].posY, bounds)) {
                                            anyInside = true;
                                        }
                                    }
                                }
                                if (anyInside) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    // This plain break exits only the inner switch, so type 34
                                    // reaches the destroy() below and fires once.
                                    break;
                                }
                                break dispatch;
                            }
                            default:
                                break dispatch;
                        }
                        destroy();
                        break;
                    }
                    case 101: {
                        runTask();
                        break;
                    }
                    case 103: {
                        updateCameraFocus();
                        break;
                    }
                    case 104: {
                        // Zone behaviour keyed on params[2]; subtypes without a case do nothing.
                        switch (params[2]) {
                            case 3: {
                                // Subtype 3 fires once on hitBox overlap: params[3] of 1 activates
                                // gate params[6] and sets gate params[8], any other value clears
                                // the gates.
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    if (params[3] == 1) {
                                        World.activateGate(params[6]);
                                        World.setGate(params[8]);
                                    } else {
                                        World.clearGates();
                                    }
                                    destroy();
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                // Subtype 4 idles while params[9] equals params[8]; once the
                                // counter flag bumps params[8] they differ and params[9] counts
                                // down each frame, so 5 and 5 become 6 and 5, then 4, 3, 2, 1, 0
                                // ends the countdown and removes the zone.
                                if (params[9] != params[8]) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        World.endCountdown();
                                        destroy();
                                    }
                                    break;
                                }
                                if (counterEnabled != 0) {
                                    params[8]++;
                                }
                                break;
                            }
                            case 5: {
                                // Subtype 5 records bit params[10] in both the current and the
                                // saved collection masks, so params[10] of 3 sets the value 8;
                                // Java masks shift distances to the low five bits, so 32 sets bit
                                // 0 again.
                                if (World.overlaps(World.player.bounds, bounds)) {
                                    World.player.pickupCollected = true;
                                    World.collectedMask |= 1 << params[10];
                                    World.savedCollectedMask |= 1 << params[10];
                                    destroy();
                                }
                                break;
                            }
                            case 6: {
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    // Subtype 6 fires once on hitBox overlap and passes whether
                                    // params[3] is 1 together with the switch id params[6].
                                    World.setSwitch(params[3] == 1,
                                            params[6]);
                                    destroy();
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                // Subtype 7 rewrites the player's active trigger every frame
                                // unless flag 65536 is set, so zones processed later in the frame
                                // override earlier ones.
                                if (!hasFlag(65536)) {
                                    if (params[3] == 1) {
                                        World.player.activeTrigger = this;
                                    } else {
                                        World.player.activeTrigger = null;
                                    }
                                }
                                break;
                            }
                            case 10: {
                                // Subtype 10 writes the player's params[1] every frame, 1 inside
                                // and -1 outside, so with several such zones the last one updated
                                // decides.
                                if (isHostile(this, World.player) && World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    World.player.params[1] = 1;
                                    break;
                                }
                                World.player.params[1] = -1;
                                break;
                            }
                            case 11: {
                                // Subtype 11 pushes the player with a vertical speed made from
                                // params[7], except in state 5, stops its movement and rebuilds
                                // its path; the partner link lets a zone clear only a link it set
                                // itself, and updateCurrent runs either way.
                                if (isHostile(this, World.player) && !World.player.isCharging() && !World.player.isSelectable() && World.player.state != 24 && !World.player.isSelectable() && World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    velY = GLLib.toFixed(params[7]);
                                    if (World.player.state != 5) {
                                        World.player.velY = velY;
                                    }
                                    World.player.setMoving(false);
                                    World.player.clearPath();
                                    World.player.refreshPath();
                                    World.player.partner = this;
                                } else if (World.player.partner == this) {
                                    World.player.partner = null;
                                }
                                updateCurrent();
                                break;
                            }
                            case 12: {
                                updateLift();
                                break;
                            }
                            case 13: {
                                // Subtype 13 sets the player's animState and records itself as
                                // creator, so only the zone that set the value resets it to 0
                                // after the player leaves.
                                if (isHostile(this, World.player) && World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    ((Unit)World.player).animState = 1;
                                    World.player.creator = this;
                                    break;
                                }
                                if (this == World.player.creator) {
                                    ((Unit)World.player).animState = 0;
                                    break;
                                }
                                break;
                            }
                            case 14: {
                                // Subtype 14 starts the move every frame of overlap; the respawn
                                // timer is raised to 16 only when it is not already positive, so a
                                // running timer is not extended.
                                if (World.overlaps(bounds, World.player.hitBox)) {
                                    startMove(World.player, 40, 0, 0, 0, -1);
                                    if (World.player.respawnTimer <= 0) {
                                        World.player.respawnTimer = 16;
                                    }
                                    World.setViewport(8, 85, 90, 0, 0, 800, 480);
                                    break;
                                }
                                break;
                            }
                            case 15: {
                                pulseMagnet();
                                break;
                            }
                            case 18: {
                                // Subtype 18 swaps the HUD marker only when the item id from
                                // attribute 15 differs from the current marker, and leaves the
                                // marker as is if no item has that id.
                                if (isHostile(this, World.player) && World.inArea(World.player.posX, World.player.posY, bounds) && (World.hudMarker == null || World.hudMarker.id != this.getAttr(15))) {
                                    final Marker itemById = findItemById(this.getAttr(15));
                                    if (itemById != null) {
                                        World.hudMarker = itemById;
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            }
                            case 19: {
                                // Subtype 19 sets state 74 only when the player is not already in
                                // it, so the state is not restarted every frame of overlap.
                                if (World.player.state != 74 && World.overlaps(bounds, World.player.bounds)) {
                                    World.player.setState(74);
                                    break;
                                }
                                break;
                            }
                            case 20: {
                                // Subtype 20 bursts and forces each entity in the area to state 2,
                                // skipping those already there and those with params[0] of 28, 20,
                                // 21 or 7; each affected entity gets a kind 22 and a kind 4 spawn
                                // at one random offset within 4608 in each axis.
                                emitBurst(3);
                                for (int k = 0; k < World.entityCount; ++k) {
                                    Unit entity = World.entities[k];
                                    if (entity != null && entity.state != 2 && entity.params[0] != 28 && entity.params[0] != 20
                                            && entity.params[0] != 21 && World.unitInArea(entity, bounds) && entity.params[0] != 7) {
                                        entity.state = 2;
                                        int x = entity.posX + GLLib.random(-4608, 4608);
                                        int y = entity.posY + GLLib.random(-4608, 4608);
                                        World.spawnUnit(x, y, 22, 0);
                                        World.spawnUnit(x, y, 4, World.randomBetween(11, 12));
                                    }
                                }
                                break;
                            }
                            case 21: {
                                updateBarrier();
                                break;
                            }
                            case 22: {
                                updateRepair();
                                break;
                            }
                            case 26: {
                                // Subtype 26 waits until updateTile() reports a tile other than
                                // params[6], then paints the whole bounds region with params[6]
                                // and removes itself; painting tile 2 under the player also puts
                                // the player in state 74.
                                final int tile2 = params[6];
                                if (tile2 != updateTile()) {
                                    World.setRegionTile(bounds[0], bounds[1], bounds[2], bounds[3], tile2);
                                    if (tile2 == 2 && World.inArea(World.player.posX, World.player.posY, bounds)) {
                                        World.player.setState(74);
                                    }
                                    destroy();
                                    break;
                                }
                                break;
                            }
                            case 28: {
                                // Subtype 28 fires world effect params[6], params[7], params[9]
                                // once when the player enters.
                                if (World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    World.triggerEffect(params[6], params[7], params[9]);
                                    destroy();
                                    break;
                                }
                                break;
                            }
                            case 31: {
                                if (World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    // Subtype 31 mounts with state 51 when params[3] is 1 or
                                    // dismounts with state 2 otherwise, only when the player is
                                    // not already in that condition and not in state 126.
                                    if (params[3] == 1) {
                                        if (!World.player.isMounted() && World.player.state != 126) {
                                            World.player.setState(51);
                                            break;
                                        }
                                        break;
                                    } else {
                                        if (World.player.isMounted() && World.player.state != 126) {
                                            World.player.setState(2);
                                            break;
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            case 32: {
                                if (World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    // Subtype 32 adds flag 512 with a timer of 70 when params[3]
                                    // is 1 and removes it with a timer of 20 otherwise, each only
                                    // when the flag is not already in the wanted condition.
                                    if (params[3] == 1) {
                                        if (!World.player.hasFlag(512)) {
                                            World.player.setFlag(512);
                                            World.player.setTimer(70);
                                            break;
                                        }
                                        break;
                                    } else {
                                        if (World.player.hasFlag(512)) {
                                            World.player.clearFlag(512);
                                            World.player.setTimer(20);
                                            break;
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            case 34: {
                                // Both lookups run once and are then cached; creator is used
                                // without a null check, so this subtype needs params[16] to
                                // resolve, while the escort from params[15] is optional.
                                if (creator == null) {
                                    creator = World.findUnitById(params[16]);
                                }
                                if (escort == null) {
                                    escort = World.findUnitById(params[15]);
                                }
                                if (World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    // Runs every frame the player is inside: params[3] of 1
                                    // activates creator and deactivates escort, other values do
                                    // the reverse.
                                    if (params[3] == 1) {
                                        creator.activate();
                                        if (escort != null) {
                                            escort.deactivate();
                                        }
                                    } else {
                                        creator.deactivate();
                                        if (escort != null) {
                                            escort.activate();
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 36: {
                                if (World.inArea(World.player.posX, World.player.posY, bounds)) {
                                    // Subtype 36 looks units up only once the player enters, then
                                    // gives both linked units the timer params[14] on every frame
                                    // the player stays inside.
                                    if (creator == null) {
                                        creator = World.findUnitById(params[16]);
                                    }
                                    if (partner == null) {
                                        partner = World.findUnitById(params[15]);
                                    }
                                    if (creator != null) {
                                        creator.setTimer(params[14]);
                                    }
                                    if (partner != null) {
                                        partner.setTimer(params[14]);
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            }
                            case 40: {
                                // Subtype 40 counts params[9] down only on frames with hitBox
                                // overlap and resets it to params[8] on each spawn, so 30 gives
                                // one kind 56 spawn per 30 overlapping frames within 5120 of the
                                // player; leaving pauses the count without resetting it.
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        params[9] = params[8];
                                        World.spawnUnit(World.randomBetween(World.player.posX - 5120, World.player.posX + 5120),
                                                World.randomBetween(World.player.posY - 5120, World.player.posY + 5120), 56, 67);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 41: {
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        // Subtype 41 randomises each next interval to within 5 of
                                        // params[8] and spawns at a random point in the 0 to 800
                                        // by 0 to 480 range, clamped by World, followed by effect
                                        // 4, 4, 4 and sound 17.
                                        params[9] = World.randomBetween(params[8] - 5, params[8] + 5);
                                        World.spawnUnit(World.clampX(World.randomBetween(0, 800)), World.clampY(World.randomBetween(0, 480)), 40, 3);
                                        World.triggerEffect(4, 4, 4);
                                        World.playSound(17);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 42: {
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        params[9] = params[8];
                                        final int x = World.randomBetween(World.player.posX - 5120, World.player.posX + 5120);
                                        final int y = World.randomBetween(World.player.posY - 5120, World.player.posY + 5120);
                                        // Subtype 42 reuses a pooled unit and only acts when that
                                        // unit is in state 9; its position is set before a landing
                                        // side is known.
                                        final Unit unit = getPooledUnit(2);
                                        if (unit != null && unit.state == 9) {
                                            unit.posX = x;
                                            unit.posY = y;
                                            int side = World.randomBetween(0, 3);
                                            int clampY = y;
                                            int clampY2 = x;
                                            // Look for a side of the spawn point that lands on walkable ground
                                            for (int i = 0; i < 4; i++) {
                                                side = (side + i) % 4;
                                                // The doubled-plus-one code turns sides 0 to 3 into
                                                // 1, 3, 5 and 7, each a diagonal offset of 32000 in
                                                // x and 57600 in y: 1 is right and up, 3 right and
                                                // down, 5 left and down, 7 left and up.
                                                switch ((side << 1) + 1) {
                                                    case 1:
                                                        clampY = y - 57600;
                                                        clampY2 = x + 32000;
                                                        break;
                                                    case 3:
                                                        clampY = 57600 + y;
                                                        clampY2 = x + 32000;
                                                        break;
                                                    case 5:
                                                        clampY2 = x - 32000;
                                                        clampY = 57600 + y;
                                                        break;
                                                    case 7:
                                                        clampY = y - 57600;
                                                        clampY2 = x - 32000;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // The tile is read at the candidate point shifted
                                                // down by 8 bits, and only a tile flag of 1 accepts
                                                // the side.
                                                if (World.tileFlags(clampY2 >> 8, clampY >> 8) == 1) {
                                                    break;
                                                }
                                                side = -1;
                                            }
                                            // On success the pooled unit starts action 13 with the
                                            // odd side code in params[1]; if every pass misses, it
                                            // keeps the new position but gets no action.
                                            if (side != -1) {
                                                unit.changeAction(13);
                                                unit.params[1] = (side << 1) + 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 43: {
                                if (World.overlaps(World.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        params[9] = params[8];
                                        // Subtype 43 moves an idle pooled unit to 25600 above the
                                        // player and starts action 10 on it, on the same overlap
                                        // countdown as subtype 40.
                                        final Unit unit2 = getPooledUnit(3);
                                        if (unit2 != null && unit2.state == 9) {
                                            unit2.posX = World.player.posX;
                                            unit2.posY = World.player.posY - 25600;
                                            unit2.changeAction(10);
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 106: {
                        updateScrolling();
                        break;
                    }
                    case 107: {
                        updateCombat();
                        break;
                    }
                    case 109: {
                        this.completeQuest();
                        break;
                    }
                    case 110: {
                        // Kind 110 does nothing whichever value params[6] holds.
                        if (params[6] == 1) {
                            break;
                        }
                        break;
                    }
                    case 113: {
                        updateArrival();
                        break;
                    }
                    case 114: {
                        updateTransition();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        }
    }

     /**
      * Only x, y and f reach updateAttack, always with true as the last argument; z is not used.
      */
     public final void placeAt(int x, int y, int z, int f) {
        updateAttack(x, y, f, true);
    }

}
