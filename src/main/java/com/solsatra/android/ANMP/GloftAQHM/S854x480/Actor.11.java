package com.solsatra.android.ANMP.GloftAQHM.S854x480;

class Actor {

    public static Point[] sceneObjects = new Point[1000];
    public static int effectCount = 0;
    public Point currentAction;
    static int levelOffset;
    static int alertRadius;
    int state;
    int nextState;
    int kind;
    int posX;
    int posY;
    int velX;
    int velY;
    int screenX;
    int screenY;
    int[] params;
    int[] anchor;
    int timer;
    int groupId;
    Animation sprite;
    EffectPlayer effect;
    Actor target;
    Actor enemy;
    Point waypoint;

    static Actor focusActor;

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
                    setAnimation(params[0], -1);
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
                            applyHit(enemy, damage, 8, 0, 0, 8);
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
                        applyHit(enemy, damage, 8, 0, 0, 8);
                        // Damage reflected by the player is applied back to this actor. If that
                        // leaves params[2] at 0 or below, the tick ends before the cooldown reset.
                        int reflected = GameWorld.player.reflectDamage(damage);
                        if (enemy == GameWorld.player && reflected > 0) {
                            setBounds(reflected, 17, -1, -1);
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
                    // The grab lasts only while the player stays in state 17. The grabber is
                    // reasserted every tick.
                    if (GameWorld.player.state != 17) {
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
                        if (actor.kind == 1 && !isExcluded(actor) && actor.groupId != this.groupId && !actor.isBlockedByFlags() && actor.state != 23 && actor.state != 24 && actor.state != 25 && actor.state != 41 && actor.state != 42 && actor.state != 40 && canReachActor(actor, 1) && !actor.isSubStateFive() && !actor.isSubStateFour()) {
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
                        int result = advanceToward(speed, GLLib.frameTime);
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
                                    applyHit(other, damage, 16, 0, 0, -1);
                                }
                                else if (other.kind == 39) {
                                    if (other.hasSpecialFlag()) {
                                        applyHit(other, damage, 2, 0, 0, 8);
                                    }
                                }
                                else {
                                    dispatchTimed(other, damage, 2, 0, 0, 8, false);
                                }
                                GameWorld.shakeScreen(4, 4, 16);
                            }
                        }
                        if (GameWorld.distanceBetween(this, GameWorld.player) <= 120 && hasLineOfSight(this, GameWorld.player)) {
                            applyHit(GameWorld.player, getBaseRange(), 16, 0, 0, -1);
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
}
