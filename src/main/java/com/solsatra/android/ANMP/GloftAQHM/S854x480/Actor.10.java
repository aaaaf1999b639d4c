package com.solsatra.android.ANMP.GloftAQHM.S854x480;

// State machine update, AI decisions, position history and tiled background rendering for actors.
class Actor {
    static int hpBonus;
    static Actor focusActor;
    private static int[] positionHistory;
    int state;
    int nextState;
    int kind;
    int posX;
    int posY;
    int velX;
    int velY;
    int screenX;
    int screenY;
    /**
     * Subtracted from every tile's y position in render.
     */
    private int moveLock;
    int[] params;
    int[] hitBox;
    int[] hitBox2;
    int[] anchor;
    private int animPhase;
    int timer;
    int groupId;
    Animation sprite;
    Animation altSprite;
    EffectPlayer effect;
    Actor attackerActor;
    Point waypoint;
    Actor enemy;
    public Point currentAction;
    int[] bounds = new int[4];

    private void updateState2() {
        switch (this.state) {
            case 0:
                if (this.params[0] == 2) {
                    this.params[6] = 0;
                    this.params[7] = 0;
                    this.bounds = GameWorld.resetRect(this.bounds);
                    TileMap tileMap = this.altSprite.getTileMap();
                    int module = tileMap.getModule(this.altSprite.getAnim(), 0);
                    this.bounds[0] = tileMap.getModuleWidth(module);
                    this.bounds[1] = tileMap.getModuleHeight(module);
                } else {
                    int[] rect = new int[4];
                    this.sprite.getTileMap().getRect(this.sprite.getAnim(), 0, 0, rect, 0);
                    // Mode 0 enters from off the left edge (start -width, stop 0). Mode 1 enters
                    // from the right edge (start 854, stop 854 - width). params[7] is set to 240,
                    // half the screen height.
                    if (this.params[0] == 0) {
                        this.params[2] = -rect[2];
                        this.params[4] = 0;
                    } else if (this.params[0] == 1) {
                        this.params[2] = 854;
                        this.params[4] = 854 - rect[2];
                    }
                    this.params[6] = this.params[2];
                    this.params[7] = 240;
                    this.bounds = GameWorld.resetRect(this.bounds);
                    this.sprite.getTileMap().getRect(this.sprite.getAnim(), 0, 1, this.bounds, 0);
                    // Moves the rectangle's x and y from its corner to its centre. For example, x
                    // 10 with width 40 becomes 30.
                    this.bounds[0] += this.bounds[2] >> 1;
                    this.bounds[1] += this.bounds[3] >> 1;
                    this.hitBox2 = GameWorld.resetRect(this.hitBox2);
                    this.sprite.getTileMap().getRect(this.sprite.getAnim(), 0, 2, this.hitBox2, 0);
                    this.hitBox2[0] += this.hitBox2[2] >> 1;
                    this.hitBox2[1] += this.hitBox2[3] >> 1;
                }
                setStateNow(1);
                break;
            case 1:
                // Mode 2 does not slide. It raises params[7] by 3 per update and finishes at 40.
                if (this.params[0] == 2) {
                    this.params[7] += 3;
                    if (this.params[7] >= 40) {
                        setStateNow(4);
                    }
                    break;
                }
                // params[1] must be positive in mode 0 and negative in mode 1 for the slide to
                // reach params[4]. An overshoot is clamped to the target.
                this.params[6] += this.params[1];
                if (this.params[6] > this.params[4] && this.params[0] == 0 || this.params[6] < this.params[4] && this.params[0] == 1) {
                    this.params[6] = this.params[4];
                    setStateNow(2);
                }
                break;
            case 2:
                this.params[9] -= GLLib.frameTime;
                if (this.params[9] <= 0) {
                    setStateNow(3);
                }
                break;
            case 3:
                this.params[6] -= this.params[1];
                // The slide back out reverses the step and stops at the start position in
                // params[2].
                if (this.params[6] <= this.params[2] && this.params[0] == 0 || this.params[6] >= this.params[2] && this.params[0] == 1) {
                    this.params[6] = this.params[2];
                    setStateNow(4);
                }
                break;
            // Removing the actor also clears GameWorld.activeBanner.
            case 4:
                markRemoved();
                GameWorld.activeBanner = null;
                break;
            default:
                break;
        }
    }

    /**
     * Keeps five (x, y, anim, frame) entries in 20 ints, oldest at index 0. Entries 1 to 4 move
     * down one slot and the current position goes into slot 4 at index 16. The array must hold at
     * least 20 ints.
     */
    private void pushHistory() {
        for (int i = 0; i < 4; i++) {
            positionHistory[i * 4] = positionHistory[(i + 1) * 4];
            positionHistory[(i * 4) + 1] = positionHistory[((i + 1) * 4) + 1];
            positionHistory[(i * 4) + 2] = positionHistory[((i + 1) * 4) + 2];
            positionHistory[(i * 4) + 3] = positionHistory[((i + 1) * 4) + 3];
        }
        positionHistory[16] = this.posX;
        positionHistory[17] = this.posY;
        positionHistory[18] = getSpriteAnim();
        positionHistory[19] = getSpriteFrame();
    }

    /**
     * Sets all five history entries to the current position, so no trail is left behind after a
     * stopped charge.
     */
    private void fillHistory() {
        for (int i = 0; i < 5; i++) {
            positionHistory[i * 4] = this.posX;
            positionHistory[(i * 4) + 1] = this.posY;
            positionHistory[(i * 4) + 2] = getSpriteAnim();
            positionHistory[(i * 4) + 3] = getSpriteFrame();
        }
    }

    private boolean isReady() {
        return this.params[12] <= 0;
    }

    /**
     * The wait is stored in params[9] as well as returned. It uses the same scale as duration << 8
     * in state 21, so 1536 is 6 << 8.
     */
    private int setWaitTime() {
        switch (this.state) {
            case 2:
                this.params[9] = 1536;
                break;
            case 5:
                this.params[9] = 4352;
                break;
            case 11:
                this.params[9] = 4864;
                break;
            case 21:
                this.params[9] = 1536;
                break;
            default:
                this.params[9] = 0;
                break;
        }
        return this.params[9];
    }

    /**
     * Uses the same lookup as hp in state 0, with the stored level but a last argument of 1
     * instead of 0.
     */
    private int getTargetLevel() {
        return lookupHitIndex(this, this.params[3], 1);
    }

    private static boolean isNetworkControlled() {
        return GameWorld.getGameType(GameWorld.levelId) == 5 && !GameWorld.isHost();
    }

    private static boolean isNetworkMode() {
        return GameWorld.getGameType(GameWorld.levelId) == 5;
    }

    /**
     * Facings 0, 1 and 7 put the player one unit below this actor, and 2 to 6 one unit above. Any
     * other facing leaves the player's position unchanged.
     */
    private void offsetTargetPosition() {
        switch (this.params[5]) {
            case 0:
            case 1:
            case 7:
                GameWorld.player.posY = this.posY + 1;
                GameWorld.player.posX = this.posX;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                GameWorld.player.posY = this.posY - 1;
                GameWorld.player.posX = this.posX;
                break;
            default:
                break;
        }
    }

    private void updateAI() {
        // While updateDialog returns true, the whole update is skipped, cooldowns included.
        if (!updateDialog()) {
            clearChildMode();
            if (GameWorld.getGameType(GameWorld.levelId) == 5) {
                this.enemy = GameWorld.findPlayer(this.params[32]);
                if (this.enemy == null) {
                    this.enemy = GameWorld.player;
                }
            } else {
                this.enemy = GameWorld.findTarget(this);
            }
            tryAttackNearby();
            // Cooldown counters, each lowered by one per update and held at 0.
            if (this.params[12] > 0) {
                this.params[12]--;
            }
            if (this.params[14] > 0) {
                this.params[14]--;
            }
            if (this.params[15] > 0) {
                this.params[15]--;
            }
            if (this.params[16] > 0) {
                this.params[16]--;
            }
            if (this.params[20] > 0) {
                this.params[20]--;
            }
            if (this.params[17] > 0) {
                this.params[17]--;
            }
            if (this.params[34] > 0) {
                this.params[34]--;
            }
            // params[29] counts down to -1 and then stops. Starting at 5, it shows phase 1 for two
            // frames and phase 2 for three. At -1 animPhase goes back to params[6].
            if (this.params[29] >= 0) {
                this.params[29]--;
                if (this.params[29] < 0) {
                    this.animPhase = this.params[6];
                } else if (this.params[29] < 3) {
                    this.animPhase = 2;
                } else {
                    this.animPhase = 1;
                }
            }
            if (this.state != 3 && this.state != 16 && this.state != 17 && this.state != 0 && this.state != 15
                    && this.state != 21 && this.state != 22 && this.state != 7) {
                Point sceneObject = findSceneObject(this.params[33]);
                if (sceneObject != null && sceneObject.type == 1) {
                    this.currentAction = sceneObject;
                    if (this.currentAction != null) {
                        this.currentAction.activate();
                    }
                    changeState(21);
                }
            }
            // A grab starts once the cooldown has ended and own hp is at most a third of
            // params[2]. With params[2] = 90, that means 30 or less. States 10 to 14 are the grab
            // sequence itself and are excluded so it does not restart.
            if (this.params[16] <= 0 && this.enemy == GameWorld.player && sharesBlockFlag(this, this.enemy, true)
                    && GameWorld.player.params[4] > 0 && !GameWorld.player.isProtected()
                    && this.params[1] <= this.params[2] / 3 && !isDisabled(this) && this.state != 16 && this.state != 17
                    && this.state != 0 && this.state != 3 && this.state != 18 && this.state != 19 && this.state != 20
                    && this.state != 7 && (this.state < 10 || this.state > 14)) {
                changeState(10);
            }
            switch (this.state) {
                case 0: {
                    int level = GameWorld.getActorLevel(this);
                    // Only actors with groupId below 10000 get hpBonus, with the level clamped to
                    // 0..9. The hp lookup sets both current and maximum.
                    if (this.groupId < 10000) {
                        level = GameWorld.clamp(level + hpBonus, 0, 9);
                        if (!GameWorld.hasFixedStats()) {
                            int hp = lookupHitIndex(this, level, 0);
                            this.params[1] = hp;
                            this.params[2] = hp;
                        }
                    }
                    this.params[3] = level;
                    if (this.params[4] > 0) {
                        this.effect = new EffectPlayer();
                        this.effect.load(EffectPlayer.getResourceId(this.params[4]));
                        this.effect.play();
                        // Set to -1 so the effect is played only once.
                        this.params[4] = -1;
                    }
                    changeState(1);
                    break;
                }
                case 1:
                    if (isReady() && GameWorld.player.params[4] > 0) {
                        this.waypoint = null;
                        this.params[31] = 70;
                        changeState(2);
                    }
                    break;
                case 2:
                    // Falls through to state 1 when no waypoint is set and the player is in state
                    // 127.
                    if (this.waypoint == null && GameWorld.player.state != 127) {
                        moveToUnit(this.enemy);
                        boolean canMove = tryMove(this.enemy.posX, this.enemy.posY, setWaitTime());
                        // Within 108, the actor walks to a fixed waypoint at the enemy's current
                        // position. The charge (180 to 252) and state 18 (144 to 288, hp at most
                        // two thirds of params[2]) only apply further out.
                        if (GameWorld.distance(this.enemy, this) <= 108) {
                            setWaypoint(this.enemy.posX, this.enemy.posY);
                        } else if (this.params[15] <= 0 && this.enemy == GameWorld.player && sharesBlockFlag(this, this.enemy, true)
                                && !GameWorld.player.isProtected()
                                && GameWorld.inRange(GameWorld.distance(this.enemy, this), 180, 252)) {
                            changeState(4);
                        } else if (this.params[17] <= 0 && this.enemy == GameWorld.player && !GameWorld.player.isProtected()
                                && GameWorld.player.state != 24 && GameWorld.player.params[4] > 0
                                && this.params[1] <= (this.params[2] << 1) / 3
                                && GameWorld.inRange(GameWorld.distance(this.enemy, this), 144, 288)) {
                            changeState(18);
                        }
                        // This runs after the range checks, so a blocked move replaces whatever
                        // state was chosen above.
                        if (!canMove && this.params[17] <= 0) {
                            changeState(18);
                        }
                        break;
                    }
                    if (this.waypoint != null) {
                        updateStat5Angle(this.waypoint.x, this.waypoint.y);
                        boolean canMove = tryMove(this.waypoint.x, this.waypoint.y, setWaitTime());
                        int distance = GameWorld.pointDistance(this.waypoint.x, this.waypoint.y, this.posX, this.posY);
                        if (!canMove && this.params[17] <= 0) {
                            changeState(18);
                            break;
                        }
                        // Within 51 of the waypoint the actor attacks, but only if sharesBlockFlag
                        // holds. Otherwise it may switch to state 18.
                        if (distance < 51) {
                            if (sharesBlockFlag(this, this.enemy, true)) {
                                changeState(8);
                                break;
                            }
                            if (this.params[17] <= 0) {
                                changeState(18);
                            }
                        }
                        break;
                    }
                    changeState(1);
                    break;
                case 3:
                    if (this.params[20] <= 0) {
                        saveTarget();
                        // States 5, 6 and 7 are not resumed after this wait. Going back to 1 from
                        // 5 or 6 also starts the params[15] charge cooldown.
                        if (this.nextState != 5 && this.nextState != 6) {
                            if (this.nextState == 7) {
                                changeState(1);
                                break;
                            }
                            changeState(this.nextState);
                            break;
                        }
                        changeState(1);
                        this.params[15] = 192;
                    }
                    break;
                case 4:
                    if (this.sprite.isAnimDone() && this.enemy != null && this.enemy == GameWorld.player) {
                        setWaypoint(this.enemy.posX, this.enemy.posY);
                        updateStat5Angle(this.waypoint.x, this.waypoint.y);
                        changeState(5);
                    }
                    break;
                case 5:
                    pushHistory();
                    updateStat5Angle(this.posX + this.velX, this.posY + this.velY);
                    if (resolveBlockedMove()) {
                        fillHistory();
                        this.velX = 0;
                        this.velY = 0;
                        changeState(1);
                        this.params[15] = 192;
                        break;
                    }
                    // The charge continues until within 51 of the waypoint. A null waypoint ends
                    // it at once.
                    if (this.waypoint != null && GameWorld.pointDistance(this.waypoint.x, this.waypoint.y, this.posX, this.posY) > 51) {
                        break;
                    }
                    changeState(6);
                    break;
                case 6:
                    if (this.sprite.isAnimDone()) {
                        if (isReady()) {
                            // Repeat chance for charges in a row. State 1 sets params[31] to 70,
                            // and each repeat takes 30 off, giving 70%, then 40%, then 10%, then
                            // none.
                            if (this.params[30] == 1 && this.params[31] > 0 && GLLib.random(1, 100) <= this.params[31]) {
                                this.params[31] -= 30;
                                changeState(4);
                                updateStat5Angle(this.enemy.posX, this.enemy.posY);
                                break;
                            }
                            changeState(1);
                        }
                        break;
                    }
                    updateRects(2);
                    if (!GameWorld.isEmptyRect(this.anchor)) {
                        if (GameWorld.distance(this, this.enemy) <= 102 && isFacing(this, this.enemy)) {
                            startAction(this.enemy, getTargetLevel(), 16, 0, 0, 8);
                            // A hit clears params[30], which blocks the repeat charge above.
                            this.params[30] = 0;
                        }
                        this.params[12] = 16;
                        this.params[15] = 192;
                    }
                    break;
                case 7:
                    if (this.sprite.isAnimDone()) {
                        if (this.nextState != 5 && this.nextState != 6) {
                            changeState(this.nextState);
                            break;
                        }
                        changeState(1);
                    }
                    break;
                case 8:
                    updateRects(2);
                    if (!GameWorld.isEmptyRect(this.anchor) && GameWorld.distance(this, this.enemy) <= 51 && sharesBlockFlag(this, this.enemy, true)) {
                        if (this.enemy.kind == 39) {
                            GameWorld.playSound(23);
                        }
                        if (this.enemy == GameWorld.player && GameWorld.player.canBeHit() || this.enemy != GameWorld.player && !isDisabled(this.enemy)) {
                            int damage = getTargetLevel();
                            startAction(this.enemy, damage, 8, 0, 0, 8);
                            // counterDamage is only applied back to this actor when the enemy is
                            // the player. If that brings params[1] to 0 or below, the change to
                            // state 9 is skipped.
                            int counter = GameWorld.player.counterDamage(damage);
                            if (this.enemy == GameWorld.player && counter > 0) {
                                takeDamage(counter, -1, true);
                                if (this.params[1] <= 0) {
                                    break;
                                }
                            }
                        }
                    }
                    if (this.sprite.isAnimDone()) {
                        this.params[12] = 16;
                        changeState(9);
                    }
                    break;
                case 9:
                    if (isReady()) {
                        changeState(1);
                    }
                    break;
                case 10:
                    if (this.sprite.isAnimDone()) {
                        if (this.enemy != null && this.enemy == GameWorld.player && sharesBlockFlag(this, this.enemy, true)
                                && GameWorld.player.params[4] > 0 && !GameWorld.player.isProtected()) {
                            changeState(11);
                            break;
                        }
                        changeState(1);
                    }
                    break;
                case 11:
                    moveToUnit(this.enemy);
                    computeVelocity(this.enemy.posX, this.enemy.posY);
                    pushHistory();
                    updateStat5Angle(this.posX + this.velX, this.posY + this.velY);
                    if (resolveBlockedMove()) {
                        fillHistory();
                        this.velX = 0;
                        this.velY = 0;
                        changeState(1);
                        this.params[16] = 240;
                        break;
                    }
                    // If the hold conditions no longer hold on arrival, the rush turns into an
                    // ordinary attack in state 6.
                    if (canReachActor(GameWorld.player, 1) && isFacing(this, this.enemy)) {
                        if (this.enemy != null && this.enemy == GameWorld.player && GameWorld.player.params[4] > 0
                                && sharesBlockFlag(this, this.enemy, true) && !GameWorld.player.isProtected()) {
                            // The player is snapped onto this actor, then moved one unit off along
                            // y by facing.
                            GameWorld.player.posX = this.posX;
                            GameWorld.player.posY = this.posY;
                            offsetTargetPosition();
                            changeState(12);
                            GameWorld.player.setFacing(this.params[5]);
                            GameWorld.player.setState(127);
                        } else {
                            changeState(6);
                        }
                        GameWorld.player.stopMoving();
                    }
                    break;
                case 12:
                    if (this.sprite.isAnimDone()) {
                        changeState(13);
                        this.params[19] = 80;
                        GameWorld.player.setFacing(this.params[5]);
                        GameWorld.player.setState(128);
                    }
                    break;
                case 13:
                    if (GameWorld.player.params[4] <= 0) {
                        ((Actor) GameWorld.player).setLifeCount(0);
                        changeState(14);
                        break;
                    }
                    this.params[19]--;
                    // params[19] gives an 80-frame window. Every press of key mask 16416 counts in
                    // params[18], and four presses free the player.
                    if (this.params[19] > 0 && this.params[18] < 4) {
                        moveAndResolve(127, centerX(GameWorld.player.bounds), GameWorld.player.bounds[1]);
                        if (GameWorld.isKeyPressed(16416)) {
                            this.params[18]++;
                            GameWorld.clearKey(16416);
                            GameWorld.playSound(23);
                        }
                    }
                    // The escape check comes before the timeout check, so a fourth press on the
                    // last frame still counts as an escape.
                    if (this.params[18] >= 4) {
                        GameWorld.player.setFacing(this.params[5]);
                        GameWorld.player.setState(131);
                        offsetTargetPosition();
                        changeState(1);
                        this.params[12] = 16;
                        this.params[16] = 240;
                        this.params[18] = 0;
                        break;
                    }
                    if (this.params[19] <= 0) {
                        int damage = getTargetLevel();
                        GameWorld.player.setFacing(this.params[5]);
                        // Damage equal to or above the player's params[4] is lethal and takes the
                        // actor to state 14 instead of releasing.
                        if (GameWorld.player.params[4] <= damage) {
                            GameWorld.player.setState(130);
                            ((Actor) GameWorld.player).setLifeCount(0);
                            changeState(14);
                        } else {
                            startAction(this.enemy, damage, 8, 0, 0, 8);
                            GameWorld.player.setState(131);
                            changeState(1);
                            this.params[12] = 16;
                        }
                        offsetTargetPosition();
                        this.params[16] = 240;
                    }
                    break;
                case 14:
                    if (this.sprite.isAnimDone()) {
                        changeState(1);
                    }
                    break;
                case 15:
                    if (this.sprite.isAnimDone()) {
                        moveToUnit(this.enemy);
                        changeState(1);
                    }
                    break;
                case 16:
                    // Retried every frame until dropItem succeeds. It is then set to -1 so the
                    // item drops only once.
                    if (this.params[11] >= 0 && dropItem(this.params[11], true)) {
                        this.params[11] = -1;
                    }
                    if (this.sprite.isAnimDone()) {
                        GameWorld.onDeath(this);
                        // Only actors with groupId 10000 or more pass drops to focusActor.
                        if (focusActor != null && this.groupId >= 10000) {
                            focusActor.spawnDrops(this);
                        }
                        this.timer--;
                        changeState(17);
                    }
                    break;
                case 17:
                    // params[13] counts down the frames before the actor is removed.
                    if (--this.params[13] <= 0) {
                        removeUnit(this);
                        markRemoved();
                    }
                    break;
                case 18:
                    if (this.sprite.isAnimDone()) {
                        this.timer = this.enemy.timer;
                        if (this.enemy.hasFlag(512)) {
                            addFlags(512);
                        } else {
                            removeFlags(512);
                        }
                        updateStat5Angle(this.waypoint.x, this.waypoint.y);
                        changeState(19);
                    }
                    break;
                case 19:
                    // The step in params[27] runs up to params[28] inclusive, so t reaches
                    // bezierOne on the last step. With params[28] = 10, step 5 gives half of
                    // bezierOne. params[28] must not be zero.
                    if (this.params[27] <= this.params[28]) {
                        GLLib.interpolateBezier(GameWorld.scaleX(this.params[21]), GameWorld.scaleY(this.params[22]),
                                GameWorld.scaleX(this.params[23]), GameWorld.scaleY(this.params[24]),
                                GameWorld.scaleX(this.params[25]), GameWorld.scaleY(this.params[26]),
                                (this.params[27] * GLLib.bezierOne) / this.params[28]);
                        this.screenX = GLLib.bezierX;
                        this.screenY = GLLib.bezierY;
                        // The curve is computed in screen coordinates, so the world position is
                        // rebuilt from screenX and screenY.
                        restoreFromScreen();
                        this.params[27]++;
                        break;
                    }
                    changeState(20);
                    break;
                case 20:
                    if (this.sprite.isAnimDone()) {
                        if (isReady()) {
                            changeState(1);
                        }
                        break;
                    }
                    updateRects(2);
                    // This landing hit tests rectangle overlap against the enemy's hitBox, not
                    // distance.
                    if (!GameWorld.isEmptyRect(this.anchor) && this.enemy != null && !GameWorld.isEmptyRect(this.enemy.hitBox)) {
                        if (GameWorld.intersects(this.anchor, this.enemy.hitBox)) {
                            startAction(this.enemy, getTargetLevel(), 16, 0, 0, 8);
                        }
                        this.params[12] = 16;
                        this.params[17] = 192;
                    }
                    break;
                case 21: {
                    int waitTime = setWaitTime();
                    if (this.currentAction != null) {
                        updateStat5Angle(this.currentAction.x, this.currentAction.y);
                        this.params[4] = this.currentAction.effectId;
                        // A scene action replaces the state's wait with duration << 8 and supplies
                        // its own effect id.
                        waitTime = this.currentAction.duration << 8;
                    }
                    if (tickAction(waitTime, GLLib.frameTime) == 1) {
                        if (this.params[4] > 0) {
                            this.effect = new EffectPlayer();
                            this.effect.load(EffectPlayer.getResourceId(this.params[4]));
                            this.effect.play();
                            this.params[4] = -1;
                            updateDialog();
                        }
                        // Clears the id that findSceneObject is given above, so the same object
                        // does not start state 21 again.
                        this.params[33] = -1;
                        changeState(1);
                        this.enemy = GameWorld.findTarget(this);
                    }
                    break;
                }
                case 22:
                    if (this.params[34] <= 0) {
                        if (this.currentAction != null) {
                            this.currentAction.activate();
                        }
                        changeState(21);
                    }
                    break;
                default:
                    break;
            }
            finishUpdate();
        }
    }

    private void render() {
        if (this.sprite != null) {
            TileMap tileMap = this.sprite.getTileMap();
            int anim = this.sprite.getAnim();
            int tileWidth = tileMap.getModuleWidth(tileMap.getModule(anim, 0));
            int tileHeight = tileMap.getModuleHeight(tileMap.getModule(anim, 0));
            // One tile more than fits, so a partial last tile is still covered. For example, 100 /
            // 32 = 3, plus 1 gives 4 columns.
            int columns = (this.params[4] / tileWidth) + 1;
            int rows = (this.params[5] / tileHeight) + 1;
            int left = this.screenX + this.params[2];
            int top = this.screenY + this.params[3];
            int clipWidth = this.params[4];
            int clipHeight = this.params[5];
            int clipX;
            // The clip is cut to the 854 x 480 screen. For example, left = -30 with width 200
            // gives a clip at x 0 that is 170 wide.
            if (left < 0) {
                clipWidth += left;
                clipX = 0;
            } else {
                clipX = left;
            }
            if (clipX + clipWidth > 854) {
                clipWidth = 854 - clipX;
            }
            int clipY;
            if (top < 0) {
                clipHeight += top;
                clipY = 0;
            } else {
                clipY = top;
            }
            GLLib.setClip(clipX, clipY, clipWidth, clipY + clipHeight > 480 ? 480 - clipY : clipHeight);

            switch (this.params[6]) {
                case 0: {
                    // Tiled layer scrolling at half the camera speed
                    if (GameWorld.prevCameraX != GameWorld.cameraX || GameWorld.prevCameraY != GameWorld.cameraY) {
                        this.params[7] += (GameWorld.cameraX - GameWorld.prevCameraX) / 2;
                        // Java's % keeps the sign of the dividend, so each offset stays strictly
                        // between minus and plus one tile size. Because of the integer /2, a
                        // one-pixel camera step adds nothing here; only the second pixel of a
                        // steady pan moves the layer.
                        this.params[7] %= tileWidth;
                        this.params[8] += (GameWorld.cameraY - GameWorld.prevCameraY) / 2;
                        this.params[8] %= tileHeight;
                    }
                    int startX = left + this.params[7];
                    int startY = top + this.params[8];

                    // The loops start at -1 and run to columns inclusive, adding an extra ring of
                    // tiles. This covers a scroll offset of up to one tile in either direction.
                    for (int col = -1; col <= columns; col++) {
                        for (int row = -1; row <= rows; row++) {
                            this.sprite.setVariant(this.animPhase);
                            this.sprite.setPosition((col * tileWidth) + startX, (row * tileHeight) + startY - this.moveLock);
                            this.sprite.paint();
                        }
                    }
                    break;
                }
                case 1:
                    for (int col = 0; col < columns; col++) {
                        for (int row = 0; row < rows; row++) {
                            this.sprite.setVariant(this.animPhase);
                            this.sprite.setPosition((col * tileWidth) + left, (row * tileHeight) + top - this.moveLock);
                            this.sprite.paint();
                        }
                    }
                    break;
                case 2: {
                    // The offset only accumulates while the layer is visible or already displaced,
                    // so an off-screen layer at rest does not drift.
                    if ((GameWorld.isOnScreen(this.bounds, GameWorld.viewRect) || this.params[7] != 0 || this.params[8] != 0)
                            && (GameWorld.prevCameraX != GameWorld.cameraX || GameWorld.prevCameraY != GameWorld.cameraY)) {
                        this.params[7] += GameWorld.cameraX - GameWorld.prevCameraX;
                        this.params[8] += GameWorld.cameraY - GameWorld.prevCameraY;
                        // The offset takes the full camera delta but is clamped to plus or minus
                        // half the layer size. It is then drawn at half that, so a 200-wide layer
                        // drifts at most 50 pixels each way.
                        if (this.params[7] >= this.params[4] / 2) {
                            this.params[7] = this.params[4] / 2;
                        } else if (this.params[7] <= -this.params[4] / 2) {
                            this.params[7] = -this.params[4] / 2;
                        }
                        if (this.params[8] >= this.params[5] / 2) {
                            this.params[8] = this.params[5] / 2;
                        } else if (this.params[8] <= -this.params[5] / 2) {
                            this.params[8] = -this.params[5] / 2;
                        }
                    }

                    int drawX = this.screenX + (this.params[7] / 2);
                    int drawY = this.screenY + (this.params[8] / 2);
                    this.sprite.setVariant(this.animPhase);
                    this.sprite.setPosition(drawX, drawY - this.moveLock);
                    this.sprite.paint();
                    break;
                }
                case 3:
                    syncSprite();
                    break;
                default:
                    break;
            }
            // Restores the full-screen clip so that whatever is drawn next is not cut to this
            // layer.
            GLLib.setClip(0, 0, 854, 480);
        }
    }

    private static int countSpawns() {
        int total = 0;
        for (int type = 0; type < 10; type++) {
            total += getSpawnWeight(type);
        }
        return total;
    }

    /**
     * params[4] counts down only while no spawn is alive. A spawn carrying flag 65536 is released,
     * which lets the countdown resume.
     */
    private void trySpawn() {
        if (!isLocked() && !updateDialog()) {
            if (this.attackerActor == null && this.params[4] > 0) {
                this.params[4]--;
            }
            if (this.attackerActor != null && this.attackerActor.hasFlag(65536)) {
                this.attackerActor = null;
            }
            if (this.attackerActor == null && this.params[4] <= 0) {
                // params[2] is the percent chance per attempt. The countdown is reset to params[3]
                // whether or not the roll succeeds.
                if (GameWorld.randomRange(0, 100) < this.params[2]) {
                    // The pool is sized for the weights of all ten types, even though only allowed
                    // types are added.
                    GameWorld.resetPool(countSpawns());
                    for (int type = 0; type < 10; type++) {
                        // Bit n of params[1] allows type n. Each allowed type goes into the pool
                        // once per unit of weight, which makes the pick weighted.
                        if (hasBits(this.params[1], 1 << type) && checkRequirement(type)) {
                            int weight = getSpawnWeight(type);
                            for (int n = 0; n < weight; n++) {
                                GameWorld.addToPool(new Integer(type));
                            }
                        }
                    }
                    if (GameWorld.poolSize() > 0) {
                        int spawnType = getSpawnType((Integer) GameWorld.pickFromPool());
                        this.attackerActor = createSpawn(this.posX, this.posY, spawnType);
                        // A spawn copies flag 512 from this actor and gets timer 70.
                        if (this.attackerActor != null && hasFlag(512)) {
                            this.attackerActor.addFlags(512);
                            this.attackerActor.timer = 70;
                        }
                    }
                }
                this.params[4] = this.params[3];
            }
        }
    }

    private void updateSelection2() {
        int item = -1;
        if (!GameWorld.isFixedReward()) {
            for (int slot = 0; slot < 7; slot++) {
                // MAP_IDS has seven entries per game type. If none matches the current map, item
                // stays -1 and is still passed to dropItem.
                if (GameWorld.currentMapId == GameConstants.MAP_IDS[GameWorld.getGameType(GameWorld.levelId) * 7 + slot]) {
                    item = this.params[slot];
                    break;
                }
            }
        } else {
            item = this.params[7];
        }
        dropItem(item, false);
        // The actor is removed after one drop, whichever branch chose the item.
        markRemoved();
    }

    private boolean isInactive() {
        return !isBlockedByFlags() && this.params[8] == 2;
    }

    private int getHealthTier() {
        int hp = this.params[2];
        // params[19] holds the lowest threshold already reported, so each tier is returned once.
        // Only one tier is reported per call: with params[4] = 100, a drop straight to hp 10
        // returns 0, then 1, then 2 on later calls.
        if (hp < (this.params[4] * 3) / 4 && this.params[19] > 75) {
            this.params[19] = 75;
            return 0;
        } else if (hp < (this.params[4] << 1) / 4 && this.params[19] > 50) {
            this.params[19] = 50;
            return 1;
        } else if (hp < this.params[4] / 4 && this.params[19] > 25) {
            this.params[19] = 25;
            return 2;
        } else if (hp <= 0 && this.params[19] > 0) {
            this.params[19] = 0;
            return 3;
        } else {
            return -1;
        }
    }
}
