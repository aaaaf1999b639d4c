/*
 * Runs the per-frame behaviour of non-player units as a state machine held in `state`, with most
 * per-unit data kept in fixed slots of the itemList int array (health, level, countdown timers, a
 * dropped item, waypoint and arc coordinates). update() first checks for death, refreshes the
 * target through World and ticks the countdown slots, then dispatches on `state`; changeState
 * moves a unit between spawning, idle, wandering, alert, chasing, attacking, cooling down, dying
 * and corpse states. When the target cannot be reached directly, the path states steer along
 * Markers from the shared static table, which link to each other by prevNode/nextNode ids;
 * pickPathNode chooses the entry marker and leaves it in `focus`. At the end of each frame the
 * unit may record itself as World.player's nearbyEnemy.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
    /**
     * Added to the unit's level in state 0 before the result is clamped to 0..9; units whose angle
     * is 10000 or more skip this.
     */
    static int levelBonus;
    /**
     * Told through onMemberKilled when a unit whose angle is 10000 or more finishes its dying
     * animation.
     */
    static Unit commander;
    /**
     * Fixed capacity of 1000; every loop here reads only the first markerCount entries and skips
     * null ones.
     */
    public static Marker[] markers = new Marker[1000];
    public static int markerCount = 0;
    /**
     * Set to 64 when a wind-up animation (states 6 and 49) finishes.
     */
    static int animFrame;
    /**
     * Pool scanned by findBySerial; findTagged scans World.units instead.
     */
    private static Unit[] units;
    private static int unitCount;
    int state;
    /**
     * State to return to when state 20 ends; the values 61 and 20 are not used as targets and fall
     * back to an idle state.
     */
    int nextState;
    int kind;
    int posX;
    int posY;
    int velX;
    int velY;
    int drawX;
    int drawY;
    /**
     * Slot table read by the state machine: 2 and 4 health, 5 level, 6 pending effect id, 15 drop
     * item, 17 marker id, 21/22 attack cooldown and its reload, 25 corpse timer, 26..31 arc tiles
     * and steps, 34/35 waypoint, 36 lifetime.
     */
    int[] itemList;
    int[] attackInfo;
    int timeLeft;
    /**
     * Used as a serial by findBySerial; a value of 10000 or more also skips the level and health
     * setup in state 0 and makes the unit report to commander when it dies.
     */
    int angle;
    Sprite mainSprite;
    Effect effect;
    Unit partner;
    /**
     * Path marker being walked to in states 44/45/51; its direction field tells which link to
     * follow once it is reached, 1 for nextNode and 2 for prevNode.
     */
    Marker focus;
    /**
     * Reassigned at the start of every update, so states that read it see this frame's choice.
     */
    Unit target;
    /**
     * Marker reserved before entering states 38 or 39; its position, effect id and speed steer the
     * walk in those states.
     */
    public Marker activeEffect;

    /**
     * Search the unit list for the first unit whose kind == 20 and whose
     * itemList[3] matches the given value.  Returns the matching unit, or null.
     */
    private static Unit findTagged(int tag) {
        // Null slots are skipped, so a sparse slot table is fine; the first match wins even if
        // several units carry the same tag.
        for (int i = 0; i < World.unitSlots; i++) {
            Unit u = World.units[i];
            if (u != null && u.kind == 20 && u.itemList[3] == tag) {
                return u;
            }
        }
        return null;
    }

    /**
     * Chooses the path marker to walk toward when the target cannot be
     * reached directly; leaves the choice in focus.
     */
    private void pickPathNode() {
        // First pass looks for a type-6 marker that the target can see; if a neighbour of it is
        // visible from this unit, that neighbour becomes focus. The nextNode neighbour is tried
        // only when prevNode is -1, and a neighbour reached through prevNode gets direction 1 so
        // that, once reached, the walk steps forward through nextNode toward the marker the target
        // sees.
        for (int ii = 0; ii < markerCount; ii++) {
            Marker it2 = markers[ii];
            if (it2 != null && it2.type == 6 && target.hasLineOfSight(target.posX, target.posY, it2.x, it2.y)) {
                if (it2.prevNode != -1) {
                    Marker itb = findItemById(it2.prevNode);
                    if (hasLineOfSight(posX, posY,
                            itb.x, itb.y)) {
                        itb.direction = 1;
                        focus = itb;
                        return;
                    }
                } else if (it2.nextNode != -1) {
                    Marker itb = findItemById(it2.nextNode);
                    if (hasLineOfSight(posX, posY,
                            itb.x, itb.y)) {
                        itb.direction = 2;
                        focus = itb;
                        return;
                    }
                }
            }
        }
        // Second pass: among markers of the wanted type that the target can see, keep the one
        // nearest the target; nearestDist of 0 means no candidate has been taken yet.
        int nearestDist = 0;
        Marker bestMarker = null;
        for (int ii = 0; ii < markerCount; ii++) {
            Marker it2 = markers[ii];
            int dist;
            if (it2 == null) {
                continue;
            }
            // In one level configuration (countKind of the level equal to 6 with the World flag
            // set) only type-5 markers count; otherwise only type-2 markers do.
            if (World.countKind(World.currentLevel) == 6 && World.hasFlagSet()) {
                if (it2.type != 5) {
                    continue;
                }
            } else if (it2.type != 2) {
                continue;
            }
            if (target.hasLineOfSight(target.posX, target.posY, it2.x, it2.y)) {
                if (nearestDist == 0) {
                    nearestDist = World.distance(target.posX, target.posY,
                            it2.x, it2.y);
                    bestMarker = it2;
                } else {
                    dist = World.distance(target.posX, target.posY,
                            it2.x, it2.y);
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        bestMarker = it2;
                    }
                }
            }
        }
        // When no candidate was found, focus keeps whatever value it had before the call.
        if (bestMarker != null) {
            bestMarker.direction = -1;
            // Walk the chain from the chosen marker in both directions until a node visible from
            // this unit is found, summing the leg lengths; -1 means that side ran out of nodes
            // first. If bestMarker itself is visible both loops stop at once with a length of 0.
            int distA = 0;
            Marker markerA = bestMarker;
            while (!hasLineOfSight(posX, posY, markerA.x, markerA.y)) {
                int ax = markerA.x;
                int ay = markerA.y;
                markerA = findItemById(markerA.prevNode);
                if (markerA == null) {
                    distA = -1;
                    break;
                }
                distA += World.distance(ax, ay, markerA.x, markerA.y);
            }
            int distB = 0;
            Marker markerB = bestMarker;
            while (!hasLineOfSight(posX, posY, markerB.x, markerB.y)) {
                int bx = markerB.x;
                int by = markerB.y;
                markerB = findItemById(markerB.nextNode);
                if (markerB == null) {
                    distB = -1;
                    break;
                }
                distB += World.distance(bx, by, markerB.x, markerB.y);
            }
            // The shorter side wins and ties go to the prevNode side. Example: distA 40 and distB
            // 55 gives 40 > 55 false, so markerA is chosen with direction 1; distA 60 and distB 55
            // picks markerB with direction 2.
            if (distA == -1 && distB == -1) {
                focus = null;
            } else if (distA != -1 && distB == -1) {
                markerA.direction = 1;
                focus = markerA;
            } else if ((distA == -1 && distB != -1) || distA > distB) {
                markerB.direction = 2;
                focus = markerB;
            } else {
                markerA.direction = 1;
                focus = markerA;
            }
        }
    }

    /**
     * Returns the last unit in the pool with the given serial (angle) value.
     */
    public static Unit findBySerial(int serial) {
        // The loop does not stop at a match, so the last unit with that serial is returned; null
        // when no unit matches or the pool is empty.
        Unit found = null;
        for (int i = 0; i < unitCount; i++) {
            Unit u = units[i];
            if (u == null) {
                continue;
            }
            if (u.angle == serial) {
                found = u;
            }
        }
        return found;
    }

    /**
     * Per-frame AI update, driven by the current state.
     */
    private void update() {
        // When checkDeath returns true the rest of the frame is skipped, postUpdate included.
        if (!checkDeath()) {
            // Refreshed before any state logic because many states below dereference target.
            target = World.findTarget(this);
            preUpdate();
            if (needsRefresh()) {
                refresh();
            }
            // Countdown slots tick down by one per frame and stop at zero; slot 21 is the attack
            // cooldown read by state 8 and slot 36 the lifetime of temporary units.
            if (itemList[14] > 0) {
                itemList[14]--;
            }
            if (itemList[20] > 0) {
                itemList[20]--;
            }
            if (itemList[24] > 0) {
                itemList[24]--;
            }
            if (itemList[21] > 0) {
                itemList[21]--;
            }
            if (itemList[36] > 0) {
                itemList[36]--;
            }
            // The hit flash is cleared on every frame its timer (slot 20) is at zero or less.
            if (itemList[20] <= 0) {
                clearHitFlash();
            }
            // Outside the listed states, a marker id in slot 17 whose marker is type 12 or type 4
            // sends a live, non-temporary unit to state 38 to walk to it, reserving the marker
            // first.
            if (!isDead() && !isTemporary() && state != 9 && state != 10 && state != 11 && state != 28 && state != 0
                    && state != 3 && state != 38 && state != 39 && state != 20 && state != 53 && state != 61) {
                Marker marker = findItemById(itemList[17]);
                if (marker != null && (marker.type == 12 || marker.type == 4)) {
                    activeEffect = marker;
                    if (activeEffect != null) {
                        activeEffect.reserve();
                    }
                    changeState(38);
                }
            }
            // temporary units vanish once their lifetime runs out
            if (isTemporary() && state != 0 && itemList[36] <= 0) {
                World.releaseUnit(this);
                remove();
            }
            switch (state) {
                case 0:
                    {
                        // Spawn setup: compute level and, when the World does not fix health,
                        // write the same health value into slots 2 and 4. Example: level 8 with
                        // levelBonus 3 gives 11, clamped to 9.
                        int level = World.getLevel(this);
                        if (angle < 10000) {
                            level = World.clamp(level + levelBonus, 0, 9);
                            if (!World.isFixedHealth()) {
                                int health = computeHealth(this, level, 0);
                                itemList[2] = health;
                                itemList[4] = health;
                            }
                        }
                        // The level lands in slot 5 whether or not it was adjusted.
                        itemList[5] = level;
                        // Slot 18 picks the first state: 1 leads to an idle state (29, 1 or 47 by
                        // variant), 0 to the stationary state 2 or, for temporary units, 48. Any
                        // other value leaves the unit in state 0, so this setup runs again next
                        // frame.
                        if (itemList[18] == 1) {
                            if (hasAltAnimSet()) {
                                changeState(29);
                            } else if (!hasAreaAttack() && !isTemporary()) {
                                changeState(1);
                            } else {
                                // Area-attack and temporary units get a lifetime of 320 frames in
                                // slot 36 when they start.
                                itemList[36] = 320;
                                changeState(47);
                            }
                        } else if (itemList[18] == 0) {
                            if (isTemporary()) {
                                itemList[36] = 320;
                                changeState(48);
                            } else {
                                changeState(2);
                            }
                        }
                        // A pending effect id is played once and slot 6 set to -1 so it cannot
                        // replay; checkDeath is then run again.
                        if (itemList[6] > 0) {
                            effect = new Effect();
                            effect.setEffectId(Effect.forId(itemList[6]));
                            effect.play();
                            itemList[6] = -1;
                            GLLib.trace("ENEMY_WEAK_ZOMBIEENEMY_WEAK_ZOMBIE");
                            World.playSound(56);
                            checkDeath();
                        }
                        break;
                    }
                case 1:
                case 29:
                case 48:
                    // Idle: a detected target moves the unit to its alert state, checked in the
                    // order alt animation set, area attack, temporary, default.
                    if (detectsTarget()) {
                        if (hasAltAnimSet()) {
                            changeState(30);
                            break;
                        }
                        if (hasAreaAttack()) {
                            changeState(49);
                            break;
                        }
                        if (isTemporary()) {
                            changeState(64);
                            break;
                        }
                        changeState(3);
                        break;
                    }
                    // Without a target, units other than area-attack ones start wandering on about
                    // 5 of every 100 frames.
                    if (!hasAreaAttack() && World.random(0, 100) < 5) {
                        if (hasAltAnimSet()) {
                            changeState(26);
                            break;
                        }
                        if (isTemporary()) {
                            changeState(64);
                            break;
                        }
                        changeState(4);
                    }
                    break;
                case 2:
                    // Stationary state: keeps the animation in slot 0 playing and leaves only when
                    // a target is detected; unlike idle it never starts wandering.
                    if (mainSprite.getAnim() != itemList[0]) {
                        setAnimation(itemList[0], -1);
                    }
                    if (detectsTarget()) {
                        if (hasAltAnimSet()) {
                            changeState(30);
                            break;
                        }
                        if (hasAreaAttack()) {
                            changeState(49);
                            break;
                        }
                        changeState(3);
                    }
                    break;
                case 3:
                case 30:
                    if (!isTemporary()) {
                        faceUnit(World.player);
                    }
                    // Slot 23 is an alert delay; while it is positive the unit waits here and the
                    // counter drops by one per frame.
                    if (itemList[23] > 0) {
                        itemList[23]--;
                        break;
                    }
                    if (hasAltAnimSet()) {
                        changeState(37);
                        break;
                    }
                    // Units that wind up, use waypoints or stun go through state 6 to play the
                    // wind-up before chasing; the rest chase at once.
                    if (!hasWindup() && !usesWaypoints() && !stunsPlayer()) {
                        if (hasAreaAttack()) {
                            changeState(49);
                            break;
                        }
                        // A temporary unit leaves the alert state only for a type-12 marker in
                        // slot 17; otherwise it stays here on later frames.
                        if (isTemporary()) {
                            Marker marker = findItemById(itemList[17]);
                            if (marker != null && marker.type == 12) {
                                activeEffect = marker;
                                if (activeEffect != null) {
                                    activeEffect.reserve();
                                }
                                changeState(39);
                            }
                            break;
                        }
                        changeState(5);
                        break;
                    }
                    changeState(6);
                    break;
                case 4:
                case 26:
                case 64:
                    if (detectsTarget()) {
                        if (hasAltAnimSet()) {
                            changeState(30);
                            break;
                        }
                        if (isTemporary()) {
                            changeState(65);
                            break;
                        }
                        changeState(3);
                        break;
                    }
                    // Wandering: when either velocity component is zero, pick a new diagonal of
                    // ±speed on each axis; zeroing both when blocked forces a fresh pick next
                    // frame.
                    if (velX == 0 || velY == 0) {
                        int speed = getSpeed();
                        velX = (World.randomBool() ? 1 : -1) * speed;
                        velY = speed * (World.randomBool() ? 1 : -1);
                    }
                    lookAt(posX + velX, posY + velY);
                    if (isBlocked()) {
                        velX = 0;
                        velY = 0;
                    }
                    // About 2 in 100 frames the unit stops wandering and returns to the idle state
                    // for its variant.
                    if (World.random(0, 100) < 2) {
                        if (hasAltAnimSet()) {
                            changeState(29);
                            break;
                        }
                        if (isTemporary()) {
                            changeState(48);
                            break;
                        }
                        changeState(1);
                    }
                    break;
                case 5:
                case 37:
                case 50:
                    {
                        // Path-following units that cannot see or reach the target switch to the
                        // marker-path states 44, 45 or 51.
                        if (followsPaths() && (!hasLineOfSight(posX, posY, target.posX, target.posY)
                                || !canReach(this, target, true))) {
                            if (hasAltAnimSet()) {
                                changeState(45);
                                break;
                            }
                            if (hasAreaAttack()) {
                                changeState(51);
                                break;
                            }
                            changeState(44);
                            break;
                        }
                        // Waypoint units with sight of the target: slots 34/35 hold a remembered
                        // point, and values of -1 (or 0) mean none is set.
                        if (usesWaypoints() && hasLineOfSight(posX, posY, target.posX, target.posY)) {
                            if (itemList[34] > 0 && itemList[35] > 0) {
                                lookAt(itemList[34], itemList[35]);
                                // Within 15 of the remembered point the waypoint is cleared and
                                // the attack starts.
                                if (World.distance(itemList[34], itemList[35], posX, posY) <= 15) {
                                    itemList[34] = -1;
                                    itemList[35] = -1;
                                    changeState(7);
                                    break;
                                }
                                moveToward(itemList[34], itemList[35], getSpeed(), 1536);
                                break;
                            }
                            faceUnit(target);
                            // 31 is the distance at which a chase turns into an attack, provided
                            // canReach agrees.
                            if (World.unitDistance(target, this) <= 31 && canReach(this, target, true)) {
                                itemList[34] = -1;
                                itemList[35] = -1;
                                changeState(7);
                                break;
                            }
                            // A target farther than 64 away, or one without a clear path, is
                            // chased directly; a nearer one with a clear path has its current
                            // position stored as the waypoint, which later frames walk to.
                            if (itemList[34] > 0 && itemList[35] > 0 || World.unitDistance(target, this) > 64
                                    || !hasClearPath(this, target)) {
                                moveToward(target.posX, target.posY, getSpeed(), 1536);
                                break;
                            }
                            itemList[34] = target.posX;
                            itemList[35] = target.posY;
                            break;
                        }
                        faceUnit(target);
                        // Plain chase: close enough and reachable starts the attack state for the
                        // variant, otherwise keep moving straight at the target.
                        if (World.unitDistance(target, this) <= 31 && canReach(this, target, true)) {
                            if (hasAltAnimSet()) {
                                changeState(27);
                                break;
                            }
                            if (hasAreaAttack()) {
                                changeState(52);
                                break;
                            }
                            changeState(7);
                            break;
                        }
                        moveToward(target.posX, target.posY, getSpeed(), getSpeed());
                        break;
                    }
                case 6:
                case 49:
                    // Wind-up finished: chase in the state for the variant.
                    if (mainSprite.isAnimDone()) {
                        animFrame = 64;
                        if (hasAltAnimSet()) {
                            changeState(37);
                            break;
                        }
                        if (hasAreaAttack()) {
                            changeState(50);
                            break;
                        }
                        changeState(5);
                    }
                    break;
                case 7:
                case 27:
                    // The hit is checked only when no attack is pending in attackInfo and the
                    // target is within 33, two more than the 31 used to enter this state.
                    updateAttack(2);
                    if (!World.hasPending(attackInfo) && World.unitDistance(this, target) <= 33
                            && canReach(this, target, true)) {
                        // Stunning units put an unstunned player into state 10 instead of dealing
                        // damage.
                        if (stunsPlayer() && !World.player.isStunned()) {
                            World.player.setState(10);
                        } else {
                            int damage = getDamage();
                            // Grab attempt: needs the player as target and able to be grabbed,
                            // player flag 8, a 50 percent roll, a unit that is not large, and no
                            // partner of kind 104 with slot 2 equal to 11.
                            if (canGrab() && target == World.player && World.player.canBeGrabbed()
                                    && World.player.hasFlag(8) && World.random(0, 100) < 50 && !isLarge()
                                    && (partner == null || partner.kind != 104 || partner.itemList[2] != 11)) {
                                dealDamage(target, damage, 8, 0, 0, 8);
                                faceUnit(World.player);
                                // The hold (state 21) starts only if the player still has slot 4
                                // above zero after the hit; either way the break skips the
                                // cooldown below.
                                if (World.player.itemList[4] > 0) {
                                    changeState(21);
                                    World.player.attachGrabber(this);
                                    World.player.setState(17);
                                    World.player.grabber = this;
                                }
                                break;
                            }
                            if (target.kind == 39) {
                                World.playSound(23);
                            }
                            dealDamage(target, damage, 8, 0, 0, 8);
                            // absorbDamage is called even when the target is not the player, but
                            // the returned amount is turned back on this unit only when the player
                            // was hit; if that kills the unit, the cooldown is skipped.
                            int reflected = World.player.absorbDamage(damage);
                            if (target == World.player && reflected > 0) {
                                takeDamage(reflected, 17, -1, -1);
                                if (itemList[2] <= 0) {
                                    break;
                                }
                            }
                        }
                        // Reload the cooldown from slot 22; state 8 waits until slot 21 counts
                        // down to zero.
                        itemList[21] = itemList[22];
                    }
                    // When the attack animation ends, alt-set units go back to idle at once and
                    // the rest cool down in state 8.
                    if (mainSprite.isAnimDone()) {
                        if (hasAltAnimSet()) {
                            changeState(29);
                            break;
                        }
                        changeState(8);
                    }
                    break;
                case 8:
                    if (itemList[21] <= 0) {
                        changeState(1);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 28:
                    // Stagger states wait for the animation and then resume the chase.
                    if (mainSprite.isAnimDone()) {
                        if (hasAltAnimSet()) {
                            changeState(37);
                            break;
                        }
                        changeState(5);
                    }
                    break;
                case 12:
                    // Waits for animation event 32 before moving to dying state 15.
                    if (hasAnimEvent(32)) {
                        changeState(15);
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 31:
                case 32:
                case 34:
                case 36:
                case 54:
                case 55:
                case 57:
                case 58:
                case 62:
                case 66:
                    // dying: maybe drop the carried item, then switch to the matching corpse state
                    if (itemList[15] >= 0 && World.random(0, 100) < itemList[19]
                            && (World.countKind(World.currentLevel) != 6 && World.countKind(World.currentLevel) != 3
                                    || !World.isEventActive())) {
                        // itemList[15] is set to -1 once the roll has been made, whether the drop
                        // or the fallback spawn runs, so the roll never happens again.
                        if (!tryDropItem(itemList[15], true)) {
                            // When the direct drop fails, the item is spawned in a free slot;
                            // findFreeSlot returning -1 means nothing is spawned.
                            int slot = findFreeSlot();
                            if (slot != -1) {
                                spawnItem(itemList[15], slot);
                            }
                        }
                        itemList[15] = -1;
                    } else {
                        itemList[15] = -1;
                    }
                    // Once the dying animation ends: report the kill, tell the commander for
                    // serials of 10000 or more, then move to the corpse state paired with this
                    // dying state. Example: 32 goes to 33 and 66 to 67; unlisted dying states such
                    // as 15, 31 or 54 go to 19.
                    if (mainSprite.isAnimDone()) {
                        World.onUnitKilled(this);
                        if (commander != null && angle >= 10000) {
                            commander.onMemberKilled(this);
                        }
                        timeLeft--;
                        int deadState;
                        switch (state) {
                            case 13:
                                deadState = 17;
                                break;
                            case 14:
                                deadState = 18;
                                break;
                            case 32:
                                deadState = 33;
                                break;
                            case 34:
                                deadState = 35;
                                break;
                            case 55:
                                deadState = 56;
                                break;
                            case 57:
                                deadState = 59;
                                break;
                            case 58:
                                deadState = 60;
                                break;
                            case 62:
                                deadState = 63;
                                break;
                            case 66:
                                deadState = 67;
                                break;
                            default:
                                deadState = 19;
                                break;
                        }
                        changeState(deadState);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                case 33:
                case 35:
                case 56:
                case 59:
                case 60:
                case 63:
                case 67:
                    // Corpse timer: the decrement comes before the test, so a value of 1, 0 or
                    // less removes the unit on its first corpse frame.
                    if (--itemList[25] <= 0) {
                        freeUnit(this);
                        if (isTemporary()) {
                            World.releaseUnit(this);
                        }
                        remove();
                    }
                    break;
                case 20:
                    // While attribute bit 536870912 is set the unit keeps moving and updating
                    // effects here; once it clears, the unit resumes nextState or, failing that,
                    // the idle state for its variant.
                    updateMovement();
                    updateEffects();
                    if (!hasAttribute(536870912)) {
                        if (nextState != 61 && nextState != 20) {
                            changeState(nextState);
                            break;
                        }
                        if (hasAltAnimSet()) {
                            changeState(29);
                            break;
                        }
                        if (hasAreaAttack()) {
                            changeState(48);
                            break;
                        }
                        changeState(1);
                    }
                    break;
                case 21:
                    // The hold ends as soon as the player leaves states 17 and 18.
                    if (World.player.state != 17 && World.player.state != 18) {
                        changeState(1);
                        break;
                    }
                    // Re-asserted every frame so the player stays linked to this unit for the
                    // whole hold; large units do not force the player into state 18.
                    World.player.grabber = this;
                    if (!isLarge() && World.player.state != 18) {
                        World.player.setState(18);
                    }
                    break;
                case 22:
                    // Waits until the unit is on the ground and animation event 256 fires.
                    if (isOnGround() && hasAnimEvent(256)) {
                        changeState(1);
                    }
                    break;
                case 23:
                    // Each frame of this state recruits other kind-1 units on the same team that
                    // are not linked to it, have a different serial, are plain variants and are
                    // not already in states 23, 24, 25, 40, 41 or 42; they are told to follow this
                    // unit.
                    for (int i = 0; i < World.activeCount; i++) {
                        Unit other = World.activeUnits[i];
                        if (other.kind == 1 && !isLinkedTo(other) && other.angle != angle && !other.hasAltAnimSet()
                                && other.state != 23 && other.state != 24 && other.state != 25 && other.state != 41
                                && other.state != 42 && other.state != 40 && sameTeam(other, 1)
                                && !other.hasAreaAttack() && !other.isTemporary()) {
                            other.followLeader(this);
                        }
                    }
                    // Animation event 256 ends recruiting; states 24 and 25 then play out their
                    // animations before returning to idle.
                    if (hasAnimEvent(256)) {
                        changeState(24);
                    }
                    break;
                case 24:
                    if (mainSprite.isAnimDone()) {
                        changeState(25);
                    }
                    break;
                case 25:
                    updateMovement();
                    if (mainSprite.isAnimDone()) {
                        changeState(1);
                    }
                    break;
                case 38:
                case 39:
                    {
                        // For temporary units the marker supplies the effect id and the speed,
                        // shifted left by 8 to match the fixed-point positions (posX >> 8 gives a
                        // tile).
                        int speed = getSpeed();
                        if (activeEffect != null) {
                            lookAt(activeEffect.x, activeEffect.y);
                            if (isTemporary()) {
                                itemList[6] = activeEffect.effectId;
                                speed = activeEffect.speed << 8;
                            }
                        }
                        // moveToGoal returning 1 means arrival: area-attack units go idle in 48,
                        // temporary units are removed, the rest go idle in 1.
                        if (moveToGoal(speed, GLLib.frameTime) == 1) {
                            if (hasAreaAttack()) {
                                changeState(48);
                            } else if (isTemporary()) {
                                World.releaseUnit(this);
                                remove();
                            } else {
                                changeState(1);
                            }
                            // The pending effect is played once on arrival, and slot 17 is cleared
                            // so the marker check near the top of update does not send the unit
                            // back here.
                            if (itemList[6] > 0) {
                                effect = new Effect();
                                effect.setEffectId(Effect.forId(itemList[6]));
                                effect.play();
                                itemList[6] = -1;
                                GLLib.trace("ENEMY_WEAK_ZOMBIEENEMY_WEAK_ZOMBIE");
                                World.playSound(56);
                                checkDeath();
                            }
                            itemList[17] = -1;
                        }
                        break;
                    }
                case 40:
                    if (mainSprite.isAnimDone()) {
                        changeState(41);
                    }
                    break;
                case 41:
                    // follow a curve between the start and end tiles, one step per frame
                    if (itemList[30] <= itemList[31]) {
                        GLLib.bezier(World.tileToX(itemList[26]), World.tileToY(itemList[27]),
                                World.tileToX(itemList[28]), World.tileToY(itemList[29]),
                                World.tileToX(itemList[28]), World.tileToY(itemList[29]),
                                itemList[30] * GLLib.fixedOne / itemList[31]);
                        drawX = GLLib.resultX;
                        drawY = GLLib.resultY;
                        updatePosition();
                        itemList[30]++;
                        break;
                    }
                    // After the last step, landing on tile type 1 adds attribute 512 and sets
                    // timeLeft to 20.
                    if (World.getTile(posX >> 8, posY >> 8) == 1) {
                        addAttribute(512);
                        timeLeft = 20;
                    }
                    changeState(42);
                    break;
                case 42:
                    updateMovement();
                    if (mainSprite.isAnimDone()) {
                        // A fall is fatal when slot 38 is non-zero and the drop in tile rows
                        // reaches it. Example: start row 4, end row 10 and slot 38 of 5 give 6 >=
                        // 5, so a 9999 hit is applied.
                        if (itemList[38] != 0 && itemList[29] - itemList[27] >= itemList[38]) {
                            applyHit(9999, 25, -1, false);
                            break;
                        }
                        changeState(25);
                    }
                    break;
                case 44:
                case 45:
                case 51:
                    // With a clear path and sight of the target the marker walk ends and focus is
                    // dropped before chasing again.
                    if (hasClearPath(this, target) && hasLineOfSight(posX, posY, target.posX, target.posY)) {
                        focus = null;
                        if (hasAltAnimSet()) {
                            changeState(37);
                            break;
                        }
                        if (hasAreaAttack()) {
                            changeState(50);
                            break;
                        }
                        changeState(5);
                        break;
                    }
                    if (focus != null) {
                        // Saved so the next focus inherits the travel direction; a focus is
                        // reached once it is within one step (getSpeed) of the unit.
                        int direction = focus.direction;
                        nodeReached: {
                            if (World.length(posX - focus.x, posY - focus.y) <= getSpeed()) {
                                pathLost: {
                                    // Direction 2 steps to prevNode; unless that node is type 6,
                                    // the scan goes on down the chain and takes any node this unit
                                    // can already see as focus, stopping once a node is visible to
                                    // the target.
                                    if (focus.direction == 2) {
                                        focus = findItemById(focus.prevNode);
                                        Marker node = focus;
                                        if (node != null && node.type != 6) {
                                            while (node != null) {
                                                node = findItemById(node.prevNode);
                                                if (node == null) {
                                                    // Running off the end of the chain drops focus, so
                                                    // pickPathNode runs on the next frame.
                                                    break pathLost;
                                                }
                                                if (target.hasLineOfSight(target.posX, target.posY, node.x, node.y)) {
                                                    break;
                                                }
                                                if (hasLineOfSight(posX, posY, node.x, node.y)) {
                                                    focus = node;
                                                }
                                            }
                                        }
                                        break nodeReached;
                                    }
                                    // Direction 1 does the same through nextNode.
                                    if (focus.direction == 1) {
                                        focus = findItemById(focus.nextNode);
                                        Marker node = focus;
                                        if (node != null && node.type != 6) {
                                            while (node != null) {
                                                node = findItemById(node.nextNode);
                                                if (node == null) {
                                                    break pathLost;
                                                }
                                                if (target.hasLineOfSight(target.posX, target.posY, node.x, node.y)) {
                                                    break;
                                                }
                                                if (hasLineOfSight(posX, posY, node.x, node.y)) {
                                                    focus = node;
                                                }
                                            }
                                        }
                                        break nodeReached;
                                    }
                                }
                                // Reached when the chain ran out or the focus had a direction
                                // other than 1 or 2, such as the -1 set during the search.
                                focus = null;
                            }
                        }
                        // A focus that has not been reached is walked to; a newly chosen one also
                        // gets the saved direction.
                        if (focus != null) {
                            focus.direction = direction;
                            lookAt(focus.x, focus.y);
                            moveToward(focus.x, focus.y, getSpeed(), getSpeed());
                        }
                        break;
                    }
                    // With no focus, pick one now; movement toward it starts on the next frame.
                    pickPathNode();
                    break;
                case 47:
                    // Area-attack spawn animation finishes, then idle in 48.
                    if (mainSprite.isAnimDone()) {
                        changeState(48);
                    }
                    break;
                case 52:
                    // Area-attack wind-up finishes, then the blast state 53.
                    if (mainSprite.isAnimDone()) {
                        changeState(53);
                    }
                    break;
                case 53:
                    // area attack: hits everything hostile within range on the first frame
                    if (getFrame() == 0 && !isTemporary()) {
                        boolean playerHit = false;
                        for (int i = 0; i < World.unitSlots; i++) {
                            Unit other = World.units[i];
                            if (other != null && other != this
                                    && (isHostileKind(other.kind) || other.kind == 0 || other.kind == 39
                                            || other.kind == 11)
                                    && World.unitDistance(this, other) <= 120 && hasClearPath(this, other)) {
                                // Units other than kind 0 take 30 percent of the damage. Example:
                                // 50 becomes 50 * 3 / 10 = 15, while a kind-0 unit takes the full
                                // 50.
                                int damage = getDamage();
                                if (other.kind != 0) {
                                    damage = damage * 3 / 10;
                                }
                                if (other == World.player) {
                                    playerHit = true;
                                    dealDamage(other, damage, 16, 0, 0, -1);
                                } else if (other.kind == 39) {
                                    // Kind-39 units are hit only while vulnerable.
                                    if (other.isVulnerable()) {
                                        dealDamage(other, damage, 2, 0, 0, 8);
                                    }
                                } else {
                                    dealDamageWithFlag(other, damage, 2, 0, 0, 8, false);
                                }
                                // The screen shakes once for each unit caught in range.
                                World.shakeScreen(4, 4, 16);
                            }
                        }
                        // The player is hit here only if the slot scan did not already hit it, so
                        // it takes damage at most once per blast.
                        if (!playerHit && World.unitDistance(this, World.player) <= 120
                                && hasClearPath(this, World.player)) {
                            dealDamage(World.player, getDamage(), 16, 0, 0, -1);
                        }
                    }
                    // The blast ends in dying state 54 once its animation finishes.
                    if (mainSprite.isAnimDone()) {
                        changeState(54);
                    }
                    break;
                case 61:
                    // State 61 only updates effects here.
                    updateEffects();
                    break;
                case 65:
                    // flee from the player, trying nearby directions if the direct one is blocked
                    if (velX == 0 && velY == 0) {
                        // Pick the direction pointing away from the player; if it is blocked, try
                        // offsets 1 to 3 on either side, with a random choice of which side to try
                        // first.
                        int direction = directionOf(posX - World.player.posX, posY - World.player.posY);
                        if (!tryDirection(direction)) {
                            for (int i = 1; i <= 3; i++) {
                                int sign;
                                if (World.randomBool()) {
                                    sign = 1;
                                } else {
                                    sign = -1;
                                }
                                if (tryDirection(direction - sign * i) || tryDirection(sign * i + direction)) {
                                    break;
                                }
                            }
                        }
                        // Slot 37 is reloaded from slot 7 each time a new flee direction is
                        // chosen.
                        itemList[37] = itemList[7];
                    }
                    lookAt(posX + velX, posY + velY);
                    // A blocked next step zeroes the velocity, so a new direction is chosen on the
                    // next frame.
                    if (!canMoveTo(posX + velX, posY + velY)) {
                        velX = 0;
                        velY = 0;
                        break;
                    }
                    applyVelocity();
                    break;
                case 68:
                    // Falls straight down 1024 per frame until posY passes slot 29, then runs the
                    // same landing checks as states 41 and 42 and resumes idle in 29.
                    velY = 1024;
                    posY += velY;
                    if (posY > itemList[29]) {
                        if (World.getTile(posX >> 8, posY >> 8) == 1) {
                            addAttribute(512);
                            timeLeft = 20;
                        }
                        if (itemList[38] != 0 && itemList[29] - itemList[27] >= itemList[38]) {
                            applyHit(9999, 25, -1, false);
                            break;
                        }
                        changeState(29);
                    }
                    break;
                default:
                    break;
            }
            // remember the closest enemy that the player could act on
            if (!isDead() && hasClearPath(this, World.player) && hasAltAnimSet() && !World.player.isBusy()
                    && World.player.canTarget(this) && World.unitDistance(this, World.player) <= 54) {
                // Replace the stored enemy only when this one is nearer; with no stored enemy, or
                // when it is this unit, the comparison is against Integer.MAX_VALUE, so any unit
                // within 54 takes the slot.
                if (World.unitDistance(this, World.player)
                        < (World.player.nearbyEnemy != null && World.player.nearbyEnemy != this
                                ? World.unitDistance(World.player.nearbyEnemy, World.player)
                                : Integer.MAX_VALUE)) {
                    World.player.nearbyEnemy = this;
                }
            } else if (World.player.nearbyEnemy == this) {
                World.player.nearbyEnemy = null;
            }
            // Hint 116 shows on every frame while this unit is the stored enemy, except when the
            // player is in state 49.
            if (World.player.nearbyEnemy == this && World.player.state != 49) {
                showHint(116);
            }
            postUpdate();
        }
    }
}
