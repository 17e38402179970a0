package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * Captures the microphone (22050 Hz, mono, 16-bit) on its own thread and puts each buffer read into
 * the queue; an empty buffer marks the end of the stream.
 */
public class AudioRecorder {

    /**
     * Shared with MicCapture so that playback runs at the same rate as the capture.
     */
    static final int SAMPLE_RATE = 22050;

    private final BlockingQueue<short[]> queue;
    private volatile boolean recording;
    private AudioRecord record;
    private Thread thread;

    public AudioRecorder(BlockingQueue<short[]> queue) {
        this.queue = queue;
    }

    public void start() {
        final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        record.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // getMinBufferSize counts bytes, and a 16-bit sample takes two, so 3528 bytes give
                // a buffer of 1764 samples.
                short[] buffer = new short[size / 2];
                try {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // Every read reuses the same buffer, so the queue gets a copy cut to the
                        // samples read. A read of zero or less puts nothing.
                        if (read > 0) queue.put(Arrays.copyOf(buffer, read));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Ends the capture, releases the microphone and marks the end of the stream.
     */
    public void stop() throws InterruptedException {
        // The loop checks the flag only between reads. Joining before stop and release means no
        // read runs on a released record.
        recording = false;
        thread.join();
        record.stop();
        record.release();
        // Put only after the capture thread has ended, so the end marker follows the last buffer.
        queue.put(new short[0]);
    }
}
