package CVS.quotes;

/**
 * Item listener.
 */
public interface ItemListener2 {
   /**
    * Handles an item.
    * 
    * @param source the item.
    */
   void handleItem(VolumeTracker source);
}
