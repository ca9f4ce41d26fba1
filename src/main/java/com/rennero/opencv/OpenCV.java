/*
 * Wraps a native image-joining library: each public method hands image file paths and an output
 * path to a native routine and returns its boolean result. The library loads in the static
 * initializer, so it is in place before any native call, and a missing library fails when the
 * class loads.
 */
package com.rennero.opencv;

import android.util.Log;

public class OpenCV {
	private static final String TAG = "KM";
	
	
	static {
		// System.loadLibrary maps "game" to the platform file name, libgame.so on Android.
		System.loadLibrary("game");
		Log.d(TAG, "Loaded game library");
	}
   
    /**
     * Stitches two fixed sample photos into a fixed output path.
     */
    private void go(int levelNumber) {
        String pathToLeftImage = "/sdcard/Pictures/lefthalf.jpg";
        String pathToRightImage = "/sdcard/Pictures/righthalf.jpg";
        String pathToWriteOutputTo = "/sdcard/Pictures/out01.jpg"; 

        run2(pathToLeftImage, pathToRightImage, pathToWriteOutputTo);
    }

    
    public void onCreateTwin()
    {
    	go(1);
    }
  
    public boolean onCreateTwinImage(String leftImage, String rightImage, String outputPath){
    	return run2(leftImage, rightImage, outputPath);
    }
    public boolean onCreateThreeImage(String leftImage, String centerImage, String rightImage, String outputPath){
    	return run3(leftImage,centerImage, rightImage, outputPath);
    }
    /**
     * Paths go in grid order: top row left to right, then bottom row.
     */
    public boolean onCreateFourImage(String topleftImage, String topRightImage,String bottomLeftImage, String bottomRightImage, String outputPath){
    	return run4(topleftImage, topRightImage,bottomLeftImage,bottomRightImage,outputPath);
    }
    
    private static native void setWorkingDir(String workingDir);
    
    
    private static native boolean run2(String leftImage, String rightImage, String outputPath);
    
    private static native boolean run3(String leftImage, String centerImage, String rightImage, String outputPath);
    
    private static native boolean run4(String topleftImage, String topRightImage,String bottomLeftImage, String bottomRightImage, String outputPath);
     
}
