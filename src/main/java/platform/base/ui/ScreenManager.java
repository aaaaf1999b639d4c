/*
 * Keeps one ScreenManager in a static slot. of returns the cached instance while the same app asks
 * for it and replaces it when a different app does. setCurrent records the canvas as
 * EngineCore.instance and makes its view the whole content of the activity.
 */
package platform.base.ui;

import android.app.Activity;

import com.solsatra.android.common.AppContext;

import framework.core.engine.EngineCore;

import platform.base.app.AppBase;

/**
 * The display of an entry class: shows one canvas at a time in the host activity.
 */
public class ScreenManager
{
	private static ScreenManager shown;

	private final AppBase app;

	private ScreenManager(AppBase app)
	{
		this.app = app;
	}

	public static ScreenManager of(AppBase app)
	{
		if (shown == null || shown.app != app)
			shown = new ScreenManager(app);
		return shown;
	}

	/** Makes the canvas the running one and puts its view in the host activity. */
	public void setCurrent(EngineCore canvas)
	{
		EngineCore.instance = canvas;
		Activity activity = AppContext.getActivity();
		activity.setContentView(canvas.getView());
		// Focus is requested so that key events reach the canvas view.
		canvas.getView().requestFocus();
	}
}
