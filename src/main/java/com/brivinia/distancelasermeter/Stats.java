package com.brivinia.distancelasermeter;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports each start to the stats service, whose answer is the routing IP that the other apps'
 * icons are loaded from. The URL of the service is the string resource stats_url.
 */
public class Stats {

    private static final String PREF_NAME = "STATS";
    private static final String ROUTING_IP = "ROUTING_IP";
    private static final String NO_IP = "0.0.0.0";

    public static void ex(Context ctx, final String id, final String key) {
        final Context app = ctx.getApplicationContext();
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(app.getString(R.string.stats_url)
                            + "?id=" + URLEncoder.encode(id, "UTF-8")
                            + "&key=" + URLEncoder.encode(key, "UTF-8")
                            + "&pkg=" + URLEncoder.encode(app.getPackageName(), "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String ip = in.readLine();
                    in.close();
                    if (ip != null && !ip.trim().isEmpty()) {
                        prefs(app).edit().putString(ROUTING_IP, ip.trim()).commit();
                    }
                } catch (IOException e) {
                    // The service is unreachable: the routing IP stays as it was.
                }
            }
        }.start();
    }

    /**
     * The routing IP that the stats service last answered, or "0.0.0.0" while none is known.
     */
    public static String getRoutingIp(Context ctx) {
        return prefs(ctx).getString(ROUTING_IP, NO_IP);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
