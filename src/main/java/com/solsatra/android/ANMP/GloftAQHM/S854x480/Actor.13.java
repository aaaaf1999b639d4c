package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * All group bookkeeping is static, so only one group runs at a time. focusActor is the running
 * group and is null between groups.
 */
class Actor {

    static int cooldown2;
    int state;
    int kind;
    int posX;
    int posY;
    int[] params;
    int timer;
    int id;
    public static int effectCount = 0;
    public static Point sceneObjects[] = new Point[0x3e8];
    private static Actor actorGrid[][];
    private static Actor activeUnits[];
    static Actor focusActor;
    private static int lastMatrixRow;
    private static int pendingCount;
    private static int[] slotCounts;
    static int hpBonus;
    private static int enterCount;
    private static int activeUnitCount;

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
                    int k = params[1];
                    j += k;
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
                            if (a1.id >= 10000) {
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
                                boolean flag1 = false;
                                if (actor.kind == 1 && actor.isSubStateFive() && !GameWorld.player.isBusy()) {
                                    Actor actor4 = GameWorld.player;
                                    if (actor4 != null) {
                                        int j6 = GameWorld.zoneAt (actor4.posX >> 8, actor4.posY >> 8);
                                        if (j6 != 2 && j6 != 0) {
                                            if (actor.isSubStateFive()) {
                                                // 从随机方向开始，找一个与玩家同区域的相邻位置
                                                int i14 = GameWorld.randomInt (0, 7);
                                                int l15 = i14;
                                                int l16 = 0;
                                                int k17 = 0;
                                                // Each of the eight neighbours is tried at most
                                                // once, starting from a random one and wrapping from
                                                // 7 back to 0.
                                                do {
                                                    switch (l15) {
                                                        case 0:
                                                            l16 = actor4.posX;
                                                            // Positions carry 8 fractional bits, as the >> 8
                                                            // before zoneAt shows. The offset 0x2800 is
                                                            // therefore 40 whole units; for example, 0x5000 +
                                                            // 0x2800 = 0x7800, which is 80 + 40 = 120.
                                                            k17 = actor4.posY - 0x2800;
                                                            break;

                                                        case 1:
                                                            l16 = actor4.posX + 0x2800;
                                                            k17 = actor4.posY - 0x2800;
                                                            break;

                                                        case 2:
                                                            l16 = actor4.posX + 0x2800;
                                                            k17 = actor4.posY;
                                                            break;

                                                        case 3:
                                                            l16 = actor4.posX + 0x2800;
                                                            k17 = actor4.posY + 0x2800;
                                                            break;

                                                        case 4:
                                                            l16 = actor4.posX;
                                                            k17 = actor4.posY + 0x2800;
                                                            break;

                                                        case 5:
                                                            l16 = actor4.posX - 0x2800;
                                                            k17 = actor4.posY + 0x2800;
                                                            break;

                                                        case 6:
                                                            l16 = actor4.posX - 0x2800;
                                                            k17 = actor4.posY;
                                                            break;

                                                        case 7:
                                                            l16 = actor4.posX - 0x2800;
                                                            k17 = actor4.posY - 0x2800;
                                                            break;
                                                    }
                                                    if (j6 == GameWorld.zoneAt (l16 >> 8, k17 >> 8)) {
                                                        actor.posX = l16;
                                                        actor.posY = k17;
                                                        break;
                                                    }
                                                    actor.posX = 0;
                                                    actor.posY = 0;
                                                    l15++;
                                                    if (l15 > 7) {
                                                        l15 = 0;
                                                    }
                                                } while (l15 != i14);
                                            }
                                            // (0, 0) serves as the "no neighbour found" mark. The
                                            // search above resets the position to it after every
                                            // miss.
                                            if (actor.posX != 0 || actor.posY != 0) {
                                                actor.timer = actor4.timer;
                                                if (actor4.hasFlag (0x200)) {
                                                    actor.addFlags (0x200);
                                                }
                                                flag1 = true;
                                            }
                                        }
                                    }
                                    if (!flag1) {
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
                                    if (p == null || p.type != 3 || p.ownerId != focusActor.id) continue;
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
                                        if (EffectPlayer.isPathFree (p1.pathId, actor.id)) {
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
                                                assignTarget (actor, actor6.id);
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

        Actor owner_q = owner;
        int l3 = -1;
        for (int j1 = 0; j1 < slotCounts.length; j1++) {
            int k2 = 1 << j1;
            // 找到第一个允许的兵种，全部数量先放在它上面
            if (!hasBits (owner_q.params[7], k2)) {
                continue;
            }
            slotCounts[j1] = owner_q.params[3];
            l3 = j1;
            break;
        }

        if (l3 == -1) {
            return;
        }
        // Units are shifted one at a time from the first allowed slot to later allowed slots until
        // the weighted sum equals params[0].
        if (weightedStatSum() < owner_q.params[0]) {
            // 把单位从首个兵种逐个移到后面允许的兵种，直到权重和等于 params[0]
            int i3 = slotCounts.length;
            label1:
            while (true) {
                int k3 = l3 + 1;
                int i5 = 0;
                while (true) {
                    if (k3 < i3) {
                        int l5 = 1 << k3;
                        if (!hasBits (owner_q.params[7], l5)) {
                            i5++;
                            k3++;
                            continue;
                        }
                        slotCounts[l3]--;
                        slotCounts[k3]++;
                        // Going over the target undoes the move and sets i3 = k3. That shortens
                        // the range so later passes stop before this slot.
                        if (weightedStatSum() > owner_q.params[0]) {
                            // 超出目标则撤销，并把范围截到此兵种之前
                            slotCounts[l3]++;
                            slotCounts[k3]--;
                            i3 = k3;
                        } else if (weightedStatSum() != owner_q.params[0]) {
                            k3++;
                            continue;
                        }
                    }
                    // This pass ends when the weighted sum matches, when no slots come after the
                    // first one, or when every later slot is disallowed. Otherwise the outer loop
                    // starts another pass from the slot after the first one.
                    if (i5 != i3 - (l3 + 1) && l3 + 1 != i3 && weightedStatSum() != owner_q.params[0]) {
                        break;
                    }
                    break label1;
                }
            }
        } else {
            // Integer division drops the remainder. For example, params[0] = 10 with a weight of 3
            // gives 3 units.
            slotCounts[l3] = owner_q.params[0] / UnitTable.slotWeights[l3];
        }
        for (int slot = 0; slot < slotCounts.length; slot++) {
            for (int k5 = 0; k5 < slotCounts[slot]; k5++) {
                Actor actor = null;
                int i6 = owner_q.params[12];
                switch (slot) {
                    case 0:
                        int j6 = GameWorld.randomInt (0, 1);
                        actor = createUnit (owner_q.posX, owner_q.posY, j6);
                        break;

                    case 1:
                        actor = createUnit (owner_q.posX, owner_q.posY, 2);
                        break;

                    case 2:
                        actor = createUnit (owner_q.posX, owner_q.posY, 5);
                        break;

                    case 3:
                        actor = createUnit (owner_q.posX, owner_q.posY, 1);
                        break;

                    case 4:
                        actor = createBolt (owner_q.posX, owner_q.posY, 0);
                        break;

                    case 5:
                        actor = createSpawnAt (owner_q.posX, owner_q.posY);
                        break;

                    case 6:
                        actor = createSpawnAt (owner_q.posX, owner_q.posY);
                        break;
                }
                assignTarget (actor, i6);
                actor.id = nextUnitId();
                actor.addFlags (52);

                int k6 = owner_q.params[11];
                // The level is clamped to 0..9 after adding hpBonus. For example, 8 + 3 gives 9.
                int l6 = lookupHitIndex (actor, GameWorld.clampLevel (k6 + hpBonus, 0, 9), 0);
                if (actor != null) {
                    switch (actor.kind) {
                        case 1:
                            // The value is written to both fields so they start out equal.
                            actor.params[2] = l6;
                            actor.params[4] = actor.params[2];
                            break;

                        case 22:
                            actor.params[1] = l6;
                            actor.params[2] = actor.params[1];
                            break;

                        case 41:
                            actor.applyHitValue (l6);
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

        for (int i4 = 0; i4 < activeUnitCount; i4++) {
            // 乱序排列所有的兵
            int k4 = GameWorld.randomInt (0, activeUnitCount - 1);
            Actor actor1 = activeUnits[i4];
            activeUnits[i4] = activeUnits[k4];
            activeUnits[k4] = actor1;
        }

        if (owner_q.isFinished()) {
            // 分组模式：把单位分成 params[15] 组，并按组的权重从小到大排序
            owner_q.params[14] = 0;
            // j4 divides the units into groups, so params[15] must be positive and no larger than
            // the unit count. For example, 10 units in 3 groups gives j4 = 3, and the last group
            // takes 3 + 10 % 3 = 4.
            int j4 = countActiveUnits() / owner_q.params[15];
            int aai[][] = new int[owner_q.params[15]][3];
            int i5 = 0;
            int k5 = 0;
            for (int l5 = 0; l5 < activeUnitCount; l5++) {
                Actor actor2 = activeUnits[l5];
                i5++;
                // A new group starts at each multiple of j4 after the first. The last group never
                // advances, so it absorbs the remainder.
                if (l5 % j4 == 0) {
                    if (k5 < owner_q.params[15] - 1) {
                        if (i5 >= j4) {
                            k5++;
                            i5 = 0;
                        }
                    }
                    // Each row of aai holds the group's start index, its length and its summed
                    // weight.
                    aai[k5][0] = l5;
                    if (k5 < owner_q.params[15] - 1) {
                        aai[k5][1] = j4;
                    } else {
                        aai[k5][1] = j4 + (countActiveUnits() % owner_q.params[15]);
                    }
                }
                // The weight depends on kind. Kind 1 scores 1, 3, 4 or 5 by sub-state, kind 22
                // scores 6 and kind 41 scores 15.
                switch (actor2.kind) {
                    case 1:
                        if (actor2.isIdle() || actor2.isSubStateOne()) {
                            aai[k5][2] += 1;
                        } else if (actor2.isSubStateThree()) {
                            aai[k5][2] += 3;
                        } else if (actor2.isSubStateFive()) {
                            aai[k5][2] += 4;
                        } else {
                            aai[k5][2] += 5;
                        }
                        break;

                    case 22:
                        aai[k5][2] += 6;
                        break;

                    case 41:
                        aai[k5][2] += 15;
                        break;
                }
            }

            // The three columns are swapped together, so each start stays with its length. Row 0
            // ends up the lightest group, and it is the row params[14] begins at.
            for (int l4 = 0; l4 < aai.length - 1; l4++) {
                for (int j5 = l4 + 1; j5 < aai.length; j5++) {
                    if (aai[l4][2] > aai[j5][2]) {
                        int l6 = aai[l4][0];
                        int i7 = aai[l4][1];
                        int k7 = aai[l4][2];
                        aai[l4][0] = aai[j5][0];
                        aai[l4][1] = aai[j5][1];
                        aai[l4][2] = aai[j5][2];
                        aai[j5][0] = l6;
                        aai[j5][1] = i7;
                        aai[j5][2] = k7;
                    }
                }

            }

            // Each row is a contiguous run of the shuffled activeUnits. Rows are then taken in
            // order through params[14].
            actorGrid = new Actor[owner_q.params[15]][];
            for (int k4 = 0; k4 < aai.length; k4++) {
                int start = aai[k4][0];
                actorGrid[k4] = new Actor[aai[k4][1]];
                for (int j7 = 0; j7 < aai[k4][1]; j7++) {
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
}
