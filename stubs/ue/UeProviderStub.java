/*
 * Stand-in for the vendor's user-experience content provider, which exists only on the vendor's
 * devices: it keeps every row that UeAnalyze inserts, so that the events can be seen. The start
 * command and the tests register it for AUTHORITY in the Android host.
 */
package ue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UeProviderStub extends ContentProvider {

    /** The authority that UeAnalyze inserts into. */
    public static final String AUTHORITY = "com.lenovo.ue.device.provider";

    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    public synchronized List<String> events() {
        List<String> events = new ArrayList<>();
        for (ContentValues row : rows) {
            events.add(row.getAsString("Event"));
        }
        return events;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
