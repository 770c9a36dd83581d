package CVS.positions.monitor;

/**
 * This public interface is used to retrieve events about the expanded or collapsed state of an {@link ExpandLabel}.
 */
public interface ExpandListener {

   /**
    * Informs this listener about an expanded state of an {@link ExpandLabel}.
    * 
    * @param group
    *           The group related with the label
    */
   void groupExpanded(ExpandItem group);

   /**
    * Informs this listener about an collapsed state of an {@link ExpandLabel}.
    * 
    * @param group
    *           The group related with the label
    */
   void groupCollapsed(ExpandItem group);

}
