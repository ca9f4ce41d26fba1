/*
 * Stand-in for the ad service client, which can't be had here. No ad is ever ready, so the
 * screens never show one and Back keeps its default handling.
 */
package com.rennero.adclient;

import android.app.Application;

public class AdMobManager
{
	public static boolean isReady( Application application )
	{
		return false;
	}

	public static void show()
	{
	}
}
