/*
 * Runs on the UI thread per CounterTask tick, starting zag track 1 at tick 0 and each later track
 * eight ticks per second of earlier parts later, then cancelling the task.
 */
package evdador.recreverse_fortwo;

class CounterRunnable implements Runnable {
    final CounterTask task;

    CounterRunnable(CounterTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CounterTask t = task;
        OtgActivity out = t.owner;
        ++t.ticks;

        if (t.ticks == 0) out.playTrack(1);
        if (out.recordCount > 1 && t.ticks == out.len1 * 8) out.playTrack(2);
        if (out.recordCount > 2 && t.ticks == out.len1 * 8 + out.len2 * 8) out.playTrack(3);
        if (out.recordCount > 3 && t.ticks == out.len1 * 8 + out.len2 * 8 + out.len3 * 8) out.playTrack(4);
        if (t.ticks == out.len1 * 10 + out.len2 * 10 + out.len3 * 10) t.cancel();
    }
}
