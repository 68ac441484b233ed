/*
 * Mutable request description that callers fill through setters and the HTTP module reads. The
 * type parameter lets the body be any object, and its text form is what gets sent.
 */
package com.obnozo.framework.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for the HTTP module. The parameter's toString() is the body; timeout is in seconds,
 * 0 meaning the client's default.
 */
public class HttpInputData<T> {

    public int timeout;
    /**
     * sslVerify has a setter but no getter, so readers use this public field directly. timeout can
     * also be written without its setter.
     */
    public boolean sslVerify;
    private String url;
    private String method;
    private HashMap<String, String> header;
    private T parameter;
    /**
     * The encryption flag is kept as text and starts at "0" until a caller sets it.
     */
    private String isEncrypt = "0";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        // Copying into a new HashMap means later edits to the caller's map do not reach the
        // request, and lets the getter return a HashMap. A null map stays null.
        this.header = header == null ? null : new HashMap<>(header);
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    public String getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(String isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSslVerify(boolean sslVerify) {
        this.sslVerify = sslVerify;
    }
}
