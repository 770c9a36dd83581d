/*
 * Draws a small X-shaped button that, when pressed, empties the chart series bound to its slot and
 * removes that slot's attachment. setLocation rebuilds the X outline inside the 21 by 20 icon.
 * paintContent fills and strokes that shared path, and onPressed acts on the series and slot given
 * at construction. release drops the series reference, after which presses do nothing.
 */
package CVS.chart;

import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

class CleanSlotIcon extends SelectableShape {
    private ChartSlot series;
    /**
     * X outline in absolute coordinates, rebuilt only by setLocation when the position actually
     * changes.
     */
    private GeneralPath path;
    final Slot slot;

    public CleanSlotIcon(Slot slot, HostHolder host, ChartSlot series) {
        super(host);
        Objects.requireNonNull(slot);
        this.slot = slot;
        this.series = series;
        this.path = new GeneralPath();
        this.setSize(21, 20);
        this.setVisible(false);
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        this.series = null;
        super.release();
    }

    /**
     * Example at (0,0): the 10 by 10 box has left 5+1=6, top 5, bottom 15 and center (11,10), and
     * each arm of the X is 2 pixels thick through inset.
     */
    @Override
    public void setLocation(int x, int y) {
        // An unchanged position keeps the existing path and skips the rebuild.
        if (this.getX() == x && this.getY() == y) {
            return;
        }
        super.setLocation(x, y);
        int width = 10, height = 10;
        int top = y + (this.getHeight() - height) / 2;
        int left = x + (this.getWidth() - width) / 2;
        int bottom = top + height;
        left++;
        int centerX = left + (width >> 1);
        int centerY = bottom - (height >> 1);
        int inset = 2;
        this.path.reset();
        this.path.moveTo(left, bottom);
        this.path.lineTo(left + inset, bottom);
        this.path.lineTo(centerX, centerY + inset);
        this.path.lineTo(left + width - inset, bottom);
        this.path.lineTo(left + width, bottom);
        this.path.lineTo(left + width, bottom - inset);
        this.path.lineTo(centerX + inset, centerY);
        this.path.lineTo(left + width, bottom - height + inset);
        this.path.lineTo(left + width, bottom - height);
        this.path.lineTo(left + width - inset, bottom - height);
        this.path.lineTo(centerX, centerY - inset);
        this.path.lineTo(left + inset, bottom - height);
        this.path.lineTo(left, bottom - height);
        this.path.lineTo(left, bottom - height + inset);
        this.path.lineTo(centerX - inset, centerY);
        this.path.lineTo(left, bottom - inset);
        this.path.lineTo(left, bottom);
        this.path.closePath();
    }

    @Override
    protected void paintContent(Graphics graphics, InteractionMode mode) {
        super.paintContent(graphics, mode);
        Graphics2D g2d = (Graphics2D)graphics;
        if (mode == InteractionMode.SELECTION) {
            g2d.setPaint(ChartColors.FOREGROUND);
        } else {
            g2d.setPaint(Color.RED);
        }
        g2d.fill(this.path);
        if (mode == InteractionMode.SELECTION) {
            g2d.setPaint(ChartColors.FOREGROUND);
        } else {
            g2d.setPaint(Color.BLACK);
        }
        g2d.draw(this.path);
    }
    
    @Override
    protected void onPressed() {
        ChartSlot slice = this.series;
        if (slice == null) {
            return;
        }
        slice.setContent(null);
        this.slot.removeAttachment();
    }
    
    @Override
    protected ChartTooltip2 createTooltip(String constraints) {
        ChartTooltip2 result = super.createTooltip(constraints);
        result.setPlacement(LabelPosition.RIGHT_OF_OWNER);
        return result;
    }
    
    @Override
    protected String createTooltipText() {
        return CVS.i18n.Messages.getMessage("Charts", "id_clean_slot");
    }
}
