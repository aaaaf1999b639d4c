/*
 * Intercepts the back key on the comment field: on key release it clears the field's focus and
 * consumes the event, and it leaves every other key and action unhandled.
 */
package com.b.a;

import android.view.KeyEvent;
import android.view.View;

class CommentKeyListener implements View.OnKeyListener
{
	final FacebookActivity activity;

	CommentKeyListener(FacebookActivity activity)
{
	this.activity = activity;
}
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
		if (keyEvent.getAction() == KeyEvent.ACTION_UP)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					{
						// Remove focus from edit text area so that keyboard will be closed
						activity.commentField.clearFocus();
						// Consuming the release keeps this back press from reaching the activity's
						// onKeyUp, which would otherwise finish the activity.
						return true;
					}
        default:
        {
          break;
        }
			}
		}
		
		return false;
	}
}
