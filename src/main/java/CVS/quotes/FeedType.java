package CVS.quotes;

/**
 * The origin of the requests for quote: the quote server or the PTS order routing network.
 */
public enum FeedType {
    SRV,
    PTS
}
