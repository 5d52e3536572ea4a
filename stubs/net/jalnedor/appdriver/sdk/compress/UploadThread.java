// Stand-in for the AppDriver tracker's UploadThread: runs, then records the upload through the given handler.
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalnedor.appdriver.sdk.AppDriverTracker;

public class UploadThread extends Thread {
	private final Handler handler;
	private final String key;

	public UploadThread(Context context, Handler handler, String key) {
		this.handler = handler;
		this.key = key;
	}

	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppDriverTracker.record("upload(" + key + ") mainThread=" + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});
	}
}
