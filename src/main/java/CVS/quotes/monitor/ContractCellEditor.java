package CVS.quotes.monitor;

import CVS.contract.ContractTextField2;

import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.DefaultCellEditor;

/**
 * Contract cell editor whose double-click behaviour follows the table setting "Double click a
 * contract".
 */
class ContractCellEditor extends DefaultCellEditor
{
    final QuoteTable table;
   /**
    * Creates a new cell editor for use in quote tables.
    * 
    * @param field         The cells editor component.
    */
   public ContractCellEditor(final QuoteTable table, final ContractTextField2 field)
   {
      super(field);
      this.table = Objects.requireNonNull(table);
   }

   /**
    * Return {@code true} to indicate that the item associated with
    * the event can be edited.
    *
    * @param event the event to be tested.
    *
    * @return {@code true} if the object can be edited.
    */
   @Override
   public boolean isCellEditable(final EventObject event)
   {
      // Keyboard and other non-mouse events always start editing.
      if(event instanceof MouseEvent)
      {
         final MouseEvent mouseEvent = (MouseEvent) event;

         // A single click never starts editing, so it only selects.
         if(mouseEvent.getClickCount() == 1)
            return false;
         else if(mouseEvent.getClickCount() >= 2)
         {
            final String value = (String) table.settings.getProperties().getProperty("Double click a contract").getValue();

            // A double click edits only when the setting is "Edit"; other values leave the double
            // click to other handling.
            if(!value.equals("Edit"))
               return false;
         }
      }

      return true;
   }
}
