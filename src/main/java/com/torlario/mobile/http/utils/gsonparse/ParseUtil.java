/*
 * Holds one shared GsonParserFactory for every caller that parses.
 */
package com.torlario.mobile.http.utils.gsonparse;

public class ParseUtil {

    private static final Parser.Factory FACTORY = new GsonParserFactory();

    public static Parser.Factory getParserFactory() {
        return FACTORY;
    }
}
