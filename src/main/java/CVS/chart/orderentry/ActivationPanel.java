package CVS.chart.orderentry;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import app.chart.side.Side;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The view mode selector of the orders scale: a small list, opened from the handle at the top of
 * the scale, with one row per mode (0 minimized, 1 sliders only, 2 short labels, 3 detailed
 * labels). Choosing a row sets the mode, closes the list and refreshes the listeners.
 */
class ActivationPanel extends LifecycleObject {

    /** Values of the "Orders Scale View" setting, in mode order. */
    static final String[] MODE_NAMES = {"Minimized", "Sliders Only", "Short Labels", "Detailed Labels"};

    private final ObjectList listeners = new ObjectList(1);
    private final Rectangle bounds = new Rectangle();
    private int mode = 2;
    private int hovered = -1;
    private boolean open;
    private Side alignment;
    private Font font;
    private int rowHeight;
    private Color background = Color.WHITE;
    private Color foreground = Color.BLACK;

    ActivationPanel(ChartSettings2 context) {
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        setContext(context);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        listeners.clear();
        super.release();
    }

    void addListener(Refreshable listener) {
        listeners.add(listener);
    }

    void removeListener(Refreshable listener) {
        listeners.remove(listener);
    }

    /** Reads the mode from the "Orders Scale View" setting, the colours from the theme. */
    void setContext(ChartSettings2 context) {
        if (context == null) return;
        try {
            Property property = context.getOrderEntrySettings().getSettings().getProperty("Orders Scale View");
            if (property != null) {
                for (int i = 0; i < MODE_NAMES.length; i++) {
                    if (MODE_NAMES[i].equals(property.getValue())) {
                        mode = i;
                        break;
                    }
                }
            }
            background = context.getDrawing().getColor("Background");
            foreground = ColorUtil.isDark(background) ? Color.WHITE : Color.BLACK;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "apply chart settings");
        }
        layoutRows();
    }

    private void layoutRows() {
        FontMetrics metrics = FallbackFont.getMetrics(font);
        int width = 0;
        for (int i = 0; i < MODE_NAMES.length; i++) {
            width = Math.max(width, metrics.stringWidth(label(i)));
        }
        rowHeight = metrics.getHeight() + 4;
        bounds.setSize(width + 16, rowHeight * MODE_NAMES.length);
    }

    private static String label(int index) {
        return Messages.getMessage("Charts", MODE_NAMES[index]);
    }

    int getMode() {
        return mode;
    }

    void setMode(int mode) {
        if (mode < 0 || mode >= MODE_NAMES.length || mode == this.mode) return;
        this.mode = mode;
        for (int i = 0; i < listeners.size(); i++) {
            ((Refreshable) listeners.get(i)).refresh();
        }
    }

    boolean isOpen() {
        return open;
    }

    void setOpen(boolean open) {
        this.open = open;
        hovered = -1;
    }

    Rectangle getBounds() {
        return bounds;
    }

    void setLocation(int x, int y) {
        bounds.setLocation(x, y);
    }

    /** The text is right aligned when the scale sits on the right of the chart. */
    void setAlignment(Side alignment) {
        this.alignment = alignment;
    }

    private int rowAt(int x, int y) {
        if (!bounds.contains(x, y) || rowHeight <= 0) return -1;
        return Math.min((y - bounds.y) / rowHeight, MODE_NAMES.length - 1);
    }

    void paint(Graphics g, InteractionMode paintMode) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        g.setColor(background);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        for (int i = 0; i < MODE_NAMES.length; i++) {
            int y = bounds.y + i * rowHeight;
            if (i == hovered) {
                g.setColor(ColorUtil.shade(background, 25, false));
                g.fillRect(bounds.x, y, bounds.width, rowHeight);
            }
            String text = label(i);
            g.setFont(i == mode ? FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD) : font);
            g.setColor(foreground);
            int x = Side.isRight(alignment) ? bounds.x + bounds.width - 8 - metrics.stringWidth(text) : bounds.x + 8;
            g.drawString(text, x, y + 2 + metrics.getAscent());
        }
        g.setColor(foreground);
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /** Highlights the row under the mouse; true when the highlight changed. */
    boolean handleMouseMove(int x, int y) {
        int row = rowAt(x, y);
        if (row == hovered) return false;
        hovered = row;
        return true;
    }

    boolean handleMousePress(int x, int y) {
        return bounds.contains(x, y);
    }

    /** A click on a row chooses that mode; any click closes the list. */
    boolean handleClick(int x, int y) {
        int row = rowAt(x, y);
        setOpen(false);
        if (row >= 0) setMode(row);
        return true;
    }
}
