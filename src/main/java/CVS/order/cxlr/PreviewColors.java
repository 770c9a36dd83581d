package CVS.order.cxlr;

import CVS.ComponentsV2.ThemeColors;
import CVS.order.Side;
import CVS.orderentry.OrderEntrySettings;

import java.awt.Color;

/**
 * preview colors by side; the buy/sell setting is read on every call, so a change applies on the
 * next call.
 */
public class PreviewColors
{
    private static final Color BUY_COLOR  = ThemeColors.STEEL_BLUE;
    private static final Color SELL_COLOR = ThemeColors.SOFT_RED;
    private static final Color BUY_BG     = new Color(245, 249, 255);
    private static final Color SELL_BG    = new Color(255, 247, 249);
    private static final Color PLAIN_BG   = Color.WHITE;

    /**
     * the buy or sell color of the side, darkened when buy/sell colors are enabled
     * @param side  Side
     * @return Color
     */
    public static Color getPreviewColor(Side side)
    {
        boolean isBuySellOn = isBuySellColorEnabled();
        Color color;

        // any side other than BUY, null included, gets the sell color.
        if (side == Side.BUY)
            color = BUY_COLOR;
        else
            color = SELL_COLOR;

        // with the setting on, the side color is darkened, to stand out on the tinted background.
        if (isBuySellOn)
            return color.darker();

        return color;
    }

    /**
     * plain background unless buy/sell colors are enabled, then the background of the side
     * @return Color
     */
    public static Color getPreviewBackground(Side side)
    {
        // with the setting off both sides share a white background.
        if (!isBuySellColorEnabled())
            return PLAIN_BG;

        return (side == Side.BUY) ? BUY_BG : SELL_BG;
    }

    public static boolean isBuySellColorEnabled()
    {
        OrderEntrySettings settings = OrderEntrySettings.getInstance();

        return (Boolean) settings.getValue("order preview - color for buy/sell");
    }
}
