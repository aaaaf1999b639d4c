/*
 * Unit stores a game object's world position as 8-bit fixed point, turns it into screen
 * coordinates through Camera, and samples map tiles around it at 36 pixels per tile through
 * World.tileAt. Most public methods are predicates built from state, flags and the attrs array,
 * whose meaning depends on kind. A second unit held in uBall can be hidden, shown or released
 * along with this one. repelFrom and recoilFrom push the unit away from another unit.
 * drawHealthBar picks a value and maximum from attrs for each kind and draws a proportional bar.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

import compat.ui.gfx.Graphics;

class Unit {
    int state;

    int kind;

    /**
     * World X with 8 fractional bits: posX >> 8 is the pixel, and that pixel / 36 is the tile
     * column.
     */
    int posX;

    int posY;

    private int offsetXFixed;

    int velocityX;

    int velocityY;

    /**
     * Pixel position relative to the camera; updateScreenPosition derives it and
     * updateWorldPosition writes it back.
     */
    int screenX;

    int screenY;

    private int offsetX;

    int flags;

    /**
     * Per-kind values. attrs[8] holds the mode read by the isActiveInMode and isInMode checks, and
     * attrs[2] is what setSubState writes.
     */
    int[] attrs;

    int frameDelay;

    /**
     * Fixed-point rectangle read as left, top, right, bottom after refresh(1).
     */
    int[] bounds;

    int height;

    /**
     * Attached unit, or null when none; the hide, show and release methods do nothing while it is
     * null.
     */
    Unit uBall;

    // Тайлы вокруг юнита: 0-7 по краям и углам рамки, 8 центр, 9-12 соседние клетки
    int[] surroundingTiles = new int[13];

    /**
     * A disabled unit is rejected first. Otherwise it needs to be alive, with flag 64 clear, not
     * busy and in a nonzero state.
     */
    public final boolean isSelectable() {
        if (isDisabled()) {
            return false;
        }

        return isAlive() && !hasFlag(64) && !isBusy() && this.state != 0;
    }

    public final boolean hasEmptyPrimaryAttr() {
        return this.attrs[0] == 0;
    }

    final void updateScreenPosition() {
        // Example: posX 25600 gives pixel 100; with camera view X 40, screenX is 60.
        this.screenX = (this.posX >> 8) - Camera.viewX(0);
        this.screenY = (this.posY >> 8) - Camera.viewY(0);
        this.offsetX = this.offsetXFixed >> 8;
    }

    final void updateWorldPosition() {
        // The addition binds tighter than the shift, so this is (screenX + view) << 8. The
        // fractional bits are lost on a round trip: 25700 comes back as 25600.
        this.posX = this.screenX + Camera.viewX(0) << 8;
        this.posY = this.screenY + Camera.viewY(0) << 8;
        this.offsetXFixed = this.offsetX << 8;
    }

    final int getHeight() {
        return this.height;
    }

    final int getEffectiveHeight() {
        // A height of 95 acts as a marker. For kinds 0, 27 and 8 the height comes from an attr
        // slot, and other kinds return 95 itself.
        if (this.height == 95) {
            switch (this.kind) {
                case 0:
                    return this.attrs[39];

                case 27:
                    return this.attrs[35];

                case 8:
                    return this.attrs[20];

                default:
                    return this.height;
            }
        }

        return this.height;
    }

    final int updateCenterTile() {
        // Example: posX 18432 is pixel 72, which is tile column 2.
        int x = (this.posX >> 8) / 36;
        int y = ((this.posY >> 8) / 36);

        this.surroundingTiles[8] = World.tileAt(x, y);

        return this.surroundingTiles[8];
    }

    // Обновление тайлов вокруг юнита
    public final void updateSurroundingTiles() {
        // refresh(1) runs before bounds are read, as drawHealthBar also does for kind 39.
        refresh(1);

        int mX = (this.posX >> 8) / 36;
        int mY = (this.posY >> 8) / 36;

        int y0 = (this.bounds[1] >> 8) / 36;
        int y = (this.bounds[3] >> 8) / 36;
        int x = (this.bounds[0] >> 8) / 36;
        int x2 = (this.bounds[2] >> 8) / 36;

        // Slots map as 1 top, 3 bottom, 0 left, 2 right, 4 top-left, 5 top-right, 6 bottom-left
        // and 7 bottom-right of the bounds. Slots 9 to 12 are the tiles above, left of, right of
        // and below the centre tile.
        surroundingTiles[1] = World.tileAt(mX, y0);
        surroundingTiles[3] = World.tileAt(mX, y);
        surroundingTiles[0] = World.tileAt(x, mY);
        surroundingTiles[2] = World.tileAt(x2, mY);
        surroundingTiles[4] = World.tileAt(x, y0);
        surroundingTiles[5] = World.tileAt(x2, y0);
        surroundingTiles[6] = World.tileAt(x, y);
        surroundingTiles[7] = World.tileAt(x2, y);
        surroundingTiles[8] = World.tileAt(mX, mY);
        surroundingTiles[10] = World.tileAt(mX - 1, mY);
        surroundingTiles[11] = World.tileAt(mX + 1, mY);
        surroundingTiles[9] = World.tileAt(mX, mY - 1);
        surroundingTiles[12] = World.tileAt(mX, mY + 1);
    }

    final boolean standsOnEdgeTile() {
        // Reads only slot 8, so one of the tile updates must have run first. Flag 512 picks tile
        // set 18 to 21 instead of 4 to 7.
        int z = surroundingTiles[8];

        return (flags & 512) != 0 ? z == 18 || z == 19 || z == 20 || z == 21
                : z == 5 || z == 6 || z == 7 || z == 4;
    }

    final boolean hasFreeMovement() {
        return (flags & 2048) != 0 || kind == 2 || kind == 108 || kind == 31;
    }

    public final boolean isSpecialType() {
        return World.typeCategories[attrs[0]] == 42;
    }

    public final boolean isPrimaryAttrZero() {
        return attrs[0] == 0;
    }

    public final boolean hasSubStateEleven() {
        return attrs[2] == 11;
    }

    final void releaseAttached() {
        if (uBall != null) {
            // The reference is cleared after detach, so later hide and show calls skip the old
            // unit.
            uBall.detach();
            uBall = null;
        }
    }

    final void hideAttached() {
        if (uBall != null) {
            // Clears bit 16 and sets bits 8 and 4, which is the reverse of showAttached. Bit 1024
            // is then copied from this unit.
            uBall.flags &= -17;
            uBall.flags |= 8;
            uBall.flags |= 4;
            if (hasFlag(1024)) {
                uBall.setFlag(1024);
            } else {
                uBall.clearFlag(1024);
            }
        }
    }

    final void showAttached() {
        if (uBall != null) {
            // Bit 1024 is left as hideAttached last copied it.
            uBall.flags |= 16;
            uBall.flags &= -9;
            uBall.flags &= -5;
        }
    }

    public final void repelFrom(Unit other) {
        // The angle points from the other unit to this one, so the velocity of magnitude 2048
        // carries this unit away from it.
        int angle = GLLib.angle(this.posX - other.posX, this.posY - other.posY);
        this.velocityX = GLLib.fromFixed(GLLib.cos(angle) * 2048);
        this.velocityY = GLLib.fromFixed(GLLib.sin(angle) * 2048);
        // Faces the direction opposite to the motion out of 8; for example, direction 1 becomes 5.
        setDirection((directionOf(this.velocityX, this.velocityY) + 4) % 8);
        setAction(23);
    }

    public final boolean isAttackable() {
        return isAlive() && !hasFlag(64) && ((this.state != 0) && (this.state != 4) && isActivated() && isCompleted());
    }

    public final void startFrameDelay(int value) {
        // Sets frameDelay to 3 only when no delay is pending; a running delay is not restarted.
        if (this.frameDelay <= 0) {
            this.frameDelay = 3;
        }
    }

    public final boolean canInteract() {
        // Needs state 0, unlike isSelectable. The primary or alternate condition is chosen by
        // World.modeState, and bit 0x2000 of attrs[4] must be set.
        return isAlive() && !hasFlag(64) && (this.state == 0) && isQualified()
                && ((meetsPrimaryCondition() && !World.modeState.isAlternate())
                        || (meetsAlternateCondition() && World.modeState.isAlternate()))
                && (attrs[4] & 0x2000) != 0;
    }

    public final void setState(int value) {
        this.state = value;
    }

    public final void setSubState(int value) {
        this.attrs[2] = value;
    }

    public final boolean isInSpecialState() {
        return (this.state == 15) || (this.state == 31) || (this.state == 32) || (this.state == 33) || (this.state == 16) || (this.state == 36)
                || (this.state == 12) || (this.state == 19) || (this.state == 34) || (this.state == 13) || (this.state == 14) || (this.state == 17)
                || (this.state == 18) || (this.state == 35) || (this.state == 54) || (this.state == 56) || (this.state == 55) || (this.state == 59)
                || this.state == 60 || this.state == 57 || this.state == 58 || this.state == 62 || this.state == 63 || this.state == 66 || this.state == 67;
    }

    public final boolean isAvailable() {
        // A disabled unit still counts on stages of type 14. Mode 3, the special states and states
        // 0, 40, 41, 53 and 47 all exclude it.
        return (!isDisabled() || World.stageTypeOf(World.currentStage) == 14) && (!isActiveInMode3()) && isAlive() && (!hasFlag(64))
                && isInSpecialState() == false && this.state != 0 && this.state != 40
                && this.state != 41 && this.state != 53 && this.state != 47;
    }

    public final boolean isActiveInMode0() {
        return !isBlocked() && attrs[8] == 0;
    }

    public final boolean isBlocked() {
        // The unit is unblocked only when hasBits accepts both 16 and 32 for attrs[16]. The
        // isInMode checks skip this test.
        return !hasBits(attrs[16], 16) || !hasBits(attrs[16], 32);
    }

    public final void recoilFrom(Unit u) {
        // Same as repelFrom but with half the speed (1024) and action 22.
        int angle = GLLib.angle(this.posX - u.posX, this.posY - u.posY);
        this.velocityX = GLLib.fromFixed(GLLib.cos(angle) * 1024);
        this.velocityY = GLLib.fromFixed(GLLib.sin(angle) * 1024);

        setDirection((directionOf(this.velocityX, this.velocityY) + 4) % 8);
        setAction(22);
    }

    public final boolean isMarked() {
        return this.attrs[7] == 1;
    }

    public final boolean isTargetable() {
        if (isDisabled()) {
            return false;
        }

        // In special mode only state 22 is targetable; otherwise states 0, 12, 14, 16, 17 and 19
        // are excluded.
        if (isSpecialMode()) {
            return isAlive() && (!hasFlag(64)) && this.state == 22;
        }
        return ((isAlive() && !hasFlag(64)) && this.state != 16) && (this.state != 17) && (this.state != 0) && (this.state != 12)
                && (this.state != 14) && (this.state != 19);
    }

    public final boolean isActiveInMode1() {
        return !isBlocked() && attrs[8] == 1;
    }

    public final boolean isActiveInMode3() {
        return !isBlocked() && attrs[8] == 3;
    }

    public final boolean isActiveInMode4() {
        return !isBlocked() && attrs[8] == 4;
    }

    public final boolean isActiveInMode5() {
        return !isBlocked() && attrs[8] == 5;
    }

    public final boolean isInMode2() {
        return attrs[8] == 2;
    }

    public final boolean isInMode5() {
        return attrs[8] == 5;
    }

    public final boolean isInMode4() {
        return attrs[8] == 4;
    }

    public final void resetAnimation() {
        refresh(3);

        refresh(0);

        refresh(1);

        // Facing 0 plays animation 1, facing 1 plays 2, facing 2 plays 4 and facing 3 plays 3; any
        // other facing starts nothing.
        if (getFacing() == 3) {
            playAnimation(3);

        } else {
            if (getFacing() == 0) {
                playAnimation(1);
            } else if (getFacing() == 2) {
                playAnimation(4);
            } else if (getFacing() == 1) {
                playAnimation(2);
            }
        }
    }

    final void move(int dx, int dy, int offsetDx, int offsetDy) {
        if (World.scaledMovement) {
            // dx is divided by the scale twice and the offset only once. Example with scale 2, dx
            // 400 and offset 100: the step is 300 and posX grows by 150. Integer division
            // truncates toward zero.
            int stepX = dx / World.movementScale + offsetDx;
            int stepY = dy / World.movementScale + offsetDy;

            this.posX += stepX / World.movementScale;

            this.posY += stepY / World.movementScale;
        } else {
            this.posX += dx + offsetDx;
            this.posY += dy + offsetDy;
        }
    }

    final int frameForDirection(int i, int dirX, int dirY) {
        // Picks the frame offset and mirroring from dirY (0 to 7). For dirX 0, directions 5 to 7
        // mirror 3 to 1, so dirY 6 gives i + 2 mirrored. For dirX 1, dirY 3 to 5 gives i + 2 and
        // dirY 2 or 6 gives i + 1. Other dirX values keep i and only mirror from dirY 5 up.
        switch (dirX) {
            case 0:
                if (dirY >= 5) {
                    setMirrored(true);
                    i += (8 - dirY);
                } else {
                    setMirrored(false);
                    i += dirY;
                }
                break;

            case 1:
                if (dirY >= 3 && dirY <= 5) {
                    i += 2;
                    setMirrored(false);
                } else if (dirY == 2) {
                    i++;
                    setMirrored(false);
                } else if (dirY == 6) {
                    i++;
                    setMirrored(true);
                } else {
                    setMirrored(false);
                }
                break;

            default:
                if (dirY >= 5) {
                    setMirrored(true);
                    break;
                }
                setMirrored(false);
                break;
        }
        return i;
    }

    public final boolean canReach(int fromX, int fromY, int toX, int toY) {
        // Returns whether a straight walk reaches the target pixel. It also resets height and flag
        // 512 from the layer under the start point.
        boolean oldHeightState = hasFlag(512);
        int currentHeight = height;
        int eX;
        if (currentHeight > 20) {
            // eX is the distance below the base level, 70 or 20, and the layer switch keeps it.
            // Example: height 75 gives eX -5, which becomes height 25 on layer 1.
            eX = 70 - currentHeight;
        } else {
            eX = 20 - currentHeight;
        }

        int dx = toX - fromX;
        int dy = toY - fromY;
        // One sample per tile spanned, plus one. Example: dx of 100 pixels (25600) spans 2 tiles,
        // giving 3 steps of 8533.
        int repeats = GLLib.max((GLLib.abs(dx) >> 8) / 36,
                (GLLib.abs(dy) >> 8) / 36) + 1;
        int stepX = dx / repeats;
        int stepY = dy / repeats;

        // Идём по отрезку шагами по клетке до первой непроходимой точки
        int x = fromX;
        int y = fromY;
        // Stays at the target unless a sample is impassable, in which case it holds the first
        // blocked point.
        Marker touchPosMarker = new Marker(toX, toY);
        for (int sX = 0; sX < repeats; sX++) {
            x += stepX;
            y += stepY;
            if (!isPassable(x, y)) {
                touchPosMarker = new Marker(x, y);
                break;
            }
        }

        Marker moveToMarker = new Marker(toX, toY);

        // Looks up the layer at the start pixel, not a tile index.
        int touchedTileIndex = World.layerAt(fromX >> 8,
                fromY >> 8);

        if (touchedTileIndex == 12) {
            setFlag(512);
            this.height = (70 - eX);
        } else if (touchedTileIndex == 1) {
            clearFlag(512);
            this.height = (20 - eX);
        } else if (touchedTileIndex == 13) {
            setFlag(32768);
            if (oldHeightState) {
                setFlag(512);
                this.height = (70 - eX);
            } else {
                clearFlag(512);
                this.height = (20 - eX);
            }
        }

        // Compares whole pixels, so a block found at the target's own pixel still counts as
        // reached.
        return ((moveToMarker.x >> 8 == touchPosMarker.x >> 8)
                && (moveToMarker.y >> 8 == touchPosMarker.y >> 8));
    }

    public final void drawHealthBar(Graphics graphics) {
        // No bar is drawn for units with flag 64, dead or hidden units, or while a shown overlay
        // hides bars.
        if (!hasFlag(64) && (isAlive()) && !isHidden()
                && (World.overlay == null || (!World.overlay.isShown() || !World.overlayHidesBars))) {
            int barX = this.screenX - 35;
            int barY = this.screenY;
            int barHeight;
            int barWidth;
            int fullColor = 65280;
            int value;
            int maxValue;
            switch (this.kind) {
                case 1:
                    barY -= 120;
                    value = this.attrs[2];
                    maxValue = this.attrs[4];
                    barHeight = 5;
                    barWidth = 70;
                    break;

                case 12:
                    // No bar while activated but not completed, or once expired.
                    if (this.isActivated() && !this.isCompleted() || this.isExpired()) {
                        return;
                    }

                    barY += 8;
                    value = this.attrs[0];
                    maxValue = this.attrs[1];
                    barHeight = 5;
                    barWidth = 70;
                    break;

                case 14:
                    barY -= 120;
                    value = this.attrs[0];
                    maxValue = this.attrs[1];
                    barHeight = 5;
                    barWidth = 70;
                    break;

                case 20:
                    value = this.attrs[8];
                    maxValue = this.attrs[9];
                    barHeight = 15;
                    barWidth = 220;
                    // Kind 20 draws a wide bar at a fixed screen spot instead of above the unit.
                    barX = 290;
                    barY = 460;
                    break;

                case 39:
                    value = this.attrs[6];
                    maxValue = this.attrs[5];
                    refresh(1);
                    if (!World.isEmptyRect(this.bounds)) {
                        barWidth = GLLib.fromFixed(this.bounds[2] - this.bounds[0]);
                        int centerX = centerX(this.bounds);
                        int centerY = centerY(this.bounds);
                        // The bar is centred on the bounds centre and converted from fixed world
                        // coordinates to screen pixels.
                        barX = (centerX >> 8) - Camera.viewX(0) - barWidth / 2;
                        barY = (centerY >> 8) - Camera.viewY(0);
                        barHeight = 5;
                        break;
                    }
                    barHeight = 5;
                    barWidth = 70;
                    break;

                default:
                    // A maximum of 0 makes the check below skip drawing.
                    value = 0;
                    barHeight = 5;
                    barWidth = 70;
                    maxValue = 0;
                    break;
            }

            // Both numbers must be positive, which also protects the division below.
            if (maxValue > 0 && value > 0) {
                graphics.setColor(16777215);
                GLLib.fillRect(graphics, barX, barY, barWidth, barHeight);
                graphics.setColor(0);
                GLLib.drawRect(graphics, barX, barY, barWidth, barHeight);
                // Turns red at or below a third: with a maximum of 90, 30 is red and 31 is green.
                graphics.setColor(value <= maxValue / 3 ? 16711680 : fullColor);

                // Example: width 70, value 45 and maximum 90 give a fill of 69 * 45 / 90 = 34. A
                // result of 0 is widened to 1.
                int fillWidth = (barWidth - 1) * value / maxValue;

                GLLib.fillRect(graphics, barX + 1, barY + 1, fillWidth == 0 ? 1 : fillWidth, barHeight - 1);
            }
        }
    }
}
