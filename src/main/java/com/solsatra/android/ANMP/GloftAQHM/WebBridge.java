/*
 * Callbacks taking string events, messages and commands, plus a getter for an int array.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public interface WebBridge {
    void onEvent(String first, String second, String third);

    void onMessage(String message);

    void onCommand(String first, String second);

    int[] getIndices();
}
