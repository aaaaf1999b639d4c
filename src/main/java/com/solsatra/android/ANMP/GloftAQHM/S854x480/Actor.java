package com.solsatra.android.ANMP.GloftAQHM.S854x480;

class Actor
{
    static int bonusValue;
    private static int[] path;
    private static boolean bonusActive;
    private static int hpBonus;
    public static int bonusActiveCount;
    private static int[] cooldowns;
    private static int enterCount;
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
    private static int activeCount = 0;
    private static short[] activeIndices = new short[500];      // indices into GameWorld.actors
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
    int[] bounds;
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
            sender.receiveHit(msg, extra, doexec);
            break;
        }
        case 39:
        {
            sender.receiveChainHit(s, t, msg, extra, r);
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
        updateRects(1);
        target.updateRects(1);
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
        int dirAngle = dirToAngle(dir);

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
        return angleToDir(GLLib.C(x, y));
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
        params[31] = currentDir();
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
        Actor at = create(22, p);
        return at;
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
        Actor at = create(1, p);
        return at;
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
}
