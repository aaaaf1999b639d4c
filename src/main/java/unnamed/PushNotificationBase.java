/*
 * Declares an empty subclass that takes all its behavior from its push manager superclass.
 */
package unnamed;

public class PushNotificationBase 
	extends com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushManager
{

}
