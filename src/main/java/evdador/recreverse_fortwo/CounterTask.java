/*
 * Timer task whose ticks are posted to the UI thread, where CounterRunnable advances its shared
 * count.
 */
package evdador.recreverse_fortwo;

import java.util.TimerTask;

class CounterTask extends TimerTask {
    final OtgActivity owner;
    int ticks = -1;

    CounterTask(OtgActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runOnUiThread(new CounterRunnable(this));
    }
}
