/*
 * Opens a live room. onCreate formats the room-info url from the intent's room and app ids, and a
 * background thread downloads the JSON and parses it with RateInfo. The result comes back on the
 * UI thread, either as rates for the VhuyaPlayerView or as an error toast.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.duowan.vhuya.model.RateInfo;
import com.duowan.vhuya.player.VhuyaPlayerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Landscape live room: fetches the room's rates and plays the first one.
 */
public class FullscreenPlayerActivity extends Activity {
    /**
     * Room-info url; %1$s is the room id, %2$s the app id. A mutable static read when a room opens.
     */
    public static String roomInfoUrl = "http://roominfo.example/room/%s.json?appid=%s";

    /**
     * Keys shared by start() and onCreate for the two ids.
     */
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_ROOM_ID = "room_id";

    private VhuyaPlayerView playerView;

    public static void start(Activity activity, String appId, String roomId) {
        Intent intent = new Intent(activity, FullscreenPlayerActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vhuya_activity_fullscreen_player);
        playerView = (VhuyaPlayerView) findViewById(R.id.vhuya_player_view);
        // The room id fills the first placeholder and the app id the second. roomInfoUrl is read
        // here, so changing it only affects rooms opened afterwards.
        final String url = String.format(roomInfoUrl, getIntent().getStringExtra(EXTRA_ROOM_ID),
                getIntent().getStringExtra(EXTRA_APP_ID));
        // The download runs off the main thread, because Android forbids network calls there.
        final Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RateInfo info = null;
                // Any failure, whether in the connection, the status or the JSON, leaves info null
                // and ends in the toast.
                try {
                    info = RateInfo.parse(fetch(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, because the inner Runnable can only capture final locals.
                final RateInfo rateInfo = info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the download ran; in that case nothing is
                        // shown.
                        if (isFinishing()) return;
                        if (rateInfo != null) {
                            playerView.setRates(rateInfo.getRates());
                        } else {
                            Toast.makeText(FullscreenPlayerActivity.this, R.string.vhuya_room_info_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Started once the view is attached, so the answer always finds it there.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                fetchThread.start();
            }
        });
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws, so the caller shows the error instead of parsing
            // an error page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("room info " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
