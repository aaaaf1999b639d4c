package com.solsatra.android.ANMP.GloftAQHM.S854x480;

class Actor {

    private static int hudAlpha;

    private static int scrollX;

    private static int dstXIndex;

    private static int dstYIndex;

    private static int gridRows;

    /** Countdown shared by all actors; spawning waits while it is positive. */
    private static int ackMode;

    /** Cool-down before the next contact hit on the player. */
    private static int fireCooldown;

    /** Number of used slots in {@link #sceneObjects}. */
    public static int effectCount = 0;

    private static int enterCount;

    /** Next id handed out by {@link #nextUnitId()}. */
    private static int maxRange;

    private static int midYIndex;

    public static Point[] sceneObjects = new Point[1000];

    private static int minX;

    private static int minY;

    private static Actor[] activeUnits;

    private static int activeUnitCount;

    private static int[] slotCounts;

    int state;

    int nextState;

    /** Returns {@code true} while the shared countdown is running. */
    private static boolean isFrozen2() {
        return ackMode > 0;
    }

    /** Searches the scene objects for one whose id equals {@code objectId}. */
    public static Point findSceneObject(int objectId) {
        // Negative ids never match. Only the first effectCount slots are searched, and the first
        // match wins.
        if (objectId < 0) {
            return null;
        }
        for (int i = 0; i < effectCount; i++) {
            if (sceneObjects[i] != null && sceneObjects[i].id == objectId) {
                return sceneObjects[i];
            }
        }
        return null;
    }

    int kind;

    /** Map X position (8-bit sub-pixel precision). */
    int posX;

    /** Map Y position (8-bit sub-pixel precision). */
    int posY;

    /** Current screen X position. */
    int screenX;

    /** Current screen Y position. */
    int screenY;

    int flags;

    int[] params;

    int[] hitBox;

    /** Secondary bounding rectangle. */
    int[] hitBox2;

    int timer;

    int groupId;

    Animation sprite;

    EffectPlayer effect;

    Actor target;

    Actor attackerActor;

    public Point currentAction;

    /** {left, top, right, bottom} trigger rectangle. */
    int[] bounds = new int[4];

    /**
     * Entry trigger: when the player stands inside {@link #bounds} and confirms, plays the
     * enter animations and moves the player to the target's point.
     */
    private void updateEntry() {
        // Flag 0x10 is set every frame and cleared only while the player is inside in state 0.
        addFlags(0x10);
        // Leaving the rectangle at any point resets the sequence to state 0.
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)
                && GameWorld.player.isControllable()) {
            if (params[2] > 0 && attackerActor == null) {
                attackerActor = GameWorld.findActor(params[2]);
            }
            if (target == null) {
                target = GameWorld.findActor(params[9]);
            }
            if (state == 0) {
                removeFlags(0x10);
                if (GameWorld.isKeyDown(0x4020)) {
                    GameWorld.consumeKey(0x4020);
                    state = 1;
                    GameWorld.player.setPose(params[7]);
                    if (!GameWorld.player.isAltMode()) {
                        GameWorld.player.setState(75);
                    } else {
                        GameWorld.player.setState(53);
                    }
                }
            } else if (state == 1) {
                if (attackerActor == null
                        || attackerActor.getSpriteAnim() == params[5]) {
                    // Reads as (playing params[6] and finished) or params[6] < 0, so a negative
                    // params[6] skips the player animation.
                    if (GameWorld.player.isPlaying(params[6])
                            && GameWorld.player.sprite.isDone()
                            || params[6] < 0) {
                        GameWorld.beginTransition(4);
                        // State 2 is never reset here. The trigger stays idle until the player
                        // leaves the rectangle.
                        state = 2;
                    } else {
                        GameWorld.player.playAnim(params[6], 1);
                    }
                } else if (attackerActor.getSpriteAnim() == params[3]) {
                    attackerActor.setSpriteAnim(params[4], 1);
                } else if (attackerActor.getSpriteAnim() == params[4]
                        && attackerActor.sprite.isDone()) {
                    attackerActor.setSpriteAnim(params[5], -1);
                }
            } else if (state == 2) {
                if (GameWorld.isTransitionDone()) {
                    GameWorld.player.setPose(params[8]);
                    GameWorld.player.pose = params[8];
                    GameWorld.player.posX = target.getPointX(3);
                    GameWorld.player.posY = target.getPointY(3);
                    // 427 and 240 are half of 854x480, so the player ends up centred on screen.
                    GameWorld.setCamera((GameWorld.player.posX >> 8) - 427, (GameWorld.player.posY >> 8) - 240);
                    GameWorld.cameraShiftX = -427;
                    GameWorld.cameraShiftY = -240;
                    if (GameWorld.overlay != null) {
                        GameWorld.overlay = null;
                        GameWorld.setMode(GameWorld.savedMode);
                    }
                    GameWorld.endTransition(4);
                }
            }
        } else {
            state = 0;
        }
    }

    /** Warp trigger: moves the player to the scene object named in {@code params[2]}. */
    private void startWarp() {
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
            if (state == 0) {
                GameWorld.player.setState(75);
                GameWorld.beginTransition(4);
                state = 1;
                // A warp effect plays only when params[4] is positive.
                if (params[4] > 0) {
                    effect = new EffectPlayer();
                    effect.setEffect(EffectPlayer.resolveEffect(params[4]));
                    effect.start();
                    updateDialog();
                }
            } else if (state == 1 && GameWorld.isTransitionDone()) {
                if (currentAction == null) {
                    currentAction = findSceneObject(params[2]);
                }
                GameWorld.player.currentAction = currentAction;
                GameWorld.player.setState(76);
                GameWorld.player.posX = currentAction.x;
                GameWorld.player.posY = currentAction.y;
                // Tile type 12 sets flag 0x200 with timer 70. Any other tile clears it with timer
                // 20.
                if (GameWorld.player.computeCenterTile() == 12) {
                    GameWorld.player.addFlags(0x200);
                    GameWorld.player.timer = 70;
                } else {
                    GameWorld.player.removeFlags(0x200);
                    GameWorld.player.timer = 20;
                }
                GameWorld.setCamera((currentAction.x >> 8) - 427, (currentAction.y >> 8) - 240);
                GameWorld.cameraShiftX = -427;
                GameWorld.cameraShiftY = -240;
                if (params[3] != -1 && target == null) {
                    target = GameWorld.findActor(params[3]);
                }
                if (target != null) {
                    if (GameWorld.overlay != null) {
                        GameWorld.overlay = null;
                        GameWorld.setMode(GameWorld.savedMode);
                    }
                    // The target is ticked and the camera updated before and after setCamera so
                    // the first frame after the warp shows its new state.
                    target.tick(false);
                    GameWorld.updateCamera();
                    GameWorld.setCamera(GameWorld.cameraX, GameWorld.cameraY);
                    GameWorld.updateCamera();
                }
                if (GameWorld.overlay != null) {
                    GameWorld.overlay = null;
                    GameWorld.setMode(GameWorld.savedMode);
                }
                GameWorld.endTransition(4);
                GameWorld.warped = true;
            }
        } else {
            state = 0;
        }
    }

    private boolean isPathing() {
        return params[2] > 0;
    }

    /** Returns the first live kind-20 actor whose group id equals {@code waveId}. */
    private static Actor findCaptiveByTag(int waveId) {
        Actor actor = null;
        for (int i = 0; i < GameWorld.actorCount; i++) {
            actor = GameWorld.actors[i];
            if (actor != null && actor.kind == 20 && actor.groupId == waveId) {
                return actor;
            }
        }
        return null;
    }

    /** Decrements the shared countdowns; called once per frame. */
    public static void tickTimers() {
        // Both countdowns stop at 0 and never go negative.
        if (ackMode > 0) {
            ackMode--;
        }
        if (fireCooldown > 0) {
            fireCooldown--;
        }
    }

    /** Returns the first live kind-20 actor whose {@code params[3]} equals {@code captureId}. */
    private static Actor findUnitByParam(int captureId) {
        Actor actor = null;
        for (int i = 0; i < GameWorld.actorCount; i++) {
            actor = GameWorld.actors[i];
            if (actor != null && actor.kind == 20 && actor.params[3] == captureId) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Spawner: hurts actors it touches, records how far off screen it lies and spawns copies
     * in the directions set in {@code params[3]}.
     */
    private void updateAi5() {
        if (isLocked() || updateDialog()) {
            return;
        }
        int dy = 0;
        // params[2] is a per-frame countdown; isPathing() stays true until it reaches 0, so state
        // 2 waits here before moving to state 4.
        if (params[2] > 0) {
            params[2]--;
        }
        // fireCooldown is static, so one contact hit from any spawner blocks contact hits from
        // every spawner until tickTimers() runs it down to 0.
        if (fireCooldown <= 0) {
            updateRects(0);
            GameWorld.player.updateRects(1);
            if (sharesBlockFlag(this, GameWorld.player, true)
                    && GameWorld.rectsOverlap(hitBox2, GameWorld.player.hitBox)) {
                startAction(GameWorld.player, 300, 21, 0, 0, -1);
                // The next contact hit is allowed only after params[4] more frames.
                fireCooldown = params[4];
            }
        }
        // The partner is tested only on frames that are a multiple of twice Config.aiInterval, not
        // every frame.
        if (GameWorld.partner != null && (GLLib.frameCounter % (Config.aiInterval << 1)) == 0) {
            updateRects(0);
            GameWorld.partner.updateRects(1);
            if (sharesBlockFlag(this, GameWorld.partner, true)
                    && GameWorld.rectsOverlap(hitBox2, GameWorld.partner.hitBox)) {
                GameWorld.partner.applyDamage(300, 21, -1);
            }
        }

        saveScreenPos();
        // params[3] holds direction bits 1, 4, 16 and 64. For a single bit, dy is how far this
        // actor lies past that screen edge, or -1 when it is off screen on the other axis.
        if (params[3] > 0) {
            switch (params[3]) {
                case 1:
                    if (screenX < 0 || screenX > 854) {
                        dy = -1;
                        break;
                    }
                    // Distance below the bottom edge of the 854x480 screen: screenY 600 gives 120.
                    dy = screenY - 480;
                    // An edge value of 0 counts as unset and is always replaced; otherwise only a
                    // smaller distance overwrites it.
                    if (GameWorld.edgeBottom == 0 || GameWorld.edgeBottom > dy) {
                        GameWorld.edgeBottom = dy;
                    }
                    break;
                case 4:
                    if (screenY < 0 || screenY > 480) {
                        dy = -1;
                        break;
                    }
                    dy = 0 - screenX;
                    if (GameWorld.edgeLeft == 0 || GameWorld.edgeLeft > dy) {
                        GameWorld.edgeLeft = dy;
                    }
                    break;
                case 16:
                    if (screenX < 0 || screenX > 854) {
                        dy = -1;
                        break;
                    }
                    dy = 0 - screenY;
                    if (GameWorld.edgeTop == 0 || GameWorld.edgeTop > dy) {
                        GameWorld.edgeTop = dy;
                    }
                    break;
                case 64:
                    if (screenY < 0 || screenY > 480) {
                        dy = -1;
                        break;
                    }
                    dy = screenX - 854;
                    if (GameWorld.edgeRight == 0 || GameWorld.edgeRight > dy) {
                        GameWorld.edgeRight = dy;
                    }
                    break;
                default:
                    dy = -1;
                    break;
            }
        } else {
            dy = -1;
        }
        // When the mask is 0 or hasBits holds, it is replaced by this spawner's directions alone;
        // otherwise the directions are merged in.
        if (dy > 0) {
            if (GameWorld.edgeMask == 0 || hasBits(GameWorld.edgeMask, params[3])) {
                GameWorld.edgeMask = params[3];
            } else {
                GameWorld.edgeMask |= params[3];
            }
        }

        Actor spawnedEnemy;
        switch (state) {
        case 0:
            // A groupId of -1 leaves params[5] and params[6] as they were.
            if (groupId != -1) {
                params[5] = groupId;
                params[6] = groupId;
            }
            setAction(4);
            break;
        case 2:
            if (!isPathing()) {
                setAction(4);
            }
            break;
        case 3:
            if (!isFrozen2()) {
                setAction(1);
            }
            break;
        case 4:
            if (!isPathing() && params[3] > 0 && !isFrozen2()) {
                spawnedEnemy = null;
                // The loop stops once no bits remain at or above this one. Clearing bits inside
                // the loop only touches lower bits, so the stop test still holds.
                for (int bit = 0; (params[3] >> bit) != 0; bit++) {
                    if (((params[3] >> bit) & 1) == 0) {
                        continue;
                    }
                    int spawnX;
                    int spawnY;
                    // Only bits 0, 2, 4 and 6 compute a position. When the tile ahead blocks,
                    // spawnState becomes that bit's value (1 << bit) and the copy is placed
                    // nearer.
                    int spawnState = 0;
                    switch (bit) {
                    case 0: {
                        // Offsets are in 1/256 units: 21504 >> 8 = 84 and 14336 >> 8 = 56, so the
                        // tile 84 ahead is tested and a blocked copy sits 56 away.
                        int tileY = (posY - 21504) >> 8;
                        if (isBlockingTile(GameWorld.getTile(posX >> 8, tileY))) {
                            spawnState = 1;
                            spawnX = posX;
                            spawnY = posY - 14336;
                        } else {
                            spawnX = posX;
                            spawnY = adjustY(0);
                        }
                        break;
                    }
                    case 2: {
                        // 29184 >> 8 = 114 to the tile tested, and 19456 >> 8 = 76 for a blocked
                        // copy.
                        int tileX = (posX + 29184) >> 8;
                        if (isBlockingTile(GameWorld.getTile(tileX, posY >> 8))) {
                            spawnState = 4;
                            spawnX = posX + 19456;
                            spawnY = posY;
                        } else {
                            spawnX = adjustX(2);
                            spawnY = posY;
                        }
                        break;
                    }
                    case 4: {
                        int tileY = (posY + 21504) >> 8;
                        if (isBlockingTile(GameWorld.getTile(posX >> 8, tileY))) {
                            spawnState = 16;
                            spawnX = posX;
                            spawnY = posY + 14336;
                        } else {
                            spawnX = posX;
                            spawnY = adjustY(4);
                        }
                        break;
                    }
                    case 6: {
                        int tileX = (posX - 29184) >> 8;
                        if (isBlockingTile(GameWorld.getTile(tileX, posY >> 8))) {
                            spawnState = 64;
                            spawnX = posX - 19456;
                            spawnY = posY;
                        } else {
                            spawnX = adjustX(6);
                            spawnY = posY;
                        }
                        break;
                    }
                    default:
                        spawnX = 0;
                        spawnY = 0;
                        break;
                    }
                    spawnedEnemy = create(
                            11,
                            new short[] {
                                (short) 11,
                                (short) -1,
                                (short) GLLib.toPixel(spawnX),
                                (short) GLLib.toPixel(spawnY),
                                (short) params[0],
                                (short) flags,
                                (short) timer,
                                (short) params[1],
                                (short) spawnState,
                                (short) params[4],
                                (short) params[5],
                                (short) params[7] });
                    if (spawnedEnemy != null) {
                        // Only the first copy spawned in a pass receives params[6]. After that it
                        // is -1, so later copies get -1.
                        spawnedEnemy.params[6] = params[6];
                        params[6] = -1;
                        if (spawnState == 0) {
                            timer++;
                            spawnedEnemy.setAction(1);
                        } else {
                            spawnedEnemy.setAction(2);
                            // A blocked copy waits a random params[1]-2 .. params[1]+1 frames in
                            // state 2 before spawning further.
                            spawnedEnemy.params[2] = GameWorld.randomRange(
                                    spawnedEnemy.params[1] - 2,
                                    spawnedEnemy.params[1] + 1);
                        }
                    }
                    // Each direction spawns once. When none remain, flag 0x4 is dropped.
                    params[3] = (params[3] & ~(1 << bit));
                    if (params[3] == 0) {
                        removeFlags(0x4);
                    }
                }
                if (spawnedEnemy != null) {
                    // The spawner goes back to state 1 only while fewer than 499 objects exist.
                    // Otherwise it stays in state 4.
                    if (GameWorld.objectCount < 499) {
                        timer++;
                        setAction(1);
                    }
                }
            }
            break;
        }
    }

    /** Returns the last registered actor whose group id equals {@code groupCheck}. */
    public static Actor findLastUnitByTag(int groupCheck) {
        // Scans every slot and keeps overwriting, so the last match is returned, not the first.
        Actor actor = null;
        for (int i = 0; i < activeUnitCount; i++) {
            Actor current = activeUnits[i];
            if (current != null && current.groupId == groupCheck) {
                actor = current;
            }
        }
        return actor;
    }

    private boolean isAtTargetState() {
        return getSprite() == GameWorld.spriteSets[23];
    }

    /** Path follower: walks from scene object to scene object, jumping along curves between them. */
    private void updateBehavior4() {
        if (isLocked() || updateDialog()) {
            return;
        }
        switch (state) {
        case 0:
            currentAction = findSceneObject(params[5]);
            if (currentAction != null) {
                currentAction.activate();
                params[3] = 768;
                startMove(5);
            } else {
                startMove(1);
            }
            break;
        case 1:
            if (currentAction != null) {
                startMove(5);
            }
            break;
        case 3:
            if (sprite.isDone()) {
                startMove(nextState);
            }
            break;
        case 4:
        case 5: {
            int tileType = computeCenterTile();
            if (tileType == 12) {
                addFlags(0x200);
                timer = 70;
            } else if (tileType == 1) {
                removeFlags(0x200);
                timer = 20;
            }
            int facingAngle = currentAction != null
                    ? GLLib.scale(currentAction.speed)
                    : (params[3]);
            facingAngle += 1500;
            if (facingAngle <= 768) {
                startMove(4);
            } else {
                startMove(5);
            }
            params[6] = tickAction(facingAngle, GLLib.frameDelta);
            // tickAction results: 2 or 4 turns toward the point's facing, 1 stops, and anything
            // else re-aims at the point.
            if (params[6] == 2 || params[6] == 4) {
                if (currentAction.facing != -1) {
                    int targetAngle = currentAction.facing;
                    params[2] = targetAngle;
                    setDirection(currentAction.action, -1, 0);
                }
            } else if (params[6] == 1) {
                startMove(1);
            } else {
                int targetX = currentAction.x;
                int targetY = currentAction.y;
                int desiredAngle = quantizeAngle(
                        targetX - posX,
                        targetY - posY);
                // Re-aims only when the quantized angle changes, so the move is not restarted
                // every frame.
                if (params[2] != desiredAngle) {
                    params[2] = desiredAngle;
                    startMove(state);
                }
            }
            break;
        }
        case 6:
        case 9:
        case 12:
            if (sprite.isDone()) {
                startMove(state + 1);
            }
            break;
        case 7:
        case 10:
        case 13:
            // Moves along the curve through the three stored points, one step per frame.
            if (minX <= minY) {
                GLLib.interpolate(
                        GameWorld.toScreenX(hudAlpha),
                        GameWorld.toScreenY(scrollX),
                        GameWorld.toScreenX(dstXIndex),
                        GameWorld.toScreenY(dstYIndex),
                        GameWorld.toScreenX(gridRows),
                        GameWorld.toScreenY(midYIndex),
                        minX * GLLib.interpolationScale / minY);
                screenX = GLLib.resultX;
                screenY = GLLib.resultY;
                restoreFromScreen();
                minX++;
            } else {
                // Landing from state 7 sets flag 0x200 with timer 70, from 10 clears it with timer
                // 20, and 13 leaves it unchanged.
                if (state == 7) {
                    addFlags(0x200);
                    timer = 70;
                } else if (state == 10) {
                    removeFlags(0x200);
                    timer = 20;
                }
                startMove(state + 1);
            }
            break;
        case 8:
        case 11:
        case 14:
            if (sprite.isDone()) {
                startMove(1);
                if (currentAction != null) {
                    // Advances along the chain of scene objects by nextId. A missing next object
                    // ends the path with currentAction null.
                    currentAction = findSceneObject(currentAction.nextId);
                    if (currentAction != null) {
                        currentAction.activate();
                    }
                }
            }
            break;
        case 15:
            if (sprite.isDone()) {
                GameWorld.finishScene();
            }
            break;
        }
    }

    /**
     * Returns the current id, then advances it. After resetUnitIds() the first id is 10000.
     */
    public static int nextUnitId() {
        int unitId = maxRange;
        maxRange++;
        return unitId;
    }

    public static void resetUnitIds() {
        // enterCount is reset together with the id counter.
        enterCount = 0;
        maxRange = 10000;
    }

    private static int countActiveUnits() {
        int count = 0;
        for (int i = 0; i < activeUnitCount; i++) {
            Actor unit = activeUnits[i];
            // Null slots are skipped and not counted.
            if (unit != null && !isInactive(unit)) {
                count++;
            }
        }
        return count;
    }

    private static int weightedStatSum() {
        int sum = 0;
        for (int i = 0; i < slotCounts.length; i++) {
            // Tables.slotWeights must be at least as long as slotCounts.
            sum += slotCounts[i] * Tables.slotWeights[i];
        }
        return sum;
    }

    private boolean isFinished() {
        // True once params[15] is 2 or more.
        return params[15] >= 0x2;
    }
}
