/*
 * Timer task holding the clock for one timed phase; each tick posts TickRunnable to the UI thread,
 * which reads and rewrites these fields.
 */
package evdador.recreverse_fortwo;

import java.util.TimerTask;

class TickTask extends TimerTask {
    final OtgActivity owner;

    int tenths = 50;
    int direction;
    int seconds;
    int targetSeconds;
    int startSeconds;

    TickTask(OtgActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runOnUiThread(new TickRunnable(this));
    }
}
