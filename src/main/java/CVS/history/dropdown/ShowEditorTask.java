/*
 * Event-thread task through which showEditor reschedules itself when it is called from another
 * thread.
 */
package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class ShowEditorTask extends RunnableTask {
   final HistoryDropdownController controller;

   ShowEditorTask( HistoryDropdownController controller ) {
      this.controller = Objects.requireNonNull(controller);
   }

   @Override
   protected void execute() {
      controller.showEditor();
   }
}
