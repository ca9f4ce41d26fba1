/*
 * Checks ThumbnailLoader against pictures with known content. The test saves synthetic half-red,
 * half-blue shots or a black-framed picture as JPEG, runs the loader's save, trim, decode, rotate
 * and scale calls, and then checks the sizes and the colour at chosen pixels. The colour checks
 * use loose thresholds, so JPEG drift does not matter. Sessions and cache clearing are checked
 * through the paths that getUrls reports. The storage state is set on the Robolectric shadow
 * before each loader is built.
 */
package com.km.multiphoto.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class ThumbnailLoaderTest
{
	/** A shot whose left half is red and right half blue. */
	private static Bitmap shot( int width, int height )
	{
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		bitmap.eraseColor( Color.RED );
		Canvas canvas = new Canvas( bitmap );
		// Clipping to the right half makes drawColor paint blue only where x is at least width /
		// 2; the left half stays red.
		canvas.clipRect( width / 2, 0, width, height );
		canvas.drawColor( Color.BLUE );
		return bitmap;
	}

	private static File jpeg( Bitmap bitmap, String name ) throws Exception
	{
		File file = new File( RuntimeEnvironment.getApplication().getFilesDir(), name );
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			// Quality 100 keeps the saved colours close enough to pass the 200/60 thresholds in
			// assertRedOrBlue.
			bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
		}
		return file;
	}

	private static void assertRedOrBlue( int expected, int pixel )
	{
		// Each assertion runs both ways: with expected RED, a pixel such as (250, 10, 20) passes
		// the first check and also the second, because it is not blue. A pixel that is neither
		// colour fails whenever red or blue is expected.
		assertEquals( expected == Color.RED, Color.red( pixel ) > 200 && Color.blue( pixel ) < 60 );
		assertEquals( expected == Color.BLUE, Color.blue( pixel ) > 200 && Color.red( pixel ) < 60 );
	}

	private static ThumbnailLoader loader( String storageState )
	{
		// The state is set before the constructor runs, because the loader chooses its storage
		// folder from it. MEDIA_MOUNTED leads to Constants.MULTI_PATH and MEDIA_REMOVED to the app
		// cache dir, as checked below.
		ShadowEnvironment.setExternalStorageState( storageState );
		return new ThumbnailLoader( RuntimeEnvironment.getApplication() );
	}

	private static Bitmap cache( ThumbnailLoader loader, int camera, int count )
	{
		// The 600x400 shot is twice the size of the 300x200 preview, which gives the 2.0 ratio
		// used in the strip-width check.
		return loader.cacheBitmap( shot( 600, 400 ), camera, new Point( 300, 200 ), count, new RectF() );
	}

	@Test
	public void cacheBitmapSavesSessionsAndReturnsTheAlignmentStrip() throws Exception
	{
		ThumbnailLoader loader = loader( Environment.MEDIA_MOUNTED );

		Bitmap strip = cache( loader, 0, 1 );
		cache( loader, 1, 2 );

		List<String> urls = loader.getUrls();
		File session = new File( urls.get( 0 ) ).getParentFile();
		assertEquals( new File( Constants.MULTI_PATH ), session.getParentFile() );
		assertEquals( Arrays.asList( new File( session, "1.jpeg" ).getPath(), new File( session, "2.jpeg" ).getPath() ), urls );
		// Camera 0 leaves red near the left edge while camera 1 leaves blue there, so the camera
		// index changes the saved image's orientation.
		assertRedOrBlue( Color.RED, BitmapFactory.decodeFile( urls.get( 0 ) ).getPixel( 10, 200 ) );
		assertRedOrBlue( Color.BLUE, BitmapFactory.decodeFile( urls.get( 1 ) ).getPixel( 10, 200 ) );

		// a third of the 300 px preview, times the 2.0 ratio of bitmap to preview width
		assertEquals( 198, strip.getWidth() );
		assertEquals( 400, strip.getHeight() );
		// Pixel x=100 of a 198-wide strip is blue, so the strip is cut from the right-hand (blue)
		// side of the bitmap. It also carries the alpha from Constants.alpha instead of being
		// opaque.
		assertEquals( Constants.alpha, Color.alpha( strip.getPixel( 100, 200 ) ) );
		assertRedOrBlue( Color.BLUE, strip.getPixel( 100, 200 ) );

		// a save that fails returns no strip and lists no path
		new File( session, "3.jpeg/in the way" ).mkdirs();
		// A directory now sits at the 3.jpeg path, so the save cannot open that file; cacheBitmap
		// then returns null and getUrls still holds two paths.
		assertNull( cache( loader, 0, 3 ) );
		assertEquals( 2, loader.getUrls().size() );
		// Writes to /dev/full fail with no space left, which shows that CopyStream passes the
		// IOException on to its caller.
		assertThrows( IOException.class, () -> loader.CopyStream( new ByteArrayInputStream( new byte[10] ), new FileOutputStream( "/dev/full" ) ) );

		ShadowSystemClock.advanceBy( Duration.ofSeconds( 1 ) );
		// After the clock moves one second, count 1 starts a new session: the path lands in a
		// different folder and the earlier two paths are dropped.
		cache( loader, 0, 1 );
		assertNotEquals( session, new File( loader.getUrls().get( 0 ) ).getParentFile() );
		assertEquals( 1, loader.getUrls().size() );

		ThumbnailLoader unmounted = loader( Environment.MEDIA_REMOVED );
		cache( unmounted, 0, 1 );
		// With storage removed, session folders sit directly under the app's cache dir.
		assertEquals( RuntimeEnvironment.getApplication().getCacheDir(), new File( unmounted.getUrls().get( 0 ) ).getParentFile().getParentFile() );
	}

	@Test
	public void trimBitmapCropsTheBlackBorder() throws Exception
	{
		Bitmap framed = Bitmap.createBitmap( 320, 240, Bitmap.Config.ARGB_8888 );
		framed.eraseColor( Color.BLACK );
		Canvas canvas = new Canvas( framed );
		canvas.clipRect( 48, 32, 272, 208 );
		// The grey box covers columns 48 to 271 and rows 32 to 207 on a black 320x240 frame.
		canvas.drawColor( Color.GRAY );
		File file = jpeg( framed, "framed.jpg" );

		ThumbnailLoader loader = new ThumbnailLoader( RuntimeEnvironment.getApplication() );
		// A file that cannot be read gives null rather than an exception.
		assertNull( loader.trimBitmap( file.getPath() + ".missing" ) );
		Bitmap trimmed = loader.trimBitmap( file.getPath() );

		// the crop runs from the first content column and row to the last one, exclusive
		assertEquals( 223, trimmed.getWidth() );
		assertEquals( 175, trimmed.getHeight() );
		assertNotEquals( Color.BLACK, trimmed.getPixel( 0, 0 ) );
		// Reading the file again shows that trimBitmap also overwrites the source file with the
		// cropped picture.
		Bitmap saved = BitmapFactory.decodeFile( file.getPath() );
		assertEquals( 223, saved.getWidth() );
		assertEquals( 175, saved.getHeight() );
	}

	@Test
	public void sampledDecodingFollowsEachSizeRule() throws Exception
	{
		File file = jpeg( shot( 1600, 1200 ), "large.jpg" );
		String path = file.getPath();
		ThumbnailLoader loader = new ThumbnailLoader( RuntimeEnvironment.getApplication() );

		// shorter side 1200 / 300 gives 4
		assertEquals( 400, loader.getBitmap( path, 400, 300 ).getWidth() );
		// shorter side 1200 / 600 gives 2
		assertEquals( 800, ThumbnailLoader.decodeSampledBitmapFromStream( file, (short) 600 ).getWidth() );

		// both stream decodes close what they open
		for( File fd : new File( "/proc/self/fd" ).listFiles() )
		{
			// getCanonicalFile resolves each descriptor link to the file it points at, so a
			// large.jpg still open would match here; this check depends on Linux /proc.
			assertNotEquals( file.getCanonicalFile(), fd.getCanonicalFile() );
		}

		// 1200 / 600 gives 2, then grows to 4 until 1600x1200 / 4² fits twice 100x600
		assertEquals( 400, ThumbnailLoader.decodeSampledBitmapFromFileTemp( path, 100, 600 ).getWidth() );
		// The stream form follows the same enlargement rule as the file form.
		assertEquals( 400, ThumbnailLoader.decodeSampledBitmapFromStream( new FileInputStream( file ), 100, 600 ).getWidth() );
		// height 1200 / 600 gives 2, then the width 1600 / 400 overrides it with 4
		assertEquals( 400, ThumbnailLoader.decodeSampledBitmapFromFile( path, 400, 600 ).getWidth() );
		// With width 800, both sides give 2, so the decode is 800 wide.
		assertEquals( 800, ThumbnailLoader.decodeSampledBitmapFromFile( path, 800, 600 ).getWidth() );

		assertNull( loader.getBitmap( path + ".missing", 400, 300 ) );
		// Both the path decode and the File decode return null for a missing file instead of
		// throwing.
		assertNull( ThumbnailLoader.decodeSampledBitmapFromStream( new File( path + ".missing" ), (short) 600 ) );
	}

	@Test
	public void getRotatedBitmapTurnsAndScaleDownResizes()
	{
		ThumbnailLoader loader = new ThumbnailLoader( RuntimeEnvironment.getApplication() );

		Bitmap back = loader.getRotatedBitmap( shot( 60, 40 ), 0 );
		Bitmap front = loader.getRotatedBitmap( shot( 60, 40 ), 1 );

		// The 60x40 shot comes back 40x60, so the bitmap is turned a quarter turn.
		assertEquals( 40, back.getWidth() );
		assertEquals( 60, back.getHeight() );
		assertRedOrBlue( Color.RED, back.getPixel( 20, 5 ) );
		// Camera 0 puts the red left half at the top and camera 1 puts the blue half there.
		assertRedOrBlue( Color.BLUE, front.getPixel( 20, 5 ) );
		// The one-size form yields a 30x30 square from the 40x60 input and the two-size form
		// yields exactly 30x20; neither keeps the aspect ratio.
		Bitmap square = ThumbnailLoader.scaleDown( back, 30, true );
		assertEquals( Arrays.asList( 30, 30 ), Arrays.asList( square.getWidth(), square.getHeight() ) );
		Bitmap sized = ThumbnailLoader.scaleDown( back, 30, 20, true );
		assertEquals( Arrays.asList( 30, 20 ), Arrays.asList( sized.getWidth(), sized.getHeight() ) );
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception
	{
		ThumbnailLoader loader = loader( Environment.MEDIA_MOUNTED );
		cache( loader, 0, 1 );
		ShadowSystemClock.advanceBy( Duration.ofSeconds( 1 ) );
		// Two sessions are made, one second apart, so the cache folder holds more than one session
		// folder before clearing.
		cache( loader, 0, 1 );
		cache( loader, 0, 2 );
		File cacheDir = new File( loader.getUrls().get( 0 ) ).getParentFile().getParentFile();

		loader.clearCache();

		// Clearing may finish later on another thread, so the loop idles the main looper and waits
		// up to about five seconds before the final check.
		for( int i = 0; i < 500 && cacheDir.list().length > 0; i++ )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		// No session folders are left either, so clearCache empties the whole cache folder and not
		// just the files.
		assertEquals( 0, cacheDir.list().length );
	}
}
