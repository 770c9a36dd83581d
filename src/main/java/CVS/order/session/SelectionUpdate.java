/*
 * Queued task that applies a chosen position effect to an OpenCloseEditor's two buttons.
 */
package CVS.order.session;

import CVS.order.OpenClose;
import CVS.util.RunnableTask;

import java.util.Objects;

class SelectionUpdate extends RunnableTask {

   final OpenClose orderType;
   final OpenCloseEditor editor;

   SelectionUpdate(OpenCloseEditor openCloseEditor, OpenClose orderType) {
      this.orderType = orderType;
      this.editor = Objects.requireNonNull(openCloseEditor);
   }

   @Override
   protected void execute() {
	   // Null deselects both buttons. OPEN or CLOSE selects just that button, and the shared group
	   // drops the other.
	   if (orderType == null) {
           editor.openButton.setSelected(false);
           editor.closeButton.setSelected(false);
       }
       else if (orderType == OpenClose.OPEN) {
           editor.openButton.setSelected(true);
       }
       else if (orderType == OpenClose.CLOSE) {
           editor.closeButton.setSelected(true);
       }
   }
}
