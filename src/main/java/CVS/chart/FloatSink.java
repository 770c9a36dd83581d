/*
 * A callback that receives a new float font size.
 */
package CVS.chart;

interface FloatSink {
    void fontSizeUpdated(float value);
}
