package CVS.orderentry;

/**
 * Notified when the text of an entry field changes and when it is submitted, with the id of the
 * field.
 */
public interface StringListener {
    void fieldUpdated(String fieldId);

    void fieldSubmitted(String fieldId);
}
