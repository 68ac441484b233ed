/*
 * Checks that StringUtil.split gives an empty array for empty or null input, and that it trims
 * tokens and drops blank ones.
 */
package fox.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void anEmptySettingGivesNoFolderToClearAndBlankTokensAreDropped() {
        assertEquals(0, StringUtil.split("", ",").length);
        assertEquals(0, StringUtil.split(null, ",").length);
        // The spaces are trimmed, and the blank token between the commas is dropped.
        assertArrayEquals(new String[]{"_doc/tmp", "_downloads"}, StringUtil.split(" _doc/tmp, ,_downloads", ","));
    }
}
