// Stand-in for the game engine's DirectorJNI: records and prints each platform event it is given.
package com.calrelin.android.engine;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DirectorJNI {
	/** Each event as "NAME {json}", in the order received. */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public static void enqueuePlatformEvent(PlatformContext platform, Context context, String name, JSONObject json) {
		String event = name + " " + json;
		events.add(event);
		System.out.println("[engine] " + event);
	}
}
