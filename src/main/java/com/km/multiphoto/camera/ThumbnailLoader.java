/*
 * Saves a series of camera frames as JPEG files in a per-series folder under a cache directory.
 * For each frame it returns a partly transparent copy of the frame's right edge, a third of the
 * display wide. saveDir and mUrls hold the series: cacheBitmap with imageCount 1 creates both and
 * later calls add to them, so each series starts with 1. Other methods decode files at reduced
 * sample sizes, crop black borders off a saved file in place, mirror and rotate frames, and empty
 * the cache folder in the background.
 */
package com.km.multiphoto.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class ThumbnailLoader {

	private static final String TAG = "KM";

	private static final int MAX_SIZE = 1000;
	private File cacheDir;
	public static HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();
	/**
	 * Current series folder, named by the time of its first frame; null until imageCount 1
	 * arrives.
	 */
	File saveDir = null;
	private Context mContext;
	/**
	 * Paths of the JPEGs saved in the current series, in save order.
	 */
	private List<String> mUrls;

	public ThumbnailLoader(Context context) {
		this.mContext = context;
		// Find the dir to save cached images
		String sdState = android.os.Environment.getExternalStorageState();
		// The external folder is used only while storage is mounted; otherwise the app's private
		// cache directory is used.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Constants.MULTI_PATH);
		} else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		// An empty .nomedia file keeps Android's media scanner out of this folder; creation errors
		// are ignored.
		File nomedia = new File(cacheDir, ".nomedia");

		try {
			nomedia.createNewFile();
		} catch (IOException e) {
		}

	}

	/**
	 * Saves the whole frame as imageCount.jpeg and returns the strip; point is the display size
	 * and gapRect the margins around the preview. Out of memory and the exceptions caught below
	 * return null, except ConnectTimeoutException, which returns the strip.
	 */
	public Bitmap cacheBitmap(Bitmap bitmap, int mCurrentCameraId, Point point,
			int imageCount, RectF gapRect) {

		Bitmap galleryBmp = null;
		Bitmap original = bitmap;

		Log.v(TAG, "Starting Bitmap is saving : w=" + bitmap.getWidth()
				+ ", h=" + bitmap.getHeight());

		// imageCount 3 writes 3.jpeg, replacing any earlier file of that name.
		String name = imageCount + ".jpeg";

		if (imageCount == 1) {
			mUrls = new ArrayList<String>();
			saveDir = new File(cacheDir,
					Long.toString(System.currentTimeMillis()));
			saveDir.mkdirs();

		}
		File f = new File(saveDir, name);
		if (f.exists()) {
			f.delete();
		}

		if (bitmap != null) {

			InputStream is = null;
			try {

				// Camera id 1 is mirrored left to right by an x scale of -1, and the mirrored copy
				// feeds both the strip and the saved file.
				if (mCurrentCameraId == 1) {

					// Horizontal mirror for the front camera
					float[] mirrorY = { 
							-1, 0, 0,
							0, 1, 0,
							0, 0, 1,
							};
					Matrix matrixMirrorY = new Matrix();
					matrixMirrorY.setValues(mirrorY);

					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrixMirrorY,
							true);

				}

				Log.v(TAG, "Bitmap is saving : w=" + bitmap.getWidth()
						+ ", h=" + bitmap.getHeight());

				float wd = point.x;
				float hd = point.y;

				int bh = bitmap.getHeight();
				int bw = bitmap.getWidth();

				// Preview size on screen: a 1080-wide display with 40-pixel side gaps gives w =
				// 1000.
				int h = (int) (hd - ( gapRect.top + gapRect.bottom));
				int w = (int) (wd - ( gapRect.left + gapRect.right));

				float hDiff = bh*1.0f / h;
				float wDiff = bw*1.0f / w;
				
				// A third of the display width, in frame pixels: 0.33 × 1080 = 356.4; a 2000-wide
				// frame over w = 1000 gives wDiff 2, so x = 712.8, truncated to 712.
				float x = (float) (.33 * point.x);
				
				x=x*wDiff;

				galleryBmp = Bitmap.createBitmap((int) x, bitmap
						.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas temp = new Canvas(galleryBmp);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				// The shared alpha from Constants makes the strip partly transparent.
				paint.setAlpha(Constants.alpha);

				int d = (int) x;
				
				// The rightmost d columns, 1288 to 1999 in that example, are drawn 1:1 into the
				// strip.
				float fromX = (float) (bitmap.getWidth() - d), fromY = 0.0f;
				
				// Source rectangle
				Rect sourceRect = new Rect((int) fromX, (int) fromY,
						bitmap.getWidth(), bitmap.getHeight());

				// Destination rectangle
				RectF destRect = new RectF(0, 0, temp.getWidth(), temp
						.getHeight());
				temp.drawBitmap(bitmap, sourceRect, destRect, paint);

				
				Log.v(TAG, "(" + fromX + ", 0 ," + bitmap.getWidth()
						 + " , " + bitmap.getHeight());

				
				// The whole frame, not the strip, is saved at JPEG quality 85.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				is = new ByteArrayInputStream(baos.toByteArray());
				try (OutputStream os = new FileOutputStream(f)) {
					CopyStream(is, os);
				}
				// The path is listed only once the file is written, so a failed save lists none.
				mUrls.add(f.getAbsolutePath());

			} catch (OutOfMemoryError e) {
				
				// Out of memory returns null and drops any strip already built.
				e.printStackTrace();
				// Only the mirrored copy is freed; the caller's bitmap stays usable.
				if (bitmap != original) {
					bitmap.recycle();
				}
				System.gc();
				return null;
			} catch (ConnectTimeoutException e) {
				
			} catch (IOException ioe) {
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}

		return galleryBmp;
	}

	/**
	 * Null when no file is at url or decoding throws; f is a File, so the File overload decodes
	 * it.
	 */
	public Bitmap getBitmap(String url, int requiredWidth, int requiredHeight) {

		Bitmap bitmap = null;
		File f = new File(url);
		if (f.exists())
			try {
				bitmap = decodeSampledBitmapFromFile(f, requiredWidth,
						requiredHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return bitmap;

	}

	/**
	 * Decodes the saved file downsampled toward 1500 × 1500, crops black borders, overwrites the
	 * file with the cropped JPEG and returns the crop; null if decoding fails.
	 */
	public Bitmap trimBitmap(String url) {
		Bitmap tempBitmap = getBitmap(url, 1500, 1500);
		if (tempBitmap == null) {
			return null;
		}
		int originalW, originalH;
		originalW = tempBitmap.getWidth();
		originalH = tempBitmap.getHeight();
		// Row-major: pixel (rx, ry) sits at rx + ry × W.
		int[] pixels = new int[tempBitmap.getWidth() * tempBitmap.getHeight()];
		tempBitmap.getPixels(pixels, 0, tempBitmap.getWidth(), 0, 0,
				tempBitmap.getWidth(), tempBitmap.getHeight());
		int datum = 0;
		int W = tempBitmap.getWidth();
		int H = tempBitmap.getHeight();
		// Each scan skips the outer tenth of the other axis: for H = 1000 the left and right scans
		// read rows 100 to 899.
		double imgScale = .1;

		int imgLeft;
		int imgTop;
		int imgRight;
		int imgBottom;
		// Left and top grow from 0, right and bottom shrink from 10000; a side with no hit keeps
		// its start value.
		int cropLeft = 0;
		int cropTop = 0;
		int cropRight = 10000;
		int cropBottom = 10000;
		// LEFT //
		for (int ry = (int) (H * imgScale); ry < H - H * imgScale; ry++) {
			for (int rx = 0; rx < W; rx++) {
				datum = pixels[(rx + ry * W)];
				// Only exact opaque black counts as border; near-black stops the scan.
				if (datum != Color.BLACK) {
					// The largest hit over all rows wins, so the deepest border is cleared: hits
					// at 5, 12 and 8 give 12.
					if (rx > cropLeft) {
						cropLeft = rx;
					}
					break;
				}
			}
		}
		imgLeft = cropLeft;
		
		//RIGHT //
		for (int ry = (int) (H * imgScale); ry < H - H * imgScale; ry++) {
			for (int rx = W - 1; rx > 0; rx--) {
				datum = pixels[(rx + ry * W)];
				if (datum != Color.BLACK) {
					if (rx < cropRight) {
						cropRight = rx;
					}
					break;
				}

			}
		}
		imgRight = cropRight;
		
		
		// TOP//
		for (int rx = (int) (W * imgScale); rx < W - W * imgScale; rx++) {
			for (int ry = 0; ry < H; ry++) {
				datum = pixels[(rx + ry * W)];
				if (datum != Color.BLACK) {
					if (ry > cropTop) {
						cropTop = ry;
					}
					break;
				}

			}
		}
		imgTop = cropTop;
		
		//BOTTOM //
		for (int rx = W - (int) (W * imgScale); rx > (int) (W * imgScale); rx--) {
			for (int ry = H - 1; ry > 0; ry--) {
				datum = pixels[(rx + ry * W)];
				if (datum != Color.BLACK) {
					if (ry < cropBottom) {
						cropBottom = ry;
					}
					break;
				}

			}
		}
		imgBottom = cropBottom;
		
		// Rect right and bottom are exclusive, so the last content column and row fall just
		// outside the crop.
		Rect cropRect = new Rect(imgLeft, imgTop, imgRight, imgBottom);
		Rect destRect = new Rect(0, 0, cropRect.width(), cropRect.height());

		Log.e(TAG, "******Cropping Rect************************");
		Log.e(TAG, "w : " + cropRect.width() + " h : " + cropRect.height());
		Log.e(TAG, "left: "+imgLeft +"top: "+ imgTop +"right: "+ imgRight +"bottom: "+  imgBottom);

		Log.e(TAG, "***************Bitmap**********************");
		Log.e(TAG, "w : " + originalW + " h : " + originalH);

		
		
		Bitmap newSizeBitmap = Bitmap.createBitmap(cropRect.width(),
				cropRect.height(), Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newSizeBitmap);
		newCanvas.drawBitmap(tempBitmap, cropRect, destRect, null);
	
		// The file is deleted before the crop is written; a failed write is only printed and the
		// crop is still returned.
		File f=new File(url);
		if(f.exists()){
			f.delete();
		}
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newSizeBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			InputStream is = new ByteArrayInputStream(baos.toByteArray());
			try (OutputStream os = new FileOutputStream(f)) {
				CopyStream(is, os);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return newSizeBitmap;
	}

	/**
	 * Reads the size first, then decodes in RGB_565 at the chosen sample size. For 3000 × 4000
	 * with 1500 × 1500 required, round(4000 / 1500) = 3 and 3000 / 3 = 1000 fits, so 3 stands.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String absoluteUrl,
			int requiredWidth, int requiredHeight) {
		int originalW, originalH;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absoluteUrl, options);
		originalH = options.outHeight;
		originalW = options.outWidth;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int inSampleSize = 1;
		if (originalH > requiredHeight) {
			inSampleSize = Math.round((float) originalH / (float) requiredHeight);
		}
		int expectedWidth = originalW / inSampleSize;
		// A width that still does not fit replaces the height ratio rather than combining with it.
		if (expectedWidth > requiredWidth) {
			inSampleSize = Math
					.round((float) originalW / (float) requiredWidth);
		}

		options.inSampleSize = inSampleSize;

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(absoluteUrl, options);
	}

	/**
	 * Output is square whatever the input's shape; out of memory returns the input unchanged.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		Bitmap retVal=null;
		try {
			retVal = Bitmap.createScaledBitmap(realImage, (int) maxImageSize,
					(int) maxImageSize, filter);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			retVal = realImage;
		}
		return retVal;
	}
	/**
	 * Returns at once; deletion runs on the AsyncTask's background thread.
	 */
	public  void clearCache() {
		 new clearCache().execute();	         
	}
	/**
	 * Empties cacheDir on a background thread, session folders and their photos included.
	 */
	public class clearCache extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// clear SD cache
			File[] files = cacheDir.listFiles();

			for (File f : files) {
				delete(f);
			}
			return null;
		}

		// File.delete fails on a folder that still holds files, so its contents go first.
		private void delete(File f) {
			if (f.isDirectory()) {
				for (File child : f.listFiles()) {
					delete(child);
				}
			}
			f.delete();
		}
		
	}

	public static Bitmap decodeSampledBitmapFromStream(File imageFile,
			short requiredSize) {
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = new FileInputStream(imageFile)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e1) {
		}

		options.inSampleSize = calculateInSampleSize(options, requiredSize);

		options.inTempStorage = new byte[16 * 1024];
		options.inJustDecodeBounds = false;

		try (InputStream in = new FileInputStream(imageFile)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
		}

		return bitmap;
	}

	/**
	 * Uses the shorter side: 4000 × 3000 with requiredSize 500 gives round(3000 / 500) = 6.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			short requiredSize) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > requiredSize || width > requiredSize) {
			if (width > height)
				inSampleSize = Math.round((float) height
						/ (float) requiredSize);
			else
				inSampleSize = Math.round((float) width / (float) requiredSize);
		}
		return inSampleSize;
	}

	/**
	 * Copies in 1 KB chunks until end of stream. A read or write error goes to the caller, which
	 * closes both streams.
	 */
	public void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	/**
	 * Static synchronized: it shares the class lock with the InputStream decode below.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFileTemp(
			String filename, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Buffers is.available() bytes into an array so both decode passes read the same data.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromStream(
			InputStream is, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BufferedOutputStream out = null;
		try {

			byte[] data = new byte[is.available()];
			out = new BufferedOutputStream(new ByteArrayOutputStream(
					is.available()));
			// Fill the buffer from the stream before decoding
			int offset = 0;
			// read may return fewer bytes than asked, so it loops until the array is full or the
			// stream ends.
			while (offset < data.length) {
				int count = is.read(data, offset, data.length - offset);
				if (count == -1)
					break;
				offset += count;
			}
			out.write(data);
			out.flush();
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
			return bitmap;
		} catch (IOException ex) {
			ex.printStackTrace();
			return bitmap;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap decodeSampledBitmapFromFile(File imageFile,
			int requiredWidth, int requiredHeight) {
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = new FileInputStream(imageFile)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e1) {
		}

		options.inSampleSize = calculateInSampleSize(options, requiredWidth,
				requiredHeight);

		options.inTempStorage = new byte[16 * 1024];
		options.inJustDecodeBounds = false;

		try (InputStream in = new FileInputStream(imageFile)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
		}

		return bitmap;
	}

	/**
	 * Starts from the shorter side's ratio, then steps up until the decoded pixels are at most
	 * twice the requested area: 4000 × 1000 with 500 × 500 gives 2, leaving 1,000,000 over the
	 * 500,000 cap, so 3, about 444,000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int requiredWidth, int requiredHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > requiredHeight || width > requiredWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height
						/ (float) requiredHeight);
			} else {
				inSampleSize = Math
						.round((float) width / (float) requiredWidth);
			}
			final float totalPixels = width * height;
			final float totalReqPixelsCap = requiredWidth * requiredHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	/**
	 * Rotates 90 degrees clockwise; camera id 1 is mirrored first, as postConcat and postRotate
	 * apply in call order.
	 */
	public Bitmap getRotatedBitmap(Bitmap inputBitmap, int mCurrentCameraId) {
		Bitmap rotatedBitmap = null;
		Matrix mtx = new Matrix();

		try {
			if (mCurrentCameraId == 1) {
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0,
						1 });
				mtx.postConcat(matrixMirrorY);
				mtx.postRotate(90);
			} else {
				mtx.postRotate(90);
			}
			rotatedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap
					.getWidth(), inputBitmap.getHeight(), mtx, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The retry rotates the whole shot at a quarter of each dimension.
			mtx.postScale(0.25f, 0.25f);
			// A second out-of-memory error is not caught.
			rotatedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap
					.getWidth(), inputBitmap.getHeight(), mtx, true);
			Log.e("loader", "width:"+rotatedBitmap.getWidth()+" height:"+rotatedBitmap.getHeight());
		}
		return rotatedBitmap;

	}

	public static Bitmap scaleDown(Bitmap realImage, float maxImageWidth,
			float maxImageHeight, boolean filter) {
		Bitmap retVal = null;
		try {
			retVal = Bitmap.createScaledBitmap(realImage, (int) maxImageWidth,
					(int) maxImageHeight, filter);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			retVal = realImage;
		}
		return retVal;
	}

	/**
	 * Returns the live list; a new series gets a new list, so an earlier one stays as it was.
	 */
	public List<String> getUrls() {
		return mUrls;
	}

	public void setUrls(List<String> urls) {
		mUrls = urls;
	}

	public interface ImageLoaderListener {
		void onComplete(Bitmap result);

		void onError();
	}

}
