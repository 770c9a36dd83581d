/*
 * Renders each template in the list as a fixed-size cell showing a 16×16 icon, a small
 * white-on-black row-number badge at the icon position, and the template's text.
 * getListCellRendererComponent records the value and index in fields and sizes the cell.
 * paintComponent then uses those fields to draw, so the two calls must run in that order for each
 * cell. The superclass is given an empty string, so only this custom drawing shows any text.
 */
package CVS.contingency3;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.MathUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

class TemplateCellRenderer extends DefaultListCellRenderer
{
    private Object cellValue;
    private int cellIndex;

    final TemplateListDialog owner;

    TemplateCellRenderer(TemplateListDialog owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    //          -------- DefaultListCellRenderer ----------

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean selected, boolean focus)
    {
        cellValue = value;
        cellIndex = index;
        // Selection and focus colours still come from the superclass; only its text is suppressed.
        super.getListCellRendererComponent(list, "", index, selected, focus);
        {
            // String.valueOf turns a null value into the text "null", so a string is always
            // measured.
            String cellString = String.valueOf(value);
            // The base width of 26 is the 5-pixel margin, the 16-pixel icon and a 5-pixel gap. The
            // text width plus 5 is added to it.
            int cellSize = 26;

            if (cellString != null)
                cellSize +=
                    getFontMetrics(list.getFont()).stringWidth(cellString) +
                    5;

            // Width is the largest of the superclass's preferred width, 100 and the measured size.
            // For example, a 60-pixel string gives 26 + 60 + 5 = 91, so 100 wins unless the
            // superclass wants more. Height is at least 30 even when the list's fixed cell height
            // is smaller.
            int width = MathUtil.maxOf(new int[]
                                       {
                                       getPreferredSize().width, 100, cellSize});
            int height = MathUtil.maxOf(new int[]
                                        {
                                        list.getFixedCellHeight(), 30});
            Dimension cellDimension = new Dimension(width, height);

            // Minimum, maximum and preferred size are all set to the same value, so layouts can
            // neither stretch nor shrink the cell.
            setMinimumSize(cellDimension);
            setMaximumSize(cellDimension);
            setPreferredSize(cellDimension);
            return this;
        }
    }

    @Override
    public void paintComponent(Graphics g0)
    {
        super.paintComponent(g0);

        int xOffset = 5;
        int yOffset = 0;
        ImageIcon cellIcon = iconOf(cellValue);
        int iconXOffset = xOffset;

        if (cellIcon != null)
        {
            // Centres the 16-pixel icon vertically: in a 30-pixel cell, yOffset is (30 - 16) >> 1
            // = 7. Subtraction binds tighter than the shift. Without an icon, yOffset stays 0.
            yOffset = getHeight() - 16 >> 1;
            g0.drawImage(cellIcon.getImage(), iconXOffset, yOffset, 16, 16, null);
            xOffset = xOffset + 16 + 5;
        }

        {
            Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font smallFont = FontFactory.deriveFontBySize(baseFont, 12.0F);

            g0.setFont(smallFont);

            Color oldColor = g0.getColor();
            String indexString = String.valueOf(cellIndex + 1);
            Graphics2D g = (Graphics2D) g0;
            RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
            // The current hints are saved and restored at the end, so the desktop text hints apply
            // only while this cell is drawn.
            Map oldHints = hintsCache.getHints(g);

            hintsCache.setHints(g, hintsCache.getDesktopHints());

            // the 1-based row number is drawn as a white-on-black badge at the icon position
            if (indexString != null && indexString.trim().length() > 0)
            {
                int indexXOffset = iconXOffset;
                int indexYOffset = yOffset;
                FontMetrics fontMetrics =
                    FallbackFont.getMetrics(FontFactory.deriveFontBySize(baseFont, 12.0F));

                g0.setColor(Color.BLACK);
                // The badge starts at the icon's x and y, so it overlaps the icon's top-left
                // corner and is as wide as the number's string width plus 1.
                g0.fillRect(iconXOffset, yOffset - 1, 1 + fontMetrics.stringWidth(indexString),
                            fontMetrics.getHeight() - 4);
                g0.setColor(Color.WHITE);
                g0.drawString(indexString, indexXOffset,
                              indexYOffset + fontMetrics.getAscent() - 3);
            }

            g0.setColor(oldColor);
            g0.setFont(baseFont);

            String cellString = String.valueOf(cellValue);

            if (cellString != null)
            {
                FontMetrics fontMetrics = g0.getFontMetrics();
                int stringHeight = fontMetrics.getHeight();
                // Centres the text vertically by putting the baseline half of the spare height
                // down, plus the font ascent.
                int yPosition = (getHeight() - stringHeight >> 1) + fontMetrics.getAscent();

                g0.drawString(cellString, xOffset + 16, yPosition);
            }

            hintsCache.setHints(g, oldHints);
        }
    }

    private ImageIcon iconOf(Object cellValue)
    {
        try
        {
            // A null value, or a value of another class, fails inside the try, and the cell is
            // then drawn without an icon.
            return ((ContingencyTemplate2) cellValue).getIconImage();
        }
        catch (Throwable e)
        {
        }
        return null;
    }
}
