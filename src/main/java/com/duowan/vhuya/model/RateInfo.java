/*
 * Turns the room-info JSON into an ordered list of immutable RateItems, one for each element of
 * the "rates" array.
 */
package com.duowan.vhuya.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's rates, parsed from the room-info JSON: {"rates": [{"id", "name", "url"}, ...]}.
 */
public class RateInfo {
    private final List<RateItem> rates = new ArrayList<RateItem>();

    public static RateInfo parse(String json) throws JSONException {
        RateInfo info = new RateInfo();
        // A missing "rates" key, or a value that is not an array, throws JSONException; an empty
        // array gives an empty list.
        JSONArray array = new JSONObject(json).getJSONArray("rates");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Each item needs all three keys. If one is missing, the whole parse throws and no
            // partial list is returned.
            info.rates.add(new RateItem(item.getString("id"), item.getString("name"), item.getString("url")));
        }
        return info;
    }

    public List<RateItem> getRates() {
        // Returns the live list, not a copy.
        return rates;
    }

    public static class RateItem {
        private final String id, name, url;

        public RateItem(String id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
