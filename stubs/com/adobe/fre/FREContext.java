// Stand-in for the AIR runtime's FREContext: the runtime hands each context its activity.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity = null;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The runtime's part: the activity that hosts the AIR application. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
