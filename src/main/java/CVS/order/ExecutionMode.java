package CVS.order;

/**
 * Enumerate the execution mode (fully automated, semi-automated, manual).
 *
 */

public enum ExecutionMode
{
  /**
   * MANUAL_ORDER is declared last and has ordinal() 2.
   */
  AUTOMATED_EXECUTION_NO_INTERVENTION,
  AUTOMATED_EXECUTION_INTERVENTION_ALLOWED,
  MANUAL_ORDER
}
