/*
 * Advances the on-screen clock for the current phase on each TickTask tick and fires the audio and
 * UI steps tied to particular readings. Phases 1 and 2 count up in tenths from 0.0 to the selected
 * part's length; phase 3 counts down from the total of all lengths, switching parts as it crosses
 * each start. When the count ends it cancels the task, restores buttons, updates ready flags and
 * hints, and resets phase to 0.
 */
package evdador.recreverse_fortwo;

import android.view.View;

class TickRunnable implements Runnable {
    final TickTask task;

    TickRunnable(TickTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TickTask t = task;
        OtgActivity out = t.owner;

        // tenths starts at 50 in TickTask and never reaches it while counting, so it marks the
        // first run, when start values are taken from the current phase.
        if (t.tenths == 50) {
            int phase = out.phase;
            if (phase == 1 || phase == 2) {
                t.targetSeconds = 0;
                t.startSeconds = out.stepSeconds;
                t.direction = 1;
                // Starting at -1 means the first increment shows 0.0, which triggers phase 1
                // playback at exactly zero.
                t.tenths = -1;
                t.seconds = 0;
            }
            if (phase == 3) {
                t.targetSeconds = (out.len1 + out.len2 + out.len3 + out.len4);
                t.startSeconds = 0;
                t.direction = -1;
                // With tenths 1 the first decrement shows the total as N.0, the reading that
                // starts part 1 below.
                t.tenths = 1;
                t.seconds = t.targetSeconds;
            }
        }

        // Tenths carry into seconds: counting up, 0.9 becomes 1.0; counting down, 3.0 becomes 2.9
        // as tenths wraps from -1 to 9.
        int direction = t.direction;
        if (direction == 1) t.tenths++;
        if (direction == 1 && t.tenths == 10) t.seconds++;
        if (direction == 1 && t.tenths == 10) t.tenths = 0;
        if (direction == -1) t.tenths--;
        if (direction == -1 && t.tenths == -1) t.seconds--;
        if (direction == -1 && t.tenths == -1) t.tenths = 9;

        out.ui.find(R.id.timer).setText(t.seconds + "." + t.tenths + " сек");

        // Phase 1 starts playback on the first tick, at 0.0.
        if (out.phase == 1 && t.seconds == 0 && t.tenths == 0) {
            out.startReversePlayback();
            out.updateRecordIcon();
        }

        // Phase 2 starts at 0.1, so recording begins one tick after the counter starts.
        if (out.phase == 2 && t.seconds == 0 && t.tenths == 1) {
            out.startRecording();
            out.updateRecordIcon();
        }

        // First phase-3 tick: part 1 is selected and marked as playing, the arrows hide, return0
        // reappears if nothing was selected, and part 1 plays with stepSeconds set for its
        // progress animation.
        if (out.phase == 3 && t.seconds == t.targetSeconds && t.tenths == 0) {
            if (out.partIndex == 0) {
                out.ui.find(R.id.return0).setVisibility(View.VISIBLE);
                out.ui.find(R.id.return0).animate(R.anim.l3);
            }
            out.partIndex = 1;
            out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_offs);
            out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_offs);
            out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_offs);
            out.ui.find(R.id.idleR).setVisibility(View.INVISIBLE);
            out.ui.find(R.id.idleN).setVisibility(View.INVISIBLE);
            out.stepSeconds = out.len1;
            out.startReversePlayback();
            out.updateRecordIcon();
        }

        // Later parts start when the countdown reaches the total minus the lengths before them.
        // Example: lengths 3, 5, 2 total 10, so part 2 starts at 7.0 and part 3 at 2.0. In phase 3
        // advancePart skips the list sound and keeps the arrows hidden.
        if (out.phase == 3 && out.recordCount > 1 && t.seconds == t.targetSeconds - out.len1 && t.tenths == 0) {
            out.advancePart(1);
            out.startReversePlayback();
            out.updateRecordIcon();
        }

        if (out.phase == 3 && out.recordCount > 2 && t.seconds == t.targetSeconds - out.len1 - out.len2 && t.tenths == 0) {
            out.advancePart(1);
            out.startReversePlayback();
            out.updateRecordIcon();
        }

        if (out.phase == 3 && out.recordCount > 3 && t.seconds == t.targetSeconds - out.len1 - out.len2 - out.len3 && t.tenths == 0) {
            out.advancePart(1);
            out.startReversePlayback();
            out.updateRecordIcon();
        }

        // At 0.0 with several parts the selection clears to 0 and every badge shows done; the next
        // arrow lets advancePart select part 1 again, and the label resets to the total.
        if (out.phase == 3 && out.recordCount > 1 && t.seconds == 0 && t.tenths == 0) {
            out.partIndex = 0;
            out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.return0).animate(R.anim.r3);
            out.ui.find(R.id.return0).setVisibility(View.INVISIBLE);
            out.ui.find(R.id.idleN).animate(R.anim.l2);
            if (out.recordCount > 1) {
                out.ui.find(R.id.idleR).setVisibility(View.INVISIBLE);
            }
            out.ui.find(R.id.idleN).setVisibility(View.VISIBLE);
            out.ui.find(R.id.timer).setText((out.len1 + out.len2 + out.len3 + out.len4) + ".0 сек");
        }

        // Counting up stops at stepSeconds.0, counting down at 0.0. Example: stepSeconds 3 at a
        // 100 ms period ends 30 ticks after 0.0, about three seconds; a length of 0 ends on the
        // first tick.
        if ((t.direction == 1 && t.seconds == t.startSeconds && t.tenths == 0)
                || (t.direction == -1 && t.seconds == 0 && t.tenths == 0)) {
            t.cancel();
            out.playSound(out.endSound);

            if (out.phase == 1) {
                out.ui.find(R.id.rec1).animate(R.anim.l1);
            }
            if (out.phase == 2) {
                out.ui.find(R.id.rec2).animate(R.anim.l1);
            }

            if (out.phase == 2) {
                out.stopRecording();
            }

            if (out.phase == 3) {
                out.ui.find(R.id.rec3).animate(R.anim.l1);
            }

            // The action buttons and play indicator return to their idle images whatever phase
            // ended; updateStage(1) acts only if hints are still at stage 1.
            out.ui.find(R.id.rec1).setBackground(R.drawable.rec1);
            out.ui.find(R.id.rec2).setBackground(R.drawable.rec2);
            out.ui.find(R.id.rec3).setBackground(R.drawable.rec3);
            out.ui.find(R.id.play).setBackground(R.drawable.play);
            out.ui.find(R.id.play).animate(R.anim.l1);
            out.updateStage(1);

            // Only recording (phase 2) marks a part ready. Listening alone does not.
            if (out.phase == 2 && out.partIndex == 1) out.part1Ready = 1;
            if (out.phase == 2 && out.partIndex == 2) out.part2Ready = 1;
            if (out.phase == 2 && out.partIndex == 3) out.part3Ready = 1;
            if (out.phase == 2 && out.partIndex == 4) out.part4Ready = 1;

            // The part just recorded shows the done badge.
            if (out.phase == 2 && out.partIndex == 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_zag);
            if (out.phase == 2 && out.partIndex == 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_zag);
            if (out.phase == 2 && out.partIndex == 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_zag);
            if (out.phase == 2 && out.partIndex == 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_zag);

            // After recording, the next part is selected automatically until the last one.
            if (out.phase == 2 && out.partIndex < out.recordCount) {
                out.scheduleAdvance();
            }

            // Flags beyond recordCount are already 1, so this fires once every existing part is
            // recorded; with one part it never shows.
            if (out.recordCount > 1 && out.part1Ready == 1 && out.part2Ready == 1 && out.part3Ready == 1 && out.part4Ready == 1) {
                out.showMessage("Все части записаны!");
            }

            // Hints follow the ended phase: listening moves 3 to 4, recording moves 4 to 5 while
            // parts remain, a complete recording at stage 4 or 5 shows step 5, and reverse
            // playback at stage 6 shows step 6.
            if (out.phase == 1 && out.stage == 3) out.updateStage(3);
            if (out.phase == 2 && out.stage == 4 && (out.part1Ready == 0 || out.part2Ready == 0 || out.part3Ready == 0 || out.part4Ready == 0))
                out.updateStage(4);
            if (out.phase == 2 && (out.stage == 4 || out.stage == 5)
                    && out.part1Ready == 1 && out.part2Ready == 1 && out.part3Ready == 1 && out.part4Ready == 1) {
                out.stage = 5;
                out.updateStage(5);
            }
            if (out.phase == 3 && out.stage == 6) out.updateStage(6);

            // phase is reset last because every check above reads it; buttons accept actions again
            // only at 0.
            out.phase = 0;
        }
    }
}
