package CVS.order;

/**
 * Enumeration of selection modes.
 *
 */

public enum SelectionMode
{
  /**
   * Declaration order sets ordinal(), so RANDOM is 0 and FIXED is 2.
   */
  RANDOM,
  SEQUENCE,
  FIXED
}
