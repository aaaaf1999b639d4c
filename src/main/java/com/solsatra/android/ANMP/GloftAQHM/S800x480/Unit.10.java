/*
 * Unit holds one game object's position, screen position, collision `bounds` and a general-purpose
 * `params` array, and runs its per-tick behaviour against the shared `World`. `updateCombat` and
 * `updateSpecial` pick a behaviour from `params[0]`: they detect the hero and other units inside
 * `bounds` and redirect them, change their state, or clear slots. `updateAi2` drives a state
 * machine on `state`: it moves the unit, spawns wave actors and projectiles, and records
 * screen-edge scroll limits in `World`, with `pursueTargets` dealing damage while some of those
 * states run. The statics `activeCount`, `bonusA` and `lastMode` are shared by all units.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
    int state;
    int kind;
    int posX;
    int posY;
    int drawX;
    int drawY;
    int flags;
    /**
     * Integer slots whose meaning depends on the behaviour reading them. For example, `params[0]`
     * selects the branch in `updateCombat` and `updateSpecial`, `params[3]` holds a heading from 0
     * to 3, and `params[6]` is a tick counter in `updateCombat`.
     */
    int[] params;
    int[] hitBox;
    int[] allyIds;
    int[] spawnOffset;
    int timer;
    int angle;
    Sprite mainSprite;
    Effect effect;
    Unit linked;
    Unit partner;
    Unit creator;


    /**
     * Cleared by `clearCounter`; `hasCounter` reports whether it is above zero.
     */
    static int bonusA;
    /**
     * Shared by every unit. It goes up when a wave actor is created or a state-9 unit claims a
     * turn, and down when a unit stops in states 3 or 7. Its value gates state 9 in `updateAi2`.
     */
    public static int activeCount;
    /**
     * Four-int rectangle passed to `World.contains` and `World.inBounds` to decide which hero or
     * unit positions fall inside this unit's area.
     */
    int[] bounds = new int[4];
    /**
     * Read by `isSpecialActive`. The only write shown here resets it to 0 just before
     * `placeWithMode` is called with a final argument of 1.
     */
    private static int lastMode;


    /**
     * Skipped entirely while the hero is locked. Kinds 6, 7 and 8 share one block that handles the
     * hero, then `World.otherUnit`, then (for 7 only) the unit list. Kind 9 has its own block.
     */
    private void updateCombat() {
        if (World.hero.isLocked()) {
            return;
        }
        switch (this.params[0]) {
            case 6:
            case 7:
            case 8:
                Hero hero = World.hero;
                // The hero is only considered while its state is 2, 3, 6 or 7.
                if (hero.state == 3 || hero.state == 2 || hero.state == 6 || hero.state == 7) {
                    // `params[6]` counts consecutive qualifying ticks. Any tick where the hero is
                    // not a valid target, is outside `bounds` or has something pending resets it
                    // to 0, so the hero must stay inside without interruption.
                    if (!isValidTarget(this, World.hero) || !World.contains(hero.posX, hero.posY, this.bounds) || World.hero.hasPending()) {
                        this.params[6] = 0;
                    } else {
                        // While the hero is inside, its movement is stopped on every tick, whether
                        // or not the input below arrives.
                        hero.setMoving(false);
                        int[] iArr2 = this.params;
                        iArr2[6] = iArr2[6] + 1;
                        // The value is 1 only after `World.phase` passes 3 and the input flag
                        // paired with `params[3]` is set. Heading 0 needs 8192, heading 1 needs
                        // 4096, heading 2 needs 1024 and heading 3 needs 2048. For example,
                        // heading 2 ignores every flag except 1024.
                        int i3 = (World.phase > 3 && ((this.params[3] == 0 && World.hasInputFlag(8192)) || ((this.params[3] == 1 && World.hasInputFlag(4096)) || ((this.params[3] == 2 && World.hasInputFlag(1024)) || (this.params[3] == 3 && World.hasInputFlag(2048)))))) ? 1 : 0;
                        // The counter must exceed 3. Since it goes 1, 2, 3, 4 on consecutive ticks
                        // inside, the earliest trigger is the fourth tick.
                        if (i3 != 0 && this.params[6] > 3) {
                            World.playSound(22);
                            // Kind 6 reacts only to headings 0, 1 and 2; heading 3 does nothing.
                            // The facing mapping is heading 2 to 0, heading 0 to 2 and heading 1
                            // to 6. Kind 6 then sets `timer` to 70, aims at
                            // `params[4]`/`params[5]` and enters state 25.
                            if (this.params[0] == 6) {
                                if (this.params[3] == 2 || this.params[3] == 0 || this.params[3] == 1) {
                                    if (this.params[3] == 2) {
                                        hero.setFacing(0);
                                    } else if (this.params[3] == 0) {
                                        hero.setFacing(2);
                                    } else if (this.params[3] == 1) {
                                        hero.setFacing(6);
                                    }
                                    hero.timer = 70;
                                    hero.setTarget(this.params[4], this.params[5]);
                                    hero.setState(25);
                                }
                            } else if (this.params[0] == 7) {
                                if (this.params[3] == 3 || this.params[3] == 0 || this.params[3] == 1) {
                                    if (this.params[3] == 3) {
                                        hero.setFacing(4);
                                    } else if (this.params[3] == 0) {
                                        hero.setFacing(2);
                                    } else if (this.params[3] == 1) {
                                        hero.setFacing(6);
                                    }
                                    hero.setTarget(this.params[4], this.params[5]);
                                    hero.setState(28);
                                }
                            } else if (this.params[0] == 8) {
                                if (this.params[3] == 2) {
                                    hero.setFacing(0);
                                } else if (this.params[3] == 3) {
                                    hero.setFacing(4);
                                } else if (this.params[3] == 0) {
                                    hero.setFacing(2);
                                } else if (this.params[3] == 1) {
                                    hero.setFacing(6);
                                }
                                hero.setState(31);
                            }
                        }
                    }
                }
                // This runs for kinds 6 to 8 regardless of the hero branch above. It only applies
                // to an other unit of kind 14 that is in state 4 or 5, is a valid target and is
                // inside `bounds`.
                Unit unit = World.otherUnit;
                if (unit != null && unit.kind == 14 && ((unit.state == 4 || unit.state == 5) && isValidTarget(this, unit) && World.contains(unit.posX, unit.posY, this.bounds))) {
                    // Only when that unit's `params[6]` is 2 or 4.
                    if (unit.params[6] == 2 || unit.params[6] == 4) {
                        boolean mAllowOut = false;
                        // `mAllowOut` becomes true only when the unit's direction in `params[2]`
                        // already matches this heading's facing. The pairs are heading 2 with 0,
                        // heading 0 with 2, heading 3 with 4 and heading 1 with 6, the same
                        // mapping used for the hero above.
                        switch (unit.params[2]) {
                            case 0:
                                if (this.params[3] == 2) {
                                    mAllowOut = true;
                                    break;
                                }
                                break;
                            case 2:
                                if (this.params[3] == 0) {
                                    mAllowOut = true;
                                    break;
                                }
                                break;
                            case 4:
                                if (this.params[3] == 3) {
                                    mAllowOut = true;
                                    break;
                                }
                                break;
                            case 6:
                                if (this.params[3] == 1) {
                                    mAllowOut = true;
                                    break;
                                }
                                break;
                        }
                        // On a match, the unit's `params[2]` is rewritten with that mapping and it
                        // gets movement 6, 9 or 12 for kinds 6, 7 and 8. Kinds 6 and 7 also call
                        // `setCursor` on this unit with `params[4]`/`params[5]`, and kind 6
                        // additionally sets the other unit's `timer` to 70.
                        if (mAllowOut) {
                            World.playSound(22);
                            if (this.params[0] == 6) {
                                if (this.params[3] == 2 || this.params[3] == 0 || this.params[3] == 1) {
                                    if (this.params[3] == 2) {
                                        unit.params[2] = 0;
                                    } else if (this.params[3] == 0) {
                                        unit.params[2] = 2;
                                    } else if (this.params[3] == 1) {
                                        unit.params[2] = 6;
                                    }
                                    unit.timer = 70;
                                    setCursor(this.params[4], this.params[5]);
                                    unit.setMovement(6);
                                }
                            } else if (this.params[0] == 7) {
                                if (this.params[3] == 3 || this.params[3] == 0 || this.params[3] == 1) {
                                    if (this.params[3] == 3) {
                                        unit.params[2] = 4;
                                    } else if (this.params[3] == 0) {
                                        unit.params[2] = 2;
                                    } else if (this.params[3] == 1) {
                                        unit.params[2] = 6;
                                    }
                                    setCursor(this.params[4], this.params[5]);
                                    unit.setMovement(9);
                                }
                            } else if (this.params[0] == 8) {
                                if (this.params[3] == 2) {
                                    unit.params[2] = 0;
                                } else if (this.params[3] == 3) {
                                    unit.params[2] = 4;
                                } else if (this.params[3] == 0) {
                                    unit.params[2] = 2;
                                } else if (this.params[3] == 1) {
                                    unit.params[2] = 6;
                                }
                                unit.setMovement(12);
                            }
                        }
                    }
                }
                // Kind 7 also scans the first `World.unitCount` entries for kind-1 units. Heading
                // 2 has no branch here, so with that heading no unit is affected.
                if (this.params[0] == 7) {
                    for (int i4 = 0; i4 < World.unitCount; i4++) {
                        Unit unit2 = World.units[i4];
                        // A candidate must be active, a valid target, not blocked or fleeing,
                        // inside `bounds`, and in state 4, 5 or 44.
                        if (unit2.kind == 1 && !isInactive(unit2) && isValidTarget(this, unit2) && !unit2.isBlocked() && !unit2.isFleeing() && World.contains(unit2.posX, unit2.posY, this.bounds) && (unit2.state == 4 || unit2.state == 5 || unit2.state == 44)) {
                            if (this.params[3] == 3) {
                                // The unit's `params[7]` must equal the facing paired with this
                                // heading: 4 for heading 3, 6 for heading 1 and 2 for heading 0.
                                // The same rule is repeated in the two branches below.
                                if (unit2.params[7] == 4) {
                                    // A unit that reports `isDyingLocked` receives
                                    // `applyEffectSimple` with 9999 and 17 instead of being moved.
                                    // Otherwise it gets action 40 and is reset to
                                    // `params[4]`/`params[5]`.
                                    if (unit2.isDyingLocked()) {
                                        applyEffectSimple(unit2, 9999, 17, 0, 0, -1);
                                    } else {
                                        unit2.setAction(40);
                                        unit2.resetPosition(this.params[4], this.params[5]);
                                    }
                                }
                            } else if (this.params[3] == 1) {
                                if (unit2.params[7] == 6) {
                                    if (unit2.isDyingLocked()) {
                                        applyEffectSimple(unit2, 9999, 17, 0, 0, -1);
                                    } else {
                                        unit2.setAction(40);
                                        unit2.resetPosition(this.params[4], this.params[5]);
                                    }
                                }
                            } else if (this.params[3] == 0 && unit2.params[7] == 2) {
                                if (unit2.isDyingLocked()) {
                                    applyEffectSimple(unit2, 9999, 17, 0, 0, -1);
                                } else {
                                    unit2.setAction(40);
                                    unit2.resetPosition(this.params[4], this.params[5]);
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            // Kind 9 checks the hero, then every unit, against the same `bounds`.
            case 9:
                Hero hero2 = World.hero;
                // Once the hero reaches state 24, this branch stops running until that state
                // changes, so the message below is shown once per entry.
                if (hero2.state != 24 && !hero2.isAirborne() && !hero2.isStunned()) {
                    // Besides being inside `bounds`, the hero needs a partner of kind 104 that
                    // `isCarrying`. Otherwise the tick counter resets.
                    if (!isValidTarget(this, hero2) || hero2.partner == null || hero2.partner.kind != 104 || !hero2.partner.isCarrying() || !World.contains(hero2.posX, hero2.posY, this.bounds)) {
                        this.params[6] = 0;
                    } else {
                        this.params[6] = this.params[6] + 1;
                        // As in kinds 6 to 8, the trigger fires on the fourth consecutive tick. It
                        // turns the hero to facing 4, shows the message `GLLib.S(params[5])` and
                        // enters state 24.
                        if (this.params[6] > 3) {
                            hero2.setFacing(4);
                            Hero.showMessage(GLLib.S(this.params[5]));
                            hero2.setState(24);
                        }
                    }
                }
                // Three unit kinds react here, each only with a carrying partner of kind 104 and
                // while inside `bounds`.
                for (int i5 = 0; i5 < World.unitCount; i5++) {
                    Unit unit3 = World.units[i5];
                    // A kind-1 unit must also be active, not fleeing, not ranged, and not already
                    // in state 40, 41 or 68.
                    if (unit3.kind == 1 && !isInactive(unit3) && !unit3.isFleeing() && World.contains(unit3.posX, unit3.posY, this.bounds) && unit3.partner != null && unit3.partner.kind == 104 && unit3.partner.isCarrying() && unit3.state != 40 && unit3.state != 41 && unit3.state != 68 && !unit3.isRanged()) {
                        if (unit3.isDyingLocked()) {
                            applyEffectSimple(unit3, 9999, 17, 0, 0, -1);
                        } else {
                            // Before acting, the unit gets priority 4. It takes action 68 if
                            // blocked and 40 otherwise.
                            unit3.setPriority(4);
                            if (unit3.isBlocked()) {
                                unit3.setAction(68);
                            } else {
                                unit3.setAction(40);
                            }
                            // The value stored in `params[38]` comes from `GLLib.S(params[5] *
                            // 36)`. A zero result falls back to 92160, so the slot is never left
                            // at 0. The unit is then reset to x `params[4]` and 0.
                            int iCharge = GLLib.S(this.params[5] * 36);
                            if (iCharge == 0) {
                                unit3.params[38] = 92160;
                            } else {
                                unit3.params[38] = iCharge;
                            }
                            unit3.resetPosition(this.params[4], 0);
                        }
                    } else if (unit3.kind == 15 && World.contains(unit3.posX, unit3.posY, this.bounds) && unit3.partner != null && unit3.partner.kind == 104 && unit3.partner.isCarrying()) {
                        if (GLLib.S(this.params[5] * 36) != 0) {
                            unit3.stopAction();
                        } else {
                            unit3.params[2] = 1;
                        }
                    } else if (unit3.kind == 7 && (unit3.isRangeB() || unit3.isRangeA()) && World.contains(unit3.posX, unit3.posY, this.bounds) && unit3.partner != null && unit3.partner.kind == 104 && unit3.partner.isCarrying()) {
                        unit3.stopAction();
                        if (unit3.isRangeA()) {
                            placeWithMode(this.posX, this.posY, -1, true, true, false, 0);
                        } else if (unit3.isRangeB()) {
                            lastMode = 0;
                            placeWithMode(this.posX, this.posY, -1, true, true, false, 1);
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only `params[0]` 13 has behaviour, chosen by the current mode.
     */
    private void updateSpecial() {
        switch (this.params[0]) {
            case 13:
                switch (getMode()) {
                    case 2:
                    case 12:
                        // Modes 2 and 12 do nothing until `checkCounter(3)` allows them.
                        if (checkCounter(3)) {
                            for (int slotIdx = 0; slotIdx < World.slotCount; slotIdx++) {
                                Unit slotUnit = World.slots[slotIdx];
                                // A slot qualifies when it is non-null, not already in state 2,
                                // inside `bounds`, and its `params[0]` is not 8, 9, 16, 20 or 21.
                                if (slotUnit != null && slotUnit.state != 2 && slotUnit.params[0] != 8 && slotUnit.params[0] != 9 && slotUnit.params[0] != 20 && slotUnit.params[0] != 21 && slotUnit.params[0] != 16 && World.inBounds(slotUnit, this.bounds)) {
                                    // `renderOverlay(false)` is called once for each qualifying
                                    // slot, so several slots in range produce several calls in one
                                    // tick.
                                    renderOverlay(false);
                                    // Slots with `params[0]` 1, 6, 7 or 25 stay as they are. Every
                                    // other qualifying slot goes to state 2, which also drops it
                                    // from this scan on later ticks.
                                    if (slotUnit.params[0] != 25 && slotUnit.params[0] != 1 && slotUnit.params[0] != 6 && slotUnit.params[0] != 7) {
                                        slotUnit.state = 2;
                                    }
                                }
                            }
                            break;
                        } else {
                            return;
                        }
                    case 4:
                        // With no ally list, `setPhase(0)` runs first. The overlay then needs both
                        // the counter check and a match between the hero's `hitBox` and `allyIds`.
                        if (this.allyIds == null) {
                            setPhase(0);
                        }
                        if (checkCounter(3) && World.sameAllies(World.hero.hitBox, this.allyIds)) {
                            renderOverlay(true);
                            return;
                        }
                        return;
                    case 9:
                        // Modes 9 and 10 wait for the animation to finish, then switch direction:
                        // mode 9 to 10 with 1, and mode 10 to 12 with -1.
                        if (this.mainSprite.isAnimDone()) {
                            setDirection(10, 1);
                            return;
                        }
                        return;
                    case 10:
                        if (this.mainSprite.isAnimDone()) {
                            setDirection(12, -1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Headings 1 and 3 always count as standing. Otherwise both this unit and the sibling found
     * through `params[6]` must be in state 1, 2 or 3. A missing sibling counts as standing.
     */
    private boolean isStanding() {
        boolean standing;
        if (isHeading1() || isHeading3()) {
            return true;
        }
        boolean myStanding = this.state == 2 || this.state == 3 || this.state == 1;
        Unit sibling = findEnemyByPower(this.params[6]);
        if (sibling != null) {
            standing = sibling.state == 2 || sibling.state == 3 || sibling.state == 1;
        } else {
            standing = true;
        }
        return myStanding && standing;
    }

    /**
     * Near means the hero has flag 512 and both axis distances are under the limits. For
     * `params[1]` 0 or 4 the limits are Y under 216 and X under 720; for 2 or 6 the axes swap. For
     * example, with direction 0, Y 200 and X 700 is near but Y 216 is not. Other directions use
     * the flag alone.
     */
    private boolean isNearPlayer() {
        int iAbsX = GLLib.T(GLLib.Z(this.posX - World.hero.posX));
        int iAbsY = GLLib.T(GLLib.Z(this.posY - World.hero.posY));
        boolean near = World.hero.hasFlag(512);
        switch (this.params[1]) {
            case 0:
            case 4:
                return near & (iAbsY < 216) & (iAbsX < 720);
            case 2:
            case 6:
                return near & (iAbsX < 216) & (iAbsY < 720);
            default:
                return near;
        }
    }

    /**
     * This is not the exact opposite of `isNearPlayer`, because the short-axis threshold here is
     * 360 instead of 216. For example, with direction 0 and flag 512 set, a Y distance of 300 is
     * neither near nor far, so states 5 and 6 keep their current choice inside that band.
     */
    private boolean isFarFromPlayer() {
        int iAbsX = GLLib.T(GLLib.Z(this.posX - World.hero.posX));
        int iAbsY = GLLib.T(GLLib.Z(this.posY - World.hero.posY));
        boolean far = !World.hero.hasFlag(512);
        switch (this.params[1]) {
            case 0:
            case 4:
                return far | (iAbsY > 360) | (iAbsX > 720);
            case 2:
            case 6:
                return far | (iAbsX > 360) | (iAbsY > 720);
            default:
                return far;
        }
    }

    private boolean isHeading0() {
        return this.params[3] == 0;
    }

    private boolean isHeading1() {
        return this.params[3] == 1;
    }

    private boolean isHeading2() {
        return this.params[3] == 2;
    }

    private boolean isHeading3() {
        return this.params[3] == 3;
    }

    /**
     * Damages everything sharing this unit's ally list. It returns early when that list is empty,
     * and for headings 1 and 3 when the hero is stunned.
     */
    private void pursueTargets() {
        setPhase(0);
        if (World.isAllyListEmpty(this.allyIds)) {
            return;
        }
        if (isHeading1() || isHeading3()) {
            if (World.hero.isStunned()) {
                return;
            }
        }
        World.hero.setPhase(0);
        // Heading 2 hits the hero with 1000 while every other heading uses 9999, both with type
        // 24.
        if (isValidTarget(this, World.hero) && World.sameAllies(this.allyIds, World.hero.allyIds)) {
            if (isHeading2()) {
                applyEffectSimple(World.hero, 1000, 24, 0, 0, -1);
            } else {
                applyEffectSimple(World.hero, 9999, 24, 0, 0, -1);
            }
            // Flag 16 is only set when the world is not paused and the hero's `params[4]` is 0 or
            // below.
            if (!World.paused && World.hero.params[4] <= 0) {
                World.hero.setFlag(16);
            }
            if (World.hero.hasPending()) {
                World.hero.setHidden(false);
            }
        }
        if (World.otherUnit != null) {
            World.otherUnit.setPhase(1);
            // For the other unit, this unit's `allyIds` are compared against that unit's `hitBox`
            // rather than its `allyIds`.
            if (isValidTarget(this, World.otherUnit) && World.sameAllies(this.allyIds, World.otherUnit.hitBox)) {
                World.otherUnit.takeDamage(9999, 17, -1);
                World.otherUnit.setFlag(16);
                World.refresh();
            }
        }
        for (int unitIdx = 0; unitIdx < World.unitCount; unitIdx++) {
            Unit unit = World.units[unitIdx];
            // The scan skips null entries, this unit itself, inactive units, and any kind that is
            // neither a combat kind nor 19.
            if (unit != null && unit != this && ((isCombatKind(unit.kind) || unit.kind == 19) && !isInactive(unit))) {
                unit.setPhase(0);
                if (!World.isAllyListEmpty(unit.allyIds) && World.sameAllies(this.allyIds, unit.allyIds) && isValidTarget(this, unit)) {
                    // A kind-19 unit with `params` 43 and 45 is not damaged. Instead it wears this
                    // unit down: `params[8]` drops by `params[9] / 5` and `params[10]` restarts at
                    // 32. For example, with `params[9]` of 100 each hit takes 20, so a full 100
                    // empties in five hits. With `params[9]` under 5 the integer division
                    // subtracts nothing.
                    if (unit.kind == 19 && unit.params[0] == 43 && unit.params[1] == 45) {
                        World.playSound(29);
                        this.params[8] = this.params[8] - (this.params[9] / 5);
                        this.params[10] = 32;
                        // When emptied, a unit in state 1 or 2 sets `params[5]` to 2, which state
                        // 3 of `updateAi2` turns into `stopAction`. A unit in state 3 switches to
                        // mode 7 directly.
                        if (this.params[8] <= 0) {
                            if (this.state == 1 || this.state == 2) {
                                this.params[5] = 2;
                            } else if (this.state == 3) {
                                setMode(7);
                            }
                        }
                        // The kind-19 unit that caused the hit is stopped, and `placeWithMode` is
                        // called at this unit's position with final argument 2.
                        unit.stopAction();
                        placeWithMode(this.posX, this.posY, -1, true, true, false, 2);
                    } else {
                        applyEffectFlag(unit, 9999, 24, 0, 0, -1, false);
                        unit.setFlag(16);
                    }
                }
            }
        }
    }

    /**
     * Nothing runs while `isLockedState` is true. If `updateMoveTarget` reports true, the tick
     * also ends before the scroll limits, countdowns and state machine.
     */
    private void updateAi2() {
        int iScroll;
        if (!isLockedState()) {
            if (updateMoveTarget()) {
                return;
            }
            clearLinkedFlags();
            // Runs before the switch below, which reads `drawX` and `drawY`.
            storeScreenPos();
            // When the unit is drawn within the 800-by-480 screen's span on the cross axis,
            // `iScroll` is how far it lies past the edge for its direction. Each `World` limit
            // keeps the smallest value seen, with 0 meaning unset. For example, direction 0 with
            // `drawY` 600 gives 120, which replaces a stored 200. An off-span position gives -1.
            switch (this.params[1]) {
                case 0:
                    if (this.drawX >= 0 && this.drawX <= 800) {
                        iScroll = this.drawY - 480;
                        if (World.scrollUpLimit == 0 || World.scrollUpLimit > iScroll) {
                            World.scrollUpLimit = iScroll;
                            break;
                        }
                    } else {
                        iScroll = -1;
                        break;
                    }
                    break;
                case 2:
                    if (this.drawY >= 0 && this.drawY <= 480) {
                        iScroll = 0 - this.drawX;
                        if (World.scrollLeftLimit == 0 || World.scrollLeftLimit > iScroll) {
                            World.scrollLeftLimit = iScroll;
                            break;
                        }
                    } else {
                        iScroll = -1;
                        break;
                    }
                    break;
                case 4:
                    if (this.drawX >= 0 && this.drawX <= 800) {
                        iScroll = 0 - this.drawY;
                        if (World.scrollDownLimit == 0 || World.scrollDownLimit > iScroll) {
                            World.scrollDownLimit = iScroll;
                            break;
                        }
                    } else {
                        iScroll = -1;
                        break;
                    }
                    break;
                case 6:
                    if (this.drawY >= 0 && this.drawY <= 480) {
                        iScroll = this.drawX - 800;
                        if (World.scrollRightLimit == 0 || World.scrollRightLimit > iScroll) {
                            World.scrollRightLimit = iScroll;
                            break;
                        }
                    } else {
                        iScroll = -1;
                        break;
                    }
                    break;
                default:
                    iScroll = -1;
                    break;
            }
            // Each direction gets its own scroll bit: 1 for direction 0, 4 for 2, 16 for 4 and 64
            // for 6. Any other direction stays -1.
            int iTokenFlag = -1;
            switch (this.params[1]) {
                case 0:
                    iTokenFlag = 1;
                    break;
                case 2:
                    iTokenFlag = 4;
                    break;
                case 4:
                    iTokenFlag = 16;
                    break;
                case 6:
                    iTokenFlag = 64;
                    break;
            }
            // Only a positive distance marks scrolling. If `scrollFlags` is 0 or `hasBits` accepts
            // the current value, the bit replaces the whole value; otherwise it is OR'd in. For
            // example, direction 2 with flags 0 leaves `scrollFlags` at 4.
            if (iScroll > 0) {
                if (World.scrollFlags == 0 || hasBits(World.scrollFlags, iTokenFlag)) {
                    World.scrollFlags = iTokenFlag;
                } else {
                    World.scrollFlags |= iTokenFlag;
                }
            }
            // These three countdowns drop by one each tick and stop at 0. State 4 sets `params[4]`
            // to 32 and state 6 reads it. State 11 sets `params[7]` to 10. `pursueTargets` sets
            // `params[10]` to 32.
            if (this.params[4] > 0) {
                int[] iArr = this.params;
                iArr[4] = iArr[4] - 1;
            }
            if (this.params[7] > 0) {
                int[] iArr2 = this.params;
                iArr2[7] = iArr2[7] - 1;
            }
            if (this.params[10] > 0) {
                int[] iArr3 = this.params;
                iArr3[10] = iArr3[10] - 1;
            }
            switch (this.state) {
                // Initial state. Heading 1 snaps to 25600 above the hero and starts mode 10.
                // Heading 2 starts mode 13, heading 3 mode 9, and any other heading mode 1.
                case 0:
                    if (isHeading1()) {
                        this.posX = World.hero.posX;
                        this.posY = World.hero.posY - 25600;
                        setMode(10);
                    } else if (isHeading2()) {
                        setMode(13);
                    } else if (isHeading3()) {
                        setMode(9);
                    } else {
                        setMode(1);
                    }
                    // A positive `params[2]` starts one `Effect`. Setting the field to -1
                    // afterwards keeps later ticks from starting another.
                    if (this.params[2] > 0) {
                        this.effect = new Effect();
                        this.effect.setType(Effect.typeFor(this.params[2]));
                        this.effect.start();
                        this.params[2] = -1;
                        updateMoveTarget();
                    }
                    break;
                case 1:
                    // States 1 to 3 run `pursueTargets` on every tick, before checking the
                    // animation.
                    pursueTargets();
                    if (this.mainSprite.isAnimDone()) {
                        if (!isHeading2()) {
                            // `params[6]` at 0 means no wave has been spawned yet. After a spawn
                            // it becomes -1, so later passes take the sibling branch instead.
                            if (this.params[6] == 0) {
                                Unit wave = createActor(20, new short[]{20, -1, (short) GLLib.T(0), (short) GLLib.T(0), 0, 0, 20, (short) this.params[1], 0, 0});
                                if (wave != null) {
                                    // `activeCount` only rises when `createActor` returns an
                                    // actor.
                                    activeCount++;
                                    wave.params[6] = this.angle;
                                    wave.setFlag(4);
                                    this.params[6] = -1;
                                    int iWaveX = 0;
                                    int iWaveY = 0;
                                    // The wave is offset from this unit by direction. Direction 0
                                    // gets +32000 X and -57600 Y, direction 4 gets +32000 X and
                                    // +57600 Y, and directions 2 and 6 get ±64000 X with Y
                                    // unchanged. Any other direction places it at 0,0.
                                    switch (this.params[1]) {
                                        case 0:
                                            wave.setHighlight(true);
                                            iWaveX = this.posX + 32000;
                                            iWaveY = this.posY - 57600;
                                            break;
                                        case 2:
                                            wave.setHighlight(false);
                                            iWaveX = this.posX + 64000;
                                            iWaveY = this.posY;
                                            break;
                                        case 4:
                                            wave.setHighlight(true);
                                            iWaveX = this.posX + 32000;
                                            iWaveY = this.posY + 57600;
                                            break;
                                        case 6:
                                            wave.setHighlight(false);
                                            iWaveX = this.posX - 64000;
                                            iWaveY = this.posY;
                                            break;
                                    }
                                    wave.posX = iWaveX;
                                    wave.posY = iWaveY;
                                    // Nearness is tested from the new wave's position. When it is
                                    // near, this unit's `params[5]` becomes 1, which sends it to
                                    // mode 9 at the end of state 3.
                                    if (wave.isNearPlayer()) {
                                        this.params[5] = 1;
                                        wave.setMode(8);
                                    } else {
                                        wave.setMode(1);
                                    }
                                }
                            } else {
                                Unit sibling = findEnemyByPower(this.params[6]);
                                if (sibling != null && sibling.state == 9) {
                                    sibling.setMode(1);
                                }
                            }
                        }
                        // Every finished state-1 animation leads to mode 2, whichever branch ran
                        // above.
                        setMode(2);
                    }
                    break;
                case 2:
                    pursueTargets();
                    if (this.mainSprite.isAnimDone()) {
                        setMode(3);
                    }
                    break;
                case 3:
                    pursueTargets();
                    if (this.mainSprite.isAnimDone()) {
                        // Heading-2 units never move here: `params[5]` at 2 stops them, otherwise
                        // they park in mode 9.
                        if (isHeading2()) {
                            if (this.params[5] == 2) {
                                stopAction();
                            } else {
                                setMode(9);
                            }
                        } else {
                            // Other headings step forward once per completed cycle: 115200 on Y
                            // for directions 0 and 4, and 128000 on X for directions 2 and 6.
                            switch (this.params[1]) {
                                case 0:
                                    this.posY -= 115200;
                                    break;
                                case 2:
                                    this.posX += 128000;
                                    break;
                                case 4:
                                    this.posY += 115200;
                                    break;
                                case 6:
                                    this.posX -= 128000;
                                    break;
                            }
                            // The next step is chosen by priority. A `params[5]` of 1 parks the
                            // unit in mode 9. A `params[5]` of 2 stops it and releases its
                            // `activeCount` share. Otherwise, when the hero is near, the sibling
                            // is marked 1 and the unit moves to mode 8 to attack; if none of these
                            // applies it loops back to mode 1.
                            if (this.params[5] == 1) {
                                setMode(9);
                            } else if (this.params[5] == 2) {
                                stopAction();
                                activeCount--;
                            } else if (isNearPlayer()) {
                                Unit sibling2 = findEnemyByPower(this.params[6]);
                                if (sibling2 != null) {
                                    sibling2.params[5] = 1;
                                }
                                setMode(8);
                            } else {
                                setMode(1);
                            }
                        }
                    }
                    break;
                case 4:
                    // The projectile is spawned only on the tick the phase equals 6, so one
                    // animation cycle fires once. It targets the hero and records this unit as its
                    // creator.
                    setPhase(2);
                    if (getPhase() == 6) {
                        World.playSound(60);
                        Unit bullet = World.spawnProjectile(7, getSpriteId(), this.spawnOffset[0], this.spawnOffset[1], getAnimFrame(), this.posX, this.posY, false, 0, this.flags | 512, World.hero);
                        if (bullet != null) {
                            bullet.creator = this;
                        }
                    }
                    if (this.mainSprite.isAnimDone()) {
                        // After firing, a 32-tick cooldown starts before state 6 allows another
                        // shot.
                        this.params[4] = 32;
                        setMode(6);
                    }
                    break;
                case 5:
                    // Retreats to mode 1 when the hero is far, otherwise fires again in mode 4.
                    if (isFarFromPlayer()) {
                        setMode(1);
                    } else {
                        setMode(4);
                    }
                    break;
                case 6:
                    // A far hero cancels the cooldown. A unit to the right of the hero also has
                    // its highlight cleared. Otherwise mode 5 follows once `params[4]` has counted
                    // down to 0, which takes 32 ticks after a shot.
                    if (isFarFromPlayer()) {
                        if (this.posX > World.hero.posX) {
                            setHighlight(false);
                        }
                        setMode(1);
                    } else if (this.params[4] <= 0) {
                        setMode(5);
                    }
                    break;
                case 7:
                    // Only heading-0 units return their `activeCount` share when they stop here.
                    if (this.mainSprite.isAnimDone()) {
                        stopAction();
                        if (isHeading0()) {
                            activeCount--;
                        }
                    }
                    break;
                case 8:
                    if (this.mainSprite.isAnimDone()) {
                        setMode(4);
                    }
                    break;
                case 9:
                    // Parked units other than headings 2 and 3 wait until `activeCount` is 0. The
                    // first to run in that state increments it and resumes, so units after it in
                    // the same tick see 1 and keep waiting.
                    if (!isHeading2() && !isHeading3() && activeCount == 0) {
                        activeCount++;
                        setMode(1);
                    }
                    break;
                case 10:
                    // Damage starts at phase 7 and continues on later phases, while the sound
                    // plays only on the tick the phase is exactly 7.
                    if (getPhase() >= 7) {
                        if (getPhase() == 7) {
                            World.playSound(27);
                        }
                        pursueTargets();
                    }
                    if (this.mainSprite.isAnimDone()) {
                        setMode(11);
                    }
                    break;
                case 11:
                    if (this.mainSprite.isAnimDone()) {
                        // Heading 3 parks in mode 9. Other headings arm `params[7]` to 10, then
                        // stop when `params[5]` is 3 and otherwise go to mode 12.
                        if (isHeading3()) {
                            setMode(9);
                        } else {
                            this.params[7] = 10;
                            if (this.params[5] == 3) {
                                stopAction();
                            } else {
                                setMode(12);
                            }
                        }
                    }
                    break;
                case 12:
                    // Snaps back above the hero and restarts mode 10, so modes 10, 11 and 12
                    // repeat until `params[5]` reaches 3.
                    this.posX = World.hero.posX;
                    this.posY = World.hero.posY - 25600;
                    setMode(10);
                    break;
                case 13:
                    // A successful `trySpawn` of 201, 30720 above the unit, sets the linked flags.
                    // The effect call runs on every tick in this state.
                    if (trySpawn(201, this.posX, this.posY - 30720)) {
                        setLinkedFlags();
                    }
                    World.showFx(8, 8, 4);
                    if (this.mainSprite.isAnimDone()) {
                        setMode(1);
                    }
                    break;
                default:
                    break;
            }
            // These three calls end every tick that reaches the state machine.
            setPhase(0);
            World.registerAllies(this.allyIds);
            postUpdate();
        }
    }

    /**
     * Leaving `bounds` or becoming an invalid target clears the linked flags, so they are only set
     * while the hero is inside.
     */
    private void updateTrigger() {
        if (!isValidTarget(this, World.hero) || !World.contains(World.hero.posX, World.hero.posY, this.bounds)) {
            clearLinkedFlags();
            return;
        }
        // `params[6]` is a bit index. For example, a value of 3 gives mask input 8 and prompt 114,
        // shown at the hero's position plus its velocity.
        int i2 = 1 << this.params[6];
        int iMask = World.getTargetMask(i2);
        showPromptAt(this.params[6] + 111, World.hero.posX + World.hero.velX, World.hero.bounds[1] + World.hero.velY);
        if (this.linked != null) {
            this.linked.setFlag(8192);
        }
        // Each hit toggles between two directions. If the mode already equals `params[0]` it
        // switches to `params[1]`; otherwise it switches to `params[0]`.
        if (World.isTargetHit(iMask)) {
            if (getMode() == this.params[0]) {
                setDirection(this.params[1], -1);
            } else {
                setDirection(this.params[0], -1);
            }
            // `params[7]` is not reset here, so every hit while it is positive starts a new
            // `Effect`.
            if (this.params[7] > 0) {
                this.effect = new Effect();
                this.effect.setType(Effect.typeFor(this.params[7]));
                this.effect.start();
                updateMoveTarget();
            }
            World.clearSelection();
            World.playSound(14);
        }
    }

    public static boolean isSpecialActive() {
        // True only while `lastMode` is 1.
        return lastMode == 1;
    }

    public static void clearCounter() {
        bonusA = 0;
    }

    private static boolean hasCounter() {
        // A value of 0 or below counts as no counter.
        return bonusA > 0;
    }

    public static void clampCounter() {
        if (hasCounter() && bonusA < 0) {
            bonusA = 0;
        }
    }

    private boolean isDirection2() {
        // These tests read the same `params[3]` values as `isHeading1`, `isHeading2` and
        // `isHeading3`.
        return this.params[3] == 1;
    }

    private boolean isDirectionMid() {
        return this.params[3] == 2;
    }

    private boolean isDirection3() {
        return this.params[3] == 3;
    }
}
