package com.mivorio.dev245803.app276390;

final class TickRunnable implements Runnable {

    final Ticker owner;

    TickRunnable(Ticker ownerObject) {
        this.owner = ownerObject;
    }

    @Override
    public final void run() {
        // Each tick reposts itself, so the chain continues until Ticker.stop removes the pending
        // callback.
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.tickRunnable, this.owner.intervalMs);
        }
    }
}
