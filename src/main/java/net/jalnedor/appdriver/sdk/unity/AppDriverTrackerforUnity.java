/*
 * Static facade that forwards each call to AppDriverTracker with the same arguments, so callers
 * can reach the tracker through plain static methods. The conversion and action calls switch the
 * tracker into Unity mode first. The event, purchase and settings calls pass straight through and
 * leave that flag alone.
 */
package net.jalnedor.appdriver.sdk.unity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalnedor.appdriver.sdk.AppDriverTracker;
import net.jalnedor.appdriver.sdk.compress.UploadThread;

public final class AppDriverTrackerforUnity
{
  /**
   * Unlike the conversion and action methods, this does not set Unity mode first.
   */
  public static void trackEvent(int id, String key)
  {
    AppDriverTracker.trackEvent(id, key);
  }

  public static void trackConversion(Context context, int id, String key)
  {
    // Unity mode is set before every conversion call and stays on afterwards, because no method
    // here turns it off.
    AppDriverTracker.setUnityMode(true);
    AppDriverTracker.trackConversion(context, id, key);
  }

  public static void trackConversionWithValue(Context context, int id, String key, int value)
  {
    AppDriverTracker.setUnityMode(true);
    AppDriverTracker.trackConversionWithValue(context, id, key, value);
  }

  public static void trackConversionWithValueAndData(Context context, int id, String key, int value, String data)
  {
    AppDriverTracker.setUnityMode(true);
    AppDriverTracker.trackConversionWithValueAndData(context, id, key, value, data);
  }

  public static void startUpload(Context context, String key)
  {
    // Each call starts a new UploadThread. The Handler is bound to the main looper, so anything
    // posted to it runs on the UI thread whichever thread calls this.
    new UploadThread(context, new Handler(Looper.getMainLooper()), key).start();
  }

  public static void trackAction(String action)
  {
    AppDriverTracker.setUnityMode(true);
    AppDriverTracker.trackAction(action);
  }

  public static void trackActionWithData(String action, String data)
  {
    AppDriverTracker.setUnityMode(true);
    AppDriverTracker.trackActionWithData(action, data);
  }

  /**
   * Passes through without setting Unity mode.
   */
  public static void trackPurchase(String itemId, String currency, float price, int quantity, String data)
  {
    AppDriverTracker.trackPurchase(itemId, currency, price, quantity, data);
  }

  public static void setDebugMode(boolean enabled)
  {
    AppDriverTracker.setDebugMode(enabled);
  }

  public static void setUserId(String userId)
  {
    AppDriverTracker.setUserId(userId);
  }

  public static void setTestMode(boolean enabled)
  {
    AppDriverTracker.setTestMode(enabled);
  }

  public static void setChannel(String channel)
  {
    AppDriverTracker.setChannel(channel);
  }

  public static void setLogEnabled(boolean enabled)
  {
    AppDriverTracker.setLogEnabled(enabled);
  }
}
