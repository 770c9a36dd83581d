/*
 * Event-thread task posted by ScrollThread. Each time it runs, the owning button notifies its
 * scroll listeners once.
 */
package CVS.history.dropdown;

import CVS.util.RunnableTask;

import java.util.Objects;

/*package*/ class ScrollTick extends RunnableTask {
   final ScrollThread thread;

   ScrollTick( ScrollThread thread ) {
      this.thread = Objects.requireNonNull(thread);
   }

   @Override
   public void execute() {
      thread.owner.notifyScrollListeners();
   }
}
