package audio;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * Writes the buffers from the queue to a file as 16-bit big-endian samples, the form that
 * OtgActivity.playTrack reads back, until the empty buffer that ends the stream.
 */
public class PcmFilePlayer {

    private final DataOutputStream out;
    private final BlockingQueue<short[]> queue;
    private Thread thread;

    public PcmFilePlayer(String path, BlockingQueue<short[]> queue) throws FileNotFoundException {
        out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
        this.queue = queue;
    }

    public void start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (short[] buffer = queue.take(); buffer.length > 0; buffer = queue.take()) {
                        // writeShort writes two bytes per sample, big-endian, the order
                        // PcmFileWriter and Screens.readRecord read.
                        for (short sample : buffer) out.writeShort(sample);
                    }
                    // Closing flushes the buffered stream, and until then the file may be short.
                    // An exception before this line skips the close.
                    out.close();
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Waits until the whole stream is in the file.
     */
    public void stop() throws InterruptedException {
        // Returns once the end marker has come and the file is closed. Ending the stream is the
        // producer's job, through its empty buffer.
        thread.join();
    }
}
