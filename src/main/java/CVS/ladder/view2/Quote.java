/*
 * Holds the display data for one ladder entry: a value with its label, a time and a count, and two
 * independent quantity slots, each with an extra number and a text. Setters overwrite fields in
 * place. copyFrom copies every field from another quote, and clone builds a new quote through it.
 */
package CVS.ladder.view2;

public class Quote
{
    private String label;
    private double value;

    private long time;
    private long count;

    private String text;
    private long quantity;
    private long extra;

    /**
     * Second slot, filled by setAltQuantity under the same rules as the first; neither setter
     * touches the other slot.
     */
    private String altText;
    private long altQuantity;
    private long altExtra;

    public Quote(final double value, final String label)
    {
        set(value, label);
    }

    /**
     * Used only by clone, which fills every field through copyFrom right afterwards.
     */
    private Quote() {}

    public void set(final double value, final String label)
    {
        this.label = label;
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean hasValue()
    {
        // NaN marks a missing value: set(Double.NaN, label) makes this false.
        return(!Double.isNaN(value));
    }

    public long getTime()
    {
        return time;
    }

    public long getCount()
    {
        return count;
    }

    public void setTime(final long value)
    {
        time = value;
    }

    public void setCount(final long value)
    {
        count = value;
    }

    public void setQuantity(final long quantity, final long extra, final String text)
    {
        this.quantity = quantity;
        this.extra = extra;
        // A zero quantity stores an empty text whatever was passed, so hasText then returns false.
        this.text = (quantity == 0) ? "" : text;
    }

    public long getQuantity()
    {
        return quantity;
    }

    public long getExtra()
    {
        return extra;
    }

    public String getText()
    {
        return text;
    }

    public boolean hasText()
    {
        if(text == null) { return false; }
        // Whitespace-only text counts as absent, just like null and the empty string.
        return (text.trim().length() != 0);
    }

    public void setAltQuantity(final long quantity, final long extra, final String text)
    {
        this.altQuantity = quantity;
        this.altExtra = extra;
        this.altText = (quantity == 0) ? "" : text;
    }

    public long getAltQuantity()
    {
        return altQuantity;
    }

    public long getAltExtra()
    {
        return altExtra;
    }

    public String getAltText()
    {
        return altText;
    }

    public boolean hasAltText()
    {
        if(altText == null) { return false; }
        return (altText.trim().length() != 0);
    }

    public void copyFrom(final Quote source)
    {
        altQuantity = source.altQuantity;
        altExtra = source.altExtra;
        altText = source.altText;
        quantity = source.quantity;
        extra = source.extra;
        text = source.text;
        value = source.value;
        label = source.label;
        time = source.time;
        count = source.count;
    }

    @Override
    public Object clone()
    {
        final Quote quote = new Quote();
        quote.copyFrom(this);
        return quote;
    }
}
