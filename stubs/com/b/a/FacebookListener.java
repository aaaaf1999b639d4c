package com.b.a;

import android.os.Bundle;

/*
 * Stand-in for the social network SDK's sign-in and dialog callback.
 */
public interface FacebookListener
{
	void onComplete(Bundle values);

	void onFacebookError(FacebookException e);

	void onError(FacebookError e);

	void onCancel();
}
