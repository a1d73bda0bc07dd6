package com.brivinia.distancelasermeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs its own stats service and icon host where the string resource stats_url points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {

    /**
     * Copy-on-write because server handler threads append to it while the test thread reads it.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    @BeforeClass
    public static void startService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            requests.add(path);
            byte[] body = exchange.getRequestHeaders().getFirst("Host").getBytes();
            if (path.startsWith("/ic/")) {
                // For /ic/128/x.png the split gives "", ic, 128, x.png, so index 2 holds the size.
                int size = Integer.parseInt(path.split("/")[2]);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
                body = png.toByteArray();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopService() {
        server.stop(0);
    }

    /** Launches the screen (wifi null: no Wi-Fi hardware), waits until all four icons show and returns their widths. */
    private static List<Integer> launch(Boolean wifi) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                wifi == null ? null : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        List<Integer> widths = new ArrayList<>();
        // Polls for up to 10 s and rebuilds the list on each pass, so it holds a single pass's
        // widths. A timeout returns fewer than four widths, and the caller's assertion then fails.
        FrameworkTest.idleUntil(10000, () -> {
            widths.clear();
            for (ImageButton icon : new ImageButton[] {screen.ib_app1, screen.ib_app2, screen.ib_app3, screen.ib_app4}) {
                if (icon.getDrawable() != null) {
                    widths.add(((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
                }
            }
            return widths.size() == 4;
        });
        return widths;
    }

    private static int storedSize() {
        // -1 means that no size has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ICONS_PREFER", 0).getInt("ICON_SIZE", -1);
    }

    @Test
    public void launchReportsStartAndShowsIconsFromRoutingIp() throws Exception {
        // Cleared so that index 0 is the first request of this launch.
        requests.clear();
        assertEquals(Arrays.asList(128, 128, 128, 128), launch(null));
        assertEquals("127.0.0.1:8765", Stats.getRoutingIp(RuntimeEnvironment.getApplication()));
        // The first request is the start report, with id, key and pkg URL-encoded by Stats.ex.
        assertEquals("/stats?id=YOUR_STATS_ID&key=YOUR_STATS_KEY&pkg=com.brivinia.distancelasermeter", requests.get(0));
        for (String name : new String[] {"earthquakelasermeter", "speedgunlasermeter", "highbeep", "superzoom"}) {
            assertTrue(requests.contains("/ic/128/com_example_" + name + ".png"));
        }
        // With no Wi-Fi hardware, icons come at 128 and no size is stored.
        assertEquals(-1, storedSize());
    }

    @Test
    public void iconSizeFollowsWifiThenStoredSizeElseScreenArea() throws Exception {
        // A 1080 by 1920 dp screen with Wi-Fi present but not connected gets 256, and no size is
        // stored.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp");
        assertEquals(256, (int) launch(false).get(0));
        assertEquals(-1, storedSize());

        // A 320 by 470 dp screen on connected Wi-Fi gets 512, which is stored. The next launch
        // without Wi-Fi reuses the stored 512 instead of a size based on the screen area.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        assertEquals(512, (int) launch(true).get(0));
        assertEquals(512, storedSize());
        assertEquals(512, (int) launch(false).get(0));
    }
}
