/*
 * Provides a rectangular button with a rounded background and border, a pressed flag that drives a
 * tooltip, a hovered flag that shifts the button by one pixel, and a press hook. A subclass
 * supplies paintContent, onPress, the tooltip text and its placement. Tooltips are handed to the
 * TooltipHost, which release clears.
 */
package CVS.chart;

import app.chart.popup.ChartColors;

import java.awt.Graphics;
import java.awt.Rectangle;

class ButtonBase extends CVS.LifecycleObject
{
   private Rectangle           bounds;
   private boolean             pressed;
   private boolean             hovered;
   private AlarmBalloon                 tooltip;
   private boolean             enabled;
   private TooltipHost         host;

   
   
   public ButtonBase(TooltipHost owner)
   {
      this.host = owner;
      this.bounds = new Rectangle(0, 0, 40, 40);
      this.enabled = true;
   }

   @Override
   public void release()
   {
      if(isReleased2())
         return;

      hideTooltip();
      this.host = null;
      super.release();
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
      bounds.setLocation(x, y);
   }

   public void setSize(int w, int h)
   {
      bounds.setSize(w, h);
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }
   
   public final void paint(Graphics g, InteractionMode interactionMode)
   {
      // Disabled buttons draw nothing at all, including subclass content.
      if(!enabled)
         return;
      
      if(interactionMode == InteractionMode.SELECTION)
         g.setColor(ChartColors.FOREGROUND);
      else
         g.setColor(pressed ? Colors.HOVER_BLUE : Colors.PALETTE_BLUE);
      g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 4, 4);

      if(interactionMode == InteractionMode.SELECTION)
         g.setColor(ChartColors.FOREGROUND);
      else
         g.setColor(Colors.TEXT_COLOR);
      g.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 4, 4);
      paintContent(g, interactionMode);
   }

   protected void paintContent(Graphics g, InteractionMode interactionMode)
   {
   }
   
   public boolean setHovered(int x, int y)
   {
      boolean oldPressed = this.pressed;
      // A disabled button still updates when it is already pressed, so the press flag can still
      // clear. The tooltip shows on the change into the bounds and hides on the change out.
      if(!enabled && !oldPressed)
         return false;
      this.pressed = bounds.contains(x, y);
      if(!oldPressed && pressed)
         showTooltip();
      else if(oldPressed && !pressed)
         hideTooltip();
      return pressed;
   }

   public boolean consumeClick()
   {
      // Returns true once per recorded press and clears it; any tooltip stays shown until
      // setHovered moves out or release runs.
      if(pressed)
      {
         pressed = false;
         return true;
      }
      return false;
   }
   
   public boolean pressAt(int x, int y)
   {
      if(!enabled)
         return false;
      
      boolean contains = bounds.contains(x, y);
      if(contains)
         onPress();
      return contains;
   }
   
   public boolean isHovered()
   {
      return hovered;
   }

   public boolean hoverAt(int x, int y)
   {
      if(!enabled)
         return false;

      boolean contains = bounds.contains(x, y);
      hovered = contains;
      // An inside hit shifts the button one pixel down and right; unhoverAt shifts it back one
      // pixel and ignores its coordinates.
      if(hovered)
         moveTo(getX() + 1, getY() + 1);
      return contains;
   }

   public boolean unhoverAt(int x, int y)
   {
      if(!hovered)
         return false;

      hovered = false;
      moveTo(getX() - 1, getY() - 1);
      return true;
   }

   protected void onPress()
   {
   }

   protected String getTooltipText()
   {
      return "Tooltip";
   }

   protected BalloonPlacement getTooltipAnchor()
   {
      // Returning null keeps the balloon's own placement in showTooltip.
      return null;
   }
   
   protected void showTooltip()
   {
      // Hiding first keeps at most one balloon per button. The owner bounds are copied at show
      // time, and after release, with no host, the balloon is built but not shown.
      hideTooltip();
      tooltip = new AlarmBalloon(getTooltipText());
      tooltip.setOwnerBounds(bounds.x, bounds.y, bounds.width, bounds.height);
      BalloonPlacement p = getTooltipAnchor();
      if(p != null)
         tooltip.setOwnerPlacement(p);
      if(host != null)
         host.showTooltip(tooltip);
   }
   
   protected void hideTooltip()
   {
      if(tooltip != null)
      {
         if(host != null)
            host.hideTooltip(tooltip);
         tooltip.release();
         tooltip = null;
      }
   }
}
