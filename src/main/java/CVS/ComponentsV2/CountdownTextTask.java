package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the last text set on the countdown's label; posted to the event thread.
 */
class CountdownTextTask extends RunnableTask {

   final Countdown owner;
   private volatile String text;

   CountdownTextTask(Countdown owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   void setText(String text) {
      this.text = text;
   }

   @Override
   protected void execute() {
      owner.setTimeText(text);
   }
}
