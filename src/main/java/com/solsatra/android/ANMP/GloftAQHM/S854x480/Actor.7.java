package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * A world actor whose behaviour is chosen by kind, state and the params array. The static
 * sceneObjects table holds up to 1000 entries, of which only the first effectCount are scanned.
 */
class Actor {
    public static Point[] sceneObjects = new Point[1000];
    public static int effectCount = 0;
    static int primaryCounter;
    static int secondaryCounter;

    int state;
    int kind;
    int posX;
    int posY;
    int screenX;
    int screenY;
    int flags;
    int[] params;
    int[] bounds = new int[4];
    int[] hitBox;
    int[] hitBox2;
    int[] anchor;
    int timer;

    Animation sprite;
    Animation altSprite;
    Animation shadowSprite;
    Animation bodySprite;

    Actor attached;
    private boolean activeFlag = true;
    Actor target;
    Actor attackerActor;
    Point waypoint;
    Actor enemy;

    /**
     * Draws a beam params[12] pixels long from the screen position. Missile types run
     * horizontally, to the left when flag 1 is set; neutral ones run downward; any other type
     * draws a zero-length line.
     */
    private void drawBeam() {
        int n = this.params[12];
        int n2;
        int n3;
        if (isMissileType()) {
            if (!this.hasFlag(1)) {
                n2 = n;
                n3 = 0;
            } else {
                n2 = -n;
                n3 = 0;
            }
        } else if (isNeutral()) {
            n3 = n;
            n2 = 0;
        } else {
            n2 = 0;
            n3 = 0;
        }
        // The clip is the beam's own height plus one row, so vertical segments tiled past the
        // beam's end are cut off.
        if (isNeutral()) {
            GLLib.setClip(0, this.screenY, 854, n3 + 1);
        }
        GameWorld.drawLine(this.screenX, this.screenY, this.screenX + n2, this.screenY + n3, 1, GameWorld.lineColor);
        // Once the length drops below params[9], the phase advances and the end sprite is shown at
        // the tip.
        if (n < this.params[9]) {
            advancePhase(1);
            if (isNeutral()) {
                this.bodySprite.setAnim(5);
            } else {
                this.bodySprite.setAnim(3);
                if (this.hasFlag(1)) {
                    this.markSpriteVisible(this.bodySprite, true);
                }
            }
            // bodySprite is checked for null only here, after setAnim has already been called on
            // it above.
            if (this.bodySprite != null && !this.bodySprite.isFinished()) {
                this.placeSprite(this.bodySprite, this.screenX + n2, this.screenY + n3, this.sprite.layer);
            }
        }
        if (isMissileType()) {
            if (this.altSprite == null) {
                this.altSprite = new Animation(GameWorld.spriteSets[52], this.screenX, this.screenY);
                this.altSprite.setAnim(2);
            }
            // Segments are tiled every 6 pixels. Here the bound is exclusive: a 30-pixel beam
            // draws at 0, 6, 12, 18 and 24.
            for (int i = 0; i < n; i += 6) {
                if (!this.hasFlag(1)) {
                    this.altSprite.setPosition(this.screenX + i, this.screenY);
                } else {
                    this.altSprite.setPosition(this.screenX - i, this.screenY);
                }
                this.altSprite.draw();
            }
        } else if (isNeutral()) {
            if (this.altSprite == null) {
                this.altSprite = new Animation(GameWorld.spriteSets[52], this.screenX, this.screenY);
                this.altSprite.setAnim(1);
            }
            // The vertical loop is inclusive, so a 30-pixel beam also draws a segment at 30, which
            // the clip above cuts off.
            for (int i = 0; i <= n; i += 6) {
                this.altSprite.setPosition(this.screenX, this.screenY + i);
                this.altSprite.draw();
            }
        }
        // Always restores the full 854x480 clip, even when none was set.
        GLLib.setClip(0, 0, 854, 480);
    }

    private boolean isIdleState() {
        return this.params[4] == 0;
    }

    private boolean isAltState() {
        return this.params[4] == 1;
    }

    private boolean isMissileType() {
        return this.params[0] == 3;
    }

    /**
     * Hits at most one overlapping actor per call and returns true as soon as one is hit. Actors
     * in state 2 and the listed types are never damaged.
     */
    private boolean tryAttackNearby() {
        this.updateRects(0);
        for (int i = 0; i < GameWorld.objectCount; ++i) {
            final Actor actor = GameWorld.objects[i];
            if (actor != null && actor.state != 2 && actor.params[0] != 8 && actor.params[0] != 5 && actor.params[0] != 9) {
                if (actor.params[0] == 11) {
                    continue;
                }
                if (actor.params[0] == 28) {
                    continue;
                }
                if (actor.params[0] == 20) {
                    continue;
                }
                if (actor.params[0] == 21) {
                    continue;
                }
                if (actor.params[0] == 22) {
                    continue;
                }
                if (actor.params[0] == 23) {
                    continue;
                }
                if (actor.params[0] == 16) {
                    continue;
                }
                if (actor.params[0] == 7) {
                    continue;
                }
                if (actor.params[0] == 29) {
                    continue;
                }
                if (!GameWorld.overlaps(actor, this.hitBox2)) {
                    continue;
                }
                if (this.kind == 12) {
                    actor.params[19] = 2;
                }
                int damage = this.baseDamage(actor.params[0]);
                // params[22] is a percentage: base 50 with params[22] at 80 gives 40.
                damage = damage * actor.params[22] / 100;
                // Each hit already taken (params[32] minus params[31]) cuts damage to 70%, using
                // integer division. With 5 and 3, two hits taken: 40 becomes 28, then 19.
                if (actor.params[32] > 0) {
                    final int n = actor.params[32] - actor.params[31];
                    for (int j = 0; j < n; ++j) {
                        damage = damage * 7 / 10;
                    }
                }
                dispatchSimple(this, damage, 0, actor.params[3], actor.params[4], actor.params[0], actor.params[23]);
                // params[31] counts the hits left; the actor goes to state 2 when it reaches zero
                // or below.
                if (--actor.params[31] <= 0) {
                    actor.state = 2;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * For each cached entry that has an actor index, copies its id onto the scene object at that
     * index. Entries whose lookup finds nothing are skipped.
     */
    public static void syncCachedUnits() {
        for (int i = 0; i < Actor.effectCount; ++i) {
            if (Actor.sceneObjects[i] != null && Actor.sceneObjects[i].actorIndex >= 0) {
                final Point point = findSceneObject(Actor.sceneObjects[i].actorIndex);
                if (point != null) {
                    point.actorId = Actor.sceneObjects[i].id;
                }
            }
        }
    }

    /**
     * Unknown kinds can never act. Kind 0 is blocked in any listed state. Kind 4 depends only on
     * its behaviour type, not on activeFlag.
     */
    private boolean canAct() {
        switch (this.kind) {
            default:
                return false;

            case 0: {
                return this.state != 55 && this.state != 96 && this.state != 97 && this.state != 98 && this.state != 99 && this.state != 100 && this.state != 101 && this.state != 56 && this.state != 90 && this.state != 91 && this.state != 81 && this.state != 82 && this.state != 83 && this.state != 114 && this.state != 13 && this.state != 127 && this.state != 128 && this.state != 129 && this.state != 130 && this.state != 131 && this.activeFlag;
            }

            case 4: {
                final int n = GameWorld.behaviorTypes[this.params[0]];
                return n == 23 || n == 0;
            }

            case 41: {
                return this.state != 16 && this.state != 17 && this.state != 19 && this.activeFlag;
            }

            case 1:
            case 8:
            case 12:
            case 14:
            case 22: {
                return !isBusy(this) && this.activeFlag;
            }
        }
    }

    /**
     * Advances animation chains for the behaviour type: each case waits for the current animation
     * to finish before starting the next one or removing the actor.
     */
    private void updateByState() {
        switch (GameWorld.behaviorTypes[this.params[0]]) {
            case 4: {
                switch (this.getSpriteAnim()) {
                    case 1: {
                        if (this.sprite.isFinished()) {
                            this.playAnimation(3, 1);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (this.getSpriteAnim()) {
                    case 3: {
                        if (this.sprite.isFinished()) {
                            this.markRemoved();
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 55: {
                switch (this.getSpriteAnim()) {
                    default: {
                        return;
                    }
                    case 0: {
                        // Animations 0 and 2 follow without the extra flag; only the looping
                        // animation 1 passes true.
                        this.updateFollowing(false);
                        if (this.sprite.isFinished()) {
                            this.playAnimation(1, -1);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        this.updateFollowing(true);
                        break;
                    }
                    case 2: {
                        this.updateFollowing(false);
                        if (this.sprite.isFinished()) {
                            this.markRemoved();
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 53: {
                switch (this.getSpriteAnim()) {
                    default: {
                        return;
                    }

                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 34:
                    case 35:
                    case 36:
                    case 37: {
                        this.processNeighbors(200, 1, 5, false);
                    }
                }
                break;
            }
            case 32: {
                this.clearChildMode();
                switch (this.getSpriteAnim()) {
                    case 5: {
                        // Within 72 units a prompt is shown. The key press is consumed with
                        // resetInput so the same press does not trigger anything else this frame.
                        if (GameWorld.distance(this, GameWorld.player) <= 72) {
                            this.showPrompt(116);
                            if (!GameWorld.isKeyPressed(16416)) {
                                break;
                            }
                            GameWorld.resetInput();
                            this.playAnimation(6, 1);
                            GameWorld.player.applyTimer(720);
                            this.altSprite = this.ensureSprite(GameWorld.spriteSets[22], this.altSprite, 6, 1);
                            GameWorld.playSound(18);
                            return;
                        }
                        break;
                    }
                    case 6: {
                        if (this.sprite.isFinished()) {
                            this.playAnimation(7, 1);
                            return;
                        }
                        break;
                    }
                    case 7: {
                        if (this.sprite.isFinished()) {
                            this.playAnimation(8, 1);
                            return;
                        }
                        break;
                    }
                    case 8: {
                        if (this.sprite.isFinished()) {
                            this.playAnimation(9, 1);
                            return;
                        }
                        break;
                    }
                    case 9: {
                        // The overlay sprite is dropped only after it finishes, so it outlives the
                        // main 6 to 9 chain.
                        if (this.altSprite != null && this.altSprite.isFinished()) {
                            this.altSprite = null;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends a kind-6 target to state 2 along with this actor.
     */
    private void resetChain() {
        final Actor target = this.getTarget();
        if (target != null && target.kind == 6) {
            target.setState2(2);
        }
        this.setState2(2);
    }

    private void updateAi2() {
        switch (this.state) {
            case 0: {
                // State 0 picks the overlay by the segment's direction: type 6 when this actor and
                // its target share a row, 8 when they share a column, otherwise 2.
                final TileMap spriteSet = GameWorld.spriteSets[48];
                if (this.isDefaultType()) {
                    this.altSprite = this.ensureSprite(spriteSet, this.altSprite, 2, -1);
                } else {
                    int type = 2;
                    final Actor target = this.getTarget();
                    if (target != null) {
                        if (this.posY == target.posY) {
                            type = 6;
                        } else if (this.posX == target.posX) {
                            type = 8;
                        }
                    }
                    this.altSprite = this.ensureSprite(spriteSet, this.altSprite, type, -1);
                }
                this.shadowSprite = this.ensureSprite(spriteSet, this.shadowSprite, 1, -1);
                this.setState2(1);
                return;
            }
            case 1: {
                if (this.hasCondition(3)) {
                    // Every qualifying actor within 216 gets its own effect, scattered by up to
                    // 4608 on each axis, and calls resetChain. Several actors in range therefore
                    // reset the chain more than once.
                    for (int i = 0; i < GameWorld.objectCount; ++i) {
                        final Actor actor = GameWorld.objects[i];
                        if (actor != null && actor.state != 2 && (actor.params[0] == 0 || actor.params[0] == 3) && GameWorld.distance(this, actor) <= 216) {
                            GameWorld.spawnEffect(actor.posX + GLLib.random(-4608, 4608), actor.posY + GLLib.random(-4608, 4608), 22, 0);
                            this.resetChain();
                        }
                    }
                    return;
                }
                break;
            }
            case 2: {
                // params[1] counts down the active time; below zero the actor goes to state 3.
                if (--this.params[1] < 0) {
                    this.setState2(3);
                    return;
                }
                boolean b = false;
                if (this.isDefaultType()) {
                    if (GameWorld.distance(this, GameWorld.player) <= 216) {
                        b = true;
                    } else {
                        b = false;
                    }
                } else {
                    final Actor target2 = this.getTarget();
                    final int posX = this.posX;
                    final int posY = this.posY;
                    final int posX2 = target2.posX;
                    final int posY2 = target2.posY;
                    int[] bounds = GameWorld.player.bounds;
                    // In state 38 with the special state set, the player's second hit box is
                    // tested in place of the normal bounds.
                    if (GameWorld.player.isSpecialState() && GameWorld.player.state == 38) {
                        bounds = GameWorld.player.hitBox2;
                    }
                    final int n = bounds[0];
                    final int n2 = bounds[1];
                    // Bounds are stored as left, top, right, bottom; the rectangle test takes x,
                    // y, width and height. For example, 10, 20, 40, 60 becomes 10, 20, 30, 40.
                    final int n3 = bounds[2] - bounds[0];
                    final int n4 = bounds[3] - bounds[1];
                    boolean b2;
                    // The segment is treated as vertical when X matches and as horizontal
                    // otherwise. The player's position must lie between the endpoints on that axis
                    // before the rectangle test runs.
                    if (posX == posX2) {
                        final int low = GLLib.min(posY, posY2);
                        final int high = GLLib.max(posY, posY2);
                        if (GameWorld.player.posY >= low && GameWorld.player.posY <= high) {
                            b2 = true;
                        } else {
                            b2 = false;
                        }
                    } else {
                        final int low2 = GLLib.min(posX, posX2);
                        final int high2 = GLLib.max(posX, posX2);
                        if (GameWorld.player.posX >= low2 && GameWorld.player.posX <= high2) {
                            b2 = true;
                        } else {
                            b2 = false;
                        }
                    }
                    b = (b2 && GameWorld.segmentHitsRect(posX, posY, posX2, posY2, n, n2, n3, n4));
                }
                if (b) {
                    this.startAction(GameWorld.player, 30, 23, 0, 0, -1);
                }
                // Hostile units get the same test against their own bounds; units never use an
                // alternate hit box.
                for (int j = 0; j < GameWorld.unitCount; ++j) {
                    final Actor actor2 = GameWorld.units[j];
                    if (this.isTargetKind(actor2.kind) && !this.isInactive(actor2)) {
                        boolean b3 = false;
                        if (this.isDefaultType()) {
                            if (GameWorld.distance(this, actor2) <= 216) {
                                b3 = true;
                            } else {
                                b3 = false;
                            }
                        } else {
                            final Actor target3 = this.getTarget();
                            final int posX3 = this.posX;
                            final int posY3 = this.posY;
                            final int posX4 = target3.posX;
                            final int posY4 = target3.posY;
                            final int[] bounds2 = actor2.bounds;
                            final int n5 = bounds2[0];
                            final int n6 = bounds2[1];
                            final int n7 = bounds2[2] - bounds2[0];
                            final int n8 = bounds2[3] - bounds2[1];
                            boolean b4;
                            if (posX3 == posX4) {
                                final int low3 = GLLib.min(posY3, posY4);
                                final int high3 = GLLib.max(posY3, posY4);
                                if (actor2.posY >= low3 && actor2.posY <= high3) {
                                    b4 = true;
                                } else {
                                    b4 = false;
                                }
                            } else {
                                final int low4 = GLLib.min(posX3, posX4);
                                final int high4 = GLLib.max(posX3, posX4);
                                if (actor2.posX >= low4 && actor2.posX <= high4) {
                                    b4 = true;
                                } else {
                                    b4 = false;
                                }
                            }
                            b3 = (b4 && GameWorld.segmentHitsRect(posX3, posY3, posX4, posY4, n5, n6, n7, n8));
                        }
                        if (b3) {
                            this.dispatchTimed(actor2, 30, 23, 0, 0, -1, false);
                        }
                    }
                }
                break;
            }
            case 3: {
                // params[3] is the cooldown before the actor returns to state 1.
                if (--this.params[3] < 0) {
                    this.setState2(1);
                    return;
                }
                break;
            }
        }
    }

    public static void resetCounters() {
        final int n = 0;
        Actor.secondaryCounter = n;
        Actor.primaryCounter = n;
    }

    /**
     * A three-phase cycle kept in params[17]. Phase 0 spawns, phase 1 holds the spawned actor for
     * params[3] ticks, and phase 2 waits params[9] ticks before spawning again.
     */
    private void updateSpawnCycle() {
        switch (this.params[17]) {
            default: {
                return;
            }
            case 0: {
                // Rolls only every 16th frame, with a chance of roughly params[10] percent.
                if (GLLib.frameCounter % 16 == 0 && GameWorld.randomRange(0, 100) <= this.params[10]) {
                    // The spawned actor is placed at the centre of these bounds, converted out of
                    // fixed point, and is given timer 10 and flag 4096.
                    final int slot = GameWorld.nextFreeSlot(55);
                    final int centerX = centerXOf(this.bounds);
                    final int centerY = centerOf(this.bounds);
                    (this.attackerActor = Actor.create(4, new short[]{4, -1, (short) GLLib.fixedToInt(centerX), (short) GLLib.fixedToInt(centerY), (short) slot, 0, 0, 20, 0, 0, -1, 0, -1, 100})).timer = 10;
                    this.attackerActor.forceAnimation(0, 1);
                    this.attackerActor.addFlags(4096);
                    this.params[17] = 1;
                    return;
                }
                break;
            }
            case 1: {
                if (--this.params[3] <= 0) {
                    this.attackerActor.playAnimation(2, 1);
                    this.attackerActor = null;
                    // Both counters are reloaded from their reset values (params[4] and params[8])
                    // so the next cycle has the same length.
                    this.params[3] = this.params[4];
                    this.params[17] = 2;
                    return;
                }
                break;
            }
            case 2: {
                if (--this.params[9] <= 0) {
                    this.params[9] = this.params[8];
                    this.params[17] = 0;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Shakes harder at each level: 3, 7 and 12 for levels 0 to 2. Any other level does nothing.
     */
    private void drawLevelIndicator() {
        switch (this.params[3]) {
            case 0: {
                GameWorld.shakeScreen(3, 3, 80);
                break;
            }
            case 1: {
                GameWorld.shakeScreen(7, 7, 80);
                break;
            }
            case 2: {
                GameWorld.shakeScreen(12, 12, 80);
                break;
            }
            default: {}
        }
    }

    private void updateWhenVisible() {
        // Runs only while the player stands inside these bounds; the zone is also recorded on the
        // player.
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, this.bounds)) {
            if (GLLib.frameCounter % 32 == 0) {
                GameWorld.playSound(17);
            }
            GameWorld.player.currentZone = this;
            switch (this.params[17]) {
                case 0: {
                    if (GLLib.frameCounter % 16 == 0) {
                        final int roll = GameWorld.randomRange(0, 100);
                        int b = 0;
                        // Hard mode rolls against params[6] and sets level 1; otherwise it rolls
                        // against params[7] and sets level 2.
                        if (GameWorld.isHardMode()) {
                            if (roll <= this.params[6]) {
                                this.params[3] = 1;
                                b = 1;
                            }
                        } else if (roll <= this.params[7]) {
                            this.params[3] = 2;
                            b = 1;
                        }
                        if (b != 0) {
                            GameWorld.toggleWeather();
                            this.params[17] = 1;
                            // An active phase lasts 80 ticks and then toggles the weather back. A
                            // 128-tick phase at level 0 follows before rolling again.
                            this.params[9] = 80;
                        }
                    }
                    // No shake is drawn during phase 1.
                    this.drawLevelIndicator();
                    break;
                }
                case 1: {
                    if (--this.params[9] < 0) {
                        GameWorld.toggleWeather();
                        this.params[17] = 2;
                        this.params[9] = 128;
                        this.params[3] = 0;
                        break;
                    }
                    break;
                }
                case 2: {
                    if (--this.params[9] < 0) {
                        this.params[17] = 0;
                    }
                    this.drawLevelIndicator();
                    break;
                }
            }
            boolean b2 = false;
            // Higher levels spawn more often and with higher odds: level 0 every 16th frame at
            // 50%, level 1 every 8th at 70%, level 2 every 5th at 90%.
            switch (this.params[3]) {
                case 0: {
                    if (GLLib.frameCounter % 16 == 0) {
                        b2 = (GameWorld.randomRange(0, 100) < 50);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (GLLib.frameCounter % 8 == 0) {
                        b2 = (GameWorld.randomRange(0, 100) < 70);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (GLLib.frameCounter % 5 == 0) {
                        b2 = (GameWorld.randomRange(0, 100) < 90);
                        break;
                    }
                    break;
                }
            }
            if (b2) {
                final int effectType = GameWorld.randomRange(46, 48);
                // Each effect starts at a random X across the screen width, on the bottom edge at
                // 480.
                GameWorld.spawnEffect(GameWorld.screenToWorldX(GameWorld.randomRange(0, 854)), GameWorld.screenToWorldY(480), 56, effectType);
            }
        }
    }

    // Places an indicator at the screen edge, in the direction of the actor, when it lies off screen.
    private void checkTargetRange() {
        if (GameWorld.isTracked(this)) {
            this.saveScreenPos();
            int n = 8;
            // 427, 240 is the centre of the 854x480 screen. The line from it to the actor is
            // clipped to the screen to find where the indicator goes.
            if (GLLib.clipLine(427, 240, this.screenX, this.screenY, 0, 0, 854, 480) != 0) {
                this.updateRects(0);
                if (!this.hasCondition(0)) {
                    // Rounds the angle to the nearest of eight 45-degree sectors: 100 becomes (100
                    // + 23) / 45 = 2. The sector is added to a sprite base that depends on kind.
                    int v = (GLLib.normalizeAngle(GLLib.atan2(this.screenX - 427, this.screenY - 240)) + 23) / 45;
                    int n2 = v + 53;
                    if (this.kind == 39) {
                        n2 = v + 71;
                        n = 8;
                    } else if (this.kind == 15) {
                        n2 = v + 62;
                        n = 8;
                    } else if (this.kind == 1 && this.isSubStateFourExact()) {
                        n2 = v + 188;
                        n = 15;
                    }
                    int n3;
                    int n4;
                    // Uses whichever clip point lies on the actor's side of the screen.
                    if (this.screenX < GLLib.clipPoints[0][0]) {
                        n3 = GLLib.clipPoints[0][0];
                        n4 = GLLib.clipPoints[0][1];
                    } else {
                        n3 = GLLib.clipPoints[1][0];
                        n4 = GLLib.clipPoints[1][1];
                    }
                    int n5;
                    // Pulls the point n pixels inward from any edge it touches, so the whole
                    // indicator stays on screen.
                    if (n3 <= 0) {
                        n5 = n3 + n;
                    } else if (n3 >= 854) {
                        n5 = n3 - n;
                    } else {
                        n5 = n3;
                    }
                    int n6;
                    if (n4 <= 0) {
                        n6 = n4 + n;
                    } else if (n4 >= 480) {
                        n6 = n4 - n;
                    } else {
                        n6 = n4;
                    }
                    if (this.ensureChild(n2, GameWorld.screenToWorldX(n5), GameWorld.screenToWorldY(n6))) {
                        this.setChildMode();
                    }
                }
            }
        }
    }

    /**
     * Type 0 builds a Clock. Type 2 returns null once 60 objects exist. Type 102 is built but not
     * added to the world, so callers must add or hold it themselves.
     */
    public static Actor create(int type, short[] data) {
        Actor actor;
        if (type == 0) {
            actor = new Clock();
            actor.initialize(type, data);
            GameWorld.addObject(actor);
        } else if (type == 2 && GameWorld.objectCount >= 60) {
            actor = null;
        } else {
            actor = new Actor();
            actor.initialize(type, data);
            if (type != 102) {
                GameWorld.addObject(actor);
            }
        }
        return actor;
    }

    /**
     * Bit tests on params[9].
     */
    private boolean hasStatusTwo() {
        return hasBits(this.params[9], 2);
    }

    private boolean hasStatusFour() {
        return hasBits(this.params[9], 4);
    }

    /**
     * Levels 0 and 1 align at speeds 5 and 16; levels 2 and 3 play looping animations. Any other
     * level does nothing.
     */
    private void fireByLevel() {
        switch (this.params[3]) {
            case 0: {
                this.alignToSpeed(5, -1, 0);
                break;
            }
            case 1: {
                this.alignToSpeed(16, -1, 0);
                break;
            }
            case 2: {
                this.playAnimation(23, -1);
                break;
            }
            case 3: {
                this.playAnimation(26, -1);
                break;
            }
            default: {}
        }
    }

    private void updateBehavior() {
        if (this.canAct2()) {
            this.tryAttackNearby();
        }
        switch (this.state) {
            case 0: {
                if (this.isSlotTwoAlt()) {
                    this.altSprite = this.ensureSprite(GameWorld.spriteSets[34], this.altSprite, 6, -1);
                } else if (this.isSlotThreeAlt()) {
                    this.altSprite = this.ensureSprite(GameWorld.spriteSets[13], this.altSprite, 1, -1);
                }
                this.setState(1);
                return;
            }
            case 1: {
                // Slot-two and slot-three actors search within 180; all others within 252.
                int n = this.isSlotTwoAlt() || this.isSlotThreeAlt() ? 180 : 252;
                if (this.isFlagOneSet()) {
                    for (int i = 0; i < GameWorld.unitCount; ++i) {
                        final Actor actor = GameWorld.units[i];
                        if (this.isTargetKind(actor.kind) && !this.isInactive(actor)) {
                            final int d = GameWorld.distance(this, actor);
                            // The strict comparison keeps the first of several equally close
                            // units.
                            if (d < n) {
                                n = d;
                                this.enemy = actor;
                            }
                        }
                    }
                    if (this.enemy != null) {
                        this.setState(2);
                        return;
                    }
                } else if (GameWorld.distance(this, GameWorld.player) <= n) {
                    this.enemy = GameWorld.player;
                    this.setState(2);
                    return;
                }
                break;
            }
            case 2: {
                int n2 = 252;
                if (this.isSlotTwoAlt() || this.isSlotThreeAlt()) {
                    n2 = 180;
                }
                // params[4] limits how long the actor stays engaged; after that it moves to state
                // 3.
                if (--this.params[4] < 0) {
                    this.setState(3);
                    return;
                }
                // Drops back to searching when the enemy is gone or inactive, when the player is
                // the enemy but condition 0 is not met, or when a unit has moved beyond range.
                if (this.enemy == null || this.isInactive(this.enemy) || (this.enemy == GameWorld.player && !this.hasCondition(0)) || (this.enemy != GameWorld.player && GameWorld.distance(this, this.enemy) > n2)) {
                    this.setState(1);
                    return;
                }
                final boolean b = this.params[3] == 0;
                if (b || this.isSlotOneAlt()) {
                    final Actor enemy = this.enemy;
                    if (enemy != null) {
                        final int posX = enemy.posX;
                        final int posY = enemy.posY;
                        final int angle = quantizeAngle(posX - this.posX, posY - this.posY);
                        // Re-entering the same state when the quantized direction changes
                        // refreshes the animation for the new facing.
                        if (this.params[2] != angle) {
                            this.params[2] = angle;
                            this.setState(this.state);
                        }
                    }
                    this.updateRects(2);
                    // Fires only when the anchor point is not blocked.
                    if (!GameWorld.isBlocked(this.anchor)) {
                        final int ownerDistance = this.measureToOwner();
                        int n3;
                        // The projectile kind depends on whether the enemy is the player and
                        // whether slot one is set: 5 or 16 against the player, 4 or 13 against
                        // units.
                        if (this.enemy == GameWorld.player) {
                            if (this.isSlotOneAlt()) {
                                n3 = 5;
                            } else {
                                n3 = 16;
                            }
                        } else if (this.isSlotOneAlt()) {
                            n3 = 4;
                        } else {
                            n3 = 13;
                        }
                        if (!this.hasCondition(3)) {
                            GameWorld.setAlarm(false);
                        }
                        GameWorld.fireProjectile(n3, ownerDistance, this.anchor[0], this.anchor[1], this.getActionKind(), this.posX, this.posY, false, 0, this.flags, this.enemy);
                        return;
                    }
                } else if (this.isFlagOneSet()) {
                    for (int j = 0; j < GameWorld.unitCount; ++j) {
                        final Actor actor2 = GameWorld.units[j];
                        if (this.isTargetKind(actor2.kind) && !this.isInactive(actor2) && GameWorld.distance(this, actor2) < 180) {
                            if (this.isSlotThreeAlt()) {
                                actor2.target = this;
                            } else if (this.isSlotTwoAlt()) {
                                this.startAction(actor2, 30, 22, 0, 0, -1);
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 3: {
                // params[6] is the rest time before searching again.
                if (--this.params[6] < 0) {
                    this.setState(1);
                    return;
                }
                break;
            }
            case 4: {
                // Attaches at most once: params[8] is set to -1 after success.
                if (this.params[8] > 0 && this.attachTo(this.params[8], true)) {
                    this.params[8] = -1;
                    return;
                }
                break;
            }
        }
    }

    // Holding the action key inside the hit box fills params[10] until the required amount is reached.
    private void updateChannel() {
        // While not in the channel animation, a negative frame time freezes the sprite on its last
        // frame.
        final boolean b = this.params[1] == this.sprite.getCurrentAnim();
        if (!b) {
            if (this.sprite.getFrameTime() < 0) {
                this.sprite.setFrame(this.sprite.getFrameCount() - 1);
            }
            return;
        }
        this.clearChildMode();
        this.updateRects(1);
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, this.hitBox)) {
            GameWorld.player.setInteraction(this, true);
            if (this.waypoint == null) {
                this.waypoint = findSceneObject(this.params[8]);
            }
            // Progress starts only from a fresh press at zero, so a key already held when entering
            // the box does not start it.
            if (this.params[10] == 0 && GameWorld.isKeyPressed(16416)) {
                final int[] params = this.params;
                final int n = 10;
                params[n] += GLLib.frameTime;
            }
            if (GameWorld.isKeyHeld(16416) && this.params[10] > 0) {
                final int[] params2 = this.params;
                final int n2 = 10;
                params2[n2] += GLLib.frameTime;
                if (this.ensureChild(152, this.waypoint.x, this.waypoint.y)) {
                    this.setChildMode();
                }
                int n3;
                // The threshold is params[11], or 10000 when that is not positive. For example,
                // with frameTime 50 and the default, completion takes 200 held frames.
                if (this.params[11] > 0) {
                    n3 = this.params[11];
                } else {
                    n3 = 10000;
                }
                if (this.params[10] >= n3) {
                    final int n4 = 10;
                    final int n5 = 10000;
                    // Progress is pinned at 10000 and the animation changes, so the channel cannot
                    // complete again.
                    this.params[n4] = n5;
                    this.sprite.playAnim(this.params[2], 1);
                    this.clearChildMode();
                    GameWorld.player.setInteraction(this, false);
                    GameWorld.resetInput();
                    this.attachTo(this.params[7], false);
                    // Only a params[9] of 1 counts toward the collected total.
                    if (this.params[9] == 1) {
                        ++GameWorld.collectedCount;
                    }
                    GameWorld.playSound(14);
                }
            } else {
                final int[] params3 = this.params;
                final int n6 = 10;
                // Releasing the key drains progress at the same rate it fills, never going below
                // zero.
                params3[n6] -= GLLib.frameTime;
                if (this.params[10] < 0) {
                    this.params[10] = 0;
                }
                if (this.ensureChild(152, this.waypoint.x, this.waypoint.y)) {
                    this.setChildMode();
                    if (this.attached != null) {
                        this.attached.addFlags(8192);
                    }
                }
            }
        } else if (GameWorld.player.interactingActor == this) {
            this.params[10] = 0;
            GameWorld.player.setInteraction(this, false);
        }
    }
}
