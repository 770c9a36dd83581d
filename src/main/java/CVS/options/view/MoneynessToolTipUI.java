/*
 * Tooltip UI that paints two text lines, an "Above" case and a "Below" case for a contract, each
 * followed by a colored dot for in, at or out of the money. update turns two signed numbers into
 * the texts and dot colors. paint and getPreferredSize both size from the wider of the two texts,
 * so update should run before the tooltip is measured for the size to match.
 */
package CVS.options.view;

import CVS.ComponentsV2.TextUtils;
import CVS.cache.ContractCode;
import CVS.look.settings.LookSettings;
import CVS.ui.format.LocalizedText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToolTipUI;

class MoneynessToolTipUI extends BasicToolTipUI
{
    private static final Color inTheMoneyColor = LookSettings.GREEN;
    private static final Color atTheMoneyColor = Color.WHITE;
    private static final Color outOfTheMoneyColor = LookSettings.DARK_RED;

    private final ContractCode contract;
    private String aboveText;
    private String belowText;
    private Color aboveColor;
    private Color belowColor;

    public MoneynessToolTipUI(ContractCode contract)
    {
        this.contract = contract;
        aboveText = "";
        belowText = "";
        aboveColor = Color.WHITE;
        belowColor = Color.WHITE;
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        Font font = c.getFont();
        FontMetrics fm = TextUtils.getFontMetrics(c, font);
        Dimension size = c.getSize();
        // This is the width of the wider text. Both dots are placed 5px to its right so they line
        // up in one column.
        int colorX = Math.max(fm.stringWidth(aboveText), fm.stringWidth(belowText));
        g.setColor(c.getForeground());
        Insets insets = c.getInsets();
        Rectangle rect = new Rectangle(insets.left, insets.top, colorX, size.height - (insets.top + insets.bottom));
        g.setFont(font);
        Graphics2D g2 = (Graphics2D) g;
        Object oldValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int textBaseline = rect.y + fm.getAscent();
        TextUtils.drawText(c, g, aboveText, rect.x, textBaseline);
        int aboveX = rect.x + (colorX + 5);
        // This vertically centres a 15px dot within one text line. For example, a line height of
        // 19 gives an offset of 2.
        int offset = (fm.getHeight() - 15) / 2;
        int aboveY = offset + insets.top;
        g.setColor(aboveColor);
        g.fillOval(aboveX, aboveY, 15, 15);
        g.setColor(Color.BLACK);
        g.drawOval(aboveX, aboveY, 15, 15);
        // The second line sits one line height plus a 3px gap below the first, matching the extra
        // 3 in getPreferredSize.
        TextUtils.drawText(c, g, belowText, rect.x, textBaseline + fm.getHeight() + 3);
        g.setColor(belowColor);
        int belowY = offset + insets.top + fm.getHeight() + 3;
        g.fillOval(aboveX, belowY, 15, 15);
        g.setColor(Color.BLACK);
        g.drawOval(aboveX, belowY, 15, 15);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        Insets insets = c.getInsets();
        // Width is the insets plus 15 for the dot, 5 for the gap and 5 trailing, plus the wider
        // text. For example, 120px of text with zero insets gives 145.
        int preferredWidth = insets.left + insets.right + 15 + 5 + 5 + Math.max(fm.stringWidth(aboveText), fm.stringWidth(belowText));
        int preferredHeight = insets.bottom + insets.top + (fm.getHeight() * 2) + 3;
        return new Dimension(preferredWidth, preferredHeight);
    }

    public void update(double aboveNumber, double belowNumber)
    {
        String above = describe(aboveNumber);
        String below = describe(belowNumber);
        aboveText = LocalizedText.text("Above") + " " + contract.getLabel() + ": " + above;
        belowText = LocalizedText.text("Below") + " " + contract.getLabel() + ": " + below;
        aboveColor = colorFor(aboveNumber);
        belowColor = colorFor(belowNumber);
    }

    /**
     * NaN gives an empty description, zero means at the money, positive means in and negative
     * means out. colorFor follows the same order and gives white for NaN.
     */
    private String describe(double number)
    {
        if (Double.isNaN(number)) return "";

        if (number == 0) return LocalizedText.text("at the money");

        if (number > 0) return LocalizedText.text("in the money");

        return LocalizedText.text("out of the money");
    }

    private Color colorFor(double number)
    {
        if (Double.isNaN(number)) return Color.WHITE;
        if (number == 0) return atTheMoneyColor;
        if (number > 0) return inTheMoneyColor;
        return outOfTheMoneyColor;
    }
}
