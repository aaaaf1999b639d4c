/*
 * Configures the engine limits and shared game settings when the activity is created, then hands
 * display checking to ScreenOptimizer. GameSettings.returnsResult decides the path. Without it,
 * onCreate runs the display check and finishes at once. With it, the check waits until onResume,
 * after a one-second pause, and the activity reports result code 274 when request 274 returns or
 * when it is destroyed. startCreated is set at the end of onCreate on both paths.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solsatra.android.util.ScreenOptimizer;
import com.solsatra.android2d.iap.IapConfig;

import framework.core.config.GameSettings;
import framework.core.engine.EngineCore;
import framework.core.engine.GameSystem;

public class Start extends Activity
{

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (GameSettings.returnsResult)
		{
			// Only request 274 is passed on as this activity's result, but when returnsResult is
			// set, any returned result ends the activity.
			if (requestCode == 274)
			{
				setResult(274);
				finishActivity(274);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		EngineCore.setScale(1.0f, 1.0f);
		EngineCore.setDebugEnabled(false);
		EngineCore.setTraceEnabled(false);
		EngineCore.setMinimumMemory(1048576);
		EngineCore.setMaximumMemory(2097152);
		GameSystem.configure(false, false);
		GameSettings.debugEnabled = false;
		GameSettings.cheatsEnabled = false;
		GameSettings.soundEnabled = true;
		GameSettings.vibrationEnabled = false;
		GameSettings.trackingEnabled = false;
		GameSettings.multitouchEnabled = true;
		GameSettings.keyboardEnabled = true;
		GameSettings.accelerometerEnabled = false;
		GameSettings.demoMode = false;
		GameSettings.onlineEnabled = true;
		IapConfig.billingEnabled = false;
		GameSettings.storeEnabled = true;
		GameSettings.extraConfig = null;
		GameSettings.wakeLockEnabled = false;
		GameSettings.fullscreen = true;
		GameSettings.splashEnabled = true;
		GameSettings.landscapeOnly = false;
		GameSettings.portraitOnly = false;
		GameSettings.gameInfoEnabled = true;
		GameSettings.gamePlatform = "ANMP";
		GameSettings.gameCode = "AQHM";
		GameSettings.VERSION = "100";
		// Without returnsResult the display check runs here and the activity finishes at once;
		// with it, the check is left to onResume.
		if (!GameSettings.returnsResult)
		{
			ScreenOptimizer.enabled = true;
			// The arguments are a step of 0.01, seventeen values from 0 to 400 in steps of 25, a
			// list of device model names, a third comma-split list and the package name.
			new ScreenOptimizer(this, 0.01f, "0,25,50,75,100,125,150,175,200,225,250,275,300,325,350,375,400".split(","), "Nexus One,HTC Glacier,DROIDX,DROID X2,R800i,D930,GT-I5510,GT-I5510M,GT-I5800,GT-I5801,HTC Wildfire S A510e,P500,M860,GT-I5700,DROID3,XT860,HTC Wildfire,XT300,Vodafone 858,HTC Hero S,LG-P880,LG P990,Desire HD,HTC Desire,PC36100,MB886,HUAWEI-M835,ST25i,LG-MS910,LG-P990,HTC Desire HD A9191,MB860,GT540,HUAWEI-M860,LG-P500,SHW-M380S,GT-P1000,GT-P7510,SGH-i957,X10i".split(","), "${env.RESOLUTION_OPTIMIZE}".split(","), "com.solsatra.android.ANMP.GloftAQHM");
			ScreenOptimizer.checkDisplay(this.getPackageManager(), ((WindowManager)this.getSystemService("window")).getDefaultDisplay());
			this.finish();
		}
		// Set even when finish was already called above, so other code can see that creation
		// completed.
		GameSettings.startCreated = true;
	}

	@Override
	protected void onDestroy()
	{
		// Reports 274 on the way out as well, so the caller gets that result however this activity
		// ends.
		if (GameSettings.returnsResult)
		{
			setResult(274);
			finishActivity(274);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Blocks the calling thread for one second before the check; an interruption just cuts
			// the wait short.
			Thread.sleep(1000);
		}
		catch (Exception ex)
		{
		}
		// isFinishing keeps the check from starting after onActivityResult has already finished
		// the activity.
		if (GameSettings.returnsResult && !isFinishing())
		{
			ScreenOptimizer.enabled = true;
			new ScreenOptimizer(this, 0.01f, "0,25,50,75,100,125,150,175,200,225,250,275,300,325,350,375,400".split(","), "Nexus One,HTC Glacier,DROIDX,DROID X2,R800i,D930,GT-I5510,GT-I5510M,GT-I5800,GT-I5801,HTC Wildfire S A510e,P500,M860,GT-I5700,DROID3,XT860,HTC Wildfire,XT300,Vodafone 858,HTC Hero S,LG-P880,LG P990,Desire HD,HTC Desire,PC36100,MB886,HUAWEI-M835,ST25i,LG-MS910,LG-P990,HTC Desire HD A9191,MB860,GT540,HUAWEI-M860,LG-P500,SHW-M380S,GT-P1000,GT-P7510,SGH-i957,X10i".split(","), "${env.RESOLUTION_OPTIMIZE}".split(","), "com.solsatra.android.ANMP.GloftAQHM");
			ScreenOptimizer.checkDisplay(this.getPackageManager(), ((WindowManager)this.getSystemService("window")).getDefaultDisplay());
		}
	}
}
