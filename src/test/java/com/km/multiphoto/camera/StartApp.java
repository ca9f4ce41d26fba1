/*
 * Seeds the emulated external storage, then drives the app the way the launcher would and reports
 * what the first screen holds. The copied photos land in the same folder that the gallery reads.
 * The activity is found through the package manager's launch intent rather than by a fixed class.
 * Output goes to standard out only, and nothing is asserted.
 */
package com.km.multiphoto.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app in Robolectric, not a test: copies the .jpg files of the folder given as
 * -Dphotos=... into the gallery folder, launches the launcher activity and prints what it lists.
 */
@RunWith( RobolectricTestRunner.class )
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		File gallery = new File( Environment.getExternalStorageDirectory(), "ExampleStudio/MultiCamera" );
		gallery.mkdirs();
		// listFiles returns null when the folder is missing or unreadable; the loop swaps in an
		// empty array, so the app still starts with whatever the gallery folder already holds.
		File[] photos = new File( System.getProperty( "photos", "." ) ).listFiles( ( dir, name ) -> name.toLowerCase().endsWith( ".jpg" ) );
		for( File photo : photos == null ? new File[0] : photos )
		{
			// COPY_ATTRIBUTES keeps each photo's modification time, which SortComparator uses to
			// order the grid.
			Files.copy( photo.toPath(), new File( gallery, photo.getName() ).toPath(), StandardCopyOption.COPY_ATTRIBUTES );
		}

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		// setup() runs create, start and resume, so the grid has been filled by the time it is
		// read below.
		Activity screen = Robolectric.buildActivity( (Class<Activity>) Class.forName( launch.getComponent().getClassName() ), launch ).setup().get();

		GridView grid = (GridView) screen.findViewById( R.id.gridView );
		if( grid.getVisibility() != View.VISIBLE )
		{
			System.out.println( ( (TextView) screen.findViewById( R.id.textWarn ) ).getText() );
		}
		// The visibility test in the loop condition means nothing is listed when only the warning
		// is shown.
		for( int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getAdapter().getCount(); i++ )
		{
			ImageItem item = (ImageItem) grid.getAdapter().getItem( i );
			System.out.println( item.getTitle() + "  " + item.getImagePath() );
		}
	}
}
