/*
 * Stand-in server (tests and the start run only): the mobile gateway under /yump-mgw/. Every
 * signed POST is opened by GatewaySecurity first; the answer carries the header code "0", which
 * tells the app that a negotiated key was accepted.
 */
package fox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Gateway implements StandInServer.Endpoints {

    private static final String ROOT = "/yump-mgw/";
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<String> statics = new CopyOnWriteArrayList<>();
    public final List<String> agreements = new CopyOnWriteArrayList<>();
    public final Upgrades upgrades = new Upgrades();
    private GatewaySecurity security;

    @Override
    public void reset(JsonObject seed) {
        events.clear();
        statics.clear();
        agreements.clear();
        upgrades.reset(seed);
        JsonObject keys = seed.getAsJsonObject("security");
        security = new GatewaySecurity(keys.get("type").getAsString(), keys.get("rsaPrivateKey").getAsString(),
                keys.get("sm2PrivateKey").getAsString());
    }

    public String workKey(String deviceId) {
        return security.workKey(deviceId);
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        if (!exchange.path.startsWith(ROOT)) {
            return false;
        }
        String path = exchange.path.substring(ROOT.length());
        String body = exchange.text();
        if ("POST".equals(exchange.method) && exchange.header("signature") != null) {
            body = security.open(exchange);
            if (body == null) {
                exchange.header("code", "403");
                exchange.json(403, "{\"code\":\"403\",\"msg\":\"signature or key does not check out\"}");
                return true;
            }
        }
        exchange.header("code", "0");
        if (path.equals("log/log-collector/t0001")) {
            events.add(body);
            exchange.json(200, "{\"code\":\"0\",\"msg\":\"ok\"}");
        } else if (path.equals("statics")) {
            statics.add(body);
            exchange.json(200, "{\"code\":\"0\",\"msg\":\"ok\"}");
        } else if (path.endsWith("/ebank/T01015")) {
            JsonObject agreement = JsonParser.parseString(body).getAsJsonObject();
            agreements.add(agreement.toString());
            JsonObject data = new JsonObject();
            data.addProperty("authFlag", agreement.has("authFlag") ? agreement.get("authFlag").getAsString() : "0");
            data.addProperty("agreeId", agreement.has("agreeId") ? agreement.get("agreeId").getAsString() : "");
            data.addProperty("count", agreements.size());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "0");
            answer.add("data", data);
            exchange.json(200, answer.toString());
        } else if (!upgrades.handle(path, exchange, body)) {
            exchange.header("code", "404");
            exchange.json(404, "{\"code\":\"404\",\"msg\":\"no such endpoint\"}");
        }
        return true;
    }

    static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }
}
