package com.amazon.inapp.purchasing;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * the proof of one paid purchase.
 */
public final class Receipt
{
	private final String sku;
	private final Item.ItemType itemType;
	private final SubscriptionPeriod subscriptionPeriod;

	Receipt(String sku, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod)
	{
		this.sku = sku;
		this.itemType = itemType;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku()
	{
		return sku;
	}

	public Item.ItemType getItemType()
	{
		return itemType;
	}

	public SubscriptionPeriod getSubscriptionPeriod()
	{
		return subscriptionPeriod;
	}
}
