package CVS.chart;

/**
 * Accepts float values one at a time.
 */
interface FloatSink {
    void accept(float value);
}
