/*
 * Two stop modes, each holding the display label that toString returns.
 */
package CVS.chart.overlay;

public enum StopMode {
  STOP("Stop"),
  REVERSE_STOP("Reverse Stop");
  
  public String label;

  private StopMode (String label) {
    this.label = label;
  } // StopMode ()

  public String toString () {
    return (this.label);
  } // toString
} // StopMode
