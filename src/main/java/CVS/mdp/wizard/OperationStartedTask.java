/*
 * Deferred call that replays DownloadObserver.operationStarted with the saved operation code and
 * text; because the observer posts it to the event thread, the replay takes the UI branch.
 */
package CVS.mdp.wizard;

import CVS.util.RunnableTask;

import java.util.Objects;

class OperationStartedTask extends RunnableTask {
   final int type;
   final String text;
   final DownloadObserver observer;

   OperationStartedTask(DownloadObserver observer, int type, String text) {
      super();
      this.type = type;
      this.text = text;
      Objects.requireNonNull(observer);
      this.observer = observer;
   }

   @Override
   protected void execute() {
      this.observer.operationStarted(this.type, this.text);
   }
}
