/*
 * Stand-in server (tests and the start run only): the gateway's upgrade checks and the files they
 * point at. The server keeps its own app package and offline web packages (seeded from
 * stand-in-server.json's "upgrade", or published by a run); a check answers with what is newer than
 * what the app reports. Offline packages are zipped from their files, and their MD5s are computed
 * from the bytes served under /files/.
 */
package fox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Upgrades {

    /**
     * One package the server offers.
     */
    public static final class Package {
        public final String appId;
        public final String moduleNm;
        public final String version;
        public final String upgradeFlag;
        public final int offType;
        public final String influence;
        public final String fileName;
        public final String md5;

        Package(String appId, String moduleNm, String version, String upgradeFlag, int offType, String influence, String fileName, String md5) {
            this.appId = appId;
            this.moduleNm = moduleNm;
            this.version = version;
            this.upgradeFlag = upgradeFlag;
            this.offType = offType;
            this.influence = influence;
            this.fileName = fileName;
            this.md5 = md5;
        }
    }

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Package> offline = new CopyOnWriteArrayList<>();
    private volatile Package app;
    public final List<String> checks = new CopyOnWriteArrayList<>();

    void reset(JsonObject seed) {
        files.clear();
        offline.clear();
        checks.clear();
        app = null;
        JsonObject upgrade = seed.getAsJsonObject("upgrade");
        JsonObject apk = upgrade.getAsJsonObject("app");
        publishApp(apk.get("version").getAsString(), apk.get("upgradeFlag").getAsString(),
                apk.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        for (JsonElement element : Gateway.array(upgrade, "offline")) {
            JsonObject item = element.getAsJsonObject();
            Map<String, String> content = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> file : item.getAsJsonObject("files").entrySet()) {
                content.put(file.getKey(), file.getValue().getAsString());
            }
            publishOffline(item.get("appId").getAsString(), item.get("moduleNm").getAsString(), item.get("offId").getAsInt(),
                    item.get("upgradeFlag").getAsString(), item.get("offType").getAsInt(), item.get("influence").getAsString(), content);
        }
    }

    /**
     * Offers an app package of the given version name; upgradeFlag "1" forces it, "2" lets the
     * user choose.
     */
    public Package publishApp(String version, String upgradeFlag, byte[] apk) {
        String fileName = "yuoa-" + version + ".apk";
        files.put(fileName, apk);
        app = new Package("", "", version, upgradeFlag, 0, "", fileName, md5(apk));
        return app;
    }

    /**
     * Offers a web package of a module, replacing an older offer of the same module. offType 1 is
     * incremental (the app keeps its current files), 2 is full. A "version.manifest" among the files
     * lists the paths the app is to delete.
     */
    public Package publishOffline(String appId, String moduleNm, int offId, String upgradeFlag, int offType, String influence, Map<String, String> content) {
        String fileName = moduleNm + "-" + offId + ".zip";
        byte[] zip = zip(content);
        files.put(fileName, zip);
        Package offer = new Package(appId, moduleNm, String.valueOf(offId), upgradeFlag, offType, influence, fileName, md5(zip));
        offline.removeIf(old -> old.moduleNm.equals(moduleNm) && old.appId.equals(appId));
        offline.add(offer);
        return offer;
    }

    /**
     * Changes the last byte of a served file, so that it no longer matches its MD5.
     */
    public void damage(String fileName) {
        byte[] bytes = files.get(fileName).clone();
        bytes[bytes.length - 1] ^= 0x5a;
        files.put(fileName, bytes);
    }

    /**
     * Answers the requests under the gateway root that belong here; false for any other path.
     */
    boolean handle(String path, Exchange exchange, String body) throws IOException {
        if (path.startsWith("api/pubapp/upgrade/")) {
            checks.add(path);
            JsonObject data = new JsonObject();
            Package offer = app;
            if (offer != null && newer(offer.version, exchange.header("appVer"))) {
                data.addProperty("fileUrl", StandInServer.GATEWAY + "files/" + offer.fileName);
                data.addProperty("upgradeFlag", offer.upgradeFlag);
            }
            exchange.json(200, answer(data).toString());
        } else if (path.equals("api/puboffline/upgrade")) {
            checks.add(path);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject local = request.has("offPkg") && !request.get("offPkg").getAsString().isEmpty()
                    ? JsonParser.parseString(request.get("offPkg").getAsString()).getAsJsonObject() : new JsonObject();
            JsonArray data = new JsonArray();
            for (Package offer : offline) {
                String known = local.has(offer.moduleNm) ? local.get(offer.moduleNm).getAsString() : "0";
                if (offer.appId.equals(exchange.header("appId")) && newer(offer.version, known)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("offId", Integer.parseInt(offer.version));
                    item.addProperty("offUrl", StandInServer.GATEWAY + "files/" + offer.fileName);
                    item.addProperty("md5", offer.md5);
                    item.addProperty("upgradeFlag", offer.upgradeFlag);
                    item.addProperty("appId", offer.appId);
                    item.addProperty("moduleNm", offer.moduleNm);
                    item.addProperty("offType", offer.offType);
                    item.addProperty("influence", offer.influence);
                    data.add(item);
                }
            }
            exchange.json(200, answer(data).toString());
        } else if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            exchange.send(200, "application/octet-stream", files.get(path.substring(6)));
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    /**
     * Whether the dotted version offered is above the one the app has, part by part as numbers.
     */
    static boolean newer(String offered, String current) {
        String[] a = offered.split("\\.");
        String[] b = current == null || current.isEmpty() ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Long.parseLong(a[i].trim()) : 0;
            long y = i < b.length ? Long.parseLong(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static byte[] zip(Map<String, String> content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> file : content.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
