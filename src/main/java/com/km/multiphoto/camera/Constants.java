/*
 * Shared values: the paint alpha for drawn strips and the external folder that caches photos.
 */
package com.km.multiphoto.camera;

import java.io.File;

public class Constants {

	public static int alpha=153;
	public static String MULTI_PATH = android.os.Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "Rennero"
			+ File.separator
			+ "MultiCamera"
			+ File.separator
			+ "cache";

}
