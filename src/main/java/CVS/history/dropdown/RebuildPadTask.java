/*
 * Runs the pad's rebuild as a task that rebuild posts to the event thread when it is called from
 * another thread.
 */
package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class RebuildPadTask extends RunnableTask {
   final HistoryDropdownPad pad;

   RebuildPadTask( HistoryDropdownPad pad ) {
      this.pad = Objects.requireNonNull(pad);
   }

   @Override
   protected void execute() {
      pad.rebuild();
   }
}
