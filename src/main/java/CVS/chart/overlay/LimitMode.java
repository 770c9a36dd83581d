/*
 * Two limit modes, each holding the display label that toString returns.
 */
package CVS.chart.overlay;

public enum LimitMode {
  LIMIT ("Limit"),
  REVERSE_LIMIT ("Reverse Limit");
  
  public String label;

  private LimitMode (String label) {
    this.label = label;
  }

  public String toString () {
    return (this.label);
  }
} // LimitMode
