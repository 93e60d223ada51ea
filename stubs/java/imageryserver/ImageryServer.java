/*
 * Replacement for the imagery server the app calls, which can't be reached from here. It listens
 * on 127.0.0.1 and answers GET and POST alike from a catalogue data file (stubs/catalogue.json),
 * read again on every request so that a run can add a time:
 * <ul>
 * <li>/api/products: a JSON array of product objects (id, name, description, category and times,
 * yyyyMMdd.HHmmss in UTC, oldest first); products=ID keeps that product alone, exclude=times
 * leaves the times out.</li>
 * <li>/api/legend?products=ID: a PNG colour bar for the product, 404 for an unknown id.</li>
 * </ul>
 * Run alone: java imageryserver.ImageryServer PORT [CATALOGUE].
 */
package imageryserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageryServer {

    private final Path catalogue;
    private final HttpServer server;

    public ImageryServer(Path catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/products", this::products);
        server.createContext("/api/legend", this::legend);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void products(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonArray answer = new JsonArray();
        for (JsonElement element : readCatalogue()) {
            JsonObject product = element.getAsJsonObject();
            String id = product.get("id").getAsString();
            if (query.containsKey("products") && !query.get("products").equals(id)) continue;
            if ("times".equals(query.get("exclude"))) product.remove("times");
            answer.add(product);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void legend(HttpExchange exchange) throws IOException {
        String id = query(exchange).get("products");
        for (JsonElement element : readCatalogue()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                // A bar from dark to bright in a hue of the product's own.
                float hue = (id.hashCode() & 0xff) / 255f;
                BufferedImage bar = new BufferedImage(256, 24, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 256; x++) {
                    int rgb = Color.HSBtoRGB(hue, 0.8f, x / 255f);
                    for (int y = 0; y < 24; y++) bar.setRGB(x, y, rgb);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(bar, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", ("No product " + id).getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray readCatalogue() throws IOException {
        try (Reader reader = Files.newBufferedReader(catalogue, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new ImageryServer(Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.json"), Integer.parseInt(args[0]));
    }
}
