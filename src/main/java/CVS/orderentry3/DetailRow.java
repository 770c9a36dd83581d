package CVS.orderentry3;

import CVS.LifecycleObject;
import CVS.dom.connection.FilledOrder;

/**
 * Keeps track of a fill for an order.
 * 
 */
public class DetailRow extends LifecycleObject
{
   ///////////////////
   // Fields
   ///////////////////
   /**
    * the detail for this row.
    */
   private FilledOrder detail;

   ///////////////////
   // Other Public Methods (LifecycleObject implementation)
   ///////////////////
   @Override
   public void release()
   {
      // Repeated release calls do nothing.
      if (isReleased2())
      {
         return;
      }

      detail = null;

      super.release();
   }

   ///////////////////
   // Public Methods
   ///////////////////
   /**
    * Get the fill detail associated with the row.
    * 
    * @return the fill detail associated with the row.
    */
   public FilledOrder getDetail()
   {
      // Returns null after release.
      return (detail);
   }
}
