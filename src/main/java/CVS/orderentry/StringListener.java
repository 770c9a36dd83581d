package CVS.orderentry;

/**
 * Notified of each string value that is added or removed.
 */
public interface StringListener {
    void onAdded(String value);

    void onRemoved(String value);
}
