package CVS.spectrum;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

/**
 * Keeps the audio bytes written to the line in a ring buffer and, on its own thread, hands the
 * block the line is playing now to the visualizer, framesPerSecond times a second. A block is
 * sampleSize frames per channel; mono data is given as the same array for both channels.
 */
public class Dsp implements Runnable {
    private final int sampleSize;
    private final long frameInterval;
    private byte[] buffer;
    private long written;
    private int channelCount;
    private int sampleWidth;
    private Visualizer visualizer;
    private SourceDataLine line;
    private Thread thread;
    private volatile boolean running;

    public Dsp(int sampleSize, int framesPerSecond) {
        this.sampleSize = sampleSize;
        this.frameInterval = 1000L / Math.max(1, framesPerSecond);
        this.channelCount = 2;
        this.sampleWidth = 2;
        allocate();
    }

    /**
     * Room for two blocks of the current format; the data written so far is dropped.
     */
    private void allocate() {
        this.buffer = new byte[this.sampleSize * this.channelCount * this.sampleWidth * 2];
        this.written = 0;
    }

    public synchronized void setVisualizer(Visualizer visualizer) {
        this.visualizer = visualizer;
    }

    public synchronized void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        allocate();
    }

    public synchronized void setSampleWidth(int sampleWidth) {
        this.sampleWidth = sampleWidth;
        allocate();
    }

    public void start(SourceDataLine line) {
        stop();
        synchronized (this) {
            this.line = line;
            this.written = 0;
            this.running = true;
            this.thread = new Thread(this, "Spectrum DSP");
            this.thread.setDaemon(true);
            this.thread.start();
        }
    }

    public void stop() {
        Thread current;
        synchronized (this) {
            this.running = false;
            current = this.thread;
            this.thread = null;
        }
        if (current != null) {
            current.interrupt();
            try {
                current.join(1000);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Takes a copy of the bytes that were written to the line, in the line's format.
     */
    public synchronized void writeAudio(byte[] data) {
        int length = this.buffer.length;
        int offset = 0;
        int count = data.length;
        // Only the last buffer's worth of a long write can be kept.
        if (count > length) {
            offset = count - length;
            this.written += offset;
            count = length;
        }
        while (count > 0) {
            int pos = (int) (this.written % length);
            int chunk = Math.min(count, length - pos);
            System.arraycopy(data, offset, this.buffer, pos, chunk);
            this.written += chunk;
            offset += chunk;
            count -= chunk;
        }
    }

    @Override
    public void run() {
        long last = System.currentTimeMillis();
        while (this.running) {
            try {
                Thread.sleep(this.frameInterval);
            }
            catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            float gain = (float) (now - last) / (float) this.frameInterval;
            last = now;

            float[][] block;
            Visualizer target;
            synchronized (this) {
                block = takeBlock();
                target = this.visualizer;
            }
            if (block != null && target != null) {
                target.update(block[0], block[1], gain);
            }
        }
    }

    /**
     * The block that ends where the line is playing: the bytes written less those still queued in
     * the line. Null until a whole block has been written.
     */
    private float[][] takeBlock() {
        int frameBytes = this.channelCount * this.sampleWidth;
        long queued = 0;
        if (this.line != null) {
            queued = this.line.getBufferSize() - this.line.available();
        }
        long end = this.written - Math.max(0, queued);
        end -= end % frameBytes;
        long start = end - (long) this.sampleSize * frameBytes;
        if (start < 0 || start < this.written - this.buffer.length) {
            return null;
        }

        AudioFormat format = this.line != null ? this.line.getFormat() : null;
        boolean bigEndian = format != null && format.isBigEndian();
        boolean unsigned = format != null && format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED;

        float[] left = new float[this.sampleSize];
        float[] right = this.channelCount > 1 ? new float[this.sampleSize] : left;
        long pos = start;
        for (int i = 0; i < this.sampleSize; i++) {
            left[i] = readSample(pos, bigEndian, unsigned);
            if (this.channelCount > 1) {
                right[i] = readSample(pos + this.sampleWidth, bigEndian, unsigned);
            }
            pos += frameBytes;
        }
        return new float[][] { left, right };
    }

    private float readSample(long pos, boolean bigEndian, boolean unsigned) {
        int length = this.buffer.length;
        if (this.sampleWidth == 1) {
            int b = this.buffer[(int) (pos % length)];
            if (unsigned) {
                b = (b & 0xff) - 128;
            }
            return b / 128.0F;
        }
        int first = this.buffer[(int) (pos % length)];
        int second = this.buffer[(int) ((pos + 1) % length)];
        int value = bigEndian ? ((first << 8) | (second & 0xff)) : ((second << 8) | (first & 0xff));
        if (unsigned) {
            value = (value & 0xffff) - 32768;
        }
        return value / 32768.0F;
    }
}
