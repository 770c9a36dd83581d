package CVS.chart;

import CVS.i18n.Messages;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Objects;

/**
 * Load button of a slot, drawn as a triangle pointing right. It stays hidden until the slot is
 * selected, and a click loads the slot's chart into the host.
 */
class PreviewTriangle extends PrimitiveItem {

    private final PrimitiveGroup host;
    private GeneralPath path;

    public PreviewTriangle(PrimitiveGroup host, ChartSlot model)
    {
        super(Objects.requireNonNull(host), model);
        this.host = host;

        path = new GeneralPath();

        setVisible(false);
    }

    @Override
    public void setLocation(int x, int y)
    {
        if (getX() == x && getY() == y)
            return;

        super.setLocation(x, y);

        // A 10x10 triangle, 2 px above the bottom edge and centred horizontally.
        int rim = 2;
        int size = 10;
        int bottom = y + getHeight() - rim;
        int left = x + ((getWidth() - size) / 2);

        path.reset();
        path.moveTo(left, bottom - size);
        path.lineTo(left + size, bottom - (size >> 1));
        path.lineTo(left, bottom);
        path.closePath();
    }

    @Override
    protected void paintContent(Graphics graphics, InteractionMode state)
    {
        super.paintContent(graphics, state);

        Graphics2D g2 = (Graphics2D)graphics;

        if (state == InteractionMode.SELECTION) {
            g2.setPaint(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(new Color(0, 165, 0));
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
        SlotHost panel = this.host.getOwner();
        if (model == null || panel == null || model.getChart() == null)
            return;

        panel.setChart(model.getChart());
    }

    @Override
    protected String createTooltipText()
    {
        ChartSlot model = this.getModel();
        HashMap<String, Object> messageMap = new HashMap<>(1);
        messageMap.put("chart", (model == null || model.getChart() == null) ? "" : model.getChart().getSymbol());
        return Messages.getMessage("Charts", "id_load_chart", messageMap);
    }
}
