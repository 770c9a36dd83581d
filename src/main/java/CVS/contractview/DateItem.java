/*
 * Wraps a StripKey for the date combo box and builds its display text once, at construction. The
 * text is the month label of the key's second part followed by the two-digit year of its first
 * part.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.StringBuilderPool;

class DateItem
{
    private StripKey bar;
    private String text;

    public DateItem(DateSelector selector, StripKey bar)
    {
        Objects.requireNonNull(selector);

        this.bar = bar;
        StringBuilder sb = StringBuilderPool.borrow();
        try
        {
            // Month followed by the two-digit year
            sb.append(bar.getSecond().getLabel(true));
            sb.append(' ');
            // The int is appended without padding, so a year ending in 00 to 09 shows a single
            // digit.
            sb.append(bar.getFirst().getYear()%100);
            text = sb.toString();
        }
        catch (Throwable r)
        {
            // If building the label throws anything, the text falls back to the key's own
            // toString.
            text = bar.toString();            
        }
        StringBuilderPool.recycle(sb);
    }

    @Override
    public String toString()
    {
        return text;
    }
    
    public StripKey getItem()
    {
        return bar;
    }
}
