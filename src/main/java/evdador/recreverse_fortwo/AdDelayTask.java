package evdador.recreverse_fortwo;

import java.util.TimerTask;

// Ticks once a second; the work is done on the UI thread
class AdDelayTask extends TimerTask {

    /**
     * Activity the ticks act on; the task keeps it referenced until it is cancelled.
     */
    final MenuActivity outer;
    int ticks = 0;

    AdDelayTask(MenuActivity activity) {
        outer = activity;
    }

    @Override
    public void run() {
        // Timer threads cannot touch views, so each tick is posted to the UI thread.
        outer.runOnUiThread(new AdDelayTick(this));
    }
}
