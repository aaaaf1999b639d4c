package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import a.a.b.y;

class Actor
{
    public static int bonusValue = 0;
    private static int[] path;
    private static boolean bonusActive;
    static int hpBonus;
    public static int bonusActiveCount;
    private static int[] cooldowns;
    static int enterCount;
    private static int cursorBand;
    private static int lastMatrixRow;
    private static int minX;
    private static int minY;
    private static int scrollX;
    private static int dstYIndex;
    private static int dstXIndex;
    private static int slotGroupId;
    private static int cursorX;
    private static int cursorY;
    private static int dstSlotId;
    static int[][] hitMatrix;
    static boolean effectFlag;
    private static Actor[][] actorGrid;
    static Actor focusActor;
    public static Point[] sceneObjects = new Point[1000];
    public static int effectCount = 0;
    private static boolean comboActive = false;
    static int activeCount = 0;
    static short[] activeIndices = new short[500];      // indices into GameWorld.actors
    private static int[] historyBuffer = new int[4];
    private static int[][] blockedRects = new int[30][4];
    static int hitCount = 0;
    static int comboCount = 0;
    static int spawnCount = 0;
    static int bonusActiveValue = 0;
    /**
     * A negative value makes spawnActor create nothing unless a spawn effect is requested.
     */
    public static int pendingAction = 0;
    public static int pendingBonus = 0;
    public static int dropCooldown = 0;
    private static int blockedRectCount = 0;
    private static int ackMode = 0;
    private static int fireCooldown = 0;
    /**
     * Twice the tick rate.
     */
    private static int pendingCount = Config.tickRate << 1;
    private static Actor[] activeUnits = new Actor[50];
    private static int busyFlag = 0;
    private static int[] slotCounts = new int[7];
    private static int nearestIndex = 0;
    private static int nearestDistance = 10000;
    private static int[] positionHistory = new int[20];

    int state;
    int nextState;
    int kind;
    /**
     * Positions are fixed point with 8 fraction bits. posX >> 8 gives pixels.
     */
    int posX;
    int posY;
    private int moveLock;
    int altitude;
    int bodyOffsetX;
    int bodyOffsetY;
    int velX;
    int velY;
    int moveStep;
    int pendingVelY;
    int screenX;
    int screenY;
    private int imgAttackRadius;
    int flags;
    int[] params;
    int cooldown;
    int[] hitBox;
    int[] hitBox2;
    int[] bounds = new int[4];
    private int animPhase;
    int timer;
    int groupId;
    boolean dirty;
    Animation sprite;
    Animation altSprite;
    Animation shadowSprite;
    Animation bodySprite;
    Animator animator;
    EffectPlayer effect;
    Actor attached;
    Actor target;
    Actor attackerActor;
    Actor creator;
    Point waypoint;
    Actor enemy;
    public Point currentAction;
    int[] anchor = new int[4];
    int[] damageTable = new int[13];
    private int lastAction = -1;
    private boolean activeFlag = true;
    private int attackPhase = 0;
	/**
	 * Static, so each kind 100 load resets it to 2000 for all actors.
	 */
	private static int sharedDelay;

	private static int arcMidX;
	private static int arcPeakY;
	private static int gridRows;
	private static int midYIndex;
	
	private static final int MAX_TARGETS = 500;
	private static final int TILE_SIZE = 36;
    private static int[] pathNodes;

    static int cooldown2;
    static int levelOffset;
    private static int sequenceFlag;
    static int primaryCounter;
    static int secondaryCounter;

    // Viewport camera offsets
    private static final int VIEW_OFFSET_LEFT = 0;
    private static final int VIEW_OFFSET_TOP = 1;
    private static final int VIEW_OFFSET_RIGHT = 2;
    private static final int VIEW_OFFSET_BOTTOM = 3;
    static int alertRadius;

    private static int hudAlpha;

    /** Next id handed out by {@link #nextUnitId()}. */
    private static int maxRange;

    private static int activeUnitCount;
    private static int[] tmpRect;
    private static boolean allowSpawn;
    private static int[] iconRect = new int[4];
    private static int[][] tmpRectArr;
    private static int messageValue;
    private int substate;
    int spawnDepth;
    private int posZ;
    private int facingLock;
    private static boolean isActorType2Active = false;

    /**
     * Apply damage to the actor and set the hurt or dead state.
     */
    private void applyDamage(int dmg, int hitDir, int enabled)
    {
        // Damage applies only while health params[0] is positive, the actor has no path, is not in
        // state 0 or 15 (dead), and enabled is nonzero.
        if (params[0] > 0 && !hasPath() && state != 0 && state != 15 && enabled != 0)
        {
            params[0] -= dmg;

            if (params[0] <= 0)
            {
                setState(15);  // die
            }
            else
            {
                // States 3 and 6 to 14 are not interrupted by a hit, and hit direction 21 never
                // triggers the hurt state. Damage is still subtracted in those cases.
                boolean _isActive  = state == 3;
                boolean _isActive2 = state == 6;
                boolean _isActive3 = state == 7;
                boolean _isActive4 = state == 8;
                boolean _isActive5 = state == 9;
                boolean _isActive6 = state == 10;
                boolean _isActive7 = state == 11;
                boolean _isActive8 = state == 12;
                boolean _isActive9 = state == 13;
                boolean _isActive0 = state == 14;
                if (!_isActive && !_isActive2 && !_isActive3 && !_isActive4 && !_isActive5 && !_isActive6 && !_isActive7 && !_isActive8 && !_isActive9 && !_isActive0 && hitDir != 21)
                {
                    // hit response
                    setState(3);
                }
            }

            // The hit direction is reset after every accepted hit, including a fatal one.
            setHitDirection(0);
        }
    }

    static int bitOr(int f1, int f2)
    {
        return f1 | f2;
    }

    static int bitClear(int f1, int f2)
    {
        // For example, bitClear(0b1011, 0b0010) gives 0b1001.
        return f1 & (~f2);
    }

    private static boolean hasBits(int f1, int f2) {return (f1 & f2) != 0;}

    private Animation ensureSprite(TileMap ps, Animation img, int anim, int loops)
    {
        Animation img2;
        // The given animation is reused only when it is bound to the same tilemap. Otherwise a new
        // one is made at the current screen position.
        if (img != null && img.getTileMap() == ps)
            img2 = img;
        else
            img2 = new Animation(ps, screenX, screenY);

        // A new animation is started only after the previous one has finished, so a running
        // animation is not cut off.
        if (img2.isFinished())
            img2.setAnimation(anim, loops);

        return img2;
    }

    public static void spawnActor(int actKind, int posX, int posY, int focus, boolean resetFocus, boolean screenEffect, boolean spawnEffect, boolean effectActor, Actor creator)
    {
        GameWorld.playSound(17);
        if (spawnEffect)
        {
            GameWorld.spawnAt(posX, posY, 16, 0);
        }

        Actor spawned;
        // With a spawn effect, the actor is created with action 3 only when effectActor is set. A
        // negative pendingAction creates nothing.
        if (spawnEffect)
        {
            if (effectActor)
                spawned = GameWorld.spawnAt(posX, posY, actKind, 3);
            else
                spawned = null;
        }
        else if (pendingAction >= 0)
        {
            spawned = GameWorld.spawnAt(posX, posY, actKind, pendingAction);
            if (spawned != null)
            {
                int level = 0;
                // Only actions 0 and 1 have an upgrade (25 and 26). Other actions always get level
                // 0 and so no bonus.
                switch (pendingAction)
                {
                case 0:
                    level = GameWorld.getUpgradeLevel(25);
                    break;
                case 1:
                    level = GameWorld.getUpgradeLevel(26);
                    break;
                default:
                    break;
                }

                int bonus;
                // Upgrade levels 1 to 3 map to 110, 120 and 130. Level 0 or any other level gives
                // no bonus.
                switch (level)
                {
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
                    break;
                }
                // pendingBonus holds the bonus only briefly. It is copied into params[3] and reset
                // to 0 at once, and it stays 0 when the upgrade level gives no bonus.
                pendingBonus = bonus;
                if (bonus > 0)
                {
                    spawned.params[3] = pendingBonus;
                    pendingBonus = 0;
                }
            }
        }
        else
        {
            spawned = null;
        }

        Actor owner;
        if (creator == null)
            owner = GameWorld.player;
        else
            owner = creator;

        // Each spawn always gets flag 2048 and copies flags 1024 and 512 from its owner. The owner
        // is the player when no creator is given. Flag 1024 decides which layer pass draws the
        // actor.
        spawned.addFlags(2048);
        if (owner.hasFlag(1024))
        {
            spawned.addFlags(1024);
        }
        if (owner.hasFlag(512))
        {
            spawned.addFlags(512);
        }

        GameWorld.setFocus(focus);
        // Focus is cleared only when a reset is asked for and the new focus is negative.
        if (resetFocus && focus < 0)
        {
            GameWorld.focusTarget = -1;
            GameWorld.refreshFocus();
        }
        if (screenEffect)
        {
            GameWorld.startScreenEffect(2, 4, 16);
        }
    }

    private void startModeSpawn(int posX, int posY, int spawnSfx, boolean freeze, boolean appear, boolean cam, int mode)
    {
        // The mode is passed through pendingAction, which spawnActor reads. It must be set before
        // the call.
        pendingAction = mode;
        spawnActor(35, posX, posY, -1, true, true, false, true, this);
    }

    /**
     * Setup FX tilemap for drawing
     */
    private static void configureLayer(TileMap ps, boolean drawFG, int layer)
    {
        // A null tilemap leaves the layer unchanged. Foreground and background are always switched
        // together.
        if (ps == null)
            return;

        ps.enableForeground(drawFG);
        ps.enableBackground(drawFG);
        TileMap.setLayer(layer);
    }

    /**
     * Fill the rectangle for the given animation at dx, dy and convert it to fixed point.
     */
    private static void applyLayerRect(TileMap ps, int bounds[], int animId, int cellMode, int dx, int dy, int flags)
    {
        // The tilemap works in pixels, so the offsets are shifted down and the rect shifted back
        // up. For example, dx 2560 becomes 10 px, and a rect value 12 becomes 3072.
        ps.getAnimRect(bounds, animId, cellMode, dx >> 8, dy >> 8, flags);

        bounds[0] <<= 8;
        bounds[1] <<= 8;
        bounds[2] <<= 8;
        bounds[3] <<= 8;
    }

    /**
     * Extra and mode are always sent as 0.
     */
    private void dispatchSimple(Actor sender, int msg, int extra, int s, int t, int r, int max1) {dispatchAction(sender, msg, 0, s, t, r, 0, max1, true);}

    /**
     * Act on message
     */
    private void dispatchAction(Actor sender, int msg, int extra, int s, int t, int r, int mode, int max1, boolean doexec)
    {
        // The switch is on the sender's kind, not this actor's kind. Kind 0 always routes to the
        // player, with this actor as the source.
        switch (sender.kind)
        {
        case 0:
        {
            GameWorld.player.onHitBy(this, msg, extra);
            break;
        }
        case 1:
        {
            sender.updateBehavior(msg, extra, max1, doexec);
            if (extra == 2 || extra == 3)
            {
                // After the behavior update, extras 2 and 3 make the sender aim at this actor.
                // This is skipped when the sender is inactive, blocked by flags, in substates 3 to
                // 5, or in states 40 to 42.
                if (!Actor.isInactive(sender) && !sender.isSubStateFour() && !sender.isBlockedByFlags() && !sender.isSubStateFive() && !sender.isSubStateThree() && sender.state != 41 && sender.state != 42 && sender.state != 40)
                {
                    sender.aimAt(this);
                }
            }
            break;
        }
        case 11:
        {
            if (extra == 1 || extra == 2)
            {
                ackMode = 48;
            }
            break;
        }
        case 12:
        {
            sender.takeDamage(msg, r);
            break;
        }
        case 14:
        {
            sender.applyDamage(msg, extra, r);
            break;
        }
        case 19:
        {
            // Acts only on positive msg when params[0] is 14. Animations 2 and 12 finish with
            // false, animations 4 to 8 finish with true, and all others are left running.
            if (msg > 0 && sender.params[0] == 14)
            {
                if (sender.getSpriteAnim() != 2 && sender.getSpriteAnim() != 12)
                {
                    int anim = sender.getSpriteAnim();
                    boolean isEnemyInShoot = sender.params[0] == 14;
                    boolean ballte = isEnemyInShoot && (anim == 4 || anim == 7 || anim == 8 || (anim == 5 || anim == 6));
                    if (ballte)
                    {
                        sender.finishState(true);
                    }
                }
                else
                {
                    sender.finishState(false);
                }
            }
            break;
        }
        case 22:
        {
            sender.takeDamage(msg, extra, doexec);
            break;
        }
        case 39:
        {
            sender.takeDamage(s, t, msg, extra, r);
            break;
        }
        case 41:
        {
            sender.applyAction(msg, extra, doexec);
            break;
        }
        default:
        {
            break;
        }
        }
    }

    private void dispatchTimed(Actor sender, int msg, int extra, int s, int t, int r, boolean top)
    {
        // Mode is always 0 and max1 is always -1 here.
        dispatchAction(sender, msg, extra, s, t, r, 0, -1, top);
    }

    private void setSpriteLayer(Animation sprite, int level)
    {
        if (sprite != null)
        {
            // The phase and draw flags are set before update so that the update uses them.
            sprite.setPhase(animPhase);
            sprite.drawFlags = level;
            sprite.setPosition(screenX, screenY);
            sprite.update();
        }
    }

    private static void placeSprite(Animation a, int x, int y, int level)
    {
        if (a != null)
        {
            a.drawFlags = level;
            a.setPosition(x, y);
            a.update();
        }
    }

    /**
     * Compute a rectangle of the current frame in fixed point world coordinates.
     */
    private void computeSpriteBox(Animation a, int anim, int frame, int rectIndex, int[] rect, int rectFlags)
    {
        // The rect is filled only when the frame has more than rectIndex rects. Otherwise the
        // caller's array is left unchanged.
        int frameId = a.getTileMap().getFrameId(anim, frame);
        if (a.getTileMap().getRectCount(frameId) > rectIndex)
        {
            a.getTileMap().getFrameRect(anim, frame, rectIndex, rect, rectFlags & 7);
            rect[0] += bodyOffsetX >> 8;
            rect[1] += bodyOffsetY >> 8;

            // For kind 0, params[33] is a percentage scale applied to offsets around the actor's
            // position. For example, rect x 20 at scale 150 with posX 25600 (100 px) gives 30 +
            // 100 = 130, stored as 33280.
            if (kind == 0 && params[33] > 0 && params[33] != 100)
            {
                // scaled actor
                rect[0] = (rect[0] * params[33] / 100) + (posX >> 8);
                rect[1] = (rect[1] * params[33] / 100) + (posY >> 8);
                // For rect index 2, the last two values are neither scaled nor turned into corner
                // coordinates.
                if (rectIndex != 2)
                {
                    rect[2] = (rect[2] * params[33] / 100) + rect[0];
                    rect[3] = (rect[3] * params[33] / 100) + rect[1];
                }
            }
            else
            {
                // Unscaled path: the frame rect gives x, y, width, height. Width and height become
                // the far corner, so the result is x1, y1, x2, y2.
                rect[0] += posX >> 8;
                rect[1] += posY >> 8;
                rect[2] += rect[0];
                rect[3] += rect[1];
            }

            // The result is returned in fixed point with 8 fraction bits, like posX and posY.
            rect[0] <<= 8;
            rect[1] <<= 8;
            rect[2] <<= 8;
            rect[3] <<= 8;
        }
    }

    private static void markSpriteVisible(Animation a, boolean on)
    {
        a.drawFlags |= 1;
    }

    private boolean isStateActive(int anim)
    {
        // True only once the requested animation is current and has finished playing.
        return sprite.getAnim() == anim && sprite.isFinished();
    }

    /**
     * Check if this actor is gone or out of energy.
     *
     * @param a actor to check for
     * @return true if actor is not active
     */
    static boolean isInactive(Actor a)
    {
        // Null counts as inactive. Each kind keeps its energy in a different slot: kinds 12 and 14
        // use params[0], kinds 22 and 41 use params[1], kind 1 uses params[2], and kind 39 uses
        // params[6].
        if (a == null)
            return true;

        if (a.kind == 12 && a.params[0] <= 0)
        {
            return true;
        }
        if (a.kind == 22)
        {
            if (a.params[1] <= 0)
            {
                return true;
            }
        }
        else if (a.kind == 1)
        {
            if (a.params[2] <= 0)
            {
                return true;
            }
        }
        else if (a.kind == 41)
        {
            if (a.params[1] <= 0)
            {
                return true;
            }
        }
        else if (a.kind == 14)
        {
            if (a.params[0] <= 0)
            {
                return true;
            }
        }
        else if (a.kind == 4)
        {
            return false;
        }
        else if (a.kind == 19 && a.params[0] == 14)
        {
            return a.getSpriteAnim() == -1;
        }
        else if (a.kind == 39)
        {
            if (a.params[6] <= 0)
            {
                return true;
            }
        }
        else if (a.kind == 11)
        {
            return false;
        }
        else if (a.kind == 7)
        {
            return false;
        }
        return false;
    }

    private boolean canReachActor(Actor target, int detectThreshold)
    {
        if (target == null)
        {
            return false;
        }
        // Both hit boxes are refreshed before the test. An empty box on either side means no
        // contact.
        applyTilePath(1);
        target.applyTilePath(1);
        int aBox[] = hitBox;
        int bBox[] = target.hitBox;
        if (GameWorld.isEmptyRect(aBox) || GameWorld.isEmptyRect(bBox))
        {
            return false;
        }
        return GameWorld.rectsOverlap(aBox, bBox);
    }

    public static boolean differsByFlag(Actor a1, Actor a2)
    {
        // True when exactly one of the two actors has flag 1024, that is, when they belong to
        // different layers.
        return (a1.hasFlag(1024) && !a2.hasFlag(1024)) || (!a1.hasFlag(1024) && a2.hasFlag(1024));
    }

    public static boolean sharesBlockFlag(Actor a1, Actor a2, boolean detect)
    {
        return areLinked(a1, a2) || a1.hasFlag(16384) || a2.hasFlag(16384);
    }

    private static int[] findSlotPair(int index)
    {
        int[] res = new int[2];
        // Returns {0, 0} when there is no path, the index is negative, or no record matches.
        if (path == null || index < 0)
            return res;

        // path holds records of four ints. Slot 2 is the key, and slots 0 and 1 are returned. The
        // first match wins.
        for (int i = 0; i < path.length; i += 4)
            if (index == path[i + 2])
            {
                res[0] = path[i];
                res[1] = path[i + 1];
                break;
            }

        return res;
    }

    private static boolean checkTileAt(int x, int y)
    {
        return GameWorld.checkTile(x, y, GameWorld.tileLayer);
    }

    static boolean inRangeForDir(int dir, int angle)
    {
        boolean res = false;

        // Angles run over 256 units. Each direction accepts an inclusive 64-unit window, so
        // neighbouring windows share their end points. Direction 2 wraps through 0 and 256.
        // Unknown directions give false.
        switch (dir)
        {
        case 0:
            if (angle >= 160 && angle <= 224)
                res = true;

            break;
        case 1:
            if (angle >= 192 && angle <= 256)
                res = true;

            break;
        case 2:
            if (angle >= 0 && angle <= 32 || (angle >= 224 && angle <= 256))
                res = true;

            break;
        case 3:
            if (angle >= 0 && angle <= 64)
                res = true;

            break;
        case 4:
            if (angle >= 32 && angle <= 96)
                res = true;

            break;
        case 5:
            if (angle >= 64 && angle <= 128)
                res = true;

            break;
        case 6:
            if (angle >= 96 && angle <= 160)
                res = true;

            break;
        case 7:
            if (angle >= 128 && angle <= 192)
                res = true;

            break;
        }

        return res;
    }

    /**
     * Check whether the angle lies within 64 units of the direction's angle.
     */
    static boolean isAngleClose(int dir, int angle)
    {
        int dirAngle = angleForDir(dir);

        // A direction angle of 96 to 160 accepts ±64 inclusive. Angles of 64 or less reject the
        // open range (dir + 64, dir + 192), so 32 rejects 97 to 223. Angles above 64 and below 96
        // always give false.
        if (dirAngle >= 96 && dirAngle <= 160)
        {
            if (angle >= dirAngle - 64 && angle <= dirAngle + 64)
                return true;
        }
        else if (dirAngle <= 64)
        {
            if (angle > dirAngle + 64 && angle < dirAngle + 192)
                return false;
            else
                return true;
        }
        else if (dirAngle >= 128)
        {
            if (angle > dirAngle - 192 && angle < dirAngle - 64)
                return false;
            else
                return true;
        }

        return false;
    }

    public static int quantizeAngle(int x, int y)
    {
        return dirFromAngle(GLLib.C(x, y));
    }

    private void moveByStat2(int tx, int ty, int max)
    {
        setAnim(dirAnim(tx, 0, params[2]), -1);
    }

    /**
     * Fill the reward pool from the chest's reward bits and spawn one random drop.
     */
    private boolean spawnRewardDrops(int iid, int var)
    {
        if (iid >= 0)
        {
            Actor chest = GameWorld.getActor(iid);
            if (chest != null && chest.kind == 17)
            {
                GameWorld.resetPool(poolCapacity());
                // Bits 0 to 9 of the chest's params[var] select reward types. Each enabled type is
                // added rewardCount times, which weights the single random pick.
                for (int i = 0; i < 10; i++)
                {
                    if (hasBits(chest.params[var], 1 << i) && isRewardEnabled(i))
                    {
                        int count = rewardCount(i);
                        for (int n = 0; n < count; n++)
                        {
                            GameWorld.addToPool(new Integer(i));
                        }
                    }
                }
                if (GameWorld.poolSize() > 0)
                {
                    int id = rewardToSpawnId((Integer) GameWorld.pickFromPool());
                    Actor drop = createSpawn(posX, posY, id);
                    // A drop from an actor with flag 512 inherits it and gets timer 70, the same
                    // as monster id 12 in createSpawn.
                    if (drop != null && hasFlag(512))
                    {
                        drop.addFlags(512);
                        drop.timer = 70;
                    }
                }
            }
        }
        // Always returns false, whether or not a drop was spawned.
        return false;
    }

    private void moveByStat7(int tx, int ty, int max)
    {
        setAnim(dirAnim(tx, 0, params[7]), ty);
    }

    private boolean isTileBlocked(int tx, int ty)
    {
        return handleInput(GameWorld.getTile(tx >> 8, ty >> 8));
    }

    private void updateFacing(int x, int y)
    {
        int angle = quantizeAngle(x - posX, y - posY);
        // The direction animation restarts only when the direction actually changes.
        if (params[4] != angle)
        {
            params[4] = angle;
            animationDirChange(state);
        }
    }

    private static boolean isBitSet(int masky, int wordy) {return (1 << masky & wordy) != 0;}

    private void updateTargetAngle(int x, int y)
    {
        int angle = quantizeAngle(x - posX, y - posY);
        if (params[7] != angle)
        {
            params[7] = angle;
            startAction(state);
        }
    }

    private void snapToTileCenter(int dtx, int dty)
    {
        params[30] = 0;
        params[31] = getDirection();
        params[26] = posX;
        params[27] = posY;

        int tileX, tileY;
        if (dtx == 0 && dty == 0)
        {
            tileX = GLLib.T(posX) / 36;
            tileY = GLLib.T(posY) / 36;

            // walk southward until a tile of type 1 or 12 is reached
            int tileType;
            // The search moves down one tile at a time until it finds type 1 or 12.
            do
            {
                tileY++;
                tileType = GameWorld.getTileType(tileX, tileY);
            }
            while (tileType != 1 && tileType != 12);
        }
        else
        {
            tileX = GLLib.T(posX) / 36 + dtx;
            tileY = GLLib.T(posY) / 36 + dty;
        }
        // Tiles are 36 units wide, so the target is the tile centre. For example, tile 3 gives 3 *
        // 36 + 18 = 126.
        params[28] = GLLib.S(tileX * 36 + 18);
        params[29] = GLLib.S(tileY * 36 + 18);
    }

    private static void setCursor(int cx, int cy)
    {
        cursorX = cx;
        cursorY = cy;
    }

    private static Actor createSpawn(int x, int y, int id)
    {
        Actor a = null;
        // check if we reached spawn limit
        boolean okay = true;

        // Survival mode refuses ids 4, 24, 32 and 51, and challenge mode refuses id 0. A refused
        // spawn returns null.
        if (GameWorld.isSurvivalMode())
        {
            switch (id)
            {
                case 4:
                case 24:
                case 32:
                case 51:
                    okay = false;
                break;
            }
        }
        else if (GameWorld.isChallengeMode())
        {
            if (id == 0)
                okay = false;
        }

        if (okay && id == 0)
        {
            int c = 0;
            // At most two kind 15 actors with id 0 may exist, so a third is refused.
            for (int i = 0; i < GameWorld.actorCount; i++)
            {
                Actor um = GameWorld.actors[i];
                if (um.kind == 15 && um.params[0] == id)
                {
                    c++;

                    if (id == 0)
                    {
                        if (c >= 2)
                        {
                            okay = false;
                            break;
                        }
                    }
                }
            }
        }

        if (!okay)
        {
            return a;
        }

        short p[] = new short[8];
        p[0] = 15;
        p[1] = -1;
        p[2] = (short) GLLib.T(x);
        p[3] = (short) GLLib.T(y);
        p[4] = (short) id;
        p[7] = (short) rankOf(id);
        p[5] = 0;
        p[6] = 20;

        a = create(15, p);

        if (GameWorld.isFrozenMode())
        {
            a.addFlags(4);
        }

        // Monster id 12 gets flag 512 and timer 70.
        if (a.getMonsterId() == 12)
        {
            a.addFlags(512);
            a.timer = 70;
        }
        return a;
    }

    private static Actor createBolt(int x, int y, int dir)
    {
        if (dir == 1)
            GameWorld.playSound(56);

        short p[] = new short[20];
        p[0] = 22;
        p[1] = -1;
        p[2] = (short) GLLib.T(x);
        p[3] = (short) GLLib.T(y);
        p[4] = (short) 0;
        p[5] = (short) 0;
        p[6] = 20;
        p[9] = (short) 0;
        // Direction 1 uses 1 for p[7] and plays sound 56. Other directions use 50.
        if (dir == 1)
            p[7] = 1;
        else
            p[7] = 50;

        p[8] = 0;
        p[10] = (short) -1;

        p[12] = (short) dir;
        p[14] = -1;
        p[15] = -1;

        p[13] = -1;

        p[11] = -1;

        p[17] = (short) GameWorld.random(16, 48);
        p[18] = -1;
        return create(22, p);
    }

    private void moveAlongStat5(int tx, int ty)
    {
        setAnim(dirAnim(tx, 0, params[5]), ty);
    }

    public static Actor createBarrier(int x, int y, int dir)
    {
        short p[] = new short[15];
        p[0] = 12;
        p[1] = -1;
        p[2] = (short) GLLib.T(x);
        p[3] = (short) GLLib.T(y);
        p[4] = (short) 0;
        p[5] = 0;
        p[6] = 20;
        p[7] = 0;
        p[8] = (short) 1000;

        p[9] = (short) GameWorld.random(0, 7);
        p[10] = (short) dir;

        if (dir == 1)
        {
            p[11] = 32;
            p[12] = 48;
        }
        else
        {
            p[11] = 64;
            p[12] = 32;
        }
        p[13] = (short) -1;
        p[14] = (short) 1;
        Actor a = create(12, p);
        // fireByLevel runs right after creation, before the barrier is returned.
        a.fireByLevel();

        return a;
    }

    private void updateStat5Angle(int x, int y)
    {
        int angle = quantizeAngle(x - posX, y - posY);
        if (params[5] != angle)
        {
            params[5] = angle;
            changeState(state);
        }
    }

    public static Actor createUnit(int x, int y, int dir)
    {
        short p[] = new short[23];
        p[0] = 1;
        p[1] = -1;
        p[2] = (short) GLLib.T(x);
        p[3] = (short) GLLib.T(y);
        p[4] = (short) 0;
        p[5] = (short) 0;
        p[6] = 20;

        p[9] = (short) 0;
        if (dir == 2)
            p[7] = 40;

        if (dir == 5)
            p[7] = 50;
        else
            p[7] = 60;

        // The tutorial overrides p[7] to 10 for every direction.
        if (GameWorld.isTutorial())
        {
            p[7] = 10;
        }
        p[11] = (short) -1;
        p[8] = 0;

        p[12] = (short) dir;
        p[14] = (short) -1;
        p[15] = (short) -1;
        p[10] = (short) -1;
        p[13] = (short) -1;
        p[16] = (short) -1;

        p[18] = (short) 1;
        p[19] = 0;
        p[20] = (short) GameWorld.random(16, 48);
        p[21] = 0;
        p[22] = -1;
        return create(1, p);
    }

    private void setWaypoint(int x, int y)
    {
        waypoint = new Point(x, y);
    }

    private void computeVelocity(int x, int y)
    {
        int angle = GLLib.C(x - posX, y - posY);
        velX = (getSpeed() * GLLib.X(angle)) >> 8;
        velY = (GLLib.W(angle) * getSpeed()) >> 8;
    }

    public static int lookupHitIndex(Actor s, int x, int y)
    {
        if (s == null) {return -1;}
        int attackId;

        switch (s.kind)
        {
        case 1:
        {
            // The checks run in order, so substate two wins over the exact five and four checks.
            if (s.isSubStateTwo())
            {
                attackId = 1;
            }
            else if (s.isSubStateFiveExact())
            {
                attackId = 2;
            }
            else if (s.isSubStateFourExact())
            {
                attackId = 4;
            }
            else if (!s.isIdle() && !s.isSubStateOne() && !s.isBlockedByFlags())
            {
                attackId = 0;
            }
            else
            {
                attackId = 0;
            }
            break;
        }
        case 20:
        {
            attackId = 8;
            break;
        }
        case 22:
        {
            attackId = !s.hasZeroCount() && !s.hasTwoCount() ? 6 : 5;
            break;
        }
        case 41:
        {
            attackId = 3;
            break;
        }
        default:
        {
            attackId = 0;
            break;
        }
        }

        // y selects one of four entries inside the group that x picks. For example, x 2 and y 1
        // read column 9.
        return hitMatrix[attackId][(x << 2) + y];
    }

    public static void drawActiveActors(int minY, int maxY, int cutFront, boolean renderFront)
    {
        int dx, dy;
        Actor ai;

        for (int aId = 0; aId < activeCount; aId++)
        {
            ai = GameWorld.actors[activeIndices[aId]];
            // Actors with a timer outside -10 to 20, or with no sprite, are not drawn.
            if (ai.timer < -10 || ai.timer > 20 || ai.sprite == null)
            {
                continue;
            }
            // draw only the actors of the layer currently being drawn
            if (!(GameWorld.isDrawingUpperLayer() && ai.hasFlag(1024) || !GameWorld.isDrawingUpperLayer() && !ai.hasFlag(1024)))
            {
                continue;
            }
            TileMap ps = ai.sprite.getTileMap();
            int ar = ai.getSpriteAnim();
            dx = ps.getOffsetX(ar, 0);
            dy = ps.getOffsetY(ar, 0);
            if (ai.hasFlag(1))
            {
                dx = -dx;
            }
            if (ai.hasFlag(2))
            {
                dy = -dy;
            }
            ps.setPalette(ai.animPhase);
            int rr = ai.getActorTileMap().getFrameFlags(ar, 0);
            // Frame flip flags negate the offset again. An actor flip and a frame flip on the same
            // axis cancel out.
            if (hasBits(rr, 1))
            {
                dx = -dx;
            }
            if (hasBits(rr, 2))
            {
                dy = -dy;
            }

            // The draw mode takes the low two flip bits from both the frame and the actor flags.
            int mode = (rr | ai.flags) & 3;
            Animation.drawFrame(0, ai.sprite.getTileMap(), ai.sprite.getFrame(), dx + (ai.posX >> 8), (ai.posY >> 8) + dy, mode, renderFront);
        }
    }

/**
 * Game object loaded from one short record. The points array and sharedDelay are static, so every
 * actor shares them.
 */


	/**
	 * Record layout: [1] is the group, [2] and [3] the position, [0] and [4] onward depend on the
	 * kind. Kinds with no case become -1 and get no sprite.
	 */
	private void loadRecord(int kindId, short[] record) {
		// -1 for spriteId means fall back to GameWorld.defaultSprites after the switch.
		int spriteId = -1, loopMode = -1;
		short animId = 0;
		cooldown = 0;

		kind = kindId;
		groupId = record[1];
		// Positions are scaled by 256, so a record value of 100 becomes 25600.
		posX = record[2] << 8;
		posY = record[3] << 8;
		// Runs before the switch, ahead of every Animation built from screenX and screenY below.
		saveScreenPos();
		switch (kind) {
		case 0:
			params = new int[45];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[3] = params[4] = record[7];
			// These modes force params[4] to 1, while params[3] keeps the record value.
			if (GameWorld.isChallengeMode() || GameWorld.isTrialMode() || GameWorld.isOneHitMode())
				params[4] = 1;
			params[13] = 0x2d0;
			params[11] = 0x17700;
			params[12] = params[11];
			params[33] = record[8];
			params[34] = 0;
			altitude = 0x3200;
			state = 0;
			bodySprite = new Animation(GameWorld.sprites[17], 0, 0);
			bodySprite.setAnim(0, -1);
			break;

		case 1:
			params = new int[39];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			animPhase = params[1] = record[9];
			// Integer 30 percent of record[7], so 250 gives 75.
			params[3] = record[7] * 30 / 100;
			params[2] = params[4] = record[7];
			if (GameWorld.isOneHitMode()) {
				params[2] = 1;
				params[4] = 1;
			}
			params[6] = record[11];
			params[7] = record[8];
			params[8] = record[12];
			params[9] = record[14];
			params[10] = record[15];
			params[11] = 200;
			params[12] = 0x200;
			params[13] = record[10];
			params[15] = record[13];
			params[17] = record[16];
			params[18] = record[18];
			params[19] = record[19];
			params[22] = record[20];
			params[23] = record[21];
			params[32] = record[22];
			params[16] = 1023;
			// When the actor loads as destroyed or inactive, params[1] and animPhase are zeroed.
			if (isDestroyed() || isInactive()) {
				params[1] = 0;
				animPhase = 0;
			}
			// translate the record's bit set into the bits cleared from params[16]
			int mask = 0;
			// The loop stops after the highest set bit. Bits above 2 add nothing to the mask.
			for (int bit = 0; (record[17] & 0xffff) >> bit != 0; bit++)
				if ((record[17] >> bit & 1) != 0)
					if (bit == 0)
						mask |= 4;
					else if (bit == 1)
						mask |= 2;
					else if (bit == 2)
						mask |= 0x30;

			// With record[17] = 5 the mask is 0x34, so params[16] goes from 1023 to 971.
			params[16] = ~mask & params[16];
			break;

		case 2:
			params = new int[33];
			params[0] = record[0];
			params[1] = record[2];
			params[2] = record[3];
			// Scaled by 256 like posX and posY.
			params[3] = record[4] << 8;
			params[4] = record[5] << 8;
			params[7] = 178;
			params[16] = record[8];
			params[22] = record[9];
			params[21] = -1;
			altitude = record[6];
			timer = record[7];
			// OR keeps any flag bits already set instead of replacing them.
			flags |= 0x808;
			state = 0;
			animId = 0;
			break;

		case 3:
		case 8:
		case 10:
		case 21:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 32:
		case 34:
		case 35:
		case 38:
		case 108:
		case 110:
		case 111:
		case 112:
			// These kinds take only the shared fields. No params array, flags or timer is set
			// here.
			break;

		case 4:
			params = new int[5];
			params[0] = record[4];
			params[1] = animId = record[5];
			flags = record[6];
			timer = record[7];
			params[3] = record[10];
			animPhase = record[11];
			params[2] = record[12];
			params[4] = record[13];
			spriteId = GameWorld.spriteMap[params[0]];
			break;

		case 5:
			params = new int[3];
			animId = (short) (params[0] = record[4]);
			params[1] = record[5];
			params[2] = record[6];
			spriteId = 0x1b;
			flags |= 0xc;
			loopMode = 1;
			break;

		case 6:
			params = new int[7];
			animId = record[4];
			flags = record[5];
			timer = record[6];
			params[0] = record[7];
			params[2] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			setStateRaw(0);
			break;

		case 7:
			params = new int[12];
			animId = (short) (params[1] = record[5]);
			spriteId = params[0] = record[4];
			params[3] = -1;
			timer = 0x65;
			flags = 12;
			loopMode = 1;
			break;

		case 9:
			params = new int[10];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = 0;
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			params[7] = record[12];
			params[8] = record[13];
			params[9] = record[14];
			// Flag 0x10 is added unless params[7] is 1 or 5.
			if (params[7] != 1 && params[7] != 5) {
				flags |= 0x10;
				break;
			}
			break;

		case 11:
			params = new int[8];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = record[7];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[7] = record[11];
			setState(0);
			break;

		case 12:
			params = new int[10];
			animId = record[4];
			flags = record[5];
			timer = record[6];
			animPhase = record[7];
			params[0] = params[1] = record[8];
			params[2] = record[9];
			params[3] = record[10];
			params[5] = record[11];
			params[7] = record[12];
			params[8] = record[13];
			params[9] = record[14];
			startMove(0);
			break;

		case 13:
			params = new int[17];
			flags = record[4];
			timer = record[5];
			params[0] = record[6];
			params[1] = record[7];
			params[2] = record[8];
			// A record value of -1 becomes Integer.MAX_VALUE, above any real value.
			if (params[2] == -1)
				params[2] = 0x7fffffff;
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = params[5];
			params[7] = record[12];
			params[8] = record[13];
			params[9] = record[14];
			params[10] = record[15];
			params[11] = record[16];
			params[12] = record[17];
			params[13] = record[18];
			params[15] = record[19];
			addFlags(4);
			initTimers(0);
			break;

		case 14:
			params = new int[7];
			spriteId = GameWorld.spriteMap[record[4]];
			animId = record[5];
			flags = record[6];
			timer = record[7];
			params[0] = params[1] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[2] = record[11];
			animPhase = record[12];
			resetMotion(0);
			break;

		case 15:
			params = new int[3];
			animId = (short) (params[0] = record[4]);
			params[1] = record[7];
			flags = record[5];
			timer = record[6];
			state = 0;
			break;

		case 16:
			flags = record[7];
			timer = record[8];
			params = new int[10];
			params[0] = record[6];
			// Only 0 and 1 set params[1] to +10 or -10. Any other value leaves it 0.
			if (params[0] == 0)
				params[1] = 10;
			else if (params[0] == 1)
				params[1] = -10;
			params[8] = record[9];
			params[9] = 3000;
			// record[4] indexes GameWorld.sprites directly here, while the main sprite uses fixed
			// id 5.
			altSprite = new Animation(GameWorld.sprites[record[4]], screenX, screenY);
			altSprite.setAnim(record[5], -1);
			animId = 36;
			spriteId = 5;
			break;

		case 17:
			params = new int[4];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[6];
			params[3] = record[7];
			animId = 0;
			break;

		case 37:
			params = new int[4];
			animId = record[4];
			flags = record[5];
			addFlags(2052);
			timer = record[6];
			GameWorld
					.loadBounds(hitBox2);
			break;

		case 19:
			params = new int[12];
			params[1] = animId = record[5];
			params[4] = record[8];
			// Values inside itemSpriteMap are mapped through it. Larger values are used as the
			// sprite index itself.
			if (record[4] < GameWorld.itemSpriteMap.length)
				spriteId = params[0] = GameWorld.itemSpriteMap[record[4]];
			else
				spriteId = params[0] = record[4];
			params[6] = posX;
			params[7] = posY;
			flags = record[6];
			timer = record[7];
			loopMode = -1;
			break;

		case 20:
			params = new int[11];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[2] = record[8];
			params[1] = record[7];
			params[3] = record[9];
			params[8] = params[9] = 5000;
			break;

		case 22:
			params = new int[22];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			animPhase = params[21] = record[9];
			params[1] = record[7];
			params[2] = params[1];
			if (GameWorld.isOneHitMode()) {
				params[1] = 1;
				params[2] = 1;
			}
			params[4] = record[8];
			params[5] = record[10];
			params[6] = record[12];
			params[7] = record[14];
			params[8] = record[15];
			params[9] = record[13];
			params[10] = record[11];
			params[11] = record[16];
			params[16] = record[17];
			params[17] = record[18];
			params[19] = record[19];
			break;

		case 23:
			params = new int[8];
			params[0] = record[5];
			params[1] = record[6];
			params[2] = record[7];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			params[7] = record[12];
			flags = 4 | record[4];
			timer = 100;
			break;

		case 24:
			params = new int[13];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = GLLib.getItemAcuity(record[7]);
			params[2] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[7] = record[11];
			params[9] = record[12];
			params[10] = record[13];
			break;

		case 26:
			params = new int[8];
			spriteId = GameWorld.spriteMap[record[4]];
			animId = (short) (params[0] = record[5]);
			params[1] = record[6];
			timer = record[7];
			flags = record[8];
			params[2] = record[9];
			params[3] = record[10];
			params[4] = record[11];
			params[5] = record[12];
			params[6] = record[13];
			params[7] = record[14];
			break;

		case 31:
			params = new int[2];
			params[1] = animId = record[5];
			params[0] = record[4];
			timer = record[7];
			flags = record[6];
			spriteId = GameWorld.spriteMap[params[0]];
			break;

		case 33:
			params = new int[5];
			flags = record[4];
			timer = record[5];
			params[0] = record[6];
			params[1] = record[7];
			// Packs the low bytes of record[8], [9] and [10] into bits 16-23, 8-15 and 0-7. For
			// example 0x12, 0x34, 0x56 gives 0x123456.
			params[2] = (record[8] & 0xff) << 16 | (record[9] & 0xff) << 8 | record[10] & 0xff;
			// A negative params[1] leaves the top byte 0. Otherwise its low byte fills bits 24-31.
			if (params[1] >= 0)
				params[2] |= (params[1] & 0xff) << 24;
			params[3] = record[11];
			params[4] = record[12];
			break;

		case 36:
			params = new int[12];
			params[0] = spriteId = GameWorld.spriteMap[record[4]];
			params[1] = animId = record[5];
			params[2] = record[6];
			flags = record[7];
			timer = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[8] = record[14];
			params[9] = record[15];
			params[11] = record[16];
			// Every load of a kind 36 record with params[9] == 1 adds one to the shared count.
			if (params[9] == 1)
				GameWorld.flaggedCount++;
			break;

		case 39:
			params = new int[19];
			params[0] = spriteId = GameWorld.spriteMap[record[4]];
			flags = record[8];
			timer = record[9];
			params[1] = animId = record[5];
			params[2] = record[6];
			params[3] = record[7];
			params[6] = params[5] = record[10];
			if (GameWorld.isOneHitMode()) {
				params[5] = 1;
				params[6] = 1;
			}
			params[4] = record[11];
			animPhase = params[7] = record[12];
			params[8] = record[13];
			params[12] = record[14];
			params[13] = record[15];
			params[14] = record[16];
			params[16] = record[17];
			params[15] = params[16];
			params[18] = record[18];
			params[17] = params[18];
			break;

		case 40:
			params = new int[11];
			spriteId = params[10] = GameWorld.effectSpriteMap[record[16]];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[8] = record[14];
			params[9] = record[15];
			// applyEffectKind runs only when flag 32 is set and animId is not 3.
			if (!hasFlag(32) || animId == 3)
				break;
			applyEffectKind(animId);
			break;

		case 41:
			params = new int[35];
			animId = (short) (params[0] = record[4]);
			flags = record[5];
			timer = record[6];
			animPhase = record[9];
			// Hard mode on level type 5 doubles the record value, so 40 becomes 80. params[2]
			// copies the value after doubling.
			if (GameWorld.getLevelType(GameWorld.currentLevel) == 5 && GameWorld.isHardMode())
				params[1] = record[7] << 1;
			else
				params[1] = record[7];
			params[2] = params[1];
			params[4] = record[11];
			params[5] = record[8];
			params[7] = record[12];
			params[6] = record[9];
			params[8] = 0;
			params[9] = 0;
			params[10] = record[10];
			params[11] = record[13];
			params[12] = 0x10;
			params[14] = 0x60;
			params[15] = 0xc0;
			params[16] = 0;
			params[17] = 0;
			params[18] = 0;
			params[19] = 80;
			params[20] = 0;
			params[29] = 0;
			params[30] = 1;
			params[31] = 70;
			params[32] = record[14];
			params[33] = record[15];

			break;

		case 42:
			params = new int[9];
			spriteId = params[0] = GameWorld.spriteMap[record[4]];
			animId = (short) (params[1] = record[5]);
			params[2] = record[6];
			params[3] = record[7];
			params[4] = record[8];
			params[5] = record[9];
			params[6] = record[12];
			flags = record[10];
			timer = record[11];
			animPhase = record[13];
			break;

		case 43:
			params = new int[6];
			params[0] = record[4];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = record[9];
			// Easy mode divides by 3 with integer division, so 10 becomes 3. params[4] keeps the
			// undivided value.
			if (GameWorld.isEasyMode())
				params[3] /= 3;
			params[4] = record[9];
			params[5] = record[10];
			flags = record[5];
			timer = record[6];
			break;

		case 100:
			flags = record[6];
			params = new int[9];
			params[0] = record[7];
			params[1] = record[4];
			params[2] = record[5];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			params[6] = record[11];
			params[7] = record[12];
			params[8] = record[13];
			sharedDelay = 2000;
			break;

		case 101:
			params = new int[2];
			params[0] = record[4];
			params[1] = record[6];
			flags = record[5];
			addFlags(4);
			break;

		case 102:
			// Kind 102 only records a point. It keeps no params and, being at least 100, gets no
			// sprite.
			sceneObjects[effectCount++] = new Point(posX, posY);
			sceneObjects[effectCount - 1].id = groupId;
			sceneObjects[effectCount - 1].type = record[4];
			sceneObjects[effectCount - 1].word5 = record[5];
			sceneObjects[effectCount - 1].word6 = record[6];
			sceneObjects[effectCount - 1].word7 = record[7];
			sceneObjects[effectCount - 1].word8 = record[8];
			sceneObjects[effectCount - 1].word9 = record[9];
			sceneObjects[effectCount - 1].word10 = record[10];
			sceneObjects[effectCount - 1].word11 = record[11];
			break;

		case 103:
			params = new int[4];
			params[0] = record[5];
			params[1] = record[6];
			params[3] = record[8];
			params[2] = record[7];
			flags = record[4];
			break;

		case 104:
			params = new int[18];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[7];
			params[3] = params[4] = record[8];
			params[6] = record[9];
			params[7] = record[10];
			params[8] = params[9] = record[11];
			// When params[2] is 43, params[9] starts at 0 instead of the record value.
			if (params[2] == 43)
				params[9] = 0;
			params[10] = record[12];
			params[11] = record[13];
			params[14] = record[14];
			params[15] = record[15];
			params[16] = record[16];
			params[17] = 0;
			flags = record[6];
			// The timer is set only when params[2] is 27. Otherwise it keeps its current value.
			if (params[2] == 27)
				timer = params[14];
			break;

		case 106:
			params = new int[1];
			params[0] = record[4];
			flags = record[5];
			break;

		case 107:
			params = new int[7];
			params[0] = record[4];
			params[1] = record[6];
			params[2] = record[7];
			params[3] = record[8];
			params[4] = record[9];
			params[5] = record[10];
			flags = record[5];
			break;

		case 109:
			params = new int[9];
			params[0] = animId = record[4];
			flags = record[5];
			timer = record[6];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[1] = record[7];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[8] = record[14];
			sprite = new Animation(GameWorld.sprites[12], screenX, screenY);
			sprite.setAnim(animId, -1);
			break;

		case 113:
			params = new int[5];
			flags = record[7];
			timer = record[6];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			break;

		case 114:
			params = new int[10];
			flags = record[7];
			timer = record[6];
			params[0] = record[4];
			params[1] = record[5];
			params[2] = record[8];
			params[3] = record[9];
			params[4] = record[10];
			params[5] = record[11];
			params[6] = record[12];
			params[7] = record[13];
			params[8] = record[14];
			params[9] = record[15];
			sprite = new Animation(GameWorld.sprites[12], screenX, screenY);
			sprite.setAnim(116, -1);
			break;

		case 200:
			timer = record[4];
			flags |= 0x28;
			break;

		case 201:
			timer = record[4];
			flags |= 0x28;
			break;

		case 203:
			timer = record[4];
			flags |= 0x28;
			break;

		default:
			// Position and group stay loaded, but -1 keeps the actor out of the sprite block
			// below.
			kind = -1;
			break;
		}
		try {
			// Only kinds 0 to 99 not listed by isNoSpriteKind get a main sprite.
			if (kind >= 0 && kind < 100 && !isNoSpriteKind(kind)) {
				// A kind with no entry in defaultSprites can still end up negative, and then no
				// sprite is made.
				if (spriteId < 0)
					spriteId = GameWorld.defaultSprites[kind];
				if (spriteId >= 0) {
					sprite = new Animation(GameWorld.sprites[spriteId], screenX, screenY);
					sprite.setAnim(animId, loopMode);
					// Bit 1 of flags alone decides the highlight state.
					if ((flags & 1) != 0)
						setHighlighted(true);
					else
						setHighlighted(false);
				}
			}
		} catch (Exception exception) {
			// a sprite that fails to load leaves the actor without one
		}
	}

	
	static
	{
		activeIndices = new short[MAX_TARGETS];
	}
	
	public static void drawScore(y g, int score)
	{
		// Nothing is drawn for a zero or negative score.
		if (score > 0)
		{
			GameWorld.fonts[4].setPalette(0);
			String textBuf = formatTime(score, false);
				
			GLLib.am(2130706432);
			GLLib.l(g, 312, 428, 220, 35);		
			
			GameWorld.fonts[4].setPalette(4);
			if (GameWorld.player != null && GameWorld.player.isPoweredUp())
			{
				GameWorld.fonts[4].drawString(g, textBuf, 137, 95, 20);
			}
			else
			{
				GameWorld.fonts[4].drawString(g, textBuf, 337, 427, 20);
			}
		}
	}
	
	private static void setCounter(Actor a, int value)
	{		
		// Values are stored only in these three modes, and a null actor is ignored.
		if (GameWorld.isTrainingMode() || GameWorld.isSurvivalMode() || GameWorld.isChallengeMode())
		{
			if (a != null)
				switch (a.kind)
				{
				// Kinds 1 and 41 keep this counter in params[32], while kind 22 keeps it in
				// params[17].
				case 1:
					a.params[32] = value;
					break;
				case 22:
					a.params[17] = value;
					break;
				case 41:
					a.params[32] = value;
					break;
				default:
					break;
				}
		}
	}
	
	private boolean hasClearLine(int tx, int ty, int dstX, int dstY, int anim)
	{
		// Bresenham-like line check using fixed-point coords (8 frac bits)
		int tx0 = (tx >> 8) / TILE_SIZE;
		int tx1 = (dstX >> 8) / TILE_SIZE;
		int ty0 = (ty >> 8) / TILE_SIZE;
		int ty1 = (dstY >> 8) / TILE_SIZE;

		int dx = tx1 - tx0;
		int dy = ty1 - ty0;
		int stepX = 1;
		int stepY = 1;
		int ax;
		
		if (dx < 0)
		{
			ax = -dx;
			stepX = -1;
		}
		else
		{
			ax = dx;
		}
		
		int ay;
		if (dy < 0)
		{
			ay = -dy;
			stepY = -1;
		}
		else
		{
			ay = dy;
		}

		if (ax > ay)
		{
			// The error term starts at half the major axis, so the minor-axis step happens near
			// the middle of each run.
			int err = ax >> 1;
			// Tiles are tested from the start tile up to the end tile, but the end tile itself is
			// never tested. When start and end share a tile, nothing is tested at all.
			while (tx0 != tx1)
			{
				if (tryInteract(anim, tx0, ty0))
				{
					return true;
				}
				// With anim 2 or more, only the start tile is ever checked before giving up.
				if (anim >= 2)
				{
					return false;
				}
				tx0 += stepX;
				err += ay;
				if (err > ax)
				{
					ty0 += stepY;
					err -= ax;
				}
			}
		}
		else
		{
			int err = ay >> 1;
			while (ty0 != ty1)
			{
				if (tryInteract(anim, tx0, ty0))
				{
					return true;
				}
				if (anim >= 2)
				{
					return false;
				}
				ty0 += stepY;
				err += ax;
				if (err > ay)
				{
					tx0 += stepX;
					err -= ay;
				}
			}
		}
		return false;
	}
	
	private static boolean isBlockingActor(Actor a)
	{
		// A null actor counts as blocking.
		if (a == null)
		{
			return true;
		}
		
		// Kinds 27 and 22 need a sprite. Without one they fall through and end up non-blocking.
		if (a.kind == 27 && a.sprite != null)
		{
			// Kind 27 blocks only once it is inactive and its animation has finished.
			if (isInactive(a) && a.sprite.isFinished())
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 22 && a.sprite != null)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 1)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 41)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 12)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 14)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		if (a.kind == 39)
		{
			if (isInactive(a))
			{
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	public static boolean sharesFlag(Actor a, Actor b)
	{
		int bit = 10;
		// 1 << 10 is 1024. Each test requires both actors to match.
		boolean aBit = a.hasFlag(1 << bit) && b.hasFlag(1 << bit);
		boolean aBit256 = a.hasFlag(512) && b.hasFlag(512);
		boolean aGrounded = a.isGrounded() && b.isGrounded();

		return aBit || aBit256 || aGrounded;
	}
	
	private void pushState(int stateId)
	{
		// Push new state, saving current as previous
		nextState = state;
		state = stateId;
	}
	
	private void onStateChange(int newState)
	{
		switch(newState)
		{
		case 1:
			GameWorld.playSound(27);
			stepTo(0, 1);
			if (isSlotTwo() && getSpriteAnim() == 1)
			{
				posY += 150 * 256;
			}
			break;
		case 2:
			stepTo(2, 1);
			break;
		case 3:
			stepTo(4, 1);
			break;
		case 4:
			if (posX > GameWorld.player.posX)
			{
				setHighlighted(true);
			}
			else
			{
				setHighlighted(false);
			}
			setAnim(8, 1);
			break;
		case 5:
			setAnim(7, -1);
			break;
		case 6:
			setAnim(7, -1);
			break;
		case 8:
			GameWorld.playSound(27);
			setAnim(6, 1);
			break;
		case 9:
			setAnim(19, -1);
			break;
		case 10:
			setAnim(10, 1);
			break;
		case 11:
			setAnim(11, 1);
			break;
		case 12:
			setAnim(19, -1);
			break;
		case 13:
			setAnim(25, 1);
			break;
		default:
			break;
		}
		nextState = state;
		state = newState;
	}
	
	private void damageNearby(int damage)
	{
		applyTilePath(0);
		if (GameWorld.isRectEmpty(hitBox2))
		{
			return;
		}

		for (int l = 0; l < GameWorld.actorCount; l++)
		{
			Actor target = GameWorld.actors[l];

			// params[4] bit 0x10 allows hitting kinds 1, 22 and 41, and bit 8 allows hitting kind
			// 0. All other kinds are skipped.
			boolean canInteract = false;
			if (target.kind == 1 || target.kind == 22 || target.kind == 41)
			{
				canInteract = (params[4] & 0x10) != 0;
			}
			else if (target.kind == 0)
			{
				canInteract = (params[4] & 8) != 0;
			}
			if (!canInteract)
			{
				continue;
			}

			// The target's hitBox is refreshed first, so the overlap test uses its current rect.
			target.applyTilePath(1);
			if (GameWorld.rectsOverlap(hitBox2, target.hitBox))
			{
				dispatchSimpleAction(target, params[8], damage, 0, 0, -1);
			}
		}
	}
	
	private void handleState(int newState)
	{
		// Unlike the other state handlers, this one updates state before the switch, so startAnim
		// and the sound checks see the new state.
		nextState = state;
		state = newState;
		switch (newState)
		{
		case 0:
			setAnim(params[1], -1);
			break;
		case 1:
			setAnim(params[2], 1);
			if (getSprite() == GameWorld.tileMaps[6])
			{
				if (getSpriteAnim() == 19 || getSpriteAnim() == 22 || getSpriteAnim() == 25 || getSpriteAnim() == 36 || getSpriteAnim() == 44 || getSpriteAnim() == 47)
				{
					GameWorld.playSound(29);
				}
			}
			else if (getSprite() == GameWorld.tileMaps[33])
			{
				if (getSpriteAnim() == 9)
				{
					GameWorld.playSound(30);
				}
				if (getSpriteAnim() == 13 || getSpriteAnim() == 18)
				{
					GameWorld.playSound(29);
				}
			}
			break;
		case 2:
			setAnim(params[3], 1);
			break;
		default:
			break;
		}
	}
	
	public static boolean isMoveKind(int actorType)
	{
		// 0x1,0x16,0x29
		switch (actorType)
		{
		case 1:
		case 22:
		case 41:
			return true;
		default:
			return false;
		}
	}

	private static boolean canSpawnKind(int actorType)
	{
		if (GameWorld.player.isKnockedDown() || GameWorld.player.isStunned() || GameWorld.player.isRespawning())
		{
			return false;
		}
		// 0x1,0x29
		switch (actorType)
		{
		case 1:
		case 41:
			return true;
		default:
			return false;
		}
	}
	
	private void setStat7(int value)
	{
		params[7] = value;
	}
	
	private boolean tryMoveDir(int dir)
	{
		int dx;
		int dy;
		int nx;
		// Only one turn is wrapped, so -1 becomes 7 and 8 becomes 0. Values still outside 0 to 7
		// fall into the default diagonal.
		if (dir < 0)
		{
			dir += 8;
		}
		else if (dir > 7)
		{
			dir -= 8;
		}
		// The direction held in params[37] is never taken.
		if (dir == params[37])
		{
			return false;
		}
		switch (dir)
		{
		default:
			dx = 1;
			dy = 1;
			break;
		case 0:
			dx = -1;
			dy = 0;
			break;
		case 1:
			dx = 1;
			dy = -1;
			break;
		case 2:
			dx = 1;
			dy = 0;
			break;
		case 3:
			dx = 1;
			dy = 1;
			break;
		case 4:
			dx = 0;
			dy = 1;
			break;
		case 5:
			dx = -1;
			dy = 1;
			break;
		case 6:
			dx = -1;
			dy = 0;
			break;
		case 7:
			dx = -1;
			dy = -1;
			break;
		}
		nx = getMoveSpeed();
		// Velocity is set only when isTileBlocked returns true. Otherwise velX and velY are left
		// unchanged.
		if (isTileBlocked(posX + dx * nx, posY + dy * nx))
		{
			velX = dx * nx;
			velY = dy * nx;
			return true;
		}
		return false;
	}
	
	private void stepTo(int dir, int flip)
	{

		if (isSlotTwo())
		{
			// Only params[1] values 1, 3, 5 and 7 start an animation here. Other values leave the
			// current one running.
			switch (params[1])
			{
			case 1:
				setAnim(dir, 1);
				setHighlighted(false);
				break;
			case 3:
				setAnim(dir + 1, 1);
				setHighlighted(false);
				break;
			case 5:
				setAnim(dir + 1, 1);
				setHighlighted(true);
				break;
			case 7:
				setAnim(dir, 1);
				setHighlighted(true);
				break;
			default:
				break;
			}
		}
		else if (params[1] == 4 || (params[1] == 6 && params[6] > 0) || (params[1] == 2 && params[6] > 0))
		{
			setAnim(dir + 1, 1);
		}
		else
		{
			setAnim(dir, 1);
		}
	}
	
	private static boolean isNotTwo(int a)
	{
		return a != 2;
	}
	
	private int clampTileY(int dir)
	{
		// Tile-local Y clamp
		int tileY;
		switch (dir)
		{
		case 0:
			// 21504 is 84 px in fixed point. For posY = 200 * 256, (200 - 84) / 36 = 3, and the
			// result is (4 * 36 + 28) << 8 = 172 << 8. Java division truncates toward zero, so a
			// negative intermediate rounds toward zero, not down.
			tileY = (posY - 21504) >> 8;
			tileY /= 36;
			return ((tileY + 1) * 36 + 28) << 8;
		case 4:
			// For posY = 200 * 256, (200 + 84) / 36 = 7, and the result is (7 * 36 - 28) << 8 =
			// 224 << 8.
			tileY = (posY + 21504) >> 8;
			tileY /= 36;
			return (tileY * 36 - 28) << 8;
		// Any direction other than 0 or 4 returns 0, not a clamped value.
		default:
			return 0;
		}
	}

	private int clampTileX(int dir)
	{
		// Tile-local X clamp
		int tileX;
		switch (dir)
		{
		case 2:
			// 29184 is 114 px. For posX = 100 * 256, (100 + 114) / 36 = 5, and the result is (5 *
			// 36 - 38) << 8 = 142 << 8.
			tileX = (posX + 29184) >> 8;
			tileX /= 36;
			return (tileX * 36 - 38) << 8;
		case 6:
			tileX = (posX - 29184) >> 8;
			tileX /= 36;
			return ((tileX + 1) * 36 + 38) << 8;
		default:
			return 0;
		}
	}
	
	private void onRandomState(int newState)
	{
		switch (newState)
		{
		case 1:
		{
			int roll = GameWorld.randomInt(0, 99);
			if (roll < 60)
			{
				setAnim(GameWorld.randomInt(0, 4) + 6, -1);
			}
			else if (roll < 80)
			{
				setAnim(GameWorld.randomInt(5, 7) + 6, -1);
			}
			else if (roll < 90)
			{
				setAnim(14, -1);
			}
			else
			{
				setAnim(GameWorld.randomInt(9, 11) + 6, -1);
			}
			// Flag 0x20000 is added only for a grounded actor whose params[7] is -1.
			if (isGrounded() && params[7] == -1)
			{
				addFlags(0x20000);
				dirty = true;
			}
			break;
		}
		case 2:
			setAnim(params[0] + GameWorld.randomInt(0, 1), 1);
			break;
		default:
			break;
		}
		nextState = state;
		state = newState;
	}
	 
	// Start and end positions of the move, plus the midpoint and apex of the arc between them
	private void computeTargetSpan(int direction)
	{
		minX = 0;
		minY = totalCost();
		dstXIndex = posX;
		dstYIndex = posY;
		int mode = params[2];
		int col = (GLLib.T(posX)) / TILE_SIZE;
		int row = (GLLib.T(posY)) / TILE_SIZE;
		int tile;
		
		if (direction == 6)
		{
			if (mode == 0)
			{
				// This scan stops only on tile 12, so the column above the actor must contain one.
				do
				{
					row--;
					tile = GameWorld.getTile(col, row);
				}
				while (tile != 12);
			}
			else if (mode == 2 || mode == 6)
			{
				col += cursorX;
				row += cursorY;
			}
			if (mode == 0)
			{
				gridRows = posX;
			}
			else if (mode == 2 || mode == 6)
			{
				gridRows = TILE_SIZE * col + TILE_SIZE / 2;
				gridRows = (GLLib.S(gridRows));
			}
			midYIndex = TILE_SIZE * row + TILE_SIZE / 2;
			midYIndex = (GLLib.S(midYIndex));
		}
		else if (direction == 7)
		{
			if (mode == 4)
			{
				if (cursorY != 0)
				{
					row += cursorY;
				}
				else
				{
					// This scan stops only on tile 1, so the column below must contain one.
					do
					{
						row++;
						tile = GameWorld.getTile(col, row);
					}
					while (tile != 1);
				}
			}
			else if (mode == 2 || mode == 6)
			{
				col += cursorX;
				row += cursorY;
			}
			if (mode == 4)
			{
				gridRows = posX;
			}
			else if (mode == 2 || mode == 6)
			{
				gridRows = TILE_SIZE * col + TILE_SIZE / 2;
				gridRows = (GLLib.S(gridRows));
			}
			midYIndex = TILE_SIZE * row + TILE_SIZE / 2;
			midYIndex = (GLLib.S(midYIndex));
		}
		else if (direction == 8)
		{
			// The loop only exits through the tile checks. The actor must be grounded, or have
			// flag 512, and reach a matching tile, or it never ends.
			while (true)
			{
				if (mode == 0)
				{
					row--;
				}
				else if (mode == 4)
				{
					row++;
				}
				else if (mode == 6)
				{
					col--;
				}
				else if (mode == 2)
				{
					col++;
				}
				tile = GameWorld.getTile(col, row);
				if (isGrounded() && (tile == 1 || tile == 13))
				{
					break;
				}
				if (!hasFlag(512))
				{
					continue;
				}
				if (tile == 12 || tile == 13)
				{
					break;
				}
			}
			if (mode == 0 || mode == 4)
			{
				gridRows = posX;
				midYIndex = TILE_SIZE * row + TILE_SIZE / 2;
				midYIndex = (GLLib.S(midYIndex));
			}
			else if (mode == 6 || mode == 2)
			{
				gridRows = TILE_SIZE * col + TILE_SIZE / 2;
				gridRows = (GLLib.S(gridRows));
				midYIndex = posY;
			}
		}
		// This is the horizontal midpoint between the actor's start X and the target X.
		arcMidX = (dstXIndex + gridRows) / 2;
		// The peak sits 72 px (18432) above whichever end is higher on screen, meaning the smaller
		// Y.
		arcPeakY = (dstYIndex < midYIndex ? dstYIndex : midYIndex) - 18432;
		
	}
	
	private void onMatrixState(int newState)
	{
		switch (newState)
		{
		case 1:
			// This records pendingCount on entering state 1.
			lastMatrixRow = pendingCount;
			break;
		default:
			break;
		}
		nextState = state;
		state = newState;
	}
	
	private void drawHitBox(int type)
	{
		// An existing hitBox is used as is and is not refreshed.
		if (hitBox == null)
		{
			applyTilePath(1);
		}
		if (type == 3)
		{
			if (hasFlag(512))
			{
				GameWorld.setTiles(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 12);
			}
			else
			{
				GameWorld.setTiles(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 1);
			}
		}
		else
		{
			GameWorld.setTiles(hitBox[0], hitBox[1], hitBox[2], hitBox[3], 2);
		}
	}
	
	private void setStateOnly(int stateId)
	{
		// Advance state without animation update
		nextState = state;
		state = stateId;
	}
	
	private static Actor createBarrier(int x, int y)
	{
		short[] params = new short[16];
		
		params[0] = 41;
		params[1] = -1;
		params[2] = (short)GLLib.T(x);
		params[3] = (short)GLLib.T(y);
		params[4] = 0;
		params[5] = 0;
		params[6] = 20;
		params[7] = 400;
		// Slot 15 is never set and keeps Java's default of 0.
		params[11] = -1;
		params[8] = 0;
		params[12] = 0;
		params[9] = 0;
		params[10] = -1;
		params[13] = -1;
		params[14] = -1;
		return (Actor.create(41, params));
	}
	
	private void setStat1(int value)
	{
		int v = value;
		// Negative values are clamped to 0.
		if (v < 0)
		{
			v = 0;
		}
		params[1] = v;
	}
	
	private int midpointOf(int type)
	{
		switch (type)
		{
		case 0:
			return midpoint(hitBox2);
		case 1:
			return midpoint(hitBox);
		case 2:
			return midpoint(anchor);
		case 3:
			return midpoint(bounds);
		default:
			return midpoint(bounds);
		}
	}
	
	private int slotCenter(int index)
	{
		switch (index)
		{
		case 0:
			return centerOf(hitBox2);
		case 1:
			return centerOf(hitBox);
		case 2:
			return centerOf(anchor);
		case 3:
			return centerOf(bounds);
		default:
			return centerOf(bounds);
		}
	}
	
	private boolean hasPathTo(int type)
	{
		switch (type)
		{
		case 0:
			applyTilePath(0);
			if (GameWorld.isRectEmpty(hitBox2))
			{
				return false;
			}
			return GameWorld.rectsOverlap(hitBox2, GameWorld.viewRect);
		case 1:
			applyTilePath(1);
			if (GameWorld.isRectEmpty(hitBox))
			{
				return false;
			}
			return GameWorld.rectsOverlap(hitBox, GameWorld.viewRect);
		case 3:
			// Unlike the other cases, an empty bounds rect is not rejected here.
			applyTilePath(3);
			return GameWorld.rectsOverlap(bounds, GameWorld.viewRect);
		default:
			return false;
		}
	}
	
	public static int dirFromAngle(int angle)
	{
		int dir = -1;
		if (angle >= 176 && angle <= 208)
		{
			dir = 0;
		}
		else if (angle >= 208 && angle <= 240)
		{
			dir = 1;
		}
		else if (angle >= 240 || (angle >= 0 && angle <= 16))
		{
			dir = 2;
		}
		else if (angle >= 16 && angle <= 48)
		{
			dir = 3;
		}
		else if (angle >= 48 && angle <= 80)
		{
			dir = 4;
		}
		else if (angle >= 80 && angle <= 112)
		{
			dir = 5;
		}
		else if (angle >= 112 && angle <= 144)
		{
			dir = 6;
		}
		else if (angle >= 144 && angle <= 176)
		{
			dir = 7;
		}
		return dir;
	}
	
	/**
	 * Direction 2 and any unknown direction both return 0.
	 */
	public static int angleForDir(int dir)
	{
		switch (dir)
		{
		case 0:
			return 192;
		case 1:
			return 224;
		case 3:
			return 32;
		case 4:
			return 64;
		case 5:
			return 96;
		case 6:
			return 128;
		case 7:
			return 160;
		default:
			break;
		}
		return 0;
	}
	
	public static void pushActive(int index)
	{
		// There is no bounds check. activeCount must stay below MAX_TARGETS (500), or the store
		// throws ArrayIndexOutOfBoundsException.
		activeIndices[activeCount++] = (short) index;
	}
	
	static int actionCost(int actionType)
	{
		// The default of 100 survives only for action types 7 to 10. Every unlisted type returns
		// 0.
		int cost = 100;
		switch (actionType)
		{
		case 0:
		case 1:
			int slot = GameWorld.player.getPowerLevel();
			cost = GameWorld.player.getPowerFor(slot);
			if (Actor.isBoostActive())
			{
				// Multiplying before dividing keeps precision. For example, cost 200 with
				// boostPercent 50 gives 200 * 150 / 100 = 300, and doubling below makes 600.
				cost = cost * (100 + Actor.boostPercent) / 100;
			}
			if ((GameWorld.getLevelGroup(GameWorld.currentLevel) == 0 && (GameWorld.isStoryMode() || GameWorld.isTrainingMode() || GameWorld.isTrainingMode()))
					|| (GameWorld.getLevelGroup(GameWorld.currentLevel) == 1 && (GameWorld.isBossRushMode() || GameWorld.isTimeTrialMode())))
			{
				cost <<= 1;
			}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			break;
		case 13:
			cost = 20;
			break;
		case 14:
			if (GameWorld.player.isPoweredUp())
			{
				cost = 8;
			}
			else
			{
				cost = 5;
			}
			break;
		case 16:
			cost = 30;
			break;
		case 20:
			cost = 5;
			break;
		case 21:
			cost = 0;
			break;
		case 22:
			cost = 30;
			break;
		case 23:
			cost = 50;
			break;
		case 25:
			cost = 9999;
			break;
		case 29:
			cost = 40;
			break;
		default:
			cost = 0;
			break;
		}
		return cost;
	}

	static boolean isTwoOr13Or23(int a)
	{
		return a == 2 || a == 13 || a == 23;
	}
	
	static int frameX(int x)
	{
		return (x >> 8) - Animation.getCameraX(0);
	}

	static int frameY(int y)
	{
		return (y >> 8) - Animation.getCameraY(0);
	}
	
	private void spawnEffects(int effectType)
	{
		TileMap hudMap = GameWorld.tileMaps[3];
		if (effectType == 0)
		{
			int anim = GameWorld.randomInt(0, 3);
			altSprite = ensureSprite(hudMap, altSprite, anim, 1);
		}
		else if (effectType == 1)
		{
			TileMap sprMap = GameWorld.tileMaps[22];
			bodySprite = ensureSprite(sprMap, bodySprite, 0, 1);
		}
		else if (effectType == 2)
		{
			shadowSprite = ensureSprite(hudMap, shadowSprite, 9, 1);
		}
		else if (effectType == 3)
		{
			GameWorld.playSound(42);
			TileMap specMap = GameWorld.tileMaps[53];
			int anim = GameWorld.randomInt(15, 20);
			altSprite = ensureSprite(specMap, altSprite, anim, 1);
		}
		else if (effectType == 4)
		{
			TileMap bombMap = GameWorld.tileMaps[30];
			bodySprite = ensureSprite(bombMap, bodySprite, 0, 1);
		}
	}
	
	public static int findSceneIndex(int id)
	{
		// Negative ids return -1 without scanning. Only the first effectCount slots are searched,
		// nulls are skipped, and the first match wins.
		if (id >= 0)
		{
			for (int i = 0; i < effectCount; i++)
			{
				if (sceneObjects[i] != null && sceneObjects[i].id == id)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	static boolean isSlotFour(int a)
	{
		return a == 4 || a == 18;
	}
	
	static boolean isSlotFive(int a)
	{
		return a == 5 || a == 19;
	}
	
	static boolean isSlotSix(int a)
	{
		return a == 6 || a == 20;
	}
	
	static boolean isSlotSeven(int a)
	{
		return a == 7 || a == 21;
	}
	
	public static void addBonus(int amount)
	{
		// The bonus counts only in score attack or arcade mode. It adds to both bonusValue and the
		// world score.
		if (GameWorld.isScoreAttackMode() || GameWorld.isArcadeMode())
		{
			bonusValue += amount;
			GameWorld.addScore(amount);
		}
	}
	
	private static int iconFor(int zone)
	{
		switch (zone)
		{
		case 39:
			return 218;
		case 16:
			return 213;
		case 43:
			return 219;
		case 20:
			return 214;
		case 0:
			return 209;
		case 24:
			return 215;
		case 8:
			return 211;
		case 4:
			return 210;
		case 28:
			return 216;
		case 32:
			return 217;
		case 12:
			return 212;
		default:
			break;
		}
		return -1;
	}
	
	private void onAction(int targetDir)
	{
		int dir = params[4];
		
		switch (targetDir)
		{
		case 1:
			moveToFrame(0, -1, dir, 0);
			break;
		case 2:
			moveToFrame(5, -1, dir, 0);
			break;
		case 3:
			moveToFrame(15, 1, dir, 0);
			break;
		case 4:
			moveToFrame(0, -1, dir, 0);
			break;
		case 5:
			moveToFrame(45, 1, dir, 0);
			break;
		case 6:
			moveToFrame(10, 1, dir, 0);
			break;
		case 7:
		case 15:
			moveToFrame(50, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 8:
			params[18] = 80;
			moveToFrame(40, -1, dir, 0);
			break;
		case 9:
			moveToFrame(5, -1, dir, 0);
			break;
		case 10:
			params[14] = Actor.getTime();
			addFlags(1 << 29);
			stopMoving();
			animPhase = 2;
			break;
		case 11:
			moveToFrame(5, -1, dir, 0);
			break;
		case 12:
			moveToFrame(5, -1, dir, 0);
			break;
		case 13:
			moveToFrame(60, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 14:
			params[18] = 80;
			moveToFrame(65, -1, dir, 0);
			break;
		case 16:
			moveToFrame(75, -1, dir, 0);
			break;
		case 17:
			moveToFrame(80, -1, dir, 0);
			break;
		case 18:
			moveToFrame(85, 1, dir, 0);
			break;
		case 19:
			moveToFrame(75, -1, dir, 0);
			break;
		case 20:
			moveToFrame(90, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 21:
			params[18] = 80;
			moveToFrame(95, -1, dir, 0);
			break;
		case 22:
			moveToFrame(80, -1, dir, 0);
			break;
		case 23:
			moveToFrame(80, -1, dir, 0);
			break;
		case 24:
			moveToFrame(80, -1, dir, 0);
			break;
		case 25:
		{
			int anim = sprite.getCurrentAnim();
			if (dir >= 5)
			{
				// For dir 5 to 7 the anim moves back by 8 - dir, so dir 6 gives anim - 2.
				// Otherwise it moves back by dir.
				anim += dir - 8;
			}
			else
			{
				anim -= dir;
			}
			// This stores the opposite direction, so 6 becomes 2. moveToFrame still receives the
			// old dir.
			params[4] = (dir + 4) % 8;
			moveToFrame(anim, -1, dir, 0);
			break;
		}
		case 26:
			moveToFrame(100, 1, dir, 0);
			saveTarget();
			params[1] = 0;
			break;
		case 27:
			params[18] = 80;
			moveToFrame(105, -1, dir, 0);
			break;
		default:
			break;
		}
		// State changes after the switch, so calls inside the switch still see the old state.
		nextState = state;
		state = targetDir;
	}
	
	static int midpoint(int[] rect)
	{
		// Addition binds tighter than the shift, so this is (rect[0] + rect[2]) >> 1. For example,
		// [10, 20, 30, 40] gives (10 + 30) >> 1 = 20.
		return rect[0] + rect[2] >> 1;
	}


    private void scanNeighbours(int range, int actionType, int dir, boolean updateAnim) {
        this.applyTilePath(0);
        // An empty damage rect means nothing can be hit this frame, not even the player.
        if (!GameWorld.isEmptyRect(this.hitBox2)) {
            if (Actor.hasBits(dir, 1) && (isOpponent(GameWorld.player, this) || actionType == 2 || actionType == 3) && GameWorld.rectsOverlap(this.hitBox2, GameWorld.player.hitBox)) {
                this.dispatchSimpleAction(GameWorld.player, range, actionType, GameWorld.player.posX - this.posX, GameWorld.player.posY - this.posY, -1);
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
                Actor enemy = a[i];
                // Actions 12, 2 and 3 skip the opponent check, so they also reach friendly actors.
                if (!isOpponent(enemy, this) && actionType != 12 && actionType != 2 && actionType != 3) continue;
                if (this.isInactive(enemy)) continue;
                // && binds tighter than ||, so the long condition chain after kind 39 applies only
                // to kind 39. Kinds 0, 19, 1, 22, 41, 11 and 12 qualify by kind alone.
                if (enemy.kind == 0 || enemy.kind == 19 || enemy.kind == 1 || enemy.kind == 22 || enemy.kind == 41 || enemy.kind == 11 || enemy.kind == 12 || enemy.kind == 39 && enemy.isActive() && !enemy.hasFlag(64) && enemy.state == 0 && enemy.hasFlag0x80() && (enemy.params[4] & 0x800) != 0) {
                    // Bits of dir select the target groups: 1 allows kind 0, 2 allows kind 11, and
                    // 4 allows monsters and kind 12. Kind 12 also needs canAct2().
                    if (!Actor.hasBits(dir, 1) && enemy.kind == 0) continue;
                    if (!Actor.hasBits(dir, 2) && enemy.kind == 11) continue;
                    if (!Actor.hasBits(dir, 4) && (Actor.isMonsterKind(enemy.kind) || enemy.kind == 12)) continue;
                    if (Actor.hasBits(dir, 4) && enemy.kind == 12 && !this.canAct2()) continue;
                    int[] r = null;
                    if (Actor.isMonsterKind(enemy.kind) && actionType == 1) {
                        adjRange = range / 10;
                    }
                    // Kinds 11 and 39 are tested by their damage rect (mode 0). Everything else is
                    // tested by its weapon rect (mode 1).
                    if (enemy.kind == 11 || enemy.kind == 39) {
                        enemy.applyTilePath(0);
                        r = enemy.hitBox2;
                    } else {
                        enemy.applyTilePath(1);
                        r = enemy.hitBox;
                    }
                    if (actionType != 12 && !GameWorld.rectsOverlap(this.hitBox2, r)) continue;
                    this.dispatchTimed(enemy, adjRange, actionType, enemy.posX - this.posX, enemy.posY - this.posY, -1, updateAnim);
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
            int deltaState = pathNodes != null ? pathNodes[GameWorld.sceneActor.params[0]] : -1;
            if (deltaState == 0) {
                boolean canChange = this.canAttackNow() && this.state != 3 && this.state != 7;
                if (canChange) {
                    this.changeState(7);
                    if (this.state == 5 || this.state == 6) {
                        this.params[15] = 192;
                    }
                }
            } else if (this.state == 5 || this.state == 6) {
                return;
            }
        } else if (actionId == 12) {
            this.tryStartAction();
            actionType = Actor.getHitAmount();
            if (actionType <= 0) {
                return;
            }
        }
        // data[1] holds health here. A positive remainder means the actor survives; zero or below
        // takes the kill branch.
        int diff = this.params[1] - actionType;
        this.setHealth(diff);
        if (diff > 0) {
            if (actionId == 23) {
                if (this.isNetworkMode()) {
                    this.changeState(22);
                    this.params[34] = 3;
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
                if (GLLib.frameCounter % 16 == 0) {
                    GameWorld.playSound(16);
                }
            }
        } else {
            GameWorld.onActorKilled(this, updateAnim);
            // A kill while in state 13 passes data[5] to the player as the carried id before the
            // state changes.
            if (this.state == 13) {
                GameWorld.player.setCarriedId(this.params[5]);
                GameWorld.player.setState(131);
                this.offsetTargetPosition();
            } else if (this.state == 3) {
                this.animPhase = this.params[6];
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

    private void renderEffect(y g, int posX, int posY, int effectType) {
        if (this.sprite == null) {
            return;
        }
        TileMap mapx = this.sprite.getTileMap();
        // Effects 3, 4 and 5 draw nothing.
        if (effectType == 3 || effectType == 4 || effectType == 5) {
            return;
        }
        // Beam length is data[20] steps along direction data[16], drawn from the saved screen
        // position.
        if (effectType == 28) {
            this.saveScreenPos();
            int effSize = this.params[20];
            int extraX = GLLib.X(this.params[16]) * effSize;
            int extraY = GLLib.W(this.params[16]) * effSize;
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
            map = this.params[30];
        }
        // Each trail copy steps three units against the direction in data[16].
        int addPosX = GLLib.X(this.params[16]) * -3;
        int addPosY = GLLib.W(this.params[16]) * -3;
        // This writes back to data[20], so while the direction stays between 161 and 223, the
        // trail shortens by 2 every call until the floor below.
        if (this.params[16] > 160 && this.params[16] < 224) {
            this.params[20] = this.params[20] - 2;
        }
        if (this.params[20] < 2) {
            this.params[20] = 2;
        }
        // trail copies fade out the further they are from the actor
        for (int i = 0; i < this.params[20]; ++i) {
            // Example: with a length of 4, the copies get alpha 128, 96, 64 and 32.
            mapx.setAlpha(0, (this.params[20] - i) * 128 / this.params[20]);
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
        this.updateFacing(target.posX, target.posY);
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
            actor.posX = this.posX;
            actor.posY = this.posY;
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
     * Draw order compares cooldown first, then depth, then posX. Full equality gives false both
     * ways.
     */
    private static boolean isAbove(Actor a1, Actor a2) {
        return a1.cooldown > a2.cooldown || a1.cooldown == a2.cooldown && GameWorld.depthOf(a1) > GameWorld.depthOf(a2) || a1.cooldown == a2.cooldown && GameWorld.depthOf(a1) == GameWorld.depthOf(a2) && a1.posX > a2.posX;
    }

    private void changeState(int actionType) {
        // nextState must be recorded before the switch, because some cases read or change
        // state-dependent data.
        this.nextState = this.state;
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
                this.params[13] = 160;
                break;
            }
            case 3: {
                // data[20] is shared with the trail length that renderEffect reads.
                this.params[20] = Actor.getHoldTime();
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
                this.computeVelocity(this.waypoint.x, this.waypoint.y);
                this.moveAlongStat5(102, -1);
                break;
            }
            case 1: {
                this.stopMoving();
                this.moveAlongStat5(0, -1);
                break;
            }
            case 6: {
                this.params[30] = 1;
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
                this.params[21] = this.posX;
                this.params[22] = this.posY;
                this.params[25] = this.enemy.posX;
                this.params[26] = this.enemy.posY;
                this.params[23] = (this.params[21] + this.params[25]) / 2;
                this.params[24] = (this.params[22] < this.params[26] ? this.params[22] : this.params[26]) - 92160;
                this.params[27] = 0;
                this.params[28] = this.totalCost();
                this.setWaypoint(this.enemy.posX, this.enemy.posY);
                Actor bullet = GameWorld.spawnActor(this.enemy.posX, this.enemy.posY, 12, 202);
                if (bullet == null) break;
                // One layer below the target, so isAbove draws it beneath. If the spawn fails, the
                // state change still stands.
                bullet.cooldown = this.enemy.cooldown - 1;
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
                // States not listed only update state and nextState.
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
            this.effect = null;
        }
        if (actionId == 12) {
            this.tryStartAction();
            direction = Actor.getHitAmount();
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
            this.params[2] = this.params[2] - direction;
            hasNewState = false;
        } else {
            int newState;
            if (otherState == 4 || otherState == 5) {
                // Armour parts drain both armour (data[3]) and health. Armour reaching 0 breaks it
                // and reports part 4.
                this.params[3] = this.params[3] - direction;
                this.params[2] = this.params[2] - direction;
                if (this.params[3] <= 0) {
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
                } else if (this.params[2] <= 0) {
                    newState = 1;
                    otherState = 0;
                    GameWorld.onFinishingBlow();
                } else {
                    newState = 0;
                }
                this.params[2] = this.params[2] - time;
            } else if (otherState == 3 || otherState == 1 || otherState == 2) {
                this.params[2] = this.params[2] - direction;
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
            if (newState != 0 && Actor.isBitSet(otherState, this.params[16])) {
                this.params[16] = this.params[16] & ~newState;
                hasNewState = true;
            } else {
                hasNewState = false;
            }
            // This runs after the break decision, so it changes only the effect spawned below, not
            // whether a piece breaks.
            if (actionId == 20 && this.params[2] <= 0) {
                int brk = GameWorld.randomInt(0, 100);
                if (brk < 50) {
                    otherState = 0;
                }
            }
        }
        if (this.isSubStateFour()) {
            if (this.params[15] >= 0) {
                int tier = this.getHealthTier();
                if (tier != -1) {
                    this.spawnRewardDrops(this.params[15], tier);
                }
            }
        } else {
            this.params[17] = -1;
        }
        if (this.params[2] > 0) {
            this.params[14] = 32;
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
                    if (GLLib.frameCounter % 16 == 0) {
                        GameWorld.playSound(16);
                    }
                }
            }
            if ((actionId == 23 || actionId == 4) && GLLib.frameCounter % 16 == 0) {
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
            // Part 3 leaves pieceAnim at -1.
            if (otherState != -1) {
                int pieceAnim = -1;
                switch (otherState) {
                    case 0: {
                        pieceAnim = 81;
                        break;
                    }
                    case 1: {
                        pieceAnim = 83;
                        break;
                    }
                    case 2: {
                        pieceAnim = 82;
                        break;
                    }
                    case 4: 
                    case 5: {
                        pieceAnim = 84;
                    }
                }
                int startX = this.posX;
                int startY = this.posY;
                int[] path = this.buildPath(true);
                // With a path, the piece starts from the part's slot offset instead of the actor's
                // origin.
                if (path != null) {
                    int[] ncoord = findSlotPair(otherState);
                    startX += GLLib.S(ncoord[0]);
                    startY += GLLib.S(ncoord[1]);
                }
                // the broken piece flies along an arc to a random nearby spot
                Actor piece = GameWorld.spawnActor(startX, startY, 1, pieceAnim);
                piece.setAnim(pieceAnim, -1);
                piece.cooldown = this.cooldown + 1;
                piece.addFlags(6144);
                // The landing spot is offset in whole multiples of 9216 from the actor.
                int landX = this.posX + GameWorld.randomExcept(-2, 2, 0) * 9216;
                int landY = this.posY + GameWorld.randomExcept(-1, 1, 0) * 9216;
                // The control point is halfway across, 23000 above the higher end.
                int midX = startX + landX >> 1;
                int topY = startY <= landY ? startY : landY;
                piece.params[2] = 0;
                piece.params[4] = startX;
                piece.params[5] = startY;
                piece.params[6] = midX;
                piece.params[7] = topY - 23000;
                piece.params[8] = landX;
                piece.params[9] = landY;
            }
        }
        if (decreaseActionTime && GameWorld.randomInt(0, 100) < 100) {
            // A result of -1 skips the drop.
            int dropType = GameWorld.randomExcept(0, 5, 3);
            if (dropType != -1) {
                // spawnCount counts the bonus drops on screen; a drop lowers it when it goes.
                // While it is 2, no further bonus drops spawn.
                if (Actor.spawnCount < 2) {
                    ++Actor.spawnCount;
                    int dropAnim = -1;
                    switch (dropType) {
                        case 0: {
                            dropAnim = 342;
                            break;
                        }
                        case 1: {
                            dropAnim = 344;
                            break;
                        }
                        case 2: {
                            dropAnim = 343;
                            break;
                        }
                        case 4: 
                        case 5: {
                            dropAnim = 345;
                        }
                    }
                    Actor bonus = GameWorld.spawnActor(this.posX, this.posY, 1, dropAnim);
                    bonus.setAnim(dropAnim, -1);
                    // The drop flies from the actor to a random point within the screen
                    // coordinates 213 to 640 by 120 to 360.
                    bonus.cooldown = 100;
                    bonus.params[3] = 100;
                    bonus.addFlags(2052);
                    bonus.params[2] = 0;
                    bonus.params[4] = this.posX;
                    bonus.params[5] = this.posY;
                    bonus.params[8] = GameWorld.toWorldX(GameWorld.randomInt(213, 640));
                    bonus.params[9] = GameWorld.toWorldY(GameWorld.randomInt(120, 360));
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
        if (this.effect != null) {
            this.effect.update(GLLib.frameDelta);
            if (this.effect.isFinished()) {
                this.effect = null;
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
                this.animPhase = this.params[6];
                break;
            }
            case 1: {
                this.animPhase = this.params[1];
                break;
            }
            case 22: {
                this.animPhase = this.params[21];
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

/**
 * Coordinates and velocities carry 8 fractional bits: tile lookups use posX >> 8, so a velY of
 * 0x400 moves 4 whole units per step.
 */


    // Bubble sort of the active actor indices, stopping early once a pass makes no swap.
    static void sortActive() {
        short[] indices = Actor.activeIndices;
        int count = Actor.activeCount;
        // Each pass carries one element to the end of the unsorted range, so the inner bound
        // shrinks by i. With 500 actors the worst case is 499 * 500 / 2 = 124,750 isAbove calls.
        for (int i = 0; i < count - 1; ++i) {
            boolean sorted = true;
            for (int j = 0; j < count - 1 - i; ++j) {
                short idx1 = indices[j];
                short idx2 = indices[j + 1];
                if (isAbove(GameWorld.actors[idx1], GameWorld.actors[idx2])) {
                    indices[j] = idx2;
                    indices[j + 1] = idx1;
                    sorted = false;
                }
            }
            if (sorted) break;
        }
    }

    /**
     * Returns true if any actor with a sprite needs a redraw, and clears its dirty flag. Only
     * actors whose flag 1024 matches the current pause state are considered.
     */
    public static boolean processDirtyActors() {
        boolean needsRedraw = false;
        for (int i = 0; i < Actor.activeCount; i++) {
            Actor a = GameWorld.actors[Actor.activeIndices[i]];
            if (a.sprite != null) {
                boolean inPause = GameWorld.isPaused() && a.hasFlag(1024);
                boolean outPause = !GameWorld.isPaused() && !a.hasFlag(1024);
                // forceDirty makes every matching actor count once, even if its own dirty flag is
                // false.
                if ((inPause || outPause) && (a.dirty || GameWorld.forceDirty)) {
                    a.dirty = false;
                    needsRedraw = true;
                }
            }
        }
        // Reset even when nothing matched, so a forced redraw lasts for exactly one call.
        GameWorld.forceDirty = false;
        return needsRedraw;
    }

    // Moves the actor and restores the old coordinate on any axis that ran into a blocked tile.
    private boolean resolveBlockedMove() {
        int oldX = this.posX;
        int oldY = this.posY;
        applyMovement();
        updateTileCache();
        boolean blockLeft;
        boolean blockRight;
        boolean blockUp;
        boolean blockDown;
        // While the hit box touches, damageTable entries 9 to 12 decide blocking instead of 0 to
        // 3. Left uses 10 or 0, right 11 or 2, up 9 or 1, and down 12 or 3.
        if (GameWorld.touchesHitBox(this.hitBox)) {
            // An axis blocks only when the actor moves along it and handleInput rejects that
            // entry; zero velocity never blocks.
            blockLeft = this.velX < 0 && !this.handleInput(this.damageTable[10]);
            blockRight = this.velX > 0 && !this.handleInput(this.damageTable[11]);
            blockUp = this.velY < 0 && !this.handleInput(this.damageTable[9]);
            blockDown = this.velY > 0 && !this.handleInput(this.damageTable[12]);
        } else {
            blockLeft = this.velX < 0 && !this.handleInput(this.damageTable[0]);
            blockRight = this.velX > 0 && !this.handleInput(this.damageTable[2]);
            blockUp = this.velY < 0 && !this.handleInput(this.damageTable[1]);
            blockDown = this.velY > 0 && !this.handleInput(this.damageTable[3]);
        }
        // Each axis is restored on its own, so a blocked horizontal move still keeps the vertical
        // part.
        if (blockLeft || blockRight) {
            this.posX = oldX;
        }
        if (blockUp || blockDown) {
            this.posY = oldY;
        }
        return blockLeft || blockRight || blockUp || blockDown;
    }

    /**
     * Falls back to the player when no enemy is set.
     */
    private int angleToEnemy() {
        Actor owner = this.enemy;
        if (owner == null) {
            owner = GameWorld.player;
        }
        return angleTo(owner, 0, 0);
    }

    /**
     * Derives the body offset from the current frame and converts it to 8 fractional bits. Flag 1
     * mirrors X and flag 2 mirrors Y, so an offset of 3 becomes 768, or -768 when mirrored.
     */
    private void applyTilePath() {
        // A negative animation or step leaves the previous offsets untouched.
        if (this.getSpriteAnim() < 0) return;
        int step = this.clampStep();
        if (step < 0) return;
        int frame = this.sprite.getFrameData().animFirstFrame[this.getSpriteAnim()] + step;

        this.bodyOffsetX = this.sprite.getFrameData().frameOffsetX(frame) << 8;
        if ((this.flags & 1) != 0) {
            this.bodyOffsetX = -this.bodyOffsetX;
        }
        this.bodyOffsetY = this.sprite.getFrameData().frameOffsetY(frame) << 8;
        if ((this.flags & 2) != 0) {
            this.bodyOffsetY = -this.bodyOffsetY;
        }
    }

    /**
     * Clamps the frame to the last valid index: with 4 frames a frame of 6 gives 3. With 0 frames
     * this returns -1, which applyTilePath treats as "skip".
     */
    private int clampStep() {
        int frame = this.getSpriteFrame();
        if (frame >= this.getSpriteCount()) {
            frame = this.getSpriteCount() - 1;
        }
        return frame;
    }

    /**
     * params[7] selects the trigger kind. params[3] is set once the player has been inside, and
     * params[4] == 1 removes the trigger the first time the player is outside after that.
     */
    private void updateTrigger() {
        switch (this.params[7]) {
            case 0:
                // Kinds 0, 2 and 6 clear flag 0x10 while the player is inside and set it again
                // after the player leaves.
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    this.flags &= ~0x10;
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markRemoved();
                        this.altSprite = null;
                        return;
                    }
                    this.flags |= 0x10;
                    this.altSprite = null;
                }
                break;

            case 1:
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    // Flag 0x20 freezes flag 0x10. Otherwise 0x10 is set only while the player has
                    // an attached actor that lacks 0x10.
                    if ((this.flags & 0x20) == 0) {
                        if (GameWorld.player.attached != null && (GameWorld.player.attached.flags & 0x10) == 0) {
                            this.flags |= 0x10;
                        } else {
                            this.flags &= ~0x10;
                        }
                    }
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1 && this.params[4] == 1) {
                    this.markRemoved();
                    this.altSprite = null;
                }
                break;

            case 4:
                // This kind is removed on contact with the target table rather than with the
                // player's hit box.
                if (isTouching(this, GameWorld.player) && GameWorld.overlapsTargets(this.bounds, GameWorld.targetTable)) {
                    this.markRemoved();
                }
                break;

            case 5:
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    // This kind works the other way round: flag 16 is set while inside and removed
                    // after leaving.
                    this.addFlags(16);
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markRemoved();
                        break;
                    }
                    this.removeFlags(16);
                }
                break;

            case 2:
            case 6:
                if (isTouching(this, GameWorld.player) && GameWorld.overlaps(GameWorld.player.hitBox, this.bounds)) {
                    this.flags &= ~0x10;
                    this.params[3] = 1;
                    break;
                }
                if (this.params[3] == 1) {
                    if (this.params[4] == 1) {
                        this.markRemoved();
                        this.altSprite = null;
                        break;
                    }
                    this.flags |= 0x10;
                    this.altSprite = null;
                }
                break;

            default:
                break;
        }
    }

    private void stepTowardNeighbor() {
        // Acts only when the target is kind 0x68 with params[2] == 0xB. The vertical speed comes
        // from the target's params[7].
        if (this.target == null || this.target.kind != 0x68 || this.target.params[2] != 0xB) return;

        this.velY = GLLib.toVelocity(this.target.params[7]);
        int ty = GameWorld.getTile(this.posX >> 8, (this.posY + this.velY) >> 8);

        // The tile at the next Y position decides. With flag 512, tiles 1 and 12 allow the move;
        // when grounded, only tile 1 does.
        if ((this.hasFlag(512) && ty != 1 && ty != 12) || (this.isGrounded() && ty != 1)) {
            this.stopMoving();
        } else {
            this.applyMovement();
        }
    }

    private void updateMeeting() {
        if (this.target == null || this.target.kind != 4 ||
                GameWorld.opTable[this.target.params[0]] != 0x37) {
            // Once the target no longer qualifies, state 61 is left through one of three actions
            // chosen by the actor's flags.
            if (this.state == 61) {
                if (this.isBlockedByFlags()) {
                    this.startAction(29);
                } else if (this.isSubStateFive()) {
                    this.startAction(48);
                } else {
                    this.startAction(1);
                }
            }
            this.stopMoving();
            return;
        }

        this.applyMovement();
        // This fires again on every call while the actor stays within range.
        if (GameWorld.distanceBetween(this, this.target) < 10) {
            this.timer = 9;
            this.dispatchTimed(this, 9999, 17, 0, 0, -1, false);
        }
    }

    /**
     * Returns false and changes nothing when the current slot holds no item (-1).
     */
    private static boolean tryUseSlot() {
        int saved = GameWorld.player.currentSlot();
        if (GameWorld.player.itemAt(saved) != -1) {
            int savedSub = GameWorld.player.currentSlot();
            GameWorld.player.setActiveSlot(saved);
            int item = Actor.slotIndex(saved);
            int qty = GameWorld.player.countOf(item);
            GameWorld.player.addCount(GameWorld.player.currentSlot(), qty);
            GameWorld.player.setActiveSlot(savedSub);
            return true;
        }
        return false;
    }

    private void updateInteraction2() {
        this.clearChildMode();
        this.stepTowardNeighbor();

        // params[2] is a drop sequence. Phase 1 falls until the tile below is neither 1 nor 0xC,
        // then switches to phase 2. Phase 2 falls until it reaches 1 or 0xC, then lands.
        if (this.params[2] != 0) {
            this.velY = 0x400;
            int below = GameWorld.getTile(this.posX >> 8, (this.posY + this.velY) >> 8);
            if (this.params[2] == 1) {
                if (below != 1 && 0xC != below) {
                    this.params[2] = 2;
                }
            } else if (this.params[2] == 2 && (below == 1 || below == 0xC)) {
                // 0x2400 is 36 whole units, added on top of this step's 4.
                this.posY += 0x2400;
                this.stopMoving();
                this.params[2] = 0;

                // Landing on tile 1 drops flag 512 and sets a timer of 20.
                if (below == 1) {
                    this.removeFlags(512);
                    this.timer = 0x14;
                }
            }
            this.posY += this.velY;
        }

        // State 0 waits for pickup. State 1 spawns feedback and removes the actor in the same
        // call.
        switch (this.state) {
            case 0:
                this.applyTilePath(0);

                // Pickup needs the player outside state 0x4A, sharing a block flag, and
                // overlapping hitBox2.
                if (GameWorld.player.state != 0x4A && sharesBlockFlag(this, GameWorld.player, true)
                        && GameWorld.overlaps(this.hitBox2, GameWorld.player.hitBox)) {
                    boolean proximity;
                    // These types are pulled toward the player first, and are only collected while
                    // flags 16416 (0x4020) are set. All other types are collected on contact.
                    switch (this.params[0]) {
                        case 0x0C:
                        case 0x14:
                        case 0x1C:
                        case 0x2B:
                        case 0x2F:
                            proximity = true;
                            break;
                        default:
                            proximity = false;
                            break;
                    }

                    if (proximity) {
                        this.moveAndResolve(0x74, GameWorld.player.posX + GameWorld.player.velX, GameWorld.player.bounds[1]);
                    }
                    if (!proximity || GameWorld.hasFlags(16416)) {
                        boolean picked;
                        // When picked is false the actor stays in state 0 and is retried on the
                        // next call.
                        switch (this.params[0]) {
                            case 0x00:
                                GameWorld.player.addProgress(GameWorld.player.params[3] / 4);
                                picked = true;
                                break;
                            case 0x04:
                                picked = GameWorld.player.hasKeyA() && tryUseSlot();
                                break;
                            case 0x08:
                                GameWorld.player.setMode(0);
                                picked = true;
                                break;
                            // The slot-filling types select slots 0, 4, 8 and 16. An existing
                            // item's count is added back after it is set again; an empty slot gets
                            // the next free item with no count.
                            case 0x0C: {
                                GameWorld.player.setActiveSlot(0);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x10:
                                GameWorld.player.setTimer(0x17700);
                                picked = true;
                                break;
                            case 0x14: {
                                GameWorld.player.setActiveSlot(4);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x18:
                                picked = GameWorld.player.hasKeyB() && tryUseSlot();
                                break;
                            case 0x1C: {
                                GameWorld.player.setActiveSlot(8);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x20:
                                picked = GameWorld.player.hasKeyC() && tryUseSlot();
                                break;
                            case 0x2F: {
                                GameWorld.player.setActiveSlot(16);
                                int item = GameWorld.player.itemAt(GameWorld.player.currentSlot());
                                int count;
                                if (item == -1) {
                                    item = GameWorld.player.nextFreeItem();
                                    count = 0;
                                } else {
                                    count = GameWorld.player.itemCount();
                                }
                                GameWorld.player.setItem(GameWorld.player.currentSlot(), item);
                                if (count > 0) {
                                    GameWorld.player.addCount(GameWorld.player.currentSlot(), count);
                                }
                                GameWorld.player.clearPending();
                                picked = true;
                                break;
                            }
                            case 0x33:
                                picked = GameWorld.player.hasKeyD() && tryUseSlot();
                                break;
                            // The score is capped at stat 25, or stat 26 in bonus mode. At the cap
                            // the pickup is refused and stays in place.
                            case 0x3B:
                            case 0x3F: {
                                int threshold = GameWorld.statValue(25);
                                if (GameWorld.player.isBonus()) {
                                    threshold = GameWorld.statValue(26);
                                }
                                if (GameWorld.player.getScore() < threshold) {
                                    GameWorld.player.addScore(1);
                                    picked = true;
                                } else {
                                    picked = false;
                                }
                                break;
                            }
                            case 0x43:
                                GameWorld.player.setLevel(GameWorld.randomRoll());
                                picked = true;
                                break;
                            case 0x47:
                                Actor.addTime(0x64, GameWorld.randomRoll2());
                                picked = true;
                                break;
                            default:
                                picked = true;
                                break;
                        }

                        if (picked) {
                            // Types 0x27 and 0x37 reach the default branch, so they are always
                            // picked.
                            if (this.params[0] == 0x27 || this.params[0] == 0x37) {
                                GameWorld.playSound(14);
                            } else if (this.params[0] == 0) {
                                GameWorld.playSound(19);
                            } else {
                                GameWorld.playSound(32);
                            }

                            this.detachChild();
                            if (proximity) {
                                GameWorld.refreshHud();
                            }
                            this.state = 1;
                        }
                    }
                }
                break;

            case 1: {
                // 0xD1 marks an amount that was never set; it is replaced by the type's default.
                if (this.params[0] != 0 && this.params[1] == 0xD1) {
                    this.params[1] = defaultValueFor(this.params[0]);
                }
                int itemType = this.params[0] + 3;
                int amount = this.params[1];

                // Only one effect exists at a time, so an earlier one is removed before the new
                // one is created. The descriptor shows item type params[0] + 3 together with the
                // amount.
                if (!GameWorld.isLoaded() || !GameWorld.soundEnabled || !GameWorld.isReady()) {
                    short[] desc = new short[]{
                            0x10, -1, -1, -1, 0x05,
                            (short) itemType, 0x02,
                            (short) 0x80C, 0x65, (short) amount
                    };
                    if (GameWorld.activeEffect != null) {
                        GameWorld.activeEffect.markRemoved();
                        GameWorld.activeEffect = null;
                    }
                    GameWorld.activeEffect = Actor.create(0x10, desc);
                }
                // Drawn and queued before removal, so it is still shown in the frame it
                // disappears.
                GameWorld.drawActor(this);
                GameWorld.queueActor(this);
                this.markRemoved();
                break;
            }
            default:
                break;
        }

        this.checkTargetRange();
    }

    private void runTaskTrigger() {
        // Only type 0 is handled; any other type is only logged.
        switch (this.params[0]) {
            default:
                GLLib.debugLog("Unknow Type for TaskTrigger ID : " + this.groupId);
                break;
            case 0x00:
                if (GameWorld.effectPlayer != null && !GameWorld.effectPlayer.isBusy()) {
                    GameWorld.effectPlayer = null;
                }
                if (this.params[1] > 0) {
                    if (GameWorld.effectPlayer == null) {
                        GameWorld.effectPlayer = new EffectPlayer();
                    }
                    // While the effect player is busy the trigger stays and retries on later
                    // calls.
                    if (!GameWorld.effectPlayer.isBusy()) {
                        int slot = EffectPlayer.findEffect(this.params[1]);
                        // When no effect is found, the trigger is still consumed without playing
                        // anything.
                        if (slot >= 0) {
                            GameWorld.effectPlayer.setEffect(slot);
                            GameWorld.effectPlayer.play();
                        }
                        GameWorld.player.startChannel(0);
                        Actor.cooldown2 = 0;
                        this.markRemoved();
                    }
                }
                break;
        }
    }

    /**
     * Flag 16 is set while the player is not standing inside the bounds, and cleared while they
     * are.
     */
    private void completeTrigger() {
        this.removeFlags(16);
        boolean fire = false;

        if (isTouching(this, GameWorld.player) && GameWorld.player.isReady() &&
                GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, this.bounds)) {
            GameWorld.waiting = true;
            GameWorld.player.stopMoving();
            GameWorld.player.setState(2);

            if (this.params[8] != -1) {
                GameWorld.player.setParam(this.params[8], -1);
            }

            // params[5] is a bit index. Java masks the shift count, so only values 0 to 31 give
            // distinct bits: 1 << 32 equals 1.
            int flagBit = GameWorld.flagMask(1 << this.params[5]);

            // params[6] picks which flag test completes the trigger.
            switch (this.params[6]) {
                default:
                    break;

                case 0:
                    if (GameWorld.hasFlags(flagBit)) {
                        GameWorld.waiting = false;
                        // The done flag ensures the reset and the mode change to 8 happen only
                        // once.
                        if (!GameWorld.done) {
                            GameWorld.player.reset();
                            GameWorld.effectPlayer = null;
                            GameWorld.okFlag = false;
                            GameWorld.lastId = -1;
                            GameWorld.done = true;
                            GameWorld.changeMode(8);
                        }
                        fire = true;
                    }
                    break;

                case 1:
                    if (GameWorld.checkFlag(flagBit)) {
                        GameWorld.waiting = false;
                        fire = true;
                    }
                    break;

                case 2:
                    if (GameWorld.hasFlagsAlt(flagBit) || GameWorld.hasFlags(0x00080000)) {
                        GameWorld.waiting = false;
                        GameWorld.effectPlayer = null;
                        GameWorld.okFlag = false;
                        GameWorld.lastId = -1;
                        fire = true;
                    }
                    break;

                case 3:
                    if (GameWorld.hasFlags(flagBit)) {
                        GameWorld.waiting = false;
                        fire = true;
                    }
                    break;
            }
        } else {
            this.addFlags(16);
        }

        // A positive params[7] names what to attach to. The HUD is refreshed for every kind except
        // 2.
        if (fire) {
            if (this.params[7] > 0) {
                this.attachTo(this.params[7], false);
            }
            this.markRemoved();
            if (this.params[6] != 2) {
                GameWorld.refreshHud();
            }
        }
    }

    /**
     * True for type 0x23 while animations 4 to 6 play.
     */
    private boolean isMidPhase() {
        return this.params[0] == 0x23 &&
                (this.getSpriteAnim() == 4 || this.getSpriteAnim() == 5 || this.getSpriteAnim() == 6);
    }

    /**
     * True for type 0x23 while animations 8 to 10 play.
     */
    private boolean isLatePhase() {
        return this.params[0] == 0x23 &&
                (this.getSpriteAnim() == 8 || this.getSpriteAnim() == 9 || this.getSpriteAnim() == 10);
    }

/**
 * Used for both effect actors (updateEffect) and enemies (updateEnemy), and params means something
 * different on each path. For effects, [0] is the kind, [1] the action and [2] a tick counter. For
 * enemies, [1]/[2] come from a stat, [3] is the level, [9] the drop item, [10] effect data, [11] a
 * waypoint index, [12]–[15] and [20] countdowns, [16] the cooldown base, [18] the linger time and
 * [19] the drop percent.
 */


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
                        this.params[2]++;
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
                        this.params[1] = next;
                        setAnim(this.params[1], -1);
                        this.cooldown -= 2;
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
                            markRemoved();
                        }
                        break;
                    case 342:
                    case 343:
                    case 344:
                    case 345: {
                        this.params[2]++;
                        if (this.params[2] <= 12) {
                            // params[3] grows by 10 per tick, 120 in total over the 12 ticks.
                            this.params[3] = this.params[3] + 10;
                            // The distance is split into 12 steps by integer division; for
                            // example, 125 gives 10 per tick.
                            int step = GameWorld.distanceBetween(this.params[4], this.params[5], this.params[8], this.params[9]) / 12;
                            moveDirect(this.params[8], this.params[9], GLLib.toFixed(step));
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
                        this.params[1] = next;
                        setAnim(this.params[1], -1);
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
                        this.params[2]--;
                        // Over the last 15 ticks, screenY closes 1/params[2] of its gap to 720, so
                        // it lands exactly on 720 when params[2] is 1. For example, from 400 with
                        // 15 ticks left it moves 21.
                        if (this.params[2] < 16) {
                            if (this.params[2] <= 0) {
                                markRemoved();
                                // The bonus drop count is kept at zero or above.
                                spawnCount--;
                                if (spawnCount < 0) {
                                    spawnCount = 0;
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
                if (this.sprite.getAnimId() == 16) {
                    if (GameWorld.player.isCarrying()) {
                        this.posX = GameWorld.player.posX + GameWorld.player.bodyOffsetX;
                        // The actor follows the player's point plus dir, one unit larger in y.
                        this.posY = (GameWorld.player.posY + GameWorld.player.bodyOffsetY) + 1;
                    }
                    if (this.sprite.isDone()) {
                        this.sprite.play(21, -1);
                        this.params[2] = 16;
                        return;
                    }
                    return;
                } else if (this.sprite.getAnimId() == 21) {
                    if (GameWorld.player.isCarrying()) {
                        this.posX = GameWorld.player.posX + GameWorld.player.bodyOffsetX;
                        this.posY = (GameWorld.player.posY + GameWorld.player.bodyOffsetY) + 1;
                    } else {
                        markRemoved();
                    }
                    // This is a post-decrement, so the test sees the old value. With 16 set on
                    // entry, the counts 16 down to 0 pass and the actor is destroyed on the 18th
                    // tick.
                    int count = this.params[2]--;
                    if (count < 0) {
                        markRemoved();
                        GameWorld.player.setCarrying(false);
                        return;
                    }
                    return;
                } else if (this.sprite.getAnimId() == 37) {
                    if (this.sprite.isDone()) {
                        this.sprite.play(38, -1);
                        this.params[2] = 48;
                        return;
                    }
                    return;
                } else if (this.sprite.getAnimId() == 38) {
                    // This is the same countdown. With 48 set on entry, destruction comes on the
                    // 50th tick.
                    int count = this.params[2]--;
                    if (count < 0) {
                        markRemoved();
                        if (GameWorld.player.attached == this) {
                            GameWorld.player.attached = null;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (this.sprite.isDone() || !GameWorld.intersects(this.bounds, GameWorld.viewRect)) {
                    markRemoved();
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
                        applyTilePath(0);
                        GameWorld.player.applyTilePath(1);
                        if (!GameWorld.isEmpty(this.hitBox2) && GameWorld.intersects(this.hitBox2, GameWorld.player.hitBox)) {
                            GameWorld.player.startBehavior(null, 20, 0);
                            break;
                        }
                    default:
                        break;
                }
                if (!GameWorld.intersects(this.bounds, GameWorld.viewRect)) {
                    markRemoved();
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
                        giveReward(Actor.isBonusActive() && isBonusItem(this.params[11], 4) ? (Actor.bonusPercent + 100) * amount / 100 : amount, 2, this.params[11]);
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
                            if (Actor.isBonusActive()) {
                                amount = ((Actor.bonusPercent + 100) * amount) / 100;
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
                            if (isHostileKind(actor.kind) && !isInactive(actor) && isSameZone(actor, this) && GameWorld.distance(this, actor) <= 108) {
                                setAnim(5, 1);
                            }
                        }
                        int limit = GameWorld.getLimit(25);
                        // This is offered only while the player is below the limit and within 72.
                        // Key 1 clears the keys and consumes this actor.
                        if (isSameZone(this, GameWorld.player) && GameWorld.player.getHealth() < limit && GameWorld.distance(this, GameWorld.player) <= 72) {
                            showIcon(111, GameWorld.player.posX + GameWorld.player.bodyOffsetX, GameWorld.player.bounds[1] + GameWorld.player.bodyOffsetY);
                            if (GameWorld.isKeyPressed(1)) {
                                GameWorld.clearKeys();
                                GameWorld.player.setMidPhase(1);
                                GameWorld.player.setLatePhase(-1);
                                markRemoved();
                            }
                        }
                        break;
                    }
                    case 5:
                        updateMotion();
                        if (this.sprite.isDone()) {
                            setAnim(6, 1);
                            this.cooldown += 2;
                        }
                        break;
                    case 6:
                        updateMotion();
                        if (this.sprite.isDone()) {
                            spawnBlast(this.posX, this.posY, -1, true, true, false, 0);
                            markRemoved();
                        }
                        break;
                    case 7: {
                        this.params[2]++;
                        if (this.params[2] <= 8) {
                            // This is the same three-point path as the 81–84 effects, but over 8
                            // ticks.
                            GLLib.interpolate(GameWorld.toScreenX(this.params[4]), GameWorld.toScreenY(this.params[5]), GameWorld.toScreenX(this.params[6]), GameWorld.toScreenY(this.params[7]), GameWorld.toScreenX(this.params[8]), GameWorld.toScreenY(this.params[9]), (GLLib.interpScale * this.params[2]) / 8);
                            this.screenX = GLLib.resultX;
                            this.screenY = GLLib.resultY;
                            applyScreenPos();
                            break;
                        }
                        setAnim(8, 1);
                        this.cooldown--;
                        // Ground type 12 overrides the decrement above with layer 70.
                        if (getGroundType() == 12) {
                            setFlag(512);
                            this.cooldown = 70;
                        }
                        // sequenceFlag stays 1 through actions 7 to 9 and returns to 0 only when
                        // action 10 ends.
                        sequenceFlag = 1;
                        break;
                    }
                    case 8:
                        updateMotion();
                        if (this.sprite.isDone()) {
                            setAnim(9, 1);
                            sequenceFlag = 1;
                            GameWorld.playSound(14);
                        }
                        break;
                    case 9:
                        updateMotion();
                        if (this.sprite.isDone()) {
                            setAnim(10, 1);
                            sequenceFlag = 1;
                        }
                        break;
                    case 10:
                        updateMotion();
                        if (this.sprite.isDone()) {
                            spawnBlast(this.posX, this.posY, -1, true, true, false, 1);
                            markRemoved();
                            sequenceFlag = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 49:
                if (getAction() == 67) {
                    if (getSpriteFrame() == 12) {
                        GameWorld.playSound(17);
                    }
                    applyTilePath(0);
                    if (GameWorld.intersects(this.hitBox2, GameWorld.player.hitBox)) {
                        dispatchSimpleAction(GameWorld.player, 250, 17, 0, 0, -1);
                    }
                }
                break;
            case 53:
                if (getAction() >= 0 && getAction() <= 14 || getAction() >= 38 && getAction() <= 67) {
                    applyTilePath(0);
                    applyTilePath(1);
                    applyTilePath(2);
                    if (!(GameWorld.isEmpty(this.hitBox2) || GameWorld.isEmpty(this.hitBox) || GameWorld.isEmpty(this.anchor))) {
                        for (int i = 0; i < GameWorld.actorCount; i++) {
                            Actor other = GameWorld.actors[i];
                            // An actor is hit only if it is alive, its path is not blocked, and it
                            // is one of: hostile, kind 12 while guarded, kind 39 while shielded,
                            // kind 19 in mode 14 during action 2 or 12, or kind 11. Every other
                            // actor takes the first branch.
                            if (!isHostileKind(other.kind) && (other.kind != 12 || !other.isGuarded()) && (other.kind != 39 || !other.isShielded())
                                    && (other.kind != 19 || other.params[0] != 14 || other.getAction() != 2 && other.getAction() != 12)
                                    && other.kind != 11 || isInactive(other) || isPathBlocked(this, other, 0)) {
                                // Among the skipped actors, a kind 6 in state 1 is alerted when
                                // any of the three boxes overlaps its bounds or it is within 216.
                                if (other.kind == 6 && other.state == 1 && (GameWorld.intersects(this.hitBox2, other.bounds) || GameWorld.intersects(this.hitBox, other.bounds)
                                        || GameWorld.intersects(this.anchor, other.bounds) || GameWorld.distance(this, other) <= 216)) {
                                    other.alert();
                                }
                            } else {
                                // Boxes 0, 1 and 2 fill hitBox2, hitBox and anchor, as the
                                // paired calls above show. The victim's box 0 is refreshed before
                                // it is tested.
                                other.applyTilePath(0);
                                if (GameWorld.intersects(this.hitBox2, other.hitBox2) || GameWorld.intersects(this.hitBox, other.hitBox2) || GameWorld.intersects(this.anchor, other.hitBox2)) {
                                    // The push direction is the offset from this actor to the
                                    // victim.
                                    dispatchSimpleAction(other, getDamage(0), 1, other.posX - this.posX, other.posY - this.posY, -1);
                                }
                            }
                        }
                    }
                    // The frame is read before switchAction so the replacement action resumes at
                    // the same frame. This actor is then destroyed.
                    if (GameWorld.player.attackerActor != this && this.lastAction == -1) {
                        int frame = getSpriteFrame();
                        switchAction(getAction(), 1);
                        this.sprite.setFrame(frame);
                        markRemoved();
                        break;
                    }
                    // While still carried, the actor is released the same way once the player
                    // leaves states 37, 39, 40 and 41. player.carried is cleared first.
                    if (GameWorld.player.attackerActor == this && GameWorld.player.state != 39 && GameWorld.player.state != 40 && GameWorld.player.state != 41 && GameWorld.player.state != 37) {
                        GameWorld.player.attackerActor = null;
                        int frame = getSpriteFrame();
                        switchAction(getAction(), 1);
                        this.sprite.setFrame(frame);
                        markRemoved();
                    }
                }
                break;
            default:
                break;
        }
        // Case 10 always returns early, so only the other kinds reach this point. anim is tested
        // for null before isDone is called.
        if (this.sprite == null || this.sprite.isDone()) {
            if (this.params[0] == 35 && (getAction() == 0 || getAction() == 1)) {
                GameWorld.player.setLatePhase(-1);
            }
            markRemoved();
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
                this.params[12]--;
            }
            if (this.params[13] > 0) {
                this.params[13]--;
            }
            if (this.params[14] > 0) {
                this.params[14]--;
            }
            if (this.params[15] > 0) {
                this.params[15]--;
            }
            if (this.params[20] > 0) {
                this.params[20]--;
            }
            // The hit state is cleared on every tick that params[14] is not positive.
            if (!(this.params[14] > 0)) {
                clearHitState();
            }
            // A type 12 waypoint pulls the actor into travel unless it is dying or already in
            // state 0, 11 or 23.
            if (!isDying() && this.state != 0 && this.state != 23 && this.state != 11) {
                Point node = getWaypoint(this.params[11]);
                if (node != null && node.type == 12) {
                    this.currentAction = node;
                    if (this.currentAction != null) {
                        this.currentAction.activate();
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
                    if (this.groupId < 10000) {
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
                    if (this.bodyOffsetX == 0 || this.bodyOffsetY == 0) {
                        this.bodyOffsetX = (GameWorld.randomBool() ? 1 : -1) * 768;
                        this.bodyOffsetY = (GameWorld.randomBool() ? 1 : -1) * 768;
                    }
                    setDestination(this.posX + this.bodyOffsetX, this.posY + this.bodyOffsetY);
                    // Arriving zeroes dir, so the next tick chooses a new diagonal.
                    if (hasArrived()) {
                        this.bodyOffsetX = 0;
                        this.bodyOffsetY = 0;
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
                    applyTilePath(2);
                    // A melee hit needs a non-empty anchor, range 72 and canStrike.
                    if (!(GameWorld.isEmpty(this.anchor) || GameWorld.distance(this, this.target) > 72 || !canStrike(this, this.target, true))) {
                        if (this.target.kind == 39) {
                            GameWorld.playSound(23);
                        }
                        // params[16] is the cooldown base: it is copied as is for melee, and
                        // multiplied by 5 for shots (10 gives 50 ticks).
                        this.params[15] = this.params[16];
                        int hit = getStat(this, this.params[3], 1);
                        dispatchSimpleAction(this.target, hit, 8, 0, 0, 8);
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
                    if (!this.sprite.isDone()) {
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
                    // The projectile leaves on frame 4 from the anchor point. The state change
                    // made here and the one made when the animation ends lead to the same state.
                    if (getSpriteFrame() == 4) {
                        Actor spawned = GameWorld.spawnActor(7, angleToTarget(), this.anchor[0], this.anchor[1], getDirection(), this.posX, this.posY, false, 0, this.flags | 512, this.target);
                        if (spawned != null) {
                            spawned.creator = this;
                            spawned.target = this.target;
                        }
                        this.params[20] = this.params[16] * 5;
                        if (isShooter()) {
                            setState(1);
                        } else {
                            setState(9);
                        }
                    }
                    if (!this.sprite.isDone()) {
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
                    if (!this.sprite.isDone()) {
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
                    if (this.sprite.isDone()) {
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
                                        child.cooldown = 70;
                                    }
                                }
                            }
                        }
                        setState(nextState);
                        GameWorld.onEnemyKilled(this);
                        // Only uid 10000 and above is reported to focusActor.
                        if (focusActor != null && this.groupId >= 10000) {
                            focusActor.onActorDied(this);
                        }
                        this.cooldown--;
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
                        markRemoved();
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
                    // nextState.
                    if (!hasFlag(536870912)) {
                        setState(this.nextState);
                        break;
                    }
                    break;
                case 11:
                case 23:
                    if (this.currentAction != null) {
                        setDestination(this.currentAction.x, this.currentAction.y);
                    }
                    // A moveStep result of 1 ends the travel. params[11] is reset so the same
                    // waypoint cannot pull the actor again.
                    if (tickAction(768, GLLib.frameDelta) == 1) {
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
                                Point node = this.waypoint;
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
                                Point node = this.waypoint;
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
                        this.cooldown = 9;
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
            if (!isInactive(this) && isSameZone(this, GameWorld.player) && isFlyer() && !GameWorld.player.isHidden() && GameWorld.player.canGrab(this) && GameWorld.distance(this, GameWorld.player) <= 54) {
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

/**
 * A world actor whose behaviour is chosen by kind, state and the params array. The static
 * sceneObjects table holds up to 1000 entries, of which only the first effectCount are scanned.
 */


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
        this.applyTilePath(0);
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
                            this.setAnim(3, 1);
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
                            this.setAnim(1, -1);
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
                        this.scanNeighbours(200, 1, 5, false);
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
                            if (!GameWorld.isKeyPressed(GameWorld.KEY_OK)) {
                                break;
                            }
                            GameWorld.resetInput();
                            this.setAnim(6, 1);
                            GameWorld.player.applyTimer(720);
                            this.altSprite = this.ensureSprite(GameWorld.spriteSets[22], this.altSprite, 6, 1);
                            GameWorld.playSound(18);
                            return;
                        }
                        break;
                    }
                    case 6: {
                        if (this.sprite.isFinished()) {
                            this.setAnim(7, 1);
                            return;
                        }
                        break;
                    }
                    case 7: {
                        if (this.sprite.isFinished()) {
                            this.setAnim(8, 1);
                            return;
                        }
                        break;
                    }
                    case 8: {
                        if (this.sprite.isFinished()) {
                            this.setAnim(9, 1);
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
                    this.dispatchSimpleAction(GameWorld.player, 30, 23, 0, 0, -1);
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
                    final int centerX = centerX(this.bounds);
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
                    this.attackerActor.setAnim(2, 1);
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
                this.applyTilePath(0);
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
            actor = new Actor();
            actor.loadRecord(type, data);
            GameWorld.addObject(actor);
        } else if (type == 2 && GameWorld.objectCount >= 60) {
            actor = null;
        } else {
            actor = new Actor();
            actor.loadRecord(type, data);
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
                this.setAnim(23, -1);
                break;
            }
            case 3: {
                this.setAnim(26, -1);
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
                    this.applyTilePath(2);
                    // Fires only when the anchor point is not blocked.
                    if (!GameWorld.isBlocked(this.anchor)) {
                        final int enemyAngle = this.angleToEnemy();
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
                        GameWorld.fireProjectile(n3, enemyAngle, this.anchor[0], this.anchor[1], this.getActionKind(), this.posX, this.posY, false, 0, this.flags, this.enemy);
                        return;
                    }
                } else if (this.isFlagOneSet()) {
                    for (int j = 0; j < GameWorld.unitCount; ++j) {
                        final Actor actor2 = GameWorld.units[j];
                        if (this.isTargetKind(actor2.kind) && !this.isInactive(actor2) && GameWorld.distance(this, actor2) < 180) {
                            if (this.isSlotThreeAlt()) {
                                actor2.target = this;
                            } else if (this.isSlotTwoAlt()) {
                                this.dispatchSimpleAction(actor2, 30, 22, 0, 0, -1);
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
        this.applyTilePath(1);
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, this.hitBox)) {
            GameWorld.player.setInteraction(this, true);
            if (this.waypoint == null) {
                this.waypoint = findSceneObject(this.params[8]);
            }
            // Progress starts only from a fresh press at zero, so a key already held when entering
            // the box does not start it.
            if (this.params[10] == 0 && GameWorld.isKeyPressed(GameWorld.KEY_OK)) {
                this.params[10] += GLLib.frameTime;
            }
            if (GameWorld.isKeyHeld(GameWorld.KEY_OK) && this.params[10] > 0) {
                this.params[10] += GLLib.frameTime;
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
                    // Progress is pinned at 10000 and the animation changes, so the channel cannot
                    // complete again.
                    this.params[10] = 10000;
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
                // Releasing the key drains progress at the same rate it fills, never going below
                // zero.
                this.params[10] -= GLLib.frameTime;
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


    private void updateAi3() {
        enemy = GameWorld.player.lockedTarget;
        // A lock on an actor carrying flag 65536 is dropped, and nothing else runs this tick.
        if (enemy != null && enemy.hasFlag(65536)) {
            GameWorld.player.lockedTarget = null;
        } else {
            // Flag 16 is worked out again every tick: it is cleared here and set again only when
            // aiming is blocked below.
            removeFlags(16);
            // && binds tighter than ||, so the menu only blocks aiming when it is open and OK is
            // pressed; a missing enemy or player state 17 or 18 blocks it on its own.
            if (GameWorld.screenMenu != null && GameWorld.screenMenu.isOpen() && GameWorld.okPressed || enemy == null
                    || GameWorld.player.state == 17 || GameWorld.player.state == 18) {
                addFlags(16);
            } else {
                switch (state) {
                    case 0:
                        enemy = GameWorld.player.lockedTarget;
                        if (enemy != null) {
                            if (sprite == null) {
                                sprite = new Animation(GameWorld.sprites[9], 0, 0);
                            }
                            if (isMultiPartKind(enemy.kind)) {
                                int padCount = GameWorld.getExtraFrameCount(GameWorld.getRank(GameWorld.player.getLevel()));
                                // pathNodes is static, so every Actor shares it. It holds the
                                // marker frames followed by padCount zeros. For example, 5 markers
                                // and a pad of 2 give 7 nodes, the last two being 0. A zero node
                                // sets aimState to 0 and shows anim 4 instead of 3.
                                pathNodes = new int[GameData.markerFrames.length + padCount];
                                int length = GameData.markerFrames.length;
                                for (int i = 0; i < length; i++) {
                                    pathNodes[i] = GameData.markerFrames[i];
                                }
                                for (int i = 0; i < padCount; i++) {
                                    pathNodes[length + i] = 0;
                                }
                                setAnim(3, -1);
                                params[0] = 0;
                                if (enemy != null) {
                                    posX = enemy.posX;
                                    posY = enemy.posY;
                                    boolean altPose = enemy.kind == 1 && (enemy.state == 24 || enemy.state == 25);
                                    if (enemy.getAttachPoints(altPose) != null) {
                                        int[] offset = getPointOffset(pathNodes[params[0]]);
                                        posX += GLLib.S(offset[0]);
                                        int oldY = posY;
                                        posY = GLLib.S(offset[1]) + oldY;
                                    }
                                    // Offsets are stored relative to the enemy so that state 1 can
                                    // rebuild the position after the enemy moves.
                                    params[1] = posX - enemy.posX;
                                    params[2] = posY - enemy.posY;
                                }
                            } else {
                                sprite.setAnim(5, 1);
                                posX = enemy.getAnchorX(0);
                                posY = enemy.getAnchorY(0);
                            }
                            state = 1;
                        }
                        break;
                    case 1:
                        {
                            Actor player = GameWorld.player;
                            if (isMultiPartKind(enemy.kind)) {
                                int[] frames = pathNodes;
                                // The shared pathNodes can be rebuilt shorter in state 0, so a
                                // stale index is wrapped back to 0 before it is read.
                                if (params[0] > frames.length - 1) {
                                    params[0] = 0;
                                }
                                int frame = frames[params[0]];
                                player.aimState = frame;
                                if (frame != 0) {
                                    GameWorld.startEffect(64, 100);
                                }
                                Actor lockedTarget = GameWorld.player.lockedTarget;
                                if (lockedTarget.hasFlag(65536)) {
                                    GameWorld.player.lockedTarget = null;
                                } else {
                                    posX = lockedTarget.posX + params[1];
                                    posY = lockedTarget.posY + params[2];
                                    if (GameWorld.player.state != 38 || lockedTarget.state == 5 || lockedTarget.state == 50) {
                                        int targetX = lockedTarget.posX;
                                        int targetY = lockedTarget.posY;
                                        int[] nodes = pathNodes;
                                        int length = nodes.length;
                                        if (lockedTarget.getAttachPoints(lockedTarget.kind == 1
                                                && (lockedTarget.state == 24 || lockedTarget.state == 25)) != null) {
                                            int[] offset = getPointOffset(nodes[params[0]]);
                                            targetX += GLLib.S(offset[0]);
                                            targetY += GLLib.S(offset[1]);
                                        }
                                        // Move on to the next usable point once the current one is reached
                                        if (isCloseTo(targetX, targetY, lockedTarget.kind == 41 ? 2048 : 1024)) {
                                            int next = params[0];
                                            while (true) {
                                                // Wraps past the last node to index 0. The loop only
                                                // ends on a node that passes the test, so for kinds
                                                // other than 41 at least one node must be available.
                                                if (++next >= length) {
                                                    next = 0;
                                                }
                                                if (lockedTarget.kind == 41 || isPointAvailable(nodes[next], lockedTarget.params[16])) {
                                                    params[0] = next;
                                                    break;
                                                }
                                            }
                                        }
                                        // The offset is saved again after the step, so next tick's
                                        // position follows the target.
                                        params[1] = posX - lockedTarget.posX;
                                        params[2] = posY - lockedTarget.posY;
                                    }
                                }
                                if (frame == 0) {
                                    setAnim(4, -1);
                                    break;
                                }
                                setAnim(3, -1);
                                break;
                            }
                            player.aimState = 3;
                            int anim;
                            if (GameWorld.player.isAiming()) {
                                if (GameWorld.player.state == 38) {
                                    // The anim steps forward only when GLLib.frameCounter is a multiple of
                                    // 3, which is one value in three, and it stops at 8.
                                    if (GLLib.frameCounter % 3 == 0) {
                                        anim = getSpriteAnim() + 1;
                                        if (anim <= 8) {
                                            setAnim(anim, 1);
                                        }
                                    }
                                } else if (getSpriteAnim() <= 5) {
                                    if (getSpriteAnim() != 4) {
                                        setAnim(4, 1);
                                    }
                                } else {
                                    anim = getSpriteAnim() - 1;
                                    if (anim >= 5) {
                                        setAnim(anim, 1);
                                    }
                                }
                            } else if (sprite.isSpriteDone()) {
                                anim = getSpriteAnim() + 1;
                                // After anim 8 finishes, the state goes back to 0 so the target is
                                // picked again.
                                if (anim > 8) {
                                    state = 0;
                                } else {
                                    setAnim(anim, 1);
                                }
                            }
                            posX = enemy.getAnchorX(0);
                            posY = enemy.getAnchorY(0);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    private boolean isActive2() {
        return this.state == 2;
    }

    private boolean hasSpecialFlag() {
        return (this.params[4] & 256) != 0;
    }

    private boolean hasFlag0x80() {
        return (this.params[4] & 128) != 0;
    }

    private static boolean isRangedType(int i) {
        return i == 3 || i == 17 || i == 14;
    }

    private void tryNearbyAttack(int i) {
        // Tries to attach child 116 ahead of the actor by velX, at the top of its bounds.
        if (ensureChild(116, this.posX + this.velX, this.bounds[1])) {
            setChildMode();
        }
    }

    private boolean hasFlag0x20() {
        return (this.params[4] & 32) != 0;
    }

    private boolean canUseSkill() {
        return isActive()
            && !hasFlag(64)
            && this.state == 0
            && hasFlag0x80()
            && (this.params[4] & 1024) != 0;
    }

    private void updateBehavior2() {
        switch (this.state) {
            case 0:
                clearChildMode();

                if (hasFlag0x20()) {
                    applyTilePath(0);
                    for (int i = 0; i < GameWorld.activeCount; i++) {
                        Actor other = GameWorld.activeActors[i];
                        // Actors whose params[0] is in the listed set need flag 256 on this actor
                        // to be hit. All others need flag 128.
                        if (other != null && other.state != 2
                                && (other.params[0] != 8 && other.params[0] != 9 && other.params[0] != 11
                                    && other.params[0] != 28 && other.params[0] != 20 && other.params[0] != 21
                                    && other.params[0] != 22 && other.params[0] != 23 && other.params[0] != 16
                                    && other.params[0] != 7 && other.params[0] != 29 ? hasFlag0x80() : hasSpecialFlag())
                                && GameWorld.overlaps(other, hitBox2)) {
                            // Damage is scaled by other.params[22] as a percentage. For example, a
                            // base of 40 at 150 gives 60. Setting state 2 keeps the same actor
                            // from hitting again, and the break means at most one hit is taken per
                            // tick.
                            dispatchSimple(this, getDamage(other.params[0]) * other.params[22] / 100, 0, other.params[3], other.params[4], other.params[0], other.params[23]);
                            other.state = 2;
                            break;
                        }
                    }
                }

                if (sprite.isSpriteDone()
                        && (GameWorld.isFire1() || GameWorld.isFire2() || GameWorld.isFire3())
                        && GameWorld.canTarget(this)
                        && (params[4] & 16384) != 0) {
                    triggerAction(0);
                }

                if ((params[4] & 1) != 0) {
                    if ((params[4] & 16384) != 0) {
                        // Attack cycle: wait params[15] ticks, play params[12] once, loop
                        // params[13] for params[18] ticks, play params[14] once, then return to
                        // params[1] and reload the wait from params[16].
                        switch (attackPhase) {
                            case 0:
                                // The counter has to drop below 0, so a wait of 3 ends on the 4th
                                // tick.
                                params[15]--;
                                if (params[15] < 0) {
                                    setAnim(params[12], 1);
                                    attackPhase = 1;
                                }
                                break;
                            case 1:
                                if (sprite.isSpriteDone()) {
                                    setAnim(params[13], -1);
                                    attackPhase = 2;
                                    // For params[0] 53 the timer gets +10 here and -10 in phase 3,
                                    // so a full cycle leaves it unchanged.
                                    if (params[0] == 53) timer += 10;
                                    params[17] = params[18];
                                }
                                break;
                            case 2:
                                params[17]--;
                                if (params[17] < 0) {
                                    setAnim(params[14], 1);
                                    attackPhase = 3;
                                }
                                playAnim(params[0] == 53 ? 1 : 14);
                                break;
                            case 3:
                                if (sprite.isSpriteDone()) {
                                    setAnim(params[1], -1);
                                    if (params[0] == 53) timer -= 10;
                                    attackPhase = 0;
                                    params[15] = params[16];
                                }
                        }
                    } else {
                        playAnim(14);
                    }
                }

                if (params[6] <= 0) {
                    triggerAction(1);
                    if (sprite.getSprite() == GameWorld.sprites[14]) {
                        startModeSpawn(posX, posY, -1, true, true, false, 2);
                    }
                }

                if ((params[4] & 64) != 0) {
                    applyTilePath(0);
                    if (GameWorld.overlaps(GameWorld.player.posX, GameWorld.player.posY, hitBox2)) {
                        GameWorld.player.target = this;
                    }
                }

                if ((params[4] & 4096) != 0) {
                    applyTilePath(0);
                    for (int i = 0; i < GameWorld.npcCount; i++) {
                        Actor other = GameWorld.npcs[i];
                        if (other != null && other.kind == 1 && GameWorld.overlaps(other.posX, other.posY, hitBox2)) {
                            other.target = this;
                        }
                    }
                }

                checkTargetRange();
                break;

            case 1:
                if ((params[4] & 2) != 0) {
                    playAnim(13);
                }

                // Remove actor when death animation completes
                if (sprite.isSpriteDone()) {
                    // The final action fires before removal, while the actor is still registered.
                    triggerAction(2);
                    GameWorld.removeActor(this);
                }
                break;

            case 2:
                if ((params[4] & 4) != 0) {
                    playAnim(13);
                }
                break;

            default:
                break;
        }
    }

    public static void updateAllTargets() {
        for (int i = 0; i < GameWorld.allCount; i++) {
            Actor other = GameWorld.allActors[i];
            // Every active attack-kind actor and every active kind-39 actor gets 9999 through the
            // handler for its kind. Kind 39 also needs flag 128, no lock and no flag 64. Other
            // kinds get nothing.
            if ((isAttackKind(other.kind) || other.kind == 39) && !isInactive(other)) {
                if (other.kind == 1) {
                    other.receiveDamage(9999, 17, -1, -1);
                } else if (other.kind == 22) {
                    other.takeDamage(9999, 0, true);
                } else if (other.kind == 41) {
                    other.takeDamage(9999, 0, true);
                } else if (other.kind == 39 && other.hasFlag0x80() && !other.isLocked() && !other.hasFlag(64)) {
                    other.takeDamage(0, 0, 9999, 0, -1);
                }
            }
        }
    }

    private int getMoveSpeed() {
        int i;
        if (this.state == 23) {
            i = 2048;
        } else if (this.state == 38 || this.state == 5 || this.state == 39 || this.state == 44) {
            if (isInactive2()) {
                i = 1536;
            } else if (isSubStateOne()) {
                i = 768;
            } else {
                i = 512;
            }
        } else if (this.state == 12) {
            i = 512;
        } else if (this.state == 26 || this.state == 37 || this.state == 45) {
            if (this.params[8] == 2) {
                i = 512;
            } else {
                i = 256;
            }
        } else if (this.state == 50 || this.state == 51) {
            i = 1280;
        } else if (this.state == 65) {
            i = 1024;
        } else {
            i = 512;
        }
        boolean slowed;
        if (this.target != null) {
            if (this.target.kind == 12) {
                // Reading the speed can clear target. A kind 12 target slows this actor only while
                // it is in state 2 and within 180; a kind 104 target never slows it.
                if (this.target.state == 2 && GameWorld.distanceBetween(this, this.target) <= 180) {
                    slowed = true;
                } else {
                    this.target = null;
                    slowed = false;
                }
            } else if (this.target.kind != 104) {
                this.target.applyTilePath(0);
                if (GameWorld.overlaps(this.posX, this.posY, this.target.hitBox2) && !isInactive(this.target)) {
                    slowed = true;
                } else {
                    this.target = null;
                    slowed = false;
                }
            } else {
                slowed = false;
            }
        } else {
            slowed = false;
        }
        if (slowed) {
            // A slowed actor moves at half speed, for example 1536 becomes 768.
            return i >> 1;
        }
        return i;
    }

    private int getBaseRange() {
        int range = lookupHitIndex(this, this.params[5], 1);
        // && binds tighter than ||, so the range is halved for input group 0 with one of its
        // inputs held, or for group 1 with down or right held.
        if (GameWorld.getInputGroup(GameWorld.inputMode) == 0 && (GameWorld.isMoveUp() || GameWorld.isFire1() || GameWorld.isFire1())
                || GameWorld.getInputGroup(GameWorld.inputMode) == 1 && (GameWorld.isMoveDown() || GameWorld.isMoveRight())) {
            return range >> 1;
        }
        return range;
    }

    private boolean canReachTarget() {
        boolean charged;
        Actor foe = this.enemy;
        if (this.params[14] > 0) {
            charged = true;
        } else {
            charged = false;
        }
        // A positive params[14] counts as reachable unless the actor is in sub-state four.
        if (charged && !isSubStateFour()) {
            return true;
        }
        if (hasCounter() && !isSubStateFour()) {
            if (!GameWorld.isJumpHeld() && !GameWorld.isMoveLeft()) {
                return true;
            }
            return canReachActor(this.posX, this.posY);
        }
        if (!canReachActor(this.posX, this.posY) || isPathBlocked(this.posX, this.posY, foe.posX, foe.posY, 0)) {
            return false;
        }
        return true;
    }

    private boolean isCoolingDown() {
        return this.params[24] > 0;
    }

    private boolean hasNearbyPickup() {
        if (GameWorld.getInputGroup(GameWorld.inputMode) == 0
                || GameWorld.getInputGroup(GameWorld.inputMode) == 6
                || GameWorld.getInputGroup(GameWorld.inputMode) == 7
                || GameWorld.getInputGroup(GameWorld.inputMode) == 2
                || GameWorld.getInputGroup(GameWorld.inputMode) == 4
                || GameWorld.getInputGroup(GameWorld.inputMode) == 5
                || GameWorld.getInputGroup(GameWorld.inputMode) == 10
                || GameWorld.getInputGroup(GameWorld.inputMode) == 8) {
            // Only the first effectCount entries are scanned, so effectCount must stay within the
            // 1000 slots of sceneObjects. Only type 2 objects count.
            for (int i = 0; i < effectCount; i++) {
                Point obj = sceneObjects[i];
                if (obj != null && obj.type == 2
                        && enemy.moveWithPathing(enemy.posX, enemy.posY, obj.x, obj.y)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean hasPendingShot() {
        return this.params[6] > 0;
    }

    private boolean hasPendingSwing() {
        return this.params[8] > 0;
    }

    private void moveAlongPath() {
        if (isAltState() && hasPendingShot()) {
            return;
        }
        // A negative params[11] switches the beam off completely.
        if (this.params[11] < 0) {
            return;
        }

        int stepY = 0;
        int reach = this.params[9];
        this.params[12] = 0;
        int stepX = 0;

        // Extend the beam in steps of 6 until it meets a wall actor
        for (int step = 0; step < reach; step += 6) {
            // Pixel steps are shifted by 8 into the fixed-point units of posX and posY.
            int testX = this.posX + (stepX << 8);
            int testY = this.posY + (stepY << 8);
            boolean wall = false;
            for (int j = 0; j < GameWorld.allCount; j++) {
                Actor other = GameWorld.allActors[j];
                if (other != null && other.kind == 100 && other.params[0] == 35) {
                    other.applyTilePath(3);
                    if (GameWorld.overlaps(testX, testY, other.bounds)) {
                        wall = true;
                    }
                }
            }
            if (wall) {
                break;
            }
            if (isMissileType()) {
                if (!hasFlag(1)) {
                    stepX += 6;
                } else {
                    stepX -= 6;
                }
            } else if (isNeutral()) {
                stepY += 6;
            }
            this.params[12] += 6;
        }

        int x1 = this.posX;
        int y1 = this.posY;
        int x2 = (stepX << 8) + this.posX;
        int y2 = (stepY << 8) + this.posY;
        this.hitBox = GameWorld.copyRect(this.hitBox);
        int h = GLLib.S(3);
        // A neutral beam runs downward and is widened by h on both sides. Otherwise the beam is
        // horizontal, and flag 1 swaps the x ends so that hitBox[0] stays the left edge.
        if (isNeutral()) {
            this.hitBox[0] = x1 - h;
            this.hitBox[1] = y1;
            this.hitBox[2] = x2 + h;
            this.hitBox[3] = y2;
        } else {
            if (hasFlag(1)) {
                this.hitBox[0] = x2;
                this.hitBox[2] = x1;
            } else {
                this.hitBox[0] = x1;
                this.hitBox[2] = x2;
            }
            this.hitBox[1] = y1 - h;
            this.hitBox[3] = y2 + h;
        }

        if (isNear(this, GameWorld.player)) {
            if (GameWorld.overlaps(this.hitBox, GameWorld.player.hitBox)) {
                // When params[10] is set, a player in state 5 takes no beam damage.
                if (this.params[10] == 0 || GameWorld.player.state != 5) {
                    GameWorld.player.applyHit(this, getCostFor(GameWorld.player), 4);
                }
            }

            applyTilePath(3);
            if (this.params[10] != 0 && GameWorld.overlaps(this.bounds, GameWorld.player.hitBox)) {
                if (isNeutral()) {
                    if (GameWorld.player.getDirection() == 2 && GameWorld.player.posX < this.posX) {
                        if (ensureChild(33, GameWorld.player.posX, GameWorld.player.posY)) {
                            setChildMode();
                        }
                    } else if (GameWorld.player.getDirection() == 6 && GameWorld.player.posX > this.posX) {
                        if (ensureChild(197, GameWorld.player.posX, GameWorld.player.posY)) {
                            setChildMode();
                        }
                    }
                }
            }
        }

        for (int i = 0; i < GameWorld.npcCount; i++) {
            Actor other = GameWorld.npcs[i];
            if (isAttackKind(other.kind) && !isInactive(other) && isNear(this, other)) {
                other.applyTilePath(1);
                if (GameWorld.overlaps(this.hitBox, other.hitBox)) {
                    dispatchTimed(other, getCostFor(other), 4, other.posX - this.posX, other.posY - this.posY, -1, false);
                }
            }
        }
    }

    private void tickAnimation() {
        if (isLocked()) return;
        clearChildMode();
        // Both countdowns stop at 0.
        if (this.params[6] > 0) this.params[6]--;
        if (this.params[8] > 0) this.params[8]--;

        if (this.params[11] < 0) {
            if (isMissileType()) {
                setAnim(4, -1);
            } else {
                setAnim(1, -1);
            }
        } else if (!isIdleState()) {
            // The last 15 ticks of the shot countdown show the charge anim. The sound plays on
            // tick 1 only in phase 3.
            if (hasPendingShot() && this.params[6] < 16) {
                if (this.params[6] == 1 && checkPhase(3)) {
                    GameWorld.playSound(16);
                }
                if (isMissileType()) setAnim(5, -1);
                else setAnim(2, -1);
            } else if (hasPendingShot()) {
                if (isMissileType()) setAnim(4, -1);
                else setAnim(1, -1);
            } else if (hasPendingSwing()) {
                if (isMissileType()) setAnim(3, -1);
                else setAnim(0, -1);
            }
        }

        switch (this.state) {
            case 0:
                // Starting an action also starts the swing countdown and moves params[11] to an
                // odd value when the cycle is enabled.
                this.currentAction = getSpawnAction(this.params[2]);
                if (this.currentAction != null) {
                    if (this.params[11] >= 0) {
                        this.params[8] = this.params[7];
                        this.params[11]++;
                    }
                    this.currentAction.activate();
                    setAction(2);
                } else {
                    setAction(1);
                }
                break;
            case 1:
                moveAlongPath();
                // The parity of params[11] alternates the countdowns. When it is even and the shot
                // has ended, the swing starts from params[7]. When it is odd and the swing has
                // ended, the shot starts from params[5].
                if (this.params[11] >= 0) {
                    if (this.params[11] % 2 == 0 && !hasPendingShot()) {
                        this.params[8] = this.params[7];
                        this.params[11]++;
                    } else if (this.params[11] % 2 != 0 && !hasPendingSwing()) {
                        this.params[6] = this.params[5];
                        this.params[11]++;
                    }
                }
                break;
            case 2:
                moveAlongPath();
                tickAction(this.params[1], GLLib.frameDelta);
                if (this.params[11] >= 0) {
                    if (this.params[11] % 2 == 0 && !hasPendingShot()) {
                        this.params[8] = this.params[7];
                        this.params[11]++;
                    } else if (this.params[11] % 2 != 0 && !hasPendingSwing()) {
                        this.params[6] = this.params[5];
                        this.params[11]++;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateViewportFocus() {
        boolean playerInside = GameWorld.overlaps(GameWorld.player.posX, GameWorld.player.posY, this.bounds);
        boolean trackedInside;
        if (GameWorld.player.state == 67) {
            trackedInside = GameWorld.overlaps(GameWorld.player.attackerActor.posX, GameWorld.player.attackerActor.posY, this.bounds);
        } else {
            trackedInside = playerInside;
        }

        boolean inside;
        if (GameWorld.gameMode == 6) {
            inside = GameWorld.overlaps(0, 0, this.bounds);
            if (inside) {
                // camX + 427 and camY + 240 give the centre of the 854x480 view, shifted into
                // fixed point, so both the origin and the view centre must lie inside.
                inside = GameWorld.overlaps((GameWorld.camX + 427) << 8, (GameWorld.camY + 240) << 8, this.bounds);
            }
        } else {
            inside = trackedInside;
        }

        if (inside && (GameWorld.focusActor == null || GameWorld.focusActor == this)) {
            if (GameWorld.isCameraLocked()) {
                // This lowers bounds[3] for good, capping it at 120 pixels below the player's next
                // Y.
                int bottom = GameWorld.player.posY + GameWorld.player.velY + GLLib.S(120);
                if (bottom <= this.bounds[3]) {
                    this.bounds[3] = bottom;
                }
            }

            GameWorld.focusActor = this;
            if ((this.params[1] & 1) != 0) {
                // Bounds are turned from fixed point into pixels. The right and bottom values have
                // 854 and 480 taken off, so they hold the limit for the view's top-left corner.
                GameWorld.viewOffsets[VIEW_OFFSET_LEFT] = this.bounds[VIEW_OFFSET_LEFT] >> 8;
            } else {
                GameWorld.viewOffsets[VIEW_OFFSET_LEFT] = 0;
            }

            if ((this.params[1] & 2) != 0) {
                GameWorld.viewOffsets[VIEW_OFFSET_TOP] = this.bounds[VIEW_OFFSET_TOP] >> 8;
            } else {
                GameWorld.viewOffsets[VIEW_OFFSET_TOP] = 0;
            }

            if ((this.params[1] & 4) != 0) {
                GameWorld.viewOffsets[VIEW_OFFSET_RIGHT] = (this.bounds[VIEW_OFFSET_RIGHT] >> 8) - 854;
            } else {
                GameWorld.viewOffsets[VIEW_OFFSET_RIGHT] = 0;
            }

            if ((this.params[1] & 8) != 0) {
                GameWorld.viewOffsets[VIEW_OFFSET_BOTTOM] = (this.bounds[VIEW_OFFSET_BOTTOM] >> 8) - 480;
            } else {
                GameWorld.viewOffsets[VIEW_OFFSET_BOTTOM] = 0;
            }
        } else if (GameWorld.focusActor == this) {
            GameWorld.focusActor = null;
            GameWorld.clampView(GameWorld.viewOffsets);
        }
    }

    private void updateViewportScroll() {
        if (!isActive()) return;

        // Only one actor drives scrolling at a time; the first one to overlap scrollRect keeps it
        // until it stops overlapping.
        if (GameWorld.overlaps(this.bounds, GameWorld.scrollRect) && (GameWorld.scrollActor == null || GameWorld.scrollActor == this)) {
            GameWorld.scrollActor = this;
            Actor.beginScroll();

            // params[0] chooses the edge: 0 left, 1 right, 2 top, 3 bottom. Each applies only
            // while the player is past the actor on that side. The pixel value is clamped to the
            // camera limits.
            if (this.params[0] == 0 && GameWorld.player.posX >= this.posX) {
                Actor.scrollBounds[0] = this.posX >> 8;
                Actor.scrollBounds[0] = GameWorld.clampCam(Actor.scrollBounds[0], GameWorld.camParams[7], GameWorld.camParams[2]);
            } else if (this.params[0] == 1 && GameWorld.player.posX <= this.posX) {
                Actor.scrollBounds[2] = this.posX >> 8;
                Actor.scrollBounds[2] = GameWorld.clampCam(Actor.scrollBounds[2], GameWorld.camParams[7], GameWorld.camParams[2]);
            } else if (this.params[0] == 2 && GameWorld.player.posY >= this.posY) {
                Actor.scrollBounds[1] = this.posY >> 8;
                Actor.scrollBounds[1] = GameWorld.clampCam(Actor.scrollBounds[1], GameWorld.camParams[9], GameWorld.camParams[3]);
            } else if (this.params[0] == 3 && GameWorld.player.posY <= this.posY) {
                Actor.scrollBounds[3] = this.posY >> 8;
                Actor.scrollBounds[3] = GameWorld.clampCam(Actor.scrollBounds[3], GameWorld.camParams[9], GameWorld.camParams[3]);
            }
        } else if (GameWorld.scrollActor == this) {
            Actor.endScroll();
        }
    }


    /**
     * Nothing runs while the player is frozen. params[0] selects the pad type (6, 7, 8 or 9),
     * params[3] its slot, params[4] and params[5] the target, and params[6] a frame counter.
     */
    private void updateTargeting() {
        if (!GameWorld.player.isFrozen()) {
            switch (this.params[0]) {
                case 6:
                case 7:
                case 8: {
                    Actor gs = GameWorld.player;
                    // The player is only tested in states 2, 3, 6 or 7; in other states the
                    // counter keeps its value.
                    if (gs.state == 3 || gs.state == 2 || gs.state == 6 || gs.state == 7) {
                        if (isSameArea(this, GameWorld.player) && GameWorld.containsPoint(gs.posX, gs.posY, this.bounds)
                                && !GameWorld.player.isGrabbing()) {
                            gs.setMoving(false);
                            // This counts consecutive frames inside bounds and is reset on
                            // leaving, so a pad needs at least four frames (count above 3).
                            this.params[6]++;
                            // Only past level index 3. Slots 0 to 3 need KEY_RIGHT, KEY_LEFT,
                            // KEY_UP and KEY_DOWN respectively.
                            boolean keyMatches = GameWorld.levelIndex > 3 && (this.params[3] == 0 && GameWorld.isKeyHeld(GameWorld.KEY_RIGHT)
                                    || this.params[3] == 1 && GameWorld.isKeyHeld(GameWorld.KEY_LEFT)
                                    || this.params[3] == 2 && GameWorld.isKeyHeld(GameWorld.KEY_UP)
                                    || this.params[3] == 3 && GameWorld.isKeyHeld(GameWorld.KEY_DOWN));
                            if (keyMatches && this.params[6] > 3) {
                                GameWorld.playSound(22);
                                // Type 6 ignores slot 3, type 7 ignores slot 2, and type 8 takes
                                // all four. Only type 6 sets the 70 timer, and type 8 sets no jump
                                // target.
                                if (this.params[0] == 6) {
                                    if (this.params[3] == 2 || this.params[3] == 0 || this.params[3] == 1) {
                                        if (this.params[3] == 2) {
                                            gs.setFacing(0);
                                        } else if (this.params[3] == 0) {
                                            gs.setFacing(2);
                                        } else if (this.params[3] == 1) {
                                            gs.setFacing(6);
                                        }
                                        gs.timer = 70;
                                        gs.setJumpTarget(this.params[4], this.params[5]);
                                        gs.setState(25);
                                    }
                                } else if (this.params[0] == 7) {
                                    if (this.params[3] == 3 || this.params[3] == 0 || this.params[3] == 1) {
                                        if (this.params[3] == 3) {
                                            gs.setFacing(4);
                                        } else if (this.params[3] == 0) {
                                            gs.setFacing(2);
                                        } else if (this.params[3] == 1) {
                                            gs.setFacing(6);
                                        }
                                        gs.setJumpTarget(this.params[4], this.params[5]);
                                        gs.setState(28);
                                    }
                                } else if (this.params[0] == 8) {
                                    if (this.params[3] == 2) {
                                        gs.setFacing(0);
                                    } else if (this.params[3] == 3) {
                                        gs.setFacing(4);
                                    } else if (this.params[3] == 0) {
                                        gs.setFacing(2);
                                    } else if (this.params[3] == 1) {
                                        gs.setFacing(6);
                                    }
                                    gs.setState(31);
                                }
                            }
                        } else {
                            this.params[6] = 0;
                        }
                    }
                    // The companion check runs every frame regardless of the player's result.
                    Actor secondActor = GameWorld.companion;
                    boolean kickTriggered = false;
                    if (secondActor != null && secondActor.kind == 14 && (secondActor.state == 4 || secondActor.state == 5)
                            && isSameArea(this, secondActor)
                            && GameWorld.containsPoint(secondActor.posX, secondActor.posY, this.bounds)
                            && (secondActor.params[6] == 2 || secondActor.params[6] == 4)) {
                        // the companion's direction must match this actor's slot
                        switch (secondActor.params[2]) {
                            // Companion direction 0, 2, 4 and 6 match slots 2, 0, 3 and 1, the
                            // inverse of the facing set for each slot below.
                            case 0:
                                kickTriggered = this.params[3] == 2;
                                break;
                            case 2:
                                kickTriggered = this.params[3] == 0;
                                break;
                            case 4:
                                kickTriggered = this.params[3] == 3;
                                break;
                            case 6:
                                kickTriggered = this.params[3] == 1;
                                break;
                            default:
                                kickTriggered = false;
                                break;
                        }
                    }
                    if (kickTriggered) {
                        GameWorld.playSound(22);
                        if (this.params[0] == 6) {
                            if (this.params[3] == 2 || this.params[3] == 0 || this.params[3] == 1) {
                                if (this.params[3] == 2) {
                                    secondActor.params[2] = 0;
                                } else if (this.params[3] == 0) {
                                    secondActor.params[2] = 2;
                                } else if (this.params[3] == 1) {
                                    secondActor.params[2] = 6;
                                }
                                secondActor.timer = 70;
                                // The launch target is set on this actor, not on the companion.
                                setLaunchTarget(this.params[4], this.params[5]);
                                secondActor.setState(6);
                            }
                        } else if (this.params[0] == 7) {
                            if (this.params[3] == 3 || this.params[3] == 0 || this.params[3] == 1) {
                                if (this.params[3] == 3) {
                                    secondActor.params[2] = 4;
                                } else if (this.params[3] == 0) {
                                    secondActor.params[2] = 2;
                                } else if (this.params[3] == 1) {
                                    secondActor.params[2] = 6;
                                }
                                setLaunchTarget(this.params[4], this.params[5]);
                                secondActor.setState(9);
                            }
                        } else if (this.params[0] == 8) {
                            if (this.params[3] == 2) {
                                secondActor.params[2] = 0;
                            } else if (this.params[3] == 3) {
                                secondActor.params[2] = 4;
                            } else if (this.params[3] == 0) {
                                secondActor.params[2] = 2;
                            } else if (this.params[3] == 1) {
                                secondActor.params[2] = 6;
                            }
                            secondActor.setState(12);
                        }
                    }
                    // Type 7 also catches kind-1 actors whose params[7] matches the slot: slot 3
                    // with 4, slot 1 with 6, slot 0 with 2. Slot 2 catches none.
                    if (this.params[0] == 7) {
                        for (int j = 0; j < GameWorld.actorCount; ++j) {
                            Actor otherActor = GameWorld.actors[j];
                            // Only actors in states 4, 5 or 44 are caught.
                            if (otherActor.kind == 1 && !isInactive(otherActor) && isSameArea(this, otherActor)
                                    && !otherActor.hasAltState() && !otherActor.isImmune()
                                    && GameWorld.containsPoint(otherActor.posX, otherActor.posY, this.bounds)
                                    && (otherActor.state == 4 || otherActor.state == 5 || otherActor.state == 44)) {
                                if (this.params[3] == 3) {
                                    if (otherActor.params[7] == 4) {
                                        if (otherActor.diesOnContact()) {
                                            dispatchSimpleAction(otherActor, 9999, 17, 0, 0, -1);
                                        } else {
                                            otherActor.setState(40);
                                            otherActor.snapToTileCenter(this.params[4], this.params[5]);
                                        }
                                    }
                                } else if (this.params[3] == 1) {
                                    if (otherActor.params[7] == 6) {
                                        if (otherActor.diesOnContact()) {
                                            dispatchSimpleAction(otherActor, 9999, 17, 0, 0, -1);
                                        } else {
                                            otherActor.setState(40);
                                            otherActor.snapToTileCenter(this.params[4], this.params[5]);
                                        }
                                    }
                                } else if ((this.params[3] == 0) && otherActor.params[7] == 2) {
                                    if (otherActor.diesOnContact()) {
                                        dispatchSimpleAction(otherActor, 9999, 17, 0, 0, -1);
                                    } else {
                                        otherActor.setState(40);
                                        otherActor.snapToTileCenter(this.params[4], this.params[5]);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 9: {
                    Actor ls = GameWorld.player;
                    // Excluding state 24 stops the launch from retriggering while the player is
                    // already in it.
                    if (ls.state != 24 && !ls.isStunned() && !ls.isProtected()) {
                        if (isSameArea(this, ls) && ls.target != null && ls.target.kind == 104
                                && ls.target.isFinalStage() && GameWorld.containsPoint(ls.posX, ls.posY, this.bounds)) {
                            this.params[6]++;
                            if (this.params[6] > 3) {
                                ls.setFacing(4);
                                Actor.setLaunchAngle(GLLib.S(this.params[5]));
                                ls.setState(24);
                            }
                        } else {
                            this.params[6] = 0;
                        }
                    }
                    // Unlike the player test, these actors are not checked with isSameArea.
                    for (int i = 0; i < GameWorld.actorCount; i++) {
                        Actor thinActor = GameWorld.actors[i];
                        if (thinActor.kind == 1 && !isInactive(thinActor) && !thinActor.isImmune()
                                && GameWorld.containsPoint(thinActor.posX, thinActor.posY, this.bounds)
                                && thinActor.target != null && thinActor.target.kind == 104
                                && thinActor.target.isFinalStage() && thinActor.state != 40 && thinActor.state != 41
                                && thinActor.state != 68 && !thinActor.isBusyState()) {
                            if (thinActor.diesOnContact()) {
                                dispatchSimpleAction(thinActor, 9999, 17, 0, 0, -1);
                            } else {
                                thinActor.setDirection(4);
                                if (thinActor.hasAltState()) {
                                    thinActor.setState(68);
                                } else {
                                    thinActor.setState(40);
                                }
                                int satVal = GLLib.S(this.params[5] * 36);
                                // A zero result is replaced by 92160, so params[38] is never 0
                                // after this.
                                if (satVal == 0) {
                                    thinActor.params[38] = 92160;
                                } else {
                                    thinActor.params[38] = satVal;
                                }
                                thinActor.snapToTileCenter(this.params[4], 0);
                            }
                        } else if (thinActor.kind == 15 && GameWorld.containsPoint(thinActor.posX, thinActor.posY, this.bounds)
                                && thinActor.target != null && thinActor.target.kind == 104
                                && thinActor.target.isFinalStage()) {
                            // The same expression as above decides whether a kind-15 actor is
                            // removed or only gets params[2] = 1.
                            if (GLLib.S(this.params[5] * 36) != 0) {
                                thinActor.markRemoved();
                            } else {
                                thinActor.params[2] = 1;
                            }
                        } else if (thinActor.kind == 7 && (thinActor.isLatePhase() || thinActor.isMidPhase())
                                && GameWorld.containsPoint(thinActor.posX, thinActor.posY, this.bounds)
                                && thinActor.target != null && thinActor.target.kind == 104
                                && thinActor.target.isFinalStage()) {
                            thinActor.markRemoved();
                            if (thinActor.isMidPhase()) {
                                startModeSpawn(this.posX, this.posY, -1, true, true, false, 0);
                            } else if (thinActor.isLatePhase()) {
                                // Clearing busyFlag here makes isSpecialMode false before the
                                // mode-1 spawn.
                                busyFlag = 0;
                                startModeSpawn(this.posX, this.posY, -1, true, true, false, 1);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Only params[0] == 14 does anything; the sprite animation drives the steps.
     */
    private void updateSelection() {
        switch (this.params[0]) {
            case 14: {
                switch (getSpriteAnim()) {
                    case 12:
                    case 2:
                        // Objects that are null, already in state 2, or have params[0] 8, 9, 16,
                        // 20 or 21 are skipped. Any other overlap calls setTriggered(false), but
                        // params[0] 1, 6, 7 and 25 keep their state.
                        if (hasStatus(3)) {
                            for (int i = 0; i < GameWorld.objectCount; ++i) {
                                Actor mineActor = GameWorld.objects[i];
                                if (mineActor == null) {
                                } else if (!(((mineActor.state == 2)))) {
                                    if ((!((mineActor.params[0] == 8)) && (!((mineActor.params[0] == 9)))) && (!((mineActor.params[0] == 20)))) {
                                        if ((!((mineActor.params[0] == 21)) && (!((mineActor.params[0] == 16))))) {
                                            if (!(!GameWorld.overlapsRect(mineActor, this.bounds))) {
                                                setTriggered(false);
                                                if (!(!((mineActor.params[0] == 25)))) {
                                                } else if (!(!((mineActor.params[0] == 1)))) {
                                                } else if (!(!((mineActor.params[0] == 6)))) {
                                                } else if (((mineActor.params[0] == 7))) {
                                                } else {
                                                    mineActor.state = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        // hitBox2 is built on first use of this step.
                        if (this.hitBox2 == null) {
                            applyTilePath(0);
                        }
                        if (hasStatus(3) && GameWorld.rectsIntersect(GameWorld.player.hitBox, this.hitBox2)) {
                            setTriggered(true);
                        }
                        break;
                    case 9:
                        if (this.sprite.isFinished()) {
                            // Animation 9 leads to 10, then 10 leads to 12, which is started with
                            // -1 instead of 1.
                            setAnim(10, 1);
                        }
                        break;
                    case 10:
                        if (this.sprite.isFinished()) {
                            setAnim(12, -1);
                        }
                        break;
                }
            }
            break;
        }
    }

    /**
     * Slots 1 and 3 always pass. Otherwise this actor must be in state 1, 2 or 3, and a captive
     * linked by params[6], if any, must be too.
     */
    private boolean isStateCompatible() {
        boolean res = false;
        if ((((isSlotOne())) || (isSlotThree()))) {
            res = true;
        } else {
            boolean stateOk = false;
            if (!(!((this.state == 2)))) {
                stateOk = true;
            } else if (!(!((this.state == 3)))) {
                stateOk = true;
            } else if (!(!((this.state == 1)))) {
                stateOk = true;
            }
            boolean otherOk = true;
            Actor r = findCaptiveByTag(this.params[6]);
            if (r != null) {
                otherOk = false;
                if (!(!((r.state == 2)))) {
                    otherOk = true;
                } else if (!(!((r.state == 3)))) {
                    otherOk = true;
                } else if (!(!((r.state == 1)))) {
                    otherOk = true;
                }
            }
            if ((stateOk)) {
                if ((otherOk)) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * True only while the player has flag 512. Directions 0 and 4 need dy under 216 and dx under
     * 720; directions 2 and 6 swap the axes. Any other direction tests the flag alone.
     */
    private boolean isInRangeOfPlayer() {
        int dx = GLLib.T(GLLib.Z(this.posX - GameWorld.player.posX));
        int dy = GLLib.T(GLLib.Z(this.posY - GameWorld.player.posY));
        boolean completed = GameWorld.player.hasFlag(512);
        switch (this.params[1]) {
            case 0:
            case 4:
                completed = (dy < 216 && dx < 720) & completed;
                break;
            case 2:
            case 6:
                completed = (dx < 216 && dy < 720) & completed;
                break;
        }
        return completed;
    }

    /**
     * Leaving range needs more than 360 on the short axis, while entering range
     * (isInRangeOfPlayer) needs under 216, so an actor between 216 and 360 is neither in nor out
     * and keeps its current state. Without the flag 512 on the player it is always out of range.
     */
    private boolean isOutOfRange() {
        int absDx = GLLib.T(GLLib.Z(this.posX - GameWorld.player.posX));
        int absDy = GLLib.T(GLLib.Z(this.posY - GameWorld.player.posY));
        boolean far = !GameWorld.player.hasFlag(512) ? true : false;
        switch (this.params[1]) {
            case 0:
            case 4:
                far = !((absDy <= 360)) | !((absDx <= 720)) | far;
                break;
            case 2:
            case 6:
                far = !((absDx <= 360)) | !((absDy <= 720)) | far;
                break;
        }
        return far;
    }

    private boolean isSlotZero() {
        return this.params[3] == 0;
    }

    private boolean isSlotOne() {
        return this.params[3] == 1;
    }

    private boolean isSlotTwo() {
        return this.params[3] == 2;
    }

    private boolean isSlotThree() {
        return this.params[3] == 3;
    }

    private void damageNearby() {
        applyTilePath(0);
        if (GameWorld.isEmptyRect(this.hitBox2)) {
            return;
        }
        // For slots 1 and 3 a protected player ends the whole pass, so the companion and other
        // actors are not hit this frame either.
        if (((isSlotOne())) || (isSlotThree())) {
            if ((GameWorld.player.isProtected())) {
                return;
            }
        }
        GameWorld.player.applyTilePath(0);
        if ((isSameArea(this, GameWorld.player)) && (GameWorld.rectsIntersect(this.hitBox2, GameWorld.player.hitBox2))) {
            // Slot 2 starts the player action with 1000; every other slot uses 9999.
            if (isSlotTwo()) {
                dispatchSimpleAction(GameWorld.player, 1000, 24, 0, 0, -1);
            } else {
                dispatchSimpleAction(GameWorld.player, 9999, 24, 0, 0, -1);
            }
            // Flag 16 is added only after the action has left the player's params[4] at 0 or
            // below, and never while World.invincible is set.
            if (!GameWorld.invincible && GameWorld.player.params[4] <= 0) {
                GameWorld.player.addFlags(16);
            }
            if ((GameWorld.player.isGrabbing())) {
                GameWorld.player.setGrabbing(false);
            }
        }
        if (GameWorld.companion != null) {
            // The companion is tested with its hitBox after updateRects(1), not with hitBox2 as
            // the player and enemies are.
            GameWorld.companion.applyTilePath(1);
            if ((isSameArea(this, GameWorld.companion)) && (GameWorld.rectsIntersect(this.hitBox2, GameWorld.companion.hitBox))) {
                GameWorld.companion.applyDamage(9999, 17, -1);
                GameWorld.companion.addFlags(16);
                GameWorld.onCompanionHit();
            }
        }
        int i = 0;
        while (i < GameWorld.actorCount) {
            Actor enemyActor = GameWorld.actors[i];
            if (enemyActor != null) {
                if (!(enemyActor == this)) {
                    if ((((isEnemyKind(enemyActor.kind)) || ((enemyActor.kind == 19)))) && (!isInactive(enemyActor))) {
                        enemyActor.applyTilePath(0);
                        if ((!GameWorld.isEmptyRect(enemyActor.hitBox2)) && (GameWorld.rectsIntersect(this.hitBox2, enemyActor.hitBox2))
                                && isSameArea(this, enemyActor)) {
                            // Hitting a kind-19 actor with params 56 and 45 cuts params[8] by a
                            // fifth of params[9]. For example, params[9] = 100 takes 20 per hit,
                            // so five hits empty a full bar.
                            if (((((enemyActor.kind == 19)) && (enemyActor.params[0] == 56))) && (enemyActor.params[1] == 45)) {
                                GameWorld.playSound(29);
                                this.params[8] = this.params[8] - this.params[9] / 5;
                                this.params[10] = 32;
                                // On depletion, states 1 and 2 only set params[5] = 2, and state 3
                                // later removes the actor. State 3 switches straight to behavior
                                // 7.
                                if (this.params[8] <= 0) {
                                    if ((((this.state == 1)) || (this.state == 2))) {
                                        this.params[5] = 2;
                                    } else if (this.state == 3) {
                                        setState(7);
                                    }
                                }
                                enemyActor.markRemoved();
                                startModeSpawn(this.posX, this.posY, -1, true, true, false, 2);
                            } else {
                                dispatchTimed(enemyActor, 9999, 24, 0, 0, -1, false);
                                enemyActor.addFlags(16);
                            }
                        }
                    }
                }
            }
            ++i;
        }
    }

    private void updateBehavior3() {
        int tileVal;
        // A locked actor or an active dialog skips everything below, including the countdowns, the
        // rect registration and finishUpdate.
        if (isLocked()) {
            return;
        }
        if (updateDialog()) {
            return;
        }
        clearChildMode();
        saveScreenPos();
        // distance past the screen edge on the side given by params[1], or -1
        switch (this.params[1]) {
            // The edge is taken from the 854 by 480 area. For direction 0 with screenY = 500 the
            // distance is 20. The World field keeps the smallest value seen, and 0 means unset.
            case 0:
                if (this.screenX >= 0 && this.screenX <= 854) {
                    tileVal = this.screenY - 480;
                    if (GameWorld.offscreenBottom == 0 || GameWorld.offscreenBottom > tileVal) {
                        GameWorld.offscreenBottom = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            case 2:
                if (this.screenY >= 0 && this.screenY <= 480) {
                    tileVal = 0 - this.screenX;
                    if (GameWorld.offscreenLeft == 0 || GameWorld.offscreenLeft > tileVal) {
                        GameWorld.offscreenLeft = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            case 4:
                if (this.screenX >= 0 && this.screenX <= 854) {
                    tileVal = 0 - this.screenY;
                    if (GameWorld.offscreenTop == 0 || GameWorld.offscreenTop > tileVal) {
                        GameWorld.offscreenTop = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            case 6:
                if (this.screenY >= 0 && this.screenY <= 480) {
                    tileVal = this.screenX - 854;
                    if (GameWorld.offscreenRight == 0 || GameWorld.offscreenRight > tileVal) {
                        GameWorld.offscreenRight = tileVal;
                    }
                } else {
                    tileVal = -1;
                }
                break;
            default:
                tileVal = -1;
                break;
        }
        // Directions 0, 2, 4 and 6 map to bits 1, 4, 16 and 64 of World.offscreenDirs. Any other
        // direction gives -1, which the tileVal check never lets through.
        int bit = -1;
        switch (this.params[1]) {
            case 0:
                bit = 1;
                break;
            case 2:
                bit = 4;
                break;
            case 4:
                bit = 16;
                break;
            case 6:
                bit = 64;
                break;
        }
        // Only a positive distance counts. An empty mask, or one that already holds this bit, is
        // replaced by this bit alone; otherwise the bit is added.
        if (tileVal > 0) {
            if (GameWorld.offscreenDirs == 0 || hasBits(GameWorld.offscreenDirs, bit)) {
                GameWorld.offscreenDirs = bit;
            } else {
                GameWorld.offscreenDirs |= bit;
            }
        }
        if (this.params[4] > 0) {
            this.params[4]--;
        }
        if (this.params[7] > 0) {
            this.params[7]--;
        }
        if (this.params[10] > 0) {
            this.params[10]--;
        }
        switch (this.state) {
            case 0:
                // Slot 1 starts 25600 above the player and cycles through states 10, 11 and 12.
                // Slot 2 starts in 13, slot 3 waits in 9, and the rest start in 1.
                if (isSlotOne()) {
                    this.posX = GameWorld.player.posX;
                    this.posY = GameWorld.player.posY - 25600;
                    setState(10);
                } else if (isSlotTwo()) {
                    setState(13);
                } else if (isSlotThree()) {
                    setState(9);
                } else {
                    setState(1);
                }
                // The script runs once; params[2] becomes -1 so a later return to state 0 does not
                // load it again.
                if (this.params[2] > 0) {
                    this.effect = new EffectPlayer();
                    this.effect.setScript(EffectPlayer.loadScript(this.params[2]));
                    this.effect.start();
                    this.params[2] = -1;
                    updateDialog();
                    break;
                }
                break;
            case 1:
                damageNearby();
                if (this.sprite.isFinished()) {
                    if (isSlotTwo()) {
                        setState(2);
                    } else {
                        if (this.params[6] != 0) {
                            Actor obstacle = findCaptiveByTag(this.params[6]);
                            if (obstacle != null && obstacle.state == 9) {
                                obstacle.setState(1);
                            }
                        } else {
                            short[] initData = new short[10];
                            initData[0] = 20;
                            initData[1] = -1;
                            initData[2] = (short) GLLib.T(0);
                            initData[3] = (short) GLLib.T(0);
                            initData[4] = 0;
                            initData[8] = 0;
                            initData[6] = 20;
                            initData[5] = (short) 0;
                            initData[9] = 0;
                            initData[7] = (short) this.params[1];
                            Actor spawned = create(20, initData);
                            if (spawned != null) {
                                dropCooldown++;
                                spawned.params[6] = this.groupId;
                                spawned.addFlags(4);
                                // Setting the tag to -1 makes later cycles take the
                                // findCaptiveByTag branch instead of spawning again, so each actor
                                // spawns at most one carrier.
                                this.params[6] = -1;
                                int nx, ny;
                                nx = ny = 0;
                                // The spawn offset depends on direction. Direction 2 puts it 64000
                                // right; direction 0 puts it 32000 right and 57600 up.
                                switch (this.params[1]) {
                                    case 0:
                                        spawned.setHighlighted(true);
                                        nx = this.posX + 32000;
                                        ny = this.posY - 57600;
                                        break;
                                    case 2:
                                        spawned.setHighlighted(false);
                                        nx = this.posX + 64000;
                                        ny = this.posY;
                                        break;
                                    case 4:
                                        spawned.setHighlighted(true);
                                        nx = this.posX + 32000;
                                        ny = this.posY + 57600;
                                        break;
                                    case 6:
                                        spawned.setHighlighted(false);
                                        nx = this.posX - 64000;
                                        ny = this.posY;
                                        break;
                                }
                                spawned.posX = nx;
                                spawned.posY = ny;
                                // A spawn already near the player goes straight to state 8, and
                                // this actor records params[5] = 1 so it parks in state 9 after
                                // its next state 3.
                                if (spawned.isInRangeOfPlayer()) {
                                    this.params[5] = 1;
                                    spawned.setState(8);
                                } else {
                                    spawned.setState(1);
                                }
                            }
                        }
                        setState(2);
                    }
                }
                break;
            case 2:
                damageNearby();
                if (this.sprite.isFinished()) {
                    setState(3);
                }
                break;
            case 3: {
                damageNearby();
                if (this.sprite.isFinished()) {
                    if (isSlotTwo()) {
                        if (this.params[5] == 2) {
                            markRemoved();
                        } else {
                            setState(9);
                        }
                    } else {
                        // Finishing state 3 shifts the actor 128000 horizontally or 115200
                        // vertically along its direction before choosing the next state.
                        switch (this.params[1]) {
                            case 2:
                                this.posX += 128000;
                                break;
                            case 4:
                                this.posY += 115200;
                                break;
                            case 6:
                                this.posX -= 128000;
                                break;
                            case 0:
                                this.posY -= 115200;
                                break;
                        }
                        if (this.params[5] == 1) {
                            setState(9);
                        } else if (this.params[5] == 2) {
                            markRemoved();
                            dropCooldown--;
                        } else if (isInRangeOfPlayer()) {
                            // The linked captive is told params[5] = 1 so it parks instead of
                            // looping once this actor engages.
                            Actor carrier = findCaptiveByTag(this.params[6]);
                            if (carrier != null) {
                                carrier.params[5] = 1;
                            }
                            setState(8);
                        } else {
                            setState(1);
                        }
                    }
                    break;
                }
                break;
            }
            case 4:
                applyTilePath(2);
                // The projectile is spawned only on frame 6 and records this actor as its creator.
                if (getSpriteFrame() == 6) {
                    GameWorld.playSound(60);
                    Actor created = GameWorld.spawnProjectile(7, angleToEnemy(), this.anchor[0], this.anchor[1], getActionKind(), this.posX, this.posY, false, 0, this.flags | 0x200, GameWorld.player);
                    if (created != null) {
                        created.creator = this;
                    }
                }
                if (this.sprite.isFinished()) {
                    // After firing there is a 32-update cooldown in state 6, then state 5
                    // re-checks range.
                    this.params[4] = 32;
                    setState(6);
                    break;
                }
                break;
            case 5:
                if (isOutOfRange()) {
                    setState(1);
                } else {
                    setState(4);
                }
                break;
            case 6:
                if (isOutOfRange()) {
                    // The highlight is cleared only when the actor is to the right of the player.
                    if (this.posX > GameWorld.player.posX) {
                        setHighlighted(false);
                    }
                    setState(1);
                } else {
                    boolean readyToStop = false;
                    if (this.params[4] <= 0) {
                        readyToStop = true;
                    }
                    if (readyToStop) {
                        setState(5);
                    }
                }
                break;
            case 7:
                if (this.sprite.isFinished()) {
                    markRemoved();
                    // Only slot 0 releases dropCooldown here; the other slots never took it in
                    // state 9.
                    if (isSlotZero()) {
                        dropCooldown--;
                    }
                }
                break;
            case 8:
                if (this.sprite.isFinished()) {
                    setState(4);
                }
                break;
            case 9:
                if (!isSlotTwo()) {
                    if (!isSlotThree()) {
                        // Only one slot-0 actor can leave state 9 per zero reading, because it
                        // increments the counter before moving on.
                        if (dropCooldown == 0) {
                            dropCooldown++;
                            setState(1);
                        }
                    }
                }
                break;
            case 10:
                // Damage applies on every frame from 7 on, but the sound plays only on frame 7.
                if (getSpriteFrame() >= 7) {
                    if (getSpriteFrame() == 7) {
                        GameWorld.playSound(27);
                    }
                    damageNearby();
                }
                if (this.sprite.isFinished()) {
                    setState(11);
                }
                break;
            case 11:
                if (this.sprite.isFinished()) {
                    if (isSlotThree()) {
                        setState(9);
                    } else {
                        this.params[7] = 10;
                        // params[5] == 3 ends slot 1's cycle; otherwise state 12 moves it back
                        // above the player.
                        if (this.params[5] == 3) {
                            markRemoved();
                        } else {
                            setState(12);
                        }
                    }
                }
                break;
            case 12:
                this.posX = GameWorld.player.posX;
                this.posY = GameWorld.player.posY - 25600;
                setState(10);
                break;
            case 13:
                // The screen shakes on every update of state 13 until the animation ends.
                if (spawnParticle(201, this.posX, this.posY - 30720)) {
                    playHitEffect();
                }
                GameWorld.shakeScreen(8, 8, 4);
                if (this.sprite.isFinished()) {
                    setState(1);
                    break;
                }
                break;
        }
        // Rects are rebuilt and registered only when the update was not cut short above.
        applyTilePath(0);
        GameWorld.addHitRect(this.hitBox2);
        finishUpdate();
    }

    /**
     * While the player stands in bounds the prompt uses bit params[6]. Each confirm toggles
     * between animations params[0] and params[1] and reruns the params[7] script.
     */
    private void updateInteraction3() {
        if ((isSameArea(this, GameWorld.player)) && (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, this.bounds))) {
            int prevButton = GameWorld.showPrompt(1 << this.params[6]);
            moveAndResolve(this.params[6] + 111, GameWorld.player.posX + GameWorld.player.drawOffsetX, GameWorld.player.bounds[1] + GameWorld.player.drawOffsetY);
            if (this.attached != null) {
                this.attached.addFlags(8192);
            }
            if (GameWorld.isPromptConfirmed(prevButton)) {
                if (getSpriteAnim() == this.params[0]) {
                    setAnim(this.params[1], -1);
                } else {
                    setAnim(this.params[0], -1);
                }
                if (this.params[7] > 0) {
                    this.effect = new EffectPlayer();
                    this.effect.setScript(EffectPlayer.loadScript(this.params[7]));
                    this.effect.start();
                    updateDialog();
                }
                GameWorld.clearPrompt();
                GameWorld.playSound(14);
            }
        } else {
            clearChildMode();
        }
    }

    public static boolean isSpecialMode() {
        return Actor.busyFlag == 1;
    }

    public static void resetCounter2() {
        Actor.cooldown2 = 0;
    }

    private static boolean hasCounter() {
        return Actor.cooldown2 > 0;
    }

    public static void clampCounter() {
        if (hasCounter()) {
            if (Actor.cooldown2 < 0) {
                Actor.cooldown2 = 0;
            }
        }
    }

    private boolean isSlotOneAlt() {
        return this.params[3] == 1;
    }

    private boolean isSlotTwoAlt() {
        return this.params[3] == 2;
    }

    private boolean isSlotThreeAlt() {
        return this.params[3] == 3;
    }

    /**
     * Tests bit 1 of params[9].
     */
    private boolean isFlagOneSet() {
        return hasBits(this.params[9], 1);
    }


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
                setStateRaw(1);
                break;
            case 1:
                // Mode 2 does not slide. It raises params[7] by 3 per update and finishes at 40.
                if (this.params[0] == 2) {
                    this.params[7] += 3;
                    if (this.params[7] >= 40) {
                        setStateRaw(4);
                    }
                    break;
                }
                // params[1] must be positive in mode 0 and negative in mode 1 for the slide to
                // reach params[4]. An overshoot is clamped to the target.
                this.params[6] += this.params[1];
                if (this.params[6] > this.params[4] && this.params[0] == 0 || this.params[6] < this.params[4] && this.params[0] == 1) {
                    this.params[6] = this.params[4];
                    setStateRaw(2);
                }
                break;
            case 2:
                this.params[9] -= GLLib.frameTime;
                if (this.params[9] <= 0) {
                    setStateRaw(3);
                }
                break;
            case 3:
                this.params[6] -= this.params[1];
                // The slide back out reverses the step and stops at the start position in
                // params[2].
                if (this.params[6] <= this.params[2] && this.params[0] == 0 || this.params[6] >= this.params[2] && this.params[0] == 1) {
                    this.params[6] = this.params[2];
                    setStateRaw(4);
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
                    applyTilePath(2);
                    if (!GameWorld.isEmptyRect(this.anchor)) {
                        if (GameWorld.distance(this, this.enemy) <= 102 && isFacing(this, this.enemy)) {
                            dispatchSimpleAction(this.enemy, getTargetLevel(), 16, 0, 0, 8);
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
                    applyTilePath(2);
                    if (!GameWorld.isEmptyRect(this.anchor) && GameWorld.distance(this, this.enemy) <= 51 && sharesBlockFlag(this, this.enemy, true)) {
                        if (this.enemy.kind == 39) {
                            GameWorld.playSound(23);
                        }
                        if (this.enemy == GameWorld.player && GameWorld.player.canBeHit() || this.enemy != GameWorld.player && !isDisabled(this.enemy)) {
                            int damage = getTargetLevel();
                            dispatchSimpleAction(this.enemy, damage, 8, 0, 0, 8);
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
                    // params[19] gives an 80-frame window. Every press of KEY_OK counts in
                    // params[18], and four presses free the player.
                    if (this.params[19] > 0 && this.params[18] < 4) {
                        moveAndResolve(127, centerX(GameWorld.player.bounds), GameWorld.player.bounds[1]);
                        if (GameWorld.isKeyPressed(GameWorld.KEY_OK)) {
                            this.params[18]++;
                            GameWorld.clearKey(GameWorld.KEY_OK);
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
                            dispatchSimpleAction(this.enemy, damage, 8, 0, 0, 8);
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
                    applyTilePath(2);
                    // This landing hit tests rectangle overlap against the enemy's hitBox, not
                    // distance.
                    if (!GameWorld.isEmptyRect(this.anchor) && this.enemy != null && !GameWorld.isEmptyRect(this.enemy.hitBox)) {
                        if (GameWorld.intersects(this.anchor, this.enemy.hitBox)) {
                            dispatchSimpleAction(this.enemy, getTargetLevel(), 16, 0, 0, 8);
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


    /**
     * Picks this actor's route to the enemy over linked scene points. Each Point has nextId/prevId
     * links; direction is set to 1 when the point was found by following nextId and 2 when found
     * by following prevId. In updateAi4, direction 1 then advances through prevId and direction 2
     * through nextId, so the actor moves back toward the enemy's end of the chain. Leaves waypoint
     * unchanged when the enemy can reach no candidate point.
     */
    private void chooseRoute() {
        // A type 6 point the enemy can reach, linked to a point this actor can reach, wins outright.
        for (int i = 0; i < effectCount; i++) {
            Point point = sceneObjects[i];
            if (point != null && point.type == 6 && enemy.moveWithPathing(enemy.posX, enemy.posY, point.x, point.y)) {
                // When nextId is set, only the next point is tried; the continue skips the prevId
                // side even if the next point is out of reach.
                if (point.nextId != -1) {
                    Point point2 = findSceneObject(point.nextId);
                    if (moveWithPathing(posX, posY, point2.x, point2.y)) {
                        point2.direction = 1;
                        waypoint = point2;
                        return;
                    }
                    continue;
                }
                if (point.prevId != -1) {
                    Point point2 = findSceneObject(point.prevId);
                    if (moveWithPathing(posX, posY, point2.x, point2.y)) {
                        point2.direction = 2;
                        waypoint = point2;
                        return;
                    }
                }
            }
        }

        int nearestInvPointCost = 0;
        Point nearestInvPoint = null;
        for (int i = 0; i < effectCount; i++) {
            Point point = sceneObjects[i];
            if (point == null) {
                continue;
            }

            // On level type 6 with alternate waypoints, only type 5 points are candidates;
            // everywhere else only type 2.
            if (GameWorld.getLevelType(GameWorld.currentLevel) == 6 && GameWorld.useAlternateWaypoints()) {
                if (point.type != 5) {
                    continue;
                }
            } else if (point.type != 2) {
                continue;
            }
            
            if (enemy.moveWithPathing(enemy.posX, enemy.posY, point.x, point.y)) {
                // A cost of 0 means nothing has been chosen yet, so the first reachable point is
                // taken without comparison.
                if (nearestInvPointCost == 0) {
                    nearestInvPointCost = GameWorld.distance(enemy.posX, enemy.posY, point.x, point.y);
                    nearestInvPoint = point;
                } else {
                    int pointDist = GameWorld.distance(enemy.posX, enemy.posY, point.x, point.y);
                    if (pointDist < nearestInvPointCost) {
                        nearestInvPointCost = pointDist;
                        nearestInvPoint = point;
                    }
                }
            }
        }

        if (nearestInvPoint == null) {
            return;
        }

        Point enemyNearestTelepoter;
        Point myNearestTelepoter;

        // Mark the enemy-side point as having no travel direction before the walks below set one
        // on the point they pick.
        nearestInvPoint.direction = -1;

        // Walk the chain forwards until this actor can reach a point; -1 if the chain ends first.
        enemyNearestTelepoter = nearestInvPoint;
        // Sum of chain segment lengths walked before reaching a point this actor can reach, or -1
        // if the chain ends first. Example: with A(0,0) to B(30,40) and only B reachable, the cost
        // is 50.
        int enemyCost = 0;
        while (true) {
            if (moveWithPathing(posX, posY, enemyNearestTelepoter.x, enemyNearestTelepoter.y)) {
                break;
            }
            int x = enemyNearestTelepoter.x;
            int y = enemyNearestTelepoter.y;
            enemyNearestTelepoter = findSceneObject(enemyNearestTelepoter.nextId);
            if (enemyNearestTelepoter != null) {
                enemyCost += GameWorld.distance(x, y, enemyNearestTelepoter.x, enemyNearestTelepoter.y);
            } else {
                enemyCost = -1;
                break;
            }
        }

        // Same walk backwards along the chain.
        myNearestTelepoter = nearestInvPoint;
        int myCost = 0;
        while (true) {
            if (moveWithPathing(posX, posY, myNearestTelepoter.x, myNearestTelepoter.y)) {
                break;
            }
            int x = myNearestTelepoter.x;
            int y = myNearestTelepoter.y;
            myNearestTelepoter = findSceneObject(myNearestTelepoter.prevId);
            if (myNearestTelepoter != null) {
                myCost += GameWorld.distance(x, y, myNearestTelepoter.x, myNearestTelepoter.y);
            } else {
                myCost = -1;
                break;
            }
        }

        if (enemyCost == -1 && myCost == -1) {
            waypoint = null;
        } else if (enemyCost != -1 && myCost == -1) {
            enemyNearestTelepoter.direction = 1;
            waypoint = enemyNearestTelepoter;
        } else if (enemyCost == -1 && myCost != -1) {
            myNearestTelepoter.direction = 2;
            waypoint = myNearestTelepoter;
        } else if (enemyCost <= myCost) {
            enemyNearestTelepoter.direction = 1;
            waypoint = enemyNearestTelepoter;
        } else {
            myNearestTelepoter.direction = 2;
            waypoint = myNearestTelepoter;
        }
    }

    /**
     * Per-tick AI for this actor kind. updateDialog runs first and, while it returns true, nothing
     * else runs this tick. The enemy is looked up again every tick, so enemy follows whatever
     * GameWorld.findTarget returns now.
     */
    private void updateAi4() {
        if (updateDialog()) {
            return;
        }

        enemy = GameWorld.findTarget(this);
        clearChildMode();
        if (isAvailable()) {
            tryAttackNearby();
        }

        // These counters run down by one per tick and stop at 0, so a value of 0 or less means
        // ready or expired.
        if (params[14] > 0) {
            params[14]--;
        }
        if (params[20] > 0) {
            params[20]--;
        }
        if (params[24] > 0) {
            params[24]--;
        }
        if (params[21] > 0) {
            params[21]--;
        }
        if (params[36] > 0) {
            params[36]--;
        }

        if (params[20] <= 0) {
            saveTarget();
        }
        // Outside the listed busy, setup, hit and attack states, a pending scene object in
        // params[17] of type 12 or 4 draws the actor into action 38. It is reserved before the
        // action starts.
        if (!isBusyState() && !isSubStateFour() && state != 9 && state != 10 && state != 11 && state != 28 && state != 0 && state != 3 && state != 38 && state != 39 && state != 20 && state != 53 && state != 61) {
            Point FindSceneObject = findSceneObject(params[17]);
            if (FindSceneObject != null && (FindSceneObject.type == 12 || FindSceneObject.type == 4)) {
                currentAction = FindSceneObject;
                if (currentAction != null) {
                    currentAction.reserve();
                }
                startAction(38);
            }
        }

        // Sub-state-four actors expire once params[36] runs out. State 0 is excluded because that
        // is where params[36] is first set to 320, so the actor lasts about 320 ticks after setup.
        if (isSubStateFour() && state != 0 && params[36] <= 0) {
            GameWorld.unregisterSpecial(this);
            markRemoved();
        }

        switch (state) {
            case 0:
                int level = GameWorld.getBaseLevel(this);
                // Only groupId values below 10000 get the level offset, clamped to 0..9 (a base of
                // 8 with an offset of 3 gives 9). The looked-up hit index seeds both params[2] and
                // params[4] unless health is locked.
                if (groupId < 10000) {
                    level = GameWorld.clamp(level + levelOffset, 0, 9);
                    if (!GameWorld.isHealthLocked()) {
                        int hitIndex = lookupHitIndex(this, level, 0);
                        params[2] = hitIndex;
                        params[4] = hitIndex;
                    }
                }
                params[5] = level;

                if (params[18] == 1) {
                    if (isBlockedByFlags()) {
                        startAction(29);
                    } else if (!isSubStateFive() && !isSubStateFour()) {
                        startAction(1);
                    } else {
                        params[36] = 320;
                        startAction(47);
                    }
                } else if (params[18] == 0) {
                    if (isSubStateFour()) {
                        params[36] = 320;
                        startAction(48);
                    } else {
                        startAction(2);
                    }
                }

                if (params[6] > 0) {
                    effect = new EffectPlayer();
                    effect.load(EffectPlayer.getResource(params[6]));
                    effect.play();
                    // Resetting to -1 makes the effect and sound play only once, here and on
                    // arrival in states 38 and 39.
                    params[6] = -1;
                    
                    GLLib.trace("ENEMY_WEAK_ZOMBIEENEMY_WEAK_ZOMBIE");
                    GameWorld.playSound(56);
                    updateDialog();
                }
                break;

            case 2:
                if (sprite.getAnimation() != params[0]) {
                    setAnim(params[0], -1);
                }
                if (canReachTarget()) {
                    if (isBlockedByFlags()) {
                        startAction(30);
                    } else {
                        if (isSubStateFive())
                            startAction(49);
                        else
                            startAction(3);
                    }
                }
                break;

            case 29:
            case 48:
            case 1:
                if (canReachTarget()) {
                    if (isBlockedByFlags()) {
                        startAction(30);
                    } else {
                        if (isSubStateFive())
                            startAction(49);
                        else if (isSubStateFour())
                            startAction(64);
                        else
                            startAction(3);
                    }
                    break;
                } else if (!isSubStateFive() && GameWorld.random(0, 100) < 5) {
                    if (isBlockedByFlags()) {
                        startAction(26);
                    } else if (isSubStateFour())
                        startAction(64);
                    else {
                        startAction(4);
                    }
                    break;
                }
                break;
        
            case 30:
            case 3:
                if (!isSubStateFour())
                    faceTowards(GameWorld.player);
                // params[23] delays the follow-up action. In sub-state four with no type 12
                // object, the actor stays in this state until one appears.
                if (params[23] > 0) {
                    params[23]--;
                }
                else {
                    if (isBlockedByFlags()) {
                        startAction(37);
                    } else if (isSubStateOne() || isInactive() || isSubStateThree())
                        startAction(6);
                    else if (isSubStateFive())
                        startAction(49);
                    else if (isSubStateFour()) {
                        Point FindSceneObject2 = findSceneObject(params[17]);
                        if (FindSceneObject2 != null && FindSceneObject2.type == 12) {
                            currentAction = FindSceneObject2;
                            if (currentAction != null) {
                                currentAction.reserve();
                            }
                            startAction(39);
                        }
                    } else
                        startAction(5);
                    break;
                }
                break;
        
            case 4:
            case 64:
            case 26:
                if (canReachTarget()) {
                    if (isBlockedByFlags()) {
                        startAction(30);
                    } else {
                        if (isSubStateFour())
                            startAction(65);
                        else
                            startAction(3);
                    }
                    break;
                }
                // A new diagonal heading is picked whenever either component is 0. Both components
                // have magnitude speed, so a speed of 256 gives (±256, ±256).
                if (velX == 0 || velY == 0) {
                    int speed = getMoveSpeed();
                    velX = (GameWorld.randomBool() ? 1 : -1) * speed;
                    velY = speed * (GameWorld.randomBool() ? 1 : -1);
                }
                updateTargetAngle(posX + velX, posY + velY);
                // A blocked move zeroes the velocity so the next tick picks a fresh random
                // heading.
                if (resolveBlockedMove()) {
                    velY = 0;
                    velX = 0;
                }
                // About a 2% chance per tick to stop wandering and go back to idle.
                if (GameWorld.random(0, 100) < 2) {
                    if (isBlockedByFlags()) {
                        startAction(29);
                    } else {
                        if (isSubStateFour())
                            startAction(48);
                        else
                            startAction(1);
                    }
                    break;
                }
                break;
            case 49:
            case 6:
                if (sprite.isFinished()) {
                    // alertRadius is static, so this changes it for every Actor.
                    alertRadius = 64;
                    if (isBlockedByFlags()) {
                        startAction(37);
                    } else {
                        if (isSubStateFive())
                            startAction(50);
                        else
                            startAction(5);
                    }
                }
                break;

            case 37:
            case 5:
            case 50:
                // With a pickup nearby and the enemy either unreachable or on a different block
                // flag, chasing switches to route following.
                if (hasNearbyPickup() && (!moveWithPathing(posX, posY, enemy.posX, enemy.posY) || !sharesBlockFlag(this, enemy, true))) {
                    if (isBlockedByFlags()) {
                        startAction(45);
                    } else {
                        if (isSubStateFive())
                            startAction(51);
                        else
                            startAction(44);
                    }
                    break;
                }
                if (isInactive() && moveWithPathing(posX, posY, enemy.posX, enemy.posY)) {
                    // params[34]/[35] hold a remembered enemy position. Values of 0 or below (such
                    // as -1) count as unset.
                    if (params[34] > 0 && params[35] > 0) {
                        updateTargetAngle(params[34], params[35]);
                        // Within 15 of the remembered spot, it is cleared and the attack starts.
                        if (GameWorld.distance(params[34], params[35], posX, posY) <= 15) {
                            params[34] = -1;
                            params[35] = -1;
                            startAction(7);
                        } else {
                            moveTo(params[34], params[35], getMoveSpeed(), 1536);
                            break;
                        }
                        break;
                    }
                    faceTowards(enemy);
                    // The attack starts only within 31 and on a shared block flag. The hit in
                    // state 7 accepts up to 33, so a small step back after the attack starts still
                    // lands.
                    if (GameWorld.distanceBetween(enemy, this) <= 31 && sharesBlockFlag(this, enemy, true)) {
                        params[34] = -1;
                        params[35] =-1;
                        startAction(7);
                    } else if (params[34] > 0 && params[35] > 0 || GameWorld.distanceBetween(enemy, this) > 64 || !hasLineOfSight(this, enemy)) {
                        moveTo(enemy.posX, enemy.posY, getMoveSpeed(), 1536);
                    } else {
                        // When close and in sight, the enemy's position is recorded instead of
                        // moving; the next tick walks to it.
                        params[34] = enemy.posX;
                        params[35] = enemy.posY;
                    }
                } else {
                    faceTowards(enemy);
                    if (GameWorld.distanceBetween(enemy, this) <= 31 && sharesBlockFlag(this, enemy, true)) {
                        if (isBlockedByFlags()) {
                            startAction(27);
                        } else {
                            if (isSubStateFive())
                                startAction(52);
                            else
                                startAction(7);
                        }
                    } else {
                        moveTo(enemy.posX, enemy.posY, getMoveSpeed(), getMoveSpeed());
                    }
                }
                break;
        
            case 44:
            case 51:
            case 45:
                if (!hasLineOfSight(this, enemy) || !moveWithPathing(posX, posY, enemy.posX, enemy.posY)) {
                    if (waypoint != null) {
                        Point waypointPrev = waypoint;
                        // Arrival means being within one move step of the waypoint; until then the
                        // actor keeps steering toward it.
                        if (GameWorld.length(posX - waypoint.x, posY - waypoint.y) <= getMoveSpeed()) {
                            // Advance along the chain; keep the last point this actor can reach before the enemy's.
                            if (waypoint.direction == 2) {
                                waypoint = findSceneObject(waypoint.nextId);
                                Point candidate = waypoint;
                                // A type 6 point is taken as is. Otherwise keep scanning along the
                                // chain and remember the last point this actor can reach, stopping
                                // at the first point the enemy can reach. If the chain runs out
                                // first, the waypoint is cleared and the actor falls back to
                                // chooseRoute on a later tick.
                                if (candidate != null && candidate.type != 6) {
                                    while (candidate != null) {
                                        candidate = findSceneObject(candidate.nextId);
                                        if (candidate == null) {
                                            waypoint = null;
                                            break;
                                        }
                                        if (enemy.moveWithPathing(enemy.posX, enemy.posY, candidate.x, candidate.y)) {
                                            break;
                                        }
                                        if (moveWithPathing(posX, posY, candidate.x, candidate.y)) {
                                            waypoint = candidate;
                                        }
                                    }
                                }
                            } else if (waypoint.direction == 1) {
                                waypoint = findSceneObject(waypoint.prevId);
                                Point candidate = waypoint;
                                if (candidate != null && candidate.type != 6) {
                                    while (candidate != null) {
                                        candidate = findSceneObject(candidate.prevId);
                                        if (candidate == null) {
                                            waypoint = null;
                                            break;
                                        }
                                        if (enemy.moveWithPathing(enemy.posX, enemy.posY, candidate.x, candidate.y)) {
                                            break;
                                        }
                                        if (moveWithPathing(posX, posY, candidate.x, candidate.y)) {
                                            waypoint = candidate;
                                        }
                                    }
                                }
                            } else {
                                waypoint = null;
                            }
                        }
                        if (waypoint != null) {
                            // Direction lives on the shared Point, so the new waypoint is given
                            // the travel direction of the one just left; otherwise the next
                            // arrival could not tell which way to step.
                            waypoint.direction = waypointPrev.direction;
                            updateTargetAngle(waypoint.x, waypoint.y);
                            moveTo(waypoint.x, waypoint.y, getMoveSpeed(), getMoveSpeed());
                        }
                    } else {
                        chooseRoute();
                    }
                } else {
                    // The enemy can be seen and reached again, so the route is dropped and the
                    // actor returns to the chase state that fits its flags.
                    waypoint = null;
                    if (isBlockedByFlags()) {
                        startAction(37);
                    } else {
                        if (isSubStateFive())
                            startAction(50);
                        else
                            startAction(5);
                    }
                }
                break;
        
                case 7:
                case 27:
                tickAction(2);
                if (!GameWorld.isBusy(anchor) && GameWorld.distanceBetween(this, enemy) <= 33 && sharesBlockFlag(this, enemy, true)) {
                    // Sub-state three stuns the player by state 10 instead of dealing damage.
                    if (isSubStateThree() && !GameWorld.player.isStunned()) {
                        GameWorld.player.setState(10);
                    } else {
                        int damage = getBaseRange();
                        // About half the qualifying hits on the player become a grab. The grab
                        // only holds if the player survives (params[4] > 0). The break skips both
                        // the cooldown reset and the end-of-animation check for this tick.
                        if (isIdle() && enemy == GameWorld.player && GameWorld.player.canBeGrabbed() && GameWorld.player.isVulnerable(8) && GameWorld.random(0, 100) < 50 && !isCoolingDown() && (target == null || target.kind != 104 || target.params[2] != 11)) {
                            dispatchSimpleAction(enemy, damage, 8, 0, 0, 8);
                            faceTowards(GameWorld.player);
                            if (GameWorld.player.params[4] > 0) {
                                startAction(21);
                                GameWorld.player.onGrabbedBy(this);
                                GameWorld.player.setState(17);
                                GameWorld.player.grabber = this;
                            }
                            break;
                        }
                        if (enemy.kind == 39) {
                            GameWorld.playSound(23);
                        }
                        dispatchSimpleAction(enemy, damage, 8, 0, 0, 8);
                        // Damage reflected by the player is applied back to this actor. If that
                        // leaves params[2] at 0 or below, the tick ends before the cooldown reset.
                        int reflected = GameWorld.player.reflectDamage(damage);
                        if (enemy == GameWorld.player && reflected > 0) {
                            receiveDamage(reflected, 17, -1, -1);
                            if (params[2] <= 0) {
                                break;
                            }
                        }
                    }
                    // Each landed hit restarts the cooldown that state 8 waits on.
                    params[21] = params[22];
                }
                if (sprite.isFinished()) {
                    if (isBlockedByFlags()) {
                        startAction(29);
                    } else {
                        startAction(8);
                    }
                }
                break;

                case 8:
                    if (params[21] <= 0) {
                        startAction(1);
                    }
                    break;

                case 9:
                case 10:
                case 11:
                case 28:
                    if (sprite.isFinished()) {
                        if (isBlockedByFlags()) {
                            startAction(37);
                        } else {
                            startAction(5);
                        }
                    }
                    break;
                
                case 12:
                    if (isSlowerThan(32)) {
                        startAction(15);
                    }
                    break;

                case 13:
                case 14:
                case 31:
                case 16:
                case 32:
                case 34:
                case 36:
                case 54:
                case 55:
                case 57:
                case 58:
                case 62:
                case 66:
                case 15:
                    // The drop in params[15] is kept only on a roll below params[19]. For example,
                    // params[19] = 30 keeps it on rolls 0..29. Drops are also disabled on level
                    // types 6 and 3 when isDropDisabled holds. params[15] is cleared either way,
                    // so the drop is tried only once per death.
                    if (params[15] < 0 || GameWorld.random(0, 100) >= params[19] || (GameWorld.getLevelType(GameWorld.currentLevel) == 6 || GameWorld.getLevelType(GameWorld.currentLevel) == 3) && GameWorld.isDropDisabled()) {
                        params[15] = -1;
                    } else if (!attachTo(params[15], true)) {
                        int tier = getHealthTier();
                        if (tier != -1) {
                            alignToSpeed(params[15], tier);
                        }
                        params[15] = -1;
                    }
                    if (sprite.isFinished()) {
                        GameWorld.onUnitKilled(this);
                        // Drops are spawned only for groupId 10000 and above, and only while
                        // focusActor is set.
                        if (focusActor != null && groupId >= 10000) {
                            focusActor.spawnDrops(this);
                        }
                        timer--;
                        // Each death state leads to its own corpse state. States 15, 16, 31, 36
                        // and 54 share corpse state 19.
                        switch (state) {
                            case 13:
                                startAction(17);
                                break;
                            case 32:
                                startAction(33);
                                break;
                            case 34:
                                startAction(35);
                                break;
                            case 14:
                                startAction(18);
                                break;
                            case 55:
                                startAction(56);
                                break;
                            case 57:
                                startAction(59);
                                break;
                            case 58:
                                startAction(60);
                                break;
                            case 62:
                                startAction(63);
                                break;
                            case 66:
                                startAction(67);
                                break;
                            case 15:
                            case 16:
                            case 31:
                            case 36:
                            case 54:
                                startAction(19);
                                break;
                        }
                    }
                    break;

                case 17:
                case 18:
                case 33:
                case 35:
                case 56:
                case 59:
                case 60:
                case 63:
                case 67:
                case 19:
                    // params[25] counts down the corpse's remaining ticks before the unit is
                    // removed.
                    if (--params[25] <= 0) {
                        removeUnit(this);
                        if (isSubStateFour()) {
                            GameWorld.unregisterSpecial(this);
                        }
                        markRemoved();
                    }
                    break;

                case 21:
                    // The grab lasts only while the player stays in state 17 or 18. The grabber is
                    // reasserted every tick.
                    if (GameWorld.player.state != 17 && GameWorld.player.state != 18) {
                        startAction(1);
                        break;
                    }
                    GameWorld.player.grabber = this;
                    if (!isCoolingDown() && GameWorld.player.state != 18) {
                        GameWorld.player.setState(18);
                    }
                    break;

                case 22:
                    if (isCooldownReady() && isSlowerThan(256)) {
                        startAction(1);
                        break;
                    }
                    break;

                case 23:
                    for (int i = 0; i < GameWorld.actorCount; i++) {
                        Actor actor = GameWorld.actors[i];
                        if (actor.kind == 1 && !isInactive(actor) && actor.groupId != this.groupId && !actor.isBlockedByFlags() && actor.state != 23 && actor.state != 24 && actor.state != 25 && actor.state != 41 && actor.state != 42 && actor.state != 40 && canReachActor(actor, 1) && !actor.isSubStateFive() && !actor.isSubStateFour()) {
                            actor.aimAt(this);
                        }
                    }

                    if (isSlowerThan(256)) {
                        startAction(24);
                    }
                    break;
                
                case 24:
                    if (sprite.isFinished()) {
                        startAction(25);
                    }
                    break;

                case 25:
                    stepTowardNeighbor();
                    if (sprite.isFinished()) {
                        startAction(1);
                    }
                    break;

                case 38:
                case 39:
                    {
                        int speed = getMoveSpeed();
                        if (currentAction != null) {
                            updateTargetAngle(currentAction.x, currentAction.y);
                            if (isSubStateFour()) {
                                params[6] = currentAction.effectId;
                                // Point speed is in whole units while positions use 8 fractional
                                // bits, so a speed of 3 becomes 768.
                                speed = currentAction.speed << 8;
                            }
                        }
                        int result = tickAction(speed, GLLib.frameTime);
                        if (result == 1) {
                            if (isSubStateFive()) {
                                startAction(48);
                            } else if (isSubStateFour()) {
                                GameWorld.unregisterSpecial(this);
                                markRemoved();
                            } else {
                                startAction(1);
                            }
                            if (params[6] > 0) {
                                effect = new EffectPlayer();
                                effect.load(EffectPlayer.getResource(params[6]));
                                effect.play();
                                params[6] = -1;
                                GLLib.trace("ENEMY_WEAK_ZOMBIEENEMY_WEAK_ZOMBIE");
                                GameWorld.playSound(56);
                                updateDialog();
                            }
                            // Clearing the pending object stops the check near the top of this
                            // method from sending the actor straight back into state 38.
                            params[17] = -1;
                        }
                        break;
                    }

                case 40:
                    if (sprite.isFinished()) {
                        startAction(41);
                    }
                    break;
                
                case 41:
                    if (params[30] <= params[31]) {
                        // Steps from (params[26], params[27]) to (params[28], params[29]) over
                        // params[31] ticks; params[30] is the step count. Example: params[31] = 10
                        // and params[30] = 5 gives half of fixedOne. The range is inclusive, so
                        // the move takes params[31] + 1 ticks.
                        GLLib.interpolate(GameWorld.toScreenX(params[26]), GameWorld.toScreenY(params[27]), GameWorld.toScreenX(params[28]), GameWorld.toScreenY(params[29]), GameWorld.toScreenX(params[28]), GameWorld.toScreenY(params[29]), params[30] * GLLib.fixedOne / params[31]);
                        screenX = GLLib.resultX;
                        screenY = GLLib.resultY;
                        restoreFromScreen();
                        params[30]++;
                        break;
                    }
                    
                    // Positions carry 8 fractional bits, so >> 8 gives the tile coordinate.
                    // Landing on tile type 1 clears flag 512 and sets timer to 20.
                    int tileType = GameWorld.getTileType(posX >> 8, posY >> 8);
                    if (tileType == 1) {
                        removeFlags(512);
                        timer = 20;
                    }
                    startAction(42);
                    break;

                case 42:
                    stepTowardNeighbor();
                    if (sprite.isFinished()) {
                        // A fall height (params[29] - params[27]) of at least params[38] switches
                        // behaviour. A params[38] of 0 turns the check off.
                        if (params[38] != 0 && params[29] - params[27] >= params[38]) {
                            updateBehavior(9999, 25, -1, false);
                        } else {
                            startAction(25);
                        }
                    }
                    break;

                case 47:
                    if (sprite.isFinished()) {
                        startAction(48);
                    }
                    break;

                case 52:
                    if (sprite.isFinished()) {
                        startAction(53);
                    }
                    break;

                case 53:
                    // The blast is dealt on every tick the sprite shows frame 0. Sub-state four
                    // never deals it.
                    if (getSpriteFrame() == 0 && !isSubStateFour()) {
                        for(int i = 0; i < GameWorld.unitCount; i++) {
                            Actor other = GameWorld.units[i];
                            if (other != null && other != this && (isHostileKind(other.kind) || other.kind == 0 || other.kind == 39 || other.kind == 11) && GameWorld.distanceBetween(this, other) <= 120 && hasLineOfSight(this, other)) {
                                int damage = getBaseRange();
                                if (other.kind != 0) {
                                    // Targets other than kind 0 take 30%: 100 becomes 30.
                                    damage = damage * 3 / 10;
                                }
                                if (other == GameWorld.player) {
                                    dispatchSimpleAction(other, damage, 16, 0, 0, -1);
                                }
                                else if (other.kind == 39) {
                                    if (other.hasSpecialFlag()) {
                                        dispatchSimpleAction(other, damage, 2, 0, 0, 8);
                                    }
                                }
                                else {
                                    dispatchTimed(other, damage, 2, 0, 0, 8, false);
                                }
                                GameWorld.shakeScreen(4, 4, 16);
                            }
                        }
                        if (GameWorld.distanceBetween(this, GameWorld.player) <= 120 && hasLineOfSight(this, GameWorld.player)) {
                            dispatchSimpleAction(GameWorld.player, getBaseRange(), 16, 0, 0, -1);
                        }
                    }
                    if (sprite.isFinished()) {
                        startAction(54);
                    }
                    break;

                case 65:
                    if (velX == 0 && velY == 0) {
                        // Flee heading points away from the player. If it is blocked, the code
                        // tries headings 1 to 3 steps to either side, checking a random side first
                        // at each step.
                        int direction = quantizeAngle(posX - GameWorld.player.posX, posY - GameWorld.player.posY);
                        
                        if (!tryDirection(direction)) {
                            for (int step = 1; step <= 3; step++) {
                                int sign = GameWorld.randomBool() ? 1 : -1;
                                if (tryDirection(direction - sign * step) || tryDirection(direction + sign * step)) {
                                    break;
                                }
                            }
                        }
                        params[37] = params[7];
                    }
                    updateTargetAngle(posX + velX, posY + velY);
                    if (!canMoveTo(posX + velX, posY + velY)) {
                        velY = 0;
                        velX = 0;
                    } else {
                        applyMovement();
                    }
                    break;

                case 61:
                    updateMeeting();
                    break;

                case 20:
                    stepTowardNeighbor();
                    updateMeeting();
                    // Once flag 0x20000000 clears, the meeting ends and the actor enters
                    // nextState. A nextState of 61 or 20 falls back to the idle state that fits
                    // its flags.
                    if (!hasFlag(0x20000000)) {
                        if (nextState != 61) {
                            if (nextState == 20) {
                                if (isBlockedByFlags()) {
                                    startAction(29);
                                } else if (isSubStateFive()) {
                                    startAction(48);
                                } else {
                                    startAction(1);
                                }
                            } else {
                                startAction(nextState);
                            }
                            break;
                        }
                        if (isBlockedByFlags()) {
                            startAction(29);
                        } else if (isSubStateFive()) {
                            startAction(48);
                        } else {
                            startAction(1);
                        }
                    }
                    break;

                case 68:
                    // Drops 1024 per tick, which is 4 whole units after >> 8, until passing
                    // params[29].
                    velY = 1024;
                    posY += velY;
                    if (posY > params[29]) {
                        int landingTile = GameWorld.getTileType(posX >> 8, posY >> 8);
                        if (landingTile == 1) {
                            removeFlags(512);
                            timer = 20;
                        }
                        if (params[38] == 0 || params[29] - params[27] < params[38]) {
                            startAction(29);
                        } else {
                            updateBehavior(9999, 25, -1, false);
                        }
                    }
                    break;

                default:
                    break;
        }

        // Only one actor holds player.threat: the closest one that can see and reach the player
        // within 54.
        boolean threatensPlayer = !isBusyState() && hasLineOfSight(this, GameWorld.player) && isBlockedByFlags() && !GameWorld.player.isHidden() && GameWorld.player.canBeTargetedBy(this) && GameWorld.distanceBetween(this, GameWorld.player) <= 54;
        if (threatensPlayer) {
            int playerDistance = GameWorld.distanceBetween(this, GameWorld.player);
            // Integer.MAX_VALUE makes any distance win when no other actor holds the threat.
            int threatDistance = GameWorld.player.threat != null && GameWorld.player.threat != this ? GameWorld.distanceBetween(GameWorld.player.threat, GameWorld.player) : 2147483647;
            if (playerDistance < threatDistance) {
                GameWorld.player.threat = this;
            }
        } else if (GameWorld.player.threat == this) {
            GameWorld.player.threat = null;
        }
        // Only the threat holder attacks nearby, and not while the player is in state 49.
        if (GameWorld.player.threat == this) {
            if (GameWorld.player.state != 49) {
                tryNearbyAttack(116);
            }
        }
        checkTargetRange();
    }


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
                        GameWorld.player.setAnim(params[6], 1);
                    }
                } else if (attackerActor.getSpriteAnim() == params[3]) {
                    attackerActor.setAnim(params[4], 1);
                } else if (attackerActor.getSpriteAnim() == params[4]
                        && attackerActor.sprite.isDone()) {
                    attackerActor.setAnim(params[5], -1);
                }
            } else if (state == 2) {
                if (GameWorld.isTransitionDone()) {
                    GameWorld.player.setPose(params[8]);
                    GameWorld.player.pose = params[8];
                    GameWorld.player.posX = target.getAnchorX(3);
                    GameWorld.player.posY = target.getAnchorY(3);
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
            applyTilePath(0);
            GameWorld.player.applyTilePath(1);
            if (sharesBlockFlag(this, GameWorld.player, true)
                    && GameWorld.rectsOverlap(hitBox2, GameWorld.player.hitBox)) {
                dispatchSimpleAction(GameWorld.player, 300, 21, 0, 0, -1);
                // The next contact hit is allowed only after params[4] more frames.
                fireCooldown = params[4];
            }
        }
        // The partner is tested only on frames that are a multiple of twice Config.aiInterval, not
        // every frame.
        if (GameWorld.partner != null && (GLLib.frameCounter % (Config.aiInterval << 1)) == 0) {
            applyTilePath(0);
            GameWorld.partner.applyTilePath(1);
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
                    params[2] = currentAction.facing;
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

/**
 * All group bookkeeping is static, so only one group runs at a time. focusActor is the running
 * group and is null between groups.
 */


    private void update() {

        switch (state) {
            case 0: { // 初始化：调用startGroup(this)
                Actor.startGroup (this);
                setState (2);
                GameWorld.onGroupStart (params[12]);

                break;
            }
            case 1: { // 波之间的等待状态，计时结束后回到初始化
                int i = params[5];
                i--;
                params[5] = i;
                if (params[5] <= 0) {
                    params[5] = params[6];

                    // The next group's target weight is baseWaveSize() plus params[1]. The wait
                    // timer reloads from params[6].
                    int j = baseWaveSize();
                    j += params[1];
                    params[0] = j;

                    setState (0);
                }
                break;
            }
            case 2: { // 波进行中
                boolean allInactive = true;
                for (int i = 0; i < activeUnitCount; i++) {
                    Actor unit = activeUnits[i];
                    if (unit != null && !isInactive (unit)) {
                        allInactive = false;
                        break;
                    }
                }
                if (allInactive) {
                    // 所有单位都已失效：剩余波数为零则结束，否则等待下一波
                    if (params[2] <= 0) {
                        setState (3);
                    } else {
                        setState (1);
                    }
                } else {
                    if (isFinished()) { // 分组模式：当前组全部失效后计时切换到下一组
                        int i = Actor.focusActor.params[14];
                        boolean flag5;
                        flag5 = true;
                        for (int k = 0; k < actorGrid[i].length; k++) {
                            Actor unit = actorGrid[i][k];
                            if (unit == null || isInactive (unit)) continue;
                            flag5 = false;
                            break;
                        }
                        if (flag5) {
                            int i1 = params[16];
                            i1--;
                            params[16] = i1;
                            if (params[16] < 0) {
                                int j1 = params[14];
                                j1++;
                                // The row index stops at the last group instead of running past
                                // the end.
                                if (j1 >= actorGrid.length) {
                                    j1 = actorGrid.length - 1;
                                }
                                params[14] = j1;
                                // The next row switch then waits another 32 frames.
                                params[16] = 32;
                            } else {
                                // While the countdown for the next group runs, this frame skips
                                // spawning entirely.
                                return;
                            }
                        }
                    }

                    // The live count and spawning run only on every fifth frame.
                    if ((GLLib.frameCounter % 5) == 0) {
                        // 统计场上存活的单位
                        int k1 = 0;
                        for (int i2 = 0; i2 < GameWorld.actorCount; i2++) {
                            Actor a1 = GameWorld.actors[i2];
                            if (!isCombatKind (a1.kind) || isInactive (a1)) continue;
                            if ((a1.kind == 1) && a1.isSubStateFour()) continue;
                            if (a1.isLocked()) continue;
                            // Only units with id 10000 or more count toward the cap.
                            if (a1.groupId >= 10000) {
                                k1++;
                            }
                        }
                        int j4 = 0;
                        if (focusActor.isFinished()) {
                            int row = focusActor.params[14];
                            for (int k12 = 0; k12 < actorGrid[row].length; k12++) {
                                Actor unit = actorGrid[row][k12];
                                if (unit == null || isInactive (unit)) continue;
                                j4++;
                            }

                            // In grouped mode, the cap is the current row's live units, limited to
                            // params[4].
                            j4 = GameWorld.clamp (j4, 0, focusActor.params[4]);
                        } else {
                            j4 = focusActor.params[4];
                        }
                        if (k1 < j4) { // 存活数量未达到上限时再派出一个单位
                            Actor actor = null;
                            if (focusActor.isFinished()) {
                                int row = focusActor.params[14];
                                for (int j2 = 0; j2 < actorGrid[row].length; j2++) {
                                    Actor actor2 = actorGrid[row][j2];
                                    // The first unit that is neither inactive nor already active
                                    // is sent out.
                                    if (actor2 == null || isInactive (actor2) || actor2.isActive()) continue;
                                    actor = actor2;
                                    break;
                                }

                            } else {
                                for (int i3 = 0; i3 < activeUnitCount; i3++) {
                                    Actor actor3 = activeUnits[i3];
                                    if (actor3 == null || isInactive (actor3) || actor3.isActive())
                                        continue;
                                    actor = actor3;
                                    break;
                                }
                            }

                            if (actor != null) {
                                boolean placed = false;
                                if (actor.kind == 1 && actor.isSubStateFive() && !GameWorld.player.isBusy()) {
                                    Actor playerActor = GameWorld.player;
                                    if (playerActor != null) {
                                        int playerZone = GameWorld.zoneAt (playerActor.posX >> 8, playerActor.posY >> 8);
                                        if (playerZone != 2 && playerZone != 0) {
                                            if (actor.isSubStateFive()) {
                                                // 从随机方向开始，找一个与玩家同区域的相邻位置
                                                int startDir = GameWorld.randomInt (0, 7);
                                                int dir = startDir;
                                                int candX = 0;
                                                int candY = 0;
                                                // Each of the eight neighbours is tried at most
                                                // once, starting from a random one and wrapping from
                                                // 7 back to 0.
                                                do {
                                                    switch (dir) {
                                                        case 0:
                                                            candX = playerActor.posX;
                                                            // Positions carry 8 fractional bits, as the >> 8
                                                            // before zoneAt shows. The offset 0x2800 is
                                                            // therefore 40 whole units; for example, 0x5000 +
                                                            // 0x2800 = 0x7800, which is 80 + 40 = 120.
                                                            candY = playerActor.posY - 0x2800;
                                                            break;

                                                        case 1:
                                                            candX = playerActor.posX + 0x2800;
                                                            candY = playerActor.posY - 0x2800;
                                                            break;

                                                        case 2:
                                                            candX = playerActor.posX + 0x2800;
                                                            candY = playerActor.posY;
                                                            break;

                                                        case 3:
                                                            candX = playerActor.posX + 0x2800;
                                                            candY = playerActor.posY + 0x2800;
                                                            break;

                                                        case 4:
                                                            candX = playerActor.posX;
                                                            candY = playerActor.posY + 0x2800;
                                                            break;

                                                        case 5:
                                                            candX = playerActor.posX - 0x2800;
                                                            candY = playerActor.posY + 0x2800;
                                                            break;

                                                        case 6:
                                                            candX = playerActor.posX - 0x2800;
                                                            candY = playerActor.posY;
                                                            break;

                                                        case 7:
                                                            candX = playerActor.posX - 0x2800;
                                                            candY = playerActor.posY - 0x2800;
                                                            break;
                                                    }
                                                    if (playerZone == GameWorld.zoneAt (candX >> 8, candY >> 8)) {
                                                        actor.posX = candX;
                                                        actor.posY = candY;
                                                        break;
                                                    }
                                                    actor.posX = 0;
                                                    actor.posY = 0;
                                                    dir++;
                                                    if (dir > 7) {
                                                        dir = 0;
                                                    }
                                                } while (dir != startDir);
                                            }
                                            // (0, 0) serves as the "no neighbour found" mark. The
                                            // search above resets the position to it after every
                                            // miss.
                                            if (actor.posX != 0 || actor.posY != 0) {
                                                actor.timer = playerActor.timer;
                                                if (playerActor.hasFlag (0x200)) {
                                                    actor.addFlags (0x200);
                                                }
                                                placed = true;
                                            }
                                        }
                                    }
                                    if (!placed) {
                                        actor.timer = GameWorld.player.timer;
                                        actor.posX = GameWorld.player.posX;
                                        actor.posY = GameWorld.player.posY;
                                        if (GameWorld.player.hasFlag (0x200)) {
                                            actor.addFlags (0x200);
                                        }
                                    }
                                    actor.resetTimers();
                                    cooldown2 = 64;
                                    // This break leaves case 2, so a unit placed beside the player
                                    // skips the candidate-point search below.
                                    break;
                                }
                                Actor actor5 = GameWorld.player;
                                GameWorld.clearList (effectCount);
                                for (int l2 = 0; l2 < effectCount; l2++) {
                                    Point p = sceneObjects[l2];
                                    if (p == null || p.type != 3 || p.ownerId != focusActor.groupId) continue;
                                    // Mode 0 points with a path are taken only for kind 1 units
                                    // not in sub-state five. Mode 0 points without a path are
                                    // taken only where checkTileAt is false.
                                    if ((actor.kind == 1 && !actor.isSubStateFive() || p.pathId <= 0)
                                            && (p.pathId > 0 || !checkTileAt (p.x, p.y)) && p.mode == 0) {
                                        GameWorld.addToList (p);
                                    }
                                    // Kind 22 also takes mode 1 points that have a path. The modes
                                    // differ, so no point is added twice.
                                    if (actor.kind == 22 && p.mode == 1 && p.pathId > 0) {
                                        GameWorld.addToList (p);
                                    }
                                }

                                // 按与玩家的距离从近到远排序候选点
                                int j7 = GameWorld.listSize();
                                // This is an exchange sort: it puts candidates nearest the player
                                // first.
                                for (int j8 = 0; j8 < j7 - 1; j8++) {
                                    for (int j9 = j8 + 1; j9 < j7; j9++) {
                                        Point p10 = (Point) GameWorld.listItems[j8];
                                        Point p11 = (Point) GameWorld.listItems[j9];
                                        if (GameWorld.distance (p10.x, p10.y, actor5.posX, actor5.posY) > GameWorld.distance (p11.x, p11.y, actor5.posX, actor5.posY)) {
                                            GameWorld.swapListItems (j8, j9);
                                        }
                                    }

                                }

                                // The pick limit is clamped into 0..listSize.
                                GameWorld.listPickLimit = GameWorld.clamp (focusActor.params[13], 0, GameWorld.listSize());
                                Point p1 = (Point) GameWorld.pickFromList();
                                if (p1 != null) {
                                    if (p1.pathId > 0 && (actor.kind == 1 || actor.kind == 22)) {
                                        // When the path is taken, the unit is neither moved nor
                                        // restarted, and cooldown2 is left as it was.
                                        if (EffectPlayer.isPathFree (p1.pathId, actor.groupId)) {
                                            actor.posX = p1.x;
                                            actor.posY = p1.y;
                                            if (actor.kind == 1) {
                                                actor.params[6] = p1.pathId;
                                            } else {
                                                actor.params[10] = p1.pathId;
                                            }
                                            actor.resetTimers();
                                            cooldown2 = 64;
                                        }
                                    } else {
                                        actor.posX = p1.x;
                                        actor.posY = p1.y;
                                        // Tile 12 gets flag 0x200 and timer 70, the same pair
                                        // spawnDrops gives.
                                        if (actor.computeCenterTile() == 12) {
                                            actor.addFlags (0x200);
                                            actor.timer = 70;
                                        }
                                        actor.resetTimers();
                                        cooldown2 = 64;
                                    }
                                    if (actor.isActive()) {
                                        Actor actor6 = GameWorld.findNearby (actor);
                                        if (actor6 != null) {
                                            if (GameWorld.isSpawnBlocked()) {
                                                GameWorld.blockedSpawnCount++;
                                                // While spawning is blocked, the unit gets -1 as its
                                                // target and the blocked count grows.
                                                assignTarget (actor, -1);
                                            } else {
                                                assignTarget (actor, actor6.groupId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 3: { // 结束
                if (params[8] >= 0) {
                    attachTo (params[8], false);
                }
                // Clearing focusActor makes later removeUnit calls do nothing.
                Actor.focusActor = null;
                markRemoved();
                break;
            }
            default:
                break;
        }
    }

    public static void startGroup(Actor owner) {
        // All old group state is cleared before the null check, so startGroup(null) works as a
        // reset.
        activeUnitCount = 0;
        for (int i = 0; i < activeUnits.length; i++) {
            activeUnits[i] = null;
        }

        for (int i = 0; i < slotCounts.length; i++) {
            slotCounts[i] = 0;
        }

        if (actorGrid != null) {
            for (int i = 0; i < actorGrid.length; i++) {
                for (int i1 = 0; i1 < actorGrid[i].length; i1++) {
                    actorGrid[i][i1] = null;
                }
                actorGrid[i] = null;
            }
            actorGrid = null;
        }

        focusActor = null;
        if (owner == null) {
            return;
        }
        focusActor = owner;
        focusActor.params[2]--;
        lastMatrixRow = pendingCount;
        // The first group of a run does not trigger onWaveAdvance.
        if (enterCount > 0) {
            GameWorld.onWaveAdvance();
        }
        if (GameWorld.levelTypeOf (GameWorld.currentLevel) != 14 && GameWorld.canPlayCue()) {
            GameWorld.playCue (53);
        }

        enterCount++;

        int firstSlot = -1;
        for (int allowedSlot = 0; allowedSlot < slotCounts.length; allowedSlot++) {
            int slotBit = 1 << allowedSlot;
            // 找到第一个允许的兵种，全部数量先放在它上面
            if (!hasBits (owner.params[7], slotBit)) {
                continue;
            }
            slotCounts[allowedSlot] = owner.params[3];
            firstSlot = allowedSlot;
            break;
        }

        if (firstSlot == -1) {
            return;
        }
        // Units are shifted one at a time from the first allowed slot to later allowed slots until
        // the weighted sum equals params[0].
        if (weightedStatSum() < owner.params[0]) {
            // 把单位从首个兵种逐个移到后面允许的兵种，直到权重和等于 params[0]
            int slotEnd = slotCounts.length;
            label1:
            while (true) {
                int nextSlot = firstSlot + 1;
                int skipped = 0;
                while (true) {
                    if (nextSlot < slotEnd) {
                        int nextBit = 1 << nextSlot;
                        if (!hasBits (owner.params[7], nextBit)) {
                            skipped++;
                            nextSlot++;
                            continue;
                        }
                        slotCounts[firstSlot]--;
                        slotCounts[nextSlot]++;
                        // Going over the target undoes the move and sets slotEnd = nextSlot. That
                        // shortens the range so later passes stop before this slot.
                        if (weightedStatSum() > owner.params[0]) {
                            // 超出目标则撤销，并把范围截到此兵种之前
                            slotCounts[firstSlot]++;
                            slotCounts[nextSlot]--;
                            slotEnd = nextSlot;
                        } else if (weightedStatSum() != owner.params[0]) {
                            nextSlot++;
                            continue;
                        }
                    }
                    // This pass ends when the weighted sum matches, when no slots come after the
                    // first one, or when every later slot is disallowed. Otherwise the outer loop
                    // starts another pass from the slot after the first one.
                    if (skipped != slotEnd - (firstSlot + 1) && firstSlot + 1 != slotEnd && weightedStatSum() != owner.params[0]) {
                        break;
                    }
                    break label1;
                }
            }
        } else {
            // Integer division drops the remainder. For example, params[0] = 10 with a weight of 3
            // gives 3 units.
            slotCounts[firstSlot] = owner.params[0] / Tables.slotWeights[firstSlot];
        }
        for (int slot = 0; slot < slotCounts.length; slot++) {
            for (int n = 0; n < slotCounts[slot]; n++) {
                Actor actor = null;
                int targetId = owner.params[12];
                switch (slot) {
                    case 0:
                        int unitType = GameWorld.randomInt (0, 1);
                        actor = createUnit (owner.posX, owner.posY, unitType);
                        break;

                    case 1:
                        actor = createUnit (owner.posX, owner.posY, 2);
                        break;

                    case 2:
                        actor = createUnit (owner.posX, owner.posY, 5);
                        break;

                    case 3:
                        actor = createUnit (owner.posX, owner.posY, 1);
                        break;

                    case 4:
                        actor = createBolt (owner.posX, owner.posY, 0);
                        break;

                    case 5:
                        actor = createSpawnAt (owner.posX, owner.posY);
                        break;

                    case 6:
                        actor = createSpawnAt (owner.posX, owner.posY);
                        break;
                }
                if (actor == null) continue;
                assignTarget (actor, targetId);
                actor.groupId = nextUnitId();
                actor.addFlags (52);

                int baseLevel = owner.params[11];
                // The level is clamped to 0..9 after adding hpBonus. For example, 8 + 3 gives 9.
                int hitIndex = lookupHitIndex (actor, GameWorld.clampLevel (baseLevel + hpBonus, 0, 9), 0);
                if (actor != null) {
                    switch (actor.kind) {
                        case 1:
                            // The value is written to both fields so they start out equal.
                            actor.params[2] = hitIndex;
                            actor.params[4] = actor.params[2];
                            break;

                        case 22:
                            actor.params[1] = hitIndex;
                            actor.params[2] = actor.params[1];
                            break;

                        case 41:
                            actor.applyHitValue (hitIndex);
                            actor.params[2] = actor.params[1];
                            break;
                    }
                }
                // Units beyond the capacity of activeUnits are still created but are not tracked.
                if (actor != null && activeUnitCount < activeUnits.length) {
                    activeUnits[activeUnitCount] = actor;
                    activeUnitCount++;
                }
            }

        }

        for (int i = 0; i < activeUnitCount; i++) {
            // 乱序排列所有的兵
            int other = GameWorld.randomInt (0, activeUnitCount - 1);
            Actor swapped = activeUnits[i];
            activeUnits[i] = activeUnits[other];
            activeUnits[other] = swapped;
        }

        if (owner.isFinished()) {
            // 分组模式：把单位分成 params[15] 组，并按组的权重从小到大排序
            owner.params[14] = 0;
            // perGroup divides the units into groups, at least one a group, so params[15] must
            // be positive. For example, 10 units in 3 groups gives perGroup = 3, and the last
            // group takes 3 + 10 % 3 = 4.
            int perGroup = Math.max(1, countActiveUnits() / owner.params[15]);
            int groups[][] = new int[owner.params[15]][3];
            int inGroup = 0;
            int group = 0;
            for (int unit = 0; unit < activeUnitCount; unit++) {
                Actor member = activeUnits[unit];
                // A new group starts at each multiple of perGroup after the first. The last group
                // never advances, so it absorbs the remainder.
                if (unit % perGroup == 0) {
                    if (group < owner.params[15] - 1) {
                        if (inGroup >= perGroup) {
                            group++;
                            inGroup = 0;
                        }
                    }
                    // Each row of groups holds the group's start index, its length and its summed
                    // weight.
                    groups[group][0] = unit;
                    if (group < owner.params[15] - 1) {
                        groups[group][1] = perGroup;
                    } else {
                        groups[group][1] = perGroup + (countActiveUnits() % owner.params[15]);
                    }
                }
                inGroup++;
                // The weight depends on kind. Kind 1 scores 1, 3, 4 or 5 by sub-state, kind 22
                // scores 6 and kind 41 scores 15.
                switch (member.kind) {
                    case 1:
                        if (member.isIdle() || member.isSubStateOne()) {
                            groups[group][2] += 1;
                        } else if (member.isSubStateThree()) {
                            groups[group][2] += 3;
                        } else if (member.isSubStateFive()) {
                            groups[group][2] += 4;
                        } else {
                            groups[group][2] += 5;
                        }
                        break;

                    case 22:
                        groups[group][2] += 6;
                        break;

                    case 41:
                        groups[group][2] += 15;
                        break;
                }
            }

            // The three columns are swapped together, so each start stays with its length. Row 0
            // ends up the lightest group, and it is the row params[14] begins at.
            for (int l4 = 0; l4 < groups.length - 1; l4++) {
                for (int j5 = l4 + 1; j5 < groups.length; j5++) {
                    if (groups[l4][2] > groups[j5][2]) {
                        int l6 = groups[l4][0];
                        int i7 = groups[l4][1];
                        int k7 = groups[l4][2];
                        groups[l4][0] = groups[j5][0];
                        groups[l4][1] = groups[j5][1];
                        groups[l4][2] = groups[j5][2];
                        groups[j5][0] = l6;
                        groups[j5][1] = i7;
                        groups[j5][2] = k7;
                    }
                }

            }

            // Each row is a contiguous run of the shuffled activeUnits. Rows are then taken in
            // order through params[14].
            actorGrid = new Actor[owner.params[15]][];
            for (int k4 = 0; k4 < groups.length; k4++) {
                int start = groups[k4][0];
                actorGrid[k4] = new Actor[groups[k4][1]];
                for (int j7 = 0; j7 < groups[k4][1]; j7++) {
                    actorGrid[k4][j7] = activeUnits[start];
                    start++;
                }

            }
        }
    }

    // 把 s 中第一个 "%s" 替换为 s1；没有 '%' 时原样返回
    static String formatArg(String s, String s1) {
        String s2 = "";
        if (s.indexOf ('%') < 0) {
            s2 = s;
        } else {
            int i = s.indexOf ('%');
            int j = s.indexOf ('%', i);
            if (s.charAt (j + 1) == 's') {
                s2 = s2 + s.substring (0, j);
                s2 = s2 + s1;
                s2 = s2 + s.substring (j + 2, s.length());
            }
        }
        return s2;
    }

    private static void removeUnit(Actor actor) {
        if (actor == null || focusActor == null) {
            return;
        }
        // The slot is nulled but not compacted, and activeUnitCount is unchanged. Loops over
        // activeUnits skip the null entries.
        for (int i = 0; i < activeUnitCount; i++) {
            if (activeUnits[i] == actor) {
                activeUnits[i] = null;
                break;
            }
        }

        // Only the current row is searched.
        if (focusActor.isFinished()) {
            int j = focusActor.params[14];
            for (int l = 0; l < actorGrid[j].length; l++) {
                if (actorGrid[j][l] == actor) {
                    actorGrid[j][l] = null;
                    break;
                }
            }
        }
    }

    private void spawnDrops(Actor boss) {
        int i = GameWorld.randomInt (0, 100);
        if (i < params[10]) {
            GameWorld.clearList (countSpawns());
            // Each allowed index among the 10 bits of params[9] is added getCooldown(j) times,
            // which makes the pick weighted. For example, counts 3 and 1 give the first index 3
            // chances in 4.
            for (int j = 0; j < 10; j++) {
                if (hasBits (params[9], 1 << j) && checkRequirement (j)) {
                    int k = getCooldown (j);
                    for (int i1 = 0; i1 < k; i1++) {
                        GameWorld.addToList (new Integer (j));
                    }
                }
            }
            if (GameWorld.listSize() > 0) {
                int j1 = mapIndexToFrame (((Integer) GameWorld.pickFromList()).intValue());
                Actor actor = createSpawn (boss.posX, boss.posY, j1);
                // A drop from a unit carrying flag 0x200 inherits that flag with timer 70.
                if (actor != null && boss.hasFlag (0x200)) {
                    actor.addFlags (0x200);
                    actor.timer = 70;
                }
            }
        }
    }

    private void moveToUnit(Actor actor) {
        if (actor != null) {
            setWaypoint (actor.posX, actor.posY);
        }
    }


    private boolean moveTo(int x, int y, int range, int flag) {
        boolean moved;
        if (posX == x && posY == y) {
            moved = true;
        } else {
            int dx = x - posX;
            int dy = y - posY;
            int a = GLLib.C(dx, dy);
            velX = GLLib.X(a) * range >> 8;
            velY = GLLib.W(a) * range >> 8;
            // A kind 104 target with params[2] of 11 adds GLLib.S of its params[7] to vy. An
            // inactive kind 1 actor with params[7] of 0, 1 or 7 then drops any positive vy.
            if (target != null && target.kind == 104 && target.params[2] == 11) {
                velY += GLLib.S(target.params[7]);
                if (kind == 1 && isInactive()
                        && (params[7] == 0 || params[7] == 1 || params[7] == 7) && velY > 0) {
                    velY = 0;
                }
            }
            // flag is the arrival radius checked with world.distance, and tryMove passes 7168.
            // Inside that radius the actor stops and reports arrival without moving. Outside it, a
            // true result from isTileBlocked is what lets a step be taken, both here and in every
            // fallback below.
            if (GameWorld.distance(dx, dy) <= flag) {
                velX = 0;
                velY = 0;
                moved = true;
            } else {
                // 检查目标点
                if (isTileBlocked(posX + velX, posY + velY)) {
                    posX += velX;
                    posY += velY;
                    currentAction = null;
                    moved = true;
                } else if (velY != 0 && range <= GLLib.Z(posY - y)
                        && (currentAction == null || currentAction.direction != 0 && currentAction.direction != 1)) {
                    if (velX != 0 && range <= GLLib.Z(posX - x)
                            && (currentAction == null || currentAction.direction != 2 && currentAction.direction != 3)) {
                        // Both vx and vy are nonzero in this block. The order is x alone, then y
                        // alone, then each mirrored diagonal. If all of them fail, the call
                        // reports no movement.
                        if (isTileBlocked(posX + velX * range / GLLib.Z(velX), posY)) {
                            posX += velX * range / GLLib.Z(velX);
                            moved = true;
                        } else if (isTileBlocked(posX, posY + velY * range / GLLib.Z(velY))) {
                            posY += velY * range / GLLib.Z(velY);
                            moved = true;
                        } else if (isTileBlocked(posX + velX, posY - velY)) {
                            posX += velX;
                            posY -= velY;
                            moved = true;
                        } else if (isTileBlocked(posX - velX, posY + velY)) {
                            posX -= velX;
                            posY += velY;
                            moved = true;
                        } else {
                            moved = false;
                        }
                    } else {
                        if (isTileBlocked(posX, posY + velY * range / GLLib.Z(velY))) {
                            posY += velY * range / GLLib.Z(velY);
                            currentAction = null;
                            return true;
                        }
                        // currentAction holds a detour across calls. Direction 2 or 3 keeps moving
                        // sx by range each call, and 0 or 1 moves sy. The detour is dropped once
                        // the direct step on the blocked axis succeeds. Any other direction value
                        // drops it and returns true.
                        if (currentAction == null) {
                            // 沿水平方向寻找可绕行的位置
                            int i = posX;
                            int s = 0;
                            int ix;
                            boolean b0;
                            boolean b1;
                            // Scans toward smaller x in range steps, for at most 20 steps. A
                            // position failing isTileBlocked hands over to the opposite scan. A
                            // position where the vertical step passes picks the negative detour.
                            // Running out of steps also hands over to the opposite scan.
                            while (true) {
                                s++;
                                i -= range;
                                if (!isTileBlocked(i, posY)) {
                                    ix = 1;
                                    b1 = true;
                                    b0 = false;
                                    break;
                                }
                                if (isTileBlocked(i, posY + velY * range / GLLib.Z(velY))) {
                                    ix = -1;
                                    b1 = false;
                                    b0 = true;
                                    break;
                                }
                                if (s >= 20) {
                                    ix = 1;
                                    b1 = true;
                                    b0 = false;
                                    break;
                                }
                            }
                            s = 0;
                            // Continues from where the first scan stopped, again capped at 20
                            // steps. A position where the vertical step passes picks the positive
                            // detour. A failing position or the step cap ends without a detour, so
                            // the call reports no movement.
                            while (b1) {
                                s++;
                                i += range;
                                if (!isTileBlocked(i, posY)) {
                                    b1 = false;
                                    break;
                                }
                                if (isTileBlocked(i, posY + velY * range / GLLib.Z(velY))) {
                                    ix = 1;
                                    b1 = true;
                                    break;
                                }
                                if (s >= 20) {
                                    b1 = false;
                                    break;
                                }
                            }
                            if (!b0 && !b1) {
                                moved = false;
                            } else {
                                currentAction = new Point();
                                if (ix == 1) {
                                    currentAction.direction = 2;
                                } else if (ix == -1) {
                                    currentAction.direction = 3;
                                }
                                // Only the first detour step is taken now. Later calls continue it
                                // through currentAction.direction.
                                posX = ix * range + posX;
                                moved = true;
                            }
                        } else if (currentAction.direction == 2) {
                            posX += range;
                            moved = true;
                        } else {
                            if (currentAction.direction != 3) {
                                currentAction = null;
                                return true;
                            }
                            posX -= range;
                            moved = true;
                        }
                    }
                } else {
                    if (isTileBlocked(posX + velX * range / GLLib.Z(velX), posY)) {
                        posX += velX * range / GLLib.Z(velX);
                        currentAction = null;
                        return true;
                    }
                    if (currentAction == null) {
                        // 沿垂直方向寻找可绕行的位置
                        int i = posY;
                        int s = 0;
                        int ix;
                        boolean b0;
                        boolean b1;
                        // Same search as the horizontal one with the axes swapped. Directions 0
                        // and 1 step sy by plus or minus range.
                        while (true) {
                            s++;
                            i -= range;
                            if (!isTileBlocked(posX, i)) {
                                ix = 1;
                                b1 = true;
                                b0 = false;
                                break;
                            }
                            if (isTileBlocked(posX + velX * range / GLLib.Z(velX), i)) {
                                ix = -1;
                                b1 = false;
                                b0 = true;
                                break;
                            }
                            if (s >= 20) {
                                ix = 1;
                                b1 = true;
                                b0 = false;
                                break;
                            }
                        }
                        s = 0;
                        while (b1) {
                            s++;
                            i += range;
                            if (!isTileBlocked(posX, i)) {
                                b1 = false;
                                break;
                            }
                            if (isTileBlocked(posX + velX * range / GLLib.Z(velX), i)) {
                                ix = 1;
                                b1 = true;
                                break;
                            }
                            if (s >= 20) {
                                b1 = false;
                                break;
                            }
                        }
                        if (!b0 && !b1) {
                            moved = false;
                        } else {
                            currentAction = new Point();
                            if (ix == 1) {
                                currentAction.direction = 0;
                            } else if (ix == -1) {
                                currentAction.direction = 1;
                            }
                            posY = ix * range + posY;
                            moved = true;
                        }
                    } else if (currentAction.direction == 0) {
                        posY += range;
                        moved = true;
                    } else {
                        if (currentAction.direction != 1) {
                            currentAction = null;
                            return true;
                        }
                        posY -= range;
                        moved = true;
                    }
                }
                // vx and vy are cleared after every step, so a velocity never carries into the
                // next call.
                velX = 0;
                velY = 0;
            }
        }
        return moved;
    }

    private void placeAt(int x, int y, int z) {
        scanNeighbours(x, y, z, true);
    }

    /*
    在角色位置绘制图标
    */
    private void drawIcon(a.a.b.y g) {
        int i, layer;
        if (canAct() && GameWorld.sprites[15] != null && sprite != null) {
            // Frame 0 for kinds 0, 1, 12, 14 and 22, and for kind 4 with type 23 or 0. Frame 2 for
            // kind 41. Other kinds draw nothing, and allowSpawn is set only after a draw.
            if (kind == 0 || kind == 1 || kind == 12 || kind == 14) {
                i = 0;
            } else if (kind == 4) {
                layer = GameWorld.typeTable[params[0]];
                if (layer == 23 || layer == 0) {
                    i = 0;
                } else {
                    i = -1;
                }
            } else if (kind == 22) {
                i = 0;
            } else if (kind == 41) {
                i = 2;
            } else {
                i = -1;
            }

            if (i >= 0) {
                GameWorld.sprites[15].paintFrame(g, i, 0, screenX, screenY, sprite.transform);
                applyLayerRect(GameWorld.sprites[15],
                        iconRect, i, 0, posX, posY, sprite.transform);
                allowSpawn = true;
            }
        }
    }

    /*
     * 尝试移动
     */
    private boolean tryMove(int x, int y, int range) {
        return moveTo(x, y, range, 7168);
    }

    /*
    更新与其他角色的连接
    */
    private void updateAttachments() {
        int i;
        Actor a;

        // A target is set by kind-specific rules and cleared only if it pointed at this actor, so
        // links to other actors remain.
        for (i = 0; i < GameWorld.actorCount; i++) {
            a = GameWorld.actors[i];
            if (a.kind == 1 && !isInactive(a) && canInteractWith(a) && GameWorld.containsPoint(a.posX, a.posY, bounds)) {
                a.target = this;
            } else if (a.kind == 15 && canInteractWith(a) && GameWorld.containsPoint(a.posX, a.posY, bounds)) {
                a.target = this;
            } else if (a.kind == 7 && canInteractWith(a)
                    && (a.isLatePhase() || a.isMidPhase()) && GameWorld.containsPoint(a.posX, a.posY, bounds)) {
                a.target = this;
            } else if (a.target == this) {
                a.target = null;
            }
        }
    }

    private void updateTargets() {
        if (canInteractWith(GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
            // hitCount and enterCount are static, so the last overlapping actor updated wins.
            hitCount = params[3];
        }

        if (canInteractWith(GameWorld.partner) && GameWorld.containsPoint(GameWorld.partner.posX, GameWorld.partner.posY, bounds)) {
            enterCount = params[3];
            attachTo(params[16], false);
        }
    }

    /*
    更新玩家与该区域的连接
     */
    private void updateHeldState() {
        // Player states 74 and 24 skip both attaching and releasing. Entering rect sets state 15
        // only when not already held. Leaving puts the player in state 2 and sets
        // world.releaseFlag.
        if (GameWorld.player.state != 74 && GameWorld.player.state != 24) {
            if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                if (!GameWorld.player.isInHeldState()) {
                    GameWorld.player.setState(15);
                }
                GameWorld.player.target = this;
            } else if (GameWorld.player.target == this) {
                GameWorld.player.setState(2);
                GameWorld.player.target = null;
                GameWorld.releaseFlag = 1;
            }
        }
    }

    /*
    动画结束后移除
     */
    private void updateIdle() {
        switch (state) {
            case 0:
            case 1:
                if (sprite != null && sprite.isFinished()) {
                    markRemoved();
                    // Only state 0 lowers world.effectCount.
                    if (state == 0) {
                        GameWorld.effectCount -= 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    private int getKind() {
        return params[0];
    }

    /*
    直接移动到目标点
     */
    private boolean moveDirect(int x, int y, int speed) {
        if (posX == x && posY == y) {
            return true;
        }
        int a = GLLib.C(x - posX, y - posY);
        velX = GLLib.X(a) * speed >> 8;
        velY = GLLib.W(a) * speed >> 8;

        // Snaps to the target when the gap on the axis with the larger step is within that step.
        // Otherwise one step is added, and vx and vy are cleared either way.
        if ((GLLib.Z(velX) > GLLib.Z(velY)
                && GLLib.Z(posX - x) <= GLLib.Z(velX))
                || (GLLib.Z(velX) <= GLLib.Z(velY)
                        && GLLib.Z(posY - y) <= GLLib.Z(velY))) {
            posX = x;
            posY = y;
            velX = 0;
            velY = 0;
            return true;
        }

        posX += velX;
        posY += velY;
        velX = 0;
        velY = 0;
        return false;
    }

    /*
    绘制HUD消息
     */
    public static void drawMessage(a.a.b.y g) {
        String s;
        if (!GameWorld.isPaused() && !GameWorld.isLoading() && focusActor != null) {
            if ("" != "") {
                GameWorld.drawText(g, "", GameWorld.fonts[5], 849, 115, 24, true, 0);
            }

            // Decremented on every unpaused call. The message shows while the value is 0 or more.
            lastMatrixRow -= 1;
            if (lastMatrixRow >= 0) {
                if (focusActor.state != 1) {
                    s = formatArg(
                            new StringBuffer().append("\\0").append(GameWorld.getString(884)).toString(),
                            new StringBuffer().append("").append(messageValue).toString());
                } else {
                    s = "";
                }

                // Compares references, so only the empty literal assigned for state 1 skips
                // drawing.
                if (s != "") {
                    GameWorld.drawText(g, s,
                            GameWorld.fonts[4], 427, 160, 3, true, 1);
                }
            }
        }
    }

    private boolean tryInteract(int i, int x, int y) {
        switch (i) {
            case 0:
                if ((GameWorld.getTileType(x, y) == 2)
                        || (kind == 2 && !hasFlag(512) && GameWorld.getTileType(x, y) == 12)) {
                    return true;
                }
                break;
            case 1:
                if (((GameWorld.getTileType(x, y) == 2)
                        || (isRangedType(GameWorld.getTileType(x, y)) && altitude < 7680)) && params[0] != 7) {
                    params[15] = GameWorld.getTileType(x, y);
                    state = 2;
                    if (params[3] == 0) {
                        // Addition binds tighter than the shift, so the whole sum is shifted. With
                        // y = 3 and GLLib.B returning 10, the result is (108 + 10) << 8 = 30208.
                        posY = y * 36 + GLLib.B(0, 36) << 8;
                        posY += params[14];
                    } else if (params[4] == 0) {
                        posX = x * 36 + GLLib.B(0, 36) << 8;
                    } else if (params[3] != 0 && params[4] != 0) {
                        // Here sx lands in tile column x and sy follows a line through params[5]
                        // and params[6] with slope params[4] / params[3]. For example, t1 = 400,
                        // params[5] >> 8 = 300, params[4] = 1 and params[3] = 2 give t2 = 50 and
                        // sy = params[6] + 12800.
                        int t1 = x * 36 + GLLib.B(0, 36);
                        int t2 = (t1 - (params[5] >> 8)) * params[4] / params[3];
                        this.posX = t1 << 8;
                        this.posY = params[6] + (t2 << 8);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void moveAndResolve(int x, int y, int speed) {
        if (ensureChild(x, y, speed)) {
            setChildMode();
        }
    }

    private int[] buildPath(boolean flag) {
        TileMap img;
        int i, i1;
        img = sprite.getSheet();
        i1 = img.getFrameIndex(getSpriteAnim(), 0);
        i = i1;
        if (flag) {
            i = sprite.getFrameId();
        }
        if (getSprite().hasFrameRects(i, -1)) {
            if (flag) {
                i1 = getSpriteFrame();
            } else {
                i1 = 0;
            }
            tmpRect = getSprite().getFrameRects(getSpriteAnim(), i1, null, 1, -1);
            if (hasFlag(1)) {
                // With flag 1 set, the first value of each group of four is negated. The result is
                // also held in the static tmpRect, which the next call reassigns.
                for (i = 0; i < tmpRect.length; i += 4) {
                    tmpRect[i] = -tmpRect[i];
                }
            }
        } else {
            tmpRect = null;
        }
        return tmpRect;
    }

    /*
    设置动画高亮
     */
    private void setSpriteHighlight(boolean flag) {
        TileMap img;
        img = sprite.getSheet();
        if (flag) {
            img.renderFlags |= 16384;
        } else {
            // -16385 is the complement of 16384, so only that bit is cleared.
            img.renderFlags &= -16385;
        }
    }

    /*
    绘制碰撞矩形所覆盖的图块
     */
    private static void drawBlockedRects(a.a.b.y g) {
        int i, j, l, i2, j1, k1, l1, x2, px, py;
        int[] ai1;

        if (blockedRectCount > 0) {
            if (GameWorld.debugDraw) {
                GLLib.ah(0xff00ff);
                for (i = 0; i < blockedRectCount; i += 1) {
                    ai1 = tmpRectArr[i];
                    GLLib.g(
                            GLLib.T(ai1[0] - GameWorld.camera[0]),
                            GLLib.T(ai1[1] - GameWorld.camera[1]),
                            GLLib.T(ai1[2] - ai1[0]),
                            GLLib.T(ai1[3] - ai1[1]));
                }
            }
            i2 = Animation.getLayerWidth(2);
            j = Animation.getLayerHeight(2);
            for (i = 0; i < blockedRectCount; i += 1) {
                ai1 = tmpRectArr[i];
                // Fixed-point corners become tile indices, limited through world.clamp to the
                // layer 2 grid. Only tiles with flag 128 are drawn again, from layer 2 and, when
                // feature 128 is on, also from layer 1.
                j1 = (ai1[0] >> 8) / 36;
                k1 = (ai1[1] >> 8) / 36;
                l1 = (ai1[2] >> 8) / 36;
                x2 = (ai1[3] >> 8) / 36;
                j1 = GameWorld.clamp(j1, 0, i2 - 1);
                l1 = GameWorld.clamp(l1, 0, i2 - 1);
                k1 = GameWorld.clamp(k1, 0, j - 1);
                x2 = GameWorld.clamp(x2, 0, j - 1);
                for (; k1 <= x2; k1 += 1) {
                    for (l = j1; l <= l1; l += 1) {
                        px = l * 36 - Animation.getScrollX(0);
                        py = k1 * 36 - Animation.getScrollY(0);
                        if ((GameWorld.getTileFlags(l, k1) & 128) != 0) {
                            Animation.drawTile(g, 2, l, k1, px, py);
                            if (GameWorld.isFeatureOn(128)) {
                                Animation.drawTile(g, 1, l, k1, px, py);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    更新玩家和角色被推动的连接
     */
    private void updateFollowing(boolean flag) {
        int i, i1;
        Actor a;

        if (canInteractWith(GameWorld.player)) {
            applyTilePath(0);
            // Only a player that is not immune, has no remaining hitCooldown and overlaps hitBox2 is
            // pushed. Its velocity is copied unless its state is 5. When the overlap ends, only
            // the recorded pusher clears the link and stops it.
            if (flag && !GameWorld.player.isImmune() && GameWorld.player.hitCooldown <= 0 && !GameWorld.isRectEmpty(hitBox2)
                    && GameWorld.rectsIntersect(GameWorld.player.hitBox, hitBox2)) {
                i1 = GLLib.C(posX - GameWorld.player.posX, posY - GameWorld.player.posY);
                velX = GLLib.T(GLLib.X(i1) * 768);
                velY = GLLib.T(GLLib.W(i1) * 768);
                if (GameWorld.player.state != 5) {
                    GameWorld.player.velX = this.velX;
                    GameWorld.player.velY = this.velY;
                }
                GameWorld.player.pusher = this;
                GameWorld.player.target = this;
            } else if (GameWorld.player.pusher == this) {
                GameWorld.player.pusher = null;
                GameWorld.player.target = null;
                GameWorld.player.stopMoving();
            }
        }

        for (i = 0; i < GameWorld.actorCount; i++) {
            a = GameWorld.actors[i];
            if (a.kind == 1 && !isInactive(a) && !a.isSubStateFour() && !a.isLocked()) {
                // hitBox2 is rebuilt for each candidate. This actor's vx and vy are overwritten by
                // every push, so they keep the last one.
                applyTilePath(0);
                if (canInteractWith(a)) {
                    a.applyTilePath(1);
                    if (flag && !GameWorld.isRectEmpty(hitBox2) && GameWorld.rectsIntersect(a.hitBox, hitBox2)) {
                        i1 = GLLib.C(posX - a.posX, posY - a.posY);
                        velX = GLLib.T(GLLib.X(i1) * 768);
                        velY = GLLib.T(GLLib.W(i1) * 768);
                        a.velX = velX;
                        a.velY = velY;
                        a.target = this;
                        if (a.kind == 1 && a.state != 61) {
                            a.startAction(61);
                        }
                    }
                }
            } else if (a.target == this) {
                a.target = null;
            }
        }
    }

    /*
    检查路径上的单个图块
     */
    private int checkTileStep(int i, int x, int y, int a) {
        // Case 0 passes a state along the path. Type 2 always ends it. State 0 is ended by
        // anything but type 12. State 1 turns into 0 on the first type 12. State 2 is ended by
        // type 12. Any other state passes through unchanged.
        switch (i) {
            case 0:
                if (GameWorld.getTileType(x, y) == 2) {
                    i = -1;
                } else if (a == 0 && GameWorld.getTileType(x, y) != 12) {
                    i = -1;
                } else if (a == 1 && GameWorld.getTileType(x, y) == 12) {
                    i = 0;
                } else if (a == 2 && GameWorld.getTileType(x, y) == 12) {
                    i = -1;
                } else {
                    i = a;
                }
                return i;
            case 1:
                boolean passable = GameWorld.getTileType(x, y) == 2;
                if (!hasFlag(512)) {
                    passable = passable || GameWorld.getTileType(x, y) == 12;
                }
                // Same landing rule as tryInteract, except that type 12 counts only without flag
                // 512. Every path returns -1.
                if ((passable || (isRangedType(GameWorld.getTileType(x, y)) && altitude < 7680)) && params[0] != 7) {
                    params[15] = GameWorld.getTileType(x, y);
                    state = 2;
                    if (params[3] == 0) {
                        posY = y * 36 + GLLib.B(0, 36) << 8;
                        posY += params[14];
                    } else if (params[4] == 0) {
                        posX = x * 36 + GLLib.B(0, 36) << 8;
                    } else if (params[3] != 0 && params[4] != 0) {
                        int t1 = x * 36 + GLLib.B(0, 36);
                        int t2 = (t1 - (params[5] >> 8)) * params[4] / params[3];
                        this.posX = t1 << 8;
                        this.posY = params[6] + (t2 << 8);
                    }
                    return -1;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    private void finishState(boolean flag) {
        if (flag) {
            // The spawned kind 35 actor gets only flag bits 0x600. A successful attachTo sets
            // params[4] to -1, and the actor is removed on both paths.
            GameWorld.spawnActor(getAnchorX(3),
                    getAnchorY(3), 35, 2).addFlags(flags & 0x600);
            GameWorld.refreshScene();
            GameWorld.queueEvent(3, 3, 16);
            if (getSpriteAnim() == 4) {
                if (attachTo(params[4], false)) {
                    params[4] = -1;
                }
            }
        } else {
            spawnAt(posX, posY, -1, true, true, false, 2);
            if (attachTo(params[4], false)) {
                params[4] = -1;
            }
        }
        markRemoved();
    }

    /*
    根据朝向设置对应动画
     */
    private void moveToFrame(int i, int i1, int i2, int i3) {
        setAnim(resolveAnim(i, 0, i2), i1);
    }

    /*
    根据方向偏移设置动画
     */
    private void setDirection(int i, int continueIfFrozen, int animOffset) {
        // Mode 0 mirrors values from 5 upward. With i = 10, params[2] = 6 gives 12 with highlight
        // on, and params[2] = 2 gives 12 without it. Mode 1 adds 2 for 3 to 5 and 1 for 2 or 6,
        // and only 6 is highlighted.
        int i1 = params[2];
        if (animOffset == 0) {
            if (i1 >= 5) {
                setHighlighted(true);
                i = (i + 8) - i1;
            } else {
                setHighlighted(false);
                i += i1;
            }
        } else if (animOffset == 1) {
            if (i1 >= 3 && i1 <= 5) {
                i += 2;
                setHighlighted(false);
            } else if (i1 == 2) {
                i += 1;
                setHighlighted(false);
            } else if (i1 == 6) {
                i += 1;
                setHighlighted(true);
            } else {
                setHighlighted(false);
            }
        } else if (i1 >= 5) {
            setHighlighted(true);
        } else {
            setHighlighted(false);
        }
        setAnim(i, continueIfFrozen);
    }

    final void setAnim(int anInt0, int anInt1) {
        if (sprite == null) {
            return;
        }

        // Before any tracked call, replaying the current animation with a second argument other
        // than -1 first calls play(-1, 1), the call forceAnimation always makes. lastAction stores
        // the second argument, not the animation.
        if (lastAction == -1) {
            if (anInt1 != -1) {
                if (anInt0 == getSpriteAnim()) {
                    sprite.play(-1, 1);
                }
            }
        }
        sprite.play(anInt0, anInt1);
        lastAction = anInt1;
    }

    final void setParam(int i, int v) {
        params[i] = v;
    }

    final void forceAnimation(int anInt0, int anInt1) {
        if (sprite == null) {
            return;
        }
        sprite.play(-1, 1);
        sprite.play(anInt0, anInt1);
        lastAction = anInt1;
    }

    public final int angleTo(Actor a, int ns, int t0x) {
        int fromX, fromY, toX, toY;

        applyTilePath(2);
        a.applyTilePath(0);
        // Raw positions are used when either rectangle is empty. Kind 12 uses anchor 2 instead of
        // xy, and kind 22 always uses raw positions. The result is GLLib.C of the offset from this
        // actor's point to a's.
        boolean noAnchor = GameWorld.isRectEmpty(anchor), noTargetBox = GameWorld.isRectEmpty(a.hitBox2);
        if (noAnchor || noTargetBox) {
            fromX = posX;
            fromY = posY;
            toX = a.posX;
            toY = a.posY;
        } else {
            if (kind == 12) {
                fromX = getAnchorX(2);
                fromY = getAnchorY(2);
            } else {
                fromX = anchor[0];
                fromY = anchor[1];
            }
            toX = a.getAnchorX(0);
            toY = a.getAnchorY(0);
            if (kind == 22) {
                fromX = posX;
                fromY = posY;
                toX = a.posX;
                toY = a.posY;
            }

        }
        return GLLib.C(toX - fromX, toY - fromY);
    }

    final void dispatchSimpleAction(Actor a, int i, int i1, int i2, int i3, int i4) {
        dispatchAction(a, i, i1, i2, i3, i4, 0, -1, true);
    }

    /*
     * 沿直线逐格检查图块，遇到阻挡时返回 true
     */
    public final boolean hasClearPath(Actor a, Actor b, int flags) {
        int x, y;
        int x1, y1, x2, y2, c1, c2;
        int i0, i1;

        // Positions carry 8 fractional bits and tiles are 36 pixels wide. For example, sx = 92160
        // is pixel 360, which is tile 10.
        x1 = a.posX >> 8;
        y1 = a.posY >> 8;
        x2 = b.posX >> 8;
        y2 = b.posY >> 8;
        x1 = x1 / 36;
        x2 = x2 / 36;
        y1 = y1 / 36;
        y2 = y2 / 36;
        boolean
                aHas512 = a.hasFlag(512),
                bHas512 = b.hasFlag(512);
        // Initial state for checkTileStep. 4, when a has flag 512, is never stopped by type 12. 1,
        // when only b has it, lets tiles pass until a type 12 is met, after which only type 12
        // passes. 2 stops on type 12.
        if (aHas512) {
            c1 = 4;
        } else if (bHas512) {
            c1 = 1;
        } else {
            c1 = 2;
        }
        x = x2 - x1;
        y = y2 - y1;
        if (x < 0) {
            x = -x;
            i0 = -1;
        } else {
            i0 = 1;
        }
        if (y < 0) {
            y = -y;
            i1 = -1;
        } else {
            i1 = 1;
        }
        // Integer line walk along the longer axis, with c2 as the error term starting at half its
        // length. The start tile is checked but the end tile never is, so two positions in the
        // same tile give false.
        if (x > y) {
            c2 = x >> 1;
            while (x1 != x2) {
                c1 = checkTileStep(0, x1, y1, c1);
                if (c1 < 0) {
                    return true;
                }
                x1 += i0;
                c2 += y;
                if (c2 > x) {
                    y1 += i1;
                    c2 -= x;
                }
            }
        } else {
            c2 = y >> 1;
            while (y1 != y2) {
                c1 = checkTileStep(0, x1, y1, c1);
                if (c1 < 0) {
                    return true;
                }
                y1 += i1;
                c2 += x;
                if (c2 > y) {
                    x1 += i0;
                    c2 -= y;
                }
            }
        }
        return false;
    }

    final void addFlags(int i) {
        flags |= i;
    }

    final void removeFlags(int i) {
        flags &= ~i;
    }

    final boolean hasFlag(int i) {
        return (flags & i) != 0;
    }

    /*
    获取角色参数
     */
    final int getParam(int i) {
        return params[i];
    }

    public final void moveToTile(int i, int j, int k) {
        takeDamage(i, j, true);
    }

    /**
     * Mode 0 accepts five consecutive animations and mode 1 accepts three. With i = 20, that is 20
     * to 24 or 20 to 22. Other modes need an exact match.
     */
    public final boolean isInState(int i, int mode) {
        if (mode == 0) {
            return getSpriteAnim() >= i
                    && getSpriteAnim() <= i + 4;
        } else if (mode == 1) {
            return getSpriteAnim() >= i
                    && getSpriteAnim() <= i + 2;
        } else {
            return getSpriteAnim() == i;
        }
    }

/**
 * A game actor with state-entry methods and per-kind rects. Positions and rects are in 8.8 fixed
 * point: pixel values from params are shifted left by 8, so 256 units make one pixel.
 */


    // Follows the waypoint chain starting at currentAction
    public final int tickAction(int n, int n2) {
        // Return codes are: 1 when there is no waypoint or the chain has ended; 3 while moveDirect
        // has not succeeded; 2 while the current waypoint's time is running; 4 on the tick that
        // moves to and activates the next waypoint.
        if (this.currentAction == null) {
            return 1;
        }
        if (!moveDirect(this.currentAction.x, this.currentAction.y, n)) {
            return 3;
        }
        Point point = this.currentAction;
        // The countdown is written into the waypoint object itself, n2 per call. The next waypoint
        // is looked up only once the countdown reaches zero or below.
        point.remainingTime -= n2;
        if (point.remainingTime <= 0) {
            this.currentAction = findSceneObject(this.currentAction.nextId);
            if (this.currentAction == null) {
                return 1;
            }
            this.currentAction.activate();
            return 4;
        }
        return 2;
    }

    public final void forceAction(int n, int n2, int n3) {
        applyAction(n, n2, true);
    }

    public final void takeDamage(int hp, int n) {
        // params[0] holds hit points. Lethal damage goes to state 4 before any other check, so it
        // applies even while the actor is in state 2 or 3.
        this.params[0] = this.params[0] - hp;
        if (this.params[0] <= 0) {
            setState(4);
            return;
        }
        // A surviving hit retargets the player and enters state 2 only when all of these hold:
        // hasStatusTwo is true, the actor is in neither state 2 nor 3, and n is 0 or 3.
        if (!hasStatusTwo()) {
            return;
        }
        if (this.state == 2) {
            return;
        }
        if (this.state == 3) {
            return;
        }
        if (n == 0 || n == 3) {
            this.target = GameWorld.player;
            setState(2);
        }
    }

    public final Actor spawnChild(int n, int n2, int n3) {
        Actor actor = GameWorld.spawn(this.posX, this.posY, 35, 7);
        // 2052 = 2048 + 4, so two flag bits are added to the child.
        actor.addFlags(2052);
        // The child is one generation deeper than its parent.
        actor.spawnDepth = this.spawnDepth + 1;
        // This reads the parent's anchor directly, so that rect must already be filled in before a
        // child is spawned.
        int n4 = this.anchor[0];
        int n5 = this.anchor[1];
        // Shift binds looser than addition, so this is the midpoint (anchor[0] + n) / 2. With
        // anchor[0] = 1000 and n = 3000 it is 2000.
        int n6 = n4 + n >> 1;
        // params[7] ends up as the smaller of anchor[1] and n2, minus 23000.
        int n7 = n5 <= n2 ? n5 : n2;
        actor.params[2] = 0;
        actor.params[4] = n4;
        actor.params[5] = n5;
        actor.params[6] = n6;
        actor.params[7] = n7 - 23000;
        actor.params[8] = n;
        actor.params[9] = n2;
        return actor;
    }

    public final void setState(int n) {
        switch (n) {
            case 3: {
                fireByLevel();
                // Entering state 3 copies params[7] into params[6].
                this.params[6] = this.params[7];
                break;
            }
            case 1: {
                fireByLevel();
                this.target = null;
                break;
            }
            case 2: {
                // params[3] picks the animation variant. Values outside 0..3 leave the current
                // animation playing, and params[4] is still reset from params[5].
                switch (this.params[3]) {
                    case 0: {
                        alignToSpeed(0, -1, 0);
                        break;
                    }
                    case 1: {
                        alignToSpeed(11, -1, 0);
                        break;
                    }
                    case 2: {
                        setAnim(22, -1);
                        break;
                    }
                    case 3: {
                        setAnim(25, -1);
                        break;
                    }
                }
                this.params[4] = this.params[5];
                break;
            }
            case 4: {
                GameWorld.spawn(this.posX, this.posY, 35, 3);
                GameWorld.shake(4, 4, 4);
                GameWorld.playSound(17);
                // Dying always spawns the effect, shakes and plays the sound. Only the death
                // animation depends on params[3], and values outside 0..3 play none.
                switch (this.params[3]) {
                    case 0: {
                        setAnim(10, 1);
                        break;
                    }
                    case 1: {
                        setAnim(21, 1);
                        break;
                    }
                    case 2: {
                        setAnim(24, 1);
                        break;
                    }
                    case 3: {
                        setAnim(27, 1);
                        break;
                    }
                }
                break;
            }
        }
        // nextState is updated only after the entry work above, so anything called from the
        // switch still sees the outgoing state in this.state. startTurn, startMove and startAction
        // end the same way.
        this.nextState = this.state;
        this.state = n;
    }

    public final void startTurn(int n) {
        switch (n) {
            case 1: {
                setAnim(0, -1);
                applyAnimParams(getSpriteAnim());
                break;
            }
            case 2: {
                setAnim(1, 1);
                GameWorld.playSound(15);
                break;
            }
            case 3: {
                setAnim(3, -1);
                applyAnimParams(getSpriteAnim());
                break;
            }
            case 4: {
                setAnim(2, 1);
                applyAnimParams(getSpriteAnim());
                GameWorld.playSound(15);
                break;
            }
        }
        this.nextState = this.state;
        this.state = n;
    }

    public final void startMove(int n) {
        switch (n) {
            case 3: {
                // Each move state picks between two setDirection arguments, depending on
                // isAtTargetState.
                if (isAtTargetState()) {
                    setDirection(42, 1, 0);
                    break;
                }
                setDirection(89, 1, 0);
                GameWorld.playSound(21);
                break;
            }
            case 4: {
                if (isAtTargetState()) {
                    setDirection(15, -1, 0);
                    break;
                }
                setDirection(43, -1, 0);
                break;
            }
            case 5: {
                if (isAtTargetState()) {
                    setDirection(10, -1, 0);
                    break;
                }
                setDirection(58, -1, 0);
                break;
            }
            case 6: 
            case 9: 
            case 12: {
                if (isAtTargetState()) {
                    setDirection(52, 1, 1);
                    break;
                }
                setDirection(466, 1, 1);
                break;
            }
            case 8: 
            case 11: 
            case 14: {
                if (isAtTargetState()) {
                    setDirection(58, 1, 1);
                    break;
                }
                setDirection(472, 1, 1);
                break;
            }
            case 7: {
                if (isAtTargetState()) {
                    setDirection(55, 1, 1);
                } else {
                    setDirection(469, 1, 1);
                }
                // States 7, 10 and 13 share their setDirection arguments. They differ only in the
                // variant selected afterwards.
                selectVariant(6);
                break;
            }
            case 10: {
                if (isAtTargetState()) {
                    setDirection(55, 1, 1);
                } else {
                    setDirection(469, 1, 1);
                }
                selectVariant(7);
                break;
            }
            case 13: {
                if (isAtTargetState()) {
                    setDirection(55, 1, 1);
                } else {
                    setDirection(469, 1, 1);
                }
                selectVariant(8);
                break;
            }
            case 2: 
            case 1: {
                if (isAtTargetState()) {
                    setDirection(0, -1, 0);
                    break;
                }
                setDirection(3, -1, 0);
                break;
            }
            case 15: {
                if (isAtTargetState()) {
                    setDirection(47, 1, 0);
                    break;
                }
                setDirection(159, 1, 0);
                break;
            }
        }
        this.nextState = this.state;
        this.state = n;
    }

    public final void startAction(int n) {
        switch (n) {
            case 7: {
                moveByStat7(119, 1, 0);
                break;
            }
            case 21: {
                this.params[24] = 16;
                moveByStat7(24, -1, 0);
                break;
            }
            case 20: {
                this.params[20] = Actor.now();
                // The entry time is stored in params[20], and bit 29 of flags is set
                // (536870912 = 1 << 29).
                addFlags(536870912);
                stopMoving();
                this.substate = 2;
                break;
            }
            case 6: {
                moveTo(this.target);
                moveByStat7(9, 1, 0);
                break;
            }
            case 9: {
                moveTo(this.target);
                moveByStat7(14, 1, 0);
                break;
            }
            case 28: {
                moveTo(this.target);
                moveByStat7(69, 1, 0);
                break;
            }
            case 49: {
                moveTo(this.target);
                moveByStat7(313, 1, 0);
                break;
            }
            case 5: {
                // Entering this state resets params[34] and params[35] to -1; state 50 does the
                // same.
                this.params[34] = -1;
                this.params[35] = -1;
                moveByStat7(29, -1, 0);
                break;
            }
            case 1: 
            case 3: {
                moveByStat7(0, -1, 0);
                break;
            }
            case 2: {
                if (this.params[0] >= 0) {
                    // params[0] is used as an animation id here. A negative value leaves the
                    // current animation playing.
                    setAnim(this.params[0], -1);
                }
                break;
            }
            case 4: {
                moveByStat7(4, -1, 0);
                break;
            }
            case 8: {
                moveByStat7(0, 1, 0);
                break;
            }
            case 10: {
                moveByStat7(135, 1, 0);
                break;
            }
            case 11: {
                moveByStat7(195, 1, 0);
                break;
            }
            case 12: {
                // The velocity is aimed at the player: the angle of the position difference gives
                // cos and sin, scaled by 512 and converted with fixedToInt.
                int n2 = GLLib.atan2(GameWorld.player.posX - this.posX, GameWorld.player.posY - this.posY);
                this.velX = GLLib.fixedToInt(GLLib.cos(n2) * 512);
                this.velY = GLLib.fixedToInt(GLLib.sin(n2) * 512);
                moveByStat7(4, -1, 0);
                saveTarget();
                break;
            }
            case 13: {
                moveByStat7(158, 1, 0);
                saveTarget();
                break;
            }
            case 14: {
                moveByStat7(168, 1, 0);
                saveTarget();
                break;
            }
            case 15: {
                moveByStat7(39, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 16: {
                moveByStat7(101, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 17: {
                this.params[25] = 80;
                moveByStat7(163, -1, 0);
                saveTarget();
                break;
            }
            case 18: {
                this.params[25] = 80;
                moveByStat7(173, -1, 0);
                saveTarget();
                break;
            }
            case 19: {
                this.params[25] = 80;
                break;
            }
            case 22: 
            case 23: {
                moveByStat7(34, 1, 0);
                break;
            }
            case 24: {
                moveByStat7(89, 1, 0);
                break;
            }
            case 25: {
                moveByStat7(49, 1, 0);
                break;
            }
            case 26: {
                moveByStat7(59, -1, 0);
                break;
            }
            case 27: {
                moveByStat7(64, 1, 0);
                break;
            }
            case 29: {
                moveByStat7(54, 1, 0);
                break;
            }
            case 30: {
                moveByStat7(54, -1, 0);
                break;
            }
            case 31: 
            case 32: {
                moveByStat7(74, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 33: {
                this.params[25] = 0;
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 34: {
                moveByStat7(178, 1, 0);
                saveTarget();
                break;
            }
            case 35: {
                this.params[25] = 80;
                moveByStat7(183, -1, 0);
                saveTarget();
                break;
            }
            case 36: {
                moveByStat7(96, 1, 0);
                this.params[2] = 0;
                saveTarget();
                break;
            }
            case 37: {
                moveByStat7(129, -1, 0);
                break;
            }
            case 38: {
                moveByStat7(29, -1, 0);
                break;
            }
            case 39: 
            case 51: {
                moveByStat7(318, -1, 0);
                break;
            }
            case 40: {
                this.waypoint = null;
                setAnim(113, 1);
                saveTarget();
                break;
            }
            case 41: {
                setAnim(114, -1);
                // With currentAction cleared, tickAction returns 1 until a new waypoint is assigned.
                this.currentAction = null;
                break;
            }
            case 42: {
                setAnim(115, 1);
                break;
            }
            case 43: {
                setAnim(124, -1);
                break;
            }
            case 44: {
                moveByStat7(29, -1, 0);
                break;
            }
            case 45: {
                moveByStat7(129, -1, 0);
                break;
            }
            case 47: {
                moveByStat7(303, 1, 0);
                break;
            }
            case 48: {
                moveByStat7(308, -1, 0);
                break;
            }
            case 50: {
                this.params[34] = -1;
                this.params[35] = -1;
                moveByStat7(318, -1, 0);
                break;
            }
            case 52: {
                moveByStat7(323, 1, 0);
                break;
            }
            case 53: {
                this.params[2] = 0;
                moveByStat7(328, 1, 0);
                saveTarget();
                GameWorld.playSound(31);
                break;
            }
            case 54: {
                this.params[2] = 0;
                this.params[25] = 80;
                moveByStat7(333, 1, 0);
                saveTarget();
                break;
            }
            case 55: {
                this.params[2] = 0;
                setAnim(193, 1);
                saveTarget();
                break;
            }
            case 56: {
                this.params[2] = 0;
                this.params[25] = 80;
                setAnim(194, 1);
                saveTarget();
                break;
            }
            case 57: {
                moveByStat7(200, 1, 0);
                saveTarget();
                break;
            }
            case 58: {
                moveByStat7(210, 1, 0);
                saveTarget();
                break;
            }
            case 59: {
                this.params[25] = 80;
                moveByStat7(205, -1, 0);
                saveTarget();
                break;
            }
            case 60: {
                this.params[25] = 80;
                moveByStat7(215, -1, 0);
                saveTarget();
                break;
            }
            case 61: {
                int n3 = this.sprite.getAnim();
                // Directions p and 8 - p resolve to the same animation. With a current anim of
                // 100, p = 2 gives 100 - 2 = 98 and p = 6 gives 100 - 8 + 6 = 98. The current anim
                // has to be read here, before moveByStat7 replaces it.
                int n4 = this.params[7] >= 5 ? n3 - 8 + this.params[7] : n3 - this.params[7];
                // The actor faces the opposite 8-way direction to params[7]: 2 becomes 6, 6
                // becomes 2, and 7 becomes 3.
                setFacing((this.params[7] + 4) % 8);
                moveByStat7(n4, -1, 0);
                break;
            }
            case 62: {
                moveByStat7(220, 1, 0);
                saveTarget();
                break;
            }
            case 63: {
                this.params[25] = 80;
                moveByStat7(225, -1, 0);
                saveTarget();
                break;
            }
            case 64: {
                moveByStat7(318, -1, 0);
                break;
            }
            case 65: {
                int n5 = getMoveSpeed();
                this.params[37] = -1;
                // The velocity points away from the player on each axis at getMoveSpeed. When the
                // positions are exactly equal on an axis, that component is negative.
                this.velX = n5 * (this.posX > GameWorld.player.posX ? 1 : -1);
                this.velY = n5 * (this.posY > GameWorld.player.posY ? 1 : -1);
                moveByStat7(318, -1, 0);
                break;
            }
            case 66: {
                setAnim(352, 1);
                saveTarget();
                break;
            }
            case 67: {
                this.params[25] = 0;
                setAnim(352, -1);
                saveTarget();
                break;
            }
            case 68: {
                this.waypoint = null;
                setAnim(59, -1);
                saveTarget();
                break;
            }
        }
        this.nextState = this.state;
        this.state = n;
    }

    // Rect types: 0 = hitBox2, 1 = hitBox, 2 = anchor, 3 = bounds (8.8 fixed-point coordinates)
    final void applyTilePath(int rectType) {
        // Kinds listed here never use the animation-driven rects, even when they have a sprite;
        // they fall through to their fixed shapes below. Kinds such as 2, 100, 104, 106 or 108 are
        // not listed, so their fixed shapes run only when animation or its sprite is null. A kind
        // whose rects must come from params while it is animated has to be added to this list.
        if (this.sprite != null && this.sprite.getSprite() != null && this.kind != 26 && this.kind != 9
                && this.kind != 10 && this.kind != 109 && this.kind != 110 && this.kind != 112 && this.kind != 113
                && this.kind != 114 && this.kind != 35 && this.kind != 16 && this.kind != 36 && this.kind != 33
                && this.kind != 34 && this.kind != 40 && this.kind != 42 && this.kind != 43) {
            updateAnimation();
            int anim = getSpriteAnim();
            int frame = getSpriteFrame();
            int frameCount = getSpriteCount();
            switch (rectType) {
                case 0: {
                    this.hitBox2 = GameWorld.ensureRect(this.hitBox2);
                    break;
                }
                case 1: {
                    this.hitBox = GameWorld.ensureRect(this.hitBox);
                    break;
                }
                case 2: {
                    this.anchor = GameWorld.ensureRect(this.anchor);
                    break;
                }
                case 3: {
                    GameWorld.resetRect(this.bounds);
                    break;
                }
                default: {
                    // In this path an unknown rect type logs and returns before any frame lookup.
                    // The fixed-shape paths below ignore unknown types instead.
                    GLLib.logError("Unknow Rect Type!!!!!");
                    return;
                }
            }
            // The rect was prepared above even if this check fails. With no animation or an
            // out-of-range frame, it keeps what ensureRect or resetRect left in it. Valid frames
            // run from 0 to frameCount - 1.
            if (anim >= 0 && frame >= 0 && frame <= frameCount - 1) {
                switch (rectType) {
                    case 0: {
                        if (this.kind == 11) {
                            // This is a fixed box centred on the actor. 10496 = 41 << 8 and 7936 =
                            // 31 << 8, so the box is 82 by 62 pixels.
                            this.hitBox2[0] = this.posX - 10496;
                            this.hitBox2[1] = this.posY - 7936;
                            this.hitBox2[2] = this.posX + 10496;
                            this.hitBox2[3] = this.posY + 7936;
                            break;
                        }
                        getAnimRect(this.sprite, anim, frame, 0, this.hitBox2, this.flags & 7);
                        break;
                    }
                    case 1: {
                        if (this.kind == 3) {
                            // params[2..3] are a pixel offset and params[4..5] a pixel size; << 8
                            // brings them into the units of posX and posY. For posX = 12800
                            // (pixel 50), params[2] = 4 and params[4] = 16, the box spans 13824 to
                            // 17920.
                            this.hitBox[0] = this.posX + (this.params[2] << 8);
                            this.hitBox[1] = this.posY + (this.params[3] << 8);
                            this.hitBox[2] = this.hitBox[0] + (this.params[4] << 8);
                            this.hitBox[3] = this.hitBox[1] + (this.params[5] << 8);
                            break;
                        }
                        getAnimRect(this.sprite, anim, frame, 1, this.hitBox, this.flags & 7);
                        break;
                    }
                    case 2: {
                        getAnimRect(this.sprite, anim, frame, 2, this.anchor, this.flags & 7);
                        break;
                    }
                    case 3: {
                        if (this.kind == 24) {
                            getFrameBounds(this.sprite.getSprite(), this.bounds, anim, frame, this.posX, this.posY, this.flags & 1);
                            // The vertical case is checked first and wins over horizontal. It
                            // extends the bottom edge by params[9] pixels and widens both sides by
                            // 40 pixels (10240 = 40 << 8).
                            if (isVertical()) {
                                this.bounds[3] += this.params[9] << 8;
                                this.bounds[0] -= 10240;
                                this.bounds[2] += 10240;
                                break;
                            }
                            if (isHorizontal()) {
                                // The horizontal extension goes right, or left when flag 1 is set.
                                // The height grows by 40 pixels each way.
                                if (!hasFlag(1)) {
                                    this.bounds[2] += this.params[9] << 8;
                                } else {
                                    this.bounds[0] -= this.params[9] << 8;
                                }
                                this.bounds[1] -= 10240;
                                this.bounds[3] += 10240;
                            }
                            break;
                        }
                        getFrameBounds(this.sprite.getSprite(), this.bounds, anim, frame, this.posX, this.posY, this.flags & 1);
                        break;
                    }
                }
            }
            return;
        }
        if (this.kind == 100) {
            // bounds is allocated at its declaration, so the other fixed shapes write into it
            // directly; only this kind passes it through ensureRect.
            this.bounds = GameWorld.ensureRect(this.bounds);
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[1] << 8);
            this.bounds[3] = this.posY + (this.params[2] << 8);
            return;
        }
        if (this.kind == 104) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[0] << 8);
            this.bounds[3] = this.posY + (this.params[1] << 8);
            // When params[2] == 2, hitBox2 and hitBox become 36-pixel squares (9216 = 36
            // << 8) in opposite corners of bounds. They go bottom-left and top-right when
            // params[3] is 1, and otherwise top-left and bottom-right.
            if (this.kind == 104 && this.params[2] == 2) {
                this.hitBox2 = GameWorld.ensureRect(this.hitBox2);
                this.hitBox = GameWorld.ensureRect(this.hitBox);
                if (this.params[3] == 1) {
                    this.hitBox2[0] = this.bounds[0];
                    this.hitBox2[1] = this.bounds[3] - 9216;
                    this.hitBox2[2] = this.bounds[0] + 9216;
                    this.hitBox2[3] = this.bounds[3];
                    this.hitBox[0] = this.bounds[2] - 9216;
                    this.hitBox[1] = this.bounds[1];
                    this.hitBox[2] = this.bounds[2];
                    this.hitBox[3] = this.bounds[1] + 9216;
                } else {
                    this.hitBox2[0] = this.bounds[0];
                    this.hitBox2[1] = this.bounds[1];
                    this.hitBox2[2] = this.bounds[0] + 9216;
                    this.hitBox2[3] = this.bounds[1] + 9216;
                    this.hitBox[0] = this.bounds[2] - 9216;
                    this.hitBox[1] = this.bounds[3] - 9216;
                    this.hitBox[2] = this.bounds[2];
                    this.hitBox[3] = this.bounds[3];
                }
            }
            return;
        }
        if (this.kind == 108) {
            this.bounds[0] = this.posX + (this.params[2] << 8);
            this.bounds[1] = this.posY + (this.params[3] << 8);
            // The offset and size are added before the shift. With params[2] = 4 and params[4] =
            // 10, the right edge is posX + (14 << 8) = posX + 3584.
            this.bounds[2] = this.posX + (this.params[2] + this.params[4] << 8);
            this.bounds[3] = this.posY + (this.params[3] + this.params[5] << 8);
            this.hitBox = GameWorld.ensureRect(this.hitBox);
            // hitBox starts at the actor's position, with params[0..1] as its size.
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[0] << 8);
            this.hitBox[3] = this.posY + (this.params[1] << 8);
            return;
        }
        if (this.kind == 103) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[2] << 8);
            this.bounds[3] = this.posY + (this.params[3] << 8);
            return;
        }
        if (this.kind == 9) {
            this.bounds[0] = this.posX + (this.params[8] << 8);
            this.bounds[1] = this.posY + (this.params[9] << 8);
            this.bounds[2] = this.bounds[0] + (this.params[1] << 8);
            this.bounds[3] = this.bounds[1] + (this.params[2] << 8);
            return;
        }
        if (this.kind == 34) {
            this.bounds[0] = this.posX + (this.params[1] << 8);
            this.bounds[1] = this.posY + (this.params[2] << 8);
            this.bounds[2] = this.bounds[0] + (this.params[3] << 8);
            this.bounds[3] = this.bounds[1] + (this.params[4] << 8);
            return;
        }
        if (this.kind == 10) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[1] << 8);
            this.bounds[3] = this.posY + (this.params[2] << 8);
            return;
        }
        if (this.kind == 2) {
            // params[0] selects the subtype. Subtypes 13 and 7 get a 20-pixel square centred on
            // the actor (2560 = 10 << 8), in bounds or hitBox2 respectively. This happens
            // on every call, whatever rectType is.
            if (this.params[0] == 13) {
                this.bounds[0] = this.posX - 2560;
                this.bounds[1] = this.posY - 2560;
                this.bounds[2] = this.posX + 2560;
                this.bounds[3] = this.posY + 2560;
            } else if (this.params[0] == 7) {
                this.hitBox2 = GameWorld.ensureRect(this.hitBox2);
                this.hitBox2[0] = this.posX - 2560;
                this.hitBox2[1] = this.posY - 2560;
                this.hitBox2[2] = this.posX + 2560;
                this.hitBox2[3] = this.posY + 2560;
            }
            if (this.params[0] != 3 && this.params[0] != 4 && this.params[0] != 5) {
                if (this.params[0] == 29 && rectType == 0) {
                    this.hitBox2 = GameWorld.ensureRect(this.hitBox2);
                    int n = 0;
                    int n3 = 0;
                    TileMap sprite;
                    if (this.altSprite != null && (sprite = this.altSprite.getSprite()) != null) {
                        int anim = this.altSprite.getAnim();
                        int frame = this.altSprite.getFrame();
                        sprite.getFrameRect(anim, frame, 0, this.hitBox2, 0);
                        n = sprite.getFrameOffsetX(anim, frame);
                        n3 = sprite.getFrameOffsetY(anim, frame);
                    }
                    // getFrameRect leaves a pixel x, y, width and height in the array. x and y are
                    // moved by the frame offset, then everything is converted to corners around
                    // the actor. Without an effect sprite, both offsets stay 0 and the conversion
                    // runs on whatever the array already holds.
                    this.hitBox2[0] = (n + this.hitBox2[0] << 8) + this.posX;
                    this.hitBox2[1] = (n3 + this.hitBox2[1] << 8) + this.posY;
                    this.hitBox2[2] = this.hitBox2[0] + (this.hitBox2[2] << 8);
                    this.hitBox2[3] = this.hitBox2[1] + (this.hitBox2[3] << 8);
                }
            } else if (this.altSprite != null) {
                int anim = this.altSprite.getAnim();
                int frame = this.altSprite.getFrame();
                getFrameBounds(this.altSprite.getSprite(), this.bounds, anim, frame, this.posX, this.posY, this.flags & 1);
            }
            return;
        }
        if (this.kind == 106) {
            this.bounds[0] = this.posX - 5120;
            // 5120 = 20 << 8 and 61440 = 240 << 8, giving a box 40 pixels wide and 480 tall
            // centred on the actor.
            this.bounds[1] = this.posY - 61440;
            this.bounds[2] = this.posX + 5120;
            this.bounds[3] = this.posY + 61440;
            return;
        }
        if (this.kind == 107) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[1] << 8);
            this.bounds[3] = this.posY + (this.params[2] << 8);
            return;
        }
        if (this.kind == 26) {
            this.bounds[0] = this.posX + (this.params[2] << 8);
            this.bounds[1] = this.posY + (this.params[3] << 8);
            this.bounds[2] = this.bounds[0] + (this.params[4] << 8);
            this.bounds[3] = this.bounds[1] + (this.params[5] << 8);
            return;
        }
        if (this.kind == 109) {
            this.hitBox = GameWorld.ensureRect(this.hitBox);
            this.hitBox[0] = this.posX + (this.params[1] << 8);
            this.hitBox[1] = this.posY + (this.params[2] << 8);
            this.hitBox[2] = this.hitBox[0] + (this.params[3] << 8);
            this.hitBox[3] = this.hitBox[1] + (this.params[4] << 8);
            // bounds copies hitBox, so both rects describe the same box.
            this.bounds[0] = this.hitBox[0];
            this.bounds[1] = this.hitBox[1];
            this.bounds[2] = this.hitBox[2];
            this.bounds[3] = this.hitBox[3];
            return;
        }
        if (this.kind == 110 || this.kind == 112) {
            this.hitBox = GameWorld.ensureRect(this.hitBox);
            this.hitBox[0] = this.posX;
            this.hitBox[1] = this.posY;
            this.hitBox[2] = this.posX + (this.params[0] << 8);
            this.hitBox[3] = this.posY + (this.params[1] << 8);
            this.bounds[0] = this.hitBox[0];
            this.bounds[1] = this.hitBox[1];
            this.bounds[2] = this.hitBox[2];
            this.bounds[3] = this.hitBox[3];
            return;
        }
        if (this.kind == 113) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[0] << 8);
            this.bounds[3] = this.posY + (this.params[1] << 8);
            return;
        }
        if (this.kind == 114) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[0] << 8);
            this.bounds[3] = this.posY + (this.params[1] << 8);
            return;
        }
        if (this.kind == 35) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[0] << 8);
            this.bounds[3] = this.posY + (this.params[1] << 8);
            return;
        }
        if (this.kind != 36) {
            // Kinds 33, 42, 43 and 21 respond only to rect type 3. For any other type their rects
            // are left untouched.
            if (this.kind == 33) {
                if (rectType == 3) {
                    this.bounds[0] = this.posX;
                    this.bounds[1] = this.posY;
                    this.bounds[2] = this.posX + (this.params[3] << 8);
                    this.bounds[3] = this.posY + (this.params[4] << 8);
                }
                return;
            }
            if (this.kind == 40) {
                if (rectType == 3) {
                    TileMap sprite = this.sprite.getSprite();
                    // This uses frame 0 of the current animation, not the playing frame, so the
                    // box does not change as the animation advances. animation and its sprite must
                    // be non-null here.
                    int frameId = sprite.getAnimFrame(this.sprite.getAnim(), 0);
                    int x = sprite.getFrameX(frameId);
                    int y1 = sprite.getFrameY(frameId);
                    int n = sprite.getFrameWidth(frameId) + x;
                    int n2 = sprite.getFrameHeight(frameId) + y1;
                    this.bounds[0] = (x << 8) + this.posX;
                    this.bounds[1] = (y1 << 8) + this.posY;
                    this.bounds[2] = this.posX + (n << 8);
                    this.bounds[3] = (n2 << 8) + this.posY;
                } else if (rectType == 0) {
                    this.hitBox2 = GameWorld.ensureRect(this.hitBox2);
                    this.hitBox2[0] = this.posX + (this.params[2] << 8);
                    this.hitBox2[1] = this.posY + (this.params[3] << 8);
                    this.hitBox2[2] = this.posX + (this.params[2] << 8) + (this.params[4] << 8);
                    this.hitBox2[3] = this.posY + (this.params[3] << 8) + (this.params[5] << 8);
                } else if (rectType == 1) {
                    this.hitBox = GameWorld.ensureRect(this.hitBox);
                    this.hitBox[0] = this.posX + (this.params[6] << 8);
                    this.hitBox[1] = this.posY + (this.params[7] << 8);
                    this.hitBox[2] = this.posX + (this.params[6] << 8) + (this.params[8] << 8);
                    this.hitBox[3] = this.posY + (this.params[7] << 8) + (this.params[9] << 8);
                }
                return;
            }
            if (this.kind == 42) {
                if (rectType == 3) {
                    this.bounds[0] = this.posX + (this.params[2] << 8);
                    this.bounds[1] = this.posY + (this.params[3] << 8);
                    this.bounds[2] = this.bounds[0] + (this.params[4] << 8);
                    this.bounds[3] = this.bounds[1] + (this.params[5] << 8);
                }
                return;
            }
            if (this.kind == 43) {
                if (rectType == 3) {
                    this.bounds[0] = this.posX - 5;
                    this.bounds[1] = this.posY - 5;
                    this.bounds[2] = this.posX + 5;
                    this.bounds[3] = this.posY + 5;
                }
                return;
            }
            if (this.kind == 21 && rectType == 3) {
                this.bounds[0] = this.posX - 2560;
                this.bounds[1] = this.posY - 2560;
                this.bounds[2] = this.posX + 2560;
                this.bounds[3] = this.posY + 2560;
            }
            return;
        }
        // Kind 36 takes bounds from the current animation frame and hitBox from
        // params[3..6]. animation must be non-null on this path.
        if (rectType == 3) {
            updateAnimation();
            int n = getSpriteAnim();
            int n7 = getSpriteFrame();
            getFrameBounds(this.sprite.getSprite(), this.bounds, n, n7, this.posX, this.posY, this.flags & 1);
        }
        if (rectType == 1) {
            this.hitBox = GameWorld.ensureRect(this.hitBox);
            this.hitBox[0] = this.posX + (this.params[3] << 8);
            this.hitBox[1] = this.posY + (this.params[4] << 8);
            this.hitBox[2] = this.hitBox[0] + (this.params[5] << 8);
            this.hitBox[3] = this.hitBox[1] + (this.params[6] << 8);
        }
    }


    final boolean canReach(int mode) {
        if (mode == 0) {
            applyTilePath(0);
            // Mode 0 uses hitBox2, 1 hitBox and 3 bounds; an empty rect counts as out of view.
            // Other modes return false.
            if (GameWorld.isEmptyRect(hitBox2)) return false;
            return GameWorld.intersects(hitBox2, GameWorld.viewRect);
        } else if (mode == 1) {
            applyTilePath(1);
            if (GameWorld.isEmptyRect(hitBox)) return false;
            return GameWorld.intersects(hitBox, GameWorld.viewRect);
        } else if (mode == 3) {
            applyTilePath(3);
            return GameWorld.intersects(bounds, GameWorld.viewRect);
        }
        return false;
    }

    public final boolean isSlowerThan(int speed) {
        updateMotion();
        // A braking step opposite to the current velocity: velX < 0 gets +speed. The result is
        // judged on the velocity from updateMotion, before that step is applied.
        if (velX != 0) moveStep = velX < 0 ? speed : -speed;
        boolean inRangeX = GLLib.abs(velX) <= GLLib.abs(speed);
        if (velY != 0) pendingVelY = velY < 0 ? speed : -speed;
        boolean inRangeY = GLLib.abs(velY) <= GLLib.abs(speed);
        return inRangeX && inRangeY;
    }

    final void setAction(int action) {
        timer = action;
    }

    final int getAction() {
        return timer;
    }

    final boolean handleInput(int key) {
        // Key 16 opens a switch: a following 12 enters the 512 mode with timer 70, and a following
        // 1 leaves it with timer 20. The timer bases 70 and 20 are shared with moveWithPathing.
        if (key == 16 && (isGrounded() || hasFlag(512))) {
            addFlags(16384);
            timer = 70;
            return true;
        } else if (!hasFlag(32768) && key == 13 && (isGrounded() || hasFlag(512))) {
            addFlags(32768);
            return true;
        } else if (hasFlag(16384) && (key == 12 || key == 1)) {
            if (key == 12) {
                addFlags(512);
                timer = 70;
            } else if (key == 1) {
                removeFlags(512);
                timer = 20;
            }
            removeFlags(16384);
            return true;
        } else if (hasFlag(32768) && (key == 12 || key == 1)) {
            if (hasFlag(512) && key == 1) {
                return false;
            } else if (!hasFlag(512) && key == 12) {
                return false;
            } else {
                removeFlags(32768);
                return true;
            }
        } else {
            // Otherwise the key is accepted if it belongs to the current mode's key set.
            if (hasFlag(512)) {
                return key == 12 || key == 13 || key == 18 ||
                        key == 19 || key == 20 || key == 21;
            } else {
                return key == 1 || key == 15 || key == 4 || key == 5 ||
                        key == 6 || key == 7 || key == 13 || key == 15;
            }
        }
    }

    public final void setState2(int newState) {
        switch (newState) {
            case 2:
                GameWorld.playSfx(16);
                if (hasTrait(3)) {
                    GameWorld.pendingAction = -1;
                    GameWorld.updatePendingAction();
                }

                // A limit of -1 in params[2] means unlimited, stored as Integer.MAX_VALUE.
                if (params[2] == -1) {
                    params[1] = Integer.MAX_VALUE;
                } else {
                    params[1] = params[2];
                }

                // Creating an effect makes hasPath() true, which blocks canBeSelected,
                // canAttackNow and, outside state kind 14, isAvailable.
                if (params[6] > 0) {
                    effect = new EffectPlayer();
                    effect.setData(EffectPlayer.dataFor(params[6]));
                    effect.start();
                    updateDialog();
                }
                break;
            case 3:
                params[3] = params[4];
                break;
            default:
                break;
        }

        // nextState receives the state being left, not the one entered.
        nextState = state;
        state = newState;
    }

    public final void takeDamage(int x, int y, int damage, int sourceType, int sound) {
        // Hits only count in state 0 for an actor not reported inactive. Source types 8 and 17
        // additionally need the matching target check.
        boolean canHit = state == 0 && !isInactive(this);
        if (canHit && ((sourceType != 8 || isTrapTarget()) && (sourceType != 17 || isSpecialTarget()))) {
            GLLib.atan2(x, y);
            params[6] = params[6] - damage;
            if (sourceType == 1) {
                react(3);
            } else if (sound >= 0 && sourceType != 17 && sourceType != 8) {
                // Spawn effect 22 at the centre of the hit box
                applyTilePath(0);
                if (!GameWorld.isEmptyRect(hitBox2)) {
                    GameWorld.spawnEffect(GameWorld.midpoint(hitBox2[0], hitBox2[2]), GameWorld.midpoint(hitBox2[1], hitBox2[3]), 22, 0);
                }
            }

            if (params[0] == 6) {
                react(0);
            }

            GameWorld.onActorHit(this);

            // params[6] is not clamped, so it may end below zero.
            if (params[6] <= 0) {
                GameWorld.playSfx(34);
                GameWorld.onActorKilled(this);
            }
        }
    }

    final int getSpriteAnim() {
        return sprite == null || sprite.getSpriteData() == null ? -1 : sprite.getAnim();
    }

    final int getSpriteFrame() {
        return sprite == null || sprite.getSpriteData() == null ? -1 : sprite.getFrame();
    }

    final int getSpriteCount() {
        return sprite == null || sprite.getSpriteData() == null ? 0 : sprite.getFrameCount();
    }

    final boolean isSpriteDone() {
        // Unlike the getters above, this has no null guard, so sprite must be set.
        return sprite.isAnimDone();
    }

    public final void syncSprite() {
        if (sprite != null) {
            sprite.setAnim(facingLock);
            sprite.setPosition(screenX, screenY - moveLock);
            sprite.update();
        }
    }

    final int getDirection() {
        // Direction codes: 0 for negative Y only, then 1 to 7 step through the eight sign
        // combinations in the order tested here. -1 means stationary.
        if (velX > 0) {
            return velY > 0 ? 3 : velY < 0 ? 1 : 2;
        } else if (velX < 0) {
            return velY > 0 ? 5 : velY < 0 ? 7 : 6;
        } else if (velY > 0) {
            return 4;
        } else {
            return velY < 0 ? 0 : -1;
        }
    }

    final boolean hasPath() {
        return effect != null;
    }

    public final boolean isFrozen() {
        return hasFlag(536870912);
    }

    public final void stopX() {
        velX = 0;
        moveStep = 0;
    }

    public final void stopY() {
        velY = 0;
        pendingVelY = 0;
    }

    public final void stopMoving() {
        velX = 0;
        velY = 0;
        moveStep = 0;
        pendingVelY = 0;
    }

    final boolean isExpired() {
        return altitude < 0;
    }

    final void applyMovement() {
        if (GameWorld.slowMotion) {
            // Both the acceleration and the velocity are divided, and integer division truncates
            // toward zero. With slowFactor 4, a moveStep of 3 adds nothing, and a velX of 3 moves
            // nothing.
            velX += moveStep / GameWorld.slowFactor;
            velY += pendingVelY / GameWorld.slowFactor;
            posX += velX / GameWorld.slowFactor;
            posY += velY / GameWorld.slowFactor;
        } else {
            velX += moveStep;
            velY += pendingVelY;
            posX += velX;
            posY += velY;
        }

        // Accelerations are consumed by each call and must be set again every frame.
        moveStep = 0;
        pendingVelY = 0;
    }

    final void markRemoved() {
        // This only flags the actor and marks the list dirty; the actor stays in GameWorld.actors
        // here.
        flags |= 0x10000;

        GameWorld.actorsDirty = true;

        // Focus falls back to the default so that focusedActor never names a flagged actor.
        if (GameWorld.focusedActor != null && GameWorld.focusedActor == this) {
            GameWorld.focusedActor = null;
            GameWorld.focusOn(GameWorld.defaultFocus);
        }

        if (GameWorld.trackedActor != null && GameWorld.trackedActor == this) {
            Actor.stop();
        }

        if (kind == 104 && params[2] == 7) {
            GameWorld.player.linkedActor = null;
        }

        // Remove every other actor of the same group as well
        if (kind == 11) {
            int tag = groupId;
            for (int i = 0; i < GameWorld.actorCount; i++) {
                Actor actor = GameWorld.actors[i];
                if (actor != null && (actor.kind == 11 && (actor.params[5] == tag || actor.groupId == tag))) {
                    actor.flags |= 0x10000;
                }
            }
        }

        // Removal cascades down the attached chain.
        if (attached != null) {
            attached.markRemoved();
            attached = null;
        }
    }

    final void releaseRefs() {
        if (GameWorld.trackedActor != null && GameWorld.trackedActor == this) {
            Actor.stop();
        }
        if (GameWorld.focusedActor != null && GameWorld.focusedActor == this) {
            GameWorld.focusedActor = null;
            GameWorld.focusOn(GameWorld.defaultFocus);
        }

        sprite = null;
        altSprite = null;
        effect = null;
        // The animator is the only reference freed explicitly; the others are just dropped.
        if (animator != null) {
            animator.free();
            animator = null;
        }
    }

    final boolean isActive() {
        return !hasFlag(32);
    }

    final boolean isLocked() {
        return hasFlag(16);
    }

    final void resetTimers() {
        // This runs only for an actor with flag 32, which updateInteraction sets, and clears 32,
        // 16 and 64.
        if (!isActive()) {
            removeFlags(32);
            removeFlags(16);
            removeFlags(64);

            if (kind == 20 && isSlotZero()) {
                // dropCooldown is static and shared by all actors. The first reactivation only
                // increments it; later ones go to phase 9.
                if (dropCooldown != 0) {
                    setStage(9);
                } else {
                    dropCooldown++;
                }
            }

            if (kind == 101) {
                addFlags(4);
            }

            if (kind == 100 && params[0] == 6) {
                addFlags(4);

                // bonusValue is static. A positive running value is kept here, whereas the kind
                // 104 stage 27 branch overwrites it with params[9] * 1000.
                if (bonusValue <= 0) {
                    bonusValue = 90000;
                }
            } else if (kind == 104 && params[2] == 27) {
                addFlags(8);
                addFlags(4);

                bonusValue = (params[9] * 1000);
            }
        }
    }

    final void updateInteraction() {
        if (kind == 20) {
            if (isSlotZero()) {
                Actor captive = findCaptiveByTag(params[6]);

                if (state == 1) {
                    setStage(7);
                    if (captive != null) {
                        captive.params[5] = 2;
                    }
                } else if (state == 2 || state == 3) {
                    if (captive != null) {
                        captive.setStage(7);
                    }
                    params[5] = 2;
                }
            } else if (isSlotOne() || isSlotThree()) {
                params[5] = 3;

                if (state == 11) {
                    setStage(7);
                } else if (state == 12) {
                    markRemoved();
                }
            }
        } else {
            // 0x20 is the bit isActive tests, so this deactivates the actor.
            flags |= 0x20;

            if (kind == 100 && params[0] == 6) {
                flags &= ~4;
            }

            if (GameWorld.focusedActor != null && GameWorld.focusedActor == this) {
                GameWorld.focusedActor = null;
                GameWorld.focusOn(GameWorld.defaultFocus);
            }

            if (GameWorld.trackedActor != null && GameWorld.trackedActor == this) {
                Actor.stop();
            }

            if (kind == 104 && params[2] == 7) {
                GameWorld.player.linkedActor = null;
            }
        }
    }

    final void syncSpriteFlag() {
        if (sprite != null) {
            if ((flags & 1) != 0) {
                // Only bit 1 of drawFlags is mirrored; the other sprite bits are untouched.
                sprite.drawFlags |= 1;
            } else if ((flags & 1) == 0) {
                sprite.drawFlags &= ~1;
            }
        }
    }

    public final boolean isQueued() {
        return hasFlag(1024);
    }

    public final boolean isJumping() {
        return hasFlag(512);
    }

    public final boolean isGrounded() {
        return !hasFlag(1024) && !hasFlag(512);
    }

    public final boolean hasZeroCount() {
        return params[6] == 0;
    }

    public final boolean hasOneCount() {
        return params[6] == 1;
    }

    public final boolean hasTwoCount() {
        return params[6] == 2;
    }

    public final boolean canBeSelected() {
        return hasPath() ? false : isActive() && !hasFlag(64) && !isExcluded() && state != 0;
    }

    public final boolean isNeutral() {
        return params[0] == 0;
    }

    final void saveScreenPos() {
        // posX and posY are 24.8 fixed point, so >> 8 gives whole pixels before the camera is
        // subtracted. For example, posX 25600 is 100 px, and with camera X 40 that gives screenX
        // 60. moveLock receives posZ in pixels.
        screenX = (posX >> 8) - Animation.getCameraX(0);
        screenY = (posY >> 8) - Animation.getCameraY(0);
        moveLock = posZ >> 8;
    }

    final void restoreFromScreen() {
        // The + binds tighter than <<, so this is (screenX + cameraX) << 8. It is the inverse of
        // saveScreenPos, except that the 8 fractional bits are lost: 60 + 40 gives 100, which
        // gives 25600.
        posX = screenX + Animation.getCameraX(0) << 8;
        posY = screenY + Animation.getCameraY(0) << 8;
        posZ = moveLock << 8;
    }

    final int totalCost() {
        int anim = getSpriteAnim();
        int count = getSpriteCount();
        TileMap sprite = getSprite();
        int cost = 0;
        for (int i = 0; i < count; i++) {
            cost += sprite.getFrameDuration(anim, i);
        }
        return cost;
    }

    final int computeCenterTile() {
        // Tiles are 36 px square. posX 25600 is 100 px, which is tile 2.
        int x = (posX >> 8) / 36;
        int y = (posY >> 8) / 36;

        return damageTable[8] = GameWorld.tileAt(x, y);
    }

    final int getActionKind() {
        int action = timer;

        if (action != 95) {
            return action;
        }

        // Action 95 is resolved per kind from params; other kinds keep 95.
        return kind == 0 ? params[39] : kind == 27 ? params[35] :
                kind == 8 ? params[20] : action;
    }

    public final void updateTileCache() {
        applyTilePath(1);

        int centerX = (posX >> 8) / 36;
        int centerY = (posY >> 8) / 36;

        // hitBox edges are in the same 24.8 units as posX, hence >> 8 before / 36.
        int top = (hitBox[1] >> 8) / 36;
        int bottom = (hitBox[3] >> 8) / 36;
        int left = (hitBox[0] >> 8) / 36;
        int right = (hitBox[2] >> 8) / 36;

        // Layout of the cache: 0 to 3 are the left, top, right and bottom edge midpoints; 4 to 7
        // are the corners (top-left, top-right, bottom-left, bottom-right); 8 is the centre; 9 to
        // 12 are the tiles above, left of, right of and below the centre tile.
        damageTable[1] = GameWorld.tileAt(centerX, top);
        damageTable[3] = GameWorld.tileAt(centerX, bottom);
        damageTable[0] = GameWorld.tileAt(left, centerY);
        damageTable[2] = GameWorld.tileAt(right, centerY);
        damageTable[4] = GameWorld.tileAt(left, top);
        damageTable[5] = GameWorld.tileAt(right, top);
        damageTable[6] = GameWorld.tileAt(left, bottom);
        damageTable[7] = GameWorld.tileAt(right, bottom);
        damageTable[8] = GameWorld.tileAt(centerX, centerY);
        damageTable[10] = GameWorld.tileAt(centerX - 1, centerY);
        damageTable[11] = GameWorld.tileAt(centerX + 1, centerY);
        damageTable[9] = GameWorld.tileAt(centerX, centerY - 1);
        damageTable[12] = GameWorld.tileAt(centerX, centerY + 1);
    }

    final boolean isOnSpecialTerrain() {
        // This reads the cache, so it is only as fresh as the last call to updateTileCache or
        // computeCenterTile.
        int cached = damageTable[8];

        if ((flags & 0x200) != 0) {
            return cached == 18 || cached == 19 || cached == 20 || cached == 21;
        } else {
            return cached == 5 || cached == 6 || cached == 7 || cached == 4;
        }
    }

    final boolean isStatic() {
        return (flags & 0x800) != 0 || kind == 2 || kind == 108 || kind == 31;
    }

    public final boolean isSpecialKind() {
        return GameWorld.typeTable[params[0]] == 55;
    }

    public final boolean isDefaultType() {
        return params[0] == 0;
    }

    public final boolean isFinalStage() {
        return params[2] == 11;
    }

    final void detachChild() {
        if (attached != null) {
            attached.markRemoved();
            attached = null;
        }
    }

    final void setChildMode() {
        if (attached != null) {
            // Attaching clears 0x10, sets 8 and 4, and copies bit 1024. clearChildMode reverses
            // all but 1024.
            attached.flags &= ~0x10;
            attached.flags |= 8;
            attached.flags |= 4;
            if (hasFlag(1024)) {
                attached.addFlags(1024);
            } else {
                attached.removeFlags(1024);
            }
        }
    }

    final void clearChildMode() {
        if (attached != null) {
            attached.flags |= 0x10;
            attached.flags &= ~8;
            attached.flags &= ~4;
        }
    }

    public final void aimAt(Actor target) {
        int dx = posX - target.posX;
        int dy = posY - target.posY;
        int angle = GLLib.atan2(dx, dy);
        // aimAt uses twice the magnitude used by chaseTarget. Adding 4 modulo 8 turns the
        // quantized direction half a turn: 6 becomes 2.
        velX = GLLib.fixedToInt(GLLib.cos(angle) * 2048);
        velY = GLLib.fixedToInt(GLLib.sin(angle) * 2048);
        int facingIndex = quantizeAngle(velX, velY);
        setFacing((facingIndex + 4) % 8);
        startAction(23);
    }

    public final boolean canAct2() {
        return isActive() && !hasFlag(64) && state != 0 && state != 4 && hasStatusTwo() && hasStatusFour();
    }

    public final void startCooldown(int cd) {
        // A running cooldown is never extended; a new one always starts at 3.
        if (cooldown <= 0) {
            cooldown = 3;
        }
    }

    public final void tickCooldown() {
        // The count clamps at 0 and never goes negative.
        if (--cooldown <= 0) {
            cooldown = 0;
        }
    }

    public final boolean isCooldownReady() {
        return cooldown <= 0;
    }

    public final void moveTo(Actor anchor) {
        if (anchor != null) {
            updateTargetAngle(anchor.posX, anchor.posY);
        }
    }

    public final void checkActivation() {
        if (state == 1 && params[0] != 28 && params[0] != 7) {
            if (checkArea(params[8], params[9], params[10], params[11], 1)) {
                // The state is set directly, so the side effects of setState2 (sound, params[1],
                // effect) do not run.
                state = 2;
                params[19] = 0;
            } else {
                for (int i = 0; i < GameWorld.objectCount; i++) {
                    Actor other = GameWorld.objects[i];
                    if (other.kind == 3) {
                        // The mask is 2 for params[0] of 8, 9 or 16, 1 for 0, and 0 otherwise.
                        // With 0, no kind 3 object can match.
                        int teamMask = params[0] != 8 && params[0] != 9 && params[0] != 16
                                ? (params[0] == 0 ? 1 : 0) : 2;
                        if (altitude <= 7680 && (teamMask & other.params[7]) != 0 && other.state == 0
                                && GameWorld.isInside(this, other.hitBox2)) {
                            state = 2;
                            params[19] = 0;
                            params[15] = 14;
                            // The first matching object wins.
                            return;
                        }
                    } else if (other.kind == 108 && !GameWorld.player.hasFlag(1024)
                            && (creator == GameWorld.player && GameWorld.player.mount == null
                                    || GameWorld.player.mount != null && !GameWorld.player.mount.hasFlag(512))
                            && GameWorld.touches(this, other.hitBox) && params[0] != 1) {
                        state = 2;
                        params[19] = 0;
                        params[15] = 14;
                        return;
                    }
                }
            }
        }
    }

    public final boolean canInteract() {
        // The actor must allow the player's current mode, and bit 0x2000 of params[4] must be set.
        return isActive() && !hasFlag(64) && state == 0 && isSpecialTarget() &&
                (allowsNormalMode() && !GameWorld.player.isAltMode() ||
                        allowsAltMode() && GameWorld.player.isAltMode()) &&
                ((params[4] & 0x2000) != 0);
    }

    public final void setStateRaw(int newState) {
        state = newState;
    }

    public final void setStage(int stage) {
        params[2] = stage;
    }

    public final boolean isBusyState() {
        return state == 15 || state == 31 || state == 32 ||
                state == 33 || state == 16 || state == 36 ||
                state == 12 || state == 19 || state == 34 || state == 13 ||
                state == 14 || state == 17 || state == 18 ||
                state == 35 || state == 54 || state == 56 ||
                state == 55 || state == 59 || state == 60 || state == 57 || state == 58 ||
                state == 62 || state == 63 || state == 66 || state == 67;
    }

    public final boolean isAvailable() {
        if (hasPath() && GameWorld.getStateKind(GameWorld.gameState) != 14) {
            return false;
        } else if (isSubStateThree()) {
            return false;
        } else {
            return isActive() && !hasFlag(64) && !isBusyState() && state != 0 &&
                    state != 40 && state != 41 && state != 53 && state != 47;
        }
    }

    public final boolean isIdle() {
        return !isBlockedByFlags() && params[8] == 0;
    }

    public final boolean isBlockedByFlags() {
        // Blocked unless hasBit holds for both 16 and 32 of params[16].
        return !hasBits(params[16], 16) || !hasBits(params[16], 32);
    }

    public final void chaseTarget(Actor anchor) {
        int dx = posX - anchor.posX;
        int dy = posY - anchor.posY;
        int angle = GLLib.atan2(dx, dy);
        velX = GLLib.fixedToInt(GLLib.cos(angle) * 1024);
        velY = GLLib.fixedToInt(GLLib.sin(angle) * 1024);
        int facingIndex = quantizeAngle(velX, velY);
        setFacing((facingIndex + 4) % 8);
        startAction(22);
    }

    public final boolean isEnabled() {
        return params[7] == 1;
    }

    public final boolean canAttackNow() {
        if (hasPath()) {
            return false;
        } else if (isNetworkControlled()) {
            return isActive() && !hasFlag(64) && state == 22;
        } else {
            return isActive() && !hasFlag(64) && state != 16 && state != 17 && state != 0 &&
                    state != 12 && state != 14 && state != 19;
        }
    }

    public final boolean isSubStateOne() {
        return !isBlockedByFlags() && params[8] == 1;
    }

    public final boolean isSubStateThree() {
        return !isBlockedByFlags() && params[8] == 3;
    }

    public final boolean isSubStateFour() {
        return !isBlockedByFlags() && params[8] == 4;
    }

    public final boolean isSubStateFive() {
        return !isBlockedByFlags() && params[8] == 5;
    }

    public final boolean isSubStateTwo() {
        // The two-check and exact variants skip the flag test.
        return params[8] == 2;
    }

    public final boolean isSubStateFiveExact() {
        return params[8] == 5;
    }

    public final boolean isSubStateFourExact() {
        return params[8] == 4;
    }

    public final void resetAndFace() {
        applyTilePath(3);
        applyTilePath(0);
        applyTilePath(1);
        // Anims 3, 0, 2 and 1 map to turns 3, 1, 4 and 2; other anims start no turn.
        if (getSpriteAnim() == 3) {
            startTurn(3);
        } else if (getSpriteAnim() == 0) {
            startTurn(1);
        } else if (getSpriteAnim() == 2) {
            startTurn(4);
        } else if (getSpriteAnim() == 1) {
            startTurn(2);
        }
    }

    /**
     * In slow motion the threshold is divided twice and dx only once. With factor 2, dx 100 and
     * threshold 40 give (100 + 20) / 2 = 60, against 140 at normal speed.
     */
    final void moveBy(int thresholdX, int thresholdY, int dx, int dy) {
        if (GameWorld.slowMotion) {
            int lowX = thresholdX / GameWorld.slowFactor;
            int lowY = thresholdY / GameWorld.slowFactor;
            posX += (dx + lowX) / GameWorld.slowFactor;
            posY += (lowY + dy) / GameWorld.slowFactor;
        } else {
            posX += dx + thresholdX;
            posY += dy + thresholdY;
        }
    }

    /**
     * Mode 0 adds 8 - direction for direction 5 and up (6 gives +2), and adds direction otherwise.
     * Mode 1 adds 2 for 3 to 5, and 1 for 2 or 6. Other modes leave the value as it is. Every
     * branch also sets the highlight.
     */
    final int applyTerrainDrag(int value, int mode, int direction) {
        if (mode == 0) {
            if (direction >= 5) {
                setHighlighted(true);
                value = value + 8 - direction;
            } else {
                setHighlighted(false);
                value += direction;
            }
        } else {
            if (mode == 1) {
                if (direction >= 3 && direction <= 5) {
                    value += 2;
                } else {
                    if (direction != 2) {
                        if (direction == 6) {
                            value++;
                            setHighlighted(true);
                            return value;
                        }
                        setHighlighted(false);
                        return value;
                    }
                    value++;
                }
            } else if (direction >= 5) {
                setHighlighted(true);
                return value;
            }
            setHighlighted(false);
        }
        return value;
    }

    public final boolean moveWithPathing(int startX, int startY, int endX, int endY) {
        boolean isJump = hasFlag(512);
        int originalTimer = timer;

        // This is the offset from the base of the current mode, kept when the mode switches: timer
        // 65 gives 5, which becomes 15 on tile 1.
        int intTimerNode;
        if (originalTimer > 20) {
            intTimerNode = 70 - originalTimer;
        } else {
            intTimerNode = 20 - originalTimer;
        }

        int lx = GLLib.abs(endX - startX);
        int ly = GLLib.abs(endY - startY);
        // Distances go from 24.8 to pixels to 36 px tiles. targetNumber is at least 1, so the
        // divisions are defined.
        int gridDistance = lx >> 8;
        int gridDistance2 = ly >> 8;
        int gridDistance3 = gridDistance / 36;
        int gridDistance4 = gridDistance2 / 36;
        int dist = GLLib.max(gridDistance3, gridDistance4);

        // One step per tile along the line from start to end
        int targetNumber = dist + 1;
        int deltaX = (endX - startX) / targetNumber;
        int deltaY = (endY - startY) / targetNumber;

        int nextX = startX;
        int nextY = startY;

        Point logicalEnd = null;
        for (int i = 0; i < targetNumber; i++) {
            nextX += deltaX;
            nextY += deltaY;

            // The loop stops at the first unblocked sample; if every sample is blocked, the end
            // point is used.
            if (!isTileBlocked(nextX, nextY)) {
                logicalEnd = new Point(nextX, nextY);
                break;
            }
        }

        if (logicalEnd == null) {
            logicalEnd = new Point(endX, endY);
        }

        Point approxEnd = new Point(endX, endY);

        int tileX = startX >> 8;
        int tileY = startY >> 8;
        // terrainAt is given pixel coordinates, not the tile indices passed to tileAt.
        int tile = GameWorld.terrainAt(tileX, tileY);

        // Tile 12 forces the 512 mode and tile 1 clears it. Tile 13 sets 32768 and keeps the prior
        // mode. Other tiles leave the flags and timer alone.
        if (tile == 12) {
            addFlags(512);
            timer = 70 - intTimerNode;
        } else if (tile != 1) {
            if (tile == 13) {
                addFlags(32768);
                if (isJump) {
                    addFlags(512);
                    timer = 70 - intTimerNode;
                } else {
                    removeFlags(512);
                    timer = 20 - intTimerNode;
                }
            }
        } else {
            removeFlags(512);
            timer = 20 - intTimerNode;
        }

        // Compares pixels, not tiles.
        boolean reachedIntendedTile = (approxEnd.x >> 8 == logicalEnd.x >> 8)
                && (approxEnd.y >> 8 == logicalEnd.y >> 8);
        return reachedIntendedTile;
    }

    public final void drawStatusBar(y g) {
        if (hasFlag(64) || !isActive() || isLocked()) {
            return;
        }

        if (GameWorld.overlay != null && GameWorld.overlay.isShowing() && GameWorld.overlayHidesBars) {
            return;
        }

        int cur = 0;
        int max = 0;
        int barW = 70;
        int barH = 5;
        int color = 0x00FF00;
        int barX = screenX - 35;
        int barY = screenY;

        switch (kind) {
            case 1:
                cur = params[2];
                max = params[4];
                barX = screenX - 35;
                barY = screenY-140+20;
                barW = 70;
                barH = 5;
                break;
            case 12:
                if (!((hasStatusTwo() && !hasStatusFour()) || isFlagOneSet())) {
                    cur = params[0];
                    max = params[1];
                    barX = screenX - 35;
                    barY += 8;
                    barW = 70;
                    barH = 5;
                } else {
                    return;
                }
                break;
            case 14:
                cur = params[0];
                max = params[1];
                barX = screenX - 35;
                barY = screenY-140+20;
                barW = 70;
                barH = 5;
                break;
            case 20:
                cur = params[8];
                max = params[9];
                barW = 220;
                barH = 15;
                // Kind 20 draws at a fixed screen spot, not at the actor.
                barX = 317;
                barY = 460;
                break;
            case 39:
                max = params[5];
                cur = params[6];
                applyTilePath(1);
                if (!GameWorld.isEmptyRect(hitBox)) {
                    // Bar as wide as the hit box, centred over it
                    barW = GLLib.fixedToInt(hitBox[2] - hitBox[0]);
                    int cx = centerX(hitBox);
                    int cy = centerOf(hitBox);
                    barX = (cx >> 8) - Animation.getCameraX(0) - barW / 2;
                    barY = (cy >> 8) - Animation.getCameraY(0);
                    barH = 5;
                }
                break;
            default:
                return;
        }

        // Skipping empty values also keeps the division below from dividing by zero.
        if (max <= 0 || cur <= 0) {
            return;
        }

        g.setColor(0xFFFFFF);
        GLLib.fillRect(g, barX, barY, barW, barH);

        g.setColor(0x000000);
        GLLib.drawRect(g, barX, barY, barW, barH);

        // At or below a third the bar turns red: max 90, cur 30.
        if (cur <= max / 3) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(color);
        }

        // barW 70, cur 45, max 90 gives 69 * 45 / 90 = 34. Never narrower than 1 px.
        int innerW = (barW - 1) * cur / max;
        if (innerW == 0) innerW = 1;

        GLLib.fillRect(g, barX + 1, barY + 1, innerW, barH - 1);
    }


    /**
     * Without its own animation, the actor uses the sprite set mapped to its kind. A negative
     * mapping returns null.
     */
    final TileMap getSprite() {
        return sprite != null ? sprite.getTileMap() : (GameWorld.kindSpriteIndex[kind] >= 0 ? GameWorld.sprites[GameWorld.kindSpriteIndex[kind]] : null);
    }

    /**
     * Looks up the actor from params[5] only while no actor is cached. After the first non-null
     * result, later changes to params[5] are ignored.
     */
    public final Actor getTarget() {
        if (attackerActor == null) {
            attackerActor = GameWorld.findActor(params[5]);
        }
        return attackerActor;
    }

    /**
     * Keeps a single kind-9 child at (x, y) playing animation kindId. Returns true when the child
     * exists afterwards.
     */
    final boolean ensureChild(int kindId, int x, int y) {
        boolean result = false;

        // A negative kind id never creates or changes the child.
        if (kindId < 0) {
            return false;
        }

        if (attached == null) {
            short[] params = new short[15];
            params[0] = 9;
            params[1] = (short) -1;
            params[2] = (short) x;
            params[3] = (short) y;
            params[4] = (short) kindId;
            params[7] = 50;
            params[8] = (short) 50;
            params[9] = (short) 0;
            params[10] = (short) 0;
            params[11] = (short) 0;
            params[5] = (short) 0;
            params[6] = (short) 100;
            params[13] = (short) 0;
            params[14] = (short) 0;
            // On failure attached stays null, so the next call tries to create the child again.
            Actor child = create(9, params);
            if (child != null) {
                attached = child;
                // After creation params[7] is 3. render's kind-9 branch then matches none of 2, 4
                // or 6 and falls back to saveScreenPos.
                attached.params[7] = 3;
                // Copies flag 1024 so the child stays in the same group as its parent for the
                // overlap redraw in render.
                if (hasFlag(1024)) {
                    attached.addFlags(1024);
                }
                result = true;
            } else {
                result = false;
            }
        } else if (attached != null) {
            // An existing child is reused: only its animation and position change, and its params
            // are kept.
            attached.setAnim(kindId, -1);
            attached.posX = x;
            attached.posY = y;
            result = true;
        } else {
            return false;
        }

        return result;
    }

    /**
     * Bit 0 is kept in step on both the actor and its sprite, so sprite must be non-null.
     */
    final void setHighlighted(boolean highlighted) {
        if (highlighted) {
            flags |= 0x1;
            sprite.flags |= 0x1;
        } else {
            flags &= ~0x1;
            sprite.flags &= ~0x1;
        }
    }

    public final void render(y graphics) {
        int cy;
        if (sprite != null) {
            if (GameWorld.sprites[12] == sprite.getTileMap() && (sprite.getAnim() == 239 || sprite.getAnim() == 116
                    || sprite.getAnim() == 152 || sprite.getAnim() == 127)) {
                GameWorld.chargeEffectShown = true;
            }
            if (GameWorld.sprites[12] == sprite.getTileMap() && (sprite.getAnim() == 33 || sprite.getAnim() == 161
                    || sprite.getAnim() == 197 || sprite.getAnim() == 162)) {
                GameWorld.blastEffectShown = true;
            }
        }
        // Kind 110 keeps whatever screen position it was given instead of recomputing it.
        if (kind != 110) {
            saveScreenPos();
        }
        if (this != null) {
            // historyBuffer is cleared once when allowSpawn is set, and the flag is dropped at the
            // same point.
            if (allowSpawn) {
                historyBuffer[0] = 0;
                historyBuffer[1] = 0;
                historyBuffer[2] = 0;
                historyBuffer[3] = 0;
                allowSpawn = false;
            }
            switch (kind) {
                case 12:
                    if (isFlagOneSet()) {
                        animPhase = 0;
                    } else {
                        animPhase = 1;
                    }
                    syncSprite();

                    if ((isSlotTwoAlt() || isSlotThreeAlt()) && state == 2) {
                        setSpriteLayer(altSprite, 0);
                    }

                    drawStatusBar(graphics);

                    break;
                case 14:
                    drawIcon(graphics);

                    // When animPhase is above zero, setSpriteHighlight is off during this draw and
                    // turned back on after it.
                    sprite.getTileMap().setBlendMode(params[4]);
                    if (animPhase > 0) {
                        setSpriteHighlight(false);
                    }
                    setSpriteLayer(sprite, sprite.flags);
                    if (animPhase > 0) {
                        setSpriteHighlight(true);
                    }

                    drawStatusBar(graphics);

                    if (altSprite != null && !altSprite.isFinished()) {
                        // The hit rectangle is computed only on first use. Later draws reuse the
                        // stored hitBox2.
                        if (hitBox2 == null) {
                            applyTilePath(0);
                        }
                        if (!GameWorld.isEmptyRect(hitBox2)) {
                            int centerX = GameWorld.toScreenX(this.getAnchorX(0));
                            int cy2 = GameWorld.toScreenY(this.getAnchorY(0));
                            placeSprite(altSprite, centerX, cy2, sprite.flags);
                        }
                    }
                    break;
                case 41:
                    drawIcon(graphics);
                    if (this.canAct() && !this.hasFlag(64) && this.isActive() && !this.isLocked()) {
                        int currentHealth = 0;
                        int maxHealth = 0;
                        if (this.kind == 41) {
                            currentHealth = this.params[1];
                            maxHealth = this.params[2];
                        } else if (this.kind == 1) {
                            currentHealth = this.params[2];
                            maxHealth = this.params[4];
                        }
                        // Tenths of health. maxHealth must not be 0. Example: 3 of 10 gives 3, so
                        // the frame is 10 - 3 = 7, drawn as frame 106.
                        int healthPercent = currentHealth * 10 / maxHealth;

                        int n28;
                        // At or above max health the first frame, 99, is drawn.
                        if (currentHealth >= maxHealth) {
                            n28 = 0;
                        } else if (healthPercent == 0 && currentHealth > 0) {
                            n28 = 9;
                        } else {
                            n28 = 10 - healthPercent;
                        }
                        GameWorld.sprites[17].paintFrame(graphics, n28 + 99, this.screenX, this.screenY, 0);

                    }

                    syncSprite();

                    // The rectangles are refreshed every frame before effects are placed at anchor
                    // 0.
                    if ((this.altSprite != null && !this.altSprite.isFinished()) || this.shadowSprite != null) {
                        this.applyTilePath(0);
                        if (!GameWorld.isEmptyRect(this.hitBox2)) {
                            final int x = GameWorld.toScreenX(this.getAnchorX(0));
                            final int y = GameWorld.toScreenY(this.getAnchorY(0));
                            if (this.altSprite != null && !this.altSprite.isFinished()) {
                                this.placeSprite(this.altSprite, x, y, this.sprite.flags);
                            }
                            if (this.shadowSprite != null && !this.shadowSprite.isFinished()) {
                                this.placeSprite(this.shadowSprite, x, y, this.sprite.flags);
                            }
                        }
                    }
                    if (this.bodySprite != null) {
                        final int[] array4 = this.sprite.getAttachPoint(null, 0, 0);
                        if (array4 != null) {
                            // The attach point is in pixels. Shifting left by 8 converts it to the
                            // 1/256 units of posX and posY before converting to screen.
                            final int n37 = this.posX + (array4[0] << 8);
                            final int n38 = this.posY + (array4[1] << 8);
                            final int x2 = GameWorld.toScreenX(n37);
                            final int y2 = GameWorld.toScreenY(n38);
                            this.placeSprite(this.bodySprite, x2, y2, this.sprite.flags);
                        }
                        break;
                    }
                    break;
                case 24:
                    setSpriteLayer(sprite, sprite.flags);

                    if (params[11] >= 0) {
                        boolean showBeam = false;
                        if (isIdleState()) {
                            showBeam = true;
                        } else if (isAltState()) {
                            showBeam = !hasPendingShot();
                        }

                        if (showBeam) {
                            drawBeam();
                        }
                    }

                    break;
                case 4:
                    if (sprite.getTileMap() == GameWorld.sprites[6]) {
                        // Level modes 0 and 6 pick palette 0, and modes 1 and 7 pick palette 1.
                        // Other modes keep the current animPhase.
                        if (GameWorld.getLevelMode(GameWorld.currentLevel) == 0 || GameWorld.getLevelMode(GameWorld.currentLevel) == 6) {
                            animPhase = 0;
                            setSpriteHighlight(false);
                        } else if (GameWorld.getLevelMode(GameWorld.currentLevel) == 1 || GameWorld.getLevelMode(GameWorld.currentLevel) == 7) {
                            animPhase = 1;
                            setSpriteHighlight(false);
                        }
                    }

                    drawIcon(graphics);

                    getSprite().setBlendMode(params[2]);

                    // On sprite set 0 the highlight is switched off during the draw and always
                    // switched back on after it.
                    if (getSprite() == GameWorld.sprites[0] && animPhase > 0) {
                        setSpriteHighlight(false);
                    }

                    syncSprite();

                    if (getSprite() == GameWorld.sprites[0]) {
                        setSpriteHighlight(true);
                    }

                    if (altSprite != null && !altSprite.isFinished()) {
                        setSpriteLayer(altSprite, 0);
                    }
                    break;
                case 0:
                    // Clip the player to the part left visible by the actor enclosing it.
                    boolean clippingApplied;
                    if (GameWorld.player.enclosingActor != null) {
                        int hy;
                        int hx;
                        int hh;
                        int hw;
                        if (GameWorld.player.enclosingActor.kind == 104) {

                            // A kind-104 enclosure clips to its own bounds. Indexes 0 and 1 are
                            // the left and top edges, 2 and 3 the right and bottom edges, all
                            // converted to screen coordinates.
                            hx = GameWorld.toScreenX(GameWorld.player.enclosingActor.bounds[0]);
                            hy = GameWorld.toScreenY(GameWorld.player.enclosingActor.bounds[1]);
                            int hx2 = GameWorld.toScreenX(GameWorld.player.enclosingActor.bounds[2]);
                            int hy2 = GameWorld.toScreenY(GameWorld.player.enclosingActor.bounds[3]);
                            hw = hx2 - hx;
                            hh = hy2 - hy;
                            clippingApplied = false;
                        } else {
                            // The clip height comes from the frame currently shown, compared with
                            // how much of it the enclosing actor covers.
                            int spriteTooLargeY = getSprite().getFrameIndex(this.getSpriteAnim(), this.getSpriteFrame());

                            int tSprH = getSprite().getFrameHeight(spriteTooLargeY);
                            int targetH = GameWorld.getCoverHeight(GameWorld.player, GameWorld.player.enclosingActor);
                            int excessH = tSprH - targetH;
                            hx = 0;
                            hy = GameWorld.player.screenY - tSprH;
                            hw = 854;
                            // Keeps the sprite height minus half the excess over the cover height.
                            // Example: sprite 60 and cover 40 give excess 20, clip height 50 and
                            // moveLock -(60-50)/2 = -5.
                            hh = tSprH - (excessH / 2);
                            this.moveLock = -(tSprH - hh) / 2;
                            // When the cover is taller than the sprite, the excess is negative and
                            // moveLock would come out positive, so it is clamped to 0.
                            if (this.moveLock > 0) {
                                this.moveLock = 0;
                            }
                            // At 14 or more pixels hidden, outside state 3, the player fires event
                            // 9999 once, until exitTriggered is set. The covering shadow is then
                            // skipped.
                            if (this.moveLock <= -14 && this.state != 3) {
                                if (!GameWorld.exitTriggered) {
                                    GameWorld.player.triggerEvent(null, 9999, 0);
                                }
                                clippingApplied = false;
                            } else {
                                clippingApplied = true;
                            }
                        }

                        GLLib.setClip(hx, hy, hw, hh);
                    } else {
                        clippingApplied = false;
                    }

                    if (this.canAct()) {
                        GameWorld.player.bodySprite.setPosition(GameWorld.player.screenX, GameWorld.player.screenY);
                        GameWorld.player.bodySprite.draw();
                    }

                    drawIcon(graphics);

                    if (GameWorld.player.isDead()) {

                        setSpriteHighlight(false);
                        animPhase = 4;

                    } else if (GameWorld.player.isHurt()) {

                        setSpriteHighlight(false);
                        animPhase = 4;

                    } else {
                        animPhase = params[2];
                    }

                    getSprite().setBlendMode(params[1]);

                    if (animPhase > 0) {
                        setSpriteHighlight(false);
                    }
                    // Blink while the player's timer runs.
                    final boolean b10 = (GameWorld.player.blinkTimer > 0) ? (GLLib.frameCounter % 4 <= 2) : true;
                    if (b10) {
                        syncSprite();

                    }

                    if (animPhase > 0) {
                        setSpriteHighlight(true);
                    }

                    if (!GameWorld.player.isDead()) {
                        if (GameWorld.player.isHurt() && !GameWorld.player.isRecovering()) {
                            setSpriteHighlight(true);
                        }
                    } else {

                        setSpriteHighlight(true);
                    }

                    if (this.state == 72) {
                        final TileMap rl = GameWorld.sprites[12];
                        final int m = rl.getFrameCount(31);
                        final int u = GameWorld.player.getChargeMax();
                        // Maps the remaining charge onto the frames of anim 31. Example: 9 frames,
                        // a max of 100 and params[32] = 25 give 8 * 75 / 100 = frame 6.
                        // getChargeMax must not return 0.
                        final int n39 = (m - 1) * (u - this.params[32]) / u;
                        rl.paintAnimFrame(graphics, 31, n39, this.screenX, this.screenY, 0);
                    } else if (this.altSprite != null && this.altSprite.getTileMap() != GameWorld.sprites[9]) {
                        this.altSprite.setPosition(this.screenX, this.screenY);
                        this.altSprite.draw();
                    }

                    // Restores the full screen before the shadow, so the shadow is drawn
                    // unclipped.
                    GLLib.setClip(0, 0, 854, 480);

                    if (clippingApplied) {
                        if (this.shadowSprite == null) {
                            this.shadowSprite = ensureSprite(GameWorld.sprites[55], this.shadowSprite, 5, -1);
                        }
                        this.placeSprite(this.shadowSprite, this.screenX, this.screenY, 0);
                    }

                    if ((Actor.headEffect != null || Actor.bodyEffect != null) && !GameWorld.isEmptyRect(hitBox2)) {
                        int actorScreenX = GameWorld.toScreenX(this.getAnchorX(0));
                        int actorScreenY = GameWorld.toScreenY(this.getAnchorY(0));

                        if (Actor.headEffect != null) {
                            if (!Actor.headEffect.isFinished()) {
                                int yOffset = -30;
                                placeSprite(Actor.headEffect, actorScreenX, actorScreenY + yOffset, sprite.flags);
                            } else {
                                // A finished effect is released here, so it is drawn until it ends
                                // and then forgotten.
                                Actor.headEffect = null;
                            }
                        }

                        if (Actor.bodyEffect != null) {
                            if (!Actor.bodyEffect.isFinished()) {
                                int yOffset = 0;
                                placeSprite(Actor.bodyEffect, actorScreenX, actorScreenY + yOffset, sprite.flags);
                            } else {
                                Actor.bodyEffect = null;
                            }
                        }
                    }

                    // moveLock only holds for the frame being drawn and is cleared after every
                    // render.
                    moveLock = 0;

                    break;
                case 1:
                    boolean lowHitPoint = false;
                    // Standing against a kind-4 target, the actor is clipped the same way as the
                    // player in an enclosure, with moveLock clamped to 0 or below.
                    if (this.target != null && this.target.kind == 4) {
                        final int spriteTooLargeY = getSprite().getFrameIndex(this.getSpriteAnim(), getSpriteFrame());

                        final int actorSprH = getSprite().getFrameHeight(spriteTooLargeY);
                        final int pSprH = GameWorld.getCoverHeight(this, this.target);
                        final int deltaH = actorSprH - pSprH;

                        final int hx = 0;
                        final int hy = this.screenY - actorSprH;
                        final int hw = 854;
                        final int hh = actorSprH - (deltaH / 2);
                        this.moveLock = -(actorSprH - hh) / 2;
                        if (this.moveLock > 0) {
                            this.moveLock = 0;
                        }
                        GLLib.setClip(hx, hy, hw, hh);
                        lowHitPoint = true;
                    }
                    if (getSpriteAnim() != 94 && getSpriteAnim() != 95) {
                        drawIcon(graphics);
                    }
                    if (!this.isSubStateFive() && !this.isSubStateFour()) {
                        this.configureLayer(this.getSprite(), true, this.params[16]);
                    }
                    // These states draw with setSpriteHighlight on. So does sub-state five, except in
                    // state 20.
                    final boolean b11 = this.state == 34 || this.state == 13 || this.state == 14 || this.state == 17 || this.state == 18 || this.state == 35;
                    if (!b11 && (!this.isSubStateFive() || this.state == 20)) {
                        this.setSpriteHighlight(false);
                    } else {
                        this.setSpriteHighlight(true);
                    }

                    getSprite().setBlendMode(-1);

                    if (this.isSubStateTwo()) {
                        getSprite().setBlendMode(1);
                    }
                    this.setSpriteLayer(sprite, sprite.flags);

                    this.configureLayer(this.getSprite(), false, this.params[16]);
                    GLLib.setClip(0, 0, 854, 480);
                    if (lowHitPoint) {
                        if (this.shadowSprite == null) {
                            this.shadowSprite = ensureSprite(GameWorld.sprites[55], this.shadowSprite, 5, 1);
                        }
                        this.placeSprite(this.shadowSprite, this.screenX, this.screenY, 0);
                    } else if (this.shadowSprite != null && this.shadowSprite.getTileMap() == GameWorld.sprites[55]) {
                        this.shadowSprite = null;
                    }
                    this.moveLock = 0;
                    if (this.altSprite != null && !this.altSprite.isFinished()) {
                        this.applyTilePath(0);
                        final int centerX = GameWorld.toScreenX(this.getAnchorX(0));
                        cy = GameWorld.toScreenY(this.getAnchorY(0));
                        this.placeSprite(this.altSprite, centerX, cy, this.sprite.flags);
                    }
                    if (this.shadowSprite != null && !lowHitPoint) {
                        this.applyTilePath(0);
                        final int n20 = GameWorld.toScreenX(this.getAnchorX(0));
                        final int n21 = GameWorld.toScreenY(this.getAnchorY(0));
                        this.placeSprite(this.shadowSprite, n20, n21, this.sprite.flags);
                    }
                    if (this.isSubStateFour() && !this.isBusyState()) {
                        this.drawStatusBar(graphics);
                        if (this.bodySprite == null) {
                            (this.bodySprite = new Animation(GameWorld.sprites[30], this.screenX, this.screenY)).setFrame(0);
                        }
                        if (this.bodySprite != null && !this.bodySprite.isFinished()) {
                            this.applyTilePath(0);
                            final int centerX2 = GameWorld.toScreenX(this.getAnchorX(0));
                            final int centerY = GameWorld.toScreenY(this.getAnchorY(0));
                            this.placeSprite(this.bodySprite, centerX2, centerY, this.sprite.flags);
                            break;
                        }
                        break;
                    }
                    break;
                case 20:
                    int hasGravityDuration = 0;
                    if (this.params[10] > 0) {
                        this.animPhase = 1;
                    } else {
                        this.animPhase = hasGravityDuration;
                    }
                    this.setSpriteLayer(this.sprite, this.sprite.flags);
                    // In level mode 8 the last actor of this kind drawn while focusing is allowed
                    // becomes the focused actor.
                    if (GameWorld.getLevelMode(GameWorld.currentLevel) == 8 && GameWorld.focusEnabled && GameWorld.canFocus()) {
                        GameWorld.focusedActor = this;
                        break;
                    }
                    break;
                case 2:
                    // Returns before the overlap redraw and the animator update, so these two
                    // effects never take part in either.
                    if (this.params[0] == 22 || this.params[0] == 23) {
                        return;
                    }
                    if (this.altSprite != null && state == 1) {
                        if (params[0] == 21 || params[0] == 11 || params[0] == 3 ||
                                params[0] == 4 || params[0] == 5 || params[0] == 29) {
                            if (params[0] == 3) {
                                if (GameWorld.player.armorType == 17) {
                                    altSprite.setPalette(1);
                                } else if (GameWorld.player.armorType == 18) {
                                    altSprite.setPalette(2);
                                } else if (GameWorld.player.armorType == 19) {
                                    altSprite.setPalette(3);
                                }
                            }
                            altSprite.setPosition(screenX, screenY);
                            altSprite.draw();
                        } else if (params[0] == 7) {
                            if (altSprite != null) {
                                if (hasFlag(1)) {
                                    markSpriteVisible(altSprite, true);
                                }
                                altSprite.setFrame(params[30]);
                                altSprite.setPosition(screenX, screenY);
                                altSprite.draw();
                            }
                        } else {
                            int effectParam = params[0];

                            if (GameWorld.isInArea(posX, posY, GameWorld.viewArea)
                                    && (params[5] != posX || params[6] != posY)) {
                                renderEffect(graphics, posX, posY, effectParam);

                                if (GameWorld.debugDraw) {
                                    int x1 = GameWorld.toScreenX(params[8]);
                                    int y1 = GameWorld.toScreenY(params[9]);
                                    int x2 = GameWorld.toScreenX(params[10]);
                                    int y2 = GameWorld.toScreenY(params[11]);
                                    GLLib.setColor(0xff0000);
                                    GLLib.drawLine(x1, y1, x2, y2);
                                }
                            }
                        }
                    }

                    if (sprite != null && (state == 3 || state == 4)) {
                        sprite.setPosition(screenX, screenY);
                        sprite.draw();
                    }
                    break;

                case 33:
                    if (this.params[0] == 1) {
                        this.screenX = GLLib.toPixels(this.posX);
                        this.screenY = GLLib.toPixels(this.posY);
                    }
                    // A params[0] of 1 ties the rectangle to world pixels, and it is hidden while
                    // the player is in a menu.
                    if (this.params[0] == 1 && GameWorld.player.isInMenu()) {
                        break;
                    }
                    // A negative params[1] draws an opaque fill in params[2]. Otherwise params[2]
                    // is used as an alpha colour.
                    if (this.params[1] < 0) {
                        GLLib.setColor(this.params[2]);
                        GLLib.fillRect(graphics, this.screenX, this.screenY, this.params[3], this.params[4]);
                        break;
                    }
                    GLLib.setAlphaColor(this.params[2]);
                    GLLib.fillAlphaRect(graphics, this.screenX, this.screenY, this.params[3], this.params[4]);
                    break;
                case 200:
                    this.renderOverlay(GLLib.graphics);
                    break;
                case 201:
                    this.renderOverlay(GLLib.graphics);
                    break;

                case 9:
                    if (params[7] == 2) {
                        screenX = GameWorld.toScreenX(GameWorld.player.posX);
                        screenY = GameWorld.toScreenY(GameWorld.player.posY);
                    } else if (params[7] == 4) {
                        screenX = GameWorld.toScreenX(posX);
                        // Off-screen positions are pinned 30 pixels inside the nearest edge, e.g.
                        // -40 becomes 30 and 900 becomes 824.
                        if (screenX < 0) {
                            screenX = 30;
                        } else if (screenX > 854) {
                            screenX = 854 - 30;
                        }
                        screenY = GameWorld.toScreenY(posY);
                    } else if (params[7] == 6) {
                        // Horizontal centre of the 854-pixel screen.
                        screenX = 427;
                        screenY = 60;
                    } else {
                        saveScreenPos();
                    }

                    if (GameWorld.sprites[12] == sprite.getTileMap()) {
                        if (sprite.getAnim() == 122 || sprite.getAnim() == 139 || sprite.getAnim() == 140
                            || sprite.getAnim() == 142 || sprite.getAnim() == 111 || sprite.getAnim() == 242) {
                            GameWorld.shotEffectShown = true;
                        }
                    }

                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(screenX, screenY);

                    // Sprite set of the current character.
                    int player = 12;

                    // Character ids not listed keep sprite set 12.
                    switch (GameWorld.characterId) {
                        case 0:
                            player = 12;
                            break;
                        case 1:
                            player = 58;
                            break;
                        case 2:
                            player = 60;
                            break;
                        case 3:
                            player = 65;
                            break;
                        case 4:
                            player = 59;
                            break;
                        case 5:
                            player = 57;
                            break;
                        case 10:
                            player = 61;
                            break;
                        case 11:
                            player = 63;
                            break;
                        case 15:
                            player = 62;
                            break;
                        case 16:
                            player = 64;
                            break;
                    }
                    // These animations are drawn from the current character's sprite set rather
                    // than the actor's own, using the same anim number and palette.
                    if (sprite.getAnim() == 139 || sprite.getAnim() == 140 || sprite.getAnim() == 142 || sprite.getAnim() == 152) {
                        Animation lvl3shot = new Animation(GameWorld.sprites[player], screenX, screenY);

                        lvl3shot.setAnimation(sprite.getAnim(), -1);
                        lvl3shot.getTileMap().setPalette(animPhase);
                        lvl3shot.draw();
                    } else {
                        sprite.draw();
                    }
                    if (altSprite != null) {
                        altSprite.draw();
                    }
                    if (getSpriteAnim() == 52) {
                    }
                    break;
                case 203:
                    Animation.drawLayer(GLLib.graphics, 4);
                    break;
                case 6:
                    syncSprite();
                    if (state == 1) {
                        setSpriteLayer(shadowSprite, 0);
                    } else if (state == 2) {
                        if (isDefaultType()) {
                            setSpriteLayer(altSprite, 0);
                        } else {
                            // getTarget must resolve here. The effect is placed at the midpoint
                            // between this actor and its target.
                            Actor target = getTarget();
                            int effectX = GameWorld.toScreenX((posX + target.posX) / 2);
                            int effectY = GameWorld.toScreenY((target.posY + posY) / 2);
                            placeSprite(altSprite, effectX, effectY, 0);
                        }
                    }
                    break;
                case 100:
                    timer = 100;
                    if (isActive()) {
                        if (params[0] == 6) {
                            if (GameWorld.getLevelMode(GameWorld.currentLevel) == 10 && GameWorld.currentWorld == 11
                                && GameWorld.getStageIndex(GameWorld.currentWorld, GameWorld.currentStage) == GameWorld.getStageCount(GameWorld.currentWorld) - 1) {
                            } else {
                                drawBonus(graphics, bonusValue);
                            }
                        } else if (params[0] == 22) {
                        }
                    }
                    break;
                case 109:
                    sprite.getTileMap().setPalette(animPhase);
                    if (params[6] == 3) {
                        sprite.setPosition(GameWorld.toScreenX(GameWorld.player.posX), GameWorld.toScreenY(GameWorld.player.posY));
                    } else {
                        sprite.setPosition(screenX, screenY);
                    }
                    sprite.draw();
                    break;
                case 3:
                case 29:
                case 15:
                    syncSprite();
                    break;
                case 114:
                    syncSprite();
                    break;
                case 7:
                    switch (params[0]) {
                        case 28: {
                            if (getSpriteAnim() != 0 && getSpriteAnim() != 3 || altSprite == null) {
                                break;
                            }

                            int dy2x = 10;

                            if (getSpriteAnim() == 0) {
                                int chargeCount = GameWorld.getUpgradeLevel(GameWorld.getUpgradeId(GameWorld.player.getWeaponId()));
                                if (chargeCount == 1) {
                                    dy2x = 15;
                                } else if (chargeCount == 2) {
                                    dy2x = 20;
                                } else if (chargeCount == 3) {
                                    dy2x = 25;
                                }
                            }

                            int step = getSpriteAnim() == 3 ? 10 : dy2x;
                            // The alt sprite is scaled with the previous frame's params[3], which
                            // is recomputed just below. The drawn ring lags the main sprite by one
                            // frame.
                            altSprite.setScale(params[3]);
                            int frames = sprite.getFrameCount();
                            int frame = sprite.getFrame();
                            // The scale grows per frame. Example: step 15 at frame 2 gives 15 * 3
                            // + 100 = 145.
                            params[3] = step * (frame + 1) + 100;
                            // Alpha fades from 178 toward 0 over the animation. Example: 6 frames
                            // at frame 3 gives 3 * 178 / 6 = 89. getFrameCount must not return 0.
                            altSprite.getTileMap().setAlpha(0, (frames - frame) * 178 / frames);
                            setSpriteLayer(altSprite, altSprite.flags);
                            // The scale and alpha changes live on the shared tile map and
                            // animation, so they are reset right after drawing. Otherwise other
                            // actors using them would be affected.
                            altSprite.setScale(-1);
                            altSprite.getTileMap().setAlpha(0, 255);
                            break;
                        }
                        default:
                            break;
                    }
                    if (this != null) {
                        int val = params[3];
                        // 100 is treated as unscaled, and values at or below 0 leave the scale
                        // unchanged. The scale is reset to -1 after the draw.
                        if (sprite != null && val > 0 && val != 100) {
                            sprite.setScale(val);
                        }
                        sprite.getTileMap().setPalette(animPhase);

                        sprite.setPosition(screenX, screenY);

                        if (params[0] == 16) {
                            GLLib.enableEffect(6);
                        }
                        if (params[0] == 1) {

                            // isActorType2Active is static and shared by all actors. Sound 54
                            // plays once when params[3] reaches exactly 220 after some actor was
                            // seen between 1 and 219.
                            if (params[3] < 220 && params[3] > 0) {
                                isActorType2Active = true;
                            }

                            if (params[3] == 220 && isActorType2Active) {
                                GameWorld.playSound(54);
                                isActorType2Active = false;
                            }

                        }

                        sprite.draw();

                        if (params[0] == 16) {
                            GLLib.disableEffect(6);
                        }
                        if (sprite != null) {
                            sprite.setScale(-1);
                        }
                    }
                    break;

                case 42:
                    renderCharge();
                    break;
                case 19:
                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(screenX, screenY);
                    sprite.draw();
                    break;
                case 31:
                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(screenX, screenY);
                    sprite.draw();
                    break;
                case 5:
                    GameWorld.overlayDrawn = true;

                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(params[1], params[2]);
                    if (!GameWorld.player.isHidden()) {
                        sprite.draw();
                    }
                    break;

                case 40:
                    syncSprite();
                    break;
                case 32:
                    syncSprite();

                    break;

                case 39:
                    if (sprite.getTileMap() == GameWorld.sprites[6]) {
                        if (GameWorld.getLevelMode(GameWorld.currentLevel) == 0 || GameWorld.getLevelMode(GameWorld.currentLevel) == 6) {
                            animPhase = 0;
                            setSpriteHighlight(false);
                        } else if (GameWorld.getLevelMode(GameWorld.currentLevel) == 1 || GameWorld.getLevelMode(GameWorld.currentLevel) == 7) {
                            animPhase = 1;
                            setSpriteHighlight(false);
                        }

                    }
                    sprite.setPalette(animPhase);
                    sprite.setPosition(screenX + params[9], screenY + params[10]);
                    sprite.draw();

                    // The status bar shows only in state 0, with bit 0x200 of params[4] set and
                    // params[5] above zero.
                    final boolean b12 = (this.params[4] & 0x200) != 0x0 && this.state == 0 && this.params[5] > 0;
                    if (b12) {
                        this.drawStatusBar(graphics);
                    }
                    if (this.altSprite != null && !this.altSprite.isFinished()) {
                        final int centerX3 = GameWorld.toScreenX(this.getAnchorX(3));
                        cy = GameWorld.toScreenY(this.getAnchorY(3));
                        this.placeSprite(this.altSprite, centerX3, cy, this.sprite.flags);
                    }
                    if (this.bodySprite != null) {
                        final int n22 = GameWorld.toScreenX(this.centerX(this.bounds));
                        final int n23 = GameWorld.toScreenY(centerY(this.bounds));
                        this.placeSprite(this.bodySprite, n22, n23, this.sprite.flags);
                        break;
                    }
                    break;
                case 11:
                    // Drops the 8 fractional bits of the position. The actor is drawn only where
                    // that tile is nonzero.
                    if (GameWorld.getTileAt(posX >> 8, posY >> 8) != 0) {
                        setSpriteLayer(sprite, sprite.flags);
                        setSpriteLayer(altSprite, sprite.flags);
                    }
                    break;
                case 16: {
                    if (params[0] == 2) {
                        GameWorld.player.applyTilePath(0);
                        int hudX = toHudX(centerX(GameWorld.player.hitBox2));
                        int hudY = toHudY(centerY(GameWorld.player.hitBox2));
                        // Centres the icon horizontally on the player's hit box, using half of
                        // bounds[0] as its offset.
                        int iconX = hudX - (bounds[0] >> 1);
                        int iconY = hudY - params[7];
                        int itemAnim = altSprite.getAnim();
                        altSprite.getTileMap().paintAnimFrame(graphics, itemAnim, 0, iconX, iconY, 0);
                        boolean showCount;
                        String label;
                        // Only some items show how many the player holds.
                        switch (itemAnim) {
                            case 7:
                                if (GameWorld.player.hasBombs()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            case 27:
                                if (GameWorld.player.hasMissiles()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            case 35:
                                if (GameWorld.player.hasLasers()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            case 54:
                                if (GameWorld.player.hasShields()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            default:
                                if (itemAnim != 3 && itemAnim != 70 && itemAnim != 74) {
                                    label = "x 1";
                                    showCount = false;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                        }
                        if (showCount) {
                            int slot = Actor.getItemSlot(GameWorld.player.getWeaponId());
                            int count = GameWorld.player.getItemCount(slot);
                            label = new StringBuffer().append("x ").append(count).toString();
                        }
                        int textX = hudX + 4;
                        int textY = hudY - params[7];
                        GameWorld.fonts[3].setPalette(4);
                        GameWorld.fonts[3].drawString(graphics, label, textX, textY, 6);
                        break;
                    }
                    sprite.setPosition(params[6], params[7]);
                    sprite.draw();
                    int iconX = params[6] + bounds[0];
                    int iconY = params[7] + bounds[1];
                    altSprite.getTileMap().paintAnimFrame(graphics, altSprite.getAnim(), 0, iconX, iconY, 0);
                    // Text is wrapped to the width and height in hitBox2, offset from the panel
                    // origin in params[6] and params[7].
                    int textX = params[6] + hitBox2[0];
                    int textY = params[7] + hitBox2[1];
                    String text = GameWorld.getText(params[8]);
                    short[] lines = GameWorld.fonts[5].wrapText(text, hitBox2[2], hitBox2[3]);
                    GameWorld.fonts[5].drawWrappedString(graphics, text, lines, textX, textY, 0, lines[0], 3);
                    break;
                }
                case 22: {
                    drawIcon(graphics);
                    if (state == 14 || state == 27 || state == 26 || state == 13) {
                        setSpriteHighlight(true);
                    } else {
                        setSpriteHighlight(false);
                    }
                    setSpriteLayer(sprite, sprite.flags);
                    if (altSprite != null && !altSprite.isFinished()) {
                        applyTilePath(0);
                        int anchorX = GameWorld.toScreenX(getAnchorX(0));
                        int anchorY = GameWorld.toScreenY(getAnchorY(0));
                        placeSprite(altSprite, anchorX, anchorY, sprite.flags);
                    }
                    break;
                }
                case 26:
                    syncSprite();
                    break;
                case 36:
                    syncSprite();
                    break;
                case 37:
                    syncSprite();
                    break;
                case 43:
                    syncSprite();
                    break;
                default:
                    break;
            }
            // The overlap pass runs only when the player is not transitioning, is not in state 74
            // heading to 51, 52 or 53, and this actor is one of the listed kinds or carries flag
            // 4096.
            if (!GameWorld.player.isTransitioning() && ((GameWorld.player.state != 74 || (GameWorld.player.nextState != 51 && GameWorld.player.nextState != 52 && GameWorld.player.nextState != 53))
                    && (this.kind == 0 || this.kind == 14 || this.kind == 15 || this.kind == 24 || this.kind == 11 || this.kind == 1 || this.kind == 41 || this.kind == 22 || this.hasFlag(4096)))) {
                this.applyTilePath(3);

                int[] array8 = this.bounds;
                if (allowSpawn) {
                    // The bounds are in world units, so the union stays in world units too. Later
                    // frame rectangles are shifted left by 8 before they join it.
                    array8 = historyBuffer = GameWorld.unionRect(historyBuffer, this.bounds);
                }
                if (allowSpawn && this.kind == 41) {
                    final TileMap statusSprites = GameWorld.sprites[17];
                    final int[] jg = GameWorld.tempRect;
                    statusSprites.getFrameRect(jg, 99, this.posX >> 8, this.posY >> 8, this.sprite.flags);
                    // getFrameRect returns pixels. Shifting left by 8 converts to the 1/256 units
                    // of posX and bounds, e.g. 10 becomes 2560.
                    jg[0] <<= 8;
                    jg[1] <<= 8;
                    jg[2] <<= 8;
                    jg[3] <<= 8;
                    historyBuffer = GameWorld.unionRect(historyBuffer, GameWorld.tempRect);
                }
                if (allowSpawn && this.kind == 0 && this.state != 56 && this.state != 55) {
                    final Animation bodySprite = GameWorld.player.bodySprite;
                    this.fillFrameRect(bodySprite.getTileMap(), GameWorld.tempRect, bodySprite.getAnim(), bodySprite.getFrame(), this.posX, this.posY, 0);
                    historyBuffer = GameWorld.unionRect(historyBuffer, GameWorld.tempRect);

                }

                // Only actors whose timer is in the range -10 to 49 record a rectangle. The count
                // stops at 30, so blockedRects must already hold at least 30 rows of four ints
                // before any render.
                if (this.timer >= -10 && this.timer < 50 && blockedRectCount < 30) {
                    blockedRects[blockedRectCount][0] = array8[0];
                    blockedRects[blockedRectCount][1] = array8[1];
                    blockedRects[blockedRectCount][2] = array8[2];
                    blockedRects[blockedRectCount][3] = array8[3];
                    ++blockedRectCount;
                }
                // Redraw the overlapping actors clipped to the intersection with this one.
                for (int i = 0; i < activeCount; ++i) {
                    final Actor actor = GameWorld.actors[activeIndices[i]];
                    if ((actor.flags & 0x100) != 0x0 && !isLinked(this, actor) && ((this.hasFlag(1024) && actor.hasFlag(1024)) || (!this.hasFlag(1024) && !actor.hasFlag(1024)))) {
                        actor.applyTilePath(3);
                        final int[] bounds = actor.bounds;
                        final int x = GameWorld.toScreenX(GLLib.maxOf(array8[0], bounds[0]));
                        final int y = GameWorld.toScreenY(GLLib.maxOf(array8[1], bounds[1]));
                        final int n34 = GameWorld.toScreenX(GLLib.minOf(array8[2], bounds[2]));
                        final int n35 = GameWorld.toScreenY(GLLib.minOf(array8[3], bounds[3]));
                        final int n36 = n34 - x;
                        final int n37 = n35 - y;
                        boolean b22 = false;
                        if (n36 > 0 && n37 > 0) {
                            GLLib.setClip(x, y, n36, n37);
                            b22 = true;
                        }
                        if (b22) {
                            actor.saveScreenPos();
                            actor.sprite.getTileMap().setPalette(actor.animPhase);
                            actor.sprite.setPosition(actor.screenX, actor.screenY);
                            actor.sprite.draw();
                            GLLib.setGraphicsClip(GLLib.graphics, 0, 0, 854, 480);

                            continue;
                        }
                    }
                }
            }
            // The animator advances only while drawing in game state 18, so it stands still in
            // every other state.
            if (this.animator != null && GameWorld.gameState == GameWorld.PLAY) {
                this.animator.update();
            }
        }
    }

    /**
     * Only stores the flag. The sprite and its flags are left untouched.
     */
    public final void setVisible(boolean visible) {
        this.activeFlag = visible;

    }

/**
 * Generic game entity whose per-frame behaviour is picked by kind, with per-kind settings in
 * params. Positions use 8 fractional bits: posX >> 8 is compared with whole-unit values such as
 * params[1], and params[1] << 8 converts the other way. The static timers below are shared by
 * every unit, not kept per instance.
 */

    /**
     * Non-zero starts waiting subtype-4 countdowns.
     */
    static int counterEnabled;

    /**
     * Per-frame update: resets the frame, steps animation, advances sprites by scaled time, then
     * runs the controller and the logic for this unit's kind.
     */
    void tick(boolean b)
    {
        resetFrame();

        stepAnimation();

        //Push Actor forward animation
        //-----------------------------------------------------
        int deltaTime = GLLib.frameTime;
        // Scaled time divides the frame time, so timeScale must be non-zero. Example: frameTime 40
        // with timeScale 2 advances sprites by 20, and integer division truncates.
        if(GameWorld.slowMotion)
           deltaTime /= GameWorld.slowFactor;

        if (isVisible()) {
            // Flag 0x20000000 holds the main sprite's frame while the other sprites keep
            // animating.
            if (!hasFlag(0x20000000)) {
                if (sprite != null) {
                    sprite.advance(deltaTime);
                }
            }
            if (altSprite != null) {
                altSprite.advance(deltaTime);
            }
            if (shadowSprite != null) {
                shadowSprite.advance(deltaTime);
            }
            if (bodySprite != null) {
                bodySprite.advance(deltaTime);
            }
        }

        // Per-kind logic is skipped while World.activeEffect is ready, unless the unit lacks flag
        // 0x4 or its kind is 103, 33, 14 or 7. Sprites above still animate, so a paused unit keeps
        // moving its frames but does not act.
        if (GameWorld.activeEffect == null || !GameWorld.activeEffect.isReady() || kind == 103 || kind == 33 || kind == 14 || kind == 7 || (flags & 0x4) == 0)
        {

        // The controller gets one last update on the frame it goes inactive, and is then dropped.
        if (animator != null) {
            animator.update();
            if (!animator.isActive()) {
                animator = null;
            }
        }

        // When b is true, only flying units run their kind logic.
        if (!b || isFlyer()) {
            // Flag 64 skips kind logic but not the controller update above.
            if (!hasFlag(64)) {
                // The dispatch label lets a trigger subtype leave the whole kind switch with
                // "break dispatch" and skip the shared destroy() after the trigger switch.
                dispatch:
                switch (kind) {
                    case -1: {
                        markRemoved();
                        break;
                    }
                    case 0: {
                        updatePlayer();
                        break;
                    }
                    case 1: {
                        updateAi4();
                        break;
                    }
                    case 2: {
                        // Projectile subtype 2 is not listed, so it gets no update here.
                        switch (params[0]) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                switch (state) {
                                    case 0:
                                        // Subtype 7 flies a curved arc. params[24..25] hold the
                                        // start point scaled by 256, and params[5..6] hold the aim
                                        // point, 13824 above the target or the player. params[28]
                                        // is the straight-line length and params[29] the progress,
                                        // which starts at 15.
                                        if (params[0] == 7) {
                                            params[24] = params[1] << 8;
                                            params[25] = params[2] << 8;
                                            if (enemy != null) {
                                                params[5] = enemy.posX;
                                                params[6] = enemy.posY - 13824;
                                            } else {
                                                params[5] = GameWorld.player.posX;
                                                params[6] = GameWorld.player.posY - 13824;
                                            }
                                            params[28] = GameWorld.distance(params[24], params[25], params[5], params[6]);
                                            params[29] = 15;
                                            // Control point: halfway in x, and 13824 above
                                            // whichever endpoint is higher (the smaller y).
                                            // Example: start y 51200 and aim y 38400 give a
                                            // control y of 24576.
                                            params[26] = (params[24] + params[5]) / 2;
                                            params[27] = (params[25] < params[6] ? params[25] : params[6]) - 13824;
                                        } else {
                                            params[5] = posX;
                                            params[6] = posY;
                                        }
                                        state = 1;
                                        // Speeds are first applied here on the 0 to 1 transition,
                                        // so the first moving frame already has them.
                                        params[10] += params[12] / GameWorld.slowFactor;
                                        params[11] += params[13] / GameWorld.slowFactor;
                                        break;
                                    case 1:
                                        // A projectile whose 1024 flag disagrees with the world's
                                        // layer flip is destroyed. This case does not break, so
                                        // the movement below still runs for the rest of this
                                        // frame.
                                        if (GameWorld.isLayerFlipped() && !hasFlag(1024) || !GameWorld.isLayerFlipped() && hasFlag(1024)) {
                                            markRemoved();
                                        }
                                        if (params[0] == 24) {
                                            velX = 2304;
                                            updateVelocity();
                                        } else if (params[0] == 7) {
                                            // Follow a curve from the start point over the arc top to the target
                                            // and stay at its end once params[29] reaches params[28]
                                            GLLib.interpolateBezier(GameWorld.toScreenX(params[24]), GameWorld.toScreenY(params[25]), GameWorld.toScreenX(params[26]), GameWorld.toScreenY(params[27]),
                                                    GameWorld.toScreenX(params[5]), GameWorld.toScreenY(params[6]), params[29] >= params[28] ? GLLib.bezierOne : params[29] * GLLib.bezierOne / params[28]);
                                            moveStep = GLLib.bezierX;
                                            pendingVelY = GLLib.bezierY;
                                            moveToTarget();
                                            params[29] += 15;
                                            // Arrival means within 15 of the aim point and at or
                                            // below it. Only a projectile made by a kind-20
                                            // creator goes on to state 2, where it spawns a
                                            // follow-up at params[5..6]. Any other creator's
                                            // projectile lands where its target stood, gives a
                                            // target still there its creator's blow, and is
                                            // destroyed here without impact effects.
                                            if (GameWorld.distance(posX, posY, params[5], params[6]) <= 15 && posY >= params[6]) {
                                                if (creator != null && creator.kind == 20) {
                                                    state = 2;
                                                } else {
                                                    if (enemy != null && creator != null && GameWorld.distance(enemy.posX, enemy.posY - 13824, posX, posY) <= 15) {
                                                        creator.dispatchSimpleAction(enemy, getDamage(GameWorld.getLevelOf(creator)), 8, 0, 0, 8);
                                                    }
                                                    markRemoved();
                                                }
                                            }
                                            break;
                                        }
                                        // Subtypes 17, 18, 21, 11, 1, 28 and 29 are never culled.
                                        // Every other subtype that leaves the view bounds, padded
                                        // by 9216 on each side, ends in state 2 with impact code
                                        // 0.
                                        if (params[0] != 17 && params[0] != 18 && params[0] != 21 && params[0] != 11 && params[0] != 1
                                                && params[0] != 28 && params[0] != 29 && !GameWorld.containsPoint(posX, posY, new int[] {GameWorld.viewRect[0] - 9216,
                                                GameWorld.viewRect[1] - 9216, GameWorld.viewRect[2] + 9216, GameWorld.viewRect[3] + 9216})) {
                                            params[19] = 0;
                                            if (params[0] == 23) {
                                                // Subtype 23 is pinned to the view edge on the side
                                                // it travelled toward, judged against its origin
                                                // params[1]. Impact code 1 then makes state 2 spawn
                                                // nothing for it.
                                                if (params[1] < posX >> 8) {
                                                    posX = GameWorld.viewRect[2];
                                                } else {
                                                    posX = GameWorld.viewRect[0];
                                                }
                                                params[19] = 1;
                                            }
                                            state = 2;
                                            break;
                                        }
                                        posX += params[3] / GameWorld.slowFactor;
                                        posY += params[4] / GameWorld.slowFactor;
                                        params[10] += params[12] / GameWorld.slowFactor;
                                        params[11] += params[13] / GameWorld.slowFactor;
                                        params[8] += params[12] / GameWorld.slowFactor;
                                        params[9] += params[13] / GameWorld.slowFactor;
                                        altitude -= 256 / GameWorld.slowFactor;
                                        // The aim point is dragged along by the unit's own
                                        // velocity while the unit is more than 70 away, so the
                                        // distance check stops shrinking until the unit closes in.
                                        if (GameWorld.distance(posX, posY, params[5], params[6]) > 70) {
                                            params[5] += params[3] / GameWorld.slowFactor;
                                            params[6] += params[4] / GameWorld.slowFactor;
                                        }
                                        if (params[0] == 12) {
                                            if (GameWorld.distance(params[1] << 8, params[2] << 8, posX, posY) >= 0) {
                                                posX = 0;
                                                posY = 0;
                                                params[19] = 0;
                                                state = 2;
                                            }
                                            break;
                                        }
                                        if (params[0] != 15 && params[0] != 17 && params[0] != 18) {
                                            if (params[0] == 22) {
                                                if (GameWorld.distance(params[1] << 8, params[2] << 8, posX, posY) > 160) {
                                                    params[19] = 0;
                                                    state = 2;
                                                }
                                                break;
                                            }
                                            if (params[0] == 24 && posY <= params[18]) {
                                                state = 2;
                                                posY = params[18];
                                            }
                                            break;
                                        }
                                        // Subtypes 15, 17 and 18 land once posY reaches params[18]
                                        // and snap to (params[17], params[18]). Subtype 24,
                                        // handled above, moves the other way and stops once posY
                                        // is at or below params[18].
                                        if (posY >= params[18]) {
                                            state = 2;
                                            posX = params[17];
                                            posY = params[18];
                                        }
                                        break;
                                    case 2:
                                        // Flag 0x10000 keeps a finished projectile alive, and it
                                        // also suppresses every impact spawn below.
                                        if ((flags & 0x10000) == 0) {
                                            markRemoved();
                                            switch (params[0]) {
                                                case 0:
                                                case 1:
                                                case 6:
                                                case 8:
                                                case 9:
                                                case 10:
                                                case 13:
                                                case 14:
                                                case 16:
                                                case 20:
                                                case 25:
                                                    // params[19] picks the impact effect. 0 spawns a
                                                    // kind-22 effect only when params[15] is 2 or
                                                    // explosive. 2 and 3 spawn kind 11 with types 17 and
                                                    // 24. Any other value, such as the 1 set for subtype
                                                    // 23, spawns nothing.
                                                    if (params[19] == 0) {
                                                        if (params[15] != 2 && !isExplosive(params[15])) {
                                                            break;
                                                        }
                                                        Actor effect = GameWorld.spawnAt(posX, posY, 22, 0);
                                                        // The effect inherits the layer flag so it belongs
                                                        // to the same layer as the projectile.
                                                        if (hasFlag(1024)) {
                                                            effect.setFlag(1024);
                                                        }
                                                        break;
                                                    }
                                                    if (params[19] == 2) {
                                                        GameWorld.spawnAt(posX, posY, 11, 17);
                                                        break;
                                                    }
                                                    if (params[19] == 3) {
                                                        GameWorld.spawnAt(posX, posY, 11, 24);
                                                    }
                                                    break;
                                                case 3:
                                                case 4:
                                                case 5:
                                                    {
                                                        // Subtypes 4 and 5 use effect type 3 with animation
                                                        // 4. Subtype 3 uses type 0 with animation 1.
                                                        int effectType = params[0] == 4 || params[0] == 5 ? 3 : 0;
                                                        Actor spawned = GameWorld.spawnAt(posX, posY, 32, effectType);
                                                        TileMap sheet = GameWorld.sprites[32];
                                                        int animation = params[0] == 4 || params[0] == 5 ? 4 : 1;
                                                        spawned.altSprite = spawned.loadSprite(sheet, spawned.altSprite, animation, -1);
                                                        spawned.params[3] = 100;
                                                        spawned.setFlag(2048);
                                                        // Landing on tile 12 gives the spawned unit flag 512
                                                        // and a 70 timer.
                                                        if (spawned.updateTile() == 12) {
                                                            spawned.setFlag(512);
                                                            spawned.setTimer(70);
                                                        }
                                                        if (params[0] == 5) {
                                                            spawned.params[11] = 1;
                                                        } else {
                                                            spawned.params[11] = 4;
                                                        }
                                                        if (isMode(3)) {
                                                            GameWorld.shakeScreen(10, 10, 16);
                                                            GameWorld.playSound(17);
                                                        }
                                                        break;
                                                    }
                                                case 7:
                                                    // A kind-22 creator drops the result one unit below
                                                    // the player, seeds its timer with the player's
                                                    // heading, and freezes and stops the player. A
                                                    // kind-20 creator spawns at the arc's aim point
                                                    // instead.
                                                    if (creator != null && creator.kind == 22) {
                                                        Actor spawned = GameWorld.spawnAt(GameWorld.player.posX, GameWorld.player.posY + 1, 10, 16);
                                                        if (spawned != null) {
                                                            spawned.setTimer(GameWorld.player.getHeading());
                                                            GameWorld.player.setFrozen(true);
                                                            GameWorld.player.resetMotion();
                                                        }
                                                        break;
                                                    }
                                                    if (creator != null && creator.kind == 20) {
                                                        Actor spawned = GameWorld.spawnAt(params[5], params[6], 10, 37);
                                                        if (spawned != null) {
                                                            spawned.setTimer(GameWorld.player.getHeading() - 1);
                                                        }
                                                    }
                                                    break;
                                                case 22:
                                                case 29:
                                                    {
                                                        GameWorld.spawnAt(posX, posY, 22, 0);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // Fade-out: alpha params[7] drops by 20 each frame until
                                        // it reaches zero, then state 2 runs. Starting from 100,
                                        // it draws at 100, 80, 60, 40 and 20, and switches on the
                                        // sixth frame.
                                        sprite.getTileMap().setBlendMode(1);
                                        if (params[7] <= 0) {
                                            state = 2;
                                            break;
                                        }
                                        GameWorld.setLayerAlpha(sprite.layer, 0, params[7]);
                                        params[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 4: {
                        // Unit.18's updateSpawn stands in neither copy: kind 4 has no logic of its own
                        // (updateSpawnCycle, a spawner that itself makes kind 4, reads a kind-104 record).
                        break;
                    }
                    case 5: {
                        updateIdle();
                        break;
                    }
                    case 6: {
                        // Unit.18's updateHazard stands in neither copy: kind 6 has no logic of its own.
                        break;
                    }
                    case 7: {
                        updateEffect();
                        break;
                    }
                    case 9: {
                        updateTrigger();
                        break;
                    }
                    case 11: {
                        // Unit.18's updateAI2 stands in neither copy: kind 11 has no logic of its own
                        // (updateAI reads a kind-41 record).
                        break;
                    }
                    case 12: {
                        updateSequence();
                        break;
                    }
                    case 13: {
                        update();
                        break;
                    }
                    case 14: {
                        updateBehavior4();
                        break;
                    }
                    case 15: {
                        updateInteraction2();
                        break;
                    }
                    case 16: {
                        updateTargets();
                        break;
                    }
                    case 19: {
                        updateSelection();
                        break;
                    }
                    case 20: {
                        updateBehavior3();
                        break;
                    }
                    case 22: {
                        // The enemy's update (Unit.18 calls it updateDecoration): it reads kind 22's
                        // record, params[9] the drop, [11] the waypoint, [16] the cooldown, [19] the drop chance.
                        updateEnemy();
                        break;
                    }
                    case 23: {
                        applyInput();
                        break;
                    }
                    case 24: {
                        tickAnimation();
                        break;
                    }
                    case 26: {
                        updateInteraction3();
                        break;
                    }
                    case 31: {
                        // reportUnit runs once per matching entry, so a unit listed twice in the
                        // selection reports twice.
                        for (int i = 0; i < GameWorld.selectedCount; i++) {
                            if (GameWorld.selected[i] == this) {
                                GLLib.reportUnit();
                            }
                        }
                        break;
                    }
                    case 36: {
                        updatePlatform();
                        break;
                    }
                    case 37: {
                        updateCycle();
                        break;
                    }
                    case 39: {
                        updateBehavior2();
                        break;
                    }
                    case 40: {// Trap
                        // The guard is looked up fresh each frame, and linked flags are cleared
                        // before the state machine runs.
                        final Actor battleAIUnit = GameWorld.findGuard();
                        this.clearLinkedFlags();
                        switch (state) {
                            case 0: {
                                resetDirection();
                                break;
                            }
                            case 1: {
                                // Arms once the player or the guard stands in the hitBox2 area.
                                // params[1] chooses an instant switch to stance 2, or a pull
                                // toward the bounds centre until KEY_OK is held.
                                if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, hitBox2) || (battleAIUnit != null && GameWorld.containsPoint(battleAIUnit.posX, battleAIUnit.posY, hitBox2))) {
                                    switch (params[1]) {
                                        case 0: {
                                            setStance(2);
                                            break;
                                        }
                                        case 1: {
                                            // The centre uses (min + max) >> 1, and + binds before
                                            // >>. For example, 100 and 300 give 200.
                                            moveAndResolve(127, bounds[0] + bounds[2] >> 1, bounds[1] + bounds[3] >> 1);
                                            if (GameWorld.isKeyHeld(GameWorld.KEY_OK)) {
                                                this.releaseLinked();
                                                params[1] = 0;
                                                setStance(2);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 2: {
                                if (this.isStateCurrent(1)) {
                                    setStance(3);
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                // Disarms only when the player and the guard, if there is one, are
                                // both outside the area.
                                if (((battleAIUnit == null && !GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, hitBox2)) || (battleAIUnit != null && !GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, hitBox2) && !GameWorld.containsPoint(battleAIUnit.posX, battleAIUnit.posY, hitBox2)))) {
                                    setStance(4);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (this.isStateCurrent(2)) {
                                    setStance(1);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 41: {
                        updateMechanism();
                        break;
                    }
                    case 43: {
                        trySpawn();
                        break;
                    }
                    case 100: {
                        // Trigger: watches up to three source units and acts on up to three target units
                        final Actor[] sources = new Actor[3];
                        final Actor[] targets = new Actor[3];
                        boolean anyLinked = false;

                        // Three link slots: params[3..5] are source ids and params[6..8] are
                        // target ids. A negative id leaves its slot null. Subtype 34 resolves
                        // sources differently, as below.
                        for (int i = 0; i < 3; i++) {
                            if (params[0] == 34) {
                                // Subtype 34 matches params[6] for kind-11 units and angle for
                                // every other spawned unit. -1 means no source.
                                int spawnId = params[i + 3];
                                Actor targetUnit;
                                // "break search" keeps the unit found. Finishing the loop without
                                // a match falls through and clears it to null.
                                search: {
                                    if (spawnId != -1) {
                                        for (int n = 0; n < GameWorld.actorCount; n++) {
                                            targetUnit = GameWorld.actors[n];
                                            if (targetUnit != null) {
                                                if (targetUnit.kind == 11) {
                                                    if (targetUnit.params[6] == spawnId) {
                                                        break search;
                                                    }
                                                } else if (targetUnit.groupId == spawnId) {
                                                    break search;
                                                }
                                            }
                                        }
                                    }
                                    targetUnit = null;
                                }
                                sources[i] = targetUnit;
                            } else if (params[i + 3] >= 0) {
                                sources[i] = GameWorld.findActor(params[i + 3]);
                            }

                            if (params[i + 6] >= 0) {
                                targets[i] = GameWorld.findActor(params[i + 6]);
                            }
                            if (sources[i] != null || targets[i] != null) {
                                anyLinked = true;
                            }
                        }

                        // If no slot resolved, the trigger does nothing this frame. Subtypes 6 and
                        // 22 are exempt because they do not depend on links.
                        if (!anyLinked && params[0] != 6 && params[0] != 22) {
                            break;
                        }

                        // Exits from this switch decide the trigger's lifetime. "break dispatch"
                        // keeps it alive, so subtypes such as 0, 1, 2, 3, 7, 10 and 24 fire on
                        // every frame their condition holds. "break triggerSwitch" or a plain
                        // break falls through to the destroy() after the switch, so that firing is
                        // a one-shot.
                        triggerSwitch:
                        switch (params[0]) {
                            case 0: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isReady() && targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                break dispatch;
                            }
                            case 1: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isReady() && targets[j] != null) {
                                        targets[j].deactivate();
                                    }
                                }
                                break dispatch;
                            }
                            case 2: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] == null) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    } else if (isInactive(sources[j]) && targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                break dispatch;
                            }
                            case 3: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] == null) {
                                        if (targets[j] != null) {
                                            targets[j].deactivate();
                                        }
                                    } else if (isInactive(sources[j]) && targets[j] != null) {
                                        targets[j].deactivate();
                                    }
                                }
                                break dispatch;
                            }
                            case 4: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds) && GameWorld.player.state != 94) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 5: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.overlaps(bounds, GameWorld.player.hitBox)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].deactivate();
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 6: {
                                // bonusValue is static and shared by every subtype-6 trigger.
                                // Each one subtracts half a frame time per frame, so two live
                                // triggers count down twice as fast. Because of &&, the
                                // subtraction only happens while no cutscene or dialog is up, or
                                // while the commander is in state 2 and the game is not paused.
                                // With frameTime 40 it drops 20 per frame, and a negative result
                                // is clamped to 0.
                                if ((!GameWorld.isCutscenePlaying() && !GameWorld.isDialogOpen() || focusActor != null && focusActor.state == 2 && !GameWorld.isPaused())
                                        && (bonusValue -= GLLib.frameTime / 2) < 0) {
                                    bonusValue = 0;
                                }
                                // This fires whenever the shared timer is at or below zero,
                                // including when nothing ever set it, so it is not tied to the
                                // decrement above.
                                if (bonusValue <= 0) {
                                    markRemoved();
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 7: {
                                // This fires only when the player has no health, no potions and no
                                // revives left.
                                if (GameWorld.player.getHealth() <= 0 && GameWorld.player.getPotionCount() <= 0 && GameWorld.player.getReviveCount() <= 0) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 8: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && !isInactive(sources[j])) {
                                        break dispatch;
                                    }
                                }
                                for (int j = 0; j < 3; j++) {
                                    if (targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                markRemoved();
                                break dispatch;
                            }
                            case 9: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && !isInactive(sources[j])) {
                                        break dispatch;
                                    }
                                }
                                for (int j = 0; j < 3; j++) {
                                    if (targets[j] != null) {
                                        targets[j].deactivate();
                                    }
                                }
                                markRemoved();
                                break dispatch;
                            }
                            case 10: {
                                // Integer fifth: with params[3] at 500, it fires once params[4] is
                                // 100 or less.
                                if (GameWorld.player.params[4] <= GameWorld.player.params[3] / 5) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 11:
                            case 13:
                            case 14: {
                                // Only the first non-null target is commanded. Leaving through
                                // triggerSwitch then destroys the trigger.
                                if (GameWorld.overlaps(bounds, GameWorld.player.bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            GameWorld.commandUnit(targets[j], 0);
                                            break triggerSwitch;
                                        }
                                    }
                                }
                                break dispatch;
                            }
                            case 12: {
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] == null) {
                                        if (targets[j] != null) {
                                            GameWorld.commandUnit(targets[j], 0);
                                            break triggerSwitch;
                                        }
                                    } else if (isEnemy(sources[j]) && targets[j] != null) {
                                        GameWorld.commandUnit(targets[j], 0);
                                        break triggerSwitch;
                                    }
                                }
                                break dispatch;
                            }
                            case 21: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.overlaps(bounds, GameWorld.player.bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            Actor linked = targets[j];
                                            linked.animPhase = 1;
                                            linked.setTimer(70);
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 23: {
                                boolean allCaptured = true;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].state != 4) {
                                        allCaptured = false;
                                    }
                                }
                                // sharedDelay is static and shared. It only counts down on frames
                                // where every present source is in state 4, and a null source
                                // counts as captured. On expiry the sources and the trigger are
                                // destroyed first, then targets[0] is activated. targets[0] is
                                // used without a null check, so the first target id must resolve.
                                if (allCaptured && (sharedDelay -= GLLib.frameTime) <= 0) {
                                    for (int j = 0; j < 3; j++) {
                                        if (sources[j] != null) {
                                            sources[j].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                    targets[0].activate();
                                    GameWorld.pendingFlag = false;
                                    GameWorld.pendingUnit = null;
                                }
                                break dispatch;
                            }
                            case 24: {
                                boolean allReady = true;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && !sources[j].isReady()) {
                                        allReady = false;
                                    }
                                }
                                // A null source does not block this. Every target is activated
                                // each frame all present sources are ready, and the trigger is not
                                // destroyed.
                                for (int j = 0; j < 3; j++) {
                                    if (allReady && targets[j] != null) {
                                        targets[j].activate();
                                    }
                                }
                                break dispatch;
                            }
                            case 25: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 26: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].flags |= 0x10;
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 27: {
                                boolean allInside = true;
                                for (int j = 0; j < 3; j++) {
                                    // A null source counts as inside. Every present source must be
                                    // both hostile and within bounds.
                                    if (sources[j] != null
                                            && (!isOpponent(this, sources[j]) || !GameWorld.containsPoint(sources[j].posX, sources[j].posY, bounds))) {
                                        allInside = false;
                                    }
                                }
                                if (allInside) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 28: {
                                boolean anyRemoved = false;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isRemoved()) {
                                        anyRemoved = true;
                                    }
                                }
                                if (anyRemoved) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 29: {
                                boolean anyRemoved = false;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null && sources[j].isRemoved()) {
                                        anyRemoved = true;
                                    }
                                }
                                if (anyRemoved) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].markRemoved();
                                        }
                                    }
                                    markRemoved();
                                }
                                break dispatch;
                            }
                            case 34: {
                                boolean anyInside = false;
                                for (int j = 0; j < 3; j++) {
                                    if (sources[j] != null) {
                                        // For a kind-20 source, the enemy found from its params[6]
                                        // is tested first. The source itself is tested only when
                                        // that enemy does not qualify.
                                        if (sources[j].kind == 20) {
                                            final Actor unitByPower = findEnemyByPower(sources[j].params[6]);
                                            if (unitByPower != null && unitByPower.isStanding() && isOpponent(this, unitByPower)
                                                    && GameWorld.containsPoint(unitByPower.posX, unitByPower.posY, bounds)) {
                                                anyInside = true;
                                            } else if (isOpponent(this, sources[j]) && sources[j].isStanding()
                                                    && GameWorld.containsPoint(sources[j].posX, sources[j].posY, bounds)) {
                                                anyInside = true;
                                            }
                                        } else if (isOpponent(this, sources[j]) && GameWorld.containsPoint(sources[j].posX, sources[j].posY, bounds)) {
                                            anyInside = true;
                                        }
                                    }
                                }
                                if (anyInside) {
                                    for (int j = 0; j < 3; j++) {
                                        if (targets[j] != null) {
                                            targets[j].activate();
                                        }
                                    }
                                    // This plain break leaves only the trigger switch, so the
                                    // shared destroy() below runs.
                                    break;
                                }
                                break dispatch;
                            }
                            default:
                                break dispatch;
                        }
                        markRemoved();
                        break;
                    }
                    case 101: {
                        runTaskTrigger();
                        break;
                    }
                    case 103: {
                        updateViewportFocus();
                        break;
                    }
                    case 104: {
                        switch (params[2]) {
                            case 3: {
                                if (GameWorld.overlaps(GameWorld.player.hitBox, bounds)) {
                                    if (params[3] == 1) {
                                        GameWorld.activateGate(params[6]);
                                        GameWorld.setGate(params[8]);
                                    } else {
                                        GameWorld.clearGates();
                                    }
                                    markRemoved();
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                // Countdown rule: params[9] only moves once it differs from
                                // params[8]. While they are equal, a non-zero counterEnabled bumps
                                // params[8] by one, which starts the countdown on the next frame.
                                // Example: both at 60, bump to 61, then params[9] falls 60 to 0
                                // over 60 frames and ends the countdown.
                                if (params[9] != params[8]) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        GameWorld.endCountdown();
                                        markRemoved();
                                    }
                                    break;
                                }
                                if (counterEnabled != 0) {
                                    params[8]++;
                                }
                                break;
                            }
                            case 5: {
                                if (GameWorld.overlaps(GameWorld.player.bounds, bounds)) {
                                    GameWorld.player.pickupCollected = true;
                                    // One bit per pickup is set in both the current and saved
                                    // masks. params[10] must stay within 0..31, because Java masks
                                    // int shift counts to five bits and 1 << 32 equals 1.
                                    GameWorld.collectedMask |= 1 << params[10];
                                    GameWorld.savedCollectedMask |= 1 << params[10];
                                    markRemoved();
                                }
                                break;
                            }
                            case 6: {
                                if (GameWorld.overlaps(GameWorld.player.hitBox, bounds)) {
                                    GameWorld.setSwitch(params[3] == 1,
                                            params[6]);
                                    markRemoved();
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                if (!hasFlag(65536)) {
                                    if (params[3] == 1) {
                                        GameWorld.player.activeTrigger = this;
                                    } else {
                                        GameWorld.player.activeTrigger = null;
                                    }
                                }
                                break;
                            }
                            case 10: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    GameWorld.player.params[1] = 1;
                                    break;
                                }
                                // Written every frame, 1 inside and -1 outside. With several such
                                // triggers, the last one processed decides the value.
                                GameWorld.player.params[1] = -1;
                                break;
                            }
                            case 11: {
                                if (isOpponent(this, GameWorld.player) && !GameWorld.player.isCharging() && !GameWorld.player.isSelectable() && GameWorld.player.state != 24 && !GameWorld.player.isSelectable() && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    // The push speed from params[7] is only forced onto the player
                                    // outside state 5. partner records which current holds the
                                    // player, so only that same current releases it.
                                    velY = GLLib.toFixed(params[7]);
                                    if (GameWorld.player.state != 5) {
                                        GameWorld.player.velY = velY;
                                    }
                                    GameWorld.player.setMoving(false);
                                    GameWorld.player.clearPath();
                                    GameWorld.player.refreshPath();
                                    GameWorld.player.target = this;
                                } else if (GameWorld.player.target == this) {
                                    GameWorld.player.target = null;
                                }
                                // The current's own update runs whether or not the player is
                                // caught.
                                updateCurrent();
                                break;
                            }
                            case 12: {
                                updateLift();
                                break;
                            }
                            case 13: {
                                if (isOpponent(this, GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    ((Actor)GameWorld.player).animPhase = 1;
                                    GameWorld.player.creator = this;
                                    break;
                                }
                                // animPhase is reset only by the zone recorded as the player's
                                // creator, so leaving one zone does not undo another.
                                if (this == GameWorld.player.creator) {
                                    ((Actor)GameWorld.player).animPhase = 0;
                                    break;
                                }
                                break;
                            }
                            case 14: {
                                if (GameWorld.overlaps(bounds, GameWorld.player.hitBox)) {
                                    dispatchSimpleAction(GameWorld.player, 40, 0, 0, 0, -1);
                                    // The respawn timer is started only when it is not already
                                    // running, so staying in contact does not restart it.
                                    if (GameWorld.player.respawnTimer <= 0) {
                                        GameWorld.player.respawnTimer = 16;
                                    }
                                    GameWorld.setViewport(8, 85, 90, 0, 0, 800, 480);
                                    break;
                                }
                                break;
                            }
                            case 15: {
                                pulseMagnet();
                                break;
                            }
                            case 18: {
                                // The marker lookup runs only when the HUD shows a different id,
                                // which avoids searching on every frame inside the area.
                                if (isOpponent(this, GameWorld.player) && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds) && (GameWorld.hudMarker == null || GameWorld.hudMarker.id != this.getAttr(15))) {
                                    final Point itemById = findSceneObject(this.getAttr(15));
                                    if (itemById != null) {
                                        GameWorld.hudMarker = itemById;
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            }
                            case 19: {
                                if (GameWorld.player.state != 74 && GameWorld.overlaps(bounds, GameWorld.player.bounds)) {
                                    GameWorld.player.setState(74);
                                    break;
                                }
                                break;
                            }
                            case 20: {
                                emitBurst(3);
                                for (int k = 0; k < GameWorld.actorCount; ++k) {
                                    Actor entity = GameWorld.actors[k];
                                    // Subtypes 28, 20, 21 and 7 are exempt, and so are entities
                                    // already in state 2, so each entity bursts only once. The
                                    // spawn point is jittered by up to 4608 on each axis.
                                    if (entity != null && entity.state != 2 && entity.params[0] != 28 && entity.params[0] != 20
                                            && entity.params[0] != 21 && GameWorld.isInside(entity, bounds) && entity.params[0] != 7) {
                                        entity.state = 2;
                                        int x = entity.posX + GLLib.random(-4608, 4608);
                                        int y = entity.posY + GLLib.random(-4608, 4608);
                                        GameWorld.spawnAt(x, y, 22, 0);
                                        GameWorld.spawnAt(x, y, 4, GameWorld.randomRange(11, 12));
                                    }
                                }
                                break;
                            }
                            case 21: {
                                updateBarrier();
                                break;
                            }
                            case 22: {
                                updateRepair();
                                break;
                            }
                            case 26: {
                                final int tile2 = params[6];
                                // Once the tile no longer matches params[6], the whole region is
                                // rewritten and the trigger removed. Tile 2 also sends a player
                                // standing inside to state 74.
                                if (tile2 != updateTile()) {
                                    GameWorld.setTiles(bounds[0], bounds[1], bounds[2], bounds[3], tile2);
                                    if (tile2 == 2 && GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                        GameWorld.player.setState(74);
                                    }
                                    markRemoved();
                                    break;
                                }
                                break;
                            }
                            case 28: {
                                if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    GameWorld.shakeScreen(params[6], params[7], params[9]);
                                    markRemoved();
                                    break;
                                }
                                break;
                            }
                            case 31: {
                                if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    if (params[3] == 1) {
                                        // Player state 126 blocks both mounting and dismounting.
                                        if (!GameWorld.player.isMounted() && GameWorld.player.state != 126) {
                                            GameWorld.player.setState(51);
                                            break;
                                        }
                                        break;
                                    } else {
                                        if (GameWorld.player.isMounted() && GameWorld.player.state != 126) {
                                            GameWorld.player.setState(2);
                                            break;
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            case 32: {
                                if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    if (params[3] == 1) {
                                        // The flag check keeps the timer from restarting on every
                                        // frame inside the area.
                                        if (!GameWorld.player.hasFlag(512)) {
                                            GameWorld.player.setFlag(512);
                                            GameWorld.player.setTimer(70);
                                            break;
                                        }
                                        break;
                                    } else {
                                        if (GameWorld.player.hasFlag(512)) {
                                            GameWorld.player.clearFlag(512);
                                            GameWorld.player.setTimer(20);
                                            break;
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            case 34: {
                                // Linked ids are resolved lazily and cached. params[16] must
                                // resolve, because creator is used without a check inside the
                                // area.
                                if (creator == null) {
                                    creator = GameWorld.findActor(params[16]);
                                }
                                if (attached == null) {
                                    attached = GameWorld.findActor(params[15]);
                                }
                                if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    if (params[3] == 1) {
                                        creator.activate();
                                        if (attached != null) {
                                            attached.deactivate();
                                        }
                                    } else {
                                        creator.deactivate();
                                        if (attached != null) {
                                            attached.activate();
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 36: {
                                if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
                                    if (creator == null) {
                                        creator = GameWorld.findActor(params[16]);
                                    }
                                    if (target == null) {
                                        target = GameWorld.findActor(params[15]);
                                    }
                                    if (creator != null) {
                                        creator.setTimer(params[14]);
                                    }
                                    if (target != null) {
                                        target.setTimer(params[14]);
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            }
                            case 40: {
                                if (GameWorld.overlaps(GameWorld.player.hitBox, bounds)) {
                                    // params[9] counts frames of overlap and pauses while the
                                    // player is away. Every params[8] frames of contact spawns one
                                    // unit within 5120 of the player.
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        params[9] = params[8];
                                        GameWorld.spawnAt(GameWorld.randomRange(GameWorld.player.posX - 5120, GameWorld.player.posX + 5120),
                                                GameWorld.randomRange(GameWorld.player.posY - 5120, GameWorld.player.posY + 5120), 56, 67);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 41: {
                                if (GameWorld.overlaps(GameWorld.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        // The next interval is randomized around params[8]: 30
                                        // gives 25 to 35.
                                        params[9] = GameWorld.randomRange(params[8] - 5, params[8] + 5);
                                        // A random point across the 800x480 area is clamped
                                        // through the world's clampX and clampY.
                                        GameWorld.spawnAt(GameWorld.clampX(GameWorld.randomRange(0, 800)), GameWorld.clampY(GameWorld.randomRange(0, 480)), 40, 3);
                                        GameWorld.shakeScreen(4, 4, 4);
                                        GameWorld.playSound(17);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 42: {
                                if (GameWorld.overlaps(GameWorld.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        params[9] = params[8];
                                        final int x = GameWorld.randomRange(GameWorld.player.posX - 5120, GameWorld.player.posX + 5120);
                                        final int y = GameWorld.randomRange(GameWorld.player.posY - 5120, GameWorld.player.posY + 5120);
                                        final Actor unit = getPooledUnit(2);
                                        // A pooled unit is reused only while it is in state 9.
                                        // Otherwise the spawn is skipped, but the counter has
                                        // already been reset.
                                        if (unit != null && unit.state == 9) {
                                            unit.posX = x;
                                            unit.posY = y;
                                            int side = GameWorld.randomRange(0, 3);
                                            int clampY = y;
                                            int clampY2 = x;
                                            // Look for a side of the spawn point that lands on walkable ground
                                            for (int i = 0; i < 4; i++) {
                                                side = (side + i) % 4;
                                                // (side << 1) + 1 maps sides 0..3 to codes 1, 3, 5
                                                // and 7, one per diagonal offset of 32000 in x and
                                                // 57600 in y. That code is stored in the unit's
                                                // params[1].
                                                switch ((side << 1) + 1) {
                                                    case 1:
                                                        clampY = y - 57600;
                                                        clampY2 = x + 32000;
                                                        break;
                                                    case 3:
                                                        clampY = 57600 + y;
                                                        clampY2 = x + 32000;
                                                        break;
                                                    case 5:
                                                        clampY2 = x - 32000;
                                                        clampY = 57600 + y;
                                                        break;
                                                    case 7:
                                                        clampY = y - 57600;
                                                        clampY2 = x - 32000;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Offsets are shifted down by 8 to match the tile
                                                // lookup's whole-unit coordinates.
                                                if (GameWorld.getTileFlags(clampY2 >> 8, clampY >> 8) == 1) {
                                                    break;
                                                }
                                                side = -1;
                                            }
                                            if (side != -1) {
                                                unit.changeAction(13);
                                                unit.params[1] = (side << 1) + 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 43: {
                                if (GameWorld.overlaps(GameWorld.player.hitBox, bounds)) {
                                    params[9]--;
                                    if (params[9] <= 0) {
                                        params[9] = params[8];
                                        final Actor unit2 = getPooledUnit(3);
                                        if (unit2 != null && unit2.state == 9) {
                                            unit2.posX = GameWorld.player.posX;
                                            // The pooled unit appears 25600 above the player.
                                            unit2.posY = GameWorld.player.posY - 25600;
                                            unit2.changeAction(10);
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 106: {
                        updateViewportScroll();
                        break;
                    }
                    case 107: {
                        updateTargeting();
                        break;
                    }
                    case 109: {
                        this.completeTrigger();
                        break;
                    }
                    case 110: {
                        if (params[6] == 1) {
                            break;
                        }
                        break;
                    }
                    case 113: {
                        startWarp();
                        break;
                    }
                    case 114: {
                        updateEntry();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        }
    }

     /**
      * z is not used. f is passed as the third argument, always with true.
      */
     public final void receiveDamage(int x, int y, int z, int f) {
        updateBehavior(x, y, f, true);
    }


	private void takeDamage(int val, int type, boolean flag) {
		if (!canAttack())
			return;

		if (type == 12) {
			tryStartAction();
			// For type 12 the passed val is ignored and replaced by Actor.getHitAmount(); a result of
			// zero or less applies nothing.
			val = Actor.getHitAmount();
			if (val <= 0)
				return;
		}

		params[1] -= val;
		// Above zero the unit survives; zero or below takes the kill path.
		if (params[1] > 0) {
			params[12] = 32;

			// these hit types only have a 5% chance to trigger state 6
			int rand = (type == 17 || type == 1 || type == 22 || type == 23 || type == 4) ? GameWorld.random(0, 100) < 5 ? 1 : 0 : 1;
			if (state != 6 && canFlinch() && !isDying()
					&& !hasFlag(0x20000000) && rand > 0) {
				startAction(6);
			}

			// Shakes only on every 16th frame, so repeated hits don't shake continuously.
			if (isKind(3) && (type == 23 || type == 4)
					&& GLLib.frameCounter % 16 == 0) {
				GameWorld.shakeScreen(16);
			}
		} else {
			GameWorld.onActorKilled(this, flag);

			if (hasAltDeath()) {
				if (type == 1) {
					startAction(26);
				} else {
					startAction(20);
				}
			} else if (canFlinch() || canFall()) {
				if (type == 1) {
					startAction(13);
				} else if (type == 24) {
					startAction(15);
				} else {
					startAction(7);
				}

			}

			if (isKind(3)) {
				GameWorld.shakeScreen(30);
			}
		}

		// Runs after both the survive and kill paths.
		if (type == 1) {
			setHitEffect(3);
		} else {
			setHitEffect(0);
		}
	}

    // ---- members the pieces call and no piece declared ----

    // Player-wide state (the player class and its clock are this class).
    static int bonusPercent;
    static int boostPercent;
    static Animation headEffect;
    static Animation bodyEffect;
    static int[] scrollBounds = new int[4];
    private static int clockTime;
    private static boolean clockRunning = true;
    private static int holdStart;
    private static int launchAngle;

    // Links to other actors, set by the actors that grab, push, enclose or threaten this one.
    Actor activeTrigger;
    Actor closestThreat;
    Actor currentZone;
    Actor enclosingActor;
    Actor grabber;
    Actor interactingActor;
    Actor linkedActor;
    Actor lockedTarget;
    Actor mount;
    Actor pusher;
    Actor threat;
    int aimState;
    int armorType;
    int blinkTimer;
    int drawOffsetX;
    int drawOffsetY;
    int hitCooldown;
    int pose;
    int respawnTimer;
    int weaponKind;
    boolean pickupCollected;
    private int facing;
    private int[] itemSlots;
    private int[] itemCounts;
    private int activeSlot;
    private int score;
    private int lifeCount;
    private int hitDirection;
    private int hitEffect;
    private int midPhase;
    private int latePhase;
    private int mode;
    private boolean carrying;
    private boolean grabbing;
    private boolean moving;
    private boolean triggered;
    private boolean frozenByScene;

    static int getTime() {
        return clockTime;
    }

    static int now() {
        return clockTime;
    }

    static void addTime(int amount, int extra) {
        clockTime += amount + extra;
    }

    /**
     * Stops the clock; tick(boolean) advances it only while it runs.
     */
    static void stop() {
        clockRunning = false;
    }

    static int getHoldTime() {
        return clockTime - holdStart;
    }

    /** A charged hit grows with the time the key was held: one point per 10 ms. */
    static int getHitAmount() {
        return getHoldTime() / 10;
    }

    static boolean isBoostActive() {
        return boostPercent > 0;
    }

    static boolean isBonusActive() {
        return bonusPercent > 0;
    }

    static int slotIndex(int slot) {
        return GameWorld.player == null ? -1 : GameWorld.player.itemAt(slot);
    }

    static int getItemSlot(int item) {
        if (GameWorld.player != null && GameWorld.player.itemSlots != null) {
            for (int i = 0; i < GameWorld.player.itemSlots.length; i++) {
                if (GameWorld.player.itemSlots[i] == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    static void setLaunchAngle(int angle) {
        launchAngle = angle;
    }

    static void beginScroll() {
        scrollBounds[0] = scrollBounds[1] = scrollBounds[2] = scrollBounds[3] = 0;
    }

    static void endScroll() {
        GameWorld.scrollActor = null;
    }

    // ---- inventory (player) ----

    private void ensureItems() {
        if (itemSlots == null) {
            itemSlots = new int[12];
            itemCounts = new int[12];
            for (int i = 0; i < itemSlots.length; i++) {
                itemSlots[i] = -1;
            }
        }
    }

    int currentSlot() {
        return activeSlot;
    }

    void setActiveSlot(int slot) {
        activeSlot = slot;
    }

    int itemAt(int slot) {
        ensureItems();
        return slot < 0 || slot >= itemSlots.length ? -1 : itemSlots[slot];
    }

    void setItem(int slot, int item) {
        ensureItems();
        itemSlots[slot] = item;
    }

    int getEquipped(int slot) {
        return itemAt(slot);
    }

    int itemCount() {
        ensureItems();
        return itemCounts[activeSlot];
    }

    int getItemCount(int slot) {
        ensureItems();
        return slot < 0 || slot >= itemCounts.length ? 0 : itemCounts[slot];
    }

    int nextFreeItem() {
        ensureItems();
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    int countOf(int item) {
        ensureItems();
        int n = 0;
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i] == item && item != -1) {
                n += itemCounts[i];
            }
        }
        return n;
    }

    void addCount(int slot, int amount) {
        ensureItems();
        itemCounts[slot] += amount;
    }

    int pickSlotIndex() {
        return GameWorld.random(0, 100);
    }

    int slotCost(int amount) {
        return amount;
    }

    int getPowerLevel() {
        return activeSlot;
    }

    int getPowerFor(int slot) {
        return getItemCount(slot);
    }

    int getWeaponId() {
        return itemAt(activeSlot);
    }

    int getScore() {
        return score;
    }

    void addScore(int amount) {
        score += amount;
    }

    void addProgress(int amount) {
        params[4] += amount;
    }

    void setLifeCount(int count) {
        lifeCount = count;
    }

    int getPotionCount() {
        return countOf(0);
    }

    int getReviveCount() {
        return lifeCount;
    }

    boolean hasKeyA() {
        return countOf(4) > 0;
    }

    boolean hasKeyB() {
        return countOf(5) > 0;
    }

    boolean hasKeyC() {
        return countOf(6) > 0;
    }

    boolean hasKeyD() {
        return countOf(7) > 0;
    }

    boolean hasBombs() {
        return countOf(8) > 0;
    }

    boolean hasMissiles() {
        return countOf(9) > 0;
    }

    boolean hasLasers() {
        return countOf(10) > 0;
    }

    boolean hasShields() {
        return countOf(11) > 0;
    }

    boolean hasScoreBonus() {
        return isBonusActive();
    }

    boolean isBonus() {
        return isBoostActive() || isBonusActive();
    }

    boolean canUseSpecial() {
        return getItemCount(activeSlot) > 0;
    }

    boolean canUseCombo() {
        return params[4] > 0 && !isBusyState();
    }

    boolean canUseFinisher() {
        return canUseCombo() && getItemCount(activeSlot) > 0;
    }

    int getChargeMax() {
        return 100;
    }

    // ---- player state ----

    /** The player's health. */
    int getHealth() {
        return params[4];
    }

    /** A kind-41 actor's health (its callers are that kind's), which it keeps in params[1]. */
    void setHealth(int value) {
        params[1] = value;
    }

    void setFacing(int dir) {
        facing = dir;
        if (sprite != null) {
            setHighlighted(dir >= 5);
        }
    }

    int getHeading() {
        return facing;
    }

    void setMoving(boolean on) {
        moving = on;
        if (!on) {
            stopMoving();
        }
    }

    void setGrabbing(boolean on) {
        grabbing = on;
    }

    boolean isGrabbing() {
        return grabbing;
    }

    void setCarrying(boolean on) {
        carrying = on;
    }

    boolean isCarrying() {
        return carrying;
    }

    void setCarriedId(int id) {
        carrying = id >= 0;
        params[5] = id;
    }

    void setFrozen(boolean on) {
        frozenByScene = on;
        if (on) {
            addFlags(536870912);
        } else {
            removeFlags(536870912);
        }
    }

    void setJumpTarget(int x, int y) {
        setDestination(x << 8, y << 8);
    }

    void setLaunchTarget(int x, int y) {
        setDestination(x << 8, y << 8);
    }

    void setDestination(int x, int y) {
        params[26] = x;
        params[27] = y;
    }

    boolean hasArrived() {
        return GameWorld.distance(posX, posY, params[26], params[27]) < 1;
    }

    void setMode(int m) {
        mode = m;
    }

    boolean isMode(int m) {
        return mode == m;
    }

    void setMidPhase(int v) {
        midPhase = v;
    }

    void setLatePhase(int v) {
        latePhase = v;
    }

    void setPose(int p) {
        pose = p;
        setAnim(p, -1);
    }

    boolean isAltMode() {
        return hasFlag(0x8000000);
    }

    boolean allowsNormalMode() {
        return (params[4] & 0x1000) == 0;
    }

    boolean allowsAltMode() {
        return (params[4] & 0x800) != 0;
    }

    boolean isAiming() {
        return aimState != 0;
    }

    boolean isCharging() {
        return hasFlag(0x4000);
    }

    boolean isSelectable() {
        return isActive() && !hasFlag(64);
    }

    boolean isMounted() {
        return mount != null;
    }

    boolean isHidden() {
        return !activeFlag;
    }

    boolean isImmune() {
        return isProtected() || GameWorld.invincible;
    }

    /** The frames after a hit in which no new hit lands. */
    boolean isProtected() {
        return hitCooldown > 0;
    }

    boolean isStunned() {
        return grabber != null;
    }

    boolean isKnockedDown() {
        return state == 17;
    }

    boolean isRespawning() {
        return respawnTimer > 0;
    }

    boolean isHurt() {
        return blinkTimer > 0;
    }

    boolean isRecovering() {
        return hitCooldown > 0 && blinkTimer <= 0;
    }

    boolean isDead() {
        return params[4] <= 0;
    }

    boolean isTransitioning() {
        return nextState != state;
    }

    boolean isInMenu() {
        return GameWorld.isPaused();
    }

    boolean isInHeldState() {
        return grabber != null;
    }

    boolean isControllable() {
        return !isFrozen() && grabber == null && !isBusyState();
    }

    boolean isPoweredUp() {
        return isBoostActive();
    }

    boolean canBeGrabbed() {
        return grabber == null && !isImmune();
    }

    boolean canBeHit() {
        return !isImmune() && !isDead();
    }

    boolean canGrab(Actor other) {
        return !grabbing && other != null && !isBusyState();
    }

    boolean isVulnerable(int type) {
        return !hasFlag(type);
    }

    void onGrabbedBy(Actor other) {
        grabber = other;
        grabbing = false;
    }

    void onHitBy(Actor source, int damage, int type) {
        if (isImmune()) {
            return;
        }
        attackerActor = source;
        params[4] -= damage;
        if (params[4] < 0) {
            params[4] = 0;
        }
        blinkTimer = 30;
        hitCooldown = 60;
        setHitDirection(type);
    }

    void setHitDirection(int dir) {
        hitDirection = dir;
    }

    void applyHit(Actor source, int damage, int type) {
        onHitBy(source, damage, type);
    }

    int counterDamage(int damage) {
        return isProtected() ? damage / 2 : 0;
    }

    /**
     * The part of an enemy's blow that the player sends back to the striker (Unit.7 reads it as
     * getReflectedDamage, Unit.11 as absorbDamage): none, the player takes blows and reflects nothing.
     */
    int reflectDamage(int damage) {
        return 0;
    }

    int damageOf(int damage) {
        return reflectDamage(damage);
    }

    void applyTimer(int frames) {
        timer = frames;
    }

    void setTimer(int frames) {
        timer = frames;
    }

    void startChannel(int channel) {
        params[14] = channel;
        holdStart = clockTime;
    }

    void reset() {
        stopMoving();
        grabber = null;
        lockedTarget = null;
        hitCooldown = 0;
        blinkTimer = 0;
    }

    void resetMotion() {
        stopMoving();
        velX = velY = 0;
    }

    void resetMotion(int v) {
        velX = velY = v;
        moveStep = pendingVelY = v;
    }

    void clearPath() {
        effect = null;
        currentAction = null;
    }

    void refreshPath() {
        if (waypoint != null) {
            setWaypoint(waypoint.x, waypoint.y);
        }
    }

    void setInteraction(Actor other, boolean on) {
        interactingActor = on ? other : null;
    }

    void clearFlag(int flag) {
        removeFlags(flag);
    }

    void setFlag(int flag) {
        addFlags(flag);
    }

    void startBehavior(Object source, int newState, int arg) {
        params[6] = arg;
        setState(newState);
    }

    void triggerEvent(Object source, int damage, int type) {
        onHitBy(source instanceof Actor ? (Actor) source : null, damage, type);
    }

    boolean isPlaying(int anim) {
        return getSpriteAnim() == anim;
    }

    boolean isSpecialState() {
        return state == 37 || state == 38 || state == 39 || state == 40 || state == 41;
    }

    // ---- kinds ----

    static boolean isMonsterKind(int k) {
        return k == 1 || k == 22 || k == 41;
    }

    static boolean isAttackKind(int k) {
        return k == 1 || k == 22 || k == 41;
    }

    static boolean isCombatKind(int k) {
        return k == 1 || k == 12 || k == 14 || k == 22 || k == 39 || k == 41;
    }

    static boolean isEnemyKind(int k) {
        return k == 1 || k == 22 || k == 41;
    }

    static boolean isHostileKind(int k) {
        return k == 1 || k == 22 || k == 41 || k == 39;
    }

    static boolean isMultiPartKind(int k) {
        return k == 41;
    }

    static boolean isNoSpriteKind(int k) {
        return k == 15 || k == 16 || k == 18;
    }

    boolean isTargetKind(int k) {
        return isHostileKind(k) || k == 12;
    }

    boolean isKind(int k) {
        return params[0] == k;
    }

    /** Walkers, shooters and flyers are the enemy types held in params[0]. */
    boolean isWalker() {
        return !isFlyer() && !isShooter();
    }

    boolean isShooter() {
        return isRangedType(params[0]);
    }

    boolean isFlyer() {
        return hasFlag(512);
    }

    boolean isExplosive(int type) {
        return type == 3 || type == 5;
    }

    int getMonsterId() {
        return params[0];
    }

    /** The angle at which a shot leaves for the target, or the player (Unit.6's probeTerrain). */
    int angleToTarget() {
        return angleTo(target != null ? target : GameWorld.player, 0, 0);
    }

    /** Kind 12 can be hit while it has hit points and is not in its dying state 4. */
    boolean isGuarded() {
        return state != 4 && params[0] > 0;
    }

    /** Kind 39 can be hit under the same flags as in updateAllTargets. */
    boolean isShielded() {
        return hasFlag0x80() && !isLocked() && !hasFlag(64);
    }

    boolean isSpecialTarget() {
        return (params[4] & 0x400) != 0;
    }

    boolean isTrapTarget() {
        return (params[4] & 0x200) != 0;
    }

    /** Bit of the record's flags. */
    boolean hasTrait(int bit) {
        return hasFlag(1 << bit);
    }

    boolean hasCondition(int bit) {
        return hasBits(params[3], 1 << bit);
    }

    boolean hasStatus(int value) {
        return params[3] == value;
    }

    boolean hasAltState() {
        return !hasBits(params[16], 16) || !hasBits(params[16], 32);
    }

    boolean isHorizontal() {
        return params[3] == 0;
    }

    boolean isVertical() {
        return params[3] == 1;
    }

    boolean diesOnContact() {
        return params[7] == 4 && params[2] <= 1;
    }

    boolean isDestroyed() {
        return hasFlag(0x10000);
    }

    boolean isRemoved() {
        return hasFlag(0x10000);
    }

    boolean isVisible() {
        return activeFlag && !hasFlag(32);
    }

    boolean isStanding() {
        return velX == 0 && velY == 0 && !isDying();
    }

    boolean isInactive2() {
        return state == 0 || hasFlag(64);
    }

    boolean isExcluded() {
        return hasFlag(0x10000) || hasFlag(64);
    }

    boolean isStateCurrent(int s) {
        return state == s;
    }

    boolean checkPhase(int p) {
        return params[2] == p;
    }

    boolean isBusy() {
        return isBusyState() || grabber != null;
    }

    boolean isBusy(Actor a) {
        return a.isBusyState() || a.hasPath();
    }

    boolean isDisabled(Actor a) {
        return isInactive(a) || a.isFrozen();
    }

    boolean isEnemy(Actor a) {
        return a != null && isOpponent(this, a);
    }

    /** The player, the partner and what the player made stand on one side, every other actor on the other. */
    static boolean isOpponent(Actor a, Actor b) {
        return a != null && b != null && a != b && onPlayerSide(a) != onPlayerSide(b);
    }

    private static boolean onPlayerSide(Actor a) {
        return a.kind == 0 || a == GameWorld.partner || a.creator != null && a.creator.kind == 0;
    }

    static boolean areLinked(Actor a, Actor b) {
        return a.attached == b || b.attached == a || a.creator == b || b.creator == a;
    }

    static boolean isLinked(Actor a, Actor b) {
        return areLinked(a, b);
    }

    static boolean isSameArea(Actor a, Actor b) {
        return a != null && b != null && !differsByFlag(a, b);
    }

    static boolean isSameZone(Actor a, Actor b) {
        return isSameArea(a, b);
    }

    static boolean isNear(Actor a, Actor b) {
        return GameWorld.distance(a, b) <= 108;
    }

    static boolean isTouching(Actor a, Actor b) {
        return isSameArea(a, b) && !isInactive(b);
    }

    static boolean isFacing(Actor a, Actor b) {
        return a.hasFlag(1) ? b.posX <= a.posX : b.posX >= a.posX;
    }

    boolean canInteractWith(Actor a) {
        return a != null && a != this && isSameArea(this, a) && !a.hasFlag(64);
    }

    boolean canBeTargetedBy(Actor a) {
        return !isHidden() && isSameArea(this, a);
    }

    static boolean canStrike(Actor a, Actor b, boolean facingOnly) {
        return b != null && isSameArea(a, b) && (!facingOnly || isFacing(a, b));
    }

    boolean usesWaypoints() {
        return params[11] >= 0;
    }

    boolean isCloseTo(int x, int y, int range) {
        return GameWorld.length(x - posX, y - posY) <= range;
    }

    boolean isVisibleAt(int x, int y) {
        return GameWorld.containsPoint(x, y, GameWorld.viewRect);
    }

    boolean isPointAvailable(int node, int owner) {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor a = GameWorld.actors[i];
            if (a != this && a.params != null && a.lockedTarget != null && a.params[0] == node && a.groupId != owner) {
                return false;
            }
        }
        return true;
    }

    boolean isRewardEnabled(int type) {
        return type != 1 || !isBoostActive();
    }

    static boolean isBonusItem(int item, int type) {
        return item == type;
    }

    // ---- numbers ----

    static int centerX(int[] r) {
        return r[0] + r[2] >> 1;
    }

    static int centerY(int[] r) {
        return r[1] + r[3] >> 1;
    }

    private int[] rectOf(int type) {
        return type == 0 ? hitBox2 : type == 1 ? hitBox : type == 2 ? anchor : bounds;
    }

    /** The centre of rect type i (0 = hitBox2, 1 = hitBox, 2 = anchor, 3 = bounds), or the position. */
    int getAnchorX(int i) {
        applyTilePath(i);
        int[] r = rectOf(i);
        return r == null || GameWorld.isEmptyRect(r) ? posX : centerX(r);
    }

    int getAnchorY(int i) {
        applyTilePath(i);
        int[] r = rectOf(i);
        return r == null || GameWorld.isEmptyRect(r) ? posY : centerY(r);
    }

    int adjustX(int i) {
        return posX + (params[i] << 8);
    }

    int adjustY(int i) {
        return posY + (params[i] << 8);
    }

    int toHudX(int x) {
        return GameWorld.toScreenX(x);
    }

    int toHudY(int y) {
        return GameWorld.toScreenY(y);
    }

    int getSpeed() {
        return params[5] << 8;
    }

    /**
     * which 0 is a's hit points, its record's health (params[2]); 1 the damage of a hit, which
     * grows with the level (0..9).
     */
    int getStat(Actor a, int level, int which) {
        return which == 0 ? a.params[2] : 5 + level * 3;
    }

    int getDamage(int level) {
        return getStat(this, level, 1);
    }

    int baseDamage(int type) {
        return getDamage(type);
    }

    int defaultValueFor(int type) {
        return type * 10;
    }

    int getGroundType() {
        return GameWorld.getTileType(posX >> 8, posY >> 8);
    }

    int updateTile() {
        return getGroundType();
    }

    int getAttr(int i) {
        return params[i];
    }

    int getLevel() {
        return params[3];
    }

    static short rankOf(int id) {
        return (short) (id / 10);
    }

    static int poolCapacity() {
        return 64;
    }

    static int rewardCount(int type) {
        return type == 0 ? 3 : 1;
    }

    static int rewardToSpawnId(Integer type) {
        return 100 + type.intValue();
    }

    static int getSpawnWeight(int type) {
        return type < 5 ? 10 - type : 1;
    }

    static int getSpawnType(Integer type) {
        return type.intValue();
    }

    static int baseWaveSize() {
        return 3;
    }

    int[] getPointOffset(int key) {
        int[] r = new int[2];
        if (bounds != null) {
            r[0] = (key & 1) == 0 ? bounds[0] - posX : bounds[2] - posX;
            r[1] = bounds[1] - posY;
        }
        return r;
    }

    int[] getAttachPoints(boolean alt) {
        applyTilePath(alt ? 2 : 3);
        return GameWorld.isEmptyRect(alt ? anchor : bounds) ? null : alt ? anchor : bounds;
    }

    TileMap getActorTileMap() {
        return sprite == null ? null : sprite.getTileMap();
    }

    Point getWaypoint(int id) {
        return findSceneObject(id);
    }

    Point getSpawnAction(int id) {
        return findSceneObject(id);
    }

    Actor findEnemyByPower(int power) {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor a = GameWorld.actors[i];
            if (isOpponent(this, a) && a.params[3] >= power) {
                return a;
            }
        }
        return null;
    }

    Actor getPooledUnit(int k) {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor a = GameWorld.actors[i];
            if (a.kind == k && a.hasFlag(0x10000)) {
                a.removeFlags(0x10000);
                return a;
            }
        }
        return GameWorld.spawnActor(posX, posY, k, 0);
    }

    static Actor createSpawnAt(int x, int y) {
        return createSpawn(x, y, 0);
    }

    // ---- moving ----

    void faceTowards(Actor a) {
        if (a != null && sprite != null) {
            setHighlighted(a.posX < posX);
        }
    }

    void steerTowards(int x, int y, int maxX, int maxY) {
        int dx = x - posX, dy = y - posY;
        velX = dx > maxX ? maxX : dx < -maxX ? -maxX : dx;
        velY = dy > maxY ? maxY : dy < -maxY ? -maxY : dy;
        applyMovement();
    }

    void alignToSpeed(int speed, int dir, int offset) {
        int s = (speed << 8) + offset;
        velX = dir == -1 ? (hasFlag(1) ? -s : s) : dir * s;
    }

    void alignToSpeed(int speed, int tier) {
        alignToSpeed(speed + tier, -1, 0);
    }

    boolean canMoveTo(int x, int y) {
        return !isBlockingTile(GameWorld.getTile(x >> 8, y >> 8));
    }

    boolean canReachActor(int x, int y) {
        return canMoveTo(x, y);
    }

    boolean tryDirection(int angle) {
        int nx = posX + (GLLib.X(angle) * getSpeed() >> 8);
        int ny = posY + (GLLib.W(angle) * getSpeed() >> 8);
        if (!canMoveTo(nx, ny)) {
            return false;
        }
        velX = nx - posX;
        velY = ny - posY;
        return true;
    }

    boolean hasLineOfSight(int x1, int y1, int x2, int y2) {
        int steps = GameWorld.distance(x1, y1, x2, y2) / 36 + 1;
        for (int i = 0; i <= steps; i++) {
            if (!canMoveTo(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps)) {
                return false;
            }
        }
        return true;
    }

    boolean hasLineOfSight(Actor a, Actor b) {
        return a != null && b != null && hasLineOfSight(a.posX, a.posY, b.posX, b.posY);
    }

    boolean isPathBlocked(Actor a, Actor b, int flags) {
        return !hasLineOfSight(a, b);
    }

    boolean isPathBlocked(int x1, int y1, int x2, int y2, int flags) {
        return !hasLineOfSight(x1, y1, x2, y2);
    }

    boolean checkArea(int left, int top, int right, int bottom, int unit) {
        int[] r = new int[] {left * unit << 8, top * unit << 8, right * unit << 8, bottom * unit << 8};
        return GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, r);
    }

    /** Goes to the screen point (moveStep, pendingVelY) that a shot's arc reached (Unit.18's targetX, targetY). */
    void moveToTarget() {
        posX = GameWorld.toWorldX(moveStep);
        posY = GameWorld.toWorldY(pendingVelY);
    }

    void updateVelocity() {
        posX += velX;
        posY += velY;
    }

    void followAttached() {
        if (attached != null) {
            posX = attached.posX;
            posY = attached.posY;
        }
    }

    void findWaypoint() {
        if (waypoint == null) {
            currentAction = getWaypoint(params[11]);
        }
    }

    void applyScreenPos() {
        screenX = GameWorld.toScreenX(posX);
        screenY = GameWorld.toScreenY(posY);
    }

    void loadScreenPos() {
        restoreFromScreen();
    }

    void resetDirection() {
        velX = velY = 0;
        if (sprite != null) {
            setHighlighted(false);
        }
    }

    void updateMotion() {
        applyMovement();
        applyScreenPos();
    }

    void updateCommon() {
        if (params[20] > 0) {
            params[20]--;
        }
    }

    void updateSenses() {
        if (target != null && !isSameArea(this, target)) {
            target = null;
        }
    }

    boolean runScript() {
        if (effect == null) {
            return false;
        }
        effect.update(GLLib.frameTime);
        if (effect.isFinished()) {
            effect = null;
        }
        return true;
    }

    void finishUpdate() {
        applyScreenPos();
        syncSprite();
    }

    /** Start of a frame: the hit countdowns run down, and the player's frame runs the clock. */
    void resetFrame() {
        dirty = false;
        if (this == GameWorld.player && clockRunning) {
            clockTime += GLLib.frameTime;
        }
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        if (respawnTimer > 0) {
            respawnTimer--;
        }
    }

    /** Places the sprites for this frame; tick(boolean) then advances them by the frame time. */
    void stepAnimation() {
        applyScreenPos();
    }

    void updateAnimation() {
        if (sprite != null) {
            sprite.setPosition(screenX, screenY);
        }
    }

    void applyInput() {
        if (!isFrozen()) {
            applyMovement();
        }
    }

    /** The player's walking speed (fixed point a tick) and the reach of its blow (pixels). */
    static final int PLAYER_SPEED = 4 << 8, PLAYER_REACH = 72;

    /**
     * The player's own frame (its class is this one): the direction keys walk it where the tiles
     * let it and turn it that way, and OK strikes each hostile actor within reach in front of it.
     */
    void updatePlayer() {
        if (isFrozen() || params[4] <= 0) {
            stopMoving();
            return;
        }
        velX = (GameWorld.isMoveRight() ? PLAYER_SPEED : 0) - (GameWorld.isMoveLeft() ? PLAYER_SPEED : 0);
        velY = (GameWorld.isMoveDown() ? PLAYER_SPEED : 0) - (GameWorld.isMoveUp() ? PLAYER_SPEED : 0);
        if (getDirection() >= 0) {
            setFacing(getDirection());
        }
        if (canMoveTo(posX + velX, posY)) {
            posX += velX;
        }
        if (canMoveTo(posX, posY + velY)) {
            posY += velY;
        }
        if (GameWorld.isKeyPressed(GameWorld.KEY_OK)) {
            for (int i = 0; i < GameWorld.actorCount; i++) {
                Actor a = GameWorld.actors[i];
                if (isHostileKind(a.kind) && !isInactive(a) && GameWorld.distance(this, a) <= PLAYER_REACH && canStrike(this, a, true)) {
                    dispatchSimpleAction(a, getDamage(GameWorld.getActorLevel(this)), 0, a.posX - posX, a.posY - posY, -1);
                    GameWorld.onActorHit(a);
                }
            }
        }
    }

    void alert() {
        if (state == 1) {
            target = GameWorld.player;
            setState(2);
        }
    }

    void pulseMagnet() {
        if (GameWorld.distance(this, GameWorld.player) < 216) {
            GameWorld.player.velX += GameWorld.player.posX < posX ? 256 : -256;
        }
    }

    // ---- animation and state ----

    /** Keeps the direction in params[2], which setDirection(int,int,int) reads. */
    void setDirection(int dir) {
        params[2] = dir;
    }

    void tickAction(int speed) {
        tickAction(speed, GLLib.frameDelta);
    }

    /** Tiles 1 and 12 are solid. */
    static boolean isBlockingTile(int tile) {
        return tile == 1 || tile == 12;
    }

    void setLevel(int level) {
        params[3] = level;
    }

    void renderOverlay(y g) {
        if (sprite != null) {
            sprite.setPosition(screenX, screenY);
            sprite.draw();
        }
    }

    void playAnim(int anim) {
        setAnim(anim, -1);
    }

    int dirAnim(int base, int mode, int dir) {
        return base + (dir >= 5 ? 8 - dir : dir);
    }

    int resolveAnim(int base, int mode, int dir) {
        return dirAnim(base, mode, dir);
    }

    void animationDirChange(int s) {
        setAnim(dirAnim(getSpriteAnim() < 0 ? 0 : getSpriteAnim() - getSpriteAnim() % 8, 0, params[4]), -1);
    }

    void applyAnimParams(int anim) {
        params[10] = anim;
    }

    void selectVariant(int v) {
        animPhase = v;
        if (sprite != null) {
            sprite.setVariant(v);
        }
    }

    void switchAction(int anim, int loops) {
        setAnim(anim, loops);
    }

    void triggerAction(int action) {
        setState2(action + 1);
    }

    void changeAction(int s) {
        setState(s);
    }

    void advancePhase(int step) {
        params[2] += step;
    }

    void setStance(int s) {
        params[2] = s;
        setAnim(s, -1);
    }

    void startSubAction(int s) {
        changeState(s);
    }

    void setTriggered(boolean on) {
        triggered = on;
        if (on) {
            addFlags(0x100000);
        } else {
            removeFlags(0x100000);
        }
    }


    void setHitEffect(int e) {
        hitEffect = e;
    }

    void playHitEffect(int e) {
        hitEffect = e;
        GameWorld.playSound(17 + e);
    }

    void playHitEffect() {
        playHitEffect(0);
    }

    void clearHitState() {
        removeFlags(536870912);
        hitEffect = 0;
    }

    boolean canAttack() {
        return isActive() && !hasFlag(64) && params[1] > 0;
    }

    boolean canFlinch() {
        return !hasFlag(2048);
    }

    boolean canFall() {
        return !isFlyer();
    }

    boolean hasAltDeath() {
        return hasFlag(0x80000);
    }

    void initTimers(int value) {
        timer = value;
        cooldown = value;
    }

    void react(int s) {
        changeState(s);
    }

    /** The kill was counted at the blow (GameWorld.onActorKilled); the actor now leaves. */
    void finishDeath(Actor a) {
        a.markRemoved();
    }

    void onActorDied(Actor a) {
        if (target == a) {
            target = null;
        }
        if (enemy == a) {
            enemy = null;
        }
    }

    /** Points a at the actor with group id, or at nothing for -1. */
    static void assignTarget(Actor a, int group) {
        a.target = group == -1 ? null : GameWorld.findActor(group);
    }

    void applyHitValue(int v) {
        params[1] -= v;
    }

    void applyEffectKind(short anim) {
        if (sprite != null) {
            sprite.setAnim(anim, -1);
        }
    }

    void activate() {
        removeFlags(32);
        setState(1);
    }

    void deactivate() {
        addFlags(32);
    }

    void clearLinkedFlags() {
        if (attached != null) {
            attached.removeFlags(0x600);
        }
    }

    void releaseLinked() {
        if (attached != null) {
            attached.attached = null;
            attached = null;
        }
    }

    void emitBurst(int n) {
        for (int i = 0; i < n; i++) {
            GameWorld.spawnActor(posX, posY, 35, 7);
        }
    }

    // ---- spawning and rewards ----

    /** Spawns the effect actor of kind 40 here; mode goes to pendingAction for spawnActor. */
    void spawnAt(int x, int y, int unused, boolean resetFocus, boolean screenEffect, boolean spawnEffect, int m) {
        pendingAction = m;
        spawnActor(40, x, y, -1, resetFocus, screenEffect, spawnEffect, true, this);
    }

    void spawnBlast(int x, int y, int unused, boolean resetFocus, boolean screenEffect, boolean spawnEffect, int m) {
        spawnAt(x, y, unused, resetFocus, screenEffect, spawnEffect, m);
    }

    boolean spawnParticle(int k, int x, int y) {
        return GameWorld.spawnActor(x, y, k, 0) != null;
    }

    void spawnPickup(int amount, int type, int k, boolean big) {
        Actor a = GameWorld.spawnActor(posX, posY, k, type);
        if (a != null) {
            a.params[1] = amount;
            if (big) {
                a.addFlags(4);
            }
        }
    }

    void giveReward(int amount, int type, int item) {
        if (type == 2) {
            GameWorld.addScore(amount);
        } else {
            GameWorld.player.addCount(GameWorld.player.currentSlot(), amount);
        }
    }

    boolean dropItem(int item, boolean now) {
        if (item < 0) {
            return false;
        }
        // a pickup as the level's (kind 104, subtype 5, 30 pixels square) centred here, item its bit
        short[] record = new short[17];
        record[1] = -1;
        record[2] = (short) ((posX >> 8) - 15);
        record[3] = (short) ((posY >> 8) - 15);
        record[4] = record[5] = 30;
        record[7] = 5;
        record[12] = (short) item;
        create(104, record).applyTilePath(3);
        return true;
    }

    boolean tryDropItem(int item, boolean now) {
        return GameWorld.random(0, 100) < 50 && dropItem(item, now);
    }

    // ---- drawing and hints ----

    void showIcon(int icon, int x, int y) {
        GameWorld.spawnActor(x, y, 40, icon);
    }

    void showHint(int icon) {
        showIcon(icon, posX, bounds[1]);
    }

    void showPrompt(int icon) {
        showHint(icon);
    }

    void drawBonus(y g, int value) {
        drawScore(g, value);
    }

    void renderCharge() {
        if (altSprite != null) {
            altSprite.setPosition(screenX, screenY);
            altSprite.draw();
        }
    }

    void getAnimRect(Animation a, int anim, int frame, int type, int[] rect, int rectFlags) {
        computeSpriteBox(a, anim, frame, type, rect, rectFlags);
    }

    /** The box of the frame placed at fixed-point (x, y), in fixed point. */
    void getFrameBounds(TileMap map, int[] rect, int anim, int frame, int x, int y, int flip) {
        map.getAnimRect(rect, anim, frame, x >> 8, y >> 8, flip);
        for (int i = 0; i < 4; i++) {
            rect[i] <<= 8;
        }
    }

    void fillFrameRect(TileMap map, int[] rect, int anim, int frame, int x, int y, int flip) {
        getFrameBounds(map, rect, anim, frame, x, y, flip);
    }

    Animation loadSprite(TileMap sheet, Animation a, int anim, int loops) {
        return ensureSprite(sheet, a, anim, loops);
    }

    // ---- per-kind updates that tick(boolean) calls ----

    void updateSequence() {
        tickAction(getSpeed(), 1);
    }

    /** Moves by velX/velY and turns back at the edges of bounds. */
    void updatePlatform() {
        posX += velX;
        posY += velY;
        if (posX < bounds[0] || posX > bounds[2]) {
            velX = -velX;
        }
        if (posY < bounds[1] || posY > bounds[3]) {
            velY = -velY;
        }
    }

    /** params[17] counts through params[3] phases, one step each params[9] ticks. */
    void updateCycle() {
        if (++timer >= params[9]) {
            timer = 0;
            params[17] = params[3] <= 0 ? 0 : (params[17] + 1) % params[3];
            setAnim(params[17], -1);
        }
    }

    void updateMechanism() {
        if (sprite != null && sprite.isFinished()) {
            setState(state == 1 ? 2 : 1);
        }
    }

    void updateCurrent() {
        if (GameWorld.player.target == this) {
            GameWorld.player.posX += velX;
        }
    }

    void updateLift() {
        posY += velY;
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
            GameWorld.player.posY += velY;
        }
    }

    void updateBarrier() {
        if (GameWorld.overlaps(bounds, GameWorld.player.hitBox)) {
            GameWorld.player.posX -= GameWorld.player.velX;
            GameWorld.player.stopX();
        }
    }

    void updateRepair() {
        if (GameWorld.containsPoint(GameWorld.player.posX, GameWorld.player.posY, bounds) && GLLib.frameCounter % 16 == 0) {
            GameWorld.player.params[4]++;
        }
    }
}
