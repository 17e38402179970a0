package audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

// In the guessing flow this is where the sound comes from: a recording, handed on backwards.
/**
 * Reads a file of 16-bit big-endian samples and hands them to the queue last sample first, then
 * the empty buffer that ends the stream.
 */
public class PcmFileWriter implements AudioSink {

    private static final int BUFFER_SAMPLES = 1024;

    private final FileInputStream file;
    private final BlockingQueue<short[]> queue;

    public PcmFileWriter(String path, BlockingQueue<short[]> queue) throws FileNotFoundException {
        file = new FileInputStream(path);
        this.queue = queue;
    }

    @Override
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two bytes per sample, and an odd last byte is left unread: 2049 bytes give
                    // 1024 samples.
                    short[] samples = new short[(int) (file.getChannel().size() / 2)];
                    DataInputStream in = new DataInputStream(new BufferedInputStream(file));
                    for (int i = 0; i < samples.length; i++) samples[i] = in.readShort();
                    in.close();
                    // Walks from the end in steps of 1024 and reverses each step. 2500 samples go
                    // out as 1024 (2499..1476), 1024 (1475..452) and 452 (451..0), so the joined
                    // stream is the whole file backwards.
                    for (int end = samples.length; end > 0; end -= BUFFER_SAMPLES) {
                        short[] buffer = new short[Math.min(end, BUFFER_SAMPLES)];
                        for (int i = 0; i < buffer.length; i++) buffer[i] = samples[end - 1 - i];
                        queue.put(buffer);
                    }
                    // For an empty file this end marker is the only buffer put.
                    queue.put(new short[0]);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
