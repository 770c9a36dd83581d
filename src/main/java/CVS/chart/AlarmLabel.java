/*
 * Shows an alarm's icon and turns a press into the next alarm action, passed through the owning
 * AlarmWidget: enable when disabled, disable when enabled and not triggered, or trigger and then
 * reset when triggered.
 */
package CVS.chart;

import CVS.chart.alarm.AlarmState;
import CVS.chart.alarm.ChartAlarm;
import CVS.IconLoader;

class AlarmLabel extends IconRenderer
{
   private ChartAlarm     alarm;

   final AlarmWidget owner;

   
   public AlarmLabel(AlarmWidget t, Renderable owner, ChartAlarm alarm)
   {
      // The icon is picked from the alarm's state at construction; alarm must be non-null, since
      // it is read before any field is set.
      super(owner, alarm.isEnabled() ?
                    alarm.getState() == AlarmState.TRIGGERED ?
                       IconLoader.loadIcon("Chart Alarms Triggered") :
                       IconLoader.loadAlarmIcon("Chart Alarms Large") :
                    IconLoader.loadIcon("Chart Alarms Disabled"));
      this.owner = t;
      this.alarm = alarm;
   }
   
   @Override
   public void release()
   {
      if(isReleased2())
         return;

      this.alarm = null;
      super.release();
   }
   
   @Override
   protected void onPress()
   {
      ChartAlarm alarm = this.alarm;
      if(alarm == null)
         return;

      if(alarm.isEnabled())
      {
         if(alarm.getState() == AlarmState.TRIGGERED)
         {
            // A triggered alarm goes to triggerAlarm first and then to resetAlarm, in that order.
            owner.triggerAlarm(alarm);
            owner.resetAlarm(alarm);
         }
         else
            owner.disableAlarm(alarm);
      }
      else
         owner.enableAlarm(alarm);
   }
   
   @Override
   protected String getTooltipText()
   {
      ChartAlarm alarm = this.alarm;
      if(alarm == null)
         return null;
      return alarm.getDescription();
   }

   @Override
   protected BalloonPlacement getTooltipAnchor()
   {
      return BalloonPlacement.ABOVE_OWNER;
   }
}
