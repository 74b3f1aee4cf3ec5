/*
 * Builds the schedule url from a match id and opens it through WebViewActivity's intent,
 * redirected to this subclass.
 */
package com.duowan.lol.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * A league's match schedule page, titled with the league's name.
 */
public class MatchLeagueActivity extends WebViewActivity {

    private static final String SCHEDULE_URL = "http://app.portal.example/index.php?r=match/schedule&match_id=";

    public static void start(Activity activity, int matchId, String matchName) {
        // A match id of 12 ends the url with match_id=12.
        Intent intent = createIntent(activity, SCHEDULE_URL + matchId, matchName, true, true, true, false);
        // Points the intent at this class, whatever component createIntent had set.
        intent.setClass(activity, MatchLeagueActivity.class);
        activity.startActivity(intent);
    }
}
