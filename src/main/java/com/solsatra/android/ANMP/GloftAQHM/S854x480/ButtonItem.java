package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * A button of a touch screen; TouchInputHandler keeps room for 33 of them.
 */
class ButtonItem
{
}
