/*
 * Drives OtgActivity in Robolectric. Each test writes game.txt and data.txt, builds the activity,
 * then checks its fields, views and files as taps and real waiting let its timers and audio
 * threads run. game.txt gives the part count, then one digit per part shown as that part's
 * seconds: 3 and 324 mean three parts of 3, 2 and 4 seconds. zagN.pcm holds riddle parts and
 * recN.pcm imitations, both in the records directory as big-endian samples.
 */
package evdador.recreverse_fortwo;

import static evdador.recreverse_fortwo.Screens.background;
import static evdador.recreverse_fortwo.Screens.feedMicrophone;
import static evdador.recreverse_fortwo.Screens.list;
import static evdador.recreverse_fortwo.Screens.listenSpeaker;
import static evdador.recreverse_fortwo.Screens.ramp;
import static evdador.recreverse_fortwo.Screens.read;
import static evdador.recreverse_fortwo.Screens.readRecord;
import static evdador.recreverse_fortwo.Screens.reversed;
import static evdador.recreverse_fortwo.Screens.shown;
import static evdador.recreverse_fortwo.Screens.tap;
import static evdador.recreverse_fortwo.Screens.text;
import static evdador.recreverse_fortwo.Screens.waitMs;
import static evdador.recreverse_fortwo.Screens.write;
import static evdador.recreverse_fortwo.Screens.writeRecord;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtgActivityTest {

    /**
     * Totals 0 and 3, posed counts 1 and 1, scores 0 and 0, turn 2 and length 3; turn 2 makes
     * Борис the guesser.
     */
    static final String DATA = "0\n3\nАня\nБорис\n1\n1\n0\n0\n2\n3";

    /**
     * Both files are written before building because the activity reads them on creation.
     */
    static OtgActivity open(String game, String data) throws Exception {
        write("game.txt", game);
        write("data.txt", data);
        return Robolectric.buildActivity(OtgActivity.class).setup().get();
    }

    /**
     * Layout width of a view; the tests read 0 as a part marker left out for this part count.
     */
    static int width(OtgActivity otg, int id) {
        return otg.findViewById(id).getLayoutParams().width;
    }

    /**
     * Three parts set lengths 3, 2 and 4, a timer at part 1's 3 seconds, marker 1 selected, marker
     * 3 sized and marker 4 not, and only the next arrow. One part of 5 seconds on turn 4 names
     * Аня, leaves markers 1 and 2 unsized and hides the next arrow.
     */
    @Test
    public void openingReadsThePartsAndWhoGuesses() throws Exception {
        OtgActivity otg = open("3\n324", DATA);
        assertEquals("Борис отгадывает", text(otg, R.id.textView0));
        assertEquals(3, otg.recordCount);
        assertEquals(3 * 100 + 2 * 10 + 4, otg.len1 * 100 + otg.len2 * 10 + otg.len3);
        assertEquals("3.0 сек", text(otg, R.id.timer));
        assertEquals(R.drawable.num_choice_offsr, background(otg, R.id.num1));
        assertTrue(width(otg, R.id.num3) > 0);
        assertEquals(0, width(otg, R.id.num4));
        assertTrue(shown(otg, R.id.idleN));
        assertFalse(shown(otg, R.id.idleR));

        otg = open("1\n5", "0\n3\nАня\nБорис\n1\n1\n0\n0\n4\n3");
        assertEquals("Аня отгадывает", text(otg, R.id.textView0));
        assertEquals("5.0 сек", text(otg, R.id.timer));
        assertEquals(0, width(otg, R.id.num1));
        assertEquals(0, width(otg, R.id.num2));
        assertFalse(shown(otg, R.id.idleN));
    }

    /**
     * A 3000-sample ramp from 100 is played reversed. phase is 1 while listening and 0 by 2.5 s,
     * with the timer back at the part's 2 seconds. Listening does not mark part 1 ready.
     */
    @Test
    public void listeningPlaysThePartBackwardsWhileTheTimerCounts() throws Exception {
        short[] riddle = ramp(100, 3000);
        writeRecord("zag1.pcm", riddle);
        List<Short> heard = listenSpeaker();
        OtgActivity otg = open("1\n2", DATA);
        tap(otg, R.id.rec1);
        assertEquals(R.drawable.play1, background(otg, R.id.play));
        waitMs(1000);
        assertEquals(1, otg.phase);
        waitMs(1500);
        assertEquals(0, otg.phase);
        assertEquals("2.0 сек", text(otg, R.id.timer));
        assertEquals(list(reversed(riddle)), heard);
        assertEquals(0, otg.part1Ready);
    }

    /**
     * rec2 records the fed microphone into rec1.pcm for the selected part 1. The file holds
     * exactly the samples fed, counting from 0. Then part 1 is ready, part 2 is selected with its
     * 1-second timer, and marker 1 shows the done picture.
     */
    @Test
    public void imitatingRecordsThePartMarksItReadyAndSelectsTheNext() throws Exception {
        AtomicInteger fed = feedMicrophone();
        OtgActivity otg = open("2\n21", DATA);
        tap(otg, R.id.rec2);
        waitMs(3000);
        short[] imitation = readRecord("rec1.pcm");
        assertTrue(imitation.length > 0);
        assertEquals(fed.get(), imitation.length);
        assertArrayEquals(ramp(0, imitation.length), imitation);
        assertEquals(1, otg.part1Ready);
        assertEquals(0, otg.part2Ready);
        assertEquals(2, otg.partIndex);
        assertEquals(R.drawable.num_choice_offs, background(otg, R.id.num1));
        assertEquals("1.0 сек", text(otg, R.id.timer));
    }

    @Test
    public void hearingPlaysEveryImitationBackwardsInTurnOnTheFastCount() throws Exception {
        short[] first = ramp(0, 1500);
        short[] second = ramp(5000, 900);
        writeRecord("rec1.pcm", first);
        writeRecord("rec2.pcm", second);
        List<Short> heard = listenSpeaker();
        OtgActivity otg = open("2\n32", DATA);
        // The ready flags are set directly since nothing was recorded in this test.
        otg.part1Ready = 1;
        otg.part2Ready = 1;
        tap(otg, R.id.rec3);
        // At 1.2 s only the first reversed recording has been heard; by 3.2 s phase is 3 with part
        // 2 current; by 4.6 s both were heard in order, and the timer shows 5.0, the lengths 3 and
        // 2 together.
        waitMs(1200);
        assertEquals(list(reversed(first)), heard);
        waitMs(2000);
        assertEquals(3, otg.phase);
        assertEquals(2, otg.partIndex);
        waitMs(1400);
        assertEquals(0, otg.phase);
        List<Short> expected = new ArrayList<>(list(reversed(first)));
        expected.addAll(list(reversed(second)));
        assertEquals(expected, heard);
        assertEquals("5.0 сек", text(otg, R.id.timer));
        assertEquals(0, otg.partIndex);
    }

    /**
     * rec3 shows a message instead of playing. With two parts and none recorded it reports that
     * not all are ready; with one part and none recorded, that nothing was recorded.
     */
    @Test
    public void hearingIsRefusedUntilEveryPartIsReadyAndWhileBusy() throws Exception {
        OtgActivity otg = open("2\n21", DATA);
        tap(otg, R.id.rec3);
        assertEquals("Не все записи готовы!", text(otg, R.id.text));
        assertEquals(0, otg.phase);

        otg = open("1\n2", DATA);
        tap(otg, R.id.rec3);
        assertEquals("Запись не сделана!", text(otg, R.id.text));

        // Marking part 1 ready gets rec3 past the readiness check, so during listening (phase 1)
        // the busy message shows for both rec3 and rec2.
        otg.part1Ready = 1;
        tap(otg, R.id.rec1);
        tap(otg, R.id.rec3);
        assertEquals("Я занят!", text(otg, R.id.text));
        tap(otg, R.id.rec2);
        assertEquals("Я занят!", text(otg, R.id.text));
        assertEquals(1, otg.phase);
    }

    /**
     * The back arrow does nothing at part 1. The next arrow moves on only after a short delay, so
     * the test waits before checking. Two quick taps from part 2 end at part 3 of 3, where next is
     * hidden, and back returns to part 2's 2 seconds.
     */
    @Test
    public void arrowsStepThroughThePartsWithinTheirCount() throws Exception {
        OtgActivity otg = open("3\n324", DATA);
        tap(otg, R.id.idleR);
        assertEquals(1, otg.partIndex);
        tap(otg, R.id.idleN);
        waitMs(400);
        assertEquals(2, otg.partIndex);
        assertEquals("2.0 сек", text(otg, R.id.timer));
        assertEquals(R.drawable.num_choice_offsr, background(otg, R.id.num2));
        assertEquals(R.drawable.empty, background(otg, R.id.num1));
        assertTrue(shown(otg, R.id.idleR));
        tap(otg, R.id.idleN);
        tap(otg, R.id.idleN);
        waitMs(400);
        assertEquals(3, otg.partIndex);
        assertFalse(shown(otg, R.id.idleN));
        tap(otg, R.id.idleR);
        waitMs(400);
        assertEquals(2, otg.partIndex);
        assertEquals("2.0 сек", text(otg, R.id.timer));
    }

    /**
     * Answering no shows the win picture, then plays each riddle part forwards in turn. The track
     * is sized from each file: 2000 frames for the 4000-sample part 1, then 1000 for part 2, once
     * the first has finished. Answering yes shows the other picture.
     */
    @Test
    public void answeringShowsTheResultAndPlaysTheRiddleForwardsInTurn() throws Exception {
        writeRecord("zag1.pcm", ramp(0, 4000));
        writeRecord("zag2.pcm", ramp(0, 2000));
        OtgActivity otg = open("2\n21", DATA);
        tap(otg, R.id.noR);
        assertTrue(shown(otg, R.id.popup));
        assertEquals(R.drawable.win, background(otg, R.id.popup));
        waitMs(300);
        assertEquals(4000 / 2, otg.track.getBufferSizeInFrames());
        waitMs(1800);
        assertEquals(2000 / 2, otg.track.getBufferSizeInFrames());

        otg = open("2\n21", DATA);
        tap(otg, R.id.yesR);
        assertEquals(R.drawable.no, background(otg, R.id.popup));
    }

    @Test
    public void closingTheRoundScoresTheGuesserAndPassesTheTurn() throws Exception {
        write("info.txt", "1\n0\n0\n0");
        OtgActivity otg = open("1\n2", DATA);
        tap(otg, R.id.noR);
        tap(otg, R.id.popup);
        assertEquals("1\n4\nАня\nБорис\n1\n1\n0\n1\n3", read("data.txt"));
        assertEquals("1\n0\n0\n1", read("info.txt"));
        assertTrue(otg.isFinishing());

        otg = open("1\n2", "1\n4\nАня\nБорис\n2\n2\n0\n1\n4\n3");
        tap(otg, R.id.noR);
        tap(otg, R.id.popup);
        assertEquals("1\n5\nАня\nБорис\n2\n2\n1\n1\n1", read("data.txt"));

        otg = open("1\n2", "1\n5\nАня\nБорис\n2\n2\n1\n1\n2\n3");
        tap(otg, R.id.yesR);
        tap(otg, R.id.popup);
        assertEquals("1\n6\nАня\nБорис\n2\n2\n1\n1\n3", read("data.txt"));
    }

    /**
     * Back opens the exit dialog instead of leaving. Its no button only closes it; its yes button
     * finishes the activity and rewrites info.txt as asserted.
     */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        OtgActivity otg = open("1\n2", DATA);
        otg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(otg, R.id.exitTop));
        assertEquals("Выйти из игры?", text(otg, R.id.warning));
        assertEquals("Да", text(otg, R.id.exitYes));
        tap(otg, R.id.exitNoButton);
        assertFalse(shown(otg, R.id.exitTop));
        assertFalse(otg.isFinishing());
        otg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(otg, R.id.exitYesButton);
        assertTrue(otg.isFinishing());
        assertEquals("0\n0\n2\n1", read("info.txt"));
    }

    @Test
    public void hintPicturesStepWhenOnAndStayHiddenWhenOff() throws Exception {
        write("info.txt", "0\n0\n0\n0");
        OtgActivity otg = open("1\n2", DATA);
        assertEquals(2, otg.stage);
        assertTrue(shown(otg, R.id.main3));
        assertEquals(R.drawable.miesto1, background(otg, R.id.main3));
        tap(otg, R.id.up);
        assertEquals(3, otg.stage);
        assertTrue(shown(otg, R.id.main2));
        assertEquals(R.drawable.miesto2, background(otg, R.id.main2));

        otg = open("1\n2", DATA);
        tap(otg, R.id.down);
        assertEquals(0, otg.stage);
        assertFalse(shown(otg, R.id.main3));

        write("info.txt", "1\n0\n0\n0");
        otg = open("1\n2", DATA);
        assertEquals(0, otg.stage);
        assertFalse(shown(otg, R.id.main2));
        assertFalse(shown(otg, R.id.main3));
    }
}
