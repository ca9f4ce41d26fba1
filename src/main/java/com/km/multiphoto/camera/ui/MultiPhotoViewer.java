/*
 * Shows one picture, whose file path arrives in the "imgPath" extra, in a zoomable subsampling
 * view, and lets the user delete or share that file. The path is read once in onCreate into
 * imagePath, and onDelete and onShare both use it. Deleting asks for confirmation first. After a
 * Yes the activity finishes whether or not the file was removed, so the gallery rebuilds its list
 * on return.
 */
package com.km.multiphoto.camera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rennero.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.multiphoto.camera.ApplicationController;
import com.km.multiphoto.camera.R;

import java.io.File;

public class MultiPhotoViewer extends Activity
{
	private static final String TAG = "KM";
	String imagePath;
	

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// This must run before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView( R.layout.sketchscreen );
		imagePath = getIntent().getStringExtra( "imgPath" );
		SubsamplingScaleImageView imageView = findViewById( R.id.imageView );
		imageView.setImage( ImageSource.uri( imagePath ) );
		
		// Get tracker.
		Tracker t = ( (ApplicationController) this.getApplication() ).getTracker();
		// Set screen name.
		t.setScreenName( "MultiPhotoViewer" );
		// Send a screen view.
		t.send( new HitBuilders.AppViewBuilder().build() );
		
		if( AdMobManager.isReady( this.getApplication() ) )
		{
			AdMobManager.show();
		}
	}

	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean returnValue = false;

		if( keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady( this.getApplication() ) )
		{
			AdMobManager.show();
			finish();
			returnValue = true;
		}
		else
		{
			returnValue = super.onKeyDown( keyCode, event );
		}

		return returnValue;
	}
	
	public void onDelete( View v )
	{
		new AlertDialog.Builder( this ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( "Delete File ?" )
				.setMessage( "Are you sure you want to delete the file?. You will lose it permanently." ).setPositiveButton( "Yes", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						File file = new File( imagePath );
						// The toast appears only if delete returned true; a failed delete gives no
						// message.
						boolean deleted = file.delete();
						if( deleted )
						{
							Toast toast = Toast.makeText( MultiPhotoViewer.this, "Your MultiPhoto is removeds.", Toast.LENGTH_SHORT );
							toast.show();
						}
						finish();
					}
				} ).setNegativeButton( "No", null ).show();
	}
	
	public void onShare( View v )
	{
		try
		{
			Intent share = new Intent( Intent.ACTION_SEND );
			share.setType( "image/jpeg" );

			// Add image to the Intent
			share.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( new File( imagePath ) ) );

			// The chooser lets the user pick the target app. Any exception here is only logged, so
			// a failed share shows nothing to the user.
			startActivity( Intent.createChooser( share, "My Sketch Photo" ) );
		}
		catch( Exception ex )
		{
			Log.v( TAG, "Error sharing photo" );
		}

	}
	
}
