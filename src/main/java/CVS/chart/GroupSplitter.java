/*
 * Tracks the horizontal dividers between vertically stacked DrawGroup panels inside a Swing
 * component, paints them, and lets the mouse drag them. Positions start at each panel's bottom
 * edge, except the last panel's. They are recomputed from panel bounds on panel changes and on
 * setBounds, which discards dragged positions. Mouse handling runs updateCursor on movement,
 * beginDrag on press, dragTo while dragging and endDrag on release. Listeners hear
 * onSplitterMoved(name) after every drag step and at the end, and callers lay panels out from
 * getDividerYs.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;

class GroupSplitter 
{
    private String name;
    private JComponent component;
    private Vector listeners;
    private Vector panels;
    private int dividerYs[]; 
    private Rectangle bounds;
    private Color lineColor;
    private Cursor savedCursor;
    /**
     * -1 when no drag is in progress; dragTo and endDrag do nothing then.
     */
    private int dragIndex;
    private int minGap = 5;
    /**
     * For each divider above the dragged one, its share of the distance from bounds.y to the
     * dragged divider, fixed at beginDrag.
     */
    private double[] dragRatios = null;
    
    public GroupSplitter(JComponent component) 
    {
        this.component = component;
        listeners = new Vector(1);
        panels = new Vector(2);
        dividerYs = new int[0];
        bounds = new Rectangle(0, 0, 0, 0);
        lineColor = Color.RED;
        savedCursor = null;
        dragIndex = -1;
        this.name = "";
    }
    
    public void release()
    {
        panels.clear();
        listeners.clear();
        this.component = null;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void addListener(NameHandler listener)
    {
        listeners.addElement(listener);
    }
    
    public void removeListener(NameHandler listener)
    {
        listeners.removeElement(listener);
    }
    
    private void notifyListeners()
    {
        for(int i=0;i<listeners.size();i++)
        {
            NameHandler listener = (NameHandler)listeners.elementAt(i);
            // A failing listener is reported and the remaining ones are still called.
            try { listener.onSplitterMoved(name); } 
            catch(Exception th) { ErrorReporter.report(th, getClass(), "Modules/Charts/GroupsSplitter - splitterUpdated " + name); }
        }
    }    
    
    public void addPanel(DrawGroup panel) 
    {
        panels.addElement(panel);
        recalcDividers();
        clampDividers();
    }
    
    public void removePanel(DrawGroup panel) 
    {
        panels.removeElement(panel);
        recalcDividers();
    }
    
    public void paintDividers(Graphics g, InteractionMode mode, Color panelBg)
    {
        if(mode == InteractionMode.SELECTION)
          g.setColor(ChartColors.FOREGROUND);
        else
        {  
            // The inverted color is stored back, so it stays inverted for later paints.
            if(lineColor.equals(panelBg)) //do not allow color to blend with the background
               lineColor = ColorUtil.invert(lineColor);
          g.setColor(lineColor);
        }
        for(int i=0;i<dividerYs.length;i++) 
        {
            g.drawLine(bounds.x, dividerYs[i], bounds.x + bounds.width, dividerYs[i]);
            
        }
    }
    
    public void setBounds(int x, int y, int w, int h) 
    {
        this.bounds = new Rectangle(x, y, w, h);
        recalcDividers();
    }
    
    public int[] getDividerYs() 
    {
        // Returns the live array, not a copy.
        return dividerYs;
    }
    
    private void recalcDividers() 
    {
        if(panels.size() == 0)
          dividerYs = new int[0];
        else
          dividerYs = new int[panels.size()-1];
        // Panels at y=0 h=100 and y=100 h=50 give one divider at 100.
        for(int i=0;i<panels.size()-1;i++) 
        {
            Rectangle b = ((DrawGroup)panels.elementAt(i)).getBounds();
            dividerYs[i] = b.y + b.height;
        }
    }
    
    public void setLineColor(Color color) 
    {
        lineColor = color;
    }
    
    public boolean beginDrag(int x, int y) 
    {
        if(!bounds.contains(x, y))
        {
            return false;
        }
        for(int i=0;i<dividerYs.length;i++) 
        {
            if(y >= dividerYs[i] - 1 && y <= dividerYs[i] + 1) 
            {
                dragIndex = i;
                dragRatios = new double[dragIndex];
                for(int j = 0; j < dragIndex; j++) 
                {
                    // With bounds.y=0 and dividers [100, 200, 300], grabbing index 2 within one
                    // pixel gives ratios [1/3, 2/3].
                    dragRatios[j] = ((double)dividerYs[j] - bounds.y) / (dividerYs[dragIndex] - bounds.y);
                }
                return true;
            }            
        }
        return false;
    }   
    
    public boolean endDrag(int x, int y)
    {
        if(dragIndex < 0)
          return false;
        dragRatios = null;
        dragIndex = -1;        
        notifyListeners();
        return true;
    }
    
    private void clampDividers() 
    {
        if(dividerYs.length == 0)
            return;        
        
        // First pass: if the last divider is closer than minGap to the bottom, walk upward capping
        // each at a limit that drops by minGap+1 per step. With y=0, h=100 and [50, 98], the last
        // becomes 95 and 50 stays.
        if(dividerYs[dividerYs.length-1] > bounds.y + bounds.height - minGap) 
        {
            int y = bounds.y + bounds.height - minGap;
            for(int i=dividerYs.length-1;i>=0;--i) 
            {
                if(dividerYs[i] > y) 
                {
                    dividerYs[i] = y;
                }
                y -= minGap + 1;
            }
        }
        
        // The second pass from the top keeps each divider at least minGap below bounds.y and at
        // least minGap+1 below the previous one. It runs last, so it wins when the two passes
        // conflict.
        int y = bounds.y + minGap;
        for(int i = 0; i < dividerYs.length; i++) 
        {
            if(dividerYs[i] < y) 
            {
                dividerYs[i] = y;
            }
            y = dividerYs[i] + minGap + 1;
        }
    }

    public boolean dragTo(int x, int y) 
    {
        if(dragIndex < 0)
          return false;
        
        dividerYs[dragIndex] = y;

        // Dividers above move proportionally: with ratios [1/3, 2/3], dragging 300 to 150 gives
        // [50, 100, 150].
        for(int i=0;i<dragIndex;i++)
          dividerYs[i] = (int)(bounds.y + (dividerYs[dragIndex] - bounds.y) * dragRatios[i]);
        
        if(dragIndex < dividerYs.length - 1) 
        {
            // Dividers below are pushed down to keep minGap+1 spacing: if the dragged divider
            // moves to 150 above one at 152, that one moves to 156.
            if(dividerYs[dragIndex] > dividerYs[dragIndex + 1] - minGap) 
            {
                int yy = dividerYs[dragIndex];
                for(int i = dragIndex; i < dividerYs.length; i++) 
                {
                    if(dividerYs[i] < yy) 
                    {
                        dividerYs[i] = yy;
                    }
                    yy += minGap + 1;
                }
            }
        }
        
        if(dragIndex > 0) 
        {            
            // Walks upward from the dragged divider. Where one sits within minGap of the one above
            // it, that divider and every divider above are capped, each minGap+1 pixels above the
            // one below.
            for(int i=dragIndex;i>0;i--) 
            {
                if(dividerYs[i] < dividerYs[i - 1] + minGap) 
                {
                    int yy = dividerYs[i];
                    for(int j = i; j >= 0; j--) 
                    {
                        if(dividerYs[j] > yy) 
                        {
                            dividerYs[j] = yy;
                        }

                        yy -= minGap + 1;
                    }
                }
            }
        }
        
        clampDividers();
        notifyListeners();
        return true;
    }    
    
    public boolean updateCursor(int x, int y) 
    {
        // Without a saved cursor, a hit saves the current cursor and shows the resize cursor; a
        // miss, or a point outside bounds, returns false.
        if(savedCursor == null) 
        {
            if(!bounds.contains(x, y))
            { 
                return false;
            }
            for(int i=0;i<dividerYs.length;i++) 
            {
                if(y >= dividerYs[i] - 1 && y <= dividerYs[i] + 1)
                {
                    savedCursor = component.getCursor();
                    component.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                    return true;
                }
            }
            return false;
        }
        // With a saved cursor the bounds check is skipped: staying on a divider keeps the resize
        // cursor, while leaving restores the saved one; both return true.
        for(int i=0;i<dividerYs.length;i++) 
        {
            if(y >= dividerYs[i] - 1 && y <= dividerYs[i] + 1)
              return true;
        }
        component.setCursor(savedCursor);
        savedCursor = null;        
        return true;
    }
    
    public void copyFrom(GroupSplitter other)
    {
        try
        {
            // Copies by index over this array's length. If other's array is shorter, or other is
            // null, the exception is swallowed and the remaining entries keep their values.
            for(int i=0;i<this.dividerYs.length;i++)
              this.dividerYs[i] = other.dividerYs[i];
        } catch(Throwable th) {}
    }
}
