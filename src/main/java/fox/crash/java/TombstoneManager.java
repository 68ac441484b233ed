/*
 * Finds the Java tombstone files in XCrash's directory and deletes single files. The list is empty
 * when init has not run or the directory is missing or unreadable.
 */
package fox.crash.java;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The tombstone files that XCrash wrote, oldest first.
 */
public class TombstoneManager {

    public static File[] getJavaTombstones() {
        File dir = XCrash.getTombstoneDir();
        if (dir == null || !dir.isDirectory()) {
            return new File[0];
        }
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File directory, String name) {
                return name.endsWith(XCrash.TOMBSTONE_SUFFIX);
            }
        });
        if (files == null) {
            return new File[0];
        }
        // Sorting by path orders the files by the millisecond timestamp in each name. That gives
        // oldest first as long as the timestamps have the same number of digits.
        Arrays.sort(files);
        return files;
    }

    public static boolean deleteTombstone(File file) {
        return file != null && file.delete();
    }
}
