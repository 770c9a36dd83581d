/*
 * Label that shows the current time as HH:mm:ss.SSS, refreshed by its own TimerThread. The thread
 * is started in the constructor and calls refreshIfVisible on each pass. That method queues the
 * single TimestampUpdateTask through SwingUtils.invokeLater, and the task calls updateTime to
 * format the time and set the label. dispose marks the thread finished so its loop ends.
 */
package CVS.test;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

public class TimestampPanel extends DisposablePanel {
   private TimestampUpdateTask updateTask;
   private TimerThread timerThread;
   private AutoSizeLabel timeLabel = new AutoSizeLabel("00:00:00.000");

   public TimestampPanel() {
      this.setLayout(new BorderLayout());
      this.add(this.timeLabel);
      this.updateTask = new TimestampUpdateTask(this);
      this.timerThread = new TimerThread(this);
      this.timerThread.start();
   }

   @Override
   public void dispose() {
      if (this.canClose()) {
         return;
      }

      this.timerThread.markFinished();
      super.dispose();
   }

   final void refreshIfVisible() {
      // Nothing is queued while the panel is hidden, so its thread just keeps looping.
      if (!this.isVisible()) {
         return;
      }

      SwingUtils.invokeLater(this.updateTask);
   }

   final void updateTime() {
      StringBuilder sb = StringBuilderPool.borrow();
      CalendarClock calendar = CalendarClock.getServerCalendar();

      try {
         calendar.setTimeInMillis(System.currentTimeMillis());
         int hh = calendar.getField(11);
         int mm = calendar.getField(12);
         int ss = calendar.getField(13);
         int mil = calendar.getField(14);
         // Each field is zero-padded by hand: 9 hours becomes 09, 7 ms becomes 007 and 45 ms
         // becomes 045.
         if (hh < 10) {
            sb.append(0);
         }

         sb.append(hh);
         sb.append(":");
         if (mm < 10) {
            sb.append(0);
         }

         sb.append(mm);
         sb.append(":");
         if (ss < 10) {
            sb.append(0);
         }

         sb.append(ss);
         sb.append(".");
         if (mil < 100) {
            sb.append(0);
         }

         if (mil < 10) {
            sb.append(0);
         }

         sb.append(mil);
         String s = sb.toString();
         this.timeLabel.setText(s);
      } catch (Throwable ex) {
         ErrorReporter.report(ex, this.getClass(), "Timestamp - update");
      }

      // Placed after the catch, so the calendar is handed back and the builder returned to the
      // pool even when formatting throws.
      CalendarClock.setServerCalendar(calendar);
      StringBuilderPool.recycle(sb);
   }
}
