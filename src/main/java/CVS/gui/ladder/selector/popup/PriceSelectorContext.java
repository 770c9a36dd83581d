/*
 * Describes one request to show the price selector: cell, font, account, side, price, size and
 * quote. Values are set only by the constructor, and withSideAndPrice returns a new context rather
 * than changing an existing one. Equality and hashing both go through the toString text, which is
 * built once and cached, so two contexts are equal exactly when their text matches.
 */
package CVS.gui.ladder.selector.popup;

import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Objects;

public class PriceSelectorContext
{
    private Font font;
    private Rectangle cell;
    private AccountDescription account;
    private Side side;
    private double price;
    private long size;
    private QuoteModel contract;
    private String text;

    public PriceSelectorContext(Rectangle cell, Font font,
                                AccountDescription account, Side side,
                                double price, long size, QuoteModel contract)
    {
        this.cell = cell;
        this.font = font;
        this.account = account;
        this.side = side;
        this.price = price;
        this.size = size;
        this.contract = contract;
    }

    public Rectangle getCell()
    {
        return cell;
    }

    public Font getFont()
    {
        return font;
    }

    public AccountDescription getAccount()
    {
        return account;
    }

    public Side getSide()
    {
        return side;
    }

    public double getPrice()
    {
        return price;
    }

    public long getSize()
    {
        return size;
    }

    public QuoteModel getContract()
    {
        return contract;
    }

    public String toString()
    {
        // Caching is sound because no field changes after construction. The font is not part of
        // the text, so it does not affect equality, and the contract contributes only its
        // underlying.
        if (text == null)
        {
            StringBuilder builder = StringBuilderPool.borrow();

            try
            {
                builder.append("CONTEXT[");
                builder.append("Cell: ").append(cell).append(", ");
                builder.append("Acc: ").append(account).append(", ");
                builder.append("Cnt: ").append(contract != null ? contract.getUnderlying() : null).append(", ");
                builder.append("Side: ").append(side).append(", ");
                builder.append("Price: ").append(price).append(", ");
                builder.append("Size: ").append(size);
                builder.append("]");
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "PL - price selector context");
            }

            // Taken after the try, so a failed append still caches the part built up to that
            // point.
            text = builder.toString();

            StringBuilderPool.recycle(builder);
        }

        return text;
    }

    public boolean equals(Object o)
    {
        if (o == null)
            return false;

        if (o == this)
            return true;

        if (!(o instanceof PriceSelectorContext))
            return false;

        PriceSelectorContext other = (PriceSelectorContext)o;

        return other.toString().equals(this.toString());
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Hashes the same text that equals compares, so equal contexts hash alike: 31 plus the
        // text's hash.
        result = prime * result + Objects.hashCode(toString());

        return result;
    }

    public PriceSelectorContext withSideAndPrice(Side side, double price)
    {
        // Keeps cell, font, account, size and contract; PriceSelector.placeOrder uses this to
        // report the side and price chosen in the popup.
        return new PriceSelectorContext(this.cell, this.font, this.account, side, price, this.size, this.contract);
    }
}
