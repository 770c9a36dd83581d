/*
 * Selectable item that draws a bar in the theme foreground color, inset 3 pixels at top and
 * bottom, and writes its text centered on the bar in the background color. Its preferred sizes
 * follow the text as in TextComponent and fall back to the bounds on any failure.
 */
package CVS.ComponentsV2.datepicker;

import CVS.properties.PropertyContainer;

import java.awt.FontMetrics;
import java.awt.Graphics;

class TextLabel extends SelectableItem {

    public TextLabel(PropertyContainer theme, String text) {
        super(theme);
        this.text = text;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        int inset = 3;
        g.setColor(getColor("fgColor"));
        // Example: an item 20 pixels high gets a bar that starts 3 pixels below its top and is 14
        // pixels tall.
        g.fillRect(getX(), getY() + inset, getWidth(), getHeight() - 2 * inset);
        g.setColor(getColor("bgColor"));
        if (getFont() != null) {
            g.setFont(getFont());
        }
        // Unlike TextComponent, this draws the text without changing the rendering hints.
        if (text != null) {
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth(text);
            int h = fm.getHeight();
            w = (getWidth() - w) >> 1;
            h = (getHeight() - h) >> 1;
            int x = getX() + w;
            int y = getY() + h + fm.getAscent();
            g.drawString(text, x, y);
        }
    }

    @Override
    public int getPreferredWidth(FontMetrics fm) {
        try {
            return fm.stringWidth(text) + 5;
        } catch (Throwable t) {
            return super.getPreferredWidth(fm);
        }
    }

    @Override
    public int getPreferredHeight(FontMetrics fm) {
        try {
            return fm.getHeight() + 5;
        } catch (Throwable t) {
            return super.getPreferredHeight(fm);
        }
    }
    private String text;
}
