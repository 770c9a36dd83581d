/*
 * Event-thread task that moves the step's progress bar to a value and labels it with a
 * whole-number percentage of the bar's range.
 */
package CVS.mdp.wizard;

import CVS.util.RunnableTask;

import java.util.Objects;

class ProgressUpdateTask extends RunnableTask {
   final int progress;
   final DownloadObserver observer;

   ProgressUpdateTask(DownloadObserver observer, int progress) {
      super();
      this.progress = progress;
      Objects.requireNonNull(observer);
      this.observer = observer;
   }

   @Override
   protected void execute() {
      int minimum = this.observer.step.progressBar.getMinimum();
      int maximum = this.observer.step.progressBar.getMaximum();
      // Integer division runs before the cast, so the percent is already whole: min 0, max 300 and
      // progress 100 give 100*100/300 = 33, shown as "33 %".
      double percent = (double) (100 * (this.progress - minimum) / (maximum - minimum));
      this.observer.step.progressBar.setValue(this.progress);
      this.observer.step.progressBar.setString(Math.round(percent) + " %");
   }
}
