/*
 * Shows the time left until a given end time as HH:MM:SS in a label, placed left, centred or right
 * with glue. start stores the end time and schedules a new TimeUpdateTask at once and then every
 * 300 ms on the default timer group, cancelling any earlier one. update turns a current time into
 * text. When the text has changed, it hands the text to the shared CountdownTextTask and posts
 * that task to the event thread, where setTimeText writes the label.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class Countdown extends ComponentPanel {

   private long endTime;
   private TimeUpdateTask ticker;
   private CountdownTextTask updater;
   private AutoSizeLabel timeLabel;

   public Countdown() {
      this(Alignment.CENTERED);
   }

   public Countdown(Alignment alignment) {
      moveBy(100, 20);
      timeLabel = new AutoSizeLabel("00:00:00");
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // CENTERED gets glue on both sides, TO_LEFT only after the label, and TO_RIGHT only before
      // it.
      if(alignment != Alignment.TO_LEFT)
         add(Box.createHorizontalGlue());
      add(timeLabel);
      if(alignment != Alignment.TO_RIGHT)
         add(Box.createHorizontalGlue());
      // One task object is reused for every update, so its text is replaced before each post.
      updater = new CountdownTextTask(this);
   }

   @Override
   public void dispose() {
      if(canClose())
         return;

      if(ticker != null) {
         ticker.cancel();
         ticker = null;
      }
      super.dispose();
   }

   public void start(long endTime) {
      this.endTime = endTime;
      if(canClose())
         return;

      try {
         // Cancelling first leaves at most one ticker running for this panel.
         if(ticker != null)
            ticker.cancel();
         ticker = new TimeUpdateTask(this);
         TimerRegistry.getInstance().getDefaultGroup().schedule(ticker, 0L, 300L);
      } catch (Throwable e){
         ErrorReporter.report(e, getClass(), "Countdown - init");
      }
   }

   final void update(long now) {

      if(canClose())
         return;

      try {
         String formattedTimeLeft;

         // The added 1000 ms shifts the display up by one second: 1500 ms left shows 00:00:02,
         // exactly 0 left shows 00:00:01, and 1 ms or more past the end shows 00:00:00.
         long difference = endTime - now + 1000;
         if(difference <= 0) {
            formattedTimeLeft = "00:00:00";
         } else {
            long hourInMillis = 1000 * 60 * 60;
            long minuteInMillis = 1000 * 60;
            long secondInMillis = 1000;
            // Hours are neither capped nor wrapped, so 100 hours left prints as 100:00:00.
            int hours = (int) (difference / hourInMillis);
            difference = difference % hourInMillis;

            int minutes = (int) (difference / minuteInMillis);
            difference = difference % minuteInMillis;

            int seconds = (int) (difference / secondInMillis);
            difference = difference % secondInMillis;

            StringBuilder temp = StringBuilderPool.borrow();
            if(hours < 10)
               temp.append("0");
            temp.append(hours);
            temp.append(":");
            if(minutes < 10)
               temp.append("0");
            temp.append(minutes);
            temp.append(":");
            if(seconds < 10)
               temp.append("0");
            temp.append(seconds);
            // The string is taken before the builder goes back to the pool, because the pool may
            // hand the same builder out again.
            formattedTimeLeft = temp.toString();
            StringBuilderPool.recycle(temp);
         }

         // Posting only when the text changes keeps most 300 ms ticks away from the event thread;
         // the text changes about once a second.
         if(!timeLabel.getText().equals(formattedTimeLeft)) {
            updater.setText(formattedTimeLeft);
            SwingUtils.invokeLater(updater);
         }
      } catch (Throwable e){
         ErrorReporter.report(e, getClass(), "Countdown - update");
      }
   }

   void setTimeText(String text) {
      assert SwingUtils.isOnEventThread();
      if(canClose())
         return;

      timeLabel.setText(text);
   }

   @Override
   public void setFont(Font ts) {
      super.setFont(ts);
      // timeLabel is still null if this runs before the constructor assigns it.
      if(timeLabel != null)
         timeLabel.setFont(ts);
   }

   @Override
   public void setForeground(Color c) {
      super.setForeground(c);
      if(timeLabel != null)
         timeLabel.setForeground(c);
   }
}
