package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import app.chart.popup.ChartColors;
import CVS.i18n.Messages;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Button beside the edit button of an alarm widget: draws a cross and deletes the alarm.
 */
class FrameTree extends ButtonBase
{
   private ChartAlarm     alarm;

   final AlarmWidget owner;

   public FrameTree(AlarmWidget t, TooltipHost owner, ChartAlarm alarm)
   {
      super(owner);
      this.owner = t;
      this.alarm = alarm;
      // Starts disabled; AlarmWidget enables it only while the widget is selected.
      setEnabled(false);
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
   protected void paintContent(Graphics g, InteractionMode interactionMode)
   {
      super.paintContent(g, interactionMode);
      Graphics2D g2 = (Graphics2D)g;

      // A 7x7 cross in the middle of the button.
      int  size = 7;
      int  x = getX() + (getWidth() - size) / 2;
      int  y = getY() + (getHeight() - size) / 2;
      if(interactionMode == InteractionMode.SELECTION)
         g2.setColor(ChartColors.FOREGROUND);
      else
         g2.setPaint(Colors.ERROR_COLOR);
      g2.drawLine(x, y, x + size, y + size);
      g2.drawLine(x, y + size, x + size, y);
   }

   @Override
   protected void onPress()
   {
      // A released button ignores presses.
      ChartAlarm alarm = this.alarm;
      if(alarm == null)
         return;

      owner.deleteAlarm(alarm);
   }

   @Override
   protected String getTooltipText()
   {
      return Messages.getMessage("Charts", "id_alm_delete_alarm");
   }

   @Override
   protected BalloonPlacement getTooltipAnchor()
   {
      return BalloonPlacement.BELLOW_OWNER;
   }
}
