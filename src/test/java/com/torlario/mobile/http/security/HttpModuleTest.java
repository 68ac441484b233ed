/*
 * Exercises the HTTP module through ModuleRouterManager against a local gateway started fresh
 * before each test. The tests cover a signed POST, an encrypted request made the way a page would,
 * the header factory's signature on its own, and an unknown method. The gateway's records
 * (agreements and work keys per device id) are read back to confirm what arrived.
 */
package com.torlario.mobile.http.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.interfaces.ModuleRouterManager;
import fox.server.StandInServer;
import fox.test.Answer;
import fox.test.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpModuleTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    /**
     * Turns the callback API into a blocking call: onSuccess and onError both store into the same
     * reference, and AppRun.waitFor polls until either has fired. The caller tells them apart only
     * by the status code.
     */
    private static HttpResultData send(HttpInputData<?> input) throws Exception {
        AtomicReference<HttpResultData> result = new AtomicReference<>();
        ModuleRouterManager.httpForHttpInputData(input, new IHttpClientCallback() {
            public void onSuccess(HttpResultData data) {
                result.set(data);
            }

            public void onError(HttpResultData data) {
                result.set(data);
            }

            public void onProgress() {
            }
        });
        AppRun.waitFor("the HTTP answer", 20000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void aSignedPostReachesTheGatewayWithTheHeaderFactorysHeaders() throws Exception {
        HttpInputData<JsonObject> input = new HttpInputData<>();
        input.setUrl(StandInServer.GATEWAY + "10000004/ebank/T01015");
        input.setMethod("POST");
        // The header map starts empty, so any headers the gateway sees are added on the way out.
        input.setHeader(new HashMap<>());
        JsonObject body = new JsonObject();
        body.addProperty("agreeId", "100000");
        body.addProperty("authFlag", "1");
        input.setParameter(body);

        HttpResultData result = send(input);

        assertEquals("200", result.getStatusCode());
        // The gateway echoes the request under data, so the sent authFlag comes back inside the
        // JSON body.
        assertEquals("1", result.getData().getAsJsonObject("data").get("authFlag").getAsString());
        // The gateway keeps each agreement it receives; a size of exactly one shows the POST
        // arrived once.
        assertEquals(1, server.gateway().agreements.size());
    }

    @Test
    public void anEncryptedPageRequestNegotiatesAKeyThatIsKeptAfterSuccess() throws Exception {
        // The JSON a page passes to httpForJsApi; isEncrypt "1" takes the encrypted path, which
        // the later assertions show negotiates a work key.
        String request = "{\"url\":\"" + StandInServer.GATEWAY + "10000004/ebank/T01015\",\"method\":\"POST\","
                + "\"isEncrypt\":\"1\",\"data\":{\"agreeId\":\"200000\",\"authFlag\":\"1\"}}";

        Answer answer = new Answer();
        ModuleRouterManager.httpForJsApi("request", request, answer);
        answer.await();

        // Code "0" is the success answer, and the page payload is nested twice under data.
        assertEquals("0", answer.code());
        JsonObject page = JsonParser.parseString(answer.data()).getAsJsonObject();
        assertEquals("200000", page.getAsJsonObject("data").getAsJsonObject("data").get("agreeId").getAsString());
        String deviceId = fox.core.util.DeviceIdGenerator.readDeviceId(AppRun.app());
        assertNotNull(server.gateway().workKey(deviceId));
        // The key the gateway stored for this device id must equal the one SecurityKey holds,
        // showing the negotiated key was kept after the successful call.
        assertEquals(server.gateway().workKey(deviceId), SecurityKey.getWorkKey());
    }

    @Test
    public void thePostSignatureCoversTimestampBodyAndTheDeviceIdsLastFourCharacters() throws Exception {
        HttpInputData<String> input = new HttpInputData<>();
        input.setParameter("{\"a\":1}");
        input.setIsEncrypt("0");

        HashMap<String, String> header = HttpSecurityUtils.resetEncodeHeader("POST", input);

        String deviceId = header.get("deviceId");
        // Rebuilds the signed string as timestamp, then the raw body, then the last four
        // characters of deviceId. A deviceId ending in "a1b2" would append "a1b2", and the SHA-256
        // hex of the whole string must match the signature header.
        String signed = header.get("timestamp") + "{\"a\":1}" + deviceId.substring(deviceId.length() - 4);
        assertEquals(fox.core.security.sign.SHAHexUtils.getSHA256(signed), header.get("signature"));
        // With isEncrypt "0" no consult header is added, and a GET carries no signature at all.
        assertEquals(null, header.get("consult"));
        assertEquals(null, HttpSecurityUtils.resetEncodeHeader("GET", input).get("signature"));
    }

    @Test
    public void anUnknownMethodAnswersItsError() throws Exception {
        HttpInputData<String> input = new HttpInputData<>();
        input.setUrl(StandInServer.GATEWAY + "statics");
        input.setMethod("FETCH");

        // FETCH is not a method the module handles, so the answer's status code holds the module's
        // error code 50404 rather than an HTTP status.
        assertEquals("50404", send(input).getStatusCode());
    }
}
