/*
 * Spawns each wave of units around a commander, then moves, draws and links those units. beginTurn
 * clears the previous wave's static lists and sizes each unit type from the commander's weight
 * budget. It then creates and shuffles the units and, for elite commanders, splits them into
 * squads ordered by strength. removeUnit later nulls a unit's slot in those shared lists, and
 * drawTurnInfo counts down the wave banner that beginTurn arms. Per-unit helpers step positions
 * toward targets, slide around blocked points, and link nearby units or the hero through each
 * unit's bounds rectangle.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

import platform.ui.gfx.Graphics;

// This file shows one part of the Unit class: wave setup, unit spawning and movement,
// drawing, and the frame helpers. Members used here but declared in other parts:
// static boolean hasFlag(int flags, int bit), boolean hasFlag(int flag), void setFlag(int flag)
// static void computeBounds(Action action, int[] buffer, int frame, int flags, int x, int y, int scale)
// static int lookupDirectionEntry(Unit unit, int value, int extra), static void setLevel(Unit unit, int level)
// static Unit createTower(int x, int y, int kind), static Unit createProjectile(int x, int y, int kind)
// static Unit createUnitAt(int x, int y, int kind), static Unit createGate(int x, int y)
// void applyAreaEffect(int x, int y, int radius, boolean flag), boolean linkObject(int id, boolean flag)
// static int lookupRange(int kind), static int lookupCost(int kind), static boolean checkCondition(int kind)
// void updateRangeA(int x, int y), boolean isBlockedAt(int x, int y), void setDirection(int direction)
// boolean isNormal(), isAlerted(), isReadyToAct(), isDyingLocked(), isElite(), isRangeA(), isRangeB()
// static int countActiveUnits(), static int totalWeight(), static int dropPoolSize(), static int nextUid()
// void setLinkedFlags(), static boolean isSiegeType(int kind), boolean isInactive(Unit unit)
// static boolean canPartner(Unit a, Unit b), boolean isVisible(), void finishDeploy()
// int getFrameIndex(), int getFrameOffset(), Action getScreen(), boolean ensureShadow(int x, int y, int z)
// boolean isStateLocked(), void setState(int state)
class Unit
{
  /**
   * Added to the commander's params[11] before beginTurn clamps the sum to 0..9 and turns it into
   * a spawn mode.
   */
  static int levelBonus;
  /**
   * Shared by every unit: loadFrameData overwrites it on each call and returns this same array, so
   * a result must be used before the next call.
   */
  private static int[] frameRect;
  /**
   * Set true by draw whenever a unit paints a frame; nothing here clears it.
   */
  private static boolean drawn;
  /**
   * Armed from messageDuration by beginTurn and decremented once per drawTurnInfo call; the wave
   * banner shows while the decremented value is zero or more.
   */
  private static int messageTimer;
  /**
   * One array per squad for elite commanders, sorted by ascending strength; rebuilt by beginTurn,
   * with slots nulled by removeUnit.
   */
  private static Unit squads[][];
  static Unit activeCommander;
  /**
   * Filled by computeBounds in draw with the four bounds of the last painted frame.
   */
  private static int[] effectBounds = new int[4];
  /**
   * Copied from a unit's params[3] by updateHighlights when the companion stands inside its
   * bounds; bonusC is set the same way for the hero.
   */
  static int bonusB;
  static int bonusC;
  private static int messageDuration;
  /**
   * Units created by the current wave, in shuffled order; its length caps how many are recorded.
   */
  private static Unit[] spawned;
  private static int spawnedCount;
  /**
   * Units to create per type index; indices 0..6 pick a factory in beginTurn's switch, and any
   * other index creates nothing.
   */
  private static int[] spawnCounts;
  /**
   * Counts beginTurn calls with a non-null commander; the banner prints it after the increment, so
   * the first wave reads 1.
   */
  private static int waveNumber;

  int state;
  int type;
  /**
   * Positions are pixels shifted left by 8, as tryAction builds them from 36-pixel tiles.
   */
  int posX;
  int posY;
  int posZ;
  int velX;
  int velY;
  int screenX;
  int screenY;
  /**
   * Slots whose meaning depends on type; for a commander, beginTurn reads 0 as the weight budget,
   * 3 as the starting count, 7 as the allowed-type bitmask and 12 as the level.
   */
  int[] params;
  int lifeTimer;
  int uid;
  Sprite sprite;
  Unit linkedUnit;
  /**
   * Slide direction chosen by moveTowards around a blocked point: 0 or 1 moves along y (+ or -), 2
   * or 3 along x (+ or -); null when not sliding.
   */
  public Marker activeEffect;
  /**
   * Rectangle tested with World.isInside by updateTargets, updateHighlights and updateCursor.
   */
  int[] bounds = new int[4];

  /**
   * Starts a wave: clears all static wave state, then, for a non-null commander, creates its units
   * at its position, tunes each unit's mode and records them for removeUnit and squad play.
   */
  public static void beginTurn(Unit commander)
  {
    // Clearing happens even for a null commander, so removeUnit and squads never see units from an
    // earlier wave.
    spawnedCount = 0;
    for (int i = 0; i < spawned.length; i++)
      spawned[i] = null;
    for (int i = 0; i < spawnCounts.length; i++)
      spawnCounts[i] = 0;
    if (squads != null) {
      for (int group = 0; group < squads.length; group++) {
	for (int member = 0; member < squads[group].length; member++)
	  squads[group][member] = null;
	squads[group] = null;
      }
      squads = null;
    }
    activeCommander = commander;
    if (activeCommander != null) {
      activeCommander.params[2]--;
      messageTimer = messageDuration;
      // waveNumber is incremented below, so prepareNextWave runs from the second wave on.
      if (waveNumber > 0) {
	World.prepareNextWave();
      }
      if (World.getPlayingSound(World.musicChannel) != 14 && World.isSoundOn()) {
	World.playSound(53);
      }
      waveNumber++;
      int firstType = -1;
      Unit commanderRef = activeCommander;
      // Only the lowest type whose bit is set in params[7] receives the starting count params[3];
      // every other type starts at zero.
      for (int i = 0; i < spawnCounts.length; i++) {
	if (hasFlag(commanderRef.params[7], 1 << i)) {
	  spawnCounts[i] = commanderRef.params[3];
	  firstType = i;
	  break;
	}
      }
      if (firstType != -1) {
	if (totalWeight() < commanderRef.params[0]) {
	  // Move units one by one from the first allowed type to the later allowed
	  // types until the total weight matches the commander's budget.
	  int length = spawnCounts.length;
	  boolean retry;
	  do {
	    int skipped = 0;
	    for (int i = firstType + 1; i < length; i++) {
	      if (!hasFlag(commanderRef.params[7], 1 << i)) {
		skipped++;
		continue;
	      }
	      // Move one unit from the first type to this later type, then check the budget.
	      spawnCounts[firstType]--;
	      spawnCounts[i]++;
	      // An overshoot is undone and length shrinks to i, so later passes stop before this type
	      // and every type after it.
	      if (totalWeight() > commanderRef.params[0]) {
		spawnCounts[firstType]++;
		spawnCounts[i]--;
		length = i;
		break;
	      }
	      if (totalWeight() == commanderRef.params[0])
		break;
	    }
	    // Another pass runs unless every index in the possibly shortened range was skipped as
	    // disallowed, the range is empty, or the weight equals the budget exactly.
	    retry = skipped != length - (firstType + 1) && firstType + 1 != length
	      && totalWeight() != commanderRef.params[0];
	  } while (retry);
	}
	else
	  spawnCounts[firstType] = commanderRef.params[0] / Config2.unitCosts[firstType];
	for (int i = 0; i < spawnCounts.length; i++) {
	  for (int n = 0; n < spawnCounts[i]; n++) {
	    int level = commanderRef.params[12];
	    Unit unit;
	    switch (i) {
	    case 0:
	      unit = Unit.createTower(commanderRef.posX, commanderRef.posY,
				      World.randomRange(0, 1));
	      break;
	    case 1:
	      unit = Unit.createTower(commanderRef.posX, commanderRef.posY, 2);
	      break;
	    case 2:
	      unit = Unit.createTower(commanderRef.posX, commanderRef.posY, 5);
	      break;
	    case 3:
	      unit = Unit.createTower(commanderRef.posX, commanderRef.posY, 1);
	      break;
	    case 4:
	      unit = Unit.createProjectile(commanderRef.posX, commanderRef.posY,
					   0);
	      break;
	    case 5:
	      unit = Unit.createGate(commanderRef.posX, commanderRef.posY);
	      break;
	    case 6:
	      unit = Unit.createGate(commanderRef.posX, commanderRef.posY);
	      break;
	    default:
	      unit = null;
	      break;
	    }
	    // Type indices without a factory case create nothing and are skipped.
	    if (unit == null) continue;
	    Unit.setLevel(unit, level);
	    unit.uid = Unit.nextUid();
	    unit.setFlag(52);
	    // Example: params[11] 8 with levelBonus 3 gives 11, clamped to 9 before the lookup.
	    int mode = Unit.lookupDirectionEntry(unit, World.clamp(commanderRef.params[11]
								+ Unit.levelBonus,
							    0, 9), 0);
	    if (unit != null) {
	      // Each unit type keeps the mode in different params slots; other types ignore it.
	      switch (unit.type) {
	      case 1:
		unit.params[2] = mode;
		unit.params[4] = unit.params[2];
		break;
	      case 22:
		unit.params[1] = mode;
		unit.params[2] = unit.params[1];
		break;
	      case 41:
		unit.setDirection(mode);
		unit.params[2] = unit.params[1];
		break;
	      }
	    }
	    // Once spawned is full, further units still exist but are never added to spawned or
	    // squads.
	    if (unit != null && spawnedCount < spawned.length) {
	      spawned[spawnedCount] = unit;
	      spawnedCount++;
	    }
	  }
	}
	// Each slot is swapped with a random slot, possibly itself, so squads below take mixed
	// members.
	for (int i = 0; i < spawnedCount; i++) {
	  int other = World.randomRange(0, spawnedCount - 1);
	  Unit swap = spawned[i];
	  spawned[i] = spawned[other];
	  spawned[other] = swap;
	}
	if (commanderRef.isElite()) {
	  // The current-squad index starts at 0, which after the sort below is the weakest squad;
	  // removeUnit searches only that squad.
	  commanderRef.params[14] = 0;
	  int groupCount = commanderRef.params[15];
	  // Example: 10 active units over 3 groups gives 3 per group.
	  int perGroup = Math.max(1, countActiveUnits() / groupCount);
	  // Each row: first index into spawned, member count, accumulated strength.
	  int[][] groups = new int[groupCount][3];
	  int inGroup = 0;
	  int group = 0;
	  for (int i = 0; i < spawnedCount; i++) {
	    Unit member = spawned[i];
	    if (i % perGroup == 0) {
	      if (group < groupCount - 1
		  && inGroup >= perGroup) {
		group++;
		inGroup = 0;
	      }
	      groups[group][0] = i;
	      if (group < groupCount - 1) {
		groups[group][1] = perGroup;
	      }
	      else {
		// The last group takes the remainder as well: 10 % 3 + 3 = 4 members.
		groups[group][1] = countActiveUnits()
		  % groupCount + perGroup;
	      }
	    }
	    inGroup++;
	    int[] entry = groups[group];
	    // Strength per member: type 1 scores 1, 3, 4 or 5 by its condition, type 22 scores 6, type
	    // 41 scores 15, and other types score 0.
	    entry[2]
	      = entry[2] + (member.type == 1
			    ? member.isNormal() || member.isAlerted() ? 1
			    : member.isReadyToAct() ? 3
			      : member.isDyingLocked() ? 4
				: 5
			    : member.type == 22 ? 6
			                        : member.type == 41 ? 15
				                                    : 0);
	  }
	  // Exchange sort on strength, ascending, moving the start and count along with it.
	  for (int i = 0; i < groups.length - 1; i++) {
	    for (int j = i + 1; j < groups.length; j++) {
	      if (groups[i][2] > groups[j][2]) {
		int start = groups[i][0];
		int count = groups[i][1];
		int strength = groups[i][2];
		groups[i][0] = groups[j][0];
		groups[i][1] = groups[j][1];
		groups[i][2] = groups[j][2];
		groups[j][0] = start;
		groups[j][1] = count;
		groups[j][2] = strength;
	      }
	    }
	  }
	  // Each squad copies its run of consecutive entries from spawned, starting at the recorded
	  // index.
	  squads = new Unit[groupCount][];
	  for (int i = 0; i < groups.length; i++) {
	    int index = groups[i][0];
	    squads[i] = new Unit[groups[i][1]];
	    for (int j = 0; j < groups[i][1]; j++) {
	      squads[i][j] = spawned[index++];
	    }
	  }
	}
      }
    }
  }

  /**
   * Replaces the first "%s" in format with string, e.g. "Wave %s" with "3" gives "Wave 3"; a
   * format without '%' is returned unchanged.
   */
  static String formatString(String format, String string) {
    String formatted = "";
    int index;
    int firstPos = format.indexOf('%');
    if (firstPos < 0) {
      formatted = format;
    }
    else {
      // Searching from firstPos finds the same '%' again, so index equals firstPos.
      index = format.indexOf('%', firstPos);
      // Any other character after '%' leaves the result empty; a trailing '%' makes charAt throw
      // StringIndexOutOfBoundsException.
      if (format.charAt(index + 1) == 's') {
	formatted = formatted + format.substring(0, index) + string
		       + format.substring(index + 2, format.length());
      }
    }
    return formatted;
  }

  /**
   * Nulls the unit's slot without compacting, so spawnedCount stays the same and later loops must
   * allow null entries.
   */
  private static void removeUnit(Unit unit)
  {
    if (unit != null && activeCommander != null) {
      for (int i = 0; i < spawnedCount; i++) {
	if (spawned[i] == unit) {
	  spawned[i] = null;
	  break;
	}
      }
      if (activeCommander.isElite()) {
	int i = activeCommander.params[14];
	for (int j = 0; j < squads[i].length; j++) {
	  if (squads[i][j] == unit) {
	    squads[i][j] = null;
	    break;
	  }
	}
      }
    }
  }

  /**
   * With a chance set by params[10] out of 0..100, drops one item at the parent's position, picked
   * by weight from the kinds enabled in params[9].
   */
  private void maybeSpawnEffect(Unit parent)
  {
    if (World.randomRange(0, 100) < params[10]) {
      World.resetPool(dropPoolSize());
      // Each eligible kind is pooled lookupCost times, so a kind with cost 3 is three times as
      // likely as one with cost 1.
      for (int i = 0; i < 10; i++) {
	if (hasFlag(params[9], 1 << i) && Unit.checkCondition(i)) {
	  int cost = Unit.lookupCost(i);
	  for (int n = 0; n < cost; n++)
	    World.addToPool(new Integer(i));
	}
      }
      if (World.poolSize() > 0) {
	Unit drop = Unit
			 .createUnitAt(parent.posX, parent.posY,
				       Unit.lookupRange(((Integer) World
							   .pickFromPool())
							  .intValue()));
	// A parent with flag 512 passes it on, and the drop then gets a 70-tick lifeTimer.
	if (drop != null && parent.hasFlag(512)) {
	  drop.setFlag(512);
	  drop.lifeTimer = 70;
	}
      }
    }
  }

  private void releaseTile(Unit child)
  {
    if (child != null)
      updateRangeA(child.posX, child.posY);
  }

  /**
   * Moves one step toward (x, y) and returns true when it stepped, stopped within rect of the
   * target, or was already there. When the direct step fails, it tries single-axis and mirrored
   * steps, then slides sideways and remembers the side in activeEffect, so later calls keep
   * sliding until the main axis opens.
   */
  private boolean moveTowards(int x, int y, int speed, int rect)
  {
    boolean done = false;
    if (this.posX == x && this.posY == y)
      done = true;
    else {
      int deltaX = x - this.posX;
      int deltaY = y - this.posY;
      int orientation = GLLib.angleOf(deltaX, deltaY);
      // cos and sin are scaled by speed and shifted right by 8 to get per-step velocity.
      this.velX = GLLib.cos(orientation) * speed >> 8;
      this.velY = GLLib.sin(orientation) * speed >> 8;
      // A linked type-104 unit in params[2] state 11 adds an offset to velY; ready type-1 units
      // with params[7] 0, 1 or 7 then lose any positive velY.
      if (this.linkedUnit != null && this.linkedUnit.type == 104
	  && this.linkedUnit.params[2] == 11) {
	this.velY += GLLib.offsetFor(this.linkedUnit.params[7]);
	if (this.type == 1 && isReadyToAct()
	    && (this.params[7] == 0 || this.params[7] == 1
		|| this.params[7] == 7)
	    && this.velY > 0)
	  this.velY = 0;
      }
      if (World.distance(deltaX, deltaY) <= rect) {
	this.velX = 0;
	this.velY = 0;
	done = true;
      }
      else {
	int tmpX = this.posX + this.velX;
	int tmpY = this.posY + this.velY;
	int searchLimit;
	// The full diagonal step is taken whenever isBlockedAt returns true for its end point, and any
	// slide marker is dropped.
	if (isBlockedAt(tmpX, tmpY)) {
	  this.posX = tmpX;
	  this.posY = tmpY;
	  this.activeEffect = null;
	  done = true;
	}
	else if (this.velY != 0 && speed <= GLLib.abs(this.posY - y)
		 && (this.activeEffect == null
		     || (this.activeEffect.direction != 0
			 && this.activeEffect.direction != 1))) {
	  if (this.velX != 0 && speed <= GLLib.abs(this.posX - x)
	      && (this.activeEffect == null
		  || (this.activeEffect.direction != 2
		      && this.activeEffect.direction != 3))) {
	    // Axis steps always move a full speed in the sign of the velocity: velX -300 with speed
	    // 512 moves -512.
	    tmpX = this.posX + this.velX * speed / GLLib.abs(this.velX);
	    if (isBlockedAt(tmpX, this.posY)) {
	      this.posX = tmpX;
	      done = true;
	    }
	    else {
	      tmpY = this.posY + this.velY * speed / GLLib.abs(this.velY);
	      if (isBlockedAt(this.posX, tmpY)) {
		this.posY = tmpY;
		done = true;
	      }
	      else {
		// Last resort: the diagonal with one velocity component mirrored, first y, then x.
		tmpX = this.posX + this.velX;
		tmpY = this.posY - this.velY;
		if (isBlockedAt(tmpX, tmpY)) {
		  this.posX = tmpX;
		  this.posY = tmpY;
		  done = true;
		}
		else {
		  tmpX = this.posX - this.velX;
		  tmpY = this.posY + this.velY;
		  if (isBlockedAt(tmpX, tmpY)) {
		    this.posX = tmpX;
		    this.posY = tmpY;
		    done = true;
		  }
		}
	      }
	    }
	  }
	  else {
	    tmpY = this.posY + this.velY * speed / GLLib.abs(this.velY);
	    if (isBlockedAt(this.posX, tmpY)) {
	      this.posY = tmpY;
	      this.activeEffect = null;
	      done = true;
	      return done;
	    }
	    if (this.activeEffect == null) {
	      // Slide sideways, first left then right, looking for a spot
	      // from which the vertical step is possible.
	      tmpX = this.posX;
	      tmpY = this.posY;
	      boolean dir = false;
	      boolean doCheckB = false;
	      boolean doCheckA = true;
	      searchLimit = 0;
	      // Scans left up to 20 speed steps; it ends with doCheckB set when the vertical step
	      // becomes possible, and otherwise falls back to the right scan.
	      while (true) {
		searchLimit++;
		tmpX -= speed;
		if (!isBlockedAt(tmpX, tmpY)) {
		  doCheckA = true;
		  doCheckB = false;
		  break;
		}
		if (isBlockedAt(tmpX,
				this.posY + this.velY * speed / GLLib.abs(this.velY))) {
		  doCheckA = false;
		  doCheckB = true;
		  break;
		}
		if (searchLimit >= 20) {
		  doCheckA = true;
		  doCheckB = false;
		  break;
		}
	      }
	      searchLimit = 0;
	      // The right scan continues from the x where the left scan stopped, without resetting
	      // tmpX.
	      while (doCheckA) {
		searchLimit++;
		tmpX += speed;
		if (!isBlockedAt(tmpX, tmpY)) {
		  doCheckA = false;
		  break;
		}
		if (isBlockedAt(tmpX,
				this.posY + this.velY * speed / GLLib.abs(this.velY))) {
		  doCheckA = true;
		  dir = true;
		  break;
		}
		if (searchLimit >= 20) {
		  doCheckA = false;
		  break;
		}
	      }
	      // Neither side found a way, so the unit stays put and false is returned.
	      if (!doCheckB && !doCheckA)
		done = false;
	      else {
		this.activeEffect = new Marker();
		if (dir)
		  this.activeEffect.direction = 2;
		else
		  this.activeEffect.direction = 3;
		this.posX += (dir ? 1 : -1) * speed;
		done = true;
	      }
	    }
	    else if (this.activeEffect.direction == 2) {
	      this.posX += speed;
	      done = true;
	    }
	    else if (this.activeEffect.direction == 3) {
	      this.posX -= speed;
	      done = true;
	    }
	    else {
	      // Any other marker direction is dropped and the call reports done.
	      this.activeEffect = null;
	      return true;
	    }
	  }
	}
	else {
	  // Horizontal-primary mirror of the branch above: try the x step first, then slide along y.
	  tmpX = this.posX + this.velX * speed / GLLib.abs(this.velX);
	  if (isBlockedAt(tmpX, this.posY)) {
	    this.posX = tmpX;
	    this.activeEffect = null;
	    done = true;
	    return done;
	  }
	  if (this.activeEffect == null) {
	    // Slide vertically, first up then down, looking for a spot
	    // from which the horizontal step is possible.
	    tmpX = this.posX;
	    tmpY = this.posY;
	    boolean dir = false;
	    boolean doCheckA = false;
	    boolean doCheckB = true;
	    searchLimit = 0;
	    // Scans up to 20 speed steps upward, then downward from wherever that scan stopped.
	    while (true) {
	      searchLimit++;
	      tmpY -= speed;
	      if (!isBlockedAt(tmpX, tmpY)) {
		doCheckB = true;
		doCheckA = false;
		break;
	      }
	      if (isBlockedAt(this.posX + this.velX * speed / GLLib.abs(this.velX), tmpY)) {
		doCheckB = false;
		doCheckA = true;
		break;
	      }
	      if (searchLimit >= 20) {
		doCheckB = true;
		doCheckA = false;
		break;
	      }
	    }
	    searchLimit = 0;
	    while (doCheckB) {
	      searchLimit++;
	      tmpY += speed;
	      if (!isBlockedAt(tmpX, tmpY)) {
		doCheckB = false;
		break;
	      }
	      if (isBlockedAt(this.posX + this.velX * speed / GLLib.abs(this.velX), tmpY)) {
		doCheckB = true;
		dir = true;
		break;
	      }
	      if (searchLimit >= 20) {
		doCheckB = false;
		break;
	      }
	    }
	    if (!doCheckA && !doCheckB)
	      done = false;
	    else {
	      this.activeEffect = new Marker();
	      if (dir)
		this.activeEffect.direction = 0;
	      else
		this.activeEffect.direction = 1;
	      this.posY += (dir ? 1 : -1) * speed;
	      done = true;
	    }
	  }
	  else if (this.activeEffect.direction == 0) {
	    this.posY += speed;
	    done = true;
	  }
	  else if (this.activeEffect.direction == 1) {
	    this.posY -= speed;
	    done = true;
	  }
	  else {
	    this.activeEffect = null;
	    return true;
	  }
	}
	// Paths that reach here clear velocity; the early returns above leave it set.
	this.velX = 0;
	this.velY = 0;
      }
    }
    return done;
  }

  private void placeAt2(int x, int y, int way) {
    applyAreaEffect(x, y, way, true);
  }

  /**
   * Paints the type's frame of shared animation 15 at screen coordinates and records its
   * world-space bounds; types mapped to frame -1 are not drawn.
   */
  private void draw(Graphics g) {
    if (isVisible() && World.animations[15] != null && sprite != null) {
      int frame;
      switch (type) {
      case 0:
      case 1:
      case 12:
      case 14:
	frame = 0;
	break;
      case 4:
	{
	  // Type-4 units draw only when their item kind, looked up by params[0], is 23 or 0.
	  int kind = World.itemKinds[params[0]];
	  if (kind != 23 && kind != 0)
	    frame = -1;
	  else
	    frame = 0;
	  break;
	}
      case 22:
	frame = 0;
	break;
      case 41:
	frame = 2;
	break;
      default:
	frame = -1;
	break;
      }
      if (frame >= 0) {
	World.animations[15].paint(g, frame, 0, this.screenX, this.screenY,
		       this.sprite.scale);
	Unit.computeBounds(World.animations[15], effectBounds, frame, 0, this.posX,
			   this.posY, this.sprite.scale);
	drawn = true;
      }
    }
  }

  private boolean canMoveTo(int x, int y, int speed)
  {
    // Passes a fixed stop radius, so the result turns true once within that distance of the
    // target.
    boolean bool = moveTowards(x, y, speed, 7168);
    return bool;
  }

  /**
   * Links every world unit of type 1 (active), 15, or 7 (in range A or B) that can partner with
   * this one and stands in its bounds; any other unit still linked here is unlinked.
   */
  private void updateTargets() {
    for (int i = 0; i < World.unitCount; i++) {
      Unit other = World.units[i];
      if (other.type == 1
	  && !isInactive(other)
	  && canPartner(this, other)
	  && World.isInside(other.posX, other.posY, this.bounds))
	other.linkedUnit = this;
      else if (other.type == 15
	       && canPartner(this, other)
	       && World.isInside(other.posX, other.posY,
			  bounds))
	other.linkedUnit = this;
      else if (other.type == 7
	       && canPartner(this, other)
	       && (other.isRangeB() || other.isRangeA())
	       && World.isInside(other.posX, other.posY,
			  bounds))
	other.linkedUnit = this;
      else if (other.linkedUnit == this)
	other.linkedUnit = null;
    }
  }

  private void updateHighlights() {
    // Copies params[3] into bonusC for the hero and bonusB for the companion while they can
    // partner and stand inside bounds; the companion also triggers linkObject.
    if (canPartner(this, World.hero)
	&& World.isInside(World.hero.posX, World.hero.posY, bounds))
      Unit.bonusC = params[3];
    if (canPartner(this, World.companion)
	&& World.isInside(World.companion.posX, World.companion.posY, bounds)) {
      Unit.bonusB = params[3];
      linkObject(params[16], false);
    }
  }

  private void updateCursor() {
    // Hero states 74 and 24 are left untouched; otherwise entering bounds sets state 15 unless
    // locked and links the hero here, and leaving restores state 2 and control mode 1.
    if (World.hero.state != 74 && World.hero.state != 24) {
      if (World.isInside(World.hero.posX,
		  World.hero.posY, bounds)) {
	if (!World.hero.isStateLocked())
	  World.hero.setState(15);
	World.hero.linkedUnit = this;
      }
      else if (World.hero.linkedUnit == this) {
	World.hero.setState(2);
	World.hero.linkedUnit = null;
	World.controlMode = 1;
      }
    }
  }

  private void tickDeploy()
  {
    switch (state) {
    case 0:
    case 1:
      if (sprite != null && sprite.isFinished()) {
	finishDeploy();
	// State is read after finishDeploy, so pendingDeploys drops only if the unit is still in state
	// 0.
	if (state == 0)
	  World.pendingDeploys--;
      }
      break;
    default:
      break;
    }
  }

  private int getLimit()
  {
    return params[0];
  }

  /**
   * Moves straight toward the target by one velocity step and snaps onto it when the
   * larger-velocity axis is within one step. Example: x 0 to 1000 at 300 per step gives 300, 600
   * and 900, then the 100 left snaps to 1000.
   */
  private boolean stepTowards(int x, int y, int speed) {
    boolean reached = false;
    if (this.posX == x && this.posY == y)
      reached = true;
    else {
      int v = GLLib.angleOf(x - this.posX, y - this.posY);
      this.velX = GLLib.cos(v) * speed >> 8;
      this.velY = GLLib.sin(v) * speed >> 8;
      if ((GLLib.abs(this.velX) > GLLib.abs(this.velY)
	   && GLLib.abs(this.posX - x) <= GLLib.abs(this.velX))
	  || (GLLib.abs(this.velX) <= GLLib.abs(this.velY)
	      && GLLib.abs(this.posY - y) <= GLLib.abs(this.velY))) {
	this.posX = x;
	this.posY = y;
	this.velX = 0;
	this.velY = 0;
	reached = true;
      }
      else {
	this.posX += this.velX;
	this.posY += this.velY;
	this.velX = 0;
	this.velY = 0;
      }
    }
    return reached;
  }

  public static void drawTurnInfo(Graphics g) {
    if (!World.isPaused() && !World.isInMenu()) {
      if (activeCommander != null) {
	String string = "";
	if (string != "") {
	  World.drawText(g, string, World.fonts[5], 795, 115,
		      24, true, 0);
	}
	// The banner shows while the decremented timer is still zero or more, so a duration of 3 gives
	// 3 frames.
	if (--messageTimer >= 0) {
	  String waveText = "";
	  // A commander in state 1 gets no wave text.
	  if (activeCommander.state != 1) {
	    waveText = (Unit.formatString("\\0" + World.getText(884),
						   "" + waveNumber));
	  }
	  if (waveText != "") {
	    World.drawText(g, waveText, World.fonts[4], 400, 160, 3,
			true, 1);
	  }
	}
      }
    }
  }

  /**
   * Mode 0 accepts tile type 2, or also 12 for type-2 units without flag 512. Mode 1 accepts tile
   * 2 or a siege tile below posZ 7680 when params[0] isn't 7, then records the tile, enters state
   * 2 and moves to a random point in the 36-pixel tile.
   */
  private boolean tryAction(int mode, int tileCol, int tileRow)
  {
    boolean bool = false;
    switch (mode) {
    case 0:
      boolean isMeleeByWall = World.getTileType(tileCol, tileRow) == 2;
      if (type == 2 && !hasFlag(512))
	isMeleeByWall |= World.getTileType(tileCol, tileRow) == 12;
      if (isMeleeByWall)
	bool = true;
      break;
    case 1:
      if ((World.getTileType(tileCol, tileRow) == 2
	   || isSiegeType(World.getTileType(tileCol, tileRow)) && this.posZ < 7680)
	  && params[0] != 7)
      {
	params[15] = World.getTileType(tileCol, tileRow);
	state = 2;
	if (params[3] == 0) {
	  // With params[3] 0 only y is randomized within the row, then offset by params[14].
	  posY = ((tileRow * 36 + GLLib.randomBetween(0, 36))
	                 << 8);
	  posY += params[14];
	}
	else if (params[4] == 0)
	  posX = ((tileCol * 36 + GLLib.randomBetween(0, 36))
			  << 8);
	else if (params[3] != 0 && params[4] != 0) {
	  // Otherwise x is randomized and y follows the line through (params[5], params[6]) with slope
	  // params[4]/params[3]. Example: pixelX 82, params[5] >> 8 = 70, slope 1/2 gives pixelY 6.
	  int pixelX = tileCol * 36 + GLLib.randomBetween(0, 36);
	  int pixelY = (pixelX - (params[5] >> 8)) * params[4]
	    / params[3];
	  posX = pixelX << 8;
	  posY = params[6] + (pixelY << 8);
	}
	bool = true;
      }
      break;
    default:
      break;
    }
    return bool;
  }

  private void moveAndRefresh(int x, int y, int score) {
    // Linked flags are refreshed only when ensureShadow returns true.
    if (ensureShadow(x, y, score))
      setLinkedFlags();
  }

  /**
   * Fetches the rectangle data for the current frame, using the sprite's current frame when
   * seekable, into the shared frameRect, or null when the frame has no rectangles.
   */
  private int[] loadFrameData(boolean seekable)
  {
    int frameIndex = sprite.getAction().frameAt(getFrameIndex(), 0);
    frameIndex = seekable ? sprite.getCurrentFrame() : frameIndex;
    if (getScreen().hasRect(frameIndex, -1)) {
      int frameOffset = seekable ? getFrameOffset() : 0;
      frameRect = getScreen().getRect(getFrameIndex(),
					     frameOffset, null, 1, -1);
      // Flipped units negate the first value of every 4-int rectangle to mirror it horizontally.
      if (hasFlag(1)) {
	for (int i = 0; i < frameRect.length; i += 4)
	  frameRect[i] = -frameRect[i];
      }
    }
    else
      frameRect = null;
    return frameRect;
  }

  /**
   * Sets or clears bit 0x4000 on the current action's flags; 0xffffbfff is that bit's complement.
   */
  private void setFlag(boolean flag) {
    Action action = sprite.getAction();
    if (flag)
      action.flags |= 0x4000;
    else
      action.flags &= 0xffffbfff;
  }

}
