package CVS.quotes;

/**
 * The simple object listener type.
 */
public interface ObjectListener {
   void onObject(Object source);
}
