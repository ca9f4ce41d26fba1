/*
 * Shows the app's saved JPEG pictures from a fixed folder on external storage as a grid, each
 * captioned with a time read from its file name. Tapping a picture opens it in MultiPhotoViewer,
 * with its path passed under the "imgPath" extra. getData rebuilds the list on every onResume, so
 * a picture deleted in the viewer is gone from the grid when the user comes back. onCreate only
 * sets the layout, reports a screen view and shows an ad.
 */
package com.km.multiphoto.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.rennero.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.multiphoto.camera.ApplicationController;
import com.km.multiphoto.camera.CreationsAdapter;
import com.km.multiphoto.camera.ImageItem;
import com.km.multiphoto.camera.R;
import com.km.multiphoto.camera.SortComparator;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CreationGallery extends Activity
{
	private static final String TAG = "KM";

	/**
	 * Shared by every instance and used to format the parsed timestamp for captions; aaa adds the
	 * AM/PM marker.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
	private static DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");

	private GridView gridView;
	private CreationsAdapter customGridAdapter;
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layoutgrid);

		// Get tracker.
		Tracker t = ( (ApplicationController) this.getApplication() ).getTracker();
		// Set screen name.
		t.setScreenName( "CreationGallery" );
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
		// Back is consumed only when an ad is ready, in which case the ad is shown and the
		// activity finishes; otherwise the default key handling applies.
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
	
	private void getData()
	{
		// A fresh list is made so that repeated onResume calls do not add the same pictures twice.
		imageItems = new ArrayList<ImageItem>();
		String filePath = Environment.getExternalStorageDirectory() + File.separator + "ExampleStudio" + File.separator + "MultiCamera";
		File multiCamera = new File( filePath );

		Log.v( TAG, "exist :" + multiCamera.exists() );

		// If the folder is missing, the list stays empty, and onResume then shows the warning text
		// instead of the grid.
		if( multiCamera.exists() )
		{
			File[] arrfile = multiCamera.listFiles( new FilenameFilter()
			{

				@Override
				public boolean accept( File dir, String name )
				{

					// The match ignores case, so both .JPG and .jpg pass, and every other file is
					// left out.
					if( name.toLowerCase().endsWith( ".jpg" ) )
					{
						return true;
					}
					return false;
				}
			} );

			// The order comes from SortComparator, and grid position i then maps to arrfile[i].
			Arrays.sort( arrfile, new SortComparator() );

			for( int i = 0; i < arrfile.length; i++ )
			{
				// File names saved here are millisecond timestamps
				String datestr = arrfile[i].getName().substring( 0, arrfile[i].getName().lastIndexOf( "." ) );
				// The name before the last dot is parsed as milliseconds since the epoch, then
				// shown in 12-hour form such as "Jan 05 03:07 PM". A name that is not a number, such
				// as a copied picture's, is shown as it is.
				try
				{
					datestr = sdf.format( new Date( Long.parseLong( datestr ) ) );
				}
				catch( NumberFormatException e )
				{
				}

				imageItems.add( new ImageItem( datestr, arrfile[i].getAbsolutePath() ) );
			}

		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getData();
		gridView = findViewById( R.id.gridView );
		TextView warn = findViewById( R.id.textWarn );
		// The adapter and click listener are set only when there are items.
		if( imageItems.size() > 0 )
		{
			warn.setVisibility( View.GONE );
			gridView.setVisibility( View.VISIBLE );
			customGridAdapter = new CreationsAdapter( CreationGallery.this, R.layout.row_gallery_item, imageItems );
			gridView.setAdapter( customGridAdapter );
			gridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick( AdapterView<?> parent, View v, int position, long id )
				{
					Log.v( TAG, "selected :" + position );
					Intent intent = new Intent( CreationGallery.this, MultiPhotoViewer.class );
					// The position indexes imageItems, the same list handed to the adapter, so it
					// gives the tapped picture's path.
					intent.putExtra( "imgPath", imageItems.get( position ).getImagePath() );
					startActivity( intent );
				}

			} );
		}
		else
		{
			gridView.setVisibility( View.GONE );
			warn.setVisibility( View.VISIBLE );
		}

	}
}
