/*
 * Declares an engine facade with three run-mode constants, two constructors and pause, resume,
 * stop and size calls, all with empty bodies; isDisabled always returns false.
 */
package com.game.core;

public class GameEngine {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_FAST   = 2;
    public static final int MODE_SLOW   = 3;

    public GameEngine(int runMode, byte[] data, int offset, int length) {}

    public GameEngine(int runMode, String resourcePath) {}

    public static boolean isDisabled() {
        return false;
    }

    public void setSize(int width, int height) {}

    public void pause() {}

    public void resume() {}

    public void stop() {}
}
