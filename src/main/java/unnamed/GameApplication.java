/*
 * Declares an empty subclass that takes all its behavior from its superclass.
 */
package unnamed;

public class GameApplication 
	extends com.solsatra.android.ANMP.GloftAQHM.AdsBannerController
{

}
