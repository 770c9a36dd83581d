/*
 * Draws a button that, when pressed, asks its AlarmWidget to edit the alarm. The button paints a
 * slanted four-sided shape and a small triangular tip on top of the base button. Both shapes are
 * rebuilt in moveTo from the button's size at that moment and painted in paintContent. The button
 * starts disabled, so it is neither painted nor pressable until its widget enables it.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import app.chart.popup.ChartColors;
import CVS.i18n.Messages;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

class AlarmEditButton extends ButtonBase
{
   private ChartAlarm     alarm;
   private GeneralPath      arrowShape;
   private GeneralPath      markShape;

   final AlarmWidget owner;
   
   
   
   public AlarmEditButton(AlarmWidget t, TooltipHost owner, ChartAlarm alarm)
   {
      super(owner);
      this.owner = t;
      this.alarm = alarm;
      this.arrowShape = new GeneralPath();
      this.markShape = new GeneralPath();
      // Stays disabled until AlarmWidget.handleClick selects the widget; while disabled,
      // ButtonBase skips painting, pressing and hovering.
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
   public void moveTo(int x, int y)
   {
      // At the same position the paths would come out identical, so the rebuild is skipped. Only a
      // move rebuilds them, so a later setSize alone leaves the shapes sized for the old bounds.
      if(getX() == x &&
         getY() == y)
         return;
      
      super.moveTo(x, y);
      int  sh = 10;
      // Example for the default 40x40 button at (x, y): sy = y + 25 and sx = x + 15 + 1 = x + 16,
      // so the filled shape has corners (x+16, y+20), (x+23, y+13), (x+28, y+18), (x+21, y+25).
      int  sy = y + (getHeight() + sh) / 2;
      int  sx = x + (getWidth() - sh) / 2;
      sx ++;
      int  offset = 0;
      int  arrowhead = 5;
      int  shaft = 2;
      arrowShape.reset();
      arrowShape.moveTo(sx + offset, sy - offset - arrowhead);
      arrowShape.lineTo(sx + offset + arrowhead + shaft, sy - offset - arrowhead - arrowhead - shaft);
      arrowShape.lineTo(sx + offset + arrowhead + arrowhead + shaft, sy - offset - arrowhead - shaft);
      arrowShape.lineTo(sx + offset + arrowhead, sy - offset);
      arrowShape.closePath();
      markShape.reset();
      // The outline starts at the tip point (sx, sy), traces the filled shape's edge and adds
      // lines from the tip to both near corners, closing a triangle below and left of the shape.
      markShape.moveTo(sx, sy);
      markShape.lineTo(sx + offset, sy - offset - arrowhead);
      markShape.lineTo(sx + offset + arrowhead + shaft, sy - offset - arrowhead - arrowhead - shaft);
      markShape.lineTo(sx + offset + arrowhead + arrowhead + shaft, sy - offset - arrowhead - shaft);
      markShape.lineTo(sx + offset + arrowhead, sy - offset);
      markShape.lineTo(sx + offset, sy - offset - arrowhead);
      markShape.moveTo(sx, sy);
      markShape.lineTo(sx + offset + arrowhead, sy - offset);
      markShape.moveTo(sx, sy);
      markShape.lineTo(sx + 1, sy - 1);
   }
   
   @Override
   protected void paintContent(Graphics g, InteractionMode interactionMode)
   {
      super.paintContent(g, interactionMode);
      Graphics2D g2 = (Graphics2D)g;

      // Paint arrow in the button:
      if(interactionMode == InteractionMode.SELECTION)
         g2.setColor(ChartColors.FOREGROUND);
      else
         g2.setPaint(Colors.ERROR_COLOR);
      g2.fill(arrowShape);

      // Paint a mark:
      if(interactionMode == InteractionMode.SELECTION)
         g2.setColor(ChartColors.FOREGROUND);
      else
         g2.setPaint(Colors.BORDER_COLOR);
      g2.draw(markShape);
   }

   @Override
   protected void onPress()
   {
      ChartAlarm alarm = this.alarm;
      if(alarm == null)
         return;

      owner.editAlarm(alarm);
   }

   @Override
   protected String getTooltipText()
   {
      return Messages.getMessage("Charts", "id_alm_edit_alarm");
   }

   @Override
   protected BalloonPlacement getTooltipAnchor()
   {
      return BalloonPlacement.BELLOW_OWNER;
   }
}
