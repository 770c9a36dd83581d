package CVS.workspace;

/**
 * This is a tiny data structure class that pairs a text label with a value.
 */
public class IconLabelPair {
  /**
   * Both fields are public and mutable with no checks, and either may be null.
   */
  public String label, value;
}
