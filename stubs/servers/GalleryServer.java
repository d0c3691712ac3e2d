// Written for this project: the stand-in for the photo-gallery server (countdown_gallery.json and
// its thumb / photo / title JPEGs). An HTTP server on 127.0.0.1 serving a catalogue of two small
// galleries whose url / titleUrl point back at this server; every image is a plain placeholder JPEG
// of one solid colour, made in memory when the server starts (no image files in the repository).
//   GET /<basePath>/countdown_gallery.json
//       {"galleries":[{"name","description","albumAction","imageAction","url","count","maxCount","titleUrl"}]}
//   GET <url>/title.jpg, <url>/thumb<i>.jpg, <url>/photo<i>.jpg   for i = 1..count
// Anything else answers 404. Use getBaseUrl() as the Retrofit base URL.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GalleryServer {

    /** One catalogue entry: name, description, folder, photo count and a base colour (RGB). */
    private static final Object[][] GALLERIES = {
            {"Flowers", "Soft floral backgrounds", "flowers", 3, 0xE091B0},
            {"Sunsets", "Warm evening skies", "sunsets", 2, 0xF0A040},
    };
    private static final int MAX_COUNT = 5;

    private final String basePath;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();
    private HttpServer server;

    /** Serves under /apps/countdown/, the path of the app's own catalogue URL. */
    public GalleryServer() {
        this("apps/countdown");
    }

    /** basePath without leading or trailing slash, e.g. "apps/countdown"; "" serves at the root. */
    public GalleryServer(String basePath) {
        this.basePath = basePath.isEmpty() ? "/" : "/" + basePath + "/";
    }

    /** Starts on the given port (0 picks a free one) and answers the port bound. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        makeFiles(server.getAddress().getPort());
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** e.g. http://127.0.0.1:PORT/apps/countdown/ — ends with a slash, as Retrofit wants. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + basePath;
    }

    private void makeFiles(int port) throws IOException {
        String root = "http://127.0.0.1:" + port;
        StringBuilder json = new StringBuilder("{\"galleries\":[");
        for (int g = 0; g < GALLERIES.length; g++) {
            String name = (String) GALLERIES[g][0];
            String description = (String) GALLERIES[g][1];
            String folder = basePath + "galleries/" + GALLERIES[g][2];
            int count = (Integer) GALLERIES[g][3];
            int colour = (Integer) GALLERIES[g][4];
            if (g > 0) {
                json.append(',');
            }
            json.append("{\"name\":\"").append(name)
                    .append("\",\"description\":\"").append(description)
                    .append("\",\"albumAction\":\"\",\"imageAction\":\"\",\"url\":\"").append(root).append(folder)
                    .append("\",\"count\":\"").append(count)
                    .append("\",\"maxCount\":").append(MAX_COUNT)
                    .append(",\"titleUrl\":\"").append(root).append(folder).append("/title.jpg\"}");
            putJpeg(folder + "/title.jpg", 480, 240, colour);
            for (int i = 1; i <= count; i++) {
                int shade = shade(colour, i);
                putJpeg(folder + "/thumb" + i + ".jpg", 150, 150, shade);
                putJpeg(folder + "/photo" + i + ".jpg", 480, 640, shade);
            }
        }
        json.append("]}");
        files.put(basePath + "countdown_gallery.json", json.toString().getBytes(StandardCharsets.UTF_8));
        types.put(basePath + "countdown_gallery.json", "application/json; charset=utf-8");
    }

    /** The base colour darkened a little more for each photo, so photos differ. */
    private static int shade(int colour, int i) {
        int r = (colour >> 16 & 0xFF) * (10 - i) / 10;
        int g = (colour >> 8 & 0xFF) * (10 - i) / 10;
        int b = (colour & 0xFF) * (10 - i) / 10;
        return r << 16 | g << 8 | b;
    }

    private void putJpeg(String path, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        files.put(path, out.toByteArray());
        types.put(path, "image/jpeg");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = "GET".equals(exchange.getRequestMethod()) ? files.get(path) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
