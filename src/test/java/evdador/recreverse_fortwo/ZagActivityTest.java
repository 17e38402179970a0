/*
 * Drives ZagActivity under Robolectric by writing its input files, feeding it a fake microphone
 * and touching its views, then checks the texts, icons, fields and files it leaves behind. Nearly
 * every test starts from open, and the recording tests press and release the record button through
 * hold. Saving is judged by the exact contents of game.txt and the rewritten data.txt, and leaving
 * is judged by isFinishing. When one touch follows another on the same activity, the tests wait
 * 350 ms between them.
 */
package evdador.recreverse_fortwo;

import static evdador.recreverse_fortwo.Screens.background;
import static evdador.recreverse_fortwo.Screens.feedMicrophone;
import static evdador.recreverse_fortwo.Screens.ramp;
import static evdador.recreverse_fortwo.Screens.read;
import static evdador.recreverse_fortwo.Screens.readRecord;
import static evdador.recreverse_fortwo.Screens.shown;
import static evdador.recreverse_fortwo.Screens.text;
import static evdador.recreverse_fortwo.Screens.touch;
import static evdador.recreverse_fortwo.Screens.waitMs;
import static evdador.recreverse_fortwo.Screens.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZagActivityTest {

    /**
     * Writes data.txt before the activity is built, because the activity reads it during setup.
     * Audio permission is granted first so that setup does not stop at a permission request,
     * unlike aRefusedMicrophoneIsToldAndLeaves.
     */
    static ZagActivity open(String data) throws Exception {
        write("data.txt", data);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(ZagActivity.class).setup().get();
    }

    /**
     * Presses the record button down, waits the given time and releases it. It then waits one more
     * second before the caller reads any state, so the asserts see the result of the take.
     */
    static void hold(ZagActivity zag, long ms) throws Exception {
        touch(zag, R.id.btn_rec, MotionEvent.ACTION_DOWN);
        waitMs(ms);
        touch(zag, R.id.btn_rec, MotionEvent.ACTION_UP);
        waitMs(1000);
    }

    @Test
    public void holdingRecordKeepsThePartInWholeSecondsAndSelectsTheNext() throws Exception {
        // The returned counter lets the test compare the number of samples fed in with the number
        // stored in zag1.pcm.
        AtomicInteger fed = feedMicrophone();
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        assertEquals("Аня загадывает", text(zag, R.id.text_turn));
        hold(zag, 1500);
        // A 1500 ms hold is expected to be kept as 2 seconds, and track1Count is 2 to match.
        assertEquals("Записано! 2.0 сек", text(zag, R.id.message_text));
        assertEquals(2, zag.track1Count);
        // A kept take moves the selection on, so part 2 becomes current and its icon shows the
        // selected state.
        assertEquals(2, zag.currentTrack);
        assertEquals(R.drawable.ic_microphone_green, background(zag, R.id.btn_track1));
        assertEquals(R.drawable.ic_microphone_red_up, background(zag, R.id.btn_track2));
        short[] take = readRecord("zag1.pcm");
        assertTrue(take.length > 0);
        assertEquals(fed.get(), take.length);
        // The stored take must hold every fed sample in order, compared against ramp(0, length).
        assertArrayEquals(ramp(0, take.length), take);
    }

    @Test
    public void aTakeUnderOneSecondIsNotKept() throws Exception {
        feedMicrophone();
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        // A 400 ms hold is too short: the message changes, the timer resets and no part is
        // selected past the first.
        hold(zag, 400);
        assertEquals("Слишком короткая запись!", text(zag, R.id.message_text));
        assertEquals("0.0 сек", text(zag, R.id.text_record_timer));
        assertEquals(0, zag.track1Count);
        assertEquals(1, zag.currentTrack);
    }

    @Test
    public void partsAreSelectedOnlyAfterThePartBefore() throws Exception {
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        // Part 2 cannot be selected while part 1 is empty, so currentTrack stays 1.
        touch(zag, R.id.btn_track2, MotionEvent.ACTION_DOWN);
        assertEquals(1, zag.currentTrack);
        waitMs(350);
        // The count is set directly to fill part 1. Part 3 is still refused because part 2 is
        // empty, while part 2 can now be selected.
        zag.track1Count = 3;
        touch(zag, R.id.btn_track3, MotionEvent.ACTION_DOWN);
        assertEquals(1, zag.currentTrack);
        waitMs(350);
        touch(zag, R.id.btn_track2, MotionEvent.ACTION_DOWN);
        assertEquals(2, zag.currentTrack);
        assertEquals(R.drawable.ic_microphone_green, background(zag, R.id.btn_track1));
        assertEquals(R.drawable.ic_microphone_red_up, background(zag, R.id.btn_track2));
    }

    @Test
    public void savingWritesTheGameCountsTheRiddleAndPassesTheTurn() throws Exception {
        feedMicrophone();
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        // A 1200 ms take gives a game.txt of 1 and 2000.
        hold(zag, 1200);
        touch(zag, R.id.btn_save, MotionEvent.ACTION_DOWN);
        assertEquals("1\n2000", read("game.txt"));
        // Traced against the input: the fifth value goes from 0 to 1, the ninth from 1 to 2, and
        // the tenth line is not written back.
        assertEquals("0\n0\nАня\nБорис\n1\n0\n0\n0\n2", read("data.txt"));
        assertTrue(shown(zag, R.id.exit_zag));
        waitMs(350);
        touch(zag, R.id.exit_zag, MotionEvent.ACTION_DOWN);
        assertTrue(zag.isFinishing());
    }

    @Test
    public void gameTxtHoldsEveryPartAndTheSecondPoserIsCounted() throws Exception {
        // The first two values are 1 and 4 here, so the second player's name is shown as the one
        // making the riddle.
        ZagActivity zag = open("1\n4\nАня\nБорис\n2\n1\n1\n1\n3\n5");
        assertEquals("Борис загадывает", text(zag, R.id.text_turn));
        zag.track1Count = 3;
        zag.track2Count = 2;
        zag.track3Count = 4;
        // Setting the counts directly does not redraw anything, so the icons are refreshed by hand
        // before saving.
        zag.updateTrackIcons();
        touch(zag, R.id.btn_save, MotionEvent.ACTION_DOWN);
        assertEquals("3\n3240", read("game.txt"));
        // This time the sixth value rises from 1 to 2 instead of the fifth, and the ninth rises
        // from 3 to 4.
        assertEquals("1\n4\nАня\nБорис\n2\n2\n1\n1\n4", read("data.txt"));
    }

    @Test
    public void savingWithNothingRecordedSaysSo() throws Exception {
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        // With every count at zero, saving only opens the dialog and writes no game.txt.
        touch(zag, R.id.btn_save, MotionEvent.ACTION_DOWN);
        assertTrue(shown(zag, R.id.dialog));
        assertEquals("Ничего не записано!", text(zag, R.id.dialog_save_text));
        assertTrue(shown(zag, R.id.dialog_next));
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("game.txt").exists());
        waitMs(350);
        // In this dialog, dialog_save just closes it and the activity stays open.
        touch(zag, R.id.dialog_save, MotionEvent.ACTION_DOWN);
        assertFalse(shown(zag, R.id.dialog));
        assertFalse(zag.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        zag.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(zag, R.id.dialog));
        assertEquals("Выйти?\nЗапись не будет сделана.", text(zag, R.id.dialog_save_text));
        // Cancel closes the dialog and keeps the activity. After a second back press, dialog_save
        // finishes it.
        touch(zag, R.id.dialog_cancel, MotionEvent.ACTION_DOWN);
        assertFalse(shown(zag, R.id.dialog));
        assertFalse(zag.isFinishing());
        waitMs(350);
        zag.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        touch(zag, R.id.dialog_save, MotionEvent.ACTION_DOWN);
        assertTrue(zag.isFinishing());
    }

    @Test
    public void aRefusedMicrophoneIsToldAndLeaves() throws Exception {
        write("data.txt", "0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        // Built without the permission grant, so the activity has to request RECORD_AUDIO itself.
        ZagActivity zag = Robolectric.buildActivity(ZagActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(zag).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by hand with request code 1001.
        zag.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Доступ к микрофону не предоставлен!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short wait comes between the button click and the finishing check.
        waitMs(10);
        assertTrue(zag.isFinishing());
    }

    @Test
    public void hintPicturesStepWhenOnAndStayHiddenWhenOff() throws Exception {
        // With info.txt all zeros, the hints start at stage 2. Each stage touch moves the stage on
        // by one and changes the picture.
        write("info.txt", "0\n0\n0\n0");
        ZagActivity zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        assertEquals(2, zag.stage);
        assertTrue(shown(zag, R.id.more_zag_pic2));
        assertEquals(R.drawable.ic_gesture1, background(zag, R.id.more_zag_pic2));
        touch(zag, R.id.more_zag_stage1, MotionEvent.ACTION_DOWN);
        assertEquals(3, zag.stage);
        assertEquals(R.drawable.ic_gesture2, background(zag, R.id.more_zag_pic2));
        waitMs(350);
        touch(zag, R.id.more_zag_stage2, MotionEvent.ACTION_DOWN);
        assertEquals(4, zag.stage);
        assertEquals(R.drawable.ic_gesture3, background(zag, R.id.more_zag_pic2));

        // Reopened without rewriting info.txt, the stage is 0, and touching stage 2 neither moves
        // it nor shows the picture.
        zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        touch(zag, R.id.more_zag_stage2, MotionEvent.ACTION_DOWN);
        assertEquals(0, zag.stage);
        assertFalse(shown(zag, R.id.more_zag_pic2));

        // When the first value of info.txt is 1, the stage stays 0 and both hint pictures stay
        // hidden.
        write("info.txt", "1\n0\n0\n0");
        zag = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n1\n3");
        assertEquals(0, zag.stage);
        assertFalse(shown(zag, R.id.more_zag_pic1));
        assertFalse(shown(zag, R.id.more_zag_pic2));
    }
}
