package jp.melviria.tracking.android.unity;

import android.app.Activity;

import jp.melviria.tracking.android.Application;
import jp.melviria.tracking.android.Rest;
import jp.melviria.tracking.android.TrackVirgin;
import jp.melviria.tracking.android.utils.Logger;

/**
 * Default-mode worker. It opens the browser only if TrackVirgin decides to, and always sends the
 * track.
 */
final class UnityConnector$2
  implements Runnable
{
  final Activity activity;

  UnityConnector$2(final Activity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    try
    {
      Application application = Application.load(this.activity);
      
      TrackVirgin tv = new TrackVirgin();
      // True means a browser was opened, which is the only case where a relaunch is needed.
      boolean tryOpenBrowserWithVersion = tv.tryOpenBrowserWithVersion(this.activity, null, application);
      
      if (tryOpenBrowserWithVersion) {
        UnityConnector.pause();
        
        // The relaunch gets its own thread because relaunchUnityPlayer may block indefinitely.
        new Thread(new UnityConnector$2$1(this)).start();
      }
      // Runs whether or not the browser was opened, and without waiting for the relaunch.
      Rest rest = new Rest(this.activity);
      rest.sendTrack();
    }
    catch (Exception e)
    {
      Logger.error(jp.melviria.tracking.android.bland.Service.name.getValue() + " Track", "アプリ起動に失敗しました", e);
    }
  }
}
