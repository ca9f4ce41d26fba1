/*
 * Runs the screens end to end under Robolectric, on JPEGs written to the gallery folder with
 * chosen modification times. Each activity is started from the intent the previous screen
 * recorded, just as the system would start it: the launcher activity, then the viewer opened by a
 * grid tap. Dialogs, toasts and chooser intents are read back from Robolectric's shadows. The main
 * looper is idled after clicks, so the work they post has run before anything is checked.
 */
package com.km.multiphoto.camera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.km.multiphoto.camera.ImageItem;
import com.km.multiphoto.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith( RobolectricTestRunner.class )
public class ScreensTest
{
	/**
	 * Two epoch times in milliseconds, 900000 ms (15 minutes) apart, used as both file names and
	 * modification times.
	 */
	private static final long OLDER = 1700000000000L, NEWER = 1700000900000L;

	private File folder()
	{
		// The same folder that StartApp fills and that the gallery lists.
		return new File( Environment.getExternalStorageDirectory(), "ExampleStudio/MultiCamera" );
	}

	private File photo( long time, String extension, int width ) throws Exception
	{
		// The file name is the time followed by the extension; the gallery shows such a name as a
		// date label.
		File file = new File( folder(), time + extension );
		file.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			// The picture's height is half its width, so the viewer test can expect 120x60 from
			// width 120.
			Bitmap.createBitmap( width, width / 2, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		// Setting the time after writing matters, because closing the stream would otherwise leave
		// the current time, and the grid order follows this value.
		file.setLastModified( time );
		return file;
	}

	/** Starts the activity that the intent names, as the system does. */
	private ActivityController<Activity> start( Intent intent ) throws Exception
	{
		// The activity is built with the intent itself, so getIntent in the new activity carries
		// the extras the previous screen put in it.
		Class<Activity> type = (Class<Activity>) Class.forName( intent.getComponent().getClassName() );
		return Robolectric.buildActivity( type, intent ).setup();
	}

	/** Starts the manifest's launcher activity, as the launcher does. */
	private ActivityController<Activity> launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		return start( context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() ) );
	}

	private GridView grid( Activity gallery )
	{
		return (GridView) gallery.findViewById( R.id.gridView );
	}

	private ArrayList<String> listed( Activity gallery )
	{
		ArrayList<String> paths = new ArrayList<String>();
		GridView grid = grid( gallery );
		// The adapter check covers a gallery that never set one, which happens when the folder is
		// missing.
		for( int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++ )
		{
			paths.add( ( (ImageItem) grid.getAdapter().getItem( i ) ).getImagePath() );
		}
		return paths;
	}

	private MultiPhotoViewer openFirst( Activity gallery ) throws Exception
	{
		// The item-click listener needs no view here. Robolectric only records the intent it
		// starts, and getNextStartedActivity hands it to start().
		grid( gallery ).performItemClick( null, 0, 0 );
		return (MultiPhotoViewer) start( shadowOf( gallery ).getNextStartedActivity() ).get();
	}

	private void click( Activity activity, String text )
	{
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches on text content, and the first match is clicked, so the
		// text must pick out one button.
		activity.getWindow().getDecorView().findViewsWithText( found, text, View.FIND_VIEWS_WITH_TEXT );
		found.get( 0 ).performClick();
		// Idling runs what the click posted, such as showing a dialog or toast, before the test
		// reads it.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void galleryListsPhotosNewestFirstWithDateLabels() throws Exception
	{
		File older = photo( OLDER, ".jpg", 80 );
		File newer = photo( NEWER, ".JPG", 80 );
		// The .png sibling is newer than both JPEGs, and the check below shows it is still left
		// out.
		photo( NEWER + 1, ".png", 80 );
		File renamed = new File( folder(), "holiday.jpg" );
		Files.copy( older.toPath(), renamed.toPath() );
		renamed.setLastModified( OLDER - 1 );

		Activity gallery = launch().get();

		assertTrue( gallery instanceof CreationGallery );
		assertEquals( View.VISIBLE, grid( gallery ).getVisibility() );
		assertEquals( View.GONE, gallery.findViewById( R.id.textWarn ).getVisibility() );
		// The upper-case .JPG file is listed, so the extension test ignores case. The renamed
		// file, with the oldest time, comes last.
		assertEquals( Arrays.asList( newer.getAbsolutePath(), older.getAbsolutePath(), renamed.getAbsolutePath() ), listed( gallery ) );
		// A name that is not a time is shown as the file name without its extension.
		assertEquals( "holiday", ( (ImageItem) grid( gallery ).getAdapter().getItem( 2 ) ).getTitle() );
		View cell = grid( gallery ).getAdapter().getView( 0, null, grid( gallery ) );
		// The label uses the default locale and time zone, the same ones the gallery formats with.
		String label = new SimpleDateFormat( "MMM dd hh:mm aaa" ).format( new Date( NEWER ) );
		assertEquals( label, ( (TextView) cell.findViewById( R.id.text ) ).getText().toString() );
		assertNotNull( ( (ImageView) cell.findViewById( R.id.image ) ).getDrawable() );
		// The Tracker stub logs each hit under its tag, and the first hit names the gallery
		// screen.
		assertTrue( ShadowLog.getLogsForTag( "Tracker" ).get( 0 ).msg.startsWith( "CreationGallery" ) );
	}

	@Test
	public void galleryWarnsWhenFolderIsMissingOrEmpty() throws Exception
	{
		Activity gallery = launch().get();
		// With no folder at all, the grid is hidden and the warning is shown.
		assertEquals( View.GONE, grid( gallery ).getVisibility() );
		assertEquals( View.VISIBLE, gallery.findViewById( R.id.textWarn ).getVisibility() );

		folder().mkdirs();
		photo( OLDER, ".png", 80 );
		gallery = launch().get();
		// A folder that holds only non-JPEG files still counts as empty.
		assertEquals( View.VISIBLE, gallery.findViewById( R.id.textWarn ).getVisibility() );
	}

	@Test
	public void tappingACellOpensTheViewerWithThePhoto() throws Exception
	{
		File file = photo( OLDER, ".jpg", 120 );

		MultiPhotoViewer viewer = openFirst( launch().get() );

		assertEquals( file.getAbsolutePath(), viewer.getIntent().getStringExtra( "imgPath" ) );
		SubsamplingScaleImageView image = (SubsamplingScaleImageView) viewer.findViewById( R.id.imageView );
		// The view decodes the file off the main thread, so the loop idles and waits up to about
		// five seconds until the source width is known.
		for( int i = 0; i < 500 && image.getSWidth() == 0; i++ )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		assertEquals( 120, image.getSWidth() );
		assertEquals( 60, image.getSHeight() );
	}

	@Test
	public void deleteYesRemovesThePhotoAndNoKeepsIt() throws Exception
	{
		File kept = photo( OLDER, ".jpg", 80 );
		File file = photo( NEWER, ".jpg", 80 );
		ActivityController<Activity> gallery = launch();

		MultiPhotoViewer viewer = openFirst( gallery.get() );
		click( viewer, "Delete" );
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Delete File ?", shadowOf( ask ).getTitle().toString() );
		// The negative button must leave both the file and the viewer in place.
		ask.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( file.exists() );
		assertFalse( viewer.isFinishing() );

		click( viewer, "Delete" );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( file.exists() );
		assertEquals( "Your MultiPhoto is removeds.", ShadowToast.getTextOfLatestToast() );
		assertTrue( viewer.isFinishing() );

		// Pausing and resuming makes the gallery read the folder again, so the deleted photo drops
		// out of the list.
		gallery.pause().resume();
		assertEquals( Arrays.asList( kept.getAbsolutePath() ), listed( gallery.get() ) );
	}

	@Test
	public void shareOffersThePhotoInAChooser() throws Exception
	{
		File file = photo( OLDER, ".jpg", 80 );
		MultiPhotoViewer viewer = openFirst( launch().get() );

		click( viewer, "Share" );

		Intent chooser = shadowOf( viewer ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( "My Sketch Photo", chooser.getStringExtra( Intent.EXTRA_TITLE ) );
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, send.getAction() );
		// The photo is shared as a plain file URI in EXTRA_STREAM, wrapped in a chooser intent.
		assertEquals( Uri.fromFile( file ), send.getParcelableExtra( Intent.EXTRA_STREAM ) );
	}

	@Test
	public void helpPlaysTheAnimationAndCloses()
	{
		HelpActivity help = Robolectric.buildActivity( HelpActivity.class ).setup().get();

		ImageView gif = (ImageView) help.findViewById( R.id.gifview );
		assertEquals( ImageView.ScaleType.FIT_CENTER, gif.getScaleType() );
		// The drawable is an AnimatedImageDrawable that is already running, so the help screen
		// starts the GIF when it is set up.
		assertTrue( ( (AnimatedImageDrawable) gif.getDrawable() ).isRunning() );
		help.findViewById( R.id.imageButtonClose ).performClick();
		assertTrue( help.isFinishing() );
	}

	@Test
	public void backClosesEachScreen() throws Exception
	{
		photo( OLDER, ".jpg", 80 );
		Activity gallery = launch().get();
		Activity[] screens = { gallery, openFirst( gallery ), Robolectric.buildActivity( HelpActivity.class ).setup().get() };
		for( Activity screen : screens )
		{
			// Both DOWN and UP are sent, because an activity tracks Back on key down and acts on
			// it on key up.
			screen.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
			screen.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
			assertTrue( screen.isFinishing() );
		}
	}
}
