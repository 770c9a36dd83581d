/*
 * Two step kinds with display labels, and fromString maps a label back to its constant, ignoring
 * case.
 */
package CVS.chart.overlay;

public enum StepType {
  LEVEL ("Level"), INCREMENT ("Increment");
  
  public String label;

  private StepType (String label) {
    this.label = label;
  }

  public String toString () {
    return (this.label);
  }

  /**
   * Returns null for null or for text that matches no label; for example, "level" gives LEVEL.
   */
  public static StepType fromString (String string) {
    if (string == null) { return (null); }
    for (StepType v : values()) {
      if (v.toString ().equalsIgnoreCase (string)) { return (v); }
    }
    
    return (null);
  }
} // StepType
