package CVS.chartmonitor;

/**
 * The categories of rules.
 */
public enum RuleKind {
    /**
     * Rules that only have a single condition.
     */
    SINGLE,

    /**
     * Rules that combine two arbitrary rules with a logical operator.
     */
    COMPOUND
}
