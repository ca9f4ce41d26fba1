/*
 * Stand-in for the analytics service's hit builders, which are not on Maven Central: a screen
 * view hit is a map holding its type.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class AppViewBuilder
	{
		public Map<String, String> build()
		{
			Map<String, String> hit = new HashMap<String, String>();
			hit.put( "type", "screenview" );
			return hit;
		}
	}
}
