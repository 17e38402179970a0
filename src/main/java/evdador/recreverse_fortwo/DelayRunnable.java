/*
 * Animates one step between parts on the UI thread, driven by DelayTask ticks that advancePart
 * schedules every 10 ms. The first tick (count 0) starts slide animations for the arrows and
 * return0, chosen by the step direction. Tick 20, about 200 ms later, redraws the four part badges
 * from each part's ready flag and selection, reveals return0, sets the timer label and cancels the
 * task. All state is read from and written to OtgActivity fields directly.
 */
package evdador.recreverse_fortwo;

import android.view.View;

class DelayRunnable implements Runnable {
    final DelayTask task;

    DelayRunnable(DelayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DelayTask t = task;
        OtgActivity out = t.owner;
        // ticks starts at -1, so the first run sees 0.
        ++t.ticks;

        // Forward step: return0 slides out only if a part was already selected (advancePart sets
        // isIdle to 1 when none was), and the next arrow animates except in phase 3, where
        // TickRunnable drives the steps.
        if (t.ticks == 0 && t.direction == 1) {
            if (out.isIdle == 0) out.ui.find(R.id.return0).animate(R.anim.r3);
            if (out.phase != 3) out.ui.find(R.id.idleN).animate(R.anim.l2);
        }

        // Each badge gets one of four backgrounds from two facts, ready and selected: neither
        // gives empty, ready only gives num_choice_offs, selected only gives num_choice_offsr,
        // both give num_choice_zag. Example: partIndex 2 with part2Ready 0 and part1Ready 1 draws
        // num2 as num_choice_offsr and num1 as num_choice_offs.
        if (t.ticks == 20 && t.direction == 1) {
            if (out.part1Ready == 0 && out.partIndex != 1) out.ui.find(R.id.num1).setBackground(R.drawable.empty);
            if (out.part2Ready == 0 && out.partIndex != 2) out.ui.find(R.id.num2).setBackground(R.drawable.empty);
            if (out.part3Ready == 0 && out.partIndex != 3) out.ui.find(R.id.num3).setBackground(R.drawable.empty);
            if (out.part4Ready == 0 && out.partIndex != 4) out.ui.find(R.id.num4).setBackground(R.drawable.empty);
            if (out.part1Ready == 1 && out.partIndex != 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_offs);
            if (out.part2Ready == 1 && out.partIndex != 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_offs);
            if (out.part3Ready == 1 && out.partIndex != 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_offs);
            if (out.part4Ready == 1 && out.partIndex != 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_offs);
            if (out.part1Ready == 0 && out.partIndex == 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_offsr);
            if (out.part2Ready == 0 && out.partIndex == 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_offsr);
            if (out.part3Ready == 0 && out.partIndex == 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_offsr);
            if (out.part4Ready == 0 && out.partIndex == 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_offsr);
            if (out.part1Ready == 1 && out.partIndex == 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_zag);
            if (out.part2Ready == 1 && out.partIndex == 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_zag);
            if (out.part3Ready == 1 && out.partIndex == 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_zag);
            if (out.part4Ready == 1 && out.partIndex == 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.return0).setVisibility(View.VISIBLE);
            out.ui.find(R.id.return0).animate(R.anim.l3);
        }

        // Backward step: return0 and the back arrow animate with no isIdle or phase check.
        if (t.ticks == 0 && t.direction == -1) {
            out.ui.find(R.id.return0).animate(R.anim.l4);
            out.ui.find(R.id.idleR).animate(R.anim.l2);
        }

        // Same badge rules as the forward branch; only the closing return0 animation differs.
        if (t.ticks == 20 && t.direction == -1) {
            if (out.part1Ready == 0 && out.partIndex != 1) out.ui.find(R.id.num1).setBackground(R.drawable.empty);
            if (out.part2Ready == 0 && out.partIndex != 2) out.ui.find(R.id.num2).setBackground(R.drawable.empty);
            if (out.part3Ready == 0 && out.partIndex != 3) out.ui.find(R.id.num3).setBackground(R.drawable.empty);
            if (out.part4Ready == 0 && out.partIndex != 4) out.ui.find(R.id.num4).setBackground(R.drawable.empty);
            if (out.part1Ready == 1 && out.partIndex != 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_offs);
            if (out.part2Ready == 1 && out.partIndex != 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_offs);
            if (out.part3Ready == 1 && out.partIndex != 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_offs);
            if (out.part4Ready == 1 && out.partIndex != 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_offs);
            if (out.part1Ready == 0 && out.partIndex == 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_offsr);
            if (out.part2Ready == 0 && out.partIndex == 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_offsr);
            if (out.part3Ready == 0 && out.partIndex == 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_offsr);
            if (out.part4Ready == 0 && out.partIndex == 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_offsr);
            if (out.part1Ready == 1 && out.partIndex == 1) out.ui.find(R.id.num1).setBackground(R.drawable.num_choice_zag);
            if (out.part2Ready == 1 && out.partIndex == 2) out.ui.find(R.id.num2).setBackground(R.drawable.num_choice_zag);
            if (out.part3Ready == 1 && out.partIndex == 3) out.ui.find(R.id.num3).setBackground(R.drawable.num_choice_zag);
            if (out.part4Ready == 1 && out.partIndex == 4) out.ui.find(R.id.num4).setBackground(R.drawable.num_choice_zag);
            out.ui.find(R.id.return0).setVisibility(View.VISIBLE);
            out.ui.find(R.id.return0).animate(R.anim.l5);
        }

        // Runs for either direction at tick 20 and cancels, so each task animates one step only.
        // Outside phase 3 the label shows the selected part's length, e.g. partIndex 3 with len3 4
        // gives "4.0 сек"; in phase 3 TickRunnable owns the label, and partIndex 0 leaves it
        // unchanged.
        if (t.ticks == 20) {
            if (out.partIndex == 1 && out.phase != 3) out.ui.find(R.id.timer).setText(out.len1 + ".0 сек");
            if (out.partIndex == 2 && out.phase != 3) out.ui.find(R.id.timer).setText(out.len2 + ".0 сек");
            if (out.partIndex == 3 && out.phase != 3) out.ui.find(R.id.timer).setText(out.len3 + ".0 сек");
            if (out.partIndex == 4 && out.phase != 3) out.ui.find(R.id.timer).setText(out.len4 + ".0 сек");
            t.cancel();
        }
    }
}
