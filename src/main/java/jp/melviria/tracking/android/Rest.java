/*
 * Builds and sends tracking requests to the server. fillRequest gathers the access code, event
 * data, device, locale, app version, device-id details, any caller extras and a random number into
 * one parameter string. That string goes through Crypto.aesEncryptBase64 and is attached as the
 * single "xa" parameter of a Reference. The Reference's base URL is Reference.browserUrl or
 * Reference.socketUrl plus the function name. Each public send method builds such a Reference and
 * hands it to sendReference. sendReference checks a stored packet status and the device clock
 * before fetchResponse opens the HTTP connection and returns the response body as text.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.code.PacketStatus;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.AdStoreDevice.DeviceId;
import jp.melviria.tracking.android.utils.BooleanSupport;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class Rest {
    private static final String totalKey = "total";
    private static final String orderDetailKey = "od";
    /**
     * Both timeouts are in milliseconds. A server that takes more than 1.5 s to accept the
     * connection, or 3 s between reads, makes fetchResponse throw a RuntimeException that wraps
     * the timeout.
     */
    private static final int connectTimeoutMs = 1500;
    private static final int readTimeoutMs = 3000;
    /**
     * sendReference sends only when the current year is strictly greater than this value, so a
     * clock reading 2010 or earlier suppresses every request.
     */
    private static final int minYear = 2010;
    public static final String randomKey = "rmd";
    public static final String packetStatusKey = "packetStatus";
    public static final String appVersionKey = "appVersion";
    /**
     * Every field built by fillRequest travels inside this one parameter, so the server only sees
     * it and whatever the base URL already holds.
     */
    public static final String referenceKey = "xa";
    /**
     * This preference flag marks that sendTrack has already sent once while economy mode is on.
     */
    protected static final String sendTrackKey = "SendTrack";
    private static final String
            accessCodeKey = "accessCode",
            eventTypeKey = "eventType",
            eventCodeKey = "eventCode",
            udidKey = "udid",
            deviceNameKey = "deviceName",
            deviceTypeKey = "deviceType",
            osVersionKey = "osVersion",
            countryCodeKey = "countryCode",
            languageCodeKey = "languageCode",
            appVersionParamKey = "appVersion",
            memberIdKey = "memberId",
            sdkVersionKey = "sdkVersion",
            sdkVersionValue = "4.16.1",

    udidTypeKey = "udidType",
            udidHashKey = "udidHash",
            imeiKey = "imei",
            uuidKey = "uuid",
            androidIdKey = "androidId",
            macAddressKey = "macAddress",
            odinKey = "odin",

    publisherKeyName = "publisherKey";

    /**
     * This context is read for metadata, shared preferences and the package manager on every
     * request.
     */
    private Context context = null;

    public Rest(Context context) {
        this.context = context;
    }

    /**
     * total is written as a decimal string, for example 1500 gives "1500". The value from
     * detail.encode() is stored as is, because fillRequest copies extra values without encoding
     * them. detail must not be null.
     */
    private Map<String, String> buildOrderParams(int total, AdStoreOrderDetail detail) {
        Map<String, String> param = new HashMap<String, String>();
        param.put(Rest.totalKey, String.valueOf(total));
        param.put(Rest.orderDetailKey, detail.encode());
        return param;
    }

    /**
     * Fills the inner parameter set, encrypts it and adds the result to request under "xa". It
     * then returns the same request object that was passed in.
     */
    private Reference fillRequest(Reference request, Function function, EventType eventType, String eventCode, String memberId, Map<String, String> queryParam) {
        try {
            // Essential parameter
            Reference param = new Reference();
            param.addParameter(Rest.accessCodeKey, Encoder.urlEncode(MetaDataProxy.getString(this.context, MetaData.AccessCode)));
            param.addParameter(Rest.eventTypeKey, Encoder.urlEncode(eventType.name()));
            param.addParameter(Rest.eventCodeKey, Encoder.urlEncode(eventCode));
            param.addParameter(Rest.udidKey, Encoder.urlEncode(Reference.getDeviceId(this.context)));
            param.addParameter(Rest.deviceNameKey, Encoder.urlEncode(Build.MODEL));
            param.addParameter(Rest.deviceTypeKey, Encoder.urlEncode("android"));
            param.addParameter(Rest.osVersionKey, Encoder.urlEncode(Build.VERSION.RELEASE));
            param.addParameter(Rest.countryCodeKey, Encoder.urlEncode(Locale.getDefault().getCountry()));
            param.addParameter(Rest.languageCodeKey, Encoder.urlEncode(Locale.getDefault().getLanguage()));
            {
                // Flags 0 asks for basic package info only. If the package is not found, the catch
                // below turns that into an unchecked exception.
                PackageInfo info = this.context.getPackageManager().getPackageInfo(
                        this.context.getPackageName(),
                        0
                );
                param.addParameter(Rest.appVersionParamKey, Encoder.urlEncode(info.versionName));
            }
            // memberId and eventCode are null for the track, virgin and referrer calls and are
            // passed to the encoder unchanged.
            param.addParameter(Rest.memberIdKey, Encoder.urlEncode(memberId));
            param.addParameter(Rest.sdkVersionKey, Encoder.urlEncode(Rest.sdkVersionValue));

            // udid parameter
            DeviceId deviceId = AdStoreDevice.readDeviceIdType(context);
            if (DeviceId.imei.equals(deviceId)) {
                param.addParameter(Rest.udidTypeKey, Encoder.urlEncode(DeviceId.imei.getLabel()));
            } else if (DeviceId.uuid.equals(deviceId)) {
                param.addParameter(Rest.udidTypeKey, Encoder.urlEncode(DeviceId.uuid.getLabel()));
            } else if (DeviceId.androidId.equals(deviceId)) {
                param.addParameter(Rest.udidTypeKey, Encoder.urlEncode(DeviceId.androidId.getLabel()));
            } else if (DeviceId.macAddress.equals(deviceId)) {
                param.addParameter(Rest.udidTypeKey, Encoder.urlEncode(DeviceId.macAddress.getLabel()));
            } else if (DeviceId.odin.equals(deviceId)) {
                param.addParameter(Rest.udidTypeKey, Encoder.urlEncode(DeviceId.odin.getLabel()));
            } else if (DeviceId.all.equals(deviceId)) {
                // In the "all" case, udidType still carries the imei label, and the five ids are
                // then sent under their own keys, each read separately.
                param.addParameter(Rest.udidTypeKey, Encoder.urlEncode(DeviceId.imei.getLabel()));
                param.addParameter(Rest.imeiKey, Encoder.urlEncode(AdStoreDevice.getDeviceIdOfType(this.context, DeviceId.imei)));
                param.addParameter(Rest.uuidKey, Encoder.urlEncode(AdStoreDevice.getDeviceIdOfType(this.context, DeviceId.uuid)));
                param.addParameter(Rest.androidIdKey, Encoder.urlEncode(AdStoreDevice.getDeviceIdOfType(this.context, DeviceId.androidId)));
                param.addParameter(Rest.macAddressKey, Encoder.urlEncode(AdStoreDevice.getDeviceIdOfType(this.context, DeviceId.macAddress)));
                param.addParameter(Rest.odinKey, Encoder.urlEncode(AdStoreDevice.getDeviceIdOfType(this.context, DeviceId.odin)));
            } else {
                param.addParameter(Rest.udidTypeKey, DeviceId.imei.getLabel());
            }
            // Sends the hash setting as an on/off value from BooleanSupport.toOnOff.
            param.addParameter(Rest.udidHashKey, Encoder.urlEncode(BooleanSupport.toOnOff(AdStoreDevice.isHashEnabled(context))));

            // parameter
            if (queryParam != null) {
                Iterator<Map.Entry<String, String>> iterator = queryParam.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    param.addParameter(entry.getKey(), entry.getValue());
                }
            }

            // random value
            param.addParameter(Rest.randomKey, String.valueOf(new Random().nextInt(1000)));

            // result
            request.addParameter(
                    Rest.referenceKey,
                    Encoder.urlEncode(
                            Crypto.aesEncryptBase64(
                                    param.getParameterString()
                            )
                    )
            );

        } catch (PackageManager.NameNotFoundException pnf) {
            // The package lookup is the only checked failure here. Turning it into a
            // RuntimeException means any send method can throw unchecked if the app's own package
            // info is unavailable.
            throw new RuntimeException("アプリのバージョン取得に失敗しました");
        }
        return request;
    }

    /**
     * Requests built here use the browserUrl base; createReference and buildVirginReference in
     * Virgin rely on this.
     */
    private Reference createRequest(Function function, EventType eventType, String eventCode, String memberId, Map<String, String> queryParam) {
        return fillRequest(new Reference(Reference.browserUrl + function.name()), function, eventType, eventCode, memberId, queryParam);
    }

    /**
     * Sends the auth header with the access code and reads the body line by line. Each line gets a
     * "\n", so "a\r\nb" comes back as "a\nb\n". Any failure, including an HTTP error status that
     * makes getInputStream throw, is rethrown as a RuntimeException.
     */
    private String fetchResponse(Reference request) {
        String result = null;
        Logger.debug("Request URL", request.getUrl());

        BufferedReader br = null;
        InputStreamReader isr = null;

        try {
            URL url = new URL(request.getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Rest.connectTimeoutMs);
            urlConnection.setReadTimeout(Rest.readTimeoutMs);
            urlConnection.setRequestProperty("auth", MetaDataProxy.getString(this.context, MetaData.AccessCode));
            // Reading the response message sends the request and reads the status line, so the
            // connection is already open when connect is called.
            urlConnection.getResponseMessage();
            urlConnection.connect();

            isr = new InputStreamReader(urlConnection.getInputStream());
            br = new BufferedReader(isr);
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                buf.append(line + "\n");
            }
            result = buf.toString();
            Logger.debug("Http Status Code", String.valueOf(urlConnection.getResponseCode()));
            Logger.debug("Http Response Size", String.valueOf(result.length()));
            Logger.verbose("Http Response Body", result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the second close does
            // nothing more. A failure to close is only logged.
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                Logger.error("Stream Close", "Fail", e);
            }
        }
        return result;
    }

    /**
     * Same parameters as createRequest, but on the socketUrl base. It is used by all event,
     * course, order and track sends.
     */
    private Reference createPostRequest(Function function, EventType eventType, String eventCode, String memberId, Map<String, String> queryParam) {
        return fillRequest(new Reference(Reference.socketUrl + function.name()), function, eventType, eventCode, memberId, queryParam);
    }

    /**
     * Returns null when no referrer is stored, the default being "", so fillRequest adds no
     * extras. Otherwise it sends publisherKey set to the encoded "referrer=" followed by the
     * stored value.
     */
    private Map<String, String> buildReferrerParams() {
        SharedPreferences pref = MetaDataProxy.getPreferences(this.context);
        String referer = pref.getString(AdStoreInstallReceiver.REFERRER_KEY, "");
        if (referer == null || referer.length() == 0) {
            return null;
        }
        return singleParam(Rest.publisherKeyName, "referrer=" + referer);
    }

    /**
     * Only the value is URL-encoded; the key is used as is.
     */
    private Map<String, String> singleParam(String key, String value) {
        Map<String, String> param = new HashMap<String, String>();
        param.put(key, Encoder.urlEncode(value));
        return param;
    }

    // API series
    public final String sendTrack() {
        String result = null;
        if (MetaDataProxy.getBoolean(this.context, MetaData.EconomyMode, false)) {
            SharedPreferences pref = MetaDataProxy.getPreferences(this.context);
            if (pref.getBoolean(Rest.sendTrackKey, false)) {
                // reject
            } else {
                // The flag is committed before the request, so a later call is rejected even if
                // this request throws.
                pref.edit().putBoolean(Rest.sendTrackKey, true).commit();
                result = sendReference(createPostReference(Function.track, EventType.start, buildReferrerParams()));
            }
        } else {
            result = sendReference(createPostReference(Function.track, EventType.start, buildReferrerParams()));
        }

        return result;
    }

    public final String sendEvent(String eventCode, String memberId) {
        return sendReference(createPostRequest(Function.event, EventType.custom, eventCode, memberId, null));
    }

    /**
     * The three course methods differ only in event type and share Function.course.
     */
    public final String sendCourseAdd(String eventCode, String memberId) {
        return sendReference(createPostRequest(Function.course, EventType.courseAdd, eventCode, memberId, null));
    }

    public final String sendCourseChange(String eventCode, String memberId) {
        return sendReference(createPostRequest(Function.course, EventType.courseChange, eventCode, memberId, null));
    }

    public final String sendCourseRemove(String eventCode, String memberId) {
        return sendReference(createPostRequest(Function.course, EventType.courseRemove, eventCode, memberId, null));
    }

    /**
     * total and the encoded order detail travel as extra parameters inside the encrypted payload.
     */
    public final String sendOrder(String eventCode, int total, String memberId, AdStoreOrderDetail detail) {
        return sendReference(createPostRequest(Function.order, EventType.itemOrder, eventCode, memberId, buildOrderParams(total, detail)));
    }

    /**
     * This public entry point leaves eventCode and memberId null; Virgin uses it to build browser
     * URLs without sending anything.
     */
    public final Reference createReference(Function function, EventType eventType, Map<String, String> queryParam) {
        return createRequest(function, eventType, null, null, queryParam);
    }

    public final Reference createPostReference(Function function, EventType eventType, Map<String, String> queryParam) {
        return createPostRequest(function, eventType, null, null, queryParam);
    }

    /**
     * Unlike the other sends, this request carries no encrypted payload: the URL is the socket
     * base plus the status function.
     */
    public final String sendStatus() {
        return sendReference(new Reference(Reference.socketUrl + Function.status));
    }

    /**
     * Returns null without any network call when the stored packet status is "stop" or the clock
     * year is 2010 or earlier. A missing status counts as active, so a fresh install sends.
     */
    public final String sendReference(Reference ref) {
        SharedPreferences pref = MetaDataProxy.getPreferences(this.context);
        Time time = new Time();
        time.setToNow();
        if (!PacketStatus.stop.name().equals(pref.getString(Rest.packetStatusKey, PacketStatus.active.name()))) {
            if (time.year > Rest.minYear) {
                return fetchResponse(ref);
            }
        }
        return null;
    }
}
