/*
 * Runs the game on the main thread. resumeGame posts a tick, and each tick measures its time, lets
 * updateScreens apply a pending screen change, turns touches into keys and acts on the current
 * screen, then paints and ends the frame in GLLib. Screens are static tables built once; each
 * button ties a layout entry to a page, a hit index and a target. goTo only records nextState, so
 * changes take effect next tick. Play keeps its level in one shared static actor list. Shop and
 * account requests run on worker threads and return results through volatile fields.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import a.a.b.y;

import framework.core.engine.EngineCore;

import platform.base.ui.ScreenManager;

/**
 * The game: its loop, screens, actors and level, and its requests to the game's server.
 */
public class GameWorld extends EngineCore
{
	// ---- game loop and lifecycle ----

	/** The loaded data packs by number (0 to 12); releasePack frees one. */
	static final Object[] packs = new Object[13];
	/**
	 * Created by init; stopAll calls into it, so stopAll must not run before init.
	 */
	static SoundEngine soundEngine;

	/**
	 * init makes this engine the current screen of this manager, in place of the blank one.
	 */
	private final ScreenManager screens;
	private final Handler loop = new Handler(Looper.getMainLooper());
	/**
	 * Guards resumeGame so that only one tick callback is ever posted; two would run the game
	 * twice in each period.
	 */
	private boolean running;
	private long lastTick;
	/**
	 * The uptime at which the next tick is due; resumeGame starts it at the current time.
	 */
	private long nextTick;

	/** One tick: Config.tickRate of them a second on the main thread, each painted before it ends. */
	private final Runnable tick = new Runnable()
	{
		public void run()
		{
			long now = SystemClock.uptimeMillis();
			// This is the real time since the last tick, not the nominal period, so a late tick
			// reports the longer gap to everything that reads frameTime.
			GLLib.frameTime = GLLib.frameDelta = (int) (now - lastTick);
			lastTick = now;
			// Update comes first so the paint shows this tick's state. endFrame comes last so keys
			// and pointers pressed this tick are seen by both.
			updateScreens();
			requestRepaint();
			flushRepaint();
			GLLib.endFrame();
			// Ticks keep to their times; after a late one the count starts again from now.
			nextTick = Math.max(nextTick + 1000 / Config.tickRate, now);
			// postAtTime uses the uptimeMillis clock, the same one read above. Example at 20 ticks
			// a second: a tick due at 1000 runs at 1120, max(1050, 1120) gives 1120, and the next
			// tick is due then rather than two ticks firing to catch up.
			loop.postAtTime(this, nextTick);
		}
	};

	public GameWorld(GloftAQHM entry, ScreenManager screens)
	{
		this.screens = screens;
	}

	/** Builds the game and shows it in place of the blank screen. */
	public void init()
	{
		// The sound engine exists before anything can play. initScreens builds the button sheets
		// and the touch handler before setCurrent lets the first paint and touch arrive.
		soundEngine = new SoundEngine();
		soundEnabled = framework.core.config.GameSettings.soundEnabled;
		initScreens();
		setFullScreen(true);
		screens.setCurrent(this);
	}

	/** Starts the loop unless it runs. */
	public void resumeGame()
	{
		if (running)
			return;
		running = true;
		GLLib.suspended = false;
		// lastTick is set to now, so the first tick after a pause measures only its own gap, not
		// the whole pause.
		lastTick = nextTick = SystemClock.uptimeMillis();
		loop.post(tick);
	}

	/** Stops the loop; keys and pointers down when it stops are let go. */
	public void pauseGame()
	{
		running = false;
		GLLib.suspended = true;
		// Removing the posted tick stops the loop at once. Held keys and pointers are dropped so
		// nothing is still down after a resume; keysPressed is left as it is.
		loop.removeCallbacks(tick);
		GLLib.keysHeld = 0;
		GLLib.resetPointers();
		// touch stays null until init runs, and a pause can arrive earlier.
		if (touch != null)
			touch.reset();
	}

	/** Stops the game's loop and all its sounds. */
	public static void stopAll()
	{
		GloftAQHM.engine.pauseGame();
		soundEngine.stopAll();
	}

	public static void releasePack(int pack)
	{
		// pack must be 0 to 12, or the array access throws.
		packs[pack] = null;
	}

	/** Draws the screen and the dialog box; GLLib.graphics is g while it draws. */
	@Override
	protected void paint(y g)
	{
		// Saving and restoring the old value keeps GLLib.graphics null outside a paint, which is
		// what the drawing helpers test for.
		y before = GLLib.graphics;
		GLLib.graphics = g;
		drawScreen(g);
		// The dialog box draws last, over the screen.
		paintDialog();
		GLLib.graphics = before;
	}

	@Override
	public void keyPressed(int keyCode)
	{
		GLLib.setKey(keyCode, true);
	}

	@Override
	public void keyReleased(int keyCode)
	{
		GLLib.setKey(keyCode, false);
	}

	@Override
	protected void pointerPressed(int x, int y, int id)
	{
		// GLLib keeps the pointer by id for the screens, while the touch handler receives only the
		// position.
		GLLib.setPointer(id, x, y, 0);
		touch.onPointerPress(x, y);
	}

	@Override
	protected void pointerDragged(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 1);
		touch.onPointerDrag(x, y);
	}

	@Override
	protected void pointerReleased(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 2);
		touch.onPointerRelease(x, y);
	}

	// ---- level and actors ----
	static final int SCREEN_WIDTH = 854;
	static final int SCREEN_HEIGHT = 480;
	/**
	 * The fixed size of the actor list and of the lists built from it; addObject drops any actor
	 * past it.
	 */
	static final int MAX_ACTORS = 500;

	// The actors of the level. The other names stand for the same list and count.
	public static Actor player;
	public static Actor[] actors = new Actor[MAX_ACTORS];
	public static int actorCount;
	/**
	 * One array under many names, so a change made through any of them is a change to all. The
	 * counts are separate ints, kept equal to actorCount only by countChanged, so any code that
	 * changes actorCount must call it.
	 */
	public static Actor[] objects = actors, units = actors, npcs = actors, enemies = actors, allActors = actors, activeActors = actors;
	public static int objectCount, unitCount, npcCount, enemyCount, allCount, allActorCount, activeCount;
	/** Set when an actor was flagged for removal (flag 0x10000). */
	public static boolean actorsDirty;
	/** Actors drawn after the others this frame. */
	static Actor[] drawQueue = new Actor[MAX_ACTORS];
	static int drawQueueCount;
	public static Actor companion, partner, activeEffect, scrollActor, focusActor, focusedActor, trackedActor, defaultFocus;
	public static Actor sceneActor;
	public static Object activeBanner;
	public static EffectPlayer effectPlayer;

	// Sprite sheets and fonts (placeholders, coloured by their number); TileMap.initTables renews them.
	public static TileMap[] sprites = TileMap.placeholders("sprites", 64);
	public static TileMap[] spriteSets = TileMap.placeholders(64);
	public static TileMap[] tileMaps = TileMap.placeholders(64);
	public static TileMap[] fonts = TileMap.placeholders(8);
	/** Sheet numbers by actor kind, item, effect and record type: each its own sheet (and colour). */
	public static int[] kindSpriteIndex = ownSheets(), spriteMap = ownSheets(), itemSpriteMap = ownSheets(), effectSpriteMap = ownSheets(), defaultSprites = ownSheets();
	public static int[] behaviorTypes = new int[256], typeTable = new int[256], opTable = new int[256];
	public static int[] targetTable = new int[4];

	// The level: a grid of tiles (Animation.TILE pixels), its number and mode.
	public static int mapWidth = 48;
	public static int mapHeight = 28;
	/**
	 * Tile (tx, ty) is at index ty * mapWidth + tx; loadLevel makes new arrays sized to each
	 * level.
	 */
	static int[] mapTiles = new int[mapWidth * mapHeight];
	static int[] mapFlags = new int[mapWidth * mapHeight];
	public static int tileLayer;
	public static int currentLevel, levelId, levelIndex, stageIndex, currentStage, currentWorld, currentMapId, characterId;
	/** The type of each level; 0 where the level data gives none. */
	static int[] levelTypes = new int[64];
	static final int STAGES_PER_WORLD = 10;
	public static int gameMode;
	static final int MODE_STORY = 0, MODE_ARCADE = 1, MODE_SCORE_ATTACK = 2, MODE_SURVIVAL = 3, MODE_CHALLENGE = 4, MODE_TIME_TRIAL = 5,
			MODE_BOSS_RUSH = 7, MODE_TRAINING = 8, MODE_TRIAL = 9, MODE_HUNT = 10, MODE_FROZEN = 11, MODE_ONE_HIT = 12, MODE_TUTORIAL = 13;
	/** 0 easy, 1 normal, 2 hard. */
	public static int difficulty = 1;
	public static int savedMode;
	public static int gameState;
	public static int inputMode;
	public static boolean loading, loaded = true, ready = true, dialogOpen, menuOpen, host = true, locked, cameraLocked, drawingUpperLayer;
	public static boolean healthLocked, fixedStats, fixedLevel, fixedReward, dropDisabled, spawnBlocked, alternateWaypoints, alarm, weather;
	public static boolean invincible, soundEnabled = true, debugDraw, focusEnabled = true, exitTriggered, slowMotion, warped, done, okFlag, waiting, forceDirty;
	public static boolean blastEffectShown, chargeEffectShown, shotEffectShown, overlayDrawn, overlayHidesBars;
	public static int slowFactor = 1;
	public static int lastId = -1, pendingAction, releaseFlag, focusTarget, effectCount, flaggedCount, collectedCount, blockedSpawnCount, lineColor = 0xFFFFFF;
	public static Panel overlay, screenMenu;
	/** Features on, armour, score and counters, the last sound and cue, the screen effect. */
	static int features, armorState, score, hits, kills, wave, group, lastSound = -1, lastCue = -1, screenEffect, screenEffectTime;
	static int[] upgrades = new int[64], stats = new int[64], limits = new int[64];
	static String[] texts = new String[0];

	// Camera and view. cameraX, cameraY (camX, camY) are pixels; camera and viewRect are fixed point.
	public static int cameraX, cameraY, prevCameraX, prevCameraY, camX, camY;
	/**
	 * Half a screen up and left of the player, so the camera centres on the player. Example: a
	 * player at pixel (500, 300) asks for a camera at (73, 60) before clamping.
	 */
	public static int cameraShiftX = -SCREEN_WIDTH / 2, cameraShiftY = -SCREEN_HEIGHT / 2;
	public static int[] camera = new int[2];
	public static int[] viewRect = new int[4];
	public static int[] viewArea = viewRect;
	/** Camera limits: [2], [3] the largest x, y, [7], [9] the smallest. */
	public static int[] camParams = new int[10];
	public static int[] scrollRect = new int[4];
	public static int[] viewOffsets = new int[4];
	public static int[] tempRect = new int[4];
	/** Which screen edges an actor went past, and by how much. */
	public static int edgeLeft, edgeTop, edgeRight, edgeBottom, edgeMask, offscreenLeft, offscreenTop, offscreenRight, offscreenBottom, offscreenDirs;
	/** The shake: its amplitude and the frame it ends on. */
	static int shakeX, shakeY, shakeEnd;
	/**
	 * -1 means no transition; transitionStart is the frame the current transition began.
	 */
	static int transition = -1, transitionStart;
	static final int TRANSITION_FRAMES = 15;

	// Rectangles that block this frame (added in frame hitRectFrame), and the shared temporary lists.
	static int[][] hitRects = new int[64][];
	/**
	 * The list empties itself lazily: the first add in a new frame resets the count, and any read
	 * in a later frame sees nothing.
	 */
	static int hitRectCount, hitRectFrame;
	static Object[] pool = new Object[MAX_ACTORS];
	static int poolCount;
	public static Object[] listItems = new Object[MAX_ACTORS];
	static int listCount;
	public static int listPickLimit;

	// Keys as bit masks of GLLib.keysHeld (held now) and GLLib.keysPressed (pressed this tick), bits as
	// GLLib.setKey sets them: the digits 0 to 9, then up, down, left, right and fire; OK is 5 or fire.
	static final int KEY_FIRE2 = 1, KEY_FIRE3 = 2, KEY_JUMP = 1 << 16, KEY_UP = 1 << 10, KEY_DOWN = 1 << 11, KEY_LEFT = 1 << 12, KEY_RIGHT = 1 << 13, KEY_OK = 1 << 5 | 1 << 14;
	public static boolean okPressed;
	/**
	 * The prompt buttons now showing; showPrompt sets them and isPromptConfirmed reads them.
	 */
	static int promptButtons;

	/**
	 * Static initialisers run top to bottom, so this block must stay below mapWidth, mapHeight,
	 * camera and viewRect, which setCamera reads and writes.
	 */
	static
	{
		setCamera(0, 0);
	}

	/**
	 * This runs while the fields above are being initialised, so sprites must be declared before
	 * every field that calls it. Entry i is i modulo the sheet count: with 64 sheets, 70 maps to
	 * 6.
	 */
	private static int[] ownSheets()
	{
		int[] a = new int[256];
		for (int i = 0; i < a.length; i++)
			a[i] = i % sprites.length;
		return a;
	}

	// -- actors --

	static void addObject(Actor a)
	{
		// A null actor, or any actor once the list is full, is ignored without notice.
		if (a == null || actorCount >= MAX_ACTORS)
			return;
		// Actors are appended at the end, so the list stays packed with no gaps below actorCount.
		// A second actor of kind 0 replaces the player.
		actors[actorCount++] = a;
		// Record type 0 is the player.
		if (a.kind == 0)
			player = a;
		countChanged();
	}

	static void removeActor(Actor a)
	{
		for (int i = 0; i < actorCount; i++)
			if (actors[i] == a)
			{
				// Shifting the tail down keeps the order and keeps the list packed, but every
				// later actor's index drops by one, so an index taken before the removal is now
				// stale.
				System.arraycopy(actors, i + 1, actors, i, actorCount - i - 1);
				actors[--actorCount] = null;
				break;
			}
		// Removing the player leaves player null, which makes updateLevel load the level again on
		// its next tick.
		if (a == player)
			player = null;
		countChanged();
	}

	private static void countChanged()
	{
		objectCount = unitCount = npcCount = enemyCount = allCount = allActorCount = activeCount = actorCount;
	}

	static Actor getActor(int index)
	{
		// An index outside the live part gives null rather than a leftover entry.
		return index >= 0 && index < actorCount ? actors[index] : null;
	}

	/** The actor with group id id. */
	static Actor findActor(int id)
	{
		// When several actors share the group id, the first one in the list wins.
		for (int i = 0; i < actorCount; i++)
			if (actors[i].groupId == id)
				return actors[i];
		return null;
	}

	static Actor findPlayer(int id)
	{
		// Always returns the player, whatever id is given.
		return player;
	}

	/** An actor's target: the player for the others, the nearest other actor for the player. */
	static Actor findTarget(Actor a)
	{
		// When a is the player, or there is no player, this falls back to the nearest actor.
		return a != player && player != null ? player : findNearby(a);
	}

	static Actor findNearby(Actor a)
	{
		Actor best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < actorCount; i++)
		{
			Actor o = actors[i];
			// Actors flagged for removal are skipped; when distances are equal, the earlier actor
			// in the list is kept.
			if (o != a && (o.flags & 0x10000) == 0 && distance(a, o) < bestDistance)
			{
				best = o;
				bestDistance = distance(a, o);
			}
		}
		return best;
	}

	static boolean canTarget(Actor a)
	{
		return a != null && a != player && (a.flags & 0x10000) == 0;
	}

	/** The first free slot from first on in the actor list, or -1. */
	static int nextFreeSlot(int first)
	{
		// The list is packed, so the first free slot is actorCount: with 10 actors, first 3 gives
		// 10 and first 12 gives 12.
		return actorCount < MAX_ACTORS ? Math.max(first, actorCount) : -1;
	}

	/** Drawing order: lower on screen is nearer. */
	static int depthOf(Actor a)
	{
		// This is the raw fixed-point y, which sorts in the same order as pixels.
		return a.posY;
	}

	/** The height in pixels of cover's frame, the part that hides a. */
	static int getCoverHeight(Actor a, Actor cover)
	{
		// Zero unless cover has a sprite with an animation set.
		return cover != null && cover.sprite != null && cover.sprite.getAnim() >= 0 ? cover.sprite.getTileMap().getFrameHeight(cover.sprite.getFrameId()) : 0;
	}

	/** Level for an actor's stats, 0 to 9: the level of the stage. */
	static int getActorLevel(Actor a)
	{
		// Every actor gets the stage's level whatever a is, so level 11 is held to 9.
		return clamp(levelIndex, 0, 9);
	}

	static int getBaseLevel(Actor a)
	{
		return getActorLevel(a);
	}

	static int getLevelOf(Actor a)
	{
		return getActorLevel(a);
	}

	static int clampLevel(int level, int min, int max)
	{
		return clamp(level, min, max);
	}

	static int getRank(int level)
	{
		// Counts whole tens: level 25 is rank 2.
		return level / 10;
	}

	/** Extra frames the aim markers get at a rank. */
	static int getExtraFrameCount(int rank)
	{
		return rank;
	}

	// -- spawning --

	/** Creates an actor of kind at fixed-point (x, y) from a record whose first value is action. */
	static Actor spawnAt(int x, int y, int kind, int action)
	{
		// The record follows the level file's layout: group -1, the position turned from fixed
		// point into pixels (x 25600 becomes 100), and action as the first of the kind's own
		// values.
		short[] record = new short[20];
		record[0] = (short) kind;
		record[1] = -1;
		record[2] = (short) (x >> 8);
		record[3] = (short) (y >> 8);
		record[4] = (short) action;
		return Actor.create(kind, record);
	}

	static Actor spawnActor(int x, int y, int kind, int action)
	{
		return spawnAt(x, y, kind, action);
	}

	/** A child of an actor: kinds whose record gives no values (35) get those its spawner fills (Actor.spawnChild: 2 to 9). */
	static Actor spawn(int x, int y, int kind, int action)
	{
		Actor a = spawnAt(x, y, kind, action);
		// Ten ints cover the entries up to 9 that the spawner writes.
		if (a.params == null)
			a.params = new int[10];
		return a;
	}

	/** An effect at fixed-point (x, y): a kind-7 actor that plays animation anim of sheet once, then leaves. */
	static void spawnEffect(int x, int y, int sheet, int anim)
	{
		// Entry 0 stays 0, as kind 7 goes to Actor.create separately; the sheet and animation fill
		// the first two of the kind's own values.
		short[] record = new short[20];
		record[1] = -1;
		record[2] = (short) (x >> 8);
		record[3] = (short) (y >> 8);
		record[4] = (short) sheet;
		record[5] = (short) anim;
		// The created actor is not returned.
		Actor.create(7, record);
	}

	/** How far a straight shot flies in a tick (fixed point): 15 pixels, as far as an arc advances. */
	static final int SHOT_SPEED = 15 << 8;

	/**
	 * Fires a shot (kind 2) of subtype kind from (x, y) at angle, facing dir, by the actor
	 * standing at (fromX, fromY), where a falling shot lands; with extra flags, aimed at target.
	 */
	static Actor spawnActor(int kind, int angle, int x, int y, int dir, int fromX, int fromY, boolean silent, int delay, int flags, Actor target)
	{
		short[] record = new short[10];
		record[0] = (short) kind;
		record[2] = (short) (x >> 8);
		record[3] = (short) (y >> 8);
		// Actor.create may return null; in that case nothing below runs and null is returned.
		Actor a = Actor.create(2, record);
		if (a != null)
		{
			// The velocity comes from the angle. At 0 degrees cos is 256, so params[3] is 256 *
			// 3840 >> 8 = 3840, 15 pixels right per tick. At 90 degrees it moves 15 pixels down,
			// since y grows downward, and at 45 each part is 181 * 3840 >> 8 = 2715. params must
			// hold at least 19 entries.
			a.params[3] = GLLib.X(angle) * SHOT_SPEED >> 8;
			a.params[4] = GLLib.W(angle) * SHOT_SPEED >> 8;
			a.params[17] = fromX;
			a.params[18] = fromY;
			// dir sets the facing apart from the angle, so a shot can face one way and fly
			// another.
			a.setFacing(dir);
			// the shot is drawn in flight with its kind's sheet
			a.altSprite = a.sprite;
			a.flags |= flags;
			a.target = a.enemy = target;
			// delay is added to the actor's timer; a negative delay shortens it.
			a.timer += delay;
			// The sound played is the shot's kind.
			if (!silent)
				playSound(kind);
		}
		return a;
	}

	static Actor spawnProjectile(int kind, int angle, int x, int y, int dir, int fromX, int fromY, boolean silent, int delay, int flags, Actor target)
	{
		return spawnActor(kind, angle, x, y, dir, fromX, fromY, silent, delay, flags, target);
	}

	static void fireProjectile(int kind, int angle, int x, int y, int dir, int fromX, int fromY, boolean silent, int delay, int flags, Actor target)
	{
		spawnActor(kind, angle, x, y, dir, fromX, fromY, silent, delay, flags, target);
	}

	// -- callbacks from the actors --

	static void onActorHit(Actor a)
	{
		hits++;
	}

	static void registerHit()
	{
		hits++;
	}

	static void onCompanionHit()
	{
		hits++;
	}

	static void onActorKilled(Actor a)
	{
		onActorKilled(a, true);
	}

	/** Counts the kill; byPlayer also scores it. */
	static void onActorKilled(Actor a, boolean byPlayer)
	{
		kills++;
		// Every kill counts in kills, but only a kill by the player adds a point to score.
		if (byPlayer)
			addScore(1);
		// The kill also drops a from the camera and focus references.
		unregisterSpecial(a);
	}

	/** An enemy's (a unit's) dying animation has ended; its kill was counted at the blow (onActorKilled). */
	static void onEnemyKilled(Actor a)
	{
		unregisterSpecial(a);
	}

	static void onUnitKilled(Actor a)
	{
		unregisterSpecial(a);
	}

	static void onFinishingBlow()
	{
		// A small shake: 1 pixel across and 4 down, for 8 frames.
		startScreenEffect(1, 4, 8);
	}

	/** An actor's dying animation has ended: nothing follows it any more. */
	static void onDeath(Actor a)
	{
		unregisterSpecial(a);
	}

	static void onGroupStart(int g)
	{
		group = g;
	}

	static void onWaveAdvance()
	{
		wave++;
	}

	static void unregisterSpecial(Actor a)
	{
		// Clears every camera and focus reference that points at a, so nothing keeps following a
		// removed actor.
		if (trackedActor == a)
			trackedActor = null;
		if (focusedActor == a)
			focusedActor = null;
		if (focusActor == a)
			focusActor = null;
		if (scrollActor == a)
			scrollActor = null;
	}

	static boolean isTracked(Actor a)
	{
		return a != null && a == trackedActor;
	}

	static void addScore(int amount)
	{
		// There is no cap, and amount may be negative.
		score += amount;
	}

	// -- game modes and level --

	static boolean isStoryMode() { return gameMode == MODE_STORY; }
	static boolean isArcadeMode() { return gameMode == MODE_ARCADE; }
	static boolean isScoreAttackMode() { return gameMode == MODE_SCORE_ATTACK; }
	static boolean isSurvivalMode() { return gameMode == MODE_SURVIVAL; }
	static boolean isChallengeMode() { return gameMode == MODE_CHALLENGE; }
	static boolean isTimeTrialMode() { return gameMode == MODE_TIME_TRIAL; }
	static boolean isBossRushMode() { return gameMode == MODE_BOSS_RUSH; }
	static boolean isTrainingMode() { return gameMode == MODE_TRAINING; }
	static boolean isTrialMode() { return gameMode == MODE_TRIAL; }
	static boolean isHuntMode() { return gameMode == MODE_HUNT; }
	static boolean isFrozenMode() { return gameMode == MODE_FROZEN; }
	static boolean isOneHitMode() { return gameMode == MODE_ONE_HIT; }
	static boolean isTutorial() { return gameMode == MODE_TUTORIAL; }
	static boolean isEasyMode() { return difficulty == 0; }
	static boolean isHardMode() { return difficulty == 2; }

	static void setMode(int mode)
	{
		// Unlike changeMode, this leaves savedMode alone.
		gameMode = mode;
	}

	static void changeMode(int mode)
	{
		// The mode being left goes to savedMode; a second change overwrites it.
		savedMode = gameMode;
		gameMode = mode;
	}

	/** The type of a level (0 where the level data gives none); the other names are the same. */
	static int getLevelType(int level)
	{
		// A level out of range reads as type 0, the same as a level the data gives no type.
		return level >= 0 && level < levelTypes.length ? levelTypes[level] : 0;
	}

	static int levelTypeOf(int level) { return getLevelType(level); }
	static int getLevelGroup(int level) { return getLevelType(level); }
	static int getLevelMode(int level) { return getLevelType(level); }
	static int getGameType(int level) { return getLevelType(level); }
	static int getStageType(int level) { return getLevelType(level); }

	static int getStageCount(int world)
	{
		return STAGES_PER_WORLD;
	}

	static int getStageIndex(int world, int stage)
	{
		// world is not read: stage 23 gives 3 for any world.
		return stage % STAGES_PER_WORLD;
	}

	/** The kind of a game state: the state itself. */
	static int getStateKind(int state)
	{
		return state;
	}

	static int getInputGroup(int mode)
	{
		return mode;
	}

	static boolean isPaused() { return inPause; }
	static boolean isLoading() { return loading; }
	static boolean isLoaded() { return loaded; }
	static boolean isReady() { return ready; }
	static boolean isDialogOpen() { return dialogOpen; }
	static boolean isMenuOpen() { return menuOpen; }
	static boolean isHost() { return host; }
	static boolean isLocked() { return locked; }
	static boolean isCameraLocked() { return cameraLocked; }
	static boolean isDrawingUpperLayer() { return drawingUpperLayer; }
	static boolean isHealthLocked() { return healthLocked; }
	static boolean hasFixedStats() { return fixedStats; }
	static boolean isFixedLevel() { return fixedLevel; }
	static boolean isFixedReward() { return fixedReward; }
	static boolean isDropDisabled() { return dropDisabled; }
	static boolean isSpawnBlocked() { return spawnBlocked; }
	static boolean useAlternateWaypoints() { return alternateWaypoints; }
	static boolean isAlarm() { return alarm; }
	static boolean canFocus() { return focusEnabled; }

	static void setAlarm(boolean on)
	{
		alarm = on;
	}

	static void toggleWeather()
	{
		weather = !weather;
	}

	static boolean isFeatureOn(int mask)
	{
		// True when any bit of mask is on, not only when all of them are.
		return (features & mask) != 0;
	}

	static void setArmorState(int s)
	{
		armorState = s;
	}

	/**
	 * The keys a trigger waits for (a pickup for OK, a tutorial step for the key of its bit):
	 * hasFlags pressed this frame, hasFlagsAlt held, checkFlag either.
	 */
	static boolean hasFlags(int mask)
	{
		return isKeyPressed(mask);
	}

	static boolean hasFlagsAlt(int mask)
	{
		return isKeyHeld(mask);
	}

	static boolean checkFlag(int mask)
	{
		return isKeyDown(mask);
	}

	/** The key mask of a trigger's key bits: the bits themselves. */
	static int flagMask(int bits)
	{
		return bits;
	}

	static int getUpgradeId(int weaponId)
	{
		return weaponId;
	}

	static int getUpgradeLevel(int id)
	{
		// Ids outside 0 to 63 read as 0, as they do in getValue and getLimit.
		return id >= 0 && id < upgrades.length ? upgrades[id] : 0;
	}

	static int getValue(int id)
	{
		return id >= 0 && id < stats.length ? stats[id] : 0;
	}

	static int statValue(int id)
	{
		return getValue(id);
	}

	static int getLimit(int id)
	{
		return id >= 0 && id < limits.length ? limits[id] : 0;
	}

	static String getText(int id)
	{
		// A missing or out-of-range text gives the empty string, so callers can draw the result
		// without a null test.
		return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
	}

	static String getString(int id)
	{
		return getText(id);
	}

	// -- tiles --

	/** The tile type at tile (tx, ty); outside the level it is 12, a wall. */
	static int tileAt(int tx, int ty)
	{
		// Anything outside the level reads as type 12, so a test past an edge always meets a wall.
		return tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight ? mapTiles[ty * mapWidth + tx] : 12;
	}

	static int getTileFlags(int tx, int ty)
	{
		return tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight ? mapFlags[ty * mapWidth + tx] : 0;
	}

	/** The tile type at pixel (x, y); the other names are the same. */
	static int getTile(int x, int y)
	{
		// With a positive TILE, floorDiv sends pixel -1 to tile -1, which is outside the level and
		// so a wall; plain division would give tile 0.
		return tileAt(Math.floorDiv(x, Animation.TILE), Math.floorDiv(y, Animation.TILE));
	}

	static int getTileAt(int x, int y) { return getTile(x, y); }
	static int getTileType(int x, int y) { return getTile(x, y); }
	static int terrainAt(int x, int y) { return getTile(x, y); }
	static int zoneAt(int x, int y) { return getTile(x, y); }

	/** Whether the tile at fixed-point (x, y) is set (nonzero); layer 0 is the tile types. */
	static boolean checkTile(int x, int y, int layer)
	{
		// x and y are fixed point here. Layer 0 reads the tile type; any other layer reads the
		// tile's flags.
		return (layer == 0 ? getTile(x >> 8, y >> 8) : getTileFlags(Math.floorDiv(x >> 8, Animation.TILE), Math.floorDiv(y >> 8, Animation.TILE))) != 0;
	}

	/** Sets the tiles under the fixed-point rectangle left, top, right, bottom to type. */
	static void setTiles(int left, int top, int right, int bottom, int type)
	{
		// right and bottom are exclusive (hence the - 1), and the range is cut to the map. Example
		// with 16-pixel tiles: left 0 to right 8192 (32 pixels) sets tiles 0 and 1 of each row.
		for (int ty = Math.max(0, (top >> 8) / Animation.TILE); ty <= Math.min(mapHeight - 1, ((bottom >> 8) - 1) / Animation.TILE); ty++)
			for (int tx = Math.max(0, (left >> 8) / Animation.TILE); tx <= Math.min(mapWidth - 1, ((right >> 8) - 1) / Animation.TILE); tx++)
				mapTiles[ty * mapWidth + tx] = type;
	}

	// -- camera and view --

	/** Puts the camera's top left at pixel (x, y), kept inside the level. */
	static void setCamera(int x, int y)
	{
		// The old position is saved first. The upper limit is the level's pixel size less the
		// screen, never below 0: a level 1000 pixels wide allows x from 0 to 146, and one narrower
		// than the screen pins x at 0.
		prevCameraX = cameraX;
		prevCameraY = cameraY;
		camX = cameraX = clamp(x, 0, Math.max(0, mapWidth * Animation.TILE - SCREEN_WIDTH));
		camY = cameraY = clamp(y, 0, Math.max(0, mapHeight * Animation.TILE - SCREEN_HEIGHT));
		camera[0] = cameraX << 8;
		camera[1] = cameraY << 8;
		viewRect[0] = camera[0];
		viewRect[1] = camera[1];
		// + binds before <<, so this is (cameraX + 854) << 8, the view's right edge in fixed
		// point.
		viewRect[2] = cameraX + SCREEN_WIDTH << 8;
		viewRect[3] = cameraY + SCREEN_HEIGHT << 8;
	}

	/** Moves the camera after the player, shifted by cameraShiftX, cameraShiftY, unless it is locked. */
	static void updateCamera()
	{
		// With no player, or with the camera locked, the camera stays where it was.
		if (player != null && !cameraLocked)
			setCamera((player.posX >> 8) + cameraShiftX, (player.posY >> 8) + cameraShiftY);
	}

	static int clampCam(int value, int min, int max)
	{
		return clamp(value, min, max);
	}

	/** Keeps view offsets (pixels) within the screen. */
	static void clampView(int[] offsets)
	{
		// Every entry, x and y alike, is held to plus or minus 854.
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = clamp(offsets[i], -SCREEN_WIDTH, SCREEN_WIDTH);
	}

	/** The left and top of what shows: the camera, moved back and forth while the view shakes. */
	static int viewX()
	{
		// While shaking, the offset flips sign every frame: +shakeX on even frames and -shakeX on
		// odd ones. There is no offset once frameCounter reaches shakeEnd.
		return cameraX + (GLLib.frameCounter < shakeEnd ? (GLLib.frameCounter & 1) == 0 ? shakeX : -shakeX : 0);
	}

	static int viewY()
	{
		return cameraY + (GLLib.frameCounter < shakeEnd ? (GLLib.frameCounter & 1) == 0 ? shakeY : -shakeY : 0);
	}

	/** A fixed-point world x, y to screen pixels, and back. */
	static int toScreenX(int x)
	{
		// Example: posX 25600 (pixel 100) with the view at x 40 draws at screen x 60; a shake
		// moves it as well.
		return (x >> 8) - viewX();
	}

	static int toScreenY(int y)
	{
		return (y >> 8) - viewY();
	}

	static int toWorldX(int sx)
	{
		// The whole sum is shifted, as + binds before <<: screen x 60 with the view at 40 gives
		// 100 << 8 = 25600.
		return sx + viewX() << 8;
	}

	static int toWorldY(int sy)
	{
		return sy + viewY() << 8;
	}

	static int screenToWorldX(int sx) { return toWorldX(sx); }
	static int screenToWorldY(int sy) { return toWorldY(sy); }
	static int scaleX(int x) { return toScreenX(x); }
	static int scaleY(int y) { return toScreenY(y); }

	static boolean isOnScreen(int[] rect, int[] view)
	{
		// Both rectangles are {left, top, right, bottom} in the same units.
		return rectsOverlap(rect, view);
	}

	/** Whether fixed-point (x, y) is inside area. */
	static boolean isInArea(int x, int y, int[] area)
	{
		return containsPoint(x, y, area);
	}

	static void setFocus(int id)
	{
		focusTarget = id;
		// refreshFocus moves the focus only when an actor has that group id; otherwise the old
		// focus stays.
		refreshFocus();
	}

	/** Focuses the actor focusTarget names, if there is one. */
	static void refreshFocus()
	{
		Actor a = findActor(focusTarget);
		if (a != null)
			focusedActor = a;
	}

	static void focusOn(Actor a)
	{
		focusedActor = a;
	}

	/** Shakes the view by up to amplitudeX, amplitudeY pixels for frames frames; the other names are the same. */
	static void shakeScreen(int amplitudeX, int amplitudeY, int frames)
	{
		shakeX = amplitudeX;
		shakeY = amplitudeY;
		// shakeEnd is absolute, so a later call replaces the running shake rather than adding to
		// it.
		shakeEnd = GLLib.frameCounter + frames;
	}

	static void shakeScreen(int frames)
	{
		// The default is 4 pixels each way.
		shakeScreen(4, 4, frames);
	}

	static void shake(int amplitudeX, int amplitudeY, int frames)
	{
		shakeScreen(amplitudeX, amplitudeY, frames);
	}

	static void startScreenEffect(int amplitudeX, int amplitudeY, int frames)
	{
		shakeScreen(amplitudeX, amplitudeY, frames);
	}

	/** A full-screen effect (flash, fade) of type for frames frames. */
	static void startEffect(int type, int frames)
	{
		// Only recorded here; screenEffectTime holds the length in frames.
		screenEffect = type;
		screenEffectTime = frames;
	}

	static void beginTransition(int kind)
	{
		transition = kind;
		// The 15-frame count starts from this frame.
		transitionStart = GLLib.frameCounter;
	}

	static boolean isTransitionDone()
	{
		// No transition counts as done; a running one counts as done 15 frames after it began.
		return transition < 0 || GLLib.frameCounter - transitionStart >= TRANSITION_FRAMES;
	}

	static void endTransition(int kind)
	{
		// kind is not read; any call ends the transition.
		transition = -1;
	}

	// -- drawing and sound --

	/** Draws an actor now on the current Graphics. */
	static void drawActor(Actor a)
	{
		// Draws only while a paint has set GLLib.graphics; at any other time it does nothing.
		if (GLLib.graphics != null)
			a.render(GLLib.graphics);
	}

	/** Puts an actor in the queue drawn after the others. */
	static void queueActor(Actor a)
	{
		// Once 500 actors are queued, further calls are dropped.
		if (drawQueueCount < drawQueue.length)
			drawQueue[drawQueueCount++] = a;
	}

	/** Draws a line in screen pixels, width pixels wide, in colour. */
	static void drawLine(int x1, int y1, int x2, int y2, int width, int color)
	{
		GLLib.setColor(color);
		// The width is made of 1-pixel lines stacked downward: width 3 covers y to y + 2, and
		// width 0 draws nothing.
		for (int i = 0; i < width; i++)
			GLLib.drawLine(x1, y1 + i, x2, y2 + i);
	}

	/** A beam of width pixels from (x1, y1) to (x2, y2) in colour, with a core of coreWidth and a glow of glowAlpha. */
	static void drawBeam(y g, int width, int x1, int y1, int x2, int y2, int color, int glowAlpha, int coreAlpha)
	{
		if (g == null)
			return;
		// alpha fills the top byte, so color must be a plain 0xRRGGBB with that byte clear. The
		// glow is 2 * width + 1 lines centred on the line (width 2 gives 5), and the core is a
		// single line drawn over it.
		g.setARGBColor(glowAlpha << 24 | color);
		for (int i = -width; i <= width; i++)
			g.drawLine(x1, y1 + i, x2, y2 + i);
		g.setARGBColor(coreAlpha << 24 | color);
		g.drawLine(x1, y1, x2, y2);
	}

	static void drawText(y g, String s, TileMap font, int x, int y, int anchor, boolean shadow, int palette)
	{
		// Without a font nothing is drawn, not even the shadow.
		if (font == null)
			return;
		if (shadow && g != null && s != null)
		{
			// The shadow is drawn with g's own text, one pixel down and right, in black, not with
			// the font.
			g.setColor(0);
			g.drawString(s, x + 1, y + 1, anchor);
		}
		// The palette stays set on the font after this call.
		font.setPalette(palette);
		font.drawString(g, s, x, y, anchor);
	}

	static void playSound(int id)
	{
		// With sound off nothing is recorded; otherwise lastSound keeps the last id.
		if (soundEnabled)
			lastSound = id;
	}

	static void playSfx(int id)
	{
		playSound(id);
	}

	static boolean canPlayCue()
	{
		// True only while no cue is recorded; playCue sets lastCue.
		return soundEnabled && lastCue < 0;
	}

	static void playCue(int id)
	{
		lastCue = id;
		// The cue is recorded even with sound off; only the sound id is skipped.
		playSound(id);
	}

	// -- input --

	static boolean isKeyHeld(int mask)
	{
		return (GLLib.keysHeld & mask) != 0;
	}

	static boolean isKeyPressed(int mask)
	{
		return (GLLib.keysPressed & mask) != 0;
	}

	static boolean isKeyDown(int mask)
	{
		// Either held now or pressed this tick, which also catches a tap shorter than a tick.
		return isKeyHeld(mask) || isKeyPressed(mask);
	}

	static void clearKey(int mask)
	{
		// Unlike consumeKey, this also clears the held bit, so the key reads as up until it goes
		// down again.
		GLLib.keysPressed &= ~mask;
		GLLib.keysHeld &= ~mask;
	}

	static void consumeKey(int mask)
	{
		// Only the press edge goes; a held key still reads as held.
		GLLib.keysPressed &= ~mask;
	}

	static void clearKeys()
	{
		// Clears held and pressed keys only; GLLib's pointers are untouched.
		GLLib.keysPressed = GLLib.keysHeld = 0;
	}

	static void resetInput()
	{
		// Also forgets an OK already taken through okPressed.
		clearKeys();
		okPressed = false;
	}

	static boolean isMoveUp() { return isKeyHeld(KEY_UP); }
	static boolean isMoveDown() { return isKeyHeld(KEY_DOWN); }
	static boolean isMoveLeft() { return isKeyHeld(KEY_LEFT); }
	static boolean isMoveRight() { return isKeyHeld(KEY_RIGHT); }
	static boolean isFire1() { return isKeyHeld(KEY_OK); }
	static boolean isFire2() { return isKeyHeld(KEY_FIRE2); }
	static boolean isFire3() { return isKeyHeld(KEY_FIRE3); }
	static boolean isJumpHeld() { return isKeyHeld(KEY_JUMP); }

	/** Shows a prompt with the buttons of mask; returns the buttons shown before. */
	static int showPrompt(int buttons)
	{
		// Returns the old mask so a caller can put it back.
		int before = promptButtons;
		promptButtons = buttons;
		return before;
	}

	/** Whether the player confirmed one of buttons: OK pressed while they show. */
	static boolean isPromptConfirmed(int buttons)
	{
		// Needs OK pressed this tick and one of buttons showing.
		return (promptButtons & buttons) != 0 && isKeyPressed(KEY_OK);
	}

	static void clearPrompt()
	{
		promptButtons = 0;
	}

	// -- rectangles {left, top, right, bottom} --

	static boolean isEmptyRect(int[] r)
	{
		// Right and bottom are exclusive. A null rectangle, or one with zero or negative width or
		// height, is empty.
		return r == null || r[2] <= r[0] || r[3] <= r[1];
	}

	static boolean isRectEmpty(int[] r) { return isEmptyRect(r); }
	static boolean isEmpty(int[] r) { return isEmptyRect(r); }

	static boolean rectsOverlap(int[] a, int[] b)
	{
		// Edges are exclusive, so {0, 0, 10, 10} and {10, 0, 20, 10} touch but do not overlap; an
		// empty rectangle overlaps nothing.
		return !isEmptyRect(a) && !isEmptyRect(b) && a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	static boolean rectsIntersect(int[] a, int[] b) { return rectsOverlap(a, b); }
	static boolean intersects(int[] a, int[] b) { return rectsOverlap(a, b); }
	static boolean overlaps(int[] a, int[] b) { return rectsOverlap(a, b); }

	static boolean containsPoint(int x, int y, int[] r)
	{
		// A point on the right or bottom edge is outside.
		return !isEmptyRect(r) && x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
	}

	static boolean overlaps(int x, int y, int[] r) { return containsPoint(x, y, r); }

	/** Whether an actor's hit box overlaps r. */
	static boolean overlaps(Actor a, int[] r)
	{
		// A null hitBox counts as empty and never overlaps.
		return a != null && rectsOverlap(a.hitBox, r);
	}

	static boolean touches(Actor a, int[] r) { return overlaps(a, r); }

	static boolean overlapsRect(Actor a, int[] r)
	{
		return a != null && rectsOverlap(a.bounds, r);
	}

	/** Whether an actor's position is inside r. */
	static boolean isInside(Actor a, int[] r)
	{
		// The position is fixed point, so r must be too.
		return a != null && containsPoint(a.posX, a.posY, r);
	}

	static boolean touchesHitBox(int[] r)
	{
		// False when there is no player.
		return player != null && rectsOverlap(player.hitBox, r);
	}

	/** Whether r overlaps any of the rectangles of targets ({left, top, right, bottom} after each other). */
	static boolean overlapsTargets(int[] r, int[] targets)
	{
		// targets is read in groups of four; a last group shorter than four is ignored.
		for (int i = 0; i + 3 < targets.length; i += 4)
			if (rectsOverlap(r, new int[] {targets[i], targets[i + 1], targets[i + 2], targets[i + 3]}))
				return true;
		return false;
	}

	/** Adds a rectangle (a barrier's) that blocks shots and blows this frame. */
	static void addHitRect(int[] r)
	{
		// The first add in a new frame drops the rectangles from the last frame.
		if (hitRectFrame != GLLib.frameCounter)
		{
			hitRectFrame = GLLib.frameCounter;
			hitRectCount = 0;
		}
		// A copy is kept, so the caller may reuse its array. Empty rectangles, and any beyond 64,
		// are dropped.
		if (hitRectCount < hitRects.length && !isEmptyRect(r))
			hitRects[hitRectCount++] = r.clone();
	}

	/** Whether r meets a rectangle added this frame; isBusy is the same. */
	static boolean isBlocked(int[] r)
	{
		// Rectangles from an earlier frame never block, even before anything has been added this
		// frame.
		if (hitRectFrame != GLLib.frameCounter)
			return false;
		for (int i = 0; i < hitRectCount; i++)
			if (rectsOverlap(r, hitRects[i]))
				return true;
		return false;
	}

	static boolean isBusy(int[] r)
	{
		return isBlocked(r);
	}

	static int[] copyRect(int[] r)
	{
		// null gives a new zero rectangle, which counts as empty.
		return r == null ? new int[4] : r.clone();
	}

	static int[] ensureRect(int[] r)
	{
		return r != null ? r : new int[4];
	}

	static int[] resetRect(int[] r)
	{
		r = ensureRect(r);
		// Returns the same array when one was given, now all zero.
		r[0] = r[1] = r[2] = r[3] = 0;
		return r;
	}

	/** The bounds of the level, fixed point, into r. */
	static void loadBounds(int[] r)
	{
		// Right and bottom are the level's size in fixed point, exclusive like every rectangle
		// here.
		r[0] = 0;
		r[1] = 0;
		r[2] = mapWidth * Animation.TILE << 8;
		r[3] = mapHeight * Animation.TILE << 8;
	}

	/** a grown to take in b too (a is made when null); returns a. */
	static int[] unionRect(int[] a, int[] b)
	{
		// Use the return value: when a is empty, a new copy of b comes back and a itself is left
		// unchanged.
		if (isEmptyRect(b))
			return a;
		if (isEmptyRect(a))
			return copyRect(b);
		a[0] = Math.min(a[0], b[0]);
		a[1] = Math.min(a[1], b[1]);
		a[2] = Math.max(a[2], b[2]);
		a[3] = Math.max(a[3], b[3]);
		return a;
	}

	/** Whether the segment (x1, y1)-(x2, y2) crosses the rectangle left, top, right, bottom. */
	static boolean segmentHitsRect(int x1, int y1, int x2, int y2, int left, int top, int right, int bottom)
	{
		// clipLine also writes GLLib.clipPoints, so the ends of the crossing are left there.
		return GLLib.clipLine(x1, y1, x2, y2, left, top, right, bottom) != 0;
	}

	// -- numbers --

	static int clamp(int v, int min, int max)
	{
		return v < min ? min : v > max ? max : v;
	}

	static int midpoint(int a, int b)
	{
		// Integer division truncates toward zero: midpoint(-3, 0) is -1.
		return (a + b) / 2;
	}

	static int length(int dx, int dy)
	{
		// The squares are taken as doubles so large deltas cannot overflow an int, and the result
		// truncates: (3, 4) gives 5, and (1, 1) gives 1.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	static int distance(int dx, int dy) { return length(dx, dy); }

	/** The distance in pixels between two fixed-point points, as between two actors. */
	static int distance(int x1, int y1, int x2, int y2)
	{
		// Measures in fixed point, then shifts: points 768 apart in x and 1024 apart in y are 1280
		// apart, which is 5 pixels.
		return length(x2 - x1, y2 - y1) >> 8;
	}

	static int distanceBetween(int x1, int y1, int x2, int y2) { return distance(x1, y1, x2, y2); }
	static int pointDistance(int x1, int y1, int x2, int y2) { return distance(x1, y1, x2, y2); }

	/** The distance in pixels between two actors' positions. */
	static int distance(Actor a, Actor b)
	{
		// Here each delta is turned into pixels before the length is taken, so fractions of a
		// pixel are dropped first.
		return length((a.posX - b.posX) >> 8, (a.posY - b.posY) >> 8);
	}

	static int distanceBetween(Actor a, Actor b) { return distance(a, b); }

	/** Whether v lies within range of target. */
	static boolean inRange(int v, int target, int range)
	{
		// Inclusive: 7 is within range 2 of 5.
		return Math.abs(v - target) <= range;
	}

	/** A random number from min to max, both included; the other names are the same. */
	static int random(int min, int max)
	{
		// GLLib.random excludes its upper bound, hence the + 1: random(1, 6) asks for 0 to 5 and
		// adds 1.
		return max <= min ? min : min + GLLib.random(0, max - min + 1);
	}

	static int randomInt(int min, int max) { return random(min, max); }
	static int randomRange(int min, int max) { return random(min, max); }

	static boolean randomBool()
	{
		// 0 or 1, each equally likely.
		return random(0, 1) == 1;
	}

	/** A random number from min to max other than except. */
	static int randomExcept(int min, int max, int except)
	{
		if (max <= min)
			return min;
		// Draws one of the values from min to max - 1, then moves any value from except upward by
		// one. Example: 0 to 3 except 1 draws 0, 1 or 2 and returns 0, 2 or 3. An except outside
		// the range leaves max out instead.
		int v = random(min, max - 1);
		return v >= except && except >= min && except <= max ? v + 1 : v;
	}

	/** A roll of one die, 1 to 6, and of two dice, 2 to 12. */
	static int randomRoll()
	{
		return random(1, 6);
	}

	static int randomRoll2()
	{
		// With two dice, 7 is the likeliest total and 2 and 12 the rarest.
		return randomRoll() + randomRoll();
	}

	// -- the shared temporary lists --

	/** Empties the pool, with room for size entries. */
	static void resetPool(int size)
	{
		// The pool only grows; asking for a smaller size keeps the larger array.
		if (pool.length < size)
			pool = new Object[size];
		poolCount = 0;
	}

	static void addToPool(Integer v)
	{
		// Values past the capacity are dropped.
		if (poolCount < pool.length)
			pool[poolCount++] = v;
	}

	static int poolSize()
	{
		return poolCount;
	}

	/** Takes a random entry out of the pool, or null when it is empty. */
	static Integer pickFromPool()
	{
		if (poolCount == 0)
			return null;
		// The picked slot takes the last entry, so removal needs no shifting, but the order of the
		// pool changes.
		int i = GLLib.random(0, poolCount);
		Object v = pool[i];
		pool[i] = pool[--poolCount];
		return (Integer) v;
	}

	/** Empties the list, with room for size entries. */
	static void clearList(int size)
	{
		if (listItems.length < size)
			listItems = new Object[size];
		listCount = 0;
		// Also drops the pick limit, so pickFromList draws from the whole list.
		listPickLimit = 0;
	}

	static void addToList(Object item)
	{
		if (listCount < listItems.length)
			listItems[listCount++] = item;
	}

	static int listSize()
	{
		return listCount;
	}

	static void swapListItems(int i, int j)
	{
		Object t = listItems[i];
		listItems[i] = listItems[j];
		listItems[j] = t;
	}

	/** A random one of the first listPickLimit entries (all when the limit is 0), or null. */
	static Object pickFromList()
	{
		// The picked entry stays in the list, and a limit above the count is cut to the count.
		int n = listPickLimit > 0 ? Math.min(listPickLimit, listCount) : listCount;
		return n == 0 ? null : listItems[GLLib.random(0, n)];
	}

	// -- scene --

	static void queueEvent(int amplitudeX, int amplitudeY, int frames)
	{
		shakeScreen(amplitudeX, amplitudeY, frames);
	}

	static void refreshScene()
	{
		// updateLevel sweeps out flagged actors only while this is set.
		actorsDirty = true;
	}

	static void refreshHud()
	{
		forceDirty = true;
	}

	static void finishScene()
	{
		// Dropping the player makes isCutscenePlaying false at once.
		effectPlayer = null;
		waiting = false;
	}

	/** Hands the pending action on to the actors' spawning. */
	static void updatePendingAction()
	{
		// This copies the value; a later change to pendingAction needs another call.
		Actor.pendingAction = pendingAction;
	}

	// -- triggers: gates, switches, countdown, orders --

	/** Gates open (one bit each), the gate the player goes to next, and the switches that are on. */
	static int gates, currentGate = -1, switches;
	public static boolean layerFlipped, countdownEnded;
	/** Pickups collected (one bit each) and the same kept over a restart. */
	public static int collectedMask, savedCollectedMask;
	/** A unit given an order that it has not carried out yet. */
	public static Actor pendingUnit;
	public static boolean pendingFlag;
	static int pendingOrder;
	/** The units the player has selected. */
	public static Actor[] selected = new Actor[MAX_ACTORS];
	public static int selectedCount;
	/** The scene point the HUD marks. */
	public static Point hudMarker;
	/** The view's place: mode, x, y, scroll x, y, width, height. */
	static int[] viewport = new int[7];
	/** Alpha of each draw layer, 0 to 100. */
	static int[] layerAlpha = {100, 100, 100, 100, 100, 100, 100, 100};

	static void activateGate(int id)
	{
		// id must be 0 to 31, one bit each; currentGate is kept apart from this, and -1 means
		// none.
		gates |= 1 << id;
	}

	static void setGate(int id)
	{
		currentGate = id;
	}

	static void clearGates()
	{
		// Closes every gate and forgets the next one.
		gates = 0;
		currentGate = -1;
	}

	/** Turns switch id on or off; switch 0 flips the layers. */
	static void setSwitch(boolean on, int id)
	{
		// Other switches only change their bit; switch 0 also sets layerFlipped.
		switches = on ? switches | 1 << id : switches & ~(1 << id);
		if (id == 0)
			layerFlipped = on;
	}

	static boolean isLayerFlipped()
	{
		return layerFlipped;
	}

	static void endCountdown()
	{
		countdownEnded = true;
	}

	/** Gives a unit an order; it stays pending until the unit takes it. */
	static void commandUnit(Actor unit, int order)
	{
		// Only one order can be pending at a time; a second call replaces the first.
		pendingUnit = unit;
		pendingOrder = order;
		pendingFlag = true;
	}

	/** The unit that guards the player: the partner. */
	static Actor findGuard()
	{
		return partner;
	}

	static boolean isCutscenePlaying()
	{
		// False with no effect player, and false once its effect has run its course.
		return effectPlayer != null && effectPlayer.isBusy();
	}

	static void setViewport(int mode, int x, int y, int scrollX, int scrollY, int width, int height)
	{
		viewport[0] = mode;
		viewport[1] = x;
		viewport[2] = y;
		viewport[3] = scrollX;
		viewport[4] = scrollY;
		viewport[5] = width;
		viewport[6] = height;
	}

	/** Sets the alpha (0 to 100) the sprites of a draw layer are drawn with. */
	static void setLayerAlpha(int layer, int mode, int alpha)
	{
		// Layers outside 0 to 7 are ignored and alpha is held to 0 to 100; mode is not read.
		if (layer >= 0 && layer < layerAlpha.length)
			layerAlpha[layer] = clamp(alpha, 0, 100);
	}

	/** A pixel x or y kept inside the level. */
	static int clampX(int x)
	{
		// The largest value is the level's last pixel, one less than its width in pixels.
		return clamp(x, 0, mapWidth * Animation.TILE - 1);
	}

	static int clampY(int y)
	{
		return clamp(y, 0, mapHeight * Animation.TILE - 1);
	}

	// -- the level: its file, its tick and its drawing --

	/** The floor's colour (tile type 0 draws nothing over it). */
	static final int FLOOR_COLOR = 0x2A3A2A;
	/** The sheet the pickups (kind 104, subtype 5) show with; they have no sprite of their own. */
	static final int PICKUP_SHEET = 5;

	/**
	 * Loads level n from levels/level<n>.txt (src/main/assets): after a line "tiles", one line a
	 * row of tiles ('#' a wall, type 1; '.' the floor, type 0); after a line "records", one actor a
	 * line, the numbers of its record as Actor.create reads them ([0] kind, [1] group, [2] and [3]
	 * the position in pixels, then the kind's own values). Lines starting with # outside the
	 * tiles are comments.
	 */
	static void loadLevel(int n)
	{
		// The old level goes first, which leaves no player. The level number and the round's
		// counters reset before the file is read.
		clearLevel();
		currentLevel = levelIndex = n;
		score = hits = kills = wave = collectedMask = 0;
		levelWon = canContinue = false;
		java.util.List<String> rows = new java.util.ArrayList<String>();
		java.util.List<short[]> records = new java.util.ArrayList<short[]>();
		// The reader is closed when the block ends, also when reading fails.
		try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(GloftAQHM.openResource(GameWorld.class, "levels/level" + n + ".txt"))))
		{
			String part = "";
			for (String line; (line = in.readLine()) != null;)
			{
				// Lines are trimmed, tile rows too, so leading spaces in a row are lost.
				line = line.trim();
				// A section line switches sections and lines before the first one are ignored.
				// Inside the tiles, a line starting with '#' is a row of walls, not a comment.
				if (line.equals("tiles") || line.equals("records"))
					part = line;
				else if (part.equals("tiles") && line.length() > 0)
					rows.add(line);
				else if (part.equals("records") && line.length() > 0 && !line.startsWith("#"))
				{
					String[] v = line.split("\\s+");
					// Up to 24 numbers per line, with the unset ones left 0. More numbers, or one
					// that is not a short, throws an exception that the catch below does not take.
					short[] record = new short[24];
					for (int i = 0; i < v.length; i++)
						record[i] = Short.parseShort(v[i]);
					records.add(record);
				}
			}
		}
		catch (java.io.IOException | NullPointerException e)
		{
			// A missing or unreadable file stops here, with the level's number in the message.
			throw new IllegalStateException("level " + n + " cannot be read", e);
		}
		mapHeight = rows.size();
		// The width comes from the first row, so a file with no tile rows fails here, and every
		// row must be at least as long as the first.
		mapWidth = rows.get(0).length();
		mapTiles = new int[mapWidth * mapHeight];
		mapFlags = new int[mapWidth * mapHeight];
		// Only '#' makes a wall (type 1); any other character is floor.
		for (int ty = 0; ty < mapHeight; ty++)
			for (int tx = 0; tx < mapWidth; tx++)
				mapTiles[ty * mapWidth + tx] = rows.get(ty).charAt(tx) == '#' ? 1 : 0;
		for (short[] record : records)
		{
			// The record's first number is the kind.
			Actor a = Actor.create(record[0], record);
			// A zone's rectangle is fixed: it is placed once, here.
			if (a != null && a.kind >= 100)
				a.applyTilePath(3);
		}
		// Centres the camera on the player, if there is one now.
		updateCamera();
	}

	/** Takes the level's actors out (when play is left and at a new start), so the play loads its level again. */
	static void clearLevel()
	{
		// Removing from the end shifts nothing, and each removal keeps the counts and player up to
		// date.
		while (actorCount > 0)
			removeActor(actors[actorCount - 1]);
		Actor.effectCount = 0;
	}

	/**
	 * One tick of the play: the level is loaded first if none is; then, unless the game is paused
	 * or held by a dialog, each actor's frame, the removal of the actors that flagged themselves
	 * (flag 0x10000), and the camera after the player. The level ends when the player's health is
	 * 0 (lost) or no enemy is alive (won).
	 */
	static void updateLevel()
	{
		// No player means no level is loaded, or it was cleared when play was left, so the level
		// loads here on the first tick of play.
		if (player == null)
			loadLevel(currentLevel);
		// While paused or held by a dialog, nothing moves and the level cannot end, but drawing
		// goes on.
		if (inPause || dialogOpen)
			return;
		// Actors tick in list order, which is the order they were added.
		for (int i = 0; i < actorCount; i++)
			actors[i].tick(false);
		if (actorsDirty)
		{
			actorsDirty = false;
			// Walking downward keeps a removal from skipping the actor that moves into the freed
			// slot; the player is never removed for its flag.
			for (int i = actorCount - 1; i >= 0; i--)
				if ((actors[i].flags & 0x10000) != 0 && actors[i] != player)
					removeActor(actors[i]);
		}
		updateCamera();
		int enemies = 0;
		// Counts the living enemies: actors of an enemy kind that are not inactive.
		for (int i = 0; i < actorCount; i++)
			enemies += Actor.isEnemyKind(actors[i].kind) && !Actor.isInactive(actors[i]) ? 1 : 0;
		// Losing is tested by health, so a player at 0 health with no enemies left still loses.
		if (player.getHealth() <= 0 || enemies == 0)
			endLevel(player.getHealth() > 0);
	}

	/** The level is won or lost: RESULTS shows it; its NEXT follows a win while a stage follows (STAGE 12 is the last). */
	static void endLevel(boolean won)
	{
		levelWon = won;
		// currentLevel runs 0 to 11 for STAGE 1 to 12: winning level 10 offers NEXT, and winning
		// 11 does not.
		canContinue = won && currentLevel < 11;
		goTo(RESULTS);
	}

	/**
	 * Draws the play: the floor and the tile map under the camera, then the actors in their
	 * drawing order (Actor.sortActive) through Actor.render, the pickups, and a line of score.
	 */
	static void drawLevel(y g)
	{
		// Floor colour first, then tile layer 0, then the actors, so each later draw covers the
		// earlier ones.
		g.setColor(FLOOR_COLOR);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		Animation.drawLayer(g, 0);
		// The active list is rebuilt on every paint from the actors not flagged for removal, then
		// sorted into drawing order.
		Actor.resetCounter();
		Actor.resetPending();
		for (int i = 0; i < actorCount; i++)
			if ((actors[i].flags & 0x10000) == 0)
				Actor.pushActive(i);
		Actor.sortActive();
		for (int i = 0; i < Actor.activeCount; i++)
		{
			Actor a = actors[Actor.activeIndices[i]];
			// Pickups draw frame 0 of sheet 5 at the centre of the bottom edge of their bounds, in
			// screen pixels.
			if (a.kind == 104 && a.params[2] == 5)
				sprites[PICKUP_SHEET].paintFrame(g, 0, toScreenX(Actor.centerX(a.bounds)), toScreenY(a.bounds[3]), 0);
			else
				a.render(g);
		}
		g.setColor(0xFFFFFF);
		// A line of counters at the top left, drawn last so it sits over everything else.
		g.drawString("score " + score + "   hits " + hits + "   kills " + kills + "   health " + (player != null ? player.getHealth() : 0), 10, 8, 0);
	}

	// ---- screens and touch ----

	/** The screens, values of currentState (and of gameState, its name in the actors). */
	static final int LOADING = 4, TITLE = 3, MAP = 7, UNITS = 8, ITEMS = 9, MORE = 11, MENU = 13, INFO = 14, EXTRAS = 15, HELP = 16, GALLERY = 17, PLAY = 18,
			CREDITS = 19, QUESTION = 21, RESULTS = 22, TIPS = 25, ASK = 26, STORY = 28, SHOP = 31, RECORDS = 34, OPTIONS = 35, STAGES = 36, FRIENDS = 37;
	/**
	 * Indexed by screen value and filled by screen().
	 */
	public static final String[] SCREEN_NAMES = new String[38];
	/** The screen the right soft key (back) returns to. */
	static final int[] PARENT = new int[38];
	/** GLLib's key bits: '5' (also fire), '4', '6', the left and right soft keys. */
	static final int KEY_5 = 1 << 5, KEY_4 = 1 << 4, KEY_6 = 1 << 6, KEY_SOFT_LEFT = 1 << 17, KEY_SOFT_RIGHT = 1 << 18;
	/** Placeholder sheets of the screens' buttons: their modules are 200x60, 120x60 and 80x60. */
	static final int SHEET_BUTTON = 60, SHEET_SMALL = 61, SHEET_ICON = 62;

	/**
	 * previousState is the screen that was left at the last change.
	 */
	public static int currentState = LOADING, nextState = LOADING, previousState = LOADING;
	public static TouchInputHandler touch;
	/** Whether the finger on the screen drags, and how far it moved down since the last drag (InputDispatcher). */
	static int pointerDeltaY;
	static boolean pointerDown;

	// What TouchInputHandler reads and writes, by screen.
	static int menuSelection = -1, confirmChoice = -1, dialogChoice = -1, keypadChoice = -1, tabSelection = -1, inviteSelection = -1, messageId, menuOffset;
	static boolean confirmShown, menuLocked, listLocked, menuUnlocked = true, tabTouched, pauseTouched, inPause, helpTouched, languageLocked, soundLocked;
	static boolean hasExtraOption, hasSecondOption, canRetry = true, hasRetry = true, canContinue, levelWon, leftArrowPressed, rightArrowPressed, leftSoftPressed, rightSoftPressed;
	static int itemCount, visibleCount = 8, optionsPage = 1, helpPage, listScrollY, listScrollSpeed, mapMode, mapOffsetX, mapOffsetY, scrollX, scrollSpeed;
	static int[] itemFlags = new int[16];
	static int queuedEvents, transitionTime, tutorialStep, tutorialPhase;
	static Panel popup;
	static boolean rewardPending, rewardShown, inUpgrade, inPreview;
	static java.util.Vector friendList = new java.util.Vector();
	static int inviteCount;
	static int unitPage, selectedUnit = -1, selectedUnitLevel, unitCost;
	static int[] resultEntries = new int[7];
	static int resultAction, resultHighlight = -1, resultCode;
	static boolean purchasePending, purchaseFailed, purchaseCancelled, retryPurchase, singleOption;
	static int shopTab, shopItem, shopItemId, lastShopItem = -1, shopMode, shopOption = -1, shopScrollX, shopScrollOffset, shopScrollStart, shopScrollVelocity, shopAnimTimer, shopAnimFrame;
	static boolean offersEnabled, offerRequested, freeCashTouched, freeCashPressed, freeCashReleased;
	/** The pause panel's buttons, x, y, width, height: resume (a press there presses '5', which in play acts) and quit. */
	static int[] pauseButtonRect = {327, 170, 200, 60}, cancelButtonRect = {327, 250, 200, 60};
	static Session session = new Session();

	/** Layout entries by category and number: {0, 0, centre x, centre y, 0, sheet, module, frame}, and each one's word. */
	static short[][][] layoutData = new short[50][220][];
	static String[][] layoutWords = new String[50][220];
	/** Sheet numbers the layout's sheet numbers stand for (a 20 reads the shared sheet 20). */
	static int[] spriteSources = new int[64];
	/** Per screen, what it shows: {page, hit index, category, number, target screen}. */
	static java.util.ArrayList<int[]>[] screenItems = new java.util.ArrayList[38];
	/**
	 * A null label hides that soft key. On the screens the switch does not handle, the left key
	 * acts only when it has a label, while the right key always goes back.
	 */
	static String[] softLeft = new String[38], softRight = new String[38];

	/** The player's session with the game's server. */
	static class Session
	{
		int status;
		/** The provider of the last login sent ("gllive" for a new account too), and its password until push has it. */
		String provider, password;

		boolean isSignedIn()
		{
			// Reads the shared onlineUser, so the session counts as signed in whenever the server
			// last accepted a login, whichever provider asked for it.
			return onlineUser != null;
		}

		boolean isSignedInWith(String provider)
		{
			// provider must not be null.
			return isSignedIn() && provider.equals(this.provider);
		}

		/** The device has a data connection. */
		boolean isConnected()
		{
			android.net.NetworkInfo network = ((android.net.ConnectivityManager) com.solsatra.android.common.AppContext.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// getActiveNetworkInfo gives null without a network, which counts as not connected.
			return network != null && network.isConnected();
		}
	}

	static
	{
		// Every screen gets an empty list before item adds to it. The arrays used in this block
		// are all declared above it, because static initialisers run in order.
		for (int i = 0; i < 38; i++)
			screenItems[i] = new java.util.ArrayList<int[]>();
		screen(LOADING, "TOUCH TO CONTINUE", TITLE, null, null);
		screen(TITLE, "TITLE", TITLE, null, null);
		// item's arguments are: screen, page, hit index, layout category and number, centre x and
		// y, sheet, word, and target (-1 for none). TITLE opens on page 1, the sound question.
		item(TITLE, 1, 0, 2, 6, 327, 300, SHEET_BUTTON, "SOUND ON", -1);
		item(TITLE, 1, 1, 2, 7, 527, 300, SHEET_BUTTON, "SOUND OFF", -1);
		screen(MENU, "MAIN MENU", MENU, null, null);
		// menuSelection takes these hit indexes; hit 3 is not used.
		item(MENU, 0, 0, 9, 5, 427, 110, SHEET_BUTTON, "PLAY", MAP);
		// Without the extra option (9, 8), SHOP shows half a button lower.
		item(MENU, 0, 1, 9, 6, 427, 165, SHEET_BUTTON, "SHOP", SHOP);
		item(MENU, 0, 2, 9, 7, 427, 265, SHEET_BUTTON, "OPTIONS", OPTIONS);
		item(MENU, 0, 4, 9, 10, 427, 335, SHEET_BUTTON, "MORE", MORE);
		item(MENU, 0, 5, 9, 11, 427, 405, SHEET_BUTTON, "EXIT", -1);
		// Page 1 is the exit question; on MENU, confirmChoice 1 (YES) ends the activity.
		item(MENU, 1, 0, 12, 7, 327, 300, SHEET_BUTTON, "NO", -1);
		item(MENU, 1, 1, 12, 5, 527, 300, SHEET_BUTTON, "YES", -1);
		screen(MAP, "MAP", MENU, null, null);
		String[] tabs = {"SHOP", "RECORDS", "HELP", "FRIENDS"};
		int[] tabLayout = {151, 11, 7, 159}, tabTargets = {SHOP, RECORDS, HELP, FRIENDS};
		// Tabs take hit indexes 100 to 103 so they never clash with the stage icons' 0 to 11;
		// updateScreens adds 100 to tabSelection to find them.
		for (int k = 0; k < 4; k++)
			item(MAP, 0, 100 + k, 35, tabLayout[k], 120 + 210 * k, 40, SHEET_SMALL, tabs[k], tabTargets[k]);
		// Stages sit in two rows of six, 120 apart: k 7 is at (220, 310). The hit index k becomes
		// the level number updateScreens starts.
		for (int k = 0; k < 12; k++)
			item(MAP, 0, k, 35, 51 + k, 100 + 120 * (k % 6), 180 + 130 * (k / 6), SHEET_ICON, "STAGE " + (k + 1), UNITS);
		// Hit -1 means the button is drawn but never selected, so its target is never read.
		item(MAP, 0, -1, 35, 13, 60, 450, SHEET_SMALL, "MENU", -1);
		screen(UNITS, "UNITS", MAP, "PLAY", "BACK");
		for (int k = 0; k < 7; k++)
			item(UNITS, 0, k, 33, 37 + k, 180 + 160 * (k % 4), 150 + 110 * (k / 4), SHEET_SMALL, "UNIT " + (k + 1), PLAY);
		item(UNITS, 0, -1, 33, 218, 40, 240, SHEET_ICON, "<", -1);
		item(UNITS, 0, -1, 33, 219, 814, 240, SHEET_ICON, ">", -1);
		screen(PLAY, "PLAY", PLAY, null, "PAUSE");
		item(PLAY, 0, 0, 15, 9, 800, 40, SHEET_ICON, "PAUSE", -1);
		// These have no hit index; drawScreen lights each one while its key bit is held: 5 for
		// ACT, 0 for the 0 button, 16 for #.
		item(PLAY, 0, -1, 15, 43, 780, 330, SHEET_ICON, "ACT", -1);
		item(PLAY, 0, -1, 15, 41, 680, 330, SHEET_ICON, "0", -1);
		item(PLAY, 0, -1, 15, 45, 580, 330, SHEET_ICON, "#", -1);
		// Page 1 shows while paused. Quitting from the pause is tested against cancelButtonRect,
		// not through this target.
		item(PLAY, 1, -1, 15, 100, 427, 200, SHEET_BUTTON, "RESUME", -1);
		item(PLAY, 1, -1, 15, 101, 427, 280, SHEET_BUTTON, "QUIT", RESULTS);
		screen(RESULTS, "RESULTS", MENU, null, "MENU");
		item(RESULTS, 0, 0, 10, 48, 327, 250, SHEET_BUTTON, "MAP", MAP);
		item(RESULTS, 0, 1, 10, 51, 527, 250, SHEET_BUTTON, "RETRY", PLAY);
		// NEXT has no hit index; the left soft key takes it.
		item(RESULTS, 0, -1, 10, 66, 60, 450, SHEET_SMALL, "NEXT", UNITS);
		screen(SHOP, "SHOP", MENU, "BACK", "BACK");
		String[] shopTabs = {"UNITS", "ITEMS", "BOOST", "GOLD", "OFFERS", "COINS"};
		// Tab j's hit index is j, which drawScreen matches against shopTab.
		for (int j = 0; j < 6; j++)
			item(SHOP, 0, j, 34, 63 + j, 100 + 130 * j, 100, SHEET_SMALL, shopTabs[j], -1);
		// The tab's products, one a button (shopWord), in the window TouchInputHandler keeps them in.
		for (int j = 0; j < 4; j++)
			item(SHOP, 0, 6 + j, 34, 149 + j, 600, 165 + 60 * j, SHEET_BUTTON, "ITEM " + (j + 1), -1);
		item(SHOP, 0, 10, 34, 69, 200, 260, SHEET_SMALL, "FREE CASH", -1);
		item(SHOP, 0, -1, 34, 7, 200, 340, SHEET_SMALL, "CASH", -1);
		item(SHOP, 0, -1, 34, 53, 460, 350, SHEET_ICON, "<", -1);
		item(SHOP, 0, -1, 34, 55, 760, 350, SHEET_ICON, ">", -1);
		// A purchase's result (TouchInputHandler's sub-state 2): OK, a retry where it offers one, CLOSE.
		item(SHOP, 1, -1, 39, 6, 227, 300, SHEET_BUTTON, "OK", -1);
		item(SHOP, 1, -1, 39, 10, 427, 300, SHEET_BUTTON, "RETRY", -1);
		item(SHOP, 1, -1, 39, 11, 627, 300, SHEET_BUTTON, "CLOSE", -1);
		screen(OPTIONS, "OPTIONS", MENU, null, "BACK");
		item(OPTIONS, 1, 0, 43, 5, 327, 240, SHEET_BUTTON, "SOUND", -1);
		item(OPTIONS, 1, 1, 43, 6, 527, 240, SHEET_BUTTON, "CODE", -1);
		String keys = "123456789*0#";
		// Three columns by four rows, 100 and 75 pixels apart: i 10, the '0' key, is at (427,
		// 335).
		for (int i = 0; i < 12; i++)
			item(OPTIONS, 3, i, 45, 8 + i, 327 + 100 * (i % 3), 110 + 75 * (i / 3), SHEET_ICON, keys.substring(i, i + 1), -1);
		// ACCOUNT and SOCIAL have no target; updateScreens sends hits 6 and 7 to account with
		// PROVIDERS.
		list(MORE, "MORE", MENU, 22, 15, new String[] {"HELP", "GALLERY", "CREDITS", "EXTRAS", "RECORDS", "STAGES", "ACCOUNT", "SOCIAL"}, new int[] {HELP, GALLERY, CREDITS, EXTRAS, RECORDS, STAGES, -1, -1});
		list(EXTRAS, "EXTRAS", MORE, 25, 16, new String[] {"TIPS", "STORY", "INFO", "ITEMS", "QUESTION", "ASK"}, new int[] {TIPS, STORY, INFO, ITEMS, QUESTION, ASK});
		list(ITEMS, "ITEMS", EXTRAS, 21, 17, new String[] {"POTION", "SHIELD", "BOMB", "KEY"}, new int[] {-1, -1, -1, -1});
		// Set after list, which leaves the left label null, so ITEMS shows BACK on both soft keys.
		softLeft[ITEMS] = "BACK";
		item(ITEMS, 1, 0, 24, 7, 327, 300, SHEET_BUTTON, "YES", -1);
		item(ITEMS, 1, 1, 24, 8, 527, 300, SHEET_BUTTON, "NO", -1);
		list(RECORDS, "RECORDS", MORE, 40, 9, new String[] {"BEST", "KILLS", "WAVES", "TIME"}, new int[] {-1, -1, -1, -1});
		screen(QUESTION, "QUESTION", EXTRAS, null, null);
		item(QUESTION, 0, 0, 18, 4, 327, 240, SHEET_BUTTON, "YES", EXTRAS);
		item(QUESTION, 0, 1, 18, 6, 527, 240, SHEET_BUTTON, "NO", EXTRAS);
		screen(ASK, "ASK", EXTRAS, null, null);
		item(ASK, 0, 0, 18, 5, 327, 240, SHEET_BUTTON, "YES", EXTRAS);
		item(ASK, 0, 1, 18, 7, 527, 240, SHEET_BUTTON, "NO", EXTRAS);
		screen(STAGES, "STAGES", MORE, null, "BACK");
		for (int k = 0; k < 12; k++)
			item(STAGES, 0, k, 3, 1 + k, 177 + 100 * (k % 6), 160 + 120 * (k / 6), SHEET_ICON, "STAGE " + (k + 1), UNITS);
		screen(INFO, "INFO", EXTRAS, null, "BACK");
		item(INFO, 0, -1, 23, 10, 427, 240, SHEET_BUTTON, "OK", -1);
		screen(HELP, "HELP", MORE, null, "BACK");
		item(HELP, 0, 0, 26, 8, 60, 240, SHEET_ICON, "<", -1);
		item(HELP, 0, 1, 26, 6, 794, 240, SHEET_ICON, ">", -1);
		screen(GALLERY, "GALLERY", MORE, null, "BACK");
		item(GALLERY, 0, 0, 28, 7, 60, 240, SHEET_ICON, "<", -1);
		item(GALLERY, 0, 1, 28, 5, 794, 240, SHEET_ICON, ">", -1);
		screen(CREDITS, "CREDITS", MORE, "BACK", "BACK");
		screen(TIPS, "TIPS", EXTRAS, "BACK", null);
		screen(STORY, "STORY", EXTRAS, "BACK", null);
		// Category 6, the '?' icon, lights while helpTouched is set.
		for (int s : new int[] {CREDITS, TIPS, STORY})
			item(s, 0, -1, 6, 7, 800, 40, SHEET_ICON, "?", -1);
		screen(FRIENDS, "FRIENDS", MAP, null, null);
		item(FRIENDS, 0, 0, 48, 7, 277, 200, SHEET_ICON, "INVITE", -1);
		item(FRIENDS, 0, 1, 48, 10, 427, 200, SHEET_ICON, "GIFT", -1);
		item(FRIENDS, 0, 4, 48, 6, 577, 200, SHEET_ICON, "SHARE", -1);
		// Hit 5 matches the test on inviteSelection that updateScreens uses to leave for MAP.
		item(FRIENDS, 0, 5, 48, 5, 427, 330, SHEET_ICON, "BACK", MAP);
	}

	private static void screen(int state, String name, int parent, String left, String right)
	{
		SCREEN_NAMES[state] = name;
		PARENT[state] = parent;
		softLeft[state] = left;
		softRight[state] = right;
	}

	/** A list screen: a button per word (none for null) in two columns, from layout entry first of category. */
	private static void list(int state, String name, int parent, int category, int first, String[] words, int[] targets)
	{
		screen(state, name, parent, null, "BACK");
		// Two columns at x 300 and 554, with rows 90 apart: entry 5 is at (554, 310).
		for (int i = 0; i < words.length; i++)
			if (words[i] != null)
				item(state, 0, i, category, first + i, 300 + 254 * (i % 2), 130 + 90 * (i / 2), SHEET_BUTTON, words[i], targets[i]);
	}

	/** Places layout entry (category, number) and shows it on the page of state; a '5' with it selected (hit) opens target. */
	private static void item(int state, int page, int hit, int category, int number, int x, int y, int sheet, String word, int target)
	{
		// Only x, y and the sheet are set. A later item with the same category and number replaces
		// this one's place and word, but both screens keep listing it.
		layoutData[category][number] = new short[] {0, 0, (short) x, (short) y, 0, (short) sheet, 0, 0};
		layoutWords[category][number] = word;
		screenItems[state].add(new int[] {page, hit, category, number, target});
	}

	/** The screens' sheets, put in the sheet table once its placeholders are made, and the touch handler. */
	static void initScreens()
	{
		// Must run after sprites holds its 64 sheets; these three replace entries 60 to 62.
		sprites[SHEET_BUTTON] = buttonSheet(SHEET_BUTTON, 200, 60);
		sprites[SHEET_SMALL] = buttonSheet(SHEET_SMALL, 120, 60);
		sprites[SHEET_ICON] = buttonSheet(SHEET_ICON, 80, 60);
		for (int i = 0; i < spriteSources.length; i++)
			spriteSources[i] = i;
		touch = TouchInputHandler.getInstance(GloftAQHM.engine);
		// Every start begins on LOADING with an empty level.
		currentState = gameState = nextState = LOADING;
		clearLevel();
		// The first screen's touch areas are built before the first touch can come.
		touch.update();
	}

	private static TileMap buttonSheet(int kind, final int width, final int height)
	{
		// Every module of these sheets has the same size, so drawScreen's module 0 gives the
		// button's size.
		return new TileMap(kind, null)
		{
			int getModuleWidth(int module)
			{
				return width;
			}

			int getModuleHeight(int module)
			{
				return height;
			}
		};
	}

	/** Opens state from the next tick on; until then the screen is being left (GLLib.isInterrupted). */
	static void goTo(int state)
	{
		// Calling this twice in one tick keeps only the last state.
		nextState = state;
	}

	/** The page of the current screen its buttons show on: the options page, the pause, or a question. */
	static int page()
	{
		// Example: OPTIONS on its keypad shows page 3, and PLAY shows page 1 only while paused.
		// Any other screen shows page 1 only while a question is up.
		return currentState == OPTIONS ? optionsPage : currentState == PLAY ? (inPause ? 1 : 0) : confirmShown ? 1 : 0;
	}

	/** The target of the button on this page with that hit index, or -1. */
	static int targetOf(int hit)
	{
		// The first button on the current page with that hit index wins; a negative hit always
		// gives -1.
		for (int[] it : screenItems[currentState])
			if (hit >= 0 && it[0] == page() && it[1] == hit)
				return it[4];
		return -1;
	}

	/** One tick of the screens: touches become keys, then the keys act on the current screen. */
	static void updateScreens()
	{
		if (nextState != currentState)
		{
			// Leaving play empties the level, so the next PLAY loads it fresh through updateLevel.
			if (currentState == PLAY)
				clearLevel();
			previousState = currentState;
			currentState = gameState = nextState;
			// Selections reset on every change, so a '5' pressed on the new screen's first tick
			// selects nothing.
			menuSelection = confirmChoice = dialogChoice = keypadChoice = tabSelection = inviteSelection = -1;
			// TITLE opens on its sound question; every other screen opens without one.
			confirmShown = currentState == TITLE;
			inPause = tabTouched = false;
			optionsPage = 1;
			itemCount = helpPage = listScrollY = 0;
			// itemCount counts the selectable buttons on page 0, meaning those with a hit index.
			for (int[] it : screenItems[currentState])
				itemCount += it[0] == 0 && it[1] >= 0 ? 1 : 0;
			if (currentState == SHOP)
				openShop();
		}
		// Runs after the change so the new screen's touch areas are used, and before the keys are
		// read, because touches become key presses there.
		if (touch != null)
			touch.update();
		// ok is key bit 5; left and back are the soft keys.
		boolean ok = isKeyPressed(KEY_5), left = isKeyPressed(KEY_SOFT_LEFT), back = isKeyPressed(KEY_SOFT_RIGHT);
		switch (currentState)
		{
		case TITLE:
			// On TITLE's question the button shown as selected is hit 1 - confirmChoice, so
			// confirmChoice 1 lights SOUND ON and turns sound on.
			if (ok && confirmShown && confirmChoice >= 0)
			{
				soundEnabled = confirmChoice == 1;
				confirmShown = false;
			}
			else if (ok && !confirmShown)
				goTo(MENU);
			return;
		case MENU:
			// On MENU confirmChoice is the hit itself, so 1 is YES. Back opens the question, and
			// '5' on NO or another back closes it.
			if (confirmShown && ok && confirmChoice == 1)
				com.solsatra.android.common.AppContext.getActivity().finish();
			else if (confirmShown && (ok || back))
				confirmShown = false;
			else if (back)
				confirmShown = true;
			else if (ok && targetOf(menuSelection) >= 0)
				goTo(targetOf(menuSelection));
			return;
		case MAP:
		case STAGES:
			// A touched tab takes priority over a stage, and the stage's hit index becomes the
			// level number.
			if (ok && tabTouched && tabSelection >= 0)
				goTo(targetOf(100 + tabSelection));
			else if (ok && menuSelection >= 0)
			{
				currentLevel = menuSelection;
				goTo(UNITS);
			}
			else if (left || back)
				goTo(PARENT[currentState]);
			// A '5' ends the tab's hold, so a later '5' goes to the stages.
			tabTouched &= !ok;
			return;
		case UNITS:
			// Eight ids at two per page gives pages 0 to 3; '6' pages on, '4' pages back, and both
			// stop at the ends.
			unitPage = Math.max(0, Math.min(GameConstants.unitIds.length / 2 - 1, unitPage + (isKeyPressed(KEY_6) ? 1 : 0) - (isKeyPressed(KEY_4) ? 1 : 0)));
			// The left soft key (PLAY), or '5' on a unit, starts the level.
			if (left || ok && menuSelection >= 0)
				goTo(PLAY);
			else if (back)
				goTo(MAP);
			return;
		case PLAY:
			// While paused, releasing a finger on the quit area, or pressing '5' or the right key,
			// ends the pause. Outside the pause either soft key pauses; otherwise the level runs
			// one tick.
			if (inPause)
			{
				// A release inside cancelButtonRect by any of the ten pointers leaves for RESULTS.
				for (int i = 0; i < 10; i++)
					if (GLLib.isPointerReleased(i) && inRect(cancelButtonRect[0], cancelButtonRect[1], cancelButtonRect[2], cancelButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
						goTo(RESULTS);
				// '5' or the right soft key resumes the game.
				inPause = !ok && !back;
			}
			else if (left || back)
				inPause = true;
			else
				updateLevel();
			return;
		case RESULTS:
			// The left key (NEXT) counts only when a next stage exists; it then moves on to that
			// stage's units.
			left &= canContinue;
			if (left)
				currentLevel++;
			if (left || ok && targetOf(menuSelection) >= 0)
				goTo(left ? UNITS : targetOf(menuSelection));
			else if (back)
				goTo(MENU);
			return;
		case OPTIONS:
			// On page 1, SOUND (choice 0) flips sound and CODE (choice 1) opens the keypad on page
			// 3, whose soft keys lead back to page 1.
			if (optionsPage == 1 && ok && dialogChoice == 0)
				soundEnabled = !soundEnabled;
			else if (optionsPage == 1 && ok && dialogChoice == 1)
				optionsPage = 3;
			else if (optionsPage == 3 && (left || back))
				optionsPage = 1;
			else if (back)
				goTo(MENU);
			return;
		case ITEMS:
			// '5' on an item opens its question with message 97; '5' or back closes it again.
			if (confirmShown && (ok || back))
				confirmShown = false;
			else if (!confirmShown && ok && menuSelection >= 0)
			{
				confirmShown = true;
				messageId = 97;
			}
			else if (left || back)
				goTo(EXTRAS);
			return;
		case MORE:
			// Its last two entries: the online account and the social login (PROVIDERS).
			if (ok && menuSelection >= 6)
				account(PROVIDERS[menuSelection - 6]);
			// Uses break rather than return, so the handling after the switch then follows the
			// other entries' targets; HELP, GALLERY and SHOP end the same way.
			break;
		case HELP:
		case GALLERY:
			// '4' stops at page 0, while '6' has no upper limit here.
			helpPage += (isKeyPressed(KEY_6) ? 1 : 0) - (isKeyPressed(KEY_4) && helpPage > 0 ? 1 : 0);
			break;
		case SHOP:
			// New products from the server: the touch areas are built again, as a tab's touch has
			// them, once the last rebuild is a tick old (else TouchInputHandler sees no new sub-state).
			if (shopListed != products && !TouchInputHandler.itemChanged && !shopRebuilt)
			{
				// The reload thread replaces products as a whole, so a new reference means a new
				// list.
				shopListed = products;
				TouchInputHandler.itemChanged = true;
			}
			// Remembers that this tick rebuilt, so the next tick does not start another rebuild
			// straight away.
			shopRebuilt = TouchInputHandler.itemChanged;
			// The free-cash button asks for the offer wall's points; OK on the selected item buys it
			// (not while the keeper speaks or a purchase waits); its result shows until one of its
			// buttons is pressed, and its retry, where offered, buys the item again.
			if (ok && freeCashPressed)
			{
				freeCashPressed = false;
				requestPoints();
			}
			else if (ok && confirmShown && (confirmChoice >= 0 || retryPurchase))
			{
				confirmShown = false;
				if (retryPurchase)
					buySelected();
				retryPurchase = false;
			}
			else if (ok && !confirmShown && !dialogOpen && !purchasePending && shopItem < getItemCount(shopTab))
				buySelected();
			break;
		case FRIENDS:
			// '5' with BACK selected (hit 5), or the back key, returns to the map.
			if (ok && inviteSelection == 5 || back)
				goTo(MAP);
			return;
		}
		// The other screens: '5' opens the selected button's screen, a soft key (BACK too) goes back.
		if (ok && targetOf(menuSelection) >= 0)
			goTo(targetOf(menuSelection));
		else if (ok && (currentState == LOADING || currentState == INFO))
			goTo(PARENT[currentState]);
		else if (left && softLeft[currentState] != null || back)
			goTo(PARENT[currentState]);
	}

	/** Draws the current screen: the level under the play screen's HUD, else the screen's name, its buttons and soft keys. */
	static void drawScreen(y g)
	{
		// Play draws its level across the full screen; other screens get a dark blue field and a
		// title line.
		if (currentState == PLAY)
			drawLevel(g);
		else
		{
			g.setColor(0x182848);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xFFFFFF);
			// The title gathers the name and the state notes: the help page counted from 1, the
			// touch prompt, the question or the purchase's result (code 4 is BOUGHT), the sign-in,
			// and the round's result.
			String title = SCREEN_NAMES[currentState] + (currentState == HELP || currentState == GALLERY ? "  PAGE " + (helpPage + 1) : "")
					+ (currentState == TITLE && !confirmShown ? "  TOUCH TO START" : "") + (confirmShown ? currentState == SHOP ? (resultCode == 4 ? "  BOUGHT" : "  NOT BOUGHT") : "  SURE?" : "")
					+ (currentState == MORE && session.isSignedIn() ? "  SIGNED IN" : "")
					+ (currentState == RESULTS ? "  score " + score + "  kills " + kills + (levelWon ? "  WON" : "  LOST") : "");
			// CREDITS' title starts at y 200 and moves up as listScrollY grows.
			g.drawString(title, SCREEN_WIDTH / 2, currentState == MAP ? 80 : currentState == CREDITS ? 200 - listScrollY : 20, 1);
		}
		if (currentState == PLAY)
		{
			// The direction pad's area, with the digits of the directions held.
			String held = "";
			// Lists the held digit keys 1 to 9, except 5. The direction keys set only their
			// direction bits, so they show nothing here, while the digits 2, 4, 6 and 8 show and
			// also move.
			for (int d = 1; d <= 9; d++)
				held += d != 5 && (GLLib.keysHeld & 1 << d) != 0 ? "" + d : "";
			g.setColor(0xFFFFFF);
			g.drawRect(2, 240, 280, 238);
			g.drawString("PAD " + held, 140, 360, 3);
		}
		// Which hit index shows as selected depends on the screen: the invite choice on FRIENDS,
		// the dialog or keypad choice on OPTIONS, and the menu choice everywhere else.
		int selected = currentState == FRIENDS ? inviteSelection : currentState == OPTIONS ? (optionsPage == 1 ? dialogChoice : keypadChoice) : menuSelection;
		// RESULTS' NEXT (its one button without a hit index) shows only when it can be taken.
		for (int[] it : screenItems[currentState])
			if (it[0] == page() && (currentState != RESULTS || it[1] >= 0 || canContinue))
			{
				// Only buttons on the current page reach this point.
				short[] rec = layoutData[it[2]][it[3]];
				TileMap sheet = sprites[rec[5]];
				int w = sheet.getModuleWidth(0), h = sheet.getModuleHeight(0);
				// A button lights when it is selected, is the touched tab, or is the question's
				// chosen button (hit confirmChoice on MENU, 1 - confirmChoice elsewhere). It also
				// lights on SHOP as the current tab or, in mode 1, the current product; as a '?'
				// icon while helpTouched; and on PLAY, for a hitless button, while its key is
				// held.
				boolean on = it[1] >= 0 && (it[1] == selected || it[1] == 100 + tabSelection || confirmShown && it[1] == (currentState == MENU ? confirmChoice : 1 - confirmChoice))
						|| currentState == SHOP && (it[1] == shopTab || shopMode == 1 && it[1] == 6 + shopItem) || it[2] == 6 && helpTouched
						|| currentState == PLAY && it[1] < 0 && (GLLib.keysHeld & 1 << (it[3] == 43 ? 5 : it[3] == 45 ? 16 : 0)) != 0;
				// Without the extra option, MENU's SHOP button moves down half its height, 30
				// pixels for a 60-pixel button.
				int shift = it[2] == 9 && it[3] == 6 && !hasExtraOption ? h / 2 : 0;
				// ACCOUNT and SOCIAL read LOG OUT while signed in with their provider.
				boolean logout = currentState == MORE && it[1] >= 6 && session.isSignedInWith(PROVIDERS[it[1] - 6]);
				// A null word draws no button, which is how the shop hides empty product slots and
				// unused result buttons.
				String word = currentState == SHOP ? shopWord(it[2], it[3]) : logout ? "LOG OUT" : layoutWords[it[2]][it[3]];
				// Layout places are centres: a 200-wide button at x 427 starts at x 327.
				if (word != null)
					drawButton(g, rec[2] - w / 2, rec[3] - h / 2 + shift, w, h, word, on);
			}
		// The soft keys: the options' keypad has both, the pause panel's right one resumes.
		String left = currentState == OPTIONS && optionsPage == 3 ? "BACK" : softLeft[currentState];
		if (left != null)
			drawButton(g, 0, 420, 120, 60, left, leftSoftPressed);
		// While paused, the right key is labelled RESUME.
		if (softRight[currentState] != null)
			drawButton(g, 734, 420, 120, 60, inPause ? "RESUME" : softRight[currentState], rightSoftPressed);
	}

	/** A placeholder button: a blue box with its word (a line of it for each "\n"), yellow with dark text while selected. */
	static void drawButton(y g, int x, int y, int w, int h, String word, boolean selected)
	{
		g.setColor(selected ? 0xF0C030 : 0x3060B0);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(selected ? 0x202020 : 0xFFFFFF);
		// Lines are 20 pixels apart and centred as a block: two lines sit 10 above and 10 below
		// the middle.
		String[] lines = word.split("\n");
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x + w / 2, y + h / 2 + 20 * i - 10 * (lines.length - 1), 3);
	}

	static boolean inRect(int x, int y, int w, int h, int px, int py)
	{
		// Points on the right and bottom edges are outside.
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	/** A finger is on the screen inside the rectangle. */
	static boolean isPointerIn(int x, int y, int w, int h)
	{
		// True if any pointer held now is inside; released pointers do not count.
		for (int i = 0; i < GLLib.pointerX.length; i++)
			if (GLLib.isPointerHeld(i) && inRect(x, y, w, h, GLLib.pointerX[i], GLLib.pointerY[i]))
				return true;
		return false;
	}

	static int getLayoutX(int category, int number)
	{
		return layoutData[category][number][2];
	}

	static int getLayoutHeight(int category, int number)
	{
		short[] rec = layoutData[category][number];
		// Entry [7] is taken as the module whose height is read.
		return sprites[rec[5]].getModuleHeight(rec[7]);
	}

	static void moveMenuCursor(int from, int to)
	{
		// Sound 25 plays only when the cursor really moves.
		if (from != to)
			playSound(25);
	}

	static boolean isTutorialActive()
	{
		return isTutorial();
	}

	static boolean isMultiplayer()
	{
		return false;
	}

	static boolean isOnline()
	{
		return session.isConnected();
	}

	static void resetHud()
	{
		inPause = false;
		refreshHud();
	}

	static void trackEvent(int type, int value, String id)
	{
		GLLib.log("event " + type + " " + value + " " + id);
	}

	// The units: their ids by page (two a page), their category (the id), level and cost.
	static int lookupUnit(int id)
	{
		return id;
	}

	static int getUnitCategory(int unit)
	{
		return unit;
	}

	static int getUnitLevel(int page, int index)
	{
		// Two units per page: page 2, index 1 reads upgrade 5, and the index wraps at 64.
		return upgrades[((page << 1) + index) % upgrades.length];
	}

	static int computeUnitCost()
	{
		// 100 for each level step: level 0 costs 100 and level 3 costs 400.
		return 100 * (selectedUnitLevel + 1);
	}

	// The shop: a tab shows up to four of the products the game's server listed (shopProduct); the
	// lists name no options for an item; owned units are those upgraded; an item is unlocked once
	// the player has one; the offers are the listed products of type "offer".
	static int getItemCount(int tab)
	{
		int n = 0;
		// At most four products show on a tab.
		while (n < 4 && shopProduct(tab, n) != null)
			n++;
		return n;
	}

	static int getOptionCount(int tab, int item)
	{
		return 0;
	}

	static boolean isOwned(int id)
	{
		// id must be 0 to 63.
		return upgrades[id] > 0;
	}

	static boolean isUnlocked(int id)
	{
		// Ids past the list read as locked; the count is whatever the server last sent.
		return id < shopItems.items.size() && ((ItemInfo) shopItems.items.elementAt(id)).count > 0;
	}

	/** The last purchase's result under the codes TouchInputHandler reads (setResult; 0 none). */
	static int getResultCode()
	{
		// 0 until a purchase result arrives; setResult writes 1, 2 or 4.
		return resultCode;
	}

	static boolean hasOffer()
	{
		return countOffers() > 0;
	}

	static boolean offerShown()
	{
		return false;
	}

	static int countOffers()
	{
		return countOffersFor(null);
	}

	/** The listed offers priced in that currency (null: all of them). */
	static int countOffersFor(String currency)
	{
		int n = 0;
		// A local copy of the reference keeps the whole loop on one list, even if the reload
		// thread swaps products meanwhile.
		java.util.Vector list = products;
		for (int i = 0; i < list.size(); i++)
		{
			RecordInfo product = (RecordInfo) list.elementAt(i);
			// Counts only products of type offer; a null currency counts all of them.
			n += "offer".equals(product.type) && (currency == null || currency.equals(product.currency)) ? 1 : 0;
		}
		return n;
	}

	static int getOfferLayout(int index)
	{
		return 0;
	}

	// ---- dialog box, server requests and shop ----

	/** Told when key-driven dialog text shows and when it closes. */
	interface TextListener
	{
		void onTextShown();

		void onTextClosed();
	}

	/** Key-driven text holds the game (dialogOpen) from when it shows until it has slid out. */
	static TextListener textListener = new TextListener()
	{
		public void onTextShown()
		{
			// Holds updateLevel until onTextClosed runs.
			dialogOpen = true;
		}

		public void onTextClosed()
		{
			dialogOpen = false;
		}
	};
	static ScrollingText dialogText = new ScrollingText();
	/** The layouts read so far (assets layouts/N.txt), one record per element: {sheet, anim, x, y, colour, width, height}. */
	static final int[][][] layouts = new int[32][][];

	/** The shop's items with the player's count of each, and its products, as the game's server last sent them. */
	static ItemList shopItems = new ItemList();
	static java.util.Vector products = new java.util.Vector();
	/** The products the shop's touch areas were last built for, and whether they are being built again. */
	static Object shopListed;
	static boolean shopRebuilt;
	/** What was wrong with the replies of the game's server since the last reload; null when all were read. */
	public static volatile String serverError;
	/** False while reloadData runs (ReloadTask). */
	public static volatile boolean dataReady = true;
	/** The shop's last result: 2 bought, 10 not bought, 12 the store is ready. */
	public static volatile int shopResult;
	public static volatile boolean purchaseOk;
	/** The item the shop is buying, and when the store last became ready. */
	static volatile String purchaseItem;
	long silentReadyTime;
	/** The player's points on the offer wall, as the ad controller last answered. */
	public static volatile int tapjoyPoints;

	/** Shows texts first to last in the dialog box: delay <= 0 pages on the OK key, else every delay ticks. */
	static void showDialog(int first, int last, int delay)
	{
		// The texts load from the app's resources on the first dialog and are kept after that.
		if (texts.length == 0)
			texts = com.solsatra.android.common.AppContext.getContext().getResources().getStringArray(com.solsatra.android.ANMP.GloftAQHM.R.array.game_texts);
		dialogText.start(fonts[3], first, last, delay);
	}

	/** Pages, slides and draws the dialog box while one shows; paint calls it each tick. */
	static void paintDialog()
	{
		// Update runs before draw, so the box shows this tick's page and slide.
		dialogText.update();
		dialogText.draw();
	}

	static int[][] layout(int number)
	{
		// Each layout is read once and then cached. A '#' starts a comment to the end of the line,
		// so colours must be written with 0x; Integer.decode reads 0x as hex and a leading 0 as
		// octal.
		if (layouts[number] == null)
		{
			java.util.Vector records = new java.util.Vector();
			java.util.Scanner in = new java.util.Scanner(com.solsatra.android.common.AppContext.getResourceAsStream("layouts/" + number + ".txt"));
			while (in.hasNextLine())
			{
				String line = in.nextLine().replaceAll("#.*", "").trim();
				if (line.length() == 0)
					continue;
				String[] fields = line.split("\\s+");
				int[] record = new int[fields.length];
				for (int i = 0; i < fields.length; i++)
					record[i] = Integer.decode(fields[i]);
				records.addElement(record);
			}
			in.close();
			// Each record keeps as many numbers as its line has; the drawing methods read entries
			// up to [6].
			layouts[number] = (int[][]) records.toArray(new int[records.size()][]);
		}
		return layouts[number];
	}

	/** Reads a layout before it is drawn. */
	static void prepareLayout(int number)
	{
		layout(number);
	}

	static int getLayoutParam(int number, int element, int param)
	{
		return layout(number)[element][param];
	}

	/** An element's animation at its place, once through or looping. */
	static Animation createLayoutBox(int number, int element, boolean loop)
	{
		int[] r = layout(number)[element];
		Animation box = new Animation(sprites[r[0]], r[2], r[3]);
		box.setAnim(r[1], loop ? -1 : 1);
		return box;
	}

	/** The dialog box's speaker (layout 16, element 3); the text's font code picks its animation. */
	static Animation createTextBox()
	{
		return createLayoutBox(16, 3, true);
	}

	/** An element's box in its colour, moved by (dx, dy). */
	static void drawLayoutItem(int number, int element, int dx, int dy)
	{
		int[] r = layout(number)[element];
		GLLib.setColor(r[4]);
		// Needs a paint in progress, because it draws on GLLib.graphics directly.
		GLLib.graphics.fillRect(r[2] + dx, r[3] + dy, r[5], r[6]);
	}

	/** lines lines of s from line first, wrapped to the element's width; a leading "\N" picks palette N. */
	static void drawWrappedText(String s, int number, int element, int dx, int dy, int first, int lines)
	{
		int[] r = layout(number)[element];
		// Example: the text \2READY draws READY in palette 2; only one digit is read.
		if (s.startsWith("\\"))
		{
			fonts[3].setPalette(s.charAt(1) - '0');
			s = s.substring(2);
		}
		fonts[3].drawWrappedString(GLLib.graphics, s, fonts[3].wrapText(s, r[5]), r[2] + dx, r[3] + dy, first, (short) lines, 0);
	}

	/** An element's sheet frame at its place; anim or frame -1 take the element's animation and its first frame. */
	static void drawLayoutPlayer(int number, int element, int dx, int dy, int anim, int frame)
	{
		int[] r = layout(number)[element];
		// anim -1 takes the element's own animation, entry [1].
		sprites[r[0]].paintAnimFrame(GLLib.graphics, anim < 0 ? r[1] : anim, frame < 0 ? 0 : frame, r[2] + dx, r[3] + dy, 0);
	}

	static String serverUrl()
	{
		return com.solsatra.android.common.AppContext.getContext().getString(com.solsatra.android.ANMP.GloftAQHM.R.string.game_server_url);
	}

	/** Opens the shop: the keeper's dialog shows while the shop's data reloads; with billing on, the store gets ready. */
	public static void openShop()
	{
		// The keeper's first two texts page on OK (delay 0) while the reload runs on its own
		// thread.
		showDialog(0, 1, 0);
		new Thread(new ReloadTask()).start();
		// The store's readiness task also runs on its own thread, and only with billing on.
		if (com.solsatra.android2d.iap.IapConfig.billingEnabled)
			new Thread(new IapSilentReadyTask(GloftAQHM.engine)).start();
	}

	/** Asks the game's server for the player's items (JSON) and the shop's products (XML), and waits for both. */
	static void reloadData()
	{
		// Both requests start before the wait, so they run together.
		SimpleHttpTask items = new SimpleHttpTask();
		HttpUrlTask productList = new HttpUrlTask();
		// The user goes straight into the JSON text, and is empty when not signed in.
		items.startPost(serverUrl() + "shop/items", "{\"user\":\"" + (onlineUser == null ? "" : onlineUser) + "\"}");
		productList.startPost(serverUrl() + "shop/products", encode(onlineUser));
		// Blocks this worker thread until both replies are in.
		waitFor(items, productList);
		// Errors are cleared only now, so they cover this reload alone; readItems and readProducts
		// add to them.
		serverError = null;
		readItems(items.response);
		// A failed product request passes null, which the reader reports as an error, and the old
		// products stay.
		readProducts(productList.failed ? null : productList.response);
	}

	private static void waitFor(SimpleHttpTask a, HttpUrlTask b)
	{
		// Waits while the items request runs, or while the product request has neither a reply, a
		// failure nor an error.
		while (a.isInProgress() || b.response == null && !b.failed && b.error == null)
			poll();
	}

	/** Waits one poll interval (Config.pollIntervalMs) of a wait for a reply. */
	private static void poll()
	{
		try
		{
			// An interrupt only cuts this wait short; the loop then polls again.
			Thread.sleep(Config.pollIntervalMs);
		}
		catch (InterruptedException e)
		{
		}
	}

	/** {"items": [{"type", "count", "name", "id"}, …]} into shopItems. */
	static void readItems(String reply)
	{
		// A new list replaces shopItems only when the whole reply parsed; on any failure the old
		// list stays.
		ItemList list = new ItemList();
		try
		{
			com.solsatra.android.ANMP.GloftAQHM.JsonObject json = new com.solsatra.android.ANMP.GloftAQHM.JsonObject(reply);
			if (!json.isValid())
				throw new Exception("Malformed reply: " + reply);
			com.solsatra.android.ANMP.GloftAQHM.JsonObject[] items = json.getJsonArray("items");
			for (int i = 0; i < items.length; i++)
				list.items.addElement(new ItemInfo(items[i].getString("type"), items[i].getInt("count"), items[i].getString("name"), items[i].getString("id")));
			shopItems = list;
		}
		catch (Exception e)
		{
			reportError("shop/items", e);
		}
	}

	/** <products><product type= title= … /> …</products> into products (RecordInfo). */
	static void readProducts(String reply)
	{
		java.util.Vector list = new java.util.Vector();
		try
		{
			org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
			parser.setInput(new java.io.StringReader(reply));
			parser.next();
			// parser.next moves to the root element before parseElement reads it and its children.
			XmlNode root = new XmlParser().parseElement(parser, true);
			for (int i = 0; i < root.children.size(); i++)
			{
				XmlNode node = (XmlNode) root.children.elementAt(i);
				RecordInfo record = new RecordInfo();
				record.type = node.getAttribute("type");
				record.title = node.getAttribute("title");
				record.description = node.getAttribute("description");
				record.price = node.getAttribute("price");
				record.currency = node.getAttribute("currency");
				record.productId = node.getAttribute("id");
				list.addElement(record);
			}
			products = list;
		}
		catch (Exception e)
		{
			reportError("shop/products", e);
		}
	}

	private static void reportError(String request, Exception e)
	{
		// Errors pile up, separated by '; ', until the next reload clears them.
		serverError = (serverError == null ? "" : serverError + "; ") + request + ": " + e;
		GLLib.log(serverError);
	}

	/** Buys an item for the shop through billing; DelayedResultTask then delivers and records it, and sets the result. */
	public static boolean buyShopItem(String method, final String item)
	{
		// When billing does not start, nothing is waited for, and the caller sets the result.
		if (!buyItem(method, item))
			return false;
		// Stored for savePurchase, which sends it to the server.
		purchaseItem = item;
		purchasePending = true;
		new Thread()
		{
			public void run()
			{
				// Polls until the store answers or timeoutMs passes, then runs DelayedResultTask
				// on this thread in either case.
				long end = System.currentTimeMillis() + Config.timeoutMs;
				while (com.solsatra.android2d.iap.IapConfig.getResult() == 0 && System.currentTimeMillis() < end)
					poll();
				new DelayedResultTask(GloftAQHM.engine).run();
			}
		}.start();
		return true;
	}

	/** The store's answer: the item is the player's only when it was paid for. */
	void finishPurchase()
	{
		// 7 means paid; any other answer, 0 included, means not paid.
		purchaseOk = com.solsatra.android2d.iap.IapConfig.getResult() == 7;
	}

	/** Records a paid item on the game's server; purchaseOk stays only when the server has it. */
	static void savePurchase()
	{
		// Only a paid item is recorded, and this waits for the reply on the calling thread.
		if (!purchaseOk)
			return;
		SimpleHttpTask save = new SimpleHttpTask();
		// The item id goes straight into the JSON body.
		save.startPost(serverUrl() + "shop/buy", "{\"user\":\"" + (onlineUser == null ? "" : onlineUser) + "\",\"item\":\"" + purchaseItem + "\"}");
		while (save.isInProgress())
			poll();
		com.solsatra.android.ANMP.GloftAQHM.JsonObject reply = new com.solsatra.android.ANMP.GloftAQHM.JsonObject(save.response);
		// The server must answer with the same item id; otherwise the purchase counts as not made.
		purchaseOk = reply.isValid() && purchaseItem.equals(reply.getValue("id"));
	}

	/**
	 * The shop's result: 2 bought, 10 not bought, 12 the store is ready. A purchase's result shows
	 * on the shop (TouchInputHandler's sub-state 2) under the code its branches read: 4 bought;
	 * 2 not bought for want of a data connection (IapConfig's error -1) or of any answer, which
	 * offers a retry; else 1, the purchase failed (not started, refused or not recorded), which
	 * offers none. Billing reports no cancelling.
	 */
	static void setResult(int result)
	{
		shopResult = result;
		GLLib.log("shop result " + result);
		// 12 only records that the store is ready and leaves the result on screen as it is.
		if (result == 12)
			return;
		int paid = com.solsatra.android2d.iap.IapConfig.getResult();
		// Traced: result 2 gives 4. Result 10 while a purchase waits, with no store answer (0) or
		// with the store's error -1, gives 2 and a retry. Anything else gives 1, so buySelected's
		// 10, with no purchase waiting, gives 1.
		resultCode = result == 2 ? 4 : purchasePending && (paid == 0 || paid == 3 && com.solsatra.android2d.iap.IapConfig.getErrorCode() == -1) ? 2 : 1;
		purchaseFailed = resultCode == 1;
		// The purchase is over, whatever the result.
		purchaseCancelled = purchasePending = false;
		// The result shows as the shop's question, but only while the shop is open.
		if (currentState == SHOP)
			confirmShown = true;
	}

	/** Buys the selected product of the shop's tab by HTTP billing; when that does not start (billing off), it is not bought. */
	static void buySelected()
	{
		// When billing does not start, 10 marks the product as not bought.
		if (!buyShopItem("http_2d", shopProduct(shopTab, shopItem).productId))
			setResult(10);
	}

	/** The shop's tabs list the products of these types; the last, the offers priced in coins. */
	static final String[] SHOP_TYPES = {"weapon", "item", "boost", "currency", "offer", "offer"};

	/** The index-th product the game's server listed on the tab, or null. */
	static RecordInfo shopProduct(int tab, int index)
	{
		java.util.Vector list = products;
		for (int i = 0; i < list.size(); i++)
		{
			RecordInfo product = (RecordInfo) list.elementAt(i);
			// index counts down over the matching products, so index 2 returns the third match;
			// tab 5 counts only those priced in Coin.
			if (SHOP_TYPES[tab].equals(product.type) && (tab != 5 || "Coin".equals(product.currency)) && index-- == 0)
				return product;
		}
		return null;
	}

	/** The player's count of the items with that id (of that type, with byType), as the server last sent them. */
	static int owned(String key, boolean byType)
	{
		int n = 0;
		// byType sums by type, so owned("currency", true) is the total count of every currency
		// item.
		for (Object item : shopItems.items)
			n += key.equals(byType ? ((ItemInfo) item).type : ((ItemInfo) item).id) ? ((ItemInfo) item).count : 0;
		return n;
	}

	/** The word a shop button shows (null: none): a product's name, price and the player's count of it; the cash; a result's buttons as TouchInputHandler places them. */
	static String shopWord(int category, int number)
	{
		// Product buttons 149 to 152 show the tab's products 0 to 3; an empty slot returns null
		// and draws nothing.
		if (category == 34 && number >= 149 && number < 153)
		{
			RecordInfo product = shopProduct(shopTab, number - 149);
			return product == null ? null : product.title + "\n" + product.price + " " + product.currency + "  OWNED " + owned(product.productId, false);
		}
		if (category == 34 && number == 7)
			return "CASH " + (owned("currency", true) + tapjoyPoints); // the player's cash: currency items and the offer wall's points
		// The result's middle button: hidden after a purchase, CLOSE after a failure, and RETRY
		// otherwise.
		if (category == 39 && number == 10)
			return resultCode == 4 ? null : purchaseFailed ? "CLOSE" : "RETRY";
		// After a failure the last button hides, because the middle one already closes.
		return category == 39 && number == 11 && purchaseFailed ? null : layoutWords[category][number];
	}

	/** Asks the ad controller for the player's offer-wall points (TapjoyPointsTask); they land in tapjoyPoints. */
	public static void requestPoints()
	{
		// Runs on its own thread, so the points arrive later.
		new Thread(new TapjoyPointsTask()).start();
	}

	// ---- online account ----

	/** The login screen's table: [0] state, [1] time stamp ms, [2] validity window ms, [3] error code. */
	static long[] longTable = new long[4];
	/** The account the game's server last accepted; null before a login and after a logout. */
	public static String onlineUser;

	/** The game's offer of an online account: opens the login screen of "gllive" or "facebook". */
	public static void openAccount(String provider)
	{
		unnamed.LoginLauncher.launchLogin(provider);
	}

	/** The providers of MORE's entries ACCOUNT and SOCIAL. */
	static final String[] PROVIDERS = {"gllive", "facebook"};

	/** MORE's entry of a provider: logs out of it while signed in with it, else opens its login (quickly with a saved social session). */
	static void account(String provider)
	{
		// Signed in with this provider, this logs out; a saved social session logs in quickly;
		// otherwise the login screen opens.
		if (session.isSignedInWith(provider))
			unnamed.LoginLauncher.logout(provider);
		else if (provider.equals("facebook") && unnamed.LoginLauncher.hasCredentials(provider))
		{
			// The flag is raised before the quick login starts.
			framework.core.config.GameSettings.quickLoginPending = true;
			unnamed.LoginLauncher.quickLogin(provider);
		}
		else
			openAccount(provider);
	}

	public static long[] getLongTable()
	{
		return longTable;
	}

	public static void login(String user, String password, String provider)
	{
		// provider and password are stored first, because the reply's handler on the worker thread
		// reads them.
		session.provider = provider;
		session.password = password;
		// Each value is URL-encoded, so spaces and '&' cannot break the query.
		sendString("account/login?user=" + encode(user) + "&pass=" + encode(password) + "&provider=" + encode(provider));
	}

	public static void createAccount(String user, String password, String email)
	{
		// A new account is always under the online account's provider.
		session.provider = "gllive";
		session.password = password;
		sendString("account/create?user=" + encode(user) + "&pass=" + encode(password) + "&email=" + encode(email));
	}

	/** Stores a value for the signed-in account on the game's server. */
	public static void sendPair(String key, String value)
	{
		// Uses the signed-in user, empty when there is none.
		sendString("account/set?user=" + encode(onlineUser) + "&key=" + encode(key) + "&value=" + encode(value));
	}

	/**
	 * Sends a request to the game's server (setting game_server_url) on a worker thread. It answers
	 * "<state> <error> [user]": state 0 signs the user in (or out, without a user), and an online
	 * account's login goes on to push as its logged-in user (request 1), once; another state is the
	 * login screen's page to show, with its error code, through the long table for 2 s: the screen
	 * opens again.
	 */
	public static void sendString(final String request)
	{
		// The server address is read on the calling thread.
		final String server = serverUrl();
		new Thread()
		{
			public void run()
			{
				try
				{
					platform.base.net.HttpLink link = platform.base.net.ConnectionFactory.open(server + request);
					// The reply is trimmed, then split on single spaces.
					String[] answer = new String(link.openInputStream().readAllBytes(), "UTF-8").trim().split(" ");
					link.close();
					if (answer[0].equals("0"))
					{
						// State 0 with only two fields signs the user out.
						onlineUser = answer.length > 2 ? answer[2] : null;
						// Push's LoginTask signs in with the online account ("gllive"), so a social login is not handed on.
						if (onlineUser != null && "gllive".equals(session.provider) && session.password != null)
						{
							android.os.Bundle user = new android.os.Bundle();
							user.putString("juid", onlineUser);
							user.putString("jusrpss", session.password);
							// Cleared before the push request, so the password is handed on only
							// once.
							session.password = null;
							com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushManager.request(1, user);
						}
					}
					else
					{
						// The error page becomes {state, now, 2000 ms, error}. Missing or
						// non-number fields throw, and the exception is only printed.
						longTable = new long[] { Long.parseLong(answer[0]), System.currentTimeMillis(), 2000, Long.parseLong(answer[1]) };
						// The login screen opens again to show that page.
						openAccount("gllive");
					}
				}
				catch (Exception e)
				{
					// Any failure leaves onlineUser as it was.
					e.printStackTrace();
				}
			}
		}.start();
	}

	static String encode(String value)
	{
		try
		{
			// null is sent as empty; UTF-8 is always available in Java, so the catch is not
			// reached.
			return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return "";
		}
	}

	// ---- push results ----

	/** What the game last received from the push manager: a request's code and data, and a result table. */
	public static volatile int pushRequest = -1;
	public static volatile int pushCode;
	public static volatile java.util.Hashtable pushData;
	public static volatile java.util.Hashtable pushTable;

	public static void dispatchRequest(int requestID, int ownerID, java.util.Hashtable requestData)
	{
		pushCode = ownerID;
		pushData = requestData;
		// pushRequest is written last, so a thread that sees the new request through the volatile
		// read also sees the code and data written before it.
		pushRequest = requestID;
	}

	public static void dispatchHashtable(java.util.Hashtable table)
	{
		pushTable = table;
	}

	// ---- billing ----

	/**
	 * The shop's buy action: with billing on, buys the item through the billing method of that
	 * name (BillingFactory's names); the answer comes in IapConfig (result 7 paid, 3 not).
	 * Returns false when billing is off or the method is unknown.
	 */
	public static boolean buyItem(String method, String item)
	{
		if (!com.solsatra.android2d.iap.IapConfig.billingEnabled)
			return false;
		// An unknown method name gives null, and nothing is bought.
		com.solsatra.android2d.iap.billings.BillingProfile billing = com.solsatra.android2d.iap.billings.BillingFactory.createBilling(method);
		if (billing == null)
			return false;
		com.solsatra.android2d.iap.IapConfig.reset();
		// The item's price, currency and description are those the shop listed.
		java.util.Vector list = products;
		// Reads one list throughout, even if a reload swaps products meanwhile.
		for (int i = 0; i < list.size(); i++)
		{
			RecordInfo product = (RecordInfo) list.elementAt(i);
			// With no listed product of that id, no price, currency or description is set; with
			// several, the last one's values stay.
			if (product.productId.equals(item))
			{
				billing.setPrice(product.price);
				billing.setCurrency(product.currency);
				billing.setDescription(product.description);
			}
		}
		// The billing is configured with the item after any listed values are set.
		billing.configure(item);
		return true;
	}
}
