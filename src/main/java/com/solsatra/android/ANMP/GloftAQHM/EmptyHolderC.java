/*
 * Declares an empty final class with no fields or methods.
 */
package com.solsatra.android.ANMP.GloftAQHM;

public final class EmptyHolderC {}
