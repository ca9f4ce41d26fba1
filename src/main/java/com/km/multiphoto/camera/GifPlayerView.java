/*
 * Decodes a raw GIF resource with ImageDecoder, shows the drawable and starts its animation. A
 * decode failure is only logged, and the view keeps whatever image it had before.
 */
package com.km.multiphoto.camera;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Plays an animated GIF from res/raw, scaled as the given TYPE says.
 */
public class GifPlayerView extends ImageView
{
	public enum TYPE
	{
		FIT_CENTER
	}

	public GifPlayerView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void setAnimatedGif( int rawResourceId, TYPE type )
	{
		// TYPE is mapped onto ImageView.ScaleType by its name, so each TYPE constant must have the
		// exact name of a ScaleType constant, as FIT_CENTER does.
		setScaleType( ScaleType.valueOf( type.name() ) );
		try
		{
			// For an animated GIF, decodeDrawable returns an AnimatedImageDrawable, which is
			// Animatable; the cast below relies on the resource being animated.
			Drawable gif = ImageDecoder.decodeDrawable( ImageDecoder.createSource( getResources(), rawResourceId ) );
			setImageDrawable( gif );
			( (Animatable) gif ).start();
		}
		catch( IOException e )
		{
			Log.e( "KM", "Cannot play animation", e );
		}
	}
}
