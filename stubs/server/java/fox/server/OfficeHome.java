/*
 * Stand-in server (tests and the start run only): the office server's home-screen state, answered
 * for a signed-in user: the applets with each user's order and shown flags, the to-do menus whose
 * counts come from the stored to-do items, and the front-page notices and questionnaires with what
 * each user has read.
 */
package fox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OfficeHome {

    private final Map<String, JsonObject> applets = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    private final List<String> defaultShown = new CopyOnWriteArrayList<>();
    /** Per user: the applet numbers in order, shown ones first, and how many are shown. */
    private final Map<String, List<String>> order = new ConcurrentHashMap<>();
    private final Map<String, Integer> shownCount = new ConcurrentHashMap<>();
    private JsonArray todoMenus = new JsonArray();
    /** To-do items: each with userNo, menuNum and title. */
    public final List<JsonObject> todos = new CopyOnWriteArrayList<>();
    public final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    public final List<JsonObject> questionnaires = new CopyOnWriteArrayList<>();
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();

    void reset(JsonObject office) {
        applets.clear();
        defaultShown.clear();
        order.clear();
        shownCount.clear();
        todos.clear();
        notices.clear();
        questionnaires.clear();
        read.clear();
        for (JsonElement applet : office.getAsJsonArray("applets")) {
            applets.put(applet.getAsJsonObject().get("menuNum").getAsString(), applet.getAsJsonObject());
        }
        for (JsonElement shown : office.getAsJsonArray("shownApplets")) {
            defaultShown.add(shown.getAsString());
        }
        todoMenus = office.getAsJsonArray("todoMenus");
        for (JsonElement todo : office.getAsJsonArray("todos")) {
            todos.add(todo.getAsJsonObject());
        }
        for (JsonElement notice : office.getAsJsonArray("notices")) {
            notices.add(notice.getAsJsonObject());
        }
        for (JsonElement questionnaire : office.getAsJsonArray("questionnaires")) {
            questionnaires.add(questionnaire.getAsJsonObject());
        }
    }

    /**
     * A user's applet numbers in order: shown ones first.
     */
    public synchronized List<String> appletOrder(String userNo) {
        if (!order.containsKey(userNo)) {
            List<String> all = new ArrayList<>(defaultShown);
            for (String menuNum : applets.keySet()) {
                if (!all.contains(menuNum)) {
                    all.add(menuNum);
                }
            }
            order.put(userNo, new CopyOnWriteArrayList<>(all));
            shownCount.put(userNo, defaultShown.size());
        }
        return order.get(userNo);
    }

    public synchronized List<String> shownApplets(String userNo) {
        return new ArrayList<>(appletOrder(userNo).subList(0, shownCount.get(userNo)));
    }

    /**
     * The data of a request under this state, or null for a path it does not know.
     */
    JsonElement answer(Office.User user, String path, JsonObject request) {
        switch (path) {
            case "torlarioApp/torlarioResource/getResources":
                return resources(user.userNo);
            case "torlarioApp/torlarioResource/saveApplicationConfig":
                return saveConfig(user.userNo, Office.string(request, "applicationConfig"));
            case "torlarioApp/torlarioTodo/getTodoApprovalMenu":
                return todoMenus(user.userNo);
            case "notificationApp/questionnaireApp/queryQuestionnaireInfoInFrontPage":
                return frontPage(user.userNo);
            case "notificationApp/questionnaireApp/savePubTQuesFilled": {
                Set<String> seen = read.computeIfAbsent(user.userNo, none -> ConcurrentHashMap.newKeySet());
                for (JsonElement filled : JsonParser.parseString(Office.string(request, "filled")).getAsJsonArray()) {
                    seen.add(filled.getAsJsonObject().get("quesId").getAsString());
                }
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private synchronized JsonObject resources(String userNo) {
        List<String> all = appletOrder(userNo);
        int shown = shownCount.get(userNo);
        JsonArray show = new JsonArray();
        JsonArray unShow = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            JsonObject applet = applets.get(all.get(i)).deepCopy();
            applet.addProperty("orderNum", String.valueOf(i + 1));
            (i < shown ? show : unShow).add(applet);
        }
        JsonObject data = new JsonObject();
        data.add("showApp", show);
        data.add("unShowApp", unShow);
        return data;
    }

    private synchronized JsonElement saveConfig(String userNo, String config) {
        JsonArray entries = JsonParser.parseString(config).getAsJsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement entry : entries) {
            if (!applets.containsKey(entry.getAsJsonObject().get("menuNum").getAsString())) {
                return null;
            }
            sorted.add(entry.getAsJsonObject());
        }
        sorted.sort((a, b) -> Integer.compare(a.get("orderNum").getAsInt(), b.get("orderNum").getAsInt()));
        List<String> shown = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        for (JsonObject entry : sorted) {
            ("1".equals(entry.get("isShow").getAsString()) ? shown : hidden).add(entry.get("menuNum").getAsString());
        }
        List<String> all = new ArrayList<>(shown);
        all.addAll(hidden);
        order.put(userNo, new CopyOnWriteArrayList<>(all));
        shownCount.put(userNo, shown.size());
        return new JsonObject();
    }

    private JsonArray todoMenus(String userNo) {
        JsonArray groups = new JsonArray();
        for (JsonElement element : todoMenus) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            for (JsonElement child : group.getAsJsonArray("children")) {
                JsonObject menu = child.getAsJsonObject();
                long count = todos.stream().filter(todo -> userNo.equals(todo.get("userNo").getAsString())
                        && menu.get("menuNum").getAsString().equals(todo.get("menuNum").getAsString())).count();
                menu.addProperty("todoNum", count == 0 ? "" : String.valueOf(count));
            }
            groups.add(group);
        }
        return groups;
    }

    private JsonObject frontPage(String userNo) {
        Set<String> seen = read.getOrDefault(userNo, ConcurrentHashMap.newKeySet());
        JsonArray unreadNotices = new JsonArray();
        for (JsonObject notice : notices) {
            if (!seen.contains(notice.get("ID").getAsString())) {
                unreadNotices.add(notice);
            }
        }
        JsonArray open = new JsonArray();
        for (JsonObject questionnaire : questionnaires) {
            if (!seen.contains(questionnaire.get("ID").getAsString())) {
                open.add(questionnaire);
            }
        }
        JsonObject data = new JsonObject();
        data.add("notice", unreadNotices);
        data.add("ques", open);
        return data;
    }
}
