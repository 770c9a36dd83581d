package CVS.quotes;

/**
 * Receives quotes being registered or unregistered.
 */
public interface RegistrationListener {

    /**
     * Called with quotes being registered.
     *
     * @param quotes the quotes
     * @param level  the bid/ask mode
     */
    public void register(CVS.collections.ObjectListView quotes, BidAskMode level);

    /**
     * Called with quotes being unregistered.
     *
     * @param quotes the quotes
     * @param level  the bid/ask mode
     */
    public void unregister(CVS.collections.ObjectListView quotes, BidAskMode level);
}
