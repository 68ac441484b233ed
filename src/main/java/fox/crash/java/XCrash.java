/*
 * Installs a default uncaught-exception handler that writes each Java crash as a text tombstone in
 * the app's files/tombstones directory. It then passes the crash on to the handler that was set
 * before. getTombstoneDir returns null until init has run, so TombstoneManager finds nothing
 * before then. The quoted header lines and the "java stacktrace:" section are the format
 * TombstoneParser reads back.
 */
package fox.crash.java;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Java crash capture: an uncaught exception is written as a tombstone file, then handed on to the
 * handler that was installed before. Native and ANR capture are not part of this build.
 */
public class XCrash {

    /**
     * Every tombstone name ends with this suffix, and TombstoneManager uses it to filter the
     * directory.
     */
    static final String TOMBSTONE_SUFFIX = ".java.xcrash";
    private static File tombstoneDir;

    public static synchronized int init(Context context, InitParameters params) {
        tombstoneDir = new File(context.getFilesDir(), "tombstones");
        // If mkdirs fails, the later write throws inside the handler's try, and the crash still
        // reaches the earlier handler.
        tombstoneDir.mkdirs();
        // Captured before being replaced so the new handler can chain to it; calling init twice
        // chains the second handler to the first.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A null params falls back to the defaults, which dump all threads.
        final InitParameters parameters = params == null ? new InitParameters() : params;
        // The package name is used as the process name in both the file name and the pid line.
        final String processName = context.getPackageName();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    writeTombstone(processName, thread, throwable, parameters);
                } catch (Exception ignored) {
                    // the crash itself is what matters; a failed record must not hide it
                }
                // Handing on only after the write means the tombstone is on disk before the
                // earlier handler runs.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        // Returns 0 on every call; no other result code is produced.
        return 0;
    }

    static synchronized File getTombstoneDir() {
        return tombstoneDir;
    }

    private static void writeTombstone(String processName, Thread thread, Throwable throwable, InitParameters params) throws Exception {
        Date now = new Date();
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        StringBuilder text = new StringBuilder();
        text.append("Tombstone maker: 'fox crash'\n");
        text.append("Crash type: 'java'\n");
        text.append("Crash time: '").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(now)).append("'\n");
        text.append("Brand: '").append(Build.BRAND).append("'\n");
        text.append("Model: '").append(Build.MODEL).append("'\n");
        text.append("OS version: '").append(Build.VERSION.RELEASE).append("'\n");
        // This line has no quoted value, so TombstoneParser leaves it out of its map.
        text.append("pid: ").append(Process.myPid()).append(", tid: ").append(thread.getId())
                .append(", name: ").append(thread.getName()).append("  >>> ").append(processName).append(" <<<\n\n");
        // This marker must stay exactly "java stacktrace:". TombstoneParser starts collecting at
        // it and keeps everything after it, including the other threads' dumps.
        text.append("java stacktrace:\n").append(stack).append("\n");
        if (params.javaDumpAllThreads) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                // The crashing thread is skipped because its stack is already in the section
                // above.
                if (entry.getKey() == thread) {
                    continue;
                }
                text.append("--- --- --- thread ").append(entry.getKey().getName()).append('\n');
                for (StackTraceElement element : entry.getValue()) {
                    text.append("    at ").append(element).append('\n');
                }
            }
        }
        // The name embeds the crash time in milliseconds, which is what lets TombstoneManager's
        // path sort put older files first.
        File file = new File(tombstoneDir, "tombstone_" + now.getTime() + "_" + processName + TOMBSTONE_SUFFIX);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text.toString());
        }
    }

    /**
     * What the handler captures. Only the Java handler exists here; the native and ANR switches
     * and the fd, network and memory sections are accepted and have nothing to turn off.
     */
    public static class InitParameters {
        /**
         * The only switch here that changes the written output; it is true by default.
         */
        boolean javaDumpAllThreads = true;

        public InitParameters disableNativeCrashHandler() {
            return this;
        }

        public InitParameters disableAnrCrashHandler() {
            return this;
        }

        public InitParameters setJavaDumpAllThreads(boolean dump) {
            javaDumpAllThreads = dump;
            return this;
        }

        public InitParameters setJavaDumpFds(boolean dump) {
            return this;
        }

        public InitParameters setJavaDumpNetworkInfo(boolean dump) {
            return this;
        }

        public InitParameters setJavaDumpMemoryInfo(boolean dump) {
            return this;
        }
    }
}
