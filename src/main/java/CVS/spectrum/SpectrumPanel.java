/*
 * Audio visualizer panel. start builds a Dsp for a SourceDataLine and registers the panel as its
 * Visualizer, writeAudio passes bytes on, and update queues each frame as a RenderTask. render
 * then draws into an offscreen volatile image sized by getBuffer: a waveform in mode 0, or bars
 * colored from a 256-entry green-to-red palette in mode 1. It then repaints, and paintComponent
 * copies that image only while running. Mode 2 blocks start and render. The synchronized methods
 * share the buffer, sizes and band arrays, so setters cannot swap them in the middle of a frame.
 */
package CVS.spectrum;

import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectrumPanel extends JPanel implements Visualizer {
    private static Log log = LogFactory.getLog(SpectrumPanel.class);
    public static final Color BACKGROUND_COLOR = new Color(0, 0, 128);
    public static final Color BAR_COLOR = new Color(255, 192, 0);
    private Image buffer;
    /**
     * Package-private so ModeClickListener can change it. The values are 0 for waveform, 1 for
     * spectrum bars and 2 for off.
     */
    int mode;
    private Color barColor;
    private Color[] palette;
    private Dsp dsp;
    private boolean running;
    private Color peakColor;
    private int[] peakHeights;
    private int[] peakHoldFrames;
    private int peakHoldLimit;
    private boolean peaksEnabled;
    private int scale;
    private int width;
    private int height;
    private int halfHeight;
    private Fft bandMapper;
    /**
     * Smoothed bar levels, indexed by each band's first transform output.
     */
    private float[] barLevels;
    /**
     * Samples per frame; the transform and barLevels are both sized to it.
     */
    private int sampleCount;
    private int bandCount;
    /**
     * Palette steps per pixel row of a bar, set by updateScale from the palette size, the height
     * and the scale.
     */
    private float columnStep;
    /**
     * Transform outputs summed into each bar, computed as sampleCount / 2 / bandCount with integer
     * division. With 512 and 19 this gives 13, so the bars cover 247 of the first 256 outputs.
     */
    private float samplesPerBand;
    private SourceDataLine line;
    /**
     * Fall per frame of a bar, multiplied by the frame's gain.
     */
    private float fallRate;
    private float leftPeak;
    private float rightPeak;
    private float peakFallRate;
    private float bucketStep;
    private int dspBufferSize;
    private boolean dirty;

    public SpectrumPanel() {
        this.mode = 0;
        this.barColor = BAR_COLOR;
        this.palette = createPalette();
        this.dsp = null;
        this.running = false;
        this.peakColor = null;
        this.peakHeights = new int[19];
        this.peakHoldFrames = new int[19];
        this.peakHoldLimit = 20;
        this.peaksEnabled = true;
        this.scale = 1;
        this.line = null;
        this.fallRate = 0.05F;
        this.peakFallRate = 0.02F;
        this.dspBufferSize = 10;
        this.dirty = false;
        this.setOpaque(false);
        this.init();
    }

    public void start(SourceDataLine line) {
        // In mode 2 nothing is created or started.
        if (this.mode == 2) {
            return;
        }

        // A null line keeps the one from an earlier call, so start(null) restarts on the previous
        // line.
        if (line != null) {
            this.line = line;
        }

        // The Dsp is created once, with 4096 and dspBufferSize, and later starts reuse it.
        if (this.dsp == null) {
            this.dsp = new Dsp(4096, this.dspBufferSize);
            this.dsp.setVisualizer(this);
        }

        // Without any line ever given, the Dsp exists but is not started and running stays false.
        if (this.dsp != null && this.line != null) {
            // A running Dsp is stopped first, so start can be called again to restart it.
            if (this.running) {
                this.stop();
            }

            this.dsp.start(this.line);
            this.running = true;
            log.debug("DSP started");
        }
    }

    public void stop() {
        if (this.dsp != null) {
            this.dsp.stop();
            this.running = false;
            log.debug("DSP stopped");
        }
    }

    public void configureFormat(SourceDataLine line) {
        // Takes effect only after start has created the Dsp. Mono lines set one channel and any
        // other count sets two; 8-bit samples set width 1 and any other size sets 2.
        if (this.dsp != null) {
            if (line.getFormat().getChannels() == 1) {
                this.dsp.setChannelCount(1);
            } else {
                this.dsp.setChannelCount(2);
            }

            if (line.getFormat().getSampleSizeInBits() == 8) {
                this.dsp.setSampleWidth(1);
            } else {
                this.dsp.setSampleWidth(2);
            }
        }

    }

    public void writeAudio(byte[] samples) {
        // Bytes are dropped unless the Dsp is running.
        if (this.dsp != null && this.running) {
            this.dsp.writeAudio(samples);
        }

    }

    private void updateScale() {
        // With the default 256 colors and a height of 128, columnStep is 2, so a full-height bar
        // walks the whole palette from green to red.
        this.columnStep = (float) this.palette.length / (float) this.height * (float) this.scale * 1.0F;
        this.bucketStep = (float) this.palette.length / (float) (this.width - 32) * 2.0F;
    }

    private void updateBinWidth() {
        // The integer division happens before the float cast, and a bandCount of 0 throws
        // ArithmeticException.
        this.samplesPerBand = (float) (this.sampleCount / 2 / this.bandCount);
    }

    private void drawWaveform(Graphics graphics, float[] samples) {
        graphics.setColor(this.barColor);
        // A sample of -1 maps to the top row, 0 to the middle and 1 to the bottom, since y grows
        // downward.
        int y = (int) (samples[0] * (float) this.halfHeight) + this.halfHeight;
        int step = 2;
        int index = step;

        // Each pixel column advances two samples, so a frame must hold more than twice the width
        // in samples.
        for (int x = 0; x < this.width; ++x) {
            int nextY = (int) (samples[index] * (float) this.halfHeight) + this.halfHeight;
            graphics.drawLine(x, y, x + 1, nextY);
            y = nextY;
            index += step;
        }

    }

    private void drawSpectrum(Graphics graphics, float[] samples, float gain) {
        float xPos = 0.0F;
        float[] mapped = this.bandMapper.transform(samples);
        // The fall scales with gain: at gain 1 a bar drops 0.05 of full height per frame.
        float threshold = this.fallRate * gain;
        float bandWidth = (float) this.width / (float) this.bandCount;
        int pos = 0;

        for (int band = 0; band < this.bandCount; ++band) {
            float sum = 0.0F;

            int k;
            for (k = 0; (float) k < this.samplesPerBand; ++k) {
                sum += mapped[pos + k];
            }

            // Higher bands get a larger weight, from ln 2 ≈ 0.69 for band 0 to ln 20 ≈ 3.0 for
            // band 18, and the result is then capped at full height.
            float level = sum * (float) Math.log((double) (band + 2));
            if (level > 1.0F) {
                level = 1.0F;
            }

            // Bars rise immediately but fall gradually.
            if (level >= this.barLevels[pos] - threshold) {
                this.barLevels[pos] = level;
            } else {
                this.barLevels[pos] -= threshold;
                if (this.barLevels[pos] < 0.0F) {
                    this.barLevels[pos] = 0.0F;
                }

                level = this.barLevels[pos];
            }

            // xPos accumulates as a float so slots do not drift. Each bar is one pixel narrower
            // than its slot to leave a gap: with width 256 and 19 bands the slot is about 13.5 and
            // bars are 12 wide.
            this.drawBar(graphics, (int) xPos, this.height, (int) bandWidth - 1, (int) (level * (float) this.height), band);
            xPos += bandWidth;
            pos = (int) ((float) pos + this.samplesPerBand);
        }

    }

    private void drawStereoMeter(Graphics graphics, float[] left, float[] right, float gain) {
        if (this.mode == 2) {
            return;
        }

        float sumLeft = 0.0F;
        float sumRight = 0.0F;
        float fall = this.peakFallRate * gain;

        for (int i = 0; i < left.length; ++i) {
            sumLeft += Math.abs(left[i]);
            sumRight += Math.abs(right[i]);
        }

        float levelLeft = sumLeft * 2.0F / (float) left.length;
        float levelRight = sumRight * 2.0F / (float) right.length;
        if (levelLeft > 1.0F) {
            levelLeft = 1.0F;
        }

        if (levelRight > 1.0F) {
            levelRight = 1.0F;
        }

        if (levelLeft >= this.leftPeak - fall) {
            this.leftPeak = levelLeft;
        } else {
            this.leftPeak -= fall;
            if (this.leftPeak < 0.0F) {
                this.leftPeak = 0.0F;
            }
        }

        if (levelRight >= this.rightPeak - fall) {
            this.rightPeak = levelRight;
        } else {
            this.rightPeak -= fall;
            if (this.rightPeak < 0.0F) {
                this.rightPeak = 0.0F;
            }
        }

        int mid = (this.height >> 1) - 24;
        this.drawLevel(graphics, 16, 16, (int) (this.leftPeak * (float) (this.width - 32)), mid);
        this.drawLevel(graphics, 16, mid + 32, (int) (this.rightPeak * (float) (this.width - 32)), mid);
    }

    private void drawBar(Graphics graphics, int x, int y, int barWidth, int barHeight, int band) {
        float position = 0.0F;

        // Rows are filled from the baseline upward, one every scale pixels, and the palette index
        // advances by columnStep per row. Past the palette's end the last color set stays in use.
        // The end row is included, so a zero-height bar still draws one line.
        for (int yy = y; yy >= y - barHeight; yy -= this.scale) {
            position += this.columnStep;
            if (position < (float) this.palette.length) {
                graphics.setColor(this.palette[(int) position]);
            }

            graphics.fillRect(x, yy, barWidth, 1);
        }

        if (this.peakColor != null && this.peaksEnabled) {
            graphics.setColor(this.peakColor);
            // The peak marker is held for a number of frames before it starts to sink.
            if (barHeight > this.peakHeights[band]) {
                this.peakHeights[band] = barHeight;
                this.peakHoldFrames[band] = this.peakHoldLimit;
            } else {
                this.peakHoldFrames[band]--;
                if (this.peakHoldFrames[band] < 0) {
                    this.peakHeights[band]--;
                }

                if (this.peakHeights[band] < 0) {
                    this.peakHeights[band] = 0;
                }
            }

            graphics.fillRect(x, y - this.peakHeights[band], barWidth, 1);
        }

    }

    private void drawLevel(Graphics graphics, int x, int y, int levelWidth, int levelHeight) {
        float position = 0.0F;

        for (int px = x; px <= x + levelWidth; px += 2) {
            position += this.bucketStep;
            if (position < 256.0F) {
                graphics.setColor(this.palette[(int) position]);
            }

            graphics.fillRect(px, y, 1, levelHeight);
        }

    }

    public synchronized Image getBuffer() {
        // The image is rebuilt only when the panel size differs from it. width, height, halfHeight
        // and the scale are refreshed at the same time, so render must obtain the buffer before
        // drawing.
        if (this.buffer == null || this.buffer.getWidth(null) != this.getSize().width || this.buffer.getHeight(null) != this.getSize().height) {
            this.width = this.getSize().width;
            // Sizes are kept at least 1, so a panel not yet laid out still gets a 1x1 image and
            // finite scale steps.
            if (this.width < 1) {
                this.width = 1;
            }

            this.height = this.getSize().height;
            if (this.height < 1) {
                this.height = 1;
            }

            this.halfHeight = this.height >> 1;
            this.updateScale();
            this.buffer = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleVolatileImage(this.width, this.height);
        }

        return this.buffer;
    }

    public static Color[] createPalette() {
        // Entries 0 to 127 are green rising from 192 to 255. Entries 128 to 191 add red from 0 to
        // 252, moving toward yellow. Entries 192 to 255 lower green from 255 to 3, moving toward
        // red.
        Color[] colors = new Color[256];

        int i;
        for (i = 0; i < 128; ++i) {
            colors[i] = new Color(0, (i >> 1) + 192, 0);
        }

        for (i = 0; i < 64; ++i) {
            colors[i + 128] = new Color(i << 2, 255, 0);
        }

        for (i = 0; i < 64; ++i) {
            colors[i + 192] = new Color(255, 255 - (i << 2), 0);
        }

        return colors;
    }

    private void init() {
        this.height = 1;
        this.width = 1;
        this.setSize(256, 128);
        this.setBackground(BACKGROUND_COLOR);
        this.installListeners();
        // Bands are set before samples because updateBinWidth divides by bandCount. Reversing
        // these calls would divide by zero.
        this.setBandCount(19);
        this.setSampleCount(512);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        graphics.setColor(this.getBackground());
        graphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
        // The offscreen image is shown only while the Dsp runs, so after stop the panel shows just
        // the background.
        if (this.running) {
            graphics.drawImage(this.buffer, 0, 0, null);
        }

    }

    private void installListeners() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.addMouseListener(new ModeClickListener(this));
    }

    public synchronized void render(float[] left, float[] right, float gain) {
        // Mode 2 draws nothing and triggers no repaint.
        if (this.mode != 2) {
            Graphics graphics = this.getBuffer().getGraphics();
            graphics.setColor(this.getBackground());
            graphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
            switch (this.mode) {
                case 0:
                    // mix overwrites the left array with the channel average, so the task's left
                    // data is changed after this call.
                    this.drawWaveform(graphics, this.mix(left, right));
                    break;
                case 1:
                    this.drawSpectrum(graphics, this.mix(left, right), gain);
                    break;
                case 2:
                    this.drawStereoMeter(graphics, left, right, gain);
            }

            graphics.dispose();
            this.repaint();
        }
    }

    @Override
    public synchronized void update(float[] left, float[] right, float gain) {
        // Drawing is deferred to a RenderTask through ThreadSupport.invokeLater rather than done
        // on the caller's thread.
        ThreadSupport.invokeLater(new RenderTask(this, left, right, gain));
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void setBarColor(Color barColor) {
        this.barColor = barColor;
    }

    public synchronized void setBandCount(int bandCount) {
        this.bandCount = bandCount;
        // The peak arrays are reallocated to the new band count, which drops any held peaks.
        this.peakHeights = new int[this.bandCount];
        this.peakHoldFrames = new int[this.bandCount];
        this.updateBinWidth();
    }

    public synchronized void setPalette(Color[] palette) {
        this.palette = palette;
        // columnStep depends on the palette length, so it is recomputed now rather than at the
        // next resize.
        this.updateScale();
    }

    public synchronized void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
        // A new transform and a new barLevels array of the new size replace the old ones, so
        // smoothed levels restart at zero.
        this.bandMapper = new Fft(this.sampleCount);
        this.barLevels = new float[this.sampleCount];
        this.updateBinWidth();
    }

    // Averages both channels into the left array.
    private float[] mix(float[] left, float[] right) {
        // right must be at least as long as left.
        for (int i = 0; i < left.length; ++i) {
            left[i] = (left[i] + right[i]) / 2.0F;
        }

        return left;
    }
}
