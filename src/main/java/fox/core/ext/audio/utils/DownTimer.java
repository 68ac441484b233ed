package fox.core.ext.audio.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown over a total time that reports every interval on the main thread, and that can be
 * paused and resumed.
 */
public class DownTimer {

    public interface TimeListener {
        /**
         * The time left, in milliseconds.
         */
        void onInterval(long millisLeft);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long totalTime;
    private long intervalTime = 1000;
    private long left;
    private long lastTick;
    private boolean running;
    private TimeListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            left -= now - lastTick;
            lastTick = now;
            if (left <= 0) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onInterval(left);
            }
            handler.postDelayed(this, Math.min(intervalTime, left));
        }
    };

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setTimerLiener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        running = false;
        left = totalTime;
        resume();
    }

    public void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            left -= SystemClock.uptimeMillis() - lastTick;
            running = false;
        }
    }

    public void resume() {
        if (!running && left > 0) {
            running = true;
            lastTick = SystemClock.uptimeMillis();
            handler.postDelayed(tick, Math.min(intervalTime, left));
        }
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
    }
}
