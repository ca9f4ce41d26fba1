/*
 * Shows a help screen that plays the help_panorama animation fitted and centred, reports a screen
 * view to analytics, shows an ad when the ad manager is ready, and closes when the
 * imageButtonClose view is clicked.
 */
package com.km.multiphoto.camera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rennero.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.multiphoto.camera.ApplicationController;
import com.km.multiphoto.camera.GifPlayerView;
import com.km.multiphoto.camera.R;

public class HelpActivity extends Activity implements View.OnClickListener
{
	private GifPlayerView gifview;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_help );

		gifview = findViewById( R.id.gifview );
		gifview.setAnimatedGif( R.raw.help_panorama, GifPlayerView.TYPE.FIT_CENTER );

		// Get tracker.
		Tracker t = ( (ApplicationController) this.getApplication() ).getTracker();
		// Set screen name.
		t.setScreenName( "HelpActivity" );
		// Send a screen view.
		t.send( new HitBuilders.AppViewBuilder().build() );
		if( AdMobManager.isReady( this.getApplication() ) )
		{
			AdMobManager.show();
		}
	}

	@Override
	public void onClick( View v )
	{
		// Only the close button is handled; clicks from any other view do nothing.
		switch( v.getId() )
		{
		case R.id.imageButtonClose:
			finish();
			break;

		default:
			break;
		}
	}
}
