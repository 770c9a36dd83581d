/*
 * Tooltip that shows a list of ToolTipLine entries, one row each, each row drawn in its own font.
 * setValues replaces the entries and writes the computed size into the Dimension shared with
 * MultiLineToolTip, which getPreferredSize returns. paintComponent then draws the rows top to
 * bottom inside the insets. setTipText is ignored, so the values are the only input, and
 * getTipText returns their texts joined by newlines.
 */
package CVS.ComponentsV2.tooltip;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ListToolTip extends MultiLineToolTip {

    /**
     * Raw list of ToolTipLine objects; any other element type fails with ClassCastException when
     * it is sized, painted or read as text.
     */
    private List tooltipValues;

    public ListToolTip() {
        ensureList();
    }

    private void ensureList() {
        if (tooltipValues == null)
            tooltipValues = new ArrayList();
    }

    /**
     * Sets the lines of the tip and recomputes its size.
     * 
     * @param values the tooltip lines
     */
    public void setValues(List values) {
        // values must be non-null, since addAll throws on null; the old entries are replaced, not
        // merged.
        tooltipValues.clear();
        tooltipValues.addAll(values);
        int width = 0;
        int height = 0;
        if (tooltipValues.isEmpty()) {
            getTipSize().setSize(Double.NaN, Double.NaN);
        } else {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fm = getFontMetrics(font);
            // Row height and the widths both come from the plain default font's metrics, not from
            // each line's own font.
            int lineHeight = fm.getHeight();

            //get width of longest item
            OptionalInt widestItem = tooltipValues.stream().mapToInt((atring) -> fm.stringWidth(((ToolTipLine)atring).getText())).max();
            if(widestItem.isPresent()){
                width = widestItem.getAsInt();
            } else {
                width = 0;
            }
            width += (getInsets().left + getInsets().right);
            height = (lineHeight * tooltipValues.size()) + getInsets().top
                    + getInsets().bottom;
            getTipSize().setSize(width, height);
        }
        // revalidate lets the changed preferred size take effect in the layout.
        revalidate();
        repaint();
    }

    /**
     * Ignored; the text of this tooltip comes from its values.
     * 
     * @param text
     *            String to set
     */
    public void setTipText(String text) {
    }

    public String getTipText() {
        // Guards a call made before the constructor has created the list; with no lines the joined
        // result is an empty string.
        ensureList();
        String result = (String) tooltipValues.stream().map((t) -> ((ToolTipLine) t).getText()).collect(Collectors.joining("\n"));
        return result;
    }

    protected String paramString() {
        return toString();
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("tooltipValues", tooltipValues)
                .toString();
    }

    protected void paintComponent(Graphics g) {

        //===========================================================================
        // set hints
        //===========================================================================

        Graphics2D g2d = (Graphics2D) g;
        // Metrics are taken before any per-line font is set, so row spacing follows the font the
        // Graphics had on entry.
        FontMetrics fm = g2d.getFontMetrics();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g2d.setColor(getForeground());
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        // The current hints are saved here and restored after drawing with the desktop hints.
        Map prev = cache.getHints(g2d);
        cache.setHints(g2d,  cache.getDesktopHints());
        int y = getInsets().top;
        List currentValues = tooltipValues;
        g2d.setBackground(getBackground());
        for (int i = 0; i < currentValues.size(); ++i) {
            ToolTipLine entry = (ToolTipLine) currentValues.get(i);
            g2d.setFont(entry.getFont());
            g2d.drawString(entry.getText(), getInsets().left,
                    y + fm.getAscent());
            y += fm.getHeight();
        }
        cache.setHints(g2d, prev);
    }
}
