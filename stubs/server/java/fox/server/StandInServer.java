/*
 * Stand-in server (tests and the start run only) for the app's two back ends on this machine's
 * loopback: the mobile gateway that client.properties' address_gateway names (/yump-mgw/) and the
 * office server that YUOAConfig's URL fields name once a run points them here (/oa/). State is in
 * memory, seeded from stand-in-server.json beside it.
 */
package fox.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String GATEWAY = BASE + "/yump-mgw/";
    public static final String OFFICE = BASE + "/oa/";

    private static StandInServer instance;
    private final HttpServer server;
    private final List<Endpoints> endpoints = new ArrayList<>();
    private volatile boolean down;
    JsonObject seed;

    /**
     * A group of endpoints; handle answers true when it took the request.
     */
    interface Endpoints {
        boolean handle(Exchange exchange) throws Exception;

        void reset(JsonObject seed);
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        endpoints.add(new Gateway());
        endpoints.add(new Office());
        endpoints.add(new Transfers());
        server.createContext("/", raw -> {
            try {
                Exchange exchange = new Exchange(raw);
                if (down) {
                    exchange.text(503, "down");
                    return;
                }
                for (Endpoints group : endpoints) {
                    if (group.handle(exchange)) {
                        return;
                    }
                }
                exchange.text(404, "no such endpoint: " + exchange.path);
            } catch (Exception e) {
                byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                raw.sendResponseHeaders(500, message.length);
                raw.getResponseBody().write(message);
            } finally {
                raw.close();
            }
        });
        server.start();
        reset();
    }

    /**
     * The running server, started on first use, with its state back at the seed.
     */
    public static synchronized StandInServer start() {
        try {
            if (instance == null) {
                instance = new StandInServer();
            } else {
                instance.reset();
            }
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + PORT, e);
        }
    }

    public synchronized void reset() {
        down = false;
        try (InputStream in = StandInServer.class.getResourceAsStream("/stand-in-server.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Endpoints group : endpoints) {
            group.reset(seed.deepCopy());
        }
    }

    /**
     * While down, every request gets 503.
     */
    public void setDown(boolean down) {
        this.down = down;
    }

    @SuppressWarnings("unchecked")
    public <T extends Endpoints> T endpoints(Class<T> type) {
        for (Endpoints group : endpoints) {
            if (type.isInstance(group)) {
                return (T) group;
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    public Gateway gateway() {
        return endpoints(Gateway.class);
    }

    public Office office() {
        return endpoints(Office.class);
    }

    public Transfers transfers() {
        return endpoints(Transfers.class);
    }
}
