package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

// In the guessing flow this is where the sound goes: it plays what PcmFileWriter hands on.
/**
 * Takes the buffers from the queue and plays them on an AudioTrack (22050 Hz, mono, 16-bit) until
 * the empty buffer that ends the stream, then releases the track.
 */
public class MicCapture implements AudioSource {

    private final BlockingQueue<short[]> queue;

    public MicCapture(BlockingQueue<short[]> queue) {
        this.queue = queue;
    }

    @Override
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rate, channel count and encoding match AudioRecorder's capture.
                int size = AudioTrack.getMinBufferSize(AudioRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                track.play();
                try {
                    // take blocks until a buffer comes. The empty buffer ends the loop and is not
                    // played.
                    for (short[] buffer = queue.take(); buffer.length > 0; buffer = queue.take()) {
                        // Two bytes per sample in native order for the byte write, so 1024 samples
                        // make 2048 bytes.
                        ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2).order(ByteOrder.nativeOrder());
                        bytes.asShortBuffer().put(buffer);
                        track.write(bytes.array(), 0, bytes.capacity());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached both after the end marker and after an interrupt, so the track is
                // stopped and released in either case.
                track.stop();
                track.release();
            }
        }).start();
    }
}
