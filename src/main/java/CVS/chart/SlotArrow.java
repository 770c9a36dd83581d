/*
 * Upward arrow item for one ChartSlot, hidden at first; a click stores the owner's current chart
 * in the slot, and the tooltip names that chart. setLocation rebuilds the arrow path when the
 * position changes, and paintContent fills and outlines it in colors picked by interaction mode.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Objects;

class SlotArrow extends PrimitiveItem {
    private GeneralPath triangle;
    final PrimitiveGroup pad;

    public SlotArrow(PrimitiveGroup pad, ChartSlot model) {
        super(pad, model);
        this.triangle = new GeneralPath();
        this.pad = Objects.requireNonNull(pad);
        setVisible(false);
    }

    @Override
    public void setLocation(int x, int y) {
        int top, centerX;

        // An unchanged position keeps the existing path.
        if (getX() == x && getY() == y) {
            return;
        }
        super.setLocation(x, y);
        top = y + 2;
        centerX = x + (getWidth() >> 1);
        // The tip sits 2 below the top, one pixel right of the middle; at (0,0) with width 20 it
        // is at (11,2), the head spans x 6 to 16 at y 7, and the shaft spans x 9 to 13 down to y
        // 12.
        centerX++;
        // Upward arrow: head, then shaft, back to the tip
        triangle.reset();
        triangle.moveTo(centerX, top);
        triangle.lineTo(centerX + 5, top + 5);
        triangle.lineTo(centerX + 2, top + 5);
        triangle.lineTo(centerX + 2, top + 10);
        triangle.lineTo(centerX - 2, top + 10);
        triangle.lineTo(centerX - 2, top + 5);
        triangle.lineTo(centerX - 5, top + 5);
        triangle.lineTo(centerX, top);
        triangle.closePath();
    }

    @Override
    protected void paintContent(Graphics g, InteractionMode mode) {
        Graphics2D g2d;

        super.paintContent(g, mode);
        g2d = (Graphics2D) g;
        // Selection mode uses the foreground color for fill and outline; other modes fill red and
        // outline black.
        if (mode == InteractionMode.SELECTION) {
            g2d.setPaint(ChartColors.FOREGROUND);
        } else {
            g2d.setPaint(Color.RED);
        }
        g2d.fill(triangle);
        if (mode == InteractionMode.SELECTION) {
            g2d.setPaint(ChartColors.FOREGROUND);
        } else {
            g2d.setPaint(Color.BLACK);
        }
        g2d.draw(triangle);
    }

    @Override
    protected void onClick() {
        ChartSlot model;
        SeriesDescriptor chart;
        SlotHost pad;

        model = getModel();
        // Without a slot or an owner nothing changes; otherwise the owner's chart, which may be
        // null, replaces the slot's.
        if (model == null) {
            // Nothing to do
        } else if ((pad = this.pad.getOwner()) == null) {
            // Nothing to do
        } else {
            chart = pad.getChart();
            model.setChart(chart);
        }
    }

    @Override
    protected String createTooltipText() {
        HashMap<String, String> args;
        args = new HashMap<String, String>(1);
        // The owner or its chart may be null here; the symbol is then left empty.
        SlotHost owner = this.pad.getOwner();
        SeriesDescriptor chart = (owner == null) ? null : owner.getChart();
        args.put("chart", (chart == null) ? "" : chart.getSymbol());
        return Messages.getMessage("Charts", "id_save_chart", args);
    }
}
