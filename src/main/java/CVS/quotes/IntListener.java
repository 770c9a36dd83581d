package CVS.quotes;

/**
 * The <code>int</code> type listener.
 */
public interface IntListener {
   void onTick(int value);
}
