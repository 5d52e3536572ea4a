/*
 * Shared base for browser-launch tracking. It builds the virgin and referrer URLs through
 * Rest.createReference, so their parameters are encrypted into the request. It opens URLs with an
 * ACTION_VIEW intent and reads the configured browser mode from metadata. Subclasses call these
 * protected helpers and use the flag key below to remember that the browser was opened.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.melviria.tracking.android.aso.AsoManager;
import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public abstract class Virgin {
    // static final series
    protected static final String openedBrowserKey = "OpenedBrowser";
    protected static final String activeValue = "active";

    // method series
    private void startBrowser(Context context, String url) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            Logger.warn("startActivity_error", "アクティビティの取得、起動に問題あり");
        }
    }

    /**
     * A static version of matchesBrowser(context, Browser.activityAndForce). A missing or unknown
     * mode value is logged and gives false.
     */
    public static final boolean isActivityAndForceMode(Context context) {
        boolean result = false;
        try {
            if (Browser.valueOf(MetaDataProxy.getString(context, MetaData.blowser)).equals(Browser.activityAndForce)) {
                result = true;
            }
        } catch (Exception e) {
            Logger.error(MetaData.blowser.getKey(), "値が設定されていないか不正な値です", e);
        }
        return result;
    }

    protected final void openUrl(Context context, String url) {
        Reference virginRef = buildVirginReference(context, url);
        this.startBrowser(context, virginRef.getUrl());
    }

    /**
     * Browser.valueOf throws on a null or unknown name; the catch turns both cases into false.
     */
    protected final boolean matchesBrowser(Context context, Browser browser) {
        try {
            if (Browser.valueOf(MetaDataProxy.getString(context, MetaData.blowser)).equals(browser)) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(MetaData.blowser.getKey(), "値が設定されていないか不正な値です", e);
        }

        return false;
    }

    /**
     * u is the device id and a is the access code; r is added only for a non-null redirect. The
     * map goes to the browserUrl request as caller extras, so all three end up inside the
     * encrypted payload.
     */
    protected final Reference buildVirginReference(Context context, String redirectUrl) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("u", Reference.getDeviceId(context));
        param.put("a", MetaDataProxy.getString(context, MetaData.AccessCode));
        if (redirectUrl != null) {
            param.put("r", redirectUrl);
        }
        Rest rest = new Rest(context);
        return rest.createReference(Function.virgin, EventType.start, param);
    }

    protected final void openRedirectUrl(Context context) {
        openUrl(context, MetaDataProxy.getString(context, MetaData.RedirectUrl));
    }

    /**
     * mk is the stored install mark, or "" if none was stored.
     */
    protected final Reference buildReferrerReference(Context context) {
        SharedPreferences pref = MetaDataProxy.getPreferences(context);
        Map<String, String> param = new HashMap<String, String>();
        param.put("u", Reference.getDeviceId(context));
        param.put("mk", pref.getString(AdStoreInstallReceiver.MARK_KEY, ""));
        Rest rest = new Rest(context);
        return rest.createReference(Function.referrer, EventType.start, param);
    }

    /**
     * Starts AsoManager as a service; subclasses call this only when the metadata value equals
     * "active".
     */
    protected final void startAsoService(Context context) {
        Intent intent = new Intent(context, AsoManager.class);
        context.startService(intent);
    }
}
