/*
 * Decides, once per install, whether to open the browser with the virgin tracking URL and reports
 * whether it did. Both entry points check the shared "OpenedBrowser" flag, may start the service
 * first, and then go through openBrowserOnce, which opens the URL and sets the flag.
 * tryOpenBrowser opens whenever the flag is unset. tryOpenBrowserWithVersion adds checks on the
 * browser mode and on settings from the Application argument.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.BrowserStatus;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class TrackVirgin extends Virgin {
    /**
     * Without an interceptor, the URL carries the configured redirect URL. With one, the URL has
     * no redirect, and onBrowserOpened is called after the launch.
     */
    private void openBrowserOnce(Context context, BrowserInterceptor interceptor) {
        SharedPreferences pref = MetaDataProxy.getPreferences(context);
        if (interceptor == null) {
            super.openUrl(context, MetaDataProxy.getString(context, MetaData.RedirectUrl));
        } else {
            super.openUrl(context, null);
            interceptor.onBrowserOpened(context);
        }
        // The flag is set even when the launch failed, because startBrowser only logs its errors.
        pref.edit().putBoolean(Virgin.openedBrowserKey, true).commit();
    }

    /**
     * ブラウザを起動する
     *
     * @param context アプリケーションコンテキスト
     */
    public final boolean tryOpenBrowser(Context context, BrowserInterceptor interceptor) {
        boolean force = false;
        Logger.loadEnabledFromMeta(context);

        SharedPreferences pref = MetaDataProxy.getPreferences(context);
        // Returns true only on the call that opened the browser; every later call returns false.
        if (!pref.getBoolean(Virgin.openedBrowserKey, false)) {
            if (Virgin.activeValue.equals(MetaDataProxy.getString(context, MetaData.AsoManager))) {
                super.startAsoService(context);
            }
            force = true;
            openBrowserOnce(context, interceptor);
        }

        return force;
    }

    public final boolean tryOpenBrowserWithVersion(Context context, BrowserInterceptor interceptor, Application application) {
        Logger.loadEnabledFromMeta(context);

        boolean force = false;
        SharedPreferences pref = MetaDataProxy.getPreferences(context);
        try {
            if (!pref.getBoolean(Virgin.openedBrowserKey, false)) {
                if (Virgin.activeValue.equals(MetaDataProxy.getString(context, MetaData.AsoManager))) {
                    super.startAsoService(context);
                }


                // In referrer mode nothing opens and the flag stays unset.
                if (!(super.matchesBrowser(context, Browser.referrer))) {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    // For example, with a not-open version "1.2.0" and an app versionName "1.2.0",
                    // nothing opens. The flag stays unset, so a later app version can still open.
                    // Otherwise, activityAndForce mode or an active browser status opens the
                    // browser.
                    if (application.getNotOpenBrowserVersion() != null && application.getNotOpenBrowserVersion().length() > 0 && application.getNotOpenBrowserVersion().equals(info.versionName)) {
                        // not activity and force
                    } else if (super.matchesBrowser(context, Browser.activityAndForce) || BrowserStatus.active.equals(application.getBrowserStatus())) {
                        force = true;
                        openBrowserOnce(context, interceptor);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(Service.name.getValue(), "メタデータにアプリバージョン情報が存在しません。", e);
        }
        return force;
    }

    /**
     * Builds the same URL that openBrowserOnce would open, without launching anything or touching
     * the flag.
     */
    public final String getVirginUrl(Context context, BrowserInterceptor interceptor) {
        if (interceptor == null) {
            return super.buildVirginReference(context, MetaDataProxy.getString(context, MetaData.RedirectUrl)).getUrl();
        }
        return super.buildVirginReference(context, null).getUrl();
    }

}
