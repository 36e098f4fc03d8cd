/*
 * Stand-in for the Rentavik ad and currency servers: one small HTTP server on 127.0.0.1 that
 * answers the paths in the library's Constants. The ads per zone come from ads.json on the class
 * path, with "{host}" replaced by this server's host, less those whose crid the request names in
 * rvCR; balances are kept in memory per publisher and user, each TransactionId applied once.
 * Run on its own: java stub.RentavikServer [port].
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class RentavikServer {

    private static final String JSON = "application/json";
    private static final long DAY_MS = 86400000L;
    /** The start of an MP4 file: an ftyp box. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final JsonObject mAds;
    private final byte[] mPng;
    private final List<String> mRequests = new ArrayList<String>();
    private final Map<String, Double> mBalances = new HashMap<String, Double>();
    private final Set<String> mTransactions = new HashSet<String>();
    private int mAdRequests;

    private RentavikServer(final int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String ads;
        try (InputStream in = RentavikServer.class.getResourceAsStream("/ads.json")) {
            if (in == null) {
                throw new IOException("ads.json is not on the class path");
            }
            ads = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        mAds = JsonParser.parseString(ads.replace("{host}", host())).getAsJsonObject();
        final BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x1565C0);
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        mPng = png.toByteArray();
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
    }

    public static RentavikServer start(final int port) throws IOException {
        final RentavikServer server = new RentavikServer(port);
        server.mServer.start();
        return server;
    }

    public String host() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(final String[] args) throws IOException {
        final RentavikServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println(server.host());
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        final String body = new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8);
        synchronized (mRequests) {
            mRequests.add(method + " " + path + " " + body);
        }
        if ("POST".equals(method)) {
            final String answer = answerPost(path, JsonParser.parseString(body));
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/missing")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png")) {
            send(exchange, 200, "image/png", mPng);
        } else if (path.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", MP4);
        } else {
            send(exchange, 200, "text/html", "ok".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(final HttpExchange exchange, final int code, final String type,
            final byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The answer to a POST, or null for an unknown path. */
    private String answerPost(final String path, final JsonElement request) {
        final JsonObject data = object(request, "data");
        switch (path) {
            case "/ad/request":
                return adResponse(data).toString();
            case "/ad/track":
            case "/track/download":
                return "true";
            case "/ad/click":
                final JsonObject click = new JsonObject();
                click.addProperty("location", locationOf(text(data, "encData")));
                click.addProperty("type", "cq");
                click.add("Id", data.get("Id"));
                return click.toString();
            case "/servers/ad":
            case "/servers/currency":
                final JsonArray hosts = new JsonArray();
                hosts.add(host());
                return hosts.toString();
            case "/currency/command":
                return currencyResponse(request.isJsonObject()
                        ? request.getAsJsonObject() : new JsonObject()).toString();
            default:
                return null;
        }
    }

    private JsonObject adResponse(final JsonObject data) {
        final int count;
        synchronized (this) {
            count = ++mAdRequests;
        }
        final JsonObject cookie = new JsonObject();
        cookie.addProperty("name", "session");
        cookie.addProperty("value", String.valueOf(count));
        cookie.addProperty("expires", System.currentTimeMillis() + DAY_MS);
        final JsonArray cookies = new JsonArray();
        cookies.add(cookie);
        final String zone = text(data, "zone");
        final JsonObject response = new JsonObject();
        response.add("Id", data.get("id"));
        response.add("cookie", cookies);
        final List<String> failed = List.of(String.valueOf(text(data, "rvCR")).split(","));
        final JsonArray ads = new JsonArray();
        if (zone != null && mAds.has(zone)) {
            for (final JsonElement ad : mAds.get(zone).getAsJsonArray()) {
                if (!failed.contains(text(ad.getAsJsonObject(), "crid"))) {
                    ads.add(ad);
                }
            }
        }
        response.add("data", ads);
        return response;
    }

    /** The page that a click on the ad with this clkData opens, or null. */
    private String locationOf(final String clkData) {
        for (final Map.Entry<String, JsonElement> zone : mAds.entrySet()) {
            for (final JsonElement ad : zone.getValue().getAsJsonArray()) {
                if (clkData != null && clkData.equals(text(ad.getAsJsonObject(), "clkData"))) {
                    return text(ad.getAsJsonObject(), "location");
                }
            }
        }
        return null;
    }

    private synchronized JsonObject currencyResponse(final JsonObject request) {
        final String command = text(request, "Command");
        final JsonObject data = object(request, "Data");
        final String publisher = text(data, "Publisher");
        final JsonObject response = new JsonObject();
        final boolean find = "FindAccount".equals(command);
        if (publisher == null || !find && !"UpdateAccountBalance".equals(command)) {
            response.addProperty("StatusCode", "1");
            response.addProperty("Message", publisher == null
                    ? "Publisher is missing" : "Unknown command " + command);
            return response;
        }
        final String account = publisher + "/" + text(data, "UserUid");
        final JsonArray accounts = new JsonArray();
        if (!find) {
            final String transaction = text(data, "TransactionId");
            double change = 0;
            if (transaction == null || mTransactions.add(transaction)) {
                change = data.has("Amount") ? data.get("Amount").getAsDouble() : 0;
            }
            mBalances.put(account, mBalances.getOrDefault(account, 0d) + change);
            response.addProperty("BalanceChangeAmount", change);
        }
        if (mBalances.containsKey(account)) {
            final JsonObject bean = new JsonObject();
            bean.addProperty("Balance", mBalances.get(account));
            bean.addProperty("Currency", "points");
            bean.addProperty("Status", "active");
            accounts.add(bean);
        }
        response.addProperty("StatusCode", "0");
        response.addProperty("Message", "");
        response.add("Accounts", accounts);
        return response;
    }

    private static JsonObject object(final JsonElement parent, final String name) {
        final JsonElement child = parent.isJsonObject() ? parent.getAsJsonObject().get(name) : null;
        return child != null && child.isJsonObject() ? child.getAsJsonObject() : new JsonObject();
    }

    private static String text(final JsonObject parent, final String name) {
        final JsonElement child = parent.get(name);
        return child != null && child.isJsonPrimitive() ? child.getAsString() : null;
    }
}
