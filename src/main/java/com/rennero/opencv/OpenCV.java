package com.rennero.opencv;

import android.util.Log;

public class OpenCV {
	private static final String TAG = "KM";
	
	
	static {
		// Loads the native library once, when the class is first used; the native methods below
		// fail if it cannot be loaded.
		System.loadLibrary("game");
		Log.d(TAG, "Loaded game library");
	}
   
    /**
     * Uses fixed sample paths; run2's third argument receives an output file path here, although
     * the native parameter is named timestamp.
     */
    private void go(int levelNumber) {
        String pathToSquareTemplate = "/sdcard/Pictures/lefthalf.jpg";
        String pathToPuzzleGrid = "/sdcard/Pictures/righthalf.jpg";
        String pathToWriteOutputTo = "/sdcard/Pictures/out01.jpg"; 

        run2(pathToSquareTemplate, pathToPuzzleGrid, pathToWriteOutputTo);
    }

    
    public void onCreateTwin()
    {
    	go(1);
    }
  
    public boolean onCreateTwinImage(String leftIamge, String rightImage, String timestamp){
    	return run2(leftIamge, rightImage, timestamp);
    }
    public boolean onCreateThreeImage(String leftIamge, String centerImage, String rightImage, String timestamp){
    	return run3(leftIamge,centerImage, rightImage, timestamp);
    }
    public boolean onCreateFourImage(String topleftImage, String topRightImage,String bottomLeftImage, String bottomRightImage, String timestamp){
    	return run4(topleftImage, topRightImage,bottomLeftImage,bottomRightImage,timestamp);
    }
    
    private static native void setWorkingDir(String workingDir);
    
    
    private static native boolean run2(String topImage, String bottomImage, String timestamp);
    
    private static native boolean run3(String topLeft, String topRight, String bottomleft, String timestamp);
    
    private static native boolean run4(String topleftImage, String topRightImage,String bottomLeftImage, String bottomRightImage, String timestamp);
     
}
