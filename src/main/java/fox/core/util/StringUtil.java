package fox.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /**
     * Splits at every occurrence of the separator (taken literally) and drops empty tokens, so
     * null or "" gives an empty array.
     */
    public static String[] split(String value, String separator) {
        List<String> tokens = new ArrayList<>();
        if (value != null && separator != null && !separator.isEmpty()) {
            int start = 0;
            int index;
            while ((index = value.indexOf(separator, start)) != -1) {
                addToken(tokens, value.substring(start, index));
                start = index + separator.length();
            }
            addToken(tokens, value.substring(start));
        } else if (value != null) {
            addToken(tokens, value);
        }
        return tokens.toArray(new String[0]);
    }

    private static void addToken(List<String> tokens, String token) {
        if (!token.trim().isEmpty()) {
            tokens.add(token.trim());
        }
    }
}
