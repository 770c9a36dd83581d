/*
 * Draws a thin red-to-green bar with an arrow marking where the monitored instrument's price sits
 * relative to the option's strike. It also shows that price in a tooltip while the mouse is over
 * the bar. The constructor registers the pane with the QuoteMonitor, onPrice asks for repaints,
 * and paintComponent calls computePosition to place the arrow. ThermometerMouseListener calls
 * updateTooltip and clearTooltip on enter and exit. dispose removes both listeners and drops the
 * model and strike references.
 */
package CVS.options.view;

import CVS.ComponentsV2.DisposablePanel;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.PriceListener;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.look.settings.LookSettings;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class OnTheMoneyPane extends DisposablePanel implements PriceListener
{
    private Side side;
    private QuoteMonitor model;
    private OptionData strike;
    private ThermometerMouseListener mouseHandler;

    public OnTheMoneyPane(Side side, QuoteMonitor position, OptionData node)
    {
        this.side = side;
        this.model = position;
        this.strike = node;
        setHeight2(13);

        // With a null monitor no listener is added. The price-reading methods still dereference
        // model, so they fail on null; computePosition and paintComponent report that failure
        // rather than throw.
        if (position != null)
        {
            position.addListener(this);
        }

        mouseHandler = new ThermometerMouseListener(this);
        addMouseListener(mouseHandler);
        setOpaque(false);
    }

    @Override
    public void dispose()
    {
        // Teardown is skipped entirely when canClose() returns true. Otherwise the listeners are
        // removed before the references are cleared.
        if (canClose())
        {
            return;
        }

        removeMouseListener(mouseHandler);

        if (model != null)
        {
            model.removeListener(this);
        }

        model = null;
        strike = null;
        super.dispose();
    }

    /**
     * Takes the side's quote first (ask for BUY, bid otherwise), then trade, then settlement,
     * keeping the first that is not NaN and labelling it with that field's name. The text reads
     * "<instrument name>.<label>: <formatted price>". If all four are NaN the tooltip is removed.
     * It reads model directly, so it needs model to be non-null, as it is before dispose.
     */
    final void updateTooltip()
    {
        String priceLabel = "";
        double price = Double.NaN;

        if (side == Side.BUY)
        {
            price = model.getPrice(PriceField.ASK);
            priceLabel = "Ask";
        }
        else
        {
            price = model.getPrice(PriceField.BID);
            priceLabel = "Bid";
        }

        if (Double.isNaN(price))
        {
            price = model.getPrice(PriceField.TRADE);
            priceLabel = "Trade";
        }

        if (Double.isNaN(price))
        {
            price = model.getPrice(PriceField.SETTLEMENT);
            priceLabel = "Settlement";
        }

        if (!Double.isNaN(price))
        {
            String content = PriceCodec.formatValue(model.getInstrument().getPriceSymbol(), price);
            setToolTipText(model.getInstrument().getName() + "." + priceLabel + ": " + content);
        }
        else
        {
            setToolTipText(null);
        }
    }

    final void clearTooltip()
    {
        setToolTipText(null);
    }

    /**
     * Returns a value in [-1, 1], where 0 puts the arrow at the bar's centre. It uses the same
     * price fallback as updateTooltip and returns 0 when no price or no strike price is available.
     */
    private double computePosition()
    {
        double result = 0;

        try
        {
            double price = Double.NaN;

            if (side == Side.BUY)
            {
                price = model.getPrice(PriceField.ASK);
            }
            else
            {
                price = model.getPrice(PriceField.BID);
            }

            if (Double.isNaN(price))
            {
                price = model.getPrice(PriceField.TRADE);
            }

            if (Double.isNaN(price))
            {
                price = model.getPrice(PriceField.SETTLEMENT);
            }

            if (Double.isNaN(price))
            {
                return result;
            }

            double strikePrice = strike.getStrike().getPrice();

            if (Double.isNaN(strikePrice))
            {
                return result;
            }

            double low, high;
            low = high = Double.NaN;
            // A deviation that is not NaN and not zero gives the range strike ± deviation.
            // Otherwise the range is strike ± 1000 ticks; for example, a strike of 100 with tick
            // size 0.25 gives -150 to 350.
            double deviation = model.getDeviation();

            if (!Double.isNaN(deviation) && Double.compare(deviation, 0) != 0)
            {
                low = strikePrice - deviation;
                high = strikePrice + deviation;
            }
            else
            {
                // assume 1000 increments up / down from the strike
                double dev = model.getInstrument().getTickSize();
                low = strikePrice - (dev * 1000);
                high = strikePrice + (dev * 1000);
            }

            // Calls measure price above strike and other types measure strike above price, so a
            // positive value means in the money. The divisor is the whole width, twice the
            // deviation. With strike 100 and deviation 5, a call at 103 gives 0.3, a put at 103
            // gives -0.3, and a price at the top of the range gives 0.5.
            if (strike.getOption().getOptionType() == OptionType.CALL)
            {
                // pos = (p-k)/(hi-lo)
                result = (price - strikePrice) / (high - low);
            }
            else
            {
                result = (strikePrice - price) / (high - low);
            }

            // Clamping keeps the arrow on the bar; a raw 1.8, for instance, becomes 1.
            result = Math.max(-1, result);
            result = Math.min(1, result);
        }
        catch (Throwable error)
        {
            // Any failure is reported and the value reached so far, normally 0, is returned, so
            // painting still goes ahead.
            ErrorReporter.report(error, getClass(), "EB - on the money pane - determine position in range");
        }

        return result;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        try
        {
            Graphics2D g2d = (Graphics2D) g;
            // For a width of 200: the red half runs from x=4 for 96px, the green half from x=100
            // for 96px, and the outline is drawn from x=3 with width 192.
            int w = getWidth();
            int x = 4;
            int y = 0;
            int normalGradientWidth = w / 2 - 4;
            int normalGradientHeight = 8;
            int reverseGradientX = x + normalGradientWidth;
            int reverseGradientY = 0;
            int reverseGradientWidth = w - reverseGradientX - 4;
            int reverseGradientHeight = 8;
            GradientPaint gp = new GradientPaint(x,
                    y, LookSettings.ERROR_RED, x + normalGradientWidth, y + normalGradientHeight, Color.WHITE);
            g2d.setPaint(gp);
            g2d.fill(new Rectangle2D.Float(x, y, normalGradientWidth, normalGradientHeight));
            GradientPaint gp2 = new GradientPaint(reverseGradientX,
                    reverseGradientY + reverseGradientHeight, Color.WHITE, reverseGradientX + reverseGradientWidth,
                    reverseGradientY, LookSettings.DARK_GREEN);
            g2d.setPaint(gp2);
            g2d.fill(new Rectangle2D.Float(reverseGradientX, reverseGradientY, reverseGradientWidth,
                    reverseGradientHeight));
            g.setColor(Color.BLACK);
            g.drawRect(x - 1, 0, w - 8, 8);
            double r = computePosition();
            // Maps r from [-1, 1] onto [0, w - 8]. The arrow's apex is 4px right of wr, so r = -1,
            // 0 and 1 put it at x = 4, 100 and 196 for w = 200, the bar's left edge, centre and
            // right edge.
            int wr = (int) Math.round((w - 8) * (r + 1) / 2);
            int point1 = wr;
            int ty = 13;
            int y2 = 8;
            int x3 = wr + 4;
            int y3 = 13;
            // This triangle spans y 8 to 13, just below the 8px bar, with its apex touching the
            // bar's lower edge.
            GeneralPath arrow = new GeneralPath();
            arrow.moveTo(point1, ty);
            arrow.lineTo(x3, y2);
            arrow.lineTo(x3 + 4, y3);
            arrow.closePath();
            Object oldValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.fill(arrow);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
        }
        catch (Throwable error)
        {
            // Painting failures are reported instead of propagated, which leaves the gradient as
            // far as it got.
            ErrorReporter.report(error, getClass(), "EB - on the money pane - paint thermometer");
        }
    }

    @Override
    public void onPrice(PriceField field, double price)
    {
        // Only the quote matching the side (ask for BUY, bid for SELL) triggers a repaint. Other
        // fields, and a BUY or SELL mismatch, are ignored.
        if ((side == Side.BUY && field == PriceField.ASK) ||
                (side == Side.SELL && field == PriceField.BID))
        {
            repaint();
        }
    }
}
