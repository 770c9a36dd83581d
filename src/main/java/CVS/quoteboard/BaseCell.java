package CVS.quoteboard;

import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One cell of the quote board: six text lines stacked in a box, painted with the board's font.
 * A cell has a size and position in text units (characters across, lines down) and a position in
 * pixels; its pixel size is the unit size in the font's character width and line height plus the
 * padding. Subclasses supply each line's text, style and colour.
 */
abstract class BaseCell {
    /** text lines of a cell: symbol, open, high, low, last, net change */
    static final int LINES = 6;

    private final FontMetricsCache metrics;
    protected final ExpiringStateCache highlighter;

    private final CellArea[] areas = new CellArea[LINES];
    private final Rectangle bounds = new Rectangle();
    private final Rectangle units = new Rectangle(0, 0, 10, LINES);
    private int padLeft, padTop, padRight, padBottom;

    private Color textBackground = Color.WHITE;
    private Color textForeground = Color.BLACK;
    private Color symbolBackground;
    private Color symbolForeground;
    private Color highlightBackground;
    private Color highlightForeground;

    protected BaseCell(FontMetricsCache metrics, ExpiringStateCache highlighter) {
        this.metrics = metrics;
        this.highlighter = highlighter;
        for (int i = 0; i < LINES; i++) {
            areas[i] = new CellArea();
        }
        relayout();
    }

    protected abstract String getCellText(int line);

    /** 0 left, 1 centre, 2 right */
    protected abstract byte getAlignment(int line);

    protected abstract FontStyle getFontStyle(int line);

    protected abstract Color getColorFor(int line);

    protected abstract boolean isHighlighted(int line);

    protected abstract boolean isPrimaryColumn(int line);

    protected abstract boolean isSecondaryColumn(int line);

    protected abstract Contract getInstrument();

    protected abstract char getTypeChar();

    public FontMetricsCache getMetrics() {
        return metrics;
    }

    /** Whether updates of this cell flash: only cells that share the board's highlighter. */
    public boolean isUpdatable() {
        return highlighter != null;
    }

    /** Reads the text, symbol and highlight colours; a missing colour keeps the current one. */
    public void applySettings(PropertyContainer settings) {
        textBackground = color(settings, "textBackground", textBackground);
        textForeground = color(settings, "textForeground", textForeground);
        symbolBackground = color(settings, "symbolBackground", symbolBackground);
        symbolForeground = color(settings, "symbolForeground", symbolForeground);
        highlightBackground = color(settings, "highlightBackground", highlightBackground);
        highlightForeground = color(settings, "highlightForeground", highlightForeground);
    }

    private static Color color(PropertyContainer settings, String name, Color current) {
        Property property = settings.getProperty(name);
        return (property != null && property.getValue() instanceof Color) ? (Color) property.getValue() : current;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        relayout();
    }

    /** Position in text units; the pixel position follows from the font. */
    public void onMove(int x, int y) {
        units.setLocation(x, y);
        bounds.setLocation(x * metrics.getCharWidth(), y * metrics.getLineHeight());
        relayout();
    }

    /** Size in text units. */
    public void onResize(int columns, int lines) {
        units.setSize(columns, lines);
        relayout();
    }

    /** Position and size in text units. */
    public void onRelocate(int x, int y, int columns, int lines) {
        units.setSize(columns, lines);
        onMove(x, y);
    }

    /** Position in text units and in pixels, for grids whose padding adds to the unit offsets. */
    public void onReshape(int x, int y, int pixelX, int pixelY) {
        units.setLocation(x, y);
        bounds.setLocation(pixelX, pixelY);
        relayout();
    }

    /** Size in text units. */
    public Dimension getBaseSize() {
        return units.getSize();
    }

    /** Size in pixels: the text units in the current font plus the padding. */
    public Dimension getScaledSize() {
        return new Dimension(units.width * metrics.getCharWidth() + padLeft + padRight,
                units.height * metrics.getLineHeight() + padTop + padBottom);
    }

    /** Pixel bounds, a copy. */
    public Rectangle getBounds() {
        return bounds.getBounds();
    }

    /** Area of one text line. */
    public CellArea getCellArea(int line) {
        return areas[line];
    }

    private void relayout() {
        bounds.setSize(getScaledSize());
        int lineHeight = metrics.getLineHeight();
        // The lines are centred in the height that the padding leaves.
        int top = bounds.y + (bounds.height - LINES * lineHeight) / 2;
        for (int i = 0; i < LINES; i++) {
            areas[i].setBounds(bounds.x + padLeft, top + i * lineHeight, bounds.width - padLeft - padRight, lineHeight);
        }
    }

    /**
     * Paints the cell on the text background. The cell draws its right and bottom edges; the top
     * and left edges only when asked, as for the first row of a page or a cell dragged away from
     * its neighbours.
     */
    public void paintCell(Graphics g, boolean selected, boolean top, boolean left) {
        paintCell(g, selected, top, left, textBackground);
    }

    public void paintCell(Graphics g, boolean selected, boolean top, boolean left, Color background) {
        relayout();
        Rectangle clip = g.getClipBounds();
        if (clip != null && !bounds.intersects(clip)) {
            return;
        }

        g.setColor(background);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        for (int i = 0; i < LINES; i++) {
            paintLine(g, i);
        }

        g.setColor(textForeground);
        int right = bounds.x + bounds.width - 1;
        int bottom = bounds.y + bounds.height - 1;
        g.drawLine(right, bounds.y, right, bottom);
        g.drawLine(bounds.x, bottom, right, bottom);
        if (top) {
            g.drawLine(bounds.x, bounds.y, right, bounds.y);
        }
        if (left) {
            g.drawLine(bounds.x, bounds.y, bounds.x, bottom);
        }
        if (selected) {
            g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 3, bounds.height - 3);
        }
    }

    private void paintLine(Graphics g, int line) {
        Rectangle area = areas[line].getBounds();
        Color back = null;
        Color fore = getColorFor(line);
        if (isPrimaryColumn(line)) {
            back = symbolBackground;
            if (symbolForeground != null) {
                fore = symbolForeground;
            }
        }
        if (isHighlighted(line)) {
            back = highlightBackground != null ? highlightBackground : back;
            fore = highlightForeground != null ? highlightForeground : fore;
        }
        // A fresh update flashes in the highlighter's fading colours.
        if (highlighter != null) {
            byte state = highlighter.getState(areas[line]);
            if (state > 0 && highlighter.getColor(state) != null) {
                back = highlighter.getColor(state);
            }
        }
        if (back != null) {
            g.setColor(back);
            g.fillRect(area.x, area.y, area.width, area.height);
        }

        String text = getCellText(line);
        if (text == null || text.isEmpty()) {
            return;
        }
        FontStyle style = getFontStyle(line);
        Font font = metrics.getFont().deriveFont(style.getValue() & (Font.BOLD | Font.ITALIC));
        Graphics lineGraphics = g.create(area.x, area.y, area.width, area.height);
        try {
            lineGraphics.setFont(font);
            FontMetrics fm = lineGraphics.getFontMetrics();
            int width = fm.stringWidth(text);
            int x;
            switch (getAlignment(line)) {
                case 2:
                    x = area.width - width;
                    break;
                case 1:
                    x = (area.width - width) / 2;
                    break;
                default:
                    x = 0;
                    break;
            }
            lineGraphics.setColor(fore != null ? fore : textForeground);
            lineGraphics.drawString(text, x, (area.height - fm.getHeight()) / 2 + fm.getAscent());
        } finally {
            lineGraphics.dispose();
        }
    }
}
