/*
 * Holds one shortcut's key and tooltip and three renderings of the same text: large icon, small
 * icon and compact label. style picks which rendering receives layout, positioning, drawing,
 * bounds and hit tests. Colours go to all three at once, so a style change keeps them. After
 * setStyle, the bounds belong to the newly chosen rendering and stay unset until it is laid out;
 * that is why ItemListView calls setStyle right before paint.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class ListItem {

    //-----------------------------------------------------------------------
    
    private String key;
    private String tooltip; 
    /**
     * 0 selects the large-icon rendering, 1 the small-icon one and 2 the compact label.
     */
    private byte style;    
    private IconButton defaultRepr; 
    private SmallIconButton iconRepr; 
    private final CategoryLabel compactRepr;
    
    //-----------------------------------------------------------------------

    public ListItem(String key,
                    String command,
                    ImageIcon smallIcon,
                    ImageIcon largeIcon,
                    String text,
                    String tooltip,
                    boolean asPopUp,
                    Component formGraphics)
    {
        this.key = key;
        this.tooltip = tooltip;
        this.style = 0;
        defaultRepr = new IconButton(largeIcon,
                                     text,
                                     formGraphics);
        iconRepr = new SmallIconButton(smallIcon,
                                       text,
                                       formGraphics);
        compactRepr = new CategoryLabel(text, formGraphics);                               
    }

    //-----------------------------------------------------------------------
    
    public void refresh()
    {
        defaultRepr.refreshLines();
        iconRepr.refreshLines();
        compactRepr.refreshLines();
    }

    //-----------------------------------------------------------------------
    
    public String getKey()
    {
        return key;
    }
    
    public void setStyle(byte style)
    {
        this.style = style;
    }
    
    public byte getStyle()
    {
        return style;
    }
    
    /**
     * Any other style value is reported through ErrorReporter, and the large-icon rendering is
     * used instead, so callers always get a non-null rendering.
     */
    private AbstractShortcutComponent getItemRepr()
    {       
        try {
        
        if (style == 1) {
            return iconRepr;
        } else if (style == 0) {
            return defaultRepr;
        } else if (style == 2) {
            return compactRepr;
        } else {
            // all styles should be implemented
            String exStr = "No appropriate item style set!";
            throw new RuntimeException(exStr);
        }    
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Item - getItemRepr() - "+style);
            return defaultRepr;
        }
    }
    
    public void paint(Graphics g, int availableWidth)
    {
        // Despite its name, this only updates the rendering's layout for the given width; drawing
        // happens in paintContent.
        getItemRepr().updateLayout(g, availableWidth);
    }
    
    public void setPosition(int x, int y)
    {
        getItemRepr().moveTo(x, y);
    }

    public Rectangle getBounds()
    {
        return getItemRepr().getBounds();
    }
    
    public void paintContent(Graphics g)
    {
        getItemRepr().draw(g);
    }
    
    public void setForeground(Color color)
    {
        defaultRepr.setForeground(color);
        iconRepr.setForeground(color);
        compactRepr.setForeground(color);
    }
    
    public void setBackground(Color color)
    {
        defaultRepr.setBackground(color);
        iconRepr.setBackground(color);
        compactRepr.setBackground(color);
    }
    
    public boolean isActive()
    {
        return getItemRepr().isPressed();
    }
    
    /**
     * Unlike contains, this calls updateHover, so it can change the rendering's hover state as
     * well as test the point.
     */
    public boolean isHit(int pointX, int pointY)
    {
        return getItemRepr().updateHover(pointX, pointY);
    }
    
    public boolean contains(int pointX, int pointY)
    {
        return getItemRepr().getBounds().contains(pointX, pointY);
    }
    
    public void layout()
    {
        getItemRepr().layout();
    }
    
    /**
     * The label always comes from the large-icon rendering, whatever the current style.
     */
    public String getLabel()
    {
        return defaultRepr.getText();
    }   

    /**
     * The compact label does not receive the selection flag.
     */
    public void setSelected(boolean flag)
    {
        defaultRepr.setSelected(flag);
        iconRepr.setSelected(flag);
    }

    public String getTooltip()
    {
        return tooltip;
    }
    
    //-----------------------------------------------------------------------
    
    public void setHovered(boolean enabled)
    {
        // The flag is passed to setEnabled of all three renderings.
        defaultRepr.setEnabled(enabled);
        iconRepr.setEnabled(enabled);
        compactRepr.setEnabled(enabled);
    }
    
    //-----------------------------------------------------------------------
    

    /**
     * Shows or hides the text under the icon of both icon representations; the compact label is
     * text only and keeps it.
     */
    public void setTextShown(boolean shown)
    {
        defaultRepr.setGripVisible(shown);
        iconRepr.setGripVisible(shown);
    }

    //-----------------------------------------------------------------------

    public void setEnabled(boolean flag)
    {
        // Only the rendering chosen by the current style is changed; the other two keep their
        // previous state.
        getItemRepr().setEnabled(flag);
    }
    
}
