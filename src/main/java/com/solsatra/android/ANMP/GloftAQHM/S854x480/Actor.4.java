package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import platform.ui.gfx.Graphics;

class Actor {
    static int spawnCount;
    private static int activeCount = 0;
    private static int blockedRectCount;
    private static short[] activeIndices = new short[500];
    private static int[] pathNodes;
    int kind;
    private int animPhase;
    int state;
    int prevState;
    int screenX;
    int screenY;
    int tileX;
    int tileZ;
    int cooldown;
    int[] data;
    int[] wpRect;
    int[] dmgRect;
    Animation anim;
    EffectPlayer ep;
    Point pt;
    Actor obj;

    private void scanNeighbours(int range, int actionType, int dir, boolean updateAnim) {
        this.updateRects(0);
        // An empty damage rect means nothing can be hit this frame, not even the player.
        if (!GameWorld.isEmptyRect(this.dmgRect)) {
            if (Actor.hasBits(dir, 1) && (isOpponent(GameWorld.player, this) || actionType == 2 || actionType == 3) && GameWorld.rectsOverlap(this.dmgRect, GameWorld.player.wpRect)) {
                this.hitTarget(GameWorld.player, range, actionType, GameWorld.player.tileX - this.tileX, GameWorld.player.tileZ - this.tileZ, -1);
            }
            int n = GameWorld.actorCount;
            Actor[] a = GameWorld.actors;
            if (actionType == 12) {
                n = GameWorld.allActorCount;
                a = GameWorld.allActors;
            }
            // the reduced range, once set, carries over to the following actors
            int adjRange = range;
            for (int i = 0; i < n; ++i) {
                Actor obj = a[i];
                // Actions 12, 2 and 3 skip the opponent check, so they also reach friendly actors.
                if (!isOpponent(obj, this) && actionType != 12 && actionType != 2 && actionType != 3) continue;
                if (this.isInactive(obj)) continue;
                // && binds tighter than ||, so the long condition chain after kind 39 applies only
                // to kind 39. Kinds 0, 19, 1, 22, 41, 11 and 12 qualify by kind alone.
                if (obj.kind == 0 || obj.kind == 19 || obj.kind == 1 || obj.kind == 22 || obj.kind == 41 || obj.kind == 11 || obj.kind == 12 || obj.kind == 39 && obj.isActive() && !obj.hasFlag(64) && obj.state == 0 && obj.hasFlag0x80() && (obj.data[4] & 0x800) != 0) {
                    // Bits of dir select the target groups: 1 allows kind 0, 2 allows kind 11, and
                    // 4 allows monsters and kind 12. Kind 12 also needs canAct2().
                    if (!Actor.hasBits(dir, 1) && obj.kind == 0) continue;
                    if (!Actor.hasBits(dir, 2) && obj.kind == 11) continue;
                    if (!Actor.hasBits(dir, 4) && (Actor.isMonsterKind(obj.kind) || obj.kind == 12)) continue;
                    if (Actor.hasBits(dir, 4) && obj.kind == 12 && !this.canAct2()) continue;
                    int[] r = null;
                    if (Actor.isMonsterKind(obj.kind) && actionType == 1) {
                        adjRange = range / 10;
                    }
                    // Kinds 11 and 39 are tested by their damage rect (mode 0). Everything else is
                    // tested by its weapon rect (mode 1).
                    if (obj.kind == 11 || obj.kind == 39) {
                        obj.updateRects(0);
                        r = obj.dmgRect;
                    } else {
                        obj.updateRects(1);
                        r = obj.wpRect;
                    }
                    if (actionType != 12 && !GameWorld.rectsOverlap(this.dmgRect, r)) continue;
                    this.dispatchTimed(obj, adjRange, actionType, obj.tileX - this.tileX, obj.tileZ - this.tileZ, -1, updateAnim);
                }
            }
        }
    }

    private void applyAction(int actionType, int actionId, boolean updateAnim) {
        // Action 12 is ignored on network-controlled actors.
        if (actionId == 12 && this.isNetworkControlled()) {
            return;
        }
        // For action 23, the hit is dropped in network mode unless state is 21 or 22. Every other
        // action needs canAttackNow().
        if (actionId == 23 ? this.isNetworkMode() && this.state != 22 && this.state != 21 : !this.canAttackNow()) {
            return;
        }
        if (actionId != 17 && actionId != 19 && actionId != 18 && actionId != 1 && actionId != 2 && actionId != 3 && actionId != 4 && actionId != 24 && actionId != 12) {
            // With no pathNodes the value is -1, which takes the else branch. In that branch,
            // states 5 and 6 then block the hit entirely.
            int deltaState = pathNodes != null ? pathNodes[GameWorld.sceneActor.data[0]] : -1;
            if (deltaState == 0) {
                boolean canChange = this.canAttackNow() && this.state != 3 && this.state != 7;
                if (canChange) {
                    this.changeState(7);
                    if (this.state == 5 || this.state == 6) {
                        this.data[15] = 192;
                    }
                }
            } else if (this.state == 5 || this.state == 6) {
                return;
            }
        } else if (actionId == 12) {
            this.tryStartAction();
            actionType = Clock.getHitAmount();
            if (actionType <= 0) {
                return;
            }
        }
        // data[1] holds health here. A positive remainder means the actor survives; zero or below
        // takes the kill branch.
        int diff = this.data[1] - actionType;
        this.setHealth(diff);
        if (diff > 0) {
            if (actionId == 23) {
                if (this.isNetworkMode()) {
                    this.changeState(22);
                    this.data[34] = 3;
                }
            } else if (actionId == 20) {
                // Cheer state 15 is entered only from states outside this list.
                boolean goToCheer = this.state != 0 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 6 && this.state != 7 && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 16 && this.state != 17 && this.state != 15 && this.state != 19 && this.state != 20 && this.state != 18 && this.state != 21 && this.state != 22;
                if (goToCheer) {
                    this.changeState(15);
                }
            }
            if (this.hasTrait(3) && (actionId == 23 || actionId == 4)) {
                // BG modulo 16 plays the sound on only one value in sixteen.
                if (GLLib.BG % 16 == 0) {
                    GameWorld.playSound(16);
                }
            }
        } else {
            GameWorld.onActorKilled(this, updateAnim);
            // A kill while in state 13 passes data[5] to the player as the carried id before the
            // state changes.
            if (this.state == 13) {
                GameWorld.player.setCarriedId(this.data[5]);
                GameWorld.player.setState(131);
                this.offsetTargetPosition();
            } else if (this.state == 3) {
                this.animPhase = this.data[6];
            }
            // State 16 also forces health to 0 and stops movement (see changeState).
            this.changeState(16);
            if (this.hasTrait(3)) {
                GameWorld.playSound(28);
            }
        }
        // The hit effect is played on both the survive and the kill path.
        if (actionId == 1) {
            this.playHitEffect(3);
        } else if (actionId == 23) {
            this.playHitEffect(2);
        } else {
            this.playHitEffect(0);
        }
    }

    private void renderEffect(Graphics g, int posX, int posY, int effectType) {
        if (this.anim == null) {
            return;
        }
        TileMap mapx = this.anim.getTileMap();
        // Effects 3, 4 and 5 draw nothing.
        if (effectType == 3 || effectType == 4 || effectType == 5) {
            return;
        }
        // Beam length is data[20] steps along direction data[16], drawn from the saved screen
        // position.
        if (effectType == 28) {
            this.saveScreenPos();
            int effSize = this.data[20];
            int extraX = GLLib.X(this.data[16]) * effSize;
            int extraY = GLLib.W(this.data[16]) * effSize;
            GameWorld.drawBeam(g, GameWorld.randomInt(2, 3), this.screenX, this.screenY, this.screenX + GLLib.T(extraX), this.screenY + GLLib.T(extraY), 0xFFFFFF, 75, 40);
            return;
        }
        // Frame 2 is the default. For effect 0, weapon kinds 4 to 7 select frames 0 to 3, and any
        // other weapon kind keeps 2.
        int map = 2;
        if (effectType == 0) {
            if (GameWorld.player.weaponKind == 4) {
                map = 0;
            } else if (GameWorld.player.weaponKind == 5) {
                map = 1;
            } else if (GameWorld.player.weaponKind == 6) {
                map = 2;
            } else if (GameWorld.player.weaponKind == 7) {
                map = 3;
            }
        } else if (effectType == 7) {
            map = this.data[30];
        }
        // Each trail copy steps three units against the direction in data[16].
        int addPosX = GLLib.X(this.data[16]) * -3;
        int addPosY = GLLib.W(this.data[16]) * -3;
        // This writes back to data[20], so while the direction stays between 161 and 223, the
        // trail shortens by 2 every call until the floor below.
        if (this.data[16] > 160 && this.data[16] < 224) {
            this.data[20] = this.data[20] - 2;
        }
        if (this.data[20] < 2) {
            this.data[20] = 2;
        }
        // trail copies fade out the further they are from the actor
        for (int i = 0; i < this.data[20]; ++i) {
            // Example: with a length of 4, the copies get alpha 128, 96, 64 and 32.
            mapx.setAlpha(0, (this.data[20] - i) * 128 / this.data[20]);
            posX += addPosX;
            posY += addPosY;
            mapx.drawFrame(g, map, 0, GameWorld.toScreenX(posX), GameWorld.toScreenY(posY), 0);
        }
        // Alpha is set on the shared tile map, so it must be restored to opaque for later draws.
        mapx.setAlpha(0, 255);
    }

    private void alignTo(Actor target) {
        if (target == null) {
            return;
        }
        this.updateFacing(target.tileX, target.tileZ);
    }

    /**
     * Returns false for a negative index, a missing actor or kind 17. Kind 17 is still reset and,
     * if asked, moved.
     */
    private boolean attachTo(int index, boolean updateAnim) {
        if (index < 0) {
            return false;
        }
        Actor actor = GameWorld.getActor(index);
        if (actor == null) {
            return false;
        }
        boolean retVal = true;
        if (actor.kind == 17) {
            retVal = false;
        }
        actor.resetTimers();
        // Copies position, draw layer (cooldown) and flag 512 so the attached actor sits exactly
        // on this one.
        if (updateAnim) {
            actor.tileX = this.tileX;
            actor.tileZ = this.tileZ;
            actor.cooldown = this.cooldown;
            if (this.hasFlag(512)) {
                actor.addFlags(512);
            } else {
                actor.removeFlags(512);
            }
        }
        return retVal;
    }

    /**
     * Draw order compares cooldown first, then depth, then tileX. Full equality gives false both
     * ways.
     */
    private static boolean isAbove(Actor a1, Actor a2) {
        return a1.cooldown > a2.cooldown || a1.cooldown == a2.cooldown && GameWorld.depthOf(a1) > GameWorld.depthOf(a2) || a1.cooldown == a2.cooldown && GameWorld.depthOf(a1) == GameWorld.depthOf(a2) && a1.tileX > a2.tileX;
    }

    private void changeState(int actionType) {
        // prevState must be recorded before the switch, because some cases read or change
        // state-dependent data.
        this.prevState = this.state;
        this.state = actionType;
        switch (actionType) {
            case 10: {
                this.moveAlongStat5(97, 1);
                break;
            }
            case 11: {
                this.fillHistory();
                this.moveAlongStat5(102, 1);
                break;
            }
            case 12: {
                this.moveAlongStat5(107, 1);
                break;
            }
            case 13: {
                this.moveAlongStat5(112, -1);
                break;
            }
            case 14: {
                this.moveAlongStat5(117, 1);
                break;
            }
            case 15: {
                this.stopMoving();
                this.moveAlongStat5(30, 1);
                break;
            }
            case 20: {
                GameWorld.playSound(27);
                GameWorld.shakeScreen(10, 10, 16);
                this.moveAlongStat5(137, 1);
                break;
            }
            case 16: {
                this.setHealth(0);
                this.stopMoving();
                this.saveTarget();
                this.moveAlongStat5(152, 1);
                break;
            }
            case 17: {
                this.data[13] = 160;
                break;
            }
            case 3: {
                // data[20] is shared with the trail length that renderEffect reads.
                this.data[20] = Clock.getHoldTime();
                this.addFlags(0x20000000);
                this.animPhase = 1;
                this.stopMoving();
                break;
            }
            case 4: {
                this.moveAlongStat5(25, 1);
                break;
            }
            case 5: {
                this.fillHistory();
                this.computeVelocity(this.pt.x, this.pt.y);
                this.moveAlongStat5(102, -1);
                break;
            }
            case 1: {
                this.stopMoving();
                this.moveAlongStat5(0, -1);
                break;
            }
            case 6: {
                this.data[30] = 1;
                this.moveAlongStat5(102, 1);
                break;
            }
            case 7: {
                this.stopMoving();
                this.moveAlongStat5(147, 1);
                break;
            }
            case 8: {
                this.moveAlongStat5(142, 1);
                break;
            }
            case 21: {
                this.moveAlongStat5(10, -1);
                break;
            }
            case 2: {
                this.moveAlongStat5(10, -1);
                break;
            }
            case 18: {
                this.stopMoving();
                this.moveAlongStat5(127, 1);
                // Arc for the throw: start, target, an x midpoint, and a peak 92160 above the
                // higher of the two points. Example: z 200000 and 150000 give a peak z of 57840.
                this.data[21] = this.tileX;
                this.data[22] = this.tileZ;
                this.data[25] = this.obj.tileX;
                this.data[26] = this.obj.tileZ;
                this.data[23] = (this.data[21] + this.data[25]) / 2;
                this.data[24] = (this.data[22] < this.data[26] ? this.data[22] : this.data[26]) - 92160;
                this.data[27] = 0;
                this.data[28] = this.totalCost();
                this.setWaypoint(this.obj.tileX, this.obj.tileZ);
                Actor bullet = GameWorld.spawnActor(this.obj.tileX, this.obj.tileZ, 12, 202);
                if (bullet == null) break;
                // One layer below the target, so isAbove draws it beneath. If the spawn fails, the
                // state change still stands.
                bullet.cooldown = this.obj.cooldown - 1;
                break;
            }
            case 19: {
                this.moveAlongStat5(132, 1);
                break;
            }
            case 9: {
                this.moveAlongStat5(0, -1);
                break;
            }
            case 22: {
                // States not listed only update state and prevState.
                this.moveAlongStat5(45, -1);
            }
        }
    }

    /**
     * Indices outside 0 to 9 give frame 0, the same as index 2.
     */
    private static int mapIndexToFrame(int i) {
        switch (i) {
            case 0: {
                return 4;
            }
            case 1: {
                return 24;
            }
            case 2: {
                return 0;
            }
            case 3: {
                return 16;
            }
            case 4: {
                return 32;
            }
            case 5: {
                return 51;
            }
            case 6: {
                return 59;
            }
            case 7: {
                return 63;
            }
            case 8: {
                return 71;
            }
            case 9: {
                return 67;
            }
        }
        return 0;
    }

    /**
     * Unlisted actions, including any negative id, have no cooldown.
     */
    private static int getCooldown(int actionId) {
        switch (actionId) {
            case 0: {
                return 10;
            }
            case 1: {
                return 35;
            }
            case 2: {
                return 15;
            }
            case 3: {
                return 20;
            }
            case 4: {
                return 15;
            }
            case 5: {
                return 15;
            }
            case 6: {
                return 50;
            }
            case 7: {
                return 50;
            }
            case 9: {
                return 2;
            }
            case 8: {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Cases 0, 1, 4 and 5 pass if any of their four equipment slots is filled. Unlisted values
     * always pass.
     */
    private static boolean checkRequirement(int cost) {
        switch (cost) {
            case 0: {
                return GameWorld.player.getEquipped(0) != -1 || GameWorld.player.getEquipped(1) != -1 || GameWorld.player.getEquipped(2) != -1 || GameWorld.player.getEquipped(3) != -1;
            }
            case 1: {
                return GameWorld.player.getEquipped(4) != -1 || GameWorld.player.getEquipped(5) != -1 || GameWorld.player.getEquipped(6) != -1 || GameWorld.player.getEquipped(7) != -1;
            }
            case 2: {
                return !GameWorld.isDialogOpen() && !GameWorld.isMenuOpen();
            }
            case 3: {
                return GameWorld.player.canUseSpecial();
            }
            case 4: {
                return GameWorld.player.getEquipped(8) != -1 || GameWorld.player.getEquipped(9) != -1 || GameWorld.player.getEquipped(10) != -1 || GameWorld.player.getEquipped(11) != -1;
            }
            case 5: {
                return GameWorld.player.getEquipped(16) != -1 || GameWorld.player.getEquipped(17) != -1 || GameWorld.player.getEquipped(18) != -1 || GameWorld.player.getEquipped(19) != -1;
            }
            case 6: {
                return GameWorld.player.canUseCombo();
            }
            case 7: {
                return GameWorld.player.canUseFinisher();
            }
        }
        return true;
    }

    /**
     * A null target costs 0 and does not register a hit. Kind 0 costs 300 and also skips
     * registration.
     */
    private static int getCostFor(Actor target) {
        if (target == null) {
            return 0;
        }
        if (target.kind == 0) {
            return 300;
        }
        if (GameWorld.levelTypeOf(GameWorld.currentLevel) == 6) {
            GameWorld.registerHit();
        }
        return 30;
    }

    /**
     * >> binds below +, so this averages rect[1] and rect[3]. Example: 10 and 30 give 20. A
     * negative sum rounds down.
     */
    static int centerOf(int[] rect) {
        return rect[1] + rect[3] >> 1;
    }

    /**
     * Example: 83456 ms gives "01 : 23 . 45", or "01 : 23" in short form. Minutes are not capped,
     * and negative times print as zeros.
     */
    public static String formatTime(int time, boolean shortFormat) {
        String cStr;
        int sec = time / 1000;
        int min = sec / 60;
        cStr = min <= 0 ? "00" : (min < 10 ? new StringBuffer().append("0").append(Integer.toString(min)).toString() : Integer.toString(min));
        cStr = new StringBuffer().append(cStr).append(" : ").toString();
        sec %= 60;
        cStr = sec <= 0 ? new StringBuffer().append(cStr).append("00").toString() : (sec < 10 ? new StringBuffer().append(cStr).append("0").append(Integer.toString(sec)).toString() : new StringBuffer().append(cStr).append(Integer.toString(sec)).toString());
        if (!shortFormat) {
            cStr = new StringBuffer().append(cStr).append(" . ").toString();
            int hundredths = time / 10 % 100;
            cStr = hundredths <= 0 ? new StringBuffer().append(cStr).append("00").toString() : (hundredths < 10 ? new StringBuffer().append(cStr).append("0").append(Integer.toString(hundredths)).toString() : new StringBuffer().append(cStr).append(Integer.toString(hundredths)).toString());
        }
        return cStr;
    }

    private void updateBehavior(int direction, int actionId, int otherState, boolean updateAnim) {
        if (!this.isAvailable()) {
            return;
        }
        if (GameWorld.levelTypeOf(GameWorld.currentLevel) == 14 && this.hasPath()) {
            this.ep = null;
        }
        if (actionId == 12) {
            this.tryStartAction();
            direction = Clock.getHitAmount();
            if (direction <= 0) {
                return;
            }
        }
        boolean hasNewState;
        boolean decreaseActionTime = false;
        // In sub-states 4 and 5, any part hit other than 0 is treated as plain damage (-1).
        if ((this.isSubStateFour() || this.isSubStateFive()) && otherState != 0) {
            otherState = -1;
        }
        if (otherState == -1) {
            if (this.isSubStateFour()) {
                // Score restored is a fifth of the damage, at least 1. Example: damage 12 gives 2.
                int restore = direction / 5;
                GameWorld.addScore(restore <= 0 ? 1 : restore);
            }
            this.data[2] = this.data[2] - direction;
            hasNewState = false;
        } else {
            int newState;
            if (otherState == 4 || otherState == 5) {
                // Armour parts drain both armour (data[3]) and health. Armour reaching 0 breaks it
                // and reports part 4.
                this.data[3] = this.data[3] - direction;
                this.data[2] = this.data[2] - direction;
                if (this.data[3] <= 0) {
                    newState = 48;
                    otherState = 4;
                    this.saveTarget();
                    GameWorld.setArmorState(0);
                    this.startAction(28);
                } else {
                    newState = 0;
                }
            } else if (otherState == 0) {
                // Part 0 takes double damage. The finishing-blow check reads health before this
                // hit is subtracted.
                int time = direction << 1;
                if (this.isSubStateFour()) {
                    // Example: damage 10 gives time 20 and a restore of 8, which becomes 16 with
                    // the score bonus.
                    int restore2 = (time << 1) / 5;
                    if (restore2 <= 0) {
                        restore2 = 1;
                    }
                    GameWorld.addScore(GameWorld.player.hasScoreBonus() ? restore2 << 1 : restore2);
                    newState = 0;
                } else if (this.data[2] <= 0) {
                    newState = 1;
                    otherState = 0;
                    GameWorld.onFinishingBlow();
                } else {
                    newState = 0;
                }
                this.data[2] = this.data[2] - time;
            } else if (otherState == 3 || otherState == 1 || otherState == 2) {
                this.data[2] = this.data[2] - direction;
                // A 25% chance to break something, split evenly, so about 12.5% each for parts 1
                // and 2.
                if (GameWorld.randomInt(0, 100) < 25) {
                    if (GameWorld.randomInt(0, 100) < 50) {
                        otherState = 1;
                        newState = 2;
                    } else {
                        otherState = 2;
                        newState = 4;
                    }
                } else {
                    newState = 0;
                }
            } else {
                newState = 0;
            }
            // newState is a bit mask cleared from data[16]. It is cleared only if bit otherState
            // of data[16] is still set, so each part breaks once.
            if (newState != 0 && Actor.isBitSet(otherState, this.data[16])) {
                this.data[16] = this.data[16] & ~newState;
                hasNewState = true;
            } else {
                hasNewState = false;
            }
            // This runs after the break decision, so it changes only the effect spawned below, not
            // whether a piece breaks.
            if (actionId == 20 && this.data[2] <= 0) {
                int brk = GameWorld.randomInt(0, 100);
                if (brk < 50) {
                    otherState = 0;
                }
            }
        }
        if (this.isSubStateFour()) {
            if (this.data[15] >= 0) {
                int tier = this.getHealthTier();
                if (tier != -1) {
                    this.spawnRewardDrops(this.data[15], tier);
                }
            }
        } else {
            this.data[17] = -1;
        }
        if (this.data[2] > 0) {
            this.data[14] = 32;
            boolean playSingleAnim = true;
            // These actions play a hit reaction only 5% of the time.
            if (actionId == 17 || actionId == 1 || actionId == 22 || actionId == 23 || actionId == 4) {
                int bp = GameWorld.randomInt(0, 100);
                if (bp < 5) {
                    playSingleAnim = true;
                } else {
                    playSingleAnim = false;
                }
            }
            boolean stuck = true;
            // These states and flags already own the animation, so no hit reaction interrupts
            // them.
            if (this.state == 6 || this.state == 49 || this.state == 9 || this.state == 28 || this.state == 10 || this.state == 11 || this.state == 41 || this.state == 42 || this.state == 40 || this.state == 68 || this.isSubStateThree() || this.isSubStateFive() || this.isSubStateFour() || this.hasFlag(0x20000000)) {
                stuck = false;
            }
            if (stuck && playSingleAnim) {
                if (this.isBlockedByFlags()) {
                    this.startAction(28);
                } else if (otherState == 0) {
                    this.startAction(10);
                } else if (actionId == 19) {
                    this.startAction(11);
                } else {
                    this.startAction(9);
                }
                if (this.hasTrait(3) && (actionId == 23 || actionId == 4)) {
                    if (GLLib.BG % 16 == 0) {
                        GameWorld.playSound(16);
                    }
                }
            }
            if ((actionId == 23 || actionId == 4) && GLLib.BG % 16 == 0) {
                GameWorld.playSound(16);
            }
        } else {
            GameWorld.onActorKilled(this, updateAnim);
            if (this.isBlockedByFlags()) {
                // Results 36 and 16 cancel the flying piece.
                if (actionId == 18 || otherState == 0 && GameWorld.randomInt(0, 100) < 50) {
                    this.startAction(36);
                    hasNewState = false;
                } else if (actionId == 1) {
                    this.startAction(34);
                } else if (actionId == 25) {
                    this.startAction(32);
                } else {
                    this.startAction(31);
                }
            } else if (this.isSubStateFive() || this.isSubStateFour()) {
                this.startAction(53);
                decreaseActionTime = true;
            } else if (actionId == 1) {
                int prop = GameWorld.randomInt(0, 100);
                if (prop < 50) {
                    this.startAction(13);
                } else {
                    this.startAction(14);
                }
                decreaseActionTime = false;
            } else if (actionId == 2 || actionId == 3) {
                this.startAction(55);
                decreaseActionTime = true;
            } else if (actionId == 19) {
                int reward = GameWorld.randomInt(0, 100);
                if (reward < 50) {
                    this.startAction(57);
                    decreaseActionTime = false;
                } else {
                    this.startAction(58);
                    decreaseActionTime = false;
                }
            } else if (actionId == 4 || actionId == 20 && GameWorld.randomInt(0, 100) < 50) {
                this.startAction(62);
                decreaseActionTime = false;
            } else if (actionId == 25) {
                this.startAction(66);
                decreaseActionTime = false;
            } else if (this.state == 5 && GameWorld.randomInt(0, 100) < 50) {
                this.startAction(12);
                decreaseActionTime = false;
            } else if (otherState == 0 && actionId != 20 && GameWorld.randomInt(0, 100) < 50) {
                this.startAction(16);
                hasNewState = false;
                decreaseActionTime = false;
            } else {
                this.startAction(15);
                decreaseActionTime = false;
            }
            if (this.hasTrait(3)) {
                GameWorld.playSound(30);
            }
        }
        if (hasNewState) {
            // Part 3 leaves isset at -1.
            if (otherState != -1) {
                int isset = -1;
                switch (otherState) {
                    case 0: {
                        isset = 81;
                        break;
                    }
                    case 1: {
                        isset = 83;
                        break;
                    }
                    case 2: {
                        isset = 82;
                        break;
                    }
                    case 4: 
                    case 5: {
                        isset = 84;
                    }
                }
                int tx = this.tileX;
                int ty = this.tileZ;
                int[] nodeUvs = this.buildPath(true);
                // With a path, the piece starts from the part's slot offset instead of the actor's
                // origin.
                if (nodeUvs != null) {
                    int[] ncoord = findSlotPair(otherState);
                    tx += GLLib.S(ncoord[0]);
                    ty += GLLib.S(ncoord[1]);
                }
                // the broken piece flies along an arc to a random nearby spot
                Actor thunder = GameWorld.spawnActor(tx, ty, 1, isset);
                thunder.placeAt(isset, -1);
                thunder.cooldown = this.cooldown + 1;
                thunder.addFlags(6144);
                // The landing spot is offset in whole multiples of 9216 from the actor.
                int tx2 = this.tileX + GameWorld.randomExcept(-2, 2, 0) * 9216;
                int ty2 = this.tileZ + GameWorld.randomExcept(-1, 1, 0) * 9216;
                // The control point is halfway across, 23000 above the higher end.
                int nx = tx + tx2 >> 1;
                int ny = ty <= ty2 ? ty : ty2;
                thunder.data[2] = 0;
                thunder.data[4] = tx;
                thunder.data[5] = ty;
                thunder.data[6] = nx;
                thunder.data[7] = ny - 23000;
                thunder.data[8] = tx2;
                thunder.data[9] = ty2;
            }
        }
        if (decreaseActionTime && GameWorld.randomInt(0, 100) < 100) {
            // A result of -1 skips the drop.
            int prop = GameWorld.randomExcept(0, 5, 3);
            if (prop != -1) {
                // spawnCount is only ever raised in this class. Once it reaches 2, no further
                // bonus drops spawn.
                if (Actor.spawnCount < 2) {
                    ++Actor.spawnCount;
                    int tx = -1;
                    switch (prop) {
                        case 0: {
                            tx = 342;
                            break;
                        }
                        case 1: {
                            tx = 344;
                            break;
                        }
                        case 2: {
                            tx = 343;
                            break;
                        }
                        case 4: 
                        case 5: {
                            tx = 345;
                        }
                    }
                    Actor bonus = GameWorld.spawnActor(this.tileX, this.tileZ, 1, tx);
                    bonus.placeAt(tx, -1);
                    // The drop flies from the actor to a random point within the screen
                    // coordinates 213 to 640 by 120 to 360.
                    bonus.cooldown = 100;
                    bonus.data[3] = 100;
                    bonus.addFlags(2052);
                    bonus.data[2] = 0;
                    bonus.data[4] = this.tileX;
                    bonus.data[5] = this.tileZ;
                    bonus.data[8] = GameWorld.toWorldX(GameWorld.randomInt(213, 640));
                    bonus.data[9] = GameWorld.toWorldY(GameWorld.randomInt(120, 360));
                }
            }
        }
        if (actionId == 1) {
            this.playHitEffect(3);
        } else if (actionId == 23) {
            this.playHitEffect(2);
        } else {
            this.playHitEffect(0);
        }
    }

    /**
     * Returns true for every frame the effect player existed, including the frame it finishes and
     * is dropped.
     */
    private boolean updateDialog() {
        boolean retVal = false;
        if (this.ep != null) {
            this.ep.update(GLLib.BD);
            if (this.ep.isFinished()) {
                this.ep = null;
            }
            retVal = true;
        }
        return retVal;
    }

    private void tryStartAction() {
        boolean shouldChange = false;
        switch (this.kind) {
            case 1: {
                if (!this.hasFlag(0x20000000) && this.isAvailable()) {
                    shouldChange = true;
                }
                if (!shouldChange) break;
                this.startAction(20);
                break;
            }
            case 22: {
                if (!this.hasFlag(0x20000000) && this.canBeSelected()) {
                    shouldChange = true;
                }
                if (!shouldChange) break;
                this.startSubAction(10);
                break;
            }
            case 41: {
                if (!this.hasFlag(0x20000000) && this.canAttackNow() && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 3) {
                    shouldChange = true;
                }
                if (!shouldChange) break;
                this.changeState(3);
            }
        }
    }

    /**
     * Clearing flag 0x20000000 allows tryStartAction to fire again.
     */
    private void saveTarget() {
        switch (this.kind) {
            case 41: {
                this.animPhase = this.data[6];
                break;
            }
            case 1: {
                this.animPhase = this.data[1];
                break;
            }
            case 22: {
                this.animPhase = this.data[21];
            }
        }
        this.removeFlags(0x20000000);
    }

    static void resetCounter() {
        blockedRectCount = 0;
    }

    /**
     * Zeroes all 500 slots. resetPending only resets the count.
     */
    static void clearPending() {
        for (int i = 0; i < activeIndices.length; ++i) {
            Actor.activeIndices[i] = 0;
        }
        Actor.activeCount = 0;
    }

    static void resetPending() {
        activeCount = 0;
    }
}
