/*
 * Turns pointer events into key presses and menu choices for the game's screens. The onTouchDown,
 * onTouchHold and onTouchUp handlers only record the pointer position and a press, drag or release
 * state. update() does the per-frame work: it fires deferred and queued key events, and it detects
 * a change of World.gameState or getScreenMode(). On such a change it rebuilds two hit-test sets,
 * the buttonTable rows (key buttons) and the regionRects list (indexed regions whose index becomes
 * a selection in World). It then hit-tests both for the current state, and in state 18 it also
 * runs a multi-touch fire button and direction pads. Every key event goes to keyPressed or
 * keyReleased on the shared World handler, and releases are often sent one update later through
 * pendingRelease.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

/**
 * The constructor is private, so getInstance is the only way to obtain a controller.
 */
public final class TouchMenuController
{

    // Columns of a buttonTable row
    private static final int BT_X       = 0;
    private static final int BT_Y       = 1;
    private static final int BT_W       = 2;
    private static final int BT_H       = 3;
    private static final int BT_KEY     = 4;
    private static final int BT_STATE   = 5;
    private static final int BT_TYPE    = 6;
    private static final int BT_DELAY   = 7;

    /**
     * processButtons skips any row whose state is not above ST_OFF. ST_PUSHED marks a row
     * currently held under the pointer, so a type 0 button sends only one keyPressed per hold.
     */
    private static final int ST_OFF     = 0;
    private static final int ST_ON      = 1;
    private static final int ST_PUSHED  = 2;

    /**
     * These are the values of touchState, set by the onTouch handlers. clearPointer puts it back
     * to TOUCH_NONE, and then processButtons and handleTouchRegion do nothing until the next touch
     * event.
     */
    private static final int PRESS      = 0;
    private static final int RELEASE    = 1;
    private static final int DRAG       = 2;
    private static final int TOUCH_NONE = -1;

    // Each row: x, y, w, h, key code, state, type, delay
    private static int[][] buttonTable = {
        { -1, -1, -1, -1, '0',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '1',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '2',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '3',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '4',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '5',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '6',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '7',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '8',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '9',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '#',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, '*',  ST_OFF, 0, 0 },
        { -1, -1, -1, -1, -6, ST_OFF, 0, 0 },
        { -1, -1, -1, -1, -7, ST_OFF, 0, 0 }
    };

    /**
     * This is the single shared controller. keyHandler is static and is set only when the instance
     * is created, so the World passed to the first getInstance call receives every key event.
     */
    private static TouchMenuController instance;
    private static World keyHandler;

    /**
     * This shop flag is set when a tab or item is touched. While it is set, and shopFocus is 0 or
     * 1 with no confirm dialog, getScreenMode returns 10 instead of 0, which forces a rebuild of
     * the shop regions (see case 31 of update).
     */
    static boolean itemSelected = false;
    private static boolean spareFlag   = false;
    static boolean itemFocused = false;
    /**
     * Tells whether the current shop item allows its option regions. It is recomputed when shop
     * mode 0 is built, and handleTouchRegion reads it to find the index of the last shop region
     * and to set shopOption.
     */
    static boolean zoneEnabled = true;
    /**
     * Set to true when a press lands on a different region index than the previous press. This
     * class never clears it.
     */
    public static boolean selectionMoved = false;
    private static int lastSelected = 0;
    /**
     * Set once the state-18 touchRegions list has been filled and sorted. The virtual pad block at
     * the end of update runs only while this is true and holdMode is 0.
     */
    public static boolean listReady = false;
    /**
     * holdKey is the direction key currently derived from the pad zone, and prevHoldKey is the one
     * last sent as pressed. -1 means none. The end of update releases prevHoldKey before it
     * presses a different holdKey.
     */
    private static int holdKey = -1;
    private static int prevHoldKey = -1;
    private static int holdMode = -1;
    /**
     * The direction key last pressed by the multi-touch pad loop in state 18. It starts at -1, so
     * the first direction change passes -1 to keyReleased.
     */
    private static int dpadKey = -1;

    /**
     * The last pointer position. -9999 means no pointer, and that value lies outside every
     * rectangle this class registers.
     */
    private int pointerX;
    private int pointerY;
    private int touchState = TOUCH_NONE;

    private boolean leftEnabled  = false;
    private boolean rightEnabled = false;

    private int keyFrameCounter;

    /**
     * The game state and screen mode seen by the previous update; any difference from the current
     * values triggers the rebuild. Because they start at -1, the first update rebuilds unless
     * gameState is itself -1.
     */
    private int lastState    = -1;
    private int lastSubState = -1;
    private int lastExtra    = -1;
    private boolean stateChanged = true;

    /**
     * Holds one flag per buttonTable row. resetKeyState sets a flag after a key has been pressed,
     * and the next update that is not paused by a delay turns the flag into keyReleased.
     */
    private boolean[] pendingRelease = new boolean[14];

    /**
     * These fields hold a deferred key press for buttons with a positive BT_DELAY. While
     * delayActive is set, update counts delayCountdown down and returns early, then presses the
     * key of row pendingKey (delayType 1). In delayFlags, bit 1 clears the pointer, bit 2 writes
     * delayedState into the row and bit 4 queues the release; processButtons always sets all
     * three.
     */
    private boolean delayActive = false;
    private int delayCountdown = -1;
    private int delayType = 0;
    private int cooldown = 0;

    private boolean hold = false;

    private int pendingKey = -1;
    private int delayedState = -1;
    private int delayFlags = 0;

    /**
     * These feed the state-18 zone pass. lastTouchMode is the touchState last handled there,
     * touchX and touchY are the point the pad logic measures from, and pressedRegion is the id of
     * the zone released on, or -1.
     */
    private int lastTouchMode = -9999;
    private int touchX = -9999;
    private int touchY = -9999;
    private int pressedRegion = -1;

    // Six ints per zone: id, x, y, w, h, flags
    private int[] touchRegions = new int[198];
    /**
     * The number of zones in touchRegions. It is capped at 33, so the entries fit the 198-int
     * array (33 times 6).
     */
    private int touchRegionCount = 0;

    private TouchZone[] zones = new TouchZone[33];

    /**
     * The centre of the virtual direction pad; every direction is measured from this point. It is
     * also the centre of the 296 by 296 zone with id 1000 registered in state 18: -59 + 148 = 89
     * and 246 + 148 = 394.
     */
    private static final int AZPAD_NEEDLE_X  = 89;
    private static final int AZPAD_NEEDLE_Y  = 394;
    /**
     * Returned for points inside the pad's 30-pixel dead zone. Because it is negative, the hold
     * logic neither presses nor releases it.
     */
    private static final int DIR_NULL        = -9999;

    /**
     * Holds three direction keys for each of four quadrants. quad is 0, 3, 6 or 9, and the slope
     * of the point picks offset 0, 1 or 2 within that quadrant.
     */
    private static int[] directionCodes = { '6','9','8','8','7','4','4','1','2','2','3','6' };

    // Five ints per region: x, y, w, h, key
    private int regionCount;
    /**
     * Has room for 35 regions. Every add helper checks regionCount < 35 and silently drops any
     * later region.
     */
    private int[] regionRects = new int[175];
    private int regionBase    = 0;
    /**
     * The region last under the pointer during a press or drag, or -1 after resetRegions. A
     * release sends a region's key only when it lands on this same region.
     */
    private int selectedIndex;
    private int lastKey       = 0;

    /**
     * Set when state 7 is entered. The first pass through the state-7 branches uses it up,
     * clearing either the buttons or the regions once.
     */
    private boolean restoreNeeded = false;

    /**
     * While this is true, updateSoftKeys gives the left soft key a zero-size rectangle. The flag
     * is cleared once the left key is disabled.
     */
    private boolean resetPending = false;


    /**
     * The pointer starts at -9999, outside every rectangle, so nothing is hit before the first
     * touch event.
     */
    private TouchMenuController(World kh){
        keyHandler = kh;

        pointerX = -9999;
        pointerY = -9999;
    }

    /**
     * Queues a release for the first buttonTable row whose key equals k; the next update sends it.
     * If no row carries k, nothing is queued and this class never releases that key.
     */
    private void resetKeyState(int k){
        for(int i=0; i<14; i++){
            if(buttonTable[i][BT_KEY] == k){
                pendingRelease[i] = true;
                break;
            }
        }
    }

    /**
     * Only switches the row off so that processButtons skips it; its rectangle, type and key stay
     * as they were.
     */
    private static void resetButton(int i){
        buttonTable[i][BT_STATE] = ST_OFF;
    }


    /**
     * Creates the controller lazily. kh is used only on the first call; any argument passed later
     * has no effect.
     */
    public static TouchMenuController getInstance(World kh){
        if(instance == null) instance = new TouchMenuController(kh);
        return instance;
    }

    /**
     * Zeroes every column except BT_KEY, so each row becomes OFF, type 0, delay 0, with an empty
     * rectangle at the origin. The key codes from the table initializer survive every reset.
     */
    private static void resetButtons() {
        for (int i = 0; i < buttonTable.length; i++) {
            int[] entry = buttonTable[i];
            for (int j = 0; j < entry.length; j++) {
                if (j != BT_KEY) {
                    entry[j] = 0;
                }
            }
        }
    }

    /**
     * Empties the region list by count alone. regionRects keeps its old values, and later adds
     * overwrite them from index 0.
     */
    private void resetRegions() {
        regionCount   = 0;
        selectedIndex = -1;
        regionBase    = 0;
    }

    /**
     * Callers use it with (-10,-10,5,5) to fill an index with an off-screen 5 by 5 region that no
     * pointer reaches, which keeps the indices of later regions fixed. State 18 mode 2 uses it for
     * a full-screen region.
     */
    private void addRegion(int x, int y, int w, int h, int key) {
        if(regionCount < 35){
            int idx = regionCount * 5;
            regionRects[idx + 0] = x;
            regionRects[idx + 1] = y;
            regionRects[idx + 2] = w;
            regionRects[idx + 3] = h;
            regionRects[idx + 4] = 53;
            regionCount++;
        }
    }

    /**
     * Places and enables a buttonTable row. Its state becomes ON, so processButtons tests it, and
     * type selects held (0), tap-on-release (1) or drag-over (2) behaviour. BT_DELAY is left as it
     * was.
     */
    private static void setButtonRect(int btnIndex, int x, int y, int w, int h, int type){
        buttonTable[btnIndex][BT_X] = x;
        buttonTable[btnIndex][BT_Y] = y;
        buttonTable[btnIndex][BT_W] = w;
        buttonTable[btnIndex][BT_H] = h;
        buttonTable[btnIndex][BT_STATE] = ST_ON;
        buttonTable[btnIndex][BT_TYPE] = type;
    }

    /**
     * Appends a region centred on a layout element's point and sized to the frame that
     * getFrame(frame, 0) returns, then shifts it by dx and dy. A layout entry holds the centre in
     * [2] and [3], the sprite in [5] and the frame in [7]. Example: centre (400,240), a 100 by 60
     * frame and pads of 20 give w=120, h=80 and a rectangle at (340,200). Padding grows the box
     * evenly around the centre, and dx and dy carry scroll offsets.
     */
    private void addSpriteRegion(int spriteSet, int spriteIndex, int key, int dx, int dy, int wPad, int hPad){
        short[] info = World.layouts[spriteSet][spriteIndex];
        short surface = info[5];
        short frame   = info[7];
        short cx = info[2];
        short cy = info[3];

        Action action = World.sprites[surface];
        int frameHdl = action.getFrame(frame, 0);
        int w = action.getFrameWidth(frameHdl) + wPad;
        int h = action.getFrameHeight(frameHdl) + hPad;

        if(regionCount < 35){
            int idx = regionCount * 5;
            regionRects[idx + 0] = cx - w / 2 + dx;
            regionRects[idx + 1] = cy - h / 2 + dy;
            regionRects[idx + 2] = w;
            regionRects[idx + 3] = h;
            regionRects[idx + 4] = key;
            regionCount++;
        }
    }

    /**
     * Only records which soft keys are wanted; buttonTable rows 12 and 13 change when
     * updateSoftKeys runs.
     */
    private void setSoftKeys(boolean left, boolean right){
        leftEnabled  = left;
        rightEnabled = right;
    }

    // Sub-mode of the current game state; a change rebuilds the touch regions
    private static int getScreenMode() {
        int mode;
        // In state 18, a popup gives 2. With no pending events, a zero event timer, no popup and a
        // player action other than 116, the mode is 0 or 1 depending on menuVisible. Any other
        // case gives 3.
        if (World.gameState == 18) {
            if (World.popup != null) {
                mode = 2;
            } else if (World.eventCount <= 0 && World.eventTimer == 0 && World.popup == null && World.player.action != 116) {
                mode = !World.menuVisible ? 0 : 1;
            } else {
                mode = 3;
            }
        } else if (World.gameState == 7) {
            mode = World.confirmShown ? 0 : 1;
        } else if (World.gameState == 3) {
            mode = World.confirmShown ? 0 : 1;
        } else if (World.gameState == 13) {
            mode = World.confirmShown ? 0 : 1;
        } else if (World.gameState == 8) {
            if (World.popup != null && !World.introDone) {
                mode = 4;
            } else if (World.scrollOffset % 240 != 0) {
                mode = 5;
            } else if (World.scrollSpeed != 0) {
                mode = 6;
            } else if (World.isTutorial() && World.tutorialStep == 0) {
                mode = 2;
            } else {
                mode = World.confirmShown ? 0 : 1;
            }
        } else if (World.gameState == 31) {
            if (World.shopBusy) {
                return 12;
            }
            if (World.shopFocus == 3) {
                return 13;
            }
            if (World.shopScrollTarget % 202 != 0 && ((World.shopScrollX - 71) % 202 != 0 || World.shopTab != 4 && World.shopTab != 5)) {
                return 5;
            }
            if (World.isTutorial() && World.tutorialStep == 4 && World.tutorialPhase == 2 && !World.confirmShown) {
                return 11;
            }
            if (World.isTutorial() && World.tutorialStep == 2 && World.tutorialPhase == 0) {
                return 3;
            }
            if (World.isTutorial() && World.tutorialStep == 3 && World.tutorialPhase == 2 && World.popup != null && World.popup.isActive()) {
                return 4;
            }
            if (World.isTutorial() && World.tutorialStep == 1 && World.tutorialPhase == 0) {
                return 6;
            }
            if (World.isTutorial() && World.tutorialStep == 3 && World.tutorialPhase == 0) {
                return 8;
            }
            if (World.isTutorial() && World.tutorialStep == 2 && World.tutorialPhase == 2) {
                return 7;
            }
            if (World.shopFocus == 0 || World.shopFocus == 1) {
                return World.confirmShown ? 2 : itemSelected ? 10 : 0;
            }
            if (World.shopFocus == 2) {
                return World.confirmShown ? 9 : 1;
            }
            mode = -1;
        } else if (World.gameState == 9) {
            // With no confirm dialog the mode is 0. With one, message 97 gives 2 and any other
            // message gives 1.
            mode = !World.confirmShown ? 0 : World.messageId != 97 ? 1 : 2;
        } else if (World.gameState == 22) {
            // Checked in order: a popup or an unfinished result gives 8; the tutorial cases give
            // 7, 3 and 4; with no confirm dialog the mode is 2 or 5 depending on the result lock
            // and canContinue; then the message id decides 1 or 6.
            if (World.popup != null || World.resultShown && !World.resultDone) {
                return 8;
            }
            if (World.isTutorial() && World.tutorialStep == 0 && World.popup == null && World.previousState == 31) {
                return 7;
            }
            if (World.isTutorial() && World.tutorialStep == 0) {
                return 3;
            }
            if (World.isTutorial() && World.tutorialStep == 1) {
                return 4;
            }
            if (!World.confirmShown) {
                return !World.isResultLocked() && World.canContinue ? 2 : 5;
            }
            if (World.messageId == 546 || World.messageId == 550 || World.messageId == 552) {
                return 1;
            }
            if (World.messageId == 575) {
                return 6;
            }
            mode = -1;
        } else if (World.gameState == 35) {
            // Selects the mode from the phone sub-screen: screen 3 gives 3, screens 4 to 6 give 5,
            // and screen 1 gives 6 or 1 depending on confirmShown.
            if (World.phoneScreen == 3) {
                return 3;
            }
            if (World.phoneScreen == 5 || World.phoneScreen == 4 || World.phoneScreen == 6) {
                return 5;
            }
            if (World.phoneScreen == 1) {
                return World.confirmShown ? 6 : 1;
            }
            mode = -1;
        } else {
            // Every other state yields -1. For such states only the gameState comparison in update
            // detects a change.
            mode = -1;
        }
        return mode;
    }

    /**
     * Appends a region centred on an element of layout set 48. It takes info[6] directly as the
     * frame for the size instead of going through getFrame; dx and dy shift the region, and the
     * pads enlarge it around its centre.
     */
    private void addIconRegion(int spriteSet, int spriteIndex, int key, int dx, int dy, int wPad, int hPad){
        short[] info = World.layouts[48][spriteIndex];
        short surface = info[5];
        short cx = info[2];
        short cy = info[3];
        short frame = info[6];
        Action action = World.sprites[surface];
        int w = action.getFrameWidth(frame) + wPad;
        int h = action.getFrameHeight(frame) + hPad;
        if(regionCount < 35){
            int idx = regionCount * 5;
            regionRects[idx + 0] = cx - w / 2 + dx;
            regionRects[idx + 1] = cy - h / 2 + dy;
            regionRects[idx + 2] = w;
            regionRects[idx + 3] = h;
            regionRects[idx + 4] = 53;
            regionCount++;
        }
    }

    /**
     * Tests the current pointer against an element of layout set 34. The 20-pixel margin is added
     * to the width and height after the left and top edges are fixed, so the box extends 20 pixels
     * to the right and downward only.
     */
    private static boolean hitTestSprite(int spriteSet, int spriteIndex, int dx, int dy, int wPad, int hPad){
        int[] rect = new int[4];
        short[] info = World.layouts[34][spriteIndex];
        short surface = info[5];
        short frame   = info[7];
        short cx = info[2];
        short cy = info[3];

        Action action = World.sprites[surface];
        int frameHdl = action.getFrame(frame, 0);
        int w = action.getFrameWidth(frameHdl);
        int h = action.getFrameHeight(frameHdl);

        rect[0] = cx - w / 2;
        rect[1] = cy - h / 2;
        rect[2] = w + 20;
        rect[3] = h + 20;
        return World.isPointerIn(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Tests every enabled buttonTable row against the pointer, counting both edges (x from BT_X to
     * BT_X+BT_W). Type 0 acts as a held key: it is pressed once on entry during a press or drag,
     * and released on lifting inside or on leaving. Type 1 fires on a release inside and type 2 as
     * soon as a drag crosses it. Both then press the key and queue the release, or hand off to
     * update's delay when BT_DELAY is positive.
     */
    private void processButtons(){
        int x=pointerX,y=pointerY;
        // Nothing is tested without an active touch. clearPointer inside the loop sets touchState
        // to TOUCH_NONE, so rows after a fired button see no touch, while x and y keep the
        // captured point.
        if(touchState!=TOUCH_NONE){
            for(int i=0; i<buttonTable.length; i++){
                int type = buttonTable[i][BT_TYPE];
                boolean on = (buttonTable[i][BT_STATE] > 0);
                if(!on) continue;

                switch(type){
                case 0:
                    if(x>=buttonTable[i][BT_X] && x<=buttonTable[i][BT_X]+buttonTable[i][BT_W] &&
                       y>=buttonTable[i][BT_Y] && y<=buttonTable[i][BT_Y]+buttonTable[i][BT_H]){
                        // Lifting inside the button releases the key at once, and clearPointer
                        // uses up the touch.
                        if(touchState==RELEASE) {
                            int key = buttonTable[i][BT_KEY];
                            keyHandler.keyReleased(key);
                            touchState=TOUCH_NONE;
                            buttonTable[i][BT_STATE] = ST_ON;
                            clearPointer();
                        } else if(touchState==DRAG || touchState==PRESS) {
                            // ST_PUSHED blocks repeats: a finger held over the button for many
                            // frames yields a single keyPressed.
                            if(buttonTable[i][BT_STATE] != ST_PUSHED){
                                int key = buttonTable[i][BT_KEY];
                                keyHandler.keyPressed(key);
                            }
                            buttonTable[i][BT_STATE] = ST_PUSHED;
                        }
                    } else {
                        // Sliding off a held button releases its key, so a type 0 key never stays
                        // down after the pointer leaves.
                        if(buttonTable[i][BT_STATE] == ST_PUSHED){
                            int key = buttonTable[i][BT_KEY];
                            keyHandler.keyReleased(key);
                        }
                        buttonTable[i][BT_STATE] = ST_ON;
                    }
                    break;

                case 1:
                    if(x>=buttonTable[i][BT_X] && x<=buttonTable[i][BT_X]+buttonTable[i][BT_W] &&
                       y>=buttonTable[i][BT_Y] && y<=buttonTable[i][BT_Y]+buttonTable[i][BT_H]){
                        if(touchState==RELEASE) {
                            // A positive delay defers the press. update returns early on the next
                            // BT_DELAY calls, then presses this row's key, clears the pointer,
                            // sets ST_ON and queues the release (flags 7).
                            if(buttonTable[i][BT_DELAY] > 0) {
                                delayActive = true;
                                delayType = 1;
                                delayCountdown = buttonTable[i][BT_DELAY];
                                pendingKey = i;
                                delayedState = ST_ON;
                                delayFlags = 7;
                            } else {
                                // An immediate tap: the key is pressed now and released on the
                                // next update through pendingRelease.
                                int key = buttonTable[i][BT_KEY];
                                keyHandler.keyPressed(key);
                                clearPointer();
                                buttonTable[i][BT_STATE] = ST_ON;
                                resetKeyState(buttonTable[i][BT_KEY]);
                            }
                        } else if(touchState==DRAG || touchState==PRESS) {
                            buttonTable[i][BT_STATE] = ST_PUSHED;
                        }
                    } else {
                        buttonTable[i][BT_STATE] = ST_ON;
                    }
                    break;

                case 2:
                    if(x>=buttonTable[i][BT_X] && x<=buttonTable[i][BT_X]+buttonTable[i][BT_W] &&
                       y>=buttonTable[i][BT_Y] && y<=buttonTable[i][BT_Y]+buttonTable[i][BT_H]){
                        // Fires while dragged over, not on release
                        if(touchState==DRAG) {
                            if(buttonTable[i][BT_DELAY] > 0) {
                                delayActive = true;
                                delayType = 1;
                                delayCountdown = buttonTable[i][BT_DELAY];
                                pendingKey = i;
                                delayedState = ST_ON;
                                delayFlags = 7;
                            } else {
                                int key = buttonTable[i][BT_KEY];
                                keyHandler.keyPressed(key);
                                clearPointer();
                                resetKeyState(buttonTable[i][BT_KEY]);
                                buttonTable[i][BT_STATE] = ST_ON;
                            }
                        }
                        // When nothing fires, the row shows as pushed. After an immediate fire,
                        // clearPointer has already set touchState to TOUCH_NONE, so this test
                        // fails and the row stays ON.
                        if(touchState==DRAG || touchState==PRESS) {
                            buttonTable[i][BT_STATE] = ST_PUSHED;
                        }
                    } else {
                        buttonTable[i][BT_STATE] = ST_ON;
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }

    private static void resetRegionsStatic() {
    }

    /**
     * Enables buttonTable row btnIndex as a type 1 tap button at the given rectangle; it adds
     * nothing to regionRects.
     */
    private void addTimedRegion(int btnIndex, int x, int y, int w, int h){
        setButtonRect(btnIndex,x,y,w,h,1);
    }

    /**
     * Appends a region exactly the size of the element's frame, centred on its layout point, with
     * no offset or padding.
     */
    private void addSpriteRegionCentered(int spriteSet, int spriteIndex, int key){
        short[] info = World.layouts[spriteSet][spriteIndex];
        short surface = info[5];
        short frame   = info[7];
        short cx = info[2];
        short cy = info[3];

        Action action = World.sprites[surface];
        int frameHdl = action.getFrame(frame,0);
        int w = action.getFrameWidth(frameHdl);
        int h = action.getFrameHeight(frameHdl);

        if(regionCount < 35){
            int idx = regionCount*5;
            regionRects[idx + 0] = cx - w/2;
            regionRects[idx + 1] = cy - h/2;
            regionRects[idx + 2] = w;
            regionRects[idx + 3] = h;
            regionRects[idx + 4] = 53;
            regionCount++;
        }
    }

    /**
     * Turns a layout element into a buttonTable row, not a region, so processButtons hit-tests it
     * and it sends that row's key. An element whose spriteIds entry is 20 is measured with
     * World.sprites[20] instead of the sprite at its own index.
     */
    private void addCenteredRegion(int btnIndex,int spriteSet,int spriteIndex,int type){
        int[] rect = new int[4];
        short[] info = World.layouts[spriteSet][spriteIndex];
        short surface = info[5];
        short frame   = info[7];
        short cx = info[2];
        short cy = info[3];

        Action action;
        if(World.spriteIds[surface]==20) action = World.sprites[20];
        else action = World.sprites[surface];

        int frameHdl = action.getFrame(frame,0);
        int w = action.getFrameWidth(frameHdl);
        int h = action.getFrameHeight(frameHdl);

        rect[0] = cx - w/2;
        rect[1] = cy - h/2;
        rect[2] = w;
        rect[3] = h;

        setButtonRect(btnIndex,rect[0],rect[1],rect[2],rect[3],type);
    }

    /**
     * A strict test: a point on any edge counts as outside. processButtons includes all edges, and
     * handleTouchRegion includes only the left and top edges.
     */
    private static boolean containsPoint(int px,int py,int x,int y,int w,int h){
        return px>x && py>y && px<x+w && py<y+h;
    }

    /**
     * Works like an unpadded addSpriteRegion, but it takes the frame straight from info[6]. It
     * stores the given key, which a release on this region sends.
     */
    private void addSizedRegion(int spriteSet, int spriteIndex, int key){
        short[] info = World.layouts[spriteSet][spriteIndex];
        short surface = info[5];
        short cx = info[2];
        short cy = info[3];
        short frame = info[6];

        Action action = World.sprites[surface];
        int w = action.getFrameWidth(frame);
        int h = action.getFrameHeight(frame);

        if(regionCount < 35){
            int idx = regionCount * 5;
            regionRects[idx + 0] = cx - w/2;
            regionRects[idx + 1] = cy - h/2;
            regionRects[idx + 2] = w;
            regionRects[idx + 3] = h;
            regionRects[idx + 4] = key;
            regionCount++;
        }
    }

    /**
     * Has the same effect as addTimedRegion.
     */
    private void addTimedRegionDefault(int btnIndex, int x, int y, int w, int h){
        setButtonRect(btnIndex, x, y, w, h, 1);
    }

    private static int[] packPoint(int x, int y){
        return new int[]{x, y};
    }

    /**
     * Tests the pointer against layout element 7 of set 6, at the exact frame size with no margin.
     * States 19, 22, 25 and 28 copy the result into World.backTouched.
     */
    private static boolean isSpecialHit(int spriteSet, int spriteIndex){
        int[] rect = new int[4];
        short[] info = World.layouts[6][7];
        short surface = info[5];
        short frame   = info[7];
        short cx = info[2];
        short cy = info[3];

        Action action = World.sprites[surface];
        int frameHdl = action.getFrame(frame,0);
        int w = action.getFrameWidth(frameHdl);
        int h = action.getFrameHeight(frameHdl);

        rect[0] = cx - w/2;
        rect[1] = cy - h/2;
        rect[2] = w;
        rect[3] = h;
        return World.isPointerIn(rect[0], rect[1], rect[2], rect[3]);
    }

    // Maps a point on the virtual pad to one of the direction keys
    private int angleToDirection(int x, int y){
        // Stores the point so the end of update can reuse it, then measures dx and dy from the pad
        // centre.
        touchY = y;
        touchX = x;
        int dy = touchY - AZPAD_NEEDLE_Y;
        int dx = touchX - AZPAD_NEEDLE_X;
        int ax, ay, quad;
        // Each quadrant swaps or negates the deltas so that ax and ay are not negative, and quad
        // selects three entries of directionCodes. Example: (39,344) gives dx=-50 and dy=-50, so
        // quad is 6 and ax=ay=50.
        if(dx<0 && dy<0){ ay=-dx; ax=-dy; quad=6; }
        else if(dx<0){ ax=-dx; ay=dy; quad=3; }
        else if(dy<0){ ay=-dy; ax=dx; quad=9; }
        else { ay=dx; ax=dy; quad=0; }
        int dir;
        // Points closer than 30 pixels on both axes fall in the dead zone and give DIR_NULL.
        if(ay<30 && ax<30){
            dir = DIR_NULL;
        } else if(ay != 0){
            // t is ax/ay in 16.16 fixed point. 37837 and 113511 are about 0.577 and 1.732 times
            // 65536, the tangents of 30 and 60 degrees, so each quadrant splits into three
            // 30-degree sectors. In the example above t=65536 selects offset 1, which is
            // directionCodes[7]='1'. A point at (189,394) gives ay=100, ax=0 and t=0, which is
            // directionCodes[0]='6'.
            int t = (ax << 16) / ay;
            if (t <= 37837) dir = directionCodes[quad];
            else if (t <= 113511) dir = directionCodes[quad + 1];
            else dir = directionCodes[quad + 2];
        } else {
            // ay is 0 when the whole offset lies on the other axis, so the steepest sector is
            // taken. For example, (89,494) gives quad 0 and ax=100, which is
            // directionCodes[2]='8'.
            dir = directionCodes[quad + 2];
        }
        return dir;
    }

    /**
     * Returns the index of the first region that contains the pointer, or -1 when there is no
     * touch or no hit. A press or drag writes that index into World's selection fields according
     * to gameState and screen mode. A release on the region selected last sends that region's key
     * and queues its release. Callers use a -1 result to clear a selection when the finger is
     * outside every region.
     */
    private int handleTouchRegion(){
        int hit=-1;
        int x=pointerX,y=pointerY;
        if(touchState!=TOUCH_NONE){
            for(int i=0; i<regionCount; i++){
                // Regions are five ints apart, since (i<<2)+i equals 5*i. The test includes the
                // left and top edges and excludes the right and bottom ones.
                int x0=regionRects[(i<<2)+i+0];
                int y0=regionRects[(i<<2)+i+1];
                int w=regionRects[(i<<2)+i+2];
                int h=regionRects[(i<<2)+i+3];
                // The first hit ends the search, so where regions overlap the one added first
                // wins.
                if(x>=x0 && y>=y0 && x<x0+w && y<y0+h) {hit=i;break;}
            }
            if(hit>=0){
                if(touchState==DRAG || touchState==PRESS){
                    // Only a fresh press counts as moving the selection; dragging across regions
                    // updates selectedIndex but not lastSelected.
                    if(touchState == PRESS) {
                        if(hit != lastSelected) selectionMoved = true;
                        lastSelected = hit;
                    }
                    selectedIndex = hit;
                    // Two-button dialogs map index 0 to confirmChoice 1 and any other index to 0,
                    // so the region added first for a dialog stands for choice 1.
                    if(World.confirmShown && World.gameState==3) {
                        if (hit == 0) {
                            World.confirmChoice = 1;
                        } else {
                            World.confirmChoice = 0;
                        }
                    } else if(World.gameState == 7) {
                        if(World.mapLocked) {
                            World.selection = 0;
                        } else if (World.confirmShown) {
                            if (hit == 0) {
                                World.confirmChoice = 1;
                            } else {
                                World.confirmChoice = 0;
                            }
                        } else {
                            if (hit >= 4) {
                                World.onSelectionChange(World.selection, hit - 4);
                                if (World.selection != hit - 4) {
                                    World.selection = hit - 4;
                                }
                            } else {
                                World.mapTab = hit;
                                World.mapTabActive = true;
                                // Tab 3 stays inactive while there are no map markers.
                                if (World.mapTab == 3) {
                                    if (World.mapMarkers == null || World.mapMarkers.size() == 0) {
                                        World.mapTabActive = false;
                                    }
                                }
                            }
                        }
                    } else if(World.gameState == 18) {
                        if(hit == 0) {
                            World.actionPressed = true;
                        } else {
                            World.actionPressed = false;
                        }
                    } else if(World.gameState == 13) {
                        if(World.confirmShown) {
                            World.confirmChoice = hit;
                        } else {
                            World.selection = hit;
                        }
                    } else if(World.gameState == 9) {
                        if(World.confirmShown) {
                            if(hit == 0) {
                                World.confirmChoice = 1;
                            } else {
                                World.confirmChoice = 0;
                            }
                        } else {
                            World.selection = hit;
                        }
                    } else if(World.gameState == 11) {
                        if (!World.listLocked) {
                            World.selection = hit;
                        }
                    } else if(World.gameState == 36) {
                        World.selection = hit;
                    } else if(World.gameState == 22) {
                        if(getScreenMode() == 1){
                            if(hit == 0) {
                                World.confirmChoice = 1;
                            } else {
                                World.confirmChoice = 0;
                            }
                        } else if(getScreenMode() == 6){
                            if(hit == 0) {
                                World.confirmChoice = 1;
                            } else {
                                World.confirmChoice = 0;
                            }
                        } else if(getScreenMode() == 7){
                            World.selection = hit;
                        } else if(getScreenMode() == 5){
                            World.selection = hit;
                        } else if(getScreenMode() == 2){
                            World.selection = hit;
                        }
                    } else if(World.gameState == 8) {
                        // In mode 1 a hit counts only inside the list area from (39,60) to
                        // (769,440) and only for indices below menuItems.length; outside that area
                        // hoverIndex is cleared. The other modes use the hit directly as
                        // confirmChoice.
                        if(getScreenMode() == 1) {
                            if(World.isPointerIn(39, 60, 730, 380) == true){
                                if(hit < World.menuItems.length) {
                                    World.selection = hit;
                                }
                            } else {
                                World.hoverIndex = -1;
                            }
                        } else {
                            World.confirmChoice = hit;
                        }
                    } else if(World.gameState == 15) {
                        World.selection = hit;
                    } else if(World.gameState == 31) {
                        // Indices in shop mode 0 follow case 31 of update: 0 to 5 are the tabs, 6
                        // to 5+nItem are the items, then come the neItem option regions and last
                        // the region of element 34/69. Example with nItem 4 and neItem 2: tabs
                        // 0-5, items 6-9, options 10-11, and 12 = 6+nItem+neItem for the last
                        // region.
                        if (getScreenMode() == 0){
                            int nItem = World.getItemCount(World.shopTab);
                            int neItem = World.getOptionCount(World.shopTab ,World.shopItem );
                            if(hit < 6) {
                                // Touching a different tab resets the item, focus, timer and drag
                                // values and starts tabs 4 and 5 at scroll -333. It also sets
                                // itemSelected, which moves getScreenMode to 10 so the next
                                // updates rebuild the regions for the new tab.
                                if(World.shopTab != hit) {
                                    World.shopTimer = 0;
                                    World.shopItem = 0;
                                    World.shopFocus = 0;
                                    World.shopTab = hit;
                                    if(World.shopTab != 4 && World.shopTab != 5){
                                        World.shopScrollX = 0;
                                    } else {
                                        World.shopScrollX = -333;
                                    }
                                    World.shopDragX  = 0;
                                    World.shopDragY = 0;
                                    World.shopAnimFrame = 0;
                                    itemSelected = true;
                                    itemFocused = false;
                                    World.playSound(25);
                                } else {
                                    itemSelected = true;
                                }
                            } else if(hit < nItem+6) {
                                // An item hit counts only inside the visible strip from x 333 to
                                // 740 and y 120 to 420. Case 31 uses the same x range to decide
                                // which items get real regions. Tabs 4 and 5 skip this check.
                                if(World.isPointerIn(333, 120, 407, 300) || World.shopTab == 4 || World.shopTab == 5) {
                                    World.shopFocus = 1;
                                    World.shopItem = hit - 6 ;
                                    if(World.lastShopItem != World.shopItem) {
                                        World.playSound(25);
                                        World.lastShopItem = World.shopItem;
                                        itemSelected = true;
                                    }
                                }
                                itemFocused = false;
                            } else {
                                // In tabs 4 and 5, offerTouched fires for index 6+nItem, while
                                // freeCashPressed needs 6+nItem when hasExtraOffer is true and
                                // 6+nItem+1 when it is false.
                                if((World.shopTab == 4 || World.shopTab == 5)) {
                                    if(World.freeCashEnabled) {
                                        if(hit == 6+nItem) {
                                            World.offerTouched = true;
                                        }
                                        if(World.hasExtraOffer()){
                                            if(hit == 6+nItem) {
                                                GLLib.log("------------- TOUCH FREE CASH -------------");
                                                World.freeCashPressed = true;
                                            }
                                        } else {
                                            if(hit == 6+nItem+1) {
                                                GLLib.log("------------- TOUCH FREE CASH -------------");
                                                World.freeCashPressed = true;
                                            }
                                        }
                                    }
                                } else if(hit <= nItem+6+neItem) {
                                    // The last region follows the options only when option regions
                                    // were added. Case 31 adds them when zoneEnabled holds
                                    // together with one of optionsUnlocked, tutorialPhase 2 or
                                    // itemOwned; otherwise the last region directly follows the
                                    // items at 6+nItem.
                                    if(zoneEnabled) {
                                        if(World.optionsUnlocked || World.tutorialPhase == 2 || World.itemOwned) {
                                            if(hit == 6+nItem+neItem) {
                                                World.offerTouched = true;
                                                GLLib.log("------------- TOUCH FREE CASH -------------");
                                                World.freeCashPressed = true;
                                            }
                                        } else {
                                            if(hit == 6+nItem) {
                                                World.offerTouched = true;
                                                GLLib.log("------------- TOUCH FREE CASH -------------");
                                                World.freeCashPressed = true;
                                            }
                                        }
                                    } else {
                                        if(hit == 6+nItem) {
                                            World.offerTouched = true;
                                            GLLib.log("------------- TOUCH FREE CASH -------------");
                                            World.freeCashPressed = true;
                                        }
                                    }
                                    // shopOption is the offset past the items, so 0 is the first
                                    // option. With zoneEnabled false no option can be selected,
                                    // and shopOption becomes -1.
                                    if(zoneEnabled){
                                        World.shopOption = hit -(6+nItem);
                                        itemFocused = true;
                                    } else {
                                        World.shopOption = -1;
                                    }
                                }
                            }
                        } else if(getScreenMode() == 2 ||
                        		  getScreenMode() == 9) {
                            // In the purchase dialog, index 0 sets confirmChoice 1 and index 2 or
                            // higher sets purchaseChoice 1. What index 1 does depends on
                            // getPurchaseStatus(): status 4 or 3 just closes, while status 2 or 5
                            // with no pending or failed purchase requests a retry.
                            if(hit == 0) {
                                World.confirmChoice = 1;
                            }else if(hit == 1)
                            {
                                if(4 == World.getPurchaseStatus()){
                                    World.confirmChoice = 0;
                                }else if(3 == World.getPurchaseStatus()){
                                    World.confirmChoice = 0;
                                    World.purchaseChoice = 0;
                                }
                                else if(!World.purchasePending && !World.purchaseFailed && (2 == World.getPurchaseStatus() || 5 == World.getPurchaseStatus() ))
                                {
                                    World.retryPurchase = true;
                                    World.confirmChoice = -1;
                                    World.purchaseChoice = 0;
                                }
                                else if (2 == World.getPurchaseStatus() || 5 == World.getPurchaseStatus() || 1 == World.getPurchaseStatus())
                                {
                                    World.retryPurchase = false;
                                    World.confirmChoice = 0;
                                    World.purchaseChoice = 0;
                                }
                            }else
                            {
                                World.purchaseChoice = 1;
                                World.confirmChoice = 0;
                            }

                        } else if(getScreenMode() == 13) {
                            World.dialogChoice = hit;
                        } else {
                            World.shopOption = hit;
                        }
                    } else if(World.gameState == 26) {
                        World.selection = hit;
                    } else if(World.gameState == 34) {
                        World.selection = hit;
                    } else if(World.gameState == 21) {
                        World.selection = hit;
                    } else if(World.gameState == 16) {
                        // Index 0 is the left arrow region added first by update, and any other
                        // index is the right arrow.
                        if(hit == 0) {
                            World.leftArrowPressed = true;
                        } else {
                            World.rightArrowPressed = true;
                        }
                    } else if(World.gameState == 17) {
                        if(hit == 0) {
                            World.leftArrowPressed = true;
                        } else {
                            World.rightArrowPressed = true;
                        }
                    } else if(World.gameState == 35) {
                        // On the keypad and number-entry screens, the region index itself becomes
                        // phoneKey.
                        if(getScreenMode() == 3) {
                            World.phoneKey = hit;
                        } else if (getScreenMode() == 5) {
                            World.phoneKey = hit;
                        } else if (getScreenMode() == 6) {
                            if(hit == 0) {
                                World.confirmChoice = 1;
                            } else {
                                World.confirmChoice = 0;
                            }
                        } else if (getScreenMode() == 1) {
                            World.dialogChoice = hit;
                        }
                    }
                } else if(touchState==RELEASE){
                    // A release acts only if it ends on the region selected during the press or
                    // drag; any other release drops the touch through clearPointer. The second
                    // containment test is strict, so a release exactly on a left or top edge sends
                    // nothing.
                    if(selectedIndex==hit){
                        int x1=regionRects[(hit<<2)+hit+0];
                        int y1=regionRects[(hit<<2)+hit+1];
                        int w=regionRects[(hit<<2)+hit+2];
                        int h=regionRects[(hit<<2)+hit+3];
                        if(pointerX>x1 && pointerY>y1 && pointerX<x1+w && pointerY<y1+h) {
                            // In the shop, a release on the last region follows the same index
                            // rules as the press branch, and it records a tracking event before it
                            // sets freeCashReleased.
                            if(World.gameState == 31) {
                                if(getScreenMode() == 0){
                                    int nItem = World.getItemCount(World.shopTab);
                                    GLLib.log("---------- item num = " + nItem + " -----------");
                                    int neItem = World.getOptionCount(World.shopTab ,World.shopItem );
                                    if(hit <= nItem+6+neItem || World.shopTab == 4 || World.shopTab == 5) {
                                        if(World.freeCashEnabled) {
                                            if(zoneEnabled){
                                                if(World.optionsUnlocked || World.tutorialPhase == 2 || World.itemOwned){
                                                    if(hit == 6+nItem+neItem) {
                                                        GLLib.log("------------- TOUCH RELEASE FREE CASH -------------");
                                                        World.trackEvent(6,1,"2985");
                                                        World.freeCashReleased = true;
                                                    }
                                                } else {
                                                    if(hit == 6+nItem) {
                                                        GLLib.log("------------- TOUCH RELEASE FREE CASH -------------");
                                                        World.trackEvent(6,1,"2985");
                                                        World.freeCashReleased = true;
                                                    }
                                                }
                                            } else {
                                                if(hit == 6+nItem) {
                                                    GLLib.log("------------- TOUCH RELEASE FREE CASH -------------");
                                                    World.trackEvent(6,1,"2985");
                                                    World.freeCashReleased = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (World.gameState == 37) {
                                // State 37 stores the released index in pickedEntry. Index 3 needs
                                // pageOffset of at most 0, index 0 is also taken when pageOffset
                                // is positive, and other indices are taken only when pageOffset is
                                // exactly 0.
                                if (hit == 3) {
                                    if (World.pageOffset <= 0) {
                                        World.pickedEntry = hit;
                                    }
                                } else if (hit == 6) {
                                    if (World.pageOffset > 0) {
                                        World.pickedEntry = hit;
                                    } else {
                                        World.pickedEntry = -1;
                                    }
                                } else if (World.pageOffset > 0 && (hit == 0 || hit == 6)) {
                                    World.pickedEntry = hit;
                                } else if (World.pageOffset == 0) {
                                    World.pickedEntry = hit;
                                }
                            }
                            // Every accepted release sends the region's stored key and queues its
                            // release for the next update. A key with no matching buttonTable row
                            // is pressed but never released here.
                            keyHandler.keyPressed(regionRects[(hit<<2)+hit+4]);
                            resetKeyState(regionRects[(hit<<2)+hit+4]);
                        }
                    }else
                    clearPointer();
                }
            }
        }
        return hit;
    }

    /**
     * Brings buttonTable rows 12 (left) and 13 (right) in line with setSoftKeys. An enabled key
     * becomes a type 1 tap button, 120 by 60 at y 420, in its bottom corner, and a disabled key is
     * switched off. In state 18 the left key takes its place and size from layout element 15/9
     * instead.
     */
    private void updateSoftKeys(){
        if(!resetPending) {
            if(leftEnabled) {
                if(World.gameState == 18) {
                    addCenteredRegion(12, 15, 9, 1);
                } else {
                    addTimedRegion(12, 0, 420, 120, 60);
                }
            } else {
                resetButton(12);
            }
        } else {
            if(leftEnabled) {
                addTimedRegion(12, 0, 0, 0, 0);
            } else {
                resetButton(12);
                resetPending = false;
            }
        }

        if(rightEnabled) addTimedRegion(13, 680, 420, 120, 60);
        else resetButton(13);
    }

    /**
     * Drops the current touch. The -9999 point misses every rectangle, and TOUCH_NONE stops both
     * hit-test passes until the next touch event. It also sets cooldown to -1, which keeps the
     * cooldown < 0 gates in update open.
     */
    public final void clearPointer(){
        pointerX=-9999;
        pointerY=-9999;
        touchState=TOUCH_NONE;
        cooldown = -1;
    }

    /**
     * Handles one frame of input, in this order: deferred presses, then releases queued by the
     * previous update, then change detection and rebuild, then the hit testing for the current
     * state, and finally the virtual pad.
     */
    public final void update() {
        // While a delayed press is pending, each call only counts down and returns, so queued
        // releases, state changes and hit tests all wait. With delayCountdown N the key is pressed
        // on the N+1-th call: for N=2, the counts 1 and 0 both return and -1 fires.
        if(delayActive) {
            delayCountdown--;
            if(delayCountdown >= 0) {
                return;
            }
            delayActive = false;
            if(delayType == 1) {
                int i = pendingKey;
                int k = buttonTable[i][BT_KEY];
                keyHandler.keyPressed(k);
                if((delayFlags & 1) != 0) {
                    clearPointer();
                }
                if((delayFlags & 2) != 0) {
                    buttonTable[i][BT_STATE] = delayedState;
                }
                if((delayFlags & 4) != 0) {
                    resetKeyState(buttonTable[i][BT_KEY]);
                }
            } else if(delayType == 2) {
                int k = lastKey;
                keyHandler.keyPressed(k);
                resetKeyState(lastKey);
            }
        }

        // Sends the releases that resetKeyState queued during the previous update and ends the
        // touch, so a tapped key stays pressed from one update to the next.
        for(int i=0; i<14; i++){
            if(pendingRelease[i]) {
                int k = buttonTable[i][BT_KEY];
                keyHandler.keyReleased(k);
                touchState = TOUCH_NONE;
                pendingRelease[i] = false;
            }
        }

        // A change of gameState or getScreenMode() marks the screen as new. curExtra is fixed at
        // -1.
        stateChanged = false;
        int curState = World.gameState;
        int curSubState = getScreenMode();
        int curExtra = -1;
        if(curState != lastState) { lastState = curState; stateChanged = true; }
        if(curSubState != lastSubState) { lastSubState = curSubState; stateChanged = true; }
        if(curExtra != lastExtra) { lastExtra = curExtra; stateChanged = true; }

        // The rebuild starts from nothing: the pointer is dropped, the regions emptied, every
        // button row zeroed and switched off, the touch zones cleared, the soft keys turned off,
        // and GLLib.resetKeys called. Each case below then adds its own buttons and regions while
        // stateChanged is true.
        if(stateChanged) {
            clearPointer();
            resetRegions();
            resetButtons();
            touchRegionCount = 0;
            keyFrameCounter = 0;
            GLLib.resetKeys();

            setSoftKeys(false,false);

            for(int i=0; i<buttonTable.length; i++) {
                resetButton(i);
            }
        }
        else
        {
            // cooldown starts at 0 and is only ever set to -1 or decreased, so from the first
            // update on it is negative.
            cooldown--;
        }

        // For each state, buttons and regions are registered on a change and then hit-tested on
        // each update. The index a region gets here is the value handleTouchRegion writes into
        // World, so the order of the add calls defines what each index means.
        switch(lastState) {
            case 3:
                if(stateChanged){
                    hold = false;
                    // Mode 0 shows the two dialog regions only while the dialog is fully open and
                    // not closing. Any other mode makes the whole 800 by 480 screen a tap button
                    // on row 5.
                    if(getScreenMode() == 0) {
                        World.confirmChoice = -1;
                        if(!World.dialogOpen && !World.dialogClosing && World.confirmShown) {
                            for(int i=0; i<2; i++) {
                                addSpriteRegionCentered(2, 6+i, 53);
                            }
                        }
                    } else {
                        setButtonRect(5, 0, 0, 800, 480, 1);
                    }
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    // A touch outside every region clears the dialog choice, so a choice lasts
                    // only while the pointer is on a region.
                    if (hitRegion < 0) {
                        World.confirmChoice = -1;
                    }
                }
                break;

            case 4:
                if(stateChanged){
                    hold = false;
                    // In state 4 the whole screen is a tap button.
                    setButtonRect(5, 0, 0, 800, 480, 1);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                }
                break;

            case 7:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,false);
                    restoreNeeded = true;
                    World.mapTab = -1;
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // Before the intro is done, and when not coming from state 31, only the left
                    // soft key button from element 35/149 is active. restoreNeeded clears the
                    // buttons once first.
                    if (!World.introDone && World.previousState != 31 && (World.popup == null || !World.popup.isActive())) {
                        if(restoreNeeded) {
                            resetButtons();
                            restoreNeeded = false;
                        }
                        addCenteredRegion(12, 35, 149, 1);
                    } else {
                        // A closable popup whose timer has run out turns the whole screen into a
                        // tap button, unless GLLib has focus on overlay type 13.
                        if(!(GLLib.hasFocus() && World.overlayType == 13) && (World.popup != null && World.popup.timer <= 0 && World.popup.closable)) {
                            setButtonRect(5, 0, 0, 800, 480, 1);
                        } else {
                            if (World.isTutorial() && World.tutorialStep == 3 && World.tutorialPhase == 0) {
                                resetButtons();
                                // Tutorial step 3 phase 0 allows a single region on map element
                                // 35/99, shifted by minus the map offset plus 20 and padded by 90.
                                // In this branch the buttons are cleared on every update.
                                addSpriteRegion(35, 99, 53, ((-World.mapOffsetX) + 0x14), ((-World.mapOffsetY) + 0x14), 0x5a, 0x5a);
                                handleTouchRegion();
                            }
                            else {
                                // Regions are appended on every update, and the adds stop at 35,
                                // so the indices handleTouchRegion uses come from the first pass
                                // after a reset. The regions are emptied again while the map is
                                // dragged (dragState 1, or a press between y 80 and 400), and once
                                // after entry through restoreNeeded, so the next update rebuilds
                                // them at the current map offset.
                                if (getScreenMode() == 1) {
                                    addSpriteRegionCentered(35, 151, 53);
                                    // When InputDispatcher is unavailable, a dummy region holds
                                    // index 1 so that the map points keep indices 4 to 15.
                                    if (InputDispatcher.isAvailable())
                                        addSpriteRegionCentered(35, 11, 53);
                                    else
                                        addRegion(-10, -10, 5, 5, 53);

                                    addSpriteRegionCentered(35, 7, 53);
                                    addCenteredRegion(12, 35, 13, 1);

                                    addSpriteRegion(35, 159, 53, 0, 0, 0, 0);
                                    for(int i=0; i<12; i++){
                                        addSpriteRegion(35, 51+i, 53, ((-World.mapOffsetX)), ((-World.mapOffsetY)), 30, 30);
                                    }

                                    if (World.dragState == 1 || World.pointerDown && World.isPointerIn(0, 80, 800, 320)) {
                                        resetRegions();
                                        World.mapTabActive = false;
                                    }
                                    if(restoreNeeded) {
                                        resetRegions();
                                        restoreNeeded = false;
                                    }
                                }
                                else
                                {
                                    World.mapTabActive = false;
                                    for (int i = 0; i < 2; i++) {
                                        addSpriteRegionCentered(11, 8 + i, 53);
                                    }
                                }

                                // A miss clears confirmChoice in mode 0 and mapTab in the other
                                // modes.
                                if(handleTouchRegion()<0){
                                    if(getScreenMode() == 0){
                                        World.confirmChoice = -1;
                                    } else {
                                        World.mapTab = -1;
                                    }
                                }
                            }
                        }
                    }
                    // Buttons are hit-tested after the regions in every branch of state 7.
                    processButtons();
                }
                break;

            case 8:
                if(stateChanged){
                    hold = false;
                    // The catalogue page gets both soft keys, seven entry regions shifted by
                    // scrollOffset, and held (type 0) buttons 4 and 6 from elements 33/218 and
                    // 33/219.
                    if(getScreenMode() == 1) {
                        setSoftKeys(true, true);
                        updateSoftKeys();
                        for (int i = 0; i < 7; i++)
                            addSpriteRegion(33, 37+i, 53, World.scrollOffset, 0, 0, 0);
                        addCenteredRegion(4, 33, 218, 0);
                        addCenteredRegion(6, 33, 219, 0);
                        World.selection = -1;
                    } else if(getScreenMode() == 5) {
                        World.selection = -1;
                    } else if(getScreenMode() != 6) {
                        if(getScreenMode() == 2) {
                            addSpriteRegionCentered(38, 5, 53);
                        } else if(getScreenMode() == 4) {
                            setButtonRect(5, 0, 0, 800, 480, 1);
                        } else {
                            // Messages 549, 552 and 575 get two answer regions; every other
                            // message gets one.
                            if(World.messageId == 549 ||
                               World.messageId == 552 ||
                               World.messageId == 575) {
                                addSpriteRegionCentered(39, 14, 53);
                                addSpriteRegionCentered(39, 8, 53);

                            } else {
                                addSpriteRegionCentered(38, 5, 53);
                            }
                            World.confirmChoice = -1;
                        }
                    }
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    // The catalogue item comes from the page and the selection's column. With page
                    // 2 and selection 3, the index into Config2.itemIds is (2<<1) + 3 % 2 = 5.
                    if (World.selection != -1) {
                        World.selectedItem = World.getItemIndex(Config2.itemIds[(World.page << 1) + (World.selection % 2)]);
                        World.selectedEntry = World.getEntry(World.page, World.firstVisible + World.selection);
                        World.selectedPrice = World.computePrice();
                    }
                    if (hitRegion < 0 && getScreenMode() != 1) {
                        World.confirmChoice = -1;
                    }
                }
                break;

            case 9:
                if(stateChanged){
                    hold = false;
                    if(getScreenMode() == 0) {
                        World.selection = -1;
                        // Only the visible rows, the smaller of itemCount and visibleCount, get
                        // regions. Entries whose itemFlags have the top bit set are skipped, so
                        // every later index moves down by one.
                        for(int i=0; i<(World.itemCount<World.visibleCount? World.itemCount:World.visibleCount); i++){
                            if((World.itemFlags[i] & 0x80000000) != 0x80000000){
                                addSpriteRegionCentered(21, 17+i, 53);
                            }
                        }
                        if (World.confirmShown) setSoftKeys(false,false);
                        else          setSoftKeys(true,true);
                    } else {
                        if(getScreenMode() == 1) {
                            setButtonRect(5, 0, 0, 800, 480, 1);
                        } else if(getScreenMode() == 2) {
                            World.confirmChoice = -1;
                            for(int i=0; i<2; i++) {
                                addSpriteRegionCentered(24, 7+i, 53);
                            }
                        }
                        if (World.confirmShown) setSoftKeys(false,false);
                        else          setSoftKeys(true,true);
                    }
                    updateSoftKeys();
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0 && getScreenMode() == 0) {
                        World.selection = -1;
                    }
                    if (hitRegion < 0 && getScreenMode() == 2) {
                        World.confirmChoice = -1;
                    }
                }
                break;

            case 11:
                if(stateChanged){
                    hold = false;
                    World.selection = -1;
                    // One region per visible row, the smaller of itemCount and visibleCount, from
                    // layout set 22.
                    for(int i=0; i<(World.itemCount<World.visibleCount? World.itemCount:World.visibleCount); i++){
                        addSpriteRegionCentered(22, 15+i, 53);
                    }
                    setSoftKeys(false,true);
                    updateSoftKeys();
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;


            case 13:
                if(stateChanged){
                    hold = false;
                    if(getScreenMode() == 1) {
                        World.selection = -1;
                        addSpriteRegionCentered(9, 5, 53);
                        // The second element moves down by half the height of element 9/5 when
                        // showExtra is false.
                        addSpriteRegion(9, 6, 53, 0, !World.showExtra ? World.getLayoutHeight(9, 5) / 2 : 0, 0, 0);
                        addSpriteRegionCentered(9, 7, 53);
                        if (World.showExtra) {
                            addSpriteRegionCentered(9, 8, 53);
                        }
                        // Without the bonus element, a dummy holds its index.
                        if (World.showBonus) {
                            addSizedRegion(9, 18, 53);
                        } else {
                            addRegion(-10, -10, 5, 5, 53);
                        }
                        addSizedRegion(9, 10, 53);
                        addSizedRegion(9, 11, -7);
                    } else {
                        World.confirmChoice = -1;
                        addSpriteRegionCentered(12, 7, 53);
                        addSpriteRegionCentered(12, 5, 53);
                    }
                    updateSoftKeys();
                }
                // State 13 runs only the region pass; its buttons are not hit-tested.
                if(cooldown < 0 && handleTouchRegion() < 0){
                    if(getScreenMode() == 1)
                        World.selection = -1;
                    else
                        World.confirmChoice = -1;
                }
                break;

            case 14:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,true);
                    updateSoftKeys();
                    addSpriteRegionCentered(23, 10, 53);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            case 15:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,true);
                    updateSoftKeys();
                    for(int i=0; i<(World.itemCount<World.visibleCount? World.itemCount:World.visibleCount); i++){
                        addSpriteRegionCentered(25, 16+i, 53);
                    }
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            case 16:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,true);
                    updateSoftKeys();
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // The two arrow regions are appended on every update. Once 35 regions exist
                    // further adds are dropped, so indices 0 and 1 stay the arrows that
                    // handleTouchRegion maps to leftArrowPressed and rightArrowPressed.
                    addSpriteRegion(26, 8, 52, 0, 0, 40, 40);
                    addSpriteRegion(26, 6, 54, 0, 0, 40, 40);
                    processButtons();
                    handleTouchRegion();
                }
                break;

            case 17:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,true);
                    updateSoftKeys();
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // Works the same way as state 16, using the arrow elements of layout set 28.
                    addSpriteRegion(28, 7, 52, 0, 0, 40, 40);
                    addSpriteRegion(28, 5, 54, 0, 0, 40, 40);
                    processButtons();
                    handleTouchRegion();
                }
                break;

            case 18:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,true);
                    if(getScreenMode() == 0) {
                        // Mode 0 adds a region from element 15/9 padded by 20, then builds the pad
                        // zone list and its buttons.
                        addSpriteRegion(15, 9, -6, 0, 0, 20, 20);
                        listReady = false;
                        holdKey = -1;
                        prevHoldKey = -1;
                        holdMode = 0;

                        {
                            // Registers the pad zone with id 1000. It reuses an entry that already
                            // has that id, or else the first entry whose flag bit 1 is clear, or
                            // else appends while fewer than 33 entries exist. The rebuild sets
                            // touchRegionCount to 0, so after a change this appends at slot 0.
                            int slot = -1;
                            int base = 0;
                            for (int i = 0; i < touchRegionCount; i++, base += 6) {
                                if (touchRegions[base] == 1000) {
                                    slot = i;
                                    break;
                                }
                            }
                            if (slot == -1) {
                                base = 0;
                                for (int i = 0; i < touchRegionCount; i++, base += 6) {
                                    if ((touchRegions[base + 5] & 1) == 0) {
                                        slot = i;
                                        break;
                                    }
                                }
                            }
                            if (slot == -1 && touchRegionCount < 33) {
                                slot = touchRegionCount;
                                touchRegionCount++;
                            }
                            if (slot >= 0) {
                                int ofs = slot * 6;
                                // The zone rectangle at (-59,246), 296 by 296, is centred on the
                                // pad centre. Flags 3 set bits 1 and 2, and the touch pass needs
                                // both before it marks the zone as held.
                                touchRegions[ofs] = 1000;
                                touchRegions[ofs + 1] = -59;
                                touchRegions[ofs + 2] = 246;
                                touchRegions[ofs + 3] = 296;
                                touchRegions[ofs + 4] = 296;
                                touchRegions[ofs + 5] = 3;
                            }
                        }


                        {
                            // Sorts the zones by id in ascending order with pairwise swaps; the
                            // binary search at the end of update depends on this order.
                            int[] tmp = new int[6];
                            int base = 0;
                            for (int i = 0; i < touchRegionCount - 1; i++) {
                                int jBase = base + 6;
                                for (int j = i + 1; j < touchRegionCount; j++, jBase += 6) {
                                    if (touchRegions[base] > touchRegions[jBase]) {
                                        System.arraycopy(touchRegions, base, tmp, 0, 6);
                                        System.arraycopy(touchRegions, jBase, touchRegions, base, 6);
                                        System.arraycopy(tmp, 0, touchRegions, jBase, 6);
                                    }
                                }
                                base += 6;
                            }
                        }


                        listReady = true;

                        // Buttons 5 and 10 are always added; button 0 is added only when the
                        // player can use, talk or act.
                        addCenteredRegion(5, 15, 43, 0);
                        if(World.player.canUse() || World.player.canTalk() || Hero.canAct())
                            addCenteredRegion(0, 15, 41, 0);
                        addCenteredRegion(10, 15, 45, 0);
                    } else if(getScreenMode() == 2) {
                        listReady = true;
                        addSpriteRegion(15, 9, -6, 0, 0, 20, 20);
                        setSoftKeys(false, true);
                        // In mode 2 the whole screen is one region, unless the selected item has
                        // type 14. Type 14 instead gets a drag-over button on row 5 that covers
                        // everything below y 75.
                        if (World.getItemType(World.selectedItem) != 14) {
                            addRegion(0, 0, 800, 480, 53);
                        } else {
                            setButtonRect(5, 0, 75, 800, 405, 2);
                        }
                    } else if(getScreenMode() == 3) {
                        World.prepareHud();
                        listReady = true;
                        addSpriteRegion(15, 9, -6, 0, 0, 20, 20);
                    }
                    World.refreshHud();
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // This is the multi-touch fire button, checked for up to ten touches. A press,
                    // move or hold inside World.fireRect presses key 53, and a lift inside it
                    // releases key 53. A move, hold or lift in altRect stops the scan. A lift
                    // outside both rects also releases the key when no popup is shown, and the
                    // scan continues.
                    for(int i = 0; i < 10; i++) {
                        if (GLLib.isTouchDown(i) && World.rectContains(World.fireRect[0], World.fireRect[1], World.fireRect[2], World.fireRect[3], GLLib.touchX[i], GLLib.touchY[i])) {
                            keyHandler.keyPressed(53);
                            break;
                        }
                        if ((GLLib.isTouchMoved(i) || GLLib.isTouchHeld(i))) {
                            if(World.rectContains(World.fireRect[0], World.fireRect[1], World.fireRect[2], World.fireRect[3], GLLib.touchX[i], GLLib.touchY[i])) {
                                keyHandler.keyPressed(53);
                                break;
                            } else if(World.rectContains(World.altRect[0], World.altRect[1], World.altRect[2], World.altRect[3], GLLib.touchX[i], GLLib.touchY[i])) {
                                break;
                            }
                        }
                        if (GLLib.isTouchUp(i)) {
                            if(World.rectContains(World.fireRect[0], World.fireRect[1], World.fireRect[2], World.fireRect[3], GLLib.touchX[i], GLLib.touchY[i])) {
                                keyHandler.keyReleased(53);
                                break;
                            } else if(World.rectContains(World.altRect[0], World.altRect[1], World.altRect[2], World.altRect[3], GLLib.touchX[i], GLLib.touchY[i])) {
                                break;
                            }
                            if (World.popup == null) {
                                keyHandler.keyReleased(53);
                            }
                        }
                    }

                    // This is the multi-touch direction pad inside the 280 by 280 square at
                    // (2,254). A new touch presses its direction even when it has not changed,
                    // after releasing a different old one. A moving or held touch sends keys only
                    // on a change. A lift releases dpadKey and -1. Points in the dead zone send
                    // nothing.
                    for(int i = 0; i < 10; i++) {
                        if(World.rectContains(2, 254, 280, 280, GLLib.touchX[i], GLLib.touchY[i]) == true)
                        {
                            if (GLLib.isTouchDown(i)) {
                                int dir = angleToDirection(GLLib.touchX[i], GLLib.touchY[i]);
                                if (dir != DIR_NULL) {
                                    if (dpadKey != dir) {
                                        keyHandler.keyReleased(dpadKey);
                                    }
                                    dpadKey = dir;
                                    keyHandler.keyPressed(dir);
                                    break;
                                }
                            }
                            else if (GLLib.isTouchMoved(i)|| GLLib.isTouchHeld(i))
                            {
                                int dir = angleToDirection(GLLib.touchX[i], GLLib.touchY[i]);
                                if (dir != DIR_NULL) {
                                    if (dpadKey != dir) {
                                        keyHandler.keyReleased(dpadKey);
                                        dpadKey = dir;
                                        keyHandler.keyPressed(dir);
                                    }
                                    break;
                                }
                            } else if (GLLib.isTouchUp(i)) {
                                keyHandler.keyReleased(dpadKey);
                                keyHandler.keyReleased(-1);
                                break;
                            }
                        }
                    }

                    // With no popup, or with GLLib focused on overlay type 13, the single-pointer
                    // zone pass runs. A press or drag sets flag bit 4 on the first enabled zone
                    // (bits 1 and 2 set) that contains the pointer and clears it on the others. A
                    // release stores that zone's id in pressedRegion and clears every hold.
                    if ((GLLib.hasFocus() && World.overlayType == 13) || (World.popup == null)){
                        setSoftKeys(true,true);
                        if(getScreenMode() == 0) {
                            listReady = true;
                            int px = pointerX, py = pointerY;
                            final int n = touchRegionCount;
                            if(n != 0) {
                                touchX = px;
                                touchY = py;
                                pressedRegion = -1;
                                switch(touchState){
                                    case TOUCH_NONE:
                                        // lastTouchMode makes the clear run only on the first
                                        // update without a touch.
                                        if(lastTouchMode != -1){
                                            lastTouchMode = -1;
                                            int b0 = 0;
                                            for(int i = 0; i < n; i++, b0 += 6){
                                                touchRegions[b0 + 5] = touchRegions[b0 + 5] & ~0x4;
                                            }
                                        }
                                        break;
                                    case PRESS:
                                    case DRAG: {
                                        lastTouchMode = touchState;
                                        int b0 = 0, flag = 0;
                                        for(int b1 = 0; b1 < n; b1++, b0 += 6){
                                            if((touchRegions[b0 + 5] & 0x1) == 0) continue;
                                            if((touchRegions[b0 + 5] & 0x2) == 0) continue;
                                            int xs = touchRegions[b0 + 1];
                                            int ys = touchRegions[b0 + 2];
                                            int ws = touchRegions[b0 + 3];
                                            int hs = touchRegions[b0 + 4];
                                            if(flag == 0 && flag == 0 && containsPoint(px, py, xs, ys, ws, hs)){
                                                touchRegions[b0 + 5] |= 0x4;
                                                flag = 1;
                                            } else {
                                                touchRegions[b0 + 5] = touchRegions[b0 + 5] & ~0x4;
                                            }
                                        }
                                        break;
                                    }
                                    case RELEASE: {
                                        lastTouchMode = touchState;
                                        int b1 = 0;
                                        for(int i = 0; i < n; i++, b1 += 6){
                                            if(pressedRegion < 0
                                                    &&((touchRegions[b1 + 5] & 0x1) != 0)
                                                    &&((touchRegions[b1 + 5] & 0x2) != 0)
                                                    && containsPoint(px, py,
                                                    touchRegions[b1 + 1], touchRegions[b1 + 2], touchRegions[b1 + 3], touchRegions[b1 + 4])){
                                                pressedRegion = touchRegions[b1 + 0];
                                            }
                                            touchRegions[b1 + 5] = touchRegions[b1 + 5] & ~0x4;
                                        }
                                        // A release on a zone uses up the touch, so processButtons
                                        // and handleTouchRegion below ignore it.
                                        if (pressedRegion >= 0) {
                                            clearPointer();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    processButtons();
                    handleTouchRegion();
                }
                break;

            case 19:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(true,true);
                    updateSoftKeys();
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    handleTouchRegion();
                    // While the pointer is down between y 80 and 400: dragging up raises
                    // scrollStep by one per update up to 8, and dragging down sets it to 0 when
                    // scrollY is above 0, else to -8. No movement sets 4. Then scrollY moves by
                    // -scrollStep. Example: step 3 with dragDeltaY -5 gives step 4, and scrollY
                    // drops by 4.
                    if(World.pointerDown && World.isPointerIn(0, 80, 800, 320) == true) {
                            if (World.dragDeltaY < 0) {
                                    World.scrollStep++;
                                    if (World.scrollStep > 8) {
                                        World.scrollStep = 8;
                                    }
                            } else if (World.dragDeltaY > 0) {
                                    if (World.scrollY > 0) {
                                        World.scrollStep = 0;
                                    } else {
                                        World.scrollStep = -8;
                                    }
                            } else {
                                World.scrollStep = 4;
                            }
                        World.scrollY -= World.scrollStep;

                    }

                    if (isSpecialHit(6, 7)) {
                        World.backTouched = true;
                    } else {
                        World.backTouched = false;
                    }
                }
                break;

            case 21:
                if(stateChanged){
                    hold = false;
                    setSoftKeys(false,false);
                    updateSoftKeys();
                    addSpriteRegionCentered(18,4,53);
                    addSpriteRegionCentered(18,6,53);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            case 22:
                if(stateChanged){
                    hold = false;
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // State 22 adds its buttons and regions on every update, not only on a change.
                    // The adds stop at 35 regions, so the indices from the first update after a
                    // rebuild are the ones handleTouchRegion sees.
                    if (getScreenMode() == 0) {
                        setButtonRect(5, 0, 0, 800, 480, 1);
                    } else if (getScreenMode() == 1) {
                        // Adds two answer regions, elements 39/8 and 39/9; the soft keys are
                        // turned off on each pass.
                        for (int i = 0; i < 2; i++) {
                            addSpriteRegionCentered(39, 8 + i, 53);
                            setSoftKeys(false, false);
                            updateSoftKeys();
                        }
                    } else if (getScreenMode() == 3) {
                        if (!World.optionsUnlocked) {
                            if (World.popup != null) {
                                setButtonRect(5, 0, 0, 800, 480, 1);
                            } else {
                                setSoftKeys(false, true);
                                updateSoftKeys();
                            }
                        } else {
                            addSizedRegion(10, 51, 53);
                        }
                    } else if (getScreenMode() == 8) {
                        setButtonRect(5, 0, 0, 800, 480, 1);
                    } else if (getScreenMode() == 7) {
                        addSizedRegion(10, 51, 53);
                    } else if (getScreenMode() == 4) {
                        setSoftKeys(false, false);
                        addCenteredRegion(12, 10, 66, 1);
                    } else if (getScreenMode() == 6) {
                        addSpriteRegionCentered(42, 5, 53);
                        addSpriteRegionCentered(42, 7, 53);
                    } else if (getScreenMode() == 5) {
                        addSizedRegion(10, 48, 53);
                        // With canSkip, the back element is checked on each update and the left
                        // soft key is enabled. Otherwise button 12 comes from element 10/66, and
                        // the right corner button on row 13 is set directly.
                        if (World.canSkip) {
                            if (isSpecialHit(6, 7)) {
                                World.backTouched = true;
                            } else {
                                World.backTouched = false;
                            }
                            setSoftKeys(true, false);
                            updateSoftKeys();
                        } else {
                            setSoftKeys(false, false);
                            addCenteredRegion(12, 10, 66, 1);
                            setButtonRect(13, 680, 420, 120, 60, 1);
                        }
                    } else {
                        // The default result screen adds element 10/48, plus 10/51 or 10/53
                        // depending on canRetry unless the result is locked.
                        addSizedRegion(10, 48, 53);
                        if (!World.isResultLocked()) {
                            if (World.canRetry) {
                                addSizedRegion(10, 51, 53);
                            } else {
                                addSizedRegion(10, 53, 53);
                            }
                        }
                        setSoftKeys(false, false);
                        addCenteredRegion(12, 10, 66, 1);
                        setButtonRect(13, 680, 420, 120, 60, 1);
                    }
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    // A miss clears the dialog choice in modes 1 and 6 and the selection in modes
                    // 2, 5 and 7.
                    if ((getScreenMode() == 1 || getScreenMode() == 6) && hitRegion < 0) {
                        World.confirmChoice = -1;
                    }
                    if ((getScreenMode() == 2 || getScreenMode() == 5 || getScreenMode() == 7) && hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            case 25:
                if(stateChanged) {
                    hold = false;
                    setSoftKeys(true, false);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // Only the back element and the buttons are checked here; this state registers
                    // no regions.
                    if(isSpecialHit(6,7)){
                        World.backTouched = true;
                    } else {
                        World.backTouched = false;
                    }
                    processButtons();
                }
                break;

            case 26:
                {
                    if (stateChanged) {
                        hold = false;
                        setSoftKeys(false, false);
                        updateSoftKeys();
                        addSpriteRegionCentered(18, 5, 53);
                        addSpriteRegionCentered(18, 7, 53);
                        updateSoftKeys();
                    }
                    if (cooldown < 0) {
                        processButtons();
                        int hitRegion = handleTouchRegion();
                        if (hitRegion < 0) {
                            World.selection = -1;
                        }
                    }
                }
                break;

            case 28:
                if(stateChanged) {
                    hold = false;
                    setSoftKeys(true, false);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    // Works the same way as state 25.
                    if(isSpecialHit(6,7)){
                        World.backTouched = true;
                    } else {
                        World.backTouched = false;
                    }
                    processButtons();
                }
                break;

            case 31:
                if(stateChanged) {
                    hold = false;
                    // Shop mode 0 builds, in index order: six tab regions (dummies during tutorial
                    // step 3 phase 2), one region per item of the tab, the option regions, and the
                    // region of element 34/69. Button 0 comes from element 34/7.
                    if(getScreenMode() == 0){
                        World.shopFocus = 1;
                        int numItems = World.getItemCount(World.shopTab);
                        for (int i = 0; i < 6; i++) {
                            if (World.isTutorial() && World.tutorialStep == 3 && World.tutorialPhase == 2)
                                addRegion(-10, -10, 5, 5, 53);
                            else
                                addSpriteRegionCentered(34,63 + i,53);
                        }
                        for (int v = 0; v < numItems; v++) {
                            int itemX = World.getLayoutX(34,149+v);
                            // Outside tutorial step 3 phase 2, items whose x plus shopScrollX lies
                            // strictly between 333 and 740 get real regions; the others get a
                            // dummy that keeps their index. In tabs 4 and 5 every item gets a real
                            // region.
                            if(World.shopScrollX + itemX > 333 && itemX + World.shopScrollX < 740
                                    && (!World.isTutorial() || World.tutorialStep != 3 || World.tutorialPhase != 2)
                                    || World.shopTab == 4 || World.shopTab == 5){
                                int offerGroup = 0;
                                if(World.shopTab == 5) {
                                    offerGroup = 6;
                                }
                                int offerCount = World.getOfferCount(offerGroup);
                                int iconX = 0;
                                int iconY;
                                // Free-cash tabs shift items by offerCount % 6: by 130 when the
                                // remainder is 1, and when it is 3, for items 2 and 6. Remainders
                                // 1 and 2 also set iconY to 75. Half the screen width minus 260 is
                                // added when the coin count is at most 4, and 10 when it is 5 or
                                // 6. A failed count lookup leaves coinCount at 0, which takes the
                                // first of those two shifts.
                                if(World.freeCashEnabled && (World.shopTab == 4 || World.shopTab == 5)) {
                                    if (offerCount % 6 == 1) {
                                        iconX = 130;
                                        iconY = 0 + 75;
                                    } else if (offerCount % 6 == 2) {
                                        iconY = 0 + 75;
                                    } else if (offerCount % 6 == 3) {
                                        if((v > 3? v-4: v) == 2 && (World.shopTab == 4 || World.shopTab == 5)) {
                                            iconX = 130;
                                        } else {
                                            iconX = 0;
                                        }
                                        if (v != 0 && v == 1) {
                                            iconY = 0;
                                        } else {
                                            iconY = 0;
                                        }
                                    } else if (offerCount % 6 == 4 && (v == 0 || v == 2)) {
                                        iconY = 0;
                                    } else {
                                        iconY = 0;
                                    }

                                    int coinCount = 0;
                                    try {
                                        if (World.shopTab == 4) {
                                            coinCount = World.getPackCount();
                                        } else if (World.shopTab == 5) {
                                            coinCount = World.getCount("Coin");
                                        }
                                    }catch (Exception e){

                                    }
                                    if(coinCount <= 4){
                                        iconX += Config.screenWidth / 2 - 260;
                                    }
                                    if(coinCount == 6 || coinCount  == 5){
                                        iconX += 10;
                                    }
                                    if(World.hasExtraOffer()){
                                    }
                                } else {
                                    iconY = 0;
                                    iconX = 0;
                                }

                                // Free-cash tabs measure against layout elements 34/173 onward;
                                // the other tabs use 34/149 onward.
                                if(World.freeCashEnabled && (World.shopTab == 4 || World.shopTab == 5)) {
                                    addSpriteRegion(34, 173 + v, 53, iconX+World.shopScrollX, iconY+0, 0, 0);
                                } else {
                                    addSpriteRegion(34, 149 + v, 53, iconX+World.shopScrollX, iconY+0, 0, 0);
                                }
                            } else {
                                addRegion(-10, -10, 5, 5, 53);
                            }
                        }

                        int neItem = World.getOptionCount(World.shopTab,World.shopItem);
                        // zoneEnabled follows World.isItemUsable for tabs 0 and 1 and
                        // isOutfitUsable for tab 2, both on currentItemId. Tutorial step 3 forces
                        // it to true.
                        zoneEnabled = true;
                        if(World.shopTab == 0 || World.shopTab == 1) {
                            zoneEnabled = World.isItemUsable(World.currentItemId);
                        }
                        if(World.shopTab == 2) {
                            zoneEnabled = World.isOutfitUsable(World.currentItemId);
                        }
                        if(World.tutorialStep == 3){
                            zoneEnabled = true;
                        }

                        if(zoneEnabled && (World.optionsUnlocked || (World.tutorialPhase == 2) || World.itemOwned)) {
                            for(int n = 0; n < neItem; n++) {
                                addSizedRegion(34, 15 + n, 53);
                            }
                        }

                        if((World.shopTab == 4 || World.shopTab == 5) && World.freeCashEnabled && World.isOnline() && !World.offerClaimed && !World.isOfferShown()){
                            World.hasExtraOffer();
                        }
                        addSpriteRegionCentered(34,69,53);
                        addCenteredRegion(0, 34, 7, 0);
                        setSoftKeys(true,true);
                        updateSoftKeys();

                    }else if(getScreenMode() == 12){
                        setSoftKeys(true,true);
                        updateSoftKeys();
                    }else if(getScreenMode() == 13){
                        World.dialogChoice = -1;
                        setSoftKeys(false,true);
                        if(World.singleButton)
                            addSpriteRegionCentered(43,5,53);
                        else{
                            addSpriteRegionCentered(43,5,53);
                            addSpriteRegionCentered(43,6,53);
                        }

                    } else if(getScreenMode() == 11) {
                        setSoftKeys(true, true);
                        updateSoftKeys();

                    } else if(getScreenMode() == 10) {
                        // Mode 10 lasts one update. Clearing itemSelected returns getScreenMode to
                        // 0, and that change rebuilds the shop regions. Trace: a tab tap sets
                        // itemSelected, the mode goes from 0 to 10 (a rebuild that lands here),
                        // then from 10 back to 0 (a rebuild for the new tab), unless an earlier
                        // getScreenMode case applies.
                        World.shopOption = -1;
                        itemSelected = false;
                    } else if(getScreenMode() == 2) {
                        // The answer regions depend on getPurchaseStatus() when no purchase is
                        // pending or failed. Status 3 adds elements 39/7 and 39/13, status 4 adds
                        // 39/6 and 39/11, and status 2 or 5 adds three regions. A pending or
                        // failed purchase adds two regions.
                        World.confirmChoice = -1;
                        if(!World.purchasePending && !World.purchaseFailed) {
                            if(3 == World.getPurchaseStatus()) {
                                addSpriteRegionCentered(39,7,53);
                                addSpriteRegionCentered(39,13,53);
                            } else if(4 == World.getPurchaseStatus()) {
                                addSpriteRegionCentered(39,6,53);
                                addSpriteRegionCentered(39,11,53);
                            } else if(2 == World.getPurchaseStatus() || 5 == World.getPurchaseStatus()) {
                                addSpriteRegionCentered(39,6,53);
                                addSpriteRegionCentered(39,10,53);
                                addSpriteRegionCentered(39,11,53);
                            }
                        } else {
                            addSpriteRegionCentered(39,6,53);
                            addSpriteRegionCentered(39,10,53);
                            if(!World.purchasePending && !World.purchaseFailed) {
                                addSpriteRegionCentered(39,11,53);
                            }
                        }
                    } else if(getScreenMode() != 3 && getScreenMode() != 4) {
                        if(getScreenMode() == 7) {
                            addSpriteRegion(34, 93, 53, World.shopScrollX, 0, 0, 0);
                        } else if(getScreenMode() == 6) {
                            addSpriteRegion(34, 93, 53, World.shopScrollX, 0, 0, 0);
                        } else if(getScreenMode() == 8) {
                            setSoftKeys(true, true);
                            updateSoftKeys();
                        } else if(getScreenMode() != 5) {
                            if(getScreenMode() == 9) {
                                // Mode 9 also clears retryPurchase. Its status checks read
                                // GLLib.getStatus() for 3, 4 and 2, and World.getPurchaseStatus()
                                // for 5.
                                World.confirmChoice = -1;
                                World.retryPurchase = false;
                                if(!World.purchasePending && !World.purchaseFailed) {
                                    if(3 == GLLib.getStatus()) {
                                        addSpriteRegionCentered(39,7,53);
                                        addSpriteRegionCentered(39,13,53);
                                    } else if(4 == GLLib.getStatus()) {
                                        addSpriteRegionCentered(39,6,53);
                                        addSpriteRegionCentered(39,11,53);
                                    } else if(2 == GLLib.getStatus() || 5 == World.getPurchaseStatus()) {
                                        addSpriteRegionCentered(39,6,53);
                                        addSpriteRegionCentered(39,10,53);
                                        addSpriteRegionCentered(39,11,53);
                                    }
                                } else {
                                    addSpriteRegionCentered(39,6,53);
                                    addSpriteRegionCentered(39,10,53);
                                    addSpriteRegionCentered(39,11,53);
                                }
                            } else if(getScreenMode() == 1) {
                                // One sized region per option of the current item, from layout set
                                // 37.
                                int neItem = World.getOptionCount(World.shopTab,World.shopItem);
                                for(int n = 0; n < neItem; n++) {
                                    addSizedRegion(37, 18 + n, 53);
                                }
                                setSoftKeys(false,true);
                                updateSoftKeys();
                            }
                        }
                    } else {
                        // Modes 3 and 4 make the whole screen a tap button.
                        setButtonRect(5, 0, 0, 800, 480, 1);
                    }

                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();

                    int hitRegion = handleTouchRegion();
                    // When no region is hit, outside modes 3, 6 and 8, the pointer is checked
                    // against the shop's arrow elements 34/53 and 34/55. A hit sets one arrow flag
                    // and clears the other; a pointer on neither arrow leaves both flags as they
                    // were.
                    if (hitRegion < 0 && getScreenMode() != 6 && getScreenMode() != 3 && getScreenMode() != 8) {
                        if (hitTestSprite(34, 53, 0, 0, 20, 20)) {
                            World.leftArrowPressed = true;
                            World.rightArrowPressed = false;
                        }
                        if (hitTestSprite(34, 55, 0, 0, 20, 20)) {
                            World.rightArrowPressed = true;
                            World.leftArrowPressed = false;
                        }
                    }
                    if (hitRegion < 0 && (getScreenMode() == 2 || getScreenMode() == 9)) {
                        World.confirmChoice = -1;
                    }
                    if (hitRegion < 0 && getScreenMode() == 1) {
                        World.shopOption = -1;
                    }
                    if (hitRegion < 0 && getScreenMode() == 13) {
                        World.dialogChoice = -1;
                    }
                }
                break;

            case 34:
                if(stateChanged) {
                    hold = false;
                    setSoftKeys(false, true);
                    for(int i=0; i<(World.itemCount<World.visibleCount? World.itemCount:World.visibleCount); i++){
                        addSpriteRegionCentered(40, 9+i, 53);
                    }
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            case 35:
                if(stateChanged) {
                    hold = false;
                    // Adds twelve keypad regions, elements 45/8 to 45/19, each storing its own key
                    // code, which is sent on release. During a press, the index 0 to 11 also
                    // becomes phoneKey.
                    if(getScreenMode() == 3) {
                        setSoftKeys(true,true);

                        addSizedRegion(45, 8, 49);
                        addSizedRegion(45, 9, 50);
                        addSizedRegion(45, 10, 51);
                        addSizedRegion(45, 11, 52);
                        addSizedRegion(45, 12, 53);
                        addSizedRegion(45, 13, 54);
                        addSizedRegion(45, 14, 55);
                        addSizedRegion(45, 15, 56);
                        addSizedRegion(45, 16, 57);
                        addSizedRegion(45, 17, 42);
                        addSizedRegion(45, 18, 48);
                        addSizedRegion(45, 19, 35);
                    } else if(getScreenMode() == 5) {
                        setSoftKeys(false,true);
                        addSpriteRegionCentered(46, 5, 53);
                    } else if(getScreenMode() == 6) {
                        setSoftKeys(false,true);
                        for(int i=0; i<2; i++) {
                            addSpriteRegionCentered(11, 8+i, 53);
                        }
                    } else if(getScreenMode() == 1) {
                        setSoftKeys(false,true);
                        addSpriteRegionCentered(43, 5, 53);
                        addSpriteRegionCentered(43, 6, 53);
                    } else {
                        setSoftKeys(true,true);
                    }
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (getScreenMode() == 6 && hitRegion < 0) {
                        World.confirmChoice = -1;
                    }
                    if (getScreenMode() == 1 && hitRegion < 0) {
                        World.dialogChoice = -1;
                    }
                    if ((getScreenMode() == 3 || getScreenMode() == 5) && hitRegion < 0) {
                        World.phoneKey = -1;
                    }
                }
                break;

            case 36:
                if(stateChanged) {
                    hold = false;
                    setSoftKeys(false,true);
                    updateSoftKeys();
                    // Adds twelve regions from layout set 3, with indices 0 to 11 in add order.
                    addSizedRegion(3, 1, 53);
                    addSizedRegion(3, 2, 53);
                    addSizedRegion(3, 3, 53);
                    addSizedRegion(3, 4, 53);
                    addSizedRegion(3, 5, 53);
                    addSizedRegion(3, 6, 53);
                    addSizedRegion(3, 7, 53);
                    addSizedRegion(3, 8, 53);
                    addSizedRegion(3, 9, 53);
                    addSizedRegion(3, 10, 53);
                    addSizedRegion(3, 11, 53);
                    addSizedRegion(3, 12, 53);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            case 37:
                if(stateChanged) {
                    hold = false;
                    // Always adds six regions in a fixed order. The two marker slots take dummies
                    // when there are too few markers, so elements 48/6 and 48/5, padded by 30 and
                    // shifted 15 down or up, always sit at indices 4 and 5.
                    addIconRegion(48, 7, 53, 25, 25, 0, 0);

                    addIconRegion(48, 10, 53, 30, 30, 0, 0);

                    if (World.mapMarkers.size() >= 2) {
                        if (World.mapMarkers.size() == 2) {
                            addIconRegion(48, 17, 53, 30, 30, 0, 0);
                            addRegion(-10, -10, 5, 5, 53);
                        }
                        if (World.mapMarkers.size() >= 3) {
                            addIconRegion(48, 17, 53, 30, 30, 0, 0);
                            addIconRegion(48, 24, 53, 30, 30, 0, 0);
                        }
                    } else {
                        addRegion(-10, -10, 5, 5, 53);
                        addRegion(-10, -10, 5, 5, 53);
                    }

                    addIconRegion(48, 6, 53, 0, 15, 30, 30);
                    addIconRegion(48, 5, 53, 0, -15, 30, 30);
                    updateSoftKeys();
                }
                if(cooldown < 0){
                    processButtons();
                    int hitRegion = handleTouchRegion();
                    if (hitRegion < 0) {
                        World.selection = -1;
                    }
                }
                break;

            default:
                break;
        }

        // Virtual pad: maps the held point to one of the direction keys
        if(listReady && listReady && holdMode == 0) {
            // A binary search over the id-sorted zones for id 1000; mid is -1 when the range is
            // empty.
            int lo=0, hi=touchRegionCount, mid;
            while(true){
                if(hi<=lo){
                    mid=-1;
                    break;
                }
                mid=lo+((hi-lo)>>1);
                final int one=touchRegions[mid*6], key = 1000;
                if(key>one) lo=mid;
                else if(key<one) hi=mid;
                else break;
            }

            // When the pad zone carries flag bit 4 from the touch pass, the direction is computed
            // from touchX and touchY exactly as angleToDirection computes it, with px holding the
            // y delta and py the x delta.
            if((mid>=0?((touchRegions[mid*6+5]&0x4)!=0):false)) {
                int px=touchY-AZPAD_NEEDLE_Y, py=touchX-AZPAD_NEEDLE_X, ax, ay, quad;
                if(py<0 && px<0){ ax=-px; ay=-py; quad=6; }
                else if(py<0){ ax=-py; ay=px; quad=3; }
                else if(px<0){ ax=py; ay=-px; quad=9; }
                else { ax=px; ay=py; quad=0; }
                int dir=DIR_NULL;
                if(!(ay<30&&ax<30)){
                    if (ay != 0) {
                        int t = (ax << 16) / ay;
                        if (t <= 37837) dir = directionCodes[quad];
                        else if (t <= 113511) dir = directionCodes[quad + 1];
                        else dir = directionCodes[quad + 2];
                    } else {
                        dir = directionCodes[quad + 2];
                    }
                }

                // A change of direction releases the old key and presses the new one. DIR_NULL and
                // -1 are negative, so moving into the dead zone releases the old key without
                // pressing a new one.
                holdKey=dir;
                if(prevHoldKey != holdKey){
                    if(prevHoldKey >= 0) keyHandler.keyReleased(prevHoldKey);
                    prevHoldKey = holdKey;
                    if(holdKey >= 0) keyHandler.keyPressed(holdKey);
                }
            } else {
                // The pad is not held: release whatever key is down and forget it.
                if(holdKey>=0) keyHandler.keyReleased(holdKey);
                if(prevHoldKey >= 0) keyHandler.keyReleased(prevHoldKey);
                holdKey = -1;
                prevHoldKey = -1;
            }
        }

    }

    /**
     * Records a drag for update to act on. The soft-key flags are true only while the point is in
     * the bottom-right corner (x > 680, y > 420) or the bottom-left corner (x < 100, y > 420).
     */
    final void onTouchHold(int x,int y){
        if(y>420&&x>680) World.rightSoftPressed=true; else World.rightSoftPressed=false;
        if(x<100&&y>420) World.leftSoftPressed=true; else World.leftSoftPressed=false;
        int[] _t=packPoint(x,y); pointerX=_t[0]; pointerY=_t[1];
        touchState=DRAG;

        InputDispatcher.onDrag(pointerX,pointerY);
    }

    /**
     * Records a release for update to act on. The corner flags are set for the call to
     * InputDispatcher.onRelease and cleared right after it, so lifting a finger leaves no soft key
     * flagged.
     */
    final void onTouchUp(int x,int y){
        if(y>420&&x>680) World.rightSoftPressed=true; else World.rightSoftPressed=false;
        if(x<100&&y>420) World.leftSoftPressed=true; else World.leftSoftPressed=false;
        int[] _t=packPoint(x,y); pointerX=_t[0]; pointerY=_t[1];
        touchState=RELEASE;
        InputDispatcher.onRelease(pointerX,pointerY);
        World.rightSoftPressed=false;
        World.leftSoftPressed=false;
    }

    /**
     * Records a new press with the same corner flags; update then turns it into button and region
     * hits.
     */
    final void onTouchDown(int x,int y){
        if(y>420&&x>680) World.rightSoftPressed=true; else World.rightSoftPressed=false;
        if(x<100&&y>420) World.leftSoftPressed=true; else World.leftSoftPressed=false;
        int[] _t=packPoint(x,y); pointerX=_t[0]; pointerY=_t[1];
        touchState=PRESS;
        InputDispatcher.onPress(pointerX,pointerY);
    }

}
