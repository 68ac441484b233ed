/*
 * Lets code that walks a DexFile's entries run on the JVM. Every DexFile, however it was loaded,
 * lists the same names: those of the .class files found under the class-path entries that are
 * directories, so jars on the class path add nothing. The list is built on the first entries()
 * call and shared by all instances.
 */
package fox.test;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Robolectric has no dex: this DexFile lists the classes compiled into the class path's folders,
 * which stand in for the APK's dex when ARouter looks for its generated route classes.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Built once for the whole JVM and null until then, so classes compiled after the first call
     * are not listed.
     */
    private static List<String> classNames;

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) throws IOException {
        // The shadow constructor ignores the file name, so any path, even one that does not exist,
        // gives a usable DexFile.
        return new DexFile(sourcePathName);
    }

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.enumeration(classNames());
    }

    @Implementation
    protected void close() {
    }

    /**
     * Synchronized so that two threads making the first call build the list only once.
     */
    private static synchronized List<String> classNames() {
        if (classNames == null) {
            List<String> names = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File root = new File(entry);
                if (root.isDirectory()) {
                    collect(root, root, names);
                }
            }
            classNames = names;
        }
        return classNames;
    }

    private static void collect(File root, File dir, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder cannot be read, so that folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(root, file, names);
            } else if (file.getName().endsWith(".class")) {
                // For root /out/classes/ and file /out/classes/a/b/C$D.class, this gives
                // "a/b/C$D.class", and the next line turns it into "a.b.C$D", keeping the $ of
                // nested classes.
                String relative = root.toURI().relativize(file.toURI()).getPath();
                names.add(relative.substring(0, relative.length() - ".class".length()).replace('/', '.'));
            }
        }
    }
}
