package CVS.quotes;

/**
 * The <code>String</code> listener type.
 */
public interface StringListener {
   /**
    * Handles the specified message.
    *
    * @param msg
    *           message to process.
    */
   void onMessage(String msg);
}
