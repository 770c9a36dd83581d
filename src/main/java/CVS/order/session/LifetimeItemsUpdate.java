package CVS.order.session;

import CVS.accounts.combo.EnumKey;
import CVS.util.RunnableTask;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Repopulates the lifetime combo on the event thread from a list built elsewhere. The list passed
 * in is emptied once its items are added.
 */
class LifetimeItemsUpdate extends RunnableTask {
	
   final List lifetimes;
   final OrderLifetimeEditor editor;
	
   LifetimeItemsUpdate(OrderLifetimeEditor orderLifetimeEditor, List<EnumKey> tifs) {
      this.lifetimes = tifs;
      this.editor = Objects.requireNonNull(orderLifetimeEditor);
   }
   
   @Override
   public void execute() {
      
      // turn updates off
	   editor.updatesEnabled = false;
      
      // clear out the combo box
	  editor.lifetimeCombo.removeAllItems();
      
      // build as many items as required
      if (lifetimes.size() > 0) {

         // add the supported lifetimes
         for (Iterator<EnumKey> iterator = lifetimes.iterator(); iterator.hasNext();) {
        	EnumKey enumKey = iterator.next();
        	editor.lifetimeCombo.addItem(enumKey);
         }
         
         lifetimes.clear();

         // update the combo box selection
         if (editor.lifetime != null) {
        	 editor.lifetimeCombo.setSelectedItem(new EnumKey(editor.lifetime));
         }
      }
      
      // turn updates on
      editor.updatesEnabled = true;  
      
      // refresh the fields that depend on the selected lifetime
      editor.updateFields();
   }
}
