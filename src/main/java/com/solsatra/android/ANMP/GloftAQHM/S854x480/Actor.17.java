package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import compat.device.ui.Graphics;

class Actor {
    int state;
    int nextState;
    int kind;
    int posX;
    int posY;
    int screenX;
    int screenY;
    private int moveLock;
    int flags;
    int[] params;
    int[] hitBox2;
    private int animPhase;
    int timer;
    Animation sprite;
    Animation altSprite;
    Animation shadowSprite;
    Animation bodySprite;
    Animator animator;
    Actor attached;
    Actor target;
    Actor attackerActor;
    /**
     * Left, top, right and bottom, in the same 1/256 units as posX and posY.
     */
    int[] bounds = new int[4];
    private boolean activeFlag = true;
    private static int activeCount = 0;
    private static boolean isActorType2Active = false;
    /**
     * Indexes into GameWorld.actors for the actors the overlap redraw in render visits. At most
     * 500 entries.
     */
    private static short[] activeIndices = new short[500];
    private static boolean allowSpawn;
    public static int bonusValue = 0;
    /**
     * Union of the rectangles collected while allowSpawn is set, in world units.
     */
    private static int[] historyBuffer = new int[4];
    private static int[][] blockedRects;
    private static int blockedRectCount;

    /**
     * Without its own animation, the actor uses the sprite set mapped to its kind. A negative
     * mapping returns null.
     */
    final TileMap getSprite() {
        return sprite != null ? sprite.getTileMap() : (GameWorld.kindSpriteIndex[kind] >= 0 ? GameWorld.sprites[GameWorld.kindSpriteIndex[kind]] : null);
    }

    /**
     * Looks up the actor from params[5] only while no actor is cached. After the first non-null
     * result, later changes to params[5] are ignored.
     */
    public final Actor getTarget() {
        if (attackerActor == null) {
            attackerActor = GameWorld.findActor(params[5]);
        }
        return attackerActor;
    }

    /**
     * Keeps a single kind-9 child at (x, y) playing animation kindId. Returns true when the child
     * exists afterwards.
     */
    final boolean ensureChild(int kindId, int x, int y) {
        boolean result = false;

        // A negative kind id never creates or changes the child.
        if (kindId < 0) {
            return false;
        }

        if (attached == null) {
            short[] params = new short[15];
            params[0] = 9;
            params[1] = (short) -1;
            params[2] = (short) x;
            params[3] = (short) y;
            params[4] = (short) kindId;
            params[7] = 50;
            params[8] = (short) 50;
            params[9] = (short) 0;
            params[10] = (short) 0;
            params[11] = (short) 0;
            params[5] = (short) 0;
            params[6] = (short) 100;
            params[13] = (short) 0;
            params[14] = (short) 0;
            // On failure attached stays null, so the next call tries to create the child again.
            Actor child = create(9, params);
            if (child != null) {
                attached = child;
                // After creation params[7] is 3. render's kind-9 branch then matches none of 2, 4
                // or 6 and falls back to saveScreenPos.
                attached.params[7] = 3;
                // Copies flag 1024 so the child stays in the same group as its parent for the
                // overlap redraw in render.
                if (hasFlag(1024)) {
                    attached.addFlags(1024);
                }
                result = true;
            } else {
                result = false;
            }
        } else if (attached != null) {
            // An existing child is reused: only its animation and position change, and its params
            // are kept.
            attached.setAnimation(kindId, -1);
            attached.posX = x;
            attached.posY = y;
            result = true;
        } else {
            return false;
        }

        return result;
    }

    /**
     * Bit 0 is kept in step on both the actor and its sprite, so sprite must be non-null.
     */
    final void setHighlighted(boolean highlighted) {
        if (highlighted) {
            flags |= 0x1;
            sprite.flags |= 0x1;
        } else {
            flags &= ~0x1;
            sprite.flags &= ~0x1;
        }
    }

    public final void render(Graphics graphics) {
        int cy;
        if (sprite != null) {
            if (GameWorld.sprites[12] == sprite.getTileMap() && (sprite.getAnim() == 239 || sprite.getAnim() == 116
                    || sprite.getAnim() == 152 || sprite.getAnim() == 127)) {
                GameWorld.chargeEffectShown = true;
            }
            if (GameWorld.sprites[12] == sprite.getTileMap() && (sprite.getAnim() == 33 || sprite.getAnim() == 161
                    || sprite.getAnim() == 197 || sprite.getAnim() == 162)) {
                GameWorld.blastEffectShown = true;
            }
        }
        // Kind 110 keeps whatever screen position it was given instead of recomputing it.
        if (kind != 110) {
            saveScreenPos();
        }
        if (this != null) {
            // historyBuffer is cleared once when allowSpawn is set, and the flag is dropped at the
            // same point.
            if (allowSpawn) {
                historyBuffer[0] = 0;
                historyBuffer[1] = 0;
                historyBuffer[2] = 0;
                historyBuffer[3] = 0;
                allowSpawn = false;
            }
            switch (kind) {
                case 12:
                    if (isFlagOneSet()) {
                        animPhase = 0;
                    } else {
                        animPhase = 1;
                    }
                    syncSprite();

                    if ((isSlotTwoAlt() || isSlotThreeAlt()) && state == 2) {
                        setSpriteLayer(altSprite, 0);
                    }

                    drawStatusBar(graphics);

                    break;
                case 14:
                    drawIcon(graphics);

                    // When animPhase is above zero, setHighlighted2 is off during this draw and
                    // turned back on after it.
                    sprite.getTileMap().setBlendMode(params[4]);
                    if (animPhase > 0) {
                        setHighlighted2(false);
                    }
                    setSpriteLayer(sprite, sprite.flags);
                    if (animPhase > 0) {
                        setHighlighted2(true);
                    }

                    drawStatusBar(graphics);

                    if (altSprite != null && !altSprite.isFinished()) {
                        // The hit rectangle is computed only on first use. Later draws reuse the
                        // stored hitBox2.
                        if (hitBox2 == null) {
                            updateRects(0);
                        }
                        if (!GameWorld.isEmptyRect(hitBox2)) {
                            int centerX = GameWorld.toScreenX(this.getAnchorX(0));
                            int cy2 = GameWorld.toScreenY(this.getAnchorY(0));
                            placeSprite(altSprite, centerX, cy2, sprite.flags);
                        }
                    }
                    break;
                case 41:
                    drawIcon(graphics);
                    if (this.canAct() && !this.hasFlag(64) && this.isActive() && !this.isLocked()) {
                        int currentHealth = 0;
                        int maxHealth = 0;
                        if (this.kind == 41) {
                            currentHealth = this.params[1];
                            maxHealth = this.params[2];
                        } else if (this.kind == 1) {
                            currentHealth = this.params[2];
                            maxHealth = this.params[4];
                        }
                        // Tenths of health. maxHealth must not be 0. Example: 3 of 10 gives 3, so
                        // the frame is 10 - 3 = 7, drawn as frame 106.
                        int healthPercent = currentHealth * 10 / maxHealth;

                        int n28;
                        // At or above max health the first frame, 99, is drawn.
                        if (currentHealth >= maxHealth) {
                            n28 = 0;
                        } else if (healthPercent == 0 && currentHealth > 0) {
                            n28 = 9;
                        } else {
                            n28 = 10 - healthPercent;
                        }
                        GameWorld.sprites[17].paintFrame(graphics, n28 + 99, this.screenX, this.screenY, 0);

                    }

                    syncSprite();

                    // The rectangles are refreshed every frame before effects are placed at anchor
                    // 0.
                    if ((this.altSprite != null && !this.altSprite.isFinished()) || this.shadowSprite != null) {
                        this.updateRects(0);
                        if (!GameWorld.isEmptyRect(this.hitBox2)) {
                            final int x = GameWorld.toScreenX(this.getAnchorX(0));
                            final int y = GameWorld.toScreenY(this.getAnchorY(0));
                            if (this.altSprite != null && !this.altSprite.isFinished()) {
                                this.placeSprite(this.altSprite, x, y, this.sprite.flags);
                            }
                            if (this.shadowSprite != null && !this.shadowSprite.isFinished()) {
                                this.placeSprite(this.shadowSprite, x, y, this.sprite.flags);
                            }
                        }
                    }
                    if (this.bodySprite != null) {
                        final int[] array4 = this.sprite.getAttachPoint(null, 0, 0);
                        if (array4 != null) {
                            // The attach point is in pixels. Shifting left by 8 converts it to the
                            // 1/256 units of posX and posY before converting to screen.
                            final int n37 = this.posX + (array4[0] << 8);
                            final int n38 = this.posY + (array4[1] << 8);
                            final int x2 = GameWorld.toScreenX(n37);
                            final int y2 = GameWorld.toScreenY(n38);
                            this.placeSprite(this.bodySprite, x2, y2, this.sprite.flags);
                        }
                        break;
                    }
                    break;
                case 24:
                    setSpriteLayer(sprite, sprite.flags);

                    if (params[11] >= 0) {
                        boolean showBeam = false;
                        if (isIdleState()) {
                            showBeam = true;
                        } else if (isAltState()) {
                            showBeam = !hasPendingShot();
                        }

                        if (showBeam) {
                            drawBeam();
                        }
                    }

                    break;
                case 4:
                    if (sprite.getTileMap() == GameWorld.sprites[6]) {
                        // Level modes 0 and 6 pick palette 0, and modes 1 and 7 pick palette 1.
                        // Other modes keep the current animPhase.
                        if (GameWorld.getLevelMode(GameWorld.currentLevel) == 0 || GameWorld.getLevelMode(GameWorld.currentLevel) == 6) {
                            animPhase = 0;
                            setHighlighted2(false);
                        } else if (GameWorld.getLevelMode(GameWorld.currentLevel) == 1 || GameWorld.getLevelMode(GameWorld.currentLevel) == 7) {
                            animPhase = 1;
                            setHighlighted2(false);
                        }
                    }

                    drawIcon(graphics);

                    getSprite().setBlendMode(params[2]);

                    // On sprite set 0 the highlight is switched off during the draw and always
                    // switched back on after it.
                    if (getSprite() == GameWorld.sprites[0] && animPhase > 0) {
                        setHighlighted2(false);
                    }

                    syncSprite();

                    if (getSprite() == GameWorld.sprites[0]) {
                        setHighlighted2(true);
                    }

                    if (altSprite != null && !altSprite.isFinished()) {
                        setSpriteLayer(altSprite, 0);
                    }
                    break;
                case 0:
                    // Clip the player to the part left visible by the actor enclosing it.
                    boolean clippingApplied;
                    if (GameWorld.player.enclosingActor != null) {
                        int hy;
                        int hx;
                        int hh;
                        int hw;
                        if (GameWorld.player.enclosingActor.kind == 104) {

                            // A kind-104 enclosure clips to its own bounds. Indexes 0 and 1 are
                            // the left and top edges, 2 and 3 the right and bottom edges, all
                            // converted to screen coordinates.
                            hx = GameWorld.toScreenX(GameWorld.player.enclosingActor.bounds[0]);
                            hy = GameWorld.toScreenY(GameWorld.player.enclosingActor.bounds[1]);
                            int hx2 = GameWorld.toScreenX(GameWorld.player.enclosingActor.bounds[2]);
                            int hy2 = GameWorld.toScreenY(GameWorld.player.enclosingActor.bounds[3]);
                            hw = hx2 - hx;
                            hh = hy2 - hy;
                            clippingApplied = false;
                        } else {
                            // The clip height comes from the frame currently shown, compared with
                            // how much of it the enclosing actor covers.
                            int spriteTooLargeY = getSprite().getFrameIndex(this.getSpriteAnim(), this.getSpriteFrame());

                            int tSprH = getSprite().getFrameHeight(spriteTooLargeY);
                            int targetH = GameWorld.getCoverHeight(GameWorld.player, GameWorld.player.enclosingActor);
                            int excessH = tSprH - targetH;
                            hx = 0;
                            hy = GameWorld.player.screenY - tSprH;
                            hw = 854;
                            // Keeps the sprite height minus half the excess over the cover height.
                            // Example: sprite 60 and cover 40 give excess 20, clip height 50 and
                            // moveLock -(60-50)/2 = -5.
                            hh = tSprH - (excessH / 2);
                            this.moveLock = -(tSprH - hh) / 2;
                            // When the cover is taller than the sprite, the excess is negative and
                            // moveLock would come out positive, so it is clamped to 0.
                            if (this.moveLock > 0) {
                                this.moveLock = 0;
                            }
                            // At 14 or more pixels hidden, outside state 3, the player fires event
                            // 9999 once, until exitTriggered is set. The covering shadow is then
                            // skipped.
                            if (this.moveLock <= -14 && this.state != 3) {
                                if (!GameWorld.exitTriggered) {
                                    GameWorld.player.triggerEvent(null, 9999, 0);
                                }
                                clippingApplied = false;
                            } else {
                                clippingApplied = true;
                            }
                        }

                        GLLib.setClip(hx, hy, hw, hh);
                    } else {
                        clippingApplied = false;
                    }

                    if (this.canAct()) {
                        GameWorld.player.bodySprite.setPosition(GameWorld.player.screenX, GameWorld.player.screenY);
                        GameWorld.player.bodySprite.draw();
                    }

                    drawIcon(graphics);

                    if (GameWorld.player.isDead()) {

                        setHighlighted2(false);
                        animPhase = 4;

                    } else if (GameWorld.player.isHurt()) {

                        setHighlighted2(false);
                        animPhase = 4;

                    } else {
                        animPhase = params[2];
                    }

                    getSprite().setBlendMode(params[1]);

                    if (animPhase > 0) {
                        setHighlighted2(false);
                    }
                    // Blink while the player's timer runs.
                    final boolean b10 = (GameWorld.player.blinkTimer > 0) ? (GLLib.frameCounter % 4 <= 2) : true;
                    if (b10) {
                        syncSprite();

                    }

                    if (animPhase > 0) {
                        setHighlighted2(true);
                    }

                    if (!GameWorld.player.isDead()) {
                        if (GameWorld.player.isHurt() && !GameWorld.player.isRecovering()) {
                            setHighlighted2(true);
                        }
                    } else {

                        setHighlighted2(true);
                    }

                    if (this.state == 72) {
                        final TileMap rl = GameWorld.sprites[12];
                        final int m = rl.getFrameCount(31);
                        final int u = GameWorld.player.getChargeMax();
                        // Maps the remaining charge onto the frames of anim 31. Example: 9 frames,
                        // a max of 100 and params[32] = 25 give 8 * 75 / 100 = frame 6.
                        // getChargeMax must not return 0.
                        final int n39 = (m - 1) * (u - this.params[32]) / u;
                        rl.paintAnimFrame(graphics, 31, n39, this.screenX, this.screenY, 0);
                    } else if (this.altSprite != null && this.altSprite.getTileMap() != GameWorld.sprites[9]) {
                        this.altSprite.setPosition(this.screenX, this.screenY);
                        this.altSprite.draw();
                    }

                    // Restores the full screen before the shadow, so the shadow is drawn
                    // unclipped.
                    GLLib.setClip(0, 0, 854, 480);

                    if (clippingApplied) {
                        if (this.shadowSprite == null) {
                            this.shadowSprite = ensureSprite(GameWorld.sprites[55], this.shadowSprite, 5, -1);
                        }
                        this.placeSprite(this.shadowSprite, this.screenX, this.screenY, 0);
                    }

                    if ((Clock.headEffect != null || Clock.bodyEffect != null) && !GameWorld.isEmptyRect(hitBox2)) {
                        int actorScreenX = GameWorld.toScreenX(this.getAnchorX(0));
                        int actorScreenY = GameWorld.toScreenY(this.getAnchorY(0));

                        if (Clock.headEffect != null) {
                            if (!Clock.headEffect.isFinished()) {
                                int yOffset = -30;
                                placeSprite(Clock.headEffect, actorScreenX, actorScreenY + yOffset, sprite.flags);
                            } else {
                                // A finished effect is released here, so it is drawn until it ends
                                // and then forgotten.
                                Clock.headEffect = null;
                            }
                        }

                        if (Clock.bodyEffect != null) {
                            if (!Clock.bodyEffect.isFinished()) {
                                int yOffset = 0;
                                placeSprite(Clock.bodyEffect, actorScreenX, actorScreenY + yOffset, sprite.flags);
                            } else {
                                Clock.bodyEffect = null;
                            }
                        }
                    }

                    // moveLock only holds for the frame being drawn and is cleared after every
                    // render.
                    moveLock = 0;

                    break;
                case 1:
                    boolean lowHitPoint = false;
                    // Standing against a kind-4 target, the actor is clipped the same way as the
                    // player in an enclosure, with moveLock clamped to 0 or below.
                    if (this.target != null && this.target.kind == 4) {
                        final int spriteTooLargeY = getSprite().getFrameIndex(this.getSpriteAnim(), getSpriteFrame());

                        final int actorSprH = getSprite().getFrameHeight(spriteTooLargeY);
                        final int pSprH = GameWorld.getCoverHeight(this, this.target);
                        final int deltaH = actorSprH - pSprH;

                        final int hx = 0;
                        final int hy = this.screenY - actorSprH;
                        final int hw = 854;
                        final int hh = actorSprH - (deltaH / 2);
                        this.moveLock = -(actorSprH - hh) / 2;
                        if (this.moveLock > 0) {
                            this.moveLock = 0;
                        }
                        GLLib.setClip(hx, hy, hw, hh);
                        lowHitPoint = true;
                    }
                    if (getSpriteAnim() != 94 && getSpriteAnim() != 95) {
                        drawIcon(graphics);
                    }
                    if (!this.isSubStateFive() && !this.isSubStateFour()) {
                        this.configureLayer(this.getSprite(), true, this.params[16]);
                    }
                    // These states draw with setHighlighted2 on. So does sub-state five, except in
                    // state 20.
                    final boolean b11 = this.state == 34 || this.state == 13 || this.state == 14 || this.state == 17 || this.state == 18 || this.state == 35;
                    if (!b11 && (!this.isSubStateFive() || this.state == 20)) {
                        this.setHighlighted2(false);
                    } else {
                        this.setHighlighted2(true);
                    }

                    getSprite().setBlendMode(-1);

                    if (this.isSubStateTwo()) {
                        getSprite().setBlendMode(1);
                    }
                    this.setSpriteLayer(sprite, sprite.flags);

                    this.configureLayer(this.getSprite(), false, this.params[16]);
                    GLLib.setClip(0, 0, 854, 480);
                    if (lowHitPoint) {
                        if (this.shadowSprite == null) {
                            this.shadowSprite = ensureSprite(GameWorld.sprites[55], this.shadowSprite, 5, 1);
                        }
                        this.placeSprite(this.shadowSprite, this.screenX, this.screenY, 0);
                    } else if (this.shadowSprite != null && this.shadowSprite.getTileMap() == GameWorld.sprites[55]) {
                        this.shadowSprite = null;
                    }
                    this.moveLock = 0;
                    if (this.altSprite != null && !this.altSprite.isFinished()) {
                        this.updateRects(0);
                        final int centerX = GameWorld.toScreenX(this.getAnchorX(0));
                        cy = GameWorld.toScreenY(this.getAnchorY(0));
                        this.placeSprite(this.altSprite, centerX, cy, this.sprite.flags);
                    }
                    if (this.shadowSprite != null && !lowHitPoint) {
                        this.updateRects(0);
                        final int n20 = GameWorld.toScreenX(this.getAnchorX(0));
                        final int n21 = GameWorld.toScreenY(this.getAnchorY(0));
                        this.placeSprite(this.shadowSprite, n20, n21, this.sprite.flags);
                    }
                    if (this.isSubStateFour() && !this.isBusyState()) {
                        this.drawStatusBar(graphics);
                        if (this.bodySprite == null) {
                            (this.bodySprite = new Animation(GameWorld.sprites[30], this.screenX, this.screenY)).setFrame(0);
                        }
                        if (this.bodySprite != null && !this.bodySprite.isFinished()) {
                            this.updateRects(0);
                            final int centerX2 = GameWorld.toScreenX(this.getAnchorX(0));
                            final int centerY = GameWorld.toScreenY(this.getAnchorY(0));
                            this.placeSprite(this.bodySprite, centerX2, centerY, this.sprite.flags);
                            break;
                        }
                        break;
                    }
                    break;
                case 20:
                    int hasGravityDuration = 0;
                    if (this.params[10] > 0) {
                        this.animPhase = 1;
                    } else {
                        this.animPhase = hasGravityDuration;
                    }
                    this.setSpriteLayer(this.sprite, this.sprite.flags);
                    // In level mode 8 the last actor of this kind drawn while focusing is allowed
                    // becomes the focused actor.
                    if (GameWorld.getLevelMode(GameWorld.currentLevel) == 8 && GameWorld.focusEnabled && GameWorld.canFocus()) {
                        GameWorld.focusedActor = this;
                        break;
                    }
                    break;
                case 2:
                    // Returns before the overlap redraw and the animator update, so these two
                    // effects never take part in either.
                    if (this.params[0] == 22 || this.params[0] == 23) {
                        return;
                    }
                    if (this.altSprite != null && state == 1) {
                        if (params[0] == 21 || params[0] == 11 || params[0] == 3 ||
                                params[0] == 4 || params[0] == 5 || params[0] == 29) {
                            if (params[0] == 3) {
                                if (GameWorld.player.armorType == 17) {
                                    altSprite.setPalette(1);
                                } else if (GameWorld.player.armorType == 18) {
                                    altSprite.setPalette(2);
                                } else if (GameWorld.player.armorType == 19) {
                                    altSprite.setPalette(3);
                                }
                            }
                            altSprite.setPosition(screenX, screenY);
                            altSprite.draw();
                        } else if (params[0] == 7) {
                            if (altSprite != null) {
                                if (hasFlag(1)) {
                                    markSpriteVisible(altSprite, true);
                                }
                                altSprite.setFrame(params[30]);
                                altSprite.setPosition(screenX, screenY);
                                altSprite.draw();
                            }
                        } else {
                            int effectParam = params[0];

                            if (GameWorld.isInArea(posX, posY, GameWorld.viewArea)
                                    && (params[5] != posX || params[6] != posY)) {
                                renderEffect(graphics, posX, posY, effectParam);

                                if (GameWorld.debugDraw) {
                                    int x1 = GameWorld.toScreenX(params[8]);
                                    int y1 = GameWorld.toScreenY(params[9]);
                                    int x2 = GameWorld.toScreenX(params[10]);
                                    int y2 = GameWorld.toScreenY(params[11]);
                                    GLLib.setColor(0xff0000);
                                    GLLib.drawLine(x1, y1, x2, y2);
                                }
                            }
                        }
                    }

                    if (sprite != null && (state == 3 || state == 4)) {
                        sprite.setPosition(screenX, screenY);
                        sprite.draw();
                    }
                    break;

                case 33:
                    if (this.params[0] == 1) {
                        this.screenX = GLLib.toPixels(this.posX);
                        this.screenY = GLLib.toPixels(this.posY);
                    }
                    // A params[0] of 1 ties the rectangle to world pixels, and it is hidden while
                    // the player is in a menu.
                    if (this.params[0] == 1 && GameWorld.player.isInMenu()) {
                        break;
                    }
                    // A negative params[1] draws an opaque fill in params[2]. Otherwise params[2]
                    // is used as an alpha colour.
                    if (this.params[1] < 0) {
                        GLLib.setColor(this.params[2]);
                        GLLib.fillRect(graphics, this.screenX, this.screenY, this.params[3], this.params[4]);
                        break;
                    }
                    GLLib.setAlphaColor(this.params[2]);
                    GLLib.fillAlphaRect(graphics, this.screenX, this.screenY, this.params[3], this.params[4]);
                    break;
                case 200:
                    this.renderOverlay(GLLib.graphics);
                    break;
                case 201:
                    this.renderOverlay(GLLib.graphics);
                    break;

                case 9:
                    if (params[7] == 2) {
                        screenX = GameWorld.toScreenX(GameWorld.player.posX);
                        screenY = GameWorld.toScreenY(GameWorld.player.posY);
                    } else if (params[7] == 4) {
                        screenX = GameWorld.toScreenX(posX);
                        // Off-screen positions are pinned 30 pixels inside the nearest edge, e.g.
                        // -40 becomes 30 and 900 becomes 824.
                        if (screenX < 0) {
                            screenX = 30;
                        } else if (screenX > 854) {
                            screenX = 854 - 30;
                        }
                        screenY = GameWorld.toScreenY(posY);
                    } else if (params[7] == 6) {
                        // Horizontal centre of the 854-pixel screen.
                        screenX = 427;
                        screenY = 60;
                    } else {
                        saveScreenPos();
                    }

                    if (GameWorld.sprites[12] == sprite.getTileMap()) {
                        if (sprite.getAnim() == 122 || sprite.getAnim() == 139 || sprite.getAnim() == 140
                            || sprite.getAnim() == 142 || sprite.getAnim() == 111 || sprite.getAnim() == 242) {
                            GameWorld.shotEffectShown = true;
                        }
                    }

                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(screenX, screenY);

                    // Sprite set of the current character.
                    int player = 12;

                    // Character ids not listed keep sprite set 12.
                    switch (GameWorld.characterId) {
                        case 0:
                            player = 12;
                            break;
                        case 1:
                            player = 58;
                            break;
                        case 2:
                            player = 60;
                            break;
                        case 3:
                            player = 65;
                            break;
                        case 4:
                            player = 59;
                            break;
                        case 5:
                            player = 57;
                            break;
                        case 10:
                            player = 61;
                            break;
                        case 11:
                            player = 63;
                            break;
                        case 15:
                            player = 62;
                            break;
                        case 16:
                            player = 64;
                            break;
                    }
                    // These animations are drawn from the current character's sprite set rather
                    // than the actor's own, using the same anim number and palette.
                    if (sprite.getAnim() == 139 || sprite.getAnim() == 140 || sprite.getAnim() == 142 || sprite.getAnim() == 152) {
                        Animation lvl3shot = new Animation(GameWorld.sprites[player], screenX, screenY);

                        lvl3shot.setAnimation(sprite.getAnim(), -1);
                        lvl3shot.getTileMap().setPalette(animPhase);
                        lvl3shot.draw();
                    } else {
                        sprite.draw();
                    }
                    if (altSprite != null) {
                        altSprite.draw();
                    }
                    if (getSpriteAnim() == 52) {
                    }
                    break;
                case 203:
                    Animation.drawLayer(GLLib.graphics, 4);
                    break;
                case 6:
                    syncSprite();
                    if (state == 1) {
                        setSpriteLayer(shadowSprite, 0);
                    } else if (state == 2) {
                        if (isDefaultType()) {
                            setSpriteLayer(altSprite, 0);
                        } else {
                            // getTarget must resolve here. The effect is placed at the midpoint
                            // between this actor and its target.
                            Actor target = getTarget();
                            int effectX = GameWorld.toScreenX((posX + target.posX) / 2);
                            int effectY = GameWorld.toScreenY((target.posY + posY) / 2);
                            placeSprite(altSprite, effectX, effectY, 0);
                        }
                    }
                    break;
                case 100:
                    timer = 100;
                    if (isActive()) {
                        if (params[0] == 6) {
                            if (GameWorld.getLevelMode(GameWorld.currentLevel) == 10 && GameWorld.currentWorld == 11
                                && GameWorld.getStageIndex(GameWorld.currentWorld, GameWorld.currentStage) == GameWorld.getStageCount(GameWorld.currentWorld) - 1) {
                            } else {
                                drawBonus(graphics, bonusValue);
                            }
                        } else if (params[0] == 22) {
                        }
                    }
                    break;
                case 109:
                    sprite.getTileMap().setPalette(animPhase);
                    if (params[6] == 3) {
                        sprite.setPosition(GameWorld.toScreenX(GameWorld.player.posX), GameWorld.toScreenY(GameWorld.player.posY));
                    } else {
                        sprite.setPosition(screenX, screenY);
                    }
                    sprite.draw();
                    break;
                case 3:
                case 29:
                case 15:
                    syncSprite();
                    break;
                case 114:
                    syncSprite();
                    break;
                case 7:
                    switch (params[0]) {
                        case 28: {
                            if (getSpriteAnim() != 0 && getSpriteAnim() != 3 || altSprite == null) {
                                break;
                            }

                            int dy2x = 10;

                            if (getSpriteAnim() == 0) {
                                int chargeCount = GameWorld.getUpgradeLevel(GameWorld.getUpgradeId(GameWorld.player.getWeaponId()));
                                if (chargeCount == 1) {
                                    dy2x = 15;
                                } else if (chargeCount == 2) {
                                    dy2x = 20;
                                } else if (chargeCount == 3) {
                                    dy2x = 25;
                                }
                            }

                            int step = getSpriteAnim() == 3 ? 10 : dy2x;
                            // The alt sprite is scaled with the previous frame's params[3], which
                            // is recomputed just below. The drawn ring lags the main sprite by one
                            // frame.
                            altSprite.setScale(params[3]);
                            int frames = sprite.getFrameCount();
                            int frame = sprite.getFrame();
                            // The scale grows per frame. Example: step 15 at frame 2 gives 15 * 3
                            // + 100 = 145.
                            params[3] = step * (frame + 1) + 100;
                            // Alpha fades from 178 toward 0 over the animation. Example: 6 frames
                            // at frame 3 gives 3 * 178 / 6 = 89. getFrameCount must not return 0.
                            altSprite.getTileMap().setAlpha(0, (frames - frame) * 178 / frames);
                            setSpriteLayer(altSprite, altSprite.flags);
                            // The scale and alpha changes live on the shared tile map and
                            // animation, so they are reset right after drawing. Otherwise other
                            // actors using them would be affected.
                            altSprite.setScale(-1);
                            altSprite.getTileMap().setAlpha(0, 255);
                            break;
                        }
                        default:
                            break;
                    }
                    if (this != null) {
                        int val = params[3];
                        // 100 is treated as unscaled, and values at or below 0 leave the scale
                        // unchanged. The scale is reset to -1 after the draw.
                        if (sprite != null && val > 0 && val != 100) {
                            sprite.setScale(val);
                        }
                        sprite.getTileMap().setPalette(animPhase);

                        sprite.setPosition(screenX, screenY);

                        if (params[0] == 16) {
                            GLLib.enableEffect(6);
                        }
                        if (params[0] == 1) {

                            // isActorType2Active is static and shared by all actors. Sound 54
                            // plays once when params[3] reaches exactly 220 after some actor was
                            // seen between 1 and 219.
                            if (params[3] < 220 && params[3] > 0) {
                                isActorType2Active = true;
                            }

                            if (params[3] == 220 && isActorType2Active) {
                                GameWorld.playSound(54);
                                isActorType2Active = false;
                            }

                        }

                        sprite.draw();

                        if (params[0] == 16) {
                            GLLib.disableEffect(6);
                        }
                        if (sprite != null) {
                            sprite.setScale(-1);
                        }
                    }
                    break;

                case 42:
                    renderCharge();
                    break;
                case 19:
                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(screenX, screenY);
                    sprite.draw();
                    break;
                case 31:
                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(screenX, screenY);
                    sprite.draw();
                    break;
                case 5:
                    GameWorld.overlayDrawn = true;

                    sprite.getTileMap().setPalette(animPhase);
                    sprite.setPosition(params[1], params[2]);
                    if (!GameWorld.player.isHidden()) {
                        sprite.draw();
                    }
                    break;

                case 40:
                    syncSprite();
                    break;
                case 32:
                    syncSprite();

                    break;

                case 39:
                    if (sprite.getTileMap() == GameWorld.sprites[6]) {
                        if (GameWorld.getLevelMode(GameWorld.currentLevel) == 0 || GameWorld.getLevelMode(GameWorld.currentLevel) == 6) {
                            animPhase = 0;
                            setHighlighted2(false);
                        } else if (GameWorld.getLevelMode(GameWorld.currentLevel) == 1 || GameWorld.getLevelMode(GameWorld.currentLevel) == 7) {
                            animPhase = 1;
                            setHighlighted2(false);
                        }

                    }
                    sprite.setPalette(animPhase);
                    sprite.setPosition(screenX + params[9], screenY + params[10]);
                    sprite.draw();

                    // The status bar shows only in state 0, with bit 0x200 of params[4] set and
                    // params[5] above zero.
                    final boolean b12 = (this.params[4] & 0x200) != 0x0 && this.state == 0 && this.params[5] > 0;
                    if (b12) {
                        this.drawStatusBar(graphics);
                    }
                    if (this.altSprite != null && !this.altSprite.isFinished()) {
                        final int centerX3 = GameWorld.toScreenX(this.getAnchorX(3));
                        cy = GameWorld.toScreenY(this.getAnchorY(3));
                        this.placeSprite(this.altSprite, centerX3, cy, this.sprite.flags);
                    }
                    if (this.bodySprite != null) {
                        final int n22 = GameWorld.toScreenX(this.centerX(this.bounds));
                        final int n23 = GameWorld.toScreenY(centerY(this.bounds));
                        this.placeSprite(this.bodySprite, n22, n23, this.sprite.flags);
                        break;
                    }
                    break;
                case 11:
                    // Drops the 8 fractional bits of the position. The actor is drawn only where
                    // that tile is nonzero.
                    if (GameWorld.getTileAt(posX >> 8, posY >> 8) != 0) {
                        setSpriteLayer(sprite, sprite.flags);
                        setSpriteLayer(altSprite, sprite.flags);
                    }
                    break;
                case 16: {
                    if (params[0] == 2) {
                        GameWorld.player.updateRects(0);
                        int hudX = toHudX(centerX(GameWorld.player.hitBox2));
                        int hudY = toHudY(centerY(GameWorld.player.hitBox2));
                        // Centres the icon horizontally on the player's hit box, using half of
                        // bounds[0] as its offset.
                        int iconX = hudX - (bounds[0] >> 1);
                        int iconY = hudY - params[7];
                        int itemAnim = altSprite.getAnim();
                        altSprite.getTileMap().paintAnimFrame(graphics, itemAnim, 0, iconX, iconY, 0);
                        boolean showCount;
                        String label;
                        // Only some items show how many the player holds.
                        switch (itemAnim) {
                            case 7:
                                if (GameWorld.player.hasBombs()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            case 27:
                                if (GameWorld.player.hasMissiles()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            case 35:
                                if (GameWorld.player.hasLasers()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            case 54:
                                if (GameWorld.player.hasShields()) {
                                    label = "";
                                    showCount = true;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                            default:
                                if (itemAnim != 3 && itemAnim != 70 && itemAnim != 74) {
                                    label = "x 1";
                                    showCount = false;
                                    break;
                                }
                                label = "";
                                showCount = false;
                                break;
                        }
                        if (showCount) {
                            int slot = Clock.getItemSlot(GameWorld.player.getWeaponId());
                            int count = GameWorld.player.getItemCount(slot);
                            label = new StringBuffer().append("x ").append(count).toString();
                        }
                        int textX = hudX + 4;
                        int textY = hudY - params[7];
                        GameWorld.fonts[3].setPalette(4);
                        GameWorld.fonts[3].drawString(graphics, label, textX, textY, 6);
                        break;
                    }
                    sprite.setPosition(params[6], params[7]);
                    sprite.draw();
                    int iconX = params[6] + bounds[0];
                    int iconY = params[7] + bounds[1];
                    altSprite.getTileMap().paintAnimFrame(graphics, altSprite.getAnim(), 0, iconX, iconY, 0);
                    // Text is wrapped to the width and height in hitBox2, offset from the panel
                    // origin in params[6] and params[7].
                    int textX = params[6] + hitBox2[0];
                    int textY = params[7] + hitBox2[1];
                    String text = GameWorld.getText(params[8]);
                    short[] lines = GameWorld.fonts[5].wrapText(text, hitBox2[2], hitBox2[3]);
                    GameWorld.fonts[5].drawWrappedString(graphics, text, lines, textX, textY, 0, lines[0], 3);
                    break;
                }
                case 22: {
                    drawIcon(graphics);
                    if (state == 14 || state == 27 || state == 26 || state == 13) {
                        setHighlighted2(true);
                    } else {
                        setHighlighted2(false);
                    }
                    setSpriteLayer(sprite, sprite.flags);
                    if (altSprite != null && !altSprite.isFinished()) {
                        updateRects(0);
                        int anchorX = GameWorld.toScreenX(getAnchorX(0));
                        int anchorY = GameWorld.toScreenY(getAnchorY(0));
                        placeSprite(altSprite, anchorX, anchorY, sprite.flags);
                    }
                    break;
                }
                case 26:
                    syncSprite();
                    break;
                case 36:
                    syncSprite();
                    break;
                case 37:
                    syncSprite();
                    break;
                case 43:
                    syncSprite();
                    break;
                default:
                    break;
            }
            // The overlap pass runs only when the player is not transitioning, is not in state 74
            // heading to 51, 52 or 53, and this actor is one of the listed kinds or carries flag
            // 4096.
            if (!GameWorld.player.isTransitioning() && ((GameWorld.player.state != 74 || (GameWorld.player.nextState != 51 && GameWorld.player.nextState != 52 && GameWorld.player.nextState != 53))
                    && (this.kind == 0 || this.kind == 14 || this.kind == 15 || this.kind == 24 || this.kind == 11 || this.kind == 1 || this.kind == 41 || this.kind == 22 || this.hasFlag(4096)))) {
                this.updateRects(3);

                int[] array8 = this.bounds;
                if (allowSpawn) {
                    // The bounds are in world units, so the union stays in world units too. Later
                    // frame rectangles are shifted left by 8 before they join it.
                    array8 = historyBuffer = GameWorld.unionRect(historyBuffer, this.bounds);
                }
                if (allowSpawn && this.kind == 41) {
                    final TileMap statusSprites = GameWorld.sprites[17];
                    final int[] jg = GameWorld.tempRect;
                    statusSprites.getFrameRect(jg, 99, this.posX >> 8, this.posY >> 8, this.sprite.flags);
                    // getFrameRect returns pixels. Shifting left by 8 converts to the 1/256 units
                    // of posX and bounds, e.g. 10 becomes 2560.
                    jg[0] <<= 8;
                    jg[1] <<= 8;
                    jg[2] <<= 8;
                    jg[3] <<= 8;
                    historyBuffer = GameWorld.unionRect(historyBuffer, GameWorld.tempRect);
                }
                if (allowSpawn && this.kind == 0 && this.state != 56 && this.state != 55) {
                    final Animation bodySprite = GameWorld.player.bodySprite;
                    this.fillFrameRect(bodySprite.getTileMap(), GameWorld.tempRect, bodySprite.getAnim(), bodySprite.getFrame(), this.posX, this.posY, 0);
                    historyBuffer = GameWorld.unionRect(historyBuffer, GameWorld.tempRect);

                }

                // Only actors whose timer is in the range -10 to 49 record a rectangle. The count
                // stops at 30, so blockedRects must already hold at least 30 rows of four ints
                // before any render.
                if (this.timer >= -10 && this.timer < 50 && blockedRectCount < 30) {
                    blockedRects[blockedRectCount][0] = array8[0];
                    blockedRects[blockedRectCount][1] = array8[1];
                    blockedRects[blockedRectCount][2] = array8[2];
                    blockedRects[blockedRectCount][3] = array8[3];
                    ++blockedRectCount;
                }
                // Redraw the overlapping actors clipped to the intersection with this one.
                for (int i = 0; i < activeCount; ++i) {
                    final Actor actor = GameWorld.actors[activeIndices[i]];
                    if ((actor.flags & 0x100) != 0x0 && !isLinked(this, actor) && ((this.hasFlag(1024) && actor.hasFlag(1024)) || (!this.hasFlag(1024) && !actor.hasFlag(1024)))) {
                        actor.updateRects(3);
                        final int[] bounds = actor.bounds;
                        final int x = GameWorld.toScreenX(GLLib.maxOf(array8[0], bounds[0]));
                        final int y = GameWorld.toScreenY(GLLib.maxOf(array8[1], bounds[1]));
                        final int n34 = GameWorld.toScreenX(GLLib.minOf(array8[2], bounds[2]));
                        final int n35 = GameWorld.toScreenY(GLLib.minOf(array8[3], bounds[3]));
                        final int n36 = n34 - x;
                        final int n37 = n35 - y;
                        boolean b22 = false;
                        if (n36 > 0 && n37 > 0) {
                            GLLib.setClip(x, y, n36, n37);
                            b22 = true;
                        }
                        if (b22) {
                            actor.saveScreenPos();
                            actor.sprite.getTileMap().setPalette(actor.animPhase);
                            actor.sprite.setPosition(actor.screenX, actor.screenY);
                            actor.sprite.draw();
                            GLLib.setGraphicsClip(GLLib.graphics, 0, 0, 854, 480);

                            continue;
                        }
                    }
                }
            }
            // The animator advances only while drawing in game state 18, so it stands still in
            // every other state.
            if (this.animator != null && GameWorld.gameState == 18) {
                this.animator.update();
            }
        }
    }

    /**
     * Only stores the flag. The sprite and its flags are left untouched.
     */
    public final void setVisible(boolean visible) {
        this.activeFlag = visible;

    }
}
