package CVS.quotes;

/**
 * Flag field base.
 */
public interface NamedFlag {
   /**
    * Read-only view; the owning data set sets the value.
    */
   String getName();
   
   boolean isActive();
}
