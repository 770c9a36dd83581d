package CVS.contingency2;

/**
 * Outcome chosen by the operator when reviewing an interactive order replacement.
 */
public enum ReviewOutcome
{
  /**
   * The operator dismissed the review.
   */
  DO_NOTHING,
  /**
   * The operator confirmed the replacement.
   */
  REPLACE_ORDER,
  /**
   * The operator asked to delete the contingency.
   */
  DELETE_CONTINGENCY
}
