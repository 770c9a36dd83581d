package CVS.order;

/**
 * Enum for the status of a fill message.
 *
 */

public enum ExecutionStatus
{
  /**
   * A new fill.
   */
  NEW,
  /**
   * Fill has been reported.
   */
  REPORTED,
  /**
   * Fill has not been reported.
   */
  UNREPORTED,
  /**
   * Fill has been busted.
   */
  BUSTED,
  /**
   * Fill has been taken.
   */
  TAKEN
}
