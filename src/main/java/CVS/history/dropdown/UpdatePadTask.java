/*
 * Event-thread task through which modelUpdated reposts itself when a model change is reported from
 * another thread.
 */
package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class UpdatePadTask extends RunnableTask {
   final HistoryDropdownPad pad;

   UpdatePadTask( HistoryDropdownPad pad ) {
      this.pad = Objects.requireNonNull(pad);
   }

   @Override
   protected void execute() {
      pad.modelUpdated();
   }
}
