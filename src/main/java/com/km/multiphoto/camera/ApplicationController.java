/*
 * Creates one Tracker the first time getTracker is called and returns that same instance to every
 * later caller.
 */
package com.km.multiphoto.camera;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application; it hands out the one analytics tracker that the screens report to.
 */
public class ApplicationController extends Application
{
	private Tracker mTracker;

	/**
	 * Synchronized, so two threads asking at once cannot each create and keep a different tracker.
	 */
	public synchronized Tracker getTracker()
	{
		if( mTracker == null )
		{
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
