/*
 * Stand-in server (tests and the start run only): the office server under /oa/, which
 * YUOAConfig's URL fields name once a run points them here. Users come from stand-in-server.json's
 * "office"; requests arrive in the app's DES envelope (form field "json") and are answered from the
 * server's state. Codes a real user would read off the screen or a phone (the picture code, the
 * SMS code) are printed and kept for the run to read.
 */
package fox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class Office implements StandInServer.Endpoints {

    private static final String ROOT = "/oa/";
    private static final String LOGIN_KEY = "YX@login";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A user and what the server keeps for them.
     */
    public static final class User {
        public final String loginName;
        public final String userNo;
        public final String userName;
        public final String mobile;
        public volatile String password;
        public volatile String passwordHand;
        public volatile String passwordFingerprint;
        public volatile boolean firstLogin;
        public volatile int showFingerprintTimes;

        User(JsonObject seed) {
            loginName = seed.get("loginName").getAsString();
            userNo = seed.get("userNo").getAsString();
            userName = seed.get("userName").getAsString();
            mobile = seed.get("mobile").getAsString();
            password = seed.get("password").getAsString();
            passwordHand = seed.get("passwordHand").getAsString();
            passwordFingerprint = seed.get("passwordFingerprint").getAsString();
            firstLogin = seed.get("firstLogin").getAsBoolean();
            showFingerprintTimes = seed.get("showFingerprintTimes").getAsInt();
        }
    }

    /**
     * A signed-in user: the key of their envelope and their ids.
     */
    static final class Login {
        final User user;
        final String torlarioId = UUID.randomUUID().toString().replace("-", "");
        final String key = code(8, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789");
        final String seid = UUID.randomUUID().toString();
        final String sid = UUID.randomUUID().toString();

        Login(User user) {
            this.user = user;
        }
    }

    /**
     * A cookie session of the forgotten-password steps.
     */
    static final class Recovery {
        String pictureCode = "";
        User user;
        boolean mobileChecked;
        boolean verified;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    final List<Login> logins = new CopyOnWriteArrayList<>();
    private final Map<String, Recovery> recoveries = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private volatile String lastPictureCode = "";
    public final List<Map<String, String>> errorMails = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final OfficeHome home = new OfficeHome();
    public final OfficeClock clock = new OfficeClock();

    /**
     * A refusal of a signed-in request: its code and message.
     */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void reset(JsonObject seed) {
        errorMails.clear();
        requests.clear();
        users.clear();
        logins.clear();
        recoveries.clear();
        smsCodes.clear();
        lastPictureCode = "";
        home.reset(seed.getAsJsonObject("office"));
        clock.reset(seed.getAsJsonObject("office"));
        for (JsonElement user : seed.getAsJsonObject("office").getAsJsonArray("users")) {
            User known = new User(user.getAsJsonObject());
            users.put(known.loginName, known);
        }
    }

    /**
     * The picture code the server drew last.
     */
    public String lastPictureCode() {
        return lastPictureCode;
    }

    /**
     * The SMS code the server sent to a phone, or null.
     */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        if (!exchange.path.startsWith(ROOT)) {
            return false;
        }
        String path = exchange.path.substring(ROOT.length());
        requests.add(path);
        Map<String, String> form = exchange.form();
        if (path.equals("mainApp/TorlarioVersion/sendErrorMail")) {
            errorMails.add(form);
            exchange.json(200, "{\"code\":0,\"msg\":\"ok\"}");
        } else if (path.equals("mainApp/main/torlarioLogin")) {
            login(exchange, JsonParser.parseString(des(form.get("json"), LOGIN_KEY, false)).getAsJsonObject());
        } else if (path.equals("yxapp/main/appLogin.do")) {
            Login login = loginById(form.get("json"));
            JsonObject answer = new JsonObject();
            answer.addProperty("result", String.valueOf(login != null));
            answer.addProperty("success", String.valueOf(login != null));
            if (login != null) {
                answer.addProperty("loginFlag", "true");
                answer.addProperty("YX_SID", login.sid);
                answer.addProperty("YX_SEID", login.seid);
            }
            exchange.json(200, answer.toString());
        } else if (path.startsWith("torlarioApp/ForgotPassword/")) {
            recovery(exchange, path.substring("torlarioApp/ForgotPassword/".length()), form);
        } else if (path.startsWith("files/")) {
            exchange.send(200, "image/png", png(new Color(0x3F51B5), null));
        } else if (path.startsWith("questionnaire/")) {
            exchange.send(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>问卷</title></head>"
                    + "<body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (!signedIn(exchange, path, form.get("json"))) {
            exchange.json(404, "{\"code\":404,\"msg\":\"no such endpoint\"}");
        }
        return true;
    }

    private void login(Exchange exchange, JsonObject request) throws IOException {
        User user = users.get(string(request, "loginname"));
        String password = string(request, "password");
        String type = string(request, "passwordtype");
        boolean right = user != null && !password.isEmpty() && (
                "0".equals(type) && password.equals(user.password)
                        || "1".equals(type) && password.equalsIgnoreCase(user.passwordHand)
                        || "2".equals(type) && password.equalsIgnoreCase(user.passwordFingerprint));
        if (!right) {
            exchange.json(200, failure(1, user == null ? "用户不存在" : "0".equals(type) ? "用户名或密码错误"
                    : "1".equals(type) ? "手势密码错误" : "指纹验证未通过").toString());
            return;
        }
        Login login = new Login(user);
        logins.add(login);
        JsonObject data = new JsonObject();
        data.addProperty("isFirstLogin", user.firstLogin ? "Y" : "N");
        data.addProperty("showFingerprintTimes", user.showFingerprintTimes);
        data.addProperty("hasPwdHand", user.passwordHand.isEmpty() ? "N" : "Y");
        data.addProperty("hasPwdFingerprint", user.passwordFingerprint.isEmpty() ? "N" : "Y");
        data.addProperty("hasPwdFacial", "N");
        data.addProperty("userNo", user.userNo);
        data.addProperty("torlarioEnceyKey", login.key);
        data.addProperty("torlarioId", login.torlarioId);
        data.addProperty("userName", user.userName);
        data.addProperty("YX_SEID", "");
        data.addProperty("YX_SDID", "");
        user.firstLogin = false;
        if (user.passwordFingerprint.isEmpty()) {
            user.showFingerprintTimes++;
        }
        exchange.json(200, success(data).toString());
    }

    private Login loginById(String torlarioId) {
        for (Login login : logins) {
            if (login.torlarioId.equals(torlarioId)) {
                return login;
            }
        }
        return null;
    }

    /**
     * The requests of a signed-in user: opened with the key of whichever login they were sealed
     * with, answered sealed with it.
     */
    private boolean signedIn(Exchange exchange, String path, String envelope) throws IOException {
        if (!path.startsWith("torlarioApp/") && !path.startsWith("torlarioClockApp/") && !path.startsWith("notificationApp/")) {
            return false;
        }
        Login login = null;
        JsonObject request = null;
        for (Login candidate : logins) {
            try {
                JsonObject opened = JsonParser.parseString(des(envelope, candidate.key, false)).getAsJsonObject();
                if (candidate.torlarioId.equals(string(opened, "yusysSystemCoreParam2"))) {
                    login = candidate;
                    request = opened;
                    break;
                }
            } catch (RuntimeException wrongKey) {
                // sealed with another login's key
            }
        }
        if (login == null) {
            exchange.json(200, failure(401, "登录已失效，请重新登录").toString());
            return true;
        }
        JsonObject answer;
        try {
            JsonElement data = answer(login, path, request);
            if (data == null) {
                return false;
            }
            answer = success(data);
        } catch (Failure refused) {
            answer = failure(refused.code, refused.getMessage());
        }
        exchange.text(200, des(answer.toString(), login.key, true));
        return true;
    }

    /**
     * The data of a signed-in request, or null for a path the server does not know.
     */
    private JsonElement answer(Login login, String path, JsonObject request) {
        User user = login.user;
        switch (path) {
            case "torlarioApp/TorlarioUser/getTorlarioUserDetail": {
                JsonObject detail = new JsonObject();
                detail.addProperty("userNo", user.userNo);
                detail.addProperty("userName", user.userName);
                JsonArray portraits = new JsonArray();
                JsonObject portrait = new JsonObject();
                portrait.addProperty("filePath", "/files/avatar/" + user.userNo + ".png");
                portraits.add(portrait);
                detail.add("headPortraitList", portraits);
                return detail;
            }
            case "torlarioApp/TorlarioUser/updatePasswordHand":
                user.passwordHand = string(request, "passwordHand");
                return new JsonObject();
            case "torlarioApp/TorlarioUser/savePasswordFingerprint":
                user.passwordFingerprint = string(request, "passwordFingerprint");
                return new JsonObject();
            default:
                JsonElement data = home.answer(user, path, request);
                return data != null ? data : clock.answer(user, path, request);
        }
    }

    private void recovery(Exchange exchange, String step, Map<String, String> form) throws IOException {
        String sessionId = session(exchange);
        if (step.equals("PictureCheckCode")) {
            if (sessionId == null || !recoveries.containsKey(sessionId)) {
                sessionId = UUID.randomUUID().toString().replace("-", "");
                recoveries.put(sessionId, new Recovery());
            }
            Recovery recovery = recoveries.get(sessionId);
            recovery.pictureCode = code(4, "0123456789");
            lastPictureCode = recovery.pictureCode;
            System.out.println("[stand-in office] picture code " + recovery.pictureCode);
            exchange.header("Set-Cookie", "OASESSION=" + sessionId + "; Path=/; HttpOnly");
            exchange.send(200, "image/png", png(new Color(0xF5F5F5), recovery.pictureCode));
            return;
        }
        Recovery recovery = sessionId == null ? null : recoveries.get(sessionId);
        JsonObject request = JsonParser.parseString(des(form.get("json"), LOGIN_KEY, false)).getAsJsonObject();
        if (recovery == null) {
            exchange.json(200, failure(1, "会话已失效，请刷新验证码").toString());
            return;
        }
        String mobile = string(request, "mobilePhoneNo");
        JsonObject answer;
        switch (step) {
            case "checkIsNomalUser": {
                User user = users.get(string(request, "loginName"));
                String sent = string(request, "checkCode");
                boolean codeRight = !recovery.pictureCode.isEmpty() && recovery.pictureCode.equalsIgnoreCase(sent);
                recovery.pictureCode = "";
                if (!codeRight) {
                    answer = failure(1, "图片验证码错误");
                } else if (user == null) {
                    answer = failure(1, "账号不存在");
                } else {
                    recovery.user = user;
                    recovery.mobileChecked = false;
                    recovery.verified = false;
                    answer = success(new JsonPrimitive("请输入账号绑定的手机号：" + user.mobile.substring(0, 3) + "****"
                            + user.mobile.substring(user.mobile.length() - 4)));
                }
                break;
            }
            case "checkIsNomalMobile":
                recovery.mobileChecked = recovery.user != null && recovery.user.mobile.equals(mobile);
                answer = recovery.mobileChecked ? success(new JsonPrimitive(""))
                        : failure(1, recovery.user == null ? "请先验证账号" : "手机号与账号不符");
                break;
            case "sendVerificationCode":
                if (!recovery.mobileChecked || !recovery.user.mobile.equals(mobile)) {
                    answer = failure(1, "手机号与账号不符");
                } else {
                    String sms = code(6, "0123456789");
                    smsCodes.put(mobile, sms);
                    System.out.println("[stand-in office] SMS code to " + mobile + ": " + sms);
                    answer = success(new JsonPrimitive(""));
                }
                break;
            case "checkIsVerificationCode": {
                String expected = recovery.user == null ? null : smsCodes.get(recovery.user.mobile);
                recovery.verified = expected != null && expected.equals(string(request, "verificationCode"));
                answer = recovery.verified ? success(new JsonPrimitive("")) : failure(1, "短信验证码错误");
                break;
            }
            case "resetPassword": {
                String password = string(request, "newPassword");
                if (!recovery.verified) {
                    answer = failure(1, "请先完成短信验证");
                } else if (!password.equals(string(request, "resetNewPassword"))) {
                    answer = failure(1, "两次输入的密码不一致");
                } else {
                    recovery.user.password = password;
                    smsCodes.remove(recovery.user.mobile);
                    recoveries.remove(sessionId);
                    answer = success(new JsonPrimitive(""));
                }
                break;
            }
            default:
                answer = failure(404, "no such endpoint");
        }
        exchange.json(200, answer.toString());
    }

    private static String session(Exchange exchange) {
        List<String> cookies = exchange.requestHeaders("cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String trimmed = cookie.trim();
                if (trimmed.startsWith("OASESSION=")) {
                    return trimmed.substring("OASESSION=".length());
                }
            }
        }
        return null;
    }

    static JsonObject success(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "成功");
        answer.add("data", data);
        return answer;
    }

    static JsonObject failure(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /**
     * The app's envelope: DES/ECB/PKCS5Padding under the key's first 8 bytes (zero-padded), in
     * Base64.
     */
    static String des(String text, String key, boolean seal) {
        try {
            byte[] keyBytes = new byte[8];
            byte[] given = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(seal ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            if (seal) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("envelope does not open", e);
        }
    }

    static String code(int length, String alphabet) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return code.toString();
    }

    /**
     * A small PNG of one colour, with the text drawn on it where the machine has a font.
     */
    private static byte[] png(Color background, String text) throws IOException {
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(background);
        graphics.fillRect(0, 0, 96, 40);
        if (text != null) {
            try {
                graphics.setColor(Color.DARK_GRAY);
                graphics.drawString(text, 24, 26);
            } catch (Throwable noFont) {
                // headless machine without fonts: the code is printed instead
            }
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
