package CVS.timesales;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * Header strip that paints the Time and Value labels above the columns.
 */
class ColumnHeaderPanel extends ComponentPanel {

    private String timeLabel;
    private String valueLabel;
    private int headerWidth;
    private int headerHeight;

    final TimeSalesPanel owner;

    /**
     * Create a header panel to correspond with the given owner panel and font.
     * 
     * @param owner The panel that is responsible for this header.
     * @param font The font to use in the labels.
     */
    public ColumnHeaderPanel(TimeSalesPanel owner, Font font) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        setFont(font);
        timeLabel = Messages.getMessage("TimeSales", "Time");
        valueLabel = Messages.getMessage("TimeSales", "Value");
    }

    /**
     * Minimal constructor which calls the main constructor with the plain
     * default font.
     */
    public ColumnHeaderPanel(TimeSalesPanel owner) {
        this(owner, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    /**
     * Paint the "headers" in which we show the columns (time and value).
     */
    @Override
    public void paint(Graphics g) {
        Point position = new Point(0, 0);
        headerWidth = getWidth();
        headerHeight = getHeight();
        // The painted rectangle is 3 px wider than headerWidth.
        Rectangle bounds = new Rectangle(headerWidth + 3, headerHeight);
        drawHeader(g, position, bounds, timeLabel, valueLabel);
    }

    private void drawHeader(Graphics g, Point position, Rectangle bounds, String leftText, String rightText) {
        g.setColor(Color.LIGHT_GRAY);
        g.fill3DRect(position.x, position.y, bounds.width, bounds.height, true);
        // add the text
        g.setColor(Color.BLACK);
        // The left text starts a tenth of the width in; the right text ends 10 px further in than
        // that. For example, width 200 puts the left text at 20 and ends the right text at 170.
        int stringX = bounds.width / 10;
        int rightPadding = stringX + 10;
        // The right text is measured with the owner panel's font.
        Rectangle bounds2 = g.getFontMetrics(this.owner.font).getStringBounds(rightText, g).getBounds();
        int rightTextWidth = (int) bounds2.getWidth();
        // Both baselines sit 3 px above the bottom edge.
        g.drawString(leftText, position.x + stringX, position.y + bounds.height - 3);
        g.drawString(rightText, position.x + bounds.width - rightTextWidth - rightPadding, position.y + bounds.height - 3);
    }

}
