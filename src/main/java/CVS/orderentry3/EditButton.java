package CVS.orderentry3;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentButton;

/**
 * The button that allows editing orders.
 * 
 */
class EditButton extends ComponentButton
{
   ///////////////////
   // Fields
   ///////////////////

   /** the account/order to edit of this button */
   private OrderRow2 row;

   /** the panel that owns this button */
   final OrderEntryPanel panel;

   ///////////////////
   // Constructors
   ///////////////////

   public EditButton(OrderEntryPanel panel, String command, OrderRow2 row)
   {
      // The command string is the name that OrderEntryPanel matches in findEditButtonByName.
      super(command);
      this.panel = panel;
      this.row = row;

      // A 20x20 icon sits inside a fixed 25x25 button.
      setIcon(IconLoader.loadIconPixels("Override", 20, 20));

      setFixedSize(25, 25);
   }

   ///////////////////
   // Public Methods (ComponentButton implementation)
   ///////////////////

   @Override
   public void dispose()
   {
      if (panel.canClose())
      {
         return;
      }

      // The row reference is dropped on dispose, so getRow returns null after it.
      row = null;
      super.dispose();
   }

   ///////////////////
   // Public Methods
   ///////////////////

   /**
    * Get the order/account row associated with the button.
    * 
    * @return the order/account row associated with the button.
    */
   public OrderRow2 getRow()
   {
      return (row);
   }
}
