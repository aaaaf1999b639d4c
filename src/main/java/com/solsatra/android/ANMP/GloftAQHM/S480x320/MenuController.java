/*
 * Turns pointer events into key presses and selection changes for the game's menus and in-game HUD
 * on a 480x320 screen. The onPointer methods only record the latest touch position and action.
 * Each frame, update() first finishes delayed or queued key events. It then compares the engine's
 * game state and the sub-mode from getMenuVariant with the values seen last frame, and on any
 * change it clears everything and rebuilds the hit areas for the new screen. Hit areas come in two
 * kinds: the fixed buttons table, whose rows carry their own key code and are tested by
 * processTouch, and the regions list, built from sprite layout data and tested in insertion order
 * by handleTouchHit, which writes selections into Engine480x320's static fields. A tap becomes a
 * pressKey followed by a releaseKey on the next update through queuePress, and the gameplay screen
 * adds a multi-pointer action button and an eight-way pad that maps touch angles to key codes.
 */
package com.solsatra.android.ANMP.GloftAQHM.S480x320;

/**
 * Handles menu logic, touch input, and UI interactions.
 */
public final class MenuController
{
    /**
     * Static, and assigned by the constructor when getInstance first builds the controller; every
     * pressKey and releaseKey issued in this class goes to it.
     */
    private static Engine480x320 engine;
    /**
     * Game state seen by the previous update. Starting at -1 makes the first update count as a
     * change, so the first screen's layout gets built.
     */
    private int screenId;
    /**
     * Result of getMenuVariant at the previous update. A different variant on the same screen also
     * forces a full clear and rebuild, which is how popups, confirm dialogs and scroll states get
     * their own touch areas.
     */
    private int contextId;
    private int lastExtraState;
    /**
     * True only for the update in which the screen or variant changed. Each screen's build block
     * runs under it, so most layouts are built once per change rather than every frame.
     */
    private boolean stateChanged;
    /**
     * One flag per buttons row, set by queuePress after that row's key has been pressed. update()
     * releases each flagged row's key at its very start, so a tap holds its key until the next
     * frame.
     */
    private boolean[] pendingButtonPress;
    /**
     * While true, update() counts delayFrames down and returns early, so no other input handling
     * and no rebuild happens until the delayed key fires.
     */
    private boolean delayedActionPending;
    private int delayFrames;
    /**
     * 1 presses the key of buttons row delayedButtonIndex and applies delayedFlags; 2 presses
     * lastButtonCode and queues its release.
     */
    private int delayedActionType;
    /**
     * Set to -1 by resetTouchState and decremented on every update without a change. Each screen
     * handles touches only while this is negative.
     */
    private int animTimer;
    private boolean needsRebuild;
    private int delayedButtonIndex;
    private int delayedTargetState;
    /**
     * Bit mask for a delayed type-1 press: bit 1 resets the touch, bit 2 writes delayedTargetState
     * into the row's state column, bit 4 queues the key's release. processTouch always stores 7,
     * so all three happen.
     */
    private int delayedFlags;
    /**
     * Flat list of up to 35 hit regions, five ints each: x, y, width, height and the key code
     * pressed on release. A region's index is its order of addition since the last resetRegions,
     * and handleTouchHit maps that index onto menu fields, so the order of add calls in each
     * screen carries meaning.
     */
    private int[] regions;
    private int regionCount;
    /**
     * Region under the last press or drag, or -1 after a rebuild. A release only triggers a key
     * when it lands in this same region.
     */
    private int selectedRegion;
    private int scrollOffset;
    private int lastButtonCode;
    /**
     * Set when state 7 is built, so that its first input frame clears the buttons or the regions
     * exactly once.
     */
    private boolean fadingOut;
    /**
     * Up to 33 slots, six ints each: id, x, y, width, height and a flag word. Flag bit 1 marks a
     * slot in use, bit 2 one that accepts touches, and bit 4 one currently under the finger. Slots
     * are kept sorted by id for the binary search at the end of update().
     */
    private int[] itemSlots;
    private int itemSlotCount;
    private int cycleIndex;
    /**
     * Last touch action applied to the item slots. It lets the no-touch case clear the highlight
     * bits once per lift instead of every frame; -9999 means nothing applied yet.
     */
    private int lastTouchMode;
    /**
     * Point last used for the pad direction. It is written by angleToDirection and by the
     * slot-highlight code in state 18, and read by the pad-slot logic at the end of update().
     */
    private int anchorX;
    private int anchorY;
    /**
     * Id of the touchable slot hit by the last release in state 18, or -1 when that release hit
     * none.
     */
    private int dragItemIndex;
    private MenuLayer[] layers;
    /**
     * Requested visibility of the left and right corner buttons. They take effect only when
     * updateBackButtons copies them into buttons rows 12 and 13.
     */
    private boolean showLeftButton;
    private boolean showRightButton;
    private boolean backButtonVisible;
    /**
     * Fourteen fixed touch buttons, eight ints per row: x, y, width, height, key code, state,
     * touch mode and delay frames. Only the key code column is preset, and it survives
     * clearButtons. State 0 disables a row, 1 arms it and 2 marks it held. The touch mode decides
     * in processTouch whether the key acts while held (0), on release (1) or on drag (2); a
     * positive delay turns the press into a delayed action run by update().
     */
    private static int[][] buttons = { { -1, -1, -1, -1, 48, 0, 0, 0 }, { -1, -1, -1, -1, 49, 0, 0, 0 },{ -1, -1, -1, -1, 50, 0, 0, 0 },
{ -1, -1, -1, -1, 51, 0, 0, 0 }, { -1, -1, -1, -1, 52, 0, 0, 0 }, { -1, -1, -1, -1, 53, 0, 0, 0 }, { -1, -1, -1, -1, 54, 0, 0, 0 }, { -1, -1, -1, -1, 55, 0, 0, 0 }, { -1, -1, -1, -1, 56, 0, 0, 0 }, { -1, -1, -1, -1, 57, 0, 0, 0 }, { -1, -1, -1, -1, 35, 0, 0, 0 }, { -1, -1, -1, -1, 42, 0, 0, 0 }, { -1, -1, -1, -1, -6, 0, 0, 0 }, { -1, -1, -1, -1, -7, 0, 0, 0 } };
    /**
     * Raised when a press lands on a region index different from the last pressed one; this class
     * only ever sets it to true.
     */
    public static boolean selectionChanged = false;
    /**
     * Region index of the last press. Being static, it carries over between screens.
     */
    private static int lastSelectedIndex = 0;
    /**
     * Latest pointer position and action from the onPointer methods: 0 press, 1 release, 2 drag,
     * -1 none. Each new event overwrites the previous one, so update() sees only the last event
     * since it last ran.
     */
    private int touchX;
    private int touchY;
    private int touchAction;
    /**
     * Key codes for the eight pad directions, in four groups of three picked by the sector offsets
     * 0, 3, 6 and 9; within a group the entry rises with the angle band. Neighbouring groups
     * repeat the code at their shared edge (entries 2 and 3, 5 and 6, 8 and 9, 11 and 0), so a
     * point on a quadrant boundary maps to the same key from either side. Every code here also
     * appears in column 4 of buttons.
     */
    private static int[] directionTable = new int[] { 54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54 };
    /**
     * Enables the pad-slot direction logic at the end of update(); set when the gameplay screen is
     * built.
     */
    public static boolean listReady;
    /**
     * Direction key computed this frame by the pad-slot logic, and the one currently held by it;
     * -1 means none.
     */
    private static int currentKeyCode = -1;
    private static int previousKeyCode = -1;
    /**
     * Set to 0 while building the gameplay screen's main variant, which the pad-slot logic
     * requires; -1 before that.
     */
    private static int isTouchMode = -1;
    /**
     * Direction key held by the multi-pointer pad loop in state 18. The previous key is released
     * whenever a different one is pressed.
     */
    private static int activeKeyCode = -1;
    private static MenuController instance;
    /**
     * Set by shop touches when the category or item changes. It makes getMenuVariant report
     * variant 10, which forces a rebuild, and the variant-10 build clears it again.
     */
    static boolean inventoryChanged;
    private static boolean hasPendingInput = false;
    /**
     * True after a touch picked a shop option, false after a category or item touch.
     */
    static boolean selectionLocked;
    /**
     * Whether the shop shows buy options for the selected item. It is set during the shop build
     * and read when hit indices are mapped back to options and the final region.
     */
    static boolean freeCashVisible = true;

    /**
     * Marks the first buttons row whose key code equals code, so the next update releases that
     * key. Every key code this class stores in regions also appears in column 4 of buttons, so
     * region taps are released too; a code not in the table is silently ignored.
     */
    private void queuePress(int code)
    {
        for (int i = 0; i < 14; i++)
        {
            if (buttons[i][4] == code)
            {
                pendingButtonPress[i] = true;
                return;
            }
        }
    }

    /**
     * Sets only the state column to 0, which makes processTouch skip the row; its rectangle and
     * mode stay until they are overwritten.
     */
    private static void resetButton(int buttonIndex)
    {
        buttons[buttonIndex][5] = 0;
    }

    /**
     * Creates the controller on the first call. Later calls return that same instance and do not
     * read engineRef.
     */
    public static MenuController getInstance(Engine480x320 engineRef)
    {
        if (instance == null)
        {
            instance = new MenuController(engineRef);
        }
        return instance;
    }

    /**
     * Appends a rectangle to the region list, or does nothing once 35 regions exist; the code slot
     * receives 53. Screens call it with a 5x5 box at (-10,-10), outside the 480x320 area, to hold
     * an index open when an optional button is absent, so that later regions keep the indices
     * handleTouchHit expects.
     */
    private void addRegion(int x, int y, int width, int height, int code)
    {
        if (regionCount >= 35)
        {
            return;
        }
        // Each region uses five ints, so region n starts at n*5; region 34 is the last that fits
        // in the 175-int array.
        int idx = regionCount * 5;
        regions[idx] = x;
        regions[idx + 1] = y;
        regions[idx + 2] = width;
        regions[idx + 3] = height;
        regions[idx + 4] = 53;
        regionCount++;
    }

    /**
     * Places a fixed button row and arms it (state 1). keyCode is stored in column 6, the touch
     * mode processTouch switches on, while the row's key code in column 4 stays as preset.
     */
    private static void setButtonRegion(int buttonIndex, int x, int y, int width, int height, int keyCode)
    {
        buttons[buttonIndex][0] = x;
        buttons[buttonIndex][1] = y;
        buttons[buttonIndex][2] = width;
        buttons[buttonIndex][3] = height;
        buttons[buttonIndex][5] = 1;
        buttons[buttonIndex][6] = keyCode;
    }

    /**
     * Adds a region sized from the first frame of a layout entry's animation and centred on the
     * entry's point. largeWidth and largeHeight grow the box equally on both sides, while
     * extraWidth and extraHeight shift it. A 60x40 frame centred at (200,150) with largeWidth and
     * largeHeight 40 and no shift gives a 100x80 region at (150,110).
     */
    private void addSpriteRegion(int resourceIndex, int animId, int code, int extraWidth, int extraHeight, int largeWidth, int largeHeight)
    {
        // Layout entries hold the centre in fields 2 and 3, the sprite sheet in field 5 and the
        // animation id in field 7.
        short[] animData = Engine480x320.layoutData[resourceIndex][animId];
        short spriteSheetId = animData[5];
        short frameId = animData[7];
        short centerX = animData[2];
        short centerY = animData[3];
        SpriteSheet sprite = Engine480x320.sprites[spriteSheetId];
        int subFrameIndex = sprite.getAnimFrame(frameId, 0);
        int w = sprite.getFrameWidth(subFrameIndex);
        int h = sprite.getFrameHeight(subFrameIndex);
        // The growth is added before halving below, so it splits evenly around the centre.
        w += largeWidth;
        h += largeHeight;
        if (regionCount >= 35)
        {
            return;
        }
        int regionIndex = regionCount * 5;
        regions[regionIndex] = centerX - w / 2 + extraWidth;
        regions[regionIndex + 1] = centerY - h / 2 + extraHeight;
        regions[regionIndex + 2] = w;
        regions[regionIndex + 3] = h;
        regions[regionIndex + 4] = code;
        regionCount++;
    }

    /**
     * Only records the flags; callers must follow with updateBackButtons for rows 12 and 13 to
     * change.
     */
    private void setPanelFlags(boolean leftButton, boolean rightButton)
    {
        showLeftButton = leftButton;
        showRightButton = rightButton;
    }

    /**
     * Reports which sub-screen of the current game state is showing, from engine flags such as
     * confirmShown, activePopup, tutorial steps and scroll positions; -1 means no variant applies.
     * update() compares the result with contextId every frame, so any change in it rebuilds the
     * hit areas. Within a state the tests run top to bottom and the first match wins, so popups,
     * loading and tutorial steps take priority over plain confirm dialogs.
     */
    private static int getMenuVariant()
    {
        // Gameplay screen: a popup gives 2, pending events, a tutorial overlay or the player's
        // special action state give 3, a notification gives 1, otherwise 0.
        if (Engine480x320.gameState == 18)
        {
            if (Engine480x320.activePopup != null)
            {
                return 2;
            }
            if (Engine480x320.pendingEventCount > 0 || Engine480x320.tutorialOverlay != 0 || Engine480x320.activePopup != null || Engine480x320.player.actionState == '\u0074')
            {
                return 3;
            }
            if (Engine480x320.hasNotification)
            {
                return 1;
            }
            return 0;
        }
        // States 7, 3 and 13 split only into confirm dialog (0) and normal screen (1).
        if (Engine480x320.gameState == 7)
        {
            if (Engine480x320.confirmShown)
            {
                return 0;
            }
            return 1;
        }
        if (Engine480x320.gameState == 3)
        {
            if (Engine480x320.confirmShown)
            {
                return 0;
            }
            return 1;
        }
        if (Engine480x320.gameState == 13)
        {
            if (Engine480x320.confirmShown)
            {
                return 0;
            }
            return 1;
        }
        if (Engine480x320.gameState == 8)
        {
            // A popup over the list, with no overlay, gives 4.
            if (Engine480x320.activePopup != null && !Engine480x320.overlayActive)
            {
                return 4;
            }
            // 5 while the list sits between pages: for listScrollX 200 the remainder by 134 is 66,
            // so touch areas are withheld until the scroll rests on a multiple of 134, such as
            // 268.
            if (Engine480x320.listScrollX % '\u0086' != 0)
            {
                return 5;
            }
            // 6 while the list still has scroll speed, even at a resting position.
            if (Engine480x320.listScrollSpeed != 0)
            {
                return 6;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 0)
            {
                return 2;
            }
            if (Engine480x320.confirmShown)
            {
                return 0;
            }
            return 1;
        }
        // Shop: loading gives 12 and pane 3 gives 13, ahead of the scroll test, the tutorial steps
        // and the pane and confirm checks.
        if (Engine480x320.gameState == 31)
        {
            if (Engine480x320.shopLoading)
            {
                return 12;
            }
            if (Engine480x320.shopPane == 3)
            {
                return 13;
            }
            // The scroll counts as settled at multiples of 121, and for categories 4 and 5 also at
            // 34 plus a multiple. The -208 start used for those categories therefore settles: -208
            // % 121 is -87, but (-208 - 34) % 121 is 0.
            if (Engine480x320.shopScrollX % '\u0079' != 0 && ((Engine480x320.shopScrollX - 34) % '\u0079' != 0 || (Engine480x320.shopCategory != 4 && Engine480x320.shopCategory != 5)))
            {
                return 5;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 4 && Engine480x320.tutorialSubStep == 2 && !Engine480x320.confirmShown)
            {
                return 11;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 2 && Engine480x320.tutorialSubStep == 0)
            {
                return 3;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 3 && Engine480x320.tutorialSubStep == 2 && Engine480x320.activePopup != null && Engine480x320.activePopup.isActive())
            {
                return 4;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 1 && Engine480x320.tutorialSubStep == 0)
            {
                return 6;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 3 && Engine480x320.tutorialSubStep == 0)
            {
                return 8;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 2 && Engine480x320.tutorialSubStep == 2)
            {
                return 7;
            }
            // Panes 0 and 1 give 0 normally, 2 with a confirm dialog and 10 right after a touch
            // changed the selection; pane 2 gives 1, or 9 with a confirm. Any other pane falls
            // through to -1.
            if (Engine480x320.shopPane == 0 || Engine480x320.shopPane == 1)
            {
                if (Engine480x320.confirmShown)
                {
                    return 2;
                }
                if (inventoryChanged)
                {
                    return 10;
                }
                return 0;
            }
            if (Engine480x320.shopPane == 2)
            {
                if (Engine480x320.confirmShown)
                {
                    return 9;
                }
                return 1;
            }
        }
        // State 9: no confirm gives 0; a confirm gives 1, or 2 when message 97 is showing.
        if (Engine480x320.gameState == 9)
        {
            if (!Engine480x320.confirmShown)
            {
                return 0;
            }
            if (Engine480x320.messageId != 97)
            {
                return 1;
            }
            return 2;
        }
        // State 22: popups give 8, the tutorial cases 7, 3 and 4, then 2 while a quest can still
        // be taken and 5 otherwise. With a confirm, messages 546, 550 and 552 give 1 and 575 gives
        // 6; other confirm messages reach the final -1.
        if (Engine480x320.gameState == 22)
        {
            if (Engine480x320.activePopup != null || Engine480x320.questPopupShown && !Engine480x320.questPopupClosed)
            {
                return 8;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 0 && Engine480x320.activePopup == null && Engine480x320.previousGameState == 31)
            {
                return 7;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 0)
            {
                return 3;
            }
            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 1)
            {
                return 4;
            }
            if (!Engine480x320.confirmShown)
            {
                if (!Engine480x320.isQuestComplete() && Engine480x320.questAvailable)
                {
                    return 2;
                }
                return 5;
            }
            if (Engine480x320.messageId == 546 || Engine480x320.messageId == 550 || Engine480x320.messageId == 552)
            {
                return 1;
            }
            if (Engine480x320.messageId == 575)
            {
                return 6;
            }
        }
        // State 35 follows keypadMode: 3 gives 3, modes 4 to 6 give 5, and 1 gives 1, or 6 with a
        // confirm; other modes reach -1.
        if (Engine480x320.gameState == 35)
        {
            if (Engine480x320.keypadMode == 3)
            {
                return 3;
            }
            if (Engine480x320.keypadMode == 5 || Engine480x320.keypadMode == 4 || Engine480x320.keypadMode == 6)
            {
                return 5;
            }
            if (Engine480x320.keypadMode == 1)
            {
                if (Engine480x320.confirmShown)
                {
                    return 6;
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * Adds a region for an entry of layout table 49, using field 6 directly as the frame id
     * instead of resolving an animation as addSpriteRegion does. offsetX and offsetY shift the
     * box, extraWidth and extraHeight enlarge it around the centre, and the code slot receives 53.
     */
    private void addCentredSprite(int resourceIndex, int spriteIndex, int code, int offsetX, int offsetY, int extraWidth, int extraHeight)
    {
        short[] spriteData = Engine480x320.layoutData[49][spriteIndex];
        short spriteSheetId = spriteData[5];
        short centerX = spriteData[2];
        short centerY = spriteData[3];
        int frameId = spriteData[6];
        SpriteSheet sprite = Engine480x320.sprites[spriteSheetId];
        int w = sprite.getFrameWidth(frameId);
        int h = sprite.getFrameHeight(frameId);
        w += extraWidth;
        h += extraHeight;
        if (regionCount >= 35)
        {
            return;
        }
        int regionIndex = regionCount * 5;
        regions[regionIndex] = centerX - w / 2 + offsetX;
        regions[regionIndex + 1] = centerY - h / 2 + offsetY;
        regions[regionIndex + 2] = w;
        regions[regionIndex + 3] = h;
        regions[regionIndex + 4] = 53;
        regionCount++;
    }

    /**
     * Tests the engine's current touch against a box from layout table 35, entry spriteIndex. The
     * box starts at the frame's top-left corner but is 20 pixels wider and taller, so the margin
     * lies only to the right and below: a 30x30 frame centred at (100,100) covers x and y 85 to
     * 135. A new rectangle array is allocated on each call.
     */
    private static boolean hitTestSprite(int resourceIndex, int spriteIndex, int extraWidth, int extraHeight, int baseWidth, int baseHeight)
    {
        int[] rect = new int[4];
        short[] spriteData = Engine480x320.layoutData[35][spriteIndex];
        short spriteSheetId = spriteData[5];
        short animFrameId = spriteData[7];
        short centerX = spriteData[2];
        short centerY = spriteData[3];
        SpriteSheet sprite = Engine480x320.sprites[spriteSheetId];
        int frameId = sprite.getAnimFrame(animFrameId, 0);
        int w = sprite.getFrameWidth(frameId);
        int h = sprite.getFrameHeight(frameId);
        rect[0] = centerX - w / 2;
        rect[1] = centerY - h / 2;
        rect[2] = w + 20;
        rect[3] = h + 20;
        if (Engine480x320.isTouchInRect(rect[0], rect[1], rect[2], rect[3]))
        {
            return true;
        }
        return false;
    }

    /**
     * Hit-tests the current touch against every armed buttons row and turns it into key events
     * according to the row's touch mode; rows in state 0 are skipped. Bounds here are inclusive,
     * so a row at x 400 with width 80 still takes a touch at x 480. Once a row consumes a release
     * by resetting the touch, touchAction is -1 and later rows only update their held state, so at
     * most one row fires per release.
     */
    private void processTouch()
    {
        // The coordinates are copied first, so rows checked after a reset still use the original
        // point.
        int mouseX = touchX;
        int mouseY = touchY;
        if (touchAction == -1)
        {
            return;
        }
        for (int idx = 0; idx < buttons.length; ++idx)
        {
            boolean pressed;
            int x = buttons[idx][6];
            if (buttons[idx][5] > 0)
            {
                pressed = true;
            }
            else
            {
                pressed = false;
            }
            if (!pressed)
            {
                continue;
            }
            // Column 6 holds the touch mode set by setButtonRegion.
            switch (x)
            {
//             case 0
                case 0:
                    // Mode 0 acts while held: leaving the rectangle releases the key if the row
                    // was held, a press or drag inside presses it once, and a release inside lets
                    // it go.
                    if (mouseX < buttons[idx][0] || mouseX > buttons[idx][0] + buttons[idx][2] || mouseY < buttons[idx][1] || mouseY > buttons[idx][1] + buttons[idx][3])
                    {
                        // Only a held row (state 2) has a pressed key to release; an armed row the
                        // finger leaves produces no event.
                        if (buttons[idx][5] == 2)
                        {
                            int c = buttons[idx][4];
                            engine.releaseKey(c);
                        }
                        buttons[idx][5] = 1;
                    }
                    else if (touchAction == 1)
                    {
                        int c = buttons[idx][4];
                        engine.releaseKey(c);
                        // touchAction is cleared before resetTouchState as well, so later rows in
                        // this loop see no action.
                        touchAction = -1;
                        buttons[idx][5] = 1;
                        resetTouchState();
                    }
                    else if (touchAction == 2 || touchAction == 0)
                    {
                        // The state check keeps a drag that stays inside from pressing the key
                        // again every frame.
                        if (buttons[idx][5] != 2)
                        {
                            int c = buttons[idx][4];
                            engine.pressKey(c);
                        }
                        buttons[idx][5] = 2;
                    }
                    break;
//             case 1
                case 1:
                    // Mode 1 acts on a release inside the rectangle; a press or drag inside only
                    // marks the row held (state 2).
                    if (mouseX < buttons[idx][0] || mouseX > buttons[idx][0] + buttons[idx][2] || mouseY < buttons[idx][1] || mouseY > buttons[idx][1] + buttons[idx][3])
                    {
                        buttons[idx][5] = 1;
                        continue;
                    }
                    if (touchAction == 1)
                    {
                        // A positive delay column defers the press: update() fires it after that
                        // many frames, then resets the touch, rearms the row and queues the
                        // release (flags 7). The touch is not reset here, so the same release
                        // still reaches later rows and handleTouchHit in this frame.
                        if (buttons[idx][7] > 0)
                        {
                            delayedActionPending = true;
                            delayedActionType = 1;
                            delayFrames = buttons[idx][7];
                            delayedButtonIndex = idx;
                            delayedTargetState = 1;
                            delayedFlags = 7;
                            continue;
                        }
                        // Without a delay the key is pressed now, and queuePress schedules its
                        // release for the next update.
                        int c = buttons[idx][4];
                        engine.pressKey(c);
                        resetTouchState();
                        buttons[idx][5] = 1;
                        queuePress(buttons[idx][4]);
                        continue;
                    }
                    else if (touchAction != 2 && touchAction != 0)
                    {
                        continue;
                    }
                    buttons[idx][5] = 2;
                    continue;
                case 2:
                    // Mode 2 fires on a drag inside the rectangle; a press inside only marks it
                    // held.
                    if (mouseX < buttons[idx][0] || mouseX > buttons[idx][0] + buttons[idx][2] || mouseY < buttons[idx][1] || mouseY > buttons[idx][1] + buttons[idx][3])
                    {
                        buttons[idx][5] = 1;
                        continue;
                    }
                    if (touchAction == 2)
                    {
                        if (buttons[idx][7] > 0)
                        {
                            delayedActionPending = true;
                            delayedActionType = 1;
                            delayFrames = buttons[idx][7];
                            delayedButtonIndex = idx;
                            delayedTargetState = 1;
                            delayedFlags = 7;
                        }
                        else
                        {
                            int c = buttons[idx][4];
                            engine.pressKey(c);
                            resetTouchState();
                            queuePress(buttons[idx][4]);
                            buttons[idx][5] = 1;
                        }
                    }
                    // After an undelayed fire the touch is already reset, so this test skips
                    // setting state 2 and the row stays armed; after a delayed one the drag is
                    // still recorded and the row is marked held.
                    if (touchAction != 2 && touchAction != 0)
                    {
                        continue;
                    }
                    buttons[idx][5] = 2;
                    continue;
            }
        }
    }

    /**
     * Zeroes every column except the key code, so every row ends up disabled (state 0) with no
     * rectangle, mode or delay.
     */
    private static void clearButtons()
    {
        for (int r = 0; r < buttons.length; r++)
        {
            for (int c = 0; c < buttons[r].length; c++)
            {
                if (c != 4)
                {
                    buttons[r][c] = 0;
                }
            }
        }
    }

    /**
     * Only the count is reset; stale entries beyond it are ignored because every reader stops at
     * regionCount.
     */
    private void resetRegions()
    {
        regionCount = 0;
        selectedRegion = -1;
        scrollOffset = 0;
    }

    /**
     * Array sizes follow the slot layouts: 35 regions of 5 ints and 33 item slots of 6. The -9999
     * values mark positions as unset.
     */
    private MenuController(Engine480x320 engineRef)
    {
        screenId = -1;
        contextId = -1;
        lastExtraState = -1;
        stateChanged = true;
        pendingButtonPress = new boolean[14];
        delayedActionPending = false;
        delayFrames = -1;
        delayedActionType = 0;
        animTimer = 0;
        needsRebuild = false;
        delayedButtonIndex = -1;
        delayedTargetState = -1;
        delayedFlags = 0;
        regions = new int[175];
        scrollOffset = 0;
        lastButtonCode = 0;
        fadingOut = false;
        itemSlots = new int[198];
        itemSlotCount = 0;
        lastTouchMode = -9999;
        anchorX = -9999;
        anchorY = -9999;
        dragItemIndex = -1;
        layers = new MenuLayer[33];
        showLeftButton = false;
        showRightButton = false;
        backButtonVisible = false;
        touchAction = -1;
        engine = engineRef;
        touchX = -9999;
        touchY = -9999;
    }

    /**
     * Finds the first region containing the touch and applies it to the engine for the current
     * game state. A press or drag selects the region and writes the matching selection field,
     * while a release triggers the region's key only if it lands in the region the previous press
     * or drag selected, and otherwise cancels the touch. Returns the region index, or -1 when
     * there is no touch or nothing is hit; callers use -1 to clear their selection fields.
     */
    private int handleTouchHit()
    {
        int regionIndex;
        int mouseX = touchX;
        int mouseY = touchY;
        if (touchAction == -1)
        {
            return -1;
        }
        regionIndex = -1;
        int offset = 0;
        // The region array is walked five ints at a time and the first match wins, so earlier
        // regions take priority where boxes overlap.
        for (int i = 0; i < regionCount; i++)
        {
            int x = regions[offset++];
            int y = regions[offset++];
            int w = regions[offset++];
            int h = regions[offset++];
            offset++;
            // Left and top edges are inclusive, right and bottom exclusive: a region at x 0 with
            // width 80 takes x 79 but not x 80.
            if (mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h)
            {
                regionIndex = i;
                break;
            }
        }
        if (regionIndex < 0)
        {
            return regionIndex;
        }
        switch (touchAction)
        {
//         case 0
            case 0:
            case 2:
                // selectionChanged is raised only on a fresh press, never while dragging.
                if (touchAction == 0)
                {
                    if (regionIndex != lastSelectedIndex)
                    {
                        selectionChanged = true;
                    }
                    lastSelectedIndex = regionIndex;
                }
                selectedRegion = regionIndex;
                // In confirm dialogs region 0 is the yes button (confirmChoice 1) and any other
                // region is no (0).
                if (Engine480x320.confirmShown && Engine480x320.gameState == 3)
                {
                    if (regionIndex == 0)
                    {
                        Engine480x320.confirmChoice = 1;
                        return regionIndex;
                    }
                    Engine480x320.confirmChoice = 0;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 7)
                {
                    // While the menu is locked, every touch resets the selection to 0.
                    if (Engine480x320.menuLocked)
                    {
                        Engine480x320.menuSelection = 0;
                        return regionIndex;
                    }
                    if (Engine480x320.confirmShown)
                    {
                        if (regionIndex == 0)
                        {
                            Engine480x320.confirmChoice = 1;
                            return regionIndex;
                        }
                        Engine480x320.confirmChoice = 0;
                        return regionIndex;
                    }
                    // Regions 0 to 3 are tabs; tab 3 is refused when there are no save slots, by
                    // clearing tabPressed again.
                    if (regionIndex < 4)
                    {
                        Engine480x320.tabIndex = regionIndex;
                        Engine480x320.tabPressed = true;
                        if (Engine480x320.tabIndex == 3)
                        {
                            if (Engine480x320.saveSlots == null || Engine480x320.saveSlots.size() == 0)
                            {
                                Engine480x320.tabPressed = false;
                            }
                        }
                        return regionIndex;
                    }
                    // Later regions map to menu rows, offset by the four tabs, so region 6 selects
                    // row 2. The engine is told the old and new selection before menuSelection
                    // changes.
                    Engine480x320.onSelectionChanged(Engine480x320.menuSelection, regionIndex - 4);
                    if (Engine480x320.menuSelection != regionIndex - 4)
                    {
                        Engine480x320.menuSelection = regionIndex - 4;
                    }
                    return regionIndex;
                }
                if (Engine480x320.gameState == 18)
                {
                    // Region 0 in gameplay is the action sprite added first when the screen is
                    // built; any other region clears actionPressed.
                    if (regionIndex == 0)
                    {
                        Engine480x320.actionPressed = true;
                        return regionIndex;
                    }
                    Engine480x320.actionPressed = false;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 13)
                {
                    if (Engine480x320.confirmShown)
                    {
                        // The confirm index is passed on as is, so region 0 gives confirmChoice 0
                        // here, unlike states 3 and 9.
                        Engine480x320.confirmChoice = regionIndex;
                        return regionIndex;
                    }
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 9)
                {
                    if (!Engine480x320.confirmShown)
                    {
                        Engine480x320.menuSelection = regionIndex;
                        return regionIndex;
                    }
                    if (regionIndex == 0)
                    {
                        Engine480x320.confirmChoice = 1;
                        return regionIndex;
                    }
                    Engine480x320.confirmChoice = 0;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 11)
                {
                    // A locked list still reports the hit index but keeps its selection.
                    if (!Engine480x320.listLocked)
                    {
                        Engine480x320.menuSelection = regionIndex;
                    }
                    return regionIndex;
                }
                if (Engine480x320.gameState == 36)
                {
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 22)
                {
                    // getMenuVariant is evaluated afresh for each test; variants 1 and 6 are the
                    // confirm dialogs.
                    if (getMenuVariant() == 1 || getMenuVariant() == 6)
                    {
                        if (regionIndex == 0)
                        {
                            Engine480x320.confirmChoice = 1;
                            return regionIndex;
                        }
                        Engine480x320.confirmChoice = 0;
                        return regionIndex;
                    }
                    if (getMenuVariant() == 7 || getMenuVariant() == 5)
                    {
                        Engine480x320.menuSelection = regionIndex;
                        return regionIndex;
                    }
                    if (getMenuVariant() == 2)
                    {
                        Engine480x320.menuSelection = regionIndex;
                        return regionIndex;
                    }
                    return regionIndex;
                }
                if (Engine480x320.gameState == 8)
                {
                    if (getMenuVariant() == 1)
                    {
                        // List rows count only inside the list area (33,30,420,380) and only for
                        // indices below the list length; a touch outside that area clears the
                        // highlight instead.
                        if (Engine480x320.isTouchInRect(33, 30, 420, 380))
                        {
                            if (regionIndex < Engine480x320.listItems.length)
                            {
                                Engine480x320.menuSelection = regionIndex;
                            }
                        }
                        else
                        {
                            Engine480x320.listHighlight = -1;
                        }
                        return regionIndex;
                    }
                    Engine480x320.confirmChoice = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 15)
                {
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 26)
                {
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 31)
                {
                    // Main shop layout in build order: six category tabs (regions 0 to 5), one
                    // region per item, the buy options when shown, then one final region. With 4
                    // items and 3 shown options, items are regions 6 to 9, options 10 to 12 and
                    // the final region is 13.
                    if (getMenuVariant() == 0)
                    {
                        // item regions follow the six category tabs
                        int v2 = Engine480x320.getItemCount(Engine480x320.shopCategory) + 6;
                        // v3 is the current item's option count; together with v2 it locates the
                        // option regions and the final region.
                        int v3 = Engine480x320.getOptionCount(Engine480x320.shopCategory, Engine480x320.shopItemIndex);
                        if (regionIndex < 6)
                        {
                            // Touching the tab already selected only flags inventoryChanged, which
                            // still forces a rebuild through variant 10.
                            if (Engine480x320.shopCategory == regionIndex)
                            {
                                inventoryChanged = true;
                                return regionIndex;
                            }
                            Engine480x320.shopAnimTimer = 0;
                            Engine480x320.shopItemIndex = 0;
                            Engine480x320.shopPane = 0;
                            Engine480x320.shopCategory = regionIndex;
                            // Categories 4 and 5 start scrolled to -208 and the others at 0; both
                            // count as settled positions in getMenuVariant.
                            if (regionIndex != 4 && Engine480x320.shopCategory != 5)
                            {
                                Engine480x320.shopScrollX = 0;
                            }
                            else
                            {
                                Engine480x320.shopScrollX = -208;
                            }
                            Engine480x320.shopScrollSpeed = 0;
                            Engine480x320.shopScrollTarget = 0;
                            Engine480x320.shopAnimFrame = 0;
                            inventoryChanged = true;
                            selectionLocked = false;
                            Engine480x320.playSound(25);
                            return regionIndex;
                        }
                        if (regionIndex < v2)
                        {
                            // Item regions move with the scroll, so for the other categories a hit
                            // is accepted only inside the visible strip (205,44,260,360). A change
                            // of item plays a sound and flags inventoryChanged so the option
                            // regions are rebuilt for the new item.
                            if (Engine480x320.isTouchInRect(205, 44, 260, 360) || Engine480x320.shopCategory == 4 || Engine480x320.shopCategory == 5)
                            {
                                Engine480x320.shopPane = 1;
                                Engine480x320.shopItemIndex = regionIndex - 6;
                                if (Engine480x320.lastShopItemIndex != Engine480x320.shopItemIndex)
                                {
                                    Engine480x320.playSound(25);
                                    Engine480x320.lastShopItemIndex = Engine480x320.shopItemIndex;
                                    inventoryChanged = true;
                                }
                            }
                            selectionLocked = false;
                            return regionIndex;
                        }
                        // For categories other than 4 and 5, indices from v2 through v2+v3 are the
                        // options and the final region.
                        if (Engine480x320.shopCategory != 4 && Engine480x320.shopCategory != 5)
                        {
                            if (regionIndex <= v2 + v3)
                            {
                                // With options shown the final region sits at v2+v3 (13 in the
                                // example above); without them it directly follows the items, at
                                // v2.
                                if (freeCashVisible && (Engine480x320.buyOptionsShown || Engine480x320.tutorialSubStep == 2 || Engine480x320.upgradeAvailable))
                                {
                                    if (regionIndex == v2 + v3)
                                    {
                                        Engine480x320.freeCashTouched = true;
                                        GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                        Engine480x320.freeCashPressed = true;
                                    }
                                }
                                else if (regionIndex == v2)
                                {
                                    Engine480x320.freeCashTouched = true;
                                    GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                    Engine480x320.freeCashPressed = true;
                                }
                                // While freeCashVisible holds, the hit is stored as an offset from
                                // v2, so the final region with shown options yields v3, and
                                // selectionLocked is set; otherwise shopOptionIndex becomes -1.
                                if (freeCashVisible)
                                {
                                    Engine480x320.shopOptionIndex = regionIndex - v2;
                                    selectionLocked = true;
                                    return regionIndex;
                                }
                                Engine480x320.shopOptionIndex = -1;
                            }
                            return regionIndex;
                        }
                        // Categories 4 and 5: with free cash enabled, region v2 marks the touch;
                        // with an offer present the press goes to v2, otherwise to v2+1.
                        if (Engine480x320.freeCashEnabled)
                        {
                            if (regionIndex == v2)
                            {
                                Engine480x320.freeCashTouched = true;
                            }
                            if (Engine480x320.hasFreeCashOffer())
                            {
                                if (regionIndex == v2)
                                {
                                    GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                    Engine480x320.freeCashPressed = true;
                                }
                                return regionIndex;
                            }
                            if (regionIndex == v2 + 1)
                            {
                                GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                Engine480x320.freeCashPressed = true;
                                return regionIndex;
                            }
                        }
                        return regionIndex;
                    }
                    // Purchase dialogs: region 0 confirms, region 1 acts by purchase state, and
                    // any later region sets purchaseResult 1 and declines.
                    if (getMenuVariant() == 2 || getMenuVariant() == 9)
                    {
                        if (regionIndex == 0)
                        {
                            Engine480x320.confirmChoice = 1;
                            return regionIndex;
                        }
                        if (regionIndex == 1)
                        {
                            // States 4 and 3 close the dialog; states 2 and 5 start a purchase
                            // when none is running or verifying and otherwise close it.
                            // getPurchaseState is queried again for each test.
                            if (4 == Engine480x320.getPurchaseState())
                            {
                                Engine480x320.confirmChoice = 0;
                            }
                            else if (3 == Engine480x320.getPurchaseState())
                            {
                                Engine480x320.confirmChoice = 0;
                                Engine480x320.purchaseResult = 0;
                            }
                            else if (!Engine480x320.purchaseInProgress && !Engine480x320.purchaseVerifying && (2 == Engine480x320.getPurchaseState() || 5 == Engine480x320.getPurchaseState()))
                            {
                                Engine480x320.purchasePending = true;
                                Engine480x320.confirmChoice = -1;
                                Engine480x320.purchaseResult = 0;
                            }
                            else if (2 == Engine480x320.getPurchaseState() || 5 == Engine480x320.getPurchaseState() || 1 == Engine480x320.getPurchaseState())
                            {
                                Engine480x320.purchasePending = false;
                                Engine480x320.confirmChoice = 0;
                                Engine480x320.purchaseResult = 0;
                            }
                            return regionIndex;
                        }
                        Engine480x320.purchaseResult = 1;
                        Engine480x320.confirmChoice = 0;
                        return regionIndex;
                    }
                    else if (getMenuVariant() == 13)
                    {
                        // Variant 13 is a two-button prompt whose index goes straight into
                        // promptChoice.
                        Engine480x320.promptChoice = regionIndex;
                        return regionIndex;
                    }
                    else
                    {
                        // Other shop variants pass the region index on as the option index.
                        Engine480x320.shopOptionIndex = regionIndex;
                        return regionIndex;
                    }
                }
                if (Engine480x320.gameState == 26)
                {
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 34)
                {
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 21)
                {
                    Engine480x320.menuSelection = regionIndex;
                    return regionIndex;
                }
                // States 16 and 17 add their two arrow regions left first, so region 0 is left and
                // any other region is right.
                if (Engine480x320.gameState == 16)
                {
                    if (regionIndex == 0)
                    {
                        Engine480x320.leftArrowPressed = true;
                        return regionIndex;
                    }
                    Engine480x320.rightArrowPressed = true;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 17)
                {
                    if (regionIndex == 0)
                    {
                        Engine480x320.leftArrowPressed = true;
                        return regionIndex;
                    }
                    Engine480x320.rightArrowPressed = true;
                    return regionIndex;
                }
                if (Engine480x320.gameState == 35)
                {
                    // Keypad: variants 3 and 5 report the key region index (0 to 11 for the twelve
                    // keypad regions), 6 is a yes/no confirm and 1 a two-button prompt.
                    if (getMenuVariant() == 3)
                    {
                        Engine480x320.keypadKey = regionIndex;
                        return regionIndex;
                    }
                    if (getMenuVariant() == 5)
                    {
                        Engine480x320.keypadKey = regionIndex;
                        return regionIndex;
                    }
                    if (getMenuVariant() == 6)
                    {
                        if (regionIndex == 0)
                        {
                            Engine480x320.confirmChoice = 1;
                            return regionIndex;
                        }
                        Engine480x320.confirmChoice = 0;
                        return regionIndex;
                    }
                    else if (getMenuVariant() == 1)
                    {
                        Engine480x320.promptChoice = regionIndex;
                        return regionIndex;
                    }
                }
                return regionIndex;
            // Release: a region other than the one selected on press means the finger moved, so
            // the touch is dropped without a key. When press and release both arrive between two
            // updates only the release is seen, and it fires only if that region was already
            // selected.
            case 1:
                if (selectedRegion != regionIndex)
                {
                    resetTouchState();
                    return regionIndex;
                }
                int x = regions[regionIndex * 5];
                int y = regions[regionIndex * 5 + 1];
                int w = regions[regionIndex * 5 + 2];
                int h = regions[regionIndex * 5 + 3];
                // This bounds test is strict on all sides, so a release exactly on the left or top
                // edge found by the search above does not fire.
                if (touchX > x && touchY > y && touchX < x + w && touchY < y + h)
                {
                    int v3;
                    int v2;
                    if (Engine480x320.gameState == 31)
                    {
                        // Shop release: counts the six tabs, the items and the options to locate
                        // the final region, as the press branch does, and records the free-cash
                        // release there together with a tracking event.
                        if (getMenuVariant() == 0)
                        {
                            v3 = Engine480x320.getItemCount(Engine480x320.shopCategory);
                            GLLib.debugLog("---------- item num = " + v3 + " -----------");
                            v2 = Engine480x320.getOptionCount(Engine480x320.shopCategory, Engine480x320.shopItemIndex);
                            if (regionIndex <= v3 + 6 + v2 || Engine480x320.shopCategory == 4 || Engine480x320.shopCategory == 5)
                            {
                                if (Engine480x320.freeCashEnabled)
                                {
                                    if (freeCashVisible && (Engine480x320.buyOptionsShown || Engine480x320.tutorialSubStep == 2 || Engine480x320.upgradeAvailable))
                                    {
                                        if (regionIndex == v3 + 6 + v2)
                                        {
                                            GLLib.debugLog("------------- TOUCH RELEASE FREE CASH -------------");
                                            Engine480x320.trackEvent(6, 1, "2985");
                                            Engine480x320.freeCashReleased = true;
                                        }
                                    }
                                    else if (regionIndex == v3 + 6)
                                    {
                                        GLLib.debugLog("------------- TOUCH RELEASE FREE CASH -------------");
                                        Engine480x320.trackEvent(6, 1, "2985");
                                        Engine480x320.freeCashReleased = true;
                                    }
                                }
                            }
                        }
                    }
                    else if (Engine480x320.gameState == 37)
                    {
                        // Save-slot screen: region 3 acts only with no slots selected, region 6
                        // only with some selected (otherwise the action is cleared), region 0 only
                        // with some selected, and any other region only with none.
                        if (regionIndex == 3)
                        {
                            if (Engine480x320.selectedSlotCount <= 0)
                            {
                                Engine480x320.slotAction = regionIndex;
                            }
                        }
                        else
                        {
                            if (regionIndex == 6)
                            {
                                if (Engine480x320.selectedSlotCount > 0)
                                {
                                    Engine480x320.slotAction = regionIndex;
                                }
                                else
                                {
                                    Engine480x320.slotAction = -1;
                                }
                            }
                            else if (Engine480x320.selectedSlotCount > 0 && (regionIndex == 0 || regionIndex == 6))
                            {
                                Engine480x320.slotAction = regionIndex;
                            }
                            else if (Engine480x320.selectedSlotCount == 0)
                            {
                                Engine480x320.slotAction = regionIndex;
                            }
                        }
                    }
                    // The region's code is pressed now and released at the next update through
                    // queuePress.
                    int actionCode = regions[regionIndex * 5 + 4];
                    engine.pressKey(actionCode);
                    queuePress(regions[regionIndex * 5 + 4]);
                }
                return regionIndex;
        }
        return regionIndex;
    }

    /**
     * Copies the left and right flags into buttons rows 12 and 13, both in release mode (1). It
     * overwrites only those two rows, so calling it twice gives the same result. It must follow
     * setPanelFlags, since a state change clears both rows and sets both flags to false.
     */
    private void updateBackButtons()
    {
        if (!backButtonVisible)
        {
            boolean shouldShow = showLeftButton;
            if (shouldShow)
            {
                // In gameplay the left button takes its box from layout entry (15,9); elsewhere it
                // is the fixed 80x45 corner box at (0,275).
                if (Engine480x320.gameState == 18)
                {
                    addDisplayRegion(12, 15, 9, 1);
                }
                else
                {
                    addPlainRegion(12, 0, 275, 80, 45);
                }
            }
            else
            {
                resetButton(12);
            }
        }
        else
        {
            if (showLeftButton)
            {
                addPlainRegion(12, 0, 0, 0, 0);
            }
            else
            {
                resetButton(12);
                backButtonVisible = false;
            }
        }
        if (showRightButton)
        {
            // Right corner box covering x 400 to 480 and y 275 to 320.
            addPlainRegion(13, 400, 275, 80, 45);
        }
        else
        {
            resetButton(13);
        }
        return;
    }

    /**
     * Adds a region exactly the size of the first frame of the entry's animation, centred on the
     * layout point, with code 53. A 120x40 frame centred at (240,160) gives the region
     * (180,140,120,40).
     */
    private void addCentredRegion(int resourceIndex, int spriteIndex, int param)
    {
        short frameId;
        short[] spriteData = Engine480x320.layoutData[resourceIndex][spriteIndex];
        short spriteSheetId = spriteData[5];
        frameId = spriteData[7];
        short centerX = spriteData[2];
        short centerY = spriteData[3];
        SpriteSheet sprite = Engine480x320.sprites[spriteSheetId];
        int subFrameIndex = sprite.getAnimFrame(frameId, 0);
        int w = sprite.getFrameWidth(subFrameIndex);
        int h = sprite.getFrameHeight(subFrameIndex);
        if (regionCount >= 35)
        {
            return;
        }
        int offset = regionCount * 5;
        regions[offset] = centerX - w / 2;
        regions[offset + 1] = centerY - h / 2;
        regions[offset + 2] = w;
        regions[offset + 3] = h;
        regions[offset + 4] = 53;
        regionCount++;
    }

    /**
     * Like addCentredRegion, but writes the box into buttons row regionSlot with regionFlags as
     * the touch mode, so processTouch tests it and it triggers that row's fixed key.
     */
    private void addDisplayRegion(int regionSlot, int resourceIndex, int frameIndex, int regionFlags)
    {
        int[] rect = new int[4];
        short[] animData = Engine480x320.layoutData[resourceIndex][frameIndex];
        short texMap = animData[5];
        short subFrameIndex = animData[7];
        short centerX = animData[2];
        short centerY = animData[3];
        SpriteSheet sprite;
        // When spriteSlots maps the entry's sheet id to 20, sheet 20 is read instead of the
        // entry's own sheet.
        if (Engine480x320.spriteSlots[texMap] == 20)
        {
            sprite = Engine480x320.sprites[20];
        }
        else
        {
            sprite = Engine480x320.sprites[texMap];
        }
        int frameId = sprite.getAnimFrame(subFrameIndex, 0);
        int w = sprite.getFrameWidth(frameId);
        int h = sprite.getFrameHeight(frameId);
        rect[0] = centerX - w / 2;
        rect[1] = centerY - h / 2;
        rect[2] = w;
        rect[3] = h;
        setButtonRegion(regionSlot, rect[0], rect[1], rect[2], rect[3], regionFlags);
    }

    /**
     * Strict on every edge: for the rectangle (10,10,20,20), x 10 and x 30 are outside and x 29 is
     * inside.
     */
    private static boolean isPointInside(int mouseX, int mouseY, int rectX, int rectY, int rectW, int rectH)
    {
        if (mouseX <= rectX || mouseY <= rectY || mouseX >= rectX + rectW || mouseY >= rectY + rectH)
        {
            return false;
        }
        return true;
    }

    /**
     * Adds a centred region using field 6 directly as the frame id and, unlike the other region
     * builders, stores param as the key code. The keypad and the -7 menu entry rely on this to
     * give regions their own codes.
     */
    private void addOffsetRegion(int resourceIndex, int spriteIndex, int param)
    {
        short[] spriteData = Engine480x320.layoutData[resourceIndex][spriteIndex];
        short spriteSheetId = spriteData[5];
        short centerX = spriteData[2];
        short centerY = spriteData[3];
        short frameId = spriteData[6];
        SpriteSheet sprite = Engine480x320.sprites[spriteSheetId];
        int w = sprite.getFrameWidth(frameId);
        int h = sprite.getFrameHeight(frameId);
        if (regionCount >= 35)
        {
            return;
        }
        int offset = regionCount * 5;
        regions[offset] = centerX - w / 2;
        regions[offset + 1] = centerY - h / 2;
        regions[offset + 2] = w;
        regions[offset + 3] = h;
        regions[offset + 4] = param;
        regionCount++;
    }

    /**
     * Arms row regionSlot at a fixed rectangle with release-mode touch handling.
     */
    private void addPlainRegion(int regionSlot, int x, int y, int width, int height)
    {
        setButtonRegion(regionSlot, x, y, width, height, 1);
    }

    /**
     * Packs a point into a new two-element array, which the onPointer methods unpack unchanged.
     */
    private static int[] toPoint(int x, int y)
    {
        return new int[] { x, y };
    }

    /**
     * Tests the engine's current touch against the unpadded frame box of layout entry (6,7).
     */
    private static boolean isHelpButtonHit(int mouseX, int mouseY)
    {
        int[] rect = new int[4];
        short[] animData = Engine480x320.layoutData[6][7];
        short spriteId = animData[5];
        short frameIndex = animData[7];
        short centerX = animData[2];
        short centerY = animData[3];
        SpriteSheet spriteSheet = Engine480x320.sprites[spriteId];
        int animCode = spriteSheet.getAnimFrame(frameIndex, 0);
        int width = spriteSheet.getFrameWidth(animCode);
        int height = spriteSheet.getFrameHeight(animCode);
        rect[0] = centerX - width / 2;
        rect[1] = centerY - height / 2;
        rect[2] = width;
        rect[3] = height;
        if (Engine480x320.isTouchInRect(rect[0], rect[1], rect[2], rect[3]))
        {
            return true;
        }
        return false;
    }

    // Maps a point relative to the on-screen pad centre to one of the direction key codes.
    private int angleToDirection(int x, int y)
    {
        // The point is stored as the pad anchor first. Offsets from the pad centre (82,239) are
        // folded into the quadrant where both are non-negative, and the quadrant is kept as a
        // table offset: 0 when neither offset is negative, 3 when only dx is, 9 when only dy is, 6
        // when both are.
        anchorY = y;
        anchorX = x;
        int dy = anchorY - 239;
        int dx = anchorX - 82;
        int sector;
        if (dx < 0 && dy < 0)
        {
            dx = -dx;
            dy = -dy;
            sector = 6;
        }
        else if (dx < 0)
        {
            // Swapping the components turns the quadrant by a right angle: for (32,289) the
            // offsets -50 and 50 become dx 50 and dy 50 with offset 3, which later picks entry 4.
            int absDx = -dx;
            dx = dy;
            dy = absDx;
            sector = 3;
        }
        else if (dy < 0)
        {
            int absDy = -dy;
            dy = dx;
            dx = absDy;
            sector = 9;
        }
        else
        {
            sector = 0;
        }
        // Dead zone: both folded components below 15 give -9999, which callers treat as no
        // direction; (90,245) gives 8 and 6 and lands here.
        if (dx < 15 && dy < 15)
        {
            return -9999;
        }
        int result;
        if (dx != 0)
        {
            // dy/dx in 16.16 fixed point; the limits are about 0.577 and 1.732, which split each
            // quadrant into three bands. For (182,239), dy is 0, so the ratio is 0 and the entry
            // is sector+0; for (32,189) both folded components are 50, the ratio is 65536 and the
            // entry is 6+1 = 7.
            int v = (dy << 16) / dx;
            if (v <= 37837)
            {
                result = directionTable[sector];
            }
            else if (v <= 113511)
            {
                result = directionTable[sector + 1];
            }
            else
            {
                result = directionTable[sector + 2];
            }
        }
        else
        {
            // A dx of 0 lies straight along the folded dy axis, the steepest band, and this branch
            // also avoids a division by zero.
            result = directionTable[sector + 2];
        }
        return result;
    }

    /**
     * Clears the recorded touch so that it is not handled again, and sets animTimer to -1 so that
     * input handling runs on the next update.
     */
    public final void resetTouchState()
    {
        touchX = -9999;
        touchY = -9999;
        touchAction = -1;
        animTimer = -1;
    }

    /**
     * Runs once per frame: finishes delayed and queued key events, detects a change of screen or
     * variant and rebuilds the hit areas, runs the current screen's input handling, and finally
     * drives the pad-slot direction keys. Each screen case builds its layout only when
     * stateChanged is true and handles touches only while animTimer is negative.
     */
    public final void update()
    {
        if (delayedActionPending)
        {
            // A delay of 3 returns on the next three updates (counts 2, 1 and 0) and fires on the
            // fourth, when the count reaches -1; until then nothing else in update() runs.
            delayFrames--;
            if (delayFrames >= 0)
            {
                return;
            }
            delayedActionPending = false;
            if (delayedActionType == 1)
            {
                int idx = delayedButtonIndex;
                int c = buttons[idx][4];
                engine.pressKey(c);
                // Flag bits: 1 resets the touch, 2 sets the row's state, 4 queues the release for
                // the next update.
                if ((delayedFlags & 1) != 0)
                {
                    resetTouchState();
                }
                if ((delayedFlags & 2) != 0)
                {
                    buttons[idx][5] = delayedTargetState;
                }
                if ((delayedFlags & 4) != 0)
                {
                    queuePress(buttons[idx][4]);
                }
            }
            else if (delayedActionType == 2)
            {
                int c = lastButtonCode;
                engine.pressKey(c);
                queuePress(lastButtonCode);
            }
        }
        // Releases the keys queued by taps on the previous update, and clears touchAction so an
        // already consumed touch is not handled again.
        for (int i = 0; i < 14; i++)
        {
            if (pendingButtonPress[i])
            {
                int c = buttons[i][4];
                engine.releaseKey(c);
                touchAction = -1;
                pendingButtonPress[i] = false;
            }
        }
        boolean changed = false;
        // newExtraState and lastExtraState both hold -1 here, so only screen or variant
        // differences mark a change.
        int newScreenId = Engine480x320.gameState;
        int newContextId = getMenuVariant();
        int newExtraState = -1;
        if (newScreenId != screenId)
        {
            screenId = newScreenId;
            changed = true;
        }
        if (newContextId != contextId)
        {
            contextId = newContextId;
            changed = true;
        }
        if (newExtraState != lastExtraState)
        {
            lastExtraState = newExtraState;
            changed = true;
        }
        stateChanged = changed;
        // On a change, everything is cleared before the new screen builds: the touch, regions,
        // buttons, item slots, GLLib's key state and the corner-button flags.
        if (stateChanged)
        {
            resetTouchState();
            resetRegions();
            clearButtons();
            itemSlotCount = 0;
            cycleIndex = 0;
            GLLib.resetKeys();
            setPanelFlags(false, false);
            for (int i = 0; i < buttons.length; i++)
            {
                resetButton(i);
            }
        }
        else
        {
            // Counts down on frames without a change; each screen handles input only while this is
            // negative.
            animTimer--;
        }
        switch (screenId)
        {
//         case 3
            case 3:
                // Confirm dialog: regions 0 and 1 from layout (2,6) and (2,7) map to yes and no.
                // Otherwise the whole screen is buttons row 5 in release mode, so a tap anywhere
                // presses that row's key, 53.
                if (stateChanged)
                {
                    needsRebuild = false;
                    if (getMenuVariant() == 0)
                    {
                        Engine480x320.confirmChoice = -1;
                        if (!Engine480x320.isLoading && !Engine480x320.isSaving && Engine480x320.confirmShown)
                        {
                            for (int i = 0; i < 2; i++)
                            {
                                addCentredRegion(2, 6 + i, 53);
                            }
                        }
                    }
                    else
                    {
                        setButtonRegion(5, 0, 0, 480, 320, 1);
                    }
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    // A touch that hits no region clears the confirm choice.
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.confirmChoice = -1;
                    }
                }
                break;
//             case 4
            case 4:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Whole-screen tap through row 5, with no regions.
                    setButtonRegion(5, 0, 0, 480, 320, 1);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                }
                break;
//             case 7
            case 7:
                if (stateChanged)
                {
                    // Main menu with tabs: tabIndex starts at -1 and fadingOut marks the first
                    // input frame.
                    needsRebuild = false;
                    setPanelFlags(false, false);
                    fadingOut = true;
                    Engine480x320.tabIndex = -1;
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    boolean timerExpired;
                    // timerExpired is true while an overlay or an active popup is showing, or when
                    // the menu was entered from the shop (state 31). When it is false only the
                    // left button from layout (36,149) is set, after the buttons have been cleared
                    // once.
                    if (Engine480x320.overlayActive || Engine480x320.previousGameState == 31 || Engine480x320.activePopup != null && Engine480x320.activePopup.isActive())
                    {
                        timerExpired = true;
                    }
                    else
                    {
                        timerExpired = false;
                    }
                    if (!timerExpired)
                    {
                        if (fadingOut)
                        {
                            clearButtons();
                            fadingOut = false;
                        }
                        addDisplayRegion(12, 36, 149, 1);
                    }
                    else if (GLLib.isInterrupted() && Engine480x320.nextGameState == 13 || Engine480x320.activePopup == null || Engine480x320.activePopup.timer > 0 || !Engine480x320.activePopup.closable)
                    {
                        // Reached with an interruption heading to state 13, no popup, a popup
                        // still counting down, or a popup that cannot close; any other case uses
                        // the full-screen dismiss further down.
                        boolean touchSupported;
                        // Tutorial step 3, sub-step 0, leaves only the highlighted sprite (36,99)
                        // touchable, enlarged by 40 and shifted by the map offset.
                        if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 3 && Engine480x320.tutorialSubStep == 0)
                        {
                            clearButtons();
                            addSpriteRegion(36, 99, 53, -Engine480x320.mapOffsetX, -Engine480x320.mapOffsetY, 40, 40);
                            handleTouchHit();
                        }
                        else
                        {
                            // Menu regions in index order: (36,151), then (36,11) or an off-screen
                            // placeholder when TouchInput is not available, (36,7), and (36,159)
                            // shifted by 25, which make the tabs 0 to 3 handleTouchHit expects;
                            // then twelve map sprites from (36,51), enlarged by 30, which map to
                            // menuSelection 0 to 11.
                            if (getMenuVariant() == 1)
                            {
                                addCentredRegion(36, 151, 53);
                                if (TouchInput.isAvailable())
                                {
                                    touchSupported = true;
                                }
                                else
                                {
                                    touchSupported = false;
                                }
                                if (touchSupported)
                                {
                                    addCentredRegion(36, 11, 53);
                                }
                                else
                                {
                                    addRegion(-10, -10, 5, 5, 53);
                                }
                                addCentredRegion(36, 7, 53);
                                addDisplayRegion(12, 36, 13, 1);
                                addSpriteRegion(36, 159, 53, 25, 25, 0, 0);
                                for (int i = 0; i < 12; i++)
                                {
                                    addSpriteRegion(36, i + 51, 53, -Engine480x320.mapOffsetX, -Engine480x320.mapOffsetY, 30, 30);
                                }
                                // Map mode 1, or a drag over the map area, drops every region so
                                // that scrolling the map selects nothing.
                                if (Engine480x320.mapMode == 1 || Engine480x320.isDragging && Engine480x320.isTouchInRect(0, 35, 476, 286))
                                {
                                    resetRegions();
                                    Engine480x320.tabPressed = false;
                                }
                                if (fadingOut)
                                {
                                    resetRegions();
                                    fadingOut = false;
                                }
                            }
                            else
                            {
                                // Confirm variant: yes and no from layout (11,8) and (11,9).
                                Engine480x320.tabPressed = false;
                                for (int i = 0; i < 2; i++)
                                {
                                    addCentredRegion(11, 8 + i, 53);
                                }
                            }
                            // A miss clears the confirm choice in the confirm variant and the tab
                            // in the menu variant.
                            if (handleTouchHit() < 0)
                            {
                                if (getMenuVariant() == 0)
                                {
                                    Engine480x320.confirmChoice = -1;
                                }
                                else
                                {
                                    Engine480x320.tabIndex = -1;
                                }
                            }
                        }
                    }
                    else
                    {
                        // A closable popup with its timer run out is dismissed by a tap anywhere
                        // through row 5.
                        setButtonRegion(5, 0, 0, 480, 320, 1);
                    }
                    processTouch();
                }
                break;
//             case 8
            case 8:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // List variant: seven entries from layout 34 (37 to 43) shifted by
                    // listScrollX, plus rows 4 and 6 as hold-mode page buttons from layout
                    // (34,218) and (34,219).
                    if (getMenuVariant() == 1)
                    {
                        setPanelFlags(true, true);
                        updateBackButtons();
                        for (int i = 0; i < 7; i++)
                        {
                            addSpriteRegion(34, i + 37, 53, Engine480x320.listScrollX, 0, 0, 0);
                        }
                        addDisplayRegion(4, 34, 218, 0);
                        addDisplayRegion(6, 34, 219, 0);
                        Engine480x320.menuSelection = -1;
                    }
                    else if (getMenuVariant() == 5)
                    {
                        // While the list rests between pages no regions are built and the
                        // selection is cleared.
                        Engine480x320.menuSelection = -1;
                    }
                    else if (getMenuVariant() == 6)
                    {
                        // no touch regions while the list is moving
                    }
                    else if (getMenuVariant() == 2)
                    {
                        // Tutorial variant: a single region from layout (39,5).
                        addCentredRegion(39, 5, 53);
                    }
                    else if (getMenuVariant() == 4)
                    {
                        // Popup variant: the whole screen is row 5.
                        setButtonRegion(5, 0, 0, 480, 320, 1);
                    }
                    else
                    {
                        // Confirm variant: messages 549, 552 and 575 get two buttons, (40,12) then
                        // (40,6); other messages get the single (39,5).
                        if (Engine480x320.messageId == 549 || Engine480x320.messageId == 552 || Engine480x320.messageId == 575)
                        {
                            addCentredRegion(40, 12, 53);
                            addCentredRegion(40, 6, 53);
                        }
                        else
                        {
                            addCentredRegion(39, 5, 53);
                        }
                        Engine480x320.confirmChoice = -1;
                    }
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    int touchIndex = handleTouchHit();
                    // With a selection, the item id comes from the page's pair of entries in
                    // itemTable: page 2 with selection 3 reads entry (2<<1) + 3%2 = 5. The value
                    // uses listOffset plus the selection.
                    if (Engine480x320.menuSelection != -1)
                    {
                        Engine480x320.currentItemId = Engine480x320.resolveItemId(ResourceIds.itemTable[(Engine480x320.pageIndex << 1) + Engine480x320.menuSelection % 2]);
                        Engine480x320.itemValue = Engine480x320.getItemValue(Engine480x320.pageIndex, Engine480x320.listOffset + Engine480x320.menuSelection);
                        Engine480x320.itemStatus = Engine480x320.computeItemStatus();
                    }
                    // In the list variant a miss keeps the choice; in the others it clears
                    // confirmChoice.
                    if (touchIndex < 0 && getMenuVariant() != 1)
                    {
                        Engine480x320.confirmChoice = -1;
                    }
                }
                break;
//             case 9
            case 9:
                if (stateChanged)
                {
                    needsRebuild = false;
                    if (getMenuVariant() == 0)
                    {
                        Engine480x320.menuSelection = -1;
                        // One region per visible row, at most min(itemCount, visibleItemCount).
                        // Rows whose flag word has the top bit set get no region, so the rows
                        // after them take lower indices: if row 1 is skipped, row 2 becomes region
                        // 1.
                        for (int i = 0; i < (Engine480x320.itemCount < Engine480x320.visibleItemCount ? Engine480x320.itemCount : Engine480x320.visibleItemCount); i++)
                        {
                            if ((Engine480x320.itemFlags[i] & 0x80000000) != 0x80000000)
                            {
                                addCentredRegion(21, 17 + i, 53);
                            }
                        }
                        if (Engine480x320.confirmShown)
                        {
                            setPanelFlags(false, false);
                        }
                        else
                        {
                            setPanelFlags(true, true);
                        }
                    }
                    else
                    {
                        // Variant 1 is dismissed by a full-screen tap; variant 2 is a yes/no pair
                        // from (24,7) and (24,8).
                        if (getMenuVariant() == 1)
                        {
                            setButtonRegion(5, 0, 0, 480, 320, 1);
                        }
                        else if (getMenuVariant() == 2)
                        {
                            Engine480x320.confirmChoice = -1;
                            for (int i = 0; i < 2; i++)
                            {
                                addCentredRegion(24, 7 + i, 53);
                            }
                        }
                        if (Engine480x320.confirmShown)
                        {
                            setPanelFlags(false, false);
                        }
                        else
                        {
                            setPanelFlags(true, true);
                        }
                    }
                    updateBackButtons();
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    int touchIndex = handleTouchHit();
                    if (touchIndex < 0 && getMenuVariant() == 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                    if (touchIndex < 0 && getMenuVariant() == 2)
                    {
                        Engine480x320.confirmChoice = -1;
                    }
                }
                break;
//             case 11
            case 11:
                if (stateChanged)
                {
                    needsRebuild = false;
                    Engine480x320.menuSelection = -1;
                    // List from layout 22, starting at entry 15, limited like state 9 but with no
                    // rows skipped; only the right corner button is shown.
                    for (int i = 0; i < (Engine480x320.itemCount < Engine480x320.visibleItemCount ? Engine480x320.itemCount : Engine480x320.visibleItemCount); i++)
                    {
                        addCentredRegion(22, 15 + i, 53);
                    }
                    setPanelFlags(false, true);
                    updateBackButtons();
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 13
            case 13:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Menu variant, in index order: (9,5), (9,6), (9,7), (9,8) only with the extra
                    // option, (9,18) or a placeholder, (9,10), and (9,11) with key code -7.
                    // Without the extra option, (9,6) moves down by half the height of (9,5), for
                    // example 20 pixels for a 40-pixel entry, and the later regions move up one
                    // index.
                    if (getMenuVariant() == 1)
                    {
                        Engine480x320.menuSelection = -1;
                        addCentredRegion(9, 5, 53);
                        addSpriteRegion(9, 6, 53, 0, !Engine480x320.hasExtraOption ? Engine480x320.getLayoutHeight(9, 5) / 2 : 0, 0, 0);
                        addCentredRegion(9, 7, 53);
                        if (Engine480x320.hasExtraOption)
                        {
                            addCentredRegion(9, 8, 53);
                        }
                        if (Engine480x320.hasBonusOption)
                        {
                            addOffsetRegion(9, 18, 53);
                        }
                        else
                        {
                            addRegion(-10, -10, 5, 5, 53);
                        }
                        addOffsetRegion(9, 10, 53);
                        addOffsetRegion(9, 11, -7);
                    }
                    else
                    {
                        // Confirm variant: (12,7) is region 0 and (12,5) region 1, and
                        // handleTouchHit passes that index on as confirmChoice.
                        Engine480x320.confirmChoice = -1;
                        addCentredRegion(12, 7, 53);
                        addCentredRegion(12, 5, 53);
                    }
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    // Only regions are tested here; this screen does not call processTouch.
                    int touchIndex = handleTouchHit();
                    if (touchIndex < 0)
                    {
                        if (getMenuVariant() == 1)
                        {
                            Engine480x320.menuSelection = -1;
                        }
                        else
                        {
                            Engine480x320.confirmChoice = -1;
                        }
                    }
                }
                break;
//             case 14
            case 14:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    updateBackButtons();
                    // A single region from layout (23,10), with the right corner button.
                    addCentredRegion(23, 10, 53);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 15
            case 15:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    updateBackButtons();
                    // List from layout 25, starting at entry 12, limited to the visible rows.
                    for (int i = 0; i < (Engine480x320.itemCount < Engine480x320.visibleItemCount ? Engine480x320.itemCount : Engine480x320.visibleItemCount); i++)
                    {
                        addCentredRegion(25, 12 + i, 53);
                    }
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 16
            case 16:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    updateBackButtons();
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    // Arrow regions are added on each input frame: left (26,8) with code 52 and
                    // right (26,6) with code 54, both enlarged by 40 pixels.
                    addSpriteRegion(26, 8, 52, 0, 0, 40, 40);
                    addSpriteRegion(26, 6, 54, 0, 0, 40, 40);
                    processTouch();
                    handleTouchHit();
                }
                break;
//             case 17
            case 17:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    updateBackButtons();
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    // The same two arrows as state 16, from layout 28 entries 7 and 5.
                    addSpriteRegion(28, 7, 52, 0, 0, 40, 40);
                    addSpriteRegion(28, 5, 54, 0, 0, 40, 40);
                    processTouch();
                    handleTouchHit();
                }
                break;
//             case 18
            case 18:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    // Gameplay variant: region 0 is the action sprite (15,9) with code -6,
                    // enlarged by 20, and the pad slot is then set up.
                    if (getMenuVariant() == 0)
                    {
                        addSpriteRegion(15, 9, -6, 0, 0, 20, 20);
                        listReady = false;
                        currentKeyCode = -1;
                        previousKeyCode = -1;
                        isTouchMode = 0;
                        int slotIndex = -1;
                        int foundSlotIdx = 0;
                        // Finds the slot for the pad (id 1000): an existing one, else the first
                        // slot whose in-use bit is clear, else a new slot while fewer than 33
                        // exist. A state change sets the count to 0 beforehand, so the pad slot
                        // normally goes into slot 0.
                        for (int i = 0; i < itemSlotCount; i++)
                        {
                            if (itemSlots[foundSlotIdx] == 1000)
                            {
                                slotIndex = i;
                                break;
                            }
                            foundSlotIdx += 6;
                        }
                        if (slotIndex == -1)
                        {
                            int freeSlotIdx = 0;
                            for (int i = 0; i < itemSlotCount; i++)
                            {
                                if ((itemSlots[freeSlotIdx + 5] & 1) == 0)
                                {
                                    slotIndex = i;
                                    break;
                                }
                                freeSlotIdx += 6;
                            }
                        }
                        if (slotIndex == -1 && itemSlotCount < 33)
                        {
                            slotIndex = itemSlotCount;
                            itemSlotCount++;
                        }
                        if (slotIndex >= 0)
                        {
                            // The pad slot is 211x211 at (-23,134) with flags 3, in use and
                            // touchable. Its centre, -23+105 and 134+105, is (82,239), the pad
                            // centre that the direction code measures from.
                            int slotBase = slotIndex * 6;
                            itemSlots[slotBase] = 1000;
                            itemSlots[slotBase + 1] = -23;
                            itemSlots[slotBase + 2] = 134;
                            itemSlots[slotBase + 3] = 211;
                            itemSlots[slotBase + 4] = 211;
                            itemSlots[slotBase + 5] = 3;
                        }
                        int[] tempSlot = new int[6];
                        int outer = 0;
                        // Sorts the slots by id ascending, swapping whole six-int slots, so that
                        // the binary search at the end of update() can find id 1000.
                        for (int i = 0; i < itemSlotCount - 1; i++)
                        {
                            int inner = outer + 6;
                            for (int j = i + 1; j < itemSlotCount; j++)
                            {
                                if (itemSlots[outer] > itemSlots[inner])
                                {
                                    System.arraycopy(itemSlots, outer, tempSlot, 0, 6);
                                    System.arraycopy(itemSlots, inner, itemSlots, outer, 6);
                                    System.arraycopy(tempSlot, 0, itemSlots, inner, 6);
                                }
                                inner += 6;
                            }
                            outer += 6;
                        }
                        listReady = true;
                        // Rows 5 and 10 become hold-mode buttons from layout 15; row 0 is added
                        // only when the player can interact or pick up, or the platform supports a
                        // quick action.
                        addDisplayRegion(5, 15, 43, 0);
                        if (Engine480x320.player.canInteract() || Engine480x320.player.canPickUp() || PlatformInfo.supportsQuickAction())
                        {
                            addDisplayRegion(0, 15, 41, 0);
                        }
                        addDisplayRegion(10, 15, 45, 0);
                    }
                    else if (getMenuVariant() == 2)
                    {
                        // Item-view variant: the action region, plus either a full-screen region
                        // or, for item type 14, row 5 in drag mode over everything below y 60.
                        listReady = true;
                        addSpriteRegion(15, 9, -6, 0, 0, 20, 20);
                        setPanelFlags(false, true);
                        if (Engine480x320.getItemType(Engine480x320.currentItemId) != 14)
                        {
                            addRegion(0, 0, 480, 320, 53);
                        }
                        else
                        {
                            setButtonRegion(5, 0, 60, 480, 260, 2);
                        }
                    }
                    else if (getMenuVariant() == 3)
                    {
                        // Pause variant: enters the pause state and offers only the action region.
                        Engine480x320.enterPauseState();
                        listReady = true;
                        addSpriteRegion(15, 9, -6, 0, 0, 20, 20);
                    }
                    // The HUD is refreshed after every gameplay build, whatever the variant.
                    Engine480x320.refreshHud();
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    // Action button: up to ten pointers are checked in turn, and the loop stops at
                    // the first pointer that touches the attack or secondary area. A press or hold
                    // inside the attack area presses key 53 and a release inside releases it,
                    // while the secondary area claims the pointer without a key. A release
                    // elsewhere releases 53 only when no popup is open.
                    for (int i = 0; i < 10; i++)
                    {
                        if (GLLib.isPointerPressed(i) && Engine480x320.isPointInRect(Engine480x320.attackButtonRect[0], Engine480x320.attackButtonRect[1], Engine480x320.attackButtonRect[2], Engine480x320.attackButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                        {
                            engine.pressKey(53);
                            break;
                        }
                        if (GLLib.isPointerHeld(i) || GLLib.isPointerMoved(i))
                        {
                            if (Engine480x320.isPointInRect(Engine480x320.attackButtonRect[0], Engine480x320.attackButtonRect[1], Engine480x320.attackButtonRect[2], Engine480x320.attackButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                            {
                                engine.pressKey(53);
                                break;
                            }
                            if (Engine480x320.isPointInRect(Engine480x320.secondaryButtonRect[0], Engine480x320.secondaryButtonRect[1], Engine480x320.secondaryButtonRect[2], Engine480x320.secondaryButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                            {
                                break;
                            }
                        }
                        if (GLLib.isPointerReleased(i))
                        {
                            if (Engine480x320.isPointInRect(Engine480x320.attackButtonRect[0], Engine480x320.attackButtonRect[1], Engine480x320.attackButtonRect[2], Engine480x320.attackButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                            {
                                engine.releaseKey(53);
                                break;
                            }
                            if (Engine480x320.isPointInRect(Engine480x320.secondaryButtonRect[0], Engine480x320.secondaryButtonRect[1], Engine480x320.secondaryButtonRect[2], Engine480x320.secondaryButtonRect[3], GLLib.pointerX[i], GLLib.pointerY[i]))
                            {
                                break;
                            }
                            if (Engine480x320.activePopup == null)
                            {
                                engine.releaseKey(53);
                            }
                        }
                    }
                    // Pad: the first pointer inside (2,142,195,195) that yields a direction ends
                    // the loop. A press sets the direction at once, releasing a different previous
                    // key; a hold or move changes it only when the direction differs; a release
                    // drops the held key. Dead-zone points are skipped, so the next pointer may
                    // still be used.
                    for (int i = 0; i < 10; i++)
                    {
                        if (Engine480x320.isPointInRect(2, 142, 195, 195, GLLib.pointerX[i], GLLib.pointerY[i]))
                        {
                            int dir;
                            if (GLLib.isPointerPressed(i))
                            {
                                dir = angleToDirection(GLLib.pointerX[i], GLLib.pointerY[i]);
                                if (dir == -9999)
                                {
                                    continue;
                                }
                                if (activeKeyCode != dir)
                                {
                                    engine.releaseKey(activeKeyCode);
                                }
                                activeKeyCode = dir;
                                engine.pressKey(dir);
                                break;
                            }
                            if (!GLLib.isPointerHeld(i) && !GLLib.isPointerMoved(i))
                            {
                                if (GLLib.isPointerReleased(i))
                                {
                                    engine.releaseKey(activeKeyCode);
                                    engine.releaseKey(-1);
                                    break;
                                }
                                continue;
                            }
                            dir = angleToDirection(GLLib.pointerX[i], GLLib.pointerY[i]);
                            if (dir == -9999)
                            {
                                continue;
                            }
                            if (activeKeyCode != dir)
                            {
                                engine.releaseKey(activeKeyCode);
                                activeKeyCode = dir;
                                engine.pressKey(dir);
                            }
                            break;
                        }
                    }
                    // Outside popups the corner flags are turned on and, in the main variant, the
                    // touch drives the item-slot highlight.
                    if (GLLib.isInterrupted() && Engine480x320.nextGameState == 13 || Engine480x320.activePopup == null)
                    {
                        setPanelFlags(true, true);
                        if (getMenuVariant() == 0)
                        {
                            listReady = true;
                            int mouseX = touchX;
                            int mouseY = touchY;
                            if (itemSlotCount != 0)
                            {
                                // The touch point also becomes the anchor that the pad-slot logic
                                // reads after the screen switch.
                                anchorX = mouseX;
                                anchorY = mouseY;
                                dragItemIndex = -1;
                                switch (touchAction)
                                {
//                                 case -1
                                    case -1:
                                        // No touch: clears the highlight bit (4) of every slot,
                                        // once per lift, guarded by lastTouchMode.
                                        if (lastTouchMode != -1)
                                        {
                                            lastTouchMode = -1;
                                            int idx = 0;
                                            for (int i = 0; i < itemSlotCount; i++)
                                            {
                                                itemSlots[idx + 5] &= -5;
                                                idx += 6;
                                            }
                                        }
                                        break;
//                                                 case 0, 2
                                    case 2:
                                    case 0:
                                        // Press or drag: the first touchable slot containing the
                                        // point gets bit 4 and every other touchable slot loses
                                        // it. isPointInside is strict, so a point on a slot's edge
                                        // does not count.
                                        lastTouchMode = touchAction;
                                        boolean highlightFound = false;
                                        int idx = 0;
                                        for (int i = 0; i < itemSlotCount; i++)
                                        {
                                            if ((itemSlots[idx + 5] & 1) != 0 && (itemSlots[idx + 5] & 2) != 0)
                                            {
                                                int itemX = itemSlots[idx + 1];
                                                int itemY = itemSlots[idx + 2];
                                                int itemW = itemSlots[idx + 3];
                                                int itemH = itemSlots[idx + 4];
                                                if (!highlightFound && !highlightFound && isPointInside(mouseX, mouseY, itemX, itemY, itemW, itemH))
                                                {
                                                    itemSlots[idx + 5] |= 4;
                                                    highlightFound = true;
                                                }
                                                else
                                                {
                                                    itemSlots[idx + 5] &= -5;
                                                }
                                            }
                                            idx += 6;
                                        }
                                        break;
//                                                 case 1
                                    case 1:
                                        // Release: remembers the id of the first touchable slot
                                        // under the point and clears all highlights. A hit resets
                                        // the touch so that processTouch and handleTouchHit do not
                                        // handle the same release.
                                        lastTouchMode = touchAction;
                                        int idx2 = 0;
                                        for (int i = 0; i < itemSlotCount; i++)
                                        {
                                            if (dragItemIndex < 0 && (itemSlots[idx2 + 5] & 1) != 0 && (itemSlots[idx2 + 5] & 2) != 0 && isPointInside(mouseX, mouseY, itemSlots[idx2 + 1], itemSlots[idx2 + 2], itemSlots[idx2 + 3], itemSlots[idx2 + 4]))
                                            {
                                                dragItemIndex = itemSlots[idx2];
                                            }
                                            itemSlots[idx2 + 5] &= -5;
                                            idx2 += 6;
                                        }
                                        if (dragItemIndex >= 0)
                                        {
                                            resetTouchState();
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // Buttons and regions are tested after the custom pointer code, on every input
                    // frame.
                    processTouch();
                    handleTouchHit();
                }
                break;
//             case 19
            case 19:
                // Scrolling screen: both corner buttons, the help sprite, and drag scrolling.
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(true, true);
                    updateBackButtons();
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    handleTouchHit();
                    // Dragging below y 80 scrolls. A negative dragDirection raises scrollSpeed by
                    // 1 per frame up to 8; a positive one sets it to -8, or to 0 once
                    // creditsScroll is above 0; zero sets it to 4. creditsScroll then drops by the
                    // speed, so a speed of -8 raises it by 8.
                    if (Engine480x320.isDragging && Engine480x320.isTouchInRect(0, 80, 800, 320))
                    {
                        if (Engine480x320.dragDirection < 0)
                        {
                            if (++Engine480x320.scrollSpeed > 8)
                            {
                                Engine480x320.scrollSpeed = 8;
                            }
                        }
                        else if (Engine480x320.dragDirection > 0)
                        {
                            if (Engine480x320.creditsScroll > 0)
                            {
                                Engine480x320.scrollSpeed = 0;
                            }
                            else
                            {
                                Engine480x320.scrollSpeed = -8;
                            }
                        }
                        else
                        {
                            Engine480x320.scrollSpeed = 4;
                        }
                        Engine480x320.creditsScroll -= Engine480x320.scrollSpeed;
                    }
                    // helpPressed follows whether the current touch is on the help sprite,
                    // recomputed every frame.
                    if (isHelpButtonHit(6, 7))
                    {
                        Engine480x320.helpPressed = true;
                    }
                    else
                    {
                        Engine480x320.helpPressed = false;
                    }
                }
                break;
//             case 21
            case 21:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, false);
                    updateBackButtons();
                    // Two regions from layout (18,4) and (18,6), with no corner buttons.
                    addCentredRegion(18, 4, 53);
                    addCentredRegion(18, 6, 53);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 22
            case 22:
                if (stateChanged)
                {
                    needsRebuild = false;
                    updateBackButtons();
                }
                // State 22 builds its touch areas on each input frame, chosen by variant, rather
                // than only on a change. Variants 0 and 8 make the whole screen row 5.
                if (animTimer < 0)
                {
                    if (getMenuVariant() == 0)
                    {
                        setButtonRegion(5, 0, 0, 480, 320, 1);
                    }
                    else if (getMenuVariant() == 1)
                    {
                        for (int i = 0; i < 2; i++)
                        {
                            // Confirm pair (40,6) and (40,7), with the corner buttons off.
                            addCentredRegion(40, 6 + i, 53);
                            setPanelFlags(false, false);
                            updateBackButtons();
                        }
                    }
                    else if (getMenuVariant() == 3)
                    {
                        // Variant 3: with buy options shown, the region (10,51); otherwise a popup
                        // takes the whole screen, or only the right corner button is shown.
                        if (!Engine480x320.buyOptionsShown)
                        {
                            if (Engine480x320.activePopup != null)
                            {
                                setButtonRegion(5, 0, 0, 480, 320, 1);
                            }
                            else
                            {
                                setPanelFlags(false, true);
                                updateBackButtons();
                            }
                        }
                        else
                        {
                            addOffsetRegion(10, 51, 53);
                        }
                    }
                    else if (getMenuVariant() == 8)
                    {
                        setButtonRegion(5, 0, 0, 480, 320, 1);
                    }
                    else if (getMenuVariant() == 7)
                    {
                        addOffsetRegion(10, 51, 53);
                    }
                    else if (getMenuVariant() == 4)
                    {
                        setPanelFlags(false, false);
                        addDisplayRegion(12, 10, 66, 1);
                    }
                    else if (getMenuVariant() == 6)
                    {
                        addCentredRegion(43, 5, 53);
                        addCentredRegion(43, 7, 53);
                    }
                    else if (getMenuVariant() == 5)
                    {
                        // Variant 5: region (10,48), plus either the help sprite and left corner,
                        // or the left button from layout (10,66) and the right corner box.
                        addOffsetRegion(10, 48, 53);
                        if (Engine480x320.hasHelpPage)
                        {
                            if (isHelpButtonHit(6, 7))
                            {
                                Engine480x320.helpPressed = true;
                            }
                            else
                            {
                                Engine480x320.helpPressed = false;
                            }
                            setPanelFlags(true, false);
                            updateBackButtons();
                        }
                        else
                        {
                            setPanelFlags(false, false);
                            addDisplayRegion(12, 10, 66, 1);
                            addPlainRegion(13, 400, 275, 80, 45);
                        }
                    }
                    else
                    {
                        // Default quest layout: (10,48), then (10,51) if the quest was accepted or
                        // (10,53) if not, while the quest is incomplete, then the left button from
                        // (10,66) and the right corner box.
                        addOffsetRegion(10, 48, 53);
                        if (!Engine480x320.isQuestComplete())
                        {
                            if (Engine480x320.questAccepted)
                            {
                                addOffsetRegion(10, 51, 53);
                            }
                            else
                            {
                                addOffsetRegion(10, 53, 53);
                            }
                        }
                        setPanelFlags(false, false);
                        addDisplayRegion(12, 10, 66, 1);
                        addPlainRegion(13, 400, 275, 80, 45);
                    }
                    processTouch();
                    int touchIndex = handleTouchHit();
                    // A miss clears confirmChoice in the confirm variants and menuSelection in the
                    // list-style variants.
                    if ((getMenuVariant() == 1 || getMenuVariant() == 6) && touchIndex < 0)
                    {
                        Engine480x320.confirmChoice = -1;
                    }
                    if ((getMenuVariant() == 2 || getMenuVariant() == 5 || getMenuVariant() == 7) && touchIndex < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 25
            case 25:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Only the left corner button and the help sprite are touchable; helpPressed
                    // tracks the touch every frame.
                    setPanelFlags(true, false);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    if (isHelpButtonHit(6, 7))
                    {
                        Engine480x320.helpPressed = true;
                    }
                    else
                    {
                        Engine480x320.helpPressed = false;
                    }
                    processTouch();
                }
                break;
//             case 26
            case 26:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, false);
                    updateBackButtons();
                    // Two regions from layout (18,5) and (18,7), with no corner buttons.
                    addCentredRegion(18, 5, 53);
                    addCentredRegion(18, 7, 53);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 28
            case 28:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Same layout as state 25: the left corner button and the help sprite.
                    setPanelFlags(true, false);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    if (isHelpButtonHit(6, 7))
                    {
                        Engine480x320.helpPressed = true;
                    }
                    else
                    {
                        Engine480x320.helpPressed = false;
                    }
                    processTouch();
                }
                break;
//             case 31
            case 31:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Main shop layout, built once per variant change. The build order fixes the
                    // indices handleTouchHit maps back: six tabs, the items, the options, then
                    // (35,69).
                    if (getMenuVariant() == 0)
                    {
                        Engine480x320.shopPane = 1;
                        int totalItems = Engine480x320.getItemCount(Engine480x320.shopCategory);
                        for (int i = 0; i < 6; i++)
                        {
                            // During tutorial step 3, sub-step 2, the tabs become placeholders, so
                            // they keep indices 0 to 5 without being touchable.
                            if (Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 3 && Engine480x320.tutorialSubStep == 2)
                            {
                                addRegion(-10, -10, 5, 5, 53);
                            }
                            else
                            {
                                addCentredRegion(35, i + 63, 53);
                            }
                        }
                        for (int i = 0; i < totalItems; i++)
                        {
                            // For categories other than 4 and 5, items whose x plus the scroll
                            // lies outside 205 to 465, or any item during tutorial step 3,
                            // sub-step 2, become placeholders; an item at x 300 with shopScrollX
                            // -121 sits at 179 and is hidden.
                            int spriteWidth = Engine480x320.getLayoutX(35, i + 149);
                            if ((Engine480x320.shopScrollX + spriteWidth <= 205 || spriteWidth + Engine480x320.shopScrollX >= 465 || Engine480x320.isTutorialActive() && Engine480x320.tutorialStep == 3 && Engine480x320.tutorialSubStep == 2) && Engine480x320.shopCategory != 4 && Engine480x320.shopCategory != 5)
                            {
                                addRegion(-10, -10, 5, 5, 53);
                            }
                            else
                            {
                                int offsetX = 0;
                                int offsetY = 0;
                                int effectiveItemIndex = 0;
                                if (Engine480x320.shopCategory == 5)
                                {
                                    effectiveItemIndex = 6;
                                }
                                int totalOffset = Engine480x320.getOfferCount(effectiveItemIndex);
                                int coinCount = 0;
                                // With free cash enabled in categories 4 and 5, the item boxes are
                                // shifted to follow the offer count: its remainder by 6 picks a
                                // pattern. A remainder of 2, for example, moves every box down 40
                                // and moves items 0 and 1 by 30 to the left and right.
                                if (Engine480x320.freeCashEnabled && (Engine480x320.shopCategory == 4 || Engine480x320.shopCategory == 5))
                                {
                                    if (totalOffset % 6 == 1)
                                    {
                                        offsetX += 85;
                                        offsetY += 40;
                                    }
                                    else if (totalOffset % 6 == 2)
                                    {
                                        offsetY += 40;
                                        if (i == 0)
                                        {
                                            offsetX -= 30;
                                        }
                                        else if (i == 1)
                                        {
                                            offsetX += 30;
                                        }
                                    }
                                    else if (totalOffset % 6 == 3)
                                    {
                                        int itemIdx = i;
                                        if (itemIdx > 3)
                                        {
                                            itemIdx -= 4;
                                        }
                                        if (itemIdx == 2 && (Engine480x320.shopCategory == 4 || Engine480x320.shopCategory == 5))
                                        {
                                            offsetX += 85;
                                        }
                                        if (i == 0)
                                        {
                                            offsetX -= 30;
                                        }
                                        else if (i == 1)
                                        {
                                            offsetX += 30;
                                        }
                                    }
                                    else if (totalOffset % 6 == 4)
                                    {
                                        if (i == 0 || i == 2)
                                        {
                                            offsetX -= 30;
                                        }
                                        else if (i == 1 || i == 3)
                                        {
                                            offsetX += 30;
                                        }
                                    }
                                    // Pack counts that fail to load leave coinCount at 0, which
                                    // takes the 70-pixel shift for four or fewer packs.
                                    try
                                    {
                                        if (Engine480x320.shopCategory == 4)
                                        {
                                            coinCount = Engine480x320.getCashPackCount();
                                        }
                                        else if (Engine480x320.shopCategory == 5)
                                        {
                                            coinCount = Engine480x320.getPackCount("Coin");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    if (coinCount <= 4)
                                    {
                                        offsetX += 70;
                                    }
                                    if (coinCount == 6 || coinCount == 5)
                                    {
                                        offsetX -= 7;
                                    }
                                    // With an offer present, the boxes move down a further 17.
                                    if (Engine480x320.hasFreeCashOffer())
                                    {
                                        offsetY += 17;
                                    }
                                }
                                // Categories 4 and 5 with free cash use the layout entries from
                                // 173, the others those from 149, always shifted by shopScrollX.
                                if (Engine480x320.freeCashEnabled && (Engine480x320.shopCategory == 4 || Engine480x320.shopCategory == 5))
                                {
                                    addSpriteRegion(35, i + 173, 53, offsetX + Engine480x320.shopScrollX, offsetY + 0, 0, 0);
                                }
                                else
                                {
                                    addSpriteRegion(35, i + 149, 53, offsetX + Engine480x320.shopScrollX, offsetY + 0, 0, 0);
                                }
                            }
                        }
                        int numSubItems = Engine480x320.getOptionCount(Engine480x320.shopCategory, Engine480x320.shopItemIndex);
                        // Buy options are shown for unlocked items in categories 0 and 1, unlocked
                        // upgrades in category 2, always in other categories, and always in
                        // tutorial step 3.
                        freeCashVisible = true;
                        if (Engine480x320.shopCategory == 0 || Engine480x320.shopCategory == 1)
                        {
                            freeCashVisible = Engine480x320.isItemUnlocked(Engine480x320.selectedItemId);
                        }
                        if (Engine480x320.shopCategory == 2)
                        {
                            freeCashVisible = Engine480x320.isUpgradeUnlocked(Engine480x320.selectedItemId);
                        }
                        if (Engine480x320.tutorialStep == 3)
                        {
                            freeCashVisible = true;
                        }
                        // One option region per option, from layout 35 entries 15 onwards.
                        if (freeCashVisible && (Engine480x320.buyOptionsShown || Engine480x320.tutorialSubStep == 2 || Engine480x320.upgradeAvailable))
                        {
                            for (int i = 0; i < numSubItems; i++)
                            {
                                addOffsetRegion(35, i + 15, 53);
                            }
                        }
                        if ((Engine480x320.shopCategory == 4 || Engine480x320.shopCategory == 5) && Engine480x320.freeCashEnabled && Engine480x320.isNetworkAvailable() && !Engine480x320.freeCashRequested && !Engine480x320.isFreeCashLoading())
                        {
                            Engine480x320.hasFreeCashOffer();
                        }
                        // (35,69) is the final region, the one handleTouchHit treats as the
                        // free-cash slot; row 0 is set from (35,7) in hold mode.
                        addCentredRegion(35, 69, 53);
                        addDisplayRegion(0, 35, 7, 0);
                        setPanelFlags(true, true);
                        updateBackButtons();
                    }
                    else if (getMenuVariant() == 12)
                    {
                        setPanelFlags(true, true);
                        updateBackButtons();
                    }
                    else if (getMenuVariant() == 13)
                    {
                        Engine480x320.promptChoice = -1;
                        setPanelFlags(false, true);
                        addCentredRegion(44, 5, 53);
                        addCentredRegion(44, 6, 53);
                    }
                    else if (getMenuVariant() == 11)
                    {
                        setPanelFlags(true, true);
                        updateBackButtons();
                    }
                    else if (getMenuVariant() == 10)
                    {
                        // Variant 10 exists to force this rebuild: it clears the option and the
                        // flag, so the next update sees variant 0 again and builds the new layout.
                        Engine480x320.shopOptionIndex = -1;
                        inventoryChanged = false;
                    }
                    else if (getMenuVariant() == 2)
                    {
                        // Purchase dialog: the buttons depend on getPurchaseState and are added in
                        // the order handleTouchHit expects, with region 0 confirming.
                        Engine480x320.confirmChoice = -1;
                        if (!Engine480x320.purchaseInProgress && !Engine480x320.purchaseVerifying)
                        {
                            if (3 == Engine480x320.getPurchaseState())
                            {
                                addCentredRegion(40, 5, 53);
                                addCentredRegion(40, 11, 53);
                            }
                            else if (4 == Engine480x320.getPurchaseState())
                            {
                                addCentredRegion(40, 4, 53);
                                addCentredRegion(40, 9, 53);
                            }
                            else if (2 == Engine480x320.getPurchaseState() || 5 == Engine480x320.getPurchaseState())
                            {
                                addCentredRegion(40, 4, 53);
                                addCentredRegion(40, 8, 53);
                                addCentredRegion(40, 9, 53);
                            }
                        }
                        else
                        {
                            addCentredRegion(40, 4, 53);
                            addCentredRegion(40, 8, 53);
                            if (!Engine480x320.purchaseInProgress && !Engine480x320.purchaseVerifying)
                            {
                                addCentredRegion(40, 9, 53);
                            }
                        }
                    }
                    else if (getMenuVariant() == 3 || getMenuVariant() == 4)
                    {
                        // Tutorial popups: the whole screen is row 5.
                        setButtonRegion(5, 0, 0, 480, 320, 1);
                    }
                    else if (getMenuVariant() == 7)
                    {
                        // Tutorial steps that point at one item: only (35,93), shifted by the
                        // scroll.
                        addSpriteRegion(35, 93, 53, Engine480x320.shopScrollX, 0, 0, 0);
                    }
                    else if (getMenuVariant() == 6)
                    {
                        addSpriteRegion(35, 93, 53, Engine480x320.shopScrollX, 0, 0, 0);
                    }
                    else if (getMenuVariant() == 8)
                    {
                        setPanelFlags(true, true);
                        updateBackButtons();
                    }
                    else if (getMenuVariant() == 5)
                    {
                        // no touch regions while the shop list is moving
                    }
                    else if (getMenuVariant() == 9)
                    {
                        // Same button sets as variant 2, after clearing purchasePending.
                        Engine480x320.confirmChoice = -1;
                        Engine480x320.purchasePending = false;
                        if (!Engine480x320.purchaseInProgress && !Engine480x320.purchaseVerifying)
                        {
                            if (3 == GLLib.getPurchaseState())
                            {
                                addCentredRegion(40, 5, 53);
                                addCentredRegion(40, 11, 53);
                            }
                            else if (4 == GLLib.getPurchaseState())
                            {
                                addCentredRegion(40, 4, 53);
                                addCentredRegion(40, 9, 53);
                            }
                            else if (2 == GLLib.getPurchaseState() || 5 == Engine480x320.getPurchaseState())
                            {
                                addCentredRegion(40, 4, 53);
                                addCentredRegion(40, 8, 53);
                                addCentredRegion(40, 9, 53);
                            }
                        }
                        else
                        {
                            addCentredRegion(40, 4, 53);
                            addCentredRegion(40, 8, 53);
                            addCentredRegion(40, 9, 53);
                        }
                    }
                    else if (getMenuVariant() == 1)
                    {
                        // Option pane: one region per option from layout 38, starting at entry 18,
                        // with the right corner button.
                        int itemCount = Engine480x320.getOptionCount(Engine480x320.shopCategory, Engine480x320.shopItemIndex);
                        for (int i = 0; i < itemCount; i++)
                        {
                            addOffsetRegion(38, i + 18, 53);
                        }
                        setPanelFlags(false, true);
                        updateBackButtons();
                    }
                    // Runs for every shop variant, after any variant-specific call.
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    int touchIndex = handleTouchHit();
                    // On a miss outside variants 3, 6 and 8, touching the padded arrow sprites
                    // (35,53) and (35,55) sets one arrow flag and clears the other.
                    if (touchIndex < 0 && getMenuVariant() != 6 && getMenuVariant() != 3 && getMenuVariant() != 8)
                    {
                        if (hitTestSprite(35, 53, 0, 0, 20, 20))
                        {
                            Engine480x320.leftArrowPressed = true;
                            Engine480x320.rightArrowPressed = false;
                        }
                        if (hitTestSprite(35, 55, 0, 0, 20, 20))
                        {
                            Engine480x320.rightArrowPressed = true;
                            Engine480x320.leftArrowPressed = false;
                        }
                    }
                    // Misses clear each variant's own choice field: confirmChoice in the purchase
                    // dialogs, shopOptionIndex in the option pane, promptChoice in the prompt.
                    if (touchIndex < 0 && (getMenuVariant() == 2 || getMenuVariant() == 9))
                    {
                        Engine480x320.confirmChoice = -1;
                    }
                    if (touchIndex < 0 && getMenuVariant() == 1)
                    {
                        Engine480x320.shopOptionIndex = -1;
                    }
                    if (touchIndex < 0 && getMenuVariant() == 13)
                    {
                        Engine480x320.promptChoice = -1;
                    }
                }
                break;
//             case 34
            case 34:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    // List from layout 41, starting at entry 9, limited to the visible rows, with
                    // the right corner button.
                    for (int i = 0; i < (Engine480x320.itemCount < Engine480x320.visibleItemCount ? Engine480x320.itemCount : Engine480x320.visibleItemCount); i++)
                    {
                        addCentredRegion(41, 9 + i, 53);
                    }
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 35
            case 35:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Keypad: twelve regions from layout 46 entries 8 to 19, each with its own key
                    // code, so region index and key correspond; index 0 uses code 49, index 9 uses
                    // 42 and index 11 uses 35.
                    if (getMenuVariant() == 3)
                    {
                        setPanelFlags(true, true);
                        addOffsetRegion(46, 8, 49);
                        addOffsetRegion(46, 9, 50);
                        addOffsetRegion(46, 10, 51);
                        addOffsetRegion(46, 11, 52);
                        addOffsetRegion(46, 12, 53);
                        addOffsetRegion(46, 13, 54);
                        addOffsetRegion(46, 14, 55);
                        addOffsetRegion(46, 15, 56);
                        addOffsetRegion(46, 16, 57);
                        addOffsetRegion(46, 17, 42);
                        addOffsetRegion(46, 18, 48);
                        addOffsetRegion(46, 19, 35);
                    }
                    else if (getMenuVariant() == 5)
                    {
                        setPanelFlags(false, true);
                        // Variant 5: a single region (47,5), with the right corner button.
                        addCentredRegion(47, 5, 53);
                    }
                    else if (getMenuVariant() == 6)
                    {
                        setPanelFlags(false, true);
                        for (int i = 0; i < 2; i++)
                        {
                            addCentredRegion(11, 8 + i, 53);
                        }
                    }
                    else if (getMenuVariant() == 1)
                    {
                        setPanelFlags(false, true);
                        addCentredRegion(44, 5, 53);
                        addCentredRegion(44, 6, 53);
                    }
                    else
                    {
                        setPanelFlags(true, true);
                    }
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    // Misses clear confirmChoice, promptChoice or keypadKey according to the
                    // variant.
                    int touchIndex = handleTouchHit();
                    if (getMenuVariant() == 6 && touchIndex < 0)
                    {
                        Engine480x320.confirmChoice = -1;
                    }
                    if (getMenuVariant() == 1 && touchIndex < 0)
                    {
                        Engine480x320.promptChoice = -1;
                    }
                    if ((getMenuVariant() == 3 || getMenuVariant() == 5) && touchIndex < 0)
                    {
                        Engine480x320.keypadKey = -1;
                    }
                }
                break;
//             case 36
            case 36:
                if (stateChanged)
                {
                    needsRebuild = false;
                    setPanelFlags(false, true);
                    updateBackButtons();
                    // Twelve menu regions from layout 3 entries 1 to 12, so region n selects row
                    // n.
                    addOffsetRegion(3, 1, 53);
                    addOffsetRegion(3, 2, 53);
                    addOffsetRegion(3, 3, 53);
                    addOffsetRegion(3, 4, 53);
                    addOffsetRegion(3, 5, 53);
                    addOffsetRegion(3, 6, 53);
                    addOffsetRegion(3, 7, 53);
                    addOffsetRegion(3, 8, 53);
                    addOffsetRegion(3, 9, 53);
                    addOffsetRegion(3, 10, 53);
                    addOffsetRegion(3, 11, 53);
                    addOffsetRegion(3, 12, 53);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
//             case 37
            case 37:
                if (stateChanged)
                {
                    needsRebuild = false;
                    // Save-slot screen, always six regions: (49,7) and (49,10), then two slot
                    // regions that become placeholders when fewer than two or three saves exist,
                    // then (49,6) and (49,5), enlarged by 35x20 and shifted 11 down and up. This
                    // keeps indices 4 and 5 fixed for the release rules in handleTouchHit.
                    addCentredSprite(49, 7, 53, 18, 18, 0, 0);
                    addCentredSprite(49, 10, 53, 20, 20, 0, 0);
                    if (Engine480x320.saveSlots.size() >= 2)
                    {
                        if (Engine480x320.saveSlots.size() == 2)
                        {
                            addCentredSprite(49, 17, 53, 20, 20, 0, 0);
                            addRegion(-10, -10, 5, 5, 53);
                        }
                        if (Engine480x320.saveSlots.size() >= 3)
                        {
                            addCentredSprite(49, 17, 53, 20, 20, 0, 0);
                            addCentredSprite(49, 24, 53, 20, 20, 0, 0);
                        }
                    }
                    else
                    {
                        addRegion(-10, -10, 5, 5, 53);
                        addRegion(-10, -10, 5, 5, 53);
                    }
                    addCentredSprite(49, 6, 53, 0, 11, 35, 20);
                    addCentredSprite(49, 5, 53, 0, -11, 35, 20);
                    updateBackButtons();
                }
                if (animTimer < 0)
                {
                    processTouch();
                    if (handleTouchHit() < 0)
                    {
                        Engine480x320.menuSelection = -1;
                    }
                }
                break;
        }
        // Pad-slot direction: runs once the gameplay variant has set up the slot. It
        // binary-searches the id-sorted slots for id 1000 and, if that slot carries the highlight
        // bit, turns the anchor into a direction using the same folding and bands as
        // angleToDirection.
        if (listReady && listReady && isTouchMode == 0)
        {
            int c;
            boolean found = false;
            int itemIndex = -1;
            int low = 0;
            int high = itemSlotCount;
            while (high > low)
            {
                int mid = low + (high - low >> 1);
                // Each slot's id sits at mid*6; the search relies on the slots being sorted by the
                // build step.
                int val = itemSlots[mid * 6];
                if (1000 > val)
                {
                    low = mid;
                }
                else
                {
                    if (1000 < val)
                    {
                        high = mid;
                    }
                    else
                    {
                        itemIndex = mid;
                        break;
                    }
                }
            }
            // Bit 4 means the current press or drag lies inside the pad slot.
            if (itemIndex >= 0 && (itemSlots[itemIndex * 6 + 5] & 4) != 0)
            {
                found = true;
            }
            if (found)
            {
                int dx;
                int dist2;
                int dy = anchorY - 239;
                dx = anchorX - 82;
                int startAngle = 0;
                // Same folding as angleToDirection, with dist2 holding the second component; the
                // anchor itself is not rewritten here.
                if (dx < 0 && dy < 0)
                {
                    dx = -dx;
                    dist2 = -dy;
                    startAngle = 6;
                }
                else if (dx < 0)
                {
                    dist2 = -dx;
                    dx = dy;
                    startAngle = 3;
                }
                else if (dy < 0)
                {
                    dist2 = dx;
                    dx = -dy;
                    startAngle = 9;
                }
                else
                {
                    dist2 = dy;
                }
                // A dead zone within 15 pixels on both axes gives -9999.
                if (dx < 15 && dist2 < 15)
                {
                    c = -9999;
                }
                else if (dx != 0)
                {
                    int g = (dist2 << 16) / dx;
                    if (g <= 37837)
                    {
                        c = directionTable[startAngle];
                    }
                    else if (g <= 113511)
                    {
                        c = directionTable[1 + startAngle];
                    }
                    else
                    {
                        c = directionTable[2 + startAngle];
                    }
                }
                else
                {
                    c = directionTable[2 + startAngle];
                }
                // currentKeyCode holds this frame's result; previousKeyCode is the key still held.
                currentKeyCode = c;
                // The previous key is released before the new one is pressed. A dead-zone result
                // of -9999 is never pressed, but it replaces previousKeyCode, so a return to the
                // same direction presses it again.
                if (previousKeyCode != currentKeyCode)
                {
                    if (previousKeyCode >= 0)
                    {
                        int cur = previousKeyCode;
                        engine.releaseKey(cur);
                    }
                    previousKeyCode = currentKeyCode;
                    if (currentKeyCode >= 0)
                    {
                        int cur = currentKeyCode;
                        engine.pressKey(cur);
                    }
                }
            }
            else
            {
                // Without a highlighted pad slot both tracked keys are released, so lifting the
                // finger, which clears bit 4, stops the movement.
                if (currentKeyCode >= 0)
                {
                    int cur = currentKeyCode;
                    engine.releaseKey(cur);
                }
                if (previousKeyCode >= 0)
                {
                    int cur = previousKeyCode;
                    engine.releaseKey(cur);
                }
                // Resetting both to -1 makes the next highlighted frame press its direction
                // afresh.
                currentKeyCode = -1;
                previousKeyCode = -1;
            }
        }
    }

    /**
     * Records a drag. The soft-key flags mark touches in the bottom corners: y above 300 with x
     * above 400 is the right one, and x below 60 is the left one. The point then replaces any
     * earlier unprocessed event and is also passed to TouchInput.
     */
    final void onPointerDrag(int x, int y)
    {
        if (y > 300 && x > 400)
        {
            Engine480x320.rightSoftKeyTouched = true;
        }
        else
        {
            Engine480x320.rightSoftKeyTouched = false;
        }
        if (x < 60 && y > 300)
        {
            Engine480x320.leftSoftKeyTouched = true;
        }
        else
        {
            Engine480x320.leftSoftKeyTouched = false;
        }
        int[] newTouch = toPoint(x, y);
        int newX = newTouch[0];
        int newY = newTouch[1];
        touchX = newX;
        touchY = newY;
        touchAction = 2;
        TouchInput.pointerDragged(touchX, touchY);
        return;
    }

    /**
     * Records a release. The corner flags are set for the duration of the TouchInput call and then
     * cleared, so a release never leaves them true.
     */
    final void onPointerRelease(int x, int y)
    {
        if (y > 300 && x > 400)
        {
            Engine480x320.rightSoftKeyTouched = true;
        }
        else
        {
            Engine480x320.rightSoftKeyTouched = false;
        }
        if (x < 60 && y > 300)
        {
            Engine480x320.leftSoftKeyTouched = true;
        }
        else
        {
            Engine480x320.leftSoftKeyTouched = false;
        }
        int[] newTouch = toPoint(x, y);
        int newX = newTouch[0];
        int newY = newTouch[1];
        touchX = newX;
        touchY = newY;
        touchAction = 1;
        TouchInput.pointerReleased(touchX, touchY);
        Engine480x320.rightSoftKeyTouched = false;
        Engine480x320.leftSoftKeyTouched = false;
    }

    /**
     * Records a press as touchAction 0; a release that arrives before the next update overwrites
     * it.
     */
    final void onPointerPress(int x, int y)
    {
        if (y > 300 && x > 400)
        {
            Engine480x320.rightSoftKeyTouched = true;
        }
        else
        {
            Engine480x320.rightSoftKeyTouched = false;
        }
        if (x < 60 && y > 300)
        {
            Engine480x320.leftSoftKeyTouched = true;
        }
        else
        {
            Engine480x320.leftSoftKeyTouched = false;
        }
        int[] newTouch = toPoint(x, y);
        int newX = newTouch[0];
        int newY = newTouch[1];
        touchX = newX;
        touchY = newY;
        touchAction = 0;
        TouchInput.pointerPressed(touchX, touchY);
    }
}
