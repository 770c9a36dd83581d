/*
 * Undecorated window that paints a Tooltip through its PopupContentPane and keeps itself inside
 * the usable screen area. setContent stores the tooltip, registers this window as its listener,
 * and sizes the window to the tooltip's bounds. Each later onChange from the tooltip repaints.
 * Every placement, whether through showAt or a direct setLocation, is clamped against the owner's
 * screen. clear drops both references, after which clamping falls back to the window's own
 * graphics configuration.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipListener;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JWindow;

/**
 * Keeps the tooltip window from drifting outside the viewable
 * portion of the screen.
 */
public class ClampedPopup extends JWindow implements TooltipListener {

    /**
     * Supplies the graphics configuration for clamping; null after clear().
     */
    private Component owner;
    /**
     * Package-visible so PopupContentPane can paint it; null means nothing beyond the pane
     * background is drawn.
     */
    Tooltip content;
    
    public ClampedPopup(Component owner) {
    
        super();
        
        this.owner = owner;
        setContentPane(new PopupContentPane(this));
    }
    
    /**
     * Does not hide or dispose the window; it only drops the references.
     */
    public void clear() {
        
        content = null;
        owner = null;
    }
            
    /**
     * A null tooltip is stored without resizing, because resizeToContent reads the content's
     * bounds and would fail on null.
     */
    public void setContent(Tooltip c) {
        
        
        this.content = c;
        
        if(c!=null) {
            c.setListener(this);
            resizeToContent();
        }
    }
    
    public void resizeToContent() {
        
        // Keeps the current position and adds one pixel to each dimension; for example, a 200x40
        // tooltip gives a 201x41 window.
        setBounds(getBounds().x, getBounds().y, 1+content.getBounds().width, 1+content.getBounds().height);

        invalidate();
        validate();
        synchronized (getTreeLock()) {
            validateTree();
        }
        repaint();
        
    }
    
    
    @Override
    public void setLocation(int x, int y) {
        
        try {
            
            // Uses the owner's configuration while an owner is set, so the popup clamps to the
            // owner's monitor rather than its own.
            Rectangle screen = ScreenHelper.getInstance().getUsableBounds(owner != null ? owner.getGraphicsConfiguration() : this.getGraphicsConfiguration());
                                                                            
            Point scrOffset = ScreenHelper.getInstance().getScreenLocation(owner != null ? owner.getGraphicsConfiguration() : this.getGraphicsConfiguration());
            
            int minX = screen.x;
            int minY = screen.y;
            
            // The far limit subtracts the window size, so the whole window stays on screen: width
            // 1920, offset 0 and a 300-px window give maxX 1620, so a request at 1800 moves to
            // 1620.
            int maxX = screen.width + scrOffset.x - this.getWidth();
            int maxY = screen.height + scrOffset.y - this.getHeight();
            
            if (x < minX)
                x = minX;
            
            if (y < minY)
                y = minY;
            
            // The max checks run after the min checks, so a window wider than the usable area ends
            // at maxX, which can lie left of minX.
            if (x > maxX)
                x = maxX;
            
            if (y > maxY)
                y = maxY;

        } catch (Throwable t) {
            
            // On failure the coordinates are used as clamped so far, and the window is still
            // moved.
            ErrorReporter.report(t, this.getClass());
        }
        
        super.setLocation(x, y);
        
    }
    
    /**
     * Clamps first, then shows only if hidden, so repeated calls just move the window.
     */
    public void showAt(int x, int y) {
        
        setLocation(x, y);
        if(!isVisible()) 
            setVisible(true);
    }

    @Override
    public void onChange() {
        
        repaint();
    }
}
