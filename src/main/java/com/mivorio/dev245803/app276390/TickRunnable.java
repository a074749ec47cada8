package com.mivorio.dev245803.app276390;

final class TickRunnable implements Runnable {

    final Ticker owner;

    TickRunnable(Ticker ownerObject) {
        this.owner = ownerObject;
    }

    @Override
    public final void run() {
        // Each tick reposts itself while the ticker runs, so the chain ends once Ticker.stop has
        // been called, even from within the task.
        if (this.owner.task != null) {
            this.owner.task.run();
            if (this.owner.running) {
                this.owner.handler.postDelayed(this.owner.tickRunnable, this.owner.intervalMs);
            }
        }
    }
}
