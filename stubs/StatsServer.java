// Stand-in for the stats service and the icon host, which can't be had here.
// Run: java stubs/StatsServer.java [port]   (default 8765, the port of the string resource stats_url)
// /stats answers with the host and port it was reached at; /ic/<size>/<name>.png answers a PNG of
// that size in pixels, one solid colour for each name.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class StatsServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stats", exchange -> {
            System.out.println("stats " + exchange.getRequestURI().getQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            send(exchange, "text/plain", host.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ic/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            int size = Integer.parseInt(parts[2]);
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Math.floorMod(parts[3].hashCode(), 10) / 10f, 0.6f, 0.9f);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        });
        server.start();
        System.out.println("stats service and icon host on 127.0.0.1:" + port);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
