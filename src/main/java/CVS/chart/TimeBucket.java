/*
 * A PriceBar that also records a first sample time and a sample count.
 */
package CVS.chart;

class TimeBucket extends PriceBar {
  public long firstTime = 0;
  public int sampleCount = 0;
}
