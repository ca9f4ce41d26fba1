/*
 * Turns each ImageItem into a grid cell showing its title and a thumbnail. A row is inflated only
 * when the grid passes no recycled one. On every bind the thumbnail is decoded again from the
 * item's file, aiming at 200x200.
 */
package com.km.multiphoto.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of CreationGallery: each shows the photo's date label and a thumbnail decoded at a
 * reduced size.
 */
public class CreationsAdapter extends ArrayAdapter<ImageItem>
{
	private static final int THUMB_SIZE = 200;
	/**
	 * Inflation needs this id, so it is kept from the constructor.
	 */
	private int layoutResourceId;

	public CreationsAdapter( Context context, int layoutResourceId, ArrayList<ImageItem> data )
	{
		super( context, layoutResourceId, data );
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View row = convertView;
		// A recycled row keeps its child views, so only the text and the bitmap have to be reset
		// for the new position.
		if( row == null )
		{
			// Passing false for attachToRoot leaves adding the row to the grid itself, while
			// parent still supplies the layout parameters.
			row = LayoutInflater.from( getContext() ).inflate( layoutResourceId, parent, false );
		}
		ImageItem item = getItem( position );
		( (TextView) row.findViewById( R.id.text ) ).setText( item.getTitle() );
		( (ImageView) row.findViewById( R.id.image ) ).setImageBitmap( ThumbnailLoader.decodeSampledBitmapFromFileTemp( item.getImagePath(), THUMB_SIZE, THUMB_SIZE ) );
		return row;
	}
}
