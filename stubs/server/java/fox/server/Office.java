/*
 * Stand-in server (tests and the start run only): the office server under /oa/, which
 * YUOAConfig's URL fields name once a run points them here.
 */
package fox.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Office implements StandInServer.Endpoints {

    private static final String ROOT = "/oa/";
    public final List<Map<String, String>> errorMails = new CopyOnWriteArrayList<>();

    @Override
    public void reset(JsonObject seed) {
        errorMails.clear();
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        if (!exchange.path.startsWith(ROOT)) {
            return false;
        }
        String path = exchange.path.substring(ROOT.length());
        if (path.equals("mainApp/TorlarioVersion/sendErrorMail")) {
            errorMails.add(exchange.form());
            exchange.json(200, "{\"code\":0,\"msg\":\"ok\"}");
        } else {
            exchange.json(404, "{\"code\":404,\"msg\":\"no such endpoint\"}");
        }
        return true;
    }
}
