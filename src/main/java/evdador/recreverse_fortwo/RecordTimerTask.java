/*
 * Holds the counters shared by successive RecordTick runs; each timer firing posts a new
 * RecordTick to the UI thread.
 */
package evdador.recreverse_fortwo;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask {

    int tenths = 0;
    int seconds = 0;
    int pauseTicks = 0;
    int tooShort = 0;
    final ZagActivity activity;

    RecordTimerTask(ZagActivity activity) { this.activity = activity; }

    public void run() {
        activity.runOnUiThread(new RecordTick(this));
    }

}
