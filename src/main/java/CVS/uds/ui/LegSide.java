/*
 * Buy and sell sides of a leg; toString gives the localized label, upper-cased once when the
 * constant is created.
 */
package CVS.uds.ui;

import CVS.i18n.Messages;

public enum LegSide
{
    BUY (Messages.getMessage("OrderEntry", "Buy")),
    SELL (Messages.getMessage("OrderEntry", "Sell"));

    private String text;

    LegSide(String i18n_text)
    {
        this.text = i18n_text.toUpperCase();
    }

    @Override
    public String toString()
    {
        return text;
    }
}
