/*
 * Applies one hit to a unit by subtracting a value from params[1], then either may switch to state
 * 6 or, at zero or below, reports the kill and picks an end state by hit type.
 */
package com.solsatra.android.ANMP.GloftAQHM.S800x480;

class Unit {

	int state;
	int params[];

	private void tickEffect(int val, int type, boolean flag) {
		if (!canAttack())
			return;

		// For type 12 the passed value is replaced by Hero.getDamage(); a non-positive result
		// leaves the unit untouched.
		if (type == 12) {
			checkAutoAction();
			val = Hero.getDamage();
			if (val <= 0)
				return;
		}

		params[1] -= val;
		if (params[1] > 0) {
			params[12] = 32;

			// these hit types only have a 5% chance to trigger state 6
			int rand = (type == 17 || type == 1 || type == 22 || type == 23 || type == 4) ? World.random(0, 100) < 5 ? 1 : 0 : 1;
			if (state != 6 && canFlinch() && !isSpecialState()
					&& !hasFlag(0x20000000) && rand > 0) {
				changeState(6);
			}

			if (isKind(3) && (type == 23 || type == 4)
					&& GLLib.frameCounter % 16 == 0) {
				World.shakeScreen(16);
			}
		} else {
			// Reached at zero or below, e.g. 5 minus 7 gives -2.
			World.onUnitKilled(this, flag);

			if (hasAltDeath()) {
				if (type == 1) {
					changeState(26);
				} else {
					changeState(20);
				}
			} else if (canFlinch() || canFall()) {
				if (type == 1) {
					changeState(13);
				} else if (type == 24) {
					changeState(15);
				} else {
					changeState(7);
				}

			}

			if (isKind(3)) {
				World.shakeScreen(30);
			}
		}

		if (type == 1) {
			setHitEffect(3);
		} else {
			setHitEffect(0);
		}
	}

}
