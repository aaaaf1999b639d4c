package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Used for both effect actors (updateEffect) and enemies (updateEnemy), and params means something
 * different on each path. For effects, [0] is the kind, [1] the action and [2] a tick counter. For
 * enemies, [1]/[2] come from a stat, [3] is the level, [9] the drop item, [10] effect data, [11] a
 * waypoint index, [12]–[15] and [20] countdowns, [16] the cooldown base, [18] the linger time and
 * [19] the drop percent.
 */
class Actor {
    static int levelOffset;
    static Actor focusActor;
    static int effectCount;
    private static int sequenceFlag;
    int state;
    int previousState;
    int kind;
    int posX;
    int posY;
    int dirX;
    int dirY;
    int screenX;
    int screenY;
    int flags;
    int[] params;
    int[] hurtBox;
    int[] hitBox;
    int[] reachBox;
    int layer;
    int uid;
    Animation anim;
    EffectPlayer effect;
    Actor attached;
    Actor carried;
    Actor owner;
    Waypoint waypoint;
    Actor target;
    public Waypoint destination;
    int[] bounds = new int[4];
    private int holdIndex = -1;

    /**
     * Per-tick update for effect actors, dispatched on params[0] and then on the action.
     */
    private void updateEffect() {
        switch (this.params[0]) {
            case 1:
                switch (this.params[1]) {
                    case 81:
                    case 82:
                    case 83:
                    case 84: {
                        // values is the same array as params. A tick counter runs from 1 to 12
                        // over three world points held in params[4..9]. The fraction is
                        // interpScale*tick/12, so tick 6 gives half of interpScale.
                        int[] values = this.params;
                        values[2] = values[2] + 1;
                        if (this.params[2] <= 12) {
                            GLLib.interpolate(GameWorld.toScreenX(this.params[4]), GameWorld.toScreenY(this.params[5]), GameWorld.toScreenX(this.params[6]), GameWorld.toScreenY(this.params[7]), GameWorld.toScreenX(this.params[8]), GameWorld.toScreenY(this.params[9]), (GLLib.interpScale * this.params[2]) / 12);
                            this.screenX = GLLib.resultX;
                            this.screenY = GLLib.resultY;
                            applyScreenPos();
                            break;
                        }
                        // After 12 ticks each action moves to its follow-up: 81→85, 82→87, 83→86,
                        // 84→88.
                        int next;
                        switch (this.params[1]) {
                            case 81:
                                next = 85;
                                break;
                            case 82:
                                next = 87;
                                break;
                            case 83:
                                next = 86;
                                break;
                            case 84:
                                next = 88;
                                break;
                            default:
                                next = -1;
                                break;
                        }
                        // Writing values[1] writes params[1], so setAction reads the new action.
                        values[1] = next;
                        setAction(this.params[1], -1);
                        this.layer -= 2;
                        // params[2] now counts down 80 ticks, and the 85–88 case destroys the
                        // actor when it reaches 0.
                        this.params[2] = 80;
                        break;
                    }
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                        if (--this.params[2] <= 0) {
                            destroy();
                        }
                        break;
                    case 342:
                    case 343:
                    case 344:
                    case 345: {
                        int[] values = this.params;
                        values[2] = values[2] + 1;
                        if (this.params[2] <= 12) {
                            // params[3] grows by 10 per tick, 120 in total over the 12 ticks.
                            values[3] = values[3] + 10;
                            // The distance is split into 12 steps by integer division; for
                            // example, 125 gives 10 per tick.
                            int step = GameWorld.distanceBetween(this.params[4], this.params[5], this.params[8], this.params[9]) / 12;
                            moveTowards(this.params[8], this.params[9], GLLib.toFixed(step));
                            break;
                        }
                        int next;
                        switch (this.params[1]) {
                            case 342:
                                next = GameWorld.random(346, 347);
                                break;
                            case 343:
                            case 344:
                                next = GameWorld.random(348, 349);
                                break;
                            case 345:
                                next = GameWorld.random(350, 351);
                                break;
                            default:
                                next = -1;
                                break;
                        }
                        values[1] = next;
                        setAction(this.params[1], -1);
                        this.params[2] = 24;
                        GameWorld.shakeScreen(2, 4, 16);
                        break;
                    }
                    case 346:
                    case 347:
                    case 348:
                    case 349:
                    case 350:
                    case 351: {
                        int[] values = this.params;
                        values[2] = values[2] - 1;
                        // Over the last 15 ticks, screenY closes 1/params[2] of its gap to 720, so
                        // it lands exactly on 720 when params[2] is 1. For example, from 400 with
                        // 15 ticks left it moves 21.
                        if (this.params[2] < 16) {
                            if (this.params[2] <= 0) {
                                destroy();
                                // The shared count is kept at zero or above.
                                effectCount--;
                                if (effectCount < 0) {
                                    effectCount = 0;
                                }
                            } else {
                                // The screen position is reloaded before the step so the step
                                // starts from the current place.
                                loadScreenPos();
                                this.screenY += (720 - this.screenY) / this.params[2];
                                applyScreenPos();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 10:
                if (this.anim.getAnimId() == 16) {
                    if (GameWorld.player.isCarrying()) {
                        this.posX = GameWorld.player.posX + GameWorld.player.dirX;
                        // The actor follows the player's point plus dir, one unit larger in y.
                        this.posY = (GameWorld.player.posY + GameWorld.player.dirY) + 1;
                    }
                    if (this.anim.isDone()) {
                        this.anim.play(21, -1);
                        this.params[2] = 16;
                        return;
                    }
                    return;
                } else if (this.anim.getAnimId() == 21) {
                    if (GameWorld.player.isCarrying()) {
                        this.posX = GameWorld.player.posX + GameWorld.player.dirX;
                        this.posY = (GameWorld.player.posY + GameWorld.player.dirY) + 1;
                    } else {
                        destroy();
                    }
                    // This is a post-decrement, so the test sees the old value. With 16 set on
                    // entry, the counts 16 down to 0 pass and the actor is destroyed on the 18th
                    // tick.
                    int[] values = this.params;
                    int count = values[2];
                    values[2] = count - 1;
                    if (count < 0) {
                        destroy();
                        GameWorld.player.setCarrying(false);
                        return;
                    }
                    return;
                } else if (this.anim.getAnimId() == 37) {
                    if (this.anim.isDone()) {
                        this.anim.play(38, -1);
                        this.params[2] = 48;
                        return;
                    }
                    return;
                } else if (this.anim.getAnimId() == 38) {
                    // This is the same countdown. With 48 set on entry, destruction comes on the
                    // 50th tick.
                    int[] values = this.params;
                    int count = values[2];
                    values[2] = count - 1;
                    if (count < 0) {
                        destroy();
                        if (GameWorld.player.attached == this) {
                            GameWorld.player.attached = null;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (this.anim.isDone() || !GameWorld.intersects(this.bounds, GameWorld.viewRect)) {
                    destroy();
                    if (GameWorld.player.attached == this) {
                        GameWorld.player.attached = null;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 11:
                switch (getAction()) {
                    case 1:
                        updateBox(0);
                        GameWorld.player.updateBox(1);
                        if (!GameWorld.isEmpty(this.hitBox) && GameWorld.intersects(this.hitBox, GameWorld.player.hurtBox)) {
                            GameWorld.player.startBehavior(null, 20, 0);
                            break;
                        }
                    default:
                        break;
                }
                if (!GameWorld.intersects(this.bounds, GameWorld.viewRect)) {
                    destroy();
                }
                break;
            case 13:
                if (getAction() == 0) {
                    giveReward(0, 12, 6);
                }
                break;
            case 28:
                switch (getAction()) {
                    case 0:
                    case 3: {
                        int amount;
                        if (getAction() == 0) {
                            amount = GameWorld.player.pickSlotIndex();
                            amount = GameWorld.player.slotCost(amount);
                        } else {
                            amount = 350;
                        }
                        // The multiply comes first. With bonusPercent 20, 350 becomes 420. This
                        // applies only while the bonus is active and params[11] passes isBonusItem
                        // with 4.
                        giveReward(Clock.isBonusActive() && isBonusItem(this.params[11], 4) ? (Clock.bonusPercent + 100) * amount / 100 : amount, 2, this.params[11]);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 35:
                updateCommon();
                switch (getAction()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        boolean z;
                        int amount;
                        int rewardType;
                        if (getAction() == 0) {
                            // Action 0 applies the bonus before slotCost. Action 1 gets no bonus.
                            amount = GameWorld.getValue(25);
                            if (Clock.isBonusActive()) {
                                amount = ((Clock.bonusPercent + 100) * amount) / 100;
                            }
                            amount = GameWorld.player.slotCost(amount);
                            z = true;
                            rewardType = 2;
                        } else if (getAction() == 1) {
                            amount = GameWorld.getValue(26);
                            amount = GameWorld.player.slotCost(amount);
                            rewardType = 2;
                            z = true;
                        } else if (getAction() == 3) {
                            amount = 50;
                            rewardType = 3;
                            z = false;
                        } else {
                            amount = 700;
                            rewardType = 2;
                            z = true;
                        }
                        spawnPickup(amount, rewardType, 7, z);
                        break;
                    }
                    case 4: {
                        updateMotion();
                        // The loop does not stop at the first match. Every qualifying enemy within
                        // 108 calls setAction again.
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            Actor actor = GameWorld.enemies[i];
                            if (isHostileKind(actor.kind) && !isDead(actor) && isSameZone(actor, this) && GameWorld.distance(this, actor) <= 108) {
                                setAction(5, 1);
                            }
                        }
                        int limit = GameWorld.getLimit(25);
                        // This is offered only while the player is below the limit and within 72.
                        // Key 1 clears the keys and consumes this actor.
                        if (isSameZone(this, GameWorld.player) && GameWorld.player.getHealth() < limit && GameWorld.distance(this, GameWorld.player) <= 72) {
                            showIcon(111, GameWorld.player.posX + GameWorld.player.dirX, GameWorld.player.bounds[1] + GameWorld.player.dirY);
                            if (GameWorld.isKeyPressed(1)) {
                                GameWorld.clearKeys();
                                GameWorld.player.setMidPhase(1);
                                GameWorld.player.setLatePhase(-1);
                                destroy();
                            }
                        }
                        break;
                    }
                    case 5:
                        updateMotion();
                        if (this.anim.isDone()) {
                            setAction(6, 1);
                            this.layer += 2;
                        }
                        break;
                    case 6:
                        updateMotion();
                        if (this.anim.isDone()) {
                            spawnBlast(this.posX, this.posY, -1, true, true, false, 0);
                            destroy();
                        }
                        break;
                    case 7: {
                        int[] values = this.params;
                        values[2] = values[2] + 1;
                        if (this.params[2] <= 8) {
                            // This is the same three-point path as the 81–84 effects, but over 8
                            // ticks.
                            GLLib.interpolate(GameWorld.toScreenX(this.params[4]), GameWorld.toScreenY(this.params[5]), GameWorld.toScreenX(this.params[6]), GameWorld.toScreenY(this.params[7]), GameWorld.toScreenX(this.params[8]), GameWorld.toScreenY(this.params[9]), (GLLib.interpScale * this.params[2]) / 8);
                            this.screenX = GLLib.resultX;
                            this.screenY = GLLib.resultY;
                            applyScreenPos();
                            break;
                        }
                        setAction(8, 1);
                        this.layer--;
                        // Ground type 12 overrides the decrement above with layer 70.
                        if (getGroundType() == 12) {
                            setFlag(512);
                            this.layer = 70;
                        }
                        // sequenceFlag stays 1 through actions 7 to 9 and returns to 0 only when
                        // action 10 ends.
                        sequenceFlag = 1;
                        break;
                    }
                    case 8:
                        updateMotion();
                        if (this.anim.isDone()) {
                            setAction(9, 1);
                            sequenceFlag = 1;
                            GameWorld.playSound(14);
                        }
                        break;
                    case 9:
                        updateMotion();
                        if (this.anim.isDone()) {
                            setAction(10, 1);
                            sequenceFlag = 1;
                        }
                        break;
                    case 10:
                        updateMotion();
                        if (this.anim.isDone()) {
                            spawnBlast(this.posX, this.posY, -1, true, true, false, 1);
                            destroy();
                            sequenceFlag = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 49:
                if (getAction() == 67) {
                    if (getFrame() == 12) {
                        GameWorld.playSound(17);
                    }
                    updateBox(0);
                    if (GameWorld.intersects(this.hitBox, GameWorld.player.hurtBox)) {
                        applyHit(GameWorld.player, 250, 17, 0, 0, -1);
                    }
                }
                break;
            case 53:
                if (getAction() >= 0 && getAction() <= 14 || getAction() >= 38 && getAction() <= 67) {
                    updateBox(0);
                    updateBox(1);
                    updateBox(2);
                    if (!(GameWorld.isEmpty(this.hitBox) || GameWorld.isEmpty(this.hurtBox) || GameWorld.isEmpty(this.reachBox))) {
                        for (int i = 0; i < GameWorld.actorCount; i++) {
                            Actor other = GameWorld.actors[i];
                            // An actor is hit only if it is alive, its path is not blocked, and it
                            // is one of: hostile, kind 12 while guarded, kind 39 while shielded,
                            // kind 19 in mode 14 during action 2 or 12, or kind 11. Every other
                            // actor takes the first branch.
                            if (!isHostileKind(other.kind) && (other.kind != 12 || !other.isGuarded()) && (other.kind != 39 || !other.isShielded())
                                    && (other.kind != 19 || other.params[0] != 14 || other.getAction() != 2 && other.getAction() != 12)
                                    && other.kind != 11 || isDead(other) || isPathBlocked(this, other, 0)) {
                                // Among the skipped actors, a kind 6 in state 1 is alerted when
                                // any of the three boxes overlaps its bounds or it is within 216.
                                if (other.kind == 6 && other.state == 1 && (GameWorld.intersects(this.hitBox, other.bounds) || GameWorld.intersects(this.hurtBox, other.bounds)
                                        || GameWorld.intersects(this.reachBox, other.bounds) || GameWorld.distance(this, other) <= 216)) {
                                    other.alert();
                                }
                            } else {
                                // Boxes 0, 1 and 2 fill hitBox, hurtBox and reachBox, as the
                                // paired calls above show. The victim's box 0 is refreshed before
                                // it is tested.
                                other.updateBox(0);
                                if (GameWorld.intersects(this.hitBox, other.hitBox) || GameWorld.intersects(this.hurtBox, other.hitBox) || GameWorld.intersects(this.reachBox, other.hitBox)) {
                                    // The push direction is the offset from this actor to the
                                    // victim.
                                    applyHit(other, getDamage(0), 1, other.posX - this.posX, other.posY - this.posY, -1);
                                }
                            }
                        }
                    }
                    // The frame is read before switchAction so the replacement action resumes at
                    // the same frame. This actor is then destroyed.
                    if (GameWorld.player.carried != this && this.holdIndex == -1) {
                        int frame = getFrame();
                        switchAction(getAction(), 1);
                        this.anim.setFrame(frame);
                        destroy();
                        break;
                    }
                    // While still carried, the actor is released the same way once the player
                    // leaves states 37, 39, 40 and 41. player.carried is cleared first.
                    if (GameWorld.player.carried == this && GameWorld.player.state != 39 && GameWorld.player.state != 40 && GameWorld.player.state != 41 && GameWorld.player.state != 37) {
                        GameWorld.player.carried = null;
                        int frame = getFrame();
                        switchAction(getAction(), 1);
                        this.anim.setFrame(frame);
                        destroy();
                    }
                }
                break;
            default:
                break;
        }
        // Case 10 always returns early, so only the other kinds reach this point. anim is tested
        // for null before isDone is called.
        if (this.anim == null || this.anim.isDone()) {
            if (this.params[0] == 35 && (getAction() == 0 || getAction() == 1)) {
                GameWorld.player.setLatePhase(-1);
            }
            destroy();
        }
    }

    /**
     * Outside alarm and hunt mode this is always true.
     */
    private boolean isTargetNoticed() {
        return GameWorld.isAlarm() || GameWorld.isHuntMode() ? isVisibleAt(this.posX, this.posY) : true;
    }

    /**
     * params[20] is the shot cooldown. A shot is ready at zero or below.
     */
    private boolean isShotReady() {
        return this.params[20] <= 0;
    }

    private boolean isDying() {
        return this.state == 7 || this.state == 15 || this.state == 8 || this.state == 14 || this.state == 20 || this.state == 27 || this.state == 21 || this.state == 26 || this.state == 13;
    }

    /**
     * Walkers are checked first. An actor that is neither walker nor shooter gets 0.
     */
    private int getShotRange() {
        return isWalker() ? 288 : isShooter() ? 396 : 0;
    }

    /**
     * Flyers use states 16–24 and walkers and shooters 1–12, in parallel pairs. When runScript
     * returns true the whole tick is skipped, including updateAnimation.
     */
    private void updateEnemy() {
        if (!runScript()) {
            updateCommon();
            this.target = GameWorld.findTarget(this);
            updateSenses();
            // These countdowns drop by one per tick and stop at zero. A negative value, such as
            // the -1 written to params[15] below, is left unchanged.
            if (this.params[12] > 0) {
                int[] values = this.params;
                values[12] = values[12] - 1;
            }
            if (this.params[13] > 0) {
                int[] values = this.params;
                values[13] = values[13] - 1;
            }
            if (this.params[14] > 0) {
                int[] values = this.params;
                values[14] = values[14] - 1;
            }
            if (this.params[15] > 0) {
                int[] values = this.params;
                values[15] = values[15] - 1;
            }
            if (this.params[20] > 0) {
                int[] values = this.params;
                values[20] = values[20] - 1;
            }
            // The hit state is cleared on every tick that params[14] is not positive.
            if (!(this.params[14] > 0)) {
                clearHitState();
            }
            // A type 12 waypoint pulls the actor into travel unless it is dying or already in
            // state 0, 11 or 23.
            if (!isDying() && this.state != 0 && this.state != 23 && this.state != 11) {
                Waypoint node = getWaypoint(this.params[11]);
                if (node != null && node.type == 12) {
                    this.destination = node;
                    if (this.destination != null) {
                        this.destination.activate();
                    }
                    if (isFlyer()) {
                        setState(23);
                    } else if (isWalker()) {
                        setState(11);
                    }
                }
            }
            switch (this.state) {
                case 0: {
                    int level = GameWorld.getLevelOf(this);
                    // Only uid below 10000 gets levelOffset, clamped to 0..9; for example, level 8
                    // plus offset 3 gives 9.
                    if (this.uid < 10000) {
                        level = GameWorld.clamp(level + levelOffset, 0, 9);
                        if (!GameWorld.isFixedLevel()) {
                            int stat = getStat(this, level, 0);
                            // params[1] and params[2] both get the same stat. This is skipped on
                            // fixed-level stages.
                            this.params[1] = stat;
                            this.params[2] = stat;
                        }
                    }
                    this.params[3] = level;
                    if (isFlyer()) {
                        setState(16);
                    } else if (isWalker() || isShooter()) {
                        setState(1);
                    }
                    if (this.params[10] > 0) {
                        this.effect = new EffectPlayer();
                        this.effect.setSource(EffectPlayer.loadData(this.params[10]));
                        this.effect.start();
                        // Setting params[10] to -1 means the effect is loaded only once.
                        this.params[10] = -1;
                        runScript();
                    }
                    break;
                }
                case 1:
                case 16:
                    if (isShooter() && this.target != null) {
                        faceTowards(this.target);
                    }
                    if (!isTargetNoticed()) {
                        // This gives roughly a 5-in-100 chance per tick to start wandering.
                        if (GameWorld.random(0, 100) < 5) {
                            if (isFlyer()) {
                                setState(17);
                                break;
                            } else if (isWalker()) {
                                setState(2);
                                break;
                            } else {
                                break;
                            }
                        }
                        break;
                    } else if (isFlyer()) {
                        setState(22);
                        break;
                    } else if (isWalker()) {
                        setState(9);
                        break;
                    } else if (isShooter() && isShotReady() && GameWorld.distance(this.target, this) <= getShotRange() && !isPathBlocked(this, this.target, 0)) {
                        setState(5);
                        break;
                    } else {
                        break;
                    }
                case 2:
                case 17:
                    if (isTargetNoticed()) {
                        if (isFlyer()) {
                            setState(22);
                            break;
                        } else if (isWalker()) {
                            setState(9);
                            break;
                        } else {
                            break;
                        }
                    }
                    // If either axis is zero, a fresh diagonal of ±768 is chosen on both axes.
                    // Positions carry 8 fraction bits (see the >> 8 below), so 768 is 3 units.
                    if (this.dirX == 0 || this.dirY == 0) {
                        this.dirX = (GameWorld.randomBool() ? 1 : -1) * 768;
                        this.dirY = (GameWorld.randomBool() ? 1 : -1) * 768;
                    }
                    setDestination(this.posX + this.dirX, this.posY + this.dirY);
                    // Arriving zeroes dir, so the next tick chooses a new diagonal.
                    if (hasArrived()) {
                        this.dirX = 0;
                        this.dirY = 0;
                    }
                    // This gives roughly a 2-in-100 chance per tick to return to idle.
                    if (GameWorld.random(0, 100) < 2) {
                        if (isFlyer()) {
                            setState(16);
                            break;
                        } else if (isWalker()) {
                            setState(1);
                            break;
                        } else {
                            break;
                        }
                    }
                    break;
                case 3:
                case 18:
                    updateBox(2);
                    // A melee hit needs a non-empty reachBox, range 72 and canStrike.
                    if (!(GameWorld.isEmpty(this.reachBox) || GameWorld.distance(this, this.target) > 72 || !canStrike(this, this.target, true))) {
                        if (this.target.kind == 39) {
                            GameWorld.playSound(23);
                        }
                        // params[16] is the cooldown base: it is copied as is for melee, and
                        // multiplied by 5 for shots (10 gives 50 ticks).
                        this.params[15] = this.params[16];
                        int hit = getStat(this, this.params[3], 1);
                        applyHit(this.target, hit, 8, 0, 0, 8);
                        // When the target is the player and damageOf reports damage, this actor
                        // takes that damage itself. If its params[1] then falls to zero or below,
                        // the rest of the state is skipped for this tick.
                        int damage = GameWorld.player.damageOf(hit);
                        if (this.target == GameWorld.player && damage > 0) {
                            takeDamage(damage, -1, true);
                            if (this.params[1] <= 0) {
                                break;
                            }
                        }
                    }
                    if (!this.anim.isDone()) {
                        break;
                    }
                    if (isFlyer()) {
                        setState(19);
                        break;
                    } else if (isWalker()) {
                        setState(4);
                        break;
                    } else {
                        break;
                    }
                case 4:
                case 19:
                    // Recovery waits for params[15] to run out.
                    if (this.params[15] > 0) {
                        break;
                    }
                    if (isFlyer()) {
                        setState(16);
                        break;
                    } else if (isWalker()) {
                        setState(1);
                        break;
                    } else {
                        break;
                    }
                case 5:
                    // The projectile leaves on frame 4 from the reachBox point. The state change
                    // made here and the one made when the animation ends lead to the same state.
                    if (getFrame() == 4) {
                        Actor spawned = GameWorld.spawnActor(7, getProjectileType(), this.reachBox[0], this.reachBox[1], getDirection(), this.posX, this.posY, false, 0, this.flags | 512, this.target);
                        if (spawned != null) {
                            spawned.owner = this;
                            spawned.target = this.target;
                        }
                        this.params[20] = this.params[16] * 5;
                        if (isShooter()) {
                            setState(1);
                        } else {
                            setState(9);
                        }
                    }
                    if (!this.anim.isDone()) {
                        break;
                    }
                    if (isShooter()) {
                        setState(1);
                        break;
                    } else {
                        setState(9);
                        break;
                    }
                case 6:
                    faceTowards(this.target);
                    if (!this.anim.isDone()) {
                        break;
                    }
                    setState(1);
                    break;
                case 7:
                case 13:
                case 15:
                case 20:
                case 26:
                    // The drop chance is params[19] percent. params[9] becomes -1 after a drop, so
                    // there is at most one. On stage types 6 and 3 while locked, params[15] is set
                    // to -1 instead.
                    if (this.params[9] >= 0 && GameWorld.random(0, 100) < this.params[19]) {
                        if ((GameWorld.getStageType(GameWorld.stageIndex) != 6 && GameWorld.getStageType(GameWorld.stageIndex) != 3) || !GameWorld.isLocked()) {
                            if (tryDropItem(this.params[9], true)) {
                                this.params[9] = -1;
                            }
                        } else {
                            this.params[15] = -1;
                        }
                    }
                    if (this.anim.isDone()) {
                        int nextState;
                        // Each dying state maps to its lingering state: 7 and 15 go to 8, 13 to
                        // 14, 20 to 21 and 26 to 27.
                        switch (this.state) {
                            case 7:
                            case 15:
                                nextState = 8;
                                break;
                            case 13:
                                nextState = 14;
                                break;
                            case 20:
                                nextState = 21;
                                break;
                            case 26:
                                nextState = 27;
                                break;
                            default:
                                nextState = 1;
                                break;
                        }
                        // State 15 spawns no children.
                        if ((isWalker() || isShooter()) && this.state != 15) {
                            // Centre of the 36-unit cell the actor stands in, then its four neighbours
                            int cellX = (this.posX >> 8) / 36;
                            int cellY = (this.posY >> 8) / 36;
                            // Cells are 36 units wide. For example, unit x 100 gives cell 2 with
                            // centre 90, and the ±17 probes land at 73 and 107, both still inside
                            // that cell's 72..107 span.
                            int centerX = GLLib.toFixed(cellX * 36 + 18);
                            int centerY = GLLib.toFixed(cellY * 36 + 18);
                            // Side 0 probes toward smaller y, 1 toward larger x, 2 toward larger y
                            // and 3 toward smaller x. Each probe whose tile is neither 0 nor 2
                            // spawns one child, so there can be zero to four.
                            for (int side = 0; side < 4; side++) {
                                int y;
                                int x;
                                switch (side) {
                                    case 0:
                                        y = centerY - GLLib.toFixed(17);
                                        x = centerX;
                                        break;
                                    case 1:
                                        y = centerY;
                                        x = GLLib.toFixed(17) + centerX;
                                        break;
                                    case 2:
                                        y = GLLib.toFixed(17) + centerY;
                                        x = centerX;
                                        break;
                                    case 3:
                                        y = centerY;
                                        x = centerX - GLLib.toFixed(17);
                                        break;
                                    default:
                                        y = centerY;
                                        x = centerX;
                                        break;
                                }
                                int tile = GameWorld.getTile(x >> 8, y >> 8);
                                if (tile != 2 && tile != 0) {
                                    Actor child = spawnChild(x, y, 1);
                                    // Children copy flag 512 and layer 70 from this actor.
                                    if (hasFlag(512)) {
                                        child.setFlag(512);
                                        child.layer = 70;
                                    }
                                }
                            }
                        }
                        setState(nextState);
                        GameWorld.onEnemyKilled(this);
                        // Only uid 10000 and above is reported to focusActor.
                        if (focusActor != null && this.uid >= 10000) {
                            focusActor.onActorDied(this);
                        }
                        this.layer--;
                    }
                    break;
                case 8:
                case 14:
                case 21:
                case 27:
                    // params[18] is the lingering time before the actor is removed.
                    this.params[18] = this.params[18] - 1;
                    if (this.params[18] <= 0) {
                        finishDeath(this);
                        destroy();
                        break;
                    }
                    break;
                case 9:
                case 22:
                    // The actor switches to path following when it uses waypoints and either lacks
                    // line of sight or canStrike fails.
                    if (usesWaypoints() && (!hasLineOfSight(this.posX, this.posY, this.target.posX, this.target.posY) || !canStrike(this, this.target, true))) {
                        if (isWalker()) {
                            setState(12);
                            break;
                        } else if (isFlyer()) {
                            setState(24);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        faceTowards(this.target);
                        steerTowards(this.target.posX, this.target.posY, 768, 768);
                        if (GameWorld.distance(this.target, this) <= 72 && canStrike(this, this.target, true)) {
                            if (isFlyer()) {
                                setState(18);
                                break;
                            } else if (isWalker()) {
                                setState(3);
                                break;
                            } else {
                                break;
                            }
                        } else if (isFlyer() || !isShotReady() || GameWorld.distance(this.target, this) > getShotRange() || isPathBlocked(this, this.target, 0)) {
                            break;
                        } else {
                            setState(5);
                            break;
                        }
                    }
                case 10:
                    // State 10 holds while bit 29 (536870912) is set, then returns to
                    // previousState.
                    if (!hasFlag(536870912)) {
                        setState(this.previousState);
                        break;
                    }
                    break;
                case 11:
                case 23:
                    if (this.destination != null) {
                        setDestination(this.destination.x, this.destination.y);
                    }
                    // A moveStep result of 1 ends the travel. params[11] is reset so the same
                    // waypoint cannot pull the actor again.
                    if (moveStep(768, GLLib.frameDelta) == 1) {
                        if (isFlyer()) {
                            setState(16);
                        } else if (isWalker()) {
                            setState(1);
                        }
                        this.params[11] = -1;
                        break;
                    }
                    break;
                case 12:
                case 24:
                    // Sighting the target in the same zone drops the waypoint and resumes the
                    // chase.
                    if (isSameZone(this, this.target) && hasLineOfSight(this.posX, this.posY, this.target.posX, this.target.posY)) {
                        this.waypoint = null;
                        if (isWalker()) {
                            setState(9);
                            break;
                        } else if (isFlyer()) {
                            setState(22);
                            break;
                        } else {
                            break;
                        }
                    } else if (this.waypoint != null) {
                        // The node's phase is saved here and written onto whichever node is
                        // chosen. This carries the direction over: 2 follows nextIndex, 1 follows
                        // prevIndex.
                        int savedPhase = this.waypoint.phase;
                        if (GameWorld.length(this.posX - this.waypoint.x, this.posY - this.waypoint.y) <= 768) {
                            // Skip ahead along the path to the farthest node still in sight
                            if (this.waypoint.phase == 2) {
                                this.waypoint = getWaypoint(this.waypoint.nextIndex);
                                Waypoint node = this.waypoint;
                                if (!(node == null || node.type == 6 || hasFlag(32768))) {
                                    while (node != null) {
                                        node = getWaypoint(node.nextIndex);
                                        if (node == null) {
                                            this.waypoint = null;
                                            break;
                                        } else if (this.target.hasLineOfSight(this.target.posX, this.target.posY, node.x, node.y)) {
                                            break;
                                        } else {
                                            if (hasLineOfSight(this.posX, this.posY, node.x, node.y)) {
                                                this.waypoint = node;
                                            }
                                        }
                                    }
                                }
                            } else if (this.waypoint.phase == 1) {
                                this.waypoint = getWaypoint(this.waypoint.prevIndex);
                                Waypoint node = this.waypoint;
                                if (!(node == null || node.type == 6 || hasFlag(32768))) {
                                    while (node != null) {
                                        node = getWaypoint(node.prevIndex);
                                        if (node == null) {
                                            this.waypoint = null;
                                            break;
                                        } else if (this.target.hasLineOfSight(this.target.posX, this.target.posY, node.x, node.y)) {
                                            break;
                                        } else {
                                            if (hasLineOfSight(this.posX, this.posY, node.x, node.y)) {
                                                this.waypoint = node;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With any other phase there is no direction to follow, so the
                                // waypoint is cleared and findWaypoint runs on the next tick.
                                this.waypoint = null;
                            }
                        }
                        if (this.waypoint != null) {
                            this.waypoint.phase = savedPhase;
                            setDestination(this.waypoint.x, this.waypoint.y);
                            steerTowards(this.waypoint.x, this.waypoint.y, 768, 768);
                            break;
                        }
                        break;
                    } else {
                        findWaypoint();
                        break;
                    }
                case 25:
                    followAttached();
                    // Within 10 of the attached actor, this actor moves to layer 9 and takes 9999
                    // damage.
                    if (this.attached != null && GameWorld.distance(this, this.attached) < 10) {
                        this.layer = 9;
                        takeDamage(9999, 17, false);
                        break;
                    }
                    break;
                default:
                    break;
            }
            // Only a live flyer in the same zone, within 54, that the player can grab while not
            // hidden qualifies. It replaces the current threat only if it is nearer; with no
            // threat, or when it is already the threat, the comparison is against MAX_VALUE.
            if (!isDead(this) && isSameZone(this, GameWorld.player) && isFlyer() && !GameWorld.player.isHidden() && GameWorld.player.canGrab(this) && GameWorld.distance(this, GameWorld.player) <= 54) {
                if (GameWorld.distance(this, GameWorld.player)
                        < (GameWorld.player.closestThreat != null && GameWorld.player.closestThreat != this ? GameWorld.distance(GameWorld.player.closestThreat, GameWorld.player) : Integer.MAX_VALUE)) {
                    GameWorld.player.closestThreat = this;
                }
            } else if (GameWorld.player.closestThreat == this) {
                GameWorld.player.closestThreat = null;
            }
            // The hint is shown except while the player is in state 49.
            if (GameWorld.player.closestThreat == this && GameWorld.player.state != 49) {
                showHint(116);
            }
            updateAnimation();
        }
    }
}
