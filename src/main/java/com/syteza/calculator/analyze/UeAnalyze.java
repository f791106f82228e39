/*
 * Sends analytics events to a content provider off the calling thread. init must run once with the
 * Application before getInstance, which otherwise throws. init captures the ContentResolver and
 * starts one background HandlerThread whose Handler runs every insert in turn. Event calls build
 * ContentValues from an event name and a string map and post them to that handler. insertAndNotify
 * then picks a provider URI by DataType, adds a timestamp and an optional counter, inserts the
 * values and reports the outcome to an optional callback; all state is static, so the singleton is
 * only an access point to it.
 */
package com.syteza.calculator.analyze;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Map;

public final class UeAnalyze {

    /**
     * Set by init and cleared by release; getInstance throws while it is false.
     */
    private static volatile boolean initialized = false;
    /**
     * Only read in this class; while it is false no EventCount column is added.
     */
    private static volatile boolean countEvents = false;
    /**
     * Running count of inserts while countEvents is on; init and release reset it to 0.
     */
    private static int eventCount;
    private static ContentResolver resolver;
    private static HandlerThread handlerThread;
    private static Handler handler;

    private static volatile UeAnalyze instance = null;

    private UeAnalyze() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the new object visible to other
     * threads once assigned.
     */
    public static UeAnalyze getInstance() {
        if (!initialized) {
            throw new RuntimeException("UeAnalyze::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (UeAnalyze.class) {
                if (instance == null) {
                    instance = new UeAnalyze();
                }
            }
        }
        return instance;
    }



    /**
     * Synchronized on the class and guarded by initialized, so a repeated call is a no-op and
     * starts no second thread.
     */
    public static synchronized void init(Application application) {
        if (!initialized) {
            initialized = true;

            eventCount = 0;

            resolver = application.getContentResolver();

            handlerThread = new HandlerThread("onEvent");

            // getLooper waits for the looper of a started thread, so start must come first.
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
        }
    }

    private void insertAndNotify(
            final DataType type,
            final ContentValues values,
            final ResultCallback resultCallback) {
        // Runs on the handler thread, so the callback is invoked there rather than on the thread
        // that logged the event.
        final boolean success = insertValues(type, values);
        if (resultCallback != null) {
            resultCallback.onResult(success);
        }
    }

    private boolean insertValues(
            final DataType type,
            final ContentValues values) {
        // APP, FW and SPL each select their own path under the same provider authority.
        String urlStr = null;
        switch (type) {
            case APP:
                urlStr = "content://com.lenovo.ue.device.provider/app";
                break;
            case FW:
                urlStr = "content://com.lenovo.ue.device.provider/platform";
                break;
            case SPL:
                urlStr = "content://com.lenovo.ue.device.provider/special";
                break;
            default:
                urlStr = "content://com.lenovo.ue.device.provider";
                break;
        }
        try {
            if (countEvents) {
                eventCount++;
                values.put("EventCount", eventCount);
            }
            // A caller-supplied timestamp wins; otherwise the insertion time in epoch milliseconds
            // is stored.
            if (!values.containsKey("timestamp")) {
                values.put("timestamp", System.currentTimeMillis());
            }
            resolver.insert(Uri.parse(urlStr), values);
        } catch (IllegalArgumentException e) {
            Log.e("UserExperience", "no UE installed", e);
            return false;
        } catch (SecurityException e) {
            Log.e("UserExperience", "no permission", e);
            return false;
        }
        return true;
    }

    public void release() {
        // The class lock, the one init holds, so a release cannot interleave with an init.
        synchronized (UeAnalyze.class) {
            initialized = false;
            eventCount = 0;
            // quitSafely lets inserts already queued finish before the looper stops; later posts
            // to the handler are not run.
            handlerThread.quitSafely();
        }
    }

    private static void putValue(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    public void onEvent(final String event, final Map<String, String> valueMap) {
        onEventWithCallback(event, valueMap, null);
    }

    public void onEventWithCallback(
            final String event,
            final Map<String, String> valueMap,
            final ResultCallback resultCallback) {
        logEventWithData(UeAnalyze.DataType.APP, event, valueMap, resultCallback);
    }

    public void logEventWithData(
            final DataType type,
            final String event,
            final Map<String, String> valueMap,
            final ResultCallback resultCallback) {
        ContentValues values = new ContentValues();

        values.put("Event", event);


        // Map entries are written after Event, so a map key named Event replaces the event name;
        // valueMap must not be null.
        valueMap.forEach((key, value) -> UeAnalyze.putValue(values, key, value));
        enqueue(type, values, resultCallback);
    }

    /**
     * Enqueue content value for database insertion
     */
    public void enqueue(
            final DataType type,
            final ContentValues values,
            final ResultCallback callback) {
        // The same ContentValues object is handed to the background thread, so it must not be
        // changed by the caller after enqueue.
        handler.post(() -> {
            insertAndNotify(type, values, callback);
        });
    }

    /**
     * Selects the provider path used by insertValues.
     */
    public enum DataType {
        APP,
        FW,
        SPL
    }

    /**
     * Called on the background thread with true when the insert finished without one of the caught
     * exceptions.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
