/*
 * Robolectric tests of the launcher activity Framework. Before each test, launch builds a created,
 * started, resumed and visible screen. Each test then drives that screen with clicks and looper
 * idling. It checks the intents the screen starts, the visibility of its views and the static
 * fields of Counter, ActivityMain and InterstitialHandler. The pulsing animators are read right
 * after create, before the rest of the lifecycle runs.
 */
package com.brivinia.distancelasermeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Prefix of every store page URL the intents are expected to carry; a package name is appended
     * to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private Framework screen;
    /**
     * The four icons in the order ib_app1 to ib_app4, which matches the package list in
     * iconsOpenTheirStorePages.
     */
    private ImageButton[] icons;
    /** The views that onCreate left pulsing: reversing 850 ms animators, with their repeat counts. */
    private final Map<Object, Integer> pulsing = new HashMap<>();

    @Before
    public void launch() {
        // Counter.adNotAgain is static, so it is reset here so that each test starts with it
        // false.
        Counter.adNotAgain = false;
        ActivityController<Framework> controller = Robolectric.buildActivity(Framework.class).create();
        // Reads the running animation callbacks by reflection. Every callback is cast to
        // ObjectAnimator, so a callback of any other kind would throw ClassCastException.
        for (Object callback : (List<?>) ReflectionHelpers.getField(AnimationHandler.getInstance(), "mAnimationCallbacks")) {
            ObjectAnimator animator = (ObjectAnimator) callback;
            // Only reversing 850 ms animators count as pulses. Each maps its target view to its
            // repeat count, so a test can check INFINITE for each icon.
            if (animator.getRepeatMode() == ObjectAnimator.REVERSE && animator.getDuration() == 850) {
                pulsing.put(animator.getTarget(), shadowOf(animator).getActualRepeatCount());
            }
        }
        screen = controller.start().postCreate(null).resume().visible().get();
        icons = new ImageButton[] {screen.ib_app1, screen.ib_app2, screen.ib_app3, screen.ib_app4};
    }

    /** Idles the main looper in step with real time until done is true or timeoutMs have passed. */
    static boolean idleUntil(long timeoutMs, Callable<Boolean> done) throws Exception {
        // Checks done before each step, so it returns at once when done is already true. Each step
        // advances the looper clock 50 ms and sleeps 50 ms, so background threads also progress in
        // real time. A 4000 ms timeout allows about 80 steps, and the last call reports the state
        // at timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.call();
    }

    @Test
    public void launchPulsesIconsAndRevealsButtonsAfterFiveSeconds() throws Exception {
        assertFalse(screen.getSupportActionBar().isShowing());
        for (ImageButton icon : icons) {
            assertEquals(Integer.valueOf(ObjectAnimator.INFINITE), pulsing.get(icon));
        }
        assertEquals(View.VISIBLE, screen.progress.getVisibility());
        assertEquals(View.VISIBLE, screen.textLoading.getVisibility());

        // Together the two waits place the reveal between 4 and 7 s: no start button within the
        // first 4 s, then the button within the next 3 s.
        assertFalse(idleUntil(4000, () -> screen.btn_start.getVisibility() == View.VISIBLE));
        assertTrue(idleUntil(3000, () -> screen.btn_start.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.btn_share.getVisibility());
        assertEquals(View.GONE, screen.progress.getVisibility());
        assertEquals(View.GONE, screen.textLoading.getVisibility());
        // No stats service runs here: the routing IP stays unknown and no icon loads.
        assertEquals("0.0.0.0", Stats.getRoutingIp(screen));
        assertNull(screen.ib_app1.getDrawable());
    }

    @Test
    public void iconsOpenTheirStorePages() {
        // Package suffixes after com.example., in icon order.
        String[] pkgs = {"earthquakelasermeter", "speedgunlasermeter", "highbeep", "superzoom"};
        for (int i = 0; i < icons.length; i++) {
            icons[i].performClick();
            // getNextStartedActivity consumes the intent, so each click's intent is read before
            // the next click.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(STORE + "com.example." + pkgs[i], intent.getDataString());
        }
    }

    @Test
    public void shareSendsTextWithOwnStoreUrl() {
        screen.btn_share.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The expected text is share_text, then one space, then the store URL of this app's own
        // package.
        assertEquals(screen.getString(R.string.share_text) + " " + STORE + "com.brivinia.distancelasermeter",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startOpensMainAndAlternatesInterstitials() {
        // Sets the preconditions. exceptionOne starts true, so the assertion after the click and
        // the ActivityMain setup can see it cleared.
        Counter.counter = 2;
        Counter.fromFrame = false;
        ActivityMain.exceptionOne = true;
        screen.btn_start.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMain.class, intent).setup();
        assertTrue(Counter.fromFrame);
        assertFalse(ActivityMain.exceptionOne);
        // Two clicks were left to skip: the ad shows on the third.
        assertEquals(1, Counter.counter);
        screen.btn_start.performClick();
        assertFalse(Counter.adNotAgain);
        screen.btn_start.performClick();
        // The ad showed and, once closed, was loaded again.
        assertTrue(Counter.adNotAgain);
        // The stub InterstitialAd closes at once through its listener when shown, so the reload
        // can be checked in the same thread.
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());

        // After an ad has shown, the test only bounds the counter to 0..2 instead of expecting one
        // value.
        screen.btn_start.performClick();
        assertFalse(Counter.adNotAgain);
        assertTrue(Counter.counter >= 0 && Counter.counter <= 2);

        // With no ad loaded, none shows and a new one is requested.
        InterstitialHandler.mInterstitialAd = new InterstitialAd(screen);
        screen.btn_start.performClick();
        assertFalse(Counter.adNotAgain);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
    }
}
