/*
 * Keeps one static interstitial ad shared across the app. The constructor creates it, sets its
 * unit ID and starts loading, and a listener requests a new ad whenever one is closed.
 * requestNewInterstitial needs the constructor to have run first, because it loads into the static
 * field.
 */
package com.brivinia.distancelasermeter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialHandler {

    public static InterstitialAd mInterstitialAd;

    public InterstitialHandler(Context ctx) {
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
