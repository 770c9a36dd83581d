package CVS.quotes;

/**
 * Kinds of data sources.
 */
public enum SourceKind {
    /**
     * Order matters: the ordinals pick ThrottleBudget bits, and the count sets its budget.
     */
    REALTIME,

    EXPIRATION_DATE,

    PFI,

    CURRENCY
}
