/*
 * Turns a tombstone file into an ordered map. Lines shaped Key: 'value' become entries, and every
 * line after the exact line "java stacktrace:" is collected, trimmed, under the key "java
 * stacktrace".
 */
package fox.crash.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the "Key: 'value'" header lines of a tombstone, and its stack as "java stacktrace".
 */
public class TombstoneParser {

    /**
     * The key may hold no colon or quote. For example, "Crash type: 'java'" gives "Crash type"
     * mapped to "java", while the unquoted pid line matches nothing.
     */
    private static final Pattern HEADER = Pattern.compile("^([^:']+): '(.*)'$");
    private static final String STACK = "java stacktrace";

    public static Map<String, String> parse(File file) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        StringBuilder stack = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Once the stack begins, header matching stops, so every later line of any form
                // counts as stack text.
                if (stack != null) {
                    stack.append(line).append('\n');
                } else if (line.equals(STACK + ":")) {
                    stack = new StringBuilder();
                } else {
                    Matcher matcher = HEADER.matcher(line);
                    if (matcher.matches()) {
                        fields.put(matcher.group(1), matcher.group(2));
                    }
                }
            }
        }
        if (stack != null) {
            fields.put(STACK, stack.toString().trim());
        }
        return fields;
    }
}
