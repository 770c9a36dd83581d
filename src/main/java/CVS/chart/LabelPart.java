package CVS.chart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Objects;

/**
 * The label cell of a LayoutItem: shows the short code of its resolution (5, 1D, 10T, ...), and a
 * click loads the chart with that resolution.
 */
class LabelPart extends SelectableShape {

    final LayoutGroup owner;
    final ResolutionItem item;
    private float scale = Float.NaN;

    LabelPart(LayoutGroup owner, GroupAdapter adapter, ResolutionItem item) {
        super(adapter);
        this.owner = Objects.requireNonNull(owner);
        this.item = Objects.requireNonNull(item);
    }

    public void setPosition(int x, int y) {
        setLocation(x, y);
    }

    private String getText() {
        return owner.intervalCode(item.getResolution());
    }

    /**
     * The factor by which the current font fits the code inside the cell, 2px in from each side;
     * NaN when there is no code.
     */
    public float measure(Graphics g) {
        String text = getText();
        FontMetrics metrics = g.getFontMetrics();
        int width = metrics.stringWidth(text);
        if (width == 0 || metrics.getHeight() == 0) {
            return Float.NaN;
        }
        float byWidth = (getWidth() - 4) / (float) width;
        float byHeight = (getHeight() - 4) / (float) metrics.getHeight();
        return Math.min(byWidth, byHeight);
    }

    /**
     * Takes the group's font factor; the code itself is drawn by paint, over the cell's
     * background.
     */
    public void paintScaled(Graphics g, float scale) {
        this.scale = scale;
    }

    /** Draws the code centred in the cell, with the font scaled by the group's factor. */
    @Override
    protected void paintContent(Graphics g, InteractionMode mode) {
        String text = getText();
        Font oldFont = g.getFont();
        if (!Float.isNaN(scale) && scale > 0) {
            g.setFont(oldFont.deriveFont(oldFont.getSize2D() * scale));
        }
        FontMetrics metrics = g.getFontMetrics();
        int x = getX() + (getWidth() - metrics.stringWidth(text)) / 2;
        int y = getY() + (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent();
        g.setColor(mode == InteractionMode.SELECTION ? app.chart.popup.ChartColors.FOREGROUND : java.awt.Color.BLACK);
        g.drawString(text, x, y);
        g.setFont(oldFont);
    }

    public boolean isDirty() {
        return isHovered() || isPressed();
    }

    public boolean commitChanges() {
        return isPressed();
    }

    public boolean mousePressed(int x, int y) {
        return press(x, y);
    }

    public boolean mouseDragged(int x, int y) {
        return isPressed();
    }

    /** A press released inside the cell counts as a click. */
    public boolean mouseReleased(int x, int y) {
        if (!releasePress(x, y)) {
            return false;
        }
        if (x >= getX() && x < getX() + getWidth() && y >= getY() && y < getY() + getHeight()) {
            onPressed();
        }
        return true;
    }

    /** Loads the chart again with this resolution, keeping its contract, limit and options. */
    @Override
    protected void onPressed() {
        ResolutionHost host = owner.getOwner();
        NamedItem resolution = item.getResolution();
        if (host == null || resolution == null) {
            return;
        }
        SeriesDescriptor current = host.getModel();
        if (current == null || current.getChartDescriptor() == null) {
            return;
        }
        ChartDescriptor chart = current.getChartDescriptor();
        host.setModel(new SeriesDescriptor(chart.withResolution(resolution.getType(), resolution.getRange(), chart.getLimit()), current.getDataSource()));
    }

    @Override
    protected String createTooltipText() {
        return owner.intervalCode(item.getResolution());
    }
}
