/*
 * Represents one game object and the state shared by all of them: each instance keeps a kind, a
 * state number, a fixed-point position, a per-kind params array and its sprites, while static
 * fields hold shared buffers, timers and placement settings. Static factories fill a short[]
 * descriptor and pass it to create() to build drops, projectiles, walls and towers, and placeUnit
 * spawns placed units through World. applyEffect routes a hit to a handler chosen by the target's
 * kind. Geometry helpers drop 8 fractional bits to get pixels and shift results back, and
 * direction helpers sort angles on a 0–256 circle into eight facing buckets.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

import java.lang.reflect.Array;

/**
 * Instance fields belong to a single object; static fields are shared by every Unit and by the
 * static helpers.
 */
class Unit {
    static int levelBonus;

    /**
     * Fixed pool of 1000 marker slots; markerCount tracks how many are in use.
     */
    public static Marker[] markers = new Marker[1000];
    public static int markerCount = 0;
    private static boolean lowPowerWarned;
    /**
     * Number of valid entries at the front of activeIndices; updateSelected reads exactly this
     * many.
     */
    private static int nearbyCount = 0;
    /**
     * Holds indices into World.objects for the objects that updateSelected considers drawing.
     */
    private static short[] activeIndices = new short[500];
    private static int[] drawBuffer = new int[4];
    /**
     * Created in the static initializer as a 30 by 4 int array.
     */
    private static int[][] historyLog;
    static int bonusA, bonusB, bonusC;
    static int spawnCount;
    /**
     * Read by placeUnit when it is not toggling the owner: a negative value skips spawning, and 0
     * and 1 each pick an upgrade id for the bonus lookup.
     */
    public static int pendingMode;      // selects building variant to place
    /**
     * Set by placeUnit from the upgrade level; a positive value is copied into params[3] and then
     * reset to 0.
     */
    public static int pendingBonus;
    public static int activeCount;
    private static int lastMode;
    /**
     * Set to 48 by applyEffect when an object of kind 11 is hit with sub-type 1 or 2.
     */
    private static int alertTimer;
    private static int attackCooldown;
    private static int tickLimit;
    private static Unit[] units;
    private static int unitCount;
    private static int[] resourceCounts;
    private static int resetCounter;
    private static int budget;
    private static int[] trailBuffer;
    private static int frame;
    private static int frameTotal;
    private static int cameraFlags;
    /**
     * Rows are chosen by lookupDirectionEntry from an object's kind, and each row is read at (row
     * << 2) + col, so every row holds four columns per row index.
     */
    static int[][] directionTable;
    static boolean debugMode;
    private static Unit[][] gridObjects;
    static Unit commander;
    private static boolean drawn = false;
    private static int frameCount;
    public static int damageTimer;
    private static int[] blockedTiles;
    private static int chargeTimer;
    private static int ptX0, ptY0;
    private static int dragX, dragY;
    private static int cursorX, cursorY;
    private static int hoverX, hoverY;

    /**
     * takeDamage moves this to 15 when params[0] reaches zero or below, and to 3 on a hit the
     * object survives.
     */
    int state;

    int nextState;
    int kind;
    // Positions are fixed-point values with 8 fractional bits.
    int posX;
    int posY;
    private int posFrac;
    int altitude;
    int dx, dy;
    int velX, velY;
    int targetX;
    int targetY;
    int drawX, drawY;
    private int offsetX;
    int flags;
    /**
     * Per-kind numeric slots. isInactive treats slot 0 (kinds 12 and 14), slot 1 (kinds 22 and
     * 41), slot 2 (kind 1) and slot 6 (kind 39) as the value whose dropping to zero makes the
     * object inactive.
     */
    int[] params;
    int frameIndex;
    /**
     * Filled by updateHitBox; collidesWith refreshes it before comparing.
     */
    int[] hitBox;
    int[] allyIds;
    int[] path;
    private int animState;
    int timer;
    int angle;
    boolean active;
    Sprite mainSprite;
    Sprite altSprite;
    Sprite barSprite;
    Sprite effectSprite;
    Effect2 controller;
    Effect effect;
    Unit linked;
    Unit partner;
    Unit escort;
    Unit creator;
    Marker focus;
    Unit target;
    public Marker activeEffect;
    int[] bounds = new int[4];
    int[] directionFrames = new int[13];
    private int lastAnim = -1;
    private boolean enabled = true;
    private int idleTimer = 0;

    /**
     * Stays null until assigned; lookupSpawnOffset returns a zero offset while it is null.
     */
    private static int[] spawnTable;

    static {
        // Array.newInstance with these dimensions gives the same int[30][4] shape as a direct
        // allocation.
        int[] dims = {30, 4};
        historyLog = (int[][]) Array.newInstance(int.class, dims);
        bonusA = 0;
        bonusB = 0;
        bonusC = 0;
        spawnCount = 0;
        pendingMode = 0;
        pendingBonus = 0;
        activeCount = 0;
        lastMode = 0;
        alertTimer = 0;
        attackCooldown = 0;
        // Twice Config.tickUnit, computed once when the class loads.
        tickLimit = Config.tickUnit << 1;
        units = new Unit[50];
        unitCount = 0;
        resourceCounts = new int[7];
        resetCounter = 0;
        // Starts at 10000 when the class loads.
        budget = 10000;
        trailBuffer = new int[20];
    }

    /**
     * Subtracts damage from params[0]. At zero or below the unit switches to state 15,
     * otherwise to state 3 unless it is already in a busy state or the source is 21.
     */
    private void takeDamage(int damage, int armorReduce, int allowed) {
        // A hit counts only if health is positive, the object is not immune, its state is neither
        // 0 nor 15, and allowed is nonzero; anything else leaves health and state unchanged.
        if (this.params[0] > 0 && !this.isImmune() && this.state != 0 && this.state != 15 && allowed != 0) {
            this.params[0] -= damage;
            // Example: params[0] = 5 and damage = 7 gives -2, so the object moves to state 15.
            if (this.params[0] <= 0) {
                this.setMovement(15);
            } else if (this.state != 3 && this.state != 6 && this.state != 7 && this.state != 8 && this.state != 9 && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14) {
                if (armorReduce != 21) {
                    this.setMovement(3);
                }
            }

            // Runs after every hit that passed the guard, whether or not the state changed.
            this.refreshStatus(0);
        }
    }

    // ── Small helpers ────────────────────────────────────────────────────────

    static int orFlags(int flags, int mask) {
        return flags | mask;
    }

    /**
     * Example: flags 0b1011 with mask 0b0010 returns 0b1001.
     */
    static int clearFlags(int flags, int mask) {
        return flags & ~mask;
    }

    private static boolean hasFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }

    /**
     * Keeps the given sprite only when it already uses the same Action; otherwise it builds a new
     * one at drawX, drawY. The animation is set only on a loaded sprite, so an unloaded one is
     * returned without it.
     */
    private Sprite obtainSprite(Action action, Sprite sprite, int animation, int loops) {
        Sprite result;
        if (sprite == null || sprite.getAction() != action) {
            result = new Sprite(action, this.drawX, this.drawY);
        } else {
            result = sprite;
        }

        if (result.isLoaded()) {
            result.setAnimation(animation, loops);
        }

        return result;
    }

    // ── Unit factory ─────────────────────────────────────────────────────────

    /**
     * Spawns a unit of the given kind at the tile, copies the owner's 1024/512
     * flags onto it and charges the cost.
     */
    public static void placeUnit(int kind, int tx, int ty, int cost, boolean clamp, boolean visible, boolean toggleOwner, boolean autoSpawn, Unit source) {
        World.playSound(17);
        // In owner-toggle mode an object of kind 14 is spawned first with mode 0, and the
        // requested kind follows with mode 3 only when autoSpawn is set.
        if (toggleOwner) {
            World.spawnUnit(tx, ty, 14, 0);
        }

        Unit placed = null;
        if (toggleOwner) {
            if (autoSpawn) {
                placed = World.spawnUnit(tx, ty, kind, 3);
            }
        } else if (pendingMode >= 0) {
            placed = World.spawnUnit(tx, ty, kind, pendingMode);
            if (placed != null) {
                int upgradeLevel;
                // Mode 0 reads upgrade 25 and mode 1 reads upgrade 26; every other mode counts as
                // level 0.
                switch (pendingMode) {
                    case 0:
                        upgradeLevel = World.getUpgradeLevel(25);
                        break;
                    case 1:
                        upgradeLevel = World.getUpgradeLevel(26);
                        break;
                    default:
                        upgradeLevel = 0;
                }

                int bonus;
                // Level 1 gives 110, level 2 gives 120 and level 3 gives 130; any other level
                // gives 0.
                switch (upgradeLevel) {
                    case 1:
                        bonus = 110;
                        break;
                    case 2:
                        bonus = 120;
                        break;
                    case 3:
                        bonus = 130;
                        break;
                    default:
                        bonus = 0;
                }

                pendingBonus = bonus;
                // A zero bonus leaves params[3] as spawnUnit set it.
                if (pendingBonus > 0) {
                    placed.params[3] = pendingBonus;
                    pendingBonus = 0;
                }
            }
        }

        Unit owner;
        // With no source, the hero's 1024 and 512 flags are copied onto the placed object.
        if (source == null) {
            owner = World.hero;
        } else {
            owner = source;
        }

        // Flag 2048 is set on every object this method places.
        if (placed != null) {
            placed.setFlag(2048);
        }
        if (placed != null && owner.testFlag(1024)) {
            placed.setFlag(1024);
        }

        if (placed != null && owner.testFlag(512)) {
            placed.setFlag(512);
        }

        // The cost is added even when nothing was spawned, so a negative cost such as
        // placeWithMode's -1 is charged in every case.
        World.addCurrency(cost);
        // Only a paid placement (negative cost) with clamp set clears the selection to -1 and
        // refreshes the HUD.
        if (clamp && cost < 0) {
            World.selectedIndex = -1;
            World.refreshHud();
        }

        if (visible) {
            World.triggerEvent(2, 4, 16);
        }
    }

    /**
     * Only x, y and m are read: m becomes pendingMode, then kind 40 is placed at cost -1 with
     * clamp and visible set and this object as owner.
     */
    private void placeWithMode(int x, int y, int unused, boolean mode, boolean resetSnapMode, boolean asMover, int m) {
        pendingMode = m;
        placeUnit(40, x, y, -1, true, true, false, true, this);
    }

    /**
     * A null action changes nothing; otherwise frame and module caching switch together and the
     * cache pool is set through the static Action call.
     */
    private static void setupFrame(Action action, boolean cache, int frame) {
        if (action != null) {
            action.setCacheFrames(cache);
            action.setCacheModules(cache);
            Action.setCachePool(frame);
        }
    }

    /**
     * The offsets are fixed-point and lose their 8 fractional bits before the rectangle query; all
     * four results are then shifted back into fixed point.
     */
    private static void computeBounds(Action actionObj, int[] out, int frame2, int frame1, int offsetY, int offsetX, int flags) {
        actionObj.getFrameRect(out, frame2, frame1, offsetY >> 8, offsetX >> 8, flags);
        out[0] <<= 8;
        out[1] <<= 8;
        out[2] <<= 8;
        out[3] <<= 8;
    }

    /**
     * unusedSub is ignored: the effect always goes out with sub-type 0, rangeStr as given and
     * isBuilding true.
     */
    private void applyEffectSimple(Unit target, int effType, int unusedSub, int isUnitStr, int soundPlayStr, int dirStr, int rangeStr) {
        this.applyEffect(target, effType, 0, isUnitStr, soundPlayStr, dirStr, 0, rangeStr, true);
    }

    /**
     * Dispatches on the target's kind. Kind 0 always hits World.hero rather than the object passed
     * in, and kinds with no case are ignored.
     */
    private void applyEffect(Unit unit, int effType, int effSub, int isUnitStr, int soundPlayStr, int dirStr, int noSound, int rangeStr, boolean isBuilding) {
        switch (unit.kind) {
            case 0:
                World.hero.takeHitFrom(this, effType, effSub);
                break;
            case 1:
                unit.hitTower(effType, effSub, rangeStr, isBuilding);
                // After a tower hit with sub-type 2 or 3, this object becomes the tower's attacker
                // only if the tower is active, not frozen, selling, shielded or stunned, and not
                // in state 40, 41 or 42.
                if (effSub == 2 || effSub == 3) {
                    if (!isInactive(unit) && !unit.isFrozen() && !unit.isSelling() && !unit.isShielded() && !unit.isStunned() && unit.state != 41 && unit.state != 42 && unit.state != 40) {
                        unit.setAttacker(this);
                    }
                }
                break;
            case 11:
                if (effSub == 1 || effSub == 2) {
                    alertTimer = 48;
                }
                break;
            case 12:
                unit.hitWall(effType, dirStr);
                break;
            case 14:
                // effType is the damage, effSub is checked against 21, and dirStr is the allowed
                // value, so a dirStr of 0 makes the hit have no effect.
                unit.takeDamage(effType, effSub, dirStr);
                break;
            case 19:
                // Only kind-19 objects with params[0] equal to 13 react, and only to a positive
                // effType. Animations 2 and 12 clear the trigger, animations 4 to 8 set it, and
                // any other animation leaves it alone.
                if (effType > 0 && unit.params[0] == 13) {
                    if (unit.currentAnim() == 2 || unit.currentAnim() == 12) {
                        unit.setTriggered(false);
                    } else {
                        int anim = unit.currentAnim();
                        if (unit.params[0] == 13 && (anim == 4 || anim == 7 || anim == 8 || anim == 5 || anim == 6)) {
                            unit.setTriggered(true);
                        }
                    }
                }
                break;
            case 22:
                unit.hitUnit(effType, effSub, isBuilding);
                break;
            case 39:
                unit.hitAt(isUnitStr, soundPlayStr, effType, effSub, dirStr);
                break;
            case 41:
                unit.hitGuard(effType, effSub, isBuilding);
                break;
            default:
                break;
        }

    }

    /**
     * Same as applyEffect with noSound 0 and rangeStr fixed at -1.
     */
    private void applyEffectFlag(Unit target, int effType, int effSub, int isUnitStr, int soundPlayStr, int dirStr, boolean isBuilding) {
        this.applyEffect(target, effType, effSub, isUnitStr, soundPlayStr, dirStr, 0, -1, isBuilding);
    }

    /**
     * State, flags and position are all set before update() so the update uses the new values; a
     * null sprite is a no-op.
     */
    private void configureSprite(Sprite sprite, int drawFlags) {
        if (sprite != null) {
            sprite.applyState(this.animState);
            sprite.drawFlags = drawFlags;
            sprite.setPosition(this.drawX, this.drawY);
            sprite.update();
        }

    }

    /**
     * Static variant that takes an explicit position and does not apply animState.
     */
    private static void configureSpriteAt(Sprite sprite, int x, int y, int drawFlags) {
        if (sprite != null) {
            sprite.drawFlags = drawFlags;
            sprite.setPosition(x, y);
            sprite.update();
        }

    }

    /**
     * Reads rectangle number id of the frame at (x, y) into spawnPoint, but only if that frame has
     * more than id rectangles; otherwise spawnPoint is left untouched. templateIdx & 7 keeps its
     * low three bits.
     */
    private void computeSpriteBounds(Sprite spriteObj, int x, int y, int id, int[] spawnPoint, int templateIdx) {
        int frameId = spriteObj.getAction().getFrameId(x, y);
        if (spriteObj.getAction().getRectCount(frameId) > id) {
            spriteObj.getAction().getRect(x, y, id, spawnPoint, templateIdx & 7);
            // dx and dy are fixed-point, so they are shifted to pixels to match the rectangle.
            spawnPoint[0] += this.dx >> 8;
            spawnPoint[1] += this.dy >> 8;
            if (this.kind == 0 && this.params[33] > 0 && this.params[33] != 100) {
                // params[33] is a percentage scale applied around the unit position
                spawnPoint[0] = spawnPoint[0] * this.params[33] / 100 + (this.posX >> 8);
                spawnPoint[1] = spawnPoint[1] * this.params[33] / 100 + (this.posY >> 8);
                if (id != 2) {
                    spawnPoint[2] = spawnPoint[2] * this.params[33] / 100 + spawnPoint[0];
                    spawnPoint[3] = spawnPoint[3] * this.params[33] / 100 + spawnPoint[1];
                }
            } else {
                // Without scaling, the object's pixel position moves the origin, and slots 2 and 3
                // are offset by the new origin.
                spawnPoint[0] += this.posX >> 8;
                spawnPoint[1] += this.posY >> 8;
                spawnPoint[2] += spawnPoint[0];
                spawnPoint[3] += spawnPoint[1];
            }

            // All four values go back to 8-bit fixed point so callers can compare them with posX
            // and posY.
            spawnPoint[0] <<= 8;
            spawnPoint[1] <<= 8;
            spawnPoint[2] <<= 8;
            spawnPoint[3] <<= 8;
        }

    }

    /**
     * Sets bit 0 of drawFlags and keeps the other bits.
     */
    private static void markSpriteVisible(Sprite sprite, boolean visible) {
        sprite.drawFlags |= 1;
    }

    /**
     * A null object counts as inactive. Each kind has its own slot that must still be positive;
     * for example, kind 1 with params[2] = 0 returns true. Kind 19 with params[0] = 13 is inactive
     * when it has no current animation (-1), and kinds 4, 7, 11 and any unlisted kind return
     * false.
     */
    static boolean isInactive(Unit unit) {
        if (unit == null) {
            return true;
        } else if (unit.kind == 12 && unit.params[0] <= 0) {
            return true;
        } else if (unit.kind == 22) {
            if (unit.params[1] <= 0) {
                return true;
            }
        } else if (unit.kind == 1) {
            if (unit.params[2] <= 0) {
                return true;
            }
        } else if (unit.kind == 41) {
            if (unit.params[1] <= 0) {
                return true;
            }
        } else if (unit.kind == 14) {
            if (unit.params[0] <= 0) {
                return true;
            }
        } else {
            if (unit.kind == 4) {
                return false;
            }

            if (unit.kind == 19 && unit.params[0] == 13) {
                return unit.currentAnim() == -1;
            }

            if (unit.kind == 39) {
                if (unit.params[6] <= 0) {
                    return true;
                }
            } else {
                if (unit.kind == 11) {
                    return false;
                }

                if (unit.kind == 7) {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean collidesWith(Unit unit, int layer) {
        if (unit == null) {
            return false;
        }
        // Both boxes are recomputed first so the comparison uses the current frames; an empty box
        // on either side means no collision.
        this.updateHitBox(1);
        unit.updateHitBox(1);
        int[] ownBox = this.hitBox;
        int[] otherBox = unit.hitBox;
        if (World.isEmptyRect(ownBox) || World.isEmptyRect(otherBox)) {
            return false;
        }

        return World.rectsOverlap(ownBox, otherBox);
    }

    public static boolean hasDifferentFlag(Unit first, Unit second) {
        // Exclusive-or on flag 1024: true when exactly one of the two objects has it.
        return first.testFlag(1024) && !second.testFlag(1024) || !first.testFlag(1024) && second.testFlag(1024);

    }

    public static boolean overlapsOrBlocked(Unit first, Unit second, boolean ignoreFlags) {
        // True when areOpposed says so, or when either object carries flag 16384.
        return areOpposed(first, second) || first.testFlag(16384) || second.testFlag(16384);
    }

    private boolean isStateCurrent(int stateID) {
        // Requires mainSprite to be non-null.
        return this.mainSprite.getAnimation() == stateID && this.mainSprite.isLoaded();
    }

    // spawnTable holds groups of four: offset x, offset y, key, value
    private static int[] lookupSpawnOffset(int key) {
        // A zero offset comes back when the table is null, the key is negative or no group
        // matches; the first matching group wins, and the fourth value of each group is not read.
        int[] offset = new int[2];
        if (spawnTable != null && key >= 0) {
            for (int i = 0; i < spawnTable.length; i += 4) {
                if (key == spawnTable[i + 2]) {
                    offset[0] = spawnTable[i];
                    offset[1] = spawnTable[i + 1];
                    return offset;
                }
            }

            return offset;
        } else {
            return offset;
        }
    }

    private static boolean isPassable(int tx, int ty) {
        return World.checkTile(tx, ty, World.passableMask);
    }

    /**
     * Each of the eight directions accepts an inclusive band 64 wide, and neighbouring bands share
     * their endpoints. Angle 192, for example, is inside for directions 0, 1 and 7. Direction 2
     * wraps around 0 (0–32 or 224–256), and any other direction value returns false.
     */
    static boolean inAngleRange(int direction, int angle) {
        boolean inside = false;
        switch (direction) {
            case 0:
                if (angle >= 160 && angle <= 224) {
                    inside = true;
                }
                break;
            case 1:
                if (angle >= 192 && angle <= 256) {
                    inside = true;
                }
                break;
            case 2:
                if (angle >= 0 && angle <= 32 || angle >= 224 && angle <= 256) {
                    inside = true;
                }
                break;
            case 3:
                if (angle >= 0 && angle <= 64) {
                    inside = true;
                }
                break;
            case 4:
                if (angle >= 32 && angle <= 96) {
                    inside = true;
                }
                break;
            case 5:
                if (angle >= 64 && angle <= 128) {
                    inside = true;
                }
                break;
            case 6:
                if (angle >= 96 && angle <= 160) {
                    inside = true;
                }
                break;
            case 7:
                if (angle >= 128 && angle <= 192) {
                    inside = true;
                }
        }

        return inside;
    }

    /**
     * Accepts angles within 64 of the direction's angle. Starts from 96 to 160 use a plain band; a
     * start at or below 64 rejects only the open range start+64 to start+192, so the band wraps
     * past 0, and starts above 160 reject start-192 to start-64. For example, a start of 32
     * accepts 250, and a start of 200 accepts 5 but rejects 20. A start from 65 to 95 rejects
     * every angle.
     */
    static boolean inFacingRange(int direction, int angle) {
        int rangeStart = directionToAngle(direction);
        if (rangeStart >= 96 && rangeStart <= 160) {
            if (angle < rangeStart - 64 || angle > rangeStart + 64) {
                return false;
            }
        } else if (rangeStart <= 64) {
            if (angle > rangeStart + 64 && angle < rangeStart + 192) {
                return false;
            }
        } else if (rangeStart >= 128) {
            if (angle > rangeStart - 192 && angle < rangeStart - 64) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Example: a vector whose angle falls in direction 3's band returns whatever toDirection maps
     * that angle to, so callers get a direction index rather than an angle.
     */
    public static int angleBucket(int dx, int dy) {
        int angle = GLLib.getAngle(dx, dy);
        return toDirection(angle);
    }

    /**
     * Only x is used: it is resolved against params[2] and played with loops -1.
     */
    private void moveTowardX(int x, int y, int unused) {
        int tileX = this.resolveAnim(x, 0, this.params[2]);
        this.setAnimation(tileX, -1);
    }

    /**
     * Fills a random pool from the drop flags stored in the given slot of the
     * drop object and spawns one picked type at this unit's position.
     */
    private boolean collectDrop(int dropID, int slot) {
        // Only a drop object of kind 17 has any effect. The pool gets one entry per allowed type
        // whose bit is set in params[slot], repeated dropCount times, so counts act as weights:
        // bits 0 and 3 with counts 2 and 1 give type 0 two of the three entries.
        if (dropID >= 0) {
            Unit drop = World.getUnit(dropID);
            if (drop != null && drop.kind == 17) {
                World.resetPool(dropPoolSize());

                for (int type = 0; type < 10; ++type) {
                    if (hasFlag(drop.params[slot], 1 << type) && isDropAllowed(type)) {
                        int count = dropCount(type);

                        for (int n = 0; n < count; ++n) {
                            World.addToPool(new Integer(type));
                        }
                    }
                }

                if (World.poolSize() > 0) {
                    int dropType = dropKind((Integer) World.pickFromPool());
                    Unit spawned = createUnitAt(this.posX, this.posY, dropType);
                    // createUnitAt can refuse and return null; otherwise a spawner with flag 512
                    // passes it on along with a timer of 70.
                    if (spawned != null && this.testFlag(512)) {
                        spawned.setFlag(512);
                        spawned.timer = 70;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private void moveTowardY(int y, int loops, int unused2) {
        // Resolves y against params[7] and plays it with the given loop count.
        int tileY = this.resolveAnim(y, 0, this.params[7]);
        this.setAnimation(tileY, loops);
    }

    /**
     * True if the cell under the given fixed-point position blocks this unit.
     */
    private boolean isBlockedAt(int x, int y) {
        // Positions are fixed-point, so the cell lookup uses pixel coordinates.
        int id = World.getCellId(x >> 8, y >> 8);
        return isBlockingCell(id);
    }

    /**
     * Stores the direction bucket toward the point in params[4] and refreshes the facing animation
     * only when the bucket changes.
     */
    private void updateFacing(int x, int y) {
        int angle = angleBucket(x - this.posX, y - this.posY);
        if (this.params[4] != angle) {
            this.params[4] = angle;
            this.refreshFacingAnim(this.state);
        }

    }

    /**
     * Example: bitIndex 3 with mask 0b1000 is true.
     */
    private static boolean bitSet(int bitIndex, int mask) {
        return (1 << bitIndex & mask) != 0;
    }

    /**
     * Builds a kind-15 drop of type idx at a fixed-point position, or returns null when the type
     * is refused. With restricted drops, types 4, 24, 32 and 51 are refused; otherwise, when basic
     * drops are blocked, type 0 is refused.
     */
    private static Unit createUnitAt(int x, int y, int idx) {
        boolean canCreate = true;
        if (World.isRestrictedDrops()) {
            if (idx == 4 || idx == 24 || idx == 32 || idx == 51) {
                canCreate = false;
            }
        } else if (World.blocksBasicDrops() && idx == 0) {
            canCreate = false;
        }

        // at most two kind-15 objects of type 0 may exist at once
        if (canCreate && idx == 0) {
            int count = 0;

            // Counts existing kind-15 objects of the same type and stops as soon as the second one
            // is found.
            for (int i = 0; i < World.objectCount; ++i) {
                Unit other = World.objects[i];
                if (other.kind == 15 && other.params[0] == idx) {
                    ++count;
                    if (idx == 0 && count >= 2) {
                        canCreate = false;
                        break;
                    }
                }
            }
        }

        Unit resUnit;
        if (!canCreate) {
            resUnit = null;
        } else {
            // Descriptor slots used here: 0 is the kind, 2 and 3 are the pixel position, 4 is the
            // drop type, and 7 comes from dropValue.
            short[] data = new short[8];
            data[0] = 15;
            data[1] = -1;
            data[2] = (short) GLLib.toPixels(x);
            data[3] = (short) GLLib.toPixels(y);
            data[4] = (short) idx;
            data[7] = (short) dropValue(idx);
            data[5] = 0;
            data[6] = 20;
            Unit created = create(15, data);
            // Flag 4 is set on every created drop while World marks drops.
            if (World.marksDrops()) {
                created.setFlag(4);
            }

            // Tier-12 drops get the same flag 512 and timer 70 that collectDrop applies.
            if (created.dropTier() == 12) {
                created.setFlag(512);
                created.timer = 70;
            }

            resUnit = created;
        }

        return resUnit;
    }

    /**
     * attackerId and weaponType are written as pixel coordinates into slots 2 and 3. Strength 1
     * plays sound 56 and puts 1 in slot 7; any other strength puts 50 there. Slot 17 takes a value
     * from World.randomRange(16, 48).
     */
    private static Unit createProjectile(int attackerId, int weaponType, int strength) {
        if (strength == 1) World.playSound(56);
        short[] data = new short[20];
        data[0] = 22;
        data[1] = -1;
        data[2] = (short) GLLib.toPixels(attackerId);
        data[3] = (short) GLLib.toPixels(weaponType);
        data[4] = 0;
        data[5] = 0;
        data[6] = 20;
        data[9] = 0;
        if (strength == 1) data[7] = 1;
        else data[7] = 50;
        data[8] = 0;
        data[10] = -1;
        data[12] = (short) strength;
        data[14] = -1;
        data[15] = -1;
        data[13] = -1;
        data[11] = -1;
        data[17] = (short) World.randomRange(16, 48);
        data[18] = -1;
        return create(22, data);
    }

    /**
     * Same pattern as updateFacing, but it tracks params[7] and refreshes the aim animation.
     */
    private void updateFacingB(int x, int y) {
        int angle = angleBucket(x - this.posX, y - this.posY);
        if (this.params[7] != angle) {
            this.params[7] = angle;
            this.refreshAimAnim(this.state);
        }

    }

    /**
     * gridId and tileY are written as pixel coordinates into slots 2 and 3, and tileX goes into
     * slot 10. Slots 11 and 12 hold 32 and 48 when tileX is 1, and 64 and 32 for every other
     * value. Unlike the other factories, this one calls finishSetup before returning.
     */
    public static Unit createWall(int gridId, int tileY, int tileX) {
        short[] data = new short[15];
        data[0] = 12;
        data[1] = -1;
        data[2] = (short) GLLib.toPixels(gridId);
        data[3] = (short) GLLib.toPixels(tileY);
        data[4] = 0;
        data[5] = 0;
        data[6] = 20;
        data[7] = 0;
        data[8] = 1000;
        data[9] = (short) World.randomRange(0, 7);
        data[10] = (short) tileX;
        if (tileX == 0 || tileX != 1) {
            data[11] = 64;
            data[12] = 32;
        } else {
            data[11] = 32;
            data[12] = 48;
        }

        data[13] = -1;
        data[14] = 1;
        Unit wall = create(12, data);
        wall.finishSetup();
        return wall;
    }

    private void resetPosition(int dirX, int dirY) {
        int tileX;
        int tileY;
        // Saves the current heading and fixed-point position into params[31], params[26] and
        // params[27] before the target in params[28] and params[29] is replaced.
        this.params[30] = 0;
        tileX = this.currentHeading();
        this.params[31] = tileX;
        tileX = this.posX;
        this.params[26] = tileX;
        tileX = this.posY;
        this.params[27] = tileX;
        if (dirX != 0 || dirY != 0) {
            // Tiles are 36 px. A nonzero direction picks the neighbouring tile by that many steps.
            tileX = GLLib.toPixels(this.posX) / 36 + dirX;
            tileY = GLLib.toPixels(this.posY) / 36 + dirY;
        } else {
            // With no direction, the tile directly below is taken first and the scan stops at the
            // first terrain of 1 or 12. Example: pixel y 100 is tile 2, so tile 3 is checked
            // first.
            tileX = GLLib.toPixels(this.posX) / 36;
            tileY = GLLib.toPixels(this.posY) / 36;
            int terrain;

            // walk down until terrain 1 or 12 is found
            do {
                ++tileY;
                if ((terrain = World.getTerrain(tileX, tileY)) == 1) {
                    break;
                }
            } while (terrain != 12);
        }

        // The target is the tile centre: tile 3 gives 3 * 36 + 18 = 126 px, then converted to
        // fixed point.
        int center = GLLib.toFixed(tileX * 36 + 36 / 2);
        this.params[28] = center;
        center = GLLib.toFixed(tileY * 36 + 36 / 2);
        this.params[29] = center;
    }

    /**
     * Builds a kind-1 descriptor at a fixed-point position with strength in slot 12. After the
     * checks, slot 7 holds 50 for strength 5 and 60 for any other strength, and usesLowTowerValue
     * then replaces it with 10. Slot 20 takes a value from World.randomRange(16, 48).
     */
    public static Unit createTower(int x, int y, int strength) {
        short[] data = new short[23];
        data[0] = 1;
        data[1] = -1;
        data[2] = (short) GLLib.toPixels(x);
        data[3] = (short) GLLib.toPixels(y);
        data[4] = 0;
        data[5] = 0;
        data[6] = 20;
        data[9] = 0;
        if (strength == 2) {
            data[7] = 40;
        }
        if (strength == 5) {
            data[7] = 50;
        } else data[7] = 60;
        if (World.usesLowTowerValue()) {
            data[7] = 10;
        }
        data[11] = -1;
        data[8] = 0;
        data[12] = (short) strength;
        data[14] = -1;
        data[15] = -1;
        data[10] = -1;
        data[13] = -1;
        data[16] = -1;
        data[18] = 1;
        data[19] = 0;
        data[20] = (short) World.randomRange(16, 48);
        data[21] = 0;
        data[22] = -1;
        return create(1, data);
    }

    private static void setCursor(int screenX, int screenY) {
        cursorX = screenX;
        cursorY = screenY;
    }

    private void moveTowardXAbs(int x, int y) {
        // Resolves x against params[5], and y is passed on as the loop count.
        int tileX = this.resolveAnim(x, 0, this.params[5]);
        this.setAnimation(tileX, y);
    }

    /**
     * Same pattern as updateFacing, but it tracks params[5] and refreshes the range animation.
     */
    private void updateRangeA(int x, int y) {
        int angle = angleBucket(x - this.posX, y - this.posY);
        if (this.params[5] != angle) {
            this.params[5] = angle;
            this.refreshRangeAnim(this.state);
        }

    }

    private void setMarker(int x, int y) {
        // Each call replaces focus with a new Marker.
        this.focus = new Marker(x, y);
    }

    private void setVelocityTowards(int x, int y) {
        // The velocity points from the current position toward (x, y), with its length scaled by
        // getSpeed and shifted right by 8.
        int angle = GLLib.getAngle(x - this.posX, y - this.posY);
        this.velX = this.getSpeed() * GLLib.cos(angle) >> 8;
        this.velY = this.getSpeed() * GLLib.sin(angle) >> 8;
    }

    /**
     * Returns -1 for a null object. Otherwise the table row comes from the kind: kind 1 is checked
     * ranged (1), then magic (2), then siege (4), and falls back to 0; kind 20 uses 8; kind 22
     * uses 5 when heavy or armored and 6 otherwise; kind 41 uses 3; any other kind uses 0.
     */
    public static int lookupDirectionEntry(Unit unit, int row, int col) {
        int entry;
        if (unit == null) {
            entry = -1;
        } else {
            int tableRow = 0;
            switch (unit.kind) {
                case 1:
                    if (unit.isRanged()) {
                        tableRow = 1;
                    } else if (unit.isMagic()) {
                        tableRow = 2;
                    } else if (unit.isSiege()) {
                        tableRow = 4;
                    } else if (!unit.isBuilding() && !unit.isUpgrading() && !unit.isSelling()) {
                        tableRow = 0;
                    } else {
                        tableRow = 0;
                    }
                    break;
                case 20:
                    tableRow = 8;
                    break;
                case 22:
                    if (!unit.isHeavy() && !unit.isArmored()) {
                        tableRow = 6;
                    } else {
                        tableRow = 5;
                    }
                    break;
                case 41:
                    tableRow = 3;
                    break;
                default:
                    break;
            }

            // Example: row 2 and col 1 read entry 9 of the chosen table row.
            entry = directionTable[tableRow][(row << 2) + col];
        }

        return entry;
    }

    /**
     * Draws the main-sprite frame of each listed object whose timer is between -10 and 20 and
     * whose flag 1024 matches the current layer: set on the second layer, clear otherwise. Only
     * option is passed on to the draw call.
     */
    public static void updateSelected(int unusedA, int unusedB, int unusedC, boolean option) {
        for (int i = 0; i < Unit.nearbyCount; ++i) {
            Unit unit = World.objects[Unit.activeIndices[i]];
            if (unit.timer >= -10 && unit.timer <= 20 && unit.mainSprite != null && (World.isSecondLayer() && unit.testFlag(1024) || !World.isSecondLayer() && !unit.testFlag(1024))) {
                Action action = unit.mainSprite.getAction();
                int anim = unit.currentAnim();
                int offsetX = action.getOffsetX(anim, 0);
                int offsetY = action.getOffsetY(anim, 0);
                // Object flags 1 and 2 mirror the frame offset, and the frame's own flags mirror
                // it again, so both being set cancels out.
                if (unit.testFlag(1)) {
                    offsetX = -offsetX;
                }

                if (unit.testFlag(2)) {
                    offsetY = -offsetY;
                }

                action.applyState(unit.animState);
                int frameFlags = unit.getAction().getFrameFlags(anim, 0);
                if (hasFlag(frameFlags, 1)) {
                    offsetX = -offsetX;
                }

                if (hasFlag(frameFlags, 2)) {
                    offsetY = -offsetY;
                }

                // Only the two mirror bits of the frame and object flags are kept, and the offset
                // is moved from object-relative to pixel space by adding the position.
                int drawFlags = (frameFlags | unit.flags) & 3;
                offsetX += unit.posX >> 8;
                offsetY += unit.posY >> 8;
                Sprite.drawFrame(0, unit.mainSprite.getAction(), unit.mainSprite.getFrame(), offsetX, offsetY, drawFlags, option);
            }
        }

    }

}// end class Unit
