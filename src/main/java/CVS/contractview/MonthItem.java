/*
 * Wraps an ImageListener for the month combo box and fixes its display text at construction as the
 * start label, " - ", and the end label. MonthSelector reads the wrapped object back through
 * getMonth.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.StringBuilderPool;

class MonthItem
{
    private ImageListener month;
    private String text;
    
    public MonthItem(MonthSelector selector, ImageListener month)
    {
        Objects.requireNonNull(selector);

        this.month = month;
        StringBuilder sb = StringBuilderPool.borrow();
        try
        {
            sb.append(month.getStart().getLabel(true));
            sb.append(" - ");
            sb.append(month.getEnd().getLabel(true));
            text = sb.toString();
        }
        catch (Throwable r)
        {
            // If either label call throws, the text falls back to the wrapped object's toString.
            text = month.toString();            
        }
        StringBuilderPool.recycle(sb);
    }

    @Override
    public String toString()
    {
        return text;
    }

    public ImageListener getMonth()
    {
        return month;
    }
}
