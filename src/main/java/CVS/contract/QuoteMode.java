package CVS.contract;

/**
 * Modes for Contract quote feeds.
 */
public enum QuoteMode {

    /**
     * Declaration order fixes ordinal() and compareTo(), so reordering these constants changes
     * both.
     */
    REALTIME,

    DELAYED,

    NONE
}
