package CVS.quotes;

import CVS.util.DateTime;

/**
 * Date field base.
 */
public interface NamedObject {
   String getName();
   
   /**
    * Set from date table attributes of the data set.
    */
   DateTime getValue();
}
