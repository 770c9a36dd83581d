/*
 * Draws a category header: the bounds filled with the background colour and at most two centred
 * lines of bold text, vertically centred as a block. Its height does not depend on the text;
 * updateLayout takes it from SwingUtils2.linearScale of the font size and rewraps when the width
 * or bold font height changes.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.Map;

public class CategoryLabel extends AbstractShortcutComponent {

    static final Color DARK_COLOR = new Color(52, 63, 75);
    static final Color BLUE_COLOR = new Color(76, 113, 157);

    public CategoryLabel(String text, Component owner) {
        super(text, owner);
    }

    @Override
    protected Insets createMargin() {
        return new Insets(4, 4, 4, 4);
    }

    /**
     * Fills with getBackground and restores the caller's colour before painting the label.
     */
    @Override
    public void draw(Graphics g) {
        Color old = getBackground();
        Color oldColor = g.getColor();
        g.setColor(old);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(oldColor);
        // paint the label with desktop rendering hints, then restore the previous ones
        Graphics2D g2 = (Graphics2D) g;
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map oldHints = cache.getHints(g2);
        cache.setHints(g2, cache.getDesktopHints());
        paintLabel(g);
        cache.setHints(g2, oldHints);
    }

    /**
     * Centres the text block vertically: with a 30-pixel height and 15-pixel lines, one line
     * starts (30 - 15) / 2 = 7 below the top and two lines at 0, each baseline one ascent lower.
     * Colour goes pressed, enabled foreground, then gray.
     */
    @Override
    protected void paintLabel(Graphics g) {
        if (pressed) {
            g.setColor(HIGHLIGHT_COLOR);
        } else if (isEnabled()) {
            g.setColor(getForeground());
        } else {
            g.setColor(Color.GRAY);
        }
        g.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        FontMetrics fm = g.getFontMetrics();
        int ll = lines.size();
        int lh = fm.getHeight();
        int yyy = bounds.y + (bounds.height - ll * lh) / 2 + fm.getAscent();
        for (int i = 0; i < ll; i++) {
            String line = (String) lines.get(i);
            int xxx = bounds.x + ((bounds.width - fm.stringWidth(line)) >> 1);
            if (xxx < bounds.x) {
                xxx = bounds.x;
            }
            g.drawString(line, xxx, yyy);
            yyy += lh;
        }
    }

    @Override
    public void updateLayout(Graphics g, int w) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        g.setFont(font);
        FontMetrics fm = FallbackFont.getMetrics(font);
        int fh = fm.getHeight();
        if (lastFontHeight != fh) {
            lastFontHeight = fh;
            layoutDirty = true;
        }
        if (layoutDirty || bounds.width != w) {
            wrapText(g, w);
            int hh = (int) SwingUtils2.linearScale(24.0, 130.0, font.getSize());
            bounds.setSize(w, hh);
            layoutDirty = false;
        }
    }

    /**
     * Same greedy wrap as the icon buttons but capped at two lines: once a second line is stored
     * the loop stops and the remaining words are not shown. For "Alpha Beta Gamma" with room for
     * one word per line, the lines are "Alpha" and "Beta".
     */
    @Override
    protected void wrapText(Graphics g, int w) {
        lines.clear();
        FontMetrics fm = g.getFontMetrics();
        String text = "";
        int i0 = 0, i = this.text.indexOf(' ');
        if (i < 0) {
            i = this.text.length();
        }
        while (i0 < this.text.length()) {
            String part = this.text.substring(i0, i);
            String nxt;
            if (text.length() > 0) {
                nxt = text + " " + part;
            } else {
                nxt = part;
            }
            int sw = fm.stringWidth(nxt);
            if (sw > w) {
                if (text.length() > 0) {
                    lines.add(text);
                    if (lines.size() == 2) {
                        break;
                    }
                }
                text = part;
            } else {
                text = nxt;
            }
            i0 = i + 1;
            i = this.text.indexOf(' ', i0);
            if (i < 0) {
                i = this.text.length();
            }
        }
        // The last partial line is added only while fewer than two lines exist.
        if (text.length() > 0 && lines.size() < 2) {
            lines.add(text);
        }
    }

}
