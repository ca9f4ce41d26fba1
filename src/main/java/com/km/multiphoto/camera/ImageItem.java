/*
 * Holds a display label and a file path. CreationsAdapter and the tests only read them back.
 */
package com.km.multiphoto.camera;

/**
 * One gallery cell: the photo's date label and its path.
 */
public class ImageItem
{
	private String title;
	private String imagePath;

	public ImageItem( String title, String imagePath )
	{
		this.title = title;
		this.imagePath = imagePath;
	}

	public String getTitle()
	{
		return title;
	}

	public String getImagePath()
	{
		return imagePath;
	}
}
