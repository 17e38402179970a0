/*
 * Timer task carrying a step direction and a tick count that starts at -1, posting each tick to
 * the UI thread for DelayRunnable to animate.
 */
package evdador.recreverse_fortwo;

import java.util.TimerTask;

class DelayTask extends TimerTask {
    final OtgActivity owner;
    final int direction;
    int ticks = -1;

    DelayTask(OtgActivity owner, int direction) {
        this.owner = owner;
        this.direction = direction;
    }

    @Override
    public void run() {
        owner.runOnUiThread(new DelayRunnable(this));
    }
}
