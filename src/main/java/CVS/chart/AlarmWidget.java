/*
 * Groups an alarm's label, edit button and value widget into one 60-pixel-wide block, lays them
 * out and routes clicks, presses and hover to them in a fixed order: label, button, value widget.
 * A click inside selects the block, which enables the button and value widget and grows the block
 * from 40 to 60 pixels tall. The children call back through the forwarding methods, which pass
 * each action on to the AlarmOwner until release clears it.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import java.awt.Graphics;
import java.awt.Rectangle;

class AlarmWidget extends CVS.LifecycleObject
{
   private AlarmOwner                owner;
   private FrameTree                 valueWidget;
   private AlarmEditButton           editButton;
   private AlarmLabel                alarmLabel;
   private ChartAlarm                       alarm;
   private Rectangle                 bounds;
   private boolean                   selected;


   
   public AlarmWidget(AlarmOwner t, ChartAlarm alarm)
   {
      this.owner = t;
      this.alarm = alarm;
      this.bounds = new Rectangle(0, 0, 60, 60);
      this.alarmLabel = new AlarmLabel(this, t, alarm);
      this.editButton = new AlarmEditButton(this, t, alarm);
      this.valueWidget = new FrameTree(this, t, alarm);
      // The button sits 2 pixels below the label and the value widget 2 pixels right of the
      // button, at the same size. With the 40-pixel label height set here, the button is (60 - 2)
      // / 2 = 29 wide and 60 - 40 = 20 tall at (0, 42), and the value widget sits at (31, 42).
      alarmLabel.moveTo(0, 0);
      alarmLabel.setSize(bounds.width, 40);
      editButton.moveTo(alarmLabel.getX(), alarmLabel.getY() + alarmLabel.getHeight() + 2);
      editButton.setSize((bounds.width - 2) / 2, bounds.height - alarmLabel.getHeight());
      valueWidget.moveTo(editButton.getX() + editButton.getWidth() + 2, editButton.getY());
      valueWidget.setSize(editButton.getWidth(), editButton.getHeight());
      // Leaves bounds at 60x40 because selected starts false, and already calls refreshAlarms on
      // the owner.
      updateSize();
   }

   @Override
   public void release()
   {
      if(isReleased2())
         return;

      alarmLabel.release();
      editButton.release();
      valueWidget.release();
      owner = null;
      alarm = null;
      super.release();
   }

   public ChartAlarm getAlarm()
   {
      return alarm;
   }
   
   final void deleteAlarm(ChartAlarm alarm)
   {
      // Reading owner once into a local keeps the null check and the call on the same reference;
      // after release the action is dropped.
      AlarmOwner t = owner;
      if(t == null)
         return;
      t.deleteAlarm(alarm);
   }

   final void editAlarm(ChartAlarm alarm)
   {
      AlarmOwner t = owner;
      if(t == null)
         return;
      t.editAlarm(alarm);
   }

   final void enableAlarm(ChartAlarm alarm)
   {
      AlarmOwner t = owner;
      if(t == null)
         return;
      t.enableAlarm(alarm);
   }

   final void disableAlarm(ChartAlarm alarm)
   {
      AlarmOwner t = owner;
      if(t == null)
         return;
      t.disableAlarm(alarm);
   }

   final void triggerAlarm(ChartAlarm alarm)
   {
      AlarmOwner t = owner;
      if(t == null)
         return;
      t.triggerAlarm(alarm);
   }

   final void resetAlarm(ChartAlarm alarm)
   {
      AlarmOwner t = owner;
      if(t == null)
         return;
      t.resetAlarm(alarm);
   }

   public int getX()
   {
      return bounds.x;
   }

   public int getY()
   {
      return bounds.y;
   }

   public int getWidth()
   {
      return bounds.width;
   }

   public int getHeight()
   {
      return bounds.height;
   }

   public void moveTo(int x, int y)
   {
      // Children move by the same offset, so their layout relative to the block is kept.
      int dx = x - bounds.x;
      int dy = y - bounds.y;
      bounds.setLocation(x, y);
      alarmLabel.moveTo(alarmLabel.getX() + dx, alarmLabel.getY() + dy);
      editButton.moveTo(editButton.getX() + dx, editButton.getY() + dy);
      valueWidget.moveTo(valueWidget.getX() + dx, valueWidget.getY() + dy);
   }

   private void updateSize()
   {
      if(selected)
         bounds.setSize(60, 60);
      else
         bounds.setSize(60, 40);
      AlarmOwner t = owner;
      if(t != null)
         t.refreshAlarms();
   }

   public float getLineHeight(Graphics g)
   {
      return 12.0f;
   }

   public void paintExtra(Graphics g, float lineHeight)
   {
   }

   public void paint(Graphics g, InteractionMode interactionMode)
   {
      alarmLabel.paint(g, interactionMode);
      editButton.paint(g, interactionMode);
      valueWidget.paint(g, interactionMode);
   }

   public boolean isSelected()
   {
      return selected;
   }
   
   public boolean handleClick(int x, int y)
   {
      // Clicks outside an unselected block are ignored. A click outside a selected block deselects
      // it and shrinks it back to 40 pixels, and it still returns true, because the result is true
      // whenever the block was or now is selected.
      boolean contains = bounds.contains(x, y);
      if(!selected && !contains)
         return false;
      boolean oldSelected = selected;
      // Children get the press position before the enable change, so on the selecting click the
      // still-disabled button records no press.
      alarmLabel.setHovered(x, y);
      editButton.setHovered(x, y);
      valueWidget.setHovered(x, y);
      selected = contains;
      if(selected != oldSelected)
      {
         editButton.setEnabled(selected);
         valueWidget.setEnabled(selected);
         updateSize();
      }
      return selected || oldSelected;
   }

   public boolean consumeClick()
   {
      // Only the first child holding a pending click is cleared per call.
      if(alarmLabel.consumeClick())
         return true;
      if(editButton.consumeClick())
         return true;
      if(valueWidget.consumeClick())
         return true;
      return false;
   }

   public boolean pressAt(int x, int y)
   {
      // While unselected, bounds are only 40 pixels tall, so points in the button row below the
      // label fail this check.
      if(!bounds.contains(x, y))
         return false;
      
      if(alarmLabel.pressAt(x, y))
         return true;
      if(editButton.pressAt(x, y))
         return true;
      if(valueWidget.pressAt(x, y))
         return true;
      return false;
   }
   
   public boolean isHovered()
   {
      return alarmLabel.isHovered() || editButton.isHovered() || valueWidget.isHovered();
   }

   public boolean hoverAt(int x, int y)
   {
      if(!bounds.contains(x, y))
         return false;

      if(alarmLabel.hoverAt(x, y))
         return true;
      if(editButton.hoverAt(x, y))
         return true;
      if(valueWidget.hoverAt(x, y))
         return true;
      return false;
   }

   public boolean unhoverAt(int x, int y)
   {
      // Passed on only when some child is hovered, and then only to the first child that reports
      // an unhover.
      if(!isHovered())
         return false;
      
      if(alarmLabel.unhoverAt(x, y))
         return true;
      if(editButton.unhoverAt(x, y))
         return true;
      if(valueWidget.unhoverAt(x, y))
         return true;
      return false;
   }
}
