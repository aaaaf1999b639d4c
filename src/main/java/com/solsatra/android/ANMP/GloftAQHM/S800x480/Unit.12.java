/**
 * Drives the per-frame behaviour of game objects through several state machines, each keyed on the
 * instance's state field and tuned by its params array, alongside static bookkeeping shared by
 * every instance. The instance updates read and write the global World (player, camera, locks,
 * markers) and pass work on to later frames by setting flags, animations, phases and movement
 * states. The static alertTimer and attackCooldown are only lowered in tickTimers, so pauses and
 * the spacing of hits depend on how often that is called. Ids handed out by nextUid start at 10000
 * after resetIds, and updateState counts only units whose uid is 10000 or more.
 */
class Unit {
    /**
     * Number of leading entries of markers that updateState scans; entries below it may still be
     * null.
     */
    public static int markerCount = 0;
    /**
     * Fixed capacity of 1000 markers, shared by all units.
     */
    public static Marker[] markers = new Marker[1000];
    /**
     * Step counter for the curve followed in updateTargeting states 7, 10 and 13; being static, it
     * is shared by every unit in those states.
     */
    private static int frame;
    /**
     * Last step of that curve; the curve ends on the first call where frame exceeds it.
     */
    private static int frameTotal;
    /**
     * Set to 64 each time updateState places a unit.
     */
    static int bonusA;
    /**
     * While above zero, isPaused is true and spreading units in states 3 and 4 hold off; counted
     * down by tickTimers.
     */
    private static int alertTimer;
    /**
     * Counts down in tickTimers; a spreading unit may hit the player only once it reaches zero,
     * after which it is reloaded from params[4].
     */
    private static int attackCooldown;
    /**
     * Unit groups; updateState's group mode reads the group at index commander.params[14].
     */
    private static Unit[][] gridObjects;
    private static Unit[] units;
    private static int unitCount;
    /**
     * Matched index by index with ResourceTable.weights in computeWeightedTotal.
     */
    private static int[] resourceCounts;
    private static int resetCounter;
    /**
     * Next value nextUid returns; resetIds sets it to 10000.
     */
    private static int budget;
    /**
     * Movement state taken in updateTargeting state 3 once the sprite finishes.
     */
    int nextState;
    int kind;
    int uid;
    /**
     * Positions carry 8 fractional bits: they are shifted right by 8 before tileAt and
     * centerCamera, so 256 units make one whole step.
     */
    int posX;
    int posY;
    /**
     * Screen position that updateSpreading compares against 0..800 and 0..480.
     */
    int drawX;
    int drawY;
    /**
     * Bit 512 is set together with timer 70 and cleared together with timer 20 throughout this
     * class.
     */
    int flags;
    /**
     * Per-unit parameters; what each index means depends on which update method the unit runs.
     */
    int[] params;
    int[] hitBox;
    int[] attackBox;
    int timer;
    int state;
    Sprite mainSprite;
    Effect effect;
    Unit partner;
    Unit escort;
    public Marker activeMarker;
    private static int ptX0;
    private static int ptY0;
    private static int dragX;
    private static int dragY;
    private static int hoverX;
    private static int hoverY;
    /**
     * Static unit whose params set the spawn limits, group index and marker pick in updateState;
     * state 3 clears it.
     */
    static Unit commander;
    /**
     * Rectangle tested with World.isInBounds against the player's position.
     */
    int[] bounds = new int[4];
    
    /**
     * Runs a three-step hand-off while the player is inside bounds and can act: state 0 waits for
     * the key, state 1 drives the escort's phases and the player's counter, and state 2 moves the
     * player to the partner's anchor once World is ready. As soon as the player leaves bounds or
     * cannot act, state returns to 0, so a half-finished sequence starts over.
     */
    private void updateTransition() {
        // Flag 16 is set on every call and cleared only while the player is inside and this unit
        // waits in state 0.
        this.setFlag(16);
        if (World.isInBounds(World.player.posX, World.player.posY, this.bounds) && World.player.canAct()) {
            // The escort is looked up only when params[2] is positive, and once found it is
            // cached.
            if (this.params[2] > 0 && this.escort == null) {
                this.escort = World.findUnit(this.params[2]);
            }
            // State 2 reads the partner's anchor, so this lookup by params[9] has to have found a
            // unit by then.
            if (this.partner == null) {
                this.partner = World.findUnit(this.params[9]);
            }
            if (this.state == 0) {
                this.clearFlag(16);
                // On the key, the player gets special state params[7] and player state 75, or 53
                // when isLocked is true.
                if (World.isKeyHeld(16416)) {
                    World.consumeKey(16416);
                    this.state = 1;
                    World.player.setSpecialState(this.params[7]);
                    if (!World.player.isLocked()) {
                        World.player.setState(75);
                    }
                    else {
                        World.player.setState(53);
                    }
                }
            }
            else if (this.state == 1) {
                // The escort is pushed through three phases. With params[3], params[4] and
                // params[5] set to 0, 1 and 2: at phase 0 it is nudged to 1; at phase 1 with its
                // sprite done it is nudged to 2; at phase 2, or with no escort, the player side
                // may proceed.
                if (this.escort == null || this.escort.getPhase() == this.params[5]) {
                    // A negative params[6] skips the counter check; otherwise the player's counter
                    // params[6] gains 1 on each call until it is ready and the player's sprite is
                    // done.
                    if ((World.player.isCooldownReady(this.params[6]) && World.player.mainSprite.isDone()) || this.params[6] < 0) {
                        // Lock 4 taken here is released in state 2 only after World.isReady
                        // reports true.
                        World.beginLock(4);
                        this.state = 2;
                    }
                    else {
                        World.player.addCounter(this.params[6], 1);
                    }
                }
                else if (this.escort.getPhase() == this.params[3]) {
                    this.escort.nudge(this.params[4], 1);
                }
                else if (this.escort.getPhase() == this.params[4] && this.escort.mainSprite.isDone()) {
                    this.escort.nudge(this.params[5], -1);
                }
            }
            else if (this.state == 2 && World.isReady()) {
                World.player.setSpecialState(this.params[8]);
                World.player.pendingId = this.params[8];
                // The player is placed on the partner's anchor 3.
                World.player.posX = this.partner.getAnchorX(3);
                World.player.posY = this.partner.getAnchorY(3);
                // Centering takes the position in whole units minus half of an 800 by 480 view; a
                // posX of 51200 gives 200, so the camera x becomes -200.
                World.centerCamera((World.player.posX >> 8) - 400, (World.player.posY >> 8) - 240);
                World.camX = -400;
                World.camY = -240;
                // A pending camera is dropped and the mode reset before the lock is released.
                if (World.pendingCam != null) {
                    World.pendingCam = null;
                    World.setMode(World.defaultMode);
                }
                World.endLock(4);
            }
        }
        else {
            this.state = 0;
        }
    }
    
    /**
     * Moves the player to a marker when the player enters bounds: state 0 takes lock 4, sets
     * player state 75 and may start an effect, and state 1 waits for World.isReady, then places
     * the player on the marker, fixes the camera, updates the partner once and releases the lock.
     * Leaving bounds resets state to 0.
     */
    private void updateArrival() {
        if (World.isInBounds(World.player.posX, World.player.posY, this.bounds)) {
            if (this.state == 0) {
                World.player.setState(75);
                World.beginLock(4);
                this.state = 1;
                // An effect runs only when params[4] is positive; params[4] also selects its
                // definition. The result of updateMoveTarget is not used here.
                if (this.params[4] > 0) {
                    this.effect = new Effect();
                    this.effect.setDefinition(Effect.definitionFor(this.params[4]));
                    this.effect.start();
                    this.updateMoveTarget();
                }
            }
            else if (this.state == 1) {
                if (World.isReady()) {
                    // The marker with id params[2] is looked up once and cached; the lines below
                    // read its position.
                    if (this.activeMarker == null) {
                        this.activeMarker = findItemById(this.params[2]);
                    }
                    World.player.activeMarker = this.activeMarker;
                    World.player.setState(76);
                    World.player.posX = this.activeMarker.x;
                    World.player.posY = this.activeMarker.y;
                    // Tile 12 sets bit 512 with timer 70, and any other tile clears it with timer
                    // 20.
                    if (World.player.updateTile() == 12) {
                        World.player.setFlag(512);
                        World.player.timer = 70;
                    }
                    else {
                        World.player.clearFlag(512);
                        World.player.timer = 20;
                    }
                    World.centerCamera((this.activeMarker.x >> 8) - 400, (this.activeMarker.y >> 8) - 240);
                    World.camX = -400;
                    World.camY = -240;
                    // A params[3] of -1 means no partner is looked up.
                    if (this.params[3] != -1 && this.partner == null) {
                        this.partner = World.findUnit(this.params[3]);
                    }
                    if (this.partner != null) {
                        if (World.pendingCam != null) {
                            World.pendingCam = null;
                            World.setMode(World.defaultMode);
                        }
                        // refreshView runs before centerCamera, which is given World.viewX and
                        // World.viewY, and runs again after it.
                        this.partner.updateLogic(false);
                        World.refreshView();
                        World.centerCamera(World.viewX, World.viewY);
                        World.refreshView();
                    }
                    // When the partner branch already cleared pendingCam, this check finds null
                    // and does nothing.
                    if (World.pendingCam != null) {
                        World.pendingCam = null;
                        World.setMode(World.defaultMode);
                    }
                    World.endLock(4);
                    // State is not advanced here, so it stays 1 after the move.
                    World.transitionDone = true;
                }
            }
        }
        else {
            this.state = 0;
        }
    }
    
    private static boolean isPaused() {
        return Unit.alertTimer > 0;
    }
    
    /**
     * Because updateSpreading counts params[2] down by one per call, this stays true until that
     * count reaches zero.
     */
    private boolean hasOrders() {
        return this.params[2] > 0;
    }
    
    /**
     * Each timer stops at zero; neither is taken below zero here.
     */
    public static void tickTimers() {
        if (Unit.alertTimer > 0) {
            --Unit.alertTimer;
        }
        if (Unit.attackCooldown > 0) {
            --Unit.attackCooldown;
        }
    }
    
    /**
     * Per-frame update of a spreading unit: it counts down params[2], damages the player and the
     * opponent on contact, records how far past a screen edge it sits, and in state 4 spawns
     * copies in each direction bit still set in params[3].
     */
    private void updateSpreading() {
        // A dead unit, or one for which updateMoveTarget returns true, does nothing else this
        // frame, not even the countdown.
        if (this.isDead() || this.updateMoveTarget()) {
            return;
        }
        if (this.params[2] > 0) {
            final int[] params = this.params;
            final int n = 2;
            --params[n];
        }
        // attackCooldown is static, so a hit from any spreading unit delays hits from all of them;
        // with params[4] at 30, 30 calls of tickTimers pass before the next one.
        if (Unit.attackCooldown <= 0) {
            this.setDirection(0);
            World.player.setDirection(1);
            if (this.overlapsOrBlocked(this, World.player, true) && World.inBounds(this.attackBox, World.player.hitBox)) {
                this.dealDamage(World.player, 300, 21, 0, 0, -1);
                Unit.attackCooldown = this.params[4];
            }
        }
        // The opponent is tested only when GLLib.BG is a multiple of Config.stepSpeed << 1, for
        // example every 4 with stepSpeed 2, and no cooldown applies to it.
        if (World.opponent != null && GLLib.BG % (Config.stepSpeed << 1) == 0) {
            this.setDirection(0);
            World.opponent.setDirection(1);
            if (this.overlapsOrBlocked(this, World.opponent, true) && World.inBounds(this.attackBox, World.opponent.hitBox)) {
                World.opponent.takeDamage(300, 21, -1);
            }
        }
        // Called before the drawX and drawY checks below.
        this.storeScreenPos();
        // Distance past the screen edge on the side given by params[3]; the smallest one is kept
        int n2;
        if (this.params[3] <= 0) {
            n2 = -1;
        }
        else {
            switch (this.params[3]) {
                default: {
                    n2 = -1;
                    break;
                }
                // Only an exact value of 16, 1, 64 or 4 picks a case; a params[3] holding several
                // bits, such as 17, gives -1. For 16 with drawY at -50, n2 is 50, and a World.maxY
                // of 80 is lowered to 50; a stored 0 counts as unset and is always replaced.
                case 16: {
                    if (this.drawX >= 0 && this.drawX <= 800) {
                        n2 = 0 - this.drawY;
                        if (World.maxY == 0 || World.maxY > n2) {
                            World.maxY = n2;
                            break;
                        }
                        break;
                    }
                    else {
                        n2 = -1;
                        break;
                    }
                }
                // With drawY at 500, n2 is 500 - 480 = 20, a unit 20 below the bottom edge.
                case 1: {
                    if (this.drawX >= 0 && this.drawX <= 800) {
                        n2 = this.drawY - 480;
                        if (World.minY == 0 || World.minY > n2) {
                            World.minY = n2;
                            break;
                        }
                        break;
                    }
                    else {
                        n2 = -1;
                        break;
                    }
                }
                // With drawX at 830, n2 is 30 past the right edge.
                case 64: {
                    if (this.drawY >= 0 && this.drawY <= 480) {
                        n2 = this.drawX - 800;
                        if (World.maxX == 0 || World.maxX > n2) {
                            World.maxX = n2;
                            break;
                        }
                        break;
                    }
                    else {
                        n2 = -1;
                        break;
                    }
                }
                // With drawX at -10, n2 is 10 past the left edge.
                case 4: {
                    if (this.drawY >= 0 && this.drawY <= 480) {
                        n2 = 0 - this.drawX;
                        if (World.minX == 0 || World.minX > n2) {
                            World.minX = n2;
                            break;
                        }
                        break;
                    }
                    else {
                        n2 = -1;
                        break;
                    }
                }
            }
        }
        // Only a positive distance, a unit actually past the edge, changes edgeMask. If edgeMask
        // is 0 or containsBits accepts it, edgeMask becomes params[3]; otherwise the bits are
        // added, so 16 and then 4 make 20.
        if (n2 > 0) {
            if (World.edgeMask == 0 || this.containsBits(World.edgeMask, this.params[3])) {
                World.edgeMask = this.params[3];
            }
            else {
                World.edgeMask |= this.params[3];
            }
        }
        switch (this.state) {
            case 0: {
                // The uid is copied into params[5] and params[6], which state 4 hands on to the
                // copies it spawns.
                if (this.uid != -1) {
                    this.params[5] = this.uid;
                    this.params[6] = this.uid;
                }
                this.setAnimation(4);
                break;
            }
            case 2: {
                if (!this.hasOrders()) {
                    this.setAnimation(4);
                }
                break;
            }
            case 3: {
                if (!isPaused()) {
                    this.setAnimation(1);
                }
                break;
            }
            case 4: {
                // Copies are spawned only once params[2] has run out, while params[3] still has
                // bits and no pause is running.
                if (!this.hasOrders() && this.params[3] > 0 && !isPaused()) {
                    Unit unit = null;
                    // Spread once into every direction still set in params[3]
                    for (int i = 0; this.params[3] >> i != 0; ++i) {
                        if ((this.params[3] >> i & 0x1) != 0x0) {
                            int n3 = 0;
                            int n4 = 0;
                            int n5 = 0;
                            // Bits 0, 2, 4 and 6 each step along y or x. The tile 114 units ahead
                            // on x (29184 >> 8) or 84 on y (21504 >> 8) is tested; if blocked, the
                            // copy goes only 76 or 56 units away and n5 becomes the bit's value
                            // (1, 4, 16 or 64), otherwise the offset helpers place it and n5 stays
                            // 0.
                            switch (i) {
                                case 2: {
                                    if (isBlockedTile(World.tileAt(this.posX + 29184 >> 8, this.posY >> 8))) {
                                        n4 = this.posX + 19456;
                                        n3 = this.posY;
                                        n5 = 4;
                                        break;
                                    }
                                    n4 = this.offsetX(2);
                                    n3 = this.posY;
                                    n5 = 0;
                                    break;
                                }
                                case 4: {
                                    if (isBlockedTile(World.tileAt(this.posX >> 8, this.posY + 21504 >> 8))) {
                                        n4 = this.posX;
                                        n3 = this.posY + 14336;
                                        n5 = 16;
                                        break;
                                    }
                                    n4 = this.posX;
                                    n3 = this.offsetY(4);
                                    n5 = 0;
                                    break;
                                }
                                case 6: {
                                    if (isBlockedTile(World.tileAt(this.posX - 29184 >> 8, this.posY >> 8))) {
                                        n4 = this.posX - 19456;
                                        n3 = this.posY;
                                        n5 = 64;
                                        break;
                                    }
                                    n4 = this.offsetX(6);
                                    n3 = this.posY;
                                    n5 = 0;
                                    break;
                                }
                                case 0: {
                                    if (isBlockedTile(World.tileAt(this.posX >> 8, this.posY - 21504 >> 8))) {
                                        n4 = this.posX;
                                        n3 = this.posY - 14336;
                                        n5 = 1;
                                    }
                                    else {
                                        n4 = this.posX;
                                        n3 = this.offsetY(0);
                                        n5 = 0;
                                    }
                                    break;
                                }
                            }
                            // The new actor is built from a short array holding this unit's
                            // params, flags and timer, with n5 passed in the ninth slot.
                            unit = this.createActor(11, new short[] { 11, -1, (short)GLLib.T(n4), (short)GLLib.T(n3), (short)this.params[0], (short)this.flags, (short)this.timer, (short)this.params[1], (short)n5, (short)this.params[4], (short)this.params[5], (short)this.params[7] });
                            if (unit != null) {
                                // params[6] goes to the first copy created and is then set to -1
                                // here, so later copies in the same loop receive -1.
                                unit.params[6] = this.params[6];
                                this.params[6] = -1;
                                // A copy with room (n5 0) also raises this unit's timer; a blocked
                                // copy gets animation 2 and a params[2] drawn between params[1] -
                                // 2 and params[1] + 1, so params[1] of 10 gives bounds 8 and 11.
                                if (n5 == 0) {
                                    ++this.timer;
                                    unit.setAnimation(1);
                                }
                                else {
                                    unit.setAnimation(2);
                                    unit.params[2] = World.randomInRange(unit.params[1] - 2, unit.params[1] + 1);
                                }
                            }
                            final int[] params3 = this.params;
                            final int n7 = 3;
                            // The bit is cleared whether or not createActor returned a unit, so
                            // each direction is tried once; flag 4 is cleared when no bits remain.
                            params3[n7] &= ~(1 << i);
                            if (this.params[3] == 0) {
                                this.clearFlag(4);
                            }
                        }
                    }
                    // unit holds only the last attempt, so a null from the last direction skips
                    // this even if earlier copies were made; spawnCount must also be below 499.
                    if (unit != null && World.spawnCount < 499) {
                        ++this.timer;
                        this.setAnimation(1);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * True when the unit's tile equals entry 23 of World.goalTiles.
     */
    private boolean isAtGoal() {
        return this.getTileId() == World.goalTiles[23];
    }
    
    /**
     * Moves a unit along a chain of markers: state 0 takes the first marker from params[5], states
     * 4 and 5 steer toward the current marker, states 6, 9 and 12 wait for an animation, 7, 10 and
     * 13 follow a curve, 8, 11 and 14 advance to the marker's nextId, and 15 ends the level once
     * its animation is done.
     */
    private void updateTargeting() {
        if (this.isDead()) {
            return;
        }
        if (this.updateMoveTarget()) {
            return;
        }
        switch (this.state) {
            case 0: {
                // When the marker is found it is reset and params[3] starts at 768; without one
                // the unit takes movement 1.
                this.activeMarker = findItemById(this.params[5]);
                if (this.activeMarker != null) {
                    this.activeMarker.reset();
                    this.params[3] = 768;
                    this.setMovement(5);
                    break;
                }
                this.setMovement(1);
                break;
            }
            case 1: {
                // State 1 resumes movement 5 only while a marker is held.
                if (this.activeMarker != null) {
                    this.setMovement(5);
                }
                break;
            }
            case 3: {
                if (this.mainSprite.isDone()) {
                    this.setMovement(this.nextState);
                }
                break;
            }
            case 4:
            case 5: {
                // Tile 12 sets bit 512 with timer 70 and tile 1 clears it with timer 20; any other
                // tile leaves both as they are.
                int n = this.updateTile();
                if (n == 12) {
                    this.setFlag(512);
                    this.timer = 70;
                }
                else if (n == 1) {
                    this.clearFlag(512);
                    this.timer = 20;
                }
                n = this.params[3];
                if (this.activeMarker != null) {
                    n = GLLib.S(this.activeMarker.timeSpan);
                }
                // Movement 4 is chosen only when the base value is -732 or less, since -732 + 1500
                // = 768; the start value of 768 gives 2268 and so movement 5.
                n += 1500;
                if (n <= 768) {
                    this.setMovement(4);
                }
                else {
                    this.setMovement(5);
                }
                // The result is kept in params[6]: 2 or 4 follows the marker's nextLink unless it
                // is -1, 1 returns to movement 1, and any other value re-aims at the marker.
                this.params[6] = this.fireCarried(n, GLLib.BD);
                if (this.params[6] == 2 || this.params[6] == 4) {
                    if (this.activeMarker.nextLink != -1) {
                        this.params[2] = this.activeMarker.nextLink;
                        this.stepMove(this.activeMarker.targetLink, -1, 0);
                    }
                }
                else if (this.params[6] == 1) {
                    this.setMovement(1);
                }
                else {
                    final int x = this.activeMarker.x;
                    final int y = this.activeMarker.y;
                    // The movement is re-entered only when the direction bucket changes, not on
                    // every frame.
                    final int angleBucket = angleBucket(x - this.posX, y - this.posY);
                    if (this.params[2] != angleBucket) {
                        this.params[2] = angleBucket;
                        this.setMovement(this.state);
                    }
                }
                break;
            }
            case 6:
            case 9:
            case 12: {
                // Each waiting state moves on to the next number, so 6 goes to 7, 9 to 10 and 12
                // to 13.
                if (this.mainSprite.isDone()) {
                    this.setMovement(this.state + 1);
                }
                break;
            }
            case 7:
            case 10:
            case 13: {
                // Follow the curve through the three stored points, one step per frame
                if (Unit.frame <= Unit.frameTotal) {
                    GLLib.c(World.tileX(Unit.ptX0), World.tileY(Unit.ptY0), World.tileX(Unit.dragX), World.tileY(Unit.dragY), World.tileX(Unit.hoverX), World.tileY(Unit.hoverY), Unit.frame * GLLib.BO / Unit.frameTotal);
                    this.drawX = GLLib.BQ;
                    this.drawY = GLLib.BR;
                    this.applyScreenPos();
                    ++Unit.frame;
                    break;
                }
                // Once frame passes frameTotal the curve is over: state 7 sets bit 512 with timer
                // 70, state 10 clears it with timer 20, state 13 leaves it, and each moves on to
                // 8, 11 or 14. With frameTotal 10, frame 10 is the last drawn step and gets the
                // full fraction.
                if (this.state == 7) {
                    this.setFlag(512);
                    this.timer = 70;
                }
                else if (this.state == 10) {
                    this.clearFlag(512);
                    this.timer = 20;
                }
                this.setMovement(this.state + 1);
                break;
            }
            case 8:
            case 11:
            case 14: {
                // After the animation the unit goes back to movement 1 and takes the marker whose
                // id is nextId; if none is found, activeMarker becomes null and state 1 then
                // waits.
                if (this.mainSprite.isDone()) {
                    this.setMovement(1);
                    if (this.activeMarker != null) {
                        this.activeMarker = findItemById(this.activeMarker.nextId);
                        if (this.activeMarker != null) {
                            this.activeMarker.reset();
                        }
                    }
                }
                break;
            }
            case 15: {
                if (this.mainSprite.isDone()) {
                    World.nextLevel();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Returns the current value and then raises it, so after resetIds the ids are 10000, 10001 and
     * so on.
     */
    public static int nextUid() {
        return Unit.budget++;
    }
    
    public static void resetIds() {
        Unit.resetCounter = 0;
        Unit.budget = 10000;
    }
    
    /**
     * Counts the non-null units among the first unitCount entries that isInactive does not reject.
     */
    private static int countActiveUnits() {
        int n = 0;
        for (int i = 0; i < Unit.unitCount; ++i) {
            final Unit unit = Unit.units[i];
            if (unit != null && !isInactive(unit)) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Sums count times weight per index; counts 2 and 3 with weights 5 and 1 give 13.
     * ResourceTable.weights must be at least as long as resourceCounts.
     */
    private static int computeWeightedTotal() {
        int n = 0;
        for (int i = 0; i < Unit.resourceCounts.length; ++i) {
            n += Unit.resourceCounts[i] * ResourceTable.weights[i];
        }
        return n;
    }
    
    /**
     * A params[15] of 2 or more switches updateState into group mode.
     */
    private boolean isElite() {
        return this.params[15] >= 2;
    }
    
    /**
     * Runs a spawn controller: state 0 starts a turn and sets phase 2; in phase 2 it keeps the
     * number of active spawned units up to the commander's limit by placing one idle unit at a
     * time; phase 1 counts down a delay and then sets phase 0; phase 3 unlinks and clears the
     * commander.
     */
    private void updateState() {
        switch (this.state) {
            case 0: {
                // The turn begins before the phase change, and params[12] selects the sound.
                beginTurn(this);
                this.setPhase(2);
                World.playSound(this.params[12]);
                break;
            }
            case 1: {
                final int[] params = this.params;
                final int n = 5;
                // params[5] counts down one per call; at zero it is reloaded from params[6] and
                // params[0] becomes getLimit() plus params[1], so params[6] of 60 gives a 60-call
                // wait each round.
                if (--params[n] <= 0) {
                    this.params[5] = this.params[6];
                    this.params[0] = this.getLimit() + this.params[1];
                    this.setPhase(0);
                }
                break;
            }
            case 2: {
                // When every unit in units is null or inactive, the controller ends with phase 3
                // if params[2] is 0 or less, and otherwise waits in phase 1.
                boolean b = true;
                for (int i = 0; i < Unit.unitCount; ++i) {
                    final Unit unit = Unit.units[i];
                    if (unit != null && !isInactive(unit)) {
                        b = false;
                        break;
                    }
                }
                if (b) {
                    if (this.params[2] <= 0) {
                        this.setPhase(3);
                        return;
                    }
                    this.setPhase(1);
                    return;
                }
                // In group mode, move on to the next group once the current one is cleared and the wait is over
                if (this.isElite()) {
                    boolean b2 = true;
                    // The group checked is the one at commander.params[14], taken from the
                    // commander rather than from this unit.
                    for (int j = 0; j < Unit.gridObjects[Unit.commander.params[14]].length; ++j) {
                        if (Unit.gridObjects[Unit.commander.params[14]][j] != null && !isInactive(Unit.gridObjects[Unit.commander.params[14]][j])) {
                            b2 = false;
                            break;
                        }
                    }
                    if (b2) {
                        final int[] params2 = this.params;
                        final int n2 = 16;
                        // The wait in params[16] only runs down while the current group is clear;
                        // when it drops below zero the group index moves up, capped at the last
                        // group, and the wait reloads to 32. Until then the return skips spawning.
                        if (--params2[n2] < 0) {
                            final int[] params3 = this.params;
                            final int n3 = 14;
                            ++params3[n3];
                            if (this.params[14] >= Unit.gridObjects.length) {
                                this.params[14] = Unit.gridObjects.length - 1;
                            }
                            this.params[16] = 32;
                        }
                        else {
                            return;
                        }
                    }
                }
                // Spawning is checked only when GLLib.BG is a multiple of 5.
                if (GLLib.BG % 5 == 0) {
                    int n4 = 0;
                    for (int k = 0; k < World.unitTotal; ++k) {
                        final Unit unit2 = World.allUnits[k];
                        // A unit counts when its kind passes isTargetKind, it is active and not
                        // dead, its uid is 10000 or more, and, for kind 1, it is not fleeing.
                        if (isTargetKind(unit2.kind) && !isInactive(unit2) && (unit2.kind != 1 || !unit2.isFleeing()) && !unit2.isDead() && unit2.uid >= 10000) {
                            ++n4;
                        }
                    }
                    boolean b3;
                    if (Unit.commander.isElite()) {
                        int n5 = 0;
                        for (int l = 0; l < Unit.gridObjects[Unit.commander.params[14]].length; ++l) {
                            if (Unit.gridObjects[Unit.commander.params[14]][l] != null && !isInactive(Unit.gridObjects[Unit.commander.params[14]][l])) {
                                ++n5;
                            }
                        }
                        // In group mode the limit is the group's active count clamped to
                        // 0..params[4]; 3 active with params[4] of 5 gives 3, so spawning goes on
                        // while fewer than 3 are counted.
                        b3 = (n4 < World.clamp(n5, 0, Unit.commander.params[4]));
                    }
                    else {
                        b3 = (n4 < Unit.commander.params[4]);
                    }
                    if (b3) {
                        Unit unit3;
                        // Leaving the block by break keeps unit3 as the first active, non-busy
                        // unit found; if a loop ends without one, unit3 is set to null.
                        findIdle: {
                            if (Unit.commander.isElite()) {
                                for (int n6 = 0; n6 < Unit.gridObjects[Unit.commander.params[14]].length; ++n6) {
                                    unit3 = Unit.gridObjects[Unit.commander.params[14]][n6];
                                    if (unit3 != null && !isInactive(unit3) && !unit3.isBusy()) {
                                        break findIdle;
                                    }
                                }
                            }
                            else {
                                for (int n7 = 0; n7 < Unit.unitCount; ++n7) {
                                    unit3 = Unit.units[n7];
                                    if (unit3 != null && !isInactive(unit3) && !unit3.isBusy()) {
                                        break findIdle;
                                    }
                                }
                            }
                            unit3 = null;
                        }
                        if (unit3 != null) {
                            // A kind 1 unit for which isDyingLocked is true, while the player is
                            // not idle, is placed next to the player instead of at a marker.
                            if (unit3.kind == 1 && unit3.isDyingLocked() && !World.player.isIdle()) {
                                // Place the unit next to the player on the same kind of tile, or on the player itself
                                final Unit player = World.player;
                                boolean b4 = false;
                                if (player != null) {
                                    // Neighbours are tried only when the player's tile is neither
                                    // 0 nor 2.
                                    final int tile = World.tileAt(player.posX >> 8, player.posY >> 8);
                                    if (tile != 2 && tile != 0) {
                                        if (unit3.isDyingLocked()) {
                                            // The search starts at a random one of eight offsets
                                            // 40 units away (10240 >> 8) and visits them in index
                                            // order, wrapping 7 to 0, so a start of 5 tries 5, 6,
                                            // 7, 0, 1, 2, 3, 4.
                                            int n11 = World.randomInRange(0, 7);
                                            final int n12 = n11;
                                            do {
                                                switch (n11) {
                                                    case 0: {
                                                        unit3.posX = player.posX;
                                                        unit3.posY = player.posY - 10240;
                                                        break;
                                                    }
                                                    case 1: {
                                                        unit3.posX = player.posX + 10240;
                                                        unit3.posY = player.posY - 10240;
                                                        break;
                                                    }
                                                    case 2: {
                                                        unit3.posX = player.posX + 10240;
                                                        unit3.posY = player.posY;
                                                        break;
                                                    }
                                                    case 3: {
                                                        unit3.posX = player.posX + 10240;
                                                        unit3.posY = player.posY + 10240;
                                                        break;
                                                    }
                                                    case 4: {
                                                        unit3.posX = player.posX;
                                                        unit3.posY = player.posY + 10240;
                                                        break;
                                                    }
                                                    case 5: {
                                                        unit3.posX = player.posX - 10240;
                                                        unit3.posY = player.posY + 10240;
                                                        break;
                                                    }
                                                    case 6: {
                                                        unit3.posX = player.posX - 10240;
                                                        unit3.posY = player.posY;
                                                        break;
                                                    }
                                                    case 7: {
                                                        unit3.posX = player.posX - 10240;
                                                        unit3.posY = player.posY - 10240;
                                                        break;
                                                    }
                                                }
                                                // The first offset on the same tile as the player is
                                                // kept; otherwise the position is reset to 0, 0,
                                                // which the check below reads as no place found.
                                                if (tile == World.tileAt(unit3.posX >> 8, unit3.posY >> 8)) {
                                                    break;
                                                }
                                                unit3.posX = 0;
                                                unit3.posY = 0;
                                                if (++n11 > 7) {
                                                    n11 = 0;
                                                }
                                            } while (n11 != n12);
                                        }
                                        // A found place also copies the player's timer and bit
                                        // 512.
                                        if (unit3.posX != 0 || unit3.posY != 0) {
                                            unit3.timer = player.timer;
                                            if (player.hasFlag(512)) {
                                                unit3.setFlag(512);
                                            }
                                            b4 = true;
                                        }
                                    }
                                }
                                // With no neighbour found, the unit takes the player's own
                                // position and timer.
                                if (!b4) {
                                    unit3.timer = World.player.timer;
                                    unit3.posX = World.player.posX;
                                    unit3.posY = World.player.posY;
                                    if (World.player.hasFlag(512)) {
                                        unit3.setFlag(512);
                                    }
                                }
                                unit3.syncSprite();
                                // break leaves the state switch, so marker placement below is
                                // skipped.
                                Unit.bonusA = 64;
                                break;
                            }
                            // Otherwise spawn at one of the commander's markers, ordered by distance to the player
                            final Unit player = World.player;
                            // Only type 3 markers owned by the commander are gathered.
                            World.clearMarkers(Unit.markerCount);
                            for (int n8 = 0; n8 < Unit.markerCount; ++n8) {
                                final Marker marker = Unit.markers[n8];
                                if (marker != null && marker.type == 3 && marker.ownerUid == Unit.commander.uid) {
                                    // An unlocked marker with a count above zero is taken only for
                                    // a kind 1 unit that isDyingLocked rejects, and one with a
                                    // count of zero or less only when its spot is not passable.
                                    if ((unit3.kind == 1 && !unit3.isDyingLocked() || marker.count <= 0) && (marker.count > 0 || !isPassable(marker.x, marker.y)) && marker.locked == 0) {
                                        World.addMarker(marker);
                                    }
                                    // Kind 22 units also get locked markers with a count above
                                    // zero; locked is 0 in the test above and 1 here, so no marker
                                    // is added twice.
                                    if (unit3.kind == 22 && marker.locked == 1 && marker.count > 0) {
                                        World.addMarker(marker);
                                    }
                                }
                            }
                            final int markerTotal = World.markerTotal();
                            // Exchange sort in ascending distance to the player: after pass n9,
                            // slot n9 holds the nearest of the remaining markers.
                            for (int n9 = 0; n9 < markerTotal - 1; ++n9) {
                                for (int n10 = n9 + 1; n10 < markerTotal; ++n10) {
                                    final Marker marker2 = (Marker) World.markerList[n9];
                                    final Marker marker3 = (Marker) World.markerList[n10];
                                    if (World.distance(marker2.x, marker2.y, player.posX, player.posY) > World.distance(marker3.x, marker3.y, player.posX, player.posY)) {
                                        World.swapMarkers(n9, n10);
                                    }
                                }
                            }
                            // The pick is commander.params[13] clamped to 0..markerTotal and is
                            // set before nearestMarker is read; params[13] of 2 with 5 markers
                            // picks 2.
                            World.markerPick = World.clamp(Unit.commander.params[13], 0, World.markerTotal());
                            final Marker nearestMarker = (Marker) World.nearestMarker();
                            if (nearestMarker != null) {
                                // A marker with a count above zero moves a kind 1 or 22 unit only
                                // if Effect.canApply accepts the count for its uid; the count goes
                                // to params[6] for kind 1 and to params[10] for kind 22.
                                if (nearestMarker.count > 0 && (unit3.kind == 1 || unit3.kind == 22)) {
                                    if (Effect.canApply(nearestMarker.count, unit3.uid)) {
                                        unit3.posX = nearestMarker.x;
                                        unit3.posY = nearestMarker.y;
                                        if (unit3.kind == 1) {
                                            unit3.params[6] = nearestMarker.count;
                                        }
                                        else {
                                            unit3.params[10] = nearestMarker.count;
                                        }
                                        unit3.syncSprite();
                                        Unit.bonusA = 64;
                                    }
                                }
                                else {
                                    unit3.posX = nearestMarker.x;
                                    unit3.posY = nearestMarker.y;
                                    // Tile 12 sets bit 512 with timer 70; there is no clearing
                                    // branch here.
                                    if (unit3.updateTile() == 12) {
                                        unit3.setFlag(512);
                                        unit3.timer = 70;
                                    }
                                    unit3.syncSprite();
                                    Unit.bonusA = 64;
                                }
                                // A unit still busy after placement, with a partner found, is
                                // given the partner's uid when canAddMarker is false, or -1 after
                                // spawnTally is raised; either way the update ends.
                                if (unit3.isBusy()) {
                                    final Unit partner = World.findPartner(unit3);
                                    if (partner != null) {
                                        if (!World.canAddMarker()) {
                                            assignTarget(unit3, partner.uid);
                                            return;
                                        }
                                        ++World.spawnTally;
                                        assignTarget(unit3, -1);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // A non-negative params[8] is unlinked before commander is set to null; commander
                // is static, so this affects every unit that reads it.
                if (this.params[8] >= 0) {
                    this.linkObject(this.params[8], false);
                }
                Unit.commander = null;
                clearTarget();
                break;
            }
            default: {
                break;
            }
        }
    }
}
