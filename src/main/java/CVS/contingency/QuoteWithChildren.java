package CVS.contingency;

/**
 * A quote snapshot that also holds snapshots of its child quotes.
 */
public class QuoteWithChildren extends QuoteSnapshot {

    public QuoteSnapshot[] children;
}
