/*
 * Stand-in for the shop's API server: a small HTTP server on 127.0.0.1 answering from shop.json beside it.
 * GET countries gives {"result": the countries}, GET sites/<countryId> {"result": that country's sites},
 * GET img/<rrggbb>.png a small solid placeholder image of that colour. "{base}" in the data is its own address.
 */
package shopapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class ShopApiServer {
    private final HttpServer server;
    private final JsonArray countries;
    private volatile boolean failing;

    /** Starts on the given port of 127.0.0.1 (0: any free port). */
    public ShopApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        countries = new Gson().fromJson(new InputStreamReader(ShopApiServer.class.getResourceAsStream("shop.json"),
                StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("countries");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** While failing, the countries and sites requests are answered 500, a server error. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonArray result = new JsonArray();
        if (path[0].equals("countries")) {
            for (JsonElement country : countries) {
                JsonObject copy = country.getAsJsonObject().deepCopy();
                copy.remove("sites");
                result.add(copy);
            }
        } else if (path[0].equals("sites") && path.length == 2) {
            for (JsonElement country : countries) {
                if (country.getAsJsonObject().get("id").getAsString().equals(path[1])) {
                    result = country.getAsJsonObject().getAsJsonArray("sites");
                }
            }
        } else if (path[0].equals("img") && path.length == 2 && path[1].matches("[0-9a-f]{6}\\.png")) {
            BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(Integer.parseInt(path[1].substring(0, 6), 16)));
            g.fillRect(0, 0, 48, 32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        send(exchange, failing ? 500 : 200, "application/json; charset=utf-8",
                body.toString().replace("{base}", url()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
