/*
 * Checks that OpenCV stitches overlapping JPEG crops of one synthetic scene back into a picture
 * about the scene's size. It also checks that stitching fails on crops that do not overlap or on a
 * missing input, and that no output is written then. The scene is drawn once per test instance
 * from a fixed random seed, and every crop is cut from it at 95 quality.
 */
package com.rennero.opencv;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith( RobolectricTestRunner.class )
public class OpenCVTest
{
	private static final int W = 900, H = 600;

	private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
	/**
	 * Each test instance builds its own scene; the fixed seed makes every build identical.
	 */
	private final Bitmap scene = scene();

	/** A 900x600 picture full of coloured shapes, so that overlapping crops have features to match. */
	private static Bitmap scene()
	{
		Bitmap bitmap = Bitmap.createBitmap( W, H, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bitmap );
		canvas.drawColor( Color.WHITE );
		Paint paint = new Paint();
		// The fixed seed makes the shapes the same on every run, so matching does not depend on
		// chance.
		Random random = new Random( 7 );
		for( int i = 0; i < 400; i++ )
		{
			paint.setColor( Color.rgb( random.nextInt( 256 ), random.nextInt( 256 ), random.nextInt( 256 ) ) );
			int x = random.nextInt( W ), y = random.nextInt( H ), size = 8 + random.nextInt( 40 );
			if( i % 2 == 0 )
				canvas.drawRect( x, y, x + size, y + size / 2, paint );
			else
				canvas.drawCircle( x, y, size / 2, paint );
		}
		return bitmap;
	}

	private String crop( String name, int left, int top, int right, int bottom ) throws Exception
	{
		File file = new File( dir, name + ".jpg" );
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			// Quality 95 keeps edges sharp enough for feature matching.
			Bitmap.createBitmap( scene, left, top, right - left, bottom - top ).compress( Bitmap.CompressFormat.JPEG, 95, out );
		}
		return file.getPath();
	}

	private void assertWholeScene( String path )
	{
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( path, size );
		// The tolerance is 45 px on width and 30 px on height, allowing for the edges that
		// stitching warps or crops.
		assertEquals( W, size.outWidth, W / 20 );
		assertEquals( H, size.outHeight, H / 20 );
	}

	@Test
	public void stitchesTwoThreeAndFourOverlappingPhotos() throws Exception
	{
		OpenCV openCV = new OpenCV();
		String out2 = new File( dir, "out2.jpg" ).getPath();
		String out3 = new File( dir, "out3.jpg" ).getPath();
		String out4 = new File( dir, "out4.jpg" ).getPath();

		// Columns 0 to 540 and 360 to 900 share a 180 px band, a fifth of the scene's width.
		assertTrue( openCV.onCreateTwinImage( crop( "left", 0, 0, 540, H ), crop( "right", 360, 0, W, H ), out2 ) );
		assertWholeScene( out2 );

		// Each neighbouring pair shares 150 px: 250 to 400 and 500 to 650.
		assertTrue( openCV.onCreateThreeImage( crop( "l", 0, 0, 400, H ), crop( "c", 250, 0, 650, H ), crop( "r", 500, 0, W, H ), out3 ) );
		assertWholeScene( out3 );

		// A 2x2 grid overlapping 180 px across and 120 px down (rows 240 to 360).
		assertTrue( openCV.onCreateFourImage( crop( "tl", 0, 0, 540, 360 ), crop( "tr", 360, 0, W, 360 ), crop( "bl", 0, 240, 540, H ),
				crop( "br", 360, 240, W, H ), out4 ) );
		assertWholeScene( out4 );
	}

	@Test
	public void answersFalseWhenAPhotoIsMissingOrTheyDoNotOverlap() throws Exception
	{
		String out = new File( dir, "out.jpg" ).getPath();

		// Columns 400 to 500 fall in neither crop, so there is nothing to match.
		assertFalse( new OpenCV().onCreateTwinImage( crop( "left", 0, 0, 400, H ), crop( "right", 500, 0, W, H ), out ) );

		assertFalse( new OpenCV().onCreateTwinImage( crop( "left", 0, 0, 540, H ), new File( dir, "missing.jpg" ).getPath(), out ) );
		// Both failing calls used this output path, so neither of them wrote a file.
		assertFalse( new File( out ).exists() );
	}
}
