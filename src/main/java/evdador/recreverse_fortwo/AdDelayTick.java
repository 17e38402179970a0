package evdador.recreverse_fortwo;

// On the second tick shows the interstitial, unlocks clicks and stops the task
class AdDelayTick implements Runnable {

    final AdDelayTask task;

    AdDelayTick(AdDelayTask owner) {
        task = owner;
    }

    @Override
    public void run() {
        task.ticks++;
        // The first tick, right after scheduling, is skipped, so the ad appears about one second
        // later.
        if (task.ticks == 2) {
            task.outer.showInterstitial();
            task.outer.clickLock = 0;
            // Cancelling stops later ticks; the Timer thread itself keeps running.
            task.cancel();
        }
    }
}
