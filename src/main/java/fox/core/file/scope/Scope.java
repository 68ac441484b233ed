/*
 * Defines four storage scopes, each tied to a URL prefix; match tells whether a URL starts with
 * its scope's prefix and returns false for null.
 */
package fox.core.file.scope;

public enum Scope {
    LocalScope("local://"),
    LocalCacheScope("localCache://"),
    LocalExtScope("localExt://"),
    LocalExtCacheScope("localExtCache://");

    private final String protocol;
    private Scope(String protocol){
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean match(String url){
        if(url == null) return false;
        return url.startsWith(protocol);
    }
}
