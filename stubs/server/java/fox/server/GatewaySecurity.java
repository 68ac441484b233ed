/*
 * Stand-in server (tests and the start run only): the gateway's side of the HTTP module's
 * security. It learns a device's work key from the consult header (RSA or SM2 with its private
 * key), opens bodies encrypted with that key (AES or SM4) and checks the body signature
 * (SHA-256 or SM3 of timestamp + body + the device id's last four characters).
 */
package fox.server;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class GatewaySecurity {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private final Map<String, String> workKeys = new ConcurrentHashMap<>();
    private final String type;
    private final String rsaPrivateKey;
    private final String sm2PrivateKey;

    GatewaySecurity(String type, String rsaPrivateKey, String sm2PrivateKey) {
        this.type = type;
        this.rsaPrivateKey = rsaPrivateKey;
        this.sm2PrivateKey = sm2PrivateKey;
    }

    String workKey(String deviceId) {
        return workKeys.get(deviceId);
    }

    /**
     * The plain body of a signed request; null when the consult, the body or the signature does
     * not check out.
     */
    String open(Exchange exchange) {
        String deviceId = exchange.header("deviceId");
        String consult = exchange.header("consult");
        try {
            if (consult != null && !consult.isEmpty()) {
                workKeys.put(deviceId, "sm2".equals(type) ? sm2Decrypt(consult) : rsaDecrypt(consult));
            }
            String body = exchange.text();
            String trimmed = body.trim();
            boolean plain = trimmed.isEmpty() || trimmed.startsWith("{") || trimmed.startsWith("[") || trimmed.contains("^");
            if (!plain && workKeys.containsKey(deviceId)) {
                body = "sm2".equals(type) ? symmetric("SM4", workKeys.get(deviceId), body) : symmetric("AES", workKeys.get(deviceId), body);
            }
            String timestamp = exchange.header("timestamp");
            String signature = exchange.header("signature");
            String expected = digest(timestamp + body + deviceId.substring(deviceId.length() - 4));
            return expected.equals(signature) ? body : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String digest(String text) throws Exception {
        MessageDigest digest = "sm2".equals(type) ? MessageDigest.getInstance("SM3", BC) : MessageDigest.getInstance("SHA-256");
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private String rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(rsaPrivateKey))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private String sm2Decrypt(String base64) throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(sm2PrivateKey, 16), domain));
        byte[] data = Base64.getDecoder().decode(base64);
        return new String(engine.processBlock(data, 0, data.length), StandardCharsets.UTF_8);
    }

    private static String symmetric(String algorithm, String key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding", BC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }
}
