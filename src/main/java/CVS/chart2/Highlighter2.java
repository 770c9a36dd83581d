package CVS.chart2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.text.EmphasisManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Map;
import javax.swing.SwingConstants;

/**
 * Highlighter2 is responsible for drawing an item that
 * is currently highlighted. The rectangle areas of the
 * plotpanel that can be painted are marked so we can
 * paint in the margins.
 *
 *
 * Note: In order to conform to the plotpanel model of this
 * painter, all paint methods should perform checks to verify
 * that properties are not null before proceeding.
 *
 */
class Highlighter2 extends LifecycleObject
{
    /** Flag that determines if a highlight is being shown. */
    private boolean visible;

    /** Index of highlighted item. */
    private int index;

    /** Area where highlighting can be done. */
    private Rectangle plotArea;

    /** Area where strike indicator can be painted. */
    private Rectangle strikeArea;

    /** Area where the value indicator can be painted. */
    private Rectangle valueArea;

    /** The background color of the indicators. */
    private Color backgroundColor;

    /** The color of the highlight. */
    private Color highlightColor;

    /** The text color of the indicators. */
    private Color textColor;

    /** The font for the value indicator. */
    private Font font;

    /** The chart model we are currently viewing. */
    private OptionChartView chartModel;

    /** A shape reused to highlight value indicator. */
    private GeneralPath valuePath = new GeneralPath();

    /** Constructs a Highlighter2. */
    public Highlighter2()
    { }

    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release()
    {
        // A second call returns here, so super.release() is reached only while isReleased2() still
        // reports false.
        if (isReleased2())
        {
            return;
        }
        super.release();
    }

    /**
     * Sets the chart model the highlighter will operate on.
     * @param chartModel
     */
    public void setModel(OptionChartView chartModel)
    {
        this.chartModel = chartModel;
    }

    /**
     * Sets the font to be used for drawing the indicators.
     *
     * @param font
     */
    public void setFont(Font font)
    {
        // The stored font is always the bold form of the argument, and the comparison is made
        // against that bold form, so any font whose bold form equals the current one leaves the
        // field unchanged.
        font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        if (this.font != null && this.font.equals(font))
        {
            // avoid resetting the font
            return;
        }
        this.font = font;
    }

    /**
     * Sets the colors to be used when drawing the indicators.
     *
     * @param chartFore
     * @param panelFore
     * @param panelBack
     */
    public void setColors(Color chartFore, Color panelFore, Color panelBack)
    {
        // Text takes chartFore when its darkness contrasts with the panel background, and
        // otherwise falls back to panelFore. The highlight is stepped twice away from the
        // background, toward lighter on dark panels and darker on light ones.
        backgroundColor = panelBack;
        if (ColorUtil.isDark(panelBack))
        {
            // dark theme
            // highlight color is derived in two steps from the panel background
            highlightColor = ColorUtil.brighter(panelBack);
            highlightColor = ColorUtil.brighter(highlightColor);
            // text color depends on whether the chart foreground is dark
            if (ColorUtil.isDark(chartFore))
            {
                textColor = panelFore;
            }
            else
            {
                textColor = chartFore;
            }
        }
        else
        {
            // light theme
            // highlight color is derived in two steps from the panel background
            highlightColor = ColorUtil.darker(panelBack);
            highlightColor = ColorUtil.darker(highlightColor);
            // text color depends on whether the chart foreground is dark
            if (ColorUtil.isDark(chartFore))
            {
                textColor = chartFore;
            }
            else
            {
                textColor = panelFore;
            }
        }
    }

    /**
     * Defines the areas that can be used in the margins of the ChartPanel
     * to draw indicators for a highlighted row.
     *
     * @param plotArea
     * @param strikeArea
     * @param valueArea
     */
    public void setAreas(Rectangle plotArea, Rectangle strikeArea, Rectangle valueArea)
    {
        this.plotArea = plotArea;
        this.strikeArea = strikeArea;
        this.valueArea = valueArea;
    }

    /**
     * Highlights the item at the specified index.
     *
     * @param newIndex
     */
    public void highlight(int newIndex)
    {
        // The index is not range-checked here; paint reads it through getPoints().get(index), and
        // any failure there is caught and reported.
        visible = true;
        index = newIndex;
    }

    /**
     * Clears the highlight.
     */
    public void clear()
    {
        // Only visibility is reset; the last index is kept until the next highlight call.
        visible = false;
    }

    /**
     * Draws the highlight if one is defined.
     * @param g
     */
    public void paint(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        try
        {
            // Each field is copied to a local so that the check and the later use see the same
            // reference.
            OptionChartView model = chartModel;
            if (model == null)
            {
                return;
            }
            Rectangle plotArea = this.plotArea;
            if (plotArea == null)
            {
                return;
            }
            Color color = highlightColor;
            if (color == null)
            {
                return;
            }

            // validate data fields
            double low = model.getMinValue();
            double high = model.getMaxValue();
            // Equal min and max would make high - low zero in the y mapping below, so nothing is
            // painted.
            if (Double.isNaN(low) || Double.isNaN(high) || Double.compare(low, high) == 0)
            {
                return;
            }
            ChartEntry ent = (ChartEntry) model.getPoints().get(index);
            if (ent == null)
            {
                return;
            }

            // calculate y position of highlighted item
            int h = plotArea.height - model.getBottomMargin();
            // Example: plotArea.y 10, height 210, bottom margin 10 gives h 200; with low 0, high
            // 100 and value 25, y = 10 + 200 - 50 = 160.
            int y = plotArea.y + h - (int) Math.round(h * (ent.getValue() - low) / (high - low));
            // x position of highlighted item
            int x = model.getLeftPadding() + index * (model.getBarWidth() + model.getBarSpacing());
            int width = model.getBarWidth();
            // The bar runs down to the bottom of plotArea, bottom margin included; for the example
            // above, height = 220 - 160 = 60.
            int height = plotArea.y + plotArea.height - y;
            g.setColor(color);
            g.fillRect(x, y, width, height);

            // Each indicator checks its own area, font and colors, so a missing one skips only
            // that indicator and not the bar.
            paintStrikeIndicator(g, ent, x);

            paintValueIndicator(g, ent, y);
        }
        catch (Throwable t)
        {
            // Throwable is caught so that a painting failure is reported instead of propagating
            // out of paint.
            ErrorReporter.report(t, getClass(), "AO - charts - highlighter - paint");
        }
    }

    /**
     * Paints the strike label in the strike area, left-aligned with the highlighted bar.
     */
    private void paintStrikeIndicator(Graphics g, ChartEntry ent, int x)
    {
        Rectangle strikeArea = this.strikeArea;
        if (strikeArea == null)
        {
            return;
        }
        Font font = this.font;
        if (font == null)
        {
            return;
        }
        Color foregroundColor = this.textColor;
        Color backgroundColor = this.backgroundColor;
        if (foregroundColor == null || backgroundColor == null)
        {
            return;
        }

        try
        {
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            String label = ent.getItem().getLabel();
            int labelWidth = fm.stringWidth(label);

            g.setColor(backgroundColor);
            // The box is the label width plus 7: a 4-pixel inset before the text at x + 4, and 3
            // after it. It is also inset 1 pixel at the top and bottom.
            g.fillRect(x, strikeArea.y + 1, labelWidth + 7, strikeArea.height - 2);

            Graphics2D g2d = (Graphics2D) g;
            RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
            // The current hints are saved so they can be restored once the label is drawn with the
            // desktop text hints.
            Map hints = hintsCache.getHints(g2d);

            hintsCache.setHints(g2d, hintsCache.getDesktopHints());

            g.setColor(foregroundColor);
            // The baseline sits at the font size plus 3 below the top of the strike area.
            g.drawString(label, x + 4, strikeArea.y + font.getSize() + 3);

            hintsCache.setHints(g2d, hints);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "AO - charts - highlighter - paint strike indicator");
        }
    }

    /**
     * Paints the value indicator which is a callout on the price
     * axis at the y height of the highlighted item.
     *
     * @param g
     * @param ent
     * @param y
     */
    private void paintValueIndicator(Graphics g, ChartEntry ent, int y)
    {
        Rectangle valueArea = this.valueArea;
        if (valueArea == null)
        {
            return;
        }
        Font font = this.font;
        if (font == null)
        {
            return;
        }
        Color foregroundColor = this.textColor;
        Color backgroundColor = this.backgroundColor;
        if (foregroundColor == null || backgroundColor == null)
        {
            return;
        }
        OptionChartView model = chartModel;
        if (model == null)
        {
            return;
        }

        try
        {
            // get quote text
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            char symbol = model.getSourceSymbol();
            // In decimal mode, only the formatting uses the replaced symbol; the renderer below
            // still receives the model's source symbol.
            if (PriceConverter.isDecimal())
            {
                symbol = PriceConverter.getDecimalPfi(symbol, PriceCodec.getUnit(symbol));
            }
            String quoteString = PriceConverter.formatValue(ent.getValue(), symbol);
            int quoteLength = fm.stringWidth(quoteString);

            // calculate rectangle Height
            int h = font.getSize();
            // The height is made odd and then grows by 4, so half centers on y. For example, size
            // 12 becomes 13, then 17; half is 8, and the box spans y - 8 to y + 8.
            if (h % 2 == 0)
            {
                h++;
            }
            h += 4;
            // half height
            int half = h >> 1;

            // If the box would rise above the top of valueArea, it is pinned to valueArea.y and
            // only the vertex follows y. There is no matching check at the bottom.
            if (y - half < valueArea.y)
            {
                // draw pentagon
                valuePath.reset();
                // The vertex sits 1 pixel inside valueArea on row y; the box starts half to its
                // right and is quoteLength + 3 wide.
                valuePath.moveTo(valueArea.x + 1, y);

                valuePath.lineTo(valueArea.x + half + 1, valueArea.y);
                valuePath.lineTo(valueArea.x + half + 1 + quoteLength + 3, valueArea.y);
                valuePath.lineTo(valueArea.x + half + 1 + quoteLength + 3, valueArea.y + h);
                valuePath.lineTo(valueArea.x + half + 1, valueArea.y + h);
                // to the vertex
                valuePath.lineTo(valueArea.x + 1, y);

                valuePath.closePath();
            }
            else
            {
                // draw pentagon
                valuePath.reset();
                valuePath.moveTo(valueArea.x + 1, y);

                valuePath.lineTo(valueArea.x + half + 1, y - half);
                valuePath.lineTo(valueArea.x + half + 1 + quoteLength + 3, y - half);
                valuePath.lineTo(valueArea.x + half + 1 + quoteLength + 3, y + half);
                valuePath.lineTo(valueArea.x + half + 1, y + half);
                // to the vertex
                valuePath.lineTo(valueArea.x + 1, y);

                valuePath.closePath();
            }

            Graphics2D g2d = (Graphics2D) g;
            // Antialiasing is enabled only for the fill and afterward set to its default value,
            // not to whatever value it had before.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setPaint(backgroundColor);
            g2d.fill(valuePath);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

            // put string into pentagon
            EmphasisManager.getInstance().getRenderer(null).drawText(g, valuePath.getBounds(), SwingConstants.RIGHT, SwingConstants.CENTER, foregroundColor, model.getSourceSymbol(), quoteString);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "AO - charts - highlighter - paint value indicator");
        }
    }
}
