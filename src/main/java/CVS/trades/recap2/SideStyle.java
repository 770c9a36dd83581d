/*
 * Maps an order side to the color and the HTML font tag used to show it in a trades recap, and
 * measures how wide a side label can get in a given font.
 */
package CVS.trades.recap2;

import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.FontMetrics;

/**
 * Style functions supporting display of item side in a TradeRecap.
 */
public class SideStyle{
    
    private final static Color buyColor = Color.BLUE.darker();
    private final static Color sellColor = Color.RED.darker();
    
    
    /**
     * Buy and sell get darker blue and darker red; any other side, including null, is black.
     */
    static Color sideColor(Side side) {
        if (Side.BUY == side) {
            return buyColor;
        } else if (Side.SELL == side) {
            return sellColor;
        } else {
            return Color.BLACK;
        }
    }


    /**
     * Returns only the opening tag, so the caller must close it; unknown or null sides get the
     * last, fallback tag.
     */
    static String sideFontTag(Side side) {
        if (Side.BUY == side) {
            return "<font color='1100BB'>";
        } else if (Side.SELL == side) {
            return "<font color='BB0011'>";
        } else {
            return "<font color='000000'>";
        }
    }


    /**
     * Returns the wider of the past-tense buy and sell labels in these metrics; a tie takes the
     * buy width, and any exception gives 20.
     */
    static int maxSideLabelWidth(FontMetrics fontmetrics) {
        try {
            String buy = OrderTextFormatter.describeSideLabelPast(Side.BUY);
            String sell = OrderTextFormatter.describeSideLabelPast(Side.SELL);
            int buyWidth = fontmetrics.stringWidth(buy);
            int sellWidth = fontmetrics.stringWidth(sell);
            int maxWidth = -1;
            if ( buyWidth >= sellWidth ) {
                maxWidth = buyWidth;
            }
            else {
                maxWidth = sellWidth;
            }
            if ( maxWidth > -1 ) {
                return maxWidth;
            }
            else return 20;
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, SideStyle.class, 
                "exception computing Side label max width"
            );
        }
        return 20;
    }

}
