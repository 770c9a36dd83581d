/*
 * Holds a pair of keyboard shortcuts, each a virtual key code with display text, one for buying
 * and one for selling, and converts the pair to and from a shortcut XML node. Two shared pairs use
 * F1/F4 and F6/F8. Equality compares only the two key codes, so fromXml can swap a parsed value
 * for the matching shared pair.
 */
package CVS.trade.ticket;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.event.KeyEvent;

class ShortcutKey {
    public static final ShortcutKey PAIR_F1_F4 = new ShortcutKey(KeyEvent.VK_F1, "F1",
            KeyEvent.VK_F4, "F4");

    public static final ShortcutKey PAIR_F6_F8 = new ShortcutKey(KeyEvent.VK_F6, "F6",
            KeyEvent.VK_F8, "F8");

    /**
     * AWT virtual key codes, each paired with the text shown for that key.
     */
    private int buyCode;
    private String buyRep;
    private int sellCode;
    private String sellRep;

    private ShortcutKey(int buyCode, String buyRep, int sellCode, String sellRep)
    {
        this.buyCode = buyCode;
        this.buyRep = buyRep;
        this.sellCode = sellCode;
        this.sellRep = sellRep;
    }

    public int getBuyCode()
    {
        return buyCode;
    }

    public String getBuyRep()
    {
        return buyRep;
    }

    public int getSellCode()
    {
        return sellCode;
    }

    public String getSellRep()
    {
        return sellRep;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        try {
            if (o != null && o instanceof ShortcutKey)
            {
                if (o == this) {
                    result = true;
                } else {
                    ShortcutKey other = (ShortcutKey)o;
                    // Display texts are ignored: two keys with equal codes but different texts are
                    // equal.
                    if (this.buyCode == other.buyCode && this.sellCode == other.sellCode)
                    {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - key shortcut equals check");
        }

        return result;
    }

    public static ShortcutKey fromXml(XmlNode node)
    {
        ShortcutKey shortcut = null;
        try
        {
            String buyCodeText = node.getAttribute("buyCode");
            String buyRepText = node.getAttribute("buyRep");
            String sellCodeText = node.getAttribute("sellCode");
            String sellRepText = node.getAttribute("sellRep");

            // If any of the four attributes is absent the result is null.
            if (buyCodeText != null && buyRepText != null &&
                sellCodeText != null && sellRepText != null)
            {
                // A non-numeric code throws here; the error is reported and null is returned.
                int buyCode = Integer.parseInt(buyCodeText);
                int sellCode = Integer.parseInt(sellCodeText);

                shortcut = new ShortcutKey(buyCode, buyRepText, sellCode, sellRepText);
                // Reuse the predefined pair when the key codes match
                if (shortcut.equals(PAIR_F1_F4)) {
                    shortcut = PAIR_F1_F4;
                } else
                if (shortcut.equals(PAIR_F6_F8)) {
                    shortcut = PAIR_F6_F8;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, ShortcutKey.class, "Trade Ticket - from XML to shortcut");
        }
        return shortcut;
    }

    public static XmlNode toXml(ShortcutKey shortcut)
    {
        XmlNode node = null;
        try
        {
            // A null shortcut yields a null node. Codes are written as decimal text so that
            // parseInt in fromXml reads them back.
            if (shortcut != null) {
                node = new XmlNode("shortcut");
                node.setAttribute("buyCode", String.valueOf(shortcut.buyCode));
                node.setAttribute("buyRep", shortcut.buyRep);
                node.setAttribute("sellCode", String.valueOf(shortcut.sellCode));
                node.setAttribute("sellRep", shortcut.sellRep);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, ShortcutKey.class, "Trade Ticket - to XML from shortcut");
        }
        return node;
    }
}
