package CVS.order;

/**
 * Enumeration for all the possible OpenClose field values.
 */
public enum OpenClose
{
  /**
   * There are exactly two values, and toString returns the constant name, OPEN or CLOSE.
   */
  OPEN,
  CLOSE
}
