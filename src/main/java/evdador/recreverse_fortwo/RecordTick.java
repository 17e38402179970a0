/*
 * Runs on the UI thread every 100 ms to count a held take in tenths of a second, and decides the
 * take on the first tick after release. A take of one second or more is stopped and its rounded
 * length stored for currentTrack; a shorter one is flagged and rejected.
 */
package evdador.recreverse_fortwo;

class RecordTick implements Runnable {

    final RecordTimerTask task;
    RecordTick(RecordTimerTask task) { this.task = task; }
	
	public void run() {
	

		if (task.activity.recording == 1) {
			task.tenths += 1;
			// Ten tenths make one second, so 0.9 is followed by 1.0.
			if (task.tenths == 10) {task.seconds++; }
			if (task.tenths == 10) { task.tenths = 0; }
			task.activity.views.find(R.id.text_record_timer).setText(task.seconds + "." + task.tenths + " сек");

		}

		if (task.activity.recording == 0 && task.pauseTicks == 0 && task.seconds >= 1) {
			task.activity.stopRecording();
			task.activity. playSound (task.activity.endSoundId);
		}

		if (task.activity.recording == 0 && task.pauseTicks == 0 && task.seconds < 1) {
			task.tooShort = 1;
			task.activity.showMessage("Слишком короткая запись!");
			task.activity.views.find(R.id.text_record_timer).setText("0.0 сек");
			task.activity. playSound (task.activity.errorSoundId);
		}

		if (task.activity.recording == 0 && task.pauseTicks == 0 && task.tooShort == 0) {
			// This runs in the same tick as the stop above, because tooShort is still 0 there. Any
			// part second rounds up, so 2.3 is stored and shown as 3.0.
			if (task.tenths > 0) { task.seconds++; }
			task.tenths = 0;
			task.activity.views.find(R.id.text_record_timer).setText(task.seconds + "." + task.tenths + " сек");
			if (task.activity.currentTrack == 1) { task.activity.track1Count = task.seconds; }
			if (task.activity.currentTrack == 2) { task.activity.track2Count = task.seconds; }
			if (task.activity.currentTrack == 3) { task.activity.track3Count = task.seconds; }
			if (task.activity.currentTrack == 4) { task.activity.track4Count = task.seconds; }
			task.activity.showMessage("Записано! " + task.seconds + ".0 сек");
		}

		// Counts idle ticks; on the fifth, about half a second after release, the task cancels
		// itself.
		if (task.activity.recording == 0) { task.pauseTicks++; }
		if (task.pauseTicks == 5 && task.tooShort == 0) {
			task.activity.views.find(R.id.text_record_timer).setText("0.0 сек");
			task.activity.currentTrack++;
			task.activity.updateTrackIcons();
			task.cancel();
			if (task.activity.stage == 5) { task.activity.updateStage(5); }
		}
		if (task.pauseTicks == 5 && task.tooShort == 1) {
			task.activity.stopRecording ();
			task.activity.views.find(R.id.text_record_timer).setText("0.0 сек");
			task.cancel();
		}
	}

}
