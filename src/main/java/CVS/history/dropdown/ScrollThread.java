/*
 * Background loop behind a held scroll button. Until it is marked finished, it posts a ScrollTick
 * to the event thread and then sleeps 500 ms.
 */
package CVS.history.dropdown;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.util.SwingUtils;

import java.util.Objects;

/*package*/ class ScrollThread extends WorkerThread {
   private ScrollTick ticker;
   final ScrollButton owner;

   public ScrollThread( ScrollButton owner ) {
      this.ticker = new ScrollTick(this);
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void markFinished() {
      if( isFinished() ) return;
      super.markFinished();
   }

   @Override
   public void doWork() {
      try {
         ScrollTick t = ticker;
         while( !isFinished() ) {
            // The first tick is posted before the first sleep, so scrolling begins at once. After
            // that it repeats about twice a second, with listeners always notified on the event
            // thread.
            SwingUtils.invokeLater(t);
            Thread.sleep(500L);
         }
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "QCCB - dropdown scroll - scroll thread");
      }
   }
}
