/*
 * Assigns the inherited APP_ID field once, when the class is first loaded.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import com.b.a.FacebookActivity;

public class Facebook_Wrapper extends FacebookActivity
{
	static
	{
		APP_ID = "YOUR_FACEBOOK_APP_ID";
	}
}
