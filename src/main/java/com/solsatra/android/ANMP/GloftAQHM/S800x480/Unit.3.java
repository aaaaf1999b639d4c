/*
 * Builds a game unit from a short[] definition record. applyDefinition first reads the shared
 * header: the angle and a fixed-point position from def[1] to def[3]. It then switches on the kind
 * to size the per-kind params array and to copy kind-specific values into params, flags, timer and
 * the animation choice. Several kinds adjust the copied values for game modes reported by World,
 * and two kinds touch static state shared by all units: kind 100 resets chargeTimer, and kind 102
 * appends a Marker. After the switch, kinds 0 to 99 that skipsSprite does not exclude get a main
 * Sprite from World.spriteData, and the low bit of flags decides the setHighlight call.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {
    /**
     * Static, so one value is shared by every unit. Only kind 100 writes it here, and it sets it
     * back to 2000 each time a unit of that kind is defined.
     */
    private static int chargeTimer;
    /**
     * Shared by all units and filled by kind 102 definitions, which build a Marker instead of
     * params or a sprite. markerCount is both the number of markers stored and the next free slot,
     * so this array holds at most 1000 markers.
     */
    public static Marker[] markers = new Marker[1000];
    public static int markerCount = 0;
    int state;
    int kind;
    /**
     * posX and posY use fixed point with 8 fractional bits, as assigned here: def[2] = 100 gives
     * posX = 100 << 8 = 25600.
     */
    int posX;
    int posY;
    /**
     * Kind 0 stores 50 << 8 = 12800, on the same scale as posX. Kind 2 copies def[6] without
     * shifting it.
     */
    int altitude;
    /**
     * drawX and drawY are passed as the position of every Sprite built in applyDefinition.
     * storeScreenPos() is called before the switch, after posX and posY hold the new position.
     */
    int drawX;
    int drawY;
    /**
     * Most kinds replace flags with a value from def. Kinds 2, 5, 200, 201 and 203 OR bits into
     * the existing value instead, so bits from earlier use survive. Bit 1 decides whether
     * setHighlight gets true or false when a main sprite is built.
     */
    int flags;
    /**
     * Allocated per kind with a kind-specific length, from 1 slot (kind 106) to 45 slots (kind 0),
     * and slots not copied from def stay 0. Kinds with empty cases, kind 102 and kinds 200, 201
     * and 203 allocate nothing, so params keeps whatever array it held before.
     */
    int[] params;
    int frameIndex;
    /**
     * Passed to World.registerAllies when a kind 37 unit is defined.
     */
    int[] allyIds;
    /**
     * Set from the definition by kinds 1, 4, 12, 14, 22, 39, 41 and 42. Kind 1 resets it to 0 when
     * isHurt() or isReadyToAct() returns true.
     */
    private int animState;
    /**
     * Usually copied from def. Kind 7 sets it to 101 and kind 23 to 100. Kind 104 sets it only
     * when params[2] is 27.
     */
    int timer;
    int angle;
    /**
     * The generic block after the switch builds mainSprite for kinds below 100. Kinds 109 and 114
     * build it directly from World.spriteData[12]. Only kind 16 makes altSprite, and only kind 0
     * makes effectSprite.
     */
    Sprite mainSprite;
    Sprite altSprite;
    Sprite effectSprite;

    // Sets up this unit from a definition record of the given kind.
    private void applyDefinition(int newKind, short[] def) {
        // def holds the shared header in def[0] to def[3] and kind-specific values from def[4] on.
        // Each kind reads up to its own highest index (def[22] for kind 1), so the record must be
        // at least that long.
        this.frameIndex = 0;
        this.kind = newKind;
        // def[1] serves as the angle here and also becomes the marker id for kind 102.
        this.angle = def[1];
        // Shifting by 8 converts whole units to the 8-bit fixed-point scale. The Y value follows
        // the same rule.
        this.posX = def[2] << 8;
        this.posY = def[3] << 8;
        // Runs after the position is set and before any Sprite is created from drawX and drawY.
        storeScreenPos();
        // spriteIndex stays -1 unless a kind picks a sprite, and -1 makes the block after the
        // switch fall back to World.kindSpriteIds. setAnim receives animMode -1 unless kind 5 or
        // kind 7 sets it to 1. Kinds that never set anim use animation 0.
        int spriteIndex = -1;
        int animMode = -1;
        short anim = 0;
        switch (this.kind) {
            case 0:
                this.params = new int[45];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                this.params[4] = def[7];
                // params[3] is copied before the mode check, so it keeps def[7] even when the
                // check below forces params[4] to 1.
                this.params[3] = this.params[4];
                if (World.isSurvivalMode() || World.isTimeAttackMode() || World.isOneHitMode()) {
                    this.params[4] = 1;
                }
                // Fixed starting values that do not come from def. params[12] starts equal to
                // params[11] at 96000.
                this.params[13] = 720;
                this.params[11] = 96000;
                this.params[12] = this.params[11];
                this.params[33] = def[8];
                this.params[34] = 0;
                this.altitude = 50 << 8;
                this.state = 0;
                // Kind 0 alone gets effectSprite, taken from sprite data slot 17 and started on
                // animation 0 with mode -1.
                this.effectSprite = new Sprite(World.spriteData[17], 0, 0);
                this.effectSprite.setAnim(0, -1);
                break;
            case 1:
                this.params = new int[39];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                this.params[1] = def[9];
                this.animState = this.params[1];
                // This is 30 percent of def[7], truncated by integer division: def[7] = 50 gives
                // 1500 / 100 = 15. It is computed straight from def, so the one-hit override below
                // never reduces it to 1.
                this.params[3] = (def[7] * 30) / 100;
                this.params[2] = def[7];
                this.params[4] = def[7];
                // In one-hit mode both copies of the def[7] value drop to 1, while params[3] keeps
                // the value computed above.
                if (World.isOneHitMode()) {
                    this.params[2] = 1;
                    this.params[4] = 1;
                }
                this.params[6] = def[11];
                this.params[7] = def[8];
                this.params[8] = def[12];
                this.params[9] = def[14];
                this.params[10] = def[15];
                this.params[11] = 200;
                this.params[12] = 512;
                this.params[13] = def[10];
                this.params[15] = def[13];
                this.params[17] = def[16];
                this.params[18] = def[18];
                this.params[19] = def[19];
                this.params[22] = def[20];
                this.params[23] = def[21];
                this.params[32] = def[22];
                // 1023 is 0x3FF, so ten low bits are set. The loop below can clear only bits 1, 2,
                // 4 and 5.
                this.params[16] = 1023;
                // Runs after params[1] and animState are copied from def[9]. If either check
                // returns true, both are reset to 0.
                if (isHurt() || isReadyToAct()) {
                    this.params[1] = 0;
                    this.animState = 0;
                }
                // Each set bit of def[17] clears its own group of bits in params[16].
                int mask = 0;
                int bit = 0;
                // The 0xffff mask reads def[17] as an unsigned 16-bit value, so the shifted value
                // reaches zero after at most 16 steps even when the short is negative. Bits above
                // bit 2 are scanned but add nothing to mask.
                while ((def[17] & 0xffff) >> bit != 0) {
                    if (((def[17] >> bit) & 1) != 0) {
                        if (bit == 0) {
                            mask |= 4;
                        } else if (bit == 1) {
                            mask |= 2;
                        } else if (bit == 2) {
                            mask |= 48;
                        }
                    }
                    bit++;
                }
                // mask ^ -1 is the bitwise complement of mask. Example: def[17] = 5 sets bits 0
                // and 2, so mask = 4 | 48 = 52 and params[16] = 1023 & ~52 = 971.
                this.params[16] &= mask ^ (-1);
                break;
            case 2:
                this.params = new int[33];
                // Kind 2 copies def[0] and the raw def[2] and def[3] into params alongside the
                // fixed-point posX and posY built from the same values. def[4] and def[5] are
                // shifted onto the 8-bit fixed-point scale.
                this.params[0] = def[0];
                this.params[1] = def[2];
                this.params[2] = def[3];
                this.params[3] = def[4] << 8;
                this.params[4] = def[5] << 8;
                this.params[7] = 178;
                this.params[16] = def[8];
                this.params[22] = def[9];
                this.params[21] = -1;
                this.altitude = def[6];
                this.timer = def[7];
                // ORed rather than assigned, so bits already in flags survive.
                this.flags |= 0x808;
                this.state = 0;
                break;
            case 3:
                break;
            case 4:
                this.params = new int[5];
                this.params[0] = def[4];
                anim = def[5];
                this.params[1] = anim;
                this.flags = def[6];
                this.timer = def[7];
                this.params[3] = def[10];
                this.animState = def[11];
                this.params[2] = def[12];
                this.params[4] = def[13];
                // params[0] is an index into World.spriteIds, not a sprite number. The looked-up
                // id takes priority over the kindSpriteIds fallback.
                spriteIndex = World.spriteIds[this.params[0]];
                break;
            case 5:
                this.params = new int[3];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.params[1] = def[5];
                this.params[2] = def[6];
                // Kind 5 always uses sprite 26 and passes animation mode 1. It ORs 12 into flags
                // instead of replacing them.
                spriteIndex = 26;
                this.flags |= 12;
                animMode = 1;
                break;
            case 6:
                this.params = new int[7];
                anim = def[4];
                this.flags = def[5];
                this.timer = def[6];
                this.params[0] = def[7];
                this.params[2] = def[8];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[6] = def[11];
                // setCycleState(0) is called only after params has been allocated and filled from
                // def.
                setCycleState(0);
                break;
            case 7:
                this.params = new int[12];
                this.params[1] = def[5];
                anim = (short) this.params[1];
                this.params[0] = def[4];
                // Unlike kinds that look sprites up through World.spriteIds, kind 7 uses def[4]
                // directly as the sprite number, with def[5] as the animation.
                short spriteId = (short) this.params[0];
                this.params[3] = -1;
                this.timer = 101;
                this.flags = 12;
                spriteIndex = spriteId;
                animMode = 1;
                break;
            case 8:
                break;
            case 9:
                this.params = new int[10];
                anim = def[4];
                this.params[0] = anim;
                this.params[1] = def[7];
                this.params[2] = def[8];
                this.params[3] = 0;
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[6] = def[11];
                this.params[7] = def[12];
                this.params[8] = def[13];
                this.params[9] = def[14];
                this.flags = def[5];
                this.timer = def[6];
                // Bit 16 is added to the flags from def[5] unless params[7] (def[12]) is 1 or 5.
                // For example, params[7] = 2 sets the bit and params[7] = 5 leaves it clear.
                if (this.params[7] != 1 && this.params[7] != 5) {
                    this.flags |= 16;
                }
                break;
            case 10:
                break;
            case 11:
                this.params = new int[8];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                this.params[1] = def[7];
                this.params[3] = def[8];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[7] = def[11];
                // setPhaseState(0) runs after every params slot for kind 11 has been filled.
                setPhaseState(0);
                break;
            case 12:
                this.params = new int[10];
                anim = def[4];
                this.flags = def[5];
                this.timer = def[6];
                this.animState = def[7];
                this.params[0] = def[8];
                // params[1] starts as a copy of params[0], both taken from def[8].
                this.params[1] = this.params[0];
                this.params[2] = def[9];
                this.params[3] = def[10];
                this.params[5] = def[11];
                this.params[7] = def[12];
                this.params[8] = def[13];
                this.params[9] = def[14];
                // setState(0) is called last, once params, flags, timer and animState hold the
                // definition's values.
                setState(0);
                break;
            case 13:
                this.params = new int[17];
                this.flags = def[4];
                this.timer = def[5];
                this.params[0] = def[6];
                this.params[1] = def[7];
                this.params[2] = def[8];
                // A stored -1 in def[8] is replaced by Integer.MAX_VALUE, and any other value,
                // including 0, is kept as it is.
                if (this.params[2] == -1) {
                    this.params[2] = Integer.MAX_VALUE;
                }
                this.params[3] = def[9];
                this.params[4] = def[10];
                this.params[5] = def[11];
                // params[6] starts equal to params[5], both from def[11].
                this.params[6] = this.params[5];
                this.params[7] = def[12];
                this.params[8] = def[13];
                this.params[9] = def[14];
                this.params[10] = def[15];
                this.params[11] = def[16];
                this.params[12] = def[17];
                this.params[13] = def[18];
                this.params[15] = def[19];
                // setFlag(4) runs after flags has been assigned from def[4], and setSpawnState(0)
                // runs after it.
                setFlag(4);
                setSpawnState(0);
                break;
            case 14:
                this.params = new int[7];
                // def[4] indexes World.spriteIds to choose the sprite, and def[5] gives the
                // animation.
                spriteIndex = World.spriteIds[def[4]];
                anim = def[5];
                this.flags = def[6];
                this.timer = def[7];
                this.params[1] = def[8];
                this.params[0] = this.params[1];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[2] = def[11];
                this.animState = def[12];
                // setMovement(0) is called after params[0] and params[1] both hold def[8].
                setMovement(0);
                break;
            case 15:
                this.params = new int[3];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.params[1] = def[7];
                this.flags = def[5];
                this.timer = def[6];
                this.state = 0;
                break;
            case 16:
                this.flags = def[7];
                this.timer = def[8];
                this.params = new int[10];
                this.params[0] = def[6];
                // Only def[6] values 0 and 1 set a step: 0 gives 10 and 1 gives -10. Any other
                // value leaves params[1] at 0.
                if (this.params[0] == 0) {
                    this.params[1] = 10;
                } else if (this.params[0] == 1) {
                    this.params[1] = -10;
                }
                this.params[8] = def[9];
                this.params[9] = 3000;
                // def[4] and def[5] pick the data slot and animation for altSprite directly. The
                // main sprite is fixed to sprite 5, animation 36.
                this.altSprite = new Sprite(World.spriteData[def[4]], this.drawX, this.drawY);
                this.altSprite.setAnim(def[5], -1);
                anim = 36;
                spriteIndex = 5;
                break;
            case 17:
                this.params = new int[4];
                this.params[0] = def[4];
                this.params[1] = def[5];
                this.params[2] = def[6];
                this.params[3] = def[7];
                break;
            case 19:
                this.params = new int[12];
                anim = def[5];
                this.params[1] = anim;
                this.params[4] = def[8];
                // A def[4] smaller than the table length is mapped through World.pickupSpriteIds.
                // A larger def[4] is used as the sprite number unchanged.
                if (def[4] < World.pickupSpriteIds.length) {
                    this.params[0] = World.pickupSpriteIds[def[4]];
                    spriteIndex = this.params[0];
                } else {
                    this.params[0] = def[4];
                    spriteIndex = this.params[0];
                }
                // Keeps a copy of the starting position in the same fixed-point scale as posX and
                // posY.
                this.params[6] = this.posX;
                this.params[7] = this.posY;
                this.flags = def[6];
                this.timer = def[7];
                break;
            case 20:
                this.params = new int[11];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                this.params[2] = def[8];
                this.params[1] = def[7];
                this.params[3] = def[9];
                // Both slots start at 5000 rather than coming from def.
                this.params[9] = 5000;
                this.params[8] = 5000;
                break;
            case 21:
                break;
            case 22:
                this.params = new int[22];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                this.params[21] = def[9];
                // animState and params[21] both come from def[9].
                this.animState = this.params[21];
                this.params[1] = def[7];
                this.params[2] = this.params[1];
                // One-hit mode forces both copies of def[7] to 1.
                if (World.isOneHitMode()) {
                    this.params[1] = 1;
                    this.params[2] = 1;
                }
                this.params[4] = def[8];
                this.params[5] = def[10];
                this.params[6] = def[12];
                this.params[7] = def[14];
                this.params[8] = def[15];
                this.params[9] = def[13];
                this.params[10] = def[11];
                this.params[11] = def[16];
                this.params[16] = def[17];
                this.params[17] = def[18];
                this.params[19] = def[19];
                break;
            case 23:
                this.params = new int[8];
                this.params[0] = def[5];
                this.params[1] = def[6];
                this.params[2] = def[7];
                this.params[3] = def[8];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[6] = def[11];
                this.params[7] = def[12];
                // flags is assigned rather than ORed, with bit value 4 always added to def[4].
                this.flags = def[4] | 4;
                this.timer = 100;
                break;
            case 24:
                this.params = new int[13];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                // def[7] is passed through GLLib.convertValue instead of being copied raw like the
                // other slots.
                this.params[1] = GLLib.convertValue(def[7]);
                this.params[2] = def[8];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[7] = def[11];
                this.params[9] = def[12];
                this.params[10] = def[13];
                break;
            case 25:
                break;
            case 26:
                this.params = new int[8];
                // def[4] indexes World.spriteIds, and def[5] becomes both params[0] and the
                // animation.
                spriteIndex = World.spriteIds[def[4]];
                this.params[0] = def[5];
                anim = (short) this.params[0];
                this.params[1] = def[6];
                this.timer = def[7];
                this.flags = def[8];
                this.params[2] = def[9];
                this.params[3] = def[10];
                this.params[4] = def[11];
                this.params[5] = def[12];
                this.params[6] = def[13];
                this.params[7] = def[14];
                break;
            case 27:
                break;
            case 28:
                break;
            case 29:
                break;
            case 30:
                break;
            case 31:
                this.params = new int[2];
                anim = def[5];
                this.params[1] = anim;
                this.params[0] = def[4];
                this.timer = def[7];
                this.flags = def[6];
                // params[0] (def[4]) indexes World.spriteIds, and params[1] (def[5]) is the
                // animation.
                spriteIndex = World.spriteIds[this.params[0]];
                break;
            case 32:
                break;
            case 33:
                this.params = new int[5];
                this.flags = def[4];
                this.timer = def[5];
                this.params[0] = def[6];
                this.params[1] = def[7];
                // Packs the low byte of each of three values into bits 16 to 23, 8 to 15 and 0 to
                // 7. Example: 0x12, 0x34 and 0x56 give 0x123456.
                this.params[2] = ((def[8] & 0xff) << 16) | ((def[9] & 0xff) << 8) | (def[10] & 0xff);
                if (this.params[1] >= 0) {
                    // A non-negative params[1] fills the top byte: 0x80 with 0x123456 gives
                    // 0x80123456, which is a negative int. A negative params[1] leaves the top
                    // byte 0.
                    this.params[2] = this.params[2] | ((this.params[1] & 0xff) << 24);
                }
                this.params[3] = def[11];
                this.params[4] = def[12];
                break;
            case 34:
                break;
            case 35:
                break;
            case 36:
                this.params = new int[12];
                spriteIndex = World.spriteIds[def[4]];
                this.params[0] = spriteIndex;
                anim = def[5];
                this.params[1] = anim;
                this.params[2] = def[6];
                this.flags = def[7];
                this.timer = def[8];
                this.params[3] = def[9];
                this.params[4] = def[10];
                this.params[5] = def[11];
                this.params[6] = def[12];
                this.params[7] = def[13];
                this.params[8] = def[14];
                this.params[9] = def[15];
                this.params[11] = def[16];
                // Each kind 36 unit whose params[9] (def[15]) is 1 adds one to the shared
                // World.objectiveCount. The break inside the if exits the same way as the one
                // after it.
                if (this.params[9] == 1) {
                    World.objectiveCount++;
                    break;
                }
                break;
            case 37:
                this.params = new int[4];
                anim = def[4];
                this.flags = def[5];
                setFlag(2052);
                this.timer = def[6];
                // Kind 37 ORs nothing itself: flags comes from def[5], and setFlag(2052) is called
                // after that assignment.
                World.registerAllies(this.allyIds);
                break;
            case 38:
                break;
            case 39:
                this.params = new int[19];
                this.params[0] = World.spriteIds[def[4]];
                spriteIndex = this.params[0];
                this.flags = def[8];
                this.timer = def[9];
                this.params[1] = def[5];
                anim = (short) this.params[1];
                this.params[2] = def[6];
                this.params[3] = def[7];
                this.params[6] = def[10];
                this.params[5] = this.params[6];
                if (World.isOneHitMode()) {
                    this.params[5] = 1;
                    this.params[6] = 1;
                }
                this.params[4] = def[11];
                this.params[7] = def[12];
                this.animState = this.params[7];
                this.params[8] = def[13];
                this.params[12] = def[14];
                this.params[13] = def[15];
                this.params[14] = def[16];
                this.params[16] = def[17];
                this.params[15] = this.params[16];
                this.params[18] = def[18];
                this.params[17] = this.params[18];
                break;
            case 40:
                this.params = new int[11];
                // def[16] chooses the sprite through World.effectSpriteIds, and params[10] keeps
                // the chosen id.
                this.params[10] = World.effectSpriteIds[def[16]];
                spriteIndex = this.params[10];
                anim = def[4];
                this.params[0] = anim;
                this.flags = def[5];
                this.timer = def[6];
                this.params[1] = def[7];
                this.params[2] = def[8];
                this.params[3] = def[9];
                this.params[4] = def[10];
                this.params[5] = def[11];
                this.params[6] = def[12];
                this.params[7] = def[13];
                this.params[8] = def[14];
                this.params[9] = def[15];
                // setVariant receives the animation value only when flag 32 is set and the
                // animation is not 3.
                if (hasFlag(32) && anim != 3) {
                    setVariant(anim);
                    break;
                }
                break;
            case 41:
                this.params = new int[35];
                this.params[0] = def[4];
                anim = (short) this.params[0];
                this.flags = def[5];
                this.timer = def[6];
                this.animState = def[9];
                // In stage group 5 on hard mode, def[7] is doubled by the shift: 40 becomes 80.
                // params[2] then copies whichever value was chosen.
                if (World.getStageGroup(World.currentStage) == 5 && World.isHardMode()) {
                    this.params[1] = def[7] << 1;
                } else {
                    this.params[1] = def[7];
                }
                this.params[2] = this.params[1];
                this.params[4] = def[11];
                this.params[5] = def[8];
                this.params[7] = def[12];
                this.params[6] = def[9];
                this.params[8] = 0;
                this.params[9] = 0;
                this.params[10] = def[10];
                this.params[11] = def[13];
                // The slots from here to params[31] are fixed starting values, not read from def.
                this.params[12] = 16;
                this.params[14] = 96;
                this.params[15] = 192;
                this.params[16] = 0;
                this.params[17] = 0;
                this.params[18] = 0;
                this.params[19] = 80;
                this.params[20] = 0;
                this.params[29] = 0;
                this.params[30] = 1;
                this.params[31] = 70;
                this.params[32] = def[14];
                this.params[33] = def[15];
                break;
            case 42:
                this.params = new int[9];
                spriteIndex = World.spriteIds[def[4]];
                this.params[0] = spriteIndex;
                this.params[1] = def[5];
                anim = (short) this.params[1];
                this.params[2] = def[6];
                this.params[3] = def[7];
                this.params[4] = def[8];
                this.params[5] = def[9];
                this.params[6] = def[12];
                this.flags = def[10];
                this.timer = def[11];
                this.animState = def[13];
                break;
            case 43:
                this.params = new int[6];
                this.params[0] = def[4];
                this.params[1] = def[7];
                this.params[2] = def[8];
                this.params[3] = def[9];
                // Quick mode divides params[3] by 3 with truncation: 10 becomes 3. params[4] still
                // gets the undivided def[9].
                if (World.isQuickMode()) {
                    this.params[3] /= 3;
                }
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.flags = def[5];
                this.timer = def[6];
                break;
            case 100:
                this.flags = def[6];
                this.params = new int[9];
                this.params[0] = def[7];
                this.params[1] = def[4];
                this.params[2] = def[5];
                this.params[3] = def[8];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.params[6] = def[11];
                this.params[7] = def[12];
                this.params[8] = def[13];
                // Resets the static timer shared by all units each time a kind 100 unit is
                // defined.
                chargeTimer = 2000;
                break;
            case 101:
                this.params = new int[2];
                this.params[0] = def[4];
                this.params[1] = def[6];
                this.flags = def[5];
                setFlag(4);
                break;
            case 102:
                // Kind 102 turns the record into a Marker at the fixed-point position, with def[1]
                // as its id. Its fields are read from def[4] to def[11].
                Marker marker = new Marker(this.posX, this.posY);
                marker.id = this.angle;
                marker.type = def[4];
                marker.subType = def[5];
                marker.rangeX = def[6];
                marker.rangeY = def[7];
                marker.delay = def[8];
                marker.width = def[9];
                marker.height = def[10];
                marker.extra = def[11];
                // The post-increment stores the marker at the current count and then raises the
                // count by one.
                markers[markerCount++] = marker;
                break;
            case 103:
                this.params = new int[4];
                this.params[0] = def[5];
                this.params[1] = def[6];
                this.params[3] = def[8];
                this.params[2] = def[7];
                this.flags = def[4];
                break;
            case 104:
                this.params = new int[18];
                this.params[0] = def[4];
                this.params[1] = def[5];
                this.params[2] = def[7];
                this.params[4] = def[8];
                // params[3] starts as a copy of params[4] (def[8]), and params[8] starts as a copy
                // of params[9] (def[11]).
                this.params[3] = this.params[4];
                this.params[6] = def[9];
                this.params[7] = def[10];
                this.params[9] = def[11];
                this.params[8] = this.params[9];
                // When params[2] is 43, only params[9] is zeroed, and params[8] keeps the def[11]
                // value.
                if (this.params[2] == 43) {
                    this.params[9] = 0;
                }
                this.params[10] = def[12];
                this.params[11] = def[13];
                this.params[14] = def[14];
                this.params[15] = def[15];
                this.params[16] = def[16];
                this.params[17] = 0;
                this.flags = def[6];
                // Only when params[2] is 27 does timer take params[14] (def[14]). Otherwise timer
                // is left unchanged.
                if (this.params[2] == 27) {
                    this.timer = this.params[14];
                    break;
                }
                break;
            case 106:
                this.params = new int[1];
                this.params[0] = def[4];
                this.flags = def[5];
                break;
            case 107:
                this.params = new int[7];
                this.params[0] = def[4];
                this.params[1] = def[6];
                this.params[2] = def[7];
                this.params[3] = def[8];
                this.params[4] = def[9];
                this.params[5] = def[10];
                this.flags = def[5];
                break;
            case 108:
                break;
            case 109:
                this.params = new int[9];
                anim = def[4];
                this.params[0] = anim;
                this.flags = def[5];
                this.timer = def[6];
                this.params[5] = def[11];
                this.params[6] = def[12];
                this.params[7] = def[13];
                this.params[1] = def[7];
                this.params[2] = def[8];
                this.params[3] = def[9];
                this.params[4] = def[10];
                this.params[8] = def[14];
                // Kinds of 100 and above skip the generic sprite block, so kind 109 builds its
                // sprite here from data slot 12, using def[4] as the animation.
                this.mainSprite = new Sprite(World.spriteData[12], this.drawX, this.drawY);
                this.mainSprite.setAnim(anim, -1);
                break;
            case 110:
                break;
            case 111:
                break;
            case 112:
                break;
            case 113:
                this.params = new int[5];
                this.flags = def[7];
                this.timer = def[6];
                this.params[0] = def[4];
                this.params[1] = def[5];
                this.params[2] = def[8];
                this.params[3] = def[9];
                this.params[4] = def[10];
                break;
            case 114:
                this.params = new int[10];
                this.flags = def[7];
                this.timer = def[6];
                this.params[0] = def[4];
                this.params[1] = def[5];
                this.params[2] = def[8];
                this.params[3] = def[9];
                this.params[4] = def[10];
                this.params[5] = def[11];
                this.params[6] = def[12];
                this.params[7] = def[13];
                this.params[8] = def[14];
                this.params[9] = def[15];
                this.mainSprite = new Sprite(World.spriteData[12], this.drawX, this.drawY);
                // Kind 114 uses data slot 12 with the fixed animation 116.
                this.mainSprite.setAnim(116, -1);
                break;
            case 200:
                this.timer = def[4];
                // Kinds 200, 201 and 203 take only a timer from def[4] and OR 0x28 into flags,
                // keeping earlier bits.
                this.flags |= 0x28;
                break;
            case 201:
                this.timer = def[4];
                this.flags |= 0x28;
                break;
            case 203:
                this.timer = def[4];
                this.flags |= 0x28;
                break;
            default:
                // -1 fails the kind >= 0 check below, so no sprite is built. params and flags are
                // left as they were.
                this.kind = -1;
                break;
        }
        // Any exception thrown while looking up or building the sprite is caught and dropped, so
        // the fields set by the switch stay in place.
        try {
            // Only kinds 0 to 99 can get a generic main sprite, and skipsSprite can exclude some
            // of them.
            if (this.kind >= 0 && this.kind < 100 && !skipsSprite(this.kind)) {
                // With no per-kind choice, the sprite comes from World.kindSpriteIds indexed by
                // kind.
                if (spriteIndex < 0) {
                    spriteIndex = World.kindSpriteIds[this.kind];
                }
                // A negative id, from kindSpriteIds or from any per-kind table, means no main
                // sprite is built.
                if (spriteIndex >= 0) {
                    this.mainSprite = new Sprite(World.spriteData[spriteIndex], this.drawX, this.drawY);
                    this.mainSprite.setAnim(anim, animMode);
                    // Bit 1 of flags decides the setHighlight argument. setHighlight is called
                    // either way, so it always gets an explicit value.
                    if ((this.flags & 1) != 0) {
                        setHighlight(true);
                    } else {
                        setHighlight(false);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
