package com.solsatra.android.ANMP.GloftAQHM.S854x480;

public final class TouchInputHandler
{    
    /**
     * Receives every synthesized keyPressed and keyReleased call. It is static and written by the
     * constructor, which getInstance runs only once, so it keeps the first world passed in.
     */
    private static GameWorld world;
    /**
     * Created lazily by the first getInstance call and returned by every later one.
     */
    private static TouchInputHandler instance;
    
    /**
     * Set when a shop tab or item is touched. While set, getScreenState reports 10 instead of 0
     * for shop modes 0 and 1, so the next update sees a sub-state change and rebuilds; the
     * state-10 branch of that rebuild clears it, and the update after that returns to 0 and
     * rebuilds the shop areas again.
     */
    static boolean itemChanged = false;
    private static boolean paused = false;
    /**
     * Set true when a shop bonus option is pressed and false when a tab or item is pressed.
     */
    static boolean touchHeld = false;
    /**
     * Whether the shop's bonus options are on screen. The state-0 shop rebuild recomputes it from
     * ownership or unlock status, and dispatchTouch uses it to work out where the free-cash
     * rectangle sits in the hit list.
     */
    static boolean showBonus = true;
    /** Number of touch zone slots. */
    private static final int ZONE_COUNT = 14;
    /**
     * Touch zone table, one row per key: {x, y, width, height, keyCode, state, type, delay}.
     * State 0 = inactive, 1 = active, 2 = pressed.
     */
    private static int[][] zones = {
        { -1, -1, -1, -1, 48, 0, 0, 0},
        { -1, -1, -1, -1, 49, 0, 0, 0},
        { -1, -1, -1, -1, 50, 0, 0, 0},
        { -1, -1, -1, -1, 51, 0, 0, 0},
        { -1, -1, -1, -1, 52, 0, 0, 0},
        { -1, -1, -1, -1, 53, 0, 0, 0},
        { -1, -1, -1, -1, 54, 0, 0, 0},
        { -1, -1, -1, -1, 55, 0, 0, 0},
        { -1, -1, -1, -1, 56, 0, 0, 0},
        { -1, -1, -1, -1, 57, 0, 0, 0},
        { -1, -1, -1, -1, 35, 0, 0, 0},
        { -1, -1, -1, -1, 42, 0, 0, 0},
        { -1, -1, -1, -1, -6, 0, 0, 0},  // left soft key
        { -1, -1, -1, -1, -7, 0, 0, 0}   // right soft key
    };
    /**
     * Raised by dispatchTouch when a press lands on a different rectangle index than the previous
     * press. This class only ever sets it to true.
     */
    public static boolean selectionChanged = false;
    /**
     * Index of the rectangle hit by the last press, compared against the next press to raise
     * selectionChanged. Being static, it survives screen rebuilds.
     */
    private static int lastIndex = 0;
    /** Direction key codes, three per quadrant, picked by the slope of the touch. */
    private static int[] angleTable = new int[]{54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};
    /**
     * Enables the pad-hover step at the end of update; the PLAY rebuild sets it once its list
     * entry is in place.
     */
    public static boolean listReady = false;
    /**
     * Direction key last computed from the list anchor, -9999 when the anchor is in the dead zone,
     * or -1 when nothing is hovered.
     */
    private static int hoverSector = -1;
    /**
     * Direction key currently held down by the hover step; compared with hoverSector so a key is
     * released and the next one pressed only when the direction changes.
     */
    private static int prevSector = -1;
    /**
     * The hover step at the end of update runs only while this is 0; the PLAY state-0 rebuild sets
     * it to 0.
     */
    private static int dragPhase = -1;
    /**
     * Direction key currently held by the on-screen pad during play; starts at -1, and a held key
     * is released before a different direction is pressed.
     */
    private static int padKey = -1;
    /**
     * Number of filled rectangles in hitRects. Additions stop once it reaches 35, the 175 ints of
     * hitRects divided by 5 per rectangle.
     */
    private int hitCount;
    /**
     * Rectangle index from the last press or drag; a release only sends a key when it lands on
     * this same index. resetHits sets it to -1.
     */
    private int selectedIndex; 
    private int flag;              
    /**
     * Screen and sub-state seen by the previous update; a difference in either triggers a full
     * rebuild of the touch areas. Both start at -1.
     */
    private int lastScreen = -1;
    private int lastSubState = -1;
    private int lastExtra = -1;
    /**
     * Result of the change check for the current update; each screen case builds its areas only
     * while it is true.
     */
    private boolean screenChanged = true;
    /** Zones whose key must be released on the next update. */
    private boolean[] pendingRelease = new boolean[ZONE_COUNT];
    /**
     * While true, update counts delayTicks down and returns early, so queued releases, rebuilds
     * and touch handling all wait until the delayed press fires.
     */
    private boolean delayActive = false;
    /**
     * Remaining update calls before the delayed press fires; see the countdown at the top of
     * update for a worked example.
     */
    private int delayTicks = -1;
    /** Delayed event type: 1 = zone press, 2 = pending key. */
    private int delayKind = 0;
    /**
     * Screen handlers process touches only while this is negative. reset sets it to -1 and each
     * unchanged update decrements it, so it stays negative once reset has run.
     */
    private int frameCountdown = 0;
    private boolean needsRedraw = false;
    /**
     * Zone row whose key the delayed press sends, and the state value written back to that row
     * when the action mask contains 2.
     */
    private int delayZone = -1;
    private int delayState = -1;
    /** Delayed action mask: 1 = reset, 2 = set zone state, 4 = queue release. */
    private int delayAction = 0;
    /** Hit rectangles, 5 ints each: x, y, width, height, keyCode. */
    private int[] hitRects = new int[175];
    private int hitCursor = 0;

    /**
     * Key code sent when a delayed event of kind 2 fires; its release is queued the same way as a
     * zone press.
     */
    private int pendingTarget = 0;

    /**
     * Set by the MAP rebuild so the next update either clears the zone table once (locked-menu
     * path) or empties the rectangle list once after adding it (normal map path).
     */
    private boolean clearPending = false;

    /** List entries, 6 ints each: sort key, x, y, width, height, flags. */
    private int[] listEntries = new int[198];
    /**
     * Number of used 6-int entries in listEntries, at most 33 because the array holds 198 ints;
     * the rebuild resets it to 0.
     */
    private int listCount = 0;
    /**
     * Touch mode seen by the previous list hover pass; it lets the no-touch case clear the hover
     * bits only once after a touch ends.
     */
    private int lastTouchMode = -9999;

    /**
     * Point the hover step turns into a direction. Both angleToSector and the PLAY list pass write
     * it, and the list pass runs later in the same update, so its value wins when both run.
     */
    private int anchorX = -9999;
    private int anchorY = -9999;
    /**
     * Sort key of the list entry under a release, or -1. When one is found the release is consumed
     * by reset, so the zones and rectangles handled afterwards do not also act on it.
     */
    private int dragStartIndex = -1;
    private ButtonItem[] buttons = new ButtonItem[33];
    /**
     * Read by drawButtons: the primary flag controls zone 12, which carries key -6, and the
     * secondary flag zone 13, which carries key -7.
     */
    private boolean hasPrimaryButton = false;
    private boolean hasSecondaryButton = false;
    /**
     * When set, drawButtons gives the primary zone a 0 by 0 area; it is cleared again the first
     * time drawButtons runs with no primary button.
     */
    private boolean suppressButton = false;
    /** -1 = none, 0 = press, 1 = release, 2 = drag. */
    private int touchMode = -1;
    /**
     * Last pointer position written by the onPointer methods and consumed by processTouch and
     * dispatchTouch; -9999 means no pending touch, since it lies outside every area.
     */
    private int touchX;
    private int touchY;

    private TouchInputHandler(GameWorld world)
    {
        TouchInputHandler.world = world;
        // Starting at -9999 places the pending point outside every zone and rectangle, so nothing
        // fires before the first pointer event arrives.
        this.touchX = -9999;
        this.touchY = -9999;
    }

    /** Queue a release for the zone with the given keyCode. */
    private void queueRelease(int keyCode)
    {
        // Scans all 14 rows for the key code; if no row carries it, nothing is queued and no
        // release will be sent for it.
        for (int i = 0; i < ZONE_COUNT; i++)
        {
            if (zones[i][4] == keyCode)
            {
                pendingRelease[i] = true;
                // Only the first matching row is flagged; in the table as declared every key code
                // appears once.
                break;
            }
        }
    }

    private static void resetZone(int zone)
    {
        // Only the state column is cleared, so the row keeps its area, type and key and stays
        // inactive until setZone marks it active again.
        zones[zone][5] = 0;
    }

    /**
     * world is taken only on the first call. Later arguments are ignored, and the same
     * instance is always returned.
     */
    public static TouchInputHandler getInstance(GameWorld world)
    {
        if (instance == null)
        {
            instance = new TouchInputHandler(world);
        }

        return instance;
    }

    private void addHitRect(int x, int y, int w, int h, int keyCode)
    {
        // Once 35 rectangles are stored the call is dropped without notice, so later additions on
        // the same screen can never be hit.
        if (hitCount < 35)
        {
            int index = hitCount * 5;
            hitRects[index] = x;
            hitRects[index + 1] = y;
            hitRects[index + 2] = w;
            hitRects[index + 3] = h;
            // Every rectangle added here carries 53, the key of zone row 5; dispatchTouch sends
            // that key and queues its release on a matching tap.
            hitRects[index + 4] = 53;
            hitCount++;
        }
    }

    /** Set a zone slot from coords and touch type; marks it active. */
    private static void setZone(int zone, int x, int y, int w, int h, int type)
    {
        // Column 7, the press delay, is left as it is; clearZones is what sets it to 0 between
        // screens.
        zones[zone][0] = x;
        zones[zone][1] = y;
        zones[zone][2] = w;
        zones[zone][3] = h;
        // State 1 makes the row active for processTouch; the type written next decides whether it
        // acts on hold (0), on lift (1) or on drag (2).
        zones[zone][5] = 1;
        zones[zone][6] = type;
    }

    /** Add a hit rectangle around a layout sprite, with offset and extra size. */
    private void addSpriteHit(int category, int modIndex, int zone, int marginX, 
                              int marginY, int extraW, int extraH)
    {
        // Record fields used here: indexes 2 and 3 are the centre, 5 selects the sprite and 7 the
        // frame whose first module sizes the rectangle.
        short[] rec = GameWorld.layoutData[category][modIndex];
        short kind = rec[5];
        short frameIdx = rec[7];
        short cx = rec[2];
        short cy = rec[3];
        TileMap spr = GameWorld.sprites[kind];
        int frameId = spr.getFrameModule(frameIdx, 0);
        int w = spr.getModuleWidth(frameId) + extraW;
        int h = spr.getModuleHeight(frameId) + extraH;
        if (hitCount < 35)
        {
            int index = hitCount * 5;
            // The rectangle is centred on the record using the enlarged size, then shifted by the
            // margins. For example centre (400, 240), module 100 by 50, extras 20 and 20 and no
            // margin give x 340, y 205, width 120, height 70, so the padding grows it evenly on
            // all sides.
            hitRects[index] = cx - w / 2 + marginX;
            hitRects[index + 1] = cy - h / 2 + marginY;
            hitRects[index + 2] = w;
            hitRects[index + 3] = h;
            // The zone argument is stored as the key code the rectangle sends on a tap, not as a
            // row index.
            hitRects[index + 4] = zone;
            hitCount++;
        }
    }

    /**
     * Only records the two flags; zones 12 and 13 change when drawButtons runs next.
     */
    private void setButtons(boolean primary, boolean secondary)
    {
        hasPrimaryButton = primary;
        hasSecondaryButton = secondary;
    }

    /** Sub-state of the current screen; touch areas are rebuilt when it changes. */
    private static int getScreenState()
    {
        int state;
        // PLAY: 2 while a popup is shown; otherwise 0, or 1 when paused, only when no events are
        // queued, no transition is running and the session status is not 116; anything else gives
        // 3.
        if (GameWorld.currentState == GameWorld.PLAY)
        {
            // Example: popup null, queuedEvents 0, transitionTime 0, status 10 and inPause false
            // give 0; the same values with queuedEvents 2 give 3.
            state = GameWorld.popup != null ? 2
                    : GameWorld.queuedEvents <= 0 && GameWorld.transitionTime == 0 && GameWorld.popup == null
                            && GameWorld.session.status != 116 ? (!GameWorld.inPause ? 0 : 1) : 3;
        }
        else if (GameWorld.currentState == GameWorld.MAP)
        {
            // MAP, TITLE and MENU report 0 while a confirmation is shown and 1 otherwise.
            state = GameWorld.confirmShown ? 0 : 1;
        }
        else if (GameWorld.currentState == GameWorld.TITLE)
        {
            state = GameWorld.confirmShown ? 0 : 1;
        }
        else if (GameWorld.currentState == GameWorld.MENU)
        {
            state = GameWorld.confirmShown ? 0 : 1;
        }
        else if (GameWorld.currentState == GameWorld.UNITS)
        {
            // The checks run in order, so a popup while menuUnlocked is false wins over scrolling.
            // 5 means the page strip is between 240-pixel stops, for example scrollX 120 gives 120
            // % 240 = 120, and 6 means it is still moving.
            state = GameWorld.popup != null && !GameWorld.menuUnlocked ? 4
                    : GameWorld.scrollX % 240 != 0 ? 5
                    : GameWorld.scrollSpeed != 0 ? 6
                    : GameWorld.isTutorialActive() && GameWorld.tutorialStep == 0 ? 2
                    : GameWorld.confirmShown ? 0 : 1;
        }
        else
        {
            if (GameWorld.currentState == GameWorld.SHOP)
            {
                // SHOP returns directly, checked in this order: pending purchase 12, mode 3 gives
                // 13, mid-scroll 5, then the tutorial states, then the mode-based states.
                if (GameWorld.purchasePending)
                {
                    return 12;
                }
                if (GameWorld.shopMode == 3)
                {
                    return 13;
                }
                // Mid-scroll means the offset is off a 202-pixel stop, except on tabs 4 and 5,
                // where scrollX minus 34 landing on a 202 stop also counts as settled. Example:
                // offset 101 on tab 0 gives 5.
                if (GameWorld.shopScrollOffset % 202 != 0 && ((GameWorld.shopScrollX - 34) % 202 != 0
                        || GameWorld.shopTab != 4 && GameWorld.shopTab != 5))
                {
                    return 5;
                }
                if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 4 && GameWorld.tutorialPhase == 2 && !GameWorld.confirmShown)
                {
                    return 11;
                }
                if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 2 && GameWorld.tutorialPhase == 0)
                {
                    return 3;
                }
                if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 3 && GameWorld.tutorialPhase == 2
                        && GameWorld.popup != null && GameWorld.popup.isActive())
                {
                    return 4;
                }
                if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 1 && GameWorld.tutorialPhase == 0)
                {
                    return 6;
                }
                if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 3 && GameWorld.tutorialPhase == 0)
                {
                    return 8;
                }
                if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 2 && GameWorld.tutorialPhase == 2)
                {
                    return 7;
                }
                // Modes 0 and 1 give 2 with a confirmation, 10 while itemChanged is set and 0
                // otherwise; mode 2 gives 9 or 1. Any other mode falls through to the checks below
                // and ends at -1.
                if (GameWorld.shopMode == 0 || GameWorld.shopMode == 1)
                {
                    return GameWorld.confirmShown ? 2 : itemChanged ? 10 : 0;
                }
                if (GameWorld.shopMode == 2)
                {
                    return GameWorld.confirmShown ? 9 : 1;
                }
            }
            if (GameWorld.currentState == GameWorld.ITEMS)
            {
                // ITEMS: 0 without a confirmation, 2 for message 97, and 1 for any other message.
                state = !GameWorld.confirmShown ? 0 : GameWorld.messageId != 97 ? 1 : 2;
            }
            else
            {
                if (GameWorld.currentState == GameWorld.RESULTS)
                {
                    // RESULTS checks in order: a popup or an unshown reward gives 8, the tutorial
                    // gives 7, 3 or 4, no confirmation gives 2 or 5, and specific message ids give
                    // 1 or 6. A confirmation with any other message falls through to -1.
                    if (GameWorld.popup != null || GameWorld.rewardPending && !GameWorld.rewardShown)
                    {
                        return 8;
                    }
                    if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 0 && GameWorld.popup == null
                            && GameWorld.previousState == GameWorld.SHOP)
                    {
                        return 7;
                    }
                    if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 0)
                    {
                        return 3;
                    }
                    if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 1)
                    {
                        return 4;
                    }
                    if (!GameWorld.confirmShown)
                    {
                        // 2 is the single-player case where a retry is allowed; multiplayer or no
                        // retry gives 5.
                        return !GameWorld.isMultiplayer() && GameWorld.canRetry ? 2 : 5;
                    }
                    if (GameWorld.messageId == 546 || GameWorld.messageId == 550 || GameWorld.messageId == 552)
                    {
                        return 1;
                    }
                    if (GameWorld.messageId == 575)
                    {
                        return 6;
                    }
                }
                if (GameWorld.currentState == GameWorld.OPTIONS)
                {
                    // OPTIONS: page 3 gives 3, pages 4 to 6 share 5, page 1 gives 6 with a
                    // confirmation and 1 without; other pages give -1.
                    if (GameWorld.optionsPage == 3)
                    {
                        return 3;
                    }
                    if (GameWorld.optionsPage == 5 || GameWorld.optionsPage == 4 || GameWorld.optionsPage == 6)
                    {
                        return 5;
                    }
                    if (GameWorld.optionsPage == 1)
                    {
                        return GameWorld.confirmShown ? 6 : 1;
                    }
                }
                // Every screen not handled above, and every case that falls through the SHOP,
                // RESULTS or OPTIONS checks, reports -1.
                state = -1;
            }
        }
        return state;
    }

    /** Add a hit rectangle for an icon of layout category 48. */
    private void addIconHit(int category, int modIndex, int zone, int marginX, int marginY, int extraW, int extraH)
    {
        // Always reads layout category 48 and sizes by the module named in index 6 of the record
        // rather than by a frame; the margins shift the rectangle and the extras enlarge it around
        // the centre. The key stored is 53.
        short[] rec = GameWorld.layoutData[48][modIndex];
        short kind = rec[5];
        short cx = rec[2];
        short cy = rec[3];
        short moduleIdx = rec[6];
        TileMap spr = GameWorld.sprites[kind];
        int w = spr.getModuleWidth(moduleIdx) + extraW;
        int h = spr.getModuleHeight(moduleIdx) + extraH;
        if (hitCount < 35)
        {
            int index = hitCount * 5;
            hitRects[index] = cx - w / 2 + marginX;
            hitRects[index + 1] = cy - h / 2 + marginY;
            hitRects[index + 2] = w;
            hitRects[index + 3] = h;
            hitRects[index + 4] = 53;
            hitCount++;
        }
    }

    /** Whether the pointer is on a sprite of layout category 34, with a 20px larger area. */
    private static boolean hitSprite(int category, int modIndex, int marginX, int marginY, int extraW, int extraH)
    {
        // Tests the live pointer through GameWorld.isPointerIn, not the pending touch, against a
        // record from layout category 34.
        int[] e = new int[4];
        short[] rec = GameWorld.layoutData[34][modIndex];
        short kind = rec[5];
        short frameIdx = rec[7];
        short cx = rec[2];
        short cy = rec[3];
        TileMap spr = GameWorld.sprites[kind];
        int frameId = spr.getFrameModule(frameIdx, 0);
        int w = spr.getModuleWidth(frameId);
        int h = spr.getModuleHeight(frameId);
        e[0] = cx - w / 2;
        e[1] = cy - h / 2;
        // The 20 pixels are added after the origin is computed from the unpadded size, so the area
        // grows only to the right and down. A 40 by 30 module centred at (100, 100) gives x 80, y
        // 85, width 60, height 50.
        e[2] = w + 20;
        e[3] = h + 20;
        return GameWorld.isPointerIn(e[0], e[1], e[2], e[3]);
    }

    /** Press and release the keys of the zone table for the current touch. */
    private void processTouch()
    {
        // Local copies keep the tested point fixed for every row, even after reset clears the
        // fields partway through the loop.
        int x = this.touchX;
        int y = this.touchY;
        if (this.touchMode != -1)
        {
            for (int i = 0; i < zones.length; i++)
            {
                int type = zones[i][6];
                // Rows in state 0 are skipped; state 2 marks a row the touch is currently on.
                if (zones[i][5] > 0)
                {
                    // Edges are inclusive here: a row at x 0 with width 120 accepts x from 0 to
                    // 120, one pixel more than the rectangle search in dispatchTouch.
                    boolean inside = x >= zones[i][0] && x <= zones[i][0] + zones[i][2] && y >= zones[i][1]
                            && y <= zones[i][1] + zones[i][3];
                    switch (type)
                    {
                        // Type 0 behaves like a held key: pressed on the first press or drag
                        // inside, released when the pointer leaves or lifts inside.
                        case 0:
                            if (inside)
                            {
                                if (this.touchMode == 1)
                                {
                                    world.keyReleased(zones[i][4]);
                                    this.touchMode = -1;
                                    zones[i][5] = 1;
                                    // reset clears touchMode, so later rows in this same pass no
                                    // longer act on the release, while rows the point lies outside
                                    // still drop a pressed state.
                                    this.reset();
                                }
                                else if (this.touchMode == 2 || this.touchMode == 0)
                                {
                                    // The state check sends keyPressed only once per hold instead
                                    // of on every drag event.
                                    if (zones[i][5] != 2)
                                    {
                                        world.keyPressed(zones[i][4]);
                                    }
                                    zones[i][5] = 2;
                                }
                            }
                            else
                            {
                                // Leaving the area releases a held key, so dragging off a button
                                // lets go of it.
                                if (zones[i][5] == 2)
                                {
                                    world.keyReleased(zones[i][4]);
                                }
                                zones[i][5] = 1;
                            }
                            break;
                        // Type 1 fires on lift inside: press and drag only mark the row as
                        // touched, and the key goes out on release.
                        case 1:
                            if (inside)
                            {
                                if (this.touchMode == 1)
                                {
                                    // A positive column 7 defers the press until update has
                                    // counted delayTicks below 0; the action mask 7 then resets
                                    // the touch, writes state 1 back and queues the release.
                                    if (zones[i][7] > 0)
                                    {
                                        this.delayActive = true;
                                        this.delayKind = 1;
                                        this.delayTicks = zones[i][7];
                                        this.delayZone = i;
                                        this.delayState = 1;
                                        this.delayAction = 7;
                                    }
                                    else
                                    {
                                        // Without a delay the press goes out now and its release
                                        // is queued for the next update, giving the world a press
                                        // and a release one update apart.
                                        world.keyPressed(zones[i][4]);
                                        this.reset();
                                        zones[i][5] = 1;
                                        this.queueRelease(zones[i][4]);
                                    }
                                }
                                else if (this.touchMode == 2 || this.touchMode == 0)
                                {
                                    zones[i][5] = 2;
                                }
                            }
                            else
                            {
                                zones[i][5] = 1;
                            }
                            break;
                        // Type 2 fires while dragging inside the area rather than on lift; a plain
                        // press only marks the row.
                        case 2:
                            if (inside)
                            {
                                if (this.touchMode == 2)
                                {
                                    if (zones[i][7] > 0)
                                    {
                                        this.delayActive = true;
                                        this.delayKind = 1;
                                        this.delayTicks = zones[i][7];
                                        this.delayZone = i;
                                        this.delayState = 1;
                                        this.delayAction = 7;
                                    }
                                    else
                                    {
                                        world.keyPressed(zones[i][4]);
                                        this.reset();
                                        this.queueRelease(zones[i][4]);
                                        zones[i][5] = 1;
                                    }
                                }
                                if (this.touchMode == 2 || this.touchMode == 0)
                                {
                                    zones[i][5] = 2;
                                }
                            }
                            else
                            {
                                zones[i][5] = 1;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private static void clearZones()
    {
        // Zeroes area, state, type and delay in every row but keeps column 4, so each row stays
        // bound to its key and becomes inactive.
        for (int i = 0; i < zones.length; i++)
        {
            for (int j = 0; j < zones[i].length; j++)
            {
                if (j != 4)
                {
                    zones[i][j] = 0;
                }
            }
        }
    }

    private void resetHits()
    {
        // Empties the rectangle list. selectedIndex -1 means a release arriving before the next
        // press or drag matches no rectangle.
        this.hitCount = 0;
        this.selectedIndex = -1;
        this.hitCursor = 0;
    }

    /** Hit-test the rectangle list and apply the touched entry to the current screen; returns the entry or -1. */
    private int dispatchTouch()
    {
        // Works on the pending touch written by the onPointer methods; with no touch pending it
        // returns -1 without changing any state.
        int x = this.touchX;   
        int y = this.touchY;   
        if (this.touchMode != -1)   
        {
            int hit = 0;
            int offset = 0;
            // Linear search in insertion order; the first rectangle containing the point wins, so
            // the order of additions decides overlaps. Running past hitCount gives -1.
            while (true)   
            {
                if (hit >= this.hitCount)
                {
                    hit = -1;
                    break;
                }
                int rectX = this.hitRects[offset];   
                int rectY = this.hitRects[offset + 1];   
                int rectW = this.hitRects[offset + 2];   
                int rectH = this.hitRects[offset + 3];   
                offset += 5;   
                // Left and top edges are inside, right and bottom edges outside, so two rectangles
                // that only touch share no point.
                if (x >= rectX && y >= rectY && x < rectX + rectW && y < rectY + rectH)   
                {
                    break;   
                }
                hit++;   
            }
            if (hit >= 0)
            {
                // Press and drag update the current screen's selection fields and return the
                // index; a release sends a key only if it lands on the rectangle chosen by the
                // last press or drag.
                switch (this.touchMode)    
                {
                    case 0:
                    case 2:
                        // Only a fresh press compares with lastIndex; drags move selectedIndex
                        // without raising selectionChanged.
                        if (this.touchMode == 0)
                        {
                            if (hit != lastIndex)   
                            {
                                selectionChanged = true;   
                            }
                            lastIndex = hit;   
                        }
                        this.selectedIndex = hit;
                        // Two-button confirmation dialogs use index 0 for yes (confirmChoice 1)
                        // and any other index for no (0); the same rule repeats for MAP, ITEMS,
                        // RESULTS and OPTIONS below.
                        if (GameWorld.confirmShown && GameWorld.currentState == GameWorld.TITLE)
                        {
                            if (hit == 0)
                            {
                                GameWorld.confirmChoice = 1;    
                            }
                            else
                            {
                                GameWorld.confirmChoice = 0;   
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.MAP)
                        {
                            // MAP rectangles 0 to 3 are the tabs and from 4 on the map markers,
                            // matching the order in which the MAP case of update adds them.
                            if (GameWorld.menuLocked)
                            {
                                GameWorld.menuSelection = 0;   
                            }
                            else if (GameWorld.confirmShown)
                            {
                                if (hit == 0)   
                                {
                                    GameWorld.confirmChoice = 1;   
                                }
                                else
                                {
                                    GameWorld.confirmChoice = 0;   
                                }
                            }
                            else if (hit >= 4)
                            {
                                // The marker index is hit minus 4; for example hit 6 selects
                                // marker 2.
                                GameWorld.moveMenuCursor(GameWorld.menuSelection, hit - 4);   
                                if (GameWorld.menuSelection != hit - 4)   
                                {
                                    GameWorld.menuSelection = hit - 4;   
                                }
                            }
                            else
                            {
                                GameWorld.tabSelection = hit;   
                                GameWorld.tabTouched = true;   
                                // Tab 3 is not marked touched while the friend list is null or
                                // empty.
                                if (GameWorld.tabSelection == 3 && (GameWorld.friendList == null || GameWorld.friendList.size() == 0))   
                                {
                                    GameWorld.tabTouched = false;   
                                }
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.PLAY)
                        {
                            if (hit == 0)   
                            {
                                GameWorld.pauseTouched = true;   
                            }
                            else
                            {
                                GameWorld.pauseTouched = false;   
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.MENU)
                        {
                            // MENU passes the index straight through, so rectangle order must
                            // match the order of menu or dialog entries.
                            if (GameWorld.confirmShown)
                            {
                                GameWorld.confirmChoice = hit;   
                            }
                            else
                            {
                                GameWorld.menuSelection = hit;   
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.ITEMS)
                        {
                            if (!GameWorld.confirmShown)   
                            {
                                GameWorld.menuSelection = hit;   
                            }
                            else if (hit == 0)    
                            {
                                GameWorld.confirmChoice = 1;   
                            }
                            else
                            {
                                GameWorld.confirmChoice = 0;   
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.MORE)
                        {
                            if (!GameWorld.listLocked)
                            {
                                GameWorld.menuSelection = hit;   
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.STAGES)
                        {
                            GameWorld.menuSelection = hit;   
                        }
                        else if (GameWorld.currentState == GameWorld.RESULTS)
                        {
                            // getScreenState is evaluated again for each comparison; RESULTS
                            // states 1 and 6 are yes/no dialogs, and 2, 5 and 7 set the list
                            // selection.
                            if (getScreenState() == 1 || getScreenState() == 6)    
                            {
                                if (hit == 0)   
                                {
                                    GameWorld.confirmChoice = 1;   
                                }
                                else
                                {
                                    GameWorld.confirmChoice = 0;   
                                }
                            }
                            else if (getScreenState() == 7 || getScreenState() == 5)
                            {
                                GameWorld.menuSelection = hit;   
                            }
                            else if (getScreenState() == 2)   
                            {
                                GameWorld.menuSelection = hit;
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.UNITS)
                        {
                            if (getScreenState() == 1)
                            {
                                // Only touches inside the area given as (66, 60, 730, 380) select
                                // a unit, and only for indexes within resultEntries; touches
                                // outside clear the highlight.
                                if (GameWorld.isPointerIn(66, 60, 730, 380))
                                {
                                    if (hit < GameWorld.resultEntries.length)   
                                    {
                                        GameWorld.menuSelection = hit;   
                                    }
                                }
                                else
                                {
                                    GameWorld.resultHighlight = -1;
                                }
                            }
                            else
                            {
                                GameWorld.confirmChoice = hit;
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.EXTRAS)
                        {
                            GameWorld.menuSelection = hit;   
                        }
                        else if (GameWorld.currentState == GameWorld.ASK)
                        {
                            GameWorld.menuSelection = hit;   
                        }
                        else if (GameWorld.currentState == GameWorld.SHOP)
                        {
                            // SHOP state-0 rectangles are laid out as 0 to 5 for the tabs, then
                            // nItems items, then bonusOrder options when they are shown, then the
                            // free-cash rectangle.
                            if (getScreenState() == 0)    
                            {
                                int nItems = GameWorld.getItemCount(GameWorld.shopTab);
                                int bonusOrder = GameWorld.getOptionCount(GameWorld.shopTab, GameWorld.shopItem);
                                // Touching a different tab resets item, mode, scroll and animation
                                // and plays sound 25; tabs 4 and 5 start scrolled to -370, the
                                // others at 0.
                                if (hit < 6)
                                {
                                    if (GameWorld.shopTab != hit)   
                                    {
                                        GameWorld.shopAnimTimer = 0;   
                                        GameWorld.shopItem = 0;
                                        GameWorld.shopMode = 0;   
                                        GameWorld.shopTab = hit;
                                        if (hit != 4 && GameWorld.shopTab != 5)   
                                        {
                                            GameWorld.shopScrollX = 0;   
                                        }
                                        else
                                        {
                                            GameWorld.shopScrollX = -370;   
                                        }
                                        GameWorld.shopScrollVelocity = 0;   
                                        GameWorld.shopScrollStart = 0;   
                                        GameWorld.shopAnimFrame = 0;   
                                        itemChanged = true;   
                                        touchHeld = false;
                                        GameWorld.playSound(25);   
                                    }
                                    else
                                    {
                                        itemChanged = true;   
                                    }
                                }
                                else if (hit < nItems + 6)   
                                {
                                    // Items are only chosen while the pointer is inside the strip
                                    // given as (392, 120, 407, 300), except on tabs 4 and 5.
                                    if (GameWorld.isPointerIn(392, 120, 407, 300) || GameWorld.shopTab == 4 || GameWorld.shopTab == 5)   
                                    {
                                        GameWorld.shopMode = 1;
                                        GameWorld.shopItem = hit - 6;
                                        if (GameWorld.lastShopItem != GameWorld.shopItem)
                                        {
                                            GameWorld.playSound(25);   
                                            GameWorld.lastShopItem = GameWorld.shopItem;   
                                            itemChanged = true;   
                                        }
                                    }
                                    touchHeld = false;
                                }
                                else if (GameWorld.shopTab != 4 && GameWorld.shopTab != 5)
                                {
                                    // Example: nItems 4 and bonusOrder 2 with options shown give
                                    // items 6 to 9, options 10 and 11 and free cash at 12; with
                                    // options hidden free cash is at 10.
                                    if (hit <= nItems + 6 + bonusOrder)
                                    {
                                        if (showBonus && (GameWorld.inUpgrade || GameWorld.tutorialPhase == 2 || GameWorld.inPreview))
                                        {
                                            if (hit == bonusOrder + (nItems + 6))
                                            {
                                                GameWorld.freeCashTouched = true;   
                                                GLLib.log("------------- TOUCH FREE CASH -------------");   
                                                GameWorld.freeCashPressed = true;   
                                            }
                                        }
                                        else if (hit == nItems + 6)   
                                        {
                                            GameWorld.freeCashTouched = true;   
                                            GLLib.log("------------- TOUCH FREE CASH -------------");   
                                            GameWorld.freeCashPressed = true;   
                                        }
                                        // shopOption counts from the first index after the items,
                                        // so on the free-cash index with options shown it equals
                                        // bonusOrder.
                                        if (showBonus)   
                                        {
                                            GameWorld.shopOption = hit - (nItems + 6);   
                                            touchHeld = true;
                                        }
                                        else
                                        {
                                            GameWorld.shopOption = -1;   
                                        }
                                    }
                                }
                                else if (GameWorld.offersEnabled)   
                                {
                                    // On offer tabs free cash sits at nItems + 6, or one index
                                    // later when hasOffer returns false.
                                    if (hit == nItems + 6)   
                                    {
                                        GameWorld.freeCashTouched = true;   
                                    }
                                    if (GameWorld.hasOffer())
                                    {
                                        if (hit == nItems + 6)   
                                        {
                                            GLLib.log("------------- TOUCH FREE CASH -------------");   
                                            GameWorld.freeCashPressed = true;   
                                        }
                                    }
                                    else if (hit == nItems + 6 + 1)   
                                    {
                                        GLLib.log("------------- TOUCH FREE CASH -------------");   
                                        GameWorld.freeCashPressed = true;   
                                    }
                                }
                            }
                            else if (getScreenState() == 2 || getScreenState() == 9)
                            {
                                // Purchase result dialog: index 0 confirms, index 1 depends on the
                                // result code, and any later index sets resultAction 1 and
                                // declines.
                                if (hit == 0)   
                                {
                                    GameWorld.confirmChoice = 1;   
                                }
                                else if (hit == 1)   
                                {
                                    // Codes 2 and 5 ask for a retry only when the purchase neither
                                    // failed nor was cancelled; otherwise codes 1, 2 and 5 just
                                    // decline.
                                    if (4 == GameWorld.getResultCode())   
                                    {
                                        GameWorld.confirmChoice = 0;   
                                    }
                                    else if (3 == GameWorld.getResultCode())   
                                    {
                                        GameWorld.confirmChoice = 0;   
                                        GameWorld.resultAction = 0;   
                                    }
                                    else if (!GameWorld.purchaseFailed && !GameWorld.purchaseCancelled
                                            && (2 == GameWorld.getResultCode() || 5 == GameWorld.getResultCode()))   
                                    {
                                        GameWorld.retryPurchase = true;   
                                        GameWorld.confirmChoice = -1;   
                                        GameWorld.resultAction = 0;   
                                    }
                                    else if (2 == GameWorld.getResultCode() || 5 == GameWorld.getResultCode() || 1 == GameWorld.getResultCode())   
                                    {
                                        GameWorld.retryPurchase = false;   
                                        GameWorld.confirmChoice = 0;   
                                        GameWorld.resultAction = 0;   
                                    }
                                }
                                else
                                {
                                    GameWorld.resultAction = 1;   
                                    GameWorld.confirmChoice = 0;   
                                }
                            }
                            else if (getScreenState() == 13)
                            {
                                GameWorld.dialogChoice = hit;
                            }
                            else
                            {
                                GameWorld.shopOption = hit;
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.ASK)
                        {
                            GameWorld.menuSelection = hit;   
                        }
                        else if (GameWorld.currentState == GameWorld.RECORDS)
                        {
                            GameWorld.menuSelection = hit;   
                        }
                        else if (GameWorld.currentState == GameWorld.QUESTION)
                        {
                            GameWorld.menuSelection = hit;   
                        }
                        else if (GameWorld.currentState == GameWorld.HELP)   
                        {
                            // HELP and GALLERY build two arrow rectangles, index 0 for left and
                            // any other index for right.
                            if (hit == 0)   
                            {
                                GameWorld.leftArrowPressed = true;   
                            }
                            else
                            {
                                GameWorld.rightArrowPressed = true;
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.GALLERY)   
                        {
                            if (hit == 0)   
                            {
                                GameWorld.leftArrowPressed = true;   
                            }
                            else
                            {
                                GameWorld.rightArrowPressed = true;
                            }
                        }
                        else if (GameWorld.currentState == GameWorld.OPTIONS)
                        {
                            // OPTIONS states 3 and 5 report the index as a keypad choice, 6 is a
                            // yes/no dialog and 1 a two-option dialog.
                            if (getScreenState() == 3)
                            {
                                GameWorld.keypadChoice = hit;   
                            }
                            else if (getScreenState() == 5)   
                            {
                                GameWorld.keypadChoice = hit;
                            }
                            else if (getScreenState() == 6)
                            {
                                if (hit == 0)
                                {
                                    GameWorld.confirmChoice = 1;   
                                }
                                else
                                {
                                    GameWorld.confirmChoice = 0;   
                                }
                            }
                            else if (getScreenState() == 1)   
                            {
                                GameWorld.dialogChoice = hit;   
                            }
                        }
                        return hit;
                    case 1:
                        // A release fires only on the rectangle selected by the press or drag, so
                        // sliding off and lifting elsewhere sends nothing.
                        if (this.selectedIndex == hit)
                        {
                            int rectX = this.hitRects[hit * 5];   
                            int rectY = this.hitRects[hit * 5 + 1];   
                            int rectW = this.hitRects[hit * 5 + 2];   
                            int rectH = this.hitRects[hit * 5 + 3];   
                            // This recheck uses strict bounds on every edge, so a lift exactly on
                            // the left or top edge returns the index without sending the key,
                            // although the search matched it.
                            if (this.touchX > rectX && this.touchY > rectY && this.touchX < rectX + rectW && this.touchY < rectY + rectH)   
                            {
                                if (GameWorld.currentState == GameWorld.SHOP)
                                {
                                    if (getScreenState() == 0)   
                                    {
                                        int nItems = GameWorld.getItemCount(GameWorld.shopTab);   
                                        GLLib.log("---------- item num = " + nItems + " -----------");   
                                        int bonusOrder = GameWorld.getOptionCount(GameWorld.shopTab, GameWorld.shopItem);   
                                        // On release the free-cash tap is reported through
                                        // freeCashReleased and trackEvent, using the same index
                                        // layout as on press.
                                        if ((hit <= nItems + 6 + bonusOrder || GameWorld.shopTab == 4 || GameWorld.shopTab == 5)
                                                && GameWorld.offersEnabled)   
                                        {
                                            if (showBonus && (GameWorld.inUpgrade || GameWorld.tutorialPhase == 2 || GameWorld.inPreview))   
                                            {
                                                if (hit == nItems + 6 + bonusOrder)   
                                                {
                                                    GLLib.log("------------- TOUCH RELEASE FREE CASH -------------");   
                                                    GameWorld.trackEvent(6, 1, "2985");   
                                                    GameWorld.freeCashReleased = true;
                                                }
                                            }
                                            else if (hit == nItems + 6)   
                                            {
                                                GLLib.log("------------- TOUCH RELEASE FREE CASH -------------");
                                                GameWorld.trackEvent(6, 1, "2985");   
                                                GameWorld.freeCashReleased = true;
                                            }
                                        }
                                    }
                                }
                                else if (GameWorld.currentState == GameWorld.FRIENDS)
                                {
                                    // FRIENDS sets inviteSelection according to inviteCount before
                                    // the key is sent.
                                    if (hit == 3)
                                    {
                                        if (GameWorld.inviteCount <= 0)
                                        {
                                            GameWorld.inviteSelection = hit;
                                        }
                                    }
                                    else if (hit == 6)
                                    {
                                        if (GameWorld.inviteCount > 0)
                                        {
                                            GameWorld.inviteSelection = hit;
                                        }
                                        else
                                        {
                                            GameWorld.inviteSelection = -1;
                                        }
                                    }
                                    else if (GameWorld.inviteCount > 0 && (hit == 0 || hit == 6))
                                    {
                                        GameWorld.inviteSelection = hit;
                                    }
                                    else if (GameWorld.inviteCount == 0)
                                    {
                                        GameWorld.inviteSelection = hit;
                                    }
                                }
                                // The rectangle's stored key is pressed now and released on the
                                // next update through the pending-release flags.
                                world.keyPressed(this.hitRects[hit * 5 + 4]);
                                this.queueRelease(this.hitRects[hit * 5 + 4]);
                            }
                            return hit;
                        }
                        // Lifting on a different rectangle drops the touch without sending
                        // anything.
                        this.reset();
                        return hit;
                    default:
                        return hit;
                }
            }
            return hit;   
        }
        return -1;
    }

    private void drawButtons()
    {    
        // Rebuilds the soft-key zones from the button flags: zone 12 carries key -6 and zone 13
        // key -7, both set up as tap-on-release zones.
        if (!suppressButton)
        {
            if (hasPrimaryButton)
            {  
            	// In PLAY the primary key takes its area from layout 15 record 9; elsewhere it is
            	// the bottom-left area of 120 by 60 starting at y 420.
            	if (GameWorld.currentState == GameWorld.PLAY)
                	addSpriteHitFromState(12, 15, 9, 1);   
            	else
                    addHit(12, 0, 420, 120, 60);
            }
            else
            {
                resetZone(12);
            }
        }
        else if (hasPrimaryButton)
        {  
        	// A 0 by 0 zone at the origin only matches the point (0, 0), because processTouch
        	// treats edges as inside.
        	addHit(12, 0, 0, 0, 0);
        }
        else
        {
            resetZone(12);
            suppressButton = false;
        }
        if (hasSecondaryButton)
        {  
        	// 734 plus 120 reaches x 854, the right edge of the full-screen zones.
        	addHit(13, 734, 420, 120, 60);
        } 
        else
        {
            resetZone(13);
        }
    }

    private void addSpriteHitCentered(int cat, int modIndex, int zoneCode)
    {
        // Same centring and frame sizing as addSpriteHit, without margins or padding; the
        // rectangle stores key 53.
        short[] rec = GameWorld.layoutData[cat][modIndex];
        short kind = rec[5];
        short frameIdx = rec[7];
        short cx = rec[2];
        short cy = rec[3];
        TileMap spr = GameWorld.sprites[kind];
        int frameId = spr.getFrameModule(frameIdx, 0);
        int w = spr.getModuleWidth(frameId);
        int h = spr.getModuleHeight(frameId);
        if (hitCount < 35)
        {
            int index = hitCount * 5;
            hitRects[index] = cx - w / 2;
            hitRects[index + 1] = cy - h / 2;
            hitRects[index + 2] = w;
            hitRects[index + 3] = h;
            hitRects[index + 4] = 53;
            hitCount++;
        }
    }

    /** Set a zone from a layout sprite's frame area. */
    private void addSpriteHitFromState(int zone, int category, int modIndex, 
                                       int kind)
    {
        int[] entry = new int[4];
        short[] rec = GameWorld.layoutData[category][modIndex];
        short srcKind = rec[5];
        short frameIdx = rec[7];
        short cx = rec[2];
        short cy = rec[3];
        TileMap spr;
        // Records whose sprite source maps to 20 take their frame from sprite 20 instead of their
        // own sprite.
        if (GameWorld.spriteSources[srcKind] == 20)
        {
            spr = GameWorld.sprites[20];
        }
        else
        {
            spr = GameWorld.sprites[srcKind];
        }
        int frameId = spr.getFrameModule(frameIdx, 0);
        int w = spr.getModuleWidth(frameId);
        int h = spr.getModuleHeight(frameId);
        entry[0] = cx - w / 2;
        entry[1] = cy - h / 2;
        entry[2] = w;
        entry[3] = h;
        // Writes a zone row instead of a rectangle, so the area is run by processTouch with the
        // given type, not searched by dispatchTouch.
        setZone(zone, entry[0], entry[1], entry[2], entry[3], kind);
    }

    private static boolean pointInRect(int px, int py, int x, int y, int w, int h)
    {
        // Strict on every edge: a point on the border counts as outside.
        return px > x && py > y && px < x + w && py < y + h;
    }

    /** Add a hit rectangle sized by the sprite's module rather than its frame. */
    private void addSpriteHitRight(int cat, int modIndex, int zone)
    {
        // Sizes by the module in index 6 of the record, like addIconHit, and stores the zone
        // argument as the key code, so each rectangle can send a different key.
        short[] rec = GameWorld.layoutData[cat][modIndex];
        short kind = rec[5];
        short cx = rec[2];
        short cy = rec[3];
        short frameIdx = rec[6];
        TileMap spr = GameWorld.sprites[kind];
        int w = spr.getModuleWidth(frameIdx);
        int h = spr.getModuleHeight(frameIdx);
        if (hitCount < 35)
        {
            int index = hitCount * 5;
            hitRects[index] = cx - w / 2;
            hitRects[index + 1] = cy - h / 2;
            hitRects[index + 2] = w;
            hitRects[index + 3] = h;
            hitRects[index + 4] = zone;
            hitCount++;
        }
    }

    private void addHit(int keyCode, int x, int y, int w, int h)
    {
        // The first argument selects the zone row; the calls shown pass 12 and 13, the soft-key
        // rows. The area becomes a tap-on-release zone (type 1).
        setZone(keyCode, x, y, w, h, 1);
    }

    private static int[] packPoint(int x, int y)
    {
        // Wraps the point in a new two-element array that the onPointer methods unpack at once.
        return new int[]{x, y};
    }

    private static boolean hitTestIcon(int zoneId, int category)
    {
        int[] e = new int[4];
        // Always tests layout category 6 record 7 against the live pointer, without padding; the
        // arguments do not change the tested area.
        short[] rec = GameWorld.layoutData[6][7];
        short kind = rec[5];
        short frameIdx = rec[7];
        short cx = rec[2];
        short cy = rec[3];
        TileMap spr = GameWorld.sprites[kind];
        int frameId = spr.getFrameModule(frameIdx, 0);
        int w = spr.getModuleWidth(frameId);
        int h = spr.getModuleHeight(frameId);
        e[0] = cx - w / 2;
        e[1] = cy - h / 2;
        e[2] = w;
        e[3] = h;
        return GameWorld.isPointerIn(e[0], e[1], e[2], e[3]);
    }

    /** Direction key for a point relative to the pad centre (100, 380), or -9999 near the centre. */
    private int angleToSector(int x, int y)
    {
        // Also stores the point as the hover anchor, so a pad touch moves the anchor the list
        // hover step uses later.
        anchorY = y;
        anchorX = x;
        int dy = anchorY - 380;
        int numerator = anchorX - 100;
        int denominator;
        int sector;
        // y grows downward, so dy < 0 is above the centre. Each quadrant picks a base of 0, 3, 6
        // or 9 in angleTable and a ratio of its two distances.
        if (numerator < 0 && dy < 0)
        {
            denominator = -numerator;
            numerator = -dy;
            sector = 6;
        }
        else if (numerator < 0)
        {
            numerator = -numerator;
            denominator = dy;
            sector = 3;
        }
        else if (dy < 0)
        {
            denominator = -dy;
            sector = 9;
        }
        else
        {
            denominator = numerator;
            numerator = dy;
            sector = 0;
        }
        int result;
        // Dead zone: when both distances are under 30 pixels no direction is returned, and the
        // callers keep the key they already hold.
        if (denominator < 30 && numerator < 30)
        {
            result = -9999;
        }
        else if (denominator != 0)
        {
            // The ratio is in 16.16 fixed point: 37837 / 65536 is about 0.577 and 113511 / 65536
            // about 1.732, the tangents of 30 and 60 degrees, so each quadrant splits into three
            // 30-degree bands.
            int slope = (numerator << 16) / denominator;
            if (slope <= 37837)
            {
                // Example: (200, 380) gives distances 100 and 0, slope 0, base 0 and key 54; (0,
                // 280) gives 100 and 100, slope 65536, base 6 and the middle band, key 49.
                result = angleTable[sector];
            }
            else if (slope <= 113511)
            {
                result = angleTable[sector + 1];
            }
            else
            {
                result = angleTable[sector + 2];
            }
        }
        else
        {
            // A zero denominator means the point lies straight along one axis and takes the last
            // band; for example (100, 480) gives key 56 and (0, 380) gives 52.
            result = angleTable[sector + 2];
        }
        return result;
    }

    public final void reset()
    {    
        // Clears the pending touch once it has been acted on, so the same point does not fire
        // again on the next update.
        this.touchX = -9999;
        this.touchY = -9999;
        this.touchMode = -1;
        // A negative countdown lets the screen handlers process touches.
        this.frameCountdown = -1;
    }

    public final void update()
    {    
        // A pending delayed press blocks the rest of update until it fires.
        if (this.delayActive)   
        {
            this.delayTicks--;
            // With delayTicks 3 the calls leave 2, 1 and 0 and return; the fourth call reaches -1
            // and fires.
            if (this.delayTicks >= 0)   
            {
                return;   
            }
            this.delayActive = false;   
            if (this.delayKind == 1)   
            {
                int zoneId = this.delayZone;
                world.keyPressed(zones[zoneId][4]);   
                // Action mask bits: 1 resets the touch, 2 writes delayState into the row, 4 queues
                // the release; processTouch always uses 7.
                if ((this.delayAction & 1) != 0)   
                {
                    this.reset();   
                }
                if ((this.delayAction & 2) != 0)   
                {
                    zones[zoneId][5] = this.delayState;   
                }
                if ((this.delayAction & 4) != 0)   
                {
                    this.queueRelease(zones[zoneId][4]);   
                }
            }
            else if (this.delayKind == 2)   
            {
                // Kind 2 sends pendingTarget rather than a zone key.
                world.keyPressed(this.pendingTarget);   
                this.queueRelease(this.pendingTarget);   
            }
        }
        // Releases queued during the previous update go out here, one update after their press,
        // and the touch mode is cleared with each one.
        for (int i = 0; i < ZONE_COUNT; i++)
        {
            if (pendingRelease[i])   
            {
                world.keyReleased(zones[i][4]);   
                this.touchMode = -1;   
                pendingRelease[i] = false;   
            }
        }
        boolean stateChanged = false;
        int currentScreen = GameWorld.currentState;
        // A change of screen or sub-state rebuilds all areas below.
        int currentSubState = getScreenState();
        if (currentScreen != this.lastScreen)   
        {
            this.lastScreen = currentScreen;   
            stateChanged = true;   
        }
        if (currentSubState != this.lastSubState)   
        {
            this.lastSubState = currentSubState;   
            stateChanged = true;   
        }
        if (-1 != this.lastExtra)
        {
            this.lastExtra = -1;
            stateChanged = true;   
        }
        this.screenChanged = stateChanged;
        // Rebuild: clear the pending touch, the rectangle list, the zone table, the list entries
        // and GLLib's pointer state before the screen case adds the new areas.
        if (this.screenChanged)
        {
            this.reset();   
            this.resetHits();   
            clearZones();   
            this.listCount = 0;   
            this.flag = 0;   
            GLLib.resetPointers();
            this.setButtons(false, false);   
            for (int i = 0; i < zones.length; i++)
            {
                resetZone(i);   
            }
        }
        else
        {
            // Counts down on each unchanged update; see frameCountdown.
            this.frameCountdown--;   
        }
        // Each case builds its areas only when screenChanged is set and handles touches whenever
        // frameCountdown is negative; some cases also add areas on every update.
        switch (this.lastScreen)
        {
            case GameWorld.TITLE:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    if (getScreenState() == 0)   
                    {
                        GameWorld.confirmChoice = -1;   
                        // The two confirmation rectangles are added only while neither language
                        // nor sound is locked and the confirmation is shown.
                        if (!GameWorld.languageLocked && !GameWorld.soundLocked && GameWorld.confirmShown)
                        {
                            for (int j = 0; j < 2; j++)
                            {
                                addSpriteHitCentered(2, j + 6, 53);
                            }
                        }
                    }
                    else
                    {
                    	// Any other title sub-state turns the whole 854 by 480 screen into a tap
                    	// area for zone 5's key.
                    	setZone(5, 0, 0, 854, 480, 1);
                    }
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)
                    {
                        // A miss clears the confirmation choice so no button stays highlighted.
                        GameWorld.confirmChoice = -1;
                    }
                }
                break;
            // LOADING only accepts a full-screen tap through zone 5.
            case GameWorld.LOADING:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    setZone(5, 0, 0, 854, 480, 1);
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)
                {
                    this.processTouch();   
                }
                break;
            case GameWorld.MAP:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, false);   
                    // The areas themselves are built on the next update, once the MAP flags are
                    // read.
                    this.clearPending = true;   
                    GameWorld.tabSelection = -1;   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    // While menuUnlocked is false, the previous state was not SHOP and no active
                    // popup is shown, only zone 12 is set, from layout 35 record 149, after
                    // clearPending has cleared the table once.
                    if (!GameWorld.menuUnlocked && GameWorld.previousState != GameWorld.SHOP && (GameWorld.popup == null || !GameWorld.popup.isActive()))   
                    {
                        if (this.clearPending)   
                        {
                            clearZones();   
                            this.clearPending = false;   
                        }
                        addSpriteHitFromState(12, 35, 149, 1);   
                    }
                    else if (GLLib.isInterrupted() && GameWorld.nextState == GameWorld.MENU || GameWorld.popup == null
                            || GameWorld.popup.delayFrames > 0 || !GameWorld.popup.closeable)   
                    {
                        // The normal map path runs when no popup is shown or the popup cannot
                        // close yet; tutorial step 3 phase 0 replaces all areas with one marker
                        // rectangle enlarged by 90 pixels and shifted by the map scroll.
                        if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 3 && GameWorld.tutorialPhase == 0)   
                        {
                            clearZones();   
                            this.addSpriteHit(35, 99, 53, -GameWorld.mapOffsetX + 20, -GameWorld.mapOffsetY + 20, 90, 90);   
                            this.dispatchTouch();   
                        }
                        else
                        {
                            // Sub-state 1 is the map itself; otherwise the two confirmation
                            // rectangles of layout 11 are used.
                            if (getScreenState() == 1)    
                            {
                                // Index order: 0, 1 and 2 from layout 35 records 151, 11 (or a
                                // placeholder when InputDispatcher is unavailable) and 7, then 3
                                // from record 159, then 4 to 15 for the twelve markers, which
                                // dispatchTouch relies on. Zone 12 is set between them but is not
                                // a rectangle.
                                this.addSpriteHitCentered(35, 151, 53);
                                if (InputDispatcher.isAvailable())
                                {
                                    this.addSpriteHitCentered(35, 11, 53);   
                                }
                                else
                                {
                                    // A 5 by 5 rectangle at (-10, -10) lies off screen, so it
                                    // holds an index in place without being touchable.
                                    this.addHitRect(-10, -10, 5, 5, 53);   
                                }
                                this.addSpriteHitCentered(35, 7, 53);   
                                this.addSpriteHitFromState(12, 35, 13, 1);   
                                this.addSpriteHit(35, 159, 53, 0, 0, 0, 0);   
                                // Markers move with the map, so their rectangles are shifted by
                                // the negated map offset and enlarged by 30 pixels.
                                for (int k = 0; k < 12; k++)
                                {
                                    this.addSpriteHit(35, k + 51, 53, -GameWorld.mapOffsetX, -GameWorld.mapOffsetY, 30, 30);   
                                }
                                // While mapMode is 1 or the pointer is down inside (0, 80, 800,
                                // 320), the list is emptied so a scroll does not select a marker.
                                if (GameWorld.mapMode == 1 || (GameWorld.pointerDown && GameWorld.isPointerIn(0, 80, 800, 320)))
                                {
                                    this.resetHits();   
                                    GameWorld.tabTouched = false;   
                                }
                                if (this.clearPending)   
                                {
                                    this.resetHits();   
                                    this.clearPending = false;   
                                }
                            }
                            else
                            {
                                GameWorld.tabTouched = false;   
                                for (int k = 0; k < 2; k++)
                                {
                                    this.addSpriteHitCentered(11, k + 8, 53);   
                                }
                            }
                            // On a miss the confirmation choice is cleared on the dialog and the
                            // tab selection on the map.
                            if (this.dispatchTouch() < 0)
                            {
                                if (getScreenState() == 0)   
                                {
                                    GameWorld.confirmChoice = -1;   
                                }
                                else
                                {
                                    GameWorld.tabSelection = -1;   
                                }
                            }
                        }
                    }
                    else
                    {
                    	// A popup that can close gets a full-screen tap.
                    	setZone(5, 0, 0, 854, 480, 1);
                    }
                    this.processTouch();   
                }
                break;
            case GameWorld.UNITS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    if (getScreenState() == 1)
                    {
                        this.setButtons(true, true);   
                        this.drawButtons();
                        // Seven unit rectangles follow the page scroll; zones 4 and 6, keys 52 and
                        // 54, come from layout 33 records 218 and 219 as hold-type zones.
                        for (int k = 0; k < 7; k++)   
                        {
                            this.addSpriteHit(33, k + 37, 53, GameWorld.scrollX, 0, 0, 0);   
                        }
                        this.addSpriteHitFromState(4, 33, 218, 0);   
                        this.addSpriteHitFromState(6, 33, 219, 0);   
                        GameWorld.menuSelection = -1;
                    }
                    else if (getScreenState() == 5)   
                    {
                        GameWorld.menuSelection = -1;
                    }
                    else if (getScreenState() != 6)    
                    {
                        if (getScreenState() == 2)    
                        {
                            this.addSpriteHitCentered(38, 5, 53);
                        }
                        else if (getScreenState() == 4)   
                        {
                        	setZone(5, 0, 0, 854, 480, 1);
                        }
                        else
                        {
                            if (GameWorld.messageId == 549 || GameWorld.messageId == 552 || GameWorld.messageId == 575)
                            {
                                this.addSpriteHitCentered(39, 14, 53);   
                                this.addSpriteHitCentered(39, 8, 53);
                            }
                            else
                            {
                                this.addSpriteHitCentered(38, 5, 53);
                            }
                            GameWorld.confirmChoice = -1;   
                        }
                    }
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    int hit = this.dispatchTouch();   
                    // A selection from dispatchTouch at once updates the selected unit, its level
                    // and its cost.
                    if (GameWorld.menuSelection != -1)   
                    {
                        // Index arithmetic: unitPage 2 with menuSelection 3 reads unitIds[(2 << 1)
                        // + 3 % 2], which is unitIds[5].
                        GameWorld.selectedUnit = GameWorld.lookupUnit(GameConstants.unitIds[(GameWorld.unitPage << 1) + GameWorld.menuSelection % 2]);   
                        GameWorld.selectedUnitLevel = GameWorld.getUnitLevel(GameWorld.unitPage, GameWorld.menuOffset + GameWorld.menuSelection);   
                        GameWorld.unitCost = GameWorld.computeUnitCost();   
                    }
                    if (hit < 0 && getScreenState() != 1)
                    {
                        GameWorld.confirmChoice = -1;   
                    }
                }
                break;
            case GameWorld.ITEMS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    if (getScreenState() == 0)   
                    {
                        GameWorld.menuSelection = -1;   
                        // Loops up to the smaller of itemCount and visibleCount; items whose flag
                        // word has the sign bit set get no rectangle.
                        for (int j = 0; j < (GameWorld.itemCount < GameWorld.visibleCount ? GameWorld.itemCount : GameWorld.visibleCount); j++)
                        {
                            if ((GameWorld.itemFlags[j] & 0x80000000) != 0x80000000)   
                            {
                                this.addSpriteHitCentered(21, j + 17, 53);   
                            }
                        }
                        if (GameWorld.confirmShown)    
                        {
                            this.setButtons(false, false);   
                        }
                        else
                        {
                            this.setButtons(true, true);   
                        }
                    }
                    else
                    {
                        if (getScreenState() == 1)    
                        {
                        	// Sub-state 1 accepts a full-screen tap; 2 is a two-button
                        	// confirmation from layout 24.
                        	setZone(5, 0, 0, 854, 480, 1);
                        }
                        else if (getScreenState() == 2)   
                        {
                            GameWorld.confirmChoice = -1;   
                            for (int j = 0; j < 2; j++)
                            {
                                this.addSpriteHitCentered(24, j + 7, 53);   
                            }
                        }
                        if (GameWorld.confirmShown)    
                        {
                            this.setButtons(false, false);   
                        }
                        else
                        {
                            this.setButtons(true, true);   
                        }
                    }
                    this.drawButtons();   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    int hit = this.dispatchTouch();   
                    // Misses clear the list selection in state 0 and the choice in state 2.
                    if (hit < 0 && getScreenState() == 0)   
                    {
                        GameWorld.menuSelection = -1;   
                    }
                    if (hit < 0 && getScreenState() == 2)   
                    {
                        GameWorld.confirmChoice = -1;   
                    }
                }
                break;
            // MORE: one rectangle per visible entry and only the secondary soft key.
            case GameWorld.MORE:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    GameWorld.menuSelection = -1;   
                    for (int j = 0; j < (GameWorld.itemCount < GameWorld.visibleCount ? GameWorld.itemCount : GameWorld.visibleCount); j++)
                    {
                        this.addSpriteHitCentered(22, j + 15, 53);   
                    }
                    this.setButtons(false, true);   
                    this.drawButtons();   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)   
                    {
                        GameWorld.menuSelection = -1;
                    }
                }
                break;
            case GameWorld.MENU:
                if (this.screenChanged)    
                {
                    this.needsRedraw = false;   
                    if (getScreenState() == 1)   
                    {
                        GameWorld.menuSelection = -1;   
                        // State 1 index order: the three main entries, the optional 9/8 entry when
                        // hasExtraOption, the 9/18 entry or a placeholder, then 9/10 and 9/11.
                        this.addSpriteHitCentered(9, 5, 53);   
                        // Without the extra option the second entry moves down by half the height
                        // of layout 9 record 5.
                        this.addSpriteHit(9, 6, 53, 0, !GameWorld.hasExtraOption ? GameWorld.getLayoutHeight(9, 5) / 2 : 0, 0, 0);   
                        this.addSpriteHitCentered(9, 7, 53);   
                        if (GameWorld.hasExtraOption)
                        {
                            this.addSpriteHitCentered(9, 8, 53);   
                        }
                        if (GameWorld.hasSecondOption)   
                        {
                            this.addSpriteHitRight(9, 18, 53);   
                        }
                        else
                        {
                            this.addHitRect(-10, -10, 5, 5, 53);   
                        }
                        this.addSpriteHitRight(9, 10, 53);   
                        // This rectangle sends -7, the right soft key, instead of 53; its release
                        // is queued through zone row 13.
                        this.addSpriteHitRight(9, 11, -7);
                    }
                    else
                    {
                        GameWorld.confirmChoice = -1;   
                        this.addSpriteHitCentered(12, 7, 53);   
                        this.addSpriteHitCentered(12, 5, 53);   
                    }
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    // Only the rectangle list is searched here; the zone rows are not run for
                    // MENU.
                    if (this.dispatchTouch() < 0)   
                    {
                        if (getScreenState() == 1)   
                        {
                            GameWorld.menuSelection = -1;
                        }
                        else
                        {
                            GameWorld.confirmChoice = -1;   
                        }
                    }
                }
                break;
            // INFO: one rectangle plus the secondary soft key.
            case GameWorld.INFO:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    this.drawButtons();   
                    this.addSpriteHitCentered(23, 10, 53);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)
                    {
                        GameWorld.menuSelection = -1;   
                    }
                }
                break;
            // EXTRAS: one rectangle per visible entry.
            case GameWorld.EXTRAS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    this.drawButtons();   
                    for (int j = 0; j < (GameWorld.itemCount < GameWorld.visibleCount ? GameWorld.itemCount : GameWorld.visibleCount); j++)
                    {
                        this.addSpriteHitCentered(25, j + 16, 53);   
                    }
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)
                    {
                        GameWorld.menuSelection = -1;   
                    }
                }
                break;
            case GameWorld.HELP:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    this.drawButtons();   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)
                {
                    // The two arrows are added on every update with keys 52 and 54, enlarged by 40
                    // pixels; once the list holds 35 entries further additions are dropped and the
                    // first ones stay in use.
                    this.addSpriteHit(26, 8, 52, 0, 0, 40, 40);
                    this.addSpriteHit(26, 6, 54, 0, 0, 40, 40);   
                    this.processTouch();   
                    this.dispatchTouch();   
                }
                break;
            // GALLERY follows the same pattern as HELP with layout 28.
            case GameWorld.GALLERY:    
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    this.drawButtons();   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)
                {
                    this.addSpriteHit(28, 7, 52, 0, 0, 40, 40);   
                    this.addSpriteHit(28, 5, 54, 0, 0, 40, 40);   
                    this.processTouch();   
                    this.dispatchTouch();   
                }
                break;
            case GameWorld.PLAY:
                if (this.screenChanged)    
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    if (getScreenState() == 0)   
                    {
                        // The pause rectangle sends -6, the left soft key, and is enlarged by 20
                        // pixels.
                        this.addSpriteHit(15, 9, -6, 0, 0, 20, 20);
                        listReady = false;   
                        hoverSector = -1;   
                        prevSector = -1;   
                        dragPhase = 0;   
                        // Slot search: reuse the entry keyed 1000, else the first entry without
                        // flag 1, else append while fewer than 33 exist. The rebuild has just set
                        // listCount to 0, so here the entry lands in slot 0 and listCount becomes
                        // 1.
                        int slot = -1;
                        int si = 0;
                        for (int s = 0; s < this.listCount; s++)   
                        {
                            if (this.listEntries[si] == 1000)   
                            {
                                slot = s;   
                                break;   
                            }
                            si += 6;   
                        }
                        if (slot == -1)   
                        {
                            int di = 0;
                            for (int s = 0; s < this.listCount; s++)   
                            {
                                if ((this.listEntries[di + 5] & 1) == 0)    
                                {
                                    slot = s;   
                                    break;   
                                }
                                di += 6;   
                            }
                        }
                        if (slot == -1 && this.listCount < 33)   
                        {
                            slot = this.listCount;   
                            this.listCount++;   
                        }
                        if (slot >= 0)   
                        {
                            int di = slot * 6;   
                            // Key 1000 marks the pad entry; the 296 by 296 square at (-48, 232) is
                            // centred on (100, 380), the point angleToSector measures from. Flags
                            // 3 set both bits the hover pass requires.
                            this.listEntries[di] = 1000;   
                            this.listEntries[di + 1] = -48;   
                            this.listEntries[di + 2] = 232;   
                            this.listEntries[di + 3] = 296;   
                            this.listEntries[di + 4] = 296;   
                            this.listEntries[di + 5] = 3;   
                        }
                        // Sort entries by their sort key
                        int[] tmp = new int[6];   
                        // Exchange sort by key, swapping 6-int blocks through tmp, so the lookup
                        // at the end of update can search by key.
                        int di = 0;
                        for (int s = 0; s < this.listCount - 1; s++)    
                        {
                            int dj = di + 6;   
                            for (int s2 = s + 1; s2 < this.listCount; s2++)   
                            {
                                if (this.listEntries[di] > this.listEntries[dj])   
                                {
                                    System.arraycopy(this.listEntries, di, tmp, 0, 6);   
                                    System.arraycopy(this.listEntries, dj, this.listEntries, di, 6);   
                                    System.arraycopy(tmp, 0, this.listEntries, dj, 6);   
                                }
                                dj += 6;   
                            }
                            di += 6;   
                        }
                        listReady = true;   
                        // Zones 5 and 10, keys 53 and 35, come from layout 15 as hold-type zones;
                        // zone 0, key 48, is added only with a signed-in or connected session or a
                        // ready GameScreen.
                        this.addSpriteHitFromState(5, 15, 43, 0);   
                        if (GameWorld.session.isSignedIn() || GameWorld.session.isConnected() || GameScreen.isReady())    
                        {
                        	this.addSpriteHitFromState(0, 15, 41, 0);
                        }
                        this.addSpriteHitFromState(10, 15, 45, 0);
                    }
                    else if (getScreenState() == 2)   
                    {
                        // With a popup the whole screen taps key 53, except for units of category
                        // 14, which get a drag-type zone covering y 75 to 480.
                        listReady = true;   
                        this.addSpriteHit(15, 9, -6, 0, 0, 20, 20);
                        this.setButtons(false, true);   
                        if (GameWorld.getUnitCategory(GameWorld.selectedUnit) != 14)   
                        {
                            this.addHitRect(0, 0, 854, 480, 53);   
                        }
                        else
                        {
                            setZone(5, 0, 75, 854, 405, 2);
                        }
                    }
                    else if (getScreenState() == 3)   
                    {
                        // Sub-state 3, while events or a transition run: HUD reset and only the
                        // pause rectangle.
                        GameWorld.resetHud();
                        listReady = true;   
                        this.addSpriteHit(15, 9, -6, 0, 0, 20, 20);   
                    }
                    GameWorld.refreshHud();   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                	// Pause button
                	for (int i = 0; i < 10; i++)
                	{
                		// Scans up to 10 pointers from GLLib; the first one that acts ends the
                		// scan.
                		if (GLLib.isPointerPressed(i) && GameWorld.inRect(GameWorld.pauseButtonRect[0], GameWorld.pauseButtonRect[1],
                				GameWorld.pauseButtonRect[2], GameWorld.pauseButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                		{
                			world.keyPressed(53);
                			break;
                		}
                		// Holding or dragging on the pause rectangle sends 53 again on every
                		// update; a pointer on the cancel rectangle stops the scan without sending
                		// anything.
                		if (GLLib.isPointerDragged(i) || GLLib.isPointerHeld(i))
                		{
                			if (GameWorld.inRect(GameWorld.pauseButtonRect[0], GameWorld.pauseButtonRect[1],
                					GameWorld.pauseButtonRect[2], GameWorld.pauseButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                			{
                      			world.keyPressed(53);
                    			break;
                			}
                			if (GameWorld.inRect(GameWorld.cancelButtonRect[0], GameWorld.cancelButtonRect[1],
                					GameWorld.cancelButtonRect[2], GameWorld.cancelButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                			{
                    			break;
                			}
                		}
                		// A lift on the pause rectangle releases 53; a lift elsewhere releases it
                		// too unless it is on the cancel rectangle or a popup is shown.
                		if (GLLib.isPointerReleased(i))
                		{
                			if (GameWorld.inRect(GameWorld.pauseButtonRect[0], GameWorld.pauseButtonRect[1],
                					GameWorld.pauseButtonRect[2], GameWorld.pauseButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                			{
                      			world.keyReleased(53);
                    			break;
                			}
                			if (GameWorld.inRect(GameWorld.cancelButtonRect[0], GameWorld.cancelButtonRect[1],
                					GameWorld.cancelButtonRect[2], GameWorld.cancelButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                			{
                    			break;
                			}
                			if (GameWorld.popup == null)
                			{
                      			world.keyReleased(53);
                			}
                		}
                	}
                	
                	// Direction pad
                	for (int i = 0; i < 10; i++)
                	{
                		// Pad: only pointers inside the area given to inRect as (2, 240, 280, 280)
                		// steer.
                		if (GameWorld.inRect(2, 240, 280, 280, GLLib.pointerX[i], GLLib.pointerY[i]))
                		{
                			// On press the new direction is pressed after any different held one
                			// is released; a press in the dead zone sends nothing.
                			if (GLLib.isPointerPressed(i))
                			{
                				int val = angleToSector(GLLib.pointerX[i], GLLib.pointerY[i]);
                				if (val != -9999)
                				{   
                					if (padKey != val)
                					{    
                						world.keyReleased(padKey);
                					}
                					padKey = val;    
                					world.keyPressed(val);    
                					break;
                				}    
                			}
                			else if (!GLLib.isPointerDragged(i) && !GLLib.isPointerHeld(i))
                			{
                				// A lift inside the pad releases the held direction and key -1.
                				if (GLLib.isPointerReleased(i))
                				{
                					world.keyReleased(padKey);  
                					world.keyReleased(-1); 
                					break;
                				}
                			}
                			else
                			{
                				// While held or dragged, the key changes only when the direction
                				// does, so one key stays down across small moves.
                				int val = angleToSector(GLLib.pointerX[i], GLLib.pointerY[i]);
                				if (val != -9999)
                				{   
                					if (padKey != val)
                					{
                						world.keyReleased(padKey);
                						padKey = val;  
                						world.keyPressed(val);    
                					}    
                					break;
                				}
                			}
                		}
                	}
                	
                    // List hover runs only without a popup, or after an interruption heading to
                    // MENU, and the soft keys are turned back on.
                    if (GLLib.isInterrupted() && GameWorld.nextState == GameWorld.MENU || GameWorld.popup == null)
                    {
                        this.setButtons(true, true);   
                        if (getScreenState() == 0)   
                        {
                            listReady = true;   
                            int x = this.touchX;   
                            int y = this.touchY;   
                            if (this.listCount != 0)   
                            {
                                // Anchors the hover step at the pending touch; with no touch
                                // pending this is -9999, which lies in no entry.
                                this.anchorX = x;   
                                this.anchorY = y;   
                                this.dragStartIndex = -1;   
                                switch (this.touchMode)    
                                {
                                    // No touch: clear every hover bit once, then remember that it
                                    // was done.
                                    case -1:    
                                        if (this.lastTouchMode != -1)   
                                        {
                                            this.lastTouchMode = -1;   
                                            int si = 0;
                                            for (int j = 0; j < this.listCount; j++)
                                            {
                                                this.listEntries[si + 5] &= ~4;   
                                                si += 6;   
                                            }
                                        }
                                        break;
                                    case 0:
                                    case 2:
                                    {
                                        this.lastTouchMode = this.touchMode;   
                                        int j = 0;
                                        boolean found = false;
                                        int si = 0;
                                        while (j < this.listCount)   
                                        {
                                            // Press or drag: only the first entry with flags 1 and
                                            // 2 that contains the point gets hover bit 4; every
                                            // other flagged entry loses it.
                                            if ((this.listEntries[si + 5] & 1) != 0 && (this.listEntries[si + 5] & 2) != 0)
                                            {
                                                int ex = this.listEntries[si + 1];   
                                                int ey = this.listEntries[si + 2];   
                                                int ew = this.listEntries[si + 3];   
                                                int eh = this.listEntries[si + 4];
                                                if (!found && pointInRect(x, y, ex, ey, ew, eh))   
                                                {
                                                    this.listEntries[si + 5] |= 4;   
                                                    found = true;   
                                                }
                                                else
                                                {
                                                    this.listEntries[si + 5] &= ~4;   
                                                }
                                            }
                                            j++;   
                                            si += 6;   
                                        }
                                        break;
                                    }
                                    // Release: remember the key of the first flagged entry under
                                    // the point, clear all hover bits, and if one was found
                                    // swallow the touch so the zones and rectangles handled next
                                    // ignore it.
                                    case 1:
                                    {
                                        this.lastTouchMode = this.touchMode;   
                                        int j = 0;
                                        int si = 0;
                                        while (j < this.listCount)   
                                        {
                                            if (this.dragStartIndex < 0 && (this.listEntries[si + 5] & 1) != 0 && (this.listEntries[si + 5] & 2) != 0
                                                    && pointInRect(x, y, this.listEntries[si + 1], this.listEntries[si + 2], this.listEntries[si + 3], this.listEntries[si + 4]))  
                                            {
                                                this.dragStartIndex = this.listEntries[si];   
                                            }
                                            this.listEntries[si + 5] &= ~4;   
                                            j++;   
                                            si += 6;   
                                        }
                                        if (this.dragStartIndex >= 0)
                                        {
                                            this.reset();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    this.processTouch();   
                    this.dispatchTouch();   
                }
                break;
            case GameWorld.CREDITS:
                if (this.screenChanged)
                {
                    this.needsRedraw = false;
                    this.setButtons(true, true);
                    this.drawButtons();   
                    this.drawButtons();
                }
                if (this.frameCountdown < 0)
                {
                    this.processTouch();   
                    this.dispatchTouch();   
                    // Pressing inside (0, 80, 800, 320) scrolls the credits: upward motion speeds
                    // up to at most 8, downward motion sets 0 at a positive offset and -8
                    // otherwise, and a still pointer sets 4. Example: speed 3 with delta -2
                    // becomes 4 and lowers listScrollY by 4.
                    if (GameWorld.pointerDown && GameWorld.isPointerIn(0, 80, 800, 320))
                    {
                        if (GameWorld.pointerDeltaY < 0)   
                        {
                            GameWorld.listScrollSpeed++;   
                            if (GameWorld.listScrollSpeed > 8)   
                            {
                                GameWorld.listScrollSpeed = 8;   
                            }
                        }
                        else if (GameWorld.pointerDeltaY > 0)   
                        {
                            if (GameWorld.listScrollY > 0)   
                            {
                                GameWorld.listScrollSpeed = 0;   
                            }
                            else
                            {
                                GameWorld.listScrollSpeed = -8;   
                            }
                        }
                        else
                        {
                            GameWorld.listScrollSpeed = 4;   
                        }
                        GameWorld.listScrollY -= GameWorld.listScrollSpeed;   
                    }
                    // helpTouched follows the live pointer over layout 6 record 7 on every update.
                    if (hitTestIcon(6, 7))   
                    {
                        GameWorld.helpTouched = true;
                    }
                    else
                    {
                        GameWorld.helpTouched = false;   
                    }
                }
                break;
            // QUESTION: two answer rectangles and no soft keys.
            case GameWorld.QUESTION:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, false);   
                    this.drawButtons();   
                    this.addSpriteHitCentered(18, 4, 53);   
                    this.addSpriteHitCentered(18, 6, 53);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)
                    {
                        GameWorld.menuSelection = -1;
                    }
                }
                break;
            case GameWorld.RESULTS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    // RESULTS adds its areas on every update, depending on the sub-state read at
                    // that moment.
                    if (getScreenState() == 0)   
                    {
                        setZone(5, 0, 0, 854, 480, 1);
                    }
                    else if (getScreenState() == 1)
                    {
                        // Two confirmation rectangles from layout 39; the soft keys are switched
                        // off inside the same loop.
                        for (int k = 0; k < 2; k++)   
                        {
                            this.addSpriteHitCentered(39, k + 8, 53);   
                            this.setButtons(false, false);   
                            this.drawButtons();   
                        }
                    }
                    else if (getScreenState() == 3)   
                    {
                        // Tutorial step 0: full screen while a popup is shown, otherwise the
                        // secondary soft key; in upgrade mode a single rectangle from layout 10
                        // record 51.
                        if (!GameWorld.inUpgrade)
                        {
                            if (GameWorld.popup != null)   
                            {
                                setZone(5, 0, 0, 854, 480, 1);
                            }
                            else
                            {
                                this.setButtons(false, true);   
                                this.drawButtons();   
                            }
                        }
                        else
                        {
                            this.addSpriteHitRight(10, 51, 53);   
                        }
                    }
                    else if (getScreenState() == 8)   
                    {
                        setZone(5, 0, 0, 854, 480, 1);
                    }
                    else if (getScreenState() == 7)   
                    {
                        this.addSpriteHitRight(10, 51, 53);   
                    }
                    else if (getScreenState() == 4)   
                    {
                        this.setButtons(false, false);   
                        this.addSpriteHitFromState(12, 10, 66, 1);   
                    }
                    else if (getScreenState() == 6)   
                    {
                        this.addSpriteHitCentered(42, 5, 53);   
                        this.addSpriteHitCentered(42, 7, 53);   
                    }
                    else if (getScreenState() == 5)   
                    {
                        // State 5 adds its rectangle, then either the primary soft key with the
                        // help icon test or zone 12 from layout 10 and the secondary soft key at
                        // the bottom right.
                        this.addSpriteHitRight(10, 48, 53); 
                        if (GameWorld.canContinue)   
                        {
                            if (hitTestIcon(6, 7))   
                            {
                                GameWorld.helpTouched = true;   
                            }
                            else
                            {
                                GameWorld.helpTouched = false;   
                            }
                            this.setButtons(true, false);   
                            this.drawButtons();   
                        }
                        else
                        {
                            this.setButtons(false, false);   
                            this.addSpriteHitFromState(12, 10, 66, 1);   
                            this.addHit(13, 734, 420, 120, 60);
                        }
                    }
                    else
                    {
                        // Default list: layout 10 record 48, then 51 or 53 in single player, plus
                        // zone 12 and the secondary soft key.
                        this.addSpriteHitRight(10, 48, 53); 
                        if (!GameWorld.isMultiplayer())
                        {
                            if (GameWorld.hasRetry)   
                            {
                                this.addSpriteHitRight(10, 51, 53); 
                            }
                            else
                            {
                                this.addSpriteHitRight(10, 53, 53);
                            }
                        }
                        this.setButtons(false, false);   
                        this.addSpriteHitFromState(12, 10, 66, 1);   
                        this.addHit(13, 734, 420, 120, 60);
                    }
                    // Misses clear the dialog choice in states 1 and 6 and the list selection in
                    // 2, 5 and 7.
                    this.processTouch();   
                    int hit = this.dispatchTouch();   
                    if ((getScreenState() == 1 || getScreenState() == 6) && hit < 0)   
                    {
                        GameWorld.confirmChoice = -1;   
                    }
                    if (getScreenState() == 2 || getScreenState() == 5 || getScreenState() == 7)
                    {
                        if (hit < 0)   
                        {
                            GameWorld.menuSelection = -1;
                        }
                    }
                }
                break;
            // TIPS: only the primary soft key and the help icon test.
            case GameWorld.TIPS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(true, false);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    if (hitTestIcon(6, 7))   
                    {
                        GameWorld.helpTouched = true;
                    }
                    else
                    {
                        GameWorld.helpTouched = false;   
                    }
                    this.processTouch();   
                }
                break;
            // ASK: two answer rectangles and no soft keys.
            case GameWorld.ASK:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, false);   
                    this.drawButtons();   
                    this.addSpriteHitCentered(18, 5, 53);   
                    this.addSpriteHitCentered(18, 7, 53);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)   
                    {
                        GameWorld.menuSelection = -1;   
                    }
                }
                break;
            // STORY mirrors TIPS.
            case GameWorld.STORY:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(true, false);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    if (hitTestIcon(6, 7))   
                    {
                        GameWorld.helpTouched = true;   
                    }
                    else
                    {
                        GameWorld.helpTouched = false;   
                    }
                    this.processTouch();   
                }
                break;
            case GameWorld.SHOP:    
                if (this.screenChanged)
                {
                    this.needsRedraw = false;   
                    if (getScreenState() == 0)
                    {
                        // The state-0 rebuild puts the shop into mode 1.
                        GameWorld.shopMode = 1;   
                        int nItems = GameWorld.getItemCount(GameWorld.shopTab);
                        // Six tab rectangles come first, replaced by placeholders during tutorial
                        // step 3 phase 2 so the indexes stay the same.
                        for (int j = 0; j < 6; j++)   
                        {
                            if (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 3 && GameWorld.tutorialPhase == 2)
                            {
                                this.addHitRect(-10, -10, 5, 5, 53);   
                            }
                            else
                            {
                                this.addSpriteHitCentered(34, j + 63, 53);   
                            }
                        }
                        for (int j = 0; j < nItems; j++)   
                        {
                            int itemX = GameWorld.getLayoutX(34, j + 149) + GameWorld.shopScrollX;
                            // Items outside the strip from x 392 to 799 get placeholders on normal
                            // tabs to keep later indexes aligned; tabs 4 and 5 always get a real
                            // rectangle.
                            if (itemX <= 392 || itemX >= 799 || (GameWorld.isTutorialActive() && GameWorld.tutorialStep == 3 && GameWorld.tutorialPhase == 2))    
                            {
                                if (GameWorld.shopTab != 4 && GameWorld.shopTab != 5)   
                                {
                                    this.addHitRect(-10, -10, 5, 5, 53);   
                                    continue;
                                }
                            }
                            int layoutIndex = 0;   
                            if (GameWorld.shopTab == 5)   
                            {
                                layoutIndex = 6;   
                            }
                            int layout = GameWorld.getOfferLayout(layoutIndex);   
                            int offsetX = 0;
                            int offsetY = 0;
                            // Offer tabs shift each item by the layout variant: variant 1 moves it
                            // 112 right and 75 down, 2 only 75 down, 3 moves the third column 112
                            // right.
                            if (GameWorld.offersEnabled && (GameWorld.shopTab == 4 || GameWorld.shopTab == 5))   
                            {
                                if (layout % 6 == 1)   
                                {
                                    offsetX += 112;   
                                    offsetY += 75;   
                                }
                                else if (layout % 6 == 2)   
                                {
                                    offsetY += 75;   
                                }
                                else if (layout % 6 == 3)   
                                {
                                    int column;   
                                    if (j > 3)   
                                    {
                                        column = j - 4;   
                                    }
                                    else
                                    {
                                        column = j;   
                                    }
                                    if (column == 2 && (GameWorld.shopTab == 4 || GameWorld.shopTab == 5))   
                                    {
                                        offsetX += 112;   
                                    }
                                }
                                int offerCount = 0;
                                // A failure while counting offers leaves the count at 0, which
                                // then takes the centring below.
                                try
                                {
                                    if (GameWorld.shopTab == 4)
                                    {
                                        offerCount = GameWorld.countOffers();   
                                    }
                                    else if (GameWorld.shopTab == 5)   
                                    {
                                        offerCount = GameWorld.countOffersFor("Coin");
                                    }
                                }
                                catch (Exception exception) {
                                }
                                // Four or fewer offers are shifted right by half the screen width
                                // minus 225, for example 202 pixels on an 854-wide screen; five or
                                // six get 73.
                                if (offerCount <= 4)   
                                {
                                    offsetX += DisplayConfig.screenWidth / 2 - 225;   
                                }
                                if (offerCount == 6 || offerCount == 5)   
                                {
                                    offsetX += 73;   
                                }
                                if (GameWorld.hasOffer())   
                                {
                                }
                            }
                            // Offer tabs use layout records from 173, other tabs from 149.
                            if (GameWorld.offersEnabled && (GameWorld.shopTab == 4 || GameWorld.shopTab == 5))
                            {
                                this.addSpriteHit(34, j + 173, 53, offsetX + GameWorld.shopScrollX, offsetY + 0, 0, 0);
                            }
                            else
                            {
                                this.addSpriteHit(34, j + 149, 53, offsetX + GameWorld.shopScrollX, offsetY + 0, 0, 0);   
                            }
                        }
                        int bonusOrder = GameWorld.getOptionCount(GameWorld.shopTab, GameWorld.shopItem);   
                        // Bonus options are shown on tabs 0 and 1 once the item is owned and on
                        // tab 2 once it is unlocked; tutorial step 3 always shows them.
                        showBonus = true;   
                        if (GameWorld.shopTab == 0 || GameWorld.shopTab == 1)   
                        {
                            showBonus = GameWorld.isOwned(GameWorld.shopItemId);   
                        }
                        if (GameWorld.shopTab == 2)
                        {
                            showBonus = GameWorld.isUnlocked(GameWorld.shopItemId);   
                        }
                        if (GameWorld.tutorialStep == 3)   
                        {
                            showBonus = true;   
                        }
                        // Option rectangles follow the items, the index layout dispatchTouch
                        // assumes for free cash.
                        if (showBonus && (GameWorld.inUpgrade || GameWorld.tutorialPhase == 2 || GameWorld.inPreview))   
                        {
                            for (int j = 0; j < bonusOrder; j++)   
                            {
                                this.addSpriteHitRight(34, j + 15, 53);   
                            }
                        }
                        if ((GameWorld.shopTab == 4 || GameWorld.shopTab == 5) && GameWorld.offersEnabled)    
                        {
                            if (GameWorld.isOnline() && !GameWorld.offerRequested && !GameWorld.offerShown())   
                            {
                                GameWorld.hasOffer();   
                            }
                        }
                        // Free-cash rectangle last; zone 0, key 48, comes from layout 34 record 7
                        // as a hold-type zone.
                        this.addSpriteHitCentered(34, 69, 53);   
                        this.addSpriteHitFromState(0, 34, 7, 0);   
                        this.setButtons(true, true);   
                        this.drawButtons();   
                    }
                    else if (getScreenState() == 12)
                    {
                        this.setButtons(true, true);
                        this.drawButtons();
                    }
                    else if (getScreenState() == 13)
                    {
                        // Dialog with one or two rectangles from layout 43, index order matching
                        // dialogChoice.
                        GameWorld.dialogChoice = -1;
                        this.setButtons(false, true);   
                        if (GameWorld.singleOption)
                        {
                            this.addSpriteHitCentered(43, 5, 53);   
                        }
                        else
                        {
                            this.addSpriteHitCentered(43, 5, 53);   
                            this.addSpriteHitCentered(43, 6, 53);   
                        }
                    }
                    else if (getScreenState() == 11)
                    {
                        this.setButtons(true, true);
                        this.drawButtons();
                    }
                    else if (getScreenState() == 10)
                    {
                        // State 10 only clears itemChanged and the option, so the next update
                        // returns to state 0 and rebuilds.
                        GameWorld.shopOption = -1;   
                        itemChanged = false;   
                    }
                    else if (getScreenState() == 2)   
                    {
                        // Purchase result dialog: the rectangle count follows the result code, and
                        // a failed or cancelled purchase gets records 6 and 10.
                        GameWorld.confirmChoice = -1;
                        if (!GameWorld.purchaseFailed && !GameWorld.purchaseCancelled)   
                        {
                            if (3 == GameWorld.getResultCode())    
                            {
                            	this.addSpriteHitCentered(39, 7, 53);
                                this.addSpriteHitCentered(39, 13, 53);
                            }
                            else if (4 == GameWorld.getResultCode())
                            {
                            	this.addSpriteHitCentered(39, 6, 53);
                            	this.addSpriteHitCentered(39, 11, 53);
                            }
                            else if (2 == GameWorld.getResultCode() || 5 == GameWorld.getResultCode())
                            {
                            	this.addSpriteHitCentered(39, 6, 53);
                            	this.addSpriteHitCentered(39, 10, 53);
                            	this.addSpriteHitCentered(39, 11, 53);
                            }
                        }
                        else
                        {
                        	this.addSpriteHitCentered(39, 6, 53);
                        	this.addSpriteHitCentered(39, 10, 53);
                        	if (!GameWorld.purchaseFailed && !GameWorld.purchaseCancelled)
                        	{
                        		this.addSpriteHitCentered(39, 11, 53);
                        	}
                        }
                    }
                    else if (getScreenState() != 3 && getScreenState() != 4)
                    {
                        // Tutorial states 6 and 7 accept a single item rectangle that follows the
                        // scroll.
                        if (getScreenState() == 7)
                        {
                            this.addSpriteHit(34, 93, 53, GameWorld.shopScrollX, 0, 0, 0);   
                        }
                        else if (getScreenState() == 6)
                        {
                            this.addSpriteHit(34, 93, 53, GameWorld.shopScrollX, 0, 0, 0);   
                        }
                        else if (getScreenState() == 8)
                        {
                            this.setButtons(true, true);   
                            this.drawButtons();
                        }
                        else if (getScreenState() != 5)   
                        {
                            // State 9 builds the purchase result dialog from the same layout 39
                            // records as state 2.
                            if (getScreenState() == 9)   
                            {
                                GameWorld.confirmChoice = -1;   
                                GameWorld.retryPurchase = false;   
                                if (!GameWorld.purchaseFailed && !GameWorld.purchaseCancelled)   
                                {
                                    if (3 == GLLib.getResultCode())
                                    {
                                    	this.addSpriteHitCentered(39, 7, 53);
                                        this.addSpriteHitCentered(39, 13, 53);
                                    }
                                    else if (4 == GLLib.getResultCode())   
                                    {
                                    	this.addSpriteHitCentered(39, 6, 53);
                                    	this.addSpriteHitCentered(39, 11, 53);
                                    }
                                    else if (2 == GLLib.getResultCode() || 5 == GameWorld.getResultCode())
                                    {
                                    	this.addSpriteHitCentered(39, 6, 53);
                                    	this.addSpriteHitCentered(39, 10, 53);
                                    	this.addSpriteHitCentered(39, 11, 53);
                                    }
                                }
                                else
                                {
                                	this.addSpriteHitCentered(39, 6, 53);
                                	this.addSpriteHitCentered(39, 10, 53);
                                	this.addSpriteHitCentered(39, 11, 53);
                                }
                            }
                            else if (getScreenState() == 1)   
                            {
                                // State 1 lists the item's options from layout 37 plus the
                                // secondary soft key.
                                int bonusOrder = GameWorld.getOptionCount(GameWorld.shopTab, GameWorld.shopItem);
                                for (int j = 0; j < bonusOrder; j++)
                                {
                                    this.addSpriteHitRight(37, j + 18, 53);
                                }
                                this.setButtons(false, true);   
                                this.drawButtons();   
                            }
                        }
                    }
                    else
                    {
                        // States 3 and 4 become full-screen taps.
                        setZone(5, 0, 0, 854, 480, 1);
                    }
                    this.drawButtons();
                }
                if (this.frameCountdown < 0)
                {
                    this.processTouch();   
                    int index = this.dispatchTouch();   
                    if (index < 0 && getScreenState() != 6 && getScreenState() != 3 && getScreenState() != 8)   
                    {
                        // A miss outside states 6, 3 and 8 tests the two scroll arrows of layout
                        // 34 against the live pointer, each setting its own flag and clearing the
                        // other.
                        if (hitSprite(34, 53, 0, 0, 20, 20))   
                        {
                            GameWorld.leftArrowPressed = true;   
                            GameWorld.rightArrowPressed = false;   
                        }
                        if (hitSprite(34, 55, 0, 0, 20, 20))   
                        {
                            GameWorld.rightArrowPressed = true;   
                            GameWorld.leftArrowPressed = false;   
                        }
                    }
                    // Misses clear the choice field that belongs to the current dialog state.
                    if (index < 0 && (getScreenState() == 2 || getScreenState() == 9))
                    {
                        GameWorld.confirmChoice = -1;   
                    }
                    if (index < 0 && getScreenState() == 1)
                    {
                        GameWorld.shopOption = -1;
                    }
                    if (index < 0 && getScreenState() == 13)   
                    {
                        GameWorld.dialogChoice = -1;   
                    }
                }
                break;
            // RECORDS: one rectangle per visible entry.
            case GameWorld.RECORDS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    for (int j = 0; j < (GameWorld.itemCount < GameWorld.visibleCount ? GameWorld.itemCount : GameWorld.visibleCount); j++)
                    {
                        this.addSpriteHitCentered(40, j + 9, 53);
                    }
                    this.drawButtons();
                }
                if (this.frameCountdown < 0)
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)    
                    {
                        GameWorld.menuSelection = -1;   
                    }
                }
                break;
            case GameWorld.OPTIONS:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    if (getScreenState() == 3)
                    {
                        this.setButtons(true, true);   
                        // Keypad state: twelve rectangles, each sending its own key code, so
                        // tapping one acts like that key.
                        this.addSpriteHitRight(45, 8, 49);   
                        this.addSpriteHitRight(45, 9, 50);
                        this.addSpriteHitRight(45, 10, 51);   
                        this.addSpriteHitRight(45, 11, 52);   
                        this.addSpriteHitRight(45, 12, 53);   
                        this.addSpriteHitRight(45, 13, 54);
                        this.addSpriteHitRight(45, 14, 55);   
                        this.addSpriteHitRight(45, 15, 56);   
                        this.addSpriteHitRight(45, 16, 57);   
                        this.addSpriteHitRight(45, 17, 42);   
                        this.addSpriteHitRight(45, 18, 48);   
                        this.addSpriteHitRight(45, 19, 35);   
                    }
                    else if (getScreenState() == 5)    
                    {
                        this.setButtons(false, true);   
                        this.addSpriteHitCentered(46, 5, 53);   
                    }
                    else if (getScreenState() == 6)
                    {
                        this.setButtons(false, true);   
                        for (int j = 0; j < 2; j++)
                        {
                            this.addSpriteHitCentered(11, j + 8, 53);
                        }
                    }
                    else if (getScreenState() == 1)    
                    {
                        this.setButtons(false, true);   
                        this.addSpriteHitCentered(43, 5, 53);   
                        this.addSpriteHitCentered(43, 6, 53);   
                    }
                    else
                    {
                        this.setButtons(true, true);   
                    }
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    // Misses clear the confirmation, dialog or keypad choice for the current
                    // state.
                    int hit = this.dispatchTouch();   
                    if (getScreenState() == 6 && hit < 0)   
                    {
                        GameWorld.confirmChoice = -1;   
                    }
                    if (getScreenState() == 1 && hit < 0)   
                    {
                        GameWorld.dialogChoice = -1;   
                    }
                    if (getScreenState() == 3 || getScreenState() == 5)    
                    {
                        if (hit < 0)   
                        {
                            GameWorld.keypadChoice = -1;   
                        }
                    }
                }
                break;
            // STAGES: twelve rectangles from layout 3 records 1 to 12, whose index becomes the
            // stage selection.
            case GameWorld.STAGES:
                if (this.screenChanged)   
                {
                    this.needsRedraw = false;   
                    this.setButtons(false, true);   
                    this.drawButtons();   
                    this.addSpriteHitRight(3, 1, 53);   
                    this.addSpriteHitRight(3, 2, 53);   
                    this.addSpriteHitRight(3, 3, 53);   
                    this.addSpriteHitRight(3, 4, 53);   
                    this.addSpriteHitRight(3, 5, 53);   
                    this.addSpriteHitRight(3, 6, 53);   
                    this.addSpriteHitRight(3, 7, 53);   
                    this.addSpriteHitRight(3, 8, 53);   
                    this.addSpriteHitRight(3, 9, 53);   
                    this.addSpriteHitRight(3, 10, 53);   
                    this.addSpriteHitRight(3, 11, 53);   
                    this.addSpriteHitRight(3, 12, 53);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)    
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)   
                    {
                        GameWorld.menuSelection = -1;   
                    }
                }
                break;
            case GameWorld.FRIENDS:
                if (this.screenChanged)
                {
                    this.needsRedraw = false;
                    this.addIconHit(48, 7, 53, 25, 25, 0, 0);
                    this.addIconHit(48, 10, 53, 30, 30, 0, 0);   
                    // Slots 2 and 3 get placeholders when fewer friends exist, so the last two
                    // icons always sit at indexes 4 and 5.
                    if (GameWorld.friendList.size() < 2)   
                    {
                        this.addHitRect(-10, -10, 5, 5, 53);   
                        this.addHitRect(-10, -10, 5, 5, 53);   
                    }
                    else if (GameWorld.friendList.size() == 2)   
                    {
                        this.addIconHit(48, 17, 53, 30, 30, 0, 0);   
                        this.addHitRect(-10, -10, 5, 5, 53);   
                    }
                    if (GameWorld.friendList.size() >= 3)   
                    {
                        this.addIconHit(48, 17, 53, 30, 30, 0, 0);   
                        this.addIconHit(48, 24, 53, 30, 30, 0, 0);   
                    }
                    this.addIconHit(48, 6, 53, 0, 15, 30, 30);   
                    this.addIconHit(48, 5, 53, 0, -15, 30, 30);   
                    this.drawButtons();   
                }
                if (this.frameCountdown < 0)   
                {
                    this.processTouch();   
                    if (this.dispatchTouch() < 0)   
                    {
                        GameWorld.menuSelection = -1;
                    }
                }
                break;
            default:
                break;
        }
        // Pad hover: find the entry keyed 1000 and, while its hover bit is set, hold the direction
        // key for the anchor point.
        if (listReady)    
        {
            if (listReady && dragPhase == 0)   
            {
                // Binary search for the entry with sort key 1000
                int lo = 0;
                // Search bounds over the listCount entries, which the PLAY rebuild sorted by key.
                int hi = this.listCount;
                int itemIndex;
                while (true)
                {
                    if (hi <= lo)
                    {
                        itemIndex = -1;
                        break;
                    }
                    itemIndex = ((hi - lo) >> 1) + lo;
                    int tag = this.listEntries[itemIndex * 6];
                    if (1000 > tag)
                    {
                        lo = itemIndex;
                        continue;
                    }
                    if (1000 >= tag)
                    {
                        break;
                    }
                    hi = itemIndex;
                }
                // Only a hovered pad entry steers; otherwise every held hover key is released.
                if (itemIndex >= 0 && (this.listEntries[itemIndex * 6 + 5] & 4) != 0)
                {
                    // Same quadrant, dead-zone and band rules as angleToSector, applied to the
                    // anchor. Example: anchor (200, 380) gives key 54.
                    int dy = this.anchorY - 380;
                    int dx = this.anchorX - 100;
                    int numerator;
                    int base;
                    if (dx < 0 && dy < 0)
                    {
                        dx = -dx;
                        numerator = -dy;
                        base = 6;
                    }
                    else if (dx < 0)
                    {
                        numerator = -dx;
                        dx = dy;
                        base = 3;
                    }
                    else if (dy < 0)
                    {
                        numerator = dx;
                        dx = -dy;
                        base = 9;
                    }
                    else
                    {
                        numerator = dy;
                        base = 0;
                    }
                    int sector;
                    if (dx < 30 && numerator < 30)
                    {
                        sector = -9999;
                    }
                    else if (dx != 0)
                    {
                        int slope = (numerator << 16) / dx;
                        if (slope <= 37837)
                        {
                            sector = angleTable[base];
                        }
                        else if (slope <= 113511)
                        {
                            sector = angleTable[base + 1];
                        }
                        else
                        {
                            sector = angleTable[base + 2];
                        }
                    }
                    else
                    {
                        sector = angleTable[base + 2];
                    }
                    hoverSector = sector;
                    // Keys change only on a new direction: the old one is released, then the new
                    // one pressed; -9999 from the dead zone releases without pressing.
                    if (prevSector != hoverSector)
                    {
                        if (prevSector >= 0)
                        {
                            world.keyReleased(prevSector);
                        }
                        prevSector = hoverSector;
                        if (hoverSector >= 0)
                        {
                            world.keyPressed(hoverSector);
                        }
                    }
                }
                else
                {
                    // Both fields go back to -1 so the next hover presses again.
                    if (hoverSector >= 0)
                    {
                        world.keyReleased(hoverSector);
                    }
                    if (prevSector >= 0)
                    {
                        world.keyReleased(prevSector);
                    }
                    hoverSector = -1;
                    prevSector = -1;
                }
            }
        }
    }

    final void onPointerDrag(int x, int y)
    {
        // The bottom-right corner (y > 420, x > 680) marks the right soft key and the bottom-left
        // (x < 100, y > 420) the left; the flags follow the pointer.
        if (y > 420 && x > 680)
        {
            GameWorld.rightSoftPressed = true;
        }
        else
        {
            GameWorld.rightSoftPressed = false;
        }
        if (x < 100 && y > 420)
        {
            GameWorld.leftSoftPressed = true;
        }
        else
        {
            GameWorld.leftSoftPressed = false;
        }
        int[] posBuf = TouchInputHandler.packPoint(x, y);
        this.touchX = posBuf[0];
        this.touchY = posBuf[1];   
        // Mode 2 tells the next update to treat the point as a drag.
        this.touchMode = 2;
        InputDispatcher.pointerDragged(this.touchX, this.touchY);
    }

    final void onPointerRelease(int x, int y)
    {
        if (y > 420 && x > 680)
        {
            GameWorld.rightSoftPressed = true;
        }
        else
        {
            GameWorld.rightSoftPressed = false;
        }
        if (x < 100 && y > 420)
        {
            GameWorld.leftSoftPressed = true;
        }
        else
        {
            GameWorld.leftSoftPressed = false;
        }
        int[] posBuf = TouchInputHandler.packPoint(x, y);
        this.touchX = posBuf[0];   
        this.touchY = posBuf[1];   
        // Mode 1 is a release; the soft-key flags are cleared after the event is forwarded, so
        // they only last while the finger is down.
        this.touchMode = 1;
        InputDispatcher.pointerReleased(this.touchX, this.touchY);
        GameWorld.rightSoftPressed = false;
        GameWorld.leftSoftPressed = false;
    }

    final void onPointerPress(int x, int y)
    {
        if (y > 420 && x > 680)
        {
            GameWorld.rightSoftPressed = true;
        }
        else
        {
            GameWorld.rightSoftPressed = false;
        }
        if (x < 100 && y > 420)
        {
            GameWorld.leftSoftPressed = true;
        }
        else
        {
            GameWorld.leftSoftPressed = false;
        }
        int[] posBuf = TouchInputHandler.packPoint(x, y);
        this.touchX = posBuf[0];
        this.touchY = posBuf[1];   
        // Mode 0 is a press; only the latest event is kept until update consumes it.
        this.touchMode = 0;
        InputDispatcher.pointerPressed(this.touchX, this.touchY);
    }
}
