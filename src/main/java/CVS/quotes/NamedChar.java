package CVS.quotes;

/**
 * Char field base.
 */
public interface NamedChar {
   /**
    * Read-only view of a one-character field set by the data set.
    */
   String getName();
   
   char getCode();
}
