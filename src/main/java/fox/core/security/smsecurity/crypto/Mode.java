package fox.core.security.smsecurity.crypto;

/**
 * Block cipher modes.
 */
public enum Mode {
    NONE, CBC, CFB, CTR, CTS, ECB, OFB, PCBC
}
