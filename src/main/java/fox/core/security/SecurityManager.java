package fox.core.security;

/**
 * Which traffic scopes carry an encrypted client passport. This app configures none, so no scope
 * is protected and there is no cipher.
 */
public class SecurityManager {

    private static final SecurityManager INSTANCE = new SecurityManager();

    public static SecurityManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(SecurityScope scope) {
        return false;
    }

    public ICipher getCipher() {
        return null;
    }
}
