package com.amazon.inapp.purchasing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * the store on this device. It answers the registered observer at once. Its catalog is empty and
 * every purchase is answered unpaid (FAILED); only a test's own call to setPaid pays for the next
 * purchase of an item. Non-consumable purchases are kept as receipts for purchase updates.
 */
public final class PurchasingManager
{
	/** The account signed in to the store on this device. */
	static final String USER_ID = "local-user";

	private static BasePurchasingObserver observer;
	private static final Map<String, Item.ItemType> catalog = new HashMap<String, Item.ItemType>();
	private static final Set<String> paid = new HashSet<String>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static int requests;

	public static void registerObserver(BasePurchasingObserver purchasingObserver)
	{
		observer = purchasingObserver;
		// Unlike the real library, which reports SDK availability to the observer later, this
		// calls onSdkAvailable at once and always passes sandbox mode.
		observer.onSdkAvailable(true);
	}

	public static String initiateGetUserIdRequest()
	{
		String requestId = nextRequestId();
		observer.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String requestId = nextRequestId();
		PurchaseResponse.PurchaseRequestStatus status;
		Receipt receipt = null;
		synchronized (PurchasingManager.class)
		{
			Item.ItemType type = catalog.get(sku);
			if (type == null)
				status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
			else if (type != Item.ItemType.CONSUMABLE && owned(sku))
				status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
			else if (!paid.remove(sku))
				status = PurchaseResponse.PurchaseRequestStatus.FAILED;
			else
			{
				status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
				receipt = new Receipt(sku, type, type == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new java.util.Date(), null) : null);
				if (type != Item.ItemType.CONSUMABLE)
					receipts.add(receipt);
			}
		}
		// The observer gets its answer before the request id is returned, whereas the real library
		// answers asynchronously. No purchase screen is shown: only setPaid decides success.
		observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, status, receipt));
		return requestId;
	}

	/** Answers with the kept receipts from the offset on. */
	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		String requestId = nextRequestId();
		Set<Receipt> page = new HashSet<Receipt>();
		int end;
		synchronized (PurchasingManager.class)
		{
			end = receipts.size();
			for (int i = Math.min(offset.position, end); i < end; i++)
				page.add(receipts.get(i));
		}
		observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
			page, new HashSet<String>(), new Offset(end), false));
		return requestId;
	}

	/** Stand-in control: puts an item in the store's catalog. */
	public static synchronized void addItem(String sku, Item.ItemType type)
	{
		catalog.put(sku, type);
	}

	/** Stand-in control, for tests only: the user pays for the next purchase of the item. */
	public static synchronized void setPaid(String sku)
	{
		paid.add(sku);
	}

	private static boolean owned(String sku)
	{
		for (Receipt r : receipts)
			if (r.getSku().equals(sku))
				return true;
		return false;
	}

	private static synchronized String nextRequestId()
	{
		return String.valueOf(++requests);
	}
}
