package audio;

/**
 * One end of a stream of 16-bit buffers passed through a queue; start() runs it on its own thread.
 */
public interface AudioSource {
    /**
     * Returns at once; the work goes on in the thread it starts.
     */
    void start();
}
