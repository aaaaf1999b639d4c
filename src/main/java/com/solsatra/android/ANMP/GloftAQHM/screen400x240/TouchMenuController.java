/*
 * Turns raw touch input on a 400x240 screen into the key presses and selection values that the
 * engine's menus read. The onTouch methods only record a coordinate pair and a touch phase.
 * updateTouch runs the rest on each update: it flushes key releases queued by the previous update,
 * rebuilds every touch region whenever the engine state or the mode from getScreenMode changes,
 * and runs the handler for the current state. Regions come in two kinds: a static table of
 * fourteen buttons tested by handleButtons, and up to 35 per-instance hit boxes tested by
 * findTouchedHitBox, whose registration order gives the index each state maps to a menu, confirm
 * or shop selection. In state 18 a virtual direction pad turns the held position into one of
 * twelve sector keys, and every key press and release goes to the Engine400x240 stored as host.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

public final class TouchMenuController {
    /**
     * Engine that receives every keyPressed and keyReleased from this class; only the constructor
     * assigns it, so it stays null until getInstance has run once.
     */
    private static Engine400x240 host;
    /**
     * The single controller; it is created on the first getInstance call and kept for good.
     */
    private static TouchMenuController instance;
    /**
     * Set when a shop tab or a new shop item is pressed. While it is true and the shop shows panel
     * 0 or 1 with no confirm, getScreenMode reports mode 10, and that mode's setup clears it
     * again.
     */
    static boolean itemSelected = false;
    /**
     * Set when a shop option is pressed while canPurchase holds; cleared again by a tab change or
     * an item press.
     */
    static boolean itemHeld = false;
    /**
     * Recomputed each time shop mode 0 is laid out. It decides whether option boxes are
     * registered, and the press and release handlers use it to work out which index belongs to the
     * free-cash box.
     */
    static boolean canPurchase = true;
    // Per button: x, y, width, height, key code, state (0 off, 1 idle, 2 held), trigger type, press delay
    private static int[][] buttons = {
            {-1, -1, -1, -1, 48, 0, 0, 0},
            {-1, -1, -1, -1, 49, 0, 0, 0},
            {-1, -1, -1, -1, 50, 0, 0, 0},
            {-1, -1, -1, -1, 51, 0, 0, 0},
            {-1, -1, -1, -1, 52, 0, 0, 0},
            {-1, -1, -1, -1, 53, 0, 0, 0},
            {-1, -1, -1, -1, 54, 0, 0, 0},
            {-1, -1, -1, -1, 55, 0, 0, 0},
            {-1, -1, -1, -1, 56, 0, 0, 0},
            {-1, -1, -1, -1, 57, 0, 0, 0},
            {-1, -1, -1, -1, 35, 0, 0, 0},
            {-1, -1, -1, -1, 42, 0, 0, 0},
            {-1, -1, -1, -1, -6, 0, 0, 0},
            {-1, -1, -1, -1, -7, 0, 0, 0}};
    /**
     * Raised when a press lands on a different hit box index than the previous press did; this
     * class only ever sets it.
     */
    public static boolean selectionChanged = false;
    /**
     * Index of the hit box hit by the most recent press (drags do not update it); it is compared
     * to detect selectionChanged.
     */
    private static int lastSelected = 0;
    // Key codes for the twelve 30-degree sectors around the virtual pad
    private static int[] arrowAngles = {54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};
    /**
     * Together with listMode 0, enables the virtual pad pass at the end of updateTouch. Leaving
     * state 18 does not clear it here, but a state change empties the pad list, so the pass finds
     * no pad and releases any held arrow key.
     */
    public static boolean listVisible = false;
    /**
     * Key chosen by the latest pad evaluation: -9999 inside the dead zone, -1 when the pad is
     * idle.
     */
    private static int currentArrowKey = -1;
    /**
     * Key currently held down at the host by the pad, or a negative value when none is held.
     */
    private static int previousArrowKey = -1;
    /**
     * Starts at -1. Only the state 18 mode 0 setup sets it, to 0, which switches on the pad pass.
     */
    private static int listMode = -1;

    /**
     * Places a button and makes it active (state 1). The key code and press delay columns of the
     * row stay as they were.
     */
    private static void setButtonArea(int button, int x, int y, int width, int height, int type) {
        buttons[button][0] = x;
        buttons[button][1] = y;
        buttons[button][2] = width;
        buttons[button][3] = height;
        buttons[button][5] = 1;
        buttons[button][6] = type;
    }

    /**
     * Switches a button off (state 0) so handleButtons skips it. Its rectangle and type stay
     * stored.
     */
    private static void resetButton(int button) {
        buttons[button][5] = 0;
    }

    /**
     * The engine argument is used only by the call that creates the instance; later calls ignore
     * it.
     */
    public static TouchMenuController getInstance(Engine400x240 engine) {
        if (instance == null)
            instance = new TouchMenuController(engine);
        return instance;
    }

    // Marks the button bound to the key so that its release is sent on the next update
    private void queueKeyRelease(int key) {
        // Stops at the first button row carrying the key. A key code that no row carries queues
        // nothing, so no release is sent for it from here.
        for (int j = 0; j < 14; j++) {
            if (buttons[j][4] == key) {
                // The next updateTouch sends keyReleased for this row and sets touchState to -1,
                // so a key pressed here is released exactly one update later.
                this.pressedButtons[j] = true;
                break;
            }
        }
    }

    private TouchMenuController(Engine400x240 host) {
        // lastState and lastMode start at -1, so the first updateTouch rebuilds the regions unless
        // the engine state and the screen mode are both -1.
        this.lastState = -1;
        this.lastMode = -1;
        this.lastKey = -1;
        this.stateChanged = true;
        // One flag per row of the button table, holding releases queued for the next update.
        this.pressedButtons = new boolean[14];
        this.delayActive = false;
        // A press delay starts inactive. frameTimer at 0 becomes negative on the first update, so
        // per-state handlers run from the start.
        this.delayCounter = -1;
        this.delayType = 0;
        this.frameTimer = 0;
        this.delayedButton = -1;
        this.delayedRelease = -1;
        this.delayFlags = 0;
        // 35 boxes of 5 ints each. Every add method stops at 35 boxes.
        this.hitBoxes = new int[175];
        this.wasPaused = false;
        // 33 entries of 6 ints each, matching the 33-entry limit used when the pad entry is added
        // in state 18.
        this.listItems = new int[198];
        this.listCount = 0;
        // -9999 is the no-touch value for coordinates and drag state. Because it differs from -1,
        // the first idle pass in state 18 still clears the touched flags once.
        this.lastDragState = -9999;
        this.touchDownX = -9999;
        this.touchDownY = -9999;
        this.draggedItem = -1;
        this.leftEnabled = false;
        this.rightEnabled = false;
        this.touchState = -1;
        // Static, so the static helpers and the instance send keys to the same engine.
        TouchMenuController.host = host;
        this.touchX = -9999;
        this.touchY = -9999;
    }

    /**
     * Forgets the current touch, so handlers see touchState -1 and no coordinates. frameTimer -1
     * keeps the following frameTimer < 0 checks true during the same update.
     */
    public final void resetTouchState() {
        this.touchX = -9999;
        this.touchY = -9999;
        this.touchState = -1;
        this.frameTimer = -1;
    }

    /**
     * Zeroes every column except the key code: rectangle, state (off), type 0 and press delay 0.
     * The key bindings of the table survive any number of rebuilds.
     */
    private static void clearButtonAreas() {
        for (int i = 0; i < buttons.length; ++i)
            for (int j = 0; j < buttons[i].length; ++j)
                if (j != 4)
                    buttons[i][j] = 0;
    }

    /**
     * Only the count resets. Old box data stays in the array and is overwritten from index 0 by
     * later adds. selectedIndex -1 stops a release from matching a box of the old set.
     */
    private void clearHitBoxes() {
        this.hitBoxCount = 0;
        this.selectedIndex = -1;
    }

    /**
     * Finds the first registered box that contains the touch and acts on it according to the touch
     * phase. Returns its index, or -1 when there is no touch or no box contains the point.
     */
    private int findTouchedHitBox() {
        int i = this.touchX;
        int j = this.touchY;
        if (this.touchState == -1) {
            return -1;
        }
        int hit;
        // Boxes include their left and top edges and exclude their right and bottom edges, and
        // with overlapping boxes the earliest registered one wins. Worked: box (170, 50, 60, 40)
        // holds x 170 to 229 and y 50 to 89.
        for (hit = 0; hit < this.hitBoxCount; ++hit) {
            int left = this.hitBoxes[hit * 5 + 0];
            int top = this.hitBoxes[hit * 5 + 1];
            int width = this.hitBoxes[hit * 5 + 2];
            int height = this.hitBoxes[hit * 5 + 3];
            if (i >= left && j >= top && i < left + width && j < top + height) {
                break;
            }
        }
        // The scan ran off the end, so no box contains the touch.
        if (hit >= this.hitBoxCount) {
            return -1;
        }
        // Phases are those stored by the onTouch methods: 0 press, 1 release, 2 drag.
        switch (this.touchState) {
            case 1: {
                // A release fires only when it lands on the box that the last press or drag
                // selected. Sliding to another box before lifting resets the touch and fires
                // nothing.
                if (this.selectedIndex == hit) {
                    final int x = this.hitBoxes[hit * 5];
                    final int y = this.hitBoxes[hit * 5 + 1];
                    final int width = this.hitBoxes[hit * 5 + 2];
                    final int height = this.hitBoxes[hit * 5 + 3];
                    // This second test uses strict bounds. A release exactly on a box's left or
                    // top edge is still returned as a hit, but it presses no key.
                    if (this.touchX > x && this.touchY > y && this.touchX < x + width && this.touchY < y + height) {
                        // Shop release: the box at the free-cash index records a tracking event
                        // and sets freeCashReleased for the engine to act on.
                        if (Engine400x240.state == 31) {
                            if (getScreenMode() == 0) {
                                final int itemCount = Engine400x240.getItemCount(Engine400x240.shopCategory);
                                GLLib.debugLog("---------- item num = " + itemCount + " -----------");
                                final int optionCount = Engine400x240.getOptionCount(Engine400x240.shopCategory, Engine400x240.shopItem);
                                // In shop mode 0 the boxes are 6 tabs, then itemCount items, then
                                // the option boxes when they are registered, then the box from
                                // layout element 35/70. Worked: itemCount 4 and optionCount 3 with
                                // options shown give tabs 0–5, items 6–9, options 10–12 and the
                                // 35/70 box at 13 = 4+6+3; without options that box is 10 = 4+6.
                                if (hit <= itemCount + 6 + optionCount || Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5) {
                                    if (Engine400x240.freeCashEnabled) {
                                        // Same condition the shop setup uses to decide whether
                                        // option boxes exist, so the index computed here matches
                                        // the registered layout.
                                        if (canPurchase && (Engine400x240.shopExpanded || Engine400x240.tutorialPhase == 2 || Engine400x240.shopOptionsShown)) {
                                            if (hit == itemCount + 6 + optionCount) {
                                                GLLib.debugLog("------------- TOUCH RELEASE FREE CASH -------------");
                                                Engine400x240.sendTrackingEvent("2985");
                                                Engine400x240.freeCashReleased = true;
                                            }
                                        } else if (hit == itemCount + 6) {
                                            GLLib.debugLog("------------- TOUCH RELEASE FREE CASH -------------");
                                            Engine400x240.sendTrackingEvent("2985");
                                            Engine400x240.freeCashReleased = true;
                                        }
                                    }
                                }
                            }
                        }
                        else if (Engine400x240.state == 37) {
                            if (hit == 3) {
                                if (Engine400x240.recordMarks <= 0) {
                                    Engine400x240.recordSelection = hit;
                                }
                            }
                            else if (hit == 6) {
                                if (Engine400x240.recordMarks > 0) {
                                    Engine400x240.recordSelection = hit;
                                }
                                else {
                                    Engine400x240.recordSelection = -1;
                                }
                            }
                            else if (Engine400x240.recordMarks > 0 && (hit == 0 || hit == 6)) {
                                Engine400x240.recordSelection = hit;
                            }
                            else if (Engine400x240.recordMarks == 0) {
                                Engine400x240.recordSelection = hit;
                            }
                        }
                        // The key is the box's fifth int. addHitBox, addSpriteBox and
                        // addSpriteHitBoxAt always store 53; addSpriteBoxRight and addSpriteHitBox
                        // store the caller's value.
                        final int key = this.hitBoxes[hit * 5 + 4];
                        TouchMenuController.host.keyPressed(key);
                        // Queues the matching release for the next update; this only works when a
                        // button row carries the same key code.
                        this.queueKeyRelease(this.hitBoxes[hit * 5 + 4]);
                    }
                    // The touch is not reset here; it is dropped when the queued release is
                    // flushed on the next update.
                    return hit;
                }
                // The release ended on a different box than the one selected, so the touch is
                // dropped without firing.
                this.resetTouchState();
                return hit;
            }
            case 0:
            case 2: {
                // Only a press, not a drag, updates lastSelected, so selectionChanged compares
                // separate presses.
                if (this.touchState == 0) {
                    if (hit != TouchMenuController.lastSelected) {
                        TouchMenuController.selectionChanged = true;
                    }
                    TouchMenuController.lastSelected = hit;
                }
                // Remembers the box that a later release must land on to fire.
                this.selectedIndex = hit;
                // State 3 confirm dialog: box 0 means yes (1) and any other box means no (0).
                if (Engine400x240.confirmShown && Engine400x240.state == 3) {
                    if (hit == 0) {
                        Engine400x240.confirmSelection = 1;
                        return hit;
                    }
                    Engine400x240.confirmSelection = 0;
                    return hit;
                }
                // State 7 map menu. In mode 1, boxes 0–2 are layout elements 36/97, 36/16 and
                // 36/12, box 3 is 36/105, and boxes 4–15 are 36/33 to 36/44. Touching box 9
                // therefore gives menuSelection 5.
                if (Engine400x240.state == 7) {
                    if (Engine400x240.menuLocked) {
                        Engine400x240.menuSelection = 0;
                        return hit;
                    }
                    if (Engine400x240.confirmShown) {
                        if (hit == 0) {
                            Engine400x240.confirmSelection = 1;
                            return hit;
                        }
                        Engine400x240.confirmSelection = 0;
                        return hit;
                    }
                    if (hit >= 4) {
                        // The engine hears the old and new selection before menuSelection is
                        // overwritten.
                        Engine400x240.onMenuSelectionChanged(Engine400x240.menuSelection, hit - 4);
                        if (Engine400x240.menuSelection != hit - 4) {
                            Engine400x240.menuSelection = hit - 4;
                        }
                        return hit;
                    }
                    // Boxes 0–3 are side buttons. Button 3 is left inactive when there are no
                    // records.
                    Engine400x240.sideButton = hit;
                    Engine400x240.sideButtonActive = true;
                    if (Engine400x240.sideButton == 3 && (Engine400x240.records == null || Engine400x240.records.size() == 0)) {
                        Engine400x240.sideButtonActive = false;
                    }
                    return hit;
                }
                // State 18: only box 0 sets firstOptionSelected; any other box clears it.
                if (Engine400x240.state == 18) {
                    if (hit == 0) {
                        Engine400x240.firstOptionSelected = true;
                        return hit;
                    }
                    Engine400x240.firstOptionSelected = false;
                    return hit;
                }
                // State 13 writes the index to confirmSelection while a confirm is up, otherwise
                // to menuSelection.
                if (Engine400x240.state == 13) {
                    if (Engine400x240.confirmShown) {
                        Engine400x240.confirmSelection = hit;
                        return hit;
                    }
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                // State 9 maps box 0 of the confirm to yes (1) and any other box to no (0);
                // without a confirm the index is the menu selection.
                if (Engine400x240.state == 9) {
                    if (!Engine400x240.confirmShown) {
                        Engine400x240.menuSelection = hit;
                        return hit;
                    }
                    if (hit == 0) {
                        Engine400x240.confirmSelection = 1;
                        return hit;
                    }
                    Engine400x240.confirmSelection = 0;
                    return hit;
                }
                // State 11 list: the selection follows the finger unless the engine has locked the
                // list.
                if (Engine400x240.state == 11) {
                    if (!Engine400x240.listLocked) {
                        Engine400x240.menuSelection = hit;
                    }
                    return hit;
                }
                if (Engine400x240.state == 36) {
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                // State 22 uses the mode to decide whether a box is a confirm answer or a menu
                // entry; modes not listed only record selectedIndex.
                if (Engine400x240.state == 22) {
                    if (getScreenMode() == 1 || getScreenMode() == 6) {
                        if (hit == 0) {
                            Engine400x240.confirmSelection = 1;
                            return hit;
                        }
                        Engine400x240.confirmSelection = 0;
                        return hit;
                    }
                    if (getScreenMode() == 7 || getScreenMode() == 5) {
                        Engine400x240.menuSelection = hit;
                        return hit;
                    }
                    if (getScreenMode() == 2) {
                        Engine400x240.menuSelection = hit;
                    }
                    return hit;
                }
                // State 8 list: in mode 1 a press counts only inside the 329x200 list area at (35,
                // 30) and only for indexes below menuEntries.length. Outside that area hoverIndex
                // is cleared.
                if (Engine400x240.state == 8) {
                    if (getScreenMode() == 1) {
                        if (Engine400x240.isTouchInRect(35, 30, 329, 200)) {
                            if (hit < Engine400x240.menuEntries.length) {
                                Engine400x240.menuSelection = hit;
                            }
                            return hit;
                        }
                        Engine400x240.hoverIndex = -1;
                        return hit;
                    }
                    Engine400x240.confirmSelection = hit;
                    return hit;
                }
                if (Engine400x240.state == 15) {
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                if (Engine400x240.state == 26) {
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                // Shop mode 0 decodes the index by ranges: tabs, items, then options and the
                // free-cash box.
                if (Engine400x240.state == 31) {
                    if (getScreenMode() == 0) {
                        final int itemCount2 = Engine400x240.getItemCount(Engine400x240.shopCategory);
                        final int optionCount2 = Engine400x240.getOptionCount(Engine400x240.shopCategory, Engine400x240.shopItem);
                        // the first six boxes are the category tabs
                        if (hit < 6) {
                            // Switching tab resets item, panel and scroll. Categories 4 and 5
                            // start at scroll -187, which getScreenMode accepts as resting: -187 %
                            // 97 is -90, but (-187 - 7) % 97 is 0.
                            if (Engine400x240.shopCategory != hit) {
                                Engine400x240.shopItem = 0;
                                Engine400x240.shopPanel = 0;
                                Engine400x240.shopCategory = hit;
                                // shopCategory was just set to hit, so this reads as hit being
                                // neither 4 nor 5.
                                if (hit != 4 && Engine400x240.shopCategory != 5) {
                                    Engine400x240.shopScroll = 0;
                                }
                                else {
                                    Engine400x240.shopScroll = -187;
                                }
                                Engine400x240.shopDetailScroll = 0;
                                Engine400x240.shopDetailPage = 0;
                                TouchMenuController.itemSelected = true;
                                TouchMenuController.itemHeld = false;
                                Engine400x240.playSound(25);
                                return hit;
                            }
                            // Pressing the tab that is already open only flags itemSelected.
                            TouchMenuController.itemSelected = true;
                            return hit;
                        }
                        // Item boxes map to shopItem = hit - 6. Outside categories 4 and 5 the
                        // touch must also lie in the 204x160 panel at (192, 57), so a press on an
                        // item box outside it only clears itemHeld.
                        if (hit < itemCount2 + 6) {
                            if (Engine400x240.isTouchInRect(192, 57, 204, 160) || Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5) {
                                Engine400x240.shopPanel = 1;
                                Engine400x240.shopItem = hit - 6;
                                // The sound and itemSelected happen only when the item actually
                                // changes; lastShopItem remembers the previous one.
                                if (Engine400x240.lastShopItem != Engine400x240.shopItem) {
                                    Engine400x240.playSound(25);
                                    Engine400x240.lastShopItem = Engine400x240.shopItem;
                                    TouchMenuController.itemSelected = true;
                                }
                            }
                            TouchMenuController.itemHeld = false;
                            return hit;
                        }
                        // Categories other than 4 and 5: indexes from itemCount+6 up to
                        // itemCount+6+optionCount are options, and the last of them is the
                        // free-cash box when options are shown.
                        if (Engine400x240.shopCategory != 4 && Engine400x240.shopCategory != 5) {
                            if (hit <= itemCount2 + 6 + optionCount2) {
                                if (canPurchase && (Engine400x240.shopExpanded || Engine400x240.tutorialPhase == 2 || Engine400x240.shopOptionsShown)) {
                                    if (hit == optionCount2 + (itemCount2 + 6)) {
                                        Engine400x240.freeCashPressed = true;
                                        GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                        Engine400x240.freeCashRequested = true;
                                    }
                                }
                                else if (hit == itemCount2 + 6) {
                                    Engine400x240.freeCashPressed = true;
                                    GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                    Engine400x240.freeCashRequested = true;
                                }
                                // shopOption counts from the first option box. Worked: itemCount 4
                                // and hit 11 give option 1. Without canPurchase the option is
                                // cleared to -1.
                                if (canPurchase) {
                                    Engine400x240.shopOption = hit - (itemCount2 + 6);
                                    TouchMenuController.itemHeld = true;
                                    return hit;
                                }
                                Engine400x240.shopOption = -1;
                            }
                            return hit;
                        }
                        // Categories 4 and 5: updateFreeCashOffer's result decides whether the
                        // request comes from box itemCount+6 or from the box after it.
                        if (Engine400x240.freeCashEnabled) {
                            if (hit == itemCount2 + 6) {
                                Engine400x240.freeCashPressed = true;
                            }
                            if (Engine400x240.updateFreeCashOffer()) {
                                if (hit == itemCount2 + 6) {
                                    GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                    Engine400x240.freeCashRequested = true;
                                }
                                return hit;
                            }
                            if (hit == itemCount2 + 6 + 1) {
                                GLLib.debugLog("------------- TOUCH FREE CASH -------------");
                                Engine400x240.freeCashRequested = true;
                                return hit;
                            }
                        }
                        return hit;
                    }
                    // Other shop modes: 13 is a popup choice, 2 and 9 are billing dialogs, and the
                    // rest pick an option directly.
                    if (getScreenMode() != 2 && getScreenMode() != 9) {
                        if (getScreenMode() == 13) {
                            Engine400x240.popupSelection = hit;
                            return hit;
                        }
                        Engine400x240.shopOption = hit;
                        return hit;
                    }
                    // Billing dialog: box 0 confirms, box 1's effect depends on the billing state
                    // and the pending/active flags, and any later box sets billingChoice 1.
                    if (hit == 0) {
                        Engine400x240.confirmSelection = 1;
                        return hit;
                    }
                    if (hit == 1) {
                        if (4 == Engine400x240.getBillingState()) {
                            Engine400x240.confirmSelection = 0;
                            return hit;
                        }
                        if (3 == Engine400x240.getBillingState()) {
                            Engine400x240.confirmSelection = 0;
                            Engine400x240.billingChoice = 0;
                            return hit;
                        }
                        // In billing state 2 or 5 with nothing pending or active, box 1 asks for a
                        // retry and leaves confirmSelection at -1.
                        if (!Engine400x240.billingPending && !Engine400x240.billingActive && (2 == Engine400x240.getBillingState() || 5 == Engine400x240.getBillingState())) {
                            Engine400x240.billingRetry = true;
                            Engine400x240.confirmSelection = -1;
                            Engine400x240.billingChoice = 0;
                            return hit;
                        }
                        // Billing states other than 1, 2 and 5 leave everything unchanged here.
                        if (2 != Engine400x240.getBillingState() && 5 != Engine400x240.getBillingState() && 1 != Engine400x240.getBillingState()) {
                            return hit;
                        }
                        Engine400x240.billingRetry = false;
                        Engine400x240.confirmSelection = 0;
                        Engine400x240.billingChoice = 0;
                        return hit;
                    }
                    Engine400x240.billingChoice = 1;
                    Engine400x240.confirmSelection = 0;
                    return hit;
                }
                if (Engine400x240.state == 26) {
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                if (Engine400x240.state == 34) {
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                if (Engine400x240.state == 21) {
                    Engine400x240.menuSelection = hit;
                    return hit;
                }
                // States 16 and 17 each have two boxes: box 0 raises leftPressed and any other
                // raises rightPressed.
                if (Engine400x240.state == 16) {
                    if (hit == 0) {
                        Engine400x240.leftPressed = true;
                        return hit;
                    }
                    Engine400x240.rightPressed = true;
                    return hit;
                }
                if (Engine400x240.state == 17) {
                    if (hit == 0) {
                        Engine400x240.leftPressed = true;
                        return hit;
                    }
                    Engine400x240.rightPressed = true;
                    return hit;
                }
                // State 35: keypad and code modes store the box as codeSelection, mode 6 is a
                // yes/no confirm, and mode 1 is a popup choice.
                if (Engine400x240.state == 35) {
                    if (getScreenMode() == 3) {
                        Engine400x240.codeSelection = hit;
                        return hit;
                    }
                    if (getScreenMode() == 5) {
                        Engine400x240.codeSelection = hit;
                        return hit;
                    }
                    if (getScreenMode() == 6) {
                        if (hit == 0) {
                            Engine400x240.confirmSelection = 1;
                            return hit;
                        }
                        Engine400x240.confirmSelection = 0;
                        return hit;
                    }
                    if (getScreenMode() == 1) {
                        Engine400x240.popupSelection = hit;
                        return hit;
                    }
                }
                return hit;
            }
            default: {
                return hit;
            }
        }
    }

    /**
     * Condenses the engine flags of the current state into a small mode number that updateTouch
     * and findTouchedHitBox branch on. Checks run in priority order and the first match wins; -1
     * means the state is not listed or no branch matched. updateTouch compares this value on every
     * update, so a change in it rebuilds all touch regions just as a state change does.
     */
    private static int getScreenMode() {
        int n = -1;
        // State 18: a popup gives 2, queued or shown messages (or engine sub-screen 116) give 3,
        // and otherwise the detail view flag picks 1 or 0.
        if (Engine400x240.state == 18) {
            if (Engine400x240.popup != null) {
                n = 2;
            }
            else {
                if (Engine400x240.queuedMessages > 0 || Engine400x240.messageType != 0 || Engine400x240.popup != null || Engine400x240.engine.subScreen == 116) {
                    n = 3;
                }
                else if (!Engine400x240.detailView) {
                    n = 0;
                }
                else {
                    n = 1;
                }
            }
        }
        else if (Engine400x240.state == 7) {
            if (Engine400x240.confirmShown) {
                n = 0;
            } else {
                n = 1;
            }
        }
        else if (Engine400x240.state == 3) {
            if (Engine400x240.confirmShown) {
                n = 0;
            } else {
                n = 1;
            }
        }
        else if (Engine400x240.state == 13) {
            if (Engine400x240.confirmShown) {
                n = 0;
            } else {
                n = 1;
            }
        }
        else if (Engine400x240.state == 8) {
            // State 8 precedence: popup 4, mid-scroll 5, still moving 6, tutorial step 0 gives 2,
            // then confirm 0 or list 1.
            if (Engine400x240.popup != null && !Engine400x240.popupSuppressed) {
                n = 4;
            }
            else if (Engine400x240.listScroll % 110 != 0) {
                n = 5;
            }
            else if (Engine400x240.listScrollVelocity != 0) {
                n = 6;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 0) {
                n = 2;
            }
            else if (Engine400x240.confirmShown) {
                n = 0;
            }
            else {
                n = 1;
            }
        }
        else if (Engine400x240.state == 31) {
            // Shop precedence: busy 12, panel 3 gives 13, scrolling 5, then the tutorial modes 11,
            // 3, 4, 6, 8 and 7, and finally the panel-based modes.
            if (Engine400x240.shopBusy) {
                n = 12;
            }
            else if (Engine400x240.shopPanel == 3) {
                n = 13;
            }
            else if (Engine400x240.shopScroll % 97 != 0 && ((Engine400x240.shopScroll - 7) % 97 != 0 || (Engine400x240.shopCategory != 4 && Engine400x240.shopCategory != 5))) {
                n = 5;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 4 && Engine400x240.tutorialPhase == 2 && !Engine400x240.confirmShown) {
                n = 11;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 2 && Engine400x240.tutorialPhase == 0) {
                n = 3;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 3 && Engine400x240.tutorialPhase == 2 && Engine400x240.popup != null && Engine400x240.popup.isActive()) {
                n = 4;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 1 && Engine400x240.tutorialPhase == 0) {
                n = 6;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 3 && Engine400x240.tutorialPhase == 0) {
                n = 8;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 2 && Engine400x240.tutorialPhase == 2) {
                n = 7;
            }
            else if (Engine400x240.shopPanel == 0 || Engine400x240.shopPanel == 1) {
                if (Engine400x240.confirmShown) {
                    n = 2;
                }
                else {
                    // A pending itemSelected yields mode 10, whose setup clears the flag, so the
                    // next update sees mode 0 again and relays out the shop.
                    if (TouchMenuController.itemSelected) {
                        n = 10;
                    }
                    else {
                        n = 0;
                    }
                }
            }
            else if (Engine400x240.shopPanel == 2) {
                if (Engine400x240.confirmShown) {
                    n = 9;
                } else {
                    n = 1;
                }
            }
        }
        else if (Engine400x240.state == 9) {
            // State 9: no confirm gives 0, confirm text id 97 gives 2, and any other confirm gives
            // 1.
            if (!Engine400x240.confirmShown) {
                n = 0;
            }
            else if (Engine400x240.confirmTextId != 97) {
                n = 1;
            }
            else {
                n = 2;
            }
        }
        else if (Engine400x240.state == 22) {
            // State 22 precedence: popup or unhandled game over 8, tutorial steps 7, 3 and 4, then
            // result screens 2 or 5, then confirm dialogs.
            if (Engine400x240.popup != null || (Engine400x240.gameOver && !Engine400x240.gameOverHandled)) {
                n = 8;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 0 && Engine400x240.popup == null && Engine400x240.previousState == 31) {
                n = 7;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 0) {
                n = 3;
            }
            else if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 1) {
                n = 4;
            }
            else if (!Engine400x240.confirmShown) {
                if (Engine400x240.levelCleared) {
                    n = 2;
                }
                else {
                    n = 5;
                }
            }
            else if (Engine400x240.confirmTextId == 546 || Engine400x240.confirmTextId == 550 || Engine400x240.confirmTextId == 552) {
                n = 1;
            }
            else if (Engine400x240.confirmTextId == 575) {
                n = 6;
            }
        }
        else if (Engine400x240.state == 35) {
            // State 35 maps popupMode 3 to 3; 4, 5 and 6 to 5; and 1 to 6 or 1 depending on the
            // confirm.
            if (Engine400x240.popupMode == 3) {
                n = 3;
            }
            else if (Engine400x240.popupMode == 5 || Engine400x240.popupMode == 4 || Engine400x240.popupMode == 6) {
                n = 5;
            }
            else if (Engine400x240.popupMode == 1) {
                if (Engine400x240.confirmShown) {
                    n = 6;
                }
                else {
                    n = 1;
                }
            }
        }
        return n;
    }

    /**
     * Applies leftEnabled and rightEnabled to buttons 12 and 13. An enabled key becomes a 60x30
     * release-type button in a bottom corner (x 0 or 340, y 210), except in state 18, where the
     * left key takes the bounds of layout element 15/8. A disabled key is only switched off, so
     * calling this twice in a row has the same effect as calling it once.
     */
    private void addSoftKeys() {
        if (this.leftEnabled) {
            if (Engine400x240.state == 18) {
                this.addSpriteBoxCentered(12, 15, 8, 1);
            }
            else {
                addBackButton(12, 0);
            }
        }
        else {
            resetButton(12);
        }
        if (this.rightEnabled) {
            addBackButton(13, 340);
        }
        else {
            resetButton(13);
        }
    }

    /**
     * Always a release-type (1) button at y 210, 60 wide and 30 high.
     */
    private static void addBackButton(int button, int x) {
        setButtonArea(button, x, 210, 60, 30, 1);
    }

    // Registers the bounds of the element's first animation frame; the box always carries key 53
    private void addSpriteBox(int dataBlock, int index, int mode) {
        // Layout rows give the point the box is centered on at [2] and [3], the sheet at [5] and
        // the animation at [7]. Worked: x 200 with a 61-pixel-wide frame gives left 200 - 30 =
        // 170, because integer division rounds the half-width down.
        final short[] sprite = Engine400x240.layouts[dataBlock][index];
        final short sheetIndex = sprite[5];
        final short anim = sprite[7];
        final short x = sprite[2];
        final short y = sprite[3];
        final SpriteSheet sheet = Engine400x240.sprites[sheetIndex];
        final int frame = sheet.getAnimFrame(anim, 0);
        final int width = sheet.getFrameWidth(frame);
        final int height = sheet.getFrameHeight(frame);
        // After 35 boxes the element is dropped without notice, so an index a handler expects may
        // never appear.
        if (this.hitBoxCount < 35) {
            final int base = this.hitBoxCount * 5;
            this.hitBoxes[base + 0] = x - width / 2;
            this.hitBoxes[base + 1] = y - height / 2;
            this.hitBoxes[base + 2] = width;
            this.hitBoxes[base + 3] = height;
            this.hitBoxes[base + 4] = 53;
            ++this.hitBoxCount;
        }
    }

    /**
     * Registers the element as a button-table row rather than a hit box. button picks the row, and
     * with it the key code, and type picks the trigger.
     */
    private void addSpriteBoxCentered(int button, int dataBlock, int index, int type) {
        final int[] rect = new int[4];
        final short[] sprite = Engine400x240.layouts[dataBlock][index];
        final short sheetIndex = sprite[5];
        final short anim = sprite[7];
        final short x = sprite[2];
        final short y = sprite[3];
        final SpriteSheet sheet;
        // When the alias table holds 20 for the element's sheet, sheet 20 is measured instead of
        // the layout's own sheet.
        if (Engine400x240.spriteAliases[sheetIndex] == 20) {
            sheet = Engine400x240.sprites[20];
        }
        else {
            sheet = Engine400x240.sprites[sheetIndex];
        }
        final int frame = sheet.getAnimFrame(anim, 0);
        final int width = sheet.getFrameWidth(frame);
        final int height = sheet.getFrameHeight(frame);
        rect[0] = x - width / 2;
        rect[1] = y - height / 2;
        rect[2] = width;
        rect[3] = height;
        setButtonArea(button, rect[0], rect[1], rect[2], rect[3], type);
    }

    /**
     * Same centering as addSpriteBox, but it measures the frame stored directly at [6] instead of
     * the animation's first frame, and it stores mode as the key code, so a release on this box
     * presses that key.
     */
    private void addSpriteBoxRight(int dataBlock, int index, int mode) {
        final short[] sprite = Engine400x240.layouts[dataBlock][index];
        final short sheetIndex = sprite[5];
        final short x = sprite[2];
        final short y = sprite[3];
        final short frame = sprite[6];
        final SpriteSheet sheet = Engine400x240.sprites[sheetIndex];
        final int width = sheet.getFrameWidth(frame);
        final int height = sheet.getFrameHeight(frame);
        if (this.hitBoxCount < 35) {
            final int base = this.hitBoxCount * 5;
            this.hitBoxes[base + 0] = x - width / 2;
            this.hitBoxes[base + 1] = y - height / 2;
            this.hitBoxes[base + 2] = width;
            this.hitBoxes[base + 3] = height;
            this.hitBoxes[base + 4] = mode;
            ++this.hitBoxCount;
        }
    }

    // Always reads layout block 49 and registers the box with key 53
    private void addSpriteHitBoxAt(int dataBlock, int index, int mode, int offX, int offY, int padW, int padH) {
        // Padding is added to the size before centering, so the box grows evenly around the
        // element; the offset then shifts it. Worked: a 40-wide frame, pad 14, x 100 and offX 14
        // give width 54 and left 100 - 27 + 14 = 87.
        final short[] sprite = Engine400x240.layouts[49][index];
        final short sheetIndex = sprite[5];
        final short x = sprite[2];
        final short y = sprite[3];
        final short frame = sprite[6];
        final SpriteSheet sheet = Engine400x240.sprites[sheetIndex];
        final int width = sheet.getFrameWidth(frame) + padW;
        final int height = sheet.getFrameHeight(frame) + padH;
        if (this.hitBoxCount < 35) {
            final int base = this.hitBoxCount * 5;
            this.hitBoxes[base + 0] = x - width / 2 + offX;
            this.hitBoxes[base + 1] = y - height / 2 + offY;
            this.hitBoxes[base + 2] = width;
            this.hitBoxes[base + 3] = height;
            this.hitBoxes[base + 4] = 53;
            ++this.hitBoxCount;
        }
    }

    /**
     * Like addSpriteBox, it measures the animation's first frame, but it adds padding and offset
     * and stores the caller's key. Worked: x 120, a 20-wide frame, pad 30 and mapScrollX 50 passed
     * as -50 give width 50 and left 120 - 25 - 50 = 45.
     */
    private void addSpriteHitBox(int dataBlock, int index, int mode, int offX, int offY, int padW, int padH) {
        final short[] sprite = Engine400x240.layouts[dataBlock][index];
        final short sheetIndex = sprite[5];
        final short anim = sprite[7];
        final short x = sprite[2];
        final short y = sprite[3];
        final SpriteSheet sheet = Engine400x240.sprites[sheetIndex];
        final int frame = sheet.getAnimFrame(anim, 0);
        final int width = sheet.getFrameWidth(frame) + padW;
        final int height = sheet.getFrameHeight(frame) + padH;
        if (this.hitBoxCount < 35) {
            final int base = this.hitBoxCount * 5;
            this.hitBoxes[base + 0] = x - width / 2 + offX;
            this.hitBoxes[base + 1] = y - height / 2 + offY;
            this.hitBoxes[base + 2] = width;
            this.hitBoxes[base + 3] = height;
            this.hitBoxes[base + 4] = mode;
            ++this.hitBoxCount;
        }
    }

    // The box is always registered with key 53
    private void addHitBox(int left, int top, int width, int height, int mode) {
        // Callers use (-10, -10, 5, 5) as a placeholder: a touch with non-negative coordinates
        // cannot land in it, yet it takes an index, so later boxes keep the positions the handlers
        // decode.
        if (this.hitBoxCount < 35) {
            this.hitBoxes[this.hitBoxCount * 5 + 0] = left;
            this.hitBoxes[this.hitBoxCount * 5 + 1] = top;
            this.hitBoxes[this.hitBoxCount * 5 + 2] = width;
            this.hitBoxes[this.hitBoxCount * 5 + 3] = height;
            this.hitBoxes[this.hitBoxCount * 5 + 4] = 53;
            ++this.hitBoxCount;
        }
    }

    /**
     * Strict on all four sides, unlike the hit box scan, which includes the left and top edges.
     */
    private static boolean isInside(int px, int py, int x, int y, int width, int height) {
        return px > x && py > y && px < x + width && py < y + height;
    }

    // Always tests layout element 6/7
    private static boolean isMenuRegionTouched(int dataBlock, int index) {
        // The rectangle is centered on the element the same way as a hit box. isTouchInRect takes
        // no point, so the test uses the touch position the engine keeps rather than this
        // instance's touchX and touchY.
        final int[] rect = new int[4];
        final short[] sprite = Engine400x240.layouts[6][7];
        final short sheetIndex = sprite[5];
        final short anim = sprite[7];
        final short x = sprite[2];
        final short y = sprite[3];
        final SpriteSheet sheet = Engine400x240.sprites[sheetIndex];
        final int frame = sheet.getAnimFrame(anim, 0);
        final int width = sheet.getFrameWidth(frame);
        final int height = sheet.getFrameHeight(frame);
        rect[0] = x - width / 2;
        rect[1] = y - height / 2;
        rect[2] = width;
        rect[3] = height;
        return Engine400x240.isTouchInRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Packs the pair unchanged; the callers read the values straight back.
     */
    private static int[] makeTouchPoint(int touchX, int y) {
        return new int[]{touchX, y};
    }

    /**
     * Call order on each update: count down any press delay, flush queued releases, detect a state
     * or mode change and rebuild the regions, run the current state's handler, then run the
     * virtual pad pass.
     */
    public final void updateTouch() {
        // While a press delay counts down, the whole update returns early, so no releases are
        // flushed and no regions are processed. Worked: a delay of 2 skips two updates and fires
        // on the third, when the counter reaches -1.
        if (this.delayActive) {
            --this.delayCounter;
            if (this.delayCounter >= 0) {
                return;
            }
            this.delayActive = false;
            // Delay type 1 presses the delayed button's key and then applies delayFlags: bit 1
            // drops the touch, bit 2 restores the row's state to delayedRelease, and bit 4 queues
            // the release.
            if (this.delayType == 1) {
                final int delayedButton = this.delayedButton;
                final int buttonId = buttons[delayedButton][4];
                TouchMenuController.host.keyPressed(buttonId);
                if ((this.delayFlags & 0x1) != 0x0)
                    this.resetTouchState();
                if ((this.delayFlags & 0x2) != 0x0)
                    buttons[delayedButton][5] = this.delayedRelease;
                if ((this.delayFlags & 0x4) != 0x0)
                    this.queueKeyRelease(buttons[delayedButton][4]);
            }
            else if (this.delayType == 2) {
                TouchMenuController.host.keyPressed(0);
                this.queueKeyRelease(0);
            }
        }

        // Sends the releases queued during the previous update. touchState -1 discards whatever
        // touch remained, so the finger must touch again before anything else fires.
        for (int i = 0; i < 14; ++i) {
            if (this.pressedButtons[i]) {
                final int buttonId2 = buttons[i][4];
                TouchMenuController.host.keyReleased(buttonId2);
                this.touchState = -1;
                this.pressedButtons[i] = false;
            }
        }

        byte newState = 0;
        int currentState = Engine400x240.state;
        int currentMode = getScreenMode();
        int currentKey = -1;
        if (currentState != this.lastState) {
            newState = 1;
            this.lastState = currentState;
        }
        if (currentMode != this.lastMode) {
            newState = 1;
            this.lastMode = currentMode;
        }
        if (currentKey != this.lastKey) {
            newState = 1;
            this.lastKey = currentKey;
        }
        // stateChanged stays readable for the rest of this update so each state case knows to
        // register its regions.
        this.stateChanged = (newState == 1);
        // On a change everything is rebuilt: the touch is forgotten, hit boxes and button rows are
        // cleared (key codes kept), the pad list is emptied, pending keys are cleared through
        // GLLib, and both soft keys are disabled. Each state case must therefore register its
        // regions again while stateChanged is true.
        if (this.stateChanged) {
            this.resetTouchState();
            this.clearHitBoxes();
            clearButtonAreas();
            this.listCount = 0;
            GLLib.clearKeys();
            this.setSoftKeyFlags(false, false);

            for (int b = 0; b < buttons.length; ++b)
                resetButton(b);
        }
        else {
            // Nothing here sets the timer above 0, so it is negative from the first update on and
            // the frameTimer < 0 blocks run on every update.
            --this.frameTimer;
        }
        // Dispatches on the state recorded above, which equals Engine400x240.state for this
        // update.
        switch (this.lastState) {
            case 3:
                if (this.stateChanged) {
                    // Confirm dialog: two boxes from layout elements 2/6 and 2/7, added only while
                    // not saving or loading. Box 0 means yes.
                    if (getScreenMode() == 0) {
                        Engine400x240.confirmSelection = -1;
                        if (!Engine400x240.saving && !Engine400x240.loading && Engine400x240.confirmShown) {
                            for (int i = 0; i < 2; ++i) {
                                this.addSpriteBox(2, i + 6, 53);
                            }
                        }
                    }
                    else {
                        // Full-screen release-type button 5, whose table key is 53, so a tap
                        // anywhere presses that key.
                        setButtonArea(5, 0, 0, 400, 240, 1);
                    }
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    // When the finger is on no box, the highlighted confirm answer is cleared.
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.confirmSelection = -1;
                    }
                }
                break;
            case 4:
                if (this.stateChanged) {
                    setButtonArea(5, 0, 0, 400, 240, 1);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                }
                break;
            // State 7 map screen; which branch runs depends on popups, the previous state and the
            // tutorial.
            case 7:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, false);
                    // Marks the first processed update after entry so stale regions are dropped
                    // once.
                    this.wasPaused = true;
                    Engine400x240.sideButton = -1;
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    // No popup and not coming from the shop: only the centered button from element
                    // 36/95 in row 12 is active.
                    if (!Engine400x240.popupSuppressed && Engine400x240.previousState != 31 && (Engine400x240.popup == null || !Engine400x240.popup.isActive())) {
                        if (this.wasPaused) {
                            clearButtonAreas();
                            this.wasPaused = false;
                        }
                        this.addSpriteBoxCentered(12, 36, 95, 1);
                    }
                    else if ((GLLib.isStatePending() && Engine400x240.nextState == 13) || Engine400x240.popup == null || Engine400x240.popup.delay > 0 || !Engine400x240.popup.closable) {
                        if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 3 && Engine400x240.tutorialPhase == 0) {
                            clearButtonAreas();
                            // Tutorial step 3: a single box on element 36/45, enlarged by 40 and
                            // moved against the map scroll so it follows the map.
                            this.addSpriteHitBox(36, 45, 53, -Engine400x240.mapScrollX, -Engine400x240.mapScrollY, 40, 40);
                            this.findTouchedHitBox();
                        }
                        else {
                            // Mode 1 registration order defines the indexes decoded by the press
                            // handler: three side boxes, then 36/105, then twelve map pins.
                            if (getScreenMode() == 1) {
                                this.addSpriteBox(36, 97, 53);
                                this.addSpriteBox(36, 16, 53);
                                this.addSpriteBox(36, 12, 53);
                                this.addSpriteBoxCentered(12, 36, 18, 1);
                                this.addSpriteHitBox(36, 105, 53, 0, 0, 0, 0);
                                for (int i = 0; i < 12; ++i) {
                                    this.addSpriteHitBox(36, i + 33, 53, -Engine400x240.mapScrollX, -Engine400x240.mapScrollY, 30, 30);
                                }
                                // Dragging the map, or touching the map area while the engine
                                // reports a touch, clears all boxes so the pins do not react and
                                // the side button is dropped.
                                if (Engine400x240.mapDragState == 1 || (Engine400x240.touchActive && Engine400x240.isTouchInRect(0, 40, 400, 160))) {
                                    this.clearHitBoxes();
                                    Engine400x240.sideButtonActive = false;
                                }
                                if (this.wasPaused) {
                                    this.clearHitBoxes();
                                    this.wasPaused = false;
                                }
                            }
                            else {
                                // Confirm view: two boxes from elements 11/8 and 11/9, and box 0
                                // means yes.
                                Engine400x240.sideButtonActive = false;
                                for (int i = 0; i < 2; ++i) {
                                    this.addSpriteBox(11, i + 8, 53);
                                }
                            }
                            if (this.findTouchedHitBox() < 0) {
                                if (getScreenMode() == 0) {
                                    Engine400x240.confirmSelection = -1;
                                }
                                else {
                                    Engine400x240.sideButton = -1;
                                }
                            }
                        }
                    }
                    else {
                        // A closable popup is up: a tap anywhere presses button 5's key.
                        setButtonArea(5, 0, 0, 400, 240, 1);
                    }
                    this.handleButtons();
                }
                break;
            case 8:
                if (this.stateChanged) {
                    if (getScreenMode() == 1) {
                        this.setSoftKeyFlags(true, true);
                        this.addSoftKeys();
                        for (int i = 0; i < 7; ++i) {
                            // Seven list rows shifted horizontally by listScroll.
                            this.addSpriteHitBox(34, i + 37, 53, Engine400x240.listScroll, 0, 0, 0);
                        }
                        // Rows 4 and 6 become held-type (0) buttons that press their key while
                        // touched.
                        this.addSpriteBoxCentered(4, 34, 218, 0);
                        this.addSpriteBoxCentered(6, 34, 219, 0);
                        Engine400x240.menuSelection = -1;
                    }
                    else if (getScreenMode() == 5) {
                        Engine400x240.menuSelection = -1;
                    }
                    else if (getScreenMode() != 6) {
                        if (getScreenMode() == 2) {
                            this.addSpriteBox(39, 5, 53);
                        }
                        else if (getScreenMode() == 4) {
                            setButtonArea(5, 0, 0, 400, 240, 1);
                        }
                        else {
                            // The confirm text id decides whether one box (39/5) or two (40/12 and
                            // 40/6) are offered.
                            if (Engine400x240.confirmTextId != 549 && Engine400x240.confirmTextId != 552 && Engine400x240.confirmTextId != 575) {
                                this.addSpriteBox(39, 5, 53);
                            }
                            else {
                                this.addSpriteBox(40, 12, 53);
                                this.addSpriteBox(40, 6, 53);
                            }
                            Engine400x240.confirmSelection = -1;
                        }
                    }
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    final int hitBtn = this.findTouchedHitBox();
                    if (Engine400x240.menuSelection != -1) {
                        // Two item ids per page. Worked: page 3 with menuSelection 5 reads
                        // itemIds[(3 << 1) + 5 % 2] = itemIds[7].
                        Engine400x240.selectedItemType = Engine400x240.getItemType(ScreenTables.itemIds[(Engine400x240.currentPage << 1) + Engine400x240.menuSelection % 2]);
                        Engine400x240.selectedPrice = Engine400x240.getItemPrice(Engine400x240.currentPage, Engine400x240.pageOffset + Engine400x240.menuSelection);
                        Engine400x240.selectionValid = Engine400x240.validateSelection();
                    }
                    if (hitBtn < 0 && getScreenMode() != 1) {
                        Engine400x240.confirmSelection = -1;
                    }
                }
                break;
            case 9:
                if (this.stateChanged) {
                    if (getScreenMode() == 0) {
                        Engine400x240.menuSelection = -1;
                        // Registers at most min(entryCount, visibleEntryCount) rows.
                        for (int i = 0; i < ((Engine400x240.entryCount < Engine400x240.visibleEntryCount) ? Engine400x240.entryCount : Engine400x240.visibleEntryCount); ++i) {
                            // Entries whose flag word has the top bit set get no box and later
                            // boxes move up one index, so the hit index counts only registered
                            // entries.
                            if ((Engine400x240.entryFlags[i] & 0x80000000) != 0x80000000) {
                                this.addSpriteBox(21, 17 + i, 53);
                            }
                        }
                        if (Engine400x240.confirmShown) {
                            this.setSoftKeyFlags(false, false);
                        }
                        else {
                            this.setSoftKeyFlags(true, true);
                        }
                    }
                    else {
                        if (getScreenMode() == 1) {
                            setButtonArea(5, 0, 0, 400, 240, 1);
                        } else if (getScreenMode() == 2) {
                            Engine400x240.confirmSelection = -1;
                            for (int i = 0; i < 2; ++i) {
                                this.addSpriteBox(24, i + 7, 53);
                            }
                        }
                        if (Engine400x240.confirmShown) {
                            this.setSoftKeyFlags(false, false);
                        }
                        else {
                            this.setSoftKeyFlags(true, true);
                        }
                    }
                    // The second call repeats the first and changes nothing.
                    this.addSoftKeys();
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    final int hitBtn = this.findTouchedHitBox();
                    if (hitBtn < 0 && getScreenMode() == 0) {
                        Engine400x240.menuSelection = -1;
                    }
                    if (hitBtn < 0 && getScreenMode() == 2) {
                        Engine400x240.confirmSelection = -1;
                    }
                }
                break;
            case 11:
                if (this.stateChanged) {
                    Engine400x240.menuSelection = -1;
                    // Rows from element 22/15 onward; the index is the menu selection.
                    for (int i = 0; i < ((Engine400x240.entryCount < Engine400x240.visibleEntryCount) ? Engine400x240.entryCount : Engine400x240.visibleEntryCount); ++i) {
                        this.addSpriteBox(22, i + 15, 53);
                    }
                    this.setSoftKeyFlags(false, true);
                    this.addSoftKeys();
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 13:
                if (this.stateChanged) {
                    if (getScreenMode() == 1) {
                        Engine400x240.menuSelection = -1;
                        this.addSpriteBox(9, 5, 53);
                        // The second box moves down by half the height of element 9/5 when there
                        // is no extra entry.
                        this.addSpriteHitBox(9, 6, 53, 0, (!Engine400x240.hasExtraEntry) ? (Engine400x240.getLayoutHeight(9, 5) / 2) : 0, 0, 0);
                        this.addSpriteBox(9, 7, 53);
                        if (Engine400x240.hasExtraEntry)
                            this.addSpriteBox(9, 8, 53);

                        // The placeholder keeps the help slot's index when there is no help entry.
                        if (Engine400x240.hasHelpEntry)
                            this.addSpriteBoxRight(9, 18, 53);
                        else
                            this.addHitBox(-10, -10, 5, 5, 53);

                        this.addSpriteBoxRight(9, 10, 53);
                        // This box carries key -7, the same key as soft-key row 13, so releasing
                        // on it presses that key.
                        this.addSpriteBoxRight(9, 11, -7);
                    }
                    else {
                        Engine400x240.confirmSelection = -1;
                        this.addSpriteBox(12, 7, 53);
                        this.addSpriteBox(12, 5, 53);
                    }
                    this.addSoftKeys();
                }
                // State 13 only tracks the hover: with no box under the touch, the selection of
                // the current mode is cleared.
                if (this.frameTimer < 0 && this.findTouchedHitBox() < 0) {
                    if (getScreenMode() == 1) {
                        Engine400x240.menuSelection = -1;
                        break;
                    }
                    Engine400x240.confirmSelection = -1;
                }
                break;
            case 14:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    this.addSoftKeys();
                    this.addSpriteBox(23, 10, 53);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 15:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    this.addSoftKeys();
                    for (int i = 0; i < ((Engine400x240.entryCount < Engine400x240.visibleEntryCount) ? Engine400x240.entryCount : Engine400x240.visibleEntryCount); ++i) {
                        this.addSpriteBox(25, 12 + i, 53);
                    }
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 16:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    this.addSoftKeys();
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    // Both boxes are added on every update, enlarged by 40; releasing on them
                    // presses keys 52 and 54.
                    this.addSpriteHitBox(26, 8, 52, 0, 0, 40, 40);
                    this.addSpriteHitBox(26, 6, 54, 0, 0, 40, 40);
                    this.handleButtons();
                    this.findTouchedHitBox();
                }
                break;
            case 17:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    this.addSoftKeys();
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.addSpriteHitBox(28, 7, 52, 0, 0, 40, 40);
                    this.addSpriteHitBox(28, 5, 54, 0, 0, 40, 40);
                    this.handleButtons();
                    this.findTouchedHitBox();
                }
                break;
            // State 18 sets up its list, summary or detail regions on change and drives the
            // virtual pad on every update.
            case 18:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    if (getScreenMode() == 0) {
                        // Box 0 is element 15/8 enlarged by 20 and carries key -6.
                        this.addSpriteHitBox(15, 8, -6, 0, 0, 20, 20);
                        TouchMenuController.listVisible = false;
                        TouchMenuController.currentArrowKey = -1;
                        TouchMenuController.previousArrowKey = -1;
                        TouchMenuController.listMode = 0;
                        // find or create the virtual pad entry (id 1000); entries are 6 ints: id, x, y, width, height, flags
                        int slot = -1;
                        // Entries are scanned in steps of 6 ints.
                        int offset = 0;
                        for (int n = 0; n < this.listCount; ++n) {
                            if (this.listItems[offset] == 1000) {
                                slot = n;
                                break;
                            }
                            offset += 6;
                        }
                        // Without an existing pad entry, the first slot whose bit 0 is clear is
                        // reused. Otherwise one is appended while fewer than 33 entries fill the
                        // 198-int array; with all 33 in use the pad is not added.
                        if (slot == -1) {
                            int freeOffset = 0;
                            for (int n = 0; n < this.listCount; ++n) {
                                if ((this.listItems[freeOffset + 5] & 0x1) == 0x0) {
                                    slot = n;
                                    break;
                                }
                                freeOffset += 6;
                            }
                        }
                        if (slot == -1 && this.listCount < 33) {
                            slot = this.listCount;
                            ++this.listCount;
                        }
                        if (slot >= 0) {
                            // A 166x166 square at (-16, 102), whose center is (-16 + 83, 102 + 83)
                            // = (67, 185), the point the pad pass measures angles from. Flags 3
                            // set bits 0 and 1, which both touch passes require.
                            final int base = slot * 6;
                            this.listItems[base + 0] = 1000;
                            this.listItems[base + 1] = -16;
                            this.listItems[base + 2] = 102;
                            this.listItems[base + 3] = 166;
                            this.listItems[base + 4] = 166;
                            this.listItems[base + 5] = 3;
                        }
                        // sort entries by id
                        final int[] swap = new int[6];
                        // Exchange sort of whole 6-int records, ascending by id; the pad pass
                        // relies on this order for its binary search. Worked: ids 1000 then 7
                        // become 7 then 1000 after one swap.
                        int first = 0;
                        for (int j = 0; j < this.listCount - 1; ++j) {
                            int second = first + 6;
                            for (int k = j + 1; k < this.listCount; ++k) {
                                if (this.listItems[first] > this.listItems[second]) {
                                    System.arraycopy(this.listItems, first, swap, 0, 6);
                                    System.arraycopy(this.listItems, second, this.listItems, first, 6);
                                    System.arraycopy(swap, 0, this.listItems, second, 6);
                                }
                                second += 6;
                            }
                            first += 6;
                        }
                        TouchMenuController.listVisible = true;
                        this.addSpriteBoxCentered(5, 15, 42, 0);
                        // Button row 0 is added only when the engine or GameState allows the
                        // optional button.
                        if (Engine400x240.engine.showsOptionalButton() || Engine400x240.engine.forcesOptionalButton() || GameState.optionalButtonUnlocked()) {
                            this.addSpriteBoxCentered(0, 15, 40, 0);
                        }
                        this.addSpriteBoxCentered(10, 15, 44, 0);
                    }
                    else if (getScreenMode() == 2) {
                        TouchMenuController.listVisible = true;
                        this.addSpriteHitBox(15, 8, -6, 0, 0, 20, 20);
                        this.setSoftKeyFlags(false, true);
                        // Item category 14 gets button 5 from y 30 with type 2, which fires on a
                        // drag. Other categories get a full-screen hit box instead.
                        if (Engine400x240.getItemCategory(Engine400x240.selectedItemType) != 14) {
                            this.addHitBox(0, 0, 400, 240, 53);
                        }
                        else {
                            setButtonArea(5, 0, 30, 400, 210, 2);
                        }
                    }
                    else if (getScreenMode() == 3) {
                        Engine400x240.prepareSummaryScreen();
                        TouchMenuController.listVisible = true;
                        this.addSpriteHitBox(15, 8, -6, 0, 0, 20, 20);
                    }
                    Engine400x240.prepareMenuScreen();
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    // Per-update work runs only while no popup is shown or a change to state 13 is
                    // pending.
                    if ((GLLib.isStatePending() && Engine400x240.nextState == 13) || Engine400x240.popup == null) {
                        this.setSoftKeyFlags(true, true);
                        if (getScreenMode() == 0) {
                            TouchMenuController.listVisible = true;
                            final int touchX = this.touchX;
                            final int touchY = this.touchY;
                            // touchDownX and touchDownY copy the current touch on every update,
                            // including the -9999 no-touch value, and draggedItem lasts for one
                            // update only.
                            if (this.listCount != 0) {
                                this.touchDownX = touchX;
                                this.touchDownY = touchY;
                                this.draggedItem = -1;
                                switch (this.touchState) {
                                    case -1: {
                                        // lastDragState makes the clearing run once per idle
                                        // period instead of on every update.
                                        if (this.lastDragState != -1) {
                                            this.lastDragState = -1;
                                            int entryOffset = 0;
                                            for (int n = 0; n < this.listCount; ++n) {
                                                this.listItems[entryOffset + 5] &= ~4;
                                                entryOffset += 6;
                                            }
                                        }
                                        break;
                                    }
                                    case 0:
                                    case 2: {
                                        this.lastDragState = this.touchState;
                                        int found = 0;
                                        int entryOffset = 0;
                                        for (int k = 0; k < this.listCount; ++k) {
                                            // Only entries with bits 0 and 1 take part. The first
                                            // one containing the touch gets bit 2 and every other
                                            // one is cleared, so at most one entry is marked.
                                            if ((this.listItems[entryOffset + 5] & 0x1) != 0x0 && (this.listItems[entryOffset + 5] & 0x2) != 0x0) {
                                                final int left = this.listItems[entryOffset + 1];
                                                final int top = this.listItems[entryOffset + 2];
                                                final int width = this.listItems[entryOffset + 3];
                                                final int height = this.listItems[entryOffset + 4];
                                                if (found == 0 && isInside(touchX, touchY, left, top, width, height)) {
                                                    this.listItems[entryOffset + 5] |= 0x4;
                                                    found = 1;
                                                }
                                                else {
                                                    this.listItems[entryOffset + 5] &= ~4;
                                                }
                                            }
                                            entryOffset += 6;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        this.lastDragState = this.touchState;
                                        int entryOffset = 0;
                                        for (int n = 0; n < this.listCount; ++n) {
                                            // A release records the id of the first enabled entry
                                            // under the finger and clears bit 2 everywhere, so the
                                            // pad pass releases its key on this update.
                                            if (this.draggedItem < 0 && (this.listItems[entryOffset + 5] & 0x1) != 0x0 && (this.listItems[entryOffset + 5] & 0x2) != 0x0
                                                    && isInside(touchX, touchY, this.listItems[entryOffset + 1], this.listItems[entryOffset + 2], this.listItems[entryOffset + 3], this.listItems[entryOffset + 4])) {
                                                this.draggedItem = this.listItems[entryOffset];
                                            }
                                            this.listItems[entryOffset + 5] &= ~4;
                                            entryOffset += 6;
                                        }
                                        // Dropping the touch keeps handleButtons and
                                        // findTouchedHitBox below from reacting to the same
                                        // release.
                                        if (this.draggedItem >= 0) {
                                            this.resetTouchState();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    this.handleButtons();
                    this.findTouchedHitBox();
                }
                break;
            case 19:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(true, true);
                    this.addSoftKeys();
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    this.findTouchedHitBox();
                    // Touch-scroll: moving up adds 1 to the speed up to 8; moving down stops at
                    // speed 0 if scrollPosition is above 0, otherwise sets -8; no movement sets 4.
                    // Worked: speed 7 with an upward move becomes 8 and scrollPosition drops by 8.
                    if (Engine400x240.touchActive && Engine400x240.isTouchInRect(0, 80, 800, 320)) {
                        if (Engine400x240.touchDeltaY < 0) {
                            ++Engine400x240.scrollSpeed;
                            if (Engine400x240.scrollSpeed > 8) {
                                Engine400x240.scrollSpeed = 8;
                            }
                        }
                        else if (Engine400x240.touchDeltaY > 0) {
                            if (Engine400x240.scrollPosition > 0) {
                                Engine400x240.scrollSpeed = 0;
                            }
                            else {
                                Engine400x240.scrollSpeed = -8;
                            }
                        }
                        else {
                            Engine400x240.scrollSpeed = 4;
                        }
                        Engine400x240.scrollPosition -= Engine400x240.scrollSpeed;
                    }
                    // The arguments are ignored; the region tested is always element 6/7.
                    if (isMenuRegionTouched(6, 7)) {
                        Engine400x240.skipTouched = true;
                        break;
                    }
                    Engine400x240.skipTouched = false;
                }
                break;
            case 21:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, false);
                    this.addSoftKeys();
                    this.addSpriteBox(18, 4, 53);
                    this.addSpriteBox(18, 6, 53);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 22:
                if (this.stateChanged) {
                    this.addSoftKeys();
                }
                // State 22 registers its regions in the per-update block rather than only on
                // change, because they depend on the current mode.
                if (this.frameTimer < 0) {
                    if (getScreenMode() == 0) {
                        setButtonArea(5, 0, 0, 400, 240, 1);
                    }
                    else if (getScreenMode() == 1) {
                        for (int i = 0; i < 2; ++i) {
                            this.addSpriteBox(40, 6 + i, 53);
                            this.setSoftKeyFlags(false, false);
                            this.addSoftKeys();
                        }
                    }
                    else if (getScreenMode() == 3) {
                        if (!Engine400x240.shopExpanded) {
                            if (Engine400x240.popup != null) {
                                setButtonArea(5, 0, 0, 400, 240, 1);
                            }
                            else {
                                this.setSoftKeyFlags(false, true);
                                this.addSoftKeys();
                            }
                        }
                        else {
                            this.addSpriteBoxRight(10, 51, 53);
                        }
                    }
                    else if (getScreenMode() == 8) {
                        setButtonArea(5, 0, 0, 400, 240, 1);
                    }
                    else if (getScreenMode() == 7) {
                        this.addSpriteBoxRight(10, 51, 53);
                    }
                    else if (getScreenMode() == 4) {
                        this.setSoftKeyFlags(false, false);
                        this.addSpriteBoxCentered(12, 10, 66, 1);
                    }
                    else if (getScreenMode() == 6) {
                        this.addSpriteBox(43, 5, 53);
                        this.addSpriteBox(43, 7, 53);
                    }
                    else if (getScreenMode() == 5) {
                        this.addSpriteBoxRight(10, 48, 53);
                        if (Engine400x240.resultMenuShown) {
                            if (isMenuRegionTouched(6, 7)) {
                                Engine400x240.skipTouched = true;
                            }
                            else {
                                Engine400x240.skipTouched = false;
                            }
                            this.setSoftKeyFlags(true, false);
                            this.addSoftKeys();
                        }
                        else {
                            this.setSoftKeyFlags(false, false);
                            this.addSpriteBoxCentered(12, 10, 66, 1);
                            // Sets the right soft key directly with the same bounds and type that
                            // addBackButton uses.
                            setButtonArea(13, 340, 210, 60, 30, 1);
                        }
                    }
                    else {
                        this.addSpriteBoxRight(10, 48, 53);
                        if (Engine400x240.retryAvailable) {
                            this.addSpriteBoxRight(10, 51, 53);
                        }
                        else {
                            this.addSpriteBoxRight(10, 53, 53);
                        }
                        this.setSoftKeyFlags(false, false);
                        this.addSpriteBoxCentered(12, 10, 66, 1);
                        setButtonArea(13, 340, 210, 60, 30, 1);
                    }
                    this.handleButtons();
                    final int hitBtn = this.findTouchedHitBox();
                    // With no box under the touch, the selection matching the mode is cleared:
                    // confirm for modes 1 and 6, menu for modes 2, 5 and 7.
                    if ((getScreenMode() == 1 || getScreenMode() == 6) && hitBtn < 0) {
                        Engine400x240.confirmSelection = -1;
                    }
                    if ((getScreenMode() == 2 || getScreenMode() == 5 || getScreenMode() == 7) && hitBtn < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 25:
                if (this.stateChanged) {
                    // States 25 and 28 only offer the left soft key and report whether element 6/7
                    // is being touched through skipTouched.
                    this.setSoftKeyFlags(true, false);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    if (isMenuRegionTouched(6, 7)) {
                        Engine400x240.skipTouched = true;
                    }
                    else {
                        Engine400x240.skipTouched = false;
                    }
                    this.handleButtons();
                }
                break;
            case 26:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, false);
                    this.addSoftKeys();
                    this.addSpriteBox(18, 5, 53);
                    this.addSpriteBox(18, 7, 53);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 28:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(true, false);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    if (isMenuRegionTouched(6, 7)) {
                        Engine400x240.skipTouched = true;
                    }
                    else {
                        Engine400x240.skipTouched = false;
                    }
                    this.handleButtons();
                }
                break;
            case 31:
                if (this.stateChanged) {
                    if (getScreenMode() == 0) {
                        // Mode 0 always opens on panel 1.
                        Engine400x240.shopPanel = 1;
                        final int itemCount = Engine400x240.getItemCount(Engine400x240.shopCategory);
                        for (int i = 0; i < 6; ++i) {
                            // In tutorial step 3 phase 2 the six tabs become placeholders, which
                            // keep the item indexes starting at 6.
                            if (Engine400x240.isTutorialActive() && Engine400x240.tutorialStep == 3 && Engine400x240.tutorialPhase == 2) {
                                this.addHitBox(-10, -10, 5, 5, 53);
                            }
                            else {
                                this.addSpriteBox(35, 64 + i, 53);
                            }
                        }
                        for (int i = 0; i < itemCount; ++i) {
                            final int itemX = Engine400x240.getLayoutX(35, 150 + i);
                            // An item gets a real box only when its x plus the scroll lies
                            // strictly between 192 and 396 and the tutorial step 3 phase 2 is not
                            // running; categories 4 and 5 always get one. Worked: x 250 with
                            // scroll -97 gives 153, so the item gets a placeholder.
                            if (Engine400x240.shopScroll + itemX > 192 && itemX + Engine400x240.shopScroll < 396 && (!Engine400x240.isTutorialActive() || Engine400x240.tutorialStep != 3 || Engine400x240.tutorialPhase != 2) || Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5) {
                                int offerType = 0;
                                if (Engine400x240.shopCategory == 5)
                                    offerType = 6;

                                final int offerCount = Engine400x240.getOfferCount(offerType);

                                int offsetX = 0;
                                int offsetY;
                                // Free-cash layout offsets depend on offerCount % 6 and on the
                                // amount. Worked: offerCount 7 gives remainder 1, so x 55 and y
                                // 30, and an amount of 3 adds 90 for a final x offset of 145.
                                if (Engine400x240.freeCashEnabled && (Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5)) {
                                    if (offerCount % 6 == 1) {
                                        offsetX = 55;
                                        offsetY = 30;
                                    }
                                    else if (offerCount % 6 == 2) {
                                        offsetY = 30;
                                    }
                                    else if (offerCount % 6 == 3 && (i > 3 ? i - 4 : i) == 2 && (Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5)) {
                                        offsetX = 55;
                                        offsetY = 0;
                                    }
                                    else {
                                        offsetY = 0;
                                    }
                                    int amount = 0;
                                    // If the amount lookup throws, the amount stays 0 and the +90
                                    // shift below applies.
                                    try {
                                        if (Engine400x240.shopCategory == 4) {
                                            amount = Engine400x240.getCashAmount();
                                        }
                                        else if (Engine400x240.shopCategory == 5) {
                                            amount = Engine400x240.getAmount("Coin");
                                        }
                                    }
                                    catch (Exception ex) {}

                                    if (amount <= 4)
                                        offsetX += 90;

                                    if (amount == 6 || amount == 5)
                                        offsetX += 40;

                                    Engine400x240.updateFreeCashOffer();
                                }
                                else {
                                    offsetY = 0;
                                    offsetX = 0;
                                }
                                // The free-cash layout reads elements 174+i, the normal one 150+i;
                                // both shift by the shop scroll.
                                if (Engine400x240.freeCashEnabled && (Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5))
                                    this.addSpriteHitBox(35, 174 + i, 53, Engine400x240.shopScroll + offsetX, offsetY, 0, 0);
                                else
                                    this.addSpriteHitBox(35, 150 + i, 53, Engine400x240.shopScroll + offsetX, offsetY, 0, 0);
                            }
                            else {
                                this.addHitBox(-10, -10, 5, 5, 53);
                            }
                        }
                        final int optionCount = Engine400x240.getOptionCount(Engine400x240.shopCategory, Engine400x240.shopItem);
                        // Categories 0 and 1 depend on upgrade availability and category 2 on item
                        // availability; tutorial step 3 forces purchases on.
                        TouchMenuController.canPurchase = true;
                        if (Engine400x240.shopCategory == 0 || Engine400x240.shopCategory == 1) {
                            TouchMenuController.canPurchase = Engine400x240.isUpgradeAvailable(Engine400x240.selectedItemId);
                        }
                        if (Engine400x240.shopCategory == 2) {
                            TouchMenuController.canPurchase = Engine400x240.isItemAvailable(Engine400x240.selectedItemId);
                        }
                        if (Engine400x240.tutorialStep == 3) {
                            TouchMenuController.canPurchase = true;
                        }
                        // The option boxes exist only under this condition, which the press and
                        // release handlers repeat when they compute the free-cash index.
                        if (TouchMenuController.canPurchase && (Engine400x240.shopExpanded || Engine400x240.tutorialPhase == 2 || Engine400x240.shopOptionsShown)) {
                            for (int i = 0; i < optionCount; ++i) {
                                this.addSpriteBoxRight(35, 16 + i, 53);
                            }
                        }
                        if ((Engine400x240.shopCategory == 4 || Engine400x240.shopCategory == 5) && Engine400x240.freeCashEnabled && Engine400x240.isFreeCashAvailable() && !Engine400x240.freeCashOfferDismissed && !Engine400x240.isFreeCashOfferShown())
                            Engine400x240.updateFreeCashOffer();

                        // This box follows the items and options, so its index is the free-cash
                        // index the handlers compute.
                        this.addSpriteBox(35, 70, 53);
                        // Button row 0 becomes a held-type button on element 35/8.
                        this.addSpriteBoxCentered(0, 35, 8, 0);
                        this.setSoftKeyFlags(true, true);
                        this.addSoftKeys();
                    }
                    else if (getScreenMode() == 12) {
                        this.setSoftKeyFlags(true, true);
                        this.addSoftKeys();
                    }
                    else if (getScreenMode() == 13) {
                        Engine400x240.popupSelection = -1;
                        this.setSoftKeyFlags(false, true);
                        this.addSpriteBox(44, 5, 53);
                        this.addSpriteBox(44, 6, 53);
                    }
                    else if (getScreenMode() == 11) {
                        this.setSoftKeyFlags(true, true);
                        this.addSoftKeys();
                    }
                    else if (getScreenMode() == 10) {
                        // Clearing itemSelected changes the mode on the next update, normally back
                        // to 0, which relays out the shop.
                        Engine400x240.shopOption = -1;
                        TouchMenuController.itemSelected = false;
                    }
                    else if (getScreenMode() == 2) {
                        Engine400x240.confirmSelection = -1;

                        // Billing dialog boxes from block 40 depend on the billing state; box 0 is
                        // always the confirm answer.
                        if (!Engine400x240.billingPending && !Engine400x240.billingActive) {
                            if (3 == Engine400x240.getBillingState()) {
                                this.addSpriteBox(40, 5, 53);
                                this.addSpriteBox(40, 11, 53);
                            }
                            else if (4 == Engine400x240.getBillingState()) {
                                this.addSpriteBox(40, 4, 53);
                                this.addSpriteBox(40, 9, 53);
                            }
                            else if (2 == Engine400x240.getBillingState() || 5 == Engine400x240.getBillingState()) {
                                this.addSpriteBox(40, 4, 53);
                                this.addSpriteBox(40, 8, 53);
                                this.addSpriteBox(40, 9, 53);
                            }
                        }
                        else {
                            this.addSpriteBox(40, 4, 53);
                            this.addSpriteBox(40, 8, 53);

                            if (!Engine400x240.billingPending && !Engine400x240.billingActive) {
                                this.addSpriteBox(40, 9, 53);
                            }
                        }
                    }
                    else if (getScreenMode() == 3 || getScreenMode() == 4) {
                        setButtonArea(5, 0, 0, 400, 240, 1);
                    }
                    else if (getScreenMode() == 7) {
                        this.addSpriteHitBox(35, 94, 53, Engine400x240.shopScroll, 0, 0, 0);
                    }
                    else if (getScreenMode() == 6) {
                        this.addSpriteHitBox(35, 94, 53, Engine400x240.shopScroll, 0, 0, 0);
                    }
                    else if (getScreenMode() == 8) {
                        this.setSoftKeyFlags(true, true);
                        this.addSoftKeys();
                    }
                    else if (getScreenMode() != 5) {
                        if (getScreenMode() == 9) {
                            Engine400x240.confirmSelection = -1;
                            Engine400x240.billingRetry = false;
                            if (!Engine400x240.billingPending && !Engine400x240.billingActive) {
                                if (3 == GLLib.getBillingState()) {
                                    this.addSpriteBox(40, 5, 53);
                                    this.addSpriteBox(40, 11, 53);
                                }
                                else if (4 == GLLib.getBillingState()) {
                                    this.addSpriteBox(40, 4, 53);
                                    this.addSpriteBox(40, 9, 53);
                                }
                                else if (2 == GLLib.getBillingState() || 5 == Engine400x240.getBillingState()) {
                                    this.addSpriteBox(40, 4, 53);
                                    this.addSpriteBox(40, 8, 53);
                                    this.addSpriteBox(40, 9, 53);
                                }
                            }
                            else {
                                this.addSpriteBox(40, 4, 53);
                                this.addSpriteBox(40, 8, 53);
                                this.addSpriteBox(40, 9, 53);
                            }
                        }
                        else if (getScreenMode() == 1) {
                            final int optionCount2 = Engine400x240.getOptionCount(Engine400x240.shopCategory, Engine400x240.shopItem);
                            for (int i = 0; i < optionCount2; ++i) {
                                this.addSpriteBoxRight(38, 18 + i, 53);
                            }
                            this.setSoftKeyFlags(false, true);
                            this.addSoftKeys();
                        }
                    }
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    final int hitBtn = this.findTouchedHitBox();
                    // With no hit box touched, the arrows at elements 35/54 and 35/56 set
                    // leftPressed or rightPressed. If both are touched, right wins because it is
                    // tested last.
                    if (hitBtn < 0 && getScreenMode() != 6 && getScreenMode() != 3 && getScreenMode() != 8) {
                        if (isSpriteTouched(35, 54, 0, 0, 20, 20)) {
                            Engine400x240.leftPressed = true;
                            Engine400x240.rightPressed = false;
                        }
                        if (isSpriteTouched(35, 56, 0, 0, 20, 20)) {
                            Engine400x240.rightPressed = true;
                            Engine400x240.leftPressed = false;
                        }
                    }
                    if (hitBtn < 0 && (getScreenMode() == 2 || getScreenMode() == 9)) {
                        Engine400x240.confirmSelection = -1;
                    }
                    if (hitBtn < 0 && getScreenMode() == 1) {
                        Engine400x240.shopOption = -1;
                    }
                    if (hitBtn < 0 && getScreenMode() == 13) {
                        Engine400x240.popupSelection = -1;
                    }
                }
                break;
            case 34:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    // Rows from element 41/9 onward, at most min(entryCount, visibleEntryCount) of
                    // them.
                    for (int i = 0; i < ((Engine400x240.entryCount < Engine400x240.visibleEntryCount) ? Engine400x240.entryCount : Engine400x240.visibleEntryCount); ++i) {
                        this.addSpriteBox(41, 9 + i, 53);
                    }
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 35:
                if (this.stateChanged) {
                    // Keypad: twelve boxes, each carrying its own key code, so releasing on one
                    // presses that key. The index is stored as codeSelection.
                    if (getScreenMode() == 3) {
                        this.setSoftKeyFlags(true, true);
                        this.addSpriteBoxRight(46, 8, 49);
                        this.addSpriteBoxRight(46, 9, 50);
                        this.addSpriteBoxRight(46, 10, 51);
                        this.addSpriteBoxRight(46, 11, 52);
                        this.addSpriteBoxRight(46, 12, 53);
                        this.addSpriteBoxRight(46, 13, 54);
                        this.addSpriteBoxRight(46, 14, 55);
                        this.addSpriteBoxRight(46, 15, 56);
                        this.addSpriteBoxRight(46, 16, 57);
                        this.addSpriteBoxRight(46, 17, 42);
                        this.addSpriteBoxRight(46, 18, 48);
                        this.addSpriteBoxRight(46, 19, 35);
                    }
                    else if (getScreenMode() == 5) {
                        this.setSoftKeyFlags(false, true);
                        this.addSpriteBox(47, 5, 53);
                    }
                    else if (getScreenMode() == 6) {
                        this.setSoftKeyFlags(false, true);
                        for (int i = 0; i < 2; ++i) {
                            this.addSpriteBox(11, i + 8, 53);
                        }
                    }
                    else if (getScreenMode() == 1) {
                        this.setSoftKeyFlags(false, true);
                        this.addSpriteBox(44, 5, 53);
                        this.addSpriteBox(44, 6, 53);
                    }
                    else {
                        this.setSoftKeyFlags(true, true);
                    }
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    final int hitBtn = this.findTouchedHitBox();
                    if (getScreenMode() == 6 && hitBtn < 0)
                        Engine400x240.confirmSelection = -1;
                    if (getScreenMode() == 1 && hitBtn < 0)
                        Engine400x240.popupSelection = -1;
                    if ((getScreenMode() == 3 || getScreenMode() == 5) && hitBtn < 0)
                        Engine400x240.codeSelection = -1;
                }
                break;
            case 36:
                if (this.stateChanged) {
                    this.setSoftKeyFlags(false, true);
                    this.addSoftKeys();
                    // Twelve boxes from elements 3/1 to 3/12 in order; the hit index is the menu
                    // selection.
                    this.addSpriteBoxRight(3, 1, 53);
                    this.addSpriteBoxRight(3, 2, 53);
                    this.addSpriteBoxRight(3, 3, 53);
                    this.addSpriteBoxRight(3, 4, 53);
                    this.addSpriteBoxRight(3, 5, 53);
                    this.addSpriteBoxRight(3, 6, 53);
                    this.addSpriteBoxRight(3, 7, 53);
                    this.addSpriteBoxRight(3, 8, 53);
                    this.addSpriteBoxRight(3, 9, 53);
                    this.addSpriteBoxRight(3, 10, 53);
                    this.addSpriteBoxRight(3, 11, 53);
                    this.addSpriteBoxRight(3, 12, 53);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            case 37:
                if (this.stateChanged) {
                    // Always six boxes: two fixed ones, two that depend on the record count (real
                    // or placeholders), then 49/6 at index 4 and 49/5 at index 5.
                    this.addSpriteHitBoxAt(49, 7, 53, 14, 14, 0, 0);
                    this.addSpriteHitBoxAt(49, 10, 53, 14, 14, 0, 0);
                    if (Engine400x240.records.size() >= 2) {
                        if (Engine400x240.records.size() == 2) {
                            this.addSpriteHitBoxAt(49, 17, 53, 14, 14, 0, 0);
                            this.addHitBox(-10, -10, 5, 5, 53);
                        }
                        if (Engine400x240.records.size() >= 3) {
                            this.addSpriteHitBoxAt(49, 17, 53, 14, 14, 0, 0);
                            this.addSpriteHitBoxAt(49, 24, 53, 14, 14, 0, 0);
                        }
                    }
                    else {
                        this.addHitBox(-10, -10, 5, 5, 53);
                        this.addHitBox(-10, -10, 5, 5, 53);
                    }
                    this.addSpriteHitBoxAt(49, 6, 53, 0, 0, 14, 14);
                    this.addSpriteHitBoxAt(49, 5, 53, 0, 0, 14, 14);
                    this.addSoftKeys();
                }
                if (this.frameTimer < 0) {
                    this.handleButtons();
                    if (this.findTouchedHitBox() < 0) {
                        Engine400x240.menuSelection = -1;
                    }
                }
                break;
            default:
                break;
        }
        // Virtual pad: turn the held position into one of twelve direction keys
        if (TouchMenuController.listVisible && TouchMenuController.listMode == 0) {
            // Binary search for id 1000 over the sorted pad list. An empty list, as after any
            // rebuild, gives -1.
            int beginIndex = 0;
            int endIndex = this.listCount;
            int found;
            while (true) {
                if (endIndex <= beginIndex) {
                    found = -1;
                    break;
                }
                // Midpoint of the current range.
                found = (endIndex - beginIndex >> 1) + beginIndex;
                final int id = this.listItems[found * 6];
                if (1000 > id) {
                    beginIndex = found;
                    continue;
                }
                if (1000 >= id) {
                    break;
                }
                endIndex = found;
            }
            // Only while the pad entry carries the touched bit 2.
            if (found >= 0 && (this.listItems[found * 6 + 5] & 0x4) != 0x0) {
                // Vector from the pad center (67, 185). Each quadrant is folded to base sector 6,
                // 3, 9 or 0 with an adjacent and an opposite side, so the angle is measured from
                // that quadrant's first axis.
                final int dy = this.touchDownY - 185;
                int adjacent = this.touchDownX - 67;
                int opposite;
                int sector;
                if (adjacent < 0 && dy < 0) {
                    adjacent = -adjacent;
                    opposite = -dy;
                    sector = 6;
                }
                else if (adjacent < 0) {
                    opposite = -adjacent;
                    adjacent = dy;
                    sector = 3;
                }
                else if (dy < 0) {
                    opposite = adjacent;
                    adjacent = -dy;
                    sector = 9;
                }
                else {
                    opposite = dy;
                    sector = 0;
                }
                int key;
                // Dead zone: when both sides are under 30 pixels no key is chosen (-9999). Worked:
                // a touch at (80, 200) gives 13 and 15.
                if (adjacent < 30 && opposite < 30) {
                    key = -9999;
                }
                else if (adjacent != 0) {
                    // 16.16 tangent; thresholds are tan(30) and tan(60)
                    final int tangent = (opposite << 16) / adjacent;
                    // Worked in sector 0: (167, 195) gives (10 << 16) / 100 = 6553, key
                    // arrowAngles[0] = 54; (167, 285) gives 65536, key arrowAngles[1] = 57; (77,
                    // 285) gives 655360, key arrowAngles[2] = 56.
                    if (tangent <= 37837) {
                        key = TouchMenuController.arrowAngles[sector];
                    }
                    else if (tangent <= 113511) {
                        key = TouchMenuController.arrowAngles[sector + 1];
                    }
                    else {
                        key = TouchMenuController.arrowAngles[sector + 2];
                    }
                }
                else {
                    // An adjacent side of 0 with an opposite side of at least 30 lies on the
                    // quadrant's far axis, so the third sector applies.
                    key = TouchMenuController.arrowAngles[sector + 2];
                }
                TouchMenuController.currentArrowKey = key;
                // Only a change of key reaches the host: the old key is released and the new one
                // pressed. Negative values such as -9999 are never sent.
                if (TouchMenuController.previousArrowKey != TouchMenuController.currentArrowKey) {
                    if (TouchMenuController.previousArrowKey >= 0) {
                        TouchMenuController.host.keyReleased(TouchMenuController.previousArrowKey);
                    }
                    TouchMenuController.previousArrowKey = TouchMenuController.currentArrowKey;
                    if (TouchMenuController.currentArrowKey >= 0) {
                        TouchMenuController.host.keyPressed(TouchMenuController.currentArrowKey);
                    }
                }
            }
            else {
                // Pad not touched: any held arrow key is released and both trackers reset to -1.
                if (TouchMenuController.currentArrowKey >= 0) {
                    TouchMenuController.host.keyReleased(TouchMenuController.currentArrowKey);
                }
                if (TouchMenuController.previousArrowKey >= 0) {
                    TouchMenuController.host.keyReleased(TouchMenuController.previousArrowKey);
                }
                TouchMenuController.currentArrowKey = -1;
                TouchMenuController.previousArrowKey = -1;
            }
        }
    }

    /**
     * Records a release; touchState 1 makes the next handlers fire release-type regions.
     */
    final void onTouchReleased(int touchX, int touchY) {
        if (touchY > 205 && touchX > 400) {
            Engine400x240.rightSoftKeyTouched = true;
        }
        else {
            Engine400x240.rightSoftKeyTouched = false;
        }
        if (touchX < 50 && touchY > 240) {
            Engine400x240.leftSoftKeyTouched = true;
        }
        else {
            Engine400x240.leftSoftKeyTouched = false;
        }
        int[] point = makeTouchPoint(touchX, touchY);
        touchX = point[0];
        touchY = point[1];
        this.touchX = touchX;
        this.touchY = touchY;
        this.touchState = 1;
        // Whatever the first two checks set, both soft-key flags are cleared before returning, so
        // a release always leaves them false.
        Engine400x240.rightSoftKeyTouched = false;
        Engine400x240.leftSoftKeyTouched = false;
    }

    /**
     * Records a drag. The soft-key flags follow the finger through the bottom corners: x 0–50 for
     * the left key and x 350–400 for the right, with y between 205 and 240, bounds excluded.
     */
    final void onTouchDragged(int touchX, int touchY) {
        if (touchY > 205 && touchY < 240 && touchX < 400 && touchX > 350) {
            Engine400x240.rightSoftKeyTouched = true;
        }
        else {
            Engine400x240.rightSoftKeyTouched = false;
        }
        if (touchX > 0 && touchX < 50 && touchY < 240 && touchY > 205) {
            Engine400x240.leftSoftKeyTouched = true;
        }
        else {
            Engine400x240.leftSoftKeyTouched = false;
        }
        int[] point = makeTouchPoint(touchX, touchY);
        touchX = point[0];
        touchY = point[1];
        this.touchX = touchX;
        this.touchY = touchY;
        this.touchState = 2;
    }

    /**
     * Records a press with the same corner tests as a drag; touchState 0 marks it as a fresh
     * press.
     */
    final void onTouchPressed(int touchX, int touchY) {
        if (touchY > 205 && touchY < 240 && touchX < 400 && touchX > 350) {
            Engine400x240.rightSoftKeyTouched = true;
        }
        else {
            Engine400x240.rightSoftKeyTouched = false;
        }
        if (touchX > 0 && touchX < 50 && touchY < 240 && touchY > 205) {
            Engine400x240.leftSoftKeyTouched = true;
        }
        else {
            Engine400x240.leftSoftKeyTouched = false;
        }
        int[] point = makeTouchPoint(touchX, touchY);
        touchX = point[0];
        touchY = point[1];
        this.touchX = touchX;
        this.touchY = touchY;
        this.touchState = 0;
    }

    /**
     * Runs every active button row against the stored touch according to its trigger type. Held
     * rows use state 2 so a key is pressed once and released once.
     */
    private void handleButtons() {
        int touchX = this.touchX;
        int touchY = this.touchY;
        if (this.touchState == -1) {
            return;
        }
        for (int i = 0; i < buttons.length; ++i) {
            int type = buttons[i][6];
            // Rows with state 0 are off and are skipped.
            if (buttons[i][5] <= 0) {
                continue;
            }
            // Button bounds include all four edges, unlike hit boxes. Worked: row 13 at x 340,
            // width 60 covers x 340 to 400.
            boolean inside = touchX >= buttons[i][0] && touchX <= buttons[i][0] + buttons[i][2]
                    && touchY >= buttons[i][1] && touchY <= buttons[i][1] + buttons[i][3];
            switch (type) {
                case 0:
                    // held while touched
                    if (inside) {
                        // Releasing inside a held-type button releases its key and drops the
                        // touch.
                        if (this.touchState == 1) {
                            TouchMenuController.host.keyReleased(buttons[i][4]);
                            this.touchState = -1;
                            buttons[i][5] = 1;
                            this.resetTouchState();
                            break;
                        }
                        if (this.touchState != 2 && this.touchState != 0) {
                            break;
                        }
                        // The key is pressed only on the transition into the held state, not on
                        // every update.
                        if (buttons[i][5] != 2) {
                            TouchMenuController.host.keyPressed(buttons[i][4]);
                        }
                        buttons[i][5] = 2;
                        break;
                    }
                    // Sliding off a held button releases its key; the button returns to idle
                    // either way.
                    if (buttons[i][5] == 2) {
                        TouchMenuController.host.keyReleased(buttons[i][4]);
                    }
                    buttons[i][5] = 1;
                    break;
                case 1:
                    // fires when released over the button
                    if (inside) {
                        if (this.touchState == 1) {
                            // With a press delay, firing is handed to the countdown in
                            // updateTouch, and the touch is left in place.
                            if (buttons[i][7] > 0) {
                                this.delayActive = true;
                                this.delayType = 1;
                                this.delayCounter = buttons[i][7];
                                this.delayedButton = i;
                                this.delayedRelease = 1;
                                this.delayFlags = 7;
                                break;
                            }
                            // Presses at once and queues the release for the next update, so the
                            // key stays down for exactly one update.
                            TouchMenuController.host.keyPressed(buttons[i][4]);
                            this.resetTouchState();
                            buttons[i][5] = 1;
                            this.queueKeyRelease(buttons[i][4]);
                            break;
                        }
                        if (this.touchState != 2 && this.touchState != 0) {
                            break;
                        }
                        // A press or drag inside only marks the button as held; nothing fires
                        // until the release.
                        buttons[i][5] = 2;
                        break;
                    }
                    buttons[i][5] = 1;
                    break;
                case 2:
                    // fires when dragged over the button
                    if (inside) {
                        // A drag inside fires at once. After the touch is reset, the check below
                        // breaks with the row back at idle; with a delay the touch remains, so the
                        // row is marked held.
                        if (this.touchState == 2) {
                            if (buttons[i][7] > 0) {
                                this.delayActive = true;
                                this.delayType = 1;
                                this.delayCounter = buttons[i][7];
                                this.delayedButton = i;
                                this.delayedRelease = 1;
                                this.delayFlags = 7;
                            } else {
                                TouchMenuController.host.keyPressed(buttons[i][4]);
                                this.resetTouchState();
                                this.queueKeyRelease(buttons[i][4]);
                                buttons[i][5] = 1;
                            }
                        }
                        if (this.touchState != 2 && this.touchState != 0) {
                            break;
                        }
                        buttons[i][5] = 2;
                        break;
                    }
                    buttons[i][5] = 1;
                    break;
                default:
                    break;
            }
        }
    }

    // Hit boxes: 5 ints each (x, y, width, height, key code)
    private int[] hitBoxes;
    /**
     * Number of valid boxes in hitBoxes; at most 35.
     */
    private int hitBoxCount;
    /**
     * Box chosen by the latest press or drag; a release must land on it to fire, and -1 means
     * none.
     */
    private int selectedIndex;
    /**
     * State and mode seen on the previous update, used to detect changes.
     */
    private int lastState;
    private int lastMode;
    private int lastKey;
    /**
     * True for the one update on which the regions were rebuilt.
     */
    private boolean stateChanged;
    /**
     * Releases queued by queueKeyRelease, one per button row, flushed at the start of the next
     * update.
     */
    private boolean[] pressedButtons;
    /**
     * Press-delay countdown: delayCounter holds the remaining updates, delayType the action,
     * delayedButton the row, delayedRelease the state to restore and delayFlags the follow-up
     * steps.
     */
    private boolean delayActive;
    private int delayCounter;
    private int delayType;
    /**
     * Gate for the per-update state handlers; never set above 0 here.
     */
    private int frameTimer;
    private int delayedButton;
    private int delayedRelease;
    private int delayFlags;
    /**
     * Last recorded touch position, -9999 when there is none.
     */
    private int touchX;
    private int touchY;
    /**
     * Touch phase: -1 none, 0 press, 1 release, 2 drag.
     */
    private int touchState;
    /**
     * Set on entering state 7 so its first processed update drops stale regions once.
     */
    private boolean wasPaused;
    /**
     * Pad list entries of 6 ints (id, x, y, width, height, flags), sorted by id after setup;
     * listCount is the number in use.
     */
    private int[] listItems;
    private int listCount;
    /**
     * Phase seen by the previous list pass, so the idle clearing runs once.
     */
    private int lastDragState;
    /**
     * Touch copied each update for the pad angle calculation.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Id of the list entry released on during this update, or -1.
     */
    private int draggedItem;
    /**
     * Soft-key flags read by addSoftKeys.
     */
    private boolean leftEnabled;
    private boolean rightEnabled;

    /**
     * Only stores the flags; they take effect at the next addSoftKeys call.
     */
    private void setSoftKeyFlags(boolean left, boolean right) {
        this.leftEnabled = left;
        this.rightEnabled = right;
    }

    // Always tests layout block 35 with a 20 pixel enlargement
    private static boolean isSpriteTouched(int dataBlock, int index, int offX, int offY, int padW, int padH) {
        // The 20-pixel enlargement is added after the left and top are computed, so the area grows
        // only to the right and down. Worked: x 50 with a 20-wide frame spans 40 to 60 unpadded
        // but 40 to 80 here.
        final int[] array = new int[4];
        final short[] sprite = Engine400x240.layouts[35][index];
        final short sheetIndex = sprite[5];
        final short anim = sprite[7];
        final short x = sprite[2];
        final short y = sprite[3];
        final SpriteSheet sheet = Engine400x240.sprites[sheetIndex];
        final int frame = sheet.getAnimFrame(anim, 0);
        final int width = sheet.getFrameWidth(frame);
        final int height = sheet.getFrameHeight(frame);
        array[0] = x - width / 2;
        array[1] = y - height / 2;
        array[2] = width + 20;
        array[3] = height + 20;
        return Engine400x240.isTouchInRect(array[0], array[1], array[2], array[3]);
    }
}
