/*
 * Draws a small cross in a chart slot and empties the slot's chart when clicked. The cross is a
 * closed outline rebuilt in setLocation from the item's current size, then filled and stroked in
 * paintContent. The item starts hidden until its panel makes it visible.
 */
package CVS.chart;

import CVS.i18n.Messages;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

class ClearIcon extends PrimitiveItem {
    
    private GeneralPath path;

    public ClearIcon(PrimitiveGroup host, ChartSlot model)
    {
        super(Objects.requireNonNull(host), model);
        
        path = new GeneralPath();
        
        setVisible(false);
    }
    
    @Override
    public void setLocation(int x, int y)
    {
        // The path is rebuilt only when the position actually changes.
        if (getX() == x && getY() == y)
            return;
        
        super.setLocation(x, y);
        
        int rim = 2;
        int width = 10;
        int height = 10;

        // Worked example: an item at (31, 44) sized 27 by 14 gives bottom 44+14-2 = 56, left
        // 31+(27-10)/2+1 = 40 and centre (45, 51), so the cross fills the 10 by 10 box from (40,
        // 46) to (50, 56).
        int bottom = y + getHeight() - rim;
        int left = x + ((getWidth() - width) / 2) + 1;
        
        int centerX = left + (width >> 1);
        int centerY = bottom - (height >> 1);

        int offset = 2;
        
        path.reset();

        // The outline visits each of the four corners in turn, leaving offset pixels either side
        // of every corner. Between corners it turns inward to points offset pixels from the
        // centre, which gives each diagonal arm its width.
        path.moveTo(left, bottom);
        
        path.lineTo(left + offset, bottom);
        path.lineTo(centerX, centerY + offset);
        path.lineTo(left + width - offset, bottom);
        
        path.lineTo(left + width, bottom);
        path.lineTo(left + width, bottom - offset);
        
        path.lineTo(centerX + offset, centerY);
        path.lineTo(left + width, bottom - height + offset);
        
        path.lineTo(left + width, bottom - height);
        path.lineTo(left + width - offset, bottom - height);
        
        path.lineTo(centerX, centerY - offset);
        path.lineTo(left + offset, bottom - height);
        
        path.lineTo(left, bottom - height);
        path.lineTo(left, bottom - height + offset);
        
        path.lineTo(centerX - offset, centerY);
        path.lineTo(left, bottom - offset);
        
        path.lineTo(left, bottom);

        path.closePath();
    }
    
    @Override
    protected void paintContent(Graphics graphics, InteractionMode state)
    {
        super.paintContent(graphics, state);
        
        Graphics2D g2 = (Graphics2D)graphics;

        // In SELECTION mode the fill and the outline both use the chart foreground colour;
        // otherwise a red cross with a black edge is drawn.
        if (state == InteractionMode.SELECTION) {
            g2.setPaint(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(Color.RED);
        }
        g2.fill(path);
        
        if (state == InteractionMode.SELECTION) {
            g2.setPaint(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(Color.BLACK);
        }
        g2.draw(path);
    }

    @Override
    protected void onClick()
    {
        ChartSlot model = this.getModel();
        if (model == null)
            return;
        
        // Setting a null chart is what empties the slot; nothing happens if the item has no model.
        model.setChart(null);
    }

    @Override
    protected String createTooltipText()
    {
        return Messages.getMessage("Charts", "id_clean_slot");
    }
}
