package com.brivinia.distancelasermeter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

public class Framework extends AppCompatActivity {

    private static final String APP1_PKG = "com.example.earthquakelasermeter";
    private static final String APP2_PKG = "com.example.speedgunlasermeter";
    private static final String APP3_PKG = "com.example.highbeep";
    private static final String APP4_PKG = "com.example.superzoom";

    private static final String ICONS_PREFER = "ICONS_PREFER";
    private static final String ICON_SIZE = "ICON_SIZE";

    private static final int RES_128 = 128;
    private static final int RES_256 = 256;
    private static final int RES_512 = 512;

    /**
     * Set by loadIcons so that onResume does not restart polling once the icons are in place; it
     * belongs to the instance, so a new Framework polls again.
     */
    private boolean iconsLoaded = false;

    /**
     * Null until the polling runnable finds a routing IP; generateIconURL concatenates it, so
     * loadIconsRes is only reached through loadIcons after the runnable has assigned it.
     */
    private static String BASE_URL;
    private static Handler handler;
    private Runnable loadIconsRunnable;

    /**
     * Set in init and read by the polling runnable and loadIcons, both of which run after init.
     */
    private Context ctx;

    ImageButton ib_app1;
    ImageButton ib_app2;
    ImageButton ib_app3;
    ImageButton ib_app4;
    Button btn_start;
    Button btn_share;
    ProgressBar progress;
    TextView textLoading;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_framework);

        Stats.ex(this, "YOUR_STATS_ID", "YOUR_STATS_KEY");

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        // Must follow setContentView, because init looks up views that exist only once the layout
        // is inflated.
        init();
    }

    private void init() {
        if (!Counter.firstInit) {
            Counter.firstInit = true;
        }
        ctx = this;
        ib_app1 = findViewById(R.id.ib_app1);
        ib_app2 = findViewById(R.id.ib_app2);
        ib_app3 = findViewById(R.id.ib_app3);
        ib_app4 = findViewById(R.id.ib_app4);
        // A Handler built without a Looper binds to the calling thread, here the UI thread, so the
        // polling runnable can safely update the image buttons.
        handler = new Handler();
        // Polls until a routing IP is known, then loads the icons from it
        loadIconsRunnable = new Runnable() {
            public void run() {
                String routingIp = Stats.getRoutingIp(ctx);
                if (!routingIp.equals("0.0.0.0")) {
                    BASE_URL = "http://" + routingIp;
                    loadIcons();
                } else {
                    // Retries in 100 ms; the chain continues until an address arrives or
                    // stopHandler removes the pending post.
                    handler.postDelayed(this, 100);
                }
            }
        };
        setImageButtonActions();
        // The pulse starts before any icon loads, so the buttons animate whatever image the layout
        // gives them.
        buttonPulseStart();
        btn_start = findViewById(R.id.btn_start);
        btn_share = findViewById(R.id.btn_share);
        progress = findViewById(R.id.progressBar2);
        // If tinting the progress drawable throws, the exception is swallowed and the bar keeps
        // its default colour.
        try {
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
        }
        textLoading = findViewById(R.id.textView);
        setButtonActions();
        // Replaces the static interstitial that the start button reads; it is created here, before
        // any click can reach that code.
        new InterstitialHandler(this);

        // Shows the buttons and hides the loading indicator after 5 seconds
        new Thread() {
            public void run() {
                try {
                    // wait needs the monitor of the object it is called on, here the thread
                    // itself; with no notify it sleeps about 5000 ms. The runnable then hands the
                    // view changes to the UI thread.
                    synchronized (this) {
                        wait(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_start.setVisibility(View.VISIBLE);
                                btn_share.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                textLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Removes any pending post first, so a resume never starts a second polling chain on top
        // of one already queued.
        stopHandler();
        try {
            if (handler != null && !iconsLoaded) {
                // A 1 ms delay makes the first lookup happen almost immediately after resuming.
                handler.postDelayed(loadIconsRunnable, 1);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only while the screen is in the foreground; calling removeCallbacks again
        // in onStop does nothing when no post is pending.
        stopHandler();
    }


    @Override
    public void onStop() {
        super.onStop();
        stopHandler();
    }


    private void buttonPulseStart() {
        startPulse(ib_app1);
        startPulse(ib_app2);
        startPulse(ib_app3);
        startPulse(ib_app4);
    }

    private void startPulse(ImageButton ib) {
        // With a single value, each axis animates from its current scale of 1 to 0.95. REVERSE
        // with INFINITE bounces it back and forth, each leg lasting 850 ms.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", .95f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", .95f);
        ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(ib, pvhX, pvhY);
        pulseAnim.setDuration(850);
        pulseAnim.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnim.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnim.start();
    }


    private void stopHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(loadIconsRunnable);
            }
        } catch (Exception e) {
        }
    }


    private void setImageButtonActions() {

        // Each of the four listeners opens the Play Store details page for its own package through
        // an ACTION_VIEW intent.
        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP1_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP2_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP3_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP4_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


    }

    private void setButtonActions() {

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_text string, a space, and the store link for this
                // app's own package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + generateStoreURL(getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets shared state before ActivityMain opens; counter keeps the clicks left to skip.
                Counter.fromFrame =true;
                ActivityMain.exceptionOne =false;

                // ActivityMain is started before the ad decision, so a shown interstitial appears
                // on top of it.
                Intent intent = new Intent(Framework.this, ActivityMain.class);
                startActivity(intent);

                // Trace from counter 0 and adNotAgain false: the first loaded click shows the ad
                // and sets adNotAgain. The next loaded click only clears the flag and draws a new
                // counter. If the draw is 2, the following clicks decrement it to 1 and then 0,
                // and the click after that shows the ad.
                if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                    if (!Counter.adNotAgain) {
                        if (Counter.counter == 0) {
                            InterstitialHandler.mInterstitialAd.show();
                            Counter.adNotAgain = true;
                        } else {
                            Counter.counter--;
                        }
                    } else {
                        Counter.adNotAgain = false;
                        // Math.random() is in [0, 1), so the cast yields 0, 1 or 2 clicks to skip.
                        Counter.counter = (int) (Math.random() * 3);
                    }
                } else {
                    // When no ad is loaded, the counter and flag stay unchanged and only a new
                    // load is requested.
                    InterstitialHandler.requestNewInterstitial();
                }
            }
        });
    }




    private void loadIcons() {

        SharedPreferences prefs = ctx.getSharedPreferences(ICONS_PREFER, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Returns -1 when no size has been stored yet, which matches none of the RES_ values.
        int res = prefs.getInt(ICON_SIZE, -1);

        // On Wi-Fi, or once high-res icons were loaded before, use 512px; otherwise pick by screen size
        NetworkInfo wifi = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Once 512 px has been stored, it is used even off Wi-Fi. The 256 and 128 px choices are
        // never stored, so they are decided again on each load.
        if ((wifi != null && wifi.isConnected()) ||
                res == RES_512) {
            loadIconsRes(RES_512);
            if (res != RES_512) {
                // Writes only when the value changes; commit writes synchronously on the UI
                // thread.
                edit.putInt(ICON_SIZE, RES_512).commit();
            }
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Example: a 1280x720 screen gives an area of 921600, below 1920*1080 = 2073600, so it
            // gets 128 px icons; a 1920x1080 screen meets the threshold and gets 256 px.
            int area = size.x * size.y;

            if (area >= (1920 * 1080)) {
                loadIconsRes(RES_256);
            } else {
                loadIconsRes(RES_128);
            }
        }

        // Marking the icons as loaded and cancelling the handler stops any queued retry, and later
        // resumes will not poll again.
        iconsLoaded = true;
        stopHandler();
    }


    private void loadIconsRes(int res) {
        Picasso.with(this).load(generateIconURL(APP1_PKG, res)).into(ib_app1);
        Picasso.with(this).load(generateIconURL(APP2_PKG, res)).into(ib_app2);
        Picasso.with(this).load(generateIconURL(APP3_PKG, res)).into(ib_app3);
        Picasso.with(this).load(generateIconURL(APP4_PKG, res)).into(ib_app4);
    }


    private String generateIconURL(String pkg, int res) {
        // Example: "com.example.highbeep" at 256 becomes BASE_URL +
        // "/ic/256/com_example_highbeep.png".
        pkg = pkg.replace('.', '_');
        return BASE_URL + "/ic/" + res + "/" + pkg + ".png";
    }

    private String generateStoreURL(String pkg) {
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }
}
