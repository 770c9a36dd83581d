package CVS.E.error;

/**
 * Custom exception for order-related errors.
 * Extends the standard Java Exception class.
 */
public class OrderException extends Exception {
    /**
     * Constructor for OrderException.
     * @param msg
     *            A descriptive message about the order exception.
     */
    public OrderException(String msg) {
        // The message is passed unchanged to Exception and is what getMessage returns.
        super(msg);
    }
}
