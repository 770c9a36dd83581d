/*
 * Mutable holder of one price sample: its value, time and volume.
 */
package CVS.K.a.data;

class Sample {
    public double value;
    public long time;
    public long volume;


    Sample(SampleSeries series) {
    }
}
