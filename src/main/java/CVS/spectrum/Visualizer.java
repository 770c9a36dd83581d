package CVS.spectrum;

/**
 * Receives the audio frames that a Dsp takes from the playing line: one block of samples per
 * channel, scaled to -1..1, and the gain that scales per-frame decay to the real frame interval.
 */
public interface Visualizer {
    void update(float[] left, float[] right, float gain);
}
