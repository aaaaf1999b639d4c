/*
 * Models one combat unit: its position, state, box arrays and a general-purpose params array whose
 * slots mean different things in different methods (params[1] is health in updateHealth, params[2]
 * in applyDamage, params[16] is an angle in paintTrail and a part bitmask in applyDamage).
 * Incoming hits flow through applyAreaEffect to each affected unit, then through updateHealth or
 * applyDamage, which pick the next state or behavior, spawn debris or loot and report kills to
 * World. changeState records the old state and starts the matching motion. Static fields are
 * shared by every unit, so the loot cap and the index buffer are global across all units.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
    /**
     * Only ever reset to 0 here, by resetGlobalCounter.
     */
    private static int globalCounter;
    /**
     * Indexed by World.activeUnit.params[0] in updateHealth; while it is null the lookup yields
     * -1, which counts as a non-zero entry.
     */
    private static int[] reactionTable;
    /**
     * Cleared both by clearActiveIndices and on its own by resetNearbyCount.
     */
    private static int nearbyCount = 0;
    /**
     * Fixed buffer of 500 slots, shared by all units and zeroed in place by clearActiveIndices.
     */
    private static short[] activeIndices = new short[500];
    /**
     * Shared loot counter; applyDamage spawns loot only while it is below 2 and increments it on
     * each drop.
     */
    static int dropCount;
    int state;
    /**
     * changeState stores the state being left here, so after a transition this holds the previous
     * state, not an upcoming one.
     */
    int nextState;
    int kind;
    int posX;
    int posY;
    int drawX;
    int drawY;
    /**
     * Slot meanings depend on kind and method, so check every reader before reusing an index.
     */
    int[] params;
    /**
     * Read right after setHitboxMode(1); applyAreaEffect uses it as the target box for most unit
     * kinds.
     */
    int[] hitBox;
    /**
     * Read right after setHitboxMode(0); it serves both as this unit's area-of-effect box and as
     * the target box for kinds 11 and 39.
     */
    int[] allyIds;
    private int animState;
    /**
     * First key in hasHigherPriority; spawned pieces take timer + 1 and jump shadows take
     * target.timer - 1 so they sort just above or below their source.
     */
    int timer;
    Sprite altSprite;
    Effect effect;
    Marker focus;
    Unit target;

    /**
     * Refreshes this unit's mode-0 box and, if it is not empty, hits the player first and then
     * every qualifying unit whose box overlaps it. mask bit 1 admits kind 0 and the player, bit 2
     * admits kind 11, and bit 4 admits the special kinds and kind 12, where kind 12 is hit only if
     * canMove() holds. Types 2, 3 and 12 skip the hostility test.
     */
    private void applyAreaEffect(int value, int type, int mask, boolean markHit) {
        setHitboxMode(0);
        if (!World.isEmptyBox(allyIds)) {
            if (hasFlag(mask, 1) && (isHostile(World.player, this) || type == 2 || type == 3)
                    && World.boxesOverlap(allyIds, World.player.hitBox)) {
                // The player-minus-self offset passed here gives the direction of the hit.
                startMove(World.player, value, type, World.player.posX - posX, World.player.posY - posY, -1);
            }
            int limit = World.unitCount;
            Unit[] targets = World.units;
            // Type 12 scans the larger allUnits list, and the check at the overlap test below lets
            // it skip the box test, so every qualifying unit anywhere is affected.
            if (type == 12) {
                limit = World.allUnitCount;
                targets = World.allUnits;
            }
            int damage = value;
            for (int i = 0; i < limit; i++) {
                Unit other = targets[i];
                // Kind 39 qualifies only when it is active, flag 64 is clear, its state is 0,
                // hasFlagX80 holds and bit 0x800 of params[4] is set.
                if ((isHostile(other, this) || type == 12 || type == 2 || type == 3)
                        && !isInactive(other)
                        && (other.kind == 0 || other.kind == 19 || other.kind == 1 || other.kind == 22
                                || other.kind == 41 || other.kind == 11 || other.kind == 12
                                || other.kind == 39 && other.isActiveUnit() && !other.isFlagSet(64)
                                        && other.state == 0 && other.hasFlagX80() && (other.params[4] & 0x800) != 0)
                        && (hasFlag(mask, 1) || other.kind != 0)
                        && (hasFlag(mask, 2) || other.kind != 11)
                        && (hasFlag(mask, 4) || !isSpecialKind(other.kind) && other.kind != 12)
                        && (!hasFlag(mask, 4) || other.kind != 12 || canMove())) {
                    // Special kinds take a tenth of type-1 damage, e.g. value 50 becomes 5 through
                    // integer division.
                    if (isSpecialKind(other.kind) && type == 1) {
                        damage = value / 10;
                    }
                    int[] boxCache;
                    // Kinds 11 and 39 are tested with their mode-0 box, all other kinds with their
                    // mode-1 hitBox.
                    if (other.kind != 11 && other.kind != 39) {
                        other.setHitboxMode(1);
                        boxCache = other.hitBox;
                    } else {
                        other.setHitboxMode(0);
                        boxCache = other.allyIds;
                    }
                    if (type == 12 || World.boxesOverlap(allyIds, boxCache)) {
                        applyEffectFlag(other, damage, type, other.posX - posX, other.posY - posY, -1, markHit);
                    }
                }
            }
        }
    }

    /**
     * Health in params[1] is reduced only if the gate passes. Type 12 is ignored during local
     * gameplay. Type 23 lands outside local mode or in states 21 and 22, and every other type
     * needs canAttackTarget().
     */
    private void updateHealth(int damage, int type, boolean markHit) {
        if ((type != 12 || !isLocalGameplay())
                && (type == 23 ? !isLocalMode() || state == 22 || state == 21 : canAttackTarget())) {
            // For ordinary hit types the reaction table decides: an entry of 0 forces state 7
            // (unless already in 3 or 7), any other entry makes states 5 and 6 ignore the hit
            // completely.
            if (type != 17 && type != 19 && type != 18 && type != 1 && type != 2 && type != 3 && type != 4
                    && type != 24 && type != 12) {
                int[] table = reactionTable;
                if ((table != null ? table[World.activeUnit.params[0]] : -1) == 0) {
                    if (canAttackTarget() && state != 3 && state != 7) {
                        changeState(7);
                        if (state == 5 || state == 6) {
                            params[15] = 192;
                        }
                    }
                } else if (state == 5 || state == 6) {
                    return;
                }
            } else if (type == 12) {
                checkAutoAction();
                damage = Hero.getSpecialDamage();
                if (damage <= 0) {
                    return;
                }
            }
            // Example: params[1] = 40 and damage 15 leave 25, so the unit survives; damage 40
            // leaves 0 and takes the kill branch.
            int totalDamage = params[1] - damage;
            setHealth(totalDamage);
            if (totalDamage > 0) {
                if (type == 23) {
                    if (isLocalMode()) {
                        changeState(22);
                        params[34] = 3;
                    }
                } else if (type == 20 && state != 0 && state != 3 && state != 4 && state != 5 && state != 6
                        && state != 7 && state != 10 && state != 11 && state != 12 && state != 13 && state != 14
                        && state != 16 && state != 17 && state != 15 && state != 19 && state != 20 && state != 18
                        && state != 21 && state != 22) {
                    changeState(15);
                }
                // The frame-counter test limits this hit sound to one frame in every 16.
                if (isPeriodic(3) && (type == 23 || type == 4) && GLLib.frameCounter % 16 == 0) {
                    World.playSound(16);
                }
            } else {
                // The kill is reported before the state changes, so World sees the unit in its
                // pre-death state.
                World.onUnitKilled(this, markHit);
                // A unit dying in state 13 first makes the player release params[5], puts the
                // player in state 131 and nudges the hero.
                if (state == 13) {
                    World.player.release(params[5]);
                    World.player.setState(131);
                    nudgeHero();
                } else if (state == 3) {
                    animState = params[6];
                }
                // State 16 also zeroes health and runs saveTarget, so animState set just above may
                // be overwritten by saveTarget's per-kind copy.
                changeState(16);
                if (isPeriodic(3)) {
                    World.playSound(28);
                }
            }
            // The animation choice runs on both the survive and kill paths: type 1 uses 3, type 23
            // uses 2 and the rest use 0.
            if (type == 1) {
                setAnimState(3);
            } else if (type == 23) {
                setAnimState(2);
            } else {
                setAnimState(0);
            }
        }
    }

    /**
     * Draws nothing without altSprite or in states 3, 4 and 5. State 28 draws a line from the
     * screen position along angle params[16], params[20] long; other states paint params[20]
     * copies of a frame stepping backwards from (x, y).
     */
    private void paintTrail(a.a.b.y graphics, int x, int y, int state) {
        if (altSprite != null) {
            Action action = altSprite.getAction();
            if (state != 3 && state != 4 && state != 5) {
                if (state == 28) {
                    migrateScreenPos();
                    int length = params[20];
                    int px = drawX + GLLib.trigToInt(GLLib.cos(params[16]) * length);
                    int py = drawY + GLLib.trigToInt(length * GLLib.sin(params[16]));
                    World.drawLine(graphics, World.random(2, 3), drawX, drawY, px, py, 16777215, 75, 40);
                } else {
                    // Each segment steps -3 times the cosine and sine of params[16], i.e. opposite
                    // the facing angle.
                    int n = GLLib.cos(params[16]) * -3;
                    int n2 = GLLib.sin(params[16]) * -3;
                    int id;
                    // In state 0 the frame follows the player's weaponType: 4 to 7 map to frames 0
                    // to 3, and any other weapon uses 2. State 7 uses params[30], and all other
                    // states use 2.
                    if (state == 0) {
                        if (World.player.weaponType == 4) {
                            id = 0;
                        } else if (World.player.weaponType == 5) {
                            id = 1;
                        } else if (World.player.weaponType == 6) {
                            id = 2;
                        } else if (World.player.weaponType == 7) {
                            id = 3;
                        } else {
                            id = 2;
                        }
                    } else if (state == 7) {
                        id = params[30];
                    } else {
                        id = 2;
                    }
                    // Angles strictly between 160 and 224 shrink the trail by 2 per call, but
                    // never below 2.
                    if (params[16] > 160 && params[16] < 224) {
                        params[20] -= 2;
                    }
                    if (params[20] < 2) {
                        params[20] = 2;
                    }
                    // Older trail segments fade out
                    for (int i = 0; i < params[20]; i++) {
                        // With params[20] = 4 the alpha runs 128, 96, 64, 32 as i goes 0 to 3; the
                        // floor of 2 keeps the division away from zero.
                        action.setAlpha(0, (params[20] - i) * 128 / params[20]);
                        x += n;
                        y += n2;
                        action.paintFrame(graphics, id, 0, World.toScreenX(x), World.toScreenY(y), 0);
                    }
                    // Restores full opacity so later frames drawn through the same action are not
                    // left faded.
                    action.setAlpha(0, 255);
                }
            }
        }
    }

    /**
     * A null unit is ignored; otherwise this moves to that unit's position.
     */
    private void centerOn(Unit unit) {
        if (unit != null) {
            moveToPosition(unit.posX, unit.posY);
        }
    }

    /**
     * Returns false when markerId is negative or no unit exists for it. Otherwise it refreshes
     * that unit and returns true except for kind 17. With syncPosition it also copies position and
     * timer and mirrors flag 512 onto the linked unit, setting or clearing it.
     */
    private boolean linkObject(int markerId, boolean syncPosition) {
        if (markerId >= 0) {
            Unit marker = World.getUnit(markerId);
            if (marker != null) {
                boolean horizontalAlign = true;
                if (marker.kind == 17) {
                    horizontalAlign = false;
                }
                marker.refreshState();
                if (syncPosition) {
                    marker.posX = posX;
                    marker.posY = posY;
                    marker.timer = timer;
                    if (isFlagSet(512)) {
                        marker.setFlag(512);
                        return horizontalAlign;
                    }
                    marker.clearFlag(512);
                }
                return horizontalAlign;
            }
        }
        return false;
    }

    /**
     * Orders units by timer, then World depth, then posX; e.g. equal timers and depths with a.posX
     * 10 and b.posX 5 give true. Fully equal units give false both ways.
     */
    private static boolean hasHigherPriority(Unit a, Unit b) {
        return a.timer > b.timer || (a.timer == b.timer && World.getDepth(a) > World.getDepth(b)) || (a.timer == b.timer && World.getDepth(a) == World.getDepth(b) && a.posX > b.posX);
    }

    private void changeState(int newState) {
        // The old state is saved before the switch, so every case can still learn where the unit
        // came from via nextState.
        nextState = state;
        state = newState;
        switch (newState) {
            case 1:
                clearMoveState();
                moveTowardXAbs(0, -1);
                break;
            case 2:
                moveTowardXAbs(10, -1);
                break;
            case 3:
                // Entering state 3 sets flag 536870912, which checkAutoAction requires to be clear
                // and saveTarget clears again, so the transition cannot retrigger until then.
                params[20] = Hero.getSpecialDuration();
                setFlag(536870912);
                animState = 1;
                clearMoveState();
                break;
            case 4:
                moveTowardXAbs(25, 1);
                break;
            case 5:
                fillTrail();
                // focus must be non-null when entering state 5.
                setVelocityTowards(focus.x, focus.y);
                moveTowardXAbs(102, -1);
                break;
            case 6:
                params[30] = 1;
                moveTowardXAbs(102, 1);
                break;
            case 7:
                clearMoveState();
                moveTowardXAbs(147, 1);
                break;
            case 8:
                moveTowardXAbs(142, 1);
                break;
            case 9:
                moveTowardXAbs(0, -1);
                break;
            case 10:
                moveTowardXAbs(97, 1);
                break;
            case 11:
                fillTrail();
                moveTowardXAbs(102, 1);
                break;
            case 12:
                moveTowardXAbs(107, 1);
                break;
            case 13:
                moveTowardXAbs(112, -1);
                break;
            case 14:
                moveTowardXAbs(117, 1);
                break;
            case 15:
                clearMoveState();
                moveTowardXAbs(30, 1);
                break;
            case 16:
                // Health is zeroed before saveTarget copies the per-kind slot into animState.
                setHealth(0);
                clearMoveState();
                saveTarget();
                moveTowardXAbs(152, 1);
                break;
            case 17:
                params[13] = 160;
                break;
            case 18:
                {
                    // Jump in an arc from the current position onto the target
                    clearMoveState();
                    moveTowardXAbs(127, 1);
                    // params[21..22] hold the start, params[25..26] the landing point, and
                    // params[23..24] an apex at the x midpoint, 92160 below the smaller of the two
                    // y values. target must be non-null here.
                    params[21] = posX;
                    params[22] = posY;
                    params[25] = target.posX;
                    params[26] = target.posY;
                    params[23] = (params[21] + params[25]) / 2;
                    params[24] = (params[22] < params[26] ? params[22] : params[26]) - 92160;
                    params[27] = 0;
                    params[28] = computeDistance();
                    setMarker(target.posX, target.posY);
                    // The shadow gets a timer one below the target so hasHigherPriority sorts it
                    // under the target.
                    Unit shadow = World.spawn(target.posX, target.posY, 12, 202);
                    if (shadow != null) {
                        shadow.timer = target.timer - 1;
                    }
                    break;
                }
            case 19:
                moveTowardXAbs(132, 1);
                break;
            case 20:
                World.playSound(27);
                World.spawnEffect(10, 10, 16);
                moveTowardXAbs(137, 1);
                break;
            case 21:
                moveTowardXAbs(10, -1);
                break;
            case 22:
                moveTowardXAbs(45, -1);
                break;
            // Unlisted states only record the transition and start no motion.
            default:
                break;
        }
    }

    /**
     * Index 2 and any index outside 0 to 9 return 0.
     */
    private static int lookupRange(int index) {
        int value = 0;
        switch (index) {
            case 0:
                value = 4;
                break;
            case 1:
                value = 24;
                break;
            case 3:
                value = 16;
                break;
            case 4:
                value = 32;
                break;
            case 5:
                value = 51;
                break;
            case 6:
                value = 59;
                break;
            case 7:
                value = 63;
                break;
            case 8:
                value = 71;
                break;
            case 9:
                value = 67;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Any index outside 0 to 9 returns 0.
     */
    private static int lookupCost(int index) {
        int value = 0;
        switch (index) {
            case 0:
                value = 10;
                break;
            case 1:
                value = 35;
                break;
            case 2:
                value = 15;
                break;
            case 3:
                value = 20;
                break;
            case 4:
                value = 15;
                break;
            case 5:
                value = 15;
                break;
            case 6:
                value = 50;
                break;
            case 7:
                value = 50;
                break;
            case 8:
                value = 2;
                break;
            case 9:
                value = 2;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Cases 0, 1, 4 and 5 each pass if the player holds any one of four item ids; indices without
     * a case always pass.
     */
    private static boolean checkCondition(int index) {
        boolean result;
        switch (index) {
            case 0:
                result = World.player.findItem(0) != -1 || World.player.findItem(1) != -1
                        || World.player.findItem(2) != -1 || World.player.findItem(3) != -1;
                break;
            case 1:
                result = World.player.findItem(4) != -1 || World.player.findItem(5) != -1
                        || World.player.findItem(6) != -1 || World.player.findItem(7) != -1;
                break;
            case 2:
                result = !World.isInCutscene() && !World.isInTutorial();
                break;
            case 3:
                result = World.player.canUseSkill();
                break;
            case 4:
                result = World.player.findItem(8) != -1 || World.player.findItem(9) != -1
                        || World.player.findItem(10) != -1 || World.player.findItem(11) != -1;
                break;
            case 5:
                result = World.player.findItem(16) != -1 || World.player.findItem(17) != -1
                        || World.player.findItem(18) != -1 || World.player.findItem(19) != -1;
                break;
            case 6:
                result = World.player.canUseCombo();
                break;
            case 7:
                result = World.player.canUseUltimate();
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Null yields 0, kind 0 yields 300, and any other kind yields 30; in level type 6 that last
     * case also notifies World of an enemy hit, so the call has a side effect.
     */
    private static int impactDuration(Unit unit) {
        int duration;
        if (unit == null) {
            duration = 0;
        } else if (unit.kind == 0) {
            duration = 300;
        } else {
            if (World.getLevelType(World.currentLevel) == 6) {
                World.onEnemyHit();
            }
            duration = 30;
        }
        return duration;
    }

    /**
     * Midpoint of boxes[1] and boxes[3] by arithmetic shift, e.g. 10 and 30 give 20; odd negative
     * sums round down.
     */
    static int centerY(int[] boxes) {
        return (boxes[1] + boxes[3]) >> 1;
    }

    /**
     * Example: 65432 ms gives 65 s, so minutes "01", seconds "05" and hundredths 6543 % 100 = 43,
     * producing "01 : 05 . 43". Minutes of 100 or more print in full, and zero or negative fields
     * print as "00".
     */
    public static String formatTime(int millis, boolean secondsOnly) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        String s = minutes <= 0 ? "00"
                : minutes < 10 ? new StringBuffer().append("0").append(Integer.toString(minutes)).toString()
                : Integer.toString(minutes);
        String s1 = new StringBuffer().append(s).append(" : ").toString();
        int secs = seconds % 60;
        String s2;
        if (secs <= 0) {
            s2 = new StringBuffer().append(s1).append("00").toString();
        } else if (secs < 10) {
            s2 = new StringBuffer().append(s1).append("0").append(Integer.toString(secs)).toString();
        } else {
            s2 = new StringBuffer().append(s1).append(Integer.toString(secs)).toString();
        }
        if (!secondsOnly) {
            String s3 = new StringBuffer().append(s2).append(" . ").toString();
            int hundredths = millis / 10 % 100;
            if (hundredths <= 0) {
                s2 = new StringBuffer().append(s3).append("00").toString();
            } else if (hundredths < 10) {
                s2 = new StringBuffer().append(s3).append("0").append(Integer.toString(hundredths)).toString();
            } else {
                s2 = new StringBuffer().append(s3).append(Integer.toString(hundredths)).toString();
            }
        }
        return s2;
    }

    /**
     * Damages the whole body (part -1) or one part, clears broken-part bits in params[16], and
     * then picks a hurt or death behavior. It may launch a broken-part piece and may drop loot,
     * all only while canTakeDamage() holds.
     */
    private void applyDamage(int damage, int type, int part, boolean markHit) {
        if (canTakeDamage()) {
            if (World.getLevelType(World.currentLevel) == 14 && hasTemporaryEffect()) {
                effect = null;
            }
            // As in updateHealth, type 12 substitutes the special damage after checkAutoAction has
            // already run.
            if (type == 12) {
                checkAutoAction();
                damage = Hero.getSpecialDamage();
                if (damage <= 0) {
                    return;
                }
            }
            // Mounted or transformed units cannot lose parts, so any non-zero part becomes a
            // whole-body hit.
            if ((isMounted() || isTransformed()) && part != 0) {
                part = -1;
            }
            boolean partBroken;
            if (part == -1) {
                if (isMounted()) {
                    // Mounted units score damage / 5 with a minimum of 1, e.g. damage 3 still
                    // scores 1.
                    int score = damage / 5;
                    World.addScore(score <= 0 ? 1 : score);
                }
                params[2] = params[2] - damage;
                partBroken = false;
            } else {
                int partFlag;
                if (part != 4 && part != 5) {
                    if (part == 0) {
                        // Part 0 takes double damage. When mounted it scores (4 * damage) / 5, so
                        // damage 10 scores 16, or 32 with the player's score boost.
                        int doubled = damage << 1;
                        if (isMounted()) {
                            int score = (doubled << 1) / 5;
                            if (score <= 0) {
                                score = 1;
                            }
                            World.addScore(World.player.hasScoreBoost() ? score << 1 : score);
                            partFlag = 0;
                        } else if (params[2] <= 0) {
                            partFlag = 1;
                            part = 0;
                            World.onFinalBlow();
                        } else {
                            partFlag = 0;
                        }
                        params[2] = params[2] - doubled;
                    } else if (part == 3 || part == 1 || part == 2) {
                        params[2] = params[2] - damage;
                        // Parts 1 to 3 break on 25% of hits, split evenly between flag 2 (part 1)
                        // and flag 4 (part 2).
                        if (World.random(0, 100) < 25) {
                            if (World.random(0, 100) < 50) {
                                partFlag = 2;
                                part = 1;
                            } else {
                                partFlag = 4;
                                part = 2;
                            }
                        } else {
                            partFlag = 0;
                        }
                    } else {
                        partFlag = 0;
                    }
                } else {
                    // Parts 4 and 5 wear down a separate pool in params[3] as well as params[2];
                    // emptying it clears bits 48, resets the combo and switches to behavior 28.
                    params[3] = params[3] - damage;
                    params[2] = params[2] - damage;
                    if (params[3] <= 0) {
                        partFlag = 48;
                        part = 4;
                        saveTarget();
                        World.setComboLevel(0);
                        setBehavior(28);
                    } else {
                        partFlag = 0;
                    }
                }
                // The bits are cleared and the piece launched only if isPartIntact confirms the
                // part was still present.
                if (partFlag != 0 && isPartIntact(part, params[16])) {
                    params[16] = ~partFlag & params[16];
                    partBroken = true;
                } else {
                    partBroken = false;
                }
                // This runs after partBroken is fixed, so it changes only the death choice below
                // and the piece's effect id.
                if (type == 20 && params[2] <= 0 && World.random(0, 100) < 50) {
                    part = 0;
                }
            }
            // Mounted units attach the item in params[15] to a free slot if there is one; others
            // just reset params[17] to -1.
            if (isMounted()) {
                if (params[15] >= 0) {
                    int slot = findAttachSlot();
                    if (slot != -1) {
                        attachItem(params[15], slot);
                    }
                }
            } else {
                params[17] = -1;
            }
            boolean dropLoot;
            if (params[2] > 0) {
                params[14] = 32;
                // Hit types 17, 1, 22, 23 and 4 interrupt the unit only 5% of the time, and all
                // other types always can.
                boolean react = type == 17 || type == 1 || type == 22 || type == 23 || type == 4
                        ? World.random(0, 100) < 5 : true;
                if (state != 6 && state != 49 && state != 9 && state != 28 && state != 10 && state != 11
                        && state != 41 && state != 42 && state != 40 && state != 68 && !isBusy() && !isTransformed()
                        && !isMounted() && !isFlagSet(536870912) && react) {
                    if (isAirborne()) {
                        setBehavior(28);
                    } else if (part == 0) {
                        setBehavior(10);
                    } else if (type == 19) {
                        setBehavior(11);
                    } else {
                        setBehavior(9);
                    }
                    if (isPeriodic(3) && (type == 23 || type == 4) && GLLib.frameCounter % 16 == 0) {
                        World.playSound(16);
                    }
                }
                // This second sound check has no state or isPeriodic test, so both it and the one
                // above can fire on the same frame.
                if ((type == 23 || type == 4) && GLLib.frameCounter % 16 == 0) {
                    World.playSound(16);
                }
                dropLoot = false;
            } else {
                // The death behavior depends on whether the unit is airborne, the hit type and the
                // part. Only types 2 and 3 on the ground, or any death while transformed or
                // mounted, allow loot.
                World.onUnitKilled(this, markHit);
                if (isAirborne()) {
                    // Airborne units killed by type 18, or by a head hit on a 50% roll, take
                    // behavior 36 and launch no broken piece.
                    if (type != 18 && (part != 0 || World.random(0, 100) >= 50)) {
                        if (type == 1) {
                            setBehavior(34);
                        } else if (type == 25) {
                            setBehavior(32);
                        } else {
                            setBehavior(31);
                        }
                        dropLoot = false;
                    } else {
                        setBehavior(36);
                        partBroken = false;
                        dropLoot = false;
                    }
                } else if (!isTransformed() && !isMounted()) {
                    if (type == 1) {
                        if (World.random(0, 100) < 50) {
                            setBehavior(13);
                        } else {
                            setBehavior(14);
                        }
                        dropLoot = false;
                    } else if (type != 2 && type != 3) {
                        if (type == 19) {
                            if (World.random(0, 100) < 50) {
                                setBehavior(57);
                            } else {
                                setBehavior(58);
                            }
                            dropLoot = false;
                        } else if (type != 4 && (type != 20 || World.random(0, 100) >= 50)) {
                            if (type == 25) {
                                setBehavior(66);
                                dropLoot = false;
                            } else if (state == 5 && World.random(0, 100) < 50) {
                                setBehavior(12);
                                dropLoot = false;
                            } else if (part == 0 && type != 20 && World.random(0, 100) < 50) {
                                setBehavior(16);
                                partBroken = false;
                                dropLoot = false;
                            } else {
                                setBehavior(15);
                                dropLoot = false;
                            }
                        } else {
                            setBehavior(62);
                            dropLoot = false;
                        }
                    } else {
                        setBehavior(55);
                        dropLoot = true;
                    }
                } else {
                    setBehavior(53);
                    dropLoot = true;
                }
                if (isPeriodic(3)) {
                    World.playSound(30);
                }
            }
            // The broken part flies off along an arc
            if (partBroken && part != -1) {
                // Part 0 launches effect 81, part 1 effect 83, part 2 effect 82, and parts 4 and 5
                // effect 84.
                int effectId = -1;
                switch (part) {
                    case 0:
                        effectId = 81;
                        break;
                    case 1:
                        effectId = 83;
                        break;
                    case 2:
                        effectId = 82;
                        break;
                    case 4:
                    case 5:
                        effectId = 84;
                        break;
                    default:
                        break;
                }
                int startX = posX;
                int startY = posY;
                // When part boxes exist the piece starts at the part's scaled offset rather than
                // at the unit's origin.
                if (getPartBoxes(true) != null) {
                    int[] offset = getPartOffset(part);
                    startX += GLLib.scaleDown(offset[0]);
                    startY = GLLib.scaleDown(offset[1]) + startY;
                }
                Unit piece = World.spawn(startX, startY, 1, effectId);
                if (piece != null) {
                    piece.initSprite(effectId, -1);
                    piece.timer = timer + 1;
                    piece.setFlag(6144);
                    int endX = posX + World.randomExcluding(-2, 2, 0) * 9216;
                    int endY = posY + World.randomExcluding(-1, 1, 0) * 9216;
                    // Shift binds looser than plus, so this is (startX + endX) halved; the apex in
                    // params[7] sits 23000 below the smaller y.
                    int midX = startX + endX >> 1;
                    int topY = startY <= endY ? startY : endY;
                    piece.params[2] = 0;
                    piece.params[4] = startX;
                    piece.params[5] = startY;
                    piece.params[6] = midX;
                    piece.params[7] = topY - 23000;
                    piece.params[8] = endX;
                    piece.params[9] = endY;
                }
            }
            // At most two loot drops happen in total across all units because dropCount is static.
            if (dropLoot && World.random(0, 100) < 100) {
                int lootType = World.randomExcluding(0, 5, 3);
                if (lootType != -1 && dropCount < 2) {
                    dropCount++;
                    int lootId;
                    switch (lootType) {
                        case 0:
                            lootId = 342;
                            break;
                        case 1:
                            lootId = 344;
                            break;
                        case 2:
                            lootId = 343;
                            break;
                        case 4:
                        case 5:
                            lootId = 345;
                            break;
                        default:
                            lootId = -1;
                            break;
                    }
                    Unit loot = World.spawn(posX, posY, 1, lootId);
                    if (loot != null) {
                        loot.initSprite(lootId, -1);
                        loot.timer = 100;
                        loot.params[3] = 100;
                        loot.setFlag(2052);
                        loot.params[2] = 0;
                        loot.params[4] = posX;
                        loot.params[5] = posY;
                        // The loot's destination comes from World.toFixedX and World.toFixedY
                        // applied to random values in 200..600 and 120..360.
                        loot.params[8] = World.toFixedX(World.random(200, 600));
                        loot.params[9] = World.toFixedY(World.random(120, 360));
                    }
                }
            }
            if (type == 1) {
                setAnimState(3);
            } else if (type == 23) {
                setAnimState(2);
            } else {
                setAnimState(0);
            }
        }
    }

    /**
     * Returns true for any frame on which an effect existed, including the frame where it finishes
     * and is cleared.
     */
    private boolean updateEffect() {
        boolean active;
        if (effect != null) {
            effect.update(GLLib.frameDelta);
            if (effect.isFinished()) {
                effect = null;
            }
            active = true;
        } else {
            active = false;
        }
        return active;
    }

    /**
     * Only kinds 1, 22 and 41 react, and only while flag 536870912 is clear; kind 41 also needs
     * canAttackTarget() and a state other than 3, 12, 13 or 14.
     */
    private void checkAutoAction() {
        boolean triggered;
        switch (kind) {
            case 1:
                triggered = !isFlagSet(536870912) && canTakeDamage();
                break;
            case 22:
                triggered = !isFlagSet(536870912) && isVulnerable();
                break;
            case 41:
                triggered = !isFlagSet(536870912) && canAttackTarget() && state != 12 && state != 13
                        && state != 14 && state != 3;
                break;
            default:
                triggered = false;
                break;
        }
        if (triggered) {
            switch (kind) {
                case 1:
                    setBehavior(20);
                    break;
                case 22:
                    switchBehavior(10);
                    break;
                case 41:
                    changeState(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the per-kind saved slot into animState and clears the flag set on entering state 3,
     * which re-enables checkAutoAction.
     */
    private void saveTarget() {
        switch (kind) {
            case 1:
                animState = params[1];
                break;
            case 22:
                animState = params[21];
                break;
            case 41:
                animState = params[6];
                break;
            default:
                break;
        }
        clearFlag(536870912);
    }

    static void resetGlobalCounter() {
        globalCounter = 0;
    }

    static void clearActiveIndices() {
        // Zeroes the shared buffer and resets the count together, so the two stay consistent.
        for (int i = 0; i < activeIndices.length; i++) {
            activeIndices[i] = 0;
        }
        nearbyCount = 0;
    }

    static void resetNearbyCount() {
        nearbyCount = 0;
    }
}
