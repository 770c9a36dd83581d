package CVS.marketmaking.schedule;

/**
 * Internal comparison options
 */
enum Comparison {
    /**
     * Result of compareTime: where the first time stands against the second.
     */
    EQUAL,
    GREATER,
    SMALLER
}
