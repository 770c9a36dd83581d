package CVS.chart.candle;

/**
 * Constants that enumerate the candle sizes.
 *
 * @see CandleProperties
 */
public enum CandleSize {

  /**
   * Small candles.
   */
  SMALL("Small"), /**
   * Large candles.
   */
  LARGE("Large");

  private String label;

  CandleSize(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    // These labels equal the "Candle Size" strings used by CandleRenderer.
    return label;
  }
}
