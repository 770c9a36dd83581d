/*
 * Holds a low and high price with a decimal count, all fixed at construction; only low and high
 * are readable.
 */
package CVS.chart;

public class PriceRange {
  private double low;
  
  private double high;
  
  private int decimals;
  
  public PriceRange(double low, double high, int decimals) {
    this.low = low;
    this.high = high;
    this.decimals = decimals;
  }
  
  public double getLow() {
    return this.low;
  }
  
  public double getHigh() {
    return this.high;
  }
}
