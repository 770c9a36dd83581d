package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

//=====================================================================================================================
//  Class: ScrollButton
//      represents a button that can be clicked to scroll the shortcuts 
//=====================================================================================================================

abstract class ScrollButton
{
    private String label;                       // scrollButton id / label
    private Rectangle bounds;                   // rectangle in which to draw the button
    private boolean pressed;                    // true if the button has been pressed
    private boolean enabled;                    // true if the button will respond to events
    /**
     * Set only by a press inside the bounds. Cleared by release or reset.
     */
    private boolean armed;                      // true if the button was armed when mouse pressed
    private boolean hovered;                    // true if the mouse is hovering over the button
    private Color backgroundColor;              // general background color
    private Color color;                        // color for the button within the shortcuts panel
    private Color hoverColor;                   // color to use when over the button
    private Color edgeColor;                    // color to use when the button is disabled
    private boolean visible;                    // true if the button should be displayed
    /**
     * Non-null only after a press hit this button, and until release, reset or dispose clears it.
     */
    private ScheduledTask timer;                // timer that repeats the action while the button is armed
    private ObjectList listeners;               // shortcut listeners
    
    //-----------------------------------------------------------------------------------------------------------------
    //  Method: ScrollButton()
    //      creates a new button of the specified type 
    //-----------------------------------------------------------------------------------------------------------------
    
    public ScrollButton(final String label)
    {
        this.label = label;
        this.bounds = new Rectangle();
        // Until setBounds is called the button sits at 0,0 with zero width and a height of 10, so
        // press and hover can hit nothing.
        bounds.setBounds(bounds.x, bounds.y, bounds.width, 10);
        this.pressed = false;
        this.armed = false;
        this.hovered = false;
        this.enabled = true;
        this.visible = true;
        this.backgroundColor = Color.GRAY;
        this.edgeColor = Color.DARK_GRAY;
        this.color = Color.LIGHT_GRAY;
        this.hoverColor = Color.WHITE;
        this.timer = null;
        this.listeners = new ObjectList(1);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  Method: dispose()
    //      disposes of the shortcut button  
    //-----------------------------------------------------------------------------------------------------------------
    
    public void dispose()
    {
        // cancel and remove the timer
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        // The timer is cancelled before the listeners are released, so no further repeats are
        // scheduled once the list is gone.
        listeners.release();
    }
    
    public String getLabel()
    {
        return label;
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    //  Method: paint()
    //      paints the button on the graphics context 
    //-----------------------------------------------------------------------------------------------------------------
    
    public void paint(final Graphics g)
    {
        int tx, ty;

        // draw the empty colored button
        if (visible)
        {
            // visible controls only this background fill; the content below is painted whether or
            // not the button is visible.
            g.setColor(backgroundColor);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        
        // pick the color by the enabled / hovered state
        if (!enabled)
        {
            // Disabled takes priority over hovered, so a disabled button never shows the hover
            // colour.
            g.setColor(edgeColor);
        }
        else if(hovered)
            g.setColor(hoverColor);
        else
            g.setColor(color);
            
        // draw the button
        tx = bounds.x + (bounds.width >> 1);
        // Centre of the bounds. For example, x=10, width=20, y=0, height=10 gives tx=20 and ty=5.
        ty = bounds.y + (bounds.height >> 1);
        if (enabled && armed)
        {
            // Shifting the content one pixel down and right gives an enabled armed button a
            // pressed-in look.
            tx += 1;
            ty += 1;
        }
        paintContent(g, tx, ty);
    }
    
    /**
     * x and y are the centre of the bounds, already shifted by one pixel when the button is armed.
     */
    protected abstract void paintContent(Graphics g, int x, int y);
    
    //-----------------------------------------------------------------------------------------------------------------
    //  Method: setBounds()
    //      this method updates the bounds for the button  
    //-----------------------------------------------------------------------------------------------------------------
    
    public void setBounds(final int x, final int y, final int w, final int h)
    {
        bounds.setBounds(x,y,w,h);
    }
    
    public Rectangle getBounds()
    {
        // Returns the live rectangle, not a copy; changing it moves the button.
        return bounds;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: setPressed()
    //      this method lets us reset the pressed state of the button  
    //------------------------------------------------------------------------------------------------------------------
    
    public void setPressed(final boolean pressed)
    {
        // pressed is separate from armed; press, release and reset never change it.
        this.pressed = pressed;
    }
    
    public boolean isPressed()
    {
        return pressed;
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    //  Method: press()
    //      called by the shortcuts bar when the mouse is pressed on the shortcuts bar
    //      if this button is hit then it is armed and a repeating timer runs until the button
    //      is released or reset 
    //-----------------------------------------------------------------------------------------------------------------
   
    public boolean press(final int x, final int y)
    {
        // Only a press inside the bounds arms the button. true tells the caller that this button
        // took the press.
        if (bounds.contains(x, y))
        {
            // set the status to armed and start the repeat timer
            armed = true;
            timer = new ActionForwarder(this);
            try
            {
                // No initial delay and a 100 ms period, so the action fires at once and then about
                // ten times a second. If attaching fails, the error is swallowed and the button
                // stays armed.
                TimerRegistry.getInstance().getDefaultGroup().attachRepeating(timer, 0L, 100L);
            } 
            catch (Throwable t)
            {
            }
            return true;
        }
       return false; 
    }

    //-----------------------------------------------------------------------------------------------------------------
    //  Method: release()
    //      this method is called when the mouse is released on the shortcuts bar
    //      if this button was armed then it is disarmed and the repeat timer is stopped 
    //-----------------------------------------------------------------------------------------------------------------
    
    public boolean release(final int x, final int y)
    {
        // The coordinates are ignored; any release after an arming press disarms the button, even
        // outside its bounds.
        if (armed)
        {
            armed = false;
            if (timer != null)
            {
                try
                {
                    // A failed cancel is ignored. The field is still cleared, so the next press
                    // starts a fresh timer.
                    timer.cancel();
                } 
                catch (Throwable t)
                {
                }
                timer = null;
            }
            return true;
        }
        return false;
    }
   
    //------------------------------------------------------------------------------------------------------------------
    //  Method: hover()
    //      this method checks to see if the specified x and y coordinates are over this button
    //      if so, then the button status changes to hovered
    //------------------------------------------------------------------------------------------------------------------
    
    public boolean hover(final int x, final int y)
    {
        // The state flips only when the mouse crosses the button edge. The return value is the
        // current hovered state, not whether it changed.
        if (!hovered)
        {
            if (bounds.contains(x, y))
                hovered = true;
        }
        else
        {
            if (!bounds.contains(x, y))
                hovered = false;
        }
        return hovered; 
    }   
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: reset()
    //      this method turns off the hovered and armed status of the button  
    //------------------------------------------------------------------------------------------------------------------
    
    public boolean reset()
    {
        // Returns true only when hovered or armed state was actually cleared.
        if (hovered || armed)
        {
            // turn off status and stop the repeat timer
            if (timer != null)
            {
                try
                {
                    timer.cancel();
                } 
                catch (Throwable t)
                {
                }
                timer = null;
            }
            hovered = false;
            armed = false;
            return true;
        }
        return false;
    }  
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: setBackgroundColor()
    //      this method lets us set the background color for the button  
    //------------------------------------------------------------------------------------------------------------------
    
    public void setBackgroundColor(final Color bg)
    {
        this.backgroundColor = bg;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: addListener()
    //      adds a shortcut listener 
    //------------------------------------------------------------------------------------------------------------------
    
    public void addListener(final StringActionListener listener)
    {
        listeners.add(listener);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: removeListener()
    //      removes a shortcut listener 
    //------------------------------------------------------------------------------------------------------------------
    
    public void removeListener(final StringActionListener listener)
    {
        // Removes by identity, so an equal but different listener object stays registered.
        listeners.removeIdentity(listener);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: fireAction()
    //      this method fires actions to let the listener know which shortcut is selected 
    //------------------------------------------------------------------------------------------------------------------
    
    final void fireAction()
    {
        StringActionListener listener;
        
        // A disabled button fires nothing, even while its repeat timer is running.
        if (!enabled)
            return;
        
        for (int i = 0; i < listeners.size(); i++)
        {
            listener = (StringActionListener)listeners.get(i);
            // Each listener is isolated. An exception is reported and the remaining listeners
            // still receive the label.
            try
            {
                listener.actionPerformed(label);
            } 
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "ComponentsV2/ShortcutsBar/ScrollButton - actionPerformed" + label);
            }
        }
            
    }
    
    public void setEnabled(final boolean enabled)
    {
        // Disabling does not stop a running timer; fireAction's enabled check suppresses the
        // actions.
        this.enabled = enabled;
    }
    
    public void setVisible(final boolean visible)
    {
        // Affects only the background fill in paint; the content is still drawn.
        this.visible = visible;
    }

}
