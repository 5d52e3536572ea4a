/*
 * Game activity that, in onCreate, builds a PlatformContext and the handler the engine posts its
 * requests to.
 */
package com.calrelin.android.farawaykingdom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.calrelin.android.engine.PlatformContext;

/** The game's Activity: the engine posts its platform requests to msgHandler. */
public class FKBaseActivity extends Activity {
	public PlatformContext platformContext = null;
	public Handler msgHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platformContext = new PlatformContext();
		// msgHandler stays null until onCreate has run, so callers must build the activity through
		// setup first.
		msgHandler = new GeneralFKMsgHandler(platformContext, this);
	}
}
