/*
 * Shows a dialog made of consecutive string ids, textId up to lastTextId, in a framed box with a
 * portrait. init wraps the text into lines and computes how many fit on a page. update pages
 * through the text, by timer or key press, then slides the box out and frees it. draw renders the
 * frame, portrait, current page and prompts. The frame and portrait players and linesPerPage are
 * static, so they are shared by all instances and replaced by each init.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

final class ScrollingText {
    /**
     * Recomputed in every init from the layout height and font metrics.
     */
    private static int linesPerPage = 4;
    private static DisplayConfig frameAnim = null;
    private static DisplayConfig portraitAnim = null;
    private int lastTextId;
    /**
     * The furthest string id shown so far; together with textId it bounds advancing to lastTextId.
     */
    private int reachedTextId;
    private int textId;
    private int offsetY;
    private int textWidth;
    private SpriteSheet owner = null;
    /**
     * Ticks per page before it advances by itself; 0 means the player must press a key.
     */
    public int remainingTicks = 0;
    private int tick = 0;
    private int firstLine = 0;
    private boolean active = false;
    /**
     * Slide position: -50 when hidden, 0 when fully shown, moved 8 per update.
     */
    private int slideOffset = 0;
    /**
     * wrapText output; element 0 is used as the line count.
     */
    private short[] lines = null;
    private boolean loaded = false;
    public boolean visible = true;

    // Maps the character after a leading '#' in the text to a portrait animation.
    private static void setPortraitAnim(int code) {
        // The switch compares the character after '#', so '0' through '3' (codes 48 to 51) choose
        // an animation; any other character keeps the current one.
        switch (code) {
            case 48:
                portraitAnim.setAnimation(4);
                break;
            case 49:
                portraitAnim.setAnimation(21);
                break;
            case 50:
                portraitAnim.setAnimation(28);
                break;
            case 51:
                portraitAnim.setAnimation(30);
                break;
        }
    }

    static void resetFrames() {
        frameAnim = null;
        portraitAnim = null;
    }

    private String getTextBody() {
        String text = Engine400x240.getString(this.textId);
        // A leading '#' and the code character after it are dropped; the string must not be empty,
        // since charAt(0) is read.
        return text.charAt(0) == '#' ? text.substring(2, text.length()) : text;
    }

    final void init(SpriteSheet spriteSheet, int firstTextId, int lastTextId, int duration) {
        // Releases any earlier text before the new text is set up.
        free();
        this.owner = spriteSheet;
        this.reachedTextId = firstTextId;
        this.textId = firstTextId;
        this.lastTextId = lastTextId;
        // duration <= 0 gives a manual dialog. Above 1000, the excess becomes the timer and the
        // box is drawn 100 lower; 1300 gives 300 ticks with offsetY 100.
        if (duration <= 0) {
            this.remainingTicks = 0;
        } else if (duration > 1000) {
            this.remainingTicks = duration - 1000;
        } else {
            this.remainingTicks = duration;
        }
        this.tick = 0;
        this.firstLine = 0;
        this.active = true;
        this.visible = true;
        this.textWidth = Engine400x240.getLayoutValue(16, 5, 5);
        this.slideOffset = -50;
        if (duration <= 1000) {
            this.offsetY = 0;
        } else {
            this.offsetY = 100;
        }
        portraitAnim = null;
        // A fresh portrait player is created for each dialog, replacing the shared static one.
        portraitAnim = Engine400x240.createPortraitPlayer();
        String text = Engine400x240.getString(this.textId);
        if (text.charAt(0) == '#') {
            setPortraitAnim(text.charAt(1));
            text = text.substring(2, text.length());
        }
        this.lines = this.owner.wrapText(text, this.textWidth);
        frameAnim = null;
        DisplayConfig layoutPlayer = Engine400x240.createLayoutPlayer(16, 0, false);
        frameAnim = layoutPlayer;
        layoutPlayer.setPosition(layoutPlayer.posX, frameAnim.posY + this.offsetY);
        this.visible = true;
        // Only manual dialogs send onDialogOpened; update sends the matching onDialogClosed on the
        // same condition.
        if (this.remainingTicks == 0 && Engine400x240.dialogListener != null) {
            Engine400x240.dialogListener.onDialogOpened();
        }
        // Page height divided by line height plus spacing plus 2 pixels, using integer division; a
        // 120-pixel region with 20 + 4 + 2 gives 4 lines.
        linesPerPage = Engine400x240.getLayoutValue(16, 5, 6) / (Engine400x240.fonts[3].getLineHeight() + Engine400x240.fonts[3].getLineSpacing() + 2);
        if (this.remainingTicks > 0) {
            // The total time is split across pages: 9 lines at 4 per page is (8/4)+1 = 3 pages, so
            // 300 ticks becomes 100 per page. A count of 0 or less is treated as 1.
            short lineCount = this.lines[0] > 0 ? this.lines[0] : (short) 1;
            this.remainingTicks /= ((lineCount - 1) / linesPerPage) + 1;
        }
        this.loaded = true;
    }

    final void free() {
        this.owner = null;
        this.lines = null;
        this.loaded = false;
    }

    final boolean isLoaded() {
        return this.loaded;
    }

    final boolean isFinished() {
        // Manual dialogs have 0 ticks and so count as finished at once.
        return this.remainingTicks <= 0;
    }

    final void draw() {
        if (this.loaded) {
            // Drawing is skipped only when GLLib is suspended and gameState is 13.
            if (!GLLib.isSuspended() || Engine400x240.gameState != 13) {
                portraitAnim.setPosition(portraitAnim.posX, this.offsetY + Engine400x240.getLayoutValue(16, 3, 3));
                // The frame animation plays until it ends; after that a static layout item is
                // drawn in its place.
                if (!frameAnim.isAnimOver()) {
                    frameAnim.render();
                } else {
                    Engine400x240.drawLayoutItem(16, 1, 0, this.offsetY);
                }
                if (!this.visible) {
                    // While hidden, the portrait is held on frame 0.
                    portraitAnim.setFrame(0);
                }
                portraitAnim.render();
                String text = Engine400x240.getString(this.textId);
                if (text.charAt(0) == '#') {
                    setPortraitAnim(text.charAt(1));
                    text = text.substring(2, text.length());
                }
                // Only the current page is drawn: linesPerPage lines starting at firstLine.
                Engine400x240.drawWrappedText(new StringBuffer().append("\\0").append(text).toString(), 16, 5, 0, this.offsetY, this.firstLine, linesPerPage);
                // The continue prompt appears only on manual dialogs that are visible.
                if (this.remainingTicks <= 0 && this.visible) {
                    Engine400x240.drawLayoutItem(16, 2, 0, this.offsetY);
                }
                if (!this.visible) {
                    // A hidden dialog gets an extra layout region drawn over the box.
                    Engine400x240.drawLayoutRegion(16, 4, 0, this.offsetY, -1, -1);
                }
            }
        }
    }

    final boolean isActive() {
        // Returns visible, not the internal active flag that controls closing.
        return this.visible;
    }

    final void update() {
        // A dialog that is hidden but still active stays frozen; a closing one keeps animating.
        if (this.loaded && (this.visible || !this.active)) {
            Engine400x240.updateLayout(16);
            if (!frameAnim.isAnimOver()) {
                frameAnim.update(GLLib.frameTime);
            }
            portraitAnim.update(GLLib.frameTime);
            // Slides in from -50 by 8 a step: -50, -42, ..., -2, then 6, which is clamped to 0, so
            // it takes 7 updates.
            if (this.active && this.slideOffset < 0) {
                this.slideOffset += 8;
                if (this.slideOffset >= 0) {
                    this.slideOffset = 0;
                }
            } else if (!this.active) {
                // Slides out until the offset reaches -56, then the next update frees the text
                // and, for manual dialogs, sends onDialogClosed.
                if (this.slideOffset > -50) {
                    this.slideOffset -= 8;
                } else if ((this == null ? 1 : 0) == 0) {
                    free();
                    if (this.remainingTicks == 0 && Engine400x240.dialogListener != null) {
                        Engine400x240.dialogListener.onDialogClosed();
                    }
                }
            } else {
                // The counter is clamped so it stops at remainingTicks and does not grow past it.
                this.tick++;
                if (this.tick > this.remainingTicks) {
                    this.tick = this.remainingTicks;
                }
                // Advances when an automatic dialog's timer runs out, or when key mask 16416 is
                // pressed on a manual dialog.
                if ((this.remainingTicks > 0 && this.tick == this.remainingTicks) || (this.remainingTicks <= 0 && Engine400x240.isKeyPressed(16416))) {
                    if (this.remainingTicks <= 0 && Engine400x240.isKeyPressed(16416)) {
                        Engine400x240.playSound(26);
                    }
                    // Re-wraps the current text so the line count matches before paging.
                    this.lines = this.owner.wrapText(getTextBody(), this.textWidth);
                    // If more lines remain, the view moves one page down and the timer restarts.
                    if (this.firstLine + linesPerPage < this.lines[0]) {
                        this.firstLine += linesPerPage;
                        this.tick = 0;
                    } else if (this.textId < this.lastTextId && this.reachedTextId < this.lastTextId) {
                        if (this.reachedTextId < this.textId) {
                            this.reachedTextId = this.textId;
                        }
                        this.reachedTextId++;
                        this.textId++;
                        this.firstLine = 0;
                        this.tick = 0;
                        this.lines = this.owner.wrapText(getTextBody(), this.textWidth);
                    } else if ((this == null ? 1 : 0) != 0) {
                        this.active = false;
                        Engine400x240.activeDialog.active = false;
                    } else {
                        // No text is left; clearing active starts the slide-out on the next
                        // update.
                        this.active = false;
                    }
                }
            }
        }
    }
}
