/*
 * Checks that both security strategies, RSAAESSecurity and SMSecurity, open what they seal. This
 * covers the work key under the sha256sm2 mode and a body under aessm4 with the work key. It also
 * checks that each strategy signs with its own digest, and that a SecurityBehavior built with
 * defaults round-trips a body.
 */
package com.torlario.mobile.http.security.SecurityStrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torlario.mobile.http.security.SecurityStrategy.iml.ISecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.RSAAESSecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.SMSecurity;

import fox.core.security.smsecurity.crypto.SmUtil;
import fox.core.security.sign.SHAHexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityRoundTripTest {

    /**
     * Sealing must change the text and opening must restore it exactly; the body holds non-ASCII
     * characters, so the round trip also covers multi-byte UTF-8.
     */
    private static void roundTrip(ISecurity security) {
        String workKey = "0123456789abcdef";
        String consult = security.security(workKey, "sha256sm2");
        assertNotEquals(workKey, consult);
        assertEquals(workKey, security.decurity(consult, "sha256sm2"));

        String body = "{\"msg\":\"你好\"}";
        String sealed = security.security(body, "aessm4", workKey);
        assertNotEquals(body, sealed);
        assertEquals(body, security.decurity(sealed, "aessm4", workKey));
    }

    @Test
    public void rsaModeOpensWhatItSealsAndSignsWithSha256() {
        RSAAESSecurity security = new RSAAESSecurity();
        roundTrip(security);
        // The RSA strategy's sign is expected to be the plain SHA-256 hex of the input.
        assertEquals(SHAHexUtils.getSHA256("signed"), security.sign("signed", "rsasm3"));
    }

    @Test
    public void sm2ModeOpensWhatItSealsAndSignsWithSm3() throws Exception {
        SMSecurity security = new SMSecurity();
        roundTrip(security);
        assertEquals(SmUtil.sm3("signed"), security.sign("signed", "rsasm3"));
        // An SM3 digest is 256 bits, so its hex form is 64 characters long.
        assertEquals(64, security.sign("signed", "rsasm3").length());
    }

    @Test
    public void theBehaviourPassesTheWorkKeyWhenOpeningABody() {
        // Built with no options set, so this exercises the builder's defaults; the work key must
        // be passed to decurity as well as to security.
        SecurityBehavior behavior = new SecurityBehavior.Builder().build();
        String sealed = behavior.security("body", "aessm4", "0123456789abcdef");
        assertEquals("body", behavior.decurity(sealed, "aessm4", "0123456789abcdef"));
    }
}
