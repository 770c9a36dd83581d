/*
 * Marks the ladder changed when an underlying quote update lists "ls" or "st" among its changed
 * items; the field insert, delete and replace callbacks do nothing. release drops the ladder, so
 * later updates are ignored.
 */
package CVS.book.proxy;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

public class LadderSessionListener
        extends LifecycleObject
        implements SyntheticQuoteListener
{
    private EventDispatcher ladder;

    public LadderSessionListener(EventDispatcher ladder)
    {
        this.ladder = ladder;
    }

    public void release()
    {
        if (isReleased2())
            return;

        ladder = null;

        super.release();
    }

    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView changes)
    {
        if (changes.indexOf("ls") >= 0 || changes.indexOf("st") >= 0)
        {
            // Reading the field once into a local keeps a concurrent release from nulling it
            // between the check and the call.
            EventDispatcher ladder = this.ladder;

            if (ladder != null)
                ladder.markChanged();
        }
    }

    public void onFieldInserted(QuoteModel quote, String field, double key, long updateId, int position)
    {
    }

    public void onFieldDeleted(QuoteModel quote, String field, double key, long updateId, int position)
    {
    }

    public void onFieldReplaced(QuoteModel quote, String field,
                                double oldValue, double newValue, long updateId, int position)
    {
    }
}
