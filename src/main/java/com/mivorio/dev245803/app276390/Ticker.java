/*
 * Repeats a task on the Handler of the thread that built it, running first one interval after
 * start and then every intervalMs. start does nothing while the ticker is running, and stop
 * removes any pending tick.
 */
package com.mivorio.dev245803.app276390;

import android.os.Handler;

public final class Ticker {

    Handler handler;
    Runnable task;
    boolean running;
    int intervalMs = 500;
    Runnable tickRunnable;

    public Ticker(Runnable task) {
        // A null task leaves tickRunnable null.
        if (task != null) {
            this.task = task;
            this.tickRunnable = new TickRunnable(this);
        }
        // The Handler binds to the current thread's Looper, so the constructor must run on a
        // thread that has one.
        this.handler = new Handler();
    }

    public final void start() {
        if (!running) {
            this.handler.postDelayed(tickRunnable, this.intervalMs);
            this.running = true;
        }
    }

    public final void stop() {
        this.handler.removeCallbacks(this.tickRunnable);
        this.running = false;
    }
}
