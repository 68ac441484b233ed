/*
 * Stand-in server (tests and the start run only): the office server's attendance state, answered
 * for a signed-in user: the punch points with their coordinates and radius, each user's punches of
 * the day, whether the user has a saved face, where face recognition is required, and the reminder
 * and message settings.
 */
package fox.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OfficeClock {

    public final List<JsonObject> points = new CopyOnWriteArrayList<>();
    /** Punches: userNo, id, goToOffWork, clockAddressId, isOrderClock, orderClockRemark, date, faceChecked. */
    public final List<JsonObject> punches = new CopyOnWriteArrayList<>();
    /** The saved face of each user, as sent (Base64 of the picture). */
    public final Map<String, String> faces = new ConcurrentHashMap<>();
    /** Users whose every punch needs face recognition. */
    public final List<String> faceChecked = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> reminders = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> messageSettings = new ConcurrentHashMap<>();

    void reset(JsonObject office) {
        points.clear();
        punches.clear();
        faces.clear();
        faceChecked.clear();
        reminders.clear();
        messageSettings.clear();
        JsonObject clock = office.getAsJsonObject("clock");
        for (JsonElement point : clock.getAsJsonArray("points")) {
            points.add(point.getAsJsonObject());
        }
        for (JsonElement userNo : clock.getAsJsonArray("usersWithFace")) {
            faces.put(userNo.getAsString(), "");
        }
        for (Map.Entry<String, JsonElement> settings : clock.getAsJsonObject("messageSettings").entrySet()) {
            messageSettings.put(settings.getKey(), settings.getValue().getAsJsonObject());
        }
    }

    /**
     * The data of a request under this state, or null for a path it does not know; a refusal is
     * thrown as Office.Failure.
     */
    JsonElement answer(Office.User user, String path, JsonObject request) {
        String today = LocalDate.now().toString();
        switch (path) {
            case "torlarioClockApp/Clock/checkUserAndGetCoordinate": {
                if (!faces.containsKey(user.userNo)) {
                    throw new Office.Failure(1001, "您还未采集人脸信息，请先采集人脸");
                }
                double south = number(request, "latitudeStart");
                double west = number(request, "longitudeStart");
                double north = number(request, "latitudeEnd");
                double east = number(request, "longitudeEnd");
                com.google.gson.JsonArray inView = new com.google.gson.JsonArray();
                for (JsonObject point : points) {
                    double lat = point.get("latitude").getAsDouble();
                    double lng = point.get("longitude").getAsDouble();
                    if (lat >= south && lat <= north && lng >= west && lng <= east) {
                        JsonObject shown = point.deepCopy();
                        shown.remove("faceRecognition");
                        inView.add(shown);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("systemTime", String.valueOf(System.currentTimeMillis()));
                data.addProperty("isGoToWorkClock", punched(user.userNo, today, "0") ? 1 : 0);
                data.addProperty("isGoOffWorkClock", punched(user.userNo, today, "1") ? 1 : 0);
                data.add("clockAddressList", inView);
                return data;
            }
            case "torlarioClockApp/ClockRecord/punchTheClock": {
                String kind = Office.string(request, "goToOffWork");
                String pointId = Office.string(request, "clockAddressId");
                JsonObject point = point(pointId);
                if (!"1".equals(Office.string(request, "isOrderClock")) && point == null) {
                    throw new Office.Failure(1, "打卡点不存在");
                }
                punches.removeIf(old -> user.userNo.equals(old.get("userNo").getAsString())
                        && today.equals(old.get("date").getAsString()) && kind.equals(old.get("goToOffWork").getAsString()));
                boolean needsFace = faceChecked.contains(user.userNo)
                        || point != null && point.has("faceRecognition") && point.get("faceRecognition").getAsInt() == 1;
                JsonObject punch = request.deepCopy();
                punch.addProperty("userNo", user.userNo);
                punch.addProperty("id", UUID.randomUUID().toString());
                punch.addProperty("date", today);
                punch.addProperty("faceChecked", !needsFace);
                punches.add(punch);
                JsonObject data = new JsonObject();
                data.addProperty("id", punch.get("id").getAsString());
                data.addProperty("isFaceRecognition", needsFace ? 1 : 0);
                return data;
            }
            case "torlarioClockApp/ClockRecord/faceRecognition": {
                JsonObject punch = punches.stream().filter(p -> p.get("id").getAsString().equals(Office.string(request, "id"))
                        && user.userNo.equals(p.get("userNo").getAsString())).findFirst().orElse(null);
                String face = Office.string(request, "faceFileBase64");
                if (punch == null || face.isEmpty() || !faces.containsKey(user.userNo)) {
                    throw new Office.Failure(1, "人脸验证未通过");
                }
                Base64.getDecoder().decode(face);
                punch.addProperty("faceChecked", true);
                return new JsonObject();
            }
            case "torlarioClockApp/FaceRecognition/saveFace": {
                String picture = Office.string(request, "base64Code");
                if (picture.isEmpty() || Base64.getMimeDecoder().decode(picture).length == 0) {
                    throw new Office.Failure(1, "未收到照片");
                }
                faces.put(user.userNo, picture);
                return new JsonObject();
            }
            case "torlarioClockApp/PtcClockRemind/queryOne": {
                JsonObject reminder = reminders.get(user.userNo);
                return reminder == null ? new com.google.gson.JsonPrimitive("") : reminder;
            }
            case "torlarioApp/TorlarioUserConfig/getTorlarioUserConfig":
                return messageSettings.getOrDefault(user.userNo, new JsonObject());
            case "torlarioClockApp/PtcClockRemind/update": {
                JsonObject reminder = new JsonObject();
                reminder.addProperty("isOpenRemind", Integer.parseInt(Office.string(request, "isOpenRemind")));
                reminder.addProperty("goToWorkTime", Office.string(request, "goToWorkTime"));
                reminder.addProperty("goOffWorkTime", Office.string(request, "goOffWorkTime"));
                reminders.put(user.userNo, reminder);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    private boolean punched(String userNo, String today, String kind) {
        return punches.stream().anyMatch(p -> userNo.equals(p.get("userNo").getAsString())
                && today.equals(p.get("date").getAsString()) && kind.equals(p.get("goToOffWork").getAsString()));
    }

    private JsonObject point(String id) {
        return points.stream().filter(p -> p.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private static double number(JsonObject request, String name) {
        return Double.parseDouble(Office.string(request, name));
    }
}
