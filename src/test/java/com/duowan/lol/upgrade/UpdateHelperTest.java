/*
 * Checks the update prompt shown when the launcher activity starts. The online record in the
 * a_2.STORE preferences is a pipe-separated string: a number, a version name, then note lines. A
 * higher number shows a popup with the notes, and its confirm button queues a DownloadManager
 * request whose id is saved under DOWNLOAD_ID in the default preferences. When the download
 * completes, a file that is not a package of this app is removed along with its request and the
 * saved id, and no installer starts. Malformed records, or ones that are not newer, show no popup.
 */
package com.duowan.lol.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.lol.R;
import com.duowan.lol.activity.MainActivity;
import com.yy.a.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    /**
     * Robolectric makes a fresh application for each test, so preferences and the download shadow
     * start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void setOnlineVersion(String value) {
        // commit writes synchronously, so the record is stored before the activity's setup reads
        // it.
        app.getSharedPreferences(a_2.STORE, Context.MODE_PRIVATE).edit().putString("version", value).commit();
    }

    /**
     * Stores a record, starts the activity, confirms the latest popup and returns the request
     * queued under the saved id; with no saved id the lookup uses -1.
     */
    private DownloadManager.Request confirm(String version) {
        setOnlineVersion(version);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_ok).performClick();
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("DOWNLOAD_ID", -1);
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    @Test
    public void higherVersionPromptsDownloadsAndRemovesForeignArchive() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("other", "kept").commit();
        // Fields after the second are joined with newlines into the message, so "notes line" and
        // "second line" become two lines.
        setOnlineVersion("2|1.1|notes line|second line");
        Robolectric.buildActivity(MainActivity.class).setup();

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("notes line\nsecond line",
                ((TextView) popup.getContentView().findViewById(R.id.dialog_msg)).getText().toString());
        TextView ok = (TextView) popup.getContentView().findViewById(R.id.dialog_ok);
        assertEquals(app.getString(R.string.update_version), ok.getText().toString());

        ok.performClick();
        assertFalse(popup.isShowing());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        assertEquals(1, shadowDm.getRequestCount());
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("DOWNLOAD_ID", -1);
        DownloadManager.Request request = shadowDm.getRequest(id);
        // The download URL carries the version name 1.1 and the number 2 from the record.
        assertEquals("http://download.example/app/app-1.1-2-official.apk", shadowOf(request).getUri().toString());

        // The finished file is no archive of this app: the download goes, no installer opens.
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("not an apk".getBytes("UTF-8"));
        out.close();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast is delivered through the main looper, so idling runs the
        // receiver before the checks.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowDm.getRequestCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("DOWNLOAD_ID"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the download id leaves the default preferences; other keys stay.
        assertEquals("kept", PreferenceManager.getDefaultSharedPreferences(app).getString("other", null));

        // A newer version is queued over a finished download of the last one.
        shadowOf(confirm("2|1.1|notes")).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The first confirm's request is marked finished, and confirming a newer record replaces
        // it, so exactly one request remains and it points at 1.2.
        assertEquals("http://download.example/app/app-1.2-3-official.apk",
                shadowOf(confirm("3|1.2|notes")).getUri().toString());
        assertEquals(1, shadowDm.getRequestCount());
    }

    @Test
    public void malformedOrNotHigherVersionShowsNothing() {
        // Covers a non-numeric string, a record with no notes field, and a record whose number 1
        // is not higher; none shows a popup.
        for (String value : new String[] { "abc", "2|1.1", "1|1.0|same version" }) {
            setOnlineVersion(value);
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(value, shadowOf(app).getLatestPopupWindow());
        }
    }
}
