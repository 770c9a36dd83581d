package CVS.quotes;

/**
 * Price field base.
 */
public interface NamedDouble {
   /**
    * Read-only view of a double field keyed by name.
    */
   String getName();
   
   double getValue();
}
