/*
 * Static helpers shared by the screen tests, all working through Robolectric's application and
 * main looper. Text files go to the app's files directory, and recordings to its records directory
 * as 16-bit big-endian samples. Views are read and tapped by id, real time is let pass with the
 * main looper drained, and the audio shadows get a counting microphone source and a listener that
 * keeps what tracks play. ramp, reversed and list build the values that tests compare with what
 * was fed and heard.
 */
package evdador.recreverse_fortwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * What the screen tests share: the app's files, the screens' views, real time for the timers, a
 * microphone that says 0, 1, 2, ... and a speaker that keeps what it is given.
 */
final class Screens {

    private Screens() {}

    /** Lets real time pass while the main looper runs what the timers post to it. */
    static void waitMs(long ms) throws InterruptedException {
        // Idling after each 5 ms sleep runs whatever other threads have posted to the main looper
        // by then. The loop stops at the first check past the end, so it can overrun by about one
        // step.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void write(String name, String text) throws IOException {
        // Mode 0 is MODE_PRIVATE, so any earlier file with that name is replaced.
        OutputStreamWriter out = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(name, 0));
        out.write(text);
        out.close();
    }

    static String read(String name) throws IOException {
        // The text is decoded as UTF-8 so the Cyrillic names compare as written.
        return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()), "UTF-8");
    }

    static File record(String name) {
        // getDir creates the records directory when missing; the activity plays from it and
        // records into it.
        return new File(RuntimeEnvironment.getApplication().getDir("records", 0), name);
    }

    static void writeRecord(String name, short[] samples) throws IOException {
        // writeShort stores each sample high byte first, the order readRecord reads back.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(record(name)));
        for (short sample : samples) out.writeShort(sample);
        out.close();
    }

    /** Reads a recording the way OtgActivity.playTrack does. */
    static short[] readRecord(String name) throws IOException {
        File file = record(name);
        // Halving drops an odd trailing byte: a 7-byte file gives 3 samples.
        short[] samples = new short[(int) (file.length() / 2)];
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        for (int i = 0; i < samples.length; i++) samples[i] = in.readShort();
        in.close();
        return samples;
    }

    static short[] ramp(int from, int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) samples[i] = (short) (from + i);
        return samples;
    }

    static short[] reversed(short[] samples) {
        short[] out = new short[samples.length];
        for (int i = 0; i < samples.length; i++) out[i] = samples[samples.length - 1 - i];
        return out;
    }

    /** Feeds the microphone 0, 1, 2, ... at about real speed; gives the count fed so far. */
    static AtomicInteger feedMicrophone() {
        final AtomicInteger fed = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The 5 ms sleep per read keeps the feed near real speed. Every read is filled in
                // full with a running count, so a recording equals ramp(0, n).
                SystemClock.sleep(5);
                for (int i = 0; i < size; i++) data[offset + i] = (short) fed.getAndIncrement();
                return size;
            }
        });
        return fed;
    }

    /** Keeps every sample written to an AudioTrack as bytes, in the order written. */
    static List<Short> listenSpeaker() {
        final List<Short> heard = new ArrayList<>();
        // Samples are decoded in native order, the order tracks are given them, and an odd last
        // byte is left out. The lock guards the list because writes can come from other threads.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            ByteBuffer bytes = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            synchronized (heard) {
                while (bytes.remaining() > 1) heard.add(bytes.getShort());
            }
        });
        return heard;
    }

    static List<Short> list(short[] samples) {
        List<Short> out = new ArrayList<>();
        for (short sample : samples) out.add(sample);
        return out;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
    }

    static int background(Activity activity, int id) {
        // Gives the resource id the background drawable was created from, which is what the tests
        // compare with R.drawable values.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void tap(Activity activity, int id) {
        // performClick runs the click listener directly, so views that handle raw touches need
        // touch instead.
        activity.findViewById(id).performClick();
    }

    /** ZagActivity listens to touches, not clicks. */
    static void touch(Activity activity, int id, int action) {
        // The event sits at point (0, 0) with both times 0; only the action changes between calls.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}
