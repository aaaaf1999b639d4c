/*
 * Turns touches on the 320x240 menu screens into the key presses and selection changes that the
 * keypad would produce. The touch methods record the latest point and a touchState: 0 for a press,
 * 2 for a hold or move, 1 for a release. updateFrame consumes that state once per frame. It first
 * sends delayed presses and queued releases. It then rebuilds its targets when Engine320x240.state
 * or the getScreenMode sub-mode changes: buttons in the static buttonTable, and hit zones in
 * regionRects. The per-state branches then call dispatchButtonAction and hover, which call
 * pressKey/releaseKey on the engine and write zone indices into its selection fields. In state 18
 * a touch pad centered on (67, 175) also turns the angle of the touch into direction keys.
 */
package com.solsatra.android.ANMP.GloftAQHM.S320x240;

/**
 * Touch controller for menu screens in the 320x240 resolution.
 *
 * <p>Hit rectangles are stored in a single int[175] array (35 regions x 5 fields),
 * each holding {x, y, width, height, keyCode}. updateFrame() rebuilds them when
 * the screen or its mode changes and hit-tests the current touch every frame.
 */
public final class MenuTouchController
{
    /**
     * Engine that receives every pressKey/releaseKey call made here. The constructor stores it, so
     * it is the engine passed to the first getInstance call, and the static helpers reach it
     * through this field.
     */
    private static Engine320x240 gameState;
    /**
     * Shared controller, created the first time getInstance is called.
     */
    private static MenuTouchController instance;
    /**
     * Set by hover when a shop tab or item zone is touched in state 31 mode 0. While it is set and
     * shopFocus is 0 or 1, getScreenMode reports mode 10, and the mode 10 rebuild clears it again.
     * That round trip makes updateFrame rebuild the shop zones after a tab or item change.
     */
    static boolean itemTouched = false;
    /**
     * Raised by hover when a shop option zone is under the touch, and lowered when a tab or item
     * zone is touched.
     */
    static boolean itemHovered = false;
    /**
     * Whether the option zones of the selected shop item may be touched. The state 31 mode 0
     * rebuild recomputes it, and hover reads it to decide which zone index after the items carries
     * the free-cash flags.
     */
    static boolean itemsEnabled = true;

    // Touch state constants
    private static final int TOUCH_NONE = -1;
    /**
     * Latest touch point in screen pixels. -9999 on both axes means that no point is held, as
     * resetTouch sets it.
     */
    private int touchX, touchY;
    /**
     * 0 after onTouchPress, 2 after onTouchHold, 1 after onTouchRelease, and TOUCH_NONE once the
     * touch is consumed or reset. hover and dispatchButtonAction do nothing while it is -1.
     */
    private int touchState = TOUCH_NONE;

    // Soft-key and keypad buttons.
    // Each element : { x, y, w, h, keyCode, state, type, delay }
    //   state : 0 = unavailable, 1 = available, 2 = touched
    //   type  : how touches on the button become key events (see dispatchButtonAction)
    //   delay : frames to wait before the key is sent (0 = at once)
    private static int[][] buttonTable =
    {
        { -1, -1, -1, -1,  48, 0, 0, 0},
        { -1, -1, -1, -1,  49, 0, 0, 0},
        { -1, -1, -1, -1,  50, 0, 0, 0},
        { -1, -1, -1, -1,  51, 0, 0, 0},
        { -1, -1, -1, -1,  52, 0, 0, 0},
        { -1, -1, -1, -1,  53, 0, 0, 0},
        { -1, -1, -1, -1,  54, 0, 0, 0},
        { -1, -1, -1, -1,  55, 0, 0, 0},
        { -1, -1, -1, -1,  56, 0, 0, 0},
        { -1, -1, -1, -1,  57, 0, 0, 0},
        { -1, -1, -1, -1,  35, 0, 0, 0},   //#
        { -1, -1, -1, -1,  42, 0, 0, 0},   //*
        { -1, -1, -1, -1, -6, 0, 0, 0},   //left softkey
        { -1, -1, -1, -1, -7, 0, 0, 0},   //right softkey
    };
    /**
     * Activated when selection of hit test region with touch is changed
     */
    public static boolean selectionChanged = false;
    /**
     * Zone index of the previous press. It is compared on the next press so that selectionChanged
     * is raised only when a different zone is pressed.
     */
    private static int lastSelected = 0;

    /**
     * Direction keys picked from the touch angle around (67, 175)
     */
    private static int hoveredSlotMachine = -1;
    /**
     * Direction key that the end-of-frame pad logic in updateFrame holds down, or -1. It is
     * compared with hoveredSlotMachine so that each direction is pressed once and released when
     * the direction changes.
     */
    private static int lastSelectedSlotMachine = -1;
    /**
     * The end-of-frame pad logic in updateFrame runs only while this is 0. The state 18 mode 0
     * rebuild sets it to 0.
     */
    private static int listDirection = -1;
    /**
     * Key held by the second pad loop of state 18, kept so that it can be released when the touch
     * turns to another direction.
     */
    private static int padKey = -1;
    /**
     * Twelve key codes indexed by sector + slice. The sector is 0, 3, 6 or 9, one for each sign
     * combination of dx and dy. The slice 0..2 is the 30-degree band inside that quadrant, as
     * angleSector computes it.
     */
    private static int[] Offsets = {54,57,56,56,55,52,52,49,50,50,51,54};
    /**
     * Gates the end-of-frame pad logic together with listDirection. The state 18 rebuilds set it.
     */
    public static boolean isMouseOverEnabled = false;

    /**
     * Engine state the current targets were built for. updateFrame compares it with
     * Engine320x240.state each frame to detect a screen change.
     */
    private int currentState;
    /**
     * getScreenMode result the targets were built for, so a change of sub-mode within one state
     * also triggers a rebuild.
     */
    private int currentSubState;
    /**
     * Any value other than -1 forces one rebuild in updateFrame, which then sets it back to -1.
     */
    private int lastState;
    /**
     * True on the frame the targets are rebuilt. The state branches run their one-time setup of
     * zones, buttons and soft keys while it is set.
     */
    private boolean isNewState;
    /**
     * One flag per buttonTable row, in the same order. A set flag makes the next updateFrame call
     * releaseKey for that row's key, which turns a press into a one-frame tap.
     */
    private boolean[] releaseButtons;
    /**
     * Pending delayed press armed by dispatchButtonAction for a button whose delay column is above
     * 0. updateFrame counts it down and then fires it.
     */
    private boolean flagDelayButton;
    /**
     * Frames left before the delayed press fires. updateFrame returns early on every frame while
     * the decremented count is still 0 or more.
     */
    private int flagDelayCount;
    /**
     * 1 means the delayed press sends the key of row flagDelayId; 2 means it sends key 0.
     */
    private int flagDelayType;
    /**
     * The state branches handle the touch only while this is negative. resetTouch sets it to -1,
     * and updateFrame decrements it on frames that are not rebuilds, so it stays negative once a
     * reset has happened.
     */
    private int cycle;
    /**
     * buttonTable row whose key the delayed press sends.
     */
    private int flagDelayId;
    /**
     * State value written into that row when the delayed press fires and bit 2 of flagDelayLevel
     * is set.
     */
    private int flagDelayPos;
    /**
     * Bit mask of follow-up steps for the delayed press: 1 resets the touch, 2 restores the row
     * state from flagDelayPos, and 4 queues the key release. dispatchButtonAction passes 7 to
     * request all three.
     */
    private int flagDelayLevel;
    /**
     * Requested availability of the left and right soft keys. displaySoftKey turns these flags
     * into buttonTable rows 12 and 13, or marks those rows unavailable.
     */
    private boolean leftSoftKeyAvailable;
    private boolean rightSoftKeyAvailable;

    /**
     * Hit-test rectangle coordinates for the current menu (up to 35 regions)
     */
    private int[] regionRects = new int[175];

    /**
     * Hit-test regions in current menu
     */
    private int regionCount;

    /**
     * Hit-test region that player currently hover over
     */
    private int selectedRegion;

    /**
     * Clears stale buttons or hit zones on the first pass after entering screen 7
     */
    private boolean resetForNewSlot = false;

    /**
     * Flattened list of hit entries, 6 ints each: { id, x, y, w, h, flags }
     * (flags: 1 = used, 2 = enabled, 4 = touched).
     */
    private int[] clothesRects = new int[198];
    /**
     * Number of entries in use at the front of clothesRects, at most 33 because 198 / 6 = 33. Each
     * rebuild resets it to 0.
     */
    private int clothesRectCount = 0;

    /**
     * Previously-touched state + position
     */
    private int prevTouchState = -9999;
    /**
     * -9999 means no touch has been recorded yet. In state 18 mode 0, updateFrame copies the
     * current touch here each frame, and the end-of-frame pad logic measures the angle from this
     * point.
     */
    private int prevTouchX = -9999;
    private int prevTouchY = -9999;
    private int dragClothesId = -1;  // id of the entry the touch was released on

    /**
     * Starts with currentState, currentSubState and lastState at -1, isNewState set, no touch
     * point and no delayed press pending. The engine goes into the static gameState that the
     * static helpers share.
     */
    private MenuTouchController(final Engine320x240 engine)
    {
        this.currentState = -1;
        this.currentSubState = -1;
        this.lastState = -1;
        this.isNewState = true;
        this.releaseButtons = new boolean[14];
        this.flagDelayButton = false;
        this.flagDelayCount = -1;
        this.flagDelayType = 0;
        this.cycle = 0;
        this.flagDelayId = -1;
        this.flagDelayPos = -1;
        this.flagDelayLevel = 0;
        MenuTouchController.gameState = engine;
        MenuTouchController.this.touchX = -9999;
        MenuTouchController.this.touchY = -9999;
    }

    /**
     * Marks the first buttonTable row whose key column equals keyCode, so that the next
     * updateFrame releases that key. A code that is in no row marks nothing. For example, 53 marks
     * row 5 and -7 marks row 13.
     */
    private void setReleaseButton(final int keyCode)
    {
        for (int i = 0; i < 14; ++i)
        {
            if (MenuTouchController.buttonTable[i][4] == keyCode)
            {
                this.releaseButtons[i] = true;
                break;
            }
        }
    }

    /**
     * Sets the row state to 0, so dispatchButtonAction skips the row. Its coordinates, type and
     * delay keep their values.
     */
    private static void resetButton(final int index)
    {
        MenuTouchController.buttonTable[index][5] = 0;
    }

    /**
     * Once the instance exists, the engine passed on later calls is not used.
     */
    public static MenuTouchController getInstance(final Engine320x240 engine)
    {
        if (MenuTouchController.instance == null)
        {
            MenuTouchController.instance = new MenuTouchController(engine);
        }
        return MenuTouchController.instance;
    }

    /**
     * Appends a zone with the given rectangle and 53 in its key field. After 35 zones, further
     * calls are dropped without notice, so index-based mappings in hover depend on staying under
     * that cap.
     */
    private void defineHitZone(final int x, final int y, final int width, final int height, final int keyCode)
    {
        if (this.regionCount < 35)
        {
            this.regionRects[this.regionCount * 5] = x;
            this.regionRects[this.regionCount * 5 + 1] = y;
            this.regionRects[this.regionCount * 5 + 2] = width;
            this.regionRects[this.regionCount * 5 + 3] = height;
            this.regionRects[this.regionCount * 5 + 4] = 53;
            ++this.regionCount;
        }
    }

    /**
     * Places the button in row index and makes it available (state 1) with the given type. The key
     * and delay columns keep their values, so the row still sends the key listed for it in the
     * table.
     */
    private static void defineButton(final int index, final int x, final int y, final int width, final int height, final int type)
    {
        MenuTouchController.buttonTable[index][0] = x;
        MenuTouchController.buttonTable[index][1] = y;
        MenuTouchController.buttonTable[index][2] = width;
        MenuTouchController.buttonTable[index][3] = height;
        MenuTouchController.buttonTable[index][5] = 1;
        MenuTouchController.buttonTable[index][6] = type;
    }

    /**
     * Appends a zone sized from the first frame of animation layout[7] in sprite layout[5] and
     * centered on (layout[2], layout[3]). The zone is grown by extraWidth/extraHeight and then
     * shifted by offsetX/offsetY. Example: center (100, 50), a 40x20 frame, 40/40 extra and no
     * offset give a width of 80, a height of 60 and a top-left corner at (60, 20). Unlike the
     * three-argument form, the caller's keyCode is stored.
     */
    private void defineHitZoneFromKZ(final int group, final int index, final int keyCode, final int offsetX, final int offsetY, final int extraWidth, final int extraHeight)
    {
        final short[] layout = Engine320x240.layouts[group][index];
        final short spriteId = layout[5];
        final short animId = layout[7];
        final short centerX = layout[2];
        final short centerY = layout[3];
        final SpriteFrames sprite = Engine320x240.sprites[spriteId];
        int frame = sprite.getAnimFrame(animId, 0);
        int width = sprite.getFrameWidth(frame) + extraWidth;
        int height = sprite.getFrameHeight(frame) + extraHeight;
        if (this.regionCount < 35)
        {
            final int offset = this.regionCount * 5;
            this.regionRects[offset] = centerX - width / 2 + offsetX;
            this.regionRects[offset + 1] = centerY - height / 2 + offsetY;
            this.regionRects[offset + 2] = width;
            this.regionRects[offset + 3] = height;
            this.regionRects[offset + 4] = keyCode;
            ++this.regionCount;
        }
    }

    /**
     * Only records the request; displaySoftKey must run afterwards for rows 12 and 13 to change.
     */
    private void enableSoftKeys(final boolean left, final boolean right)
    {
        this.leftSoftKeyAvailable = left;
        this.rightSoftKeyAvailable = right;
    }

    /**
     * Derives a sub-mode number for the current Engine320x240.state from popup, confirmation,
     * tutorial and scroll fields. updateFrame rebuilds the targets when the value changes, and
     * hover and the state branches switch on it. The checks run in order and the first match wins,
     * so an earlier popup or scroll test hides later tutorial modes. States with no branch here
     * return -1.
     */
    private static int getScreenMode()
    {
        if (Engine320x240.state == 18)
        {
            // In state 18 a popup gives mode 2. Pending rewards, a running transitionTimer or
            // player action 116 give mode 3. Otherwise alternateMode picks 1 over 0.
            if (Engine320x240.popup != null)
            {
                return 2;
            }
            if (Engine320x240.pendingRewards > 0 || Engine320x240.transitionTimer != 0 || Engine320x240.popup != null || Engine320x240.player.action == 116)
            {
                return 3;
            }
            if (!Engine320x240.alternateMode)
            {
                return 0;
            }
            return 1;
        }
        else if (Engine320x240.state == 7)
        {
            // States 7, 3 and 13 share one rule: 0 while a confirmation is shown, 1 otherwise.
            if (Engine320x240.confirmShown)
            {
                return 0;
            }
            return 1;
        }
        else if (Engine320x240.state == 3)
        {
            if (Engine320x240.confirmShown)
            {
                return 0;
            }
            return 1;
        }
        else
        {
            if (Engine320x240.state == 13)
            {
                if (Engine320x240.confirmShown)
                {
                    return 0;
                }
                return 1;
            }
            else
            {
                // State 8 skips this block and continues with the shop checks after it.
                if (Engine320x240.state != 8)
                {
                    if (Engine320x240.state == 31)
                    {
                        // In state 31 a busy store (12) and shopFocus 3 (13) take precedence over
                        // everything else, followed by an item strip that is still scrolling (5).
                        if (Engine320x240.storeBusy)
                        {
                            return 12;
                        }
                        if (Engine320x240.shopFocus == 3)
                        {
                            return 13;
                        }
                        // The item strip counts as settled when shopItemScroll is a multiple of
                        // 80, or on tabs 4 and 5 when it is 12 past one. Example: hover starts tab
                        // 4 at -148. -148 % 80 is -68, but (-148 - 12) % 80 is 0, so mode 5 is not
                        // reported.
                        if (Engine320x240.shopItemScroll % 80 != 0 && ((Engine320x240.shopItemScroll - 12) % 80 != 0 || (Engine320x240.shopTab != 4 && Engine320x240.shopTab != 5)))
                        {
                            return 5;
                        }
                        // Tutorial steps and phases map to modes 11, 3, 4, 6, 8 and 7. Each check
                        // requires isTutorialActive, so outside the tutorial all of them are
                        // skipped.
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 4 && Engine320x240.tutorialPhase == 2 && !Engine320x240.confirmShown)
                        {
                            return 11;
                        }
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 2 && Engine320x240.tutorialPhase == 0)
                        {
                            return 3;
                        }
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 3 && Engine320x240.tutorialPhase == 2 && Engine320x240.popup != null && Engine320x240.popup.isActive())
                        {
                            return 4;
                        }
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 1 && Engine320x240.tutorialPhase == 0)
                        {
                            return 6;
                        }
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 3 && Engine320x240.tutorialPhase == 0)
                        {
                            return 8;
                        }
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 2 && Engine320x240.tutorialPhase == 2)
                        {
                            return 7;
                        }
                        // With focus 0 or 1 the result is 2 for a confirmation, 10 while
                        // itemTouched is set, and 0 for the plain grid. Focus 2 gives 9 with a
                        // confirmation and 1 without. Any other focus gives -1.
                        if (Engine320x240.shopFocus == 0 || Engine320x240.shopFocus == 1)
                        {
                            if (Engine320x240.confirmShown)
                            {
                                return 2;
                            }
                            if (MenuTouchController.itemTouched)
                            {
                                return 10;
                            }
                            return 0;
                        }
                        else
                        {
                            if (Engine320x240.shopFocus != 2)
                            {
                                return -1;
                            }
                            if (Engine320x240.confirmShown)
                            {
                                return 9;
                            }
                            return 1;
                        }
                    }
                    else if (Engine320x240.state == 9)
                    {
                        // State 9 gives 0 without a confirmation, 2 for message 97 and 1 for other
                        // messages.
                        if (!Engine320x240.confirmShown)
                        {
                            return 0;
                        }
                        if (Engine320x240.messageId == 97)
                        {
                            return 2;
                        }
                        return 1;
                    }
                    else
                    {
                        if (Engine320x240.state == 22)
                        {
                            // In state 22 a popup, or a pending event that is not done, gives 8
                            // before the tutorial checks. Messages 546, 550 and 552 give 1 and
                            // message 575 gives 6. A confirmation with any other message falls
                            // through to the state 35 test and ends at -1.
                            if (Engine320x240.popup != null || (Engine320x240.eventPending && !Engine320x240.eventDone))
                            {
                                return 8;
                            }
                            if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 0 && Engine320x240.popup == null && Engine320x240.previousState == 31)
                            {
                                return 7;
                            }
                            if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 0)
                            {
                                return 3;
                            }
                            if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 1)
                            {
                                return 4;
                            }
                            if (!Engine320x240.confirmShown)
                            {
                                if (Engine320x240.questAvailable)
                                {
                                    return 2;
                                }
                                return 5;
                            }
                            else
                            {
                                if (Engine320x240.messageId == 546 || Engine320x240.messageId == 550 || Engine320x240.messageId == 552)
                                {
                                    return 1;
                                }
                                if (Engine320x240.messageId == 575)
                                {
                                    return 6;
                                }
                            }
                        }
                        if (Engine320x240.state == 35)
                        {
                            // Phone screen 3 gives mode 3, screens 4 to 6 share mode 5, and screen
                            // 1 gives 6 with a confirmation or 1 without. Other screens return -1.
                            if (Engine320x240.phoneScreen == 3)
                            {
                                return 3;
                            }
                            if (Engine320x240.phoneScreen == 5 || Engine320x240.phoneScreen == 4 || Engine320x240.phoneScreen == 6)
                            {
                                return 5;
                            }
                            if (Engine320x240.phoneScreen == 1)
                            {
                                if (Engine320x240.confirmShown)
                                {
                                    return 6;
                                }
                                return 1;
                            }
                        }
                        return -1;
                    }
                }
                // Only state 8 reaches this point. An unsuppressed popup gives 4, a scroll that is
                // not on a 104-pixel step gives 5, a nonzero scroll speed gives 6, and tutorial
                // step 0 gives 2. Otherwise confirmShown picks 0 over 1.
                if (Engine320x240.popup != null && !Engine320x240.popupSuppressed)
                {
                    return 4;
                }
                if (Engine320x240.shopScroll % 104 != 0)
                {
                    return 5;
                }
                if (Engine320x240.shopScrollSpeed != 0)
                {
                    return 6;
                }
                if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 0)
                {
                    return 2;
                }
                if (Engine320x240.confirmShown)
                {
                    return 0;
                }
                return 1;
            }
        }
    }

    /**
     * Builds a zone from layout group 49 and takes the frame number directly from layout[6] rather
     * than from an animation. The zone gets 53 in its key field, and offsets and extra size work
     * as in the seven-argument defineHitZoneFromKZ.
     */
    private void defineHitZoneFromITEM(final int group, final int index, final int keyCode, final int offsetX, final int offsetY, final int extraWidth, final int extraHeight)
    {
        final short[] layout = Engine320x240.layouts[49][index];
        final short spriteId = layout[5];
        final short centerX = layout[2];
        final short centerY = layout[3];
        final short frame = layout[6];
        final SpriteFrames sprite = Engine320x240.sprites[spriteId];
        final int width = sprite.getFrameWidth(frame) + extraWidth;
        final int height = sprite.getFrameHeight(frame) + extraHeight;
        if (this.regionCount < 35)
        {
            final int offset = this.regionCount * 5;
            this.regionRects[offset] = centerX - width / 2 + offsetX;
            this.regionRects[offset + 1] = centerY - height / 2 + offsetY;
            this.regionRects[offset + 2] = width;
            this.regionRects[offset + 3] = height;
            this.regionRects[offset + 4] = 53;
            ++this.regionCount;
        }
    }

    /**
     * Tests whether the current touch is inside frame {@code index} of layout group 35,
     * enlarged by 20 pixels in width and height.
     */
    private static boolean testTouchRegion(final int group, final int index, final int offsetX, final int offsetY, final int extraWidth, final int extraHeight)
    {
        // The top-left corner comes from the unenlarged frame, so the extra 20 pixels extend the
        // rectangle only to the right and downward. Example: center (100, 60) with a 30x16 frame
        // spans x 85..135 and y 52..88.
        final int[] rect = new int[4];
        final short[] layout = Engine320x240.layouts[35][index];
        final short spriteId = layout[5];
        final short animId = layout[7];
        final short centerX = layout[2];
        final short centerY = layout[3];
        final SpriteFrames sprite = Engine320x240.sprites[spriteId];
        final int frame = sprite.getAnimFrame(animId, 0);
        final int v = sprite.getFrameWidth(frame);
        final int w = sprite.getFrameHeight(frame);
        rect[0] = centerX - v / 2;
        rect[1] = centerY - w / 2;
        rect[2] = v + 20;
        rect[3] = w + 20;
        return Engine320x240.isTouchInRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Walks all 14 buttonTable rows and turns the current touch into key events according to the
     * type of each available row. Type 0 acts as a held key: pressKey on a press or hold inside,
     * releaseKey on a release inside or on moving out. Type 1 taps on release inside: pressKey
     * now, and releaseKey next frame via releaseButtons or after the row's delay. Type 2 fires the
     * same tap while the touch is held inside. Rows in state 0 are skipped.
     */
    private void dispatchButtonAction()
    {
        final int touchX = this.touchX;
        final int touchY = this.touchY;
        // When the touch was already consumed or reset, nothing changes and each row keeps its
        // last state until the next touch.
        if (this.touchState != -1)
        {
            for (int i = 0; i < MenuTouchController.buttonTable.length; ++i)
            {
                final int type = MenuTouchController.buttonTable[i][6];
                final boolean available = MenuTouchController.buttonTable[i][5] > 0;
                if (available)
                {
                    switch (type)
                    {
                        case 0:
                        {
                            // All four edges count as inside here, unlike hover, which excludes
                            // the right and bottom edges.
                            if (touchX >= MenuTouchController.buttonTable[i][0] && touchX <= MenuTouchController.buttonTable[i][0] + MenuTouchController.buttonTable[i][2] && touchY >= MenuTouchController.buttonTable[i][1] && touchY <= MenuTouchController.buttonTable[i][1] + MenuTouchController.buttonTable[i][3])
                            {
                                if (this.touchState == 1)
                                {
                                    final int keyCode = MenuTouchController.buttonTable[i][4];
                                    MenuTouchController.gameState.releaseKey(keyCode);
                                    // touchState becomes -1, so later rows and the hover call in
                                    // the same frame see no touch and the release is not handled
                                    // twice.
                                    this.touchState = -1;
                                    MenuTouchController.buttonTable[i][5] = 1;
                                    this.resetTouch();
                                    break;
                                }
                                if (this.touchState == 2 || this.touchState == 0)
                                {
                                    // State 2 records that the key is down, so repeated press and
                                    // hold frames call pressKey once.
                                    if (MenuTouchController.buttonTable[i][5] != 2)
                                    {
                                        final int keyCode = MenuTouchController.buttonTable[i][4];
                                        MenuTouchController.gameState.pressKey(keyCode);
                                    }
                                    MenuTouchController.buttonTable[i][5] = 2;
                                    break;
                                }
                                break;
                            }
                            else
                            {
                                // Sliding off a held type 0 button releases its key, so the key
                                // does not stay down after the finger has left.
                                if (MenuTouchController.buttonTable[i][5] == 2)
                                {
                                    final int keyCode = MenuTouchController.buttonTable[i][4];
                                    MenuTouchController.gameState.releaseKey(keyCode);
                                }
                                MenuTouchController.buttonTable[i][5] = 1;
                                break;
                            }
                        }
                        case 1:
                        {
                            if (touchX >= MenuTouchController.buttonTable[i][0] && touchX <= MenuTouchController.buttonTable[i][0] + MenuTouchController.buttonTable[i][2] && touchY >= MenuTouchController.buttonTable[i][1] && touchY <= MenuTouchController.buttonTable[i][1] + MenuTouchController.buttonTable[i][3])
                            {
                                if (this.touchState == 1)
                                {
                                    // With a delay, the press is handed to updateFrame.
                                    // flagDelayLevel 7 asks updateFrame to reset the touch,
                                    // restore state 1 from flagDelayPos and queue the release once
                                    // the count runs out.
                                    if (MenuTouchController.buttonTable[i][7] > 0)
                                    {
                                        this.flagDelayButton = true;
                                        this.flagDelayType = 1;
                                        this.flagDelayCount = MenuTouchController.buttonTable[i][7];
                                        this.flagDelayId = i;
                                        this.flagDelayPos = 1;
                                        this.flagDelayLevel = 7;
                                        break;
                                    }
                                    // Immediate tap: the key goes down now, and setReleaseButton
                                    // queues its release for the start of the next updateFrame.
                                    final int keyCode = MenuTouchController.buttonTable[i][4];
                                    MenuTouchController.gameState.pressKey(keyCode);
                                    this.resetTouch();
                                    MenuTouchController.buttonTable[i][5] = 1;
                                    this.setReleaseButton(MenuTouchController.buttonTable[i][4]);
                                    break;
                                }
                                else if (this.touchState == 2 || this.touchState == 0)
                                {
                                    // While the touch is pressed or held inside, the row is marked
                                    // touched (state 2), but no key is sent before the release.
                                    MenuTouchController.buttonTable[i][5] = 2;
                                    break;
                                }
                                break;
                            }
                            else
                            {
                                MenuTouchController.buttonTable[i][5] = 1;
                                break;
                            }
                        }
                        case 2:
                        {
                            if (touchX >= MenuTouchController.buttonTable[i][0] && touchX <= MenuTouchController.buttonTable[i][0] + MenuTouchController.buttonTable[i][2] && touchY >= MenuTouchController.buttonTable[i][1] && touchY <= MenuTouchController.buttonTable[i][1] + MenuTouchController.buttonTable[i][3])
                            {
                                // Type 2 reacts to touchState 2, which only onTouchHold sets. A
                                // plain press (0) only marks the row as touched.
                                if (this.touchState == 2)
                                {
                                    if (MenuTouchController.buttonTable[i][7] > 0)
                                    {
                                        this.flagDelayButton = true;
                                        this.flagDelayType = 1;
                                        this.flagDelayCount = MenuTouchController.buttonTable[i][7];
                                        this.flagDelayId = i;
                                        this.flagDelayPos = 1;
                                        this.flagDelayLevel = 7;
                                    }
                                    else
                                    {
                                        final int keyCode = MenuTouchController.buttonTable[i][4];
                                        MenuTouchController.gameState.pressKey(keyCode);
                                        this.resetTouch();
                                        this.setReleaseButton(MenuTouchController.buttonTable[i][4]);
                                        MenuTouchController.buttonTable[i][5] = 1;
                                    }
                                }
                                // After an immediate fire, resetTouch has set touchState to -1, so
                                // this branch marks the row touched only when the fire was delayed
                                // or the touch is a press.
                                if (this.touchState == 2 || this.touchState == 0)
                                {
                                    MenuTouchController.buttonTable[i][5] = 2;
                                    break;
                                }
                                break;
                            }
                            else
                            {
                                MenuTouchController.buttonTable[i][5] = 1;
                                break;
                            }
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Zeroes every column except the key code (index 4) in every row. This clears position, state,
     * type and delay together, while the key codes remain for setReleaseButton and later
     * defineButton calls.
     */
    private static void resetButtonState()
    {
        for (int i = 0; i < MenuTouchController.buttonTable.length; ++i)
        {
            for (int j = 0; j < MenuTouchController.buttonTable[i].length; ++j)
            {
                if (j != 4)
                {
                    MenuTouchController.buttonTable[i][j] = 0;
                }
            }
        }
    }

    /**
     * The data in regionRects is left in place. Lowering regionCount is enough, because hover and
     * the define methods look only at the first regionCount entries.
     */
    private void clearHitZones()
    {
        this.regionCount = 0;
        this.selectedRegion = -1;
    }

    /**
     * Finds the first zone in definition order that contains the touch; left and top edges count
     * as inside, right and bottom edges do not. On a press or hold, it stores the index in
     * selectedRegion and writes it into the selection field used by the current state and mode. On
     * a release, it acts only if the touch ends in the zone last selected, and then sends that
     * zone's key as a one-frame tap. Returns the zone index, or -1 when there is no touch or no
     * zone contains it.
     */
    private int hover()
    {
        final int x = this.touchX;
        final int y = this.touchY;
        if (this.touchState != -1)
        {
            for (int i = 0, offset = 0; i < this.regionCount; ++i, offset += 5)
            {
                if (x >= this.regionRects[offset] && y >= this.regionRects[offset + 1] && x < this.regionRects[offset] + this.regionRects[offset + 2] && y < this.regionRects[offset + 1] + this.regionRects[offset + 3])
                {
                    switch (this.touchState)
                    {
                        case 0:
                        case 2:
                        {
                            // selectionChanged is raised only by a new press on a different zone
                            // than the previous press. Holding and dragging never raise it.
                            if (this.touchState == 0)
                            {
                                if (i != MenuTouchController.lastSelected)
                                {
                                    MenuTouchController.selectionChanged = true;
                                }
                                MenuTouchController.lastSelected = i;
                            }
                            this.selectedRegion = i;
                            // In the state 3 confirmation, zone 0 means choice 1 and any other
                            // zone means choice 0. The confirmations in states 7, 9, 22, 31 and 35
                            // use the same mapping.
                            if (Engine320x240.confirmShown && Engine320x240.state == 3)
                            {
                                if (i == 0)
                                {
                                    Engine320x240.confirmChoice = 1;
                                    return i;
                                }
                                Engine320x240.confirmChoice = 0;
                                return i;
                            }
                            else if (Engine320x240.state == 7)
                            {
                                // With singleSelection set, any zone selects entry 0.
                                if (Engine320x240.singleSelection)
                                {
                                    Engine320x240.menuSelection = 0;
                                    return i;
                                }
                                else
                                {
                                    if (Engine320x240.confirmShown)
                                    {
                                        if (i == 0)
                                        {
                                            Engine320x240.confirmChoice = 1;
                                            return i;
                                        }
                                        Engine320x240.confirmChoice = 0;
                                        return i;
                                    }
                                    else
                                    {
                                        // State 7 mode 1 builds four fixed zones before its twelve
                                        // list cells, so an index of 4 or more is list entry i - 4
                                        // and indices 0..3 are tab selections. Example: i = 9
                                        // selects entry 5.
                                        if (i >= 4)
                                        {
                                            Engine320x240.changeSelection(Engine320x240.menuSelection, i - 4);
                                            if (Engine320x240.menuSelection != i - 4)
                                            {
                                                Engine320x240.menuSelection = i - 4;
                                            }
                                            return i;
                                        }
                                        Engine320x240.tabSelection = i;
                                        Engine320x240.tabActive = true;
                                        // Tab 3 is not made active while contactList is null or
                                        // empty.
                                        if (Engine320x240.tabSelection == 3 && (Engine320x240.contactList == null || Engine320x240.contactList.size() == 0))
                                        {
                                            Engine320x240.tabActive = false;
                                        }
                                        return i;
                                    }
                                }
                            }
                            else
                            {
                                if (Engine320x240.state == 18)
                                {
                                    if (i == 0)
                                    {
                                        Engine320x240.firstOptionTouched = true;
                                        return i;
                                    }
                                    Engine320x240.firstOptionTouched = false;
                                    return i;
                                }
                                else
                                {
                                    if (Engine320x240.state == 13)
                                    {
                                        if (Engine320x240.confirmShown)
                                        {
                                            Engine320x240.confirmChoice = i;
                                            return i;
                                        }
                                        Engine320x240.menuSelection = i;
                                        return i;
                                    }
                                    else if (Engine320x240.state == 9)
                                    {
                                        if (!Engine320x240.confirmShown)
                                        {
                                            Engine320x240.menuSelection = i;
                                            return i;
                                        }
                                        if (i == 0)
                                        {
                                            Engine320x240.confirmChoice = 1;
                                            return i;
                                        }
                                        Engine320x240.confirmChoice = 0;
                                        return i;
                                    }
                                    else
                                    {
                                        if (Engine320x240.state == 11)
                                        {
                                            if (!Engine320x240.listLocked)
                                            {
                                                Engine320x240.menuSelection = i;
                                            }
                                            return i;
                                        }
                                        if (Engine320x240.state == 36)
                                        {
                                            Engine320x240.menuSelection = i;
                                            return i;
                                        }
                                        else if (Engine320x240.state == 22)
                                        {
                                            // In state 22, modes 1 and 6 are two-button
                                            // confirmations and modes 2, 5 and 7 are lists. Any
                                            // other mode records only selectedRegion.
                                            if (getScreenMode() == 1 || getScreenMode() == 6)
                                            {
                                                if (i == 0)
                                                {
                                                    Engine320x240.confirmChoice = 1;
                                                    return i;
                                                }
                                                Engine320x240.confirmChoice = 0;
                                                return i;
                                            }
                                            else if (getScreenMode() == 7 || getScreenMode() == 5)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            else if (getScreenMode() == 2)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            return i;
                                        }
                                        else
                                        {
                                            if (Engine320x240.state == 8)
                                            {
                                                if (getScreenMode() == 1)
                                                {
                                                    // In the state 8 shop list, a touch inside the
                                                    // 315x200 panel at (5, 30) selects an item when i is
                                                    // within shopItems. A touch outside the panel clears
                                                    // shopHighlight instead.
                                                    if (Engine320x240.isTouchInRect(5, 30, 315, 200))
                                                    {
                                                        if (i < Engine320x240.shopItems.length)
                                                        {
                                                            Engine320x240.menuSelection = i;
                                                            return i;
                                                        }
                                                        return i;
                                                    }
                                                    else
                                                    {
                                                        Engine320x240.shopHighlight = -1;
                                                        return i;
                                                    }
                                                }
                                                else
                                                {
                                                    Engine320x240.confirmChoice = i;
                                                    return i;
                                                }
                                            }
                                            else if (Engine320x240.state == 15)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            else if (Engine320x240.state == 26)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            else if (Engine320x240.state == 31)
                                            {
                                                if (getScreenMode() == 0)
                                                {
                                                    // The state 31 mode 0 rebuild fixes the zone order:
                                                    // 6 tab zones (0..5), then itemCount item zones,
                                                    // then the option zones when they were built, and
                                                    // last the zone from layout 35/70. Example:
                                                    // itemCount 3 and optionCount 2 give items at 6..8,
                                                    // options at 9..10 and that last zone at 11 = 6 + 3
                                                    // + 2.
                                                    final int itemCount = Engine320x240.getTabItemCount(Engine320x240.shopTab);
                                                    final int optionCount = Engine320x240.getItemOptionCount(Engine320x240.shopTab, Engine320x240.shopItem);
                                                    if (i < 6)
                                                    {
                                                        // Switching tabs resets the item, the focus and both
                                                        // detail scrolls, and starts the item strip at -148
                                                        // on tabs 4 and 5 and at 0 otherwise. itemTouched
                                                        // then sends getScreenMode through mode 10, so the
                                                        // zones are rebuilt for the new tab.
                                                        if (Engine320x240.shopTab != i)
                                                        {
                                                            Engine320x240.shopItem = 0;
                                                            Engine320x240.shopFocus = 0;
                                                            Engine320x240.shopTab = i;
                                                            if (i == 4 || Engine320x240.shopTab == 5)
                                                            {
                                                                Engine320x240.shopItemScroll = -148;
                                                            }
                                                            else
                                                            {
                                                                Engine320x240.shopItemScroll = 0;
                                                            }
                                                            Engine320x240.shopDetailScroll = 0;
                                                            Engine320x240.shopDetailOffset = 0;
                                                            MenuTouchController.itemTouched = true;
                                                            MenuTouchController.itemHovered = false;
                                                            Engine320x240.playEffect(25);
                                                            return i;
                                                        }
                                                        MenuTouchController.itemTouched = true;
                                                        return i;
                                                    }
                                                    else
                                                    {
                                                        if (i < 6 + itemCount)
                                                        {
                                                            // An item counts only when the touch is inside the
                                                            // 160x160 area at (148, 61); on tabs 4 and 5 any hit
                                                            // on its zone counts. The sound and itemTouched
                                                            // follow only when the selected item actually
                                                            // changes.
                                                            if (Engine320x240.isTouchInRect(148, 61, 160, 160) || Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5)
                                                            {
                                                                Engine320x240.shopFocus = 1;
                                                                Engine320x240.shopItem = i - 6;
                                                                if (Engine320x240.lastShopItem != Engine320x240.shopItem)
                                                                {
                                                                    Engine320x240.playEffect(25);
                                                                    Engine320x240.lastShopItem = Engine320x240.shopItem;
                                                                    MenuTouchController.itemTouched = true;
                                                                }
                                                            }
                                                            MenuTouchController.itemHovered = false;
                                                            return i;
                                                        }
                                                        // On tabs 4 and 5, freeCashTouched is set for the
                                                        // zone right after the items. freeCashPressed is set
                                                        // for that same zone when hasFreeCashOffer returns
                                                        // true, and for the zone after it otherwise.
                                                        if (Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5)
                                                        {
                                                            if (Engine320x240.freeCashEnabled)
                                                            {
                                                                if (i == 6 + itemCount)
                                                                {
                                                                    Engine320x240.freeCashTouched = true;
                                                                }
                                                                if (Engine320x240.hasFreeCashOffer())
                                                                {
                                                                    if (i == 6 + itemCount)
                                                                    {
                                                                        GLLib.aR("------------- TOUCH FREE CASH -------------");
                                                                        Engine320x240.freeCashPressed = true;
                                                                    }
                                                                }
                                                                else if (i == 6 + itemCount + 1)
                                                                {
                                                                    GLLib.aR("------------- TOUCH FREE CASH -------------");
                                                                    Engine320x240.freeCashPressed = true;
                                                                }
                                                            }
                                                        }
                                                        else if (i <= 6 + itemCount + optionCount)
                                                        {
                                                            // Same condition as the rebuild's test for option
                                                            // zones. It decides whether the zone that raises the
                                                            // free-cash flags sits at 6 + itemCount +
                                                            // optionCount or at 6 + itemCount.
                                                            if (MenuTouchController.itemsEnabled && (Engine320x240.itemOwned || Engine320x240.tutorialPhase == 2 || Engine320x240.itemEquipped))
                                                            {
                                                                if (i == 6 + itemCount + optionCount)
                                                                {
                                                                    Engine320x240.freeCashTouched = true;
                                                                    GLLib.aR("------------- TOUCH FREE CASH -------------");
                                                                    Engine320x240.freeCashPressed = true;
                                                                }
                                                            }
                                                            else if (i == 6 + itemCount)
                                                            {
                                                                Engine320x240.freeCashTouched = true;
                                                                GLLib.aR("------------- TOUCH FREE CASH -------------");
                                                                Engine320x240.freeCashPressed = true;
                                                            }
                                                            // shopOption is counted from the first zone after
                                                            // the items. It becomes -1 while items are disabled.
                                                            if (MenuTouchController.itemsEnabled)
                                                            {
                                                                Engine320x240.shopOption = i - (6 + itemCount);
                                                                MenuTouchController.itemHovered = true;
                                                                return i;
                                                            }
                                                            Engine320x240.shopOption = -1;
                                                            return i;
                                                        }
                                                        return i;
                                                    }
                                                }
                                                else if (getScreenMode() == 2 || getScreenMode() == 9)
                                                {
                                                    // Purchase confirmation (modes 2 and 9): zone 0
                                                    // confirms, and any zone past 1 sets purchaseOption
                                                    // to 1. For zone 1, the effect depends on
                                                    // Engine320x240.cD() and on the purchase flags.
                                                    if (i == 0)
                                                    {
                                                        Engine320x240.confirmChoice = 1;
                                                        return i;
                                                    }
                                                    if (i == 1)
                                                    {
                                                        if (4 == Engine320x240.cD())
                                                        {
                                                            Engine320x240.confirmChoice = 0;
                                                            return i;
                                                        }
                                                        if (3 == Engine320x240.cD())
                                                        {
                                                            Engine320x240.confirmChoice = 0;
                                                            Engine320x240.purchaseOption = 0;
                                                            return i;
                                                        }
                                                        if (!Engine320x240.purchasePending && !Engine320x240.purchaseInProgress && (2 == Engine320x240.cD() || 5 == Engine320x240.cD()))
                                                        {
                                                            Engine320x240.purchaseRetry = true;
                                                            Engine320x240.confirmChoice = -1;
                                                            Engine320x240.purchaseOption = 0;
                                                            return i;
                                                        }
                                                        if (2 == Engine320x240.cD() || 5 == Engine320x240.cD() || 1 == Engine320x240.cD())
                                                        {
                                                            Engine320x240.purchaseRetry = false;
                                                            Engine320x240.confirmChoice = 0;
                                                            Engine320x240.purchaseOption = 0;
                                                            return i;
                                                        }
                                                        return i;
                                                    }
                                                    else
                                                    {
                                                        Engine320x240.purchaseOption = 1;
                                                        Engine320x240.confirmChoice = 0;
                                                        return i;
                                                    }
                                                }
                                                else if (getScreenMode() == 13)
                                                {
                                                    // Mode 13 picks between the two layout 44 zones
                                                    // built by the rebuild.
                                                    Engine320x240.choiceSelection = i;
                                                    return i;
                                                }
                                                else
                                                {
                                                    Engine320x240.shopOption = i;
                                                    return i;
                                                }
                                            }
                                            else if (Engine320x240.state == 26)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            else if (Engine320x240.state == 34)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            else if (Engine320x240.state == 21)
                                            {
                                                Engine320x240.menuSelection = i;
                                                return i;
                                            }
                                            else if (Engine320x240.state == 16)
                                            {
                                                // States 16 and 17 map zone 0 to scrollLeft and any
                                                // other zone to scrollRight.
                                                if (i == 0)
                                                {
                                                    Engine320x240.scrollLeft = true;
                                                    return i;
                                                }
                                                Engine320x240.scrollRight = true;
                                                return i;
                                            }
                                            else if (Engine320x240.state == 17)
                                            {
                                                if (i == 0)
                                                {
                                                    Engine320x240.scrollLeft = true;
                                                    return i;
                                                }
                                                Engine320x240.scrollRight = true;
                                                return i;
                                            }
                                            else
                                            {
                                                if (Engine320x240.state == 35)
                                                {
                                                    // Phone keypad and list modes store the zone index
                                                    // in keypadSelection. Mode 6 is a two-button
                                                    // confirmation, and mode 1 stores choiceSelection.
                                                    if (getScreenMode() == 3)
                                                    {
                                                        Engine320x240.keypadSelection = i;
                                                        return i;
                                                    }
                                                    else if (getScreenMode() == 5)
                                                    {
                                                        Engine320x240.keypadSelection = i;
                                                        return i;
                                                    }
                                                    else if (getScreenMode() == 6)
                                                    {
                                                        if (i == 0)
                                                        {
                                                            Engine320x240.confirmChoice = 1;
                                                            return i;
                                                        }
                                                        Engine320x240.confirmChoice = 0;
                                                        return i;
                                                    }
                                                    else
                                                    {
                                                        if (getScreenMode() == 1)
                                                        {
                                                            Engine320x240.choiceSelection = i;
                                                        }
                                                    }
                                                }
                                                return i;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        case 1:
                        {
                            // On a release, only the zone last selected by a press or hold reacts,
                            // and the point must be strictly inside it. A release on an edge pixel
                            // matched by the search above therefore sends nothing.
                            if (this.selectedRegion == i)
                            {
                                final int rectX = this.regionRects[i * 5];
                                final int rectY = this.regionRects[i * 5 + 1];
                                final int rectWidth = this.regionRects[i * 5 + 2];
                                final int rectHeight = this.regionRects[i * 5 + 3];
                                if (this.touchX > rectX && this.touchY > rectY && this.touchX < rectX + rectWidth && this.touchY < rectY + rectHeight)
                                {
                                    if (Engine320x240.state == 31)
                                    {
                                        if (getScreenMode() == 0)
                                        {
                                            final int itemCount = Engine320x240.getTabItemCount(Engine320x240.shopTab);
                                            GLLib.aR("---------- item num = " + itemCount + " -----------");
                                            final int optionCount = Engine320x240.getItemOptionCount(Engine320x240.shopTab, Engine320x240.shopItem);
                                            // In shop mode 0, a release on the free-cash zone logs
                                            // event "2985" and sets freeCashReleased. Which index
                                            // that zone has follows the same option-zone rule as
                                            // the press branch.
                                            if (i <= 6 + itemCount + optionCount || Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5)
                                            {
                                                if (Engine320x240.freeCashEnabled)
                                                {
                                                    if (MenuTouchController.itemsEnabled && (Engine320x240.itemOwned || Engine320x240.tutorialPhase == 2 || Engine320x240.itemEquipped))
                                                    {
                                                        if (i == 6 + itemCount + optionCount)
                                                        {
                                                            GLLib.aR("------------- TOUCH RELEASE FREE CASH -------------");
                                                            Engine320x240.logEvent("2985");
                                                            Engine320x240.freeCashReleased = true;
                                                        }
                                                    }
                                                    else if (i == 6 + itemCount)
                                                    {
                                                        GLLib.aR("------------- TOUCH RELEASE FREE CASH -------------");
                                                        Engine320x240.logEvent("2985");
                                                        Engine320x240.freeCashReleased = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else if (Engine320x240.state == 37)
                                    {
                                        // State 37 sets messageAction from unreadCount. Zone 3
                                        // needs no unread entries; zone 6 needs some and otherwise
                                        // sets -1. Other zones are taken when unreadCount is 0,
                                        // and zone 0 also when it is positive.
                                        if (i == 3)
                                        {
                                            if (Engine320x240.unreadCount <= 0)
                                            {
                                                Engine320x240.messageAction = i;
                                            }
                                        }
                                        else if (i == 6)
                                        {
                                            if (Engine320x240.unreadCount > 0)
                                            {
                                                Engine320x240.messageAction = i;
                                            }
                                            else
                                            {
                                                Engine320x240.messageAction = -1;
                                            }
                                        }
                                        else if (Engine320x240.unreadCount > 0 && (i == 0 || i == 6))
                                        {
                                            Engine320x240.messageAction = i;
                                        }
                                        else if (Engine320x240.unreadCount == 0)
                                        {
                                            Engine320x240.messageAction = i;
                                        }
                                    }
                                    // Whatever the state, the zone's stored key goes down now and
                                    // setReleaseButton queues its release for the next frame, so a
                                    // release on a zone acts like a key tap.
                                    final int keyCode = this.regionRects[i * 5 + 4];
                                    MenuTouchController.gameState.pressKey(keyCode);
                                    this.setReleaseButton(this.regionRects[i * 5 + 4]);
                                }
                                return i;
                            }
                            // The release landed in a different zone than the selected one, so the
                            // touch is dropped and no key is sent.
                            this.resetTouch();
                            return i;
                        }
                        default:
                        {
                            // A touchState other than 0, 1 or 2 stops at the first containing zone
                            // with no effect.
                            return i;
                        }
                    }
                }
            }
        }
        // There is no touch, or no zone contains it. Callers use a negative result to clear their
        // selection field.
        return -1;
    }

    /**
     * Turns the soft-key flags into buttonTable rows 12 and 13. An available key gets a type 1
     * button that taps on release, and an unavailable key's row gets state 0. In state 18 the left
     * key is sized from layout 15/8; otherwise both keys use the fixed strip from
     * addSimpleHitRegion. Calling it twice in a row gives the same result as calling it once.
     */
    private void displaySoftKey()
    {
        if (this.leftSoftKeyAvailable)
        {
            if (Engine320x240.state == 18)
            {
                this.activeHitRegionFromKZ(12, 15, 8, 1);
            }
            else
            {
                addSimpleHitRegion(12, 0);
            }
        }
        else
        {
            resetButton(12);
        }
        if (this.rightSoftKeyAvailable)
        {
            addSimpleHitRegion(13, 260);
        }
        else
        {
            resetButton(13);
        }
    }

    /**
     * Three-argument form: the first frame of animation layout[7], centered on the layout point,
     * with no growth or offset and 53 in the key field.
     */
    private void defineHitZoneFromKZ(final int group, final int index, final int keyCode)
    {
        final short[] layout = Engine320x240.layouts[group][index];
        final short spriteId = layout[5];
        final short animId = layout[7];
        final short centerX = layout[2];
        final short centerY = layout[3];
        final SpriteFrames sprite = Engine320x240.sprites[spriteId];
        final int frame = sprite.getAnimFrame(animId, 0);
        final int v = sprite.getFrameWidth(frame);
        final int w = sprite.getFrameHeight(frame);
        if (this.regionCount < 35)
        {
            final int offset = this.regionCount * 5;
            this.regionRects[offset] = centerX - v / 2;
            this.regionRects[offset + 1] = centerY - w / 2;
            this.regionRects[offset + 2] = v;
            this.regionRects[offset + 3] = w;
            this.regionRects[offset + 4] = 53;
            ++this.regionCount;
        }
    }

    /**
     * Builds a button rather than a zone in row buttonIndex, from the first animation frame of the
     * layout centered on its point. When spriteSources maps the sprite id to 20, sprite 20
     * supplies the frame size. The row keeps its key code, so row 12 sends -6.
     */
    private void activeHitRegionFromKZ(final int buttonIndex, final int group, final int index, final int type)
    {
        final int[] rect = new int[4];
        final short[] layout = Engine320x240.layouts[group][index];
        final short spriteId = layout[5];
        final short animId = layout[7];
        final short centerX = layout[2];
        final short centerY = layout[3];
        SpriteFrames sprite;
        if (Engine320x240.spriteSources[spriteId] == 20)
        {
            sprite = Engine320x240.sprites[20];
        }
        else
        {
            sprite = Engine320x240.sprites[spriteId];
        }
        final int frame = sprite.getAnimFrame(animId, 0);
        final int v = sprite.getFrameWidth(frame);
        final int w = sprite.getFrameHeight(frame);
        rect[0] = centerX - v / 2;
        rect[1] = centerY - w / 2;
        rect[2] = v;
        rect[3] = w;
        defineButton(buttonIndex, rect[0], rect[1], rect[2], rect[3], type);
    }

    /**
     * Point-in-rectangle test for hit-testing.
     */
    private static boolean containsPoint(final int px, final int py, final int rx, final int ry, final int rw, final int rh)
    {
        // A point exactly on any border is outside. clothesRects tracking in state 18 uses this
        // test.
        return px > rx && py > ry && px < rx + rw && py < ry + rh;
    }

    /**
     * Like the three-argument defineHitZoneFromKZ, but takes the frame number directly from
     * layout[6] and stores the caller's keyCode. This lets the state 35 keypad zones carry their
     * own digit codes.
     */
    private void defineHitZoneFromKZNoFlip(final int group, final int index, final int keyCode)
    {
        final short[] layout = Engine320x240.layouts[group][index];
        final short spriteId = layout[5];
        final short centerX = layout[2];
        final short centerY = layout[3];
        final short frame = layout[6];
        final SpriteFrames sprite = Engine320x240.sprites[spriteId];
        final int v = sprite.getFrameWidth(frame);
        final int w = sprite.getFrameHeight(frame);
        if (this.regionCount < 35)
        {
            final int offset = this.regionCount * 5;
            this.regionRects[offset] = centerX - v / 2;
            this.regionRects[offset + 1] = centerY - w / 2;
            this.regionRects[offset + 2] = v;
            this.regionRects[offset + 3] = w;
            this.regionRects[offset + 4] = keyCode;
            ++this.regionCount;
        }
    }

    /**
     * Computes a screen point and returns it as int[2].
     */
    private static int[] makePoint(final int x, final int y)
    {
        // Returns the coordinates unchanged in a new array. All three touch methods pass their
        // point through it before storing it.
        return new int[] { x, y };
    }

    /**
     * Convenience wrapper for static (non-animated) buttons.
     */
    private static void addSimpleHitRegion(final int index, final int x)
    {
        // Soft keys fill the bottom 30 pixels of the 240-pixel screen: y 210, 60x30, tap type 1. x
        // 0 places the left key, and x 260 the right key, which ends at the 320-pixel edge.
        defineButton(index, x, 210, 60, 30, 1);
    }

    /**
     * Checks if the current touch falls inside frame 7 of layout group 6.
     */
    private static boolean isPanelHit(final int group, final int index)
    {
        // The frame is centered on the layout point with no enlargement. States 19, 22, 25 and 28
        // use the result to set panelTouched.
        final int[] rect = new int[4];
        final short[] layout = Engine320x240.layouts[6][7];
        final short spriteId = layout[5];
        final short animId = layout[7];
        final short centerX = layout[2];
        final short centerY = layout[3];
        final SpriteFrames sprite = Engine320x240.sprites[spriteId];
        final int frame = sprite.getAnimFrame(animId, 0);
        final int v = sprite.getFrameWidth(frame);
        final int w = sprite.getFrameHeight(frame);
        rect[0] = centerX - v / 2;
        rect[1] = centerY - w / 2;
        rect[2] = v;
        rect[3] = w;
        return Engine320x240.isTouchInRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Maps a touch point to a direction key code from Offsets by its angle
     * around (67, 175); returns -9999 close to the center.
     */
    private int angleSector(final int px, final int py)
    {
        // Also records the point in prevTouchX/prevTouchY. dx and dy are measured from (67, 175),
        // the center of the 130x130 pad at (2, 110) that state 18 tests.
        this.prevTouchY = py;
        this.prevTouchX = px;
        int dy = this.prevTouchY - 175;
        int dx = this.prevTouchX - 67;
        int opposite;
        int adjacent;
        int sector;
        int result;

        // The adjacent axis turns from +x through +y and -x to -y over sectors 0, 3, 6 and 9, so
        // the twelve Offsets entries follow the circle in one rotational order.
        if (dx < 0 && dy < 0)
        {
            adjacent = -dx;
            opposite = -dy;
            sector = 6;
        }
        else if (dx < 0)
        {
            opposite = -dx;
            adjacent = dy;
            sector = 3;
        }
        else if (dy < 0)
        {
            adjacent = -dy;
            opposite = dx;
            sector = 9;
        }
        else
        {
            adjacent = dx;
            opposite = dy;
            sector = 0;
        }

        // No direction close to the center
        if (adjacent < 30 && opposite < 30)
        {
            // A touch within 30 pixels of the center on both axes, a square rather than a circle,
            // gives -9999, which callers treat as no direction.
            result = -9999;
        }
        else if (adjacent != 0)
        {
            // The slope is opposite/adjacent in 16.16 fixed point. 37837 and 113511 are about
            // 0.577 and 1.732 times 65536, the tangents of 30 and 60 degrees. Example: (127, 175)
            // gives dx 60, dy 0, slope 0 and Offsets[0]. (37, 115) gives sector 6, adjacent 30,
            // opposite 60, slope 131072 and Offsets[8].
            final int slope = (opposite << 16) / adjacent;
            if (slope <= 37837)
            {
                result = MenuTouchController.Offsets[sector];
            }
            else if (slope <= 113511)
            {
                result = MenuTouchController.Offsets[sector + 1];
            }
            else
            {
                result = MenuTouchController.Offsets[sector + 2];
            }
        }
        else
        {
            // A zero adjacent side is a 90-degree angle inside the quadrant, so the last slice is
            // used and no division by zero occurs.
            result = MenuTouchController.Offsets[sector + 2];
        }

        return result;
    }

    /**
     * Drops the current touch, so hover and dispatchButtonAction see nothing until the next touch
     * method runs. cycle goes to -1, which keeps the cycle < 0 guards in updateFrame open.
     */
    public final void resetTouch()
    {
        this.touchX = -9999;
        this.touchY = -9999;
        this.touchState = -1;
        this.cycle = -1;
    }

    /**
     * Per-frame driver. Step 1: a pending delayed press counts down, and ends the frame early
     * while it is still counting. Step 2: taps from the previous frame are released. Step 3: a
     * change of state or sub-mode resets the touch, zones, buttons and clothes entries. Step 4:
     * the branch for the current state builds its targets on a rebuild and, while cycle is
     * negative, runs dispatchButtonAction and hover. Step 5: the pad logic for entry 1000 runs
     * last.
     */
    public final void updateFrame()
    {
        if (this.flagDelayButton)
        {
            // Example: a delay of 3 armed in frame N gives counts 2, 1 and 0 in frames N+1 to N+3,
            // which all return early; frame N+4 sees -1 and fires. Releases queued in
            // releaseButtons also wait during those frames.
            --this.flagDelayCount;

            if (this.flagDelayCount >= 0)
            {
                return;
            }
            this.flagDelayButton = false;

            if (this.flagDelayType == 1)
            {
                final int flagDelayId = this.flagDelayId;
                final int keyCode = MenuTouchController.buttonTable[flagDelayId][4];
                MenuTouchController.gameState.pressKey(keyCode);
                // Bit 1 drops the touch, bit 2 writes flagDelayPos into the row state, and bit 4
                // queues the key release for the next frame.
                if ((this.flagDelayLevel & 0x1) != 0x0)
                {
                    this.resetTouch();
                }
                if ((this.flagDelayLevel & 0x2) != 0x0)
                {
                    MenuTouchController.buttonTable[flagDelayId][5] = this.flagDelayPos;
                }
                if ((this.flagDelayLevel & 0x4) != 0x0)
                {
                    this.setReleaseButton(MenuTouchController.buttonTable[flagDelayId][4]);
                }
            }
            else if (this.flagDelayType == 2)
            {
                MenuTouchController.gameState.pressKey(0);
                this.setReleaseButton(0);
            }
        }
        // Releases the keys that were pressed as taps in the previous frame. This runs before the
        // new touch is handled, so each tap stays down for one frame.
        for (int i = 0; i < 14; i++)
        {
            if (this.releaseButtons[i])
            {
                final int keyCode = MenuTouchController.buttonTable[i][4];
                MenuTouchController.gameState.releaseKey(keyCode);
                // Setting touchState to TOUCH_NONE also discards a touch recorded since the tap,
                // so that touch is not handled in the frame in which the tap is released.
                this.touchState = TOUCH_NONE;
                this.releaseButtons[i] = false;
            }
        }
        boolean isNewState = false;
        final int state = Engine320x240.state;
        final int screenMode = getScreenMode();

        // A rebuild happens when the engine state, the sub-mode or lastState has changed since the
        // last frame. The sub-mode is read once here, while later getScreenMode calls in the same
        // frame read the live fields again.
        if (state != this.currentState)
        {
            this.currentState = state;
            isNewState = true;
        }
        if (screenMode != this.currentSubState)
        {
            this.currentSubState = screenMode;
            isNewState = true;
        }
        if (-1 != this.lastState)
        {
            this.lastState = -1;
            isNewState = true;
        }
        this.isNewState = isNewState;
        if (this.isNewState)
        {
            // Before the state branch adds new targets, the old zones, button rows, clothes
            // entries and touch are discarded. A touch that began on the previous screen therefore
            // cannot trigger a target of the new one. GLLib.bO() is also called at this point.
            this.resetTouch();
            this.clearHitZones();
            resetButtonState();
            this.clothesRectCount = 0;
            GLLib.bO();
            this.enableSoftKeys(false, false);
            for (int j = 0; j < MenuTouchController.buttonTable.length; ++j)
            {
                resetButton(j);
            }
        }
        else
        {
            // On ordinary frames cycle keeps falling below -1, so the cycle < 0 guards stay open
            // once resetTouch has run.
            this.cycle--;
        }
        switch (this.currentState)
        {
            case 3:
            {
                // In the confirmation (mode 0), two zones come from layout 2/6 and 2/7 unless the
                // dialog is hidden, locked or not shown. Other modes get a full-screen tap button
                // on row 5, whose key is 53.
                if (this.isNewState)
                {
                    if (getScreenMode() == 0)
                    {
                        Engine320x240.confirmChoice = -1;
                        if (!Engine320x240.confirmHidden && !Engine320x240.confirmLocked && Engine320x240.confirmShown)
                        {
                            for (int i = 0; i < 2; ++i)
                            {
                                this.defineHitZoneFromKZ(2, i + 6, 53);
                            }
                        }
                    }
                    else
                    {
                        defineButton(5, 0, 0, 320, 240, 1);
                    }
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    // A touch on no zone clears confirmChoice, so the choice is dropped when the
                    // finger leaves both buttons.
                    if (this.hover() < 0)
                    {
                        Engine320x240.confirmChoice = -1;
                    }
                }
                break;
            }
            case 4:
            {
                if (this.isNewState)
                {
                    // State 4 has only a full-screen tap button on row 5 plus the soft keys. There
                    // are no zones, so hover is not called.
                    defineButton(5, 0, 0, 320, 240, 1);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                }
                break;
            }
            case 7:
            {
                if (this.isNewState)
                {
                    // resetForNewSlot lets the first cycle frame clear buttons or zones left over
                    // from the rebuild. tabSelection starts at -1, so no tab is selected.
                    this.enableSoftKeys(false, false);
                    this.resetForNewSlot = true;
                    Engine320x240.tabSelection = -1;
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    // When the popup is not suppressed, the previous state was not 31 and no popup
                    // is active, only the left soft key from layout 36/95 is offered.
                    if (!Engine320x240.popupSuppressed && Engine320x240.previousState != 31 && (Engine320x240.popup == null || !Engine320x240.popup.isActive()))
                    {
                        if (this.resetForNewSlot)
                        {
                            resetButtonState();
                            this.resetForNewSlot = false;
                        }
                        this.activeHitRegionFromKZ(12, 36, 95, 1);
                    }
                    else if (GLLib.cj() && Engine320x240.nextState == 13 || Engine320x240.popup == null || Engine320x240.popup.timer > 0 || !Engine320x240.popup.blocking)
                    {
                        if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 3 && Engine320x240.tutorialPhase == 0)
                        {
                            resetButtonState();
                            // Tutorial step 3 phase 0 uses a single zone from layout 36/45, grown
                            // by 40 pixels and shifted by the negated view offset.
                            this.defineHitZoneFromKZ(36, 45, 53, -Engine320x240.viewOffsetX, -Engine320x240.viewOffsetY, 40, 40);
                            this.hover();
                        }
                        else
                        {
                            if (getScreenMode() == 1)
                            {
                                // Zones 0..3 are the fixed controls (36/97, 36/16, 36/12, 36/105)
                                // and zones 4..15 are the twelve list cells, which matches hover's
                                // i - 4 mapping. The cells are grown by 30 pixels and shifted by
                                // the negated view offset.
                                this.defineHitZoneFromKZ(36, 97, 53);
                                this.defineHitZoneFromKZ(36, 16, 53);
                                this.defineHitZoneFromKZ(36, 12, 53);
                                this.activeHitRegionFromKZ(12, 36, 18, 1);
                                this.defineHitZoneFromKZ(36, 105, 53, 0, 0, 0, 0);
                                for (int i = 0; i < 12; ++i)
                                {
                                    this.defineHitZoneFromKZ(36, i + 33, 53, -Engine320x240.viewOffsetX, -Engine320x240.viewOffsetY, 30, 30);
                                }
                                // During a drag (dragMode 1, or touchDragging inside the 320x160
                                // area at y 40) the zones are cleared, so the hover call below
                                // finds none and the drag selects no cell. tabActive is turned off
                                // as well.
                                if (Engine320x240.dragMode == 1 || (Engine320x240.touchDragging && Engine320x240.isTouchInRect(0, 40, 320, 160)))
                                {
                                    this.clearHitZones();
                                    Engine320x240.tabActive = false;
                                }
                                // On the first cycle frame after entering state 7, the zones are
                                // cleared once more.
                                if (this.resetForNewSlot)
                                {
                                    this.clearHitZones();
                                    this.resetForNewSlot = false;
                                }
                            }
                            else
                            {
                                // Other modes show a two-button confirmation from layout 11/8 and
                                // 11/9.
                                Engine320x240.tabActive = false;
                                for (int i = 0; i < 2; ++i)
                                {
                                    this.defineHitZoneFromKZ(11, i + 8, 53);
                                }
                            }
                            if (this.hover() < 0)
                            {
                                // A touch on no zone clears confirmChoice in mode 0 and
                                // tabSelection in other modes.
                                if (getScreenMode() == 0)
                                {
                                    Engine320x240.confirmChoice = -1;
                                }
                                else
                                {
                                    Engine320x240.tabSelection = -1;
                                }
                            }
                        }
                    }
                    else
                    {
                        // A blocking popup gets a full-screen tap button on row 5.
                        defineButton(5, 0, 0, 320, 240, 1);
                    }
                    this.dispatchButtonAction();
                }
                break;
            }
            case 8:
            {
                if (this.isNewState)
                {
                    // The shop list (mode 1) has seven item zones from layout 34/37..43, shifted
                    // horizontally by shopScroll. It also has hold-type buttons on rows 4 and 6
                    // (keys 52 and 54) from layout 34/218 and 34/219, which keep their keys down
                    // while the finger stays on them.
                    if (getScreenMode() == 1)
                    {
                        this.enableSoftKeys(true, true);
                        this.displaySoftKey();
                        for (int i = 0; i < 7; ++i)
                        {
                            this.defineHitZoneFromKZ(34, i + 37, 53, Engine320x240.shopScroll, 0, 0, 0);
                        }
                        this.activeHitRegionFromKZ(4, 34, 218, 0);
                        this.activeHitRegionFromKZ(6, 34, 219, 0);
                        Engine320x240.menuSelection = -1;
                    }
                    else if (getScreenMode() == 5)
                    {
                        // Mode 5 clears menuSelection. Modes 5 and 6 build no zones, so nothing
                        // can be selected while the list moves.
                        Engine320x240.menuSelection = -1;
                    }
                    else if (getScreenMode() != 6)
                    {
                        if (getScreenMode() == 2)
                        {
                            this.defineHitZoneFromKZ(39, 5, 53);
                        }
                        else if (getScreenMode() == 4)
                        {
                            defineButton(5, 0, 0, 320, 240, 1);
                        }
                        else
                        {
                            // Messages 549, 552 and 575 use two zones from layout 40/12 and 40/6.
                            // Other messages use one zone from 39/5.
                            if (Engine320x240.messageId != 549 && Engine320x240.messageId != 552 && Engine320x240.messageId != 575)
                            {
                                this.defineHitZoneFromKZ(39, 5, 53);
                            }
                            else
                            {
                                this.defineHitZoneFromKZ(40, 12, 53);
                                this.defineHitZoneFromKZ(40, 6, 53);
                            }
                            Engine320x240.confirmChoice = -1;
                        }
                    }
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    final int region = this.hover();
                    // While an entry is selected, the current item, its price and affordability
                    // are recomputed on each handled frame. Example: shopCategory 3 and
                    // menuSelection 5 read ItemIdTable.ids[(3 << 1) + 5 % 2], which is ids[7], and
                    // the price uses menuScroll + 5.
                    if (Engine320x240.menuSelection != -1)
                    {
                        Engine320x240.currentItem = Engine320x240.findItem(ItemIdTable.ids[(Engine320x240.shopCategory << 1) + Engine320x240.menuSelection % 2]);
                        Engine320x240.itemPrice = Engine320x240.getItemPrice(Engine320x240.shopCategory, Engine320x240.menuScroll + Engine320x240.menuSelection);
                        Engine320x240.canAfford = Engine320x240.checkCanAfford();
                    }
                    if (region < 0 && getScreenMode() != 1)
                    {
                        Engine320x240.confirmChoice = -1;
                    }
                }
                break;
            }
            case 9:
            {
                if (this.isNewState)
                {
                    // One zone is added per visible entry, up to min(menuItemCount,
                    // menuVisibleCount). Entries whose flag word has the top bit (0x80000000) set
                    // get no zone. Soft keys are offered only while no confirmation is shown.
                    if (getScreenMode() == 0)
                    {
                        Engine320x240.menuSelection = -1;
                        for (int i = 0; i < ((Engine320x240.menuItemCount < Engine320x240.menuVisibleCount) ? Engine320x240.menuItemCount : Engine320x240.menuVisibleCount); ++i)
                        {
                            if ((Engine320x240.menuItemFlags[i] & 0x80000000) != 0x80000000)
                            {
                                this.defineHitZoneFromKZ(21, i + 17, 53);
                            }
                        }
                        if (Engine320x240.confirmShown)
                        {
                            this.enableSoftKeys(false, false);
                        }
                        else
                        {
                            this.enableSoftKeys(true, true);
                        }
                    }
                    else
                    {
                        // Mode 1 has a full-screen tap button on row 5. Mode 2 has a two-button
                        // confirmation from layout 24/7 and 24/8.
                        if (getScreenMode() == 1)
                        {
                            defineButton(5, 0, 0, 320, 240, 1);
                        }
                        else if (getScreenMode() == 2)
                        {
                            Engine320x240.confirmChoice = -1;
                            for (int i = 0; i < 2; ++i)
                            {
                                this.defineHitZoneFromKZ(24, i + 7, 53);
                            }
                        }
                        if (Engine320x240.confirmShown)
                        {
                            this.enableSoftKeys(false, false);
                        }
                        else
                        {
                            this.enableSoftKeys(true, true);
                        }
                    }
                    this.displaySoftKey();
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    final int region = this.hover();
                    // A touch on no zone clears menuSelection in the list and confirmChoice in the
                    // confirmation.
                    if (region < 0 && getScreenMode() == 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                    if (region < 0 && getScreenMode() == 2)
                    {
                        Engine320x240.confirmChoice = -1;
                    }
                }
                break;
            }
            case 11:
            {
                if (this.isNewState)
                {
                    // One zone per visible entry, from layout 22 starting at entry 15. Only the
                    // right soft key is offered.
                    Engine320x240.menuSelection = -1;
                    for (int i = 0; i < ((Engine320x240.menuItemCount < Engine320x240.menuVisibleCount) ? Engine320x240.menuItemCount : Engine320x240.menuVisibleCount); ++i)
                    {
                        this.defineHitZoneFromKZ(22, i + 15, 53);
                    }
                    this.enableSoftKeys(false, true);
                    this.displaySoftKey();
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 13:
            {
                if (this.isNewState)
                {
                    // Zone order matters because hover stores the index in menuSelection: 9/5,
                    // 9/6, 9/7, then 9/8 only when optionExpanded, then 9/18 or a placeholder,
                    // then 9/10 and 9/11. Zone 9/6 moves down by half the height of layout 9/5
                    // while the option is collapsed.
                    if (getScreenMode() == 1)
                    {
                        Engine320x240.menuSelection = -1;
                        this.defineHitZoneFromKZ(9, 5, 53);
                        this.defineHitZoneFromKZ(9, 6, 53, 0, !Engine320x240.optionExpanded ? Engine320x240.getLayoutHeight(9, 5) / 2 : 0, 0, 0);
                        this.defineHitZoneFromKZ(9, 7, 53);
                        if (Engine320x240.optionExpanded)
                        {
                            this.defineHitZoneFromKZ(9, 8, 53);
                        }
                        if (Engine320x240.optionAvailable)
                        {
                            this.defineHitZoneFromKZNoFlip(9, 18, 53);
                        }
                        else
                        {
                            // A 5x5 placeholder at (-10, -10) lies off screen, so it catches no
                            // touch but keeps the later zones at the same index while the option
                            // is unavailable.
                            this.defineHitZone(-10, -10, 5, 5, 53);
                        }
                        this.defineHitZoneFromKZNoFlip(9, 10, 53);
                        // Key -7 matches the key column of row 13, so a release on this zone sends
                        // -7 and setReleaseButton queues row 13's release.
                        this.defineHitZoneFromKZNoFlip(9, 11, -7);
                    }
                    else
                    {
                        // Otherwise a two-button confirmation from layout 12/7 and 12/5 is shown.
                        Engine320x240.confirmChoice = -1;
                        this.defineHitZoneFromKZ(12, 7, 53);
                        this.defineHitZoneFromKZ(12, 5, 53);
                    }
                    this.displaySoftKey();
                }
                // State 13 does not call dispatchButtonAction. Key events come from zone releases,
                // including the -7 zone.
                if (this.cycle < 0 && this.hover() < 0)
                {
                    if (getScreenMode() == 1)
                    {
                        Engine320x240.menuSelection = -1;
                        break;
                    }
                    Engine320x240.confirmChoice = -1;
                }
                break;
            }
            case 14:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(false, true);
                    this.displaySoftKey();
                    // A single zone from layout 23/10, plus the right soft key.
                    this.defineHitZoneFromKZ(23, 10, 53);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 15:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(false, true);
                    this.displaySoftKey();
                    for (int i = 0; i < ((Engine320x240.menuItemCount < Engine320x240.menuVisibleCount) ? Engine320x240.menuItemCount : Engine320x240.menuVisibleCount); ++i)
                    {
                        // One zone per visible entry, from layout 25 starting at entry 12.
                        this.defineHitZoneFromKZ(25, i + 12, 53);
                    }
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 16:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(false, true);
                    this.displaySoftKey();
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    // The arrow zones come from layout 26/8 and 26/6, grown by 40 pixels, with
                    // keys 52 and 54. A release on a selected arrow sends that key, and a press
                    // sets the scroll flag.
                    this.defineHitZoneFromKZ(26, 8, 52, 0, 0, 40, 40);
                    this.defineHitZoneFromKZ(26, 6, 54, 0, 0, 40, 40);
                    this.dispatchButtonAction();
                    this.hover();
                }
                break;
            }
            case 17:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(false, true);
                    this.displaySoftKey();
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    // Same arrangement as state 16, using layout 28/7 and 28/5.
                    this.defineHitZoneFromKZ(28, 7, 52, 0, 0, 40, 40);
                    this.defineHitZoneFromKZ(28, 5, 54, 0, 0, 40, 40);
                    this.dispatchButtonAction();
                    this.hover();
                }
                break;
            }
            case 18:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(false, true);
                    if (getScreenMode() == 0)
                    {
                        // Normal view: a zone from layout 15/8 with key -6, grown by 20 pixels,
                        // then entry 1000 of the pad, then hold-type buttons on rows 5, 0 and 10.
                        // Row 0 is added only when an action is usable or
                        // PlatformCheck.isSupported() holds. listDirection 0 and
                        // isMouseOverEnabled switch on the end-of-frame pad logic.
                        this.defineHitZoneFromKZ(15, 8, -6, 0, 0, 20, 20);
                        MenuTouchController.isMouseOverEnabled = false;
                        MenuTouchController.hoveredSlotMachine = -1;
                        MenuTouchController.lastSelectedSlotMachine = -1;
                        MenuTouchController.listDirection = 0;
                        // Reuses entry 1000 if it exists, else the first entry without the used
                        // flag (1), else appends one while fewer than 33 exist. On a full table
                        // with no match, no entry is written.
                        int entryIndex = -1;
                        // Find existing entry with id=1000
                        int offset = 0;
                        for (int i = 0; i < this.clothesRectCount; i++)
                        {
                            if (this.clothesRects[offset] == 1000)
                            {
                                entryIndex = i;
                                break;
                            }
                            offset += 6;
                        }
                        if (entryIndex == -1)
                        {
                            offset = 0;
                            for (int i = 0; i < this.clothesRectCount; i++)
                            {
                                if ((this.clothesRects[offset + 5] & 1) == 0)
                                {
                                    entryIndex = i;
                                    break;
                                }
                                offset += 6;
                            }
                        }
                        if (entryIndex == -1 && this.clothesRectCount < 33)
                        {
                            entryIndex = this.clothesRectCount;
                            ++this.clothesRectCount;
                        }
                        if (entryIndex >= 0)
                        {
                            final int base = entryIndex * 6;
                            // Entry 1000 is the 146x146 square at (-6, 102), centered on (67, 175)
                            // like the pad in angleSector (-6 + 73 = 67, 102 + 73 = 175). It is
                            // flagged as used and enabled (1 | 2 = 3).
                            this.clothesRects[base] = 1000;
                            this.clothesRects[base + 1] = -6;
                            this.clothesRects[base + 2] = 102;
                            this.clothesRects[base + 3] = 146;
                            this.clothesRects[base + 4] = 146;
                            this.clothesRects[base + 5] = 3;
                        }
                        final int[] swap = new int[6];
                        // Bubble sort clothesRects by id
                        int first = 0;
                        // Each pass compares the entry at position pass with every later entry and
                        // swaps when the earlier id is larger. After pass p, the p-th smallest id
                        // therefore sits at p, giving the ascending order that the binary search
                        // at the end of updateFrame needs.
                        for (int pass = 0; pass < this.clothesRectCount - 1; pass++)
                        {
                            int second = first + 6;
                            for (int j = pass + 1; j < this.clothesRectCount; j++)
                            {
                                if (this.clothesRects[first] > this.clothesRects[second])
                                {
                                    System.arraycopy(this.clothesRects, first, swap, 0, 6);
                                    System.arraycopy(this.clothesRects, second, this.clothesRects, first, 6);
                                    System.arraycopy(swap, 0, this.clothesRects, second, 6);
                                }
                                second += 6;
                            }
                            first += 6;
                        }
                        MenuTouchController.isMouseOverEnabled = true;
                        this.activeHitRegionFromKZ(5, 15, 42, 0);
                        if (Engine320x240.player.canUseFirstAction() || Engine320x240.player.canUseSecondAction() || PlatformCheck.isSupported())
                        {
                            this.activeHitRegionFromKZ(0, 15, 40, 0);
                        }
                        this.activeHitRegionFromKZ(10, 15, 44, 0);
                    }
                    else if (getScreenMode() == 2)
                    {
                        // In the popup view, the layout 15/8 zone comes first. It is followed
                        // either by a full-screen zone with 53 in its key field or, for items of
                        // type 14, by a type 2 button on row 5 that covers the area below y 40 and
                        // fires while held.
                        MenuTouchController.isMouseOverEnabled = true;
                        this.defineHitZoneFromKZ(15, 8, -6, 0, 0, 20, 20);
                        this.enableSoftKeys(false, true);
                        if (Engine320x240.getItemType(Engine320x240.currentItem) != 14)
                        {
                            this.defineHitZone(0, 0, 320, 240, 53);
                        }
                        else
                        {
                            defineButton(5, 0, 40, 320, 200, 2);
                        }
                    }
                    else if (getScreenMode() == 3)
                    {
                        // Mode 3 calls Engine320x240.resetSpin() and keeps only the layout 15/8
                        // zone.
                        Engine320x240.resetSpin();
                        MenuTouchController.isMouseOverEnabled = true;
                        this.defineHitZoneFromKZ(15, 8, -6, 0, 0, 20, 20);
                    }
                    // Runs after the mode-specific setup, before the soft keys are placed.
                    Engine320x240.refreshLayout();
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    // Checks indices 0..9 of GLLib.De/GLLib.Df against actionButtonRect and
                    // cancelButtonRect, and sends key 53 directly through gameState, outside
                    // buttonTable. The first index that leads to a key event ends the loop. A
                    // point on the cancel rectangle also ends it, without any key event.
                    for (int i = 0; i < 10; ++i)
                    {
                        if (GLLib.av(i) && Engine320x240.isPointInRect(Engine320x240.actionButtonRect[0], Engine320x240.actionButtonRect[1], Engine320x240.actionButtonRect[2], Engine320x240.actionButtonRect[3], GLLib.De[i], GLLib.Df[i]))
                        {
                            MenuTouchController.gameState.pressKey(53);
                            break;
                        }
                        if (GLLib.aw(i) || GLLib.ax(i))
                        {
                            if (Engine320x240.isPointInRect(Engine320x240.actionButtonRect[0], Engine320x240.actionButtonRect[1], Engine320x240.actionButtonRect[2], Engine320x240.actionButtonRect[3], GLLib.De[i], GLLib.Df[i]))
                            {
                                MenuTouchController.gameState.pressKey(53);
                                break;
                            }
                            if (Engine320x240.isPointInRect(Engine320x240.cancelButtonRect[0], Engine320x240.cancelButtonRect[1], Engine320x240.cancelButtonRect[2], Engine320x240.cancelButtonRect[3], GLLib.De[i], GLLib.Df[i]))
                            {
                                break;
                            }
                        }
                        if (GLLib.au(i))
                        {
                            if (Engine320x240.isPointInRect(Engine320x240.actionButtonRect[0], Engine320x240.actionButtonRect[1], Engine320x240.actionButtonRect[2], Engine320x240.actionButtonRect[3], GLLib.De[i], GLLib.Df[i]))
                            {
                                MenuTouchController.gameState.releaseKey(53);
                                break;
                            }
                            if (Engine320x240.isPointInRect(Engine320x240.cancelButtonRect[0], Engine320x240.cancelButtonRect[1], Engine320x240.cancelButtonRect[2], Engine320x240.cancelButtonRect[3], GLLib.De[i], GLLib.Df[i]))
                            {
                                break;
                            }
                            // Without a popup, a GLLib.au(i) point outside both rectangles also
                            // releases 53.
                            if (Engine320x240.popup == null)
                            {
                                MenuTouchController.gameState.releaseKey(53);
                            }
                        }
                    }
                    for (int i = 0; i < 10; ++i)
                    {
                        // The 130x130 square at (2, 110) is centered on (67, 175), the pad center
                        // used in angleSector.
                        if (Engine320x240.isPointInRect(2, 110, 130, 130, GLLib.De[i], GLLib.Df[i]))
                        {
                            if (GLLib.av(i))
                            {
                                // On GLLib.av(i), the direction key is pressed even when it equals
                                // padKey, and a different previous key is released first. A point
                                // near the center (-9999) sends nothing, and the loop goes on to
                                // the next index.
                                final int key = this.angleSector(GLLib.De[i], GLLib.Df[i]);
                                if (key != -9999)
                                {
                                    if (MenuTouchController.padKey != key)
                                    {
                                        MenuTouchController.gameState.releaseKey(MenuTouchController.padKey);
                                    }
                                    MenuTouchController.padKey = key;
                                    MenuTouchController.gameState.pressKey(key);
                                    break;
                                }
                            }
                            else if (GLLib.aw(i) || GLLib.ax(i))
                            {
                                // On GLLib.aw(i) or GLLib.ax(i), keys are swapped only when the
                                // direction changes.
                                final int key = this.angleSector(GLLib.De[i], GLLib.Df[i]);
                                if (key != -9999)
                                {
                                    if (MenuTouchController.padKey != key)
                                    {
                                        MenuTouchController.gameState.releaseKey(MenuTouchController.padKey);
                                        MenuTouchController.padKey = key;
                                        MenuTouchController.gameState.pressKey(MenuTouchController.padKey);
                                    }
                                    break;
                                }
                            }
                            else
                            {
                                if (!GLLib.au(i))
                                {
                                    continue;
                                }
                                MenuTouchController.gameState.releaseKey(MenuTouchController.padKey);
                                MenuTouchController.gameState.releaseKey(-1);
                                break;
                            }
                        }
                    }
                    // Same precedence as in state 7: (GLLib.cj() && nextState == 13) || popup ==
                    // null.
                    if ((GLLib.cj() && Engine320x240.nextState == 13) || Engine320x240.popup == null)
                    {
                        this.enableSoftKeys(true, true);
                        if (getScreenMode() == 0)
                        {
                            MenuTouchController.isMouseOverEnabled = true;
                            final int touchX = this.touchX;
                            final int touchY = this.touchY;
                            // Touch tracking on clothesRects. prevTouchX/prevTouchY take the
                            // current touch, which is -9999 when there is none, for the pad logic
                            // at the end of updateFrame.
                            if (this.clothesRectCount != 0)
                            {
                                this.prevTouchX = touchX;
                                this.prevTouchY = touchY;
                                this.dragClothesId = -1;
                                switch (this.touchState)
                                {
                                    case -1:
                                    {
                                        // Once the touch is gone, flag 4 is cleared from every
                                        // entry a single time, and prevTouchState records this so
                                        // later empty frames skip the loop. -5 is ~4, so &= -5
                                        // clears only bit 4.
                                        if (this.prevTouchState != -1)
                                        {
                                            this.prevTouchState = -1;
                                            int offset = 0;
                                            for (int i = 0; i < this.clothesRectCount; ++i)
                                            {
                                                this.clothesRects[offset + 5] &= -5;
                                                offset += 6;
                                            }
                                        }
                                        break;
                                    }
                                    case 0:
                                    case 2:
                                    {
                                        // Press or hold: the first used and enabled entry that
                                        // contains the point gets flag 4, and every other used and
                                        // enabled entry loses it.
                                        this.prevTouchState = this.touchState;
                                        int offset = 0;
                                        boolean found = false;
                                        for (int i = 0; i < this.clothesRectCount; ++i)
                                        {
                                            if ((this.clothesRects[offset + 5] & 0x1) != 0x0 && (this.clothesRects[offset + 5] & 0x2) != 0x0)
                                            {
                                                final int ix = this.clothesRects[offset + 1];
                                                final int iy = this.clothesRects[offset + 2];
                                                final int iw = this.clothesRects[offset + 3];
                                                final int ih = this.clothesRects[offset + 4];
                                                if (!found && !found && containsPoint(touchX, touchY, ix, iy, iw, ih))
                                                {
                                                    this.clothesRects[offset + 5] |= 0x4;
                                                    found = true;
                                                }
                                                else
                                                {
                                                    this.clothesRects[offset + 5] &= -5;
                                                }
                                            }
                                            offset += 6;
                                        }
                                        break;
                                    }
                                    case 1:
                                    {
                                        // Release: dragClothesId takes the id of the first used
                                        // and enabled entry that contains the point, and flag 4 is
                                        // cleared from every entry. When an entry was hit,
                                        // resetTouch hides the release from the
                                        // dispatchButtonAction and hover calls below.
                                        this.prevTouchState = this.touchState;
                                        int offset = 0;
                                        for (int i = 0; i < this.clothesRectCount; ++i)
                                        {
                                            if (this.dragClothesId < 0 && (this.clothesRects[offset + 5] & 0x1) != 0x0 && (this.clothesRects[offset + 5] & 0x2) != 0x0 && containsPoint(touchX, touchY, this.clothesRects[offset + 1], this.clothesRects[offset + 2], this.clothesRects[offset + 3], this.clothesRects[offset + 4]))
                                            {
                                                this.dragClothesId = this.clothesRects[offset];
                                            }
                                            this.clothesRects[offset + 5] &= -5;
                                            offset += 6;
                                        }
                                        if (this.dragClothesId >= 0)
                                        {
                                            this.resetTouch();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // Buttons and zones run after the clothes tracking, so a release consumed
                    // above reaches neither of them.
                    this.dispatchButtonAction();
                    this.hover();
                }
                break;
            }
            case 19:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(true, true);
                    this.displaySoftKey();
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    this.hover();
                    // While dragging in the rectangle that starts at (0, 80): a negative dragDelta
                    // raises scrollSpeed by 1 up to 8. A positive dragDelta sets 0 when listScroll
                    // is above 0 and -8 otherwise, and a zero dragDelta sets 4. listScroll then
                    // drops by scrollSpeed. Example: speed 6 with dragDelta -3 gives speed 7 and
                    // lowers listScroll by 7.
                    if (Engine320x240.touchDragging && Engine320x240.isTouchInRect(0, 80, 800, 320))
                    {
                        if (Engine320x240.dragDelta < 0)
                        {
                            if (++Engine320x240.scrollSpeed > 8)
                            {
                                Engine320x240.scrollSpeed = 8;
                            }
                        }
                        else if (Engine320x240.dragDelta > 0)
                        {
                            if (Engine320x240.listScroll > 0)
                            {
                                Engine320x240.scrollSpeed = 0;
                            }
                            else
                            {
                                Engine320x240.scrollSpeed = -8;
                            }
                        }
                        else
                        {
                            Engine320x240.scrollSpeed = 4;
                        }
                        Engine320x240.listScroll -= Engine320x240.scrollSpeed;
                    }
                    // panelTouched follows whether the touch is on the layout 6/7 frame, updated
                    // on each handled frame.
                    if (isPanelHit(6, 7))
                    {
                        Engine320x240.panelTouched = true;
                        break;
                    }
                    Engine320x240.panelTouched = false;
                }
                break;
            }
            case 21:
            {
                if (this.isNewState)
                {
                    // Two zones from layout 18/4 and 18/6, with no soft keys; hover stores the
                    // index in menuSelection.
                    this.enableSoftKeys(false, false);
                    this.displaySoftKey();
                    this.defineHitZoneFromKZ(18, 4, 53);
                    this.defineHitZoneFromKZ(18, 6, 53);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 22:
            {
                if (this.isNewState)
                {
                    this.displaySoftKey();
                }
                // In state 22 the sub-mode targets are added on each handled frame as well as at
                // the rebuild. Mode 0 uses a full-screen tap button, and mode 1 a confirmation
                // from layout 40/6 and 40/7.
                if (this.cycle < 0)
                {
                    if (getScreenMode() == 0)
                    {
                        defineButton(5, 0, 0, 320, 240, 1);
                    }
                    else if (getScreenMode() == 1)
                    {
                        for (int i = 0; i < 2; ++i)
                        {
                            this.defineHitZoneFromKZ(40, i + 6, 53);
                            this.enableSoftKeys(false, false);
                            this.displaySoftKey();
                        }
                    }
                    else if (getScreenMode() == 3)
                    {
                        // Mode 3 without itemOwned gets a full-screen tap button when a popup
                        // exists, and only the right soft key otherwise. With itemOwned it gets a
                        // zone from layout 10/51, whose frame comes from layout[6].
                        if (!Engine320x240.itemOwned)
                        {
                            if (Engine320x240.popup != null)
                            {
                                defineButton(5, 0, 0, 320, 240, 1);
                            }
                            else
                            {
                                this.enableSoftKeys(false, true);
                                this.displaySoftKey();
                            }
                        }
                        else
                        {
                            this.defineHitZoneFromKZNoFlip(10, 51, 53);
                        }
                    }
                    else if (getScreenMode() == 8)
                    {
                        defineButton(5, 0, 0, 320, 240, 1);
                    }
                    else if (getScreenMode() == 7)
                    {
                        this.defineHitZoneFromKZNoFlip(10, 51, 53);
                    }
                    else if (getScreenMode() == 4)
                    {
                        // Mode 4 offers only row 12, built from layout 10/66, which sends -6 on
                        // release.
                        this.enableSoftKeys(false, false);
                        this.activeHitRegionFromKZ(12, 10, 66, 1);
                    }
                    else if (getScreenMode() == 6)
                    {
                        this.defineHitZoneFromKZ(43, 5, 53);
                        this.defineHitZoneFromKZ(43, 7, 53);
                    }
                    else if (getScreenMode() == 5)
                    {
                        // Mode 5 has zone 10/48. With hintActive, panelTouched follows layout 6/7
                        // and only the left soft key is offered. Otherwise row 12 comes from
                        // layout 10/66 and row 13 sits at (260, 210).
                        this.defineHitZoneFromKZNoFlip(10, 48, 53);
                        if (Engine320x240.hintActive)
                        {
                            if (isPanelHit(6, 7))
                            {
                                Engine320x240.panelTouched = true;
                            }
                            else
                            {
                                Engine320x240.panelTouched = false;
                            }
                            this.enableSoftKeys(true, false);
                            this.displaySoftKey();
                        }
                        else
                        {
                            this.enableSoftKeys(false, false);
                            this.activeHitRegionFromKZ(12, 10, 66, 1);
                            defineButton(13, 260, 210, 60, 30, 1);
                        }
                    }
                    else
                    {
                        // Other modes get zone 10/48 and a second zone, 10/51 when questComplete
                        // and 10/53 otherwise, plus the same two soft-key rows.
                        this.defineHitZoneFromKZNoFlip(10, 48, 53);
                        if (Engine320x240.questComplete)
                        {
                            this.defineHitZoneFromKZNoFlip(10, 51, 53);
                        }
                        else
                        {
                            this.defineHitZoneFromKZNoFlip(10, 53, 53);
                        }
                        this.enableSoftKeys(false, false);
                        this.activeHitRegionFromKZ(12, 10, 66, 1);
                        defineButton(13, 260, 210, 60, 30, 1);
                    }
                    this.dispatchButtonAction();
                    final int region = this.hover();
                    // A touch on no zone clears confirmChoice in the confirmation modes and
                    // menuSelection in list modes 2, 5 and 7.
                    if ((getScreenMode() == 1 || getScreenMode() == 6) && region < 0)
                    {
                        Engine320x240.confirmChoice = -1;
                    }
                    if ((getScreenMode() == 2 || getScreenMode() == 5 || getScreenMode() == 7) && region < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 25:
            {
                if (this.isNewState)
                {
                    // Left soft key only. There are no zones, so hover is not called.
                    this.enableSoftKeys(true, false);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    if (isPanelHit(6, 7))
                    {
                        Engine320x240.panelTouched = true;
                    }
                    else
                    {
                        Engine320x240.panelTouched = false;
                    }
                    this.dispatchButtonAction();
                }
                break;
            }
            case 26:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(false, false);
                    this.displaySoftKey();
                    // Two zones from layout 18/5 and 18/7. hover stores the index in
                    // menuSelection.
                    this.defineHitZoneFromKZ(18, 5, 53);
                    this.defineHitZoneFromKZ(18, 7, 53);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 28:
            {
                if (this.isNewState)
                {
                    this.enableSoftKeys(true, false);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    if (isPanelHit(6, 7))
                    {
                        Engine320x240.panelTouched = true;
                    }
                    else
                    {
                        Engine320x240.panelTouched = false;
                    }
                    this.dispatchButtonAction();
                }
                break;
            }
            case 31:
            {
                if (this.isNewState)
                {
                    if (getScreenMode() == 0)
                    {
                        // Builds the zones in the order hover expects: tabs, items, options, then
                        // the closing zone. The number of tab and item zones stays fixed when one
                        // of them is hidden, because hidden zones get off-screen placeholders.
                        Engine320x240.shopFocus = 1;
                        final int itemCount = Engine320x240.getTabItemCount(Engine320x240.shopTab);
                        for (int i = 0; i < 6; ++i)
                        {
                            // During tutorial step 3 phase 2, all six tab zones are placeholders,
                            // so tabs cannot be touched while indices stay the same.
                            if (Engine320x240.isTutorialActive() && Engine320x240.tutorialStep == 3 && Engine320x240.tutorialPhase == 2)
                            {
                                this.defineHitZone(-10, -10, 5, 5, 53);
                            }
                            else
                            {
                                this.defineHitZoneFromKZ(35, i + 64, 53);
                            }
                        }
                        for (int i = 0; i < itemCount; ++i)
                        {
                            final int itemX = Engine320x240.getLayoutX(35, i + 150);
                            // An item gets a real zone when its scrolled x lies strictly between
                            // 148 and 308 and the tutorial lock is off, and on tabs 4 and 5 in
                            // every case. Example: itemX 200 with shopItemScroll -80 gives 120,
                            // which is not above 148, so a placeholder is used.
                            if (Engine320x240.shopItemScroll + itemX > 148 && itemX + Engine320x240.shopItemScroll < 308 && (!Engine320x240.isTutorialActive() || Engine320x240.tutorialStep != 3 || Engine320x240.tutorialPhase != 2)
                                    || Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5)
                            {
                                int offerGroup = 0;
                                if (Engine320x240.shopTab == 5)
                                {
                                    offerGroup = 6;
                                }
                                final int offerCount = Engine320x240.getOfferCount(offerGroup);
                                int offsetX = 0;
                                int offsetY;
                                // On tabs 4 and 5 with free cash enabled, the offset depends on
                                // offerCount % 6. Remainder 1 gives +55 x and +30 y, remainder 2
                                // gives +30 y, and remainders 0 or 5 give -75 x. Remainder 3 gives
                                // +55 x for i = 2 and +75 x for i = 6. Then packCount adds +10 x
                                // when it is 4 or less and +32 x when it is 5 or 6. Example:
                                // offerCount 7 with packCount 3 gives offsetX 65 and offsetY 30.
                                if (Engine320x240.freeCashEnabled && (Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5))
                                {
                                    if (offerCount % 6 == 1)
                                    {
                                        offsetX = 0 + 75 - 20;
                                        offsetY = 0 + 30;
                                    }
                                    else if (offerCount % 6 == 2)
                                    {
                                        offsetY = 0 + 30;
                                    }
                                    else if (offerCount % 6 == 3)
                                    {
                                        if ((i > 3 ? i - 4 : i) == 2 && (Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5))
                                        {
                                            offsetX = 0 + 75;
                                        }
                                        else
                                        {
                                            offsetX = 0;
                                        }
                                        if (i != 0 && i != 2)
                                        {
                                            if (i == 1)
                                            {
                                                offsetY = 0;
                                            }
                                            else
                                            {
                                                offsetY = 0;
                                            }
                                        }
                                        else if (i == 2)
                                        {
                                            offsetX -= 20;
                                            offsetY = 0;
                                        }
                                        else
                                        {
                                            offsetY = 0;
                                        }
                                    }
                                    else if (offerCount % 6 == 4)
                                    {
                                        if (i == 0 || i == 2)
                                        {
                                            offsetY = 0;
                                        }
                                        else if (i == 1 || i == 3)
                                        {
                                            offsetY = 0;
                                        }
                                        else
                                        {
                                            offsetY = 0;
                                        }
                                    }
                                    else if (offerCount % 6 == 0 || offerCount % 6 == 5)
                                    {
                                        offsetX = 0 - 75;
                                        offsetY = 0;
                                    }
                                    else
                                    {
                                        offsetY = 0;
                                    }
                                    int packCount = 0;
                                    // A failing pack lookup is swallowed and leaves packCount at
                                    // 0, which counts as 4 or less and adds 10.
                                    try
                                    {
                                        if (Engine320x240.shopTab == 4)
                                        {
                                            packCount = Engine320x240.getCashPackCount();
                                        }
                                        else if (Engine320x240.shopTab == 5)
                                        {
                                            packCount = Engine320x240.getPackCount("Coin");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    if (packCount <= 4)
                                    {
                                        offsetX += 10;
                                    }
                                    if (packCount == 6 || packCount == 5)
                                    {
                                        offsetX += 32;
                                    }
                                    Engine320x240.hasFreeCashOffer();
                                }
                                else
                                {
                                    offsetY = 0;
                                    offsetX = 0;
                                }
                                // With free cash enabled, tabs 4 and 5 take item frames from
                                // layout entries 174 + i; other tabs take them from 150 + i. Both
                                // are shifted by the strip scroll plus the computed offset.
                                if (Engine320x240.freeCashEnabled && (Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5))
                                {
                                    this.defineHitZoneFromKZ(35, i + 174, 53, Engine320x240.shopItemScroll + offsetX, offsetY, 0, 0);
                                }
                                else
                                {
                                    this.defineHitZoneFromKZ(35, i + 150, 53, Engine320x240.shopItemScroll + offsetX, offsetY, 0, 0);
                                }
                            }
                            else
                            {
                                this.defineHitZone(-10, -10, 5, 5, 53);
                            }
                        }
                        final int optionCount = Engine320x240.getItemOptionCount(Engine320x240.shopTab, Engine320x240.shopItem);
                        // itemsEnabled is recomputed here and read by hover. It comes from unlock
                        // checks on tabs 0 to 2, is forced true at tutorial step 3, and defaults
                        // to true.
                        MenuTouchController.itemsEnabled = true;
                        if (Engine320x240.shopTab == 0 || Engine320x240.shopTab == 1)
                        {
                            MenuTouchController.itemsEnabled = Engine320x240.isItemUnlocked(Engine320x240.selectedItemId);
                        }
                        if (Engine320x240.shopTab == 2)
                        {
                            MenuTouchController.itemsEnabled = Engine320x240.isDecorUnlocked(Engine320x240.selectedItemId);
                        }
                        if (Engine320x240.tutorialStep == 3)
                        {
                            MenuTouchController.itemsEnabled = true;
                        }
                        // Option zones exist only under this condition, and hover repeats the same
                        // test to locate the closing zone, so the two tests have to match.
                        if (MenuTouchController.itemsEnabled && (Engine320x240.itemOwned || Engine320x240.tutorialPhase == 2 || Engine320x240.itemEquipped))
                        {
                            for (int i = 0; i < optionCount; ++i)
                            {
                                this.defineHitZoneFromKZNoFlip(35, i + 16, 53);
                            }
                        }
                        if ((Engine320x240.shopTab == 4 || Engine320x240.shopTab == 5) && Engine320x240.freeCashEnabled && Engine320x240.canShowFreeCash() && !Engine320x240.freeCashRequested && !Engine320x240.isFreeCashShown())
                        {
                            Engine320x240.hasFreeCashOffer();
                        }
                        // The zone from layout 35/70 closes the list at index 6 + itemCount, plus
                        // optionCount when option zones were added. Row 0 (key 48) from layout
                        // 35/8 is a hold-type button.
                        this.defineHitZoneFromKZ(35, 70, 53);
                        this.activeHitRegionFromKZ(0, 35, 8, 0);
                        this.enableSoftKeys(true, true);
                        this.displaySoftKey();
                    }
                    else if (getScreenMode() == 12)
                    {
                        this.enableSoftKeys(true, true);
                        this.displaySoftKey();
                    }
                    else if (getScreenMode() == 13)
                    {
                        // Two choice zones from layout 44/5 and 44/6, with choiceSelection
                        // starting at -1.
                        Engine320x240.choiceSelection = -1;
                        this.enableSoftKeys(false, true);
                        this.defineHitZoneFromKZ(44, 5, 53);
                        this.defineHitZoneFromKZ(44, 6, 53);
                    }
                    else if (getScreenMode() == 11)
                    {
                        this.enableSoftKeys(true, true);
                        this.displaySoftKey();
                    }
                    else if (getScreenMode() == 10)
                    {
                        // Mode 10 only clears shopOption and itemTouched. This moves getScreenMode
                        // back to mode 0 on the next frame, which rebuilds the grid for the new
                        // tab or item.
                        Engine320x240.shopOption = -1;
                        MenuTouchController.itemTouched = false;
                    }
                    else if (getScreenMode() == 2)
                    {
                        // Purchase confirmation: the zones from layout 40 are chosen by
                        // Engine320x240.cD(). While a purchase is pending or in progress, the
                        // zones are 40/4 and 40/8.
                        Engine320x240.confirmChoice = -1;
                        if (!Engine320x240.purchasePending && !Engine320x240.purchaseInProgress)
                        {
                            if (3 == Engine320x240.cD())
                            {
                                this.defineHitZoneFromKZ(40, 5, 53);
                                this.defineHitZoneFromKZ(40, 11, 53);
                            }
                            else if (4 == Engine320x240.cD())
                            {
                                this.defineHitZoneFromKZ(40, 4, 53);
                                this.defineHitZoneFromKZ(40, 9, 53);
                            }
                            else if (2 == Engine320x240.cD() || 5 == Engine320x240.cD())
                            {
                                this.defineHitZoneFromKZ(40, 4, 53);
                                this.defineHitZoneFromKZ(40, 8, 53);
                                this.defineHitZoneFromKZ(40, 9, 53);
                            }
                        }
                        else
                        {
                            this.defineHitZoneFromKZ(40, 4, 53);
                            this.defineHitZoneFromKZ(40, 8, 53);
                            if (!Engine320x240.purchasePending && !Engine320x240.purchaseInProgress)
                            {
                                this.defineHitZoneFromKZ(40, 9, 53);
                            }
                        }
                    }
                    else if (getScreenMode() != 3 && getScreenMode() != 4)
                    {
                        if (getScreenMode() == 7)
                        {
                            // Tutorial modes 7 and 6 offer a single zone from layout 35/94, moved
                            // with the item strip.
                            this.defineHitZoneFromKZ(35, 94, 53, Engine320x240.shopItemScroll, 0, 0, 0);
                        }
                        else if (getScreenMode() == 6)
                        {
                            this.defineHitZoneFromKZ(35, 94, 53, Engine320x240.shopItemScroll, 0, 0, 0);
                        }
                        else if (getScreenMode() == 8)
                        {
                            this.enableSoftKeys(true, true);
                            this.displaySoftKey();
                        }
                        else if (getScreenMode() != 5)
                        {
                            if (getScreenMode() == 9)
                            {
                                // Mode 9 confirmation: the layout 40 zones are chosen by
                                // GLLib.cD(), and three zones are used while a purchase is pending
                                // or in progress. purchaseRetry starts false.
                                Engine320x240.confirmChoice = -1;
                                Engine320x240.purchaseRetry = false;
                                if (!Engine320x240.purchasePending && !Engine320x240.purchaseInProgress)
                                {
                                    if (3 == GLLib.cD())
                                    {
                                        this.defineHitZoneFromKZ(40, 5, 53);
                                        this.defineHitZoneFromKZ(40, 11, 53);
                                    }
                                    else if (4 == GLLib.cD())
                                    {
                                        this.defineHitZoneFromKZ(40, 4, 53);
                                        this.defineHitZoneFromKZ(40, 9, 53);
                                    }
                                    else if (2 == GLLib.cD() || 5 == Engine320x240.cD())
                                    {
                                        this.defineHitZoneFromKZ(40, 4, 53);
                                        this.defineHitZoneFromKZ(40, 8, 53);
                                        this.defineHitZoneFromKZ(40, 9, 53);
                                    }
                                }
                                else
                                {
                                    this.defineHitZoneFromKZ(40, 4, 53);
                                    this.defineHitZoneFromKZ(40, 8, 53);
                                    this.defineHitZoneFromKZ(40, 9, 53);
                                }
                            }
                            else if (getScreenMode() == 1)
                            {
                                // Option list: one zone per option from layout 38, starting at
                                // entry 18, with only the right soft key.
                                final int optionCount = Engine320x240.getItemOptionCount(Engine320x240.shopTab, Engine320x240.shopItem);
                                for (int i = 0; i < optionCount; ++i)
                                {
                                    this.defineHitZoneFromKZNoFlip(38, i + 18, 53);
                                }
                                this.enableSoftKeys(false, true);
                                this.displaySoftKey();
                            }
                        }
                    }
                    else
                    {
                        // Modes 3 and 4 use a full-screen tap button on row 5.
                        defineButton(5, 0, 0, 320, 240, 1);
                    }
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    final int region = this.hover();
                    // When the touch is on no zone (except in modes 6, 3 and 8), the arrows at
                    // layout 35/54 and 35/56 set one scroll direction and clear the other. If both
                    // match, the right arrow wins because it is tested second.
                    if (region < 0 && getScreenMode() != 6 && getScreenMode() != 3 && getScreenMode() != 8)
                    {
                        if (testTouchRegion(35, 54, 0, 0, 20, 20))
                        {
                            Engine320x240.scrollLeft = true;
                            Engine320x240.scrollRight = false;
                        }
                        if (testTouchRegion(35, 56, 0, 0, 20, 20))
                        {
                            Engine320x240.scrollRight = true;
                            Engine320x240.scrollLeft = false;
                        }
                    }
                    if (region < 0 && (getScreenMode() == 2 || getScreenMode() == 9))
                    {
                        Engine320x240.confirmChoice = -1;
                    }
                    if (region < 0 && getScreenMode() == 1)
                    {
                        Engine320x240.shopOption = -1;
                    }
                    if (region < 0 && getScreenMode() == 13)
                    {
                        Engine320x240.choiceSelection = -1;
                    }
                }
                break;
            }
            case 34:
            {
                if (this.isNewState)
                {
                    // One zone per visible entry, from layout 41 starting at entry 9, with only
                    // the right soft key.
                    this.enableSoftKeys(false, true);
                    for (int i = 0; i < ((Engine320x240.menuItemCount < Engine320x240.menuVisibleCount) ? Engine320x240.menuItemCount : Engine320x240.menuVisibleCount); ++i)
                    {
                        this.defineHitZoneFromKZ(41, i + 9, 53);
                    }
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 35:
            {
                if (this.isNewState)
                {
                    // Twelve keypad zones from layout 46/8..19 carry key codes 49 to 57, 42, 48
                    // and 35, so a release on a zone sends that key. hover records the zone index
                    // in keypadSelection.
                    if (getScreenMode() == 3)
                    {
                        this.enableSoftKeys(true, true);
                        this.defineHitZoneFromKZNoFlip(46, 8, 49);
                        this.defineHitZoneFromKZNoFlip(46, 9, 50);
                        this.defineHitZoneFromKZNoFlip(46, 10, 51);
                        this.defineHitZoneFromKZNoFlip(46, 11, 52);
                        this.defineHitZoneFromKZNoFlip(46, 12, 53);
                        this.defineHitZoneFromKZNoFlip(46, 13, 54);
                        this.defineHitZoneFromKZNoFlip(46, 14, 55);
                        this.defineHitZoneFromKZNoFlip(46, 15, 56);
                        this.defineHitZoneFromKZNoFlip(46, 16, 57);
                        this.defineHitZoneFromKZNoFlip(46, 17, 42);
                        this.defineHitZoneFromKZNoFlip(46, 18, 48);
                        this.defineHitZoneFromKZNoFlip(46, 19, 35);
                    }
                    else if (getScreenMode() == 5)
                    {
                        // Mode 5 has one zone from 47/5, mode 6 a confirmation from 11/8 and 11/9,
                        // and mode 1 two choices from 44/5 and 44/6.
                        this.enableSoftKeys(false, true);
                        this.defineHitZoneFromKZ(47, 5, 53);
                    }
                    else if (getScreenMode() == 6)
                    {
                        this.enableSoftKeys(false, true);
                        for (int i = 0; i < 2; ++i)
                        {
                            this.defineHitZoneFromKZ(11, i + 8, 53);
                        }
                    }
                    else if (getScreenMode() == 1)
                    {
                        this.enableSoftKeys(false, true);
                        this.defineHitZoneFromKZ(44, 5, 53);
                        this.defineHitZoneFromKZ(44, 6, 53);
                    }
                    else
                    {
                        this.enableSoftKeys(true, true);
                    }
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    final int region = this.hover();
                    if (getScreenMode() == 6 && region < 0)
                    {
                        Engine320x240.confirmChoice = -1;
                    }
                    if (getScreenMode() == 1 && region < 0)
                    {
                        Engine320x240.choiceSelection = -1;
                    }
                    if ((getScreenMode() == 3 || getScreenMode() == 5) && region < 0)
                    {
                        Engine320x240.keypadSelection = -1;
                    }
                }
                break;
            }
            case 36:
            {
                if (this.isNewState)
                {
                    // Twelve zones from layout 3/1..12, each read with its frame number from
                    // layout[6]. hover stores the index in menuSelection.
                    this.enableSoftKeys(false, true);
                    this.displaySoftKey();
                    this.defineHitZoneFromKZNoFlip(3, 1, 53);
                    this.defineHitZoneFromKZNoFlip(3, 2, 53);
                    this.defineHitZoneFromKZNoFlip(3, 3, 53);
                    this.defineHitZoneFromKZNoFlip(3, 4, 53);
                    this.defineHitZoneFromKZNoFlip(3, 5, 53);
                    this.defineHitZoneFromKZNoFlip(3, 6, 53);
                    this.defineHitZoneFromKZNoFlip(3, 7, 53);
                    this.defineHitZoneFromKZNoFlip(3, 8, 53);
                    this.defineHitZoneFromKZNoFlip(3, 9, 53);
                    this.defineHitZoneFromKZNoFlip(3, 10, 53);
                    this.defineHitZoneFromKZNoFlip(3, 11, 53);
                    this.defineHitZoneFromKZNoFlip(3, 12, 53);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            case 37:
            {
                if (this.isNewState)
                {
                    // Six zones in a fixed order: 49/7 and 49/10; then 49/17 and 49/24, or
                    // placeholders, depending on the contactList size; then 49/6 and 49/5, grown
                    // by 30x15 and shifted 10 pixels down and up. Example: two contacts give 49/17
                    // at index 2 and a placeholder at 3.
                    this.defineHitZoneFromITEM(49, 7, 53, 13, 12, 0, 0);
                    this.defineHitZoneFromITEM(49, 10, 53, 15, 12, 0, 0);
                    if (Engine320x240.contactList.size() >= 2)
                    {
                        if (Engine320x240.contactList.size() == 2)
                        {
                            this.defineHitZoneFromITEM(49, 17, 53, 15, 12, 0, 0);
                            this.defineHitZone(-10, -10, 5, 5, 53);
                        }
                        if (Engine320x240.contactList.size() >= 3)
                        {
                            this.defineHitZoneFromITEM(49, 17, 53, 15, 12, 0, 0);
                            this.defineHitZoneFromITEM(49, 24, 53, 15, 12, 0, 0);
                        }
                    }
                    else
                    {
                        this.defineHitZone(-10, -10, 5, 5, 53);
                        this.defineHitZone(-10, -10, 5, 5, 53);
                    }
                    this.defineHitZoneFromITEM(49, 6, 53, 0, 10, 30, 15);
                    this.defineHitZoneFromITEM(49, 5, 53, 0, -10, 30, 15);
                    this.displaySoftKey();
                }
                if (this.cycle < 0)
                {
                    this.dispatchButtonAction();
                    if (this.hover() < 0)
                    {
                        Engine320x240.menuSelection = -1;
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // Pad logic for entry 1000. It runs whenever isMouseOverEnabled is set and listDirection
        // is 0, including after state 18 has been left. In that case clothesRectCount is 0, the
        // search finds nothing, and any held direction key is released.
        if (MenuTouchController.isMouseOverEnabled && MenuTouchController.isMouseOverEnabled && MenuTouchController.listDirection == 0)
        {
            // Binary search for the entry with id 1000
            int low = 0;
            // Binary search by id over the first clothesRectCount entries. It relies on the
            // ascending order produced by the sort in state 18.
            int high = this.clothesRectCount;
            int found;
            while (true)
            {
                if (high <= low)
                {
                    found = -1;
                    break;
                }
                // Shift binds more loosely than minus, so this is (high - low) / 2 + low, the
                // midpoint.
                found = (high - low >> 1) + low;
                final int id = this.clothesRects[found * 6];
                if (1000 > id)
                {
                    low = found;
                    continue;
                }
                if (1000 >= id)
                {
                    break;
                }
                high = found;
            }
            // touched means entry 1000 exists and carries flag 4, which is set while a press or
            // hold lies inside its square.
            final boolean touched = found >= 0 && (this.clothesRects[found * 6 + 5] & 0x4) != 0x0;
            if (touched)
            {
                // Uses the same quadrant choice and 30/60-degree split as angleSector, applied to
                // prevTouchX/prevTouchY, which this block does not change.
                int dy = this.prevTouchY - 175;
                int dx = this.prevTouchX - 67;
                int opposite;
                int sector;
                if (dx < 0 && dy < 0)
                {
                    dx = -dx;
                    opposite = -dy;
                    sector = 6;
                }
                else if (dx < 0)
                {
                    opposite = -dx;
                    dx = dy;
                    sector = 3;
                }
                else if (dy < 0)
                {
                    opposite = dx;
                    dx = -dy;
                    sector = 9;
                }
                else
                {
                    opposite = dy;
                    sector = 0;
                }
                int key;
                if (dx < 30 && opposite < 30)
                {
                    key = -9999;
                }
                else if (dx != 0)
                {
                    final int slope = (opposite << 16) / dx;
                    if (slope <= 37837)
                    {
                        key = MenuTouchController.Offsets[sector];
                    }
                    else if (slope <= 113511)
                    {
                        key = MenuTouchController.Offsets[sector + 1];
                    }
                    else
                    {
                        key = MenuTouchController.Offsets[sector + 2];
                    }
                }
                else
                {
                    key = MenuTouchController.Offsets[sector + 2];
                }
                // A new direction releases the previously held key and presses the new one. Near
                // the center (-9999) the old key is released and nothing is pressed. The next
                // distinct direction then presses normally.
                MenuTouchController.hoveredSlotMachine = key;
                if (MenuTouchController.lastSelectedSlotMachine != MenuTouchController.hoveredSlotMachine)
                {
                    if (MenuTouchController.lastSelectedSlotMachine >= 0)
                    {
                        MenuTouchController.gameState.releaseKey(MenuTouchController.lastSelectedSlotMachine);
                    }
                    MenuTouchController.lastSelectedSlotMachine = MenuTouchController.hoveredSlotMachine;
                    if (MenuTouchController.hoveredSlotMachine >= 0)
                    {
                        MenuTouchController.gameState.pressKey(MenuTouchController.hoveredSlotMachine);
                    }
                }
            }
            else
            {
                // When entry 1000 is missing or not touched, both held keys are released and both
                // fields return to -1.
                if (MenuTouchController.hoveredSlotMachine >= 0)
                {
                    MenuTouchController.gameState.releaseKey(MenuTouchController.hoveredSlotMachine);
                }
                if (MenuTouchController.lastSelectedSlotMachine >= 0)
                {
                    MenuTouchController.gameState.releaseKey(MenuTouchController.lastSelectedSlotMachine);
                }
                MenuTouchController.hoveredSlotMachine = -1;
                MenuTouchController.lastSelectedSlotMachine = -1;
            }
        }
    }

    /**
     * Records a held or moving touch with touchState 2, which type 2 buttons fire on.
     * rightKeyTouched covers x 1..29 and y 279..318, and leftKeyTouched covers x 1..41 and y
     * 211..239.
     */
    final void onTouchHold(int px, int py)
    {
        if (py > 278 && py < 319 && px < 30 && px > 0)
        {
            Engine320x240.rightKeyTouched = true;
        }
        else
        {
            Engine320x240.rightKeyTouched = false;
        }
        if (px > 0 && px < 42 && py < 240 && py > 210)
        {
            Engine320x240.leftKeyTouched = true;
        }
        else
        {
            Engine320x240.leftKeyTouched = false;
        }

        final int[] point = makePoint(px, py);
        px = point[0];
        py = point[1];

        this.touchX = px;
        this.touchY = py;
        this.touchState = 2;
    }

    /**
     * Release
     */
    final void onTouchRelease(int px, int py)
    {
        // Records the lift point with touchState 1. The next updateFrame turns it into a tap on a
        // type 1 button or on the selected zone.
        if (py > 278 && px > 30)
        {
            Engine320x240.rightKeyTouched = true;
        }
        else
        {
            Engine320x240.rightKeyTouched = false;
        }
        if (px < 42 && py > 240)
        {
            Engine320x240.leftKeyTouched = true;
        }
        else
        {
            Engine320x240.leftKeyTouched = false;
        }

        final int[] point = makePoint(px, py);
        px = point[0];
        py = point[1];

        this.touchX = px;
        this.touchY = py;
        this.touchState = 1;
        Engine320x240.rightKeyTouched = false;
        Engine320x240.leftKeyTouched = false;
    }

    /**
     * Records a new touch with touchState 0. hover then stores the selection and may raise
     * selectionChanged, type 0 buttons press their key, and type 1 and 2 buttons only mark
     * themselves as touched. The key-flag rectangles are the same as in onTouchHold.
     */
    final void onTouchPress(int px, int py)
    {
        if (py > 278 && py < 319 && px < 30 && px > 0)
        {
            Engine320x240.rightKeyTouched = true;
        }
        else
        {
            Engine320x240.rightKeyTouched = false;
        }
        if (px > 0 && px < 42 && py < 240 && py > 210)
        {
            Engine320x240.leftKeyTouched = true;
        }
        else
        {
            Engine320x240.leftKeyTouched = false;
        }

        final int[] point = makePoint(px, py);
        px = point[0];
        py = point[1];
        this.touchX = px;
        this.touchY = py;
        this.touchState = 0;
    }
}
