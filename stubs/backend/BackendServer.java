// Stand-in for the app's backend (not the real server): a small local HTTP server for runs and tests.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves, on the loopback address:
 * <ul>
 * <li>POST /v2/: JSON-RPC {"method","params","id"}, answered {"id","result"} or
 * {"id","error":{"code","message","data"}} (see {@link Backend} for the methods). An X-Time header
 * further than the tolerance from the server clock answers 403 with {"currentTime"} in the data;
 * a request without X-Time is not checked.</li>
 * <li>product-list/&lt;any id&gt;.json and banners/&lt;any id&gt;.json from the data files.</li>
 * <li>/provider/creditcard|paypal|sepa?ref=...: stores the account and redirects (302) to the
 * app's success link with its id; /provider/pay?orderId=...: redirects to the failure link, as
 * no order gets paid here (only test code does that, through the package's own members).</li>
 * <li>/images/&lt;name&gt;.png: a plain coloured picture for the image URLs of the data.</li>
 * </ul>
 * Start it with {@code java backend.BackendServer [port [sessionLifetime [timeTolerance
 * [dataDirectory]]]]} from the project root, or from tests with {@link #start(int)}.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8080;
    /**
     * Seconds a session lives after its login.
     */
    public static final long DEFAULT_SESSION_LIFETIME = 1800;
    /**
     * Seconds X-Time may differ from the server clock.
     */
    public static final long DEFAULT_TIME_TOLERANCE = 300;
    public static final String DEFAULT_DATA_DIRECTORY = "stubs/backend/data";

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final ReferenceData mData;
    final Backend mBackend;
    private final long mTimeTolerance;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public BackendServer() throws IOException {
        this(Paths.get(DEFAULT_DATA_DIRECTORY), DEFAULT_SESSION_LIFETIME, DEFAULT_TIME_TOLERANCE);
    }

    public BackendServer(Path dataDirectory, long sessionLifetime, long timeTolerance) throws IOException {
        mData = new ReferenceData(dataDirectory);
        mBackend = new Backend(mData, sessionLifetime);
        mTimeTolerance = timeTolerance;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        long sessionLifetime = args.length > 1 ? Long.parseLong(args[1]) : DEFAULT_SESSION_LIFETIME;
        long timeTolerance = args.length > 2 ? Long.parseLong(args[2]) : DEFAULT_TIME_TOLERANCE;
        Path dataDirectory = Paths.get(args.length > 3 ? args[3] : DEFAULT_DATA_DIRECTORY);
        BackendServer server = new BackendServer(dataDirectory, sessionLifetime, timeTolerance);
        server.start(port);
        System.out.println("Backend stand-in on " + server.getBaseUrl() + " (sessions " + sessionLifetime
                + " s, X-Time tolerance " + timeTolerance + " s, data " + dataDirectory.toAbsolutePath() + ")");
        System.out.println("Point the app at it with -Dalphacomm.base_url=" + server.getBaseUrl());
    }

    /**
     * Starts listening; port 0 takes any free port. Returns the bound port.
     */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.start();
        return getPort();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The value for BuildConfig.BASE_URL (system property alphacomm.base_url), with trailing slash.
     */
    public String getBaseUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    //--------------------------------------------------------------------------------------------
    //              Test hooks
    //--------------------------------------------------------------------------------------------

    /**
     * Test hook: every mail sent so far ("An: ...\nBetreff: ...\n\ntext"), e.g. reset codes.
     */
    public List<String> getOutbox() {
        return mBackend.getOutbox();
    }

    /**
     * Test hook: moves the server clock by that many seconds, for session expiry and X-Time.
     */
    public void setClockOffset(long seconds) {
        mBackend.setClockOffset(seconds);
    }

    //--------------------------------------------------------------------------------------------
    //              HTTP
    //--------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String baseUrl = host != null ? "http://" + host + "/" : getBaseUrl();
            if (path.equals("/v2/") || path.equals("/v2")) {
                handleRpc(exchange, baseUrl);
            } else if (path.matches("/product-list/[^/]+\\.json")) {
                send(exchange, 200, JSON, mData.productList(baseUrl).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/banners/[^/]+\\.json")) {
                send(exchange, 200, JSON, mData.banners(baseUrl).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/provider/")) {
                handleProviderPage(exchange, path.substring("/provider/".length()));
            } else if (path.matches("/images/[\\w.-]+\\.png")) {
                send(exchange, 200, "image/png", image(path));
            } else {
                send(exchange, 404, TEXT, ("Nicht gefunden: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            exchange.close();
        }
    }

    private void handleRpc(HttpExchange exchange, String baseUrl) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement id = JsonNull.INSTANCE;
        String method = null;
        JsonElement result = null;
        RpcError error = null;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            id = request.has("id") ? request.get("id") : JsonNull.INSTANCE;
            method = request.get("method").getAsString();
            checkTime(exchange);
            JsonObject params = request.has("params") && request.get("params").isJsonObject()
                    ? request.getAsJsonObject("params") : new JsonObject();
            result = mBackend.call(method, params, baseUrl);
        } catch (RpcError e) {
            error = e;
        } catch (RuntimeException e) {
            error = new RpcError(30, "Ungültige Anfrage: " + e);
        }
        JsonObject response = new JsonObject();
        response.add("id", id);
        if (error == null) {
            response.add("result", result);
        } else {
            response.add("error", error.toJson());
        }
        System.out.println("[rpc] " + method + " -> " + (error == null ? "ok" : "error " + error.getCode()));
        send(exchange, error != null && error.getCode() == 403 ? 403 : 200, JSON,
                response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void checkTime(HttpExchange exchange) throws RpcError {
        String header = exchange.getRequestHeaders().getFirst("X-Time");
        if (header == null) {
            return;
        }
        long now = mBackend.now();
        long time;
        try {
            time = Long.parseLong(header.trim());
        } catch (NumberFormatException e) {
            time = Long.MIN_VALUE / 2;
        }
        if (Math.abs(now - time) > mTimeTolerance) {
            JsonObject data = new JsonObject();
            data.addProperty("currentTime", now);
            throw new RpcError(403, "Die Anfrage ist abgelaufen.", data);
        }
    }

    private void handleProviderPage(HttpExchange exchange, String page) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String location;
        if (page.equals("pay")) {
            location = query.containsKey("orderId") && query.get("orderId").matches("\\d+")
                    ? mBackend.payOrder(Long.parseLong(query.get("orderId")), query.get("success"), query.get("error"))
                    : null;
        } else {
            location = mBackend.addPaymentAccount(page, query.get("ref"));
        }
        if (location == null) {
            send(exchange, 404, TEXT, "Unbekannte Zahlungsseite.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("[provider] " + page + " -> " + location);
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /**
     * A PNG in one colour that follows from the name, so each image looks different.
     */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
