/*
 * Drives automatic banner paging with a Runnable that reposts itself on a main-looper Handler.
 * start queues the first tick. Each tick advances current modulo max, calls the listener and
 * queues the next tick, and stop removes the pending one. Ticks read the fields when they run, so
 * changes made through the setters take effect at the next tick.
 */
package com.cyvidor.hongdapay.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Timer for a banner: every interval it moves to the next index, wrapping from max-1 back to 0,
 * and reports it to the listener on the main thread.
 */
public class ImageSwitchover {
    private final ImageSwitchoverListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private int interval = 5000;
    private int max;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With max at 0 the index stays put but the timer keeps running, so setting max later
            // starts switching without another start.
            if (max > 0) {
                // Example: with max 3 and current 2, the next index is (2+1)%3 = 0.
                current = (current + 1) % max;
                listener.onSwitch(current);
            }
            handler.postDelayed(this, interval);
        }
    };

    public ImageSwitchover(ImageSwitchoverListener listener) {
        this.listener = listener;
    }

    /**
     * The next switch goes to the index after this one.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Starts switching after one interval. Calling it again restarts the wait.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    /**
     * Stops switching until start is called again.
     */
    public void stop() {
        handler.removeCallbacks(tick);
    }

    public interface ImageSwitchoverListener {
        void onSwitch(int index);
    }
}
