package com.solsatra.android2d.iap;

/**
 * Marks a class of the billing code; it has no methods of its own.
 */
public interface PurchaseHandler
{
}
