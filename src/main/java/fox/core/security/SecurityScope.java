package fox.core.security;

/**
 * Traffic that the security manager may protect.
 */
public enum SecurityScope {
    Http
}
