package CVS.util;

/**
 * The interface used to perform an update operation on each value
 * provided to the consumer threads of an Owner.
 */
public interface UpdateConsumer {

    /**
     * Applies the update to a single value.
     * @param value the value to use.
     */
    void accept(Object value);
}
