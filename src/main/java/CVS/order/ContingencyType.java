package CVS.order;

/**
 * What type of contingency the contingent order is.
 *
 */

public enum ContingencyType
{
  /**
   * valueOf accepts only these exact, case-sensitive names; other strings throw
   * IllegalArgumentException.
   */
  OCO,
  OPO,
  OUO_ABSOLUTE,
  OUO_PROPORTIONAL
}
